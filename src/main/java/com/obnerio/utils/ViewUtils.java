/*
 * Converts between dp and pixels by display density and reads resources through the application
 * context.
 */
package com.obnerio.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.obnerio.BaseApplication;

public class ViewUtils {

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds non-negative results: 7 dp at density 1.5 is 10.5
		// + 0.5 = 11 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(float dp) {
		return dip2px(BaseApplication.appContext, dp);
	}

	public static int pxToDip(Context context, int px) {
		// Divides with the same rounding: 11 px at density 1.5 is 7.33 + 0.5, cast to 7 dp.
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static Resources getResources() {
		return BaseApplication.appContext.getResources();
	}

	public static Drawable getDrawable(int resId) {
		return getResources().getDrawable(resId);
	}
}
