/*
 * Shows long toasts through BaseApplication.appContext. The String form skips null or empty text,
 * while the resource-id form shows any id it is given.
 */
package com.obnerio.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.obnerio.BaseApplication;

public class ToastUtil {

	public static void showToast(final int msgId) {
		Toast.makeText(BaseApplication.appContext, msgId, Toast.LENGTH_LONG).show();
	}

	public static void showToast(final String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(BaseApplication.appContext, msg, Toast.LENGTH_LONG).show();
		}
	}

}
