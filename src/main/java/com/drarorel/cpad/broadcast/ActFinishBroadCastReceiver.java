/*
 * Finishes the Activity given to its constructor on any broadcast it receives; intent and context
 * are ignored, so the registration filter decides what closes it.
 */
package com.drarorel.cpad.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 关闭所有文献/充值/收藏页面的广播（actFinishAction）：收到后关闭创建它的Activity，由该Activity自行注册与注销
 */
public class ActFinishBroadCastReceiver extends BroadcastReceiver {
	private Activity activity;

	public ActFinishBroadCastReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
