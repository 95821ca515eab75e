/*
 * Pages through images full screen in one of two modes, picked from the launching intent. With an
 * "alldata" extra it runs as a picker: a check box tracks whether the shown image is in
 * pickedImages, and back or send returns that list under "data" with a "send" flag. With a
 * "piclist" extra it only views a list of image URLs, hides the picking controls and shows a
 * progress bar while the visible page loads. The pager adapter, the page listener and the click
 * listeners all read the shared mode and currentPosition fields.
 */
package com.obnerio.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.obnerio.R;
import com.obnerio.custom.PhotoView;
import com.obnerio.photo.zoom.ViewPagerFixed;
import com.obnerio.utils.StringUtils;

import java.util.ArrayList;

public class GalleryActivity extends Activity {
    private ViewPagerFixed pager;
    private GalleryPagerAdapter pageAdapter;
    CheckBox delCheckBox;

    private BitmapUtils bitmapUtils;

    private Intent intent;
    private Context context;
    private LinearLayout backLayout;
    private Button sendButton;
    private LinearLayout bottomLayout;

    ProgressBar progressBar;
    private TextView backText;
    private ArrayList<String> picList;

    /**
     * In picker mode pickedImages is the subset of allImages the user has checked; membership is
     * tested with contains and remove, so entries match by equals.
     */
    ArrayList<PhotoPickActivity.ImageInfo> pickedImages;
    ArrayList<PhotoPickActivity.ImageInfo> allImages;
    /**
     * Index of the page being shown, set in onPageSelected and read by the check box listener and
     * the image load callbacks.
     */
    int currentPosition = 0;

    public void onAllDataLoaded() {

    }

    private ArrayList<View> views = null;
    private int startPosition = 0;
    int mode = 1;//1picker模式,2放大模式

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_gallery);
        bitmapUtils = new BitmapUtils(this);
        context = this;
        backLayout = (LinearLayout) findViewById(R.id.gallery_back);
        progressBar = (ProgressBar) findViewById(R.id.gallery_pb);
        sendButton = (Button) findViewById(R.id.send_button);
        delCheckBox = (CheckBox) findViewById(R.id.gallery_del);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        backText = (TextView) findViewById(R.id.gallery_backtext);


        backLayout.setOnClickListener(new BackListener());
        sendButton.setOnClickListener(new GallerySendListener());
        delCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == false) {
                    // Unchecking drops the current image from the picked list; remove does nothing
                    // if the image was not there.
                    pickedImages.remove(allImages.get(currentPosition));
                } else if (!pickedImages.contains(allImages.get(currentPosition))) {
                    // also fired by setChecked in onPageSelected, so avoid adding twice
                    pickedImages.add(allImages.get(currentPosition));
                }
            }
        });


        intent = getIntent();


        pager = (ViewPagerFixed) findViewById(R.id.gallery01);
        pager.setOnPageChangeListener(pageListener);
        pager.setPageMargin(this.getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));
        // The extras set the mode before the adapter is created, because getCount and
        // instantiateItem read mode and the list it selects.
        if (intent.hasExtra("alldata")) {

            progressBar.setVisibility(View.GONE);
            mode = 1;
            startPosition = intent.getIntExtra("position", 0);
            pickedImages = (ArrayList<PhotoPickActivity.ImageInfo>) intent.getSerializableExtra("pickdata");
            allImages = (ArrayList<PhotoPickActivity.ImageInfo>) intent.getSerializableExtra("alldata");
            onAllDataLoaded();

        } else if (intent.hasExtra("piclist")) {
            mode = 2;
            bottomLayout.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            delCheckBox.setVisibility(View.GONE);
            backText.setText("返回");

            startPosition = intent.getIntExtra("position", 0);
            picList = (ArrayList<String>) intent.getSerializableExtra("piclist");
        }

        pageAdapter = new GalleryPagerAdapter();

        pager.setAdapter(pageAdapter);

        pager.setCurrentItem(startPosition);

    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            if (mode == 1) {
                // Syncs the check box with the new page; setChecked fires the listener only when
                // the state changes, and the listener's checks keep it from adding an entry twice
                // or removing one wrongly.
                if (pickedImages.contains(allImages.get(position))) {
                    delCheckBox.setChecked(true);
                } else {
                    delCheckBox.setChecked(false);
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the result to the current pickedImages with send false, and super still handles the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getIntent().putExtra("send", false);
            getIntent().putExtra("data", pickedImages);
            setResult(RESULT_OK, getIntent());
        }
        return super.onKeyDown(keyCode, event);
    }

    class GalleryPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public int getCount() {
            return mode == 1 ? allImages.size() : picList.size();
        }


        @Override
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the pager drop and rebuild every page whenever the data set is
            // reported as changed.
            return POSITION_NONE;


        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            PhotoView photo = new PhotoView(GalleryActivity.this);
            container.addView(photo);
            if (mode == 1) {
                // Picker paths are displayed with their first seven characters dropped.
                bitmapUtils.display(photo, allImages.get(position).path.substring(7));
            } else {
                // Viewer mode loads each URL with "b_" inserted by
                // StringUtils.insertAfterLastSlash, through a callback that drives the progress
                // bar.
                bitmapUtils.display(photo, StringUtils.insertAfterLastSlash(picList.get(position), "b_"),new BitmapLoadCallBack<PhotoView>() {
					
					@Override
					public void onLoading(PhotoView container, String uri, BitmapDisplayConfig config,
							long total, long current) {
	                    // Neighbouring pages are built before they are shown, so only the page
	                    // being shown may turn the progress bar on.
	                    if (currentPosition == position) {
	                        progressBar.setVisibility(View.VISIBLE);
	                    }
					}
					
					@Override
					public void onLoadFailed(PhotoView container, String uri, Drawable drawable) {}
					
					@Override
					public void onLoadCompleted(PhotoView container, String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
	                    if (currentPosition == position) {
	                        progressBar.setVisibility(View.GONE);
	                    }
	                    // With a custom callback the bitmap is set here rather than by
	                    // BitmapUtils.
	                    container.setImageBitmap(bitmap);
					}
				});
            }
            return photo;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private class BackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Viewer mode closes without a result; picker mode returns the picks with send false.
            if (mode == 2) {
                finish();
            } else if (mode == 1) {
                getIntent().putExtra("send", false);
                getIntent().putExtra("data", pickedImages);
                setResult(RESULT_OK, getIntent());
                finish();
            }

        }

    }


    private class GallerySendListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Send differs from back only in setting send to true.
            getIntent().putExtra("send", true);
            getIntent().putExtra("data", pickedImages);
            setResult(RESULT_OK, getIntent());
            finish();
        }

    }
}
