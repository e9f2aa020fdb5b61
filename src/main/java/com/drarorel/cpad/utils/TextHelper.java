/*
 * Returns TextViewUtils.BanjiaoToQuanjiao unchanged, including "" for null.
 */
package com.drarorel.cpad.utils;

/**
 * 文本工具（充值页使用）
 */
public class TextHelper {

	/** 半角转全角，与TextViewUtils.BanjiaoToQuanjiao相同 */
	public static String BanjiaoToQuanjiao(String input) {
		return TextViewUtils.BanjiaoToQuanjiao(input);
	}
}
