/*
 * Static helpers that read device facts from a Context. The screen fields are shared and stay 0
 * until getScreenInfo runs. Each call overwrites them, so they hold the metrics from the latest
 * call, for example after a rotation.
 */
package com.drarorel.cpad.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.drarorel.cpad.utils.system.XSystem;

/**
 * 设备信息
 */
public class DeviceUtils {
	/** 屏幕宽度（像素），getScreenInfo后有效 */
	public static int screenWidth;
	/** 屏幕高度（像素） */
	public static int screenHeight;
	/** 屏幕密度 */
	public static float screenDensity;

	/** 读取屏幕宽高与密度 */
	public static void getScreenInfo(Context context) {
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		screenDensity = metric.density;
	}

	/** 是否有可用的网络连接 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network both give false, not an exception.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/** 设备号，与XSystem.getDeviceId相同 */
	public static String getDeviceId(Context context) {
		return XSystem.getDeviceId(context);
	}

	/** 应用版本名 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty name is returned instead of passing the lookup failure on.
			return "";
		}
	}
}
