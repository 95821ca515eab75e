// Stand-in for xUtils 2 BitmapDisplayConfig (not served): decode size cap and placeholder drawables.
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

import com.lidroid.xutils.bitmap.core.BitmapSize;

/**
 * Unlike the xUtils class, this holds no animation, auto-rotation or bitmap-config settings.
 */
public class BitmapDisplayConfig {
	private BitmapSize bitmapMaxSize;
	private Drawable loadingDrawable;
	private Drawable loadFailedDrawable;

	public BitmapSize getBitmapMaxSize() {
		return bitmapMaxSize;
	}

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}
}
