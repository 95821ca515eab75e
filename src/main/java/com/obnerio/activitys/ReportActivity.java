/*
 * Collects a complaint against an item. The caller passes the item's id and type as string extras.
 * The user picks one of four reasons, may add text and may attach a gallery image. The title-bar
 * button posts everything as a form to the reportAdd action on base.php. Submission is refused
 * until a reason is chosen and both extras exist, and a reply statusCode of 0 closes the screen.
 */
package com.obnerio.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.global.Config;
import com.obnerio.model.BaseBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 投诉界面
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout leftButton;
	private TextView rightButton;
	private ImageButton addPicButton;
	private EditText contentEdit;
	/**
	 * 传递过来需要被投诉的id
	 */
	private String reportId;
	/**
	 * 传递过来的投诉类型
	 */
	private String reportType;
	/**
	 * Its tag is null until a reason is chosen. It then holds the chosen index, 0 to 3, which
	 * submitReport sends as regard.
	 */
	TextView reasonText;
	/**
	 * 举报图片的本地地址
	 */
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		findViews();
		setListeners();
		readIntentExtras();
	}

	/**
	 * 获取文件绝对路径
	 */
	private void resolveFilePath(Uri sourceUri) {
		// 得到图片的绝对路径，content的Uri需查询，其他取其路径
		if (sourceUri != null && "content".equals(sourceUri.getScheme())) {
			// A content Uri is resolved through its DATA column, reading the first row. Other
			// schemes use the Uri path directly. Without a cursor, a row or a path nothing is
			// attached.
			imagePath = null;
			Cursor cursor = getContentResolver()
					.query(sourceUri,
							new String[] { MediaStore.Images.ImageColumns.DATA },
							null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst())
						imagePath = cursor.getString(0);
				} finally {
					cursor.close();
				}
			}
		} else {
			imagePath = sourceUri.getPath();
		}
		// String.valueOf lets a null path be logged as "null".
		Log.i("filepath", String.valueOf(imagePath));
	}

	/**
	 * 获取上个页面Intent传递过来的数据
	 */
	private void readIntentExtras() {
		// Both extras are required. If either is missing, both fields stay null, and the submit
		// click shows the retry toast.
		if (getIntent().hasExtra("type") && getIntent().hasExtra("id")) {
			reportType = getIntent().getStringExtra("type");
			reportId = getIntent().getStringExtra("id");
		}
	}

	private void findViews() {
		leftButton = (LinearLayout) findViewById(R.id.btn_left);
		rightButton = (TextView) findViewById(R.id.tv_right);
		reasonText = (TextView) findViewById(R.id.tv_reason);
		addPicButton = (ImageButton) findViewById(R.id.btn_addpic);
		contentEdit = (EditText) findViewById(R.id.et_content);
	}

	private void setListeners() {
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		reasonText.setOnClickListener(this);
		addPicButton.setOnClickListener(this);
	}

	/**
	 * 显示投诉原因对话框
	 */
	private void showReasonDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final CharSequence[] reportReasonList = { "诈骗和虚假信息", "违背法律法规", "暴力色情", "其他"};
		// Passing -1 preselects nothing. Choosing "暴力色情" stores index 2 in the tag and closes the
		// dialog.
		builder.setSingleChoiceItems(reportReasonList, -1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						reasonText.setText(reportReasonList[which]);
						reasonText.setTag(which);
						dialog.dismiss();
					}
				});
		builder.show();
	}
	
	/**
	 * 提交投诉
	 */
	private void submitReport() {
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("上传数据中...");
		dialog.show();
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 keeps the reply from being served from the xUtils HTTP cache.
		httpUtils.configCurrentHttpCacheExpiry(0L);
		RequestParams params = new RequestParams();
		params.addBodyParameter("act", "reportAdd");
		params.addBodyParameter("id", reportId);
		params.addBodyParameter("token", StateUtil.getTicket());
		// Empty text is sent as an empty reason rather than being left out.
		if (TextUtils.isEmpty(contentEdit.getText().toString())) {
			params.addBodyParameter("reason", "");
		} else {
			params.addBodyParameter("reason", contentEdit.getText().toString());
		}
		params.addBodyParameter("regard", reasonText.getTag().toString());
		// The image part is added only when a file path was resolved, so a picked image with no
		// resolvable path is previewed but not uploaded.
		if (!TextUtils.isEmpty(imagePath)) {
			params.addBodyParameter("workImg", new File(imagePath));// 上传的图片
		}
		params.addBodyParameter("type", reportType);
		httpUtils.send(HttpRequest.HttpMethod.POST, Config.baseUrl
				+ "/soaapi/v1/soap/base.php", params,
				new RequestCallBack<String>() {

					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtil.showToast(msg);
					}

					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("report", responseInfo.result);
						dialog.dismiss();
						// The raw reply goes to RequestInterceptor before it is parsed. If parsing
						// fails, the exception is caught after the dialog has closed, and the
						// screen stays open.
						RequestInterceptor.handleResponse(
								ReportActivity.this, responseInfo.result);
						try {
							BaseBean baseBean = JSONUtil.gson
									.fromJson(responseInfo.result,
											BaseBean.class);
							// Both branches show the server's msg; only statusCode 0 also finishes
							// the screen, so the user can retry otherwise.
							if (baseBean.statusCode == 0) {
								ToastUtil.showToast(baseBean.msg);
								finish();
							} else {
								ToastUtil.showToast(baseBean.msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. Request code 1, from the add-picture button, is the
		// only request this screen starts.
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			Log.e("uri", uri.toString());
			ContentResolver cr = ReportActivity.this.getContentResolver();

			// The path is resolved for upload, while the preview is decoded separately from the
			// content resolver stream, so the preview can appear even when no path is found.
			resolveFilePath(uri);

			try {
				Bitmap bitmap = BitmapFactory.decodeStream(cr
						.openInputStream(uri));
				addPicButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
				addPicButton.setImageBitmap(bitmap);
			} catch (FileNotFoundException e) {
				Log.e("Exception", e.getMessage(), e);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.tv_right:
			// The reason check runs first, then the extras check, and only then is the request
			// sent.
			if (reasonText.getTag() == null) {
				ToastUtil.showToast("请选择举报原因");
				return;
			}
			if (TextUtils.isEmpty(reportId)
					|| TextUtils.isEmpty(reportType)) {
				ToastUtil.showToast("举报失败请重试");
				return;
			}
			submitReport();
			break;
		case R.id.tv_reason:
			showReasonDialog();
			break;
		case R.id.btn_addpic:
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, 1);
			break;
		}
	}
}
