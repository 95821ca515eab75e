/*
 * Screen of links about the app, with every row bound to this activity as its click listener.
 * onClick maps the tapped view id to finishing, the welcome pages, WebViewActivity with an "about"
 * or "deal" extra, ArtsConstitutionAty with type 1, or the suggestion screen.
 */
package com.obnerio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obnerio.R;
import com.obnerio.WelComeActivity;

public class AboutUsAty extends BaseInOutAty implements View.OnClickListener{

	private void initListeners() {
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.toScore).setOnClickListener(this);
		findViewById(R.id.welcome).setOnClickListener(this);
		findViewById(R.id.arts_constitution).setOnClickListener(this);
		findViewById(R.id.function).setOnClickListener(this);
		findViewById(R.id.clause).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.welcome:
			startActivity(new Intent(AboutUsAty.this,WelComeActivity.class));
			break;
		case R.id.function:
			Intent intent = new Intent(AboutUsAty.this, WebViewActivity.class);
			// The two web-view launches differ only in the extra key, "about" here and "deal" for
			// the clause row; both carry the value 0.
			intent.putExtra("about", 0);
			startActivity(intent);
			break;
		case R.id.clause:
			Intent clauseIntent = new Intent(AboutUsAty.this, WebViewActivity.class);
			clauseIntent.putExtra("deal", 0);
			startActivity(clauseIntent);
			break;
		case R.id.arts_constitution:
			Intent constitutionIntent = new Intent(AboutUsAty.this,ArtsConstitutionAty.class);
			// Type 1 makes ArtsConstitutionAty hide its bottom button bar, so the charter opened
			// from here has no resume or main buttons.
			constitutionIntent.putExtra("type", 1);
			startActivity(constitutionIntent);
			break;
		case R.id.feedback:
			startActivity(new Intent(AboutUsAty.this, SuggestionActivity.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_layout);
		initListeners();
	
	}

}
