// Stand-in for xUtils 2 RequestParams (not served): body parameters for a POST, sent by HttpUtils
// as a url-encoded form, or as multipart/form-data once a File is added.
package com.lidroid.xutils.http;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * This stub holds only body parameters; the xUtils class also has query-string parameters and
 * headers.
 */
public class RequestParams {
	private static final String BOUNDARY = "xUtilsStandInBoundary7MA4YWxk";
	private final List<String> names = new ArrayList<>();
	private final List<Object> values = new ArrayList<>();
	private boolean multipart;

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
		multipart = true;
	}

	public String getContentType() {
		return multipart ? "multipart/form-data; boundary=" + BOUNDARY : "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** The body as pieces in order: byte[] or File. */
	public List<Object> getBodyParts() {
		List<Object> parts = new ArrayList<>();
		if (!multipart) {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < names.size(); i++) {
				form.append(i > 0 ? "&" : "").append(URLEncoder.encode(names.get(i), StandardCharsets.UTF_8));
				if (values.get(i) != null)
					form.append('=').append(URLEncoder.encode((String) values.get(i), StandardCharsets.UTF_8));
			}
			parts.add(bytes(form.toString()));
			return parts;
		}
		for (int i = 0; i < names.size(); i++)
			if (!(values.get(i) instanceof File))
				parts.add(bytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + names.get(i)
						+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
						+ (values.get(i) == null ? "" : values.get(i)) + "\r\n"));
		for (int i = 0; i < names.size(); i++)
			if (values.get(i) instanceof File) {
				parts.add(bytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + names.get(i)
						+ "\"; filename=\"" + ((File) values.get(i)).getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
				parts.add(values.get(i));
				parts.add(bytes("\r\n"));
			}
		parts.add(bytes("--" + BOUNDARY + "--\r\n"));
		return parts;
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
