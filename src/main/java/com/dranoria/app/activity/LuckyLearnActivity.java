/*
 * Shows help or detail content in a WebView, and the "type" extra picks the source. Links open
 * inside the same WebView through its WebViewClient. The back layout finishes the activity, and
 * onDestroy removes it from AppManager.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.NEWURLs;

/**
 * 帮助页：type 1 显示传入的商品详情内容，2 夺宝帮助，3 商城帮助
 */
public class LuckyLearnActivity extends Activity {
	private WebView helpContent;
	private RelativeLayout backlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_advertise);
		initViews();
	}

	private void initViews() {
		Bundle bundle = getIntent().getExtras();
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		helpContent = (WebView) findViewById(R.id.helpContent);
		helpContent.getSettings().setDefaultTextEncodingName("UTF-8");
		// getInt returns 0 when "type" is missing. That case, and any value other than 1, 2 or 3,
		// loads nothing and leaves the WebView blank. The activity must be started with extras,
		// because bundle is used without a null check.
		switch (bundle.getInt("type")) {
		case 1:
			// pic_url 里是详情的 HTML 文本，不是地址
			helpContent.loadDataWithBaseURL("", bundle.getString("pic_url"), "text/html", "utf-8", "");
			break;
		case 2:
			helpContent.loadUrl(NEWURLs.DUOBAO_HELP);
			break;
		case 3:
			helpContent.loadUrl(NEWURLs.MALL_HELP);
			break;
		}
		helpContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every clicked link inside this
				// WebView instead of passing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
