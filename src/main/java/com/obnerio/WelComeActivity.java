/*
 * Shows a three-page swipeable introduction with a row of indicator dots beneath it. initViews
 * creates the dots once, and the page-change listener recolours them so the current page's dot is
 * filled. The third page holds a button that marks the first run as done in StateUtil and moves on
 * to the login screen. That button is hidden when a user is already logged in, so the pages can
 * then only be browsed.
 */
package com.obnerio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obnerio.utils.StateUtil;

import java.util.ArrayList;

public class WelComeActivity extends BaseActivity {

	private ViewPager viewPager;
	private LinearLayout bannerLayout;

	/**
	 * Adds one ImageView per page to bannerLayout, with the first filled and the rest empty to
	 * match page 0, which is current at start; a count of zero or less adds nothing.
	 */
	private void addIndicatorDots(int count) {
		if (0 < count) {
			for (int i = 0; i < count; i++) {
				ImageView imageview = new ImageView(WelComeActivity.this);
				if (i == 0) {
					imageview.setBackgroundResource(R.drawable.banner_point_fill);
				} else {
					imageview.setBackgroundResource(R.drawable.banner_point_empty);
				}
				bannerLayout.addView(imageview);
			}

		}
	}

	/**
	 * Fills the dot at index and empties the others by walking the first count children of
	 * bannerLayout, and returns early when no dots have been added yet. Example: index 2 with
	 * count 3 gives empty, empty, filled.
	 */
	final void selectIndicator(int index, int count) {
		if (bannerLayout.getChildCount() == 0) {
			return;
		}
		int selected = index;
		if (index < 0 || count > count) {
			selected = 0;
		} else {
			selected = index;
		}
		for (int j = 0; j < count; j++) {
			if (selected == j) {
				bannerLayout.getChildAt(j).setBackgroundResource(R.drawable.banner_point_fill);
			} else {
				bannerLayout.getChildAt(j).setBackgroundResource(R.drawable.banner_point_empty);
			}
		}
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
		bannerLayout = (LinearLayout) findViewById(R.id.banner_linear);
		View view_1 = View.inflate(WelComeActivity.this, R.layout.splash_view_first, null);
		View view_2 = View.inflate(WelComeActivity.this, R.layout.splash_view_second, null);
		View view_3 = View.inflate(WelComeActivity.this, R.layout.splash_view_third, null);
		Button lijiButton = (Button) view_3.findViewById(R.id.lijitiyan);
		if (StateUtil.isLoggedIn()) {
			lijiButton.setVisibility(View.GONE);
		}
		lijiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StateUtil.setFirstTime();
				Intent intent = new Intent(WelComeActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// The three page views are built once and reused; the adapter adds and removes these same
		// instances instead of inflating new ones.
		final ArrayList<View> views = new ArrayList<View>();
		views.add(view_1);
		views.add(view_2);
		views.add(view_3);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// This works because instantiateItem returns the page View itself as the key
				// object.
				return view == object;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				selectIndicator(position, views.size());
			}
		});
		viewPager.setCurrentItem(0);
		// The dots are added after the adapter and the current item are set, and they start with
		// page 0 filled.
		addIndicatorDots(views.size());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initViews();
	}

}
