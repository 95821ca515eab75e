// Stand-in for TalkingData's TCAgent (vendor library, not served): analytics calls do nothing.
package com.tendcloud.tenddata;

import android.app.Activity;

public class TCAgent {
	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}
}
