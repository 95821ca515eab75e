/*
 * Binds the gallery activity's pager, toolbar and photo counter to its fields by resource id
 * through ButterKnife's finder, casting each view to its field's type; reset sets the same three
 * fields back to null.
 */
package com.obnerio.activitys;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obnerio.R;

public class PhotoGalleryActivity$$ViewInjector<T extends com.obnerio.activitys.PhotoGalleryActivity> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup: when an id is absent, the quoted field description names the missing view
    // in the error.
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = (ViewPager) finder.castView(view, R.id.pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolBar'");
    target.toolBar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolBar'");
    view = finder.findRequiredView(source, R.id.photo_num, "field 'photoNum'");
    target.photoNum = (TextView) finder.castView(view, R.id.photo_num, "field 'photoNum'");
  }

  @Override public void reset(T target) {
    target.viewPager = null;
    target.toolBar = null;
    target.photoNum = null;
  }
}
