/*
 * Offers only a static helper, callable without an instance, that turns a file name into a file
 * Uri under storage reached through BaseApplication.appContext.
 */
package com.obnerio.activitys;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import com.obnerio.BaseApplication;

import java.io.File;

public class ImagePreviewActivity extends Activity {

	/**
	 * 外部存储图片目录下的文件Uri，没有外部存储时用缓存目录
	 */
	public static Uri createPictureUri(String fileName) {
		File dir = BaseApplication.appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = BaseApplication.appContext.getCacheDir();
		}
		dir.mkdirs();
		return Uri.fromFile(new File(dir, fileName));
	}
}
