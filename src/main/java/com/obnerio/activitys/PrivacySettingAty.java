/*
 * Sets the layout and makes the left title-bar button finish the activity; the class holds no
 * state and makes no requests.
 */
package com.obnerio.activitys;

import android.os.Bundle;
import android.view.View;

import com.obnerio.BaseActivity;
import com.obnerio.R;

/**
 * 隐私设置：目前没有可设置的选项，只有标题栏和一行说明。
 */
public class PrivacySettingAty extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_setting);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
