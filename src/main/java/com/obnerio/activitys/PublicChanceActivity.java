/*
 * Collects a job posting and sends it to the server as a form POST. The fields are a title, a work
 * start and end time, a sign-up deadline, a work place, a push scope and details. The three
 * millisecond fields are filled by a chained date-time picker. poiItem is set from the location
 * screen (request 222), and scopeType/cateId from the scope screen (request 111). The right button
 * runs validateInput first, and submit only runs if it passes, because submit reads poiItem
 * without a null check. A reply whose statusCode is 0 shows the server message and closes the
 * screen.
 */
package com.obnerio.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.custom.DateTimePickerDialog;
import com.obnerio.global.Config;
import com.obnerio.model.BaseBean;
import com.obnerio.utils.DateTimeUtil;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.ToastUtil;

/**
 * 发布演出机会
 */
public class PublicChanceActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout leftBtn;
	private TextView rightBtn;
	private EditText titleEdit; // 用人需求
	/**
	 * validateInput reads this field only to check it is not blank; bindViews points it at the
	 * same view as locationWorkEdit.
	 */
	private EditText locationEdit; // 工作地点
	private TextView spreadScopeText; // 推送范围
	TextView workTimeText; // 工作时间
	private EditText locationWorkEdit;// 工作地点
	EditText signUpEndTimeEdit; // 报名截止时间
	private EditText detailEdit; // 详细说明

	private PoiItem poiItem;

	/**
	 * A value of -1 means nothing has been picked yet. validateInput rejects any value of 0 or
	 * below, so -1 never reaches submit.
	 */
	long jobStartTime = -1; // 工作开始时间 ,毫秒数
	long jobEndTime = -1; // 工作结束时间 毫秒数
	long signUpEndTime = -1; // 报名截止时间 ，毫秒

	/**
	 * Starts at 1, so a posting sent before the scope screen returns goes out with is_all=1 and an
	 * empty cate_id.
	 */
	private int scopeType = 1;// 推送范围: 0-按职业分配，1-分配给所有职业
	private String cateId = null;// ---记录当前的参数类别Id
	private String cateName = null;// ---记录当前的参数类别名称
	
	private int lastIndex = -1;

	/**
	 * Opens the picker at the last accepted value for that field, or at the current time if there
	 * is none. For the end time, it uses the previous end only if it is after the start, and
	 * otherwise falls back to the start. For example, start 5000 and end 3000 opens the picker at
	 * 5000.
	 */
	private void showDateTimePicker(final int pickType) {// pickType===1-工作开始时间 ，2--工作结束时间，3-报名截止时间
		long initTime = System.currentTimeMillis();

		DateTimePickerDialog timePickerDialog = null;

		switch (pickType) {
		case 1:
			if (jobStartTime != -1 && jobStartTime > 0)// 上次有成功选择的开始时间
				initTime = jobStartTime;
			timePickerDialog = new DateTimePickerDialog(
					PublicChanceActivity.this, initTime);
			timePickerDialog.setTitle("工作开始时间");
			break;
		case 2:
			if (jobEndTime > 0 && jobStartTime < jobEndTime)
				initTime = jobEndTime;// 上次已有成功选择的结束时间
			else if (jobStartTime > 0)// 上次已有成功选择的开始时间
				initTime = jobStartTime;
			timePickerDialog = new DateTimePickerDialog(
					PublicChanceActivity.this, initTime);
			timePickerDialog.setTitle("工作结束时间");
			break;
		case 3:
			if (signUpEndTime > 0)// 上次已有成功选择的报名截止时间
				initTime = signUpEndTime;
			timePickerDialog = new DateTimePickerDialog(
					PublicChanceActivity.this, initTime);
			timePickerDialog.setTitle("报名截止时间");
			break;
		default:
			timePickerDialog = new DateTimePickerDialog(
					PublicChanceActivity.this, initTime);
		}

		// The callback below runs for every pickType. Any type other than 1 or 2, including the
		// default case, writes the sign-up deadline.
		timePickerDialog.setShowTitle(false);
		timePickerDialog
				.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
					@Override
					public void onDateTimeSet(AlertDialog dialog, long date) {

						// Choosing a start time immediately opens the end picker. This is the only
						// place showDateTimePicker(2) is called.
						if (pickType == 1) {// 如果刚设置了开始时间，就会弹出结束时间
							jobStartTime = date;
							workTimeText
									.setText(DateTimeUtil.formatDateTime(date));
							showDateTimePicker(2);
						} else if (pickType == 2) {
							jobEndTime = date;
							// Appends to the text the start branch just wrote, so the label reads
							// "start  ——  end".
							workTimeText
									.setText(workTimeText.getText() + "  ——  "
											+ DateTimeUtil.formatDateTime(date));
						} else {
							signUpEndTime = date;
							signUpEndTimeEdit
									.setText(DateTimeUtil.formatDateTime(date));
						}
					}
				});
		timePickerDialog.show();
	}

	private void bindViews() {
		leftBtn = (LinearLayout) findViewById(R.id.left_btn);
		rightBtn = (TextView) findViewById(R.id.right_btn);
		titleEdit = (EditText) findViewById(R.id.ed_title);
		// Uses the same id as locationWorkEdit, so both fields refer to one view, and the place
		// title written in onActivityResult also satisfies validateInput.
		locationEdit = (EditText) findViewById(R.id.location_work);
		spreadScopeText = (TextView) findViewById(R.id.spread_scope);
		workTimeText = (TextView) findViewById(R.id.worktime);
		locationWorkEdit = (EditText) findViewById(R.id.location_work);
		signUpEndTimeEdit = (EditText) findViewById(R.id.signUp_endTime);
		detailEdit = (EditText) findViewById(R.id.detail_requirement);

	}

	private void bindListeners() {
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		workTimeText.setOnClickListener(this);
		locationWorkEdit.setOnClickListener(this);
		signUpEndTimeEdit.setOnClickListener(this);
		spreadScopeText.setOnClickListener(this);
	}

	/**
	 * Expects validateInput to have passed, since poiItem and its LatLonPoint are read directly.
	 * The progress dialog is shown before the network check, and each branch dismisses it.
	 */
	private void submit() {
	    final ProgressDialog dialog = new ProgressDialog(PublicChanceActivity.this) ;
        dialog.setMessage("提交中...");
        dialog.show();
		if (NetCheckUtil.isNetworkAvailable()) {
			RequestParams params = new RequestParams();
			// is_all carries scopeType. A category id is sent only for scope 0; otherwise cate_id
			// is an empty string.
			params.addBodyParameter("is_all", "" + scopeType);
			if (scopeType == 0)
				params.addBodyParameter("cate_id", cateId);// 发布类别
			else
				params.addBodyParameter("cate_id", "");
			params.addBodyParameter("act", "subChance"); // 用于服务器API分类
			params.addBodyParameter("token", StateUtil.getTicket());
			params.addBodyParameter("title", titleEdit.getText().toString());
			// Times are sent as raw millisecond counts in string form.
			params.addBodyParameter("baoming_end_time", signUpEndTime + "");
			params.addBodyParameter("job_start", jobStartTime + "");
			params.addBodyParameter("job_end", jobEndTime + "");
			params.addBodyParameter("content", detailEdit.getText().toString());
			params.addBodyParameter("province", poiItem.getProvinceName());
			params.addBodyParameter("town", poiItem.getAdName());
			params.addBodyParameter("city", poiItem.getCityName());
			params.addBodyParameter("address", poiItem.getSnippet());
			// Sent as "latitude,longitude" in one parameter.
			params.addBodyParameter(
					"latlon",
					poiItem.getLatLonPoint().getLatitude() + ","
							+ poiItem.getLatLonPoint().getLongitude());

			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Config.baseUrl + "/soaapi/v1/soap/base.php",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
                            if(dialog != null && dialog.isShowing())
                                dialog.dismiss();
							ToastUtil.showToast("发布失败");
							Log.i("s...", msg);
							error.printStackTrace();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
                            if(dialog != null && dialog.isShowing())
                                dialog.dismiss();
							// handleResponse sees every reply first. Success then requires both a
							// JSON body and statusCode 0, and anything else falls through to the
							// failure toast.
							RequestInterceptor.handleResponse(
									PublicChanceActivity.this, responseInfo.result);
							if(RequestInterceptor.isJson(responseInfo.result)) {
								BaseBean result = JSONUtil.gson.fromJson(
										responseInfo.result, BaseBean.class);
								if (result.statusCode == 0) {
									Toast.makeText(PublicChanceActivity.this,
											result.msg, Toast.LENGTH_LONG)
											.show();
									finish();
									return;
								}
							}
							ToastUtil.showToast("发布失败！");
						}
					});
		} else {
			dialog.dismiss();
			ToastUtil.showToast("网络未连接！");
		}
	}

	/**
	 * Cancel only closes the dialog, so any input already entered stays in place.
	 */
	private void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				PublicChanceActivity.this);
		builder.setMessage("退出此次编辑？");
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Checks run in a fixed order, and the first failure shows its toast and stops. The time-range
	 * checks come last, after every field is known to be filled.
	 */
	private boolean validateInput() {
		if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
			ToastUtil.showToast("用人需求不能为空！");
			return false;
		}
		if(jobStartTime <= 0) {
			ToastUtil.showToast("工作开始时间不合法！");
			return false;
		}
		if(jobEndTime <= 0) {
			ToastUtil.showToast("工作结束时间不合法！");
			return false;
		}
		// Rejects a missing poiItem, which guards every poiItem read in submit.
		if (poiItem == null
				|| TextUtils.isEmpty(locationEdit.getText().toString().trim())
				|| TextUtils.isEmpty(poiItem.getTitle())) {
			ToastUtil.showToast("请重新选择工作地点！");
			return false;
		}
		if (TextUtils.isEmpty(signUpEndTimeEdit.getText().toString().trim())) {
			ToastUtil.showToast("报名截止时间不能为空！");
			return false;
		}
		if (TextUtils.isEmpty(detailEdit.getText().toString().trim())) {
			ToastUtil.showToast("详细要求不能为空！");
			return false;
		}

		// 验证工作时间
		if (jobStartTime >= jobEndTime) {
			ToastUtil.showToast("工作时间不合法！");
			return false;
		}
		// The deadline must be in the future and strictly before the job ends. For example, with
		// the end at now+2 days, a deadline of now+3 days fails, and so does an unset -1.
		if (signUpEndTime >= jobEndTime
				|| signUpEndTime <= System.currentTimeMillis()) {// 合法的报名截止时间（大于当前，小于--结束时间）
			ToastUtil.showToast("报名截止时间不合法！");
			return false;
		}
		return true;
	}

	/**
	 * Hides the soft keyboard only when the input method is active and some view has focus, since
	 * the window token comes from the focused view.
	 */
	public void hideKeyboard() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	if (im.isActive() && PublicChanceActivity.this.getCurrentFocus() != null) {

			im.hideSoftInputFromWindow(PublicChanceActivity.this
					.getCurrentFocus().getWindowToken(),
					0);

			}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Picking "all" resets the category to empty strings. Otherwise scope becomes 0 with the
		// returned id and name strings.
		if (requestCode == 111 && resultCode == RESULT_OK) {

			if (data.getBooleanExtra("isBtnAllSelect", false)) {
				scopeType = 1;
				spreadScopeText.setText("所有职业");
				cateId = "";
				cateName = "";
			} else {
				scopeType = 0;
				cateId = data.getStringExtra("idStr");
				cateName = data.getStringExtra("nameStr");
				spreadScopeText.setText(cateName);
			}

		} else if (requestCode == 222 && resultCode == RESULT_OK) {
			// The chosen place is stored for submit, and its title is shown in the location field.
			poiItem = (PoiItem) data.getParcelableExtra("poiitem");
			locationWorkEdit.setText(poiItem.getTitle());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			confirmExit();
			// The exit dialog is shown first; hiding the keyboard does not wait for the user's
			// choice.
			hideKeyboard();
			break;
		case R.id.right_btn:
			if (validateInput()) {
				submit();
			}
			break;
		case R.id.worktime:
			// Starts the chain: the start picker opens the end picker when it is set.
			showDateTimePicker(1);
			hideKeyboard();
			break;
		case R.id.location_work:
			startActivityForResult(new Intent(PublicChanceActivity.this,
					GetLocationActivity.class), 222);
			break;
		case R.id.signUp_endTime:
			showDateTimePicker(3);
			hideKeyboard();
			break;
		case R.id.spread_scope:
			Intent intent = new Intent(PublicChanceActivity.this,
					selectOppActivity.class);
			// Passes the current category and the "all" flag, so the scope screen can open with
			// the existing choice.
			intent.putExtra("cate", cateId == null ? "" : cateId);
			intent.putExtra("type", 2);
			intent.putExtra("isBtnAllSelect", scopeType == 1 ? true : false);
			startActivityForResult(intent, 111);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_chance_new);
		// Views must be bound before listeners are attached, because bindListeners uses those
		// fields.
		bindViews();
		bindListeners();
	}

}
