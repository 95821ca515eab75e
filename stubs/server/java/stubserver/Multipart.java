// Stub backend: a small multipart/form-data parser for the uploads the app sends (string parts and file parts).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.*;

public class Multipart {
	public final Map<String, String> fields = new LinkedHashMap<>();
	public final Map<String, byte[]> files = new LinkedHashMap<>();

	public Multipart(byte[] body, String contentType) {
		String b = null;
		for (String s : contentType.split(";")) {
			s = s.trim();
			if (s.startsWith("boundary=")) b = s.substring(9).replace("\"", "");
		}
		if (b == null) return;
		byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2;
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (hEnd < 0 || hEnd > next) break;
			String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
			int dataEnd = next - 2;
			byte[] data = Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, dataEnd));
			String name = attr(headers, "name"), file = attr(headers, "filename");
			if (name != null) {
				if (file != null) files.put(name, data);
				else fields.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String headers, String key) {
		int i = headers.indexOf("; " + key + "=\"");
		if (i < 0) i = headers.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		int s = headers.indexOf('"', i) + 1;
		return headers.substring(s, headers.indexOf('"', s));
	}

	static int indexOf(byte[] a, byte[] p, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}
}
