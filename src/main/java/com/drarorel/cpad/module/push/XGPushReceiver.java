/*
 * Turns incoming push text messages into system notifications. onTextMessage parses the message's
 * custom JSON into a PushMessgeBean, picks a target screen by message type, wraps the matching
 * data in an Intent and PendingIntent, and, where the type allows, passes them to
 * sendNotification. sendNotification stores the message in the local message table, then posts a
 * notification whose ticker text comes from getDescription. PendingIntent request codes and
 * notification ids are drawn from one shared counter, so they stay distinct. The registration,
 * tag, click and show callbacks of the push library are left empty.
 */
package com.drarorel.cpad.module.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import com.drarorel.cpad.R;
import com.drarorel.cpad.act.BookListActivity;
import com.drarorel.cpad.act.LiteratureAbstractsActivity;
import com.drarorel.cpad.act.LiteratureDetailActivityB;
import com.drarorel.cpad.act.SystemMessageHolderActivity;
import com.drarorel.cpad.bean.JournalsEntity;
import com.drarorel.cpad.bean.LiteSearchBaseInfoEntity;
import com.drarorel.cpad.bean.LiteratureBean;
import com.drarorel.cpad.bean.MessageBean;
import com.drarorel.cpad.bean.PushMessgeBean;
import com.drarorel.cpad.bean.SearchConditionEntity;
import com.drarorel.cpad.database.DBOprator;
import com.drarorel.cpad.database.table.Literature;
import com.drarorel.cpad.database.table.PushMesage;
import com.drarorel.cpad.utils.converter.XConverter;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.enums.MsgType;
import com.tencent.android.tpush.XGBasicPushNotificationBuilder;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class XGPushReceiver extends XGPushBaseReceiver {

	/**
	 * Shared by all instances. The cast keeps only the low 32 bits of the millisecond clock, so
	 * the start may be negative, and incrementAndGet wraps around on overflow instead of failing.
	 */
	private static final AtomicInteger sNextId = new AtomicInteger((int) System.currentTimeMillis());

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerMessage) {
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		
		// Null inputs are dropped silently; an empty custom content is dropped the same way below,
		// since only that JSON payload carries the fields used here.
		if (context == null || message == null) {
			return;
		}
		DebugLog.e("JOHNDOE", "【信鸽推送】收到消息：" + message.toString());
		DBOprator oprator = new DBOprator(context);

		if (message.getCustomContent() == null || message.getCustomContent().length() == 0) {
			return;
		}

		try {

			// A payload that is not valid JSON throws JSONException here, which the catch at the
			// end logs, so nothing is stored or shown.
			JSONObject json = new JSONObject(message.getCustomContent());
			PushMessgeBean mPushSubion = MsgType.parseMsg2Sub(context, json);

			// P and G notify only when isSubscribeSubed or isLiteraSubed returns true; J and S
			// always notify; U and other types do nothing.
			switch (MsgType.getMsgType(mPushSubion.getType())) {
			case P:// 期刊消息
				// Only username, code and title come from the message; every other field is a
				// blank string, so BookListActivity receives a partial record.
				JournalsEntity mEntity = new JournalsEntity(mPushSubion.getUsername(), mPushSubion.getCode(), "", "",
						mPushSubion.getTitle(), "", "", "", "", "", "", "", "", "", "");

				// 构造待启动Activity的意图
				Intent intentJournal = new Intent(context, BookListActivity.class);
				intentJournal.putExtra("JournalsEntity", mEntity);

				// 构造PendingIntent
				PendingIntent journalItent = PendingIntent.getActivity(context, getCurrentTime(), intentJournal, 0);

				// The request code above is a fresh counter value, so this PendingIntent is not
				// matched to an earlier one for the same activity, and each notification opens
				// with its own extras.
				if (oprator.isSubscribeSubed(mPushSubion)) {
					sendNotification(context, mPushSubion, journalItent);
				}
				break;
			case G:// 文献消息
				LiteratureBean entity = new LiteratureBean(mPushSubion.getUsername(), mPushSubion.getCode(),
						mPushSubion.getTitle());

				// 构造待启动Activity的意图
				Intent intentLitera = new Intent(context, LiteratureDetailActivityB.class);
				intentLitera.putExtra("literature", entity);

				// 构造PendingIntent
				PendingIntent literaItent = PendingIntent.getActivity(context, getCurrentTime(), intentLitera, 0);

				// Same flow as the P case, but the check reads the Literature table instead of
				// DBOprator.
				if (Literature.getInstance(context).isLiteraSubed(mPushSubion)) {
					sendNotification(context, mPushSubion, literaItent);
				}
				break;
			case J:// 知网文献消息

				List<LiteSearchBaseInfoEntity> mLIteraBaseInfoEntities = new ArrayList<>();
				// Only the message code is carried, as the single entry of the list inside the
				// search condition handed to LiteratureAbstractsActivity.
				LiteSearchBaseInfoEntity mBaseInfoEntity = new LiteSearchBaseInfoEntity(mPushSubion.getCode(), "", "",
						"", "", "", "", "", "", "", "", "", "", "");
				mLIteraBaseInfoEntities.add(mBaseInfoEntity);
				SearchConditionEntity conditionEntity = new SearchConditionEntity("", "", "", "", 1, 1, "",
						mLIteraBaseInfoEntities);

				// 构造待启动Activity的意图
				Intent intentHownet = new Intent(context, LiteratureAbstractsActivity.class);
				intentHownet.putExtra("SearchCondition", conditionEntity);

				// 构造PendingIntent
				PendingIntent hownetIntent = PendingIntent.getActivity(context, getCurrentTime(), intentHownet, 0);

				// No check here: every J message that parses is stored and shown.
				sendNotification(context, mPushSubion, hownetIntent);

				break;
			case S:// 系统消息
				// 构造待启动Activity的意图
				Intent intentSystemMsgs = new Intent(context, SystemMessageHolderActivity.class);
				// The same conversion runs again inside sendNotification, once for this extra and
				// once for the stored copy.
				MessageBean mMessageBean = XConverter.PushMessgeBean2MessageBean(mPushSubion);
				intentSystemMsgs.putExtra("MessageBean", mMessageBean);

				// 构造PendingIntent
				PendingIntent systemMsgsIntent = PendingIntent.getActivity(context, getCurrentTime(), intentSystemMsgs, 0);
				sendNotification(context, mPushSubion, systemMsgsIntent);
				break;
			// U messages, like unrecognised types, are neither stored nor shown.
			case U:

				break;
			default:
				break;

			}
		} catch (JSONException e) {

			// Only JSON errors are caught; other runtime exceptions from parsing or the database
			// propagate out of this callback.
			e.printStackTrace();

		}

	}

	/**
	 * Stores the message first, then builds and posts the notification, so every shown message
	 * also has a stored copy; the PendingIntent becomes the tap action.
	 */
	public void sendNotification(Context context, PushMessgeBean mPushSubion, PendingIntent itent) {
		PushMesage.getInstance(context).insertSubscribe(XConverter.PushMessgeBean2MessageBean(mPushSubion));

		// 获取NotificationManager实例
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 构造Notification消息
		XGBasicPushNotificationBuilder build = new XGBasicPushNotificationBuilder();
		build.setIcon(R.drawable.ic_launcher);
		build.setSmallIcon(R.drawable.ic_launcher);
		// Uses the user's current default notification sound; with DEFAULT_VIBRATE and
		// FLAG_AUTO_CANCEL the notification also vibrates and disappears once tapped.
		build.setSound(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION));
		build.setDefaults(Notification.DEFAULT_VIBRATE);
		build.setFlags(Notification.FLAG_AUTO_CANCEL);
		build.setTickerText(getDescription(mPushSubion));
		build.setContentIntent(itent);
		build.setTitle(mPushSubion.getTitle());
		// The notification id below comes from getCurrentTime(). An equal id replaces the
		// notification already posted.
		Notification notification = build.buildNotification(context);

		// 通过notificationManager发出通知，第一个参数为通知的ID，第二个为Notification
		notificationManager.notify(getCurrentTime(), notification);
	}

	/**
	 * Returns a new id on each call, counting up from the wall-clock time at class load.
	 */
	public int getCurrentTime() {
		// One notification draws two values, first the request code in onTextMessage and then the
		// id in sendNotification, for example n+1 and n+2.
		return sNextId.incrementAndGet();
	}

	/**
	 * Builds the ticker line by type: the title in book-title marks, with year and period appended
	 * for P. Example: type P, title Foo, year 10, period 4 gives 《Foo》更新至10年4期; U gives an empty
	 * string and an unknown type a fixed label.
	 */
	public String getDescription(PushMessgeBean subin) {
		String des = "";
		switch (MsgType.getMsgType(subin.getType())) {
		case U:
			des = "";
			break;
		case S:
			des = "《" + subin.getTitle() + "》";
			break;
		case P:
			des = "《" + subin.getTitle() + "》" + "更新至" + subin.getYear() + "年" + subin.getPeriod() + "期";
			break;
		case G:
			des = "《" + subin.getTitle() + "》";
			break;
		case J:
			des = "《" + subin.getTitle() + "》";
			break;
		default:
			des = "中国知网";
			break;
		}
		return des;
	}

	/**
	 * Both callbacks are empty; a tap is handled by the PendingIntent set as the notification's
	 * content intent.
	 */
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult clickedResult) {
	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {

	}

}
