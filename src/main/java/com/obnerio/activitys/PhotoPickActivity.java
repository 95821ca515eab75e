/*
 * Lists every MediaStore image, newest first, in a grid where each cell shows the image and
 * whether it is picked. The picked list starts from the caller's "pickdata" extra, so earlier
 * choices stay checked. Taps toggle membership up to MAX_PICK, and done returns that list.
 * Membership tests depend on ImageInfo comparing equal by path.
 */
package com.obnerio.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 多图选择：列出相册图片，最多选9张，完成时返回"data"
 */
public class PhotoPickActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Equality and hash use only path, so an entry passed in through pickdata matches the freshly
	 * loaded entry for the same file.
	 */
	public static class ImageInfo implements Serializable {
		// "file://" + 绝对路径
		public String path;

		@Override
		public boolean equals(Object o) {
			// TextUtils.equals also counts two null paths as equal.
			return o instanceof ImageInfo && TextUtils.equals(path, ((ImageInfo) o).path);
		}

		@Override
		public int hashCode() {
			return path == null ? 0 : path.hashCode();
		}
	}

	static final int MAX_PICK = 9;
	ArrayList<ImageInfo> allImages = new ArrayList<ImageInfo>();
	ArrayList<ImageInfo> pickedImages;
	private BitmapUtils bitmapUtils;
	private PickAdapter adapter;
	private TextView doneText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_pick);
		// Unchecked cast of the caller's list; when the extra is missing, an empty list is used.
		pickedImages = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("pickdata");
		if (pickedImages == null) {
			pickedImages = new ArrayList<ImageInfo>();
		}
		bitmapUtils = new BitmapUtils(this);
		doneText = (TextView) findViewById(R.id.photo_pick_done);
		doneText.setOnClickListener(this);
		findViewById(R.id.photo_pick_cancel).setOnClickListener(this);
		loadImages();
		GridView grid = (GridView) findViewById(R.id.photo_pick_grid);
		adapter = new PickAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageInfo info = allImages.get(position);
				// Tapping a picked image removes it even at the limit; only adding a tenth image
				// is refused.
				if (pickedImages.contains(info)) {
					pickedImages.remove(info);
				} else if (pickedImages.size() >= MAX_PICK) {
					ToastUtil.showToast("最多选择" + MAX_PICK + "张图片");
					return;
				} else {
					pickedImages.add(info);
				}
				// Redraws every cell so the tapped cell's check box shows the new state.
				adapter.notifyDataSetChanged();
				updateDoneText();
			}
		});
		updateDoneText();
	}

	// 相册图片，最新的在前
	private void loadImages() {
		// Reads only the DATA column, which holds the file path; a null cursor leaves the grid
		// empty.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			ImageInfo info = new ImageInfo();
			info.path = "file://" + cursor.getString(0);
			allImages.add(info);
		}
		cursor.close();
	}

	private void updateDoneText() {
		doneText.setText("完成(" + pickedImages.size() + "/" + MAX_PICK + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_pick_done:
			Intent data = new Intent();
			// Returns the whole picked list, including entries that came in through pickdata.
			data.putExtra("data", pickedImages);
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.photo_pick_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	class PickAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return allImages.size();
		}

		@Override
		public Object getItem(int position) {
			return allImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are recycled, so both the image and the check state are set on every call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.photo_pick_item, parent, false);
			}
			ImageInfo info = allImages.get(position);
			bitmapUtils.display(convertView.findViewById(R.id.photo_pick_img), info.path.substring(7));
			((CheckBox) convertView.findViewById(R.id.photo_pick_check)).setChecked(pickedImages.contains(info));
			return convertView;
		}
	}
}
