/*
 * Form for sending an interview invitation: the user picks a time in a date-time dialog and a
 * place through GetLocationActivity, and fills in a contact name and phone, which are prefilled
 * from the device and the logged-in user. On send, validateInput checks the form and
 * submitInterview posts it to the club API. Only when that succeeds does updateInterviewStatus set
 * the interview to status 30, save the form to StateUtil's audition history and return RESULT_OK.
 * The form field holds the entered values and selectedPoi holds the chosen place, and each step
 * reads both.
 */
package com.obnerio.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.R;
import com.obnerio.custom.DateTimePickerDialog;
import com.obnerio.global.Config;
import com.obnerio.model.BaseBean;
import com.obnerio.model.User;
import com.obnerio.utils.DateTimeUtil;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.PhoneUtil;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.StringUtils;
import com.obnerio.utils.ToastUtil;

public class AuditionInfoAty extends BaseInOutAty implements View.OnClickListener {


    /**
     * Set only from GetLocationActivity's result; it supplies the city, province, district,
     * address and coordinates for the request, which is why validation will not send without it.
     */
    private PoiItem selectedPoi;
    private TextView locationView;
    private EditText contactNameEdit;
    private EditText contactPhoneEdit;
    private EditText locationTitleEdit;

    /**
     * Must run before initListeners and fillForm, which both use these views.
     */
    private void initViews() {
        timeView = (TextView) findViewById(R.id.edit1);
        locationView = (TextView) findViewById(R.id.edit2);
        contactNameEdit = (EditText) findViewById(R.id.edit3);
        contactPhoneEdit = (EditText) findViewById(R.id.edit4);
        locationTitleEdit = (EditText) findViewById(R.id.edit5);
    }

    /**
     * Read from the launching intent's "id" extra in fillForm, then sent in the POST body and in
     * the status-update URL.
     */
    private String interviewId;

    /**
     * Copies the text fields into form and then checks, in order, the time, the place, the contact
     * name and the contact phone. It shows a toast for the first failure only and returns false.
     * Example: with a valid time and place but a blank name, only the contact-name prompt appears
     * and the phone is not checked.
     */
    private boolean validateInput() {
        boolean isOk = false;
        form.contactName = contactNameEdit.getText().toString();
        form.contactPhone = contactPhoneEdit.getText().toString();
        form.location = locationView.getText().toString();
        // A time of 0 means none was chosen; a time at or before now is also refused, so a time
        // picked earlier that has since passed fails.
        if (form.time == 0 || form.time <= System.currentTimeMillis()) {
            ToastUtil.showToast("选择的时间不合法");

        } else if (selectedPoi == null || TextUtils.isEmpty(locationView.getText().toString().trim()) || TextUtils.isEmpty(selectedPoi.getTitle())) {
            ToastUtil.showToast("请重新选择面试地点！");
        } else if (TextUtils.isEmpty(form.contactName)) {

            ToastUtil.showToast("请填写联系人");
        } else if (TextUtils.isEmpty(form.contactPhone)) {

            ToastUtil.showToast("请填写联系电话");
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * For a form with no time yet, it prefills the contact phone from the device, then replaces it
     * with the user's stored number when StringUtils.isPhoneNumber accepts it. It also fills in
     * the user's real name with the cursor placed at its end. For a form that has a time, all four
     * fields are restored from form instead.
     */
    private void fillForm() {
        interviewId = getIntent().getStringExtra("id");
        // The other methods dereference form without a null check, so this creation must happen
        // before any of them run.
        if (form == null) {
            form = new AuditionInfoBean();
        }
        if (form.time == 0) {
            contactPhoneEdit.setText(PhoneUtil
                    .getPhoneNumber());
            User user = StateUtil.getUser();
            if (!TextUtils.isEmpty(user.relaName)) {
                contactNameEdit.setText(user.relaName);
                contactNameEdit
                        .setSelection(user.relaName
                                .length());
            }
            if (StringUtils.isPhoneNumber(user.phoneNum)) {
                contactPhoneEdit
                        .setText(user.phoneNum);
            }
        } else {
        	timeView.setText(DateTimeUtil
                            .formatDateTime(form.time));
        	locationView.setText(form.location);
            contactNameEdit.setText(form.contactName);
            contactPhoneEdit.setText(form.contactPhone);
        }
    }


    /**
     * Created lazily in the POST's onStart and reused; it is dismissed when the response arrives
     * and in onPause.
     */
    ProgressDialog progressDialog;

    /**
     * Builds the POST body from the token, interview id, time in epoch milliseconds, location
     * title and the selected POI, then sends it; selectedPoi must be non-null, which validateInput
     * checks first.
     */
    private void submitInterview() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("act", "sendInterview");
        params.addBodyParameter("token", StateUtil.getTicket());
        params.addBodyParameter("id", interviewId);
        params.addBodyParameter("time", String.valueOf(form.time));
        params.addBodyParameter("region_name", selectedPoi.getCityName());
        params.addBodyParameter("address", selectedPoi.getSnippet());
        params.addBodyParameter("province", selectedPoi.getProvinceName());
        params.addBodyParameter("town", selectedPoi.getAdName());
        params.addBodyParameter("locationtitle", locationTitleEdit.getText().toString().trim());
        // Coordinates go as one "latitude,longitude" string, for example 31.23,121.47.
        params.addBodyParameter("latlon", selectedPoi.getLatLonPoint().getLatitude() + "," + selectedPoi.getLatLonPoint().getLongitude());
        params.addBodyParameter("link_man", form.contactName);
        params.addBodyParameter("link_mob", form.contactPhone);

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, Config.baseUrl
                + "/soaapi/v1/soap/club.php", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i("setStatus2Invited", responseInfo.result);
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        try {

                            // A Gson parse failure or any other exception is swallowed, leaving
                            // the screen as it was with the dialog already dismissed.
                            BaseBean baseBean = JSONUtil.gson
                                    .fromJson(responseInfo.result,
                                            BaseBean.class);
                            if (baseBean.statusCode == 0) {

                                // The status update runs only after the invitation POST reports
                                // statusCode 0, so the history is saved and the screen closed only
                                // when both calls succeed.
                                updateInterviewStatus();
                            } else {
                                ToastUtil.showToast(baseBean.msg);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onStart() {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(
                                    AuditionInfoAty.this);
                            progressDialog.setMessage("发送中...");
                        }
                        progressDialog.show();


                    }

                });
    }

    private void initListeners() {
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.right_btn).setOnClickListener(this);
        findViewById(R.id.send_btn).setOnClickListener(this);
        locationView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        // Touching the root layout hides the soft keyboard when a view has focus; returning false
        // lets the touch reach other handlers.
        findViewById(R.id.root_layout).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                    if (getCurrentFocus() != null)
                        im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
    }

    /**
     * Sends a GET with the interview id, status 30 and the token in the query string, with caching
     * off. On statusCode 0 it saves form to the audition history, shows a success toast, sets
     * RESULT_OK and finishes. Any other status shows the server message, and a network failure is
     * ignored with the screen left open.
     */
    final void updateInterviewStatus() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0L);
        String url = Config.baseUrl
                + "/soaapi/v1/soap/club.php" +
                "?act=interview&id=" + interviewId + "&status=30&token=" + StateUtil.getTicket();
        httpUtils.send(HttpRequest.HttpMethod.GET,
                url, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e,
                                          String s) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i("storeAuditionHistory",
                                responseInfo.result);
                        try {
                            BaseBean baseBean = JSONUtil.gson
                                    .fromJson(responseInfo.result,
                                            BaseBean.class);
                            if (baseBean.statusCode == 0) {
                                StateUtil.saveAuditionHistory(form);
                                ToastUtil.showToast("发送成功");
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                ToastUtil.showToast(baseBean.msg);
                            }
                        } catch (Exception e) {
                        }

                    }
                });


    }

    AuditionInfoBean form;

    private void showTimePicker() {
        // Seeds the picker with the current time when none is set; this also writes that time into
        // form, which validateInput rejects unless the user then confirms a later time.
        if (form.time == 0) {
            form.time = System.currentTimeMillis();
        }
        DateTimePickerDialog dialog = new DateTimePickerDialog(AuditionInfoAty.this, form.time);

        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

            @Override
            public void onDateTimeSet(AlertDialog dialog, long time) {
                // The chosen time is stored in form and shown formatted in the time field.
                form.time = time;
                timeView.setText(DateTimeUtil.formatDateTime(form.time));
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 222 matches the request code used to open GetLocationActivity in onClick; a cancelled
        // pick leaves selectedPoi and the label unchanged.
        if (requestCode == 222 && resultCode == Activity.RESULT_OK) {

            selectedPoi = data.getParcelableExtra("poiitem");
            locationView.setText(selectedPoi.getTitle());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    TextView timeView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
            // Both send buttons validate first and submit only when every check passes.
            case R.id.send_btn:
                if (validateInput())
                    submitInterview();
                break;
            case R.id.edit1:
                showTimePicker();
                break;
            case R.id.edit2:
                Intent intent = new Intent(this,
                        GetLocationActivity.class);
                startActivityForResult(intent, 222);
                break;
            // left_btn has no case of its own and closes the screen here.
            default:
                finish();
                break;
        }
    }

    /**
     * Holder of the form values: time is in epoch milliseconds, with 0 meaning not yet chosen, and
     * the whole object goes to StateUtil.saveAuditionHistory on success.
     */
    public static class AuditionInfoBean {
        public String contactName;
        public String contactPhone;
        public long time;
        public String location;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_audition_info_layout);
        // Views are looked up before listeners attach to them and before fillForm writes into
        // them.
        initViews();
        initListeners();
        fillForm();
    }

    @Override
    protected void onPause() {
        // Dismisses the progress dialog when the screen leaves the foreground; the request keeps
        // running and its callback may dismiss the dialog again when the response arrives.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onPause();
    };
}
