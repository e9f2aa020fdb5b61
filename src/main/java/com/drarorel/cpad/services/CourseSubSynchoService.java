/*
 * Keeps the local subject subscriptions in step with the server each time the service is started.
 * A stored submit flag picks the path. Once the local subscriptions have been uploaded, a sync
 * downloads the server list and merges it into the Literature table. Before that, each local
 * user's subscriptions are uploaded first, and a sync follows a successful upload. mLoading makes
 * a new start do nothing while a request runs, and each outcome ends by calling rCompleted, which
 * notifies the static listener and releases that guard.
 */
package com.drarorel.cpad.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.database.table.Literature;
import com.drarorel.cpad.utils.NetUtil;
import com.drarorel.cpad.utils.ToastUtils;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.converter.XConverter;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.utils.sputil.General;
import com.drarorel.cpad.utils.sputil.SPUtil;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseSubSynchoService extends Service {
	private static final String TAG = "CourseSubSynchoService";
	/**
	 * True while a sync or upload request is in flight; onStart ignores starts during that time,
	 * and rCompleted or the failure paths clear it.
	 */
	private boolean mLoading = false;
	private Context mContext;
	/**
	 * Server subscriptions keyed by subject code, rebuilt on each loadData call; a later entry
	 * with the same code replaces an earlier one.
	 */
	private HashMap<String, LiteratureBean> mSubMap;
	/**
	 * Static, so the one listener registered through setListener is shared by every instance of
	 * the service; it stays null until set, and rCompleted then notifies nobody.
	 */
	static SyncListener syncListener;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

	}

	/**
	 * 开始同步服务器数据
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		// Set here rather than in onCreate; the toasts, preferences and database calls below read
		// mContext, so they rely on onStart having run first.
		mContext = this;
		if (!mLoading) {
			// Already uploaded goes straight to a sync; otherwise the local subscriptions are
			// uploaded first.
			if (General.isCourseSubmit(this)) {
				synData();
			} else {
				firstSubmit();
			}
		}
	}

	/**
	 * 同步数据
	 */
	private void synData() {
		// Without a network or a logged-in user no request is made, but rCompleted still runs so a
		// waiting listener learns the refresh ended.
		if (NetUtil.checkNet(this)) {
			if (!AccountUtil.isUserNameNull(mContext)) {
				loadData();
			} else {
				ToastUtils.defineToast(mContext, "尚未登录。");
				rCompleted();
			}
		} else {
			netInvalid();
		}
	}

	/**
	 * Callback for screens that wait on a refresh; refreshCompleted fires on success, on failure
	 * and when nothing could be requested.
	 */
	public interface SyncListener {
		public void refreshCompleted();
	}

	public static void setListener(SyncListener listener) {
		syncListener = listener;
	}

	private void loadData() {
		// Set before posting so that a second onStart while this request runs does nothing.
		mLoading = true;
		mSubMap = new HashMap<String, LiteratureBean>();
		CnkiRestClient.post(CommonWebService.packCourseSyncUrl(mContext), null, new JsonHttpResponseHandler() {
			@Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String ErrorCode = response.getString("errorCode");
					// Only the code E0001 counts as success; any other code just ends the refresh
					// without touching the local table.
					if ("E0001".equals(ErrorCode)) {
						JSONArray Content = response.getJSONArray("content");
						if (Content != null && Content.length() > 0) {
							JSONObject object = null;
							for (int i = 0; i < Content.length(); i++) {
								object = Content.getJSONObject(i);
								LiteratureBean bean = new LiteratureBean();
								String username = null;
								// A JSON null comes back from getString as the text "null"; that
								// and a null reference are both stored as an empty string, and the
								// same holds for code and name below. A missing key makes
								// getString throw, which lands in the catch and abandons the rest
								// of the list.
								if (object.getString("username") == null)
									username = "";
								else if (object.getString("username").equals(
										"null"))
									username = "";
								else
									username = object.getString("username");
								String code = null;
								if (object.getString("subjectcode") == null)
									code = "";
								else if (object.getString("subjectcode")
										.equals("null"))
									code = "";
								else
									code = object.getString("subjectcode");
								String s = null;
								if (object.getString("subjectname") == null)
									s = "";
								else if (object.getString("subjectname").equals(
										"null"))
									s = "";
								else
									s = object.getString("subjectname");
								bean.setUsername(username);
								bean.setCode(code);
								bean.setName(s);
								// Keyed by subject code, so two entries with the same code keep
								// only the last, and entries with an empty code share the "" key.
								mSubMap.put(code, bean);
							}
						}
						// Called on every E0001 reply, with an empty map when content is an empty
						// array.
						Literature.getInstance(mContext).syncLiterature(mSubMap);
					}
					rCompleted();
				} catch (JSONException e) {
					e.printStackTrace();
					rCompleted();
				}
			}
			
			@Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				rCompleted();
			}
			
			@Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				rCompleted();
			}
		});
	}

	/**
	 * Shared end point of every outcome: tells the listener, if one is set, and then releases the
	 * mLoading guard.
	 */
	private void rCompleted() {
		if (syncListener != null) {
			syncListener.refreshCompleted();
		}
		mLoading = false;
	}

	private void netInvalid() {
		rCompleted();
		ToastUtils.defineToast(mContext, "网络连接错误");
	}

	/**
	 * 初次同步上传客户端所拥有的刊物
	 */
	private void firstSubmit() {
		if (NetUtil.checkNet(this)) {
			submitData();
		} else {
			netInvalid();
		}
	}

	private void submitData() {

		mLoading = true;
		// The uploads below are asynchronous; posted records whether any request was sent, so the
		// case with no data can finish here.
		boolean posted = false;
		ArrayList<String> users = Literature.getInstance(mContext)
				.queryUsers();
		// Each local user with at least one subscription gets its own POST carrying the
		// subscriptions as a JSON string in the issue parameter; users with none are skipped.
		if (users != null && users.size() > 0) {
			for (int i = 0; i < users.size(); i++) {
				// 遍历所有用户的刊物订阅信息
				Log.d(TAG, "users.size " + users.get(i));
				ArrayList<LiteratureBean> subscribes = Literature
						.getInstance(mContext).queryLiterature(users.get(i));
				if (subscribes != null && subscribes.size() > 0) {
					posted = true;
					String issue = JSON.toJSONString(XConverter
							.toLiteraIssueBeans(subscribes));

					RequestParams params = new RequestParams("issue", issue);

					CnkiRestClient.post(CommonWebService.packCourseAddUrl(mContext), params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							Log.d(TAG, "首次提交服务器返回结果："+response.toString());
							try {
								String ErrorCode = response.getString("errorCode");
								if ("E0001".equals(ErrorCode)) {// 成功
									// The server timestamp from a successful upload is kept in the
									// device preferences under rsstimestamp.
									String Timestamp = response.getString("timestamp");
									SPUtil.putString(mContext,"device","rsstimestamp",Timestamp);
									// 保存了本地客户端数据库的相关文献订阅信息
									General.putCourseSubmitState(mContext, true);
									// 开始同步
									synData();
									mLoading = false;
								} else {
									firstSubmitFailure();
								}
							} catch (JSONException e) {
								firstSubmitFailure();
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							firstSubmitFailure();
							Log.d(TAG, "首次提交失败 "+errorResponse);
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							Log.d(TAG, "首次提交失败 "+responseString);
							firstSubmitFailure();
						}
					});
					
				}
			}
		}
		if (!posted) {
			// With no local user who has subscriptions there is nothing to upload, so the first
			// submit counts as done and a normal sync follows.
			Log.e(TAG, "初次安装用户，状态置为已提交");
			General.putCourseSubmitState(mContext, true);
			mLoading = false;
			synData();
		}
	}

	/**
	 * Clears the submit flag so the next start tries the upload again, then ends the run and shows
	 * a failure toast.
	 */
	private void firstSubmitFailure() {
		General.putCourseSubmitState(mContext, false);
		mLoading = false;
		rCompleted();
		ToastUtils.defineToast(mContext, "更新数据失败！");
	}

}
