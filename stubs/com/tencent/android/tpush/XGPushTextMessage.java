/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush.XGPushTextMessage): a pass-through text
 * message, built by XGPushBaseReceiver from a push broadcast's extras.
 */
package com.tencent.android.tpush;

public class XGPushTextMessage {

	private final String mTitle;
	private final String mContent;
	private final String mCustomContent;

	XGPushTextMessage(String title, String content, String customContent) {
		mTitle = title;
		mContent = content;
		mCustomContent = customContent;
	}

	/** The custom content, a JSON object as text; null when the push had none. */
	public String getCustomContent() {
		return mCustomContent;
	}

	@Override
	public String toString() {
		return "XGPushTextMessage [title=" + mTitle + ", content=" + mContent + ", customContent="
				+ mCustomContent + "]";
	}
}
