/*
 * Settings screen whose initViews binds every row to onClick. initViews also loads the current
 * user from StateUtil to show the phone number and shows the installed app's version name. onClick
 * opens the matching sub-screen, passing the stored phone number to the phone reset screen and
 * type 1 to the password screen. It can also log out through StateUtil and close.
 */
package com.obnerio.activitys;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obnerio.ForgetPswActivity;
import com.obnerio.R;
import com.obnerio.model.User;
import com.obnerio.utils.StateUtil;

public class AccountSafetySettingAty extends BaseInOutAty implements View.OnClickListener {

	private void initViews() {
		findViewById(R.id.news_info).setOnClickListener(this);
		findViewById(R.id.privacy_setting).setOnClickListener(this);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.phone_layout).setOnClickListener(this);
		findViewById(R.id.pwd_layout).setOnClickListener(this);
		findViewById(R.id.about_us).setOnClickListener(this);
		findViewById(R.id.suggestion).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		// Kept in a field because onClick reads phoneNum again when it opens the phone reset
		// screen.
		user = StateUtil.getUser();
		((TextView)findViewById(R.id.phone)).setText(user.phoneNum);
		try {
			// Looks up the app's own package; if NameNotFoundException is thrown, the version
			// label keeps its layout text.
			PackageInfo packageInfo = getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			((TextView)findViewById(R.id.version_name)).setText("Version:"+packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set in initViews, so onClick relies on initViews having run in onCreate first.
	 */
	private User user;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.suggestion:
			startActivity(new Intent(AccountSafetySettingAty.this,
					SuggestionActivity.class));
			break;
			case R.id. news_info:
				startActivity(new Intent(AccountSafetySettingAty.this,
						NotifySettingActivity.class));
				break;
		case R.id.privacy_setting:
			startActivity(new Intent(AccountSafetySettingAty.this,
					PrivacySettingAty.class));
			break;
		case R.id.phone_layout:
			Intent intent = new Intent(AccountSafetySettingAty.this,
					ResetPhoneActivity.class);
			intent.putExtra("phone", user.phoneNum);
			startActivity(intent);
			break;
		case R.id.pwd_layout:
			Intent passwordIntent = new Intent(AccountSafetySettingAty.this,ForgetPswActivity.class);
			passwordIntent.putExtra("type", 1);
			startActivity(passwordIntent);
			break;
		case R.id.about_us:
			startActivity(new Intent(AccountSafetySettingAty.this, AboutUsAty.class));
			break;
		case R.id.logout:
			// The login state is cleared in StateUtil first, and then only this screen finishes;
			// other activities in the back stack stay open.
			StateUtil.logout();
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_safety_layout);
		initViews();
	}
}
