/*
 * Captures a photo of an ID card with the system camera and uploads it as the image for identity
 * verification. The camera opens immediately in onCreate and again on each retake.
 * onActivityResult accepts a finished capture, shows it and enables the retake and confirm
 * buttons. Confirming posts the file with act addAuthImg, and any non-null parsed reply closes the
 * screen with RESULT_OK, which its caller uses to close as well.
 */
package com.obnerio.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.ArtsApplication;
import com.obnerio.R;
import com.obnerio.global.Config;
import com.obnerio.model.BaseBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.ToastUtil;

import java.io.File;

public class PerAuthoID2Aty extends BaseInOutAty implements View.OnClickListener {

	private ImageView idImage;

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_submit_id_layout);
		bindViews();
		bindListeners();
		captureImage();
	}

	private void bindViews() {
		idImage = (ImageView) findViewById(R.id.id_img);
		// Height is screenWidth minus 30 density-scaled pixels; with a width of 1080 and density
		// 3.0 this gives 1080 - 90 = 990.
		idImage.getLayoutParams().height = (int) (ArtsApplication.screenWidth - 30
				* ArtsApplication.density);
	}

	private void bindListeners() {
		findViewById(R.id.recamera_btn).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
		findViewById(R.id.left_btn).setOnClickListener(this);
	}

	public String imagePath;
	// The file of the capture in progress; it becomes imagePath only when the camera returns RESULT_OK.
	private String capturePath;

	private void captureImage() {
		// The current time in milliseconds makes each capture's file name distinct, so a retake
		// does not overwrite the previous photo.
		String fileName = System.currentTimeMillis() + "ID.jpg";
		Uri fileUri = ImagePreviewActivity.createPictureUri(fileName);

		// uploadId reads imagePath, so a retake that is cancelled keeps the last photo taken.
		capturePath = fileUri.getPath();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Request code 11 is matched in onActivityResult. The camera writes to fileUri, so the
        // returned Intent is not read.
        startActivityForResult(intent, 11);
	}

	private void uploadId() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", StateUtil.getTicket());
		params.addBodyParameter("act", "addAuthImg");

		// The upload sends the file at imagePath, which only a successful capture sets.
		params.addBodyParameter("authImg", new File(imagePath));

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Config.baseUrl + "/soaapi/v1/soap/user.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						ToastUtil.showToast(msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDialog.dismiss();
						try {
							BaseBean baseBean = JSONUtil.gson.fromJson(responseInfo.result,
									BaseBean.class);
							// A null bean, as from an empty body, ends the callback with the
							// dialog dismissed and the screen left open.
							if (baseBean == null) {
								return;
							}
							if (baseBean.statusCode == 0) {
								ToastUtil.showToast("提交成功，请耐心等待认证结果！");
							} else {
								ToastUtil.showToast(baseBean.msg);
							}
							// The screen closes with RESULT_OK whatever statusCode came back; only
							// the toast differs between success and a server message.
							setResult(Activity.RESULT_OK);
							finish();
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
						if (progressDialog == null) {
							progressDialog = new ProgressDialog(
									PerAuthoID2Aty.this);
							progressDialog.setMessage("上传中...");
						}
						progressDialog.show();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture leaves imagePath, the preview and the buttons unchanged.
		if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
			imagePath = capturePath;
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(idImage, imagePath);
			findViewById(R.id.tip1).setVisibility(View.GONE);
			findViewById(R.id.tip2).setVisibility(View.VISIBLE);
			findViewById(R.id.recamera_btn).setEnabled(true);
			findViewById(R.id.ok_btn).setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.id_img:
		case R.id.recamera_btn:
			captureImage();
			break;
		case R.id.ok_btn:
		case R.id.right_btn:
			if (findViewById(R.id.ok_btn).getVisibility() == View.VISIBLE) {
				uploadId();
			} else {
				ToastUtil.showToast("请先上传身份证~");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// The dialog is dismissed on pause while the upload keeps running; the callbacks dismiss
		// it again when the upload ends.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onPause();
	}

}
