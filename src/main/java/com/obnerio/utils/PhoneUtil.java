/*
 * Reads the device's line-one number; any exception, such as a missing permission or a null
 * service, yields null.
 */
package com.obnerio.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.obnerio.BaseApplication;

public class PhoneUtil {

	/**
	 * 获取本机号码，取不到时返回null
	 */
	public static String getPhoneNumber() {
		try {
			TelephonyManager tm = (TelephonyManager) BaseApplication.appContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getLine1Number();
		} catch (Exception e) {
			return null;
		}
	}
}
