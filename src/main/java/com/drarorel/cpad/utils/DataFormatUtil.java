/*
 * Turns plain text into an HTML-like snippet with an indented first line, paragraph breaks after
 * odd-numbered sentence pieces, and a trailing ellipsis.
 */
package com.drarorel.cpad.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 格式化数据 类
 * 
 */
public class DataFormatUtil {

	/**
	 * 格式化数据
	 */
	public static String format(String txt) {
		
		// Applied in order: runs of line breaks become a full stop, and runs of 4 to 20 spaces,
		// runs of 1 to 20 full-width spaces, and tabs are removed.
		String regx[] = { "[\r\n]+", " {4,20}", "　{1,20}", "[\t]+" };
		String replaceStr[] = { "。", "", "", "" };
		String str = "";
		StringBuilder retBuilder = new StringBuilder();
		txt = "&#12288;&#12288;" + txt;
		for (int i = 0; i < regx.length; i++) {
			Pattern p = Pattern.compile(regx[i], Pattern.DOTALL);
			Matcher m = p.matcher(txt);
			str = m.replaceAll(replaceStr[i]);
			txt = str;
		}
		// split drops trailing empty pieces; empty pieces elsewhere are skipped below but still
		// count toward the odd/even index.
		String[] mString = txt.split("。");
		int lenString = mString.length;
		if (lenString > 0) {
			for (int i = 0; i < lenString; i++) {
				if (!mString[i].equals("")) {
					String s = mString[i].trim() + "。";
					Pattern p = Pattern.compile("。");// 正则，中文句号
					Matcher m = p.matcher(s);
					if (i < lenString - 1) {// 字符串未到结尾，则是正文
						// Odd-indexed pieces other than the last get a break and an indent after
						// their full stop. For example, "A。B。C" gives the indent and A。, then B。
						// with the break, then C。 and the ellipsis.
						if (i % 2 == 1) {
							retBuilder.append(m
									.replaceAll("。<br/><br/>&#12288;&#12288;"));
						} else {
							retBuilder.append(s);
						}
					} else {
						retBuilder.append(s);
					}
				}
			}
		}
		return retBuilder.toString()+"...";
	}
}
