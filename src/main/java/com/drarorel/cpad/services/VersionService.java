/*
 * Shows and updates a progress notification while an update download runs, reading the shared
 * percentage in VersionUpdateUtils.loading_process. onCreate starts a loop in mHandler. Each pass
 * redraws the notification when the percentage has risen, then a short-lived thread posts the next
 * pass. Once the percentage exceeds 99, the notification is removed and the service stops.
 */
package com.drarorel.cpad.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.drarorel.cpad.R;
import com.drarorel.cpad.utils.VersionUpdateUtils;

/**
 * 在通知栏显示版本更新下载进度的服务
 * 
 */
public class VersionService extends Service {
	private NotificationManager notificationMrg;
	/**
	 * Percentage seen at the previous pass; a redraw happens only when loading_process has grown
	 * past it.
	 */
	private int old_process = 0;// 初始化为0
	/**
	 * True until the first polling thread runs, so the first notification vibrates and plays a
	 * sound.
	 */
	private boolean isFirstStart = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		isFirstStart = true;
		notificationMrg = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Runs the first pass directly on the calling thread rather than through the message
		// queue; later passes arrive as messages.
		mHandler.handleMessage(new Message());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 在状态栏显示通知信息
	 * 
	 * @param _process
	 *            当前下载进度
	 */
	private void displayNotificationMessage(int _process) {
		// 添加Intent,为了点击能进入自身的界面
		Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		Notification notification = new Notification(R.drawable.notify_logo,
				"中国知网更新提醒", System.currentTimeMillis()); /* notification对象 */
		// Vibration and sound are also added once progress passes 97, so a nearly finished
		// download alerts the user again.
		if (isFirstStart || VersionUpdateUtils.loading_process > 97) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;/* 默认震动 */
			notification.defaults |= Notification.DEFAULT_SOUND;/* 指定声音 */
		}
		notification.flags |= Notification.FLAG_ONGOING_EVENT;// 将此通知放到通知栏的"Ongoing"即"正在运行"组中

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notification_version);
		contentView.setTextViewText(R.id.n_title, "中国知网升级提示");
		contentView.setTextViewText(R.id.n_text, "当前进度：" + _process + "% ");
		contentView.setProgressBar(R.id.n_progress, 100, _process, false);
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		// Fixed id 0, so each call replaces the previous notification and handleMessage cancels
		// this same one.
		notificationMrg.notify(0, notification);
	}

	/** 轮询下载进度并刷新通知 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (VersionUpdateUtils.loading_process > 99) {// 到100%时结束服务
				notificationMrg.cancel(0);
				stopSelf();// 如果下载完成 - 结束服务
			} else {
				// Only a rise redraws: with old_process at 40 and loading_process at 40, the
				// redraw is skipped but the next pass is still scheduled.
				if (VersionUpdateUtils.loading_process > old_process) {
					displayNotificationMessage(VersionUpdateUtils.loading_process);
				}
				// Polls with no delay: each pass queues the next one through a new thread, so the
				// loop keeps running until the percentage passes 99.
				new Thread() {
					public void run() {
						isFirstStart = false;// 设置为后续更新
						Message msg = mHandler.obtainMessage();
						mHandler.sendMessage(msg); // 触发下一次检查
					};

				}.start();
				old_process = VersionUpdateUtils.loading_process;// 存储刷新前数据
			}
		}
	};
}
