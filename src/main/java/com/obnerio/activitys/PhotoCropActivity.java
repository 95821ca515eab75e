/*
 * An activity whose click handler does nothing with any click it receives.
 */
package com.obnerio.activitys;

import android.view.View;

import com.obnerio.BaseActivity;

public class PhotoCropActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}
}
