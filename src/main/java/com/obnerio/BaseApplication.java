/*
 * Base Application that publishes the application context in a static field and stores the app's
 * display label as appName, falling back to "default_app_name" when the label is empty. The
 * context is assigned both in attachBaseContext and in onCreate, so it is available before
 * onCreate runs.
 */
package com.obnerio;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

/**
 * Title: BaseApplication<br/>
 * Description: 上下文环境
 */
public class BaseApplication extends Application {

	// 上下文环境
	public static Context appContext;

	// 日志
	public static  boolean logEnabled = true;
	// 中文APP
	public static   String appName;

	/**
	 * 获取app的name
	 */
	private String  getAppName(){
		PackageManager pm = getPackageManager();
		// 用于检索有关当前在设备上安装的应用程序包信息
		ApplicationInfo applicationInfo = getApplicationInfo();
		// 获取应用程序标签属性
		CharSequence charSequence = pm.getApplicationLabel(applicationInfo);
		// The label is whatever PackageManager resolves for this app's ApplicationInfo, converted
		// to a plain string and logged.
		String labelStr = charSequence.toString();
		Log.i("TTTTTTT",labelStr);
		return  labelStr;
	}

	/*******************************************************************
	 * 程序生命周期回调事件回调
	 *******************************************************************/

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set here as well as in onCreate because attachBaseContext runs earlier, for example
		// before content providers are created.
		appContext = this;
	}

	@Override
	public void onCreate() {
		// 初始化上下文环境
		appContext = this;
		appName = getAppName();
		// An empty or null label falls back to a fixed placeholder, so appName is never empty
		// after onCreate.
		appName = TextUtils.isEmpty(appName) ? "default_app_name" : appName;
	}
}
