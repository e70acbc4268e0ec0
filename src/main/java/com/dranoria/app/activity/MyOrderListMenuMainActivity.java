/*
 * Hosts the orders screen: a signed-in user gets MyOrderListPagerFragment, anyone else gets
 * LoginFragment with "from" set to "order_from", and both paths select menu entry 3. Back presses
 * go to the fragment that registered itself through setSelectedFragment, with default handling
 * when none has.
 */
package com.dranoria.app.activity;

import android.os.Bundle;

import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.UserInfoView;

/**
 * 订单列表页面
 * 
 */
public class MyOrderListMenuMainActivity extends BaseActivity implements
		BackHandledInterface {
	/** 当前正在显示的一个fragment，当back按键被按下时，它将被用到 */
	private BackHandledFragment mBackHandledFragment;

	LoginFragment loginFragment;

	RegisterFragment registFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.getAppManager().addActivity(this); 
		UserInfoView userInfo = AppUtils.getUserInfo(this);
		if (userInfo != null && userInfo.getIs_Login().equals("Y")) {// 已经登录
			MyOrderListPagerFragment orderList = new MyOrderListPagerFragment();
			setContentLayout(orderList);
			menuView(3);
		} else {// 未登陆
			loginFragment = new LoginFragment();
			Bundle b = new Bundle();
			b.putString("from", "order_from" );
			loginFragment.setArguments(b);
			setContentLayout(loginFragment);// 登录页面
			menuView(3);
		}

	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.mBackHandledFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		if (mBackHandledFragment != null) {
			// The fragment's boolean result is ignored, so once a fragment is registered the
			// activity never falls back to super.
			mBackHandledFragment.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
