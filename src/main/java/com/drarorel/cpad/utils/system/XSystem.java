/*
 * Reads two device facts: the default display's size in pixels for an Activity, and a device
 * identifier from the telephony service that falls back to ANDROID_ID.
 */
package com.drarorel.cpad.utils.system;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 系统信息
 */
public class XSystem {

	/**
	 * 屏幕尺寸（像素），[0]宽，[1]高
	 */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		return new int[] { metric.widthPixels, metric.heightPixels };
	}

	/**
	 * 设备号：IMEI，取不到（无权限或API 29起）时用ANDROID_ID，都没有时为空串
	 */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			id = null;
		}
		// An empty IMEI counts as absent, the same as null.
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}
}
