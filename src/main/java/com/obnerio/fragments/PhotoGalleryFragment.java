/*
 * Shows one photo by path in a zoomable view with a progress bar, and can save it. The path is set
 * before the view exists or restored from saved state; onCreateView then binds the views, creates
 * the bitmap loader and starts loading, so loadPhoto and savePhoto need the loader made there.
 * Taps toggle the host's toolbar; loading is cancelled in onDestroy and the bound views are
 * cleared in onDestroyView.
 */
package com.obnerio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.obnerio.R;
import com.obnerio.custom.PhotoView;
import com.obnerio.utils.FileUtils;
import com.obnerio.utils.ToastUtil;

import java.io.File;

public class PhotoGalleryFragment extends Fragment {

	PhotoView photoView;
	ProgressBar progressBar;
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	private String photoPath;

	public void loadPhoto() {
		bitmapUtils.display(photoView, photoPath, new PhotoGalleryFragment$2(this));
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public void savePhoto() {
		// Saving reads the copy in the loader's disk cache, so it only works once that path has
		// been cached; otherwise a failure toast is shown.
		File imgFile = bitmapUtils.getBitmapFileFromDiskCache(photoPath);
		if (null == imgFile)
			ToastUtil.showToast("保存失败！");
		else
			FileUtils.saveImage(imgFile.getAbsolutePath());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A path already set on the instance wins over the saved one.
		if (savedInstanceState != null && null == photoPath && savedInstanceState.containsKey("path"))
			photoPath = savedInstanceState.getString("path");
		View v = inflater.inflate(R.layout.pager_photo_gallery, null);
		ButterKnife.inject(this, v);
		httpUtils = new HttpUtils();
		bitmapUtils = new BitmapUtils(getActivity());
		loadPhoto();
		photoView.setOnViewTapListener(new PhotoGalleryFragment$1(this));
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A page restored but destroyed before its view was created has no loader yet.
		if (bitmapUtils != null)
			bitmapUtils.cancel();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The path is saved with or without a view, so a restored page always knows its photo.
		outState.putString("path", photoPath);
	}
}
