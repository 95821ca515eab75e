/*
 * Shows the server's charter page in a WebView with an optional bottom bar, which a "type" extra
 * of 1 hides. The resume button opens ChooseJobAty for a result with request code 111. When that
 * returns RESULT_OK, this screen passes RESULT_OK to its own caller and closes, so the success
 * travels back one level.
 */
package com.obnerio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnerio.R;
import com.obnerio.global.Config;

public class ArtsConstitutionAty extends BaseInOutAty implements View.OnClickListener {

	private WebView webView;
	private TextView resumeButton,mainButton;
	private LinearLayout bottomLayout;
	private int type = 0;

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, including cancellation, leaves this screen open.
		if (resultCode == RESULT_OK && requestCode == 111) {
            setResult(RESULT_OK);
			finish();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.main_btn:
			finish();
			break;
		case R.id.resume_btn:
			startActivityForResult(new Intent(ArtsConstitutionAty.this, ChooseJobAty.class), 111);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arts_constitution_layout);
		webView = (WebView) findViewById(R.id.web);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		webView.loadUrl(Config.baseUrl +"/zhangcheng.html");
		resumeButton = (TextView) findViewById(R.id.resume_btn);
		resumeButton.setOnClickListener(this);
		findViewById(R.id.left_btn).setOnClickListener(this);
		mainButton = (TextView) findViewById(R.id.main_btn);
		mainButton.setOnClickListener(this);
		// Without the extra, type stays 0 and the bottom bar is shown.
		if (getIntent().hasExtra("type")) {
			type = getIntent().getIntExtra("type", 0);
		}
		if(type == 1){
			bottomLayout.setVisibility(View.GONE);
		}
	}
}
