/*
 * Sends GET and POST requests through one shared AsyncHttpClient. Each call sets a 30-second
 * timeout, clears all headers and re-adds the app key and secret. The Context overloads also add
 * SecretKey, TokenSecret and UID headers, which AccountUtil builds from the stored login data.
 * Because headers live on the shared client, clearing them first keeps one call's account headers
 * from reaching a later call that has no Context.
 */
package com.drarorel.cpad.utils.http;

import android.content.Context;

import com.drarorel.cpad.utils.account.AccountUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class CnkiRestClient
{
	

	/**
	 * All four methods share this client, so timeout and header state set by one call stays until
	 * the next call resets it.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static String AppKey = "YOUR_APP_KEY";

	public static String AppSecret = "YOUR_APP_SECRET";

	

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
	{
		// 1000 * 30 milliseconds is 30 seconds.
		client.setTimeout(1000 * 30);
		client.removeAllHeaders();
		client.addHeader("AppKey", AppKey);
		client.addHeader("AppSecret", AppSecret);
		client.get(url, params, responseHandler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
	{
		client.setTimeout(1000 * 30);
		client.removeAllHeaders();
		client.addHeader("AppKey", AppKey);
		client.addHeader("AppSecret", AppSecret);
		client.post(url, params, responseHandler);
	}

	public static void get(String url, RequestParams params, Context context, AsyncHttpResponseHandler responseHandler)
	{
		client.setTimeout(1000 * 30);
		client.removeAllHeaders();
		client.addHeader("AppKey", AppKey);
		client.addHeader("AppSecret", AppSecret);
		client.addHeader("SecretKey", AccountUtil.getSecretKey(context));
		client.addHeader("TokenSecret", AccountUtil.getTokenSecret(context));
		// The UID value is null when no UID is stored.
		client.addHeader("UID", AccountUtil.getLoginUID(context));
		client.get(url, params, responseHandler);
	}

	public static void post(String url, RequestParams params, Context context, AsyncHttpResponseHandler responseHandler)
	{
		client.setTimeout(1000 * 30);
		client.removeAllHeaders();
		client.addHeader("AppKey", AppKey);
		client.addHeader("AppSecret", AppSecret);
		client.addHeader("SecretKey", AccountUtil.getSecretKey(context));
		client.addHeader("TokenSecret", AccountUtil.getTokenSecret(context));
		client.addHeader("UID", AccountUtil.getLoginUID(context));
		client.post(url, params, responseHandler);
	}

}
