/*
 * Builds four MyInfoListFragment tabs for a pager, one per review state. Tab titles come from
 * categorys and the state code for the same index from states, so both must keep the same order
 * and length. Each new fragment gets its state code, the shared click callback and the same Bundle
 * as arguments.
 */
package com.dranoria.app.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dranoria.app.activity.MyInfoListFragment;

import java.util.ArrayList;
import java.util.List;

public class InfoStatePagerAdapter extends FragmentPagerAdapter {
    private String[] states = {"3","2","1","4"};
    private List<String> categorys = new ArrayList<String>();
	private MyInfoListFragment.OnItemClickCallback mCallBack;
	private Bundle data;
	public InfoStatePagerAdapter(FragmentManager fm, Bundle data, MyInfoListFragment.OnItemClickCallback callback) {
	    super(fm);
        this.categorys.add("已发布");
        this.categorys.add("审核中");
        this.categorys.add("未通过");
        this.categorys.add("已过期");
        this.mCallBack = callback;
        this.data = data;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.categorys.get(position);
    }

    @Override
    public Fragment getItem(int position) {
       // Position maps to state by index: position 1 gives title "审核中" and state "2".
       MyInfoListFragment tempFragment = new MyInfoListFragment(states[position],this.mCallBack);
       tempFragment.setArguments(this.data);
       return tempFragment;
    }

    @Override
    public int getCount() {
        // Count follows categorys (four entries), and states must hold at least as many codes or
        // getItem goes out of bounds.
        return categorys.size();
    }

}
