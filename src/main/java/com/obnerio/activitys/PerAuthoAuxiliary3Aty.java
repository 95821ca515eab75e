/*
 * Collects four free-text fields of supporting information for identity verification and posts
 * them to the user API with act authAssist. The right button triggers submitAssist. A statusCode
 * of 0 ends the screen with RESULT_OK, while any other code leaves the user on the form with no
 * message. A touch on the root layout hides the soft keyboard, and onPause dismisses any progress
 * dialog.
 */
package com.obnerio.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.R;
import com.obnerio.global.Config;
import com.obnerio.model.BaseBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.ToastUtil;

public class PerAuthoAuxiliary3Aty extends BaseInOutAty implements
		View.OnClickListener {

	/**
	 * Built in the first onStart and reused on later submits. onFailure and onSuccess dismiss it
	 * without a null check, relying on onStart having run first.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_autho_auxiliary3_layout);
		bindViews();
		bindListeners();
	}

	private void bindViews() {
	}

	private void bindListeners() {
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);
		// Hide the soft keyboard when touching outside the inputs
		findViewById(R.id.root_layout).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// The keyboard is hidden only when a view holds focus and the window's
						// soft input mode is not already set to hidden.
						if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
								&& getCurrentFocus() != null)
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						// Returning false leaves the touch unconsumed, so child views and other
						// handlers still receive it.
						return false;
					}
				});
	}

	private void submitAssist() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", StateUtil.getTicket());
		params.addBodyParameter("act", "authAssist");

		// Fields are trimmed and sent as they are, even when empty; nothing is checked on the
		// client.
		String weibo = ((EditText) findViewById(R.id.edit1)).getText()
				.toString().trim();
		String baike = ((EditText) findViewById(R.id.edit2)).getText()
				.toString().trim();
		String boke = ((EditText) findViewById(R.id.edit3)).getText()
				.toString().trim();
		String msg = ((EditText) findViewById(R.id.edit4)).getText().toString()
				.trim();

		params.addBodyParameter("weibo", weibo);
		params.addBodyParameter("baike", baike);
		params.addBodyParameter("boke", boke);
		params.addBodyParameter("msg", msg);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				Config.baseUrl + "/soaapi/v1/soap/user.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String errorMsg) {
						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDialog.dismiss();
						try {
							BaseBean baseBean = JSONUtil.gson.fromJson(responseInfo.result,
									BaseBean.class);
							if (baseBean.statusCode == 0) {
								// A server message is shown only when it is longer than five
								// characters, and the fixed success toast follows it.
								if (baseBean.msg != null && baseBean.msg.length() > 5) {
									ToastUtil.showToast(baseBean.msg);
								}
								ToastUtil.showToast("您的资料已经提交成功，请等待审核！");

								// RESULT_OK tells the launching screen that the submission was
								// accepted.
								setResult(Activity.RESULT_OK);
								finish();
							}
						} catch (Exception e) {
							// A body that does not parse shows the parser error toast and keeps
							// the form open.
							ToastUtil.showToast(R.string.parser_error);
						}
					}

					@Override
					public void onStart() {
						if (progressDialog == null) {
							progressDialog = new ProgressDialog(
									PerAuthoAuxiliary3Aty.this);
							progressDialog.setMessage("提交中...");
						}
						progressDialog.show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			submitAssist();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Dismissing here keeps the dialog from staying attached to a window that is leaving the
		// foreground; the request itself keeps running.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onPause();
	}

}
