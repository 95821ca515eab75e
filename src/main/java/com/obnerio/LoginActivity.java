/*
 * Drives a phone-and-password sign-in screen. onCreate inflates the layout, binds views, keeps the
 * application object and prefills the phone field. onClick validates input and connectivity before
 * login posts the credentials with the password hashed. On status 0 the user and token are stored
 * through StateUtil, the app requests a Rong token, the push cid is reported, and MainActivity
 * replaces this screen. Focus changes swap each field's label icon between active and default
 * drawables.
 */
package com.obnerio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.global.Config;
import com.obnerio.model.BaseBean;
import com.obnerio.model.LoginResult;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.MD5Util;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.PhoneUtil;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.StringUtils;
import com.obnerio.utils.ToastUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

	private EditText usernameET;
	private EditText passwordET;
	private TextView forgetPasswordTV;
	private Button loginBT;
	private Button registerBT;
	private TextView usernameLabelTV;
	private TextView passwordLabelTV;
	private String tempText = "";
	
	/**
	 * Assigned in onCreate and read inside login's success callback, so onCreate must run before
	 * any login response arrives.
	 */
	ArtsApplication app;
	/**
	 * Holds the dialog of the latest login; both callbacks dismiss it only while it is still
	 * showing.
	 */
	ProgressDialog pd;

	/**
	 * 登录
	 */
	private void login(String username, String password) {
		pd = new ProgressDialog(this);
		pd.setMessage("正在登录...");
		pd.show();
		StringBuffer biuld = new StringBuffer();
		biuld.append(Config.baseUrl);
		biuld.append("/soaapi/v1/soap/user.php?act=login");
		RequestParams params = new RequestParams();
		params.addBodyParameter("phoneNum", username);
		// The password goes out as MD5Util.md5 of the trimmed text; the phone number is sent
		// unchanged.
		params.addBodyParameter("passWord", MD5Util.md5(password));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, biuld.toString(), params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (pd != null && pd.isShowing())
					pd.dismiss();
				ToastUtil.showToast("登陆失败，请重试！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (pd != null && pd.isShowing())
					pd.dismiss();
				try {
					LoginResult result = JSONUtil.gson.fromJson(responseInfo.result,
							LoginResult.class);
					// Status 0 means sign-in succeeded and 1 shows the server's msg; any other
					// code only closes the dialog.
					switch (result.statusCode) {
					case 0:
						// The ticket must be stored before reportPushCid runs, because that method
						// builds its URL from StateUtil.getTicket.
						StateUtil.saveUser(result.User);
						StateUtil.setTicket(result.User.token);
						app.requestRongToken(true);
						reportPushCid();
						startActivity(new Intent(LoginActivity.this,
								MainActivity.class));
						finish();
						break;
					case 1:
						ToastUtil.showToast(result.msg);
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 校验手机号
	 */
	private boolean checkPhone(String username) {
		// Shows a toast and returns false when StringUtils.isPhoneNumber rejects the text.
		boolean flag = true;
		if (!StringUtils.isPhoneNumber(username)) {
			ToastUtil.showToast("请输入正确的手机号码！");
			flag = false;
		}
		return flag;
	}

	/**
	 * 校验密码
	 */
	private boolean checkPassword(String password) {
		// Unlike checkPhone, a rejected password shows no toast; onClick simply returns.
		boolean flag = true;
		if (!StringUtils.checkPassword(password)) {
			flag = false;
		}
		return flag;
	}

	private void initViews() {
		usernameLabelTV = (TextView) findViewById(R.id.login_phone);
		passwordLabelTV = (TextView) findViewById(R.id.login_pwd);
		usernameET = (EditText) findViewById(R.id.login_phone_number);
		passwordET = (EditText) findViewById(R.id.login_phone_psw);
		forgetPasswordTV = (TextView) findViewById(R.id.login_forget_psw);
		loginBT = (Button) findViewById(R.id.btn_login);
		registerBT = (Button) findViewById(R.id.btn_register);
		// Focus listeners are set here, while click listeners are attached in initListeners.
		usernameET.setOnFocusChangeListener(this);
		passwordET.setOnFocusChangeListener(this);
	}

	private void initListeners() {
		forgetPasswordTV.setOnClickListener(this);
		loginBT.setOnClickListener(this);
		registerBT.setOnClickListener(this);
	}

	private void openRegister() {
		startActivity(new Intent(this, RegisterCodeActivity.class));
	}

	private void openForgetPassword() {
		startActivity(new Intent(this, ForgetPswActivity.class));
	}

	private void fillPhoneNumber() {
		String phoneNumber = PhoneUtil.getPhoneNumber();
		if (StringUtils.isPhoneNumber(phoneNumber)) {
			usernameET.setText(phoneNumber);
			// Moves the cursor to index 11, the end of an 11-digit number. This relies on
			// isPhoneNumber accepting only text at least that long.
			usernameET.setSelection(11);
		}
	}

	/**
	 * 已登录且有cid时上报cid
	 */
	protected void reportPushCid() {
		String cid = StateUtil.getGetuiCid();
		// Sends nothing unless the user is logged in and a non-empty cid is stored.
		if (StateUtil.isLoggedIn() && !TextUtils.isEmpty(cid)
				) {   //cid上报无论是否成功都不影响继续使用
			HttpUtils httpUtils = new HttpUtils();
			// An expiry of 0 stops xUtils from answering this GET from its cache.
			httpUtils.configCurrentHttpCacheExpiry(0L);
			StringBuilder biuld = new StringBuilder();
			biuld.append(Config.baseUrl);
			biuld.append("/soaapi/v1/soap/base.php?act=addCid");
			// Token and cid travel as query parameters, giving a URL ending in
			// act=addCid&token=T&cid=C.
			biuld.append("&token=").append(StateUtil.getTicket());
			biuld.append("&cid=").append(cid);

			httpUtils.send(HttpRequest.HttpMethod.GET, biuld.toString(),
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> httpinfo) {
							try {
								BaseBean info = JSONUtil.gson.fromJson(
										httpinfo.result, BaseBean.class);
								// The reported flag is set only on status 0; failures and other
								// codes leave it unchanged.
								if (info != null && info.statusCode == 0) {
									StateUtil.setCidReport(true);
								} 
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// Both fields are trimmed, so surrounding spaces never reach validation or the server.
			String phone = usernameET.getText().toString().trim();
			String password = passwordET.getText().toString().trim();
			// Checks run in the order phone, password, network. The first that fails stops the
			// handler, and login is not called.
			if (!checkPhone(phone))
				return;
			if (!checkPassword(password))
				return;
			if (!NetCheckUtil.isNetworkAvailable()) {
				ToastUtil.showToast("网络未连接！");
				return;
			}
			login(phone, password);
			break;
		case R.id.login_forget_psw:
			openForgetPassword();
			break;
		case R.id.btn_register:
			openRegister();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		// app is set before the listeners are attached, so no click can start a login while app is
		// still unset.
		app = (ArtsApplication) getApplication();
		initListeners();
		fillPhoneNumber();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each field swaps only its own label's left drawable, with no top, right or bottom
		// drawables.
		if (v.getId() == R.id.login_phone_number) {
			if (hasFocus) {
				usernameLabelTV.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.phone_active, 0, 0, 0);
			} else {
				usernameLabelTV.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.phone_default, 0, 0, 0);
			}
		} else if (v.getId() == R.id.login_phone_psw) {
			if (hasFocus) {
				passwordLabelTV.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.password_active, 0, 0, 0);
			} else {
				passwordLabelTV.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.password_default, 0, 0, 0);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity with a fade transition, and the event still passes to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
