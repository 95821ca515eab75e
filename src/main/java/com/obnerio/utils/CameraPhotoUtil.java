/*
 * Makes timestamp-named picture Uris and turns a picture Uri into a temporary JPEG whose longer
 * side is at most 1280 pixels. compressImage first reads only the dimensions, then decodes with a
 * power-of-two sample size, scales exactly and writes to the cache directory.
 */
package com.obnerio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.obnerio.BaseApplication;
import com.obnerio.activitys.ImagePreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CameraPhotoUtil {

	private static final int MAX_SIZE = 1280;

	/**
	 * 拍照或裁剪的输出位置
	 */
	public static Uri createImageUri() {
		return ImagePreviewActivity.createPictureUri(System.currentTimeMillis() + ".jpg");
	}

	/**
	 * 把图片缩到最长边不超过1280，存成临时jpg，用完由调用方删除
	 */
	public static File compressImage(Uri uri) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		decode(uri, opts);
		int longSide = Math.max(opts.outWidth, opts.outHeight);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Example: for a 5000 px side, 5000/2 = 2500 is at least 1280 so the sample doubles to 2,
		// and 5000/4 = 1250 stops the loop. Decoding yields about 2500 px, and the scaling below
		// brings it to 1280.
		while (longSide / (opts.inSampleSize * 2) >= MAX_SIZE) {
			opts.inSampleSize *= 2;
		}
		Bitmap bitmap = decode(uri, opts);
		if (bitmap == null) {
			throw new Exception("decode failed: " + uri);
		}
		float scale = (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		File file = File.createTempFile("upload", ".jpg", BaseApplication.appContext.getCacheDir());
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Quality is 85, and the stream is closed even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		} finally {
			out.close();
		}
		return file;
	}

	private static Bitmap decode(Uri uri, BitmapFactory.Options opts) throws Exception {
		InputStream in = BaseApplication.appContext.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}
}
