/*
 * String helpers for image URLs, phone and password checks, whitespace removal and turning URLs
 * into HTML links.
 */
package com.obnerio.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	// 在最后一个斜杠之后插入字符串
	public static String insertAfterLastSlash(String img_url, String append_txt) {
		// For "a/b.jpg" and "s_" the result is "a/s_b.jpg"; with no slash, i is -1 and the text
		// goes in front.
		int i = img_url.lastIndexOf("/");
		return img_url.substring(0, (i + 1)) + append_txt
				+ img_url.substring((i + 1), img_url.length());
	}

	public static boolean isPhoneNumber(String phone_num) {
		// True only for exactly 11 ASCII digits, such as "12345678901".
		if (!TextUtils.isEmpty(phone_num) && phone_num.length() == 11
				&& StringCheckUtil.isDigitsOnly(phone_num)) {
			return true;
		}
		return false;
	}

	public static String removeWhitespace(String str) {
		if (str != null) {
			// Removes every whitespace run, so "a b\tc" becomes "abc"; null gives an empty string.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			return m.replaceAll("");
		}
		return "";
	}

	public static String replaceUnderscoreSuffix(String img_url, String suffix) {
		if (img_url != null && img_url.contains("http://")) {
			int i = img_url.lastIndexOf("_");
			int m = img_url.lastIndexOf(".");
			return img_url.substring(0, (i + 1)) + suffix
					+ img_url.substring(m, img_url.length());
		} else {
			return img_url;
		}
	}

	public static boolean checkPassword(String pwd) {
		if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showToast("请输入密码！");
			return false;
		}
		if (pwd.length() < 6) {
			ToastUtil.showToast("请输入6位以上密码！");
			return false;
		}
		if (!StringCheckUtil.isAlphanumeric(pwd)) {
			ToastUtil.showToast("密码仅支持字母数字！");
			return false;
		}
		return true;
	}

	/**
	 * 正则表达式获取url
	 */
	private final static Pattern urlPattern = Pattern
			.compile("http(s)?://([\\w-]+\\.)+[\\w-]+(/[\\w-./?%&#=]*)?");

	public static String linkifyUrls(String text) {

		int currentIndex = 0;
		StringBuilder sb = new StringBuilder();
		Matcher matcher = urlPattern.matcher(text);
		while (matcher.find()) {
			String matchedUrl = matcher.group();
			sb.append(text.substring(currentIndex, matcher.start()));
			sb.append("<a href='" + matchedUrl + "'>链接</a>");
			currentIndex = matcher.end();
		}
		sb.append(text.substring(currentIndex));
		return sb.toString();
	}

}
