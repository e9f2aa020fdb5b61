/*
 * Opens a local document either in an external viewer app or in this app's own ReaderActivity. The
 * first openReader builds a VIEW intent for the file with a PDF MIME type and asks PackageManager
 * which activities can handle it. It then picks a handler whose package name contains a substring,
 * chosen by the type string. The second overload checks that a download record's saved file
 * exists, then starts ReaderActivity with its path and title. Both add FLAG_ACTIVITY_NEW_TASK so a
 * non-Activity context can launch them.
 */
package com.drarorel.cpad.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.drarorel.cpad.act.ReaderActivity;
import com.drarorel.cpad.bean.DownLoadConditionEntity;
import com.drarorel.cpad.utils.log.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpenReaderUtils {

	public static void openReader(String type, String filePath, Context context) {
		// The MIME type is application/pdf in both branches, whatever type is passed.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/pdf");
		PackageManager packageManager = context.getPackageManager();
		// Only these two values select the first viewer; any other string, including empty, takes
		// the else branch, and a null type throws NullPointerException here, outside the try.
		if (type.equals("硕士") || type.equals("博士")) {
			try {
				List<ResolveInfo> resolves = new ArrayList<ResolveInfo>();
				// The empty list created above is replaced by the query result, which is empty
				// when nothing can handle the intent.
				resolves = packageManager.queryIntentActivities(intent, 0);
				boolean opened = false;
				for (ResolveInfo info : resolves) {
					ActivityInfo activityInfo = info.activityInfo;
					// Matching uses contains, so any package whose name includes the substring
					// qualifies; setPackage then limits the intent to that package and the "Type"
					// extra of 1 is handed to the viewer.
					if (activityInfo.packageName.contains("com.drarorel.android.cnkireader")) {
						intent.setPackage(activityInfo.packageName);
						intent.putExtra("Type", 1);
						Intent newIntent = Intent.createChooser(intent, "请您选择打开方式");
						// The chooser is a separate intent, so it needs its own NEW_TASK flag to
						// start from a non-Activity context.
						newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(newIntent);
						opened = true;
					}
				}
				if (!opened) {
					Toast.makeText(context, "请您先安装Android版CAJ阅读器", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				DebugLog.i("info", "-----打开异常-----" + e);
				Toast.makeText(context, "请您先安装Android版CAJ阅读器", Toast.LENGTH_SHORT).show();
			}
		} else {
			try {
				List<ResolveInfo> resolves = new ArrayList<ResolveInfo>();
				resolves = packageManager.queryIntentActivities(intent, 0);
				boolean opened = false;
				for (ResolveInfo info : resolves) {
					ActivityInfo activityInfo = info.activityInfo;
					// Same flow as the first branch, but with a different package substring and no
					// "Type" extra.
					if (activityInfo.packageName.contains("com.adobe.reader")) {
						intent.setPackage(activityInfo.packageName);
						Intent newIntent = Intent.createChooser(intent, "请您选择打开方式");
						newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(newIntent);
						opened = true;
					}
				}
				if (!opened) {
					Toast.makeText(context, "请您先安装PDF阅读器", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				DebugLog.i("info", "-----打开异常-----" + e);
				Toast.makeText(context, "请您先安装PDF阅读器", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static void openReader(Context context, DownLoadConditionEntity dbLiteSearchBaseInfoEntity) {
		String path = dbLiteSearchBaseInfoEntity.getSavePath();
		File file = new File(path);
		// Only an existing file is opened; a missing file shows a toast and starts nothing.
		if (file.exists()) {
			String fileName = dbLiteSearchBaseInfoEntity.getTitle();
			Intent intent = new Intent(context, ReaderActivity.class);
			intent.putExtra("filePath", path);
			intent.putExtra("fileName", fileName);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// A statistics event with count 1 is recorded only after the activity has been
			// started.
			StatService.onEvent(context, "阅读文献", "阅读文献", 1);
		} else {
			Toast.makeText(context, "对不起，文件不存在。", Toast.LENGTH_SHORT).show();
		}
	}
}
