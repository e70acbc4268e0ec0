/*
 * Hosts one ShopAddressFragment, created with this Activity's Intent extras as its arguments,
 * inside R.id.content, and passes back presses to whichever fragment last registered through
 * setSelectedFragment.
 */
package com.dranoria.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;

/**
 * 选择收货地址：ShopAddressFragment的宿主，调用方的extras即fragment的参数（它在R.id.content里切换）
 */
public class ShopAddressActivity extends FragmentActivity implements
		BackHandledInterface {

	/**
	 * Stays null until a fragment registers itself; while it is null, back presses fall through to
	 * the default Activity behaviour.
	 */
	private BackHandledFragment mBackHandledFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(ShopAddressActivity.this);
		setContentView(R.layout.activity_address);

		ShopAddressFragment fragment = new ShopAddressFragment();
		// The caller's extras become the fragment's arguments as they are, so whatever keys the
		// caller puts in reach the fragment unchanged.
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content, fragment).commit();
	}

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.mBackHandledFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		// A registered fragment takes over back handling completely; its return value is ignored
		// here, so the Activity never also finishes on the same press.
		if (mBackHandledFragment != null) {
			mBackHandledFragment.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
