/*
 * Opens the QR scanner (MipcaActivityCapture) as soon as it is created, using request code 1, and
 * handles the returned "result" text. When that text contains the configured base URL or the fixed
 * host, it pulls a user id out of it and opens UserHomeActivity; otherwise it shows the raw text
 * on screen. The title bar's back area closes the screen, and TCAgent is told about pause and
 * resume.
 */
package com.obnerio.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.obnerio.R;
import com.obnerio.global.Config;

/**
 * 读取二维码Activity
 */
public class CheckErweimaActivity extends Activity {

	private TextView resultText;
	private ImageView qrcodeImage;
	// 封装顶部布局
	private LinearLayout baseLayout;
	private TextView titleText;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful scan for request code 1 that carries data gets past this point.
		if (requestCode != 1 || resultCode != RESULT_OK || data == null) {
			return;
		}
		Bundle bundle = data.getExtras();
		String result = bundle.getString("result");
		if (resultCode != RESULT_OK) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
			startActivity(intent);
			finish();
		}
		switch (requestCode) {
		case 1:
			try {
				
				if(result.contains(Config.baseUrl)||result.contains("http://www.app-host.example"))
				{
					Intent intent = new Intent(CheckErweimaActivity.this, UserHomeActivity.class);
					// With a dash, the id is the piece after the first dash, e.g. ".../u-42" gives
					// "42". Otherwise it is the text after the last slash, e.g. ".../home/77"
					// gives "77".
					if(result.contains("-")){
						intent.putExtra("userId", result.split("-")[1]);
					}else{
						String userId = result.substring(result.lastIndexOf("/")+1);
						intent.putExtra("userId", userId);
					}
					
					startActivity(intent);
					finish();
					// Leaves the switch after opening the profile, so the raw text is never shown
					// in that case. Any exception in this block falls through to display the raw
					// result instead.
					break;
				}
				
			} catch (Exception e) {
			}
			
			resultText.setText(result);

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_erweima);
		resultText = (TextView) findViewById(R.id.result);
		qrcodeImage = (ImageView) findViewById(R.id.qrcode_bitmap);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.check_erweima_include);
		baseLayout = (LinearLayout) layout.findViewById(R.id.base_linear);
		titleText = (TextView) layout.findViewById(R.id.tv_title);
		titleText.setText("二维码");
		baseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = new Intent(CheckErweimaActivity.this,
				MipcaActivityCapture.class);
		// Request code 1 is the one onActivityResult accepts.
		startActivityForResult(intent, 1);

	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		
	}

}
