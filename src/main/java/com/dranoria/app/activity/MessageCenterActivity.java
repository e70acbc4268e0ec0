/*
 * Hosts the message area: a user whose stored login flag is "Y" gets MessageCenterFragment marked
 * with is_footer "1", anyone else gets LoginFragment marked from "message_from", and both select
 * menu 7. Fragments register themselves through setSelectedFragment so back presses go to them,
 * and activity results are passed on to a listener that a fragment must set.
 */
package com.dranoria.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.UserInfoView;

public class MessageCenterActivity extends BaseActivity implements BackHandledInterface{
	private BackHandledFragment mBackHandledFragment;
	private LoginFragment loginFragment;//登录
	public interface OnSubFragmentActivityResultListener{
		void onSubFragmentActivityResult(int requestCode, int resultCode, Intent data); 
		}

	public OnSubFragmentActivityResultListener onSubFragmentActivityResultListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this); 
		UserInfoView userInfo=AppUtils.getUserInfo(this);
		// A null user info counts as logged out; a non-null one needs getIs_Login to be non-null
		// for the equals call.
		if(userInfo!=null && userInfo.getIs_Login().equals("Y")){
			MessageCenterFragment message = new MessageCenterFragment();
			Bundle bundle =  new Bundle();
			bundle.putString("is_footer", "1");
			message.setArguments(bundle);
			setContentLayout(message);
			menuView(7);
		}else{
			loginFragment = new LoginFragment();
			Bundle b=new Bundle();
			b.putString("from", "message_from");
			loginFragment.setArguments(b);
			setContentLayout(loginFragment);
			menuView(7);
		}
	}
	
	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.mBackHandledFragment=selectedFragment;
	}
	
	@Override
	public void onBackPressed() {
		// While a fragment is registered, its return value is ignored and the activity's default
		// back handling never runs.
		if(mBackHandledFragment!=null){
			mBackHandledFragment.onBackPressed();
		}else{
			super.onBackPressed();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The listener is used without a null check, so it must be assigned before any activity
		// result arrives.
		onSubFragmentActivityResultListener.onSubFragmentActivityResult(requestCode, resultCode, data);
	 }
	
}
