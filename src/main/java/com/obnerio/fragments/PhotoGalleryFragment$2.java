/*
 * Image-load callback for a gallery page. On success it hides the progress bar if it is still
 * visible and puts the bitmap into the fragment's photo view; on failure it only shows a fixed
 * toast and leaves the progress bar as it is.
 */
package com.obnerio.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.obnerio.custom.PhotoView;
import com.obnerio.utils.ToastUtil;

class PhotoGalleryFragment$2 extends BitmapLoadCallBack<PhotoView> {
	final PhotoGalleryFragment fragment;

	PhotoGalleryFragment$2(PhotoGalleryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLoadCompleted(PhotoView photoView, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
		// Both views are read through the fragment and null-checked, because reset clears them
		// when the view is destroyed and a load may still complete after that.
		if (fragment.progressBar != null && ProgressBar.VISIBLE == fragment.progressBar.getVisibility())
			fragment.progressBar.setVisibility(View.INVISIBLE);
		if (fragment.photoView != null)
			fragment.photoView.setImageBitmap(bitmap);
	}

	@Override
	public void onLoadFailed(PhotoView photoView, String uri, Drawable drawable) {
		ToastUtil.showToast("图片加载失败！");
	}

}
