/*
 * Helpers around the signed-in account and paid content. CheckUserStatus sends the stored name,
 * password, UID and device id to the server. Depending on the UID the server returns, it saves a
 * new UID and reports success, reports the unchanged UID, or opens the login screen. The other
 * methods read the login state from local storage, open the recharge center, build a recharge page
 * URL, or send a check-in request after login.
 */
package com.drarorel.cpad.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.act.LoginActivity;
import com.drarorel.cpad.bean.CheckUserStatusEntity;
import com.drarorel.cpad.interfaces.IDataViewCallBacks;
import com.drarorel.cpad.recharge.act.ActRechargeCenter;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorLoginUtil {

	/**
	 * 获得用户信息
	 * 
	 * @return 用户名
	 */
	public static String getUserName(Context mContext) {
		// Reads the name from the loginConfig preferences file directly, returning null when
		// LoginUserName was never stored.
		SharedPreferences loginSettings = mContext.getSharedPreferences(
				"loginConfig", 0);
		String username = loginSettings.getString(
				"LoginUserName", null);
		return username;
	}

	/**
	 * 判断用户是否登录
	 */
	public static boolean checkLocalLoginStatus(Context mContext) {
		// Logged in only when both a UID and a user name are stored; if either is null the result
		// is false. Nothing is checked with the server here.
		String selfUID = AccountUtil.getLoginUID(mContext);
		String userName = AccountUtil.getUserName(mContext);// 必须存在的用户名
		if (selfUID != null && userName != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 组装检查用户状态所需的用户信息
	 */
	private static CheckUserStatusEntity PKCheckUserStatus(Context mContext) {
		// Platform and user type are fixed values; the other fields come from the stored account
		// and the device id.
		CheckUserStatusEntity entity = new CheckUserStatusEntity();
		String userName = AccountUtil.getUserName(mContext);
		String password = AccountUtil.getPassWord(mContext);
		String selfUID = AccountUtil.getLoginUID(mContext);
		entity.setUid(selfUID);
		entity.setUserName(userName);
		entity.setPlatform("android");
		entity.setUserType("个人用户");
		entity.setDeviceSn(DeviceUtils.getDeviceId(mContext));
		entity.setUserPassword(password);
		return entity;
	}

	/**
	 * 检查用户uid 是否存在
	 * 
	 * @param context
	 *            上下文
	 */

	public static void CheckUserStatus(final Context context,
			final IDataViewCallBacks callback) {
		RequestParams params = new RequestParams();
		final CheckUserStatusEntity statusEntity = PKCheckUserStatus(context);
		// The whole entity travels as one JSON string in the UserInfo form field.
		String requestJson = statusEntity.getJson();
		params.put("UserInfo", requestJson);
		CnkiRestClient.post(CommonWebService.CheckUserStatusURL, params,
				context, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					callback.Failure(responseString);
				}
				
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// A missing or JSON-null UID becomes an empty string, which leads to
							// the login screen below.
							String UID = response.isNull("UID")?"":(String) response.get("UID");
							DebugLog.i("info", "------新获取的UID----" + UID);
							DebugLog.i("info", "------从配置文件中获取的UID----" + statusEntity.getUid());
							// A non-empty UID that differs from the stored one is saved
							// before success is reported.
							if (UID != null && !"".equals(UID) && !UID.equalsIgnoreCase(statusEntity.getUid())) {
								AccountUtil.putLoginUID(context, UID);
								callback.Success(UID);
							} else if (UID != null && !"".equals(UID)) {
								callback.Success(UID);
							} else {
								// 此处表示没有登录
								// 提示用户进行登录
								Intent inetntLogin = new Intent(context,LoginActivity.class);
								// No callback fires on this branch; the new-task flag lets a
								// context that is not an Activity start the login screen.
								inetntLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(inetntLogin);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse failure is reported with the exception message.
							callback.Failure(e.getMessage());
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// errorResponse may be null, in which case the callback receives null.
						callback.Failure(errorResponse != null ? errorResponse.toString() : null);
					}

				});

	}

	/**
	 * 充值
	 * 
	 * @param context
	 *            上下文
	 */
	public static void doRecharge(Context context) {
		
		// Records a Baidu statistics event with a count of 1 before opening the recharge center.
		StatService.onEvent(context, "从学科馆进入充值中心", "从学科馆进入充值中心", 1);
		
		Intent intentRecharge = new Intent(context, ActRechargeCenter.class);
		// Marks the entry as coming from the article source; the new-task flag lets a context that
		// is not an Activity start the screen.
		intentRecharge.putExtra("RechargeSourceFlag",
				CommonVariables.RECHARGE_SOURCE_FLAG_ARTICLE);
		intentRecharge.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intentRecharge);
	}

	/**
	 * 跳转充值页面URL
	 * 
	 * @param uid
	 * @return
	 */
	private static String webUrl(String uid) {
		DebugLog.i("info", "---充值前获取的UID--" + uid);
		// The uid is appended as given, so a null uid puts the text "null" into the query.
		return "http://wap.app.example/mclient.aspx?uid=" + uid + "&turl=recharge/chongzhi/cz_index.aspx";
	}

	/**
	 * 登录成功后的验证
	 */
	public static void loginSuccessCheckIn(Context context) {
		// Only logs the status code either way; the caller gets no result.
		CnkiRestClient.get(CommonWebService.loginSuccessCheckIn, null, context, new TextHttpResponseHandler() {

					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						DebugLog.i("info", "----登录成功后的验证错误---" + statusCode);
					}

					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						DebugLog.i("info", "----登录验证成功--" + statusCode);
					}
				});

	}
}
