/*
 * Finishes the Activity given to its constructor on any broadcast it receives; intent and context
 * go unused, so the filter used at registration decides what closes it.
 */
package com.drarorel.cpad.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 关闭订阅处理页面的广播（actFinishSubHandler）：收到后关闭创建它的Activity，由该Activity自行注册与注销
 */
public class ActFinshSubHandlerReceiver extends BroadcastReceiver {
	private Activity activity;

	public ActFinshSubHandlerReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
