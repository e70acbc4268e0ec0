/*
 * Shows the same remote help page as a fragment inside the host activity's usercontent container.
 * onCreate caches the activity and fragment manager, and onCreateView inflates the help layout and
 * sets up the WebView and back view. Both the back view and the back key replace this fragment
 * with a new MySettingsFragment. onDestroy tears the WebView down.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dranoria.app.R;

public class HelpFragment extends BackHandledFragment implements View.OnClickListener {
	
	private WebView helpContent;
	private View back;
	private FragmentManager fmgr;
	private String mPendingToastText;
	private ProgressDialog dialog;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// fmgr is cached here so the later back handlers can swap fragments without looking the
		// manager up again.
		mContext = getActivity();
		fmgr = getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_help, container, false);
        initViews(rootView);
        return rootView;
    }

	private void initViews(View root) {
    	// The activity's bottom view is hidden while help is shown; nothing in this fragment makes
    	// it visible again.
    	getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
    	back = root.findViewById(R.id.backlayout);
    	back.setVisibility(View.VISIBLE);
    	
		helpContent = (WebView)root.findViewById(R.id.helpContent);
		helpContent.getSettings().setDefaultTextEncodingName("UTF-8") ;
		helpContent.loadUrl("http://api.shop.example/m/extend/help");
		back.setOnClickListener(this);
		// Links followed in the page are loaded into this same WebView, and returning true marks
		// each one as handled here.
		helpContent.setWebViewClient(new WebViewClient(){
	         @Override
	         public boolean shouldOverrideUrlLoading(WebView view, String url) {
	             view.loadUrl(url);
	             return true;
	         }
	     });
	}
    
    @Override
	public void onClick(View v) {
    	switch (v.getId()){
    	case R.id.backlayout:
    		// Going back is done by a fresh replace into usercontent, not a back-stack pop, so
    		// each press builds a new MySettingsFragment.
    		fmgr.beginTransaction().replace(R.id.usercontent, new MySettingsFragment()).commit();
    		break;
    	default:
    		break;
    	}
	}
    
    @Override
    public void onAttach(Activity activity) {
    	// A queued message is shown once against the new activity and then cleared, so a second
    	// attach does not repeat it.
    	if(!TextUtils.isEmpty(mPendingToastText)) {
            Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG).show();
            mPendingToastText = "";
        }
    	super.onAttach(activity);
    }
    
    @Override
    public boolean onBackPressed() {
    	// The fragment swap is the same one the back view performs in onClick, so both back paths
    	// reach the same screen.
    	fmgr.beginTransaction().replace(R.id.usercontent, new MySettingsFragment()).commit();
    	return false;
    }
    
    @Override
    public void onDestroy() {
    	 if (helpContent != null) {
    		  // The WebView is removed from its parent, cleared of child views and then destroyed,
    		  // before the superclass finishes destruction.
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
