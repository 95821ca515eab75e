/*
 * Sends the trimmed text of one field as a POST form with act, token and content, and shows a
 * progress dialog until either callback runs. The server's msg is always toasted, and the screen
 * closes only when statusCode is 0, so a rejected submission keeps the text for another try. Empty
 * input never reaches the network.
 */
package com.obnerio.activitys;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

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

/**
 * 意见反馈：提交 base.php suggestionAdd，成功后关闭。
 */
public class SuggestionActivity extends BaseActivity implements View.OnClickListener {
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		contentEdit = (EditText) findViewById(R.id.content_et);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.submit_btn).setOnClickListener(this);
	}

	private void submitSuggestion(String content) {
		// Dismissed first in both onSuccess and onFailure.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("提交中...");
		dialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("act", "suggestionAdd");
		params.addBodyParameter("token", StateUtil.getTicket());
		params.addBodyParameter("content", content);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, Config.baseUrl + "/soaapi/v1/soap/base.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						RequestInterceptor.handleResponse(SuggestionActivity.this, responseInfo.result);
						try {
							// An unparseable body, or a null baseBean, is caught here and leaves
							// the screen open.
							BaseBean baseBean = JSONUtil.gson.fromJson(responseInfo.result, BaseBean.class);
							ToastUtil.showToast(baseBean.msg);
							if (baseBean.statusCode == 0) {
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtil.showToast(R.string.net_error);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.submit_btn:
			String content = contentEdit.getText().toString().trim();
			// Checked after trimming, so feedback made only of spaces is refused.
			if (TextUtils.isEmpty(content)) {
				ToastUtil.showToast("请输入反馈内容");
				return;
			}
			submitSuggestion(content);
			break;
		default:
			break;
		}
	}
}
