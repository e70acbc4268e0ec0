/*
 * Shows the remote help page inside a full-screen activity. onCreate registers the activity with
 * AppManager, sets the help layout and then sets up the WebView. The WebView loads the page and
 * keeps every followed link inside itself. The back key goes to exit(), and onDestroy tears the
 * WebView down.
 */
package com.dranoria.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
	
	private WebView helpContent;
	private View back;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentLayout(R.layout.fragment_help);
		menuView(5);
        initViews();
    }

    private void initViews() {
    	back = findViewById(R.id.back);
    	back.setVisibility(View.VISIBLE);
    	
		helpContent = (WebView)findViewById(R.id.helpContent);
		helpContent.getSettings().setDefaultTextEncodingName("UTF-8") ;
		helpContent.loadUrl("http://api.shop.example/m/extend/help");
		// Returning true after loading the URL in this same view tells WebView the app handled the
		// link, so clicked links stay in this screen instead of opening another app.
		helpContent.setWebViewClient(new WebViewClient(){
	         @Override
	         public boolean shouldOverrideUrlLoading(WebView view, String url) {
	             view.loadUrl(url);
	             return true;
	         }
	     });
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key triggers an action, yet the method returns true for every key code, so
		// all key presses are consumed here.
		switch (keyCode){
		case KeyEvent.KEYCODE_BACK:
			exit();
			break;
		}
		return true;
	}
    
    @Override
    protected void onDestroy() {
    	if (helpContent != null) {
    		  // The WebView is detached from its parent before destroy(), because
    		  // WebView.destroy() expects the view to be out of the view hierarchy.
    		  ViewGroup parent = (ViewGroup)helpContent.getParent();
    	      if(parent != null){
    	         parent.removeView(helpContent);
    	      }
    	      helpContent.removeAllViews();
    	      helpContent.destroy();
    	 }
    	super.onDestroy();
    }
	
}
