/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush.XGBasicPushNotificationBuilder): builds a
 * real Notification from the values set, posted on the channel CHANNEL_ID on API 26+.
 */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

/**
 * Chained setters store values that buildNotification turns into a Notification, creating the
 * CHANNEL_ID channel first on API 26+; setIcon's value serves when no small icon was set, and
 * setFlags' bits are ORed in after build.
 */
public class XGBasicPushNotificationBuilder {

	public static final String CHANNEL_ID = "xg_push";

	private int mIcon;
	private int mSmallIcon;
	private Uri mSound;
	private int mDefaults;
	private int mFlags;
	private CharSequence mTickerText;
	private PendingIntent mContentIntent;
	private String mTitle;

	public XGBasicPushNotificationBuilder setIcon(int icon) {
		mIcon = icon;
		return this;
	}

	public XGBasicPushNotificationBuilder setSmallIcon(int smallIcon) {
		mSmallIcon = smallIcon;
		return this;
	}

	/** sound may be null: no sound of its own. */
	public XGBasicPushNotificationBuilder setSound(Uri sound) {
		mSound = sound;
		return this;
	}

	public XGBasicPushNotificationBuilder setDefaults(int defaults) {
		mDefaults = defaults;
		return this;
	}

	/** Notification.FLAG_* bits added to the built notification. */
	public XGBasicPushNotificationBuilder setFlags(int flags) {
		mFlags = flags;
		return this;
	}

	public XGBasicPushNotificationBuilder setTickerText(CharSequence tickerText) {
		mTickerText = tickerText;
		return this;
	}

	public XGBasicPushNotificationBuilder setContentIntent(PendingIntent contentIntent) {
		mContentIntent = contentIntent;
		return this;
	}

	public XGBasicPushNotificationBuilder setTitle(String title) {
		mTitle = title;
		return this;
	}

	@SuppressWarnings("deprecation")
	public Notification buildNotification(Context context) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(mSmallIcon != 0 ? mSmallIcon : mIcon)
				.setDefaults(mDefaults)
				.setTicker(mTickerText)
				.setContentTitle(mTitle)
				.setContentIntent(mContentIntent)
				.setWhen(System.currentTimeMillis());
		if (mSound != null) {
			builder.setSound(mSound);
		}
		Notification notification = builder.build();
		notification.flags |= mFlags;
		return notification;
	}
}
