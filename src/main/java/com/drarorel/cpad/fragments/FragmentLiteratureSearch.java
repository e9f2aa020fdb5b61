/*
 * Shows paged literature search results: it reads the search terms from the fragment arguments,
 * posts them to the literature search URL, and fills a ListView from the JSON reply. The JSON
 * response handler runs the parse and passes the outcome to a Handler as one of four message
 * codes. The Handler then changes the views and reopens the isLoadFinished gate. Scrolling onto
 * the loading footer asks for the next page. Tapping a row hands the whole result state to the
 * abstracts activity. What that activity returns is applied in onActivityResult and then in
 * onResume, which restores the list and the scroll position.
 */
package com.drarorel.cpad.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.cpad.R;
import com.drarorel.cpad.act.LiteratureAbstractsActivity;
import com.drarorel.cpad.adapter.LiteSearchAdapter;
import com.drarorel.cpad.bean.LiteSearchBaseInfoEntity;
import com.drarorel.cpad.bean.LiteSearchEntity;
import com.drarorel.cpad.bean.PostSearchInfoEntity;
import com.drarorel.cpad.bean.SearchConditionEntity;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.utils.DeviceUtils;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentLiteratureSearch extends Fragment implements View.OnClickListener,
AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	
	/**
	 * Message codes sent from the HTTP callbacks to handlerLiteSearch. SUCCESS is used only for
	 * the first page and LOADMORE only for later pages.
	 */
	private static final int SUCCESS = 0;
	private static final int FAILURE = 1;
	private static final int NODATA = 2;
	private static final int LOADMORE = 3;
	
	private Activity activity;

	/** 文献搜索结果总数textview**/
	private TextView tv_lite_search_totalcount;
	/** 文献搜索结果透明蒙层**/
	private LinearLayout layout_literature_transparent;
	FrameLayout lite_search_root;
	/** 文献搜索简介listview**/
	public ListView list_literature_search;

	/** 文献搜索List适配器**/
	public LiteSearchAdapter searchAdapter;

	/** 文献 基本信息封装**/
	private List<LiteSearchBaseInfoEntity> baseInfoEntities = new ArrayList<LiteSearchBaseInfoEntity>();

	/** 搜索条件 data model **/
	private SearchConditionEntity conditionEntity;

	/**
	 * totalPage and totalCount come from the latest parsed reply. visibleLastIndex is updated by
	 * onScroll, and currentPosition by the child activity's result.
	 */
	private int totalPage;
	private int totalCount;
	private int visibleLastIndex = 0;
	private int currentPosition;

	/** 关键字 **/ 
	private String KeyWords;
	/** 搜索条件**/
	private String condition;
	/** 排序方式**/
	private String order;
	/** 数据库来源**/
	private String databaseSource;
	/** 数据库资源Code**/
	private String LibraryCode;
	
	private LinearLayout layout_search_loading,layout_search_loading_failure,
	layout_search_loading_nodata,layout_loading_more;
	private DBOprator dbOprator;
	private int page = 1;
	/**
	 * Gate against overlapping page requests. A scroll-triggered load sets it false, and every
	 * Handler case sets it back to true.
	 */
	private boolean isLoadFinished = true;
	
	/**
	 * Handler built with no looper, so it binds to the looper of the thread that creates the
	 * fragment. All view changes from the HTTP callbacks go through it.
	 */
	private Handler handlerLiteSearch = new Handler(){
		public void handleMessage(Message msg) {	
			super.handleMessage(msg);
			switch(msg.what){
			case SUCCESS:
				tv_lite_search_totalcount
						.setText(String.valueOf(totalCount));
				// The loading footer is added only when the server reports more than one page.
				// Without the footer, the scroll check can never match and no further page is
				// requested.
				if (totalPage > 1) {
					list_literature_search.addFooterView(layout_loading_more);
				}
				// A new adapter is built for the first page over the list that onSuccess just
				// replaced.
				searchAdapter = new LiteSearchAdapter(activity,
						baseInfoEntities, KeyWords, lite_search_root,
						layout_literature_transparent);
				list_literature_search.setAdapter(searchAdapter);
				endLoad();
				isLoadFinished = true;
				break;
			case FAILURE:
				failureLoad();
				isLoadFinished = true;
				break;
			case NODATA:
				loadNoData();
				isLoadFinished = true;
				break;
			case LOADMORE:
				ArrayList<LiteSearchBaseInfoEntity> more;
				// A missing payload is treated as an empty page, so the append below still runs
				// safely.
				if (msg.obj == null) {
					more = new ArrayList<LiteSearchBaseInfoEntity>();
				} else {
					more = (ArrayList<LiteSearchBaseInfoEntity>) msg.obj;
				}
				// Appends the page to the fragment's list, asks the adapter to refresh, and hides
				// the footer spinner.
				baseInfoEntities.addAll(more);
				searchAdapter.notifyDataSetChanged();
				layout_loading_more.setVisibility(View.GONE);
				isLoadFinished = true;
				break;
			
			}

		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_lite_search, container, false);
		initView(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initNet();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {

		super.onResume();
		// Runs only once the first page has produced an adapter.
		if (searchAdapter != null) {
			isLoadFinished = true;
			// If the page recorded in the condition equals totalPage, scroll loading is shut off
			// and the footer is dropped. The condition may be the one returned by the child
			// activity.
			if (conditionEntity.getPage() == totalPage) {
				isLoadFinished = false;
				list_literature_search.removeFooterView(layout_loading_more);
				Toast.makeText(activity, "数据全部加载完成，没有更多数据！", Toast.LENGTH_LONG)
				.show();
			}
			// After returning from the abstracts screen, the list carried back in the condition is
			// adopted, because that screen may have changed it. The view then scrolls back to the
			// row it reported.
			if (isFromChildAct) {
				baseInfoEntities = conditionEntity.getBaseInfoEntities();
				if (baseInfoEntities != null && baseInfoEntities.size() > 0) {
					DebugLog.i("info", "-------return---"
							+ baseInfoEntities.size());
					if (layout_loading_more.getVisibility() == View.VISIBLE) {
						layout_loading_more.setVisibility(View.GONE);
					}
					searchAdapter.notifyData(baseInfoEntities);
					for (LiteSearchBaseInfoEntity m : baseInfoEntities) {
						DebugLog.i("info", m.getName() + ":" + m.isDownloaded);
					}
					DebugLog.i("info", "----position---" + currentPosition);
					list_literature_search.setSelection(currentPosition);

				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void initView(View v) {
		// These three views are looked up in the host activity, not in the inflated fragment
		// layout, so the activity's layout must contain them.
		tv_lite_search_totalcount = (TextView) activity
				.findViewById(R.id.tv_lite_search_totalcount);
		layout_literature_transparent = (LinearLayout) activity
				.findViewById(R.id.layout_literature_transparent);
		lite_search_root = (FrameLayout) activity
				.findViewById(R.id.lite_search_root);
		layout_search_loading = (LinearLayout) v
				.findViewById(R.id.layout_search_loading);
		layout_search_loading_failure = (LinearLayout) v.
				findViewById(R.id.layout_search_loading_failure);
		layout_search_loading_nodata = (LinearLayout) v.
				findViewById(R.id.layout_search_loading_nodata);
		layout_search_loading_failure.setOnClickListener(this);
		
		list_literature_search = (ListView)v.findViewById(R.id.list_literature_search);
		// 加载更多视图
		layout_loading_more = (LinearLayout) LayoutInflater.from(
				activity).inflate(R.layout.layout_loadingmore_list_footer,
				null);
		list_literature_search.setOnItemClickListener(this);
		list_literature_search.setOnScrollListener(this);
	}

	private void initData() {
		dbOprator = new DBOprator(activity);

		// The fragment must be created with arguments, otherwise the first getString call throws.
		// Condition and order fall back to the first entry of their string arrays, and the
		// database source falls back to an empty string.
		Bundle bundle = getArguments();
		KeyWords = bundle.getString("KeyWords");
		condition = (bundle.getString("Condition") == null) ? getResources().
				getStringArray(R.array.search_filters)[0]:bundle.getString("Condition");
		order = (bundle.getString("Order") == null) ? getResources().
				getStringArray(R.array.search_order)[0]:bundle.getString("Order");
		databaseSource = (bundle.getString("DatabaseSource") == null) ? "" :
			bundle.getString("DatabaseSource");
		LibraryCode = bundle.getString("LibraryCode");
		conditionEntity = new SearchConditionEntity();
	}

	/**加载网络数据**/
	private void initNet() {
		// Every initial search starts from page 1. With no network, the failure view is shown, and
		// it works as a retry button through onClick.
		page = 1;
		if (DeviceUtils.isNetworkConnected(activity)) {
			startLoad();
			getLiteratureResult(KeyWords, condition, order, databaseSource,
						page, LibraryCode, getLitesearchHandler);
		} else {
			failureLoad();
		}

	}
	
	
	/**
	 * 文献：检索数据方法
	 * @param keyword:关键字
	 * @param condition:搜索条件
	 * @param order:排序方式
	 * @param database:数据库来源
	 * @param page:页数
	 * @param subject:数据库资源Code
	 * @param responseHandler：回调
	 */
	private void getLiteratureResult(String keyword,
            String condition, String order, String database, int page,
            String subject, AsyncHttpResponseHandler responseHandler) {
	// The parameters are packed into a PostSearchInfoEntity and serialized by getPostStr. The
	// result is sent as the single form field SearchInfo in a POST.
	PostSearchInfoEntity postInfo = new PostSearchInfoEntity(keyword,
            order, condition, database, subject, page);
	String requestJson = postInfo.getPostStr(postInfo);
	RequestParams paramsList = new RequestParams();
	paramsList.put("SearchInfo", requestJson);
	CnkiRestClient.post(CommonWebService.Literature_Search_Url,
            paramsList, getActivity(), responseHandler);
	}
	
	AsyncHttpResponseHandler getLitesearchHandler = new JsonHttpResponseHandler(){
		public void onFailure(int statusCode,
                Header[] headers, String responseString,
                Throwable throwable) {
			DebugLog.e("info", "---请求失败----"+statusCode+"---返回错误信息---"+responseString);
			handlerLiteSearch.obtainMessage(FAILURE).sendToTarget();
		}
		
		public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                JSONObject errorResponse) {
			handlerLiteSearch.obtainMessage(FAILURE).sendToTarget();
			
        }
		
		public void onSuccess(int statusCode, Header[] headers,
                JSONObject response) {
			if (response != null && !response.equals("")) {
				LiteSearchEntity entity = LiteSearchEntity
						.parseLiteSearch(response.toString(), dbOprator);
				if (entity != null) {
					totalPage = entity.getTotalPage();
					totalCount = entity.getTotalCount();
					// The page field is read when the reply arrives. For page 1 the whole list is
					// replaced; for page 2 or later the new rows travel in the LOADMORE message
					// and are appended on the main thread.
					if (page<=1) {
						baseInfoEntities = entity.getEntities();
					}
						
					if (entity.getEntities() != null
							&& entity.getEntities().size() > 0) {
						if (page<=1) {
							handlerLiteSearch.obtainMessage(SUCCESS).sendToTarget();
						}else {
							handlerLiteSearch.obtainMessage(LOADMORE, entity.getEntities()).sendToTarget();
						}
					} else {
						handlerLiteSearch.obtainMessage(NODATA).sendToTarget();
					}

				} else {
					// A reply that parses to null is treated as a failure.
					handlerLiteSearch.obtainMessage(FAILURE).sendToTarget();
				}
			}
						
		}
		
	};
	
	
	/**数据正在加载，隐藏文字就显示** **/
	private void startLoad(){
		// Shows only the spinner and hides the count and both status views.
		tv_lite_search_totalcount.setVisibility(View.GONE);
		layout_search_loading.setVisibility(View.VISIBLE);
		layout_search_loading_failure.setVisibility(View.GONE);
		layout_search_loading_nodata.setVisibility(View.GONE);
	}
	
	/**数据加载完成，显示文字就隐藏** **/
	private void endLoad(){
		// Shows the result count and hides every status view.
		tv_lite_search_totalcount.setVisibility(View.VISIBLE);
		layout_search_loading.setVisibility(View.GONE);
		layout_search_loading_failure.setVisibility(View.GONE);
		layout_search_loading_nodata.setVisibility(View.GONE);
	}
	
	/**加载失败，隐藏文字，显示重新请求数据的页面** **/
	private void failureLoad(){
		// Shows the retry view and hides the count.
		tv_lite_search_totalcount.setVisibility(View.GONE);
		layout_search_loading.setVisibility(View.GONE);
		layout_search_loading_failure.setVisibility(View.VISIBLE);
		layout_search_loading_nodata.setVisibility(View.GONE);
	}
	
	/**没有数据，显示没有数据的页面** **/
	private void loadNoData(){
		// Leaves the count text's visibility as it is.
		layout_search_loading.setVisibility(View.GONE);
		layout_search_loading_failure.setVisibility(View.GONE);
		layout_search_loading_nodata.setVisibility(View.VISIBLE);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The full search state, including all rows loaded so far and the current page, is copied
		// into the serializable condition. This lets the abstracts screen page on its own and hand
		// the state back.
		conditionEntity.setKeyWord(KeyWords);
		conditionEntity.setCondition(condition);
		conditionEntity.setOrder(order);
		conditionEntity.setPage(page);
		conditionEntity.setDataBaseSource(databaseSource);
		conditionEntity.setBaseInfoEntities(baseInfoEntities);
		conditionEntity.setTotalPage(totalPage);
		conditionEntity.setLibaraySource(LibraryCode);
		
		Intent intent = new Intent(activity, LiteratureAbstractsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("SearchCondition", conditionEntity);
		bundle.putInt("position", position);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED is the code a back press gives, so the returned condition is used
		// whenever extras are present.
		if (resultCode == Activity.RESULT_CANCELED && data != null) {
			currentPosition = data.getIntExtra("position", 0);
			conditionEntity = (SearchConditionEntity) data
					.getSerializableExtra("SearchCondition");
			isFromChildAct = true;
		}

	}

	/**
	 * Set when the abstracts screen returns a condition. onResume reads it, the next scroll load
	 * clears it, and a retry clears it as well.
	 */
	private boolean isFromChildAct = false;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layout_search_loading_failure:
			// Retry resets to page 1, clears the rows and removes the footer before asking again.
			// It also re-arms the end-of-list toast through flag.
			startLoad();
			flag = true;
			page = 1;
			isFromChildAct = false;
			baseInfoEntities.clear();
			list_literature_search.removeFooterView(layout_loading_more);
			getLiteratureResult(KeyWords, condition, order, databaseSource,
					page, LibraryCode, getLitesearchHandler);
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index of the last visible row. For example, first 10 and 8 visible give 17.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits after the adapter rows, so the last visible index equals the adapter
		// count only when the footer itself is showing. For example, with 20 rows (indices 0–19)
		// the footer is at 20, and 20 == getCount() triggers a load.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == searchAdapter.getCount()
				&& isLoadFinished) {
			isLoadFinished = false;
			DebugLog.i("info", "----滚动了-----");
			if (isFromChildAct) {
				// Continues from the page the abstracts screen reached, so pages it already
				// fetched are not requested again.
				page = conditionEntity.getPage();
				isFromChildAct = false;
			}
			page++;
			DebugLog.i("info", "---page---" + page);
			layout_loading_more.setVisibility(View.VISIBLE);
			getLiteratureResult(KeyWords, condition, order, databaseSource,
					page, LibraryCode, getLitesearchHandler);
		}
		// This is checked on every scroll-state change, including right after the last page has
		// been requested. flag makes the footer removal and the toast happen only once until a
		// retry.
		if (page == totalPage && flag) {
			// 全部加载完成了
				list_literature_search.removeFooterView(layout_loading_more);
				Toast.makeText(activity, "数据全部加载完成，没有更多数据！", Toast.LENGTH_LONG)
						.show();
				flag = false;
			
		}

	}
	/**
	 * One-shot switch for the end-of-list footer removal and toast. onClick's retry sets it back
	 * to true.
	 */
	boolean flag = true;
}
