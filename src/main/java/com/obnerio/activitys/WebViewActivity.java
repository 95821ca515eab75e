/*
 * Shows web content chosen by the launching intent. A banner extra loads its link, and a team
 * extra renders its HTML content inside a wrapper page. A deal extra loads the agreement page, and
 * anything else loads the about page, both under Config.baseUrl. A WebViewClient keeps followed
 * links inside the same WebView.
 */
package com.obnerio.activitys;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.global.Config;
import com.obnerio.model.BannerBean;
import com.obnerio.model.TeamBean;

public class WebViewActivity extends BaseActivity {

	private LinearLayout backButton;
	private String url = "";
	private TextView titleView;
	
	private void initViews(){
		backButton = (LinearLayout) findViewById(R.id.chance_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
			}
		});
		
		titleView = (TextView) findViewById(R.id.web_title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initViews();
				
		WebView webView = (WebView) findViewById(R.id.insurance_webview);
		// Extras are tested in this order, so an intent carrying several uses the first match; the
		// banner branch keeps the layout's title text.
		if(getIntent().hasExtra("banner")){
			BannerBean banner = (BannerBean) getIntent().getSerializableExtra("banner");
			url = banner.link;
			webView.loadUrl(url);
		}else if(getIntent().hasExtra("team")){
			TeamBean team = (TeamBean)getIntent().getSerializableExtra("team");
			titleView.setText("详情");
			// The CSS gives the body a 15 margin and stretches the container and its images to
			// full width.
			String html = "<html><head><style> " +
					"body{margin: 15;} .widthAuto{width: 100%;} .widthAuto img{width: 100%;} " +
					"</style></head><body><div class=\"widthAuto\"> " + 
					team.content + "</div> </body></html>";
			// The pattern matches one literal backslash, so every backslash in the page is
			// removed.
			String result = html.replaceAll("\\\\", "");
			
			webView.loadDataWithBaseURL("", result, "text/html", "utf-8", null);
		}else if(getIntent().hasExtra("deal")){
			url = Config.baseUrl + "/zhucexieyi.html";
			titleView.setText("演艺公会协议");
			webView.loadUrl(url);
		}else{
			url = Config.baseUrl + "/about.html";
			titleView.setText("关于演艺公会");
			webView.loadUrl(url);
		}
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 复写shouldOverrideUrlLoading()方法，使得打开网页时不调用系统浏览器， 而是在本WebView中显示；
				// Returning true tells the WebView the load was handled here.
				return true;
			}
		});
	}

}
