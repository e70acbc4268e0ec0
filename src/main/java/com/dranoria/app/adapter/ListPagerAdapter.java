/*
 * Creates one MyOrderListFragment per Item for a pager: each tab's title is the item's name, and
 * its fragment receives the item's id together with the shared type, callback and second
 * FragmentManager. The first FragmentManager only backs the pager itself.
 */
package com.dranoria.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dranoria.app.activity.MyOrderListFragment;
import com.dranoria.app.entity.Item;

import java.util.List;

public class ListPagerAdapter extends FragmentPagerAdapter {
	private MyOrderListFragment.OnItemClickCallback mCallBack;
	private int type;
	private List<Item> items;
	FragmentManager fmgr;
	private String is_wholesale;

	public ListPagerAdapter(FragmentManager fm ,FragmentManager manager, int type,
			List<Item> items,MyOrderListFragment.OnItemClickCallback callback ,String is_wholesale) {
		super(fm);
		this.mCallBack = callback;
		this.type = type;
		this.items = items;
		this.fmgr = manager;
		this.is_wholesale = is_wholesale;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return this.items.get(position).getName();
	}

	@Override
	public Fragment getItem(int position) {
		// Passes fmgr, not the pager's own manager, into every new fragment.
		return MyOrderListFragment.newInstance(this.fmgr, this.type,
				this.items.get(position).getId(), this.mCallBack);
	}

	@Override
	public int getCount() {
		return items.size();
	}

}
