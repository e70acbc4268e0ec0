/*
 * Bottom-menu item 2. It shows MyOnlyModuleListFragment when the stored user's is_Login flag is
 * "Y". Otherwise it shows a LoginFragment whose "from" argument is "publish_from". Back presses go
 * to the registered BackHandledFragment, or to the default handling when none has registered.
 */
package com.dranoria.app.activity;

import android.os.Bundle;

import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.UserInfoView;

/**
 * 我的发布：登录后显示我发布的信息模块，未登录显示登录页
 */
public class MyPublishMenuMainActivity extends BaseActivity implements
		BackHandledInterface {
	private BackHandledFragment mBackHandledFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		UserInfoView infoView = AppUtils.getUserInfo(this);
		// No stored user info counts as logged out. When user info exists, its is_Login must be
		// non-null, because equals is called on it.
		if (infoView != null && infoView.getIs_Login().equals("Y")) {
			setContentLayout(new MyOnlyModuleListFragment());
		} else {
			LoginFragment loginFragment = new LoginFragment();
			Bundle b = new Bundle();
			b.putString("from", "publish_from");
			loginFragment.setArguments(b);
			setContentLayout(loginFragment);
		}
		// The menu is marked after the content is set, in the same order HomeMainActivity uses.
		menuView(2);
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		mBackHandledFragment = selectedFragment;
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
