/*
 * Hosts a bottom menu fragment and a three-page ViewPager, and keeps the two in step: menu
 * callbacks set the pager position, and pager swipes report the new position back to the menu. A
 * receiver registered for the activity's whole life either jumps to the third page or opens a
 * dialog that restarts PublishDynamicService in retry or remove mode. Tabs four and five leave the
 * pager, opening the logged-in user's home page or a bottom popup. On creation it also starts a
 * job-category load when StateUtil holds none.
 */
package com.obnerio;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;

import com.obnerio.activitys.ChooseJobAty;
import com.obnerio.activitys.UserHomeActivity;
import com.obnerio.custom.SelectPopupWindow;
import com.obnerio.fragments.DiscoveryFragment;
import com.obnerio.fragments.MainMessageFragment;
import com.obnerio.fragments.MainMeunFragment;
import com.obnerio.fragments.MainOpportunityFragment;
import com.obnerio.service.PublishDynamicService;
import com.obnerio.utils.StateUtil;

import java.util.ArrayList;

/**
 * 主界面：底部菜单 + 消息、机会、发现三页
 */
public class MainActivity extends BaseActivity implements MainMeunFragment.MainMenuCallBack {

	/**
	 * Handled by the receiver below by selecting pager position 2.
	 */
	public static String actionPagerItemChange = "com.obnerio.action.PAGER_ITEM_CHANGE";
	/**
	 * The receiver does not test for this action; every action other than actionPagerItemChange,
	 * this one included, opens the publish-failure dialog.
	 */
	public static String actionPublishDynamic = "com.obnerio.action.PUBLISH_DYNAMIC";

	private MainMeunFragment menuFragment;
	private ViewPager viewPager;
	private DiscoveryFragment discoveryFragment;
	/**
	 * Pager pages in order: position i shows fragments.get(i), so the tab callbacks' indices 0 to
	 * 2 depend on the add order in onCreate.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Registered in onCreate with both actions and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (actionPagerItemChange.equals(intent.getAction())) {
				onTab3Selected();
			} else {
				showPublishFailed();
			}
		}
	};

	/**
	 * Reads straight from the activity's fragments list, so that list must be filled before
	 * setAdapter is called.
	 */
	private class MainPagerAdapter extends FragmentPagerAdapter {
		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Kept in a field because onActivityResult forwards request code 15 to its listFragment.
		discoveryFragment = new DiscoveryFragment();
		fragments.add(new MainMessageFragment());
		fragments.add(new MainOpportunityFragment());
		fragments.add(discoveryFragment);
		viewPager = (ViewPager) findViewById(R.id.main_pager);
		// With three pages, a limit of 2 keeps every page alive whichever page is shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
		// Swipes move the menu highlight; menuFragment is assigned a few lines below, and this
		// listener relies on it being set before the first page change is reported.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				menuFragment.onPositionSelected(position);
			}
		});
		menuFragment = new MainMeunFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.main_menu_frame, menuFragment).commit();
		IntentFilter filter = new IntentFilter(actionPagerItemChange);
		filter.addAction(actionPublishDynamic);
		registerReceiver(receiver, filter);
		// Loads job categories only when StateUtil's cached list is null or empty.
		if (StateUtil.getCateTotalList() == null || StateUtil.getCateTotalList().size() <= 0) {
			ChooseJobAty.loadJobCategories(0);
		}
	}

	// 动态上传失败：重试或删除队尾的动态
	private void showPublishFailed() {
		// Both buttons start PublishDynamicService again with one boolean extra, "retry" or
		// "remove", and leave the outcome to the service.
		new AlertDialog.Builder(this).setMessage("动态发布失败")
				.setPositiveButton("重试", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startService(new Intent(MainActivity.this, PublishDynamicService.class).putExtra("retry", true));
					}
				}).setNegativeButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startService(new Intent(MainActivity.this, PublishDynamicService.class).putExtra("remove", true));
					}
				}).create().show();
	}

	@Override
	public void onTab1Selected() {
		// Tabs one to three map to pager positions 0, 1 and 2; when the page changes,
		// onPageSelected then updates the menu as well.
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onTab2Selected() {
		viewPager.setCurrentItem(1);
	}

	@Override
	public void onTab3Selected() {
		viewPager.setCurrentItem(2);
	}

	@Override
	public void onTab4Selected() {
		// Passes the login uid, so UserHomeActivity's equality check opens it as the user's own
		// page.
		Intent intent = new Intent(this, UserHomeActivity.class);
		intent.putExtra("userId", StateUtil.getLoginUid());
		startActivity(intent);
	}

	@Override
	public void onTab5Selected() {
		// The pager only supplies the window to attach to; BOTTOM gravity with zero offsets puts
		// the popup at the screen bottom.
		new SelectPopupWindow(this).showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从"我的"页返回时，底部菜单回到当前页
		menuFragment.onPositionSelected(viewPager.getCurrentItem());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 15 goes straight to the discovery fragment's list fragment and skips the
		// default dispatch; other codes take the normal path.
		if (requestCode == 15) {
			discoveryFragment.listFragment.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
