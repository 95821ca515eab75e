/*
 * Turns a picked image Uri into a local file path and copies images into the shared Pictures
 * folder. Both paths go through copy, which streams the bytes in 8 KB chunks and closes both
 * streams when it finishes or fails.
 */
package com.obnerio.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.obnerio.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * file://直接取路径；content://先查_data，查不到就复制到缓存目录
	 */
	public static String getPathFromUri(Context context, Uri uri) throws Exception {
		// A file Uri already names a file, so its path is returned without querying the resolver.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			try {
				// No row, or a null _data value, falls through to the copy below instead of
				// returning null.
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					return cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		// The temp name gets a unique part between pick and .jpg in the cache dir, so the caller
		// still gets a local path when the provider exposes none.
		File file = File.createTempFile("pick", ".jpg", context.getCacheDir());
		copy(context.getContentResolver().openInputStream(uri), new FileOutputStream(file));
		return file.getPath();
	}

	/**
	 * 把图片复制到系统相册目录并通知媒体库
	 */
	public static void saveImage(String absolutePath) {
		try {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			// Names by millisecond timestamp, so saves stay distinct unless two land in the same
			// millisecond.
			File dest = new File(dir, System.currentTimeMillis() + ".jpg");
			copy(new FileInputStream(absolutePath), new FileOutputStream(dest));
			// The scan makes the new file visible to the media store; any exception in this block
			// is logged and reported with the failure toast, not thrown.
			MediaScannerConnection.scanFile(BaseApplication.appContext,
					new String[] { dest.getAbsolutePath() }, null, null);
			ToastUtil.showToast("已保存到相册");
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast("保存失败！");
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		try {
			byte[] buf = new byte[8192];
			int len;
			// Writes only len bytes each pass, so a short last chunk doesn't repeat stale buffer
			// bytes.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
