/*
 * Shows one category's journals as a paged list, fetched from a web service by the category code
 * passed in the fragment arguments. onCreateView sets up data, then views, then requests page 1.
 * Each reply is parsed on the HTTP callback, added to mJournalsContent and reported to the Handler
 * by a message code. The Handler updates the list, footer and status layouts. The scroll listener
 * requests the next page when the last row is visible, and the adapter reports subscribe results
 * through the same Handler.
 */
package com.drarorel.cpad.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.drarorel.cpad.R;
import com.drarorel.cpad.adapter.JournalCenterContentAdapter;
import com.drarorel.cpad.bean.JournalSearchResultEntity;
import com.drarorel.cpad.utils.NetUtil;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Messages 0 to 3 come from the page loads; 5 to 7 are sent by the adapter, which gets this
 * fragment's handler in initData.
 */
public class ChildContentFragment extends Fragment implements View.OnClickListener {

	// 加载成功
	protected static final int SUCCESS_LOAD_DATA = 0;
	// 数据为空
	protected static final int EMPTY_LOAD_DATA = 1;
	// 加载网络请求失败
	protected static final int FAILURE_LOAD_DATA = 2;
	// 加载更多数据成功
	protected static final int SUCCESS_LOAD_MORE_DATA = 3;
	// 订阅成功
	public static final int SUBSCRIBE_SUCCESS = 5;
	// 订阅失败
	public static final int SUBSCRIBE_FAILURE = 6;
	/**
	 * Only sends the finish-loading broadcast, with no toast or state change.
	 */
	public static final int SUBSCRIBE_FORBID = 7;

	/**
	 * 透传刊号
	 */
	private String code;

	/**
	 * 滑动监听器
	 */
	private ContentOnScrollListener scrollListener;

	/**
	 * Root layout; initView and the Handler read its child views, so it must be inflated first.
	 */
	private LinearLayout view = null;
	private LinearLayout headView = null;
	private LinearLayout footView = null;

	/**
	 * Header and footer views are added to this list only after its adapter is set.
	 */
	private ListView lv_journal_center_detail_content;

	private JournalCenterContentAdapter adapter;

	private LayoutInflater inflater;

	/**
	 * 刊首页
	 */
	private ImageView iv_journal_center_header;

	/**
	 * 页面状态改变
	 */
	private LinearLayout ll_journal_center_loading;
	/**
	 * Shown only when page 1 fails; clicking it retries the load.
	 */
	private LinearLayout ll_journal_center_load_failure;
	private LinearLayout ll_journal_center_load_nodata;

	/**
	 * 准备的页码
	 */
	private int preparePage = 1;

	/**
	 * 当前页码
	 */
	private int currentPage = 1;

	/**
	 * Sent as "pagesize" with every request.
	 */
	private final int pageSize = 20;

	/**
	 * 服务器端返回的总页数
	 */
	private int totalPage;

	/**
	 * 加载更多数据是否加载完成
	 */
	private boolean isLoadFinish = true;

	/**
	 * 获取所有期刊信息 -- URL
	 */
	private String GetPeriodicalUrl;

	/**
	 * 数据缓存
	 */
	private ArrayList<JournalSearchResultEntity> mJournalsContent;

	/**
	 * totalPage已经赋值，总数也已确定。
	 */
	private boolean isTotalPageAssignment = false;

	/**
	 * Keeps the code in the arguments Bundle, so getCode can read it back after the fragment is
	 * recreated.
	 */
	public static ChildContentFragment getInstance(String code) {

		ChildContentFragment contentFragment = new ChildContentFragment();
		Bundle bundle = new Bundle();
		bundle.putString("code", code);
		contentFragment.setArguments(bundle);
		return contentFragment;

	}

	public String getCode() {
		return getArguments().getString("code");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// initData must run before initView, because initView passes code to headerViewAdapter and
		// attaches scrollListener. loadData runs last, because its replies touch views found in
		// initView.
		view = (LinearLayout) inflater.inflate(
				R.layout.fragment_journal_center_child, null);
		this.inflater = inflater;

		initData();
		initView();

		loadData();

		return view;
	}

	private void initData() {
		code = getCode();

		scrollListener = new ContentOnScrollListener();

		GetPeriodicalUrl = CommonWebService.GetAcademicPeriodical;

		mJournalsContent = new ArrayList<JournalSearchResultEntity>();

		adapter = new JournalCenterContentAdapter(getActivity());
		adapter.setSourceTypeName(CommonVariables.AcadMaga);
		adapter.setHandler(handler);
	}

	private void initView() {
		ll_journal_center_loading = (LinearLayout) view
				.findViewById(R.id.ll_journal_center_loading);
		ll_journal_center_load_failure = (LinearLayout) view
				.findViewById(R.id.ll_journal_center_load_failure);
		ll_journal_center_load_nodata = (LinearLayout) view
				.findViewById(R.id.ll_journal_center_load_nodata);

		// The header is not added to the list yet; the Handler adds it after the first page
		// arrives.
		headView = (LinearLayout) inflater.inflate(
				R.layout.layout_journal_center_headview, null);
		iv_journal_center_header = (ImageView) headView
				.findViewById(R.id.iv_journal_center_header);

		footView = (LinearLayout) inflater.inflate(
				R.layout.layout_load_more_list_footer, null);

		lv_journal_center_detail_content = (ListView) view
				.findViewById(R.id.lv_journal_center_detail_content);
		lv_journal_center_detail_content
				.setOnScrollListener(scrollListener);

		ll_journal_center_load_failure.setOnClickListener(this);
		// The header image has no case in onClick, so clicking it does nothing.
		iv_journal_center_header.setOnClickListener(this);

		headerViewAdapter(code, iv_journal_center_header);
	}

	/**
	 * Picks the header picture from the code's first letter, A through J. Any other first letter
	 * sets no background, and a null code throws at startsWith.
	 */
	private void headerViewAdapter(String code, ImageView view) {
		if (code.startsWith("A")) {
			view.setBackgroundResource(R.drawable.pic_header_a);
		} else if (code.startsWith("B")) {
			view.setBackgroundResource(R.drawable.pic_header_b);
		} else if (code.startsWith("C")) {
			view.setBackgroundResource(R.drawable.pic_header_c);
		} else if (code.startsWith("D")) {
			view.setBackgroundResource(R.drawable.pic_header_d);
		} else if (code.startsWith("E")) {
			view.setBackgroundResource(R.drawable.pic_header_e);
		} else if (code.startsWith("F")) {
			view.setBackgroundResource(R.drawable.pic_header_f);
		} else if (code.startsWith("G")) {
			view.setBackgroundResource(R.drawable.pic_header_g);
		} else if (code.startsWith("H")) {
			view.setBackgroundResource(R.drawable.pic_header_h);
		} else if (code.startsWith("I")) {
			view.setBackgroundResource(R.drawable.pic_header_i);
		} else if (code.startsWith("J")) {
			view.setBackgroundResource(R.drawable.pic_header_j);
		}
	}

	/**
	 * A fresh load always starts from page 1, so the Handler takes its first-page branch.
	 */
	private void loadData() {
		currentPage = 1;
		loadMoreData(currentPage);
	}

	/**
	 * Clearing isLoadFinish stops onScroll from starting another request until the Handler sets it
	 * back. preparePage keeps the requested page, so a failure can tell page 1 apart from a later
	 * page.
	 */
	private void loadMoreData(int page) {

		isLoadFinish = false;

		preparePage = page;

		RequestParams params = new RequestParams();
		params.put("code", code);
		params.put("page", String.valueOf(page));
		params.put("pagesize", String.valueOf(pageSize));
		params.put("type", "ALL");

		CnkiRestClient
				.get(GetPeriodicalUrl, params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Parsing happens on the callback; list changes are posted to the Handler.
						checkGetAcademicPeriodicalResult(response.toString());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// Both failure overloads post the same message, whichever form the error
						// body takes.
						handler.obtainMessage(FAILURE_LOAD_DATA).sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						handler.obtainMessage(FAILURE_LOAD_DATA).sendToTarget();
					}
				});
	}

	/**
	 * Only ErrorCode "E0001" counts as success; any other code, or a missing key, reports failure.
	 * currentPage comes from the reply's "LevelName", not from the page that was asked for.
	 * totalPage and the flag are set before the items are read, so onScroll can use them.
	 */
	protected void checkGetAcademicPeriodicalResult(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			String ErrorCode = jsonObject.getString("ErrorCode");
			if ("E0001".equals(ErrorCode)) {
				totalPage = Integer.valueOf(jsonObject.getString("TotalPage"));
				currentPage = Integer
						.valueOf(jsonObject.getString("LevelName"));
				isTotalPageAssignment = true;

				// Items are appended, never replaced, so the list grows page by page. For example,
				// two full pages give 40 entries.
				JSONArray jsonArray = jsonObject.getJSONArray("CateList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JournalSearchResultEntity resultEntity = new JournalSearchResultEntity();
					JSONObject object = jsonArray.getJSONObject(i);
					String Code = object.getString("Code");
					String Name = object.getString("Name");
					String PeriodName = object.getString("PeriodName");
					String CateLogCode = object.getString("CateLogCode");
					String Organizers = object.getString("Organizers");
					String CBD_403 = object.getString("CBD_403");
					String YZ_502 = object.getString("YZ_502");
					String Issn = object.getString("Issn");
					resultEntity.setCode(Code);
					resultEntity.setName(Name);
					resultEntity.setPeriodName(PeriodName);
					resultEntity.setCateLogCode(CateLogCode);
					resultEntity.setOrganizers(Organizers);
					resultEntity.setCBD_403(CBD_403);
					resultEntity.setYZ_502(YZ_502);
					resultEntity.setIssn(Issn);
					// Marks journals already in the subscribed code list, so the adapter shows
					// them as subscribed.
					if (CommonVariables.subscribePykmList.contains(Code)) {
						resultEntity.setSubState("true");
					}
					mJournalsContent.add(resultEntity);
				}
				handler.obtainMessage(SUCCESS_LOAD_DATA).sendToTarget();
			} else {
				handler.obtainMessage(FAILURE_LOAD_DATA).sendToTarget();
			}
		} catch (JSONException e) {
			// A missing item field fails the whole page after earlier items were already added.
			handler.obtainMessage(FAILURE_LOAD_DATA).sendToTarget();
			e.printStackTrace();
		}
	}

	/**
	 * An anonymous Handler made on the main thread, so its messages update the views on that
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_LOAD_DATA:
				// currentPage is the page number from the server reply, so this branch runs for
				// the first page.
				if (currentPage == 1) {
					adapter.setData(mJournalsContent);
					// Adding a footer before setAdapter makes the ListView wrap the adapter for
					// header and footer views. Later addHeaderView and addFooterView calls then
					// work; the footer is taken off again at once.
					lv_journal_center_detail_content.addFooterView(footView);
					lv_journal_center_detail_content.setAdapter(adapter);
					lv_journal_center_detail_content.removeFooterView(footView);
					lv_journal_center_detail_content.addHeaderView(headView);
					ll_journal_center_loading.setVisibility(View.GONE);
					lv_journal_center_detail_content.setVisibility(View.VISIBLE);
				} else {
					// The loading footer added by onScroll is removed before the new rows are
					// shown.
					if (lv_journal_center_detail_content.getFooterViewsCount() > 0) {
						lv_journal_center_detail_content.removeFooterView(footView);
					}
					adapter.setData(mJournalsContent);
					adapter.notifyDataSetChanged();
				}
				// Lets onScroll ask for the next page.
				isLoadFinish = true;
				break;

			case EMPTY_LOAD_DATA:
				break;

			case FAILURE_LOAD_DATA:
				// preparePage is the page that failed. Page 1 shows the retry layout; later pages
				// show a toast and keep the rows already loaded.
				if (preparePage == 1) {
					ll_journal_center_load_failure.setVisibility(View.VISIBLE);
					ll_journal_center_load_nodata.setVisibility(View.GONE);
					ll_journal_center_loading.setVisibility(View.GONE);
				} else {
					Toast.makeText(getActivity(), "数据加载失败，请重试", Toast.LENGTH_SHORT)
							.show();
					if (lv_journal_center_detail_content.getFooterViewsCount() > 0) {
						lv_journal_center_detail_content.removeFooterView(footView);
					}
				}
				isLoadFinish = true;
				break;

			case SUCCESS_LOAD_MORE_DATA:
				break;

			case SUBSCRIBE_SUCCESS:
				Log.e("journal_center", "成功");
				// The adapter sends {order, position}; position indexes mJournalsContent, so it
				// must not count the header row.
				Object[] object = (Object[]) msg.obj;
				if ("insert".equals(object[0]))
					mJournalsContent.get((Integer) object[1]).setSubState("true");
				else if ("delete".equals(object[0]))
					mJournalsContent.get((Integer) object[1]).setSubState(
							"false");
				adapter.notifyDataSetChanged();
				// The broadcast is sent on success, on failure and when forbidden, so any listener
				// can stop its loading state.
				Intent sucIntent = new Intent(CommonVariables.actFinishLoading);
				getActivity().sendBroadcast(sucIntent);
				Log.e("journal_center", "发送成功广播");
				break;

			case SUBSCRIBE_FAILURE:
				Log.e("journal_center", "失败");
				// The failed order is a String compared with the adapter's constants; other values
				// show no toast.
				String suborder = (String) msg.obj;
				if (JournalCenterContentAdapter.ORDER_INSERT.equals(suborder)) {
					Toast.makeText(getActivity(), "添加失败，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				} else if (JournalCenterContentAdapter.ORDER_DELETE
						.equals(suborder)) {
					Toast.makeText(getActivity(), "取消失败，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
				Intent faiIntent = new Intent(CommonVariables.actFinishLoading);
				getActivity().sendBroadcast(faiIntent);
				Log.e("journal_center", "发送失败广播");
				break;

			case SUBSCRIBE_FORBID:
				Intent forbidIntent = new Intent(CommonVariables.actFinishLoading);
				getActivity().sendBroadcast(forbidIntent);
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_journal_center_load_failure:
			// The retry asks for currentPage again; after a page-1 failure that is still 1.
			if (NetUtil.checkNet(getActivity())) {
				ll_journal_center_load_failure.setVisibility(View.GONE);
				ll_journal_center_load_nodata.setVisibility(View.GONE);
				ll_journal_center_loading.setVisibility(View.VISIBLE);
				loadMoreData(currentPage);
			} else {
				Toast.makeText(getActivity(), "网络不给力，请检查后重试",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 类别信息Listview滑动监听器
	 */
	private class ContentOnScrollListener implements AbsListView.OnScrollListener {

		/**
		 * Never reset, so the offline toast appears at most once per fragment view.
		 */
		private boolean isNetNoticeShow = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// When itemCount equals totalItemCount, the last row, header included, is on screen.
			// onScroll fires often, so isLoadFinish keeps it to one request at a time.
			int itemCount = firstVisibleItem + visibleItemCount;
			// For example, with totalPage 3 and currentPage 2, nextPage 3 loads. At currentPage 3,
			// nextPage 4 goes to the done-footer branch.
			int nextPage = currentPage + 1;
			if ((nextPage <= totalPage) && (itemCount == totalItemCount)
					&& isLoadFinish) {
				// 网络不可用的提示只显示一次，避免重复
				if (NetUtil.checkNet(getActivity())) {
					// Loading footer; the Handler removes it on success or failure.
					lv_journal_center_detail_content.addFooterView(footView);
					loadMoreData(nextPage);
				} else if (isNetNoticeShow == false) {
					Toast.makeText(getActivity(), "网络不给力，请检查后重试",
							Toast.LENGTH_SHORT).show();
					isNetNoticeShow = true;
				}
			} else if ((nextPage > totalPage) && (itemCount == totalItemCount)
					&& isLoadFinish && isTotalPageAssignment) {
				// isTotalPageAssignment stops this branch before the first reply, while totalPage
				// is still 0. The count check adds the done footer only once.
				if (lv_journal_center_detail_content.getFooterViewsCount() == 0) {
					LinearLayout doneView = (LinearLayout) inflater.inflate(
							R.layout.layout_load_more_done_list_footer, null);
					lv_journal_center_detail_content.addFooterView(doneView);
				}
			}
		}

	}
}
