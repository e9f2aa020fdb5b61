package com.drarorel.cpad.utils;

import android.content.Context;

import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.variable.CommonVariables;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Each call builds its own client, so headers added for one request never reach another.
 */
public class AsynchronousHttpClientUtil {
	public static void get(Context context, String _url, RequestParams params, AsyncHttpResponseHandler _responseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		// 30 * 1000 ms, a 30 s timeout.
		client.setTimeout(30 * 1000);
		// With a null context no account headers are sent; the url-only overloads rely on this.
		if (context != null) {
			String TokenSecret = AccountUtil.getTokenSecret(context);
			String SecretKey = AccountUtil.getSecretKey(context);
			String UID = AccountUtil.getLoginUID(context);
			client.addHeader("AppKey", CommonVariables.AppKey);
			client.addHeader("AppSecret", CommonVariables.AppSecret);
			client.addHeader("TokenSecret", TokenSecret);
			client.addHeader("SecretKey", SecretKey);
			client.addHeader("UID", UID);
		}
		client.get(_url, params, _responseHandler);
	}
	
	/**
	 * Sends no account headers.
	 */
	public static void get(String _url, RequestParams params, AsyncHttpResponseHandler _responseHandler) {
		get(null, _url, params, _responseHandler);
	}
	
	public static void post(Context context, String _url, RequestParams params, AsyncHttpResponseHandler _responseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30 * 1000);
		if (context != null) {
			String TokenSecret = AccountUtil.getTokenSecret(context);
			String SecretKey = AccountUtil.getSecretKey(context);
			String UID = AccountUtil.getLoginUID(context);
			client.addHeader("AppKey", CommonVariables.AppKey);
			client.addHeader("AppSecret", CommonVariables.AppSecret);
			client.addHeader("TokenSecret", TokenSecret);
			client.addHeader("SecretKey", SecretKey);
			client.addHeader("UID", UID);
		}
		client.post(_url, params, _responseHandler);
	}
	
	/**
	 * Sends no account headers.
	 */
	public static void post(String _url, RequestParams params, AsyncHttpResponseHandler _responseHandler) {
		post(null, _url, params, _responseHandler);
	}
	
	public static void cancelRequest(Context context, boolean isC) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.cancelRequests(context, isC);
	}
	
	public static void deleteRequest(Context context, String url, AsyncHttpResponseHandler _responseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.delete(context, url, _responseHandler);
	}
}
