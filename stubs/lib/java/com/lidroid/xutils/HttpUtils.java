// Stand-in for xUtils 2 HttpUtils (com.lidroid.xutils, not served): HttpURLConnection on a
// background thread, callbacks posted to the main thread. No cache.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "xutils");
		thread.setDaemon(true);
		return thread;
	});
	private int timeout = 15000;

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * The expiry is ignored and nothing is cached in this stub, unlike xUtils, which keeps GET
	 * responses in a cache for that long.
	 */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		post(callBack::onStart);
		EXECUTOR.execute(() -> request(method, url, params, callBack));
	}

	@SuppressWarnings("unchecked")
	private <T> void request(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST && params != null) {
				List<Object> parts = params.getBodyParts();
				long total = 0, current = 0;
				for (Object part : parts)
					total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(total);
				conn.setRequestProperty("Content-Type", params.getContentType());
				try (OutputStream out = conn.getOutputStream()) {
					for (Object part : parts) {
						if (part instanceof File) {
							try (InputStream in = new FileInputStream((File) part)) {
								current += in.transferTo(out);
							}
						} else {
							out.write((byte[]) part);
							current += ((byte[]) part).length;
						}
						long all = total, done = current;
						post(() -> callBack.onLoading(all, done, true));
					}
				}
			}
			int code = conn.getResponseCode();
			if (code < 300) {
				String body;
				try (InputStream in = conn.getInputStream()) {
					body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
				ResponseInfo<T> info = new ResponseInfo<>((T) body);
				post(() -> callBack.onSuccess(info));
			} else {
				String reason = conn.getResponseMessage() == null ? String.valueOf(code) : conn.getResponseMessage();
				post(() -> callBack.onFailure(new HttpException(code, reason), reason));
			}
		} catch (Exception e) {
			post(() -> callBack.onFailure(new HttpException(e), e.toString()));
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
