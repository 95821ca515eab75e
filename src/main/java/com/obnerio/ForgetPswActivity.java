/*
 * Two-step screen for recovering or changing a password with an SMS code. In step 1 the user
 * requests a code: sendCode starts a 60-second countdown and enables the main button. The user
 * then submits phone and code to checkCode, and a success switches the layout to step 2. In step
 * 2, resetPassword posts the MD5-hashed new password together with the same phone and code.
 * Success shows a toast, closes the screen and logs the user out. The "type" intent extra only
 * changes the title, and onFocusChange swaps each field's label icon.
 */
package com.obnerio;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.global.Config;
import com.obnerio.model.BaseBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.MD5Util;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.PhoneUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.StringCheckUtil;
import com.obnerio.utils.StringUtils;
import com.obnerio.utils.ToastUtil;

public class ForgetPswActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private EditText phoneInput, codeInput, pwdInput;
    TextView getCodeButton;
    Button registerButton;
    /**
     * True while the resend countdown runs; onClick ignores get_code taps until onFinish clears
     * it.
     */
    boolean sendingCode = false;
    RelativeLayout codeLayout;
    LinearLayout phoneLayout, pwdLayout;
    /**
     * Selects which request the main button sends; only a successful checkCode moves it to 2, and
     * nothing moves it back.
     */
    int step = 1;// 1 输入电话和验证码，2输入密码

    private TextView phoneLabel, codeLabel, pwdLabel;
    private LinearLayout baseLayout;
    TextView titleText;
    private int type = 0;// 0 找回密码 1 修改密码

    /**
     * Sends phone and code as GET query parameters. A non-zero statusCode shows the server's
     * message and keeps step 1. A network failure shows the library's error message.
     */
    private void checkCode(final String phonenum, String code) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0L);
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("正在验证验证码...");
        dialog.show();
        String url = Config.baseUrl + "/soaapi/v1/soap/user.php?act=checkCode" + "&phoneNum=" + phonenum + "&code=" + code;
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (!RequestInterceptor.isJson(responseInfo.result)) {
                    ToastUtil.showToast("数据错误");
                    return;
                }
                BaseBean baseBean = JSONUtil.gson.fromJson(responseInfo.result, BaseBean.class);
                if (baseBean.statusCode != 0) {
                    ToastUtil.showToast(baseBean.msg);
                } else {
                    // After this, the phone and code rows are hidden but keep their text, which
                    // onClick still reads for resetPassword.
                    step = 2;
                    codeLayout.setVisibility(View.GONE);
                    phoneLayout.setVisibility(View.GONE);
                    pwdLayout.setVisibility(View.VISIBLE);
                    titleText.setText("输入新密码");
                    registerButton.setText("确定");
                }
            }
        });
    }

    /**
     * The password is hashed with MD5Util before it is added to the POST body. The code goes again
     * with the phone so the server can match the earlier check.
     */
    private void resetPassword(final String phonenum, String pwd, String code) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0L);
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("重置密码...");
        dialog.show();
        String url = Config.baseUrl + "/soaapi/v1/soap/user.php?act=resetPassword";
        RequestParams params = new RequestParams();
        params.addBodyParameter("password", MD5Util.md5(pwd));
        params.addBodyParameter("phoneNum", phonenum);
        params.addBodyParameter("code", code);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                ToastUtil.showToast("连接服务器失败!");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (!RequestInterceptor.isJson(responseInfo.result)) {
                    ToastUtil.showToast("数据错误");
                    return;
                }
                BaseBean baseBean = JSONUtil.gson.fromJson(responseInfo.result, BaseBean.class);
                if (baseBean.statusCode != 0) {
                    ToastUtil.showToast(baseBean.msg);
                } else {
                    ToastUtil.showToast("密码重置成功！");

                    // The activity is finished before StateUtil.logout runs, so a change-password
                    // flow also ends the current session.
                    finish();
                    StateUtil.logout();
                }
            }
        });
    }

    /**
     * Accepts exactly four digits: "0123" passes, while "123" or "12a4" fail and show a toast.
     */
    private boolean isValidCode(String code) {
        if (TextUtils.isEmpty(code) || code.length() != 4 || !StringCheckUtil.isDigitsOnly(code)) {
            ToastUtil.showToast("请输入验证码！");
            return false;
        } else {
            return true;
        }
    }

    private boolean isValidPhone(String phone) {
        if (!StringUtils.isPhoneNumber(phone)) {
            ToastUtil.showToast("请输入正确的手机号码！");
            return false;
        } else {
            return true;
        }
    }

    private boolean isValidPassword(String pwd) {
        // Returns StringUtils.checkPassword's verdict unchanged; unlike the phone and code checks,
        // this method shows no toast itself.
        return StringUtils.checkPassword(pwd);
    }

    /**
     * The button is made clickable again on both outcomes. Here only statusCode 1 counts as a
     * failure; any other value starts the countdown.
     */
    private void sendCode(String phone) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0L);
        String url = Config.baseUrl + "/soaapi/v1/soap/user.php?act=sendCode2" + "&phoneNum=" + phone;
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                getCodeButton.setClickable(true);
                ToastUtil.showToast("验证码获取失败请重试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 再次启用发送验证码按钮
                getCodeButton.setClickable(true);
                if (!RequestInterceptor.isJson(responseInfo.result)) {
                    ToastUtil.showToast("数据错误");
                } else {
                    BaseBean baseBean = JSONUtil.gson.fromJson(responseInfo.result, BaseBean.class);
                    if (baseBean.statusCode == 1) {
                        ToastUtil.showToast(baseBean.msg);
                    } else {
                        sendingCode = true;
                        // The main button starts disabled in bindListeners and is enabled only
                        // after a send succeeds.
                        registerButton.setEnabled(true);
                        // Runs for 60000 ms with one tick per second. Integer division shows a
                        // tick at 59400 ms as "59s", and onFinish restores the green label and
                        // clears sendingCode.
                        new CountDownTimer(60000, 1000) {
                            @Override
                            public void onFinish() {
                                getCodeButton.setText("获取验证码");
                                getCodeButton.setTextColor(getResources().getColor(R.color.green));
                                sendingCode = false;
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                                getCodeButton.setText((millisUntilFinished / 1000) + "s后重新获取");
                                getCodeButton.setTextColor(getResources().getColor(R.color.color_e));
                            }
                        }.start();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // All three fields are read on every click; in step 2 the phone and code come from the now
        // hidden step 1 rows.
        String phone = phoneInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        switch (v.getId()) {
            case R.id.register_btn:
                // Both requests need a connection, so the check runs before either step.
                if (!NetCheckUtil.isNetworkAvailable()) {
                    ToastUtil.showToast("网络未连接！");
                    return;
                }
                if (step == 1) {
                    if (isValidPhone(phone) && isValidCode(code)) {
                        checkCode(phone, code);
                    }
                } else {
                    if (isValidPassword(pwd)) {
                        resetPassword(phone, pwd, code);
                    }
                }
                break;
            case R.id.get_code:
                if (!sendingCode) {
                    String currentPhone = phoneInput.getText().toString().trim();
                    if (!NetCheckUtil.isNetworkAvailable()) {
                        ToastUtil.showToast("网络未连接！");
                        return;
                    }
                    if (isValidPhone(phone)) {
                        sendCode(currentPhone);
                        // Blocks repeat taps until sendCode's callback re-enables the button,
                        // before the countdown guard takes over.
                        getCodeButton.setClickable(false);
                    }

                }
                break;
            // base_linear is the back area in the title bar, so tapping it just closes the screen.
            case R.id.base_linear:
                finish();
                break;
        }
    }

    /**
     * 填入保存的电话号码，如果有的话
     */
    private void fillSavedPhone() {
        // setSelection(11) throws when the text is shorter than 11 characters, so this relies on
        // isPhoneNumber accepting only strings at least that long.
        String phone = PhoneUtil.getPhoneNumber();
        if (StringUtils.isPhoneNumber(phone)) {
            phoneInput.setText(phone);
            phoneInput.setSelection(11);
        }
    }

    private void initViews() {
        phoneLabel = (TextView) findViewById(R.id.phonelabel);
        codeLabel = (TextView) findViewById(R.id.codelabel);
        pwdLabel = (TextView) findViewById(R.id.pwdlabel);
        phoneInput = (EditText) findViewById(R.id.register_phone);
        codeInput = (EditText) findViewById(R.id.register_code);
        pwdInput = (EditText) findViewById(R.id.register_psw);

        getCodeButton = (TextView) findViewById(R.id.get_code);
        codeLayout = (RelativeLayout) findViewById(R.id.layout_code);
        registerButton = (Button) findViewById(R.id.register_btn);
        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.register_include);
        baseLayout = (LinearLayout) titleBar.findViewById(R.id.base_linear);
        titleText = (TextView) titleBar.findViewById(R.id.tv_title);
        // The title is set from type at startup; checkCode later replaces it when step 2 begins.
        if (type == 0) {
            titleText.setText("找回密码");
        } else {
            titleText.setText("修改密码");
        }
        phoneLayout = (LinearLayout) findViewById(R.id.layout_phonenum);
        pwdLayout = (LinearLayout) findViewById(R.id.layout_pwd);
        // Hidden until checkCode succeeds and switches the layout to step 2.
        pwdLayout.setVisibility(View.GONE);
    }

    private void bindListeners() {
        codeInput.setOnFocusChangeListener(this);
        phoneInput.setOnFocusChangeListener(this);
        pwdInput.setOnFocusChangeListener(this);
        registerButton.setOnClickListener(this);
        registerButton.setEnabled(false);
        getCodeButton.setOnClickListener(this);
        baseLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw);
        // Without the extra, type stays 0, the recovery title.
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }
        // Views must be found before bindListeners attaches to them, and before fillSavedPhone
        // writes into the phone field.
        initViews();
        bindListeners();
        fillSavedPhone();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.register_phone) {
            if (hasFocus) {
                phoneLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_active, 0, 0, 0);
            } else {
                phoneLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_default, 0, 0, 0);
            }
        } else if (v.getId() == R.id.register_psw) {
            if (hasFocus) {
                pwdLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_active, 0, 0, 0);
            } else {
                pwdLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_default, 0, 0, 0);
            }
        } else if (v.getId() == R.id.register_code) {
            if (hasFocus) {
                codeLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_active, 0, 0, 0);
            } else {
                codeLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_default, 0, 0, 0);
            }
        }
    }

}
