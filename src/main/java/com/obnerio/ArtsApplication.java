/*
 * Application subclass that sets up the RongIM chat client at startup and, in a process whose name
 * can be resolved, publishes itself, its context and the screen's size and density through static
 * fields. It also keeps the RongIM token and connection: requestRongToken either reuses the token
 * cached by StateUtil or fetches one from the server using the login ticket. Either way it stores
 * the token and then calls connectRongIM. A successful connect notifies the one registered
 * OnRongImConnectListener. It also lazily creates the AMap location manager and persists a
 * password in the default shared preferences.
 */
package com.obnerio;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.amap.api.location.LocationManagerProxy;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.global.Config;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StateUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONObject;

import java.util.List;

public class ArtsApplication extends BaseApplication {
	private static ArtsApplication instance;
	public static Context context;
	/** 屏幕的宽 */
	public static int screenWidth;
	/**
	 * 屏幕的高
	 */
	public static int screenHeight;
	/**
	 * 屏幕的density
	 */
	public static float density;



	String rongToken = null;
	private String password = null;
	private String phoneNumber = null;
	private LocationManagerProxy locationManager;
	OnRongImConnectListener connectListener;
	/**
	 * Walks the running app processes looking for the given pid and returns that entry's process
	 * name, or null if no entry matches. The name is also passed to getApplicationInfo, which
	 * throws for a process name that is not a package name (such as a "package:suffix" secondary
	 * process). The catch then skips that entry, so such processes also get null.
	 */
	private String getProcessName(int pid) {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		PackageManager pm = getPackageManager();
		String processName = null;
		List<ActivityManager.RunningAppProcessInfo> processes = mActivityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			try {
				if (info.pid == pid) {
					ApplicationInfo ai = pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA);
					pm.getApplicationLabel(ai);
					processName = info.processName;
					break;
				}
			} catch (Exception e) {

				continue;
			}
		}

		return processName;
	}


	/**
	 * Returns null until onCreate has run in a process whose name was resolved, because only that
	 * branch assigns the field.
	 */
	public static ArtsApplication getInstance() {
		return instance;
	}

	/**
	 * Created on first call and then reused, so every caller shares one proxy bound to this
	 * application.
	 */
	public LocationManagerProxy getLocationManager() {
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
		}
		return locationManager;
	}


	/**
	 * Holds a single listener; a new call replaces the previous one, and only connectRongIM's
	 * success callback invokes it.
	 */
	public void setConnectListener(OnRongImConnectListener onRongImConnectListener){
		this.connectListener = onRongImConnectListener;
	}

	public interface OnRongImConnectListener{
		void onConnected();
	}
	/**
	 * The in-memory copy changes only when commit reports the write succeeded. This uses the
	 * static context, so it needs onCreate to have set it first.
	 */
	public void savePassword(String password) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(ArtsApplication.context).edit();
		if (edit.putString("pwd", password).commit()) {
			this.password = password;
		}
	}


	/**
	 * With isReset false, a non-empty cached token skips the network and connects at once. With
	 * isReset true, a fresh token is always requested.
	 */
	public void requestRongToken(boolean isReset) throws Exception{
		if (!isReset) {
			rongToken = StateUtil.getRongToken();
			if (!TextUtils.isEmpty(rongToken)) {
				connectRongIM();
				return;
			}
		}
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of zero makes each call reach the server instead of reusing an xUtils
		// cached GET response.
		httpUtils.configCurrentHttpCacheExpiry(0L);
		String url = Config.baseUrl + "/soaapi/v1/soap/club.php?act=getRongToken&token=" + StateUtil.getTicket();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Only a JSON body with statusCode 0 yields a token. Missing keys or bad JSON end
				// in the catch, so no connect is attempted.
				if (RequestInterceptor.isJson(responseInfo.result)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(responseInfo.result);
						int ret = jsonObject.getInt("statusCode");
						if (ret == 0) {
							JSONObject data = jsonObject.getJSONObject("data");
							rongToken = data.getString("rong_token");
							// The token is cached before connecting so the next non-reset call can
							// reuse it without a request.
							StateUtil.setRongToken(rongToken);
							connectRongIM();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}



	/**
	 * Connects with whatever rongToken currently holds, so call it only after requestRongToken has
	 * filled the field. Errors are ignored, and only success reaches the listener.
	 */
	public void connectRongIM() throws Exception {
		RongIM.connect(rongToken, new RongIMClient.ConnectCallback() {
			@Override
			public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
			}

			@Override
			public void onSuccess(String s) {
				if (connectListener != null) {
					connectListener.onConnected();
				}
			}
		});
	}

	public void clearPassword() {
		// Passing null to putString removes the "pwd" key, and the field is then set to null.
		savePassword(null);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// RongIM is initialised before the process check, so it runs in every process of the app.
		RongIM.init(this);
		String processName = getProcessName(android.os.Process.myPid());
		// The statics are set only when a process name was found, which is the main package
		// process.
		if (processName != null && !processName.equals("")) {
			context =  this;
			instance = this;
			// Screen width, height and density are read once here, in the orientation the app
			// started in.
			screenWidth = getResources().getDisplayMetrics().widthPixels;
			screenHeight = getResources().getDisplayMetrics().heightPixels;
			density = getResources().getDisplayMetrics().density;
		}
	}
}
