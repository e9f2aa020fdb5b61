/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush.XGPushManager). There is no XG server,
 * so registration always fails: the callback's onFail is called once, on the main thread.
 * Pushes can still reach the app's receiver as local broadcasts (see XGPushBaseReceiver).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class XGPushManager {

	/** Error code answered when the push service can't be reached. */
	public static final int ERROR_SERVICE_UNAVAILABLE = -1;

	private static final String TAG = "XGPushManager";

	private XGPushManager() {
	}

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		if (XGPushConfig.sDebug) {
			Log.d(TAG, "registerPush: no push service in this build");
		}
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFail(null, ERROR_SERVICE_UNAVAILABLE, "push service unavailable");
			}
		});
	}
}
