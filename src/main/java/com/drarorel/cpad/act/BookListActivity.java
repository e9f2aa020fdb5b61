/*
 * Shows the issues of one journal, passed in as a "JournalsEntity" extra, in a grid filtered by
 * year, with a "已购" entry that lists purchased issues. On create it registers three broadcast
 * receivers and binds the views. When online it requests the year list and then the issues of the
 * first year; when offline it reads both from DBOprator. Each network callback reports by posting
 * a message code to the shared handler, which switches between the loading, off-shelf, no-data,
 * failure, filter and grid views, while failureFlag records which request a tap on the failure
 * view should retry. Tapping a purchased issue either opens the reader or runs a device-binding
 * check, an optional bind, a download-URL request and a confirmation dialog that queues the
 * download in HomeActivity.
 */
package com.drarorel.cpad.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.adapter.BookListAdapter;
import com.drarorel.cpad.adapter.LiteSearchFilterAdapter;
import com.drarorel.cpad.bean.BindInfo;
import com.drarorel.cpad.bean.DownLoadObjEntity;
import com.drarorel.cpad.bean.JournalEntity;
import com.drarorel.cpad.bean.JournalsEntity;
import com.drarorel.cpad.broadcast.ActFinshSelfReceiver;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for grid taps, grid long presses and view clicks; onClick tells the
 * back button, the year filter bar and the failure view apart by view id.
 */
public class BookListActivity extends BaseActivity implements OnItemClickListener, OnItemLongClickListener, OnClickListener {
	private LinearLayout ll_parent;
	private LinearLayout booklist_loading;			// 正在加载书单
	private LinearLayout booklist_off_shelf;		// 下架
	private LinearLayout booklist_loading_nodata;	// 加载无数据
	private LinearLayout booklist_load_failure;		// 加载（书单/年份列表）失败
	private Button btn_back;
	private TextView tv_title;
	/**
	 * Journal name from the intent entity, shown as the screen title.
	 */
	private String cnname;
	
	// 年份筛选
	private LinearLayout booklist_ll_filter;
	/**
	 * Its text is the only record of the selected year: updateUI, PaySubSuccessReceiver,
	 * checkGetPeriodListResult and showDownswitch read it back to decide which rows to query, and
	 * the value "已购" selects the purchased query instead of a year.
	 */
	private TextView tv_year_selected;
	
	private GridView gd_book_list;
	private LayoutInflater inflater;
	private BookListAdapter adapter;
	private DBOprator oprator;
	private JournalsEntity journals;
	private String pykm;
	private String uname;
	/**
	 * Rows behind the grid, indexed by position in onItemClick, onItemLongClick and
	 * showDeleteDialog. Reloads assign a new list rather than filling this one, so the adapter is
	 * handed the list again after each reload.
	 */
	private ArrayList<JournalEntity> bookListData = new ArrayList<JournalEntity>();
	/**
	 * Holds database results for the offline, "已购" and offline-year paths before they are assigned
	 * to bookListData; after that assignment both fields refer to the same list object.
	 */
	private ArrayList<JournalEntity> localBookListData = new ArrayList<JournalEntity>();
	/**
	 * After a load, index 0 is "已购" and the years follow in server or database order, so index 1
	 * is the first real year. The same list feeds the year popup.
	 */
	private ArrayList<String> yearListData = new ArrayList<String>();
	
	/**
	 * Values for msg.what in handler; codes 0 to 5 report the outcome of the year-list and
	 * issue-list requests.
	 */
	protected static final int PRODUCTS_OFF_SHELF = 0;		// 下架
	protected static final int FAILURE_GET_YEARLIST = 1;	// 获取年份列表失败
	protected static final int YEARLIST_IS_EMPTY = 2;		// 年份列表为空
	protected static final int SUCCESS_GET_BOOKLIST = 3;	// 获取书单列表成功
	protected static final int BOOKLIST_OFF_SHELF = 4;		// 书单为空或该年份期刊下架，无数据可显示
	protected static final int FAILURE_GET_BOOKLIST = 5;	// 获取书单列表失败
	
	/**
	 * Stored in failureFlag rather than sent as messages; onClick compares against them to choose
	 * which request to repeat.
	 */
	protected static final int FAILURE_FLAG_YEARLIST = 6;	// 获取年份列表失败标识
	protected static final int FAILURE_FLAG_BOOKLIST = 7;	// 获取书单列表失败标识
	
	// check bind flag
	protected static final int UNAME_BINDABLE_DEVICE = 8;	// 登录用户名可继续绑定设备
	protected static final int UNAME_HASBIND_DEVICE = 9;	// 该设备已绑定设备
	protected static final int UNAME_USEDUP_DEVICE_PLACES = 10;	// 登录用户名绑定设备名额已用完
	
	protected static final int USER_ISNOT_LOGGED = 11;		// 用户未登录
	protected static final int FAILURE_QUERY_BIND = 12;		// 绑定查询失败
	protected static final int SUCCESS_GET_DOWNURL = 13;	// 获取下载地址成功
	protected static final int FAILURE_GET_DOWNURL = 14;	// 获取下载地址失败
	protected static final int NET_WORK_UNAVAILABLE = 15;	// 网络不可用
	
	/**
	 * Created anew by showBindDevicePop on each bind check; handler cases 8 to 15 look up child
	 * views in it, so it has to exist before any of those messages arrive.
	 */
	private View bindDeviceview;
	/**
	 * Popup for the bind check; SUCCESS_GET_DOWNURL dismisses it before the download confirmation
	 * appears.
	 */
	private PopupWindow popBindDevice;
	
	// 下载年份列表弹出框
	private PopupWindow popSelector; 

	/**
	 * Registered in regiRecr and unregistered in onDestroy, like the other two receivers.
	 */
	private DownLoadCompleteReceiver downLoadCompleteReceiver;
	/**
	 * Action string attached to each queued download in showDownswitch; DownLoadCompleteReceiver
	 * listens for it to refresh the grid.
	 */
	public static final String action = "com.drarorel.cpad.download.booklist.complete";
	/**
	 * Action that PaySubSuccessReceiver listens for; it reloads the grid after a purchase.
	 */
	public static String paySubSuccessAction = "com.drarorel.cpad.act.booklist.paysuccess";
	private PaySubSuccessReceiver paySubSuccessReceiver;
	private ActFinshSelfReceiver finshSelfReceiver;
	
	/**
	 * Inflates the book-list layout before init, because initView looks up its views by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_normal_booklist);
		
		init();
	}

	/**
	 * The order matters: initView fills gd_book_list, which prepData hands to the adapter, and
	 * initData needs both the views and the database helper that prepData creates.
	 */
	private void init() {	
		regiRecr();
		initView();
		prepData();
		initData();
	}
	
	/**
	 * Registers the payment, download-complete and finish-self receivers. Each of the three is
	 * unregistered in onDestroy, so registration and removal stay paired.
	 */
	private void regiRecr() {
		paySubSuccessReceiver = new PaySubSuccessReceiver();
		IntentFilter payFilter = new IntentFilter();
		payFilter.addAction(paySubSuccessAction);
		registerReceiver(paySubSuccessReceiver, payFilter);
		
		downLoadCompleteReceiver = new DownLoadCompleteReceiver();
		IntentFilter downFilter = new IntentFilter();
		downFilter.addAction(action);
		this.registerReceiver(downLoadCompleteReceiver, downFilter);
		
		finshSelfReceiver = new ActFinshSelfReceiver(this);
		IntentFilter finishFilter = new IntentFilter();
		finishFilter.addAction(CommonVariables.ActionFinishSelf);
		this.registerReceiver(finshSelfReceiver, finishFilter);		
	}

	/**
	 * Needs the "JournalsEntity" parcelable extra, because pykm, uname and cnname are read from it
	 * straight away. The grid column count comes from the "appConfig" preferences key "numColumns"
	 * and defaults to 4.
	 */
	private void initView() {	
		SharedPreferences preferences = getSharedPreferences("appConfig",Context.MODE_PRIVATE);
		
		journals = getIntent().getParcelableExtra("JournalsEntity");		
		pykm = journals.getPykm();
		uname = journals.getUname();
		cnname = journals.getCnname();
		
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
		booklist_loading = (LinearLayout) findViewById(R.id.booklist_loading);
		booklist_off_shelf = (LinearLayout) findViewById(R.id.booklist_off_shelf);
		booklist_loading_nodata = (LinearLayout) findViewById(R.id.booklist_loading_nodata);		
		booklist_load_failure = (LinearLayout) findViewById(R.id.booklist_load_failure);
		booklist_load_failure.setOnClickListener(this);
		
		
		// The title font is loaded from the app's assets on each create.
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/FZLTHJW.TTF");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.getPaint().setFakeBoldText(true);
		tv_title.setTypeface(face);
		tv_title.setText(cnname);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		booklist_ll_filter = (LinearLayout) findViewById(R.id.booklist_ll_filter);
		booklist_ll_filter.setOnClickListener(this);
		tv_year_selected = (TextView) findViewById(R.id.tv_year_selected);
		gd_book_list = (GridView) findViewById(R.id.gd_book_list);
		// The column count is read from preferences on each create, so a changed setting shows the
		// next time this screen opens.
		gd_book_list.setNumColumns(preferences.getInt("numColumns", 4));
		gd_book_list.setOnItemLongClickListener(this);
		gd_book_list.setOnItemClickListener(this);
	}

	/**
	 * The adapter is given the grid view itself, besides the data it receives later through
	 * setData.
	 */
	private void prepData() {
		inflater = LayoutInflater.from(this);		
		oprator = new DBOprator(this);				
		adapter = new BookListAdapter(this);
		adapter.setView(gd_book_list);
	}

	/**
	 * Connectivity is checked once at startup to choose between the server path and the
	 * database-only path.
	 */
	private void initData() {
		if (isNetAvailable()) {
			doPositiveAction();
		}else{
			doNegativeAction();
		}		
	}

	/**
	 * Shows only the loading view while the year list is requested; the response handlers later
	 * replace it with the grid or with an error view.
	 */
	private void doPositiveAction() {
		
		booklist_loading.setVisibility(View.VISIBLE);
		booklist_ll_filter.setVisibility(View.GONE);
		gd_book_list.setVisibility(View.GONE);
		booklist_load_failure.setVisibility(View.GONE);
		
		getYearList(pykm);
	}

	/**
	 * Offline path. With database years 2016 and 2015, for example, yearListData becomes ["已购",
	 * "2016", "2015"], the label shows 2016 and that year's rows are loaded. With no years the
	 * label shows "已购" and localBookListData stays empty, so the handler only makes the grid
	 * visible.
	 */
	private void doNegativeAction() {
		
		booklist_ll_filter.setVisibility(View.GONE);
		
		yearListData = oprator.getJournalYearList(uname, pykm);
		yearListData.add(0, "已购");
		
		if (yearListData.size()>1) {
			tv_year_selected.setText(yearListData.get(1));
			localBookListData = oprator.queryJournalsByYear(uname, pykm, yearListData.get(1));
			
			DebugLog.e("booklist", "localBookListData:"+localBookListData.toString());			
		}else{
			tv_year_selected.setText(yearListData.get(0));						
		}
		
		// After this assignment bookListData and localBookListData are one list object, so a later
		// bookListData.clear() also empties localBookListData.
		bookListData.clear();
		bookListData = localBookListData;
		// Sent through the handler, like the network path, so both paths share the same view
		// switching in SUCCESS_GET_BOOKLIST.
		handler.obtainMessage(SUCCESS_GET_BOOKLIST).sendToTarget();
		
		return;
	}

	/***********************************************************************************************************************/
	
	private void getYearList(String pykm) {
		
		// Posts pykm as a form field, with app and account credentials as headers, and passes the
		// JSON reply to checkGetYearListResult. Both failure overloads post FAILURE_GET_YEARLIST.
		// When offline it sends no request and no message, so the views stay as they are.
		if (isNetAvailable()) {
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Content-Type", "application/x-www-form-urlencoded");
			client.addHeader("Accept", "application/json");
			client.addHeader("AppKey", CommonVariables.AppKey);
			client.addHeader("AppSecret", CommonVariables.AppSecret);
			client.addHeader("SecretKey", AccountUtil.getSecretKey(this));
			client.addHeader("TokenSecret", AccountUtil.getTokenSecret(this));

			RequestParams params = new RequestParams();
			params.put("pykm", pykm);
			client.post(CommonWebService.GetYearList, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
																				
					DebugLog.e("booklist", response.toString());
					
					checkGetYearListResult(response);																				
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);																						
					handler.obtainMessage(FAILURE_GET_YEARLIST).sendToTarget();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);																									
					handler.obtainMessage(FAILURE_GET_YEARLIST).sendToTarget();
				}	
				
			});

		}
	}
	
	/**
	 * ErrorCode "E0001" is handled as success, "E0071" as product off shelf, and any other code as
	 * a failed load. A JSONException, such as a missing ErrorCode or YearList, is only printed and
	 * posts no message, so whatever view was showing stays visible.
	 */
	protected void checkGetYearListResult(JSONObject jsonObject) {
	 
		try {
			
			String ErrorCode = jsonObject.getString("ErrorCode");
			
			// 获取年份列表成功		
			if (ErrorCode.equals("E0001")) {
				
				// Cleared first so that a retry or a repeated load does not append the years a
				// second time.
				yearListData.clear();
				JSONArray jsonArray = jsonObject.getJSONArray("YearList");
				String ThName;
				
				// An empty YearList posts YEARLIST_IS_EMPTY and leaves yearListData empty, without
				// the "已购" entry.
				if(jsonArray.length()>0){
					for (int i = 0; i < jsonArray.length(); i++) {
						ThName = jsonArray.getString(i);
						yearListData.add(ThName);						
					}

					// For YearList ["2017", "2016"], the list becomes ["已购", "2017", "2016"]; the
					// label is then set to "2017" and the issues of 2017 are requested.
					yearListData.add(0, "已购");
					
					if (yearListData.size()>1) {
						tv_year_selected.setText(yearListData.get(1));					
						// 获取年份内期刊列表
						getJournalInfoByYear(pykm, yearListData.get(1));					
					} else {
						tv_year_selected.setText(yearListData.get(0));	
					}
				}
				
				// 年份列表无数据
				else{
					handler.obtainMessage(YEARLIST_IS_EMPTY).sendToTarget();
					
				}				
				
			}
			
			// 获取年份列表失败，产品已下架
			else if(ErrorCode.equals("E0071")){
				handler.obtainMessage(PRODUCTS_OFF_SHELF).sendToTarget();
				
			}
			
			// 未定义的错误
			else{
				handler.obtainMessage(FAILURE_GET_YEARLIST).sendToTarget();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Posts pykm and year with the same credential headers as getYearList and passes the reply to
	 * checkGetPeriodListResult; both failure overloads post FAILURE_GET_BOOKLIST. Like
	 * getYearList, it does nothing when offline.
	 */
	private void getJournalInfoByYear(String pykm, String year) {

		if (isNetAvailable()) {

			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Content-Type", "application/x-www-form-urlencoded");
			client.addHeader("Accept", "application/json");
			client.addHeader("AppKey", CommonVariables.AppKey);
			client.addHeader("AppSecret", CommonVariables.AppSecret);
			client.addHeader("SecretKey", AccountUtil.getSecretKey(this));
			client.addHeader("TokenSecret", AccountUtil.getTokenSecret(this));

			RequestParams params = new RequestParams();
			params.put("pykm", pykm);
			params.put("year", year);
			client.post(CommonWebService.GetPeriodList, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);									
					
					DebugLog.e("booklist", response.toString());						
					
					checkGetPeriodListResult(response);							
										
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);														
					handler.obtainMessage(FAILURE_GET_BOOKLIST).sendToTarget();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					handler.obtainMessage(FAILURE_GET_BOOKLIST).sendToTarget();
				}
				
			});
		}

	}
	
	/**
	 * Turns each KanQiList object into a JournalEntity tagged with the current uname. The
	 * "IsLatest" field is stored as the pay status, which the click handlers compare with "true"
	 * and "false". A JSONException from any missing field is only printed and posts no message.
	 */
	protected void checkGetPeriodListResult(JSONObject jsonObject) {
		
		ArrayList<JournalEntity> netBookListData = new ArrayList<JournalEntity>();
		
		try {
			
			String ErrorCode = jsonObject.getString("ErrorCode");						

			// 获取年份内期刊列表成功
			if (ErrorCode.equals("E0001")) {
									
				JSONArray jsonArray = jsonObject.getJSONArray("KanQiList");
				
				if (jsonArray.length()>0) {
					for (int i = 0; i < jsonArray.length(); i++) {						
							
							JournalEntity journal = new JournalEntity();
							JSONObject object = jsonArray.getJSONObject(i);
							journal.setUname(uname);
							journal.setPykm(object.getString("PYKM"));
							journal.setYear(object.getString("Year"));
							journal.setPeriod(object.getString("Period"));
							journal.setCnname(object.getString("CNName"));
							journal.setThname(object.getString("ThName"));
							journal.setCoverurl(object.getString("CoverUrl"));
							journal.setBookurl(object.getString("BookUrl"));
							journal.setPaystatus(object.getString("IsLatest"));
							
							netBookListData.add(journal);														
					}	
					
					
					/* 数据规整*/
					/***********************************************************************/				
				
					// 更新数据库中的期刊列表后，按当前选中年份重新读取
					bookListData.clear();
					// The server rows carry no book path or download state, which the click
					// handlers read. The list is therefore written to the database and the grid
					// shows the rows read back from it.
					bookListData = netBookListData;							
					oprator.updatePeriodList(bookListData);
					// The rows are re-read by the label text rather than by the year that was
					// requested; showYearSelector and checkGetYearListResult set the label before
					// they send the request, so the two agree.
					bookListData = oprator.queryJournalsByYear(uname, pykm, tv_year_selected.getText().toString().trim());
					handler.obtainMessage(SUCCESS_GET_BOOKLIST).sendToTarget();
					
					/***********************************************************************/	
					
				}
				
				// 年份内期刊列表无数据
				else{					
					handler.obtainMessage(BOOKLIST_OFF_SHELF).sendToTarget();
				}
				
			}
			
			// 该年份期刊已下架
			else if(ErrorCode.equals("E0042"))	{			
				handler.obtainMessage(BOOKLIST_OFF_SHELF).sendToTarget();
			}
			
			// 获取年份内期刊列表失败，未知失败
			else{
				handler.obtainMessage(FAILURE_GET_BOOKLIST).sendToTarget();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Created on the UI thread, so messages from the network callbacks are handled there as well.
	 * Codes 0 to 5 each show one state view and hide the others, while codes 8 to 15 update the
	 * bind popup built by showBindDevicePop.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PRODUCTS_OFF_SHELF:// 下架
				booklist_off_shelf.setVisibility(View.VISIBLE);
				
				gd_book_list.setVisibility(View.GONE);
				booklist_ll_filter.setVisibility(View.GONE);
				booklist_loading.setVisibility(View.GONE);
				booklist_loading_nodata.setVisibility(View.GONE);
				break;
				
			case FAILURE_GET_YEARLIST:// 获取年份列表失败
				failureFlag = FAILURE_FLAG_YEARLIST;
				booklist_load_failure.setVisibility(View.VISIBLE);
				
				gd_book_list.setVisibility(View.GONE);
				booklist_ll_filter.setVisibility(View.GONE);
				booklist_loading.setVisibility(View.GONE);
				booklist_off_shelf.setVisibility(View.GONE);
				booklist_loading_nodata.setVisibility(View.GONE);
				break;
				
			case YEARLIST_IS_EMPTY:// 年份列表为空
				booklist_loading_nodata.setVisibility(View.VISIBLE);
				
				booklist_off_shelf.setVisibility(View.GONE);
				gd_book_list.setVisibility(View.GONE);
				booklist_ll_filter.setVisibility(View.GONE);
				booklist_loading.setVisibility(View.GONE);
				break;
				
			case SUCCESS_GET_BOOKLIST:// 获取书单列表成功
				
				// When the list is empty the adapter is left as it was and only the visibility
				// changes, so the grid shows whatever the adapter already held.
				if (bookListData.size()>0) {
					adapter.setData(bookListData);
					gd_book_list.setAdapter(adapter);
				}
				
				gd_book_list.setVisibility(View.VISIBLE);
				booklist_ll_filter.setVisibility(View.VISIBLE);
				
				booklist_load_failure.setVisibility(View.GONE);
				booklist_loading.setVisibility(View.GONE);
				booklist_off_shelf.setVisibility(View.GONE);
				booklist_loading_nodata.setVisibility(View.GONE);
				break;

			case BOOKLIST_OFF_SHELF:// 该年份期刊下架
				booklist_ll_filter.setVisibility(View.VISIBLE);
				booklist_off_shelf.setVisibility(View.VISIBLE);
				
				booklist_load_failure.setVisibility(View.GONE);
				gd_book_list.setVisibility(View.GONE);
				booklist_loading.setVisibility(View.GONE);
				booklist_loading_nodata.setVisibility(View.GONE);
				break;

			case FAILURE_GET_BOOKLIST:// 获取年份期刊列表失败
				// Records that the issue list failed, so a tap on the failure view repeats that
				// request instead of the year-list request.
				failureFlag = FAILURE_FLAG_BOOKLIST;
				booklist_load_failure.setVisibility(View.VISIBLE);
				booklist_ll_filter.setVisibility(View.VISIBLE);
				
				gd_book_list.setVisibility(View.GONE);
				booklist_loading.setVisibility(View.GONE);
				booklist_off_shelf.setVisibility(View.GONE);
				booklist_loading_nodata.setVisibility(View.GONE);
				break;	
				
				/***********************************************************************************************************************/
				
			case UNAME_BINDABLE_DEVICE:// 登录用户名未绑定本设备，可继续绑定
				
				// The BindInfo comes from checkIsBindResult's E0207 branch and supplies the counts
				// shown in the bind prompt.
				BindInfo bindInfo = (BindInfo) msg.obj;
				
				TextView tv_uname_device_bind_info = (TextView) bindDeviceview.findViewById(R.id.tv_uname_device_bind_info);
				tv_uname_device_bind_info.setText(uNameBindAbleGuider(bindInfo));
				bindDeviceview.findViewById(R.id.ll_popup_uname_no_bind_device).setVisibility(View.VISIBLE);
				
				bindDeviceview.findViewById(R.id.ll_popup_uname_bind_device_failure).setVisibility(View.GONE);
				bindDeviceview.findViewById(R.id.ll_popup_verify_or_bind_device_loading).setVisibility(View.GONE);
				break;
				
			// Reached from checkIsBindResult (E0204) or after a successful bind; the next step is
			// the download-URL request.
			case UNAME_HASBIND_DEVICE:// 本设备已绑定，获取下载地址
				JournalEntity journalEntity = (JournalEntity) msg.obj;
				doFileDownLoadAction(journalEntity);
				break;
				
				
			case UNAME_USEDUP_DEVICE_PLACES:// 登录用户名已绑定设备名额用完，使用旧设备下载书单
				
				((TextView) bindDeviceview.findViewById(R.id.tv_popup_bind_notice)).setText("请使用已绑定的设备下载阅读！");
				bindDeviceview.findViewById(R.id.ll_popup_uname_bind_device_failure).setVisibility(View.VISIBLE);
				
				bindDeviceview.findViewById(R.id.ll_popup_verify_or_bind_device_loading).setVisibility(View.GONE);
				bindDeviceview.findViewById(R.id.ll_popup_uname_no_bind_device).setVisibility(View.GONE);
	
				break;
				
			case USER_ISNOT_LOGGED:// 用户未登录
				
				((TextView) bindDeviceview.findViewById(R.id.tv_popup_bind_notice)).setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				((TextView) bindDeviceview.findViewById(R.id.tv_popup_bind_notice)).setText("您还未登录！");
				bindDeviceview.findViewById(R.id.ll_popup_uname_bind_device_failure).setVisibility(View.VISIBLE);
				
				bindDeviceview.findViewById(R.id.ll_popup_verify_or_bind_device_loading).setVisibility(View.GONE);
				bindDeviceview.findViewById(R.id.ll_popup_uname_no_bind_device).setVisibility(View.GONE);
	
				break;
				
			case FAILURE_QUERY_BIND:// 查询绑定失败
				
				((TextView) bindDeviceview.findViewById(R.id.tv_popup_bind_notice)).setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				((TextView) bindDeviceview.findViewById(R.id.tv_popup_bind_notice)).setText("绑定查询失败！");
				bindDeviceview.findViewById(R.id.ll_popup_uname_bind_device_failure).setVisibility(View.VISIBLE);
				
				bindDeviceview.findViewById(R.id.ll_popup_verify_or_bind_device_loading).setVisibility(View.GONE);
				bindDeviceview.findViewById(R.id.ll_popup_uname_no_bind_device).setVisibility(View.GONE);
	
				break;
				
			case SUCCESS_GET_DOWNURL:// 获取下载链接地址成功
				
				// The bind popup is closed before the download confirmation dialog opens, so only
				// one of them is on screen.
				popBindDevice.dismiss();
				JournalEntity dJournalEntity = (JournalEntity) msg.obj;
				showDownswitch(dJournalEntity);
				break;
				
			// Changes no views, so the bind popup stays as it was when the download URL could not
			// be obtained.
			case FAILURE_GET_DOWNURL:// 获取下载链接地址失败
				
	
				break;
				
			case NET_WORK_UNAVAILABLE:// 网络不可用
				
				((TextView) bindDeviceview.findViewById(R.id.tv_popup_bind_notice)).setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				((TextView) bindDeviceview.findViewById(R.id.tv_popup_bind_notice)).setText("网络连接不可用！");
				bindDeviceview.findViewById(R.id.ll_popup_uname_bind_device_failure).setVisibility(View.VISIBLE);
				
				bindDeviceview.findViewById(R.id.ll_popup_verify_or_bind_device_loading).setVisibility(View.GONE);
				bindDeviceview.findViewById(R.id.ll_popup_uname_no_bind_device).setVisibility(View.GONE);
	
				break;
			}
		}
	};
	
	/**
	 * Only a purchased issue ("true") whose download state is "FileDownLoadSuccess" opens the
	 * delete dialog and consumes the long press.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final JournalEntity Journal = bookListData.get(position);
		
		if ("true".equals(Journal.getPaystatus())) {
			// 已购本期刊文件已下载完成
			if ("FileDownLoadSuccess".equals(Journal.getDownloadstate())) {
				showDeleteDialog(position);		
				return true;
			}	
		}
		
		// Without the delete dialog the long press is not consumed, so the click still opens the issue.
		return false;
	}

	/**
	 * Full-screen focusable popup that names the issue, e.g. "<cnname> 2016年第3期". A background
	 * drawable is set because PopupWindow needs one to react to outside touches and the back key
	 * on older Android versions.
	 */
	private void showDeleteDialog(int position) {
		final JournalEntity Journal = bookListData.get(position);
				
		View contentView = inflater.inflate(R.layout.dialog_delete, null);
		TextView tv_dialog_delete_info = (TextView) contentView.findViewById(R.id.tv_dialog_delete_info);
		tv_dialog_delete_info.setText(Journal.getCnname()+" "+Journal.getYear()+"年第"+Journal.getPeriod()+"期");
		final PopupWindow popDeleteDialog = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popDeleteDialog.setBackgroundDrawable(new BitmapDrawable());
		popDeleteDialog.setFocusable(true);
		
		Button btn_dialog_del_yes = (Button) contentView.findViewById(R.id.btn_dialog_del_yes);		
		btn_dialog_del_yes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both the file and its database state change only when a path is stored and the
				// file exists; the dialog closes in every case.
				String Bookpath = Journal.getBookpath();
				if (Bookpath != null) {
					File file = new File(Bookpath);
					if (file.exists()) {
						file.delete();
						
						// Marks the row "FileNotExist" so that the next tap takes the
						// bind-and-download route again instead of opening the reader.
						oprator.updateJournalDownLoadStatus2BookList(Journal,"FileNotExist");
						
						updateUI();											
						
					}
				}
					
					popDeleteDialog.dismiss();
			}
		});
		
		Button btn_dialog_del_cancel = (Button) contentView.findViewById(R.id.btn_dialog_del_cancel);
		btn_dialog_del_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popDeleteDialog.dismiss();
			}
		});
		
		popDeleteDialog.showAtLocation(ll_parent, Gravity.CENTER, 0, 0);
		
	}
	
	/**
	 * Re-reads the rows for the label: "已购" uses the purchased query and any other text is treated
	 * as a year. The adapter is then set again so the grid redraws with the new list.
	 */
	protected void updateUI() {
	
			bookListData.clear();
			String year = tv_year_selected.getText().toString().trim();	
			
			if ("已购".equals(year)) {
				bookListData = oprator.queryJournalsAlbuy(uname, pykm);
			}else{
				bookListData = oprator.queryJournalsByYear(uname, pykm, year);				
			}
			adapter.setData(bookListData);
			gd_book_list.setAdapter(adapter);			
		
	}
	
	/**
	 * Asks whether to download the issue. On confirm the row is marked "FileDownLoading" in the
	 * database before the grid is re-read, so the grid can show the download as under way, and
	 * then the job is queued together with this screen's completion action.
	 */
	protected void showDownswitch(final JournalEntity Journal) {
		View contentView = inflater.inflate(R.layout.dialog_down, null);
		TextView tv_dialog_down_info = (TextView) contentView.findViewById(R.id.tv_dialog_down_info);
		tv_dialog_down_info.setText(Journal.getCnname()+" "+Journal.getYear()+"年第"+Journal.getPeriod()+"期");
		final PopupWindow popDownDialog = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popDownDialog.setBackgroundDrawable(new BitmapDrawable());
		popDownDialog.setFocusable(true);
		
		Button btn_dialog_down_yes = (Button) contentView.findViewById(R.id.btn_dialog_down_yes);
		btn_dialog_down_yes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {			
								
					oprator.updateJournalDownLoadStatus2BookList(Journal, "FileDownLoading");
					
					bookListData.clear();
					String year = tv_year_selected.getText().toString().trim();		
					if ("已购".equals(year)) {
						bookListData = oprator.queryJournalsAlbuy(uname, pykm);		
					}else{
						bookListData = oprator.queryJournalsByYear(uname, pykm, year);
					}
					
					adapter.setData(bookListData);
					gd_book_list.setAdapter(adapter);
				
					StatService.onEvent(BookListActivity.this, "下载单本期刊", "下载单本期刊", 1);
					
					// DownLoadObjEntity carries the action string, which lets
					// DownLoadCompleteReceiver refresh this grid when the download finishes.
					HomeActivity.enqueue(new DownLoadObjEntity(Journal, action));
					popDownDialog.dismiss();
			}
		});
		
		Button btn_dialog_down_cancel = (Button) contentView.findViewById(R.id.btn_dialog_down_cancel);
		btn_dialog_down_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popDownDialog.dismiss();
			}
		});
		
		popDownDialog.showAtLocation(ll_parent, Gravity.CENTER, 0, 0);
		
	}
	
	/**
	 * A "false" pay status opens the detail screen and a "true" status opens the reader or starts
	 * downloading; any other value does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JournalEntity journalEntity = bookListData.get(position);
			
		// 单本期刊详情
		if("false".equals(journalEntity.getPaystatus())){
			// The whole JournalEntity is passed as an extra, so the detail screen gets it without
			// another query.
			Intent intent  = new Intent(getApplicationContext(),JournalDetailsActivity.class);
			intent.putExtra("JournalEntity", journalEntity);
			startActivity(intent);
		}
				
		// 单本期刊阅读
		if("true".equals(journalEntity.getPaystatus())){
					
					// The reader opens only when the file exists and the stored state is
					// "FileDownLoadSuccess"; either check failing leads to the bind check.
					if (journalEntity.getBookpath() != null) {
						File file = new File(journalEntity.getBookpath());	
						// For cnname "A", year "2016" and period "3", the title is "《A》2016年3期".
						String fileName = "《"+journalEntity.getCnname()+"》"+journalEntity.getYear()+"年"+journalEntity.getPeriod()+"期";
						
						// 已购本期刊文件已下载完成
						if (file.exists() && "FileDownLoadSuccess".equals(journalEntity.getDownloadstate()) ) {
							
							Intent intent = new Intent(this, ReaderActivity.class);
							intent.putExtra("filePath", file.getPath());
							intent.putExtra("fileName", fileName);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_from_right, 0);
							
						}
						// 已购本期刊文件不存在或未成功下载
						else{						
							// Removes any partial or stale file before the issue is downloaded
							// again; for a file that does not exist the call has no effect.
							file.delete();
							// 验证绑定状态
							doCheckIsBindAction(journalEntity);
						}		
								
					}
					// With no stored path there is no file to look at, so the flow goes straight
					// to the bind check.
					if (journalEntity.getBookpath() == null) {
						// 验证绑定状态
						doCheckIsBindAction(journalEntity);
					}
											
				}		
	
	}
	
	/**
	 * The popup is shown before the check request is sent, so the handler's bind messages always
	 * find bindDeviceview inflated.
	 */
	private void showBindDevicePop(View parent, final JournalEntity journalEntity) {	
		
		bindDeviceview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_popup_verify_or_bind_device, null);
		// Recreated on every call; the buttons below close the instance assigned here.
		popBindDevice = new PopupWindow(bindDeviceview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popBindDevice.setBackgroundDrawable(new BitmapDrawable());
		popBindDevice.setFocusable(true);
		popBindDevice.showAtLocation(parent, Gravity.CENTER, 0, 0);
		
		Button btn_popup_bind_cancel = (Button) bindDeviceview.findViewById(R.id.btn_popup_bind_cancel);
		Button btn_popup_bind_and_down = (Button) bindDeviceview.findViewById(R.id.btn_popup_bind_and_down);
		Button btn_popup_bind_failure_confirm = (Button) bindDeviceview.findViewById(R.id.btn_popup_bind_failure_confirm);
		
		btn_popup_bind_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popBindDevice.dismiss();	
			}			
		});
		
		// Binding goes through doBindAction, whose success leads to the same download step as a
		// device that is already bound.
		btn_popup_bind_and_down.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					StatService.onEvent(BookListActivity.this, "绑定设备", "绑定设备", 1);
					doBindAction(journalEntity);
			}
		});
		
		btn_popup_bind_failure_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popBindDevice.dismiss();		
			}
		});
				
	}

	/**
	 * Posts platform "android" and client "pad" with the login UID header. Both failure overloads
	 * post nothing, so the popup keeps its current state after a failed bind.
	 */
	protected void doBindAction(final JournalEntity journalEntity) {
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/x-www-form-urlencoded");
		client.addHeader("Accept", "application/json");
		client.addHeader("AppKey", CommonVariables.AppKey);
		client.addHeader("AppSecret", CommonVariables.AppSecret);
		client.addHeader("SecretKey", AccountUtil.getSecretKey(this));
		client.addHeader("TokenSecret", AccountUtil.getTokenSecret(this));
		client.addHeader("UID",AccountUtil.getLoginUID(this));
		
		RequestParams params = new RequestParams();
		params.put("platform", "android");
		params.put("client", "pad");
		client.post(CommonWebService.BindDevice, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
							
				DebugLog.e("booklist --BindDevice---", response.toString());	
				
				checkBindResult(response, journalEntity);
					
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				
			}	

		});

	}

	/**
	 * Only "E0001" produces a message, which continues to the download; other codes and a
	 * JSONException leave the popup unchanged.
	 */
	protected void checkBindResult(JSONObject jsonObject, JournalEntity journalEntity) {
		
		try {
			
			String ErrorCode = jsonObject.getString("ErrorCode");
			// 确认绑定成功
			if (ErrorCode.equals("E0001")) {
				// 确认绑定成功，开始下载
				handler.obtainMessage(UNAME_HASBIND_DEVICE, journalEntity).sendToTarget();
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	private void doCheckIsBindAction(final JournalEntity journalEntity) {
	
			// 绑定和下载的按钮弹出框初始化
			showBindDevicePop(ll_parent, journalEntity);
			
			// 获取绑定信息
			AsyncHttpClient client = new AsyncHttpClient();
			// The same credential headers as the other requests, plus the login UID that
			// identifies whose bindings are checked.
			client.addHeader("Content-Type", "application/x-www-form-urlencoded");
			client.addHeader("Accept", "application/json");
			client.addHeader("AppKey", CommonVariables.AppKey);
			client.addHeader("AppSecret", CommonVariables.AppSecret);
			client.addHeader("SecretKey", AccountUtil.getSecretKey(this));
			client.addHeader("TokenSecret", AccountUtil.getTokenSecret(this));
			client.addHeader("UID", AccountUtil.getLoginUID(this));
			
			// Sends no form parameters; the server finds the user from the UID header.
			client.post(CommonWebService.VerifyDevice, null, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					checkIsBindResult(response,journalEntity);					
																								
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					
					// Connectivity is checked again at failure time, to tell the user whether the
					// network or the query failed.
					if (isNetAvailable()) {
						handler.obtainMessage(FAILURE_QUERY_BIND).sendToTarget();
					}else{
						handler.obtainMessage(NET_WORK_UNAVAILABLE).sendToTarget();
					}
				}
				@Override						
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);	
										
					if (isNetAvailable()) {
						handler.obtainMessage(FAILURE_QUERY_BIND).sendToTarget();
					}else{
						handler.obtainMessage(NET_WORK_UNAVAILABLE).sendToTarget();
					}
				}
			});
			
	}

	/**
	 * The checks are separate ifs, so each code posts at most one message and an unlisted code
	 * posts none, which leaves the popup in its loading state.
	 */
	protected void checkIsBindResult(JSONObject jsonObject, JournalEntity journalEntity) {
		try {
			
			String ErrorCode = jsonObject.getString("ErrorCode");			
			// 绑定查询失败
			if (ErrorCode.equals("E0201")) {
				// "E0201", "E0202" and "E0206" all show the same query-failed notice.
				handler.obtainMessage(FAILURE_QUERY_BIND).sendToTarget();
			}
			
			if (ErrorCode.equals("E0202")) {
				handler.obtainMessage(FAILURE_QUERY_BIND).sendToTarget();
			}
			
			// 超出可绑定终端数
			if (ErrorCode.equals("E0203")) {
				// 弹窗提示使用已绑定的设备
				handler.obtainMessage(UNAME_USEDUP_DEVICE_PLACES).sendToTarget();
			}
			
			// 已绑定当前设备
			if (ErrorCode.equals("E0204")) {
				// 直接下载
				handler.obtainMessage(UNAME_HASBIND_DEVICE,journalEntity).sendToTarget();
			}
			
			if (ErrorCode.equals("E0206")) {
				handler.obtainMessage(FAILURE_QUERY_BIND).sendToTarget();
			}
			
			
			// 可绑定设备
			if (ErrorCode.equals("E0207")) {
				// All five counts are read before anything is posted; if one is missing, the catch
				// block posts the failure message instead of the bindable prompt.
				BindInfo bindInfo = new BindInfo();
				bindInfo.setAllowBinding(jsonObject.getString("AllowBinding"));
				bindInfo.setMaxTerminalNumber(jsonObject.getString("MaxTerminalNumber"));
				bindInfo.setBindedTerminalNumber(jsonObject.getString("BindedTerminalNumber"));
				bindInfo.setMaxUnbindingNumber(jsonObject.getString("MaxUnbindingNumber"));
				bindInfo.setUsableUnbindlingNumber(jsonObject.getString("UsableUnbindlingNumber"));
				
				// 弹窗提示可绑定设备的数量
				handler.obtainMessage(UNAME_BINDABLE_DEVICE,bindInfo).sendToTarget();
			}	
			
			// 用户未登录
			if (ErrorCode.equals("E0023")) {
				handler.obtainMessage(USER_ISNOT_LOGGED).sendToTarget();
			}
			
		} catch (JSONException e) {
			
			// A reply that is not well formed is reported in the same way as a transport failure,
			// split by the current connectivity.
			if (isNetAvailable()) {
				handler.obtainMessage(FAILURE_QUERY_BIND).sendToTarget();
			}else{
				handler.obtainMessage(NET_WORK_UNAVAILABLE).sendToTarget();
			}
			
			e.printStackTrace();
		}
		
	}

	/**
	 * The filter bar toggles the year popup: it closes a popup that is showing and otherwise
	 * builds a new one.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_right);
			break;
		case R.id.booklist_ll_filter:// 年份筛选
			if (popSelector!=null && popSelector.isShowing()) {
				popSelector.dismiss();
			}else{
				showYearSelector(yearListData, booklist_ll_filter, booklist_ll_filter.getWidth());
			}			
			break;
			
		case R.id.booklist_load_failure:// 重新获取书单列表
			
			booklist_loading.setVisibility(View.VISIBLE);
			booklist_load_failure.setVisibility(View.GONE);
			
			// Retries the request recorded by failureFlag. The issue list is retried with
			// yearListData index 1, the first year, rather than the label text.
			if (failureFlag == FAILURE_FLAG_YEARLIST) {
				// 重新发起网络请求获取年份列表
				DebugLog.e("booklist", "重新获取年份");
				getYearList(pykm);
			}else if (failureFlag == FAILURE_FLAG_BOOKLIST) {
				// 重新发起网络请求获取期刊列表
				DebugLog.e("booklist", "重新获取期刊");
				getJournalInfoByYear(pykm, yearListData.get(1));					
			}
			
			break;
		}
		
	}
	
	/**
	 * 判断网络是否可用
	 */
	private boolean isNetAvailable() {
		// True only when an active network exists and reports itself as available; with no active
		// network the info is null and the result is false.
		ConnectivityManager cmanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cmanager.getActiveNetworkInfo();
		return info != null && info.isAvailable() ? true : false;
	}


	/*文件下载请求链接*/	
	protected void doFileDownLoadAction(final JournalEntity journalEntity) {
		// Asks for the download URL of an issue with the same credential headers and the UID,
		// sending the issue's thname as "filename".
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/x-www-form-urlencoded");
		client.addHeader("Accept", "application/json");
		client.addHeader("AppKey", CommonVariables.AppKey);
		client.addHeader("AppSecret", CommonVariables.AppSecret);
		client.addHeader("SecretKey", AccountUtil.getSecretKey(this));
		client.addHeader("TokenSecret", AccountUtil.getTokenSecret(this));
		client.addHeader("UID", AccountUtil.getLoginUID(this));
		
		RequestParams params = new RequestParams();
		params.put("filename", journalEntity.getThname());
		client.post(CommonWebService.FileDown, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);	
				
				// 响应中含下载地址与加密信息，不写入日志
				DebugLog.e("booklist ---doFileDownLoadAction--", "statusCode:" + statusCode);
				
				// Both failure overloads post nothing, so when this request fails the bind popup
				// is not updated.
				checkDownLoadResponse(response, journalEntity);
	
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				
			}
		});
		
	}
	
	
	/**
	 * On "E0001" the URL and encryption value are written into the same JournalEntity that is
	 * posted with SUCCESS_GET_DOWNURL and then queued for download; any other code posts
	 * FAILURE_GET_DOWNURL.
	 */
	protected void checkDownLoadResponse(JSONObject jsonObject, JournalEntity journalEntity) {

		try {
			String ErrorCode = jsonObject.getString("ErrorCode");
			//验证成功
			if (ErrorCode.equals("E0001")) {
				journalEntity.setBookurl(jsonObject.getString("DownLoadUrl"));
				journalEntity.setEncryption(jsonObject.getString("Encryption"));
				handler.obtainMessage(SUCCESS_GET_DOWNURL,journalEntity).sendToTarget();
			}else{
				handler.obtainMessage(FAILURE_GET_DOWNURL,journalEntity).sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}


	/*绑定设备流程*/
	protected String uNameBindAbleGuider(BindInfo bindInfo) {
		// Builds the bind prompt from the counts. For example, max 3 and bound 0 give "您可以绑定 3
		// 台设备…", while max 3 and bound 1 give "您已绑定 1 台设备，还可绑定 2 台…".
		String bindAbleGuider = null;
		int MaxTerminalNumber = Integer.valueOf(bindInfo.getMaxTerminalNumber());
		int BindedTerminalNumber = Integer.valueOf(bindInfo.getBindedTerminalNumber());
		if (BindedTerminalNumber == 0) {
			bindAbleGuider = "您可以绑定 "+MaxTerminalNumber+" 台设备下载阅读，是否绑定本设备？";
		}else{
			bindAbleGuider = "您已绑定 "+BindedTerminalNumber+" 台设备，还可绑定 "+(MaxTerminalNumber-BindedTerminalNumber)+" 台下载阅读，确认绑定本设备？";
		}
		return bindAbleGuider;
	}
	
	// 加载失败类型标识，用于重试
	private int failureFlag = -1;
	/**
	 * Builds a drop-down as wide as the filter bar, listing yearListData. The popup is focusable
	 * and touchable outside, so a tap elsewhere or a second tap on the bar closes it.
	 */
	private void showYearSelector(ArrayList<String> yearListData, LinearLayout ll_filter, int popSelectorWidth) {
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_popup_year_filter, null);	
		ListView list_year_filter = (ListView) view.findViewById(R.id.list_year_filter);
		list_year_filter.setDivider(getResources().getDrawable(R.drawable.pop_lite_filter_line));
		
		// Fixed type value passed to LiteSearchFilterAdapter.
		final int popType = 1;
		final LiteSearchFilterAdapter libraryAdapter = new LiteSearchFilterAdapter(this, yearListData, popType);
		list_year_filter.setAdapter(libraryAdapter);
		
		popSelector = new PopupWindow(view, popSelectorWidth, LayoutParams.WRAP_CONTENT, true);
		popSelector.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_lite_filter_bg));
		popSelector.setContentView(view);
		popSelector.setFocusable(true);
		popSelector.showAsDropDown(ll_filter);
		popSelector.setOutsideTouchable(true);
		popSelector.update();
		popSelector.setTouchable(true);

		list_year_filter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StatService.onEvent(BookListActivity.this, "查看往年期刊", "查看往年期刊", 1);
				
				String selectedYear = libraryAdapter.getItem(position).toString();

				// Picking the year that is already selected only closes the popup.
				if (!selectedYear.equals(tv_year_selected.getText().toString())) {

					// The label is set before any request, because checkGetPeriodListResult
					// re-reads the database by the label text.
					tv_year_selected.setText(selectedYear);
					booklist_ll_filter.setVisibility(View.VISIBLE);
					
					booklist_loading.setVisibility(View.VISIBLE);
					booklist_load_failure.setVisibility(View.GONE);
					gd_book_list.setVisibility(View.GONE);
					
                    // 已购期刊
					if ("已购".equals(selectedYear)) {						
						// Purchased issues always come from the database, whether or not a network
						// is available.
						localBookListData = oprator.queryJournalsAlbuy(uname,pykm);
						bookListData.clear();
						bookListData = localBookListData;
						handler.obtainMessage(SUCCESS_GET_BOOKLIST).sendToTarget();

					} else { //其余年份期刊
						// 网络可用：后台请求，等待请求响应
						if (isNetAvailable()) {
							// The reply goes through checkGetPeriodListResult and the handler,
							// which replace the loading view shown above.
							getJournalInfoByYear(pykm, selectedYear);							
						}
						
						// 网络不可用：直接读取数据库可用数据
						else {
							// Offline, the year's rows come straight from the database, as in
							// doNegativeAction.
							localBookListData = oprator.queryJournalsByYear(uname, pykm, selectedYear);
							bookListData.clear();
							bookListData = localBookListData;
							handler.obtainMessage(SUCCESS_GET_BOOKLIST).sendToTarget();
						}					
					}
				}
				popSelector.dismiss();
			}
		});	
			
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.slide_out_to_right);
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(paySubSuccessReceiver);
		unregisterReceiver(downLoadCompleteReceiver);
		unregisterReceiver(finshSelfReceiver);
		super.onDestroy();
	}
	
	/**
	 * Refreshes through updateUI, so a finished download shows up under whichever year or "已购"
	 * view is selected.
	 */
	public class DownLoadCompleteReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(action)) {
				updateUI();				
			}
		}		
	}

	/**
	 * Reloads the grid from the database with the label text as the year; unlike updateUI it has
	 * no separate branch for "已购".
	 */
	public class PaySubSuccessReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(paySubSuccessAction)) {
				bookListData.clear();
				String year = tv_year_selected.getText().toString().trim();
				
				bookListData = oprator.queryJournalsByYear(uname, pykm, year);
									
				adapter.setData(bookListData);
				gd_book_list.setAdapter(adapter);	
			}
		}		
	}
}
