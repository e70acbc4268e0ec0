/*
 * Shows the home tab. It registers the activity with AppManager, puts an XDHomeFragment in the
 * content area and marks bottom-menu item 1 as selected. Back presses go to the
 * BackHandledFragment that last registered through setSelectedFragment, or to the default activity
 * handling when none has registered.
 */
package com.dranoria.app.activity;

import android.os.Bundle;

import com.dranoria.app.commons.AppManager;

/**
 * 首页：底部菜单第1项，显示XDHomeFragment
 */
public class HomeMainActivity extends BaseActivity implements BackHandledInterface {
	private BackHandledFragment mBackHandledFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentLayout(new XDHomeFragment());
		menuView(1);
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.mBackHandledFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		if (mBackHandledFragment != null) {
			mBackHandledFragment.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
