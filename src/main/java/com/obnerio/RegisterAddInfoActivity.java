/*
 * Second registration step: collects a nickname, a sex and a cropped avatar, then posts them with
 * the phone and password passed in by the launching intent. The avatar flow has three stages. A
 * popup offers camera or gallery, and both report under cameraRequestCode. onActivityResult then
 * launches a crop into cropUri, and a successful crop resolves that Uri into photoPath and shows
 * it. The register button submits only once nickname, photoPath, network and sex all pass. On
 * success the user and token are stored, the push client id is uploaded and the main screens open,
 * while back navigation returns to RegisterCodeActivity.
 */
package com.obnerio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.activitys.ArtsConstitutionAty;
import com.obnerio.activitys.WebViewActivity;
import com.obnerio.custom.SelectPicPopupWindow;
import com.obnerio.global.Config;
import com.obnerio.model.RegisterResult;
import com.obnerio.utils.ActivityManager;
import com.obnerio.utils.CameraPhotoUtil;
import com.obnerio.utils.FileUtils;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.MD5Util;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class RegisterAddInfoActivity extends BaseActivity implements
		OnClickListener {
	private EditText nicknameEdit;
	private Button registerBtn;
	private ImageView photoView;
	private TextView titleView;
	private TextView userAccountDeal;
	/**
	 * Camera target Uri set in takePhoto, replaced by the picked image's Uri when the gallery
	 * returns data, and used as the crop input.
	 */
	private Uri imageUri;
	/**
	 * Output Uri for the crop activity; onActivityResult resolves it into photoPath once the crop
	 * succeeds.
	 */
	private Uri cropUri;
	/**
	 * takePhoto and pickPhoto both use this code, so onActivityResult sends camera and gallery
	 * results through the same crop path.
	 */
	private final int cameraRequestCode = 1005;
	private final int cropRequestCode = 1006;
	private SelectPicPopupWindow picPopupWindow;
	private LinearLayout baseLinear;
	private BitmapUtils bitmapUtils;
	/**
	 * Stays null until a crop result is resolved; the register button refuses to submit while it
	 * is empty.
	 */
	private String photoPath;
	private String headPhotoName = "headphoto";
	ProgressDialog progressDialog;
	/**
	 * Kept as a field so the Runnable posted in register's failure branch can read the message.
	 */
	String errorMsg = "";
	TextView sexView;

	/**
	 * Starts the system crop action on inputUri with a 1:1 aspect and a size of outputX by
	 * outputY. It writes a JPEG to outputUri instead of returning bitmap data, and the result
	 * comes back to onActivityResult under requestCode.
	 */
	private void cropImage(Uri inputUri, Uri outputUri, int outputX,
			int outputY, int requestCode) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(inputUri, "image/*");
		intent.putExtra("crop", "false");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, requestCode);
	}

	/**
	 * Reads phone and password from the extras RegisterCodeActivity supplied and sends the
	 * password as an MD5 hash. The avatar file is posted in a multipart body, and one
	 * ProgressDialog is reused across attempts.
	 */
	private void register(String nickName) throws IOException {
		Intent intent = getIntent();
		String phone = intent.getStringExtra("phone");
		String password = intent.getStringExtra("password");
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage("正在注册...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("act", "register");
		params.addBodyParameter("phoneNum", phone);
		params.addBodyParameter("passWord", MD5Util.md5(password));
		params.addBodyParameter("nickName", nickName);
		// Any text other than 男 maps to 2, so onClick's sex check must run first to rule out an
		// empty label.
		String sex = sexView.getText().toString().equals("男") ? "1" : "2";
		params.addBodyParameter("sex", sex);
		// photoPath is non-empty here because onClick checks it before calling register.
		File file = new File(photoPath);
		params.addBodyParameter("photoUrl", file);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Config.baseUrl + "/soaapi/v1/soap/user.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast("网络未连接！");
						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							// statusCode arrives as a string. A non-numeric value throws
							// NumberFormatException, which is caught below and leaves the screen
							// unchanged with no message.
							int statusCode = Integer.parseInt(object
									.getString("statusCode"));
							switch (statusCode) {
							// The user and token are saved before uploadCid because it checks the
							// logged-in state and reads the ticket.
							case 0:
								RegisterResult result = JSONUtil.gson.fromJson(responseInfo.result, RegisterResult.class);
								StateUtil.saveUser(result.User);
								StateUtil.setTicket(result.User.token);
								uploadCid();
								goToMain();
								break;
							// An empty server msg falls back to the generic 注册失败！ text.
							case 1:
								errorMsg = object.getString("msg");
								if(TextUtils.isEmpty(errorMsg))
									errorMsg = "注册失败！";
								progressDialog.dismiss();
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										ToastUtil.showToast(errorMsg);
									}
								});
								break;
							// Any other status code is ignored without feedback.
							default:
								break;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Opens MainActivity and then ArtsConstitutionAty on top of it, finishes this screen, and
	 * closes any LoginActivity still held by ActivityManager.
	 */
	final void goToMain() {
		startActivity(new Intent(this, MainActivity.class));
		startActivity(new Intent(this, ArtsConstitutionAty.class));
		finish();
		ActivityManager.getInstance()
		.finishActivityByClass(
				LoginActivity.class);
	}

	private void initViews() {
		nicknameEdit = (EditText) findViewById(R.id.register_nickname);
		registerBtn = (Button) findViewById(R.id.register_btn);
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.register_include);
		baseLinear = (LinearLayout) titleBar.findViewById(R.id.base_linear);
		titleView = (TextView) titleBar.findViewById(R.id.tv_title);
		userAccountDeal = (TextView) findViewById(R.id.user_account_deal);
		titleView.setText("注册");
		photoView = (ImageView) findViewById(R.id.register_photo);
		sexView = (TextView) findViewById(R.id.register_sex);
	}

	private void bindListeners() {
		baseLinear.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		photoView.setOnClickListener(this);
		userAccountDeal.setOnClickListener(this);
		sexView.setOnClickListener(this);
	}
	
	/**
	 * Shows a bottom-anchored dialog stretched to the full screen width. Each button dismisses it
	 * and writes 男 or 女 into sexView, which register later maps to a sex code.
	 */
	private void showSexDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		View dialogView = View.inflate(this, R.layout.dialog_chance_sex, null);
		Button male = (Button) dialogView.findViewById(R.id.btn_male);
		Button female = (Button) dialogView.findViewById(R.id.btn_female);
		// The custom content goes onto the dialog's window after show().
		dialog.getWindow().setContentView(dialogView);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = getResources().getDisplayMetrics().widthPixels;
		window.setAttributes(lp);
		male.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sexView.setText("男");
			}
		});
		female.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sexView.setText("女");
			}
		});
		// The shared dialog layout has a btn_all option that this screen hides.
		dialogView.findViewById(R.id.btn_all).setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_add_info);
		initViews();
		bindListeners();
	}

	private void takePhoto() {
		Intent takePhotoIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes into this Uri; imageUri is kept for onActivityResult, which falls back
		// to it when the result carries no data.
		imageUri = CameraPhotoUtil.createImageUri();
		takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(takePhotoIntent, cameraRequestCode);
	}

	private void pickPhoto() {
		Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickPhotoIntent, cameraRequestCode);
	}

	/**
	 * Registers the stored push client id against the current token, and does nothing when not
	 * logged in or when no id is stored. A cache expiry of zero keeps the GET from being answered
	 * from cache, and both outcomes are ignored.
	 */
	protected void uploadCid() {
		String cid = StateUtil.getGetuiCid();
		if(!StateUtil.isLoggedIn() || TextUtils.isEmpty(cid)) {
			return;
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0l);
		httpUtils.send(HttpRequest.HttpMethod.GET, Config.baseUrl + "/soaapi/v1/soap/base.php?act=addCid&token=" 
				+ StateUtil.getTicket() + "&cid=" + cid, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == cameraRequestCode) {
			if (resultCode == RESULT_OK) {
				// A gallery pick carries the chosen image in data; otherwise the Uri prepared in
				// takePhoto stays as the crop input.
				if(data != null && data.getData() != null) {
					imageUri = data.getData();
				}
				cropUri = CameraPhotoUtil.createImageUri();
				// Crops to 1000 by 1000 pixels into the Uri just created.
				cropImage(imageUri, cropUri, 1000, 1000, cropRequestCode);
			}
		} else if (requestCode == cropRequestCode) {
			if (resultCode == RESULT_OK) {
				try {
					// If resolving the path throws, the exception is swallowed and photoPath keeps
					// its previous value, so the register check keeps asking for an avatar.
					photoPath = FileUtils.getPathFromUri(this, cropUri);
					bitmapUtils = new BitmapUtils(this);
					bitmapUtils.display(photoView, photoPath);
				} catch (Exception e) {

				}
			}
		}
	}

	// The back key returns to the verification code step.
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, RegisterCodeActivity.class));
			overridePendingTransition(R.anim.left_enter, R.anim.right_exit);
			finish();
			// Returning true consumes the key so the default back handling does not also run.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_linear:
			startActivity(new Intent(this, RegisterCodeActivity.class));
			overridePendingTransition(R.anim.left_enter, R.anim.right_exit);
			finish();
			break;

		case R.id.user_account_deal:
			Intent dealIntent = new Intent(this, WebViewActivity.class);
			dealIntent.putExtra("deal", 0);
			startActivity(dealIntent);
			break;

		case R.id.register_photo:
			// The popup receives this activity as its click listener, so its take and pick buttons
			// arrive at the btn_take_photo and btn_pick_photo cases below.
			picPopupWindow = new SelectPicPopupWindow(this, this);
			picPopupWindow.showAtLocation((View) findViewById(R.id.main_top),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.register_sex:
			showSexDialog();
			break;

		case R.id.register_btn:
			// Checks run in order: nickname, avatar, network, sex. The first one that fails shows
			// its toast and stops.
			String nickName = nicknameEdit.getText().toString().trim();
			if (TextUtils.isEmpty(nickName)) {
				ToastUtil.showToast("请输入艺名！");
				break;
			}
			if (TextUtils.isEmpty(photoPath)) {
				ToastUtil.showToast("请上传头像！");
				break;
			}
			if(!NetCheckUtil.isNetworkAvailable()) {
				ToastUtil.showToast("网络未连接！");
				break;
			}
			if(TextUtils.isEmpty(sexView.getText())) {
				ToastUtil.showToast("请选择性别");
				break;
			}
			try {
				register(nickName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;

		case R.id.btn_take_photo:
			takePhoto();
			// Relies on picPopupWindow having been created by the register_photo case.
			picPopupWindow.dismiss();
			break;

		case R.id.btn_pick_photo:
			pickPhoto();
			picPopupWindow.dismiss();
			break;

		default:
			break;
		}
	}

	protected void onResume() {
		super.onResume();
	}
}
