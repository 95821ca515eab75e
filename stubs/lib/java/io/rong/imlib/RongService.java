// Stand-in for RongCloud's RongService (not served): an empty Service.
package io.rong.imlib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RongService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
