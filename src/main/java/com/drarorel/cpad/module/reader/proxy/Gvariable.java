/*
 * Holds the reader's state in static fields and opens one document through ReaderExLib.
 * initPdfInfo is the entry point: it stores the Context, unpacks font resources into the app's
 * private "data" directory, initialises the library and its base font, reads screen metrics, then
 * opens the file at mPath. Because of this, setPdfPath must be called first, and the Context must
 * be an Activity. On success, the handle, page count and first-page size feed mPageWider and
 * mPageHight; on failure a Toast is shown instead of an exception being thrown.
 */
package com.drarorel.cpad.module.reader.proxy;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.drarorel.android.cnkireader.FontList;
import com.drarorel.android.cnkireader.ReaderExLib;

import java.io.File;
import java.util.List;

public class Gvariable {
	/** 页码 */
	public static int currentPage;
	/** PDF路径 */
	public static String mPath;
	/** 创建 PDF handle */
	public static int mHandle;
	/** PDF总页数 */
	public static int mPageCount;
	/** 设置阅读器PDF宽 */
	public static int mPageWider;
	/** 设置阅读器PDF高 */
	public static int mPageHight;
	/** 屏幕宽度 */
	public static int mScreenWider;
	/** 屏幕高度 */
	public static int mScreenHight;
	/** 设备密度 */
	public static int mDensityDpi;
	/** 设备属性 */
	public static DisplayMetrics metric;
	/** 单页数据 */
	public static int[] mPageSizes;
	/** Context */
	public static Context mContext;
	/**任务栈缓存状态*/
	public static boolean isAdd2TasksCache = false;
	
	public static Object lock = new Object(); 

	public static void setPdfPath(String mPath) {
		Gvariable.mPath = mPath;
	}

	public static void initPdfInfo(Context context) {
		// Order matters: initReaderFont sets mContext, which openReaderFile uses for Toasts and
		// getDeviceId, and initReaderLibs sets metric, which the page size calculation reads.
		initReaderFont(context);
		initReaderLibs(context);
		openReaderFile();
	}

	/** 字库初始化 */
	public static void initReaderFont(Context context) {
		ReaderExLib.SetLogPath("/storage/emulated/0/TTKN/main.log", 3);
		mContext = context;
		File fontFile = new File(context.getDir("data", Context.MODE_PRIVATE)
				.getAbsolutePath() + "/Resource");
		// Extraction happens once; later calls find the Resource directory and skip copying the
		// assets out of the APK.
		if (!fontFile.exists()) {
			ReaderExLib.UnZip(
					context.getPackageCodePath(),
					"assets/Resource/",
					context.getDir("data", Context.MODE_PRIVATE)
							.getAbsolutePath() + "/Resource");
		}
	}

	/** ReaderLibs初始化 */
	public static void initReaderLibs(Context context) {
		String mLibPath = context.getDir("data", Context.MODE_PRIVATE)
				.getAbsolutePath();
		String[] mSystemFontPath = { "/system/fonts" };
		ReaderExLib.Init(mLibPath, mSystemFontPath);
		FontList fl = ReaderExLib.GetFontList();
		// If the library reports no font for 134, get(0) throws IndexOutOfBoundsException, which
		// propagates out of initPdfInfo.
		List<String> list = fl.getFontList(134);
		Log.e("sunzn", "设置默认字库：" + list.get(0));
		ReaderExLib.SetBaseFontEx(list.get(0), 134);

		// The cast below throws ClassCastException unless the Context is an Activity.
		Gvariable.metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		Gvariable.mScreenWider = metric.widthPixels;
		Gvariable.mScreenHight = metric.heightPixels;
		Gvariable.mDensityDpi = metric.densityDpi;
		Log.e("Gvariable", "屏幕宽：" + mScreenWider + "," + "屏幕高：" + mScreenHight
				+ "," + "设备密度：" + mDensityDpi);
	}

	private static void openReaderFile() {
		try {
			File mFile = new File(mPath);
			if (mFile.exists()) {
				// Files of 1024 bytes or less are never opened; the handle stays 0 and the
				// damaged-file Toast is shown.
				if (mFile.length() <= 1024) {
					mHandle = 0;
				} else {
					mHandle = ReaderExLib.Open(mPath);
					// A zero handle from Open falls back to Open2, which also receives the id from
					// getDeviceId.
					if (mHandle == 0) {
						mHandle = ReaderExLib.Open2(mPath, 1, 3, 512,
								getDeviceId(mContext));
					}
				}

				if (mHandle != 0) {
					mPageCount = ReaderExLib.GetPageCount(mHandle);
					Gvariable.mPageSizes = ReaderExLib.GetPageSize(mHandle, 1);
					// The division is floating point and the cast truncates. For example,
					// mPageSizes[0] of 61200 at densityDpi 320 gives 61200 * 320 / 7200.0 = 2720
					// pixels.
					Gvariable.mPageWider = (int) ((Gvariable.mPageSizes[0] * Gvariable.metric.densityDpi) / 7200.0);
					Gvariable.mPageHight = (int) ((Gvariable.mPageSizes[1] * Gvariable.metric.densityDpi) / 7200.0);
				} else {
					Toast.makeText(mContext, "文件已损坏，请删除重新下载",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(mContext, "文件无法打开", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	public static String getDeviceId(Context context) {
		TelephonyManager TelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String ID;
		// Uses the telephony device id when it is non-null and otherwise falls back to
		// Settings.Secure ANDROID_ID.
		if (TelephonyMgr.getDeviceId() == null) {
			ID = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} else {
			ID = TelephonyMgr.getDeviceId();
		}
		return ID;
	}
}
