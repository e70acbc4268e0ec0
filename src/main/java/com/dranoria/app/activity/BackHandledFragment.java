/*
 * Base class for fragments whose host forwards the back key. On attach it stores the activity as
 * mContext, and if that activity implements BackHandledInterface, each onStart registers this
 * fragment with it, so the host keeps the most recently started one.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 能处理返回键的Fragment：显示时把自己交给宿主Activity
 */
public abstract class BackHandledFragment extends Fragment {
	protected Context mContext;
	protected BackHandledInterface mBackHandledInterface;

	/**
	 * 返回键按下时由宿主调用
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		if (activity instanceof BackHandledInterface) {
			mBackHandledInterface = (BackHandledInterface) activity;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mBackHandledInterface != null) {
			mBackHandledInterface.setSelectedFragment(this);
		}
	}
}
