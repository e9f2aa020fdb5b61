/*
 * Holds shared reader settings in static fields and prepares a document for display. initPdfInfo
 * runs four steps in order: it classifies the device as phone or tablet, unpacks font resources on
 * first run, initialises ReaderExLib and reads screen metrics, then opens pdfPath and derives page
 * dimensions and scale. Later steps read fields that earlier ones set, namely deviceType, context
 * and metric. For this to work, setPdfPath must be called first, and the Context must be an
 * Activity for the metrics cast.
 */
package com.drarorel.cpad.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.drarorel.android.cnkireader.FontList;
import com.drarorel.android.cnkireader.ReaderExLib;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class Gvariable {
	/**设备属性*/
	private static DisplayMetrics metric;
	/**屏幕宽度*/
	public static int screenWidth;
	/**屏幕高度*/
	public static int screenHeight;
	/**设备密度*/
	public static int deviceDpi;
	/** PDF路径 */
	private static String pdfPath;
	/**PDF宽度*/
	public static int pdfWidth;
	/**PDF高度*/
	public static int pdfHeight;
	/**PDF放大倍数*/
	public static int scale;
	/** 创建 PDF handle */
	public static int handle;
	/** PDF总页数 */
	public static int pageCount;
	/** 页码 */
	public static int currentPage;
	/** 单页数据 */
	public static int[] pageSizes;
	/** Context */
	private static Context context;
	/**设备类型*/
	public final static String DeviceTypePhone = "phone";
	public final static String DeviceTypeTablet = "tablet";
	public static String deviceType = DeviceTypePhone;
	/**任务栈缓存状态*/
	public static boolean isAdd2TasksCache = false;
	/**密码加密方式*/
	public static int passMode = 2;
	public static void setPdfPath(String pdfPath) {
		Gvariable.pdfPath = pdfPath;
	}
	public static void initPdfInfo(Context context, int openType) {
		initDeviceType(context);
		initFont(context);
		initPDFReaderLib(context);
		initPdfData(openType);
	}
	private static void initDeviceType(Context context) {
		// Tablet status decides the page size factor applied later in initPdfData.
		if (isTablet(context)) {
			deviceType = DeviceTypeTablet;
		}else {
			deviceType = DeviceTypePhone;
		}
	}
	/** 字库初始化 */
	private static void initFont(Context context) {
		// 设置日志路径和日志输出等级
		ReaderExLib.SetLogPath("/storage/emulated/0/TTKN/main.log", 3);
		Gvariable.context = context;
		File fontFile = new File(context.getDir("data", Context.MODE_PRIVATE)
				.getAbsolutePath() + "/Resource");
		// Extraction runs only when the Resource directory is missing, so it happens once per
		// install.
		if (!fontFile.exists()) {
			ReaderExLib.UnZip(
				context.getPackageCodePath(), 
				"assets/Resource/",
				context.getDir("data",Context.MODE_PRIVATE).getAbsolutePath()
						+ "/Resource");
		}
	}
	/** ReaderLibs初始化 */
	private static void initPDFReaderLib(Context context) {
		String mLibPath = context.getDir("data", Context.MODE_PRIVATE)
				.getAbsolutePath();
		String[] mSystemFontPath = { "/system/fonts", };
		ReaderExLib.Init(mLibPath, mSystemFontPath);
		
		FontList fl = ReaderExLib.GetFontList();
		// If no font is listed for 134, get(0) throws IndexOutOfBoundsException out of
		// initPdfInfo.
		List<String> list = fl.getFontList(134);
		Log.e("sunzn", "设置默认字库："+list.get(0));
		ReaderExLib.SetBaseFontEx(list.get(0), 134);
		
		// The cast below requires the Context to be an Activity.
		metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		screenWidth = metric.widthPixels;// 屏幕宽度（像素）
		screenHeight = metric.heightPixels;// 屏幕高度（像素）
		deviceDpi = metric.densityDpi;// 设备密度
		Log.e("Gvariable", "屏幕宽："+screenWidth+","+"屏幕高："+screenHeight+","+"设备密度："+deviceDpi);
	}
	/**初始化PDF数据*/
	private static void initPdfData(int openType) {
		if(openType == passMode) {
			handle = ReaderExLib.Open2(pdfPath, 1, 3, 512, getDeviceId(context));
		}else {
			handle = ReaderExLib.Open(pdfPath);
		}
		// The catalog is decoded as UTF-8 only to log it; a null catalog is skipped.
		byte[] catalog = ReaderExLib.GetCatalogXML(handle);
		if (catalog != null) {
			try {
				String catalog_str = new String(catalog, "utf-8");
				Log.e("sunzn", catalog_str);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		pageCount = ReaderExLib.GetPageCount(handle);
		pageSizes = ReaderExLib.GetPageSize(handle, 1);
		// PDF宽和高
		if(DeviceTypeTablet.equals(deviceType)) {
			// Tablets use a factor of 0.8 and phones 0.49. For pageSizes[0] of 61200 at 320 dpi, a
			// tablet gets 0.8 * 61200 * 320 / 7200.0 = 2176 and a phone gets 1332.8, which
			// truncates to 1332.
			pdfWidth = (int) (((0.8 * pageSizes[0]) * metric.densityDpi) / 7200.0);
			pdfHeight = (int) (((0.8 * pageSizes[1]) * metric.densityDpi) / 7200.0);
		}else {
			pdfWidth = (int) (((0.49 * pageSizes[0]) * metric.densityDpi) / 7200.0);
			pdfHeight = (int) (((0.49 * pageSizes[1]) * metric.densityDpi) / 7200.0);
		}
		// This is integer arithmetic. With screenWidth 1080, deviceDpi 320 and pdfWidth 1295,
		// scale is 777600000 / 414400 = 1876. screenWidth * 720000 is computed as a long,
		// and a pdfWidth of 0 throws ArithmeticException.
		scale= (int) ((screenWidth * 720000L)/(deviceDpi * pdfWidth));
	}
			
	public static String getDeviceId(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String DeviceID;
        // Returns the telephony device id, or Settings.Secure ANDROID_ID when that id is null.
        if(tm.getDeviceId() == null){
        	DeviceID = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }else{
        	DeviceID = tm.getDeviceId();
        }
        return DeviceID;
    }
	//判断是手机还是平板
	public static boolean isTablet(Context context) {
		// The mask keeps only the size bits of screenLayout, so LARGE and XLARGE return true while
		// SMALL, NORMAL and UNDEFINED return false.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
