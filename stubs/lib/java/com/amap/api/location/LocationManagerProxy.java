// Stand-in for AMap's LocationManagerProxy (gone from the served location library): only getInstance.
package com.amap.api.location;

import android.content.Context;

public class LocationManagerProxy {
	private static final LocationManagerProxy INSTANCE = new LocationManagerProxy();

	public static LocationManagerProxy getInstance(Context context) {
		return INSTANCE;
	}
}
