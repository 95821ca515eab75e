// Stand-in for xUtils 2 BitmapUtils (not served): loads http(s) URLs and local paths on a
// background thread. Downloads go to a disk cache shared by all instances (cacheDir/xbitmap).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class BitmapUtils {
	/** The uri each view was last asked to show; an older load for the view is dropped. */
	private static final Map<View, String> LATEST = Collections.synchronizedMap(new WeakHashMap<>());
	private final File diskDir;
	private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
	private volatile boolean cancelled;

	public BitmapUtils(Context context) {
		diskDir = new File(context.getCacheDir(), "xbitmap");
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		defaultConfig.setBitmapMaxSize(new BitmapSize(metrics.widthPixels, metrics.heightPixels));
	}

	public BitmapUtils configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
		defaultConfig.setBitmapMaxSize(new BitmapSize(maxWidth, maxHeight));
		return this;
	}

	public BitmapUtils configDefaultLoadingImage(Drawable drawable) {
		defaultConfig.setLoadingDrawable(drawable);
		return this;
	}

	/**
	 * The flag is ignored in this stub, unlike xUtils, which rotates decoded images by their EXIF
	 * orientation when it is set.
	 */
	public BitmapUtils configDefaultAutoRotation(boolean autoRotation) {
		return this;
	}

	public File getBitmapFileFromDiskCache(String uri) {
		if (TextUtils.isEmpty(uri))
			return null;
		File file = cacheFile(uri);
		return file.exists() ? file : null;
	}

	private File cacheFile(String uri) {
		return new File(diskDir, UUID.nameUUIDFromBytes(uri.getBytes(StandardCharsets.UTF_8)).toString());
	}

	public void cancel() {
		cancelled = true;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, defaultConfig, null);
	}

	public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig) {
		display(container, uri, displayConfig, null);
	}

	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		display(container, uri, defaultConfig, callBack);
	}

	private <T extends View> void display(T container, String uri, BitmapDisplayConfig config, BitmapLoadCallBack<T> callBack) {
		BitmapLoadCallBack<T> cb = callBack != null ? callBack : new BitmapLoadCallBack<T>() {
			@Override
			public void onLoadCompleted(T view, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				setDrawable(view, new BitmapDrawable(view.getResources(), bitmap));
			}

			@Override
			public void onLoadFailed(T view, String uri, Drawable drawable) {
				setDrawable(view, drawable);
			}
		};
		LATEST.put(container, uri);
		if (TextUtils.isEmpty(uri)) {
			cb.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			return;
		}
		cb.setDrawable(container, config.getLoadingDrawable());
		BitmapSize max = config.getBitmapMaxSize() != null ? config.getBitmapMaxSize() : defaultConfig.getBitmapMaxSize();
		// Each call decodes the file again: unlike xUtils, this stub keeps no memory cache, so
		// MEMORY_CACHE is never reported.
		HttpUtils.EXECUTOR.execute(() -> {
			Bitmap bitmap = null;
			BitmapLoadFrom from = BitmapLoadFrom.URI;
			try {
				String path = uri.startsWith("file://") ? uri.substring(7) : uri;
				if (uri.startsWith("http://") || uri.startsWith("https://")) {
					File file = getBitmapFileFromDiskCache(uri);
					if (file != null)
						from = BitmapLoadFrom.DISK_CACHE;
					else
						file = download(uri, container, cb, config);
					path = file.getPath();
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				while (options.outWidth / (options.inSampleSize * 2) >= Math.max(1, max.getWidth())
						&& options.outHeight / (options.inSampleSize * 2) >= Math.max(1, max.getHeight()))
					options.inSampleSize *= 2;
				bitmap = BitmapFactory.decodeFile(path, options);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Bitmap result = bitmap;
			BitmapLoadFrom loadFrom = from;
			deliver(container, uri, () -> {
				if (result == null)
					cb.onLoadFailed(container, uri, config.getLoadFailedDrawable());
				else
					cb.onLoadCompleted(container, uri, result, config, loadFrom);
			});
		});
	}

	private <T extends View> File download(String uri, T container, BitmapLoadCallBack<T> cb, BitmapDisplayConfig config) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (conn.getResponseCode() >= 300)
				throw new IOException(uri + ": HTTP " + conn.getResponseCode());
			long total = conn.getContentLengthLong();
			deliver(container, uri, () -> cb.onLoading(container, uri, config, total, 0));
			diskDir.mkdirs();
			File temp = File.createTempFile("load", null, diskDir);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
				in.transferTo(out);
			}
			File file = cacheFile(uri);
			if (!temp.renameTo(file))
				throw new IOException("cannot cache " + uri);
			deliver(container, uri, () -> cb.onLoading(container, uri, config, total, total));
			return file;
		} finally {
			conn.disconnect();
		}
	}

	/** Runs the callback on the main thread unless cancelled or the view has moved on to another uri. */
	private void deliver(View container, String uri, Runnable callback) {
		HttpUtils.post(() -> {
			if (!cancelled && uri.equals(LATEST.get(container)))
				callback.run();
		});
	}
}
