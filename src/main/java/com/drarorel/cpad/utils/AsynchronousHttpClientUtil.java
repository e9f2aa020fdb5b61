/*
 * Sends HTTP requests through a fresh AsyncHttpClient per call and remembers each client under the
 * Context that made it, so cancelRequest can cancel everything that context started. get and post
 * share the same setup: a 30-second timeout and, when a context is given, the app and account
 * credentials as headers. deleteRequest skips both.
 */
package com.drarorel.cpad.utils;

import android.content.Context;

import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.variable.CommonVariables;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AsynchronousHttpClientUtil {
	/**
	 * Weak keys let a Context that is no longer referenced be dropped together with its list;
	 * every read and write holds the map's lock.
	 */
	private static final Map<Context, List<AsyncHttpClient>> clients = new WeakHashMap<Context, List<AsyncHttpClient>>();

	private static void track(Context context, AsyncHttpClient client) {
		// Requests made without a context are not tracked, so cancelRequest cannot reach them.
		if (context == null) {
			return;
		}
		synchronized (clients) {
			List<AsyncHttpClient> list = clients.get(context);
			if (list == null) {
				list = new ArrayList<AsyncHttpClient>();
				clients.put(context, list);
			}
			list.add(client);
		}
	}
	public static void get(Context context, String _url, RequestParams params, AsyncHttpResponseHandler _responseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30 * 1000);
		// Credential headers are added only when there is a context, because the tokens are read
		// from the account store through it; calls without a context go out with no credential
		// headers.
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
		track(context, client);
		client.get(context, _url, params, _responseHandler);
	}
	
	/**
	 * Passes a null context, so the request carries no credential headers and is not tracked.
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
		track(context, client);
		client.post(context, _url, params, _responseHandler);
	}
	
	public static void post(String _url, RequestParams params, AsyncHttpResponseHandler _responseHandler) {
		post(null, _url, params, _responseHandler);
	}
	
	/**
	 * Takes the context's list out of the map under the lock, then cancels outside it; isC is
	 * handed to cancelRequests as its interrupt-if-running flag. A context with no tracked
	 * clients, including a second call for the same one, does nothing.
	 */
	public static void cancelRequest(Context context, boolean isC) {
		List<AsyncHttpClient> list;
		synchronized (clients) {
			list = clients.remove(context);
		}
		if (list != null) {
			for (AsyncHttpClient client : list) {
				client.cancelRequests(context, isC);
			}
		}
	}
	
	/**
	 * Unlike get and post, this sets no timeout and adds no credential headers.
	 */
	public static void deleteRequest(Context context, String url, AsyncHttpResponseHandler _responseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		track(context, client);
		client.delete(context, url, _responseHandler);
	}
}
