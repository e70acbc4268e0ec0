/*
 * Order hub page that shows the bottom menu and sends each order entry either to another fragment
 * in usercontent or to a separate activity. Service and xun orders receive this fragment's own
 * argument bundle unchanged. The goods, sell and wholesale entries start an activity and then
 * finish the host. The sell entry is made visible only for company users, and the wholesale entry
 * only when the is_wholesale argument equals Y.
 */
package com.dranoria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.UserInfoView;

/**
 * 订单：各类订单的入口
 * 参数 is_footer、is_wholesale 原样传给服务订单和寻付订单，它们返回时再带回来
 */
public class AllOrderFragment extends BackHandledFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_all_order, container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View view) {
		getActivity().findViewById(R.id.bottom).setVisibility(View.VISIBLE);

		view.findViewById(R.id.serviceOrder).setOnClickListener(this);
		view.findViewById(R.id.xunOrder).setOnClickListener(this);
		view.findViewById(R.id.goodsOrder).setOnClickListener(this);
		View sellOrder = view.findViewById(R.id.sellOrder);
		View wholesaleOrder = view.findViewById(R.id.wholesaleOrder);
		sellOrder.setOnClickListener(this);
		wholesaleOrder.setOnClickListener(this);

		// 卖单只给企业用户，批发订单只给批发商
		UserInfoView userInfo = AppUtils.getUserInfo(getActivity());
		// A null user info leaves the sell entry at the visibility set in its layout.
		if (userInfo != null && "Y".equals(userInfo.getIs_company())) {
			sellOrder.setVisibility(View.VISIBLE);
		}
		// getArguments() is read here without a null check, so this fragment has to be created
		// with an argument bundle.
		if ("Y".equals(getArguments().getString("is_wholesale"))) {
			wholesaleOrder.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.serviceOrder: {
			MyOrderListPagerFragment orderListPager = new MyOrderListPagerFragment();
			orderListPager.setArguments(getArguments());
			getFragmentManager().beginTransaction().replace(R.id.usercontent, orderListPager).commit();
		}
			break;
		case R.id.xunOrder: {
			MyXunFragment myXunFragment = new MyXunFragment();
			myXunFragment.setArguments(getArguments());
			getFragmentManager().beginTransaction().replace(R.id.usercontent, myXunFragment).commit();
		}
			break;
		case R.id.goodsOrder: {
			// 买家的商品订单：flag=1时订单详情才有付款、取消、确认收货
			Intent intent = new Intent(getActivity(), MyShopOrderActivity.class);
			intent.putExtra("type", "1");
			intent.putExtra("tag", "1");
			intent.putExtra("flag", "1");
			startActivity(intent);
			// 商品订单返回时会重新打开订单页
			getActivity().finish();
		}
			break;
		case R.id.sellOrder: {
			Intent intent = new Intent(getActivity(), MyShopOrderActivity.class);
			// Type 2 opens the same order activity as the goods entry, but without the tag and
			// flag extras.
			intent.putExtra("type", "2");
			startActivity(intent);
			getActivity().finish();
		}
			break;
		case R.id.wholesaleOrder: {
			Intent intent = new Intent(getActivity(), WholesaleActivity.class);
			// The wholesale activity gets is_footer 3 instead of this fragment's own arguments.
			intent.putExtra("is_footer", "3");
			startActivity(intent);
			getActivity().finish();
		}
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		((NewOrderActivity) getActivity()).exit();
		return false;
	}

}
