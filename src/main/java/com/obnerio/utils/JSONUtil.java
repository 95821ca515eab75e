/*
 * Holds one shared Gson instance for JSON conversion.
 */
package com.obnerio.utils;

import com.google.gson.Gson;

public class JSONUtil {
	public static Gson gson = new Gson();
}
