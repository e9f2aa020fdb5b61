/*
 * Returns DeviceUtils.isNetworkConnected unchanged.
 */
package com.drarorel.cpad.utils;

import android.content.Context;

/**
 * 知网通用工具
 */
public class CnkiUtil {

	/** 网络是否可用 */
	public static boolean isNetAvailable(Context context) {
		return DeviceUtils.isNetworkConnected(context);
	}
}
