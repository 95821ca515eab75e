/*
 * Screens each network response before its normal handling. Empty text, or text that Gson cannot
 * parse, shows a load-failure toast. A JSON object whose statusCode is 100 shows a dialog, and
 * dismissing that dialog logs the user out through StateUtil and finishes the activity. Both UI
 * actions are posted with runOnUiThread, so the caller may run on any thread.
 */
package com.obnerio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestInterceptor {
	/**
	 * 用于网络请求回调中第一道拦截，拦截异地登录事件
	 * 
	 * @param resStr
	 */
	public static void handleResponse(final Activity activity, String resStr) {
		try {
			if (isJson(resStr)) {
				// Top-level arrays are skipped, because JSONObject would throw on them; only
				// objects can carry statusCode.
				if (!resStr.startsWith("[")) {
					JSONObject o = new JSONObject(resStr);
					// 与其他地方登录
					if (o.has("statusCode")
							&& o.getInt("statusCode") == 100) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								AlertDialog.Builder builder = new AlertDialog.Builder(
										activity);
								builder.setMessage("您的账号已在其他设备登录，请重新登录！");
								builder.setPositiveButton("我知道了",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								AlertDialog dialog = builder.create();
								dialog.show();
								// The listener is set after show, but it still runs on any
								// dismissal, from the button or otherwise, so every way out of the
								// dialog ends in logout.
								dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface dialog) {
										StateUtil.logout();
										activity.finish();
									}
								});
							}
						});

					}
				}
			} else {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtil.showToast("加载数据失败！");
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 判断返回的数据是否是正确的json格式
	 * 
	 * @param resultStr
	 */
	public static boolean isJson(String resultStr) {
		boolean flag = false;
		if (!TextUtils.isEmpty(resultStr)) {
			try {
				JsonParser parser = new JsonParser();
				parser.parse(resultStr);
				flag = true;
			} catch (JsonParseException e) {
				flag = false;
			}
		}
		return flag;
	}
}
