/*
 * Notification settings screen that mirrors eight on/off switches into a persistent preferences
 * file. onCreate inflates the layout, looks up the switches, registers this activity as their
 * single change listener, then fills them from the stored values. Every later toggle is written
 * straight back through onCheckedChanged. The view id of the toggled switch selects which key is
 * written, so layout ids and preference keys must stay in step.
 */
package com.obnerio.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;
import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.utils.StateUtil;

/**
 * Settings screen with eight notification switches. Each switch is stored as a boolean in the
 * StateUtil.noDeletePrefsName preferences, under a key spelled like its view id.
 */
public class NotifySettingActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Filled by bindViews; bindListeners and loadSettings dereference them, so both must run after
	 * it.
	 */
	private SwitchButton zanSwitch, followSwitch, interviewSwitch,
			commentSwitch, voiceSwitch, vibrateSwitch, resumeSwitch,
			serviceSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifysetting);
		bindViews();
		bindListeners();
		// Runs after the listeners are attached, so any change notification raised while loading
		// only rewrites the value just read back under the same key.
		loadSettings();
	}

	private void bindViews() {
		interviewSwitch = (SwitchButton) findViewById(R.id.sw_interview);
		voiceSwitch = (SwitchButton) findViewById(R.id.sw_voice);
		vibrateSwitch = (SwitchButton) findViewById(R.id.sw_vibrate);
		resumeSwitch = (SwitchButton) findViewById(R.id.sw_resume);
		serviceSwitch = (SwitchButton) findViewById(R.id.sw_service);
		commentSwitch = (SwitchButton) findViewById(R.id.sw_comment);
		followSwitch = (SwitchButton) findViewById(R.id.sw_follow);
		zanSwitch = (SwitchButton) findViewById(R.id.sw_zan);
	}

	private void bindListeners() {

		findViewById(R.id.left_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		voiceSwitch.setOnCheckedChangeListener(this);
		interviewSwitch.setOnCheckedChangeListener(this);
		vibrateSwitch.setOnCheckedChangeListener(this);
		resumeSwitch.setOnCheckedChangeListener(this);
		serviceSwitch.setOnCheckedChangeListener(this);
		commentSwitch.setOnCheckedChangeListener(this);
		followSwitch.setOnCheckedChangeListener(this);
		zanSwitch.setOnCheckedChangeListener(this);
	}

	private void loadSettings() {
		SharedPreferences sp = getSharedPreferences(StateUtil.noDeletePrefsName,
				Context.MODE_PRIVATE);

		// A key that was never written reads as true, so on first launch every switch starts on.
		voiceSwitch.setChecked(sp.getBoolean("sw_voice", true));
		interviewSwitch.setChecked(sp.getBoolean("sw_interview", true));
		vibrateSwitch.setChecked(sp.getBoolean("sw_vibrate", true));
		resumeSwitch.setChecked(sp.getBoolean("sw_resume", true));
		serviceSwitch.setChecked(sp.getBoolean("sw_service", true));
		commentSwitch.setChecked(sp.getBoolean("sw_comment", true));
		followSwitch.setChecked(sp.getBoolean("sw_follow", true));
		zanSwitch.setChecked(sp.getBoolean("sw_zan", true));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {

		SharedPreferences sp = getSharedPreferences(StateUtil.noDeletePrefsName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sp.edit();

		// The id of the switch that fired picks the key. An id outside the eight cases stores
		// nothing, though the commit below still runs.
		switch (buttonView.getId()) {
		case R.id.sw_voice:
			// Both branches store isChecked itself; for example, turning the voice switch off
			// writes sw_voice=false.
			if (isChecked) {
				spEditor.putBoolean("sw_voice", true);
			} else {
				spEditor.putBoolean("sw_voice", false);
			}
			break;
		case R.id.sw_vibrate:
			if (isChecked) {
				spEditor.putBoolean("sw_vibrate", true);
			} else {
				spEditor.putBoolean("sw_vibrate", false);
			}
			break;
		case R.id.sw_resume:
			if (isChecked) {
				spEditor.putBoolean("sw_resume", true);
			} else {
				spEditor.putBoolean("sw_resume", false);
			}
			break;
		case R.id.sw_interview:
			if (isChecked) {
				spEditor.putBoolean("sw_interview", true);
			} else {
				spEditor.putBoolean("sw_interview", false);
			}
			break;
		case R.id.sw_service:
			if (isChecked) {
				spEditor.putBoolean("sw_service", true);
			} else {
				spEditor.putBoolean("sw_service", false);
			}
			break;
		case R.id.sw_comment:
			if (isChecked) {
				spEditor.putBoolean("sw_comment", true);
			} else {
				spEditor.putBoolean("sw_comment", false);
			}
			break;
		case R.id.sw_zan:
			if (isChecked) {
				spEditor.putBoolean("sw_zan", true);
			} else {
				spEditor.putBoolean("sw_zan", false);
			}
			break;
		case R.id.sw_follow:
			if (isChecked) {
				spEditor.putBoolean("sw_follow", true);
			} else {
				spEditor.putBoolean("sw_follow", false);
			}
			break;
		default:
			break;
		}

		// commit writes synchronously on the UI thread and its boolean result is ignored, so a
		// failed write goes unreported while the switch keeps showing the new state.
		spEditor.commit();
	}
}
