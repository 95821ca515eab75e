/*
 * Tap listener for the zoomable photo: any tap asks the hosting activity, cast to
 * PhotoGalleryActivity, to toggle its toolbar, so the fragment must be hosted by that activity.
 */
package com.obnerio.fragments;

import android.view.View;

import com.obnerio.activitys.PhotoGalleryActivity;
import com.obnerio.photo.zoom.PhotoViewAttacher;

class PhotoGalleryFragment$1 implements PhotoViewAttacher.OnViewTapListener {
	final PhotoGalleryFragment fragment;

	PhotoGalleryFragment$1(PhotoGalleryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		PhotoGalleryActivity activity = (PhotoGalleryActivity) fragment.getActivity();
		activity.toggleToolbar();
	}
}
