/*
 * Shows a web page, whose address comes from the "url" extra of the launching intent, in a
 * WebView, and closes when the back area is tapped. The activity registers itself with AppManager
 * before it builds its views.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;

public class AdvertiseActivity extends Activity {
	Bundle bundle;
	private WebView helpContent;
	private RelativeLayout backlayout;
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_advertise);
		// The launching intent must carry extras with a "url" string, because initViews reads from
		// this bundle straight away.
		bundle=getIntent().getExtras();
		initViews();
	}
	private void initViews() {
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		helpContent = (WebView) findViewById(R.id.helpContent);
		helpContent.getSettings().setDefaultTextEncodingName("UTF-8");
		helpContent.loadUrl(bundle.getString("url"));
		// keep link navigation inside the WebView
		helpContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true reports the link as handled, so this loadUrl call in the same
				// view is the one load that happens.
				view.loadUrl(url);
				return true;
			}
		});
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdvertiseActivity.this.finish();
			}
		});
	}

}
