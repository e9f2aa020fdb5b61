/*
 * Searches periodicals by keyword and shows the results in a grid that loads more pages as the
 * user scrolls. onCreate reads the "KeyWord" extra and requests page 1. loadMoreData sends a GET
 * with keyword, count, page, range and type, and checkGetSearchResult parses the reply into
 * entities. Every outcome is posted as a message to one Handler, which changes the shared
 * JournalsResults list (also held by the adapter) and the loading, empty, failure and grid views.
 * Scrolling to the end fetches the next page, with isLoadFinish keeping it to one request at a
 * time. A new search increments searchSerial so replies from the previous search are dropped.
 */
package com.drarorel.cpad.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.R;
import com.drarorel.cpad.adapter.JournalSearchAdapter;
import com.drarorel.cpad.bean.JournalSearchResultEntity;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JournalSearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes for the handler. The three subscribe codes are public and handled alongside
	 * the load codes; prepData passes the handler to the adapter.
	 */
	protected static final int SUCCESS_LOAD_DATA = 0;
	protected static final int EMPTY_LOAD_DATA = 1;
	protected static final int FAILURE_LOAD_DATA = 2;
	protected static final int SUCCESS_LOAD_MORE_DATA = 3;
	public static final int SUBSCRIBE_SUCCESS = 5;
	public static final int SUBSCRIBE_FAILURE = 6;
	public static final int SUBSCRIBE_FORBID = 7;
	/** 当前页码 */
	private int currentPage = 1;
	/** 总页数 */
	private int totalPage;
	/** 已加载的页码 */
	private int levelName;
	/** 每页加载的数量 */
	private final int pageSize = 20;
	/** 是否加载完成 */
	private boolean isLoadFinish = true;
	/** 当前检索的序号 */
	private int searchSerial;

	private TextView btn_journal_search;
	private LinearLayout journal_search_loading, journal_search_load_nodata, journal_search_load_failure, ll_journal_search_result_container;
	private LinearLayout ll_journal_search_back;
	private EditText et_journal_search_key_word;
	private GridView gv_journal_search_result;

	private String keyWord;
	/**
	 * The same list is given to the adapter in SUCCESS_LOAD_DATA, so later adds and removes
	 * followed by notifyDataSetChanged update the grid. While a page is loading it ends with a
	 * null placeholder.
	 */
	private ArrayList<JournalSearchResultEntity> JournalsResults;

	private JournalSearchAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_normal_journal_search);
		init();
	}

	/**
	 * Order matters: prepData sets keyWord, the list and the adapter, and loadData needs keyWord.
	 */
	private void init() {
		prepData();
		initView();
		loadData();
	}

	private void prepData() {
		JournalsResults = new ArrayList<JournalSearchResultEntity>();
		keyWord = getIntent().getStringExtra("KeyWord");
		// The keyword field is looked up here rather than in initView so the incoming keyword can
		// be shown at once.
		et_journal_search_key_word = (EditText) findViewById(R.id.et_journal_search_key_word);
		et_journal_search_key_word.setText(keyWord);
		adapter = new JournalSearchAdapter(this);
		adapter.setHandler(handler);
		adapter.setSourceTypeName(CommonVariables.AcadMaga);
	}

	private void initView() {
		journal_search_loading = (LinearLayout) findViewById(R.id.journal_search_loading);
		journal_search_load_nodata = (LinearLayout) findViewById(R.id.journal_search_load_nodata);
		journal_search_load_failure = (LinearLayout) findViewById(R.id.journal_search_load_failure);
		journal_search_load_failure.setOnClickListener(this);

		ll_journal_search_back = (LinearLayout) findViewById(R.id.ll_journal_search_back);
		ll_journal_search_back.setOnClickListener(this);
		btn_journal_search = (TextView) findViewById(R.id.btn_journal_search);
		btn_journal_search.setOnClickListener(this);

		ll_journal_search_result_container = (LinearLayout) findViewById(R.id.ll_journal_search_result_container);
		gv_journal_search_result = (GridView) findViewById(R.id.gv_journal_search_result);
		gv_journal_search_result.setOnScrollListener(new GvOnScrollListener());
	}

	private class GvOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// One past the last visible position. With first 10 and 8 visible, it is 18, which
			// equals a total of 18 exactly when the grid's end is on screen.
			int lastVisibleItem = firstVisibleItem + visibleItemCount;
			// levelName is the last page parsed successfully, so this is the next page. Before the
			// first reply levelName and totalPage are both 0, so loadPage 1 > 0 and scrolling
			// cannot start a load.
			int loadPage = levelName + 1;
			// onScroll fires many times per gesture; clearing isLoadFinish here blocks repeat
			// requests until the handler sets it back.
			if (loadPage <= totalPage && lastVisibleItem == totalItemCount && isLoadFinish) {
				isLoadFinish = false;
				// A null placeholder row is shown while the next page loads.
				// SUCCESS_LOAD_MORE_DATA removes it before appending; FAILURE_LOAD_DATA removes it too.
				JournalsResults.add(null);
				adapter.notifyDataSetChanged();
				// currentPage moves ahead before the reply; on failure it stays on the page that
				// failed, so the retry view reloads that page.
				currentPage = loadPage;
				loadMoreData(currentPage);
			} else if (loadPage > totalPage && lastVisibleItem == totalItemCount && isLoadFinish) {
				// Example: levelName 3 and totalPage 3 give loadPage 4 > 3, so reaching the end
				// only logs.
				Log.e("applog", "已经全部加载完成");
			}
		}

	}

	private void loadData() {
		loadMoreData(currentPage);
	}

	private void loadMoreData(int page) {
		Log.e("applog", "加载第" + page + "数据");
		RequestParams params = new RequestParams();
		params.put("keyword", keyWord);
		params.put("count", String.valueOf(pageSize));
		params.put("page", String.valueOf(page));
		params.put("range", "杂志名称");
		params.put("type", "Periodical");
		// Captured per request and compared in each callback. doSearchAction increments
		// searchSerial, so replies to an earlier keyword are ignored.
		final int serial = searchSerial;
		CnkiRestClient.get(CommonWebService.GetSearchHandler, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				// Also clears the flag for the first load and for retries, which do not go through
				// onScroll.
				isLoadFinish = false;
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Returns without touching isLoadFinish; the newer search's own request clears it
				// in onStart and its reply sets it again.
				if (serial != searchSerial) {
					return;
				}
				DebugLog.e("applog", response.toString());
				checkGetSearchResult(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (serial != searchSerial) {
					return;
				}
				handler.obtainMessage(FAILURE_LOAD_DATA).sendToTarget();
			}

			// Covers failures where the body was parsed as JSON. Both overloads post the same
			// failure message.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				if (serial != searchSerial) {
					return;
				}
				handler.obtainMessage(FAILURE_LOAD_DATA).sendToTarget();
			}
		});
	}

	protected void checkGetSearchResult(JSONObject jsonObject) {
		try {
			// A missing ErrorCode, TotalPage or CateList field throws JSONException, which the
			// catch turns into FAILURE_LOAD_DATA.
			String ErrorCode = jsonObject.getString("ErrorCode");
			if ("E0001".equals(ErrorCode)) {
				JournalSearchResultEntity resultEntity;
				ArrayList<JournalSearchResultEntity> JournalsResult = new ArrayList<JournalSearchResultEntity>();
				totalPage = Integer.valueOf(jsonObject.getString("TotalPage"));
				// Records currentPage as loaded; onScroll derives the next page from this.
				levelName = currentPage;
				JSONArray jsonArray = jsonObject.getJSONArray("CateList");
				for (int i = 0; i < jsonArray.length(); i++) {
					resultEntity = new JournalSearchResultEntity();
					JSONObject object = jsonArray.getJSONObject(i);
					String Code = object.getString("Code");
					String Name = object.getString("Name");
					String PeriodName = object.getString("PeriodName");
					String Organizers = object.getString("Author");
					resultEntity.setCode(Code);
					resultEntity.setName(Name);
					resultEntity.setPeriodName(PeriodName);
					resultEntity.setOrganizers(Organizers);
					// A code found in subscribePykmList is marked "true"; any other code keeps the
					// entity's default state.
					if (CommonVariables.subscribePykmList.contains(Code)) {
						resultEntity.setSubState("true");
					}
					JournalsResult.add(resultEntity);
				}
				// Only page 1 can yield the empty view. Later pages always post
				// SUCCESS_LOAD_MORE_DATA, even with no rows, so the placeholder is still removed.
				if (levelName == 1) {
					if (JournalsResult.size() > 0) {
						handler.obtainMessage(SUCCESS_LOAD_DATA, JournalsResult).sendToTarget();
					} else {
						handler.obtainMessage(EMPTY_LOAD_DATA, JournalsResult).sendToTarget();
					}
				} else {
					handler.obtainMessage(SUCCESS_LOAD_MORE_DATA, JournalsResult).sendToTarget();
				}
			} else {
				// Any ErrorCode other than E0001 is handled as a failure.
				handler.obtainMessage(FAILURE_LOAD_DATA).sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.obtainMessage(FAILURE_LOAD_DATA).sendToTarget();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_journal_search_back:
			hideSoftInput();
			finish();
			overridePendingTransition(0, R.anim.slide_out_to_right);
			break;
		case R.id.btn_journal_search:
			StatService.onEvent(this, "搜索期刊", "搜索期刊", 1);
			doSearchAction();
			break;
		// Retry hides the grid and messages, shows the spinner and reloads currentPage.
		case R.id.journal_search_load_failure:
			gv_journal_search_result.setVisibility(View.GONE);
			journal_search_load_nodata.setVisibility(View.GONE);
			journal_search_load_failure.setVisibility(View.GONE);
			journal_search_loading.setVisibility(View.VISIBLE);
			loadMoreData(currentPage);
		default:
			break;
		}
	}

	private void doSearchAction() {
		hideSoftInput();
		// Blank or whitespace-only input only shows a toast. Input equal to the current keyword
		// after trimming starts no new search.
		if (et_journal_search_key_word.getText().toString().trim().isEmpty()) {
			Toast.makeText(getApplicationContext(), "检索词不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (!et_journal_search_key_word.getText().toString().trim().equals(keyWord)) {
				doSearchAction(et_journal_search_key_word.getText().toString().trim());
			}
		}
	}

	private void doSearchAction(String keyWord) {
		// totalPage 0 stops onScroll from fetching pages of the old search before the new first
		// page arrives.
		totalPage = 0;
		currentPage = 1;
		searchSerial++;
		this.keyWord = keyWord;
		// Clearing also removes any pending placeholder; the old request's reply is then ignored
		// through searchSerial.
		JournalsResults.clear();
		gv_journal_search_result.setVisibility(View.GONE);
		journal_search_load_nodata.setVisibility(View.GONE);
		journal_search_load_failure.setVisibility(View.GONE);
		journal_search_loading.setVisibility(View.VISIBLE);
		loadData();
	}

	/**
	 * Created as a field while the activity is constructed, so it runs on the main thread and all
	 * list and view changes happen there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_LOAD_DATA:
				@SuppressWarnings("unchecked")
				ArrayList<JournalSearchResultEntity> result = (ArrayList<JournalSearchResultEntity>) msg.obj;
				JournalsResults.addAll(result);
				adapter.setData(JournalsResults);
				// The background changes only for an odd count n, based on (n+1)/2 rounded down.
				// n=5 gives 3, odd, so yellow; n=7 gives 4, even, so white. An even count keeps
				// the current background.
				if (JournalsResults.size() % 2 != 0) {
					if ((JournalsResults.size() + 1) / 2 % 2 == 1) {
						ll_journal_search_result_container.setBackgroundResource(R.drawable.bacground_journal_search_result_yellow);
					} else {
						ll_journal_search_result_container.setBackgroundResource(R.drawable.bacground_journal_search_result_white);
					}
				}
				// The adapter is attached here, on the first page; later pages only notify it.
				gv_journal_search_result.setAdapter(adapter);
				gv_journal_search_result.setVisibility(View.VISIBLE);
				journal_search_loading.setVisibility(View.GONE);
				isLoadFinish = true;
				break;
			case EMPTY_LOAD_DATA:
				journal_search_load_nodata.setVisibility(View.VISIBLE);
				journal_search_loading.setVisibility(View.GONE);
				isLoadFinish = true;
				break;
			case FAILURE_LOAD_DATA:
				// A failed later page leaves its placeholder at the end, so it is removed and the
				// grid refreshed. A failed first page has none.
				if (removeLoadingPlaceholder()) {
					adapter.notifyDataSetChanged();
				}
				journal_search_load_failure.setVisibility(View.VISIBLE);
				journal_search_loading.setVisibility(View.GONE);
				isLoadFinish = true;
				break;
			case SUCCESS_LOAD_MORE_DATA:
				// Removed before appending so the null placeholder does not end up in the middle
				// of the list.
				removeLoadingPlaceholder();
				@SuppressWarnings("unchecked")
				ArrayList<JournalSearchResultEntity> resultMore = (ArrayList<JournalSearchResultEntity>) msg.obj;
				JournalsResults.addAll(resultMore);
				if (JournalsResults.size() % 2 != 0) {
					if ((JournalsResults.size() + 1) / 2 % 2 == 1) {
						ll_journal_search_result_container.setBackgroundResource(R.drawable.bacground_journal_search_result_yellow);
					} else {
						ll_journal_search_result_container.setBackgroundResource(R.drawable.bacground_journal_search_result_white);
					}
				}
				adapter.notifyDataSetChanged();
				gv_journal_search_result.setVisibility(View.VISIBLE);
				journal_search_loading.setVisibility(View.GONE);
				isLoadFinish = true;
				break;
			case SUBSCRIBE_SUCCESS:
				// obj is an Object[] holding an action string and an Integer list position.
				// "insert" marks that row "true" and "delete" marks it "false"; any other action
				// only refreshes.
				Object[] object = (Object[]) msg.obj;
				if ("insert".equals(object[0])) {
					JournalsResults.get((Integer) object[1]).setSubState("true");
				} else if ("delete".equals(object[0])) {
					JournalsResults.get((Integer) object[1]).setSubState("false");
				}
				adapter.notifyDataSetChanged();
				// All three subscribe outcomes send the same actFinishLoading broadcast; only
				// success changes a row.
				Intent sucIntent = new Intent(CommonVariables.actFinishLoading);
				sendBroadcast(sucIntent);
				break;
			case SUBSCRIBE_FAILURE:
				Intent faiIntent = new Intent(CommonVariables.actFinishLoading);
				sendBroadcast(faiIntent);
				break;
			case SUBSCRIBE_FORBID:
				Intent forbidIntent = new Intent(CommonVariables.actFinishLoading);
				sendBroadcast(forbidIntent);
				break;
			}
		}

	};

	/**
	 * Drops the null placeholder added in onScroll, if the list ends with one; returns whether it did.
	 */
	private boolean removeLoadingPlaceholder() {
		// The emptiness check comes first, so get(size - 1) is never called on an empty list.
		if (!JournalsResults.isEmpty() && JournalsResults.get(JournalsResults.size() - 1) == null) {
			JournalsResults.remove(JournalsResults.size() - 1);
			return true;
		}
		return false;
	}

	private void hideSoftInput() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			// 没有焦点时忽略
		}
	}

	@Override
	public void onBackPressed() {
		// Uses the same slide-out-to-right exit animation as the back control in onClick.
		finish();
		overridePendingTransition(0, R.anim.slide_out_to_right);
		super.onBackPressed();
	}

}
