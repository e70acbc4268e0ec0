/*
 * Hosts MyNewCouponFragment and passes the caller's extras straight through as the fragment's
 * arguments. The bottom menu is hidden. Back is passed to the registered fragment, and the
 * activity then finishes whatever the fragment did.
 */
package com.dranoria.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;

/**
 * 选择现金券（立即购买）：MyNewCouponFragment的宿主，调用方的extras即fragment的参数
 */
public class MyNewCouponActivity extends FragmentActivity implements
		BackHandledInterface {

	private BackHandledFragment mBackHandledFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(MyNewCouponActivity.this);
		setContentView(R.layout.main);
		findViewById(R.id.bottom).setVisibility(View.GONE);

		MyNewCouponFragment coupon = new MyNewCouponFragment();
		// A null extras bundle is passed on as null arguments, so the fragment must handle having
		// no arguments.
		coupon.setArguments(getIntent().getExtras());
		setContentLayout(coupon);
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.mBackHandledFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		// 返回时fragment已打开OrderBuyActivity，这里关掉自己
		if (mBackHandledFragment != null) {
			mBackHandledFragment.onBackPressed();
		} else {
			super.onBackPressed();
		}
		// This runs after both branches, so back always closes this activity, even when the
		// fragment handled the press.
		finish();
	}

	/**
	 * The fragment is added on top of whatever is in usercontent and recorded on the back stack,
	 * so super.onBackPressed can pop it when no fragment has registered.
	 */
	public void setContentLayout(BackHandledFragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.add(R.id.usercontent, fragment).addToBackStack(null).commit();
	}
}
