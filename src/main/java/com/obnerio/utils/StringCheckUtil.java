/*
 * Tests whether non-empty text is all ASCII digits, or all ASCII letters and digits; null or empty
 * text gives false.
 */
package com.obnerio.utils;

import android.text.TextUtils;

public class StringCheckUtil {
	public static boolean isDigitsOnly(String str) {
		return TextUtils.isEmpty(str) ? false : str.matches("[0-9]+");
	}

	public static boolean isAlphanumeric(String str) {
		return TextUtils.isEmpty(str) ? false : str.matches("[A-Za-z0-9]+");
	}
}
