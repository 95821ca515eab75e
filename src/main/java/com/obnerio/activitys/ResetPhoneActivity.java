/*
 * Screen where a logged-in user moves the account to a new phone number. Tapping the get-code view
 * checks the phone and asks the server for a code. A success reply (statusCode 0) turns on the
 * submit button and starts a 60-second countdown, during which the `counting` flag blocks new
 * requests. Submit checks the phone and a four-digit code, then sends both with the session
 * ticket. On success the user is logged out and the screen closes. Focus changes on the two inputs
 * only swap the label icons.
 */
package com.obnerio.activitys;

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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.global.Config;
import com.obnerio.model.BaseBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.StringCheckUtil;
import com.obnerio.utils.StringUtils;
import com.obnerio.utils.ToastUtil;

public class ResetPhoneActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    private LinearLayout backLayout;

    private TextView titleView;
    private EditText phoneInput;
    private TextView phoneLabel;
    private TextView codeLabel;
    private RelativeLayout codeLayout;
    private EditText codeInput;
    Button submitBtn;
    TextView getCodeView;
    // true while the resend countdown is running
    boolean counting = false;
    private int stage = 1;
    private int count = 0;
    private LinearLayout phoneLayout;
    private TextView phoneNumView;

    /**
     * Sends the new phone, the code and the session ticket as query parameters of one GET. The
     * progress dialog stays up until either callback runs. Only statusCode 0 counts as success;
     * any other status shows the server's msg and keeps the screen open.
     */
    private void resetPhone(String phone, String code) {
        HttpUtils http = new HttpUtils();
        // An expiry of 0 keeps xUtils from answering this GET from its response cache, so each tap
        // reaches the server.
        http.configCurrentHttpCacheExpiry(0L);
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在验证验证码...");
        progressDialog.show();
        String url = Config.baseUrl + "/soaapi/v1/soap/user.php?act=resetPhone&phoneNum=" + phone + "&code=" + code + "&token=" + StateUtil.getTicket();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // Dismissing here as well as in onSuccess means the dialog never stays open after
                // a network error.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                ToastUtil.showToast(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // A non-JSON body is rejected before Gson sees it, so a server error page shows a
                // toast instead of a parse exception.
                if (!RequestInterceptor.isJson(responseInfo.result)) {
                    ToastUtil.showToast("数据错误");
                    return;
                }
                BaseBean bean = JSONUtil.gson.fromJson(responseInfo.result, BaseBean.class);
                if (bean.statusCode != 0) {
                    ToastUtil.showToast(bean.msg);
                } else {
                    ToastUtil.showToast("修改手机号成功");
                    // logout() clears the session and starts the login screen. finish() removes this
                    // screen, so Back cannot return to it.
                    StateUtil.logout();
                    // Called right after finish is decided, so the exit uses the left/right slide
                    // animations instead of the default one.
                    overridePendingTransition(R.anim.left_enter, R.anim.right_exit);
                    finish();
                }
            }
        });
    }


    /**
     * Accepts exactly four digits. For example "0427" passes, while "427", "04a7" or an empty
     * field fail with a toast. TextUtils.isEmpty also covers null.
     */
    private boolean validateCode(String code) {
        boolean flag = true;
        if (TextUtils.isEmpty(code) || code.length() != 4 || !StringCheckUtil.isDigitsOnly(code)) {
            flag = false;
            ToastUtil.showToast("请输入验证码！");
        }
        return flag;
    }

    /**
     * The phone format rule lives in StringUtils.isPhoneNumber. This method only adds the toast on
     * failure.
     */
    private boolean validatePhone(String phone) {
        boolean flag = true;
        if (!StringUtils.isPhoneNumber(phone)) {
            flag = false;
            ToastUtil.showToast("请输入正确的手机号码！");
        }
        return flag;
    }

    /**
     * Asks the server to send a code to the phone. onClick makes getCodeView unclickable around
     * this call, and both callbacks make it clickable again. Repeated taps are held back by
     * `counting` instead.
     */
    private void sendCode(String phone) {
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0L);
        String url = Config.baseUrl + "/soaapi/v1/soap/user.php?act=sendPhoneCode&phoneNum=" + phone + "&token=" + StateUtil.getTicket();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // Restoring clickability on failure lets the user retry at once, since `counting`
                // was never set.
                getCodeView.setClickable(true);
                ToastUtil.showToast("验证码获取失败请重试");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                getCodeView.setClickable(true);
                if (!RequestInterceptor.isJson(responseInfo.result)) {
                    ToastUtil.showToast("数据错误");
                    return;
                }
                BaseBean bean = JSONUtil.gson.fromJson(responseInfo.result, BaseBean.class);
                // Statuses 1 and 2 both just show the server's msg. Any status other than 0, 1 or
                // 2 only restores clickability, with no message.
                if (bean.statusCode == 1) {
                    ToastUtil.showToast(bean.msg);
                } else if (bean.statusCode == 2) {
                    ToastUtil.showToast(bean.msg);
                } else if (bean.statusCode == 0) {
                    // Set before the timer starts, so onClick ignores taps for the whole countdown
                    // even though the view is clickable again.
                    counting = true;
                    // This is the only place the submit button is turned on. A code must be
                    // requested successfully before submitting, and the button then stays on.
                    submitBtn.setEnabled(true);
                    // Runs 60000 ms with 1000 ms ticks. The label shows whole seconds left by
                    // integer division, e.g. 59500 ms left shows "59s".
                    CountDownTimer downTimer = new CountDownTimer(60000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            getCodeView.setText(millisUntilFinished / 1000 + "s后重新获取");
                            getCodeView.setTextColor(getResources().getColor(
                                    R.color.color_e));
                        }

                        @Override
                        public void onFinish() {
                            // Puts back the label text and green colour and clears `counting`,
                            // which lets onClick accept get-code taps again.
                            getCodeView.setText("获取验证码");
                            getCodeView.setTextColor(getResources().getColor(
                                    R.color.green));
                            counting = false;
                        }
                    };
                    downTimer.start();
                }

            }
        });
    }

    private void initViews() {
        phoneNumView = (TextView) findViewById(R.id.phone_num);
        // The current number comes from the "phone" intent extra. If the extra is absent, string
        // concatenation shows "null".
        phoneNumView.setText("当前手机号：" + getIntent().getStringExtra("phone"));
        phoneLabel = (TextView) findViewById(R.id.phonelabel);
        codeLabel = (TextView) findViewById(R.id.codelabel);
        phoneInput = (EditText) findViewById(R.id.register_phone);
        codeInput = (EditText) findViewById(R.id.register_code);
        getCodeView = (TextView) findViewById(R.id.get_code);
        codeLayout = (RelativeLayout) findViewById(R.id.layout_code);

        submitBtn = (Button) findViewById(R.id.register_btn);

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.register_include);
        // The back control and the title are looked up inside the included title layout, not the
        // activity root.
        backLayout = (LinearLayout) titleLayout.findViewById(R.id.base_linear);

        titleView = (TextView) titleLayout.findViewById(R.id.tv_title);
        titleView.setText("修改手机号码");
        phoneLayout = (LinearLayout) findViewById(R.id.layout_phonenum);
    }

    /**
     * The activity itself is the listener for clicks and focus. onClick and onFocusChange tell
     * views apart by id.
     */
    private void bindListeners() {
        codeInput.setOnFocusChangeListener(this);
        phoneInput.setOnFocusChangeListener(this);
        submitBtn.setOnClickListener(this);
        submitBtn.setEnabled(false);
        getCodeView.setOnClickListener(this);
        backLayout.setOnClickListener(this);

    }

    /**
     * Both inputs are read and trimmed once here, before the switch, for every branch.
     */
    @Override
    public void onClick(View v) {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        switch (v.getId()) {
            case R.id.get_code:
                // During the countdown a tap does nothing and shows no toast.
                if (counting)
                    return;
                if (!NetCheckUtil.isNetworkAvailable()) {
                    ToastUtil.showToast("网络未连接！");
                    return;
                }
                if (validatePhone(phone)) {
                    sendCode(phone);
                    getCodeView.setClickable(false);
                }
                break;
            case R.id.register_btn:
                if (!NetCheckUtil.isNetworkAvailable()) {
                    ToastUtil.showToast("网络未连接！");
                    return;
                }
                // The phone is checked again at submit because it may have been edited after the
                // code was requested. && stops at the first failure, so only one toast appears.
                if (validatePhone(phone) && validateCode(code)) {
                    resetPhone(phone, code);
                }
                break;
            case R.id.base_linear:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_reset_phone);
        // initViews must run first, because bindListeners uses the view fields it fills.
        initViews();
        bindListeners();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.register_phone) {
            if (hasFocus) {
                phoneLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_active, 0, 0, 0);
            } else {
                phoneLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_default, 0, 0, 0);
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
