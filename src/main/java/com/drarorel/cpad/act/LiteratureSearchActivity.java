/*
 * Runs a paged literature search and shows the results in a list, with three drop-down tabs for
 * filter, sort order and data source. Each request is built by getLiteratureResult and posted with
 * CnkiRestClient. The request reads its parameters from the tab labels and from the shared page
 * field. getLitesearchHandler parses the reply and posts a message code to handlerLiteSearch,
 * which switches the loading, failure and no-data panels and fills or extends the adapter. The
 * list state is handed to LiteratureAbstractsActivity and taken back in onActivityResult and
 * onResume. Two receivers, registered in init and unregistered in onDestroy, react to finished
 * downloads and to a close request.
 */
package com.drarorel.cpad.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.cpad.R;
import com.drarorel.cpad.adapter.LiteSearchAdapter;
import com.drarorel.cpad.adapter.LiteSearchFilterAdapter;
import com.drarorel.cpad.bean.DownLoadConditionEntity;
import com.drarorel.cpad.bean.LiteSearchBaseInfoEntity;
import com.drarorel.cpad.bean.LiteSearchEntity;
import com.drarorel.cpad.bean.PostSearchInfoEntity;
import com.drarorel.cpad.bean.SearchConditionEntity;
import com.drarorel.cpad.broadcast.ActFinishBroadCastReceiver;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.utils.DeviceUtils;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 文献搜索
 */
public class LiteratureSearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	/**
	 * Message codes that getLitesearchHandler sends to handlerLiteSearch. SUCCESS is used for the
	 * first page, LOADMORE for later pages, and NODATA for a reply with an empty list.
	 */
	private static final int SUCCESS = 0, FAILURE = 1, NODATA = 2,
			LOADMORE = 3;
	/**
	 * Three views show the request state and are switched only by startLoad, endLoad, failureLoad
	 * and loadNoData. layout_loading_more is an inflated list footer that is added when more than
	 * one page exists.
	 */
	private LinearLayout layout_search_loading, layout_search_loading_failure,
			layout_search_loading_nodata, layout_loading_more, layout_filter,
			layout_order, layout_source;
	private LiteSearchAdapter searchAdapter;
	private ListView list_literature_search;
	private EditText et_lite_search;
	private TextView btn_lite_search;
	private ImageView iv_lite_search_back;
	private TextView tv_lite_search_totalcount, tv_literature_filter,
			tv_literature_order, tv_literature_source;
	// 当前位置
	private int currentPosition;
	private LinearLayout layout_literature_transparent, layout_literature_shadow;
	FrameLayout lite_search_root;
	private DBOprator dbOprator;
	/**
	 * order and databaseSource are set only in initNet. Every later request reads the current tab
	 * labels instead.
	 */
	private String KeyWords, condition, order, databaseSource, LibraryCode;
	private SearchConditionEntity conditionEntity;
	/**
	 * The rows the list shows. On a first-page reply this field is replaced with a new list, and
	 * again when the child activity returns. Load-more replies are appended to it.
	 */
	private List<LiteSearchBaseInfoEntity> baseInfoEntities = new ArrayList<LiteSearchBaseInfoEntity>();
	// 记录当前滚动位置
	private int visibleLastIndex = 0, totalCount, page = 1, totalPage, type = -1;
	/** 是否加载完成 */
	private boolean isLoadFinished = true;
	/**
	 * Raw string arrays from resources. sourcedatabase is matched by index with the four source
	 * labels in getDatasources.
	 */
	private String[] filters = null, orders = null, sources = null,
			sourcedatabase = null;
	/**
	 * The same arrays copied into lists, used as the item lists of the three drop-down popups.
	 */
	private List<String> listFilters = new ArrayList<String>(),
			listhorders = new ArrayList<String>(),
			listDataSources = new ArrayList<String>();
	/**
	 * Rebuilt on every tab tap. mAdapter always belongs to the popup that is open now.
	 */
	private PopupWindow popupfilter;
	private LiteSearchFilterAdapter mAdapter;
	private DownLoadPDFBroadcastReceiver downLoadBroadcastReceiver;
	/**
	 * Lets the "all loaded" toast in onScrollStateChanged show once. It is set back to true by a
	 * new search, a retry or any tab tap.
	 */
	boolean flag = true;
	private ActFinishBroadCastReceiver receiver = null;
	/**
	 * Handles the state changes that the response handler posts, so all view updates run on the
	 * thread that owns this Handler.
	 */
	private Handler handlerLiteSearch = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				DebugLog.i("info", "----size---" + baseInfoEntities.size());
				tv_lite_search_totalcount.setText(String.valueOf(totalCount));
				// The footer is added only when more pages exist, and load-more depends on it.
				// onScrollStateChanged fires only when the last visible index equals the data
				// count, and that index is the footer row.
				if (totalPage > 1) {
					list_literature_search.addFooterView(layout_loading_more);
				}
				// A new adapter is built on each first-page result, because onSuccess has replaced
				// baseInfoEntities with the new list.
				searchAdapter = new LiteSearchAdapter(getApplicationContext(),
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
				// A null payload becomes an empty list, so addAll cannot fail.
				ArrayList<LiteSearchBaseInfoEntity> listMoreData = msg.obj == null ? new ArrayList<LiteSearchBaseInfoEntity>()
						: (ArrayList<LiteSearchBaseInfoEntity>) msg.obj;
				baseInfoEntities.addAll(listMoreData);
				searchAdapter.notifyDataSetChanged();
				layout_loading_more.setVisibility(View.GONE);
				isLoadFinished = true;
				break;
			default:
				break;
			}
		}

	};
	AdapterView.OnItemClickListener filterItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Choosing a popup item starts a new search from page 1. The old rows and the footer
			// are cleared first, and isFromChildAct is dropped so that load-more does not jump to
			// a page that a child activity returned.
			page = 1;
			popupfilter.dismiss();
			baseInfoEntities.clear();
			isFromChildAct = false;
			list_literature_search.removeFooterView(layout_loading_more);
			// type was set by the tab tap in onClick: 1 is filter, 2 is order, 3 is source. Only
			// that tab's label changes, and the request below then reads all three labels.
			String title = mAdapter.getItem(position).toString();
			if (type == 1) {
				tv_literature_filter.setText(title);
			} else if (type == 2) {
				tv_literature_order.setText(title);
			} else if (type == 3) {
				tv_literature_source.setText(title);
			}
			if (DeviceUtils.isNetworkConnected(getApplicationContext())) {
				startLoad();
				getLiteratureResult(KeyWords, tv_literature_filter.getText()
						.toString(), tv_literature_order.getText().toString(),
						getDatasources(), page, LibraryCode, getLitesearchHandler);
			} else {
				failureLoad();
			}
		}
	};
	/**
	 * Both failure overloads send FAILURE. onSuccess sends one of SUCCESS, LOADMORE, NODATA or
	 * FAILURE, depending on the parsed entity and on the page field at the time the reply arrives.
	 */
	AsyncHttpResponseHandler getLitesearchHandler = new JsonHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			DebugLog.e("info", "---请求失败----" + statusCode + "---返回错误信息---"
					+ responseString);
			handlerLiteSearch.obtainMessage(FAILURE).sendToTarget();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			DebugLog.e("info", "---请求失败----" + statusCode + "---返回错误信息---"
					+ errorResponse);
			handlerLiteSearch.obtainMessage(FAILURE).sendToTarget();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			DebugLog.i("info", "---response------" + response);
			// A null response sends no message, so the loading panel stays as it is.
			if (response != null && !response.equals("")) {
				LiteSearchEntity entity = LiteSearchEntity.parseLiteSearch(
						response.toString(), dbOprator);
				if (entity != null) {
					totalPage = entity.getTotalPage();
					totalCount = entity.getTotalCount();
					DebugLog.i("info", "----totalpage----" + totalPage);
					// 判断是否是更多刷新 1为不刷新
					if (page <= 1) {
						// For page 1 the parsed list becomes the shown list before SUCCESS is
						// handled, so the handler builds its adapter on the new rows. For later
						// pages the rows travel in the LOADMORE message and are appended there.
						baseInfoEntities = entity.getEntities();
					}
					if (entity.getEntities() != null
							&& entity.getEntities().size() > 0) {
						if (page <= 1) {
							handlerLiteSearch.obtainMessage(SUCCESS)
									.sendToTarget();
						} else {
							DebugLog.i("info", "--------发送MoreHandler-----");
							handlerLiteSearch.obtainMessage(LOADMORE,
									entity.getEntities()).sendToTarget();
						}
					} else {
						handlerLiteSearch.obtainMessage(NODATA).sendToTarget();
					}
				} else {
					handlerLiteSearch.obtainMessage(FAILURE).sendToTarget();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_literature_search);
		init();

	}

	/**
	 * The order matters. preFilterData fills the arrays that initData (filters[0]) and initView
	 * (orders[0], sources[0]) read. initView must come before initNet, because getDatasources and
	 * startLoad use the views. initData creates the receivers that the two register calls use.
	 */
	private void init() {
		preFilterData();
		initData();
		initView();
		initNet();
		regiRecr();
		regiActFinishRecr();
	}

	private void initView() {
		layout_literature_transparent = (LinearLayout) findViewById(R.id.layout_literature_transparent);
		layout_literature_transparent.setOnTouchListener(new onTouchListener());
		lite_search_root = (FrameLayout) findViewById(R.id.lite_search_root);
		tv_lite_search_totalcount = (TextView) findViewById(R.id.tv_lite_search_totalcount);
		et_lite_search = (EditText) findViewById(R.id.et_lite_search);
		et_lite_search.setText(KeyWords);
		btn_lite_search = (TextView) findViewById(R.id.btn_lite_search);
		btn_lite_search.setOnClickListener(this);
		et_lite_search.setOnClickListener(this);
		iv_lite_search_back = (ImageView) findViewById(R.id.iv_lite_search_back);
		iv_lite_search_back.setOnClickListener(this);
		layout_filter = (LinearLayout) findViewById(R.id.layout_filter);
		layout_order = (LinearLayout) findViewById(R.id.layout_order);
		layout_source = (LinearLayout) findViewById(R.id.layout_source);
		layout_filter.setOnClickListener(this);
		layout_order.setOnClickListener(this);
		layout_source.setOnClickListener(this);
		// layout_filter has width zero until it is laid out. The listener stores the measured
		// width once, removes itself, and that width later sizes every popup.
		ViewTreeObserver vto = layout_filter.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				layout_filter.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				CommonVariables.Search_Popup_Width = layout_filter.getWidth();
			}
		});

		layout_literature_shadow = (LinearLayout) findViewById(R.id.layout_literature_shadow);
		tv_literature_filter = (TextView) findViewById(R.id.tv_literature_filter);
		tv_literature_order = (TextView) findViewById(R.id.tv_literature_order);
		tv_literature_source = (TextView) findViewById(R.id.tv_literature_source);
		// condition comes from the intent or defaults to filters[0]. Order and source start at the
		// first entry of their arrays.
		tv_literature_filter.setText(condition);
		tv_literature_order.setText(orders[0]);
		tv_literature_source.setText(sources[0]);

		layout_search_loading = (LinearLayout) findViewById(R.id.layout_search_loading);
		layout_search_loading_failure = (LinearLayout) findViewById(R.id.layout_search_loading_failure);
		layout_search_loading_nodata = (LinearLayout) findViewById(R.id.layout_search_loading_nodata);
		layout_search_loading_failure.setOnClickListener(this);
		list_literature_search = (ListView) findViewById(R.id.list_literature_search);
		// The footer is inflated here but only attached to the list in the SUCCESS case.
		layout_loading_more = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.layout_loadingmore_list_footer, null);
		list_literature_search.setOnItemClickListener(this);
		list_literature_search.setOnScrollListener(this);

	}

	/**
	 * Turns the source label into the code sent to the server. The four fixed labels map to
	 * sourcedatabase[0] to [3], so the label "论文" gives sourcedatabase[1]. Any other label, such
	 * as one not in this list, gives an empty string.
	 */
	private String getDatasources() {
		String sources;
		if (tv_literature_source.getText().toString().equals("期刊")) {
			sources = sourcedatabase[0];
		} else if (tv_literature_source.getText().toString().equals("论文")) {
			sources = sourcedatabase[1];
		} else if (tv_literature_source.getText().toString().equals("会议")) {
			sources = sourcedatabase[2];
		} else if (tv_literature_source.getText().toString().equals("报纸")) {
			sources = sourcedatabase[3];
		} else {
			sources = "";
		}
		DebugLog.i("info", "---sources==----" + sources);
		return sources;
	}

	private void preFilterData() {
		filters = getResources().getStringArray(R.array.search_filters);
		orders = getResources().getStringArray(R.array.search_order);
		sources = getResources().getStringArray(R.array.search_sources);
		sourcedatabase = getResources().getStringArray(
				R.array.search_database_soucce_codes);

	}

	/**
	 * getExtras() is used without a null check, so this activity expects to be started with a
	 * bundle holding "KeyWords". "Condition" and "LibraryCode" may be absent; a missing Condition
	 * falls back to filters[0].
	 */
	private void initData() {
		dbOprator = new DBOprator(this);
		Bundle bundle = getIntent().getExtras();
		KeyWords = bundle.getString("KeyWords");
		condition = bundle.getString("Condition") == null ? filters[0] : bundle
				.getString("Condition");
		LibraryCode = bundle.getString("LibraryCode");

		for (int i = 0; i < filters.length; i++) {
			listFilters.add(filters[i]);
		}
		for (int i = 0; i < orders.length; i++) {
			listhorders.add(orders[i]);
		}
		for (int i = 0; i < sources.length; i++) {
			listDataSources.add(sources[i]);
		}
		conditionEntity = new SearchConditionEntity();
		downLoadBroadcastReceiver = new DownLoadPDFBroadcastReceiver();
		receiver = new ActFinishBroadCastReceiver(this);
	}

	/**
	 * Runs the first search when the screen opens. With no network, it shows the failure panel,
	 * and tapping that panel retries.
	 */
	private void initNet() {
		order = orders[0];
		databaseSource = getDatasources();
		page = 1;
		if (DeviceUtils.isNetworkConnected(this)) {
			startLoad();
			getLiteratureResult(KeyWords, condition, order, databaseSource,
					page, LibraryCode, getLitesearchHandler);
		} else {
			failureLoad();
		}
	}

	/**
	 * Builds a new popup and adapter for each tap and drops it below the tapped tab.
	 * filterItemClickListener reads the chosen item from mAdapter. The dismiss listener hides the
	 * shadow that onClick shows before opening the popup.
	 */
	private void initPopup(List<String> filterList, View filterView,
			int PopupWidth) {
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.layout_popup_litesearch_filter, null);
		ListView list_search_filter = (ListView) view
				.findViewById(R.id.list_search_filter);
		list_search_filter
				.setSelector(R.drawable.selector_lite_search_filter_yellow_bg);
		int poptype = 1;
		mAdapter = new LiteSearchFilterAdapter(this, filterList, poptype);
		list_search_filter.setAdapter(mAdapter);
		popupfilter = new PopupWindow(view, PopupWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupfilter.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_lite_filter_bg));
		popupfilter.setContentView(view);
		popupfilter.setFocusable(true);
		popupfilter.showAsDropDown(filterView);
		popupfilter.setOutsideTouchable(true);
		popupfilter.update();
		popupfilter.setTouchable(true);
		list_search_filter.setOnItemClickListener(filterItemClickListener);
		popupfilter.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				layout_literature_shadow.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * 文献检索
	 */
	private void getLiteratureResult(String keyword, String condition,
			String order, String database, int page, String subject,
			AsyncHttpResponseHandler responseHandler) {
		// The constructor takes order before condition, which differs from this method's parameter
		// order. LibraryCode arrives here as subject.
		PostSearchInfoEntity postInfo = new PostSearchInfoEntity(keyword,
				order, condition, database, subject, page);
		String requestJson = postInfo.getPostStr(postInfo);
		DebugLog.i("info", "-----json---" + requestJson);
		// The whole search is serialized into a single form field named "SearchInfo".
		RequestParams paramsList = new RequestParams();
		paramsList.put("SearchInfo", requestJson);
		DebugLog.i("info", "----key----" + paramsList.toString());
		CnkiRestClient.post(CommonWebService.Literature_Search_Url,
				paramsList, responseHandler);
	}

	private void startLoad() {
		tv_lite_search_totalcount.setVisibility(View.GONE);
		layout_search_loading.setVisibility(View.VISIBLE);
		layout_search_loading_failure.setVisibility(View.GONE);
		layout_search_loading_nodata.setVisibility(View.GONE);
	}

	private void endLoad() {
		tv_lite_search_totalcount.setVisibility(View.VISIBLE);
		layout_search_loading.setVisibility(View.GONE);
		layout_search_loading_failure.setVisibility(View.GONE);
		layout_search_loading_nodata.setVisibility(View.GONE);
	}

	private void failureLoad() {
		tv_lite_search_totalcount.setVisibility(View.GONE);
		layout_search_loading.setVisibility(View.GONE);
		layout_search_loading_failure.setVisibility(View.VISIBLE);
		layout_search_loading_nodata.setVisibility(View.GONE);
	}

	/**
	 * Unlike the other three states, this leaves the total-count view as it is.
	 */
	private void loadNoData() {
		layout_search_loading.setVisibility(View.GONE);
		layout_search_loading_failure.setVisibility(View.GONE);
		layout_search_loading_nodata.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Packs the full list state into conditionEntity, including the current page, the rows and
		// totalPage. The detail screen gets it with the tapped row position and can hand an
		// updated state back.
		conditionEntity.setKeyWord(KeyWords);
		conditionEntity.setCondition(tv_literature_filter.getText().toString());
		conditionEntity.setOrder(tv_literature_order.getText().toString());
		conditionEntity.setPage(page);
		conditionEntity.setDataBaseSource(this.getDatasources());
		conditionEntity.setBaseInfoEntities(baseInfoEntities);
		conditionEntity.setTotalPage(this.totalPage);
		conditionEntity.setLibaraySource(LibraryCode);
		DebugLog.i("info", "----keyword---" + conditionEntity.getKeyWord());
		DebugLog.i("info", "----condition---" + conditionEntity.getCondition());
		DebugLog.i("info", "----order---" + conditionEntity.getOrder());
		DebugLog.i("info",
				"----source---" + conditionEntity.getDataBaseSource());
		DebugLog.i("info", "----page---" + conditionEntity.getPage());
		DebugLog.i("info",
				"----list size---" + conditionEntity.getBaseInfoEntities().size());
		Intent intent = new Intent(getApplicationContext(),
				LiteratureAbstractsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("SearchCondition", conditionEntity);
		bundle.putInt("position", arg2);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_CANCELED with data is taken.
		if (resultCode == RESULT_CANCELED && data != null) {
			currentPosition = data.getIntExtra("position", 0);
			conditionEntity = (SearchConditionEntity) data
					.getSerializableExtra("SearchCondition");
			isFromChildAct = true;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before the first successful search there is no adapter, and without a state returned by
		// the child activity there is nothing to restore.
		if (searchAdapter != null && isFromChildAct) {
			// The child activity may have loaded the last page itself. In that case the footer is
			// removed and the end-of-data toast is shown here.
			if (conditionEntity.getPage() == totalPage) {
				list_literature_search.removeFooterView(layout_loading_more);
				Toast.makeText(this, "数据全部加载完成，没有更多数据！",
						Toast.LENGTH_LONG).show();
			}
			// The returned list replaces the local one and goes to the adapter. The list then
			// scrolls back to the row position the child reported.
			baseInfoEntities = conditionEntity.getBaseInfoEntities();
			if (baseInfoEntities != null && baseInfoEntities.size() > 0) {
				DebugLog.i("info", "-------return---" + baseInfoEntities.size());
				if (layout_loading_more.getVisibility() == View.VISIBLE) {
					layout_loading_more.setVisibility(View.GONE);
				}
				searchAdapter.notifyData(baseInfoEntities);
				DebugLog.i("info", "----position---" + currentPosition);
				list_literature_search.setSelection(currentPosition);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_lite_search_back:
			finish();
			break;
		case R.id.et_lite_search:
			tv_lite_search_totalcount.setVisibility(View.GONE);
			break;
		case R.id.btn_lite_search:
			// A new search takes the keyword from the text box and resets paging, the rows, the
			// footer and the child-activity state. The other parameters come from the tab labels.
			hideSoftInput();
			startLoad();
			flag = true;
			page = 1;
			KeyWords = et_lite_search.getText().toString();
			isFromChildAct = false;
			baseInfoEntities.clear();
			list_literature_search.removeFooterView(layout_loading_more);
			getLiteratureResult(et_lite_search.getText().toString(),
					tv_literature_filter.getText().toString(),
					tv_literature_order.getText().toString(), getDatasources(),
					page, LibraryCode, getLitesearchHandler);
			break;
		case R.id.layout_search_loading_failure:
			// Retrying from the failure panel repeats the last searched keyword, not the text
			// currently in the box.
			startLoad();// 更多失败try
			flag = true;
			page = 1;
			isFromChildAct = false;
			baseInfoEntities.clear();
			list_literature_search.removeFooterView(layout_loading_more);
			getLiteratureResult(KeyWords,
					tv_literature_filter.getText().toString(),
					tv_literature_order.getText().toString(), getDatasources(),
					page, LibraryCode, getLitesearchHandler);
			break;
		case R.id.layout_filter:
			flag = true;
			// type tells filterItemClickListener which tab label to update once an item is chosen.
			type = 1;
			layout_literature_shadow.setVisibility(View.VISIBLE);
			initPopup(listFilters, layout_filter,
					CommonVariables.Search_Popup_Width);
			break;
		case R.id.layout_order:
			flag = true;
			type = 2;
			layout_literature_shadow.setVisibility(View.VISIBLE);
			initPopup(listhorders, layout_order,
					CommonVariables.Search_Popup_Width);
			break;
		case R.id.layout_source:
			flag = true;
			type = 3;
			layout_literature_shadow.setVisibility(View.VISIBLE);
			initPopup(listDataSources, layout_source,
					CommonVariables.Search_Popup_Width);
			break;
		}
	}

	/**
	 * 隐藏虚拟键盘
	 */
	private void hideSoftInput() {
		// 隐藏虚拟键盘
		try {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	/**
	 * Stores the adapter position of the last visible row. For example, with first item 10 and 8
	 * visible rows it stores 17.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Set only in onActivityResult. It is cleared by a new search, a popup selection, or the first
	 * load-more that uses the returned page.
	 */
	private boolean isFromChildAct = false;

	/**
	 * Loads the next page once scrolling stops with the footer row visible and no request pending.
	 * For example, with 20 rows the footer sits at index 20, which equals getCount().
	 * isLoadFinished is cleared first, so further idle events cannot send a duplicate request
	 * before the handler sets it back.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == searchAdapter.getCount()
				&& isLoadFinished) {
			isLoadFinished = false;
			DebugLog.i("info", "----滚动了-----");
			// After a return from the child activity, page is first synced to the page the child
			// reached, so the increment asks for the page after it.
			if (isFromChildAct) {
				page = conditionEntity.getPage();
				isFromChildAct = false;
			}
			page++;
			DebugLog.i("info", "---page---" + page);
			layout_loading_more.setVisibility(View.VISIBLE);
			getLiteratureResult(KeyWords,
					tv_literature_filter.getText().toString(),
					tv_literature_order.getText().toString(), getDatasources(),
					page, LibraryCode, getLitesearchHandler);
		}
		// Checked on every scroll-state change. When page has reached totalPage it removes the
		// footer, which also stops further load-more, and clears flag so the toast shows once per
		// search.
		if (page == totalPage && flag) {
			list_literature_search.removeFooterView(layout_loading_more);
			Toast.makeText(getApplicationContext(), "数据全部加载完成，没有更多数据！",
					Toast.LENGTH_LONG).show();
			flag = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in init. Unregistering them here pairs each registration.
		uregRecr();
		uregActFinishRecr();
	}

	/**
	 * 动态注册广播接收者【监听下载】
	 */
	private void regiRecr() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(CommonVariables.DownloadCompleteAction);
		registerReceiver(downLoadBroadcastReceiver, filter);
	}

	/**
	 * 解绑动态注册广播接收者【监听下载】
	 */
	private void uregRecr() {
		unregisterReceiver(downLoadBroadcastReceiver);
	}

	/**
	 * 监听下载成功广播
	 * 
	 */
	public class DownLoadPDFBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Reacts to a finished download. It removes the entity's code from the shared downloading
		 * list, then finds the row view stored in CommonVariables.mapView under the reported
		 * position. The row is updated through the adapter only if that view is still mapped.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					CommonVariables.DownloadCompleteAction)) {
				DownLoadConditionEntity conditionEntity = (DownLoadConditionEntity) intent
						.getSerializableExtra("object");
				for (int i = 0; i < CommonVariables.downLoadingList.size(); i++) {
					DebugLog.i("info",
							"---下载中的集合的CODE---"
									+ CommonVariables.downLoadingList.get(i));
				}
				CommonVariables.downLoadingList.remove(conditionEntity.getCode());
				int position = conditionEntity.getPosition();
				DebugLog.i("info", "-----position----" + position);
				View view = CommonVariables.mapView.get(position);
				if (view != null) {
					TextView pb = (TextView) view
							.findViewById(R.id.pb_loading_pay);
					ImageView iv = (ImageView) view
							.findViewById(R.id.iv_lite_download);
					DebugLog.i("info", "-------下载成功后回传回来的CODE-------"
							+ conditionEntity.getCode());
					searchAdapter.updateView(conditionEntity, pb, iv);
				}
			}
		}
	}

	/**
	 * 监听遮罩触摸事件
	 */
	private class onTouchListener implements View.OnTouchListener {
		/**
		 * Returning true consumes the touch, so the transparent overlay blocks the views under it
		 * while it is visible.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return layout_literature_transparent.getVisibility() == View.VISIBLE;
		}
	}

	/**
	 * 动态注册广播接收者【监听关闭页面】
	 */
	private void regiActFinishRecr() {
		// receiver was built with this activity in initData. It is registered for the shared close
		// action.
		IntentFilter filter = new IntentFilter();
		filter.addAction(CommonVariables.actFinishAction);
		registerReceiver(receiver, filter);
	}

	/**
	 * 解绑动态注册广播接收者【监听关闭页面】
	 */
	private void uregActFinishRecr() {
		unregisterReceiver(receiver);
	}
}
