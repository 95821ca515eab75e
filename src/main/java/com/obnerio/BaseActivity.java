/*
 * Subclasses register themselves with the ActivityManager singleton in onCreate and remove
 * themselves in onDestroy, so the manager holds each live activity of this hierarchy.
 */
package com.obnerio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obnerio.utils.ActivityManager;

public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
