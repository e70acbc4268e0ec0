/*
 * Hosts the category selection screen when the stored user is logged in, and the login screen
 * otherwise; both get a "from" argument and menu slot 2. Fragments register themselves through
 * setSelectedFragment to receive back presses. Activity results are passed to
 * onSubFragmentActivityResultListener.
 */
package com.dranoria.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.UserInfoView;

public class MyKindActivity extends BaseActivity implements
		BackHandledInterface {
	private LoginFragment loginFragment;
	/**
	 * Set by fragments through setSelectedFragment; while it is non-null the activity's own back
	 * handling does not run.
	 */
	private BackHandledFragment mBackHandledFragment;

	// Receives activity results forwarded from this activity
	public OnSubFragmentActivityResultListener onSubFragmentActivityResultListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		UserInfoView infoView = AppUtils.getUserInfo(this);
		// Logged in means a stored user whose login flag is exactly "Y".
		if (infoView != null && infoView.getIs_Login().equals("Y")) {
			ModuleFragment publish = new ModuleFragment();
			Bundle bundle = new Bundle();
			bundle.putString("from", "kind");
			publish.setArguments(bundle);
			setContentLayout(publish);
			menuView(2);
		} else {
			loginFragment = new LoginFragment();
			Bundle b = new Bundle();
			b.putString("from", "publish_from");
			loginFragment.setArguments(b);
			setContentLayout(loginFragment);
			menuView(2);
		}
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		mBackHandledFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		if (mBackHandledFragment != null) {
			// The fragment's boolean result is ignored, so the activity's default back never runs
			// while a fragment is registered.
			mBackHandledFragment.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Called with no null check, so the listener has to be assigned before any started
		// activity returns a result.
		onSubFragmentActivityResultListener.onSubFragmentActivityResult(
				requestCode, resultCode, data);
	}


	public interface OnSubFragmentActivityResultListener {
		void onSubFragmentActivityResult(int requestCode, int resultCode,
				Intent data);
	}
}
