/*
 * Hosts two WorkInviteFragment pages, index 0 and 1, in one frame and switches them from a
 * two-button RadioGroup. Each page is added once with its index as tag, then shown by attach and
 * hidden by detach, so a detached page keeps its instance while its view is torn down.
 * currentIndex tracks the attached page. On recreation, restored pages replace the fresh instances
 * and the initial add is skipped.
 */
package com.obnerio.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.fragments.WorkInviteFragment;

import java.util.ArrayList;

public class WorkInviteActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	
	private ArrayList<WorkInviteFragment> fragments;
	
	/**
	 * Index of the attached page; 0 is the page added in onCreate.
	 */
	private int currentIndex = 0;
	
	private LinearLayout backButton;
	
	private RadioGroup tabGroup;
	
	/**
	 * Does nothing when index is already current. Example: going from 0 to 1 the first time adds
	 * page 1 with tag "1", attaches it and detaches page 0; going back only attaches 0 and
	 * detaches 1.
	 */
	private void switchFragment(int index) {
		if (currentIndex != index) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();

			// 不存在时先添加
			if (fm.findFragmentByTag(String.valueOf(index)) == null) {
				transaction.add(R.id.work_invite_frame, fragments.get(index), String.valueOf(index));
			}
			transaction.attach(fragments.get(index)).detach(fragments.get(currentIndex)).commitAllowingStateLoss();
			currentIndex = index;
		}
	}
	
	private void initViews(){
		backButton = (LinearLayout) findViewById(R.id.chance_left);
		tabGroup = (RadioGroup) findViewById(R.id.top_rg);
		tabGroup.setOnCheckedChangeListener(this);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WorkInviteActivity.this.finish();
			}
		});
	}
	
	/**
	 * Runs after super.onCreate, so fragments restored by the manager can be found by tag.
	 */
	private void initFragments(){
		fragments = new ArrayList<WorkInviteFragment>();
		
		fragments.add(WorkInviteFragment.newInstance(0));
		fragments.add(WorkInviteFragment.newInstance(1));
		// 重建时沿用已恢复的页，否则切换时会挂上从未添加的新实例
		for (int i = 0; i < fragments.size(); i++) {
			WorkInviteFragment restored = (WorkInviteFragment) getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
			if (restored != null)
				fragments.set(i, restored);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
			case R.id.rb1:
				switchFragment(0);
				break;
			case R.id.rb2:
				switchFragment(1);
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_invite);
		initViews();
		// Must come before the initial add so that fragments holds the instances to use.
		initFragments();
		// 重建时当前页已恢复，不再重复添加
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.work_invite_frame, 
				fragments.get(currentIndex), String.valueOf(currentIndex)).commitAllowingStateLoss();
	}
}
