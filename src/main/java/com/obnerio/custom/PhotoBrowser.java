/*
 * Implements a ViewPager page-change listener whose three callbacks all do nothing, so attaching
 * it has no effect.
 */
package com.obnerio.custom;

import android.support.v4.view.ViewPager;

public class PhotoBrowser implements ViewPager.OnPageChangeListener {


    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
