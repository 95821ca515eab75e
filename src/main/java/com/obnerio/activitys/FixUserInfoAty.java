/*
 * Shows the signed-in user's profile and lets them change one field at a time, posting each change
 * to the server at once. A row click opens an editor screen, a dialog or a camera-and-crop flow.
 * onActivityResult or a dialog callback then writes the new value into the user object and calls
 * updateUserInfo with a field code, and only that field is sent. All methods share the user
 * object: it is read from StateUtil, replaced by a fresh server copy unless an edit came first,
 * stored on success and in onPause, and reloaded from storage when an update fails. The launching
 * intent's type extra decides which title and rows are shown.
 */
package com.obnerio.activitys;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.R;
import com.obnerio.custom.SelectPicPopupWindow;
import com.obnerio.global.Config;
import com.obnerio.model.BaseBean;
import com.obnerio.model.User;
import com.obnerio.utils.CameraPhotoUtil;
import com.obnerio.utils.FileUtils;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FixUserInfoAty extends BaseInOutAty implements View.OnClickListener, DialogInterface.OnClickListener {
	private ImageView headImage;
	private TextView sexView, jobView, birthdayView, heightView, weightView,
			realNameView;
	private TextView nicknameView, wei3View, qqView, tagView, phoneView;
	
	private TextView jobLabelView;

	/**
	 * Shared profile being shown and edited; refreshViews fills it from StateUtil when it is null,
	 * so every later method can read it without a null check.
	 */
	User user;
	/**
	 * Set by the first updateUserInfo call so that a slower getUserBaseInfo reply cannot overwrite
	 * values the user has already changed.
	 */
	private boolean edited;
	private BitmapUtils bitmapUtils;
	private SelectPicPopupWindow popupWindow;
	private ProgressDialog progressDialog;

	/**
	 * The crop step reads back photoUri, the camera or picked source, and cropOutputUri, the
	 * cropped file; photoPath is that file's path, which updateUserInfo uploads for field code 9.
	 */
	private String photoPath;
	private Uri photoUri;
	private Uri cropOutputUri;

	/**
	 * Taking and picking a photo both use cameraRequestCode, so onActivityResult treats either
	 * result as the image to crop.
	 */
	private final int cameraRequestCode = 1005;
	private final int cropRequestCode = 1006;

	/**
	 * setupTitle reads it from the launching intent and onClick checks it; onActivityResult
	 * overwrites it with the field code of each text edit returned under request code 10.
	 */
	private int type = 0;

	/**
	 * Field codes: 2 nickname, 3 height, 4 weight, 5 the three girths, 6 QQ, 7 sex, 8 birthday, 9
	 * photo file, 10 job, 11 tag, 12 real name, 13 label. Any other code posts only act and token.
	 * Callers must write the new value into user first, because the request is built from user.
	 */
	private void updateUserInfo(final int type) {
		edited = true;
		final ProgressDialog progDialog = new ProgressDialog(this);
		progDialog.setMessage("正在加载...");
		progDialog.show();

		RequestParams params = new RequestParams();
		params.addBodyParameter("act", "editMemInfo");
		params.addBodyParameter("token", StateUtil.getTicket());

		// Exactly one field group is added per call, so the server changes only that field; code 5
		// sends three values together.
		switch (type) {
		case 2:
			params.addBodyParameter("nickName", user.nickName);
			break;
		case 3:
			params.addBodyParameter("shengao", String.valueOf(user.height));
			break;
		case 4:
			params.addBodyParameter("tizhong", String.valueOf(user.weight));
			break;
		case 5:
			params.addBodyParameter("xiongwei", String.valueOf(user.wei1));
			params.addBodyParameter("yaowei", String.valueOf(user.wei2));
			params.addBodyParameter("tunwei", String.valueOf(user.wei3));
			break;
		case 6:
			params.addBodyParameter("im_qq", user.qq);
			break;
		case 7:
			params.addBodyParameter("sex", String.valueOf(user.sex));
			break;
		case 8:
			params.addBodyParameter("birthday", String.valueOf(user.birthday));
			break;
		case 9:
			// Sent as a multipart file upload built from the cropped image path, not as a text
			// value.
			params.addBodyParameter("photoUrl", new File(photoPath));
			break;
		case 10:
			// 职业
			params.addBodyParameter("cate_id", user.jobType);
			break;
		case 11:
			// 特长
			params.addBodyParameter("techang", user.tag);
			break;
		case 12:
			params.addBodyParameter("real_name", user.relaName);
			break;
		case 13:
			params.addBodyParameter("userlabel", user.userlabel);
			break;
		}

		// The new value is shown before the server answers; onFailure puts the stored values back
		// if it is refused.
		refreshViews();

		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 keeps HttpUtils from answering from its cache, so every edit really
		// reaches the server.
		httpUtils.configCurrentHttpCacheExpiry(0L);
		httpUtils.send(HttpRequest.HttpMethod.POST, Config.baseUrl
				+ "/soaapi/v1/soap/user.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A refused change (a non-zero statusCode) counts as a failure.
						if (JSONUtil.gson.fromJson(responseInfo.result, BaseBean.class).statusCode != 0) {
							onFailure(null, responseInfo.result);
							return;
						}
						// The stored copy changes only here, after the server has accepted the
						// change.
						StateUtil.saveUser(user);
						
						ToastUtil.showToast("修改成功！");

						// The caller receives the edited user together with RESULT_OK, replacing
						// the result code 1 set in onCreate.
						setResult(RESULT_OK,
								new Intent().putExtra("user", user));

						progDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progDialog.dismiss();
						ToastUtil.showToast("修改失败！");
						// The screen goes back to the stored user, which holds only accepted changes.
						user = StateUtil.getUser();
						refreshViews();
					}
				});

	}

	/**
	 * Asks the system crop activity for a square (1:1) image scaled to w by h. The image is
	 * written to targetUri and return-data is false, so the result is read from that file rather
	 * than from the result intent.
	 */
	private void cropImage(Uri oriUri, Uri targetUri, int w, int h,
			int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(oriUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", w);
		intent.putExtra("outputY", h);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 去黑边
		intent.putExtra(MediaStore.EXTRA_OUTPUT, targetUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	private void bindViews() {
		headImage = (ImageView) findViewById(R.id.head);
		nicknameView = (TextView) findViewById(R.id.nickname);

		realNameView = (TextView) findViewById(R.id.real_name);

		sexView = (TextView) findViewById(R.id.sex);
		jobView = (TextView) findViewById(R.id.job);
		birthdayView = (TextView) findViewById(R.id.birthday);
		heightView = (TextView) findViewById(R.id.height);
		weightView = (TextView) findViewById(R.id.weight);
		wei3View = (TextView) findViewById(R.id.wei3);
		tagView = (TextView) findViewById(R.id.tag);
		qqView = (TextView) findViewById(R.id.qq);
		phoneView = (TextView) findViewById(R.id.phone);
		jobLabelView = (TextView)findViewById(R.id.joblabel);
	}

	/**
	 * Must run before the first refreshViews, because it creates the bitmapUtils used to show the
	 * head image.
	 */
	private void setupTitle() {
		bitmapUtils = new BitmapUtils(this);
		// Defaults to 1 (the plain profile screen) when no type extra is given.
		type = getIntent().getIntExtra("type", 1);

		// Type 0 is step 2 of 3 and hides the head, nickname and job rows. Type 1 hides the step
		// text and the right button. Type 2 is step 1 of 3 and hides height, weight, girths and
		// QQ. Any other value leaves the layout unchanged.
		if (type == 0) {
			((TextView) findViewById(R.id.top_text1)).setText("填写资料");
			((TextView) findViewById(R.id.top_text2)).setText("（2/3步）");
			findViewById(R.id.head_layout).setVisibility(View.GONE);
			findViewById(R.id.nickname_layout).setVisibility(View.GONE);
			findViewById(R.id.job_layout).setVisibility(View.GONE);
		} else if (type == 1) {
			((TextView) findViewById(R.id.top_text1)).setText("个人信息");
			((TextView) findViewById(R.id.top_text2))
					.setVisibility(View.GONE);
			findViewById(R.id.right_btn).setVisibility(View.GONE);
		} else if (type == 2) {
			((TextView) findViewById(R.id.top_text1)).setText("确认基本信息");
			((TextView) findViewById(R.id.top_text2)).setText("（1/3步）");
			findViewById(R.id.height_layout).setVisibility(View.GONE);
			findViewById(R.id.weight_layout).setVisibility(View.GONE);
			findViewById(R.id.wei3_layout).setVisibility(View.GONE);
			findViewById(R.id.qq_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Reads user.id, so user must already be set, which refreshViews does in onCreate. A good
	 * reply replaces the whole user object, unless an edit was made before it came. A reply that
	 * fails to parse is ignored and the cached user stays on screen.
	 */
	private void loadUserInfo() {
		HttpUtils utils = new HttpUtils();
		utils.configCurrentHttpCacheExpiry(0L);
		String url = Config.baseUrl
				+ "/soaapi/v1/soap/user.php?act=getUserBaseInfo&userId=" + user.id
				+ "&token=" + StateUtil.getTicket();
		// log the request without the token
		Log.i(FixUserInfoAty.class.getSimpleName(),
				url.substring(0, url.indexOf("&token=")));
		utils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Once an edit has been made, the server copy is older than the local one
						// and is dropped.
						if (edited)
							return;
						try {
							user = JSONUtil.gson.fromJson(responseInfo.result,
									User.class);

							refreshViews();
						} catch (Exception e) {

						}
					}
				});
	}

	/**
	 * Checks fields in a fixed order and toasts only the first one missing. Sex must be 1 or 2 and
	 * birthday must be above 0; it returns true only when all six pass.
	 */
	private boolean checkUserInfoComplete() {
		if (TextUtils.isEmpty(user.photoUrl)) {
			ToastUtil.showToast("请上传头像");
		} else if (TextUtils.isEmpty(user.nickName)) {
			ToastUtil.showToast("请填写艺名");
		} else if (TextUtils.isEmpty(user.jobName)) {
			ToastUtil.showToast("请选择职业");
		} else if (TextUtils.isEmpty(user.relaName)) {
			ToastUtil.showToast("请填写姓名");
		} else if (user.sex != 1 && user.sex != 2) {
			ToastUtil.showToast("请选择性别");
		} else if (user.birthday <= 0) {
			ToastUtil.showToast("请选择生日");
		} else {
			return true;
		}

		return false;
	}

	private void setClickListeners() {
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);
		findViewById(R.id.head_layout).setOnClickListener(this);
		findViewById(R.id.nickname_layout).setOnClickListener(this);
		findViewById(R.id.job_layout).setOnClickListener(this);
		findViewById(R.id.real_name_layout).setOnClickListener(this);
		findViewById(R.id.sex_layout).setOnClickListener(this);
		findViewById(R.id.birthday_layout).setOnClickListener(this);
		findViewById(R.id.height_layout).setOnClickListener(this);
		findViewById(R.id.weight_layout).setOnClickListener(this);
		findViewById(R.id.wei3_layout).setOnClickListener(this);
		findViewById(R.id.qq_layout).setOnClickListener(this);
		findViewById(R.id.joblabel_layout).setOnClickListener(this);
	}

	/* 更新界面信息 */
	void refreshViews() {
		// Everything sits in one try block, so an exception on one field leaves the rows after it
		// showing their old text.
		try {
			if (user == null)
				user = StateUtil.getUser();

			BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
			displayConfig.setLoadFailedDrawable(getResources().getDrawable(
					R.drawable.icon_cat));

			// Limits the decoded head bitmap to 50 by 50 pixels; if loading fails, icon_cat is
			// shown.
			displayConfig.setBitmapMaxSize(new BitmapSize(50, 50));
			bitmapUtils.display(headImage, user.photoUrl,
					displayConfig);

			nicknameView.setText(user.nickName);

			if (user.relaName == null || user.relaName.length() == 0) {
				realNameView.setText(getString(R.string.user_info_fix_not));
			} else {
				realNameView.setText(user.relaName);
			}

			// These two checks together cover both cases: a non-empty job name is shown, otherwise
			// the placeholder.
			if (user.jobName != null && user.jobName.length() != 0) {
				jobView.setText(user.jobName);
			}

			if (user.jobName == null || user.jobName.length() == 0) {
				jobView.setText(getString(R.string.user_info_fix_not));
			}

			// Sex 1 shows 男 and 2 shows 女; a positive value other than these shows an empty string
			// instead of the placeholder.
			if (user.sex <= 0) {
				sexView.setText(getString(R.string.user_info_fix_not));
			} else {
				sexView.setText(user.sex == 2 ? "女" : user.sex == 1 ? "男" : "");
			}

			if (user.birthday <= 0) {
				birthdayView.setText(getString(R.string.user_info_fix_not));
			} else {
				birthdayView.setText(new SimpleDateFormat("yyyy年MM月dd日")
						.format(new Date(user.birthday)));
			}

			if (user.height <= 0) {
				heightView.setText(getString(R.string.user_info_fix_not));
			} else {
				heightView.setText(user.height + "cm");
			}

			if (user.weight <= 0) {
				weightView.setText(getString(R.string.user_info_fix_not));
			} else {
				weightView.setText(user.weight + "kg");
			}

			// Only wei1 decides whether the placeholder appears; for example wei1 88, wei2 60,
			// wei3 90 shows "88cm-60cm-90cm".
			if (user.wei1 <= 0) {
				wei3View.setText(getString(R.string.user_info_fix_not));
			} else {
				wei3View.setText(user.wei1 + "cm-" + user.wei2 + "cm-"
						+ user.wei3 + "cm");
			}

			// A QQ value of "0" is treated the same as an unset one.
			if (TextUtils.isEmpty(user.qq) || user.qq.equals("0")) {
				qqView.setText(getString(R.string.user_info_fix_not));
			} else {
				qqView.setText(user.qq);
			}

			phoneView.setText(TextUtils.isEmpty(user.phoneNum) ? "未填写"
					: user.phoneNum);
			
			jobLabelView.setText(TextUtils.isEmpty(user.userlabel) ? "未填写" : user.userlabel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 显示日期选择器 */
	private void showBirthdayPicker() {
		// With no birthday set, the picker opens at 1 February 2015, because month is the
		// zero-based index used by Calendar and DatePickerDialog.
		Calendar calendar = null;
		int day = 1;
		int year = 2015;// 默认显示2015年
		int month = 1;

		if (user.birthday != 0) {
			calendar = Calendar.getInstance();
			calendar.setTimeInMillis(user.birthday);

			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}

		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The calendar starts at the current moment, so the stored birthday
						// milliseconds keep the time of day at which the date was picked.
						Calendar calendar = Calendar.getInstance();
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						user.birthday = (calendar.getTimeInMillis());

						updateUserInfo(8);
					}
				}, year, month, day);

		dialog.show();
	}

	/**
	 * The camera writes the full image to photoUri, which onActivityResult later hands to
	 * cropImage.
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		photoUri = CameraPhotoUtil.createImageUri();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, cameraRequestCode);
	}

	/**
	 * The gallery result carries the chosen image in data.getData(), which replaces photoUri
	 * before cropping.
	 */
	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, cameraRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 111 is the PerAuthoID2Aty screen started by the right button; when it succeeds,
		// this screen also closes with RESULT_OK.
		if (requestCode == 111
				&& resultCode == RESULT_OK) {
			/*
			 * 如果认证完成 直接finish
			 */
			setResult(RESULT_OK);
			finish();
		} else if (requestCode == cameraRequestCode) {
			// 打开照相机，编辑图片
			if (resultCode == RESULT_OK) {
				// A gallery pick returns its URI here, while the camera returns no data URI and
				// photoUri from takePhoto is kept.
				if (data != null && data.getData() != null) {
					photoUri = data.getData();
				}

				// Each crop gets a new output URI, so a later crop does not overwrite an earlier
				// file.
				cropOutputUri = CameraPhotoUtil.createImageUri();

				cropImage(photoUri, cropOutputUri, 1000, 1000, cropRequestCode);
			}
		} else if (requestCode == cropRequestCode) {
			// 裁切图片完成
			if (resultCode == RESULT_OK) {
				try {
					// If the path cannot be resolved, the exception is swallowed and nothing is
					// uploaded.
					photoPath = FileUtils.getPathFromUri(this,
							cropOutputUri);
					user.photoUrl = photoPath;
					updateUserInfo(9);
				} catch (Exception e) {

				}
			}
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			user.jobType = data.getStringExtra("resultIds");
			user.jobName = data.getStringExtra("resultName");
			updateUserInfo(10);
		}

		// Request 10 is the shared text editor; the returned type extra says which field result1
		// to result3 belong to, and the same code is then passed to updateUserInfo.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			type = data.getIntExtra("type", 0);

			switch (type) {
			case 2:
				user.nickName = data.getStringExtra("result1");
				break;
			case 3:
				// Text that is not a number stores 0, which refreshViews then shows as the
				// placeholder.
				try {
					user.height = Integer.parseInt(data
							.getStringExtra("result1"));
				} catch (Exception e) {
					user.height = 0;
				}
				break;
			case 4:
				try {
					user.weight = Integer.parseInt(data
							.getStringExtra("result1"));
				} catch (Exception e) {
					user.weight = 0;
				}
				break;
			case 5:
				// Values are parsed one by one, so for result1 "88" and result2 "x", wei1 becomes
				// 88 while wei2 and wei3 keep their old values.
				try {
					user.wei1 = Integer.parseInt(data.getStringExtra("result1"));
					user.wei2 = Integer.parseInt(data.getStringExtra("result2"));
					user.wei3 = Integer.parseInt(data.getStringExtra("result3"));
				} catch (Exception e) {
				}
				break;
			case 6:
				user.qq = data.getStringExtra("result1");
				break;
			case 11:
				user.tag = data.getStringExtra("result1");
				break;
			case 12:
				user.relaName = data.getStringExtra("result1");
				break;
			
			case 13:
				user.userlabel = data.getStringExtra("result1");
				break;
			}
			updateUserInfo(type);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Item 0 is 男 (sex 1) and every other choice is 女 (sex 2), matching the order of the list
		// built in onClick.
		if (which == 0) {
			user.sex = 1;
		} else
			user.sex = 2;

		updateUserInfo(7);
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_btn:
			if (!NetCheckUtil.isNetworkAvailable()) {
				ToastUtil.showToast(R.string.net_no);
				break;
			}

			if (type == 2) {
				checkUserInfoComplete();
			}
			startActivityForResult(new Intent(this,
					PerAuthoID2Aty.class), 111);
			break;
		case R.id.height_layout: {
			if (!NetCheckUtil.isNetworkAvailable()) {
				ToastUtil.showToast(R.string.net_no);
				break;
			}

			Intent intent = new Intent(FixUserInfoAty.this,
					FixTextAty.class);
			intent.putExtra("top", "身高");
			intent.putExtra("type", 3);
			intent.putExtra("hide1", String.valueOf(user.height));
			startActivityForResult(intent, 10);
			break;
		}
		case R.id.head_layout:
			if (!NetCheckUtil.isNetworkAvailable()) {
				ToastUtil.showToast(R.string.net_no);
				break;
			}

			// The popup gets this activity as its click listener, so its photo buttons arrive back
			// in onClick as btn_take_photo and btn_pick_photo.
			popupWindow = new SelectPicPopupWindow(this, this);
			popupWindow.showAtLocation((View) findViewById(R.id.root_layout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// Reached only from the popup, which head_layout creates, so popupWindow is set by then.
		case R.id.btn_take_photo:
			takePhoto();

			popupWindow.dismiss();
			break;
		case R.id.btn_pick_photo:
			pickPhoto();

			popupWindow.dismiss();
			break;
		case R.id.weight_layout:
			if (!NetCheckUtil.isNetworkAvailable()) {
				ToastUtil.showToast(R.string.net_no);
				break;
			}

			Intent intent = new Intent(FixUserInfoAty.this,
					FixTextAty.class);
			intent.putExtra("top", "体重");
			intent.putExtra("type", 4);
			intent.putExtra("hide1", String.valueOf(user.weight));
			startActivityForResult(intent, 10);
			break;
		case R.id.wei3_layout: {
			if (!NetCheckUtil.isNetworkAvailable()) {
				ToastUtil.showToast(R.string.net_no);
				break;
			}

			Intent girthIntent = new Intent(FixUserInfoAty.this,
					FixTextAty.class);
			girthIntent.putExtra("top", "三围");
			girthIntent.putExtra("type", 5);
			girthIntent.putExtra("hide1", String.valueOf(user.wei1));
			girthIntent.putExtra("hide2", String.valueOf(user.wei2));
			girthIntent.putExtra("hide3", String.valueOf(user.wei3));
			startActivityForResult(girthIntent, 10);
			break;
		}
		case R.id.nickname_layout: {
			if (!NetCheckUtil.isNetworkAvailable()) {
				ToastUtil.showToast(R.string.net_no);
				break;
			}

			Intent nicknameIntent = new Intent(FixUserInfoAty.this,
					FixTextAty.class);
			nicknameIntent.putExtra("top", "艺名");
			nicknameIntent.putExtra("type", 2);
			nicknameIntent.putExtra("hide1", user.nickName);
			startActivityForResult(nicknameIntent, 10);
			break;
		}
		case R.id.job_layout: {
			if (!NetCheckUtil.isNetworkAvailable()) {
				ToastUtil.showToast(R.string.net_no);
				break;
			}

			Intent jobIntent = new Intent(this, selectOppActivity.class);
			jobIntent.putExtra("type", 1);
			jobIntent.putExtra("cate", user.jobType);
			startActivityForResult(jobIntent, 11);

			break;

		}
		case R.id.joblabel_layout: {
			Intent jobLabelIntent = new Intent(FixUserInfoAty.this, FixTextAty.class);
			jobLabelIntent.putExtra("top", "身份");
			jobLabelIntent.putExtra("type", 13);
			
			jobLabelIntent.putExtra("hide1", user.userlabel == null ? "" : user.userlabel);
			
			startActivityForResult(jobLabelIntent, 10);
			
			break;
		}
		case R.id.real_name_layout: {
			// Users whose permission is 1 or 2 cannot change their real name, sex or birthday
			// here; they only get a dialog.
			if (StateUtil.getUser().permission == 1
					|| StateUtil.getUser().permission == 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("如果您想修改姓名，请联系我们的客服~");
				builder.setPositiveButton("确定",
						null);
				builder.create().show();
			} else {
				Intent realNameIntent = new Intent(FixUserInfoAty.this,
						FixTextAty.class);
				realNameIntent.putExtra("top", "姓名");
				realNameIntent.putExtra("type", 12);
				realNameIntent.putExtra("hide1", user.relaName);
				startActivityForResult(realNameIntent, 10);
			}

			break;
		}
		case R.id.sex_layout: {
			if (!NetCheckUtil.isNetworkAvailable()) {
				ToastUtil.showToast(R.string.net_no);
				break;
			}

			if (StateUtil.getUser().permission == 1
					|| StateUtil.getUser().permission == 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("如果您想修改性别，请联系我们的客服~");
				builder.setPositiveButton("确定",
						null);
				builder.create().show();
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("选择性别");
				// The checked item is user.sex - 1, so sex 0 gives -1 and no item starts checked.
				builder.setSingleChoiceItems(new String[] { "男", "女" },
						user.sex - 1, this);
				builder.create().show();
			}
			break;
		}
		case R.id.birthday_layout: {
			if (StateUtil.getUser().permission == 1
					|| StateUtil.getUser().permission == 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("如果您想修改生日，请联系我们的客服~");
				builder.setPositiveButton("确定",
						null);
				builder.create().show();
			} else {
				showBirthdayPicker();
			}
			break;
		}
		case R.id.qq_layout: {
			if (!NetCheckUtil.isNetworkAvailable()) {
				ToastUtil.showToast(R.string.net_no);
				break;
			}

			Intent qqIntent = new Intent(FixUserInfoAty.this,
					FixTextAty.class);
			qqIntent.putExtra("top", "QQ号");
			qqIntent.putExtra("type", 6);
			qqIntent.putExtra("hide1", user.qq);
			startActivityForResult(qqIntent, 10);
			break;
		}
		// left_btn and any other id not listed here close the screen.
		default:
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_info_fix_layout);

		// Order matters: views are bound before setupTitle and refreshViews use them, and
		// refreshViews fills user before loadUserInfo reads user.id.
		bindViews();
		setClickListeners();
		setupTitle();
		refreshViews();
		loadUserInfo();
		
		// Result code 1 is what the caller receives if no update succeeds before the screen
		// closes.
		setResult(1);
	}

	@Override
	protected void onPause() {
		// Only the progressDialog field is checked here; the dialogs made in updateUserInfo are
		// local to it.
		if (progressDialog != null)
			progressDialog.dismiss();

		// A failed update has already put back the stored user; an edit whose update has not
		// answered yet is stored too.
		if (user != null)
			StateUtil.saveUser(user);

		super.onPause();
	}
}
