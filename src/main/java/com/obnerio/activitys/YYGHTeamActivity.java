/*
 * Shows a fresh YYGHTeamFragment in its frame, with a back button that finishes the activity and a
 * right button that opens SuggestionActivity.
 */
package com.obnerio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.fragments.YYGHTeamFragment;

public class YYGHTeamActivity extends BaseActivity {
	
	private LinearLayout backButton;
	private RelativeLayout rightButton;
		
	/**
	 * replace rather than add: any fragment already in the frame, such as one restored after
	 * recreation, is swapped for a new instance, so only one sits there.
	 */
	private void showTeamFragment(){
		 YYGHTeamFragment fragment = new YYGHTeamFragment();
         FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
         tx.replace(R.id.yygh_team_frame, fragment);
         tx.commitAllowingStateLoss();
	}
	
	private void initViews(){
		rightButton = (RelativeLayout) findViewById(R.id.right_btn);
		backButton = (LinearLayout) findViewById(R.id.chance_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				YYGHTeamActivity.this.finish();
			}
		});
	
		// The suggestion screen is started without awaiting a result.
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent suggestionIntent = new Intent(YYGHTeamActivity.this, SuggestionActivity.class);
				startActivity(suggestionIntent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yygh_team);
		initViews();
		showTeamFragment();
	}
}
