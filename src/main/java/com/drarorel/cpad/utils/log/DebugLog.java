/*
 * Thin wrappers over android.util.Log that write at info, debug or error level only when
 * BuildConfig.DEBUG is true, so release builds print nothing.
 */
package com.drarorel.cpad.utils.log;

import android.util.Log;

import com.drarorel.cpad.BuildConfig;

/**
 * 调试日志，仅在DEBUG构建下输出
 */
public class DebugLog {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
