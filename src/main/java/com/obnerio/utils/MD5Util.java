/*
 * Returns the lowercase hex MD5 of a string's UTF-8 bytes, 32 characters long.
 */
package com.obnerio.utils;

import java.security.MessageDigest;

public class MD5Util {

	public static String md5(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff keeps negative bytes positive: -1 becomes ff and 10 becomes
				// 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
