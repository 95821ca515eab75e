/*
 * Opens a source chooser on first creation, then launches either the camera, which writes to a Uri
 * from CameraPhotoUtil, or an image content picker. The returned image is read twice, once for
 * bounds and once as a downsampled bitmap, and its pixels are passed to zxing's MultiFormatReader.
 * A non-OK result, any exception or a null text all end the activity as cancelled.
 */
package com.obnerio.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.utils.CameraPhotoUtil;
import com.obnerio.utils.ToastUtil;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码识别：拍照或从相册选图，用 zxing 解码，以 extras "result" 返回文本；未识别到则取消。
 */
public class MipcaActivityCapture extends BaseActivity {
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;
	/**
	 * Set just before the camera starts and read back in onActivityResult, because with
	 * EXTRA_OUTPUT the photo is written to this Uri and not returned in the result intent.
	 */
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mipca_capture);
		// Skipped when the activity is recreated from saved state, so a second chooser does not
		// appear over a pending result.
		if (savedInstanceState == null) {
			chooseSource();
		}
	}

	private void chooseSource() {
		new AlertDialog.Builder(this).setTitle("扫描二维码")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						if (which == 0) {
							intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							photoUri = CameraPhotoUtil.createImageUri();
							intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						} else {
							intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
						}
						// Item 0 is the camera; the request code tells onActivityResult where to
						// read the image from.
						startActivityForResult(intent, which == 0 ? REQUEST_CAMERA : REQUEST_ALBUM);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Dismissing the chooser with back finishes the activity as cancelled.
						setResult(RESULT_CANCELED);
						finish();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		String text = null;
		try {
			// Camera results are read from photoUri and album results from the returned intent's
			// data Uri. Any exception, including zxing's NotFoundException when no code is found,
			// leaves text null.
			text = decode(requestCode == REQUEST_CAMERA ? photoUri : data.getData());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (text == null) {
			ToastUtil.showToast("未识别到二维码");
			setResult(RESULT_CANCELED);
		} else {
			Intent intent = new Intent();
			intent.putExtra("result", text);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	private String decode(Uri uri) throws Exception {
		// 大图先按边长缩到 1024 左右再解码
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		// The sample size is the long side divided by 1024, with a minimum of 1. A 4000×3000 photo
		// gives 3, and a 900-pixel image gives 1.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
		options.inJustDecodeBounds = false;
		in = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Holds width*height ARGB ints in row order for the sampled bitmap, the layout that
		// RGBLuminanceSource takes.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width,
				height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER makes zxing search more thoroughly at some cost in speed.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		return new MultiFormatReader().decode(binaryBitmap, hints).getText();
	}
}
