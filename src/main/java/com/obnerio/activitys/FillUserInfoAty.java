/*
 * Collects the user's profile and sends it to the server before moving on to the publish screen.
 * On start it fills the form from the stored user and asks the server for a template flag; a
 * nonzero flag reveals the measurement rows and makes readInputs parse them. The next or right
 * button checks the network, validates, and POSTs editMemInfo; on success it opens
 * PublishNewsActivity with request code 111 and finishes with RESULT_OK when that returns OK. The
 * shared user object is changed by readInputs, the sex dialog and the date picker, and onPause
 * writes it back through StateUtil.
 */
package com.obnerio.activitys;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.R;
import com.obnerio.global.Config;
import com.obnerio.model.User;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.ToastUtil;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FillUserInfoAty extends BaseInOutAty
	implements DialogInterface.OnClickListener, android.view.View.OnClickListener {
	EditText realNameInput;
	private TextView sexView;
	private TextView birthdayView;
	private EditText weightInput;
	private EditText chestInput;
	private EditText waistInput;
	private EditText heightInput;
	private EditText hipInput;
	private EditText tagInput;
	private EditText qqInput;
	User user;
	ProgressDialog progressDialog;
	private Button nextButton;
	/**
	 * Stays false until the template response gives a nonzero value; readInputs checks it before
	 * parsing the numeric fields.
	 */
	boolean hasMeasurementTemplate = false;
	
	private void initViews() {
		nextButton = (Button) findViewById(R.id.btn_next);
		realNameInput = (EditText) findViewById(R.id.real_name);
		sexView = (TextView) findViewById(R.id.sex);
		birthdayView = (TextView) findViewById(R.id.birthday);
		heightInput = (EditText) findViewById(R.id.height);
		weightInput = (EditText) findViewById(R.id.weight);
		chestInput = (EditText) findViewById(R.id.wei1);
		waistInput = (EditText) findViewById(R.id.wei2);
		hipInput = (EditText) findViewById(R.id.wei3);
		tagInput = (EditText) findViewById(R.id.tag);
		qqInput = (EditText) findViewById(R.id.qq);
	}
	
	/** 校验用户输入 */
	private boolean validateInput() {
		// Reads the form into user first, then checks name and then birthday. Only the first
		// failure shows a toast: with an empty name and no birthday, only the name message
		// appears.
		readInputs();
		boolean ok = false;
		
		if (TextUtils.isEmpty(user.relaName)) {
			ToastUtil.showToast("请填写姓名");
		} else if (user.birthday <= 0) {
			ToastUtil.showToast("请选择生日");
		} else {
			ok = true;
		}
		return ok;
	}

	/** 获取模板数据 */
	private void loadMeasurementTemplate() {
		final HttpUtils http = new HttpUtils();
		// A cache expiry of 0 makes each GET go to the server, so the template flag is never an
		// old cached answer.
		http.configCurrentHttpCacheExpiry(0L);
		String url = Config.baseUrl + "/soaapi/v1/soap/user.php?act=getCateTemplate&token=" + StateUtil.getTicket();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String message) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
					JSONObject root = new JSONObject(info.result);
					// getInt throws when the key is missing or not a number; the catch below then
					// leaves the flag and the rows as they were.
					int template = root.getInt("template");
					if (template == 0) { // 无模版
						hasMeasurementTemplate = false;
					} else {
						hasMeasurementTemplate = true;
						// Only these three rows are revealed here; the other rows keep whatever
						// visibility the layout gives them.
						findViewById(R.id.height_layout).setVisibility(View.VISIBLE);
						findViewById(R.id.weight_layout).setVisibility(View.VISIBLE);
						findViewById(R.id.wei3_layout).setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {}
			}
		});
	}
	
	private void initData() {
	}
	
	/** 读取用户输入，存放到 user 中 */
	private void readInputs() {
		user.relaName = realNameInput.getText().toString();
		user.tag = tagInput.getText().toString();
		user.qq = qqInput.getText().toString();
		// All five parses share one try, so the first bad field stops the rest. With height "170"
		// and weight empty, height becomes 170, and weight and the three girths keep their old
		// values.
		if (hasMeasurementTemplate) {
			try {
				user.height = Integer.valueOf(heightInput.getText().toString().trim());
				user.weight = Integer.valueOf(weightInput.getText().toString().trim());
				user.wei1 = Integer.valueOf(chestInput.getText().toString().trim());
				user.wei2 = Integer.valueOf(waistInput.getText().toString().trim());
				user.wei3 = Integer.valueOf(hipInput.getText().toString().trim());
			} catch (Exception e) {}
		}
	}
	
	/**
	 * 提交用户信息，成功后跳转到发表动态
	 */
	private void submitUserInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("act", "editMemInfo");
		params.addBodyParameter("token", StateUtil.getTicket());
		params.addBodyParameter("real_name", user.relaName);
		// Numbers go through String.valueOf, so unset measurements are sent as "0" rather than
		// left out.
		params.addBodyParameter("shengao", String.valueOf(user.height));
		params.addBodyParameter("tizhong", String.valueOf(user.weight));
		params.addBodyParameter("xiongwei", String.valueOf(user.wei1));
		params.addBodyParameter("yaowei", String.valueOf(user.wei2));
		params.addBodyParameter("tunwei", String.valueOf(user.wei3));
		params.addBodyParameter("im_qq", user.qq);
		params.addBodyParameter("sex", String.valueOf(user.sex));
		params.addBodyParameter("birthday", String.valueOf(user.birthday));
		params.addBodyParameter("techang", user.tag);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Config.baseUrl + "/soaapi/v1/soap/user.php",
				params, new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException error, String message) {
						// The dialog is dismissed on both failure and success, so a failed submit
						// never leaves it showing.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						
						try {
							Intent intent = new Intent(FillUserInfoAty.this, PublishNewsActivity.class);
							intent.putExtra("type", 0);
							// Request code 111 is the one onActivityResult checks before closing
							// this screen.
							FillUserInfoAty.this.startActivityForResult(intent, 111);
						} catch (Exception e) {
						}
					}
					
					@Override
					public void onStart() {
						// The dialog is created once and reused on later submits; onPause also
						// dismisses it.
						if (progressDialog == null) {
							progressDialog = new ProgressDialog(FillUserInfoAty.this);
						}
						progressDialog.setMessage("提交资料中...");
						progressDialog.show();
					}
				});
	}
	
	private void bindListeners() {
		nextButton.setOnClickListener(this);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);
		findViewById(R.id.sex).setOnClickListener(this);
		findViewById(R.id.birthday).setOnClickListener(this);
		findViewById(R.id.root_layout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The token comes from realNameInput's window, which is the whole screen, so any
				// focused field's keyboard closes. Returning false lets the touch continue.
				im.hideSoftInputFromWindow(realNameInput.getWindowToken(), 0);
				return false;
			}
		});
	}
	
	/** 显示用户资料  */
	final void showUserInfo() {
		try {
			// Loads user from StateUtil only the first time. A null from it throws on the next
			// line, and the catch below absorbs that.
			if (user == null) {
				user = StateUtil.getUser();
			}
			// Only non-empty or positive values are written, so unset fields keep their layout
			// hints. Sex 2 shows 女 and any other value shows 男.
			if (user.relaName != null && user.relaName.length() != 0) {
				realNameInput.setText(user.relaName);
			}
			String result = (user.sex == 2 ? "女" : "男");
			sexView.setText(result);
			if (user.birthday > 0) {
				// birthday is epoch milliseconds, shown in a year, month and day pattern.
				result = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(user.birthday));
				birthdayView.setText(result);
			}
			if (user.height > 0) {
				heightInput.setText(String.valueOf(user.height));
			}
			if (user.weight > 0) {
				weightInput.setText(String.valueOf(user.weight));
			}
			if (user.wei1 > 0) {
				chestInput.setText(String.valueOf(user.wei1));
			}
			if (user.wei2 > 0) {
				waistInput.setText(String.valueOf(user.wei2));
			}
			if (user.wei3 > 0) {
				hipInput.setText(String.valueOf(user.wei3));
			}
			if (user.tag != null && user.tag.length() != 0) {
				tagInput.setText(user.tag);
			}
			// A qq value of "0" counts as unset, like null.
			if (user.qq != null && !user.qq.equals("0")) {
				qqInput.setText(user.qq);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 显示日期选择器，用户选择出生日期 */
	private void showDatePicker() {
		// These defaults apply when no birthday is stored. Calendar months are zero-based, so
		// month 1 opens the picker on February 1, 2015.
		int year = 2015, monthOfYear = 1, dayOfMonth = 1;
		if (user.birthday != 0) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(user.birthday);
			year = cal.get(Calendar.YEAR);
			monthOfYear = cal.get(Calendar.MONTH);
			dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

		}
		/* 生成Dialog */
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
						// The Calendar starts at the current moment, so only year, month and day
						// are replaced and the current time of day stays in the stored value.
						Calendar c = Calendar.getInstance();
						c.set(Calendar.YEAR, year);
						c.set(Calendar.MONTH, monthOfYear);
						c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						user.birthday = c.getTimeInMillis();
						// Redraws every field from user so the birthday label shows the chosen
						// date.
						showUserInfo();
					}
				}, year, monthOfYear, dayOfMonth).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The publish screen's OK is passed on to this screen's caller before closing.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is 0 for 男 and 1 for 女, so sex is stored as 1 or 2. That matches showUserInfo's
		// sex == 2 test and the sex - 1 index below.
		user.sex = which + 1;
		sexView.setText(which == 1 ? "女" : "男");
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_next:
			case R.id.right_btn:
				// The network is checked before validation; offline, only the toast is shown and
				// the form is untouched.
				if (!NetCheckUtil.isNetworkAvailable()) {
					ToastUtil.showToast(R.string.net_no);
				} else if (validateInput()) {
					submitUserInfo();
				}
				break;
			case R.id.sex:
				if (!NetCheckUtil.isNetworkAvailable()) {
					ToastUtil.showToast(R.string.net_no);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("选择性别");
					// The current sex minus one selects the starting item, and this activity gets
					// the choice through onClick(DialogInterface, int).
					builder.setSingleChoiceItems(new String[] { "男", "女" }, user.sex - 1, this);
					builder.create().show();
				}
				break;
			case R.id.birthday:
				if (!NetCheckUtil.isNetworkAvailable()) {
					ToastUtil.showToast(R.string.net_no);
				} else {
					showDatePicker();
				}
				break;
			default:
				// Any other view, including left_btn, closes the screen.
				finish();
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_fill_layout);
		initViews();
		bindListeners();
		initData();
		// The form is filled before the template request returns, so measurement values are
		// already in place when their rows appear.
		showUserInfo();
		loadMeasurementTemplate();
	}
	
	@Override
	protected void onPause() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Reads the form back into user before saving, so unsubmitted edits survive leaving the
		// screen.
		if (user != null) {
			readInputs();
			StateUtil.saveUser(user);
		}
		super.onPause();
	}
}
