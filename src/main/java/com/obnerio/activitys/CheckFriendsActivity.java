/*
 * Add-friends screen that hosts a UserRecommendFragment under a header with scan and contacts
 * rows, plus a search box and a back button. One onClick handles all of these. Search and contacts
 * are started with request code 10, and an OK result refreshes the recommendation list. onCreate
 * sets RESULT_OK before anything else, so whoever opened this screen gets OK however it is closed.
 */
package com.obnerio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.obnerio.R;
import com.obnerio.fragments.BaseListFrag;
import com.obnerio.fragments.UserRecommendFragment;
import com.obnerio.model.UserFollowBean;

import java.util.ArrayList;

public class CheckFriendsActivity extends BaseInOutAty implements View.OnClickListener{

	private UserRecommendFragment recommendFragment;

	private void setupFragment() {
		
		recommendFragment = new UserRecommendFragment();
		// The callback supplies the header view, ignores item clicks and logs each loaded item's
		// isFollowed. That logging casts every item to UserFollowBean, so a list holding any other
		// type throws ClassCastException.
		recommendFragment.setCallBack(new BaseListFrag.CallBack() {

			@Override
			public View getHeaderView() {
				return createHeaderView();
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			}

			@Override
			public void onDataLoaded(ArrayList<Object> items) {
				for (int i = 0; i < items.size(); i++) {
					Log.i("baselistfrag", ""+((UserFollowBean)items.get(i)).isFollowed);
				}
			}
		});

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Uses add rather than replace on list_frag, and keeps a reference so onActivityResult can
		// refresh it.
		transaction.add(R.id.list_frag, recommendFragment);
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * Both header rows send their clicks to this activity's onClick, where their ids pick the
	 * action.
	 */
	final View createHeaderView() {
		View v = View.inflate(this, R.layout.user_follow_list_top_layout, null);
		v.findViewById(R.id.scan_layout).setOnClickListener(this);
		v.findViewById(R.id.contact_layout).setOnClickListener(this);
		return v;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10 && resultCode==RESULT_OK) {
			
			// Refreshes only once the fragment has built its adapter; an earlier result is
			// dropped.
			if(recommendFragment!=null&&recommendFragment.adapter!=null)
				recommendFragment.refresh(true);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set up front, so the caller sees RESULT_OK even after a plain back press.
		setResult(RESULT_OK);
		setContentView(R.layout.user_add_friend_layout);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.search_et).setOnClickListener(this);
		setupFragment();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.search_et:
			Intent intent = new Intent(this,SearchFriendsActivity.class);
			startActivityForResult(intent, 10);
			break;
		case R.id.scan_layout:
			// The scanner is started without a request code, so returning from it never refreshes
			// the list.
			startActivity(new Intent(this, CheckErweimaActivity.class));
			break;
		case R.id.contact_layout:
			startActivityForResult(new Intent(this, ContactFriendsActivity.class), 10);
			break;
		default:
			break;
		}
		
	}

}
