/*
 * Edits one text value, or the three body girths, for a caller that waits for a result. The caller
 * sends a title in "top", starting values in "hide1" to "hide3", and a "type" that picks the input
 * mode and unit. Confirming returns the type and the three trimmed inputs as "result1" to
 * "result3" with RESULT_OK; the back button just finishes. The confirm button is enabled by the
 * first text change in any field.
 */
package com.obnerio.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.obnerio.R;

public class FixTextAty extends BaseInOutAty implements TextWatcher, View.OnClickListener {
	private EditText input1;
	private EditText input2;
	private EditText input3;
	private TextView unitLabel;
	private int type;
	private TextView confirmButton;
	
	/**
	 * Null and "0" both leave the field empty, so a zero value shows the hint. The cursor is
	 * placed after the text.
	 */
	private void setTextIfPresent(EditText editText, String value) {
		if (value != null && !value.equals("0")) {
			editText.setText(value);
			editText.setSelection(value.length());
		}
	}
	
	private void initViews() {
		input1 = (EditText) findViewById(R.id.edit1);
		input2 = (EditText) findViewById(R.id.edit2);
		input3 = (EditText) findViewById(R.id.edit3);
		unitLabel = (TextView) findViewById(R.id.danwei1);
		confirmButton = (TextView) findViewById(R.id.right_btn);
	}
	
	/** 根据传递的参数显示界面  */
	private void initData() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("top");
		String value1 = intent.getStringExtra("hide1");
		((TextView) findViewById(R.id.top_text)).setText("修改" + title);
		((TextView) findViewById(R.id.label1)).setText(title);
		
		// A missing type gives 0, which falls to the last branch: plain input with no unit.
		type = intent.getIntExtra("type", 0);
		// Type 5 shows all three rows as numbers in cm, with the first row labelled 胸围. Types 3
		// and 4 take a number with a unit; 4 sets kg, and 3 keeps the unit text from the layout.
		if (type == 5) {
			// 处理三维数据
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			input2.setInputType(InputType.TYPE_CLASS_NUMBER);
			input3.setInputType(InputType.TYPE_CLASS_NUMBER);
			((TextView) findViewById(R.id.label1)).setText("胸围");
			unitLabel.setVisibility(View.VISIBLE);
			unitLabel.setText("cm");
			findViewById(R.id.layout2).setVisibility(View.VISIBLE);
			findViewById(R.id.layout3).setVisibility(View.VISIBLE);
			setTextIfPresent(input2, intent.getStringExtra("hide2"));
			setTextIfPresent(input3, intent.getStringExtra("hide3"));
		} else if (type == 3) {
			// 处理数字单位数据
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			unitLabel.setVisibility(View.VISIBLE);
		} else if (type == 4) {
			// 处理数字单位数据 kg
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			unitLabel.setVisibility(View.VISIBLE);
			unitLabel.setText("kg");
		} else if (type == 6) {
			// 数字，无单位
			input1.setFilters(new InputFilter[] {});
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			unitLabel.setVisibility(View.GONE);
		} else { // 其他类型不显示单位
			unitLabel.setVisibility(View.GONE);
		}
		
		setTextIfPresent(input1, value1);
	}

	private void bindListeners() {
		findViewById(R.id.left_btn).setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// The watchers are added after initData in onCreate, so the starting text does not enable
		// the confirm button.
		input1.addTextChangedListener(this);
		input2.addTextChangedListener(this);
		input3.addTextChangedListener(this);
		// Touches on the background close the keyboard when it is not in the hidden state and some
		// view has focus; returning false passes the touch on.
		findViewById(R.id.root_layout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& getCurrentFocus() != null) {
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_fix_text);
		initViews();
		initData();
		bindListeners();
	}
	
	@Override
	public void afterTextChanged(Editable editable) {
		// Enabled on the first change in any of the three fields and never disabled again here,
		// even if the text goes back to its starting value.
		if (!confirmButton.isEnabled()) {
			confirmButton.setEnabled(true);
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence text, int start, int count, int after) {
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn:
				finish();
				break;
			case R.id.right_btn:
				// All three results are always sent. For types other than 5, fields two and three
				// were never filled, so they come back as empty strings.
				Intent intent = new Intent();
				intent.putExtra("type", type);
				intent.putExtra("result1", input1.getText().toString().trim());
				intent.putExtra("result2", input2.getText().toString().trim());
				intent.putExtra("result3", input3.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
	}

	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
	}
}
