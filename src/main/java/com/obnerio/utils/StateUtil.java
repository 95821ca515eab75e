/*
 * Stores login state and cached app data in three SharedPreferences files opened through
 * ArtsApplication.context. The user file holds the ticket, the user JSON, the uid, the permission
 * and other session values. The other file holds search histories, category lists and the Rong
 * token. The third file holds the banner list and the Getui cid, and nothing here clears it. Each
 * setter opens its file, writes one key and commits synchronously, and each getter supplies a
 * default when the key is absent. logout and clearAllPrefs empty the first two files, so anything
 * that must outlive logout belongs in the third.
 */
package com.obnerio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.obnerio.ArtsApplication;
import com.obnerio.LoginActivity;
import com.obnerio.activitys.AuditionInfoAty;
import com.obnerio.db.news.NewsDao;
import com.obnerio.db.news.NewsHelp;
import com.obnerio.db.push.PushNewsDao;
import com.obnerio.model.CateBean;
import com.obnerio.model.NewsBean;
import com.obnerio.model.PushNewsBean;
import com.obnerio.model.User;
import com.obnerio.service.PublishDynamicService;

import java.util.ArrayList;

public class StateUtil {
	/**
	 * Name of the per-session file; logout empties it.
	 */
	public static String userPrefsName = "yygh_user";
	public static String otherPrefsName = "yygh_other";
	/**
	 * Name of the file that neither logout nor clearAllPrefs clears.
	 */
	public static String noDeletePrefsName = "yygh_nodelte";

	/**
	 * 注销方法
	 */
	public static void logout() {
		// 清除保存的数据
		ArtsApplication.getInstance().clearPassword();
		// The user file is emptied here and again by clearAllPrefs. The password is cleared first,
		// outside the try block, so it goes even if a later step throws.
		SharedPreferences prefs = ArtsApplication.context.getSharedPreferences(userPrefsName,
				Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
		// Any exception inside this block stops the remaining steps without a report, so order
		// matters. Stored data and both news tables are cleared before navigation, and the cid
		// flag and the publish queue are reset last.
		try {
			clearAllPrefs();
			((NewsDao) NewsHelp.getHelper().getDao(NewsBean.class)).clear();
			((PushNewsDao) NewsHelp.getHelper().getDao(PushNewsBean.class)).clearAllData();
			// LoginActivity is started from the application context, which needs
			// FLAG_ACTIVITY_NEW_TASK. The login screen is launched before ActivityManager finishes
			// the open activities.
			Intent i = new Intent(ArtsApplication.getInstance(), LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ArtsApplication.getInstance().startActivity(i);
			ActivityManager.getInstance().finishAll();
			// Writes false into the just-emptied user file, so isCidReport returns false until
			// setCidReport(true) is called.
			setCidReport(false);
			PublishDynamicService.clearQueue();
		} catch (Exception e) {
		}
	}

	/**
	 * Stored as a long in the user file; getNewsTime returns 0 until a time is set.
	 */
	public static void setNewsTime(long time) {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(userPrefsName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong("news_time", time);
		editor.commit();
	}

	public static void saveAuditionHistory(AuditionInfoAty.AuditionInfoBean auditionInfoBean) {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(userPrefsName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("audition_history", JSONUtil.gson.toJson(auditionInfoBean));
		editor.commit();
	}

	public static void saveUser(User user) {
		// Saves only when no ticket is stored or the stored ticket equals user.token; a user
		// carrying any other token is ignored.
		if (!TextUtils.isEmpty(getTicket()) && !getTicket().equals(user.token)) {
			return;
		}
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(userPrefsName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		if (user != null) {
			editor.putString("user", JSONUtil.gson.toJson(user));
			// Permission and uid get their own keys, so hasPermission and getLoginUid can read
			// them without parsing the JSON.
			editor.putInt("loginUserPermission", user.permission);
			editor.putString("loginUid", user.id);
			editor.commit();
		}
	}

	public static void setUserAddress(String userAddress) {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(userPrefsName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("user_address", userAddress);
		editor.commit();
	}

	public static void saveSearchLocationHistory(ArrayList<String> history) {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(otherPrefsName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("search_location_history", JSONUtil.gson.toJson(history));
		editor.commit();
	}

	public static void setCidReport(boolean cidReport) {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(userPrefsName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("cidReport", cidReport);
		editor.commit();
	}

	public static void clearAllPrefs() {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(otherPrefsName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.clear();
		editor.commit();

		sp = ArtsApplication.context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
		editor = sp.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Kept in the file that survives logout, along with the Getui cid.
	 */
	public static void setBannerList(String bannerList) {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(noDeletePrefsName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("banner_list", bannerList);
		editor.commit();
	}

	public static void saveSearchUserHistory(ArrayList<String> history) {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(otherPrefsName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("search_history_user", JSONUtil.gson.toJson(history));
		editor.commit();
	}

	/**
	 * Returns 2 when any of photoUrl, nickName, jobName or relaName is empty, or when sex or
	 * birthday is 0 or less. Returns 3 when those are all set but projectNum is 0 or less, and 1
	 * otherwise; for example, a full profile with projectNum 0 gives 3. It expects getUser to find
	 * a stored user.
	 */
	public static int getUserInfoStatus() {
		User user = getUser();
		if (TextUtils.isEmpty(user.photoUrl) || TextUtils.isEmpty(user.nickName)
				|| TextUtils.isEmpty(user.jobName) || TextUtils.isEmpty(user.relaName)
				|| user.sex <= 0 || user.birthday <= 0) {// 首次个人信息是否已完善
			return 2;
		}
		if (user.projectNum <= 0) {// 是否有项目
			return 3;
		}
		return 1;
	}

	public static void setGetuiCid(String getuiCid) {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(noDeletePrefsName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("getui_cid", getuiCid);
		editor.commit();
	}

	public static void setRongToken(String rongToken) {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(otherPrefsName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("rong_token", rongToken);
		editor.commit();
	}

	public static boolean hasPermission() {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(userPrefsName,
				Context.MODE_PRIVATE);
		// An absent key gives 0, so with no saved user this returns false; only the values 1 and 2
		// count.
		int permission = sp.getInt("loginUserPermission", 0);
		return permission == 1 || permission == 2;
	}

	public static String getBannerList() {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(noDeletePrefsName,
				Context.MODE_PRIVATE);
		return sp.getString("banner_list", "");
	}

	public static void setCateTotalList(String cateTotalList) {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(otherPrefsName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("cate_total_list", cateTotalList);
		editor.commit();
	}

	public static String getGetuiCid() {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(noDeletePrefsName,
				Context.MODE_PRIVATE);
		return sp.getString("getui_cid", "");
	}

	public static void setCateSecondList(String cateSecondList) {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(otherPrefsName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("cate_second_list", cateSecondList);
		editor.commit();
	}

	public static String getLoginUid() {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(userPrefsName,
				Context.MODE_PRIVATE);
		return sp.getString("loginUid", "");
	}

	public static void setTicket(String ticket) {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(userPrefsName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("ticket", ticket);
		editor.commit();
	}

	public static Long getNewsTime() {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(userPrefsName,
				Context.MODE_PRIVATE);
		return sp.getLong("news_time", 0L);
	}

	public static ArrayList<String> getSearchUserHistory() {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(otherPrefsName,
				Context.MODE_PRIVATE);
		// The "[]" default makes this return an empty list, not null, when no history has been
		// saved.
		return JSONUtil.gson.fromJson(
				sp.getString("search_history_user", "[]"),
				new TypeToken<ArrayList<String>>() {
				}.getType());
	}

	public static ArrayList<String> getSearchLocationHistory() {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(otherPrefsName,
				Context.MODE_PRIVATE);
		return JSONUtil.gson.fromJson(
				sp.getString("search_location_history", "[]"),
				new TypeToken<ArrayList<String>>() {
				}.getType());
	}

	public static ArrayList<CateBean> getCateSecondList() {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(otherPrefsName,
				Context.MODE_PRIVATE);
		String str = sp.getString("cate_second_list", "");
		// Unlike the search histories, an unsaved or empty list gives null, so callers must check
		// for null.
		return TextUtils.isEmpty(str) ? null : JSONUtil.gson.fromJson(
				str, new TypeToken<ArrayList<CateBean>>() {
				}.getType());
	}

	public static String getTicket() {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(userPrefsName,
				Context.MODE_PRIVATE);
		return sp.getString("ticket", "");
	}

	public static ArrayList<CateBean> getCateTotalList() {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(otherPrefsName,
				Context.MODE_PRIVATE);
		String str = sp.getString("cate_total_list", "");
		return TextUtils.isEmpty(str) ? null : JSONUtil.gson.fromJson(
				str, new TypeToken<ArrayList<CateBean>>() {
				}.getType());
	}

	public static User getUser() {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(userPrefsName,
				Context.MODE_PRIVATE);
		String userInfo = sp.getString("user", "");
		// Null when no user has been saved or after logout cleared the file; otherwise the stored
		// JSON is parsed into a new User.
		return sp.contains("user") && !TextUtils.isEmpty(userInfo) ? JSONUtil.gson.fromJson(
				userInfo, User.class) : null;
	}

	public static String getRongToken() {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(otherPrefsName,
				Context.MODE_PRIVATE);
		return sp.getString("rong_token", "");
	}

	public static String getUserAddress() {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(userPrefsName,
				Context.MODE_PRIVATE);
		return sp.getString("user_address", "");
	}

	/**
	 * Login is judged only by a non-empty ticket, not by whether a user object is stored.
	 */
	public static boolean isLoggedIn() {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(userPrefsName,
				Context.MODE_PRIVATE);
		return !TextUtils.isEmpty(sp.getString("ticket", ""));
	}

	public static boolean isCidReport() {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(userPrefsName,
				Context.MODE_PRIVATE);
		return sp.getBoolean("cidReport", false);
	}

	public static void setFirstTime() {
		SharedPreferences sp = ArtsApplication.context.getSharedPreferences(otherPrefsName,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// A fixed marker kept in the other file, so logout removes it too.
		editor.putString("first_time", "firsttime");
		editor.commit();
	}
}
