/*
 * Validates user-entered strings against fixed regular expressions. Each method compiles its
 * pattern on every call and uses matches(), so the whole string must fit and the ^ and $ anchors
 * change nothing. Passing null throws NullPointerException from matcher.
 */
package com.drarorel.cpad.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularUtil {

	public static boolean isEmail(String strEmail) {
		Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher mc = p.matcher(strEmail);
		return mc.matches();
	}

	// 匹配6位数字验证码
	public static boolean isCode(String phone) {
		// Exactly six digits: "123456" passes, "1234567" and "12345a" fail.
		Pattern p = Pattern.compile("\\d{6}$");
		Matcher mc = p.matcher(phone);
		return mc.matches();
	}

	// 匹配以1开头、第二位为3到8的11位手机号码
	public static boolean isPhone(String pno) {
		// "13812345678" passes; "12812345678" fails on the second digit and any length other than
		// 11 fails.
		Pattern pat = Pattern.compile("^1[3-8]\\d{9}$");
		Matcher mc = pat.matcher(pno);
		return mc.matches();
	}

	// 正则表达式匹配移动手机号码
	public static boolean isMobilePhone(String pno) {
		// For example, "13412345678" passes here but "13012345678" does not.
		Pattern pat = Pattern.compile("^1(3[4-9]|5[012789]|8[278])\\d{8}$");
		Matcher mc = pat.matcher(pno);
		return mc.matches();
	}

	// 正则表达式匹配联通手机号码
	public static boolean isUnicomPhone(String pno) {
		// For example, "13012345678" and "18612345678" pass.
		Pattern pat = Pattern.compile("^1(3[0-2]|5[56]|8[56])\\d{8}$");
		Matcher mc = pat.matcher(pno);
		return mc.matches();
	}

	// 正则表达式匹配电信手机号码
	public static boolean isTelecomPhone(String pno) {
		// Accepts the prefixes 180, 189, 133 and 153 followed by eight digits, for example
		// "13312345678".
		Pattern pat = Pattern.compile("^(18[09]|1[35]3)\\d{8}$");
		Matcher mc = pat.matcher(pno);
		return mc.matches();
	}

	// 正则表达式匹配中国知网卡号
	public static boolean isCnkiCardNums(String str) {
		// Exactly 20 ASCII letters or digits, with no separators.
		Pattern pat = Pattern.compile("^[0-9a-zA-Z]{20}$");
		Matcher mc = pat.matcher(str);
		return mc.matches();
	}

	// 正则表达式匹配中国知网密码
	public static boolean isCnkiCardPass(String str) {
		// Exactly four digits, so "0123" passes and "123" fails.
		Pattern pat = Pattern.compile("^[\\d]{4}$");
		Matcher mc = pat.matcher(str);
		return mc.matches();
	}

	// 正则表达式匹配密码格式(只能由字母,数字和下划线组成,且长度为6~20位)
	public static boolean isLegalPassWord(String str) {
		// 字符串的长度大于等于6并且长度小于等于20
		if (str.length() >= 6 && str.length() <= 20) {
			// 字符串只能是英文字母+数字+下划线组成
			Pattern pat = Pattern.compile("[0-9A-Za-z_]{6,20}");
			// The length check above already rejects, for example, the five-character "ab_12";
			// this step rejects wrong characters, so "abc-123" fails on the hyphen.
			Matcher mc = pat.matcher(str);
			if (mc.matches()) {
				// 字符串只由字母、数字或下划线组成
				return true;
			}
		}
		return false;
	}
}
