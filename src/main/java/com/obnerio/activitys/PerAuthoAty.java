/*
 * Shows the current identity verification status fetched from the server and offers the next step.
 * loadAuthStatus sends a GET with the user's token as soon as the screen is created. The reply's
 * statusCode decides which of the content, error and bottom-button areas are visible. The bottom
 * button opens PerAuthoID2Aty under request code 3333, and a RESULT_OK from it closes this screen
 * too.
 */
package com.obnerio.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.R;
import com.obnerio.global.Config;
import com.obnerio.model.PerAuthoBean;
import com.obnerio.model.User;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StateUtil;

public class PerAuthoAty extends BaseInOutAty implements View.OnClickListener {

	LinearLayout errorLayout;
	TextView errorMsg, statusMsg;
	FrameLayout bottomLayout;
	Button bottomButton;
	ScrollView contentLayout;

	/**
	 * Created lazily in onStart and reused, so onFailure and onSuccess check it for null before
	 * dismissing.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_autho_layout);
		bindViews();
		loadAuthStatus();
	}

	private void bindViews() {
		bottomButton = (Button) findViewById(R.id.bottom_btn);
		findViewById(R.id.bottom_btn).setOnClickListener(this);
		findViewById(R.id.left_btn).setOnClickListener(this);
		errorLayout = (LinearLayout) findViewById(R.id.error_layout);
		bottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
		contentLayout = (ScrollView) findViewById(R.id.content_layout);
		statusMsg = (TextView) findViewById(R.id.status_msg);
		errorMsg = (TextView) findViewById(R.id.error_msg);
	}

	private void loadAuthStatus() {
		String url = Config.baseUrl + "/soaapi/v1/soap/user.php?" + "act="
				+ "authStatus" + "&token=" + StateUtil.getTicket();
		HttpUtils httpUtils = new HttpUtils();
		// A cache expiry of 0 keeps HttpUtils from answering this GET from its cache, so each
		// visit asks the server for the latest status.
		httpUtils.configCurrentHttpCacheExpiry(0);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			// A failed request only removes the dialog; the layout stays as inflated and no
			// message is shown.
			@Override
			public void onFailure(HttpException error, String msg) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The raw body goes to RequestInterceptor before it is parsed here.
				RequestInterceptor.handleResponse(PerAuthoAty.this, responseInfo.result);
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// Any exception from here on, such as a null bean from an empty body, is
					// swallowed and the views stay as they were.
					PerAuthoBean authBean = JSONUtil.gson.fromJson(responseInfo.result,
							PerAuthoBean.class);
					// Status 3 shows the content area and bottom button; a statusCode outside 0 to
					// 3 changes nothing.
					if (authBean.statusCode == 3) {
						contentLayout.setVisibility(ScrollView.VISIBLE);
						bottomLayout.setVisibility(FrameLayout.VISIBLE);
					} else if (authBean.statusCode == 2) {
						bottomLayout.setVisibility(FrameLayout.GONE);
						errorLayout.setVisibility(LinearLayout.VISIBLE);
						statusMsg.setVisibility(TextView.VISIBLE);
						statusMsg.setText(authBean.msg);
						// On status 2 the locally stored user gets permission 1 and is saved back
						// through StateUtil.
						User user = StateUtil.getUser();
						user.permission = 1;
						StateUtil.saveUser(user);
					} else if (authBean.statusCode == 1) {
						// Status 1 relabels the bottom button for a retake and shows the server's
						// error text after a fixed prefix.
						bottomLayout.setVisibility(FrameLayout.VISIBLE);
						bottomButton.setText("重新拍摄身份证照片");
						contentLayout.setVisibility(ScrollView.INVISIBLE);
						errorLayout.setVisibility(LinearLayout.VISIBLE);
						statusMsg.setText(authBean.msg);// 审核失败
						errorMsg.setText("不通过原因："
								+ authBean.error);
					} else if (authBean.statusCode == 0) {
						// Status 0 shows only the server message; the content and bottom areas are
						// INVISIBLE rather than GONE, so they still take up space.
						bottomLayout.setVisibility(FrameLayout.INVISIBLE);
						contentLayout.setVisibility(ScrollView.INVISIBLE);
						errorLayout.setVisibility(LinearLayout.VISIBLE);
						statusMsg.setText(authBean.msg);
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void onStart() {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(PerAuthoAty.this);
					progressDialog.setMessage("获取信息中...");
				}
				progressDialog.show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_btn) {
			finish();
		} else if (v.getId() == R.id.bottom_btn) {
			startActivityForResult(new Intent(PerAuthoAty.this,
					PerAuthoID2Aty.class), 3333);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PerAuthoID2Aty returns RESULT_OK after any non-null parsed reply to its upload, so this
		// screen closes as well.
		if (requestCode == 3333 && resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

}
