/*
 * Sends broadcasts with fixed action strings for literature category changes, login, logout and
 * message-center changes. Each method does nothing when the context is null. Receivers must
 * register for these exact action strings.
 */
package com.drarorel.cpad.utils.broadcast;

import android.content.Context;
import android.content.Intent;

public class BroadcastSender
{
	// 发送文献分类变化的广播
	public static void sendLiteraChangeAction(Context context)
	{
		if (context != null)
		{
			Intent intent = new Intent("com.drarorel.cpad.litera.change");
			context.sendBroadcast(intent);
		}
	}
	
	// 发送登录成功广播
	public static void sendLoginSuccessAction(Context context)
	{
		if (context != null)
		{
			Intent intent = new Intent("com.drarorel.cpad.login.success");
			context.sendBroadcast(intent);
		}
	}
	
	// 发送退出成功广播
	public static void sendQuitsSuccessAction(Context context)
	{
		if (context != null)
		{
			Intent intent = new Intent("com.drarorel.cpad.quits.success");
			context.sendBroadcast(intent);
		}
	}
	
	// 发送消息中心改变的广播
	public static void sendMesageChangeAction(Context context)
	{
		if (context != null)
		{
			Intent intent = new Intent("com.drarorel.cpad.mesage.change");
			context.sendBroadcast(intent);
		}
	}
}
