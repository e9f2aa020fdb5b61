package com.drarorel.cpad.utils;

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
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}
}
