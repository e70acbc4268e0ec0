/*
 * An activity that registers with AppManager, creates a LuckyListFragment, and forwards back
 * presses to a fragment registered through setSelectedFragment, falling back to the default
 * behavior. Activity results are passed on to onSubFragmentActivityResultListener.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dranoria.app.commons.AppManager;

public class LuckyListActivity extends Activity implements BackHandledInterface {
	/**
	 * Public so that a fragment can assign itself; it must be set before any activity result
	 * arrives, because onActivityResult calls it directly.
	 */
	public OnSubFragmentActivityResultListener	onSubFragmentActivityResultListener;
	private BackHandledFragment mBackHandledFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(LuckyListActivity.this);
		LuckyListFragment fragment=new LuckyListFragment();
		setContentView(fragment);
	}

	private void setContentView(LuckyListFragment fragment) {
	}
	@Override
	public void setSelectedFragment(BackHandledFragment backHandledFragment) {
		this.mBackHandledFragment=backHandledFragment;
		
	}
	@Override
	public void onBackPressed() {
		if (mBackHandledFragment != null) {
			mBackHandledFragment.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		onSubFragmentActivityResultListener.onSubFragmentActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Implemented by fragments so that they receive the results this activity gets from activities
	 * they started.
	 */
	public interface OnSubFragmentActivityResultListener{
		void onSubFragmentActivityResult(int requestCode, int resultCode, Intent data);
	}
}
