/*
 * Finishes the Activity given to its constructor on any broadcast it receives; intent and context
 * go unused, so registration alone decides which action closes it.
 */
package com.drarorel.cpad.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 期刊页面自毙广播（ActionFinishSelf）：收到后关闭创建它的Activity，由该Activity自行注册与注销
 */
public class ActFinshSelfReceiver extends BroadcastReceiver {
	private Activity activity;

	public ActFinshSelfReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
