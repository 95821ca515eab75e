/*
 * First step of filling in a profile: the user picks a job category through selectOppActivity and
 * types a personal label. Next either submits them or skips straight to FillUserInfoAty. The User
 * loaded from StateUtil is held in `user` and changed by the clear listener, the category result
 * and the submit step. It is saved back only after the server replies with statusCode 0. The
 * static loadJobCategories caches the category lists in StateUtil: asking with parentId 0 stores
 * the top-level list and then chains a request with -1 for the second-level list. When
 * FillUserInfoAty, request 111, returns OK, this screen also returns OK and closes.
 */
package com.obnerio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.R;
import com.obnerio.custom.ClearEditText;
import com.obnerio.global.Config;
import com.obnerio.model.BaseBean;
import com.obnerio.model.User;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.ToastUtil;

/**
 * 填写个人信息第一步：选择职业
 */
public class ChooseJobAty extends BaseInOutAty implements View.OnClickListener {

	// 个人标签
	private ClearEditText labelEdit;
	// 个人从事职业
	private ClearEditText jobEdit;
	// 意见反馈和提出建议
	private TextView suggestView;
	// 下一步
	private Button nextButton;
	// 用户对象
	User user;

	// 清除EditText
	ClearEditText.onClearButtonClickListener clearListener = new ClearEditText.onClearButtonClickListener() {
		@Override
		public void onClick(EditText editText) {
			// Clearing the job box also empties jobName and jobType, so the skip check and submit
			// see no job. Clearing the label box leaves `user` unchanged.
			if (editText.getId() == R.id.edit3) {
				user.jobName = "";
				user.jobType = "";
			}
		}
	};

	// 加载所有机会行业大类id以及小类
	public static void loadJobCategories(final int parentId) {
		// Failures are ignored without notice. A successful call with parentId 0 stores the
		// top-level list and then requests -1, whose response is stored as the second-level list;
		// any other id stores only into the second-level list.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0L);
		String url = Config.baseUrl + "/soaapi/v1/soap/user.php?act=getCate&parentId=" + parentId;
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				if (parentId == 0) {
					StateUtil.setCateTotalList(responseInfo.result);
					loadJobCategories(-1);
				} else {
					StateUtil.setCateSecondList(responseInfo.result);
				}
			}
		});
	}

	private void findViews() {
		labelEdit = (ClearEditText) findViewById(R.id.edit1);
		jobEdit = (ClearEditText) findViewById(R.id.edit3);
		labelEdit.setOnClearButtonClick(clearListener);
		jobEdit.setOnClearButtonClick(clearListener);
		suggestView = (TextView) findViewById(R.id.choose_job_suggest);
		nextButton = (Button) findViewById(R.id.btn_next);
	}

	private void setListeners() {
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);
		nextButton.setOnClickListener(this);
		jobEdit.setOnClickListener(this);
		suggestView.setOnClickListener(this);
	}

	private void loadUserData() {
		user = StateUtil.getUser();
		// Categories are fetched only when no non-empty second-level list is cached; the request
		// finishes in the background after onCreate returns.
		if (StateUtil.getCateSecondList() == null
				|| StateUtil.getCateSecondList().size() <= 0) {
			loadJobCategories(0);
		}
	}

	private void submitUserInfo() {
		RequestParams param = new RequestParams();
		param.addBodyParameter("act", "editMemInfo");
		param.addBodyParameter("token", StateUtil.getTicket());
		

		// cate_id is sent only when a job was picked, and the label only when it is not blank. The
		// label is copied into `user` now but stored only after a successful reply.
		if (!TextUtils.isEmpty(user.jobType)) {
			param.addBodyParameter("cate_id", user.jobType);
		}

		String label = labelEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(label)) {
			param.addBodyParameter("userlabel", label);
			user.userlabel = label;
		}

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, Config.baseUrl + "/soaapi/v1/soap/user.php", param,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast("保存失败，请重试！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							BaseBean bean = JSONUtil.gson.fromJson(responseInfo.result,BaseBean.class);
							// Here statusCode 0 means the save worked; the local user is stored
							// first, then the next step opens with request 111 so its OK result
							// can close this screen too.
							if (bean.statusCode == 0) {
								StateUtil.saveUser(user);
								startActivityForResult(new Intent(ChooseJobAty.this, FillUserInfoAty.class),111);
							} else {
								ToastUtil.showToast("保存失败，请重试！");
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast("保存失败，请重试！");
						}
						
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 111 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			// The selector's comma-free or combined id string is kept as-is in jobType, and its
			// name fills the job box.
			user.jobType = data.getStringExtra("resultIds");
			user.jobName = data.getStringExtra("resultName");
			jobEdit.setText(user.jobName);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
		case R.id.btn_next:
			// The network is checked for both paths, including the skip path, which itself sends
			// nothing.
			if (!NetCheckUtil.isNetworkAvailable()) {
				ToastUtil.showToast(R.string.net_no);
				return;
			}
			// With no job name and a blank label there is nothing to save, so this moves straight
			// to the next step; TextUtils.isEmpty also treats a null jobName as empty.
			if (TextUtils.isEmpty(user.jobName)
					&& TextUtils.isEmpty(labelEdit.getText().toString().trim())) {
				startActivityForResult(new Intent(this, FillUserInfoAty.class), 111);
			} else {
				submitUserInfo();
			}
			break;
		case R.id.edit3:
			Intent intent = new Intent(ChooseJobAty.this,
					selectOppActivity.class);
			intent.putExtra("type", 1);
			// The current jobType goes along as "cate", or an empty string when none is set,
			// together with type 1; the answer comes back to onActivityResult under request 11.
			String cate = "";
			if (user.jobType != null) {
				cate = user.jobType;
			}
			intent.putExtra("cate", cate);
			startActivityForResult(intent, 11);

			break;
		case R.id.choose_job_suggest:
			
			startActivity(new Intent(this, SuggestionActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_job_choose_layout);
		findViews();
		setListeners();
		loadUserData();
	}

}
