/*
 * Shows a swipeable gallery of the photo paths passed in the launching intent, one
 * PhotoGalleryFragment per page, opening at the intent's position and keeping an "n/total" counter
 * in step with the selected page. toggleToolbar slides the toolbar up out of view or back by
 * animating its vertical translation, with a flag recording which state was last requested. The
 * menu's save item asks the fragment on the current page to save its photo. onCreate binds the
 * views before initViews, which reads them at once.
 */
package com.obnerio.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.obnerio.R;
import com.obnerio.fragments.PhotoGalleryFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoGalleryActivity extends AppCompatActivity {

    ViewPager viewPager;
    Toolbar toolBar;
    TextView photoNum;
    private PagerAdapter pagerAdapter;
    ArrayList<String> pathList;
    /**
     * Caches one fragment per page index so a page shown again reuses it; filled only in getItem,
     * so pages the pager restores after a rotation are not in it.
     */
    private HashMap<Integer, PhotoGalleryFragment> fragments = new HashMap<>();
    private int position = 0;
    private boolean toolbarVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);
        // Must come before initViews, which uses viewPager, toolBar and photoNum straight away.
        ButterKnife.inject(this);
        initViews();
    }

    private void initViews() {
        setSupportActionBar(toolBar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.alterdialog_tran_gray));
        // The intent must carry the "piclist" list; getCount and both counter updates call size on
        // it.
        pathList = (ArrayList<String>) getIntent().getSerializableExtra("piclist");
        position = getIntent().getIntExtra("position", 0);
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter so the start page exists; position is zero-based.
        viewPager.setCurrentItem(position);
        // Set here because the listener is added only afterward and so misses the start page; e.g.
        // position 2 of 5 paths shows "3/5".
        photoNum.setText((position + 1) + "/" + pathList.size());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The parameter shadows the field, which keeps the start index and is not updated
                // on swipes.
                photoNum.setText((position + 1) + "/" + pathList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void showToolbar() {
        animateToolbar(0);
    }

    private void hideToolbar() {
        // Hiding moves the toolbar up by its full height, e.g. a 56-pixel toolbar ends at -56.
        animateToolbar(-toolBar.getHeight());
    }

    // Animates the toolbar's vertical position to the given value, unless it is already there.
    private void animateToolbar(final float y) {
        float transY = ViewHelper.getTranslationY(toolBar);
        if (transY != y) {
            // Starts from the current translation, so a toggle during a running animation begins
            // where the toolbar is now.
            ValueAnimator animator = ValueAnimator.ofFloat(ViewHelper.getTranslationY(toolBar), y);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    ViewHelper.setTranslationY(toolBar, value);
                }
            });
            animator.start();
        }
    }

    public void toggleToolbar() {
        // The flag flips as soon as the animation is started, not when it ends.
        if (toolbarVisible) {
            hideToolbar();
            toolbarVisible = false;
        } else {
            toolbarVisible = true;
            showToolbar();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the one onOptionsItemSelected treats as save.
        MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, "保存");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == 1) {
            // The adapter also knows the pages it restored after a rotation without getItem.
            PhotoGalleryFragment fragment = (PhotoGalleryFragment) pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            fragment.savePhoto();
        }

        // Reached for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }


    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pathList.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Reuses the cached fragment for this index, but still sets the path each time so it
            // matches pathList.
            PhotoGalleryFragment galleryFragment = fragments.get(position);
            if (galleryFragment == null) {
                galleryFragment = new PhotoGalleryFragment();
                fragments.put(position, galleryFragment);
            }
            galleryFragment.setPhotoPath(pathList.get(position));
            return galleryFragment;
        }
    }
}
