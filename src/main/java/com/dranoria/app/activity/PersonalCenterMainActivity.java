/*
 * Hosts the personal center: it registers itself with AppManager, loads user info and shows
 * PersonalCenterFragment with the menu hidden. System back is forwarded to the fragment last set
 * through setSelectedFragment, and activity results are forwarded to a listener that a fragment
 * assigns.
 */
package com.dranoria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;

public class PersonalCenterMainActivity extends BaseActivity implements
		BackHandledInterface {
	private BackHandledFragment mBackHandledFragment;
	LoginFragment loginFragment;
	private FragmentManager fmgr;
	RegisterFragment registFragment;
	/**
	 * Public so a fragment can assign it. onActivityResult calls it without a null check, so it
	 * must be set before any result arrives.
	 */
	public OnSubFragmentActivityResultListener onSubFragmentActivityResultListener;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		fmgr = getSupportFragmentManager();
		AppUtils.getUserInfo(this);
		PersonalCenterFragment center = new PersonalCenterFragment();
		setContentLayout(center);
		menuView(View.GONE);
	}          
	
	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.mBackHandledFragment = selectedFragment;
		
	}
	
	/**
	 * Runs the selected fragment's handler and ignores its boolean result; the default back
	 * behavior runs only when no fragment has been set.
	 */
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
	
	 public interface OnSubFragmentActivityResultListener {
         
	        public void onSubFragmentActivityResult(int primaryFragmentRequestCode,
	                int secondaryFragmentResultCode, Intent data);
	 }
	
	

}
