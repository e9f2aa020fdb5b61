/*
 * Shows literature abstracts in a swipeable pager, starting at the search condition and position
 * passed in the intent extras, and hands both back to the caller when the user leaves. When the
 * user lands on the last loaded item and more result pages remain, it posts a search for the next
 * page. The response handler turns the reply into a message for handlerLiteSearch, which appends
 * the results to the shared list on the main thread and refreshes the adapter. The collect and
 * share buttons are disabled on every page change and enabled again only when the current page's
 * fragment reports through CallBackEvent that its abstract has loaded. Two broadcast receivers
 * registered in init and released in onDestroy handle the shared finish action and update download
 * icons when a download completes.
 */
package com.drarorel.cpad.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.adapter.AbstractViewPagerAdapter;
import com.drarorel.cpad.bean.DownLoadConditionEntity;
import com.drarorel.cpad.bean.LiteAbstractEntity;
import com.drarorel.cpad.bean.LiteSearchBaseInfoEntity;
import com.drarorel.cpad.bean.LiteSearchEntity;
import com.drarorel.cpad.bean.PostSearchInfoEntity;
import com.drarorel.cpad.bean.SearchConditionEntity;
import com.drarorel.cpad.broadcast.ActFinishBroadCastReceiver;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.fragments.FragLiteAbstracts;
import com.drarorel.cpad.interfaces.ICallBackEvent;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONObject;

/**
 * [文章摘要页Activity]
 */
public class LiteratureAbstractsActivity extends BaseActivity implements View.OnClickListener, ICallBackEvent {
	private ImageView iv_lite_abstracts_back;
	private ViewPager pager_lite_abstracts;
	private AbstractViewPagerAdapter pagerAdapter;
	private SearchConditionEntity searchConditionEntity;
	private DownLoadLiteAbsBroadcastReceiver downLoadBroadcastReceiver;
	private ImageView iv_abs_home_back;
	private ImageView iv_abs_collection;
	private ImageView iv_abs_share;
	/**
	 * Public and static, so it outlives the instance and can be read by other classes; it is set
	 * from the intent extras and from onPageSelected, and the click handlers and CallBackEvent use
	 * it to pick the fragment.
	 */
	public static int CurrentPage = 0;
	/**
	 * Refers to the most recently created instance, set in onCreate.
	 */
	public static LiteratureAbstractsActivity instance = null;
	private ActFinishBroadCastReceiver receiver = null;
	private DBOprator operator = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_lite_abstracts);
		instance = this;
		init();
	}
	//初始化方法
	private void init(){
		// Order matters: initView and the register calls use searchConditionEntity and the
		// receiver objects that initData creates.
		initData();
		initView();
		regiRecr();
		regiActFinishRecr();//注册关闭广播接收
	}
	//初始化View
	private void initView(){
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/FZLTHJW.TTF");//标题字体
		TextView tv_abstracts_title = (TextView) findViewById(R.id.tv_abstracts_title);
		tv_abstracts_title.setTypeface(typeFace);
		tv_abstracts_title.setText(R.string.lite_tv_abstracts_title_text);
		iv_abs_home_back = (ImageView) findViewById(R.id.iv_abs_home_back);
		iv_abs_home_back.setOnClickListener(this);
		iv_abs_collection = (ImageView) findViewById(R.id.iv_abs_collection);
		iv_abs_collection.setBackgroundResource(R.drawable.collection_unclick);
		iv_abs_collection.setOnClickListener(this);
		iv_abs_collection.setClickable(false);
		iv_abs_share = (ImageView) findViewById(R.id.iv_abs_share);
		iv_abs_share.setBackgroundResource(R.drawable.btn_share_unclick);
		iv_abs_share.setOnClickListener(this);
		iv_abs_share.setClickable(false);
		iv_lite_abstracts_back = (ImageView) findViewById(R.id.iv_lite_abstracts_back);
		iv_lite_abstracts_back.setOnClickListener(this);
		pager_lite_abstracts = (ViewPager) findViewById(R.id.pager_lite_abstracts);
		// The adapter pages over the search condition's result list; handlerLiteSearch later
		// appends to the list from getBaseInfoEntities and then notifies this adapter.
		pagerAdapter = new AbstractViewPagerAdapter(getSupportFragmentManager(), searchConditionEntity.getBaseInfoEntities(),this);
		pager_lite_abstracts.setAdapter(pagerAdapter);
		// The page listener is attached after setCurrentItem, so onPageSelected does not run for
		// the starting position, and the next-page check waits for the first swipe.
		pager_lite_abstracts.setCurrentItem(CurrentPage);
		pager_lite_abstracts.setOnPageChangeListener(new OnPagerChangerListener());
	}
	//初始化数据
	private void initData(){
		CommonVariables.isUcenter = false;
		operator = new DBOprator(this); 
		Bundle bundle = this.getIntent().getExtras();
		// The caller must supply both the "SearchCondition" and "position" extras, because
		// initView reads the condition's result list without a null check.
		searchConditionEntity = (SearchConditionEntity) bundle.getSerializable("SearchCondition");
		CurrentPage = bundle.getInt("position");//当前页
		downLoadBroadcastReceiver = new DownLoadLiteAbsBroadcastReceiver();
		receiver = new ActFinishBroadCastReceiver(this);
	}
	///////////////////////////////////////////////////////////////////执行请求方法///////////////////////////////////////////////////////////////////////////
	/**
	 * [执行文献列表查询]
	 * @param key
	 * @param searchType
	 * @param searchField
	 * @param dataBaseSource
	 * @param page
	 * @param sourceCategoryId
	 * @param handler
	 */
	private void getLiteratureResult(String key, String searchType, String searchField, String dataBaseSource, int page, String sourceCategoryId, AsyncHttpResponseHandler handler) {
		// All search parameters are packed into one serialized string and sent as the single form
		// field SearchInfo; the constructor takes searchField before searchType.
		PostSearchInfoEntity postInfo = new PostSearchInfoEntity(key, searchField, searchType, dataBaseSource, sourceCategoryId, page);
		String requestJson = postInfo.getPostStr(postInfo);
		RequestParams paramsList = new RequestParams();
		paramsList.put("SearchInfo", requestJson);
		CnkiRestClient.post(CommonWebService.Literature_Search_Url, paramsList, handler);
	}
	
	//获取文献信息
	AsyncHttpResponseHandler getLitesearchHandler = new JsonHttpResponseHandler(){
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			handlerLiteSearch.obtainMessage(2).sendToTarget();
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			handlerLiteSearch.obtainMessage(2).sendToTarget();
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			LiteSearchEntity entity = LiteSearchEntity.parseLiteSearch(response.toString(),operator);
			if(entity != null){
				List<LiteSearchBaseInfoEntity> entitise = entity.getEntities();
				if(entitise != null && entitise.size() > 0){
					handlerLiteSearch.obtainMessage(1,entitise).sendToTarget();
				}else{
					handlerLiteSearch.obtainMessage(2).sendToTarget();
				}
			}else{
				handlerLiteSearch.obtainMessage(2).sendToTarget();
			}
		}
	};
	
	/**
	 * Message 1 appends the next page of results. Message 2, sent on failure or an empty result,
	 * leaves the list unchanged and steps the page number back, so that page is asked for again.
	 */
	private Handler handlerLiteSearch = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				@SuppressWarnings("unchecked")
				List<LiteSearchBaseInfoEntity> newinfoEntities = (List<LiteSearchBaseInfoEntity>) msg.obj;
				List<LiteSearchBaseInfoEntity> infoEntitys = searchConditionEntity.getBaseInfoEntities();
				// Example: with 20 items loaded on page 1, landing on index 19 requests page 2; a
				// reply of 20 items makes the list 40 long and the pager can move on to index 20.
				infoEntitys.addAll(newinfoEntities);
				searchConditionEntity.setBaseInfoEntities(infoEntitys);
				pagerAdapter.notifyDataSetChanged();//刷新数据
				break;
			case 2:
				// Example: the request had already moved the page from 1 to 2; this sets it back
				// to 1.
				searchConditionEntity.setPage(searchConditionEntity.getPage() - 1);
				break;
			}
		}
	};
	
	///////////////////////////////////////////////////////////////////执行点击事件方法///////////////////////////////////////////////////////////////////////////
	/**
	 * [执行后退的方法]
	 */
	private void actionBack(){
		// The returned condition carries the appended results and the page counter, so the caller
		// can resume at the same item and page.
		Intent posintent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("position", CurrentPage);
		bundle.putSerializable("SearchCondition", searchConditionEntity);
		posintent.putExtras(bundle);
		// Result code 0 equals RESULT_CANCELED, so the caller has to read the returned data rather
		// than wait for RESULT_OK.
		setResult(0, posintent);//此返回结果提交（data不为空）
		finish();
	}
	
	/**
	 * [截获事件]
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of the back key is taken over; held-key repeats and all other
		// keys go to the superclass.
		boolean flag = false;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				 && event.getAction() == KeyEvent.ACTION_DOWN
				 && event.getRepeatCount() == 0) {
			actionBack();
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		} 
		return flag;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_lite_abstracts_back://后退事件
			actionBack();
			break;
		case R.id.iv_abs_home_back://回到Home
			// Broadcasts the finish action, which this screen's own receiver is also registered
			// for, and then switches the home tab host to the literature tab.
			Intent intent = new Intent();
			intent.setAction(CommonVariables.actFinishAction);
			this.sendBroadcast(intent);
			HomeActivity.mTabHost.setCurrentTabByTag(HomeActivity.TAB_TAG_LITERATURE);//回到文献最后点击界面
			break;
		case R.id.iv_abs_collection://收藏
			// The collection is keyed by the abstract's file name, so each press toggles between
			// deleting and inserting that record and swaps the icon to match.
			LiteAbstractEntity abstractEntity = ((FragLiteAbstracts)pagerAdapter.getItem(CurrentPage)).getCollections();
			if(operator.IsExists(abstractEntity.getFilename())){
				operator.DeleteCollectByCode(abstractEntity.getFilename());
				iv_abs_collection.setBackgroundResource(R.drawable.collection_before);//图标变回未收藏的状态
				Toast.makeText(getApplicationContext(), "收藏已取消", Toast.LENGTH_SHORT).show();
			}else{
				operator.insertCollection(abstractEntity);
				iv_abs_collection.setBackgroundResource(R.drawable.collection_success);//图标变为已收藏的状态
				Toast.makeText(getApplicationContext(), "文章收藏成功", Toast.LENGTH_SHORT).show();
				// The analytics event is recorded only when an item is added, not when it is
				// removed.
				StatService.onEvent(this, "收藏文献", "收藏文献", 1);
			} 
			break;
		case R.id.iv_abs_share://分享
			LiteAbstractEntity abstractEntityShare = ((FragLiteAbstracts)pagerAdapter.getItem(CurrentPage)).getCollections();
			Intent intentShare = new Intent(Intent.ACTION_SEND); 
			intentShare.setType("text/plain");  
			intentShare.putExtra(Intent.EXTRA_SUBJECT, "分享");
			
			String flag = "";
			// The link segment comes from the source database name: one containing 期刊 (journal),
			// equal to 报纸 (newspaper), containing 会议 (conference), or equal to 硕士 or 博士 (master or
			// doctoral thesis); any other source leaves the segment empty.
			String sourceDatabase = abstractEntityShare.getSourcedatabase();
			if(sourceDatabase.contains("期刊")){
				flag = "qikan";
			}else if("报纸".equals(sourceDatabase)){
				flag = "baozhi";
			}else if(sourceDatabase.contains("会议")){
				flag = "huiyi";
			}else if("硕士".equals(sourceDatabase)||"博士".equals(sourceDatabase)){
				flag = "lunwen";
			}
			// The shared text combines the title with a link built from the segment and the file
			// name.
			intentShare.putExtra(Intent.EXTRA_TEXT, "【" + abstractEntityShare.getTitle() + "】— 手机知网  http://wap.cnki.net/"+flag+"-" + abstractEntityShare.getFilename() + ".html。用客户端阅读全文 http://wap.cnki.net/cnkiapp.aspx");
			startActivity(Intent.createChooser(intentShare, "请选择分享方式"));
			StatService.onEvent(this, "分享文章", "分享文章", 1);
			break;
		}
	}
	
	//注册广播接受
	private void regiRecr() {
		// Registered in onCreate and released in onDestroy, so download broadcasts still arrive
		// while the screen is stopped in the background.
		IntentFilter filter = new IntentFilter();
		filter.addAction(CommonVariables.DownloadCompleteAction);
		this.registerReceiver(downLoadBroadcastReceiver, filter);
	}
	
	private void uregRecr() {
		this.unregisterReceiver(downLoadBroadcastReceiver);
	}
	
	private void regiActFinishRecr(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(CommonVariables.actFinishAction);
		this.registerReceiver(receiver, filter);
	}
	
	private void uregActFinishRecr(){
		this.unregisterReceiver(receiver);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uregRecr();
		// Both releases pair with the registrations made in init.
		uregActFinishRecr();
	}
	
	private class OnPagerChangerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int index) {
			// The new page starts with greyed, disabled buttons; they return only when its
			// fragment calls CallBackEvent with this index.
			iv_abs_collection.setClickable(false);
			iv_abs_collection.setBackgroundResource(R.drawable.collection_unclick);
			iv_abs_share.setClickable(false);
			iv_abs_share.setBackgroundResource(R.drawable.btn_share_unclick);
			CurrentPage = index;
			pagerAdapter.UpdateCallBack(index);
			if(pagerAdapter != null && pagerAdapter.getItem(index) != null){
				((FragLiteAbstracts)pagerAdapter.getItem(index)).notifySubjcetChanged();
			}
			// Example: with 40 items loaded, landing on index 39 triggers the check.
			if (CurrentPage == searchConditionEntity.getBaseInfoEntities()
					.size() - 1) {
				// Paging stops once the page counter reaches the total page count; after that,
				// landing on the last item only shows the end-of-list toast.
				if (searchConditionEntity.getPage() < searchConditionEntity
						.getTotalPage()) {
					int page = searchConditionEntity.getPage();
					getLiteratureResult(
							searchConditionEntity.getKeyWord(),
							searchConditionEntity.getCondition(),
							searchConditionEntity.getOrder(),
							searchConditionEntity.getDataBaseSource(),
							page+1,
							searchConditionEntity.getLibaraySource(),
							getLitesearchHandler);
					// The page number advances as soon as the request is sent; a failed or empty
					// answer steps it back, so the next landing on the last item asks again.
					searchConditionEntity.setPage(page+1);
				} else {
					Toast.makeText(getApplicationContext(), "已经到最后一屏", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	//广播接收文献下载完成
	public class DownLoadLiteAbsBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(CommonVariables.DownloadCompleteAction)) {
				DownLoadConditionEntity entity = (DownLoadConditionEntity) intent.getSerializableExtra("object");
				if(entity == null){
					return;
				}
				List<LiteSearchBaseInfoEntity> baseInfoEntities = searchConditionEntity.getBaseInfoEntities();
				// The broadcast position must index the loaded result list; positions out of range
				// are dropped.
				if(baseInfoEntities == null || entity.getPosition() < 0 || entity.getPosition() >= baseInfoEntities.size()){
					return;
				}
				// Value 0 means the abstract's own download button; value 1 means a
				// related-literature row inside the fragment's layout_relatelite.
				int isFromFrag = entity.getIsDwonFromFrag();
				// If the fragment for that position has no view at the moment, nothing is updated:
				// no icon change, no toast, and no downloaded flag.
				if(pagerAdapter.getItem(entity.getPosition()).getView() != null){
					ImageView iv = null;
					switch(isFromFrag){
						case 0:
							iv = (ImageView) pagerAdapter.getItem(entity.getPosition()).getView().findViewById(R.id.iv_download_pdf);
							  TextView textView = (TextView) pagerAdapter.getItem(entity.getPosition()).getView().findViewById(R.id.tv_downloading_pdf);
							  textView.setVisibility(View.GONE);
							  iv.setVisibility(View.VISIBLE);
							// The flag is kept on the result item itself, so it survives after the
							// page's view is destroyed and rebuilt.
							searchConditionEntity.getBaseInfoEntities().get(entity.getPosition()).isDownloaded=true;
							break;
						case 1:
							LinearLayout layout_relatelite = (LinearLayout) pagerAdapter.getItem(entity.getPosition()).getView().findViewById(R.id.layout_relatelite);
							// Example: exPosition 2 and inPosition 3 select the third child of
							// layout_relatelite and, inside it, the layout tagged "RL3".
							int exPosition = entity.getExPosition();
							int inPosition = entity.getInPosition();
							
							LinearLayout exView = (LinearLayout) layout_relatelite.getChildAt(exPosition);
							
							if(exView != null){
								LinearLayout layout_external_context = (LinearLayout) exView.findViewById(R.id.layout_external_context);
								LinearLayout layout_external_context_inner = (LinearLayout) layout_external_context.findViewWithTag("RL" + inPosition);
								if(layout_external_context_inner!=null){
									iv = (ImageView) layout_external_context_inner.findViewById(R.id.iv_relatelite_download);
									TextView tv = (TextView) layout_external_context_inner.findViewById(R.id.tv_relatelite_downloading_pdf);
									if( iv != null && tv != null){
										iv.setVisibility(View.VISIBLE);
										tv.setVisibility(View.GONE);
									}
								}else{
									DebugLog.d("info", "未找到内层Layout");
								}
							}else{
								// A missing outer row ends handling here, so no toast is shown
								// either.
								return;
							}
							break;
					}
					// Success is judged by the database record for the item's code, not by the
					// broadcast itself; for any isFromFrag value other than 0 or 1, iv stays null
					// and only the toast appears.
					if(!operator.IsLiteDownLoaded(entity.getCode())){
						  Toast.makeText(context, entity.getTitle()+"下载失败，请重新下载", Toast.LENGTH_SHORT).show();
						  if( isFromFrag == 0 && iv != null){
							  iv.setBackgroundResource(R.drawable.selector_download_btn);
						  }else if(iv != null){
							  iv.setBackgroundResource(R.drawable.selector_rela_download_pdf);
						  }
					}else{
						  Toast.makeText(context, entity.getTitle()+"下载成功", Toast.LENGTH_SHORT).show();
						  if( isFromFrag == 0 && iv != null){
							  iv.setBackgroundResource(R.drawable.selector_read_pdf);
						  }else if(iv != null){
							  iv.setBackgroundResource(R.drawable.selector_rela_read_pdf);
						  }
					  }
				}
			}
		}
	}

	@Override
	public void CallBackEvent(boolean complated,int flag) {
		 // The pager also creates neighbouring pages, so callbacks whose index is not the visible
		 // page are ignored and the buttons reflect only that page.
		 if(flag == CurrentPage){//接听的是否为当前页的
			 if(complated){
				 iv_abs_collection.setClickable(true);
				 iv_abs_share.setClickable(true);
				 iv_abs_share.setBackgroundResource(R.drawable.btn_share);
				 //当摘要加载完毕后，要确认收藏图标是否应该变色
				 LiteAbstractEntity abstractEntity = ((FragLiteAbstracts)pagerAdapter.getItem(CurrentPage,false)).getCollections();
				 if(operator.IsExists(abstractEntity.getFilename())){
					 iv_abs_collection.setBackgroundResource(R.drawable.collection_success);//图标应该沿用已收藏的状态不变
				 }else{
					 iv_abs_collection.setBackgroundResource(R.drawable.collection_before);//图标应该变回未收藏的状态
				 }
			 }else{
				 // A failed or unfinished load keeps both buttons disabled and greyed.
				 iv_abs_collection.setClickable(false);
				 iv_abs_collection.setBackgroundResource(R.drawable.collection_unclick);
				 iv_abs_share.setClickable(false);
				 iv_abs_share.setBackgroundResource(R.drawable.btn_share_unclick);
			 }
		 }
	}
}
