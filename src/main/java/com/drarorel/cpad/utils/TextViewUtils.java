/*
 * Two string helpers: width conversion of ASCII text, and keyword marking that builds HTML for
 * display.
 */
package com.drarorel.cpad.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本工具
 */
public class TextViewUtils {

	/**
	 * 半角转全角，长度不变：空格转\u3000，其余可见ASCII字符加65248；null视为空串
	 */
	public static String BanjiaoToQuanjiao(String input) {
		if (input == null) {
			return "";
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] > 32 && c[i] < 127) {
				// Example: 'A' (65) + 65248 = 65313, the full-width A. Characters 33..126 map onto
				// U+FF01..U+FF5E.
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 供Html.fromHtml显示：value中与keyWord相同（不分大小写）的文字包在front与later之间并保留原样大小写，其余文字按HTML转义
	 */
	public static String highlight(String value, String keyWord, String front, String later) {
		// Pattern.quote makes the keyword literal, so "." or "(" match only themselves.
		Matcher matcher = Pattern.compile(Pattern.quote(keyWord), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(value);
		StringBuilder builder = new StringBuilder();
		int end = 0;
		while (matcher.find()) {
			// Example: value "a<b>A", keyword "a", front "<b>", later "</b>" gives
			// "<b>a</b>&lt;b&gt;<b>A</b>".
			builder.append(TextUtils.htmlEncode(value.substring(end, matcher.start()))).append(front)
					.append(TextUtils.htmlEncode(matcher.group())).append(later);
			end = matcher.end();
		}
		return builder.append(TextUtils.htmlEncode(value.substring(end))).toString();
	}
}
