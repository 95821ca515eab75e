/*
 * A ViewPager whose touch-interception override passes every event straight to ViewPager, so it
 * behaves exactly like the base pager.
 */
package com.obnerio.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BannerViewpager extends ViewPager {

    public BannerViewpager(Context context) {
        super(context);
    }

    public BannerViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning the base result keeps ViewPager's normal swipe-versus-child-touch decision.
        return super.onInterceptTouchEvent(ev);
    }
}
