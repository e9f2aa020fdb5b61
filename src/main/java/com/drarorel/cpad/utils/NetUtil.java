/*
 * Checks whether the device has a usable network, builds a login-status request bean from stored
 * account values, and posts it asynchronously to a web service. packUserStatusInfo produces the
 * CheckUserStatusInfo that checkUserStatus serializes. The outcome comes back to the caller's
 * Handler as a Message. Its what field is SUCCESS_GET_USERSTATUS or FILTER_GET_USERSTATUS, and its
 * obj is the caller's object, passed through unchanged. On success the UID returned by the server
 * is written back through AccountUtil, so later reads of the login UID see the refreshed value.
 */
package com.drarorel.cpad.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.drarorel.cpad.bean.CheckUserStatusInfo;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {
	/** 获取用户登录状态成功 */
	public static final int SUCCESS_GET_USERSTATUS = 10;
	/** 获取用户登录状态失败 */
	public static final int FILTER_GET_USERSTATUS = 11;
	/** 用户名或密码为空  */
	public static final int UNAME_PASSWORD_ISNULL = 12;
	
	/**
	 * 判断网络是否连接
	 */
	public static boolean checkNet(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager cmanager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取网络连接管理的对象,如果为空则没网
		NetworkInfo info = cmanager.getActiveNetworkInfo();
		// A null result means no active network, and isAvailable adds the check that the active
		// one can be used; true is returned only when both hold.
		if (info != null && info.isAvailable()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 封装用户登录信息
	 */
	public static CheckUserStatusInfo packUserStatusInfo(Context context) {
		// Each call builds a fresh bean from whatever AccountUtil currently stores; auto-login is
		// fixed at 1, the user type is a fixed string, and the device id comes from DeviceUtils.
		CheckUserStatusInfo checkUserStatusInfo = new CheckUserStatusInfo();
		String userName = AccountUtil.getUserName(context);
		String userPassword = AccountUtil.getPassWord(context);
		String uid = AccountUtil.getLoginUID(context);
		checkUserStatusInfo.setUserName(userName);
		checkUserStatusInfo.setUserPassword(userPassword);
		checkUserStatusInfo.setAutoLogin(1);
		checkUserStatusInfo.setUserType("个人用户");
		checkUserStatusInfo.setUid(uid);
		checkUserStatusInfo.setDeviceSn(DeviceUtils.getDeviceId(context));	  
		Log.e("UserStatus", "checkUserStatusInfo packed");
		return checkUserStatusInfo;
	}

	/**
	 *  获取用户登录状态
	 */
	public static void checkUserStatus(final Context context, CheckUserStatusInfo userStatusInfo, final Handler handler, final Object obj) {
		// A new client is created per call, so the headers added below apply only to this one
		// request.
		AsyncHttpClient mClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The whole bean goes as a single form field holding its JSON text, which fits the
		// form-urlencoded content type set next.
		params.put("UserInfo", userStatusInfo.getJson());
		mClient.addHeader("Content-Type", "application/x-www-form-urlencoded");
		mClient.addHeader("Accept", "application/json");
		// App-level key and secret come from CommonVariables, while the per-user secret, token
		// secret and UID are read from AccountUtil at call time.
		mClient.addHeader("AppKey", CommonVariables.AppKey);
		mClient.addHeader("AppSecret", CommonVariables.AppSecret); 
		mClient.addHeader("SecretKey", AccountUtil.getSecretKey(context));
		mClient.addHeader("TokenSecret", AccountUtil.getTokenSecret(context));
		mClient.addHeader("UID", AccountUtil.getLoginUID(context));
		// The callbacks run asynchronously after this method returns; each overridden callback
		// sends exactly one message to handler with obj as payload.
		mClient.post(CommonWebService.CheckUserStatusHandler, params,
				new JsonHttpResponseHandler() {
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						handler.obtainMessage(FILTER_GET_USERSTATUS, obj).sendToTarget();
						Log.e("UserStatus", "获取用户登录状态失败");
					}

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// getString throws JSONException when "ErrorCode" is missing, which
							// lands in the catch below and reports failure.
							String ErrorCode = response.getString("ErrorCode");
	
							// Only these two codes count as failure; any other code is treated as
							// success, for example "E0001" takes the else branch.
							if ("E0009".equals(ErrorCode) || "E0002".equals(ErrorCode)) {
								handler.obtainMessage(FILTER_GET_USERSTATUS, obj).sendToTarget();
								Log.e("UserStatus", "获取用户登录状态失败");
								Log.e("UserStatus", response.toString());	
							} else {
								// The server's UID replaces the stored one before the success
								// message is sent, so the handler already sees the new value; a
								// missing "UID" throws and turns the result into failure without
								// storing anything.
								String LoginUID = response.getString("UID");
								AccountUtil.putLoginUID(context ,LoginUID);
								handler.obtainMessage(SUCCESS_GET_USERSTATUS, obj).sendToTarget();
								Log.e("UserStatus", "获取用户登录状态成功");
								Log.e("UserStatus", response.toString());	
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.obtainMessage(FILTER_GET_USERSTATUS, obj).sendToTarget();
						}
					}
					// A failure that carries a JSON error body is reported with the same failure
					// code as the plain-text failure above.
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						handler.obtainMessage(FILTER_GET_USERSTATUS, obj).sendToTarget(); 
						Log.e("UserStatus", "获取用户登录状态失败");
					}

				});
	}
}
