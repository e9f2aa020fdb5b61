/*
 * Sets up the image loader and the local database at startup and keeps a list of live activities.
 * ActivityTracker adds each activity when created and removes it when destroyed, so the list holds
 * those not yet destroyed. onTerminate finishes every listed activity and then kills the process.
 */
package com.drarorel.cpad.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import com.drarorel.cpad.database.LocalDBHelper;
import com.drarorel.cpad.database.LocalDBMsgInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化图片加载器与本地数据库；onTerminate关闭所有页面并退出进程
 */
public class AgentApp extends Application {

	/** 当前存活的Activity，退出时逐个关闭 */
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered first, so every activity created afterwards is tracked.
		registerActivityLifecycleCallbacks(new ActivityTracker());
		initImageLoader();
		LocalDBHelper.InitDatabase(this, LocalDBMsgInfo.CONFG_ZIPFILE);
	}

	/** 封面使用的Universal Image Loader，内存与磁盘缓存由各处的DisplayImageOptions开启 */
	private void initImageLoader() {
		// Loader threads run below normal priority, and LIFO order loads the most recently
		// requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/** 双击返回键退出：关闭所有页面并结束进程 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Loops over a copy so removals made by the tracker cannot disturb the iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
		// Ends the process outright after the pages are finished.
		Process.killProcess(Process.myPid());
	}

	private class ActivityTracker implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			activities.add(activity);
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			activities.remove(activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	}
}
