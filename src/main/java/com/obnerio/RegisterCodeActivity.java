/*
 * First registration step: collects a phone number, a password and a four-digit SMS code, and
 * verifies the code with the server. Tapping get_code requests an SMS, disables the view until the
 * reply arrives, then runs a 60-second countdown while codeTiming blocks resending. The register
 * button checks phone, password and code locally before asking the server to confirm the code.
 * When the server confirms it, the three values go as extras to RegisterAddInfoActivity and this
 * screen finishes. Focus changes swap the label icons.
 */
package com.obnerio;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.global.Config;
import com.obnerio.model.BaseBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.PhoneUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StringCheckUtil;
import com.obnerio.utils.StringUtils;
import com.obnerio.utils.ToastUtil;

public class RegisterCodeActivity extends BaseActivity implements
		OnClickListener, OnFocusChangeListener {

	private Button registerBtn;
	private TextView titleView;
	private EditText phoneEdit;
	private EditText pswEdit;
	private EditText codeEdit;
	private TextView getCodeView;
	/**
	 * True while the resend countdown runs; get_code clicks do nothing meanwhile.
	 */
	boolean codeTiming = false;
	private LinearLayout baseLinear;
	private TextView phoneLabel;
	private TextView pwdLabel;
	private TextView codeLabel;

	/**
	 * A non-JSON body shows 数据错误, and a null parse result does nothing. statusCode 0 forwards all
	 * three values to RegisterAddInfoActivity; any other status shows the server's msg.
	 */
	private void checkCode(final String phone
			, final String password, final String code) {
		String url = Config.baseUrl 
				+ "/soaapi/v1/soap/user.php?act=checkCode&phoneNum="
				+ phone + "&code=" + code;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(!RequestInterceptor.isJson(responseInfo.result)) {
					ToastUtil.showToast("数据错误");
					return;
				}
				BaseBean baseBean = JSONUtil.gson.fromJson(responseInfo.result, BaseBean.class);
				if(baseBean != null) {
					if(baseBean.statusCode == 0) {
						Intent intent = new Intent(RegisterCodeActivity.this, 
								RegisterAddInfoActivity.class);
						intent.putExtra("phone", phone);
						intent.putExtra("password", password);
						intent.putExtra("code", code);
						startActivity(intent);
						finish();
					} else {
						ToastUtil.showToast(baseBean.msg);
					}
				}
			}
		});
	}

	/**
	 * Accepts exactly four digits only: 0427 passes, while 427 or 04a7 fail with the same prompt.
	 */
	private boolean validateCode(String code) {
		if (TextUtils.isEmpty(code) || code.length() != 4 || !StringCheckUtil.isDigitsOnly(code)) {
			ToastUtil.showToast("请输入验证码！");
			return false;
		}
		return true;
	}

	private void submit(String phone, String password, String code) {
		checkCode(phone, password, code);
	}

	private boolean checkPhone(String phone) {
		if(!StringUtils.isPhoneNumber(phone)) {
			ToastUtil.showToast("请输入正确的手机号码！");
			return false;
		}
		return true;
	}

	/**
	 * Unlike checkPhone, it shows no toast when the password is rejected.
	 */
	private boolean checkPassword(String password) {
		return StringUtils.checkPassword(password);
	}

	/**
	 * The get_code view becomes clickable again on any response. The countdown starts when the
	 * body is JSON and parses either to null or to statusCode 0; a non-JSON body starts nothing.
	 */
	private void sendCode(String phone) {
		String url = Config.baseUrl 
				+ "/soaapi/v1/soap/user.php?act=sendCode&phoneNum="
				+ phone;
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showToast("验证码获取失败请重试");
				getCodeView.setClickable(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				getCodeView.setClickable(true);
				if(RequestInterceptor.isJson(responseInfo.result)) {
					BaseBean baseBean = JSONUtil.gson.fromJson(responseInfo.result, BaseBean.class);
					if(baseBean != null && baseBean.statusCode != 0) {
						ToastUtil.showToast(baseBean.msg);
					} else {
						codeTiming = true;
						// 60000 ms with 1000 ms ticks. The label counts down from about 59s后重新获取
						// and then resets to 获取验证码 in green.
						CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

							@Override
							public void onTick(long millisUntilFinished) {
								// Integer division drops the fraction, so 59400 ms remaining shows
								// as 59.
								getCodeView.setText(millisUntilFinished / 1000 + "s后重新获取");
								getCodeView.setTextColor(getResources().getColor
										(R.color.color_e));
							}

							@Override
							public void onFinish() {
								codeTiming = false;
								getCodeView.setText("获取验证码");
								getCodeView.setTextColor(getResources().getColor
										(R.color.green));
								codeTiming = false;
							}
						};
						countDownTimer.start();
					}
				}
			}
		});
	}

	/**
	 * Prefills the phone field with the device number when it passes isPhoneNumber and places the
	 * cursor at position 11.
	 */
	private void fillPhone() {
		String phone = PhoneUtil.getPhoneNumber();
		if(StringUtils.isPhoneNumber(phone)) {
			phoneEdit.setText(phone);
			phoneEdit.setSelection(11);
		}
	}

	private void initViews() {
		phoneLabel = (TextView) findViewById(R.id.phonelabel);
		codeLabel = (TextView) findViewById(R.id.codelabel);
		pwdLabel = (TextView) findViewById(R.id.pwdlabel);
		phoneEdit = (EditText) findViewById(R.id.register_phone);
		codeEdit = (EditText) findViewById(R.id.register_code);
		pswEdit = (EditText) findViewById(R.id.register_psw);
		getCodeView = (TextView) findViewById(R.id.get_code);
		registerBtn = (Button) findViewById(R.id.register_btn);
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.register_include);
		baseLinear = (LinearLayout) titleBar.findViewById(R.id.base_linear);
		titleView = (TextView) titleBar.findViewById(R.id.tv_title);
		titleView.setText("注册");
	}

	private void bindListeners() {
		codeEdit.setOnFocusChangeListener(this);
		pswEdit.setOnFocusChangeListener(this);
		phoneEdit.setOnFocusChangeListener(this);
		registerBtn.setOnClickListener(this);
		getCodeView.setOnClickListener(this);
		baseLinear.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
		bindListeners();
		fillPhone();
	}

	@Override
	public void onClick(View v) {
		// Read on every click, though only the get_code and register_btn cases use it.
		String phone = phoneEdit.getText().toString().trim();

		switch (v.getId()) {

		case R.id.get_code:
			if(!NetCheckUtil.isNetworkAvailable()) {
				ToastUtil.showToast("网络未连接！");
				break;
			}
			if (checkPhone(phone)) {
				if(!codeTiming) {
					sendCode(phone);
					// Stays unclickable until sendCode's callback re-enables it, so repeated taps
					// cannot send again while a request is pending.
					getCodeView.setClickable(false);
				}
			}
			break;

		case R.id.register_btn:
			if(!NetCheckUtil.isNetworkAvailable()) {
				ToastUtil.showToast("网络未连接！");
				break;
			}
			String password = pswEdit.getText().toString().trim();
			String code = codeEdit.getText().toString().trim();
			// Short-circuit order is phone, password, code, and the first check that fails ends
			// the chain.
			if (checkPhone(phone) && checkPassword(password)
					&& validateCode(code)) {
				submit(phone, password, code);
			}

			break;
		case R.id.base_linear:
			finish();
			
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v.getId() == R.id.register_phone) {
			if(hasFocus) {
				phoneLabel.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.phone_active, 0, 0, 0);
			} else {
				phoneLabel.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.phone_default, 0, 0, 0);
			}
		} else if(v.getId() == R.id.register_psw) {
			if(hasFocus) {
				pwdLabel.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.password_active, 0, 0, 0);
			} else {
				pwdLabel.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.password_default, 0, 0, 0);
			}
		} else if(v.getId() == R.id.register_code) {
			if(hasFocus) {
				codeLabel.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.password_active, 0, 0, 0);
			} else {
				codeLabel.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.password_default, 0, 0, 0);
			}
		}
	}

}
