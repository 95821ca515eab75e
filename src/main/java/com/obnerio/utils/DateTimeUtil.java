/*
 * Turns millisecond timestamps into display text, using a fresh SimpleDateFormat per call in the
 * default time zone. It also builds relative "ago" labels and two countdown styles, all measured
 * against the current clock.
 */
package com.obnerio.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化，参数均为毫秒
 */
public class DateTimeUtil {

	private static String format(String pattern, long time) {
		// Each call builds its own formatter, so no SimpleDateFormat instance is shared between
		// threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/** yyyy-MM-dd HH:mm */
	public static String formatDateTime(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** yyyy-MM-dd */
	public static String formatDate(long time) {
		return format("yyyy-MM-dd", time);
	}

	/** MM-dd HH:mm */
	public static String formatTime(long time) {
		return format("MM-dd HH:mm", time);
	}

	/**
	 * 刚刚、x分钟前、x小时前，更早的显示日期
	 */
	public static String formatRelativeTime(long time) {
		long diff = System.currentTimeMillis() - time;
		if (diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		}
		if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		// For anything older than a day, the same calendar year drops the year from the text and
		// other years keep it.
		if (Calendar.getInstance().get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return formatTime(time);
		}
		return formatDateTime(time);
	}

	/**
	 * 列表中的报名截止：剩x天 / 剩x小时 / 剩x分钟
	 */
	public static String formatCountdown(long endTime) {
		long left = endTime - System.currentTimeMillis();
		if (left <= 0) {
			return "信息已过期";
		}
		if (left >= 24 * 60 * 60 * 1000L) {
			return "剩" + left / (24 * 60 * 60 * 1000L) + "天";
		}
		if (left >= 60 * 60 * 1000L) {
			return "剩" + left / (60 * 60 * 1000L) + "小时";
		}
		// Under a minute left still shows 1 minute, so a live entry never reads 0; 30 seconds left
		// gives 剩1分钟.
		return "剩" + Math.max(1, left / (60 * 1000L)) + "分钟";
	}

	/**
	 * 详情页的报名截止倒计时，过期后返回"信息已过期"
	 */
	public static String getCountdownText(long endTime) {
		long left = (endTime - System.currentTimeMillis()) / 1000;
		if (left <= 0) {
			return "信息已过期";
		}
		// Example: 90061 seconds left reads 剩1天1小时1分1秒.
		return "剩" + left / 86400 + "天" + left % 86400 / 3600 + "小时" + left % 3600 / 60 + "分" + left % 60 + "秒";
	}
}
