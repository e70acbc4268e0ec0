/*
 * Shows the page named by the "link_url" argument in a WebView and keeps the links tapped in that
 * page inside the same view. The back layout click and the handled back press share one rule: when
 * "from" is "show" they call the OnStoresHelpBack callback. Otherwise they replace
 * R.id.usercontent with a new AnnounceFragment that carries on the "is_footer" argument.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranoria.app.R;

public class StoresHelpFragment extends BackHandledFragment implements View.OnClickListener {

	private WebView webview;
	private RelativeLayout back;
	private FragmentManager frm;
	private OnStoresHelpBack mOnStoresHelpBack;
	
	public StoresHelpFragment() {}
	/**
	 * Only needed when "from" is "show"; the no-argument constructor leaves the callback null.
	 */
	public StoresHelpFragment(OnStoresHelpBack mOnStoresHelpBack) {
		this.mOnStoresHelpBack = mOnStoresHelpBack;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for back navigation, which swaps fragments in R.id.usercontent through this
		// manager.
		frm = this.getFragmentManager();
		View view = inflater.inflate(R.layout.stores_help, null);
		initView(view);
		return view;
	}

	public void initView(View view){
		webview = (WebView) view.findViewById(R.id.help_webview);
		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		
		// Arguments must be set before the view is created, since getArguments is read here with
		// no check.
		String stringExtra = getArguments().getString("link_url");
		Log.e("test", "url= "+getArguments().getString("link_url"));
		webview.loadUrl(stringExtra);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every tapped link in this WebView and returns true, so links do not leave
				// for another app.
				view.loadUrl(url);
				return true;
			}
		});
	}
	
	@Override
	public boolean onBackPressed() {
		//调用商家界面的返回
		String from = getArguments().getString("from");
		// The same branch as the back layout click in onClick, so both ways back behave alike.
		if("show".equals(from)){
			mOnStoresHelpBack.onBack();
		}else{
			AnnounceFragment uf = new AnnounceFragment();
			Bundle bun = new Bundle();
			bun.putString("is_footer", getArguments().getString("is_footer"));
			uf.setArguments(bun);
			frm.beginTransaction().replace(R.id.usercontent, uf).commit();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backlayout:
			//调用商家界面的返回
			String from = getArguments().getString("from");
			if("show".equals(from)){
				mOnStoresHelpBack.onBack();
			}else{
				AnnounceFragment uf = new AnnounceFragment();
				Bundle aBun = new Bundle();
				aBun.putString("is_footer", getArguments().getString("is_footer"));
				uf.setArguments(aBun);
				frm.beginTransaction().replace(R.id.usercontent, uf).commit();
			}
			break;
		}
	}
	
	private Toast mToast;
	private String mPendingToastText;
	public void toast(String text) {
		// A single Toast is created lazily and reused, so each new message replaces the text
		// already shown.
		if (mToast == null) {
			mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(text);
		mToast.show();
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Shows a pending message once as a long toast, then empties it so a later attach does not
		// repeat it.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG).show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}
	/**
	 * 回调接口
	 * */
	interface OnStoresHelpBack {
		void onBack();
	}

}
