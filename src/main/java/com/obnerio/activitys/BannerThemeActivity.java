/*
 * Shows one banner topic by hosting a BannerThemeFragment for a BannerBean, with a share button
 * and a back button. onCreate wires the views first and only then sets `banner`, from saved state
 * if there is any and otherwise from the launch intent's "banner" extra. The share click reads
 * `banner` later, when the user taps. onSaveInstanceState writes `banner` back under the same key,
 * so a recreated screen shows the same topic without the intent.
 */
package com.obnerio.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.fragments.BannerThemeFragment;
import com.obnerio.global.Config;
import com.obnerio.model.BannerBean;
import com.obnerio.utils.ShareUtils;

public class BannerThemeActivity extends BaseActivity {
	private LinearLayout chanceLeft;
	BannerBean banner;
	
	/**
	 * Replaces whatever sits in banner_theme_frame. commitAllowingStateLoss lets the commit go
	 * through even after state has been saved. Any exception is only printed, so the frame can
	 * stay empty.
	 */
	private void showThemeFragment(BannerBean banner) {

		try {
			FragmentManager manager = getSupportFragmentManager();
			BannerThemeFragment detailFragment = BannerThemeFragment.newInstance(banner);
			manager.beginTransaction()
					.replace(R.id.banner_theme_frame, detailFragment)
					.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initViews(){
		chanceLeft = (LinearLayout) findViewById(R.id.chance_left);
		findViewById(R.id.more_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share URL embeds the banner id, and the image path is reset to null first so
				// an earlier share's picture is not reused.
				String shareUrl = Config.baseUrl + "/zt.php?id=" + banner.id;
				ShareUtils.shareImagePath = null;
				try {
					// Any failure resolving the cached image file is caught, so the share still
					// goes ahead, without a picture.
					ShareUtils.shareImagePath = new BitmapUtils(BannerThemeActivity.this).getBitmapFileFromDiskCache(banner.img_url).getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ShareUtils.shareTitle = banner.title;
				ShareUtils.shareText = "演艺专题更多机会等你来报名";
				ShareUtils.shareUrl = shareUrl;
				ShareUtils.share(BannerThemeActivity.this, false, false,null);
			}
		});
		// 返回
		chanceLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner_theme);
		initViews();
		// Saved state takes priority, so after recreation the intent extra is not read again.
		if(savedInstanceState!=null){
			banner = (BannerBean) savedInstanceState.getSerializable("banner");
		}else{
			banner = (BannerBean) getIntent().getSerializableExtra("banner");
		}
		showThemeFragment(banner);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("banner", banner);
		super.onSaveInstanceState(outState);
	}
}
