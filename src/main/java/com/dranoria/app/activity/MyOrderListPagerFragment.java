/*
 * Builds a tabbed pager of order lists for four fixed categories and sends item taps to a detail
 * screen. Pages are hosted in the child fragment manager, while the parent manager goes to the
 * pager adapter and is used to swap screens in the usercontent container. Choosing an order adds
 * MyOrderDetailFragment on the back stack with orderNo in its arguments. The back view and the
 * back key both replace this screen with AllOrderFragment, carrying the same arguments.
 */
package com.dranoria.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dranoria.app.R;
import com.dranoria.app.adapter.ListPagerAdapter;
import com.dranoria.app.entity.Item;
import com.dranoria.app.entity.OrderInfo;
import com.dranoria.app.widget.CategoryTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表的分类标签页
 */
public class MyOrderListPagerFragment extends BackHandledFragment implements
		View.OnClickListener, MyOrderListFragment.OnItemClickCallback {

	private ViewPager viewPager;

	private CategoryTabStrip tabs;

	private Context mContext;

	private ListPagerAdapter pagerAdapter;

	private FragmentManager fmgr;

	private FragmentManager fm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Pages sit in the child manager so they belong to this fragment; screen swaps go through
		// the parent manager.
		fm = getChildFragmentManager();
		fmgr = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_my_order_list_pager, container, false);
		initViews(rootView);
		return rootView;
	}

	private RelativeLayout back;

	private void initViews(View view) {
		// Hides the activity's bottom view while this screen is shown; nothing in this class makes
		// it visible again.
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		tabs = (CategoryTabStrip) view.findViewById(R.id.category_strip);
		viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		// This fragment is passed as the item-click callback for the pages; the arguments must
		// already be set, since getArguments() is dereferenced here.
		pagerAdapter = new ListPagerAdapter(fm, fmgr, MyOrderListFragment.TYPE_ORDERLIST, getInitItem(), this,getArguments().getString("is_wholesale"));
		viewPager.setAdapter(pagerAdapter);
		tabs.setViewPager(viewPager);// 这个一定要设置

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			AllOrderFragment allOrderFragment = new AllOrderFragment();
			Bundle bundle = getArguments();
			allOrderFragment.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.usercontent, allOrderFragment).commit();
			break;
		default:
			break;
		}

	}

	@Override
	public void OnItemClick(OrderInfo info) {//订单详情
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		Bundle b=new Bundle();
		// The bundle just created is thrown away; the fragment's own arguments are changed in
		// place, so orderNo stays in them after the detail screen closes.
		b=getArguments();
		b.putString("orderNo", info.getOrderNo());//订单号
		MyOrderDetailFragment orderDetailFragment = new MyOrderDetailFragment();
		orderDetailFragment.setArguments(b);
		// Using add with addToBackStack keeps this pager under the detail screen, so back returns
		// to it.
		transaction.add(R.id.usercontent, orderDetailFragment).addToBackStack(null).commit();

	}

	/**
	 * The ids "1" to "4" are the same strings that orderList in MyOrderListFragment checks as its
	 * state values.
	 */
	public List<Item> getInitItem() {
		List<Item> list = new ArrayList<Item>();
		Item item = new Item("1", "全部");
		list.add(item);
		Item item1 = new Item("2", "待付款");
		list.add(item1);
		Item item2 = new Item("3", "已支付");
		list.add(item2);
		Item item3 = new Item("4", "已完成");
		list.add(item3);
		return list;
	}

	@Override
	public boolean onBackPressed() {
		AllOrderFragment allOrderFragment = new AllOrderFragment();
		Bundle bundle = getArguments();
		allOrderFragment.setArguments(bundle);
		getFragmentManager().beginTransaction()
				.replace(R.id.usercontent, allOrderFragment).commit();
		// Returning true reports the back press as handled.
		return true;
	}
}
