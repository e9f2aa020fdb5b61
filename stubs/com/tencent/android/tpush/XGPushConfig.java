/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush.XGPushConfig): only the debug switch.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	static volatile boolean sDebug;

	private XGPushConfig() {
	}

	/** With debug on, the stand-in logs its operations. */
	public static void enableDebug(Context context, boolean debug) {
		sDebug = debug;
	}
}
