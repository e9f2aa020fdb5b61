/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush.XGPushBaseReceiver). A broadcast with
 * action ACTION_PUSH_MESSAGE is handed to onTextMessage as an XGPushTextMessage whose title,
 * content and custom content are the String extras EXTRA_TITLE ("title"), EXTRA_CONTENT
 * ("content") and EXTRA_CUSTOM_CONTENT ("custom_content", a JSON object as text). Any other
 * broadcast (e.g. ACTION_FEEDBACK) is ignored: with no push service there is no feedback.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			return;
		}
		onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_TITLE),
				intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CUSTOM_CONTENT)));
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
