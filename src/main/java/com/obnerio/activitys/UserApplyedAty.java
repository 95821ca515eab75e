/*
 * Shows a back button and hosts UserApplyedListFrag in user_applyed_frame.
 */
package com.obnerio.activitys;

import android.os.Bundle;
import android.view.View;

import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.fragments.UserApplyedListFrag;

/**
 * 申请记录
 */
public class UserApplyedAty extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_applyed);
		findViewById(R.id.user_applyed_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Added only on first creation; after recreation the fragment manager restores the
		// existing fragment, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.user_applyed_frame, new UserApplyedListFrag()).commit();
		}
	}
}
