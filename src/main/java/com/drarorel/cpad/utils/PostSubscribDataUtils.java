/*
 * Keeps literature subscriptions in step across the local database, an in-memory set of codes, and
 * a server. insertLiteEntity reads subject and permission data for the item's code from the
 * bundled LiteratureInfo.xml asset. It stores a LiteratureEntity for the current user and adds the
 * code to CommonVariables.sLiteraSubCodes; deleteLiteEntity removes the row and the code.
 * submitInsertData and submitDeleteData post to the server through CnkiRestClient and report
 * through a Handler using the private codes 1 to 4. The LiteratureBean is attached only to success
 * messages. The local and remote steps are separate calls whose order the caller chooses.
 */
package com.drarorel.cpad.utils;

import android.content.Context;
import android.os.Handler;

import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.bean.LiteratureEntity;
import com.drarorel.cpad.bean.Literature_168_Entity;
import com.drarorel.cpad.bean.SourceInfoEntity;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.InputStream;

import org.json.JSONObject;

public class PostSubscribDataUtils {

	/**
	 * These message codes are private, so the receiving Handler must switch on the same literal
	 * values 1 to 4.
	 */
	private static final int SUBMIT_INSERT_SUCCESS = 1;

	private static final int SUBMIT_INSERT_FALIURE = 2;

	private static final int SUBMIT_DELETE_SUCCESS = 3;

	private static final int SUBMIT_DELETE_FALIURE = 4;

	/**
	 * 订阅入库
	 */
	public static void insertLiteEntity(Context context, Literature_168_Entity info) {
		DBOprator dbOprator = new DBOprator(context);
		InputStream inputStream = null;
		try {
			LiteratureEntity mLiteratureEntity = new LiteratureEntity();
			// The asset is opened on every call and closed in the finally block even when parsing
			// or the insert fails.
			inputStream = context.getResources().getAssets().open("LiteratureInfo.xml");
			// Subjects and permission info come from the XML entry matching the item's code, while
			// code and name are taken from the argument itself.
			LiteratureEntity literaEntity = XpathLiteratureParse.XpathFun(inputStream, info.getCode());
			mLiteratureEntity.setSubSubjects(literaEntity.getSubSubjects());
			mLiteratureEntity.setCode(info.getCode());
			mLiteratureEntity.setName(info.getName());
			mLiteratureEntity.setPermissionInfo(literaEntity.getPermissionInfo());
			mLiteratureEntity.setUname(AccountUtil.getUserName(context));
			dbOprator.insertLiterature(mLiteratureEntity);
			// The code joins the in-memory set only after the database insert returns normally;
			// any earlier exception is logged and leaves the set unchanged.
			CommonVariables.sLiteraSubCodes.add(mLiteratureEntity.getCode());
		} catch (Exception e) {
			DebugLog.i("info", "----数据插入出错----" + e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * 订阅删除
	 */
	public static void deleteLiteEntity(Context context, Literature_168_Entity info) {
		DBOprator dbOprator = new DBOprator(context);
		// There is no try here, so if the database delete throws, the exception propagates and the
		// code stays in the set.
		dbOprator.DeleteLiteratureByIsOutDate(info.getCode());
		CommonVariables.sLiteraSubCodes.remove(info.getCode());
	}

	/**
	 * 提交订阅数据
	 */
	public static void submitInsertData(Context context, final LiteratureBean info, SourceInfoEntity sourceInfoEntity, final Handler handler) {
		String postJson = sourceInfoEntity.getJsonStr();
		RequestParams params = new RequestParams();
		// The source info is posted as its JSON text in a single form field.
		params.put("SourceInfo", postJson);
		CnkiRestClient.post(CommonWebService.Subscription, params, context, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

				handler.obtainMessage(SUBMIT_INSERT_FALIURE).sendToTarget();
				DebugLog.i("info", "---添加订阅失败---" + responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				handler.obtainMessage(SUBMIT_INSERT_FALIURE).sendToTarget();
				DebugLog.i("info", "---添加订阅失败---" + errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				DebugLog.i("info", "---添加订阅成功---" + response);
				try {
					// A missing or null ErrorCode becomes "", which fails the check; a non-string
					// value makes the cast throw, which the catch turns into failure. For example,
					// {"ErrorCode":"E0001"} yields SUBMIT_INSERT_SUCCESS carrying info.
					String ErrorCode = response.isNull("ErrorCode") ? "" : (String) response.get("ErrorCode");
					if ("E0001".equals(ErrorCode)) {
						handler.obtainMessage(SUBMIT_INSERT_SUCCESS, info).sendToTarget();
					} else {
						handler.obtainMessage(SUBMIT_INSERT_FALIURE).sendToTarget();
					}
				} catch (Exception e) {
					DebugLog.i("info", "---抛异常--" + e);
					handler.obtainMessage(SUBMIT_INSERT_FALIURE).sendToTarget();
				}
			}
		});
	}

	/**
	 * 取消订阅数据
	 */
	public static void submitDeleteData(final Context context, final LiteratureBean info, SourceInfoEntity sourceInfoEntity, final Handler handler) {
		sourceInfoEntity.getJsonStr();
		RequestParams params = new RequestParams();
		DebugLog.i("info", "----params---" + params.toString());
		// The delete URL is built from the context by packCourseDelUrl, and the reply is judged by
		// the same ErrorCode rule as insertion.
		CnkiRestClient.post(CommonWebService.packCourseDelUrl(context), params, context, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				handler.obtainMessage(SUBMIT_DELETE_FALIURE).sendToTarget();
				DebugLog.i("info", "---取消订阅失败---" + responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				handler.obtainMessage(SUBMIT_DELETE_FALIURE).sendToTarget();
				DebugLog.i("info", "---取消订阅失败---" + errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				DebugLog.i("info", "---取消订阅成功---" + response);
				try {
					// Only "E0001" yields SUBMIT_DELETE_SUCCESS with info; null, a missing code,
					// any other code, or a non-string value gives SUBMIT_DELETE_FALIURE.
					String ErrorCode = response.isNull("ErrorCode") ? "" : (String) response.get("ErrorCode");
					if ("E0001".equals(ErrorCode)) {
						handler.obtainMessage(SUBMIT_DELETE_SUCCESS, info).sendToTarget();
					} else {
						handler.obtainMessage(SUBMIT_DELETE_FALIURE).sendToTarget();
					}
				} catch (Exception e) {
					DebugLog.i("info", "---抛异常--" + e);
					handler.obtainMessage(SUBMIT_DELETE_FALIURE).sendToTarget();
				}
			}
		});
	}

}
