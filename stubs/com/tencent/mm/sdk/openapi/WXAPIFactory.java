/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). Billing stand-in: WeChat
 * is never there, so the app's own "not installed" path runs and no request reaches it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	/** Only keeps the context: callers run this in field initialisers, before it is attached. */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new AbsentWXAPI(context);
	}

	private static class AbsentWXAPI implements IWXAPI {

		@SuppressWarnings("unused")
		private final Context mContext;

		AbsentWXAPI(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return false;
		}
	}
}
