/*
 * Builds a banner carousel: a layout half the screen width in height, holding a ViewPager and an
 * IndicatorView. The pager adapter reports Integer.MAX_VALUE pages and maps each position to a
 * banner by modulo, so paging never ends in either direction, and the banner list must be
 * non-empty. bindData sets the indicator count, jumps far into the page range and starts
 * AutoPlayRunnable, which steps one page every 5 seconds on the shared handler. Touching the pager
 * pauses auto-play and the optional SwipeRefreshLayout until the finger lifts.
 */
package com.obnerio.holder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.obnerio.R;
import com.obnerio.activitys.BannerThemeActivity;
import com.obnerio.activitys.UserHomeActivity;
import com.obnerio.activitys.WebViewActivity;
import com.obnerio.custom.IndicatorView;
import com.obnerio.model.BannerBean;
import com.obnerio.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Auto-playing banner carousel with a page indicator.
 */
public class HomePictureHolder extends BaseHolder<List<BannerBean>> implements
		ViewPager.OnPageChangeListener {
	/**
	 * Set in the constructor after createView has run, so it is still null there; only
	 * instantiateItem uses it.
	 */
	private BitmapUtils bitmapUtils;
	private ViewPager viewPager;
	private IndicatorView indicator;
	private BannerPagerAdapter pagerAdapter;
	private RelativeLayout layout;
	private Handler handler = new Handler();
	SwipeRefreshLayout refreshLayout = null;

	public HomePictureHolder(Context context) {
		super(context);
		bitmapUtils = new BitmapUtils(context);
	}

	public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
		this.refreshLayout = refreshLayout;
	}

	/**
	 * Theme 2 opens a web view and theme 1 a theme screen, both receiving the whole banner. Theme
	 * 3 opens a user page using recommend as the id, and any other theme does nothing.
	 */
	protected void openBanner(BannerBean banner) {
		if (banner.theme == 2) {
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("banner", banner);
			context.startActivity(intent);
		} else if (banner.theme == 1) {
			Intent intent = new Intent(context, BannerThemeActivity.class);
			intent.putExtra("banner", banner);
			context.startActivity(intent);
		} else if (banner.theme == 3) {
			Intent intent = new Intent(context, UserHomeActivity.class);
			intent.putExtra("userId", banner.recommend + "");
			context.startActivity(intent);
		}
	}

	@Override
	protected View createView() {
		layout = new RelativeLayout(context);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.getResources().getDisplayMetrics().widthPixels / 2);
		layout.setLayoutParams(layoutParams);
		viewPager = new ViewPager(context);
		RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		viewPager.setLayoutParams(pagerParams);
		pagerAdapter = new BannerPagerAdapter();
		viewPager.setAdapter(pagerAdapter);

		indicator = new IndicatorView(context);
		indicator.setInterval(5);
		indicator.setIndicatorDrawable(ViewUtils.getDrawable(R.drawable.indicator));
		RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorParams.setMargins(0, 0, 20, 20);
		indicator.setLayoutParams(indicatorParams);
		indicator.setSelection(0);
		viewPager.setOnPageChangeListener(this);
		layout.addView(viewPager);
		layout.addView(indicator);
		// This runs from the BaseHolder constructor. The autoPlay field has no initializer, so the
		// value set here survives, but adding one would overwrite it.
		autoPlay = new AutoPlayRunnable();

		// Pause auto-play and pull-to-refresh while the user drags the banner
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down or move pauses, while up or cancel resumes and re-enables refresh.
				// Returning false leaves the event for the pager to scroll.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_MOVE) {
					if (refreshLayout != null && refreshLayout.isEnabled()) {
						refreshLayout.setEnabled(false);
					}
					autoPlay.stop();
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					autoPlay.start();
					if (refreshLayout != null) {
						refreshLayout.setEnabled(true);
					}
				}
				return false;
			}
		});

		return layout;
	}

	public AutoPlayRunnable autoPlay;

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// With 3 banners, page 3001 selects indicator position 1.
		indicator.setSelection(position % getData().size());
	}

	@Override
	public void bindData() {

		List<BannerBean> banners = getData();
		indicator.setCount(banners.size());
		// Start far from position 0 so the pager can be swiped in both directions
		viewPager.setCurrentItem(banners.size() * 1000, false);
		// The playing flag makes repeated binds post only one callback.
		autoPlay.start();
	}

	/**
	 * Steps the pager while playing is true. start removes any pending post before posting, so
	 * only one is queued at a time, and stop removes it.
	 */
	public class AutoPlayRunnable implements Runnable {
		private int delayMillis = 5000;
		private boolean playing = false;

		public void start() {
			if (!playing) {
				playing = true;
				handler.removeCallbacks(this);
				handler.postDelayed(this, delayMillis);
			}
		}

		public void stop() {
			if (playing) {
				handler.removeCallbacks(this);
				playing = false;
			}
		}

		@Override
		public void run() {
			if (playing) {
				handler.removeCallbacks(this);
				int index = viewPager.getCurrentItem();
				// Advancing one page and reposting keeps a 5000 ms cycle until stop clears the
				// pending post.
				viewPager.setCurrentItem(index + 1, true);
				handler.postDelayed(this, delayMillis);
			}
		}
	}

	/**
	 * Keeps ImageViews from destroyed pages in views and reuses them for new pages.
	 */
	class BannerPagerAdapter extends PagerAdapter {

		List<ImageView> views = new ArrayList<ImageView>();

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object != null && object instanceof ImageView) {
				ImageView view = (ImageView) object;
				container.removeView(view);
				views.add(view);
			}
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView view;
			if (views.size() > 0) {
				view = views.remove(0);
			} else {
				view = new ImageView(context);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			// The listener is set on every call because a reused view still holds the one bound to
			// its old position.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openBanner(getData().get(position % getData().size()));
				}
			});
			int index = position % getData().size();
			String url = getData().get(index).img_url;
			bitmapUtils.display(view, url);
			// The page's key object is the view itself, which is what isViewFromObject compares by
			// identity.
			container.addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
