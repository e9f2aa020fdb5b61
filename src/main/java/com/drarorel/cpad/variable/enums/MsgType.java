/*
 * Maps a push message's type letter to an enum constant, and turns a push payload's JSON into a
 * PushMessgeBean tagged with the current user's name.
 */
package com.drarorel.cpad.variable.enums;

import android.content.Context;

import com.drarorel.cpad.bean.PushMessgeBean;
import com.drarorel.cpad.utils.account.AccountUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息类型：P期刊，G文献馆（课程），J知网文献，S系统消息，U不支持的类型
 */
public enum MsgType {
	P, G, J, S, U;

	/**
	 * 按名称取类型，未知或为空时返回U，从不返回null
	 */
	public static MsgType getMsgType(String type) {
		if (type != null) {
			for (MsgType t : values()) {
				// Input is trimmed but matched with case: " P" gives P, while "p" falls through to
				// U.
				if (t.name().equals(type.trim())) {
					return t;
				}
			}
		}
		return U;
	}

	/**
	 * 将推送的自定义内容解析为消息，用户名取当前登录用户。type缺失时抛出JSONException
	 */
	public static PushMessgeBean parseMsg2Sub(Context context, JSONObject json) throws JSONException {
		PushMessgeBean bean = new PushMessgeBean();
		bean.setUsername(AccountUtil.getUserName(context));
		// getString makes type mandatory. The other keys use optString, which gives an empty
		// string when a key is absent.
		bean.setType(json.getString("type"));
		bean.setCode(json.optString("code"));
		bean.setTitle(json.optString("title"));
		bean.setSubtype(json.optString("subtype"));
		bean.setYear(json.optString("year"));
		bean.setPeriod(json.optString("period"));
		bean.setDay(json.optString("day"));
		return bean;
	}
}
