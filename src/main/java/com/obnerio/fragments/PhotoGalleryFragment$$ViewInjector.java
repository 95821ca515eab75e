/*
 * Binds and clears the two views of a PhotoGalleryFragment: inject looks up the photo view and
 * progress bar by id in the given source and stores them in the target's fields, and reset sets
 * those fields back to null, which the fragment calls when its view is destroyed.
 */
package com.obnerio.fragments;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.obnerio.R;
import com.obnerio.custom.PhotoView;

public class PhotoGalleryFragment$$ViewInjector<T extends com.obnerio.fragments.PhotoGalleryFragment> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.castView(finder.findRequiredView(source, R.id.photoView, "field 'photoView'"), R.id.photoView, "field 'photoView'");
        target.photoView = (PhotoView)view;

        view = finder.castView(finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'"), R.id.progressBar, "field 'progressBar'");
        target.progressBar = (ProgressBar)view;

    }

    @Override
    public void reset(T target) {
        target.photoView = null;
        target.progressBar = null;

    }
}
