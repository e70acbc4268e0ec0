/*
 * Shows a web page from the "url" argument inside the host's usercontent container, and hides the
 * host's bottom view while it is shown. Both the on-screen back area and the system back key
 * replace this fragment with XDHomeFragment. When the fragment is destroyed, it detaches the
 * WebView and tears it down.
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

public class AdvritestFragment extends BackHandledFragment implements View.OnClickListener{
	private View back;
	private FragmentManager fmgr;
	private WebView helpContent;
	private String mPendingToastText;
	private ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		fmgr = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_advritest,
				container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View root) {
		back = root.findViewById(R.id.backlayout);
		back.setVisibility(View.VISIBLE);
		helpContent = (WebView) root.findViewById(R.id.helpContent);
		helpContent.getSettings().setDefaultTextEncodingName("UTF-8");
		// The arguments must be set and must hold a "url" string; otherwise this call fails.
		helpContent.loadUrl(getArguments().getString("url"));
		back.setOnClickListener(this);
		// The bottom view is looked up through the host activity, so this fragment must already be
		// attached when the view is built.
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		// keep link navigation inside the WebView
		helpContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		// Any text left pending is shown once as a long toast when the fragment attaches, then
		// cleared so that it does not appear again.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG)
					.show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			fmgr.beginTransaction().replace(R.id.usercontent, new XDHomeFragment()).commit();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// The swap to the home fragment is committed here, before false is returned to the caller.
		fmgr.beginTransaction().replace(R.id.usercontent, new XDHomeFragment()).commit();
		return false;
	}
	
	@Override
	public void onDestroy() {
		if (helpContent != null) {
			// The WebView is taken out of its parent and cleared of child views before destroy(),
			// so that the view tree no longer holds it when it is released.
			ViewGroup parent = (ViewGroup) helpContent.getParent();
			if (parent != null) {
				parent.removeView(helpContent);
			}
			helpContent.removeAllViews();
			helpContent.destroy();
		}
		super.onDestroy();
	}
}
