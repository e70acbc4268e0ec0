/*
 * Shows a pop-up with a red-package total taken from the fragment arguments, then routes the user
 * onward. The detail button replaces the shared "usercontent" container with a package list. Close
 * replaces it with the screen that matches the "from" argument. Back instead calls exit() on the
 * host activity chosen by that same flag.
 */
package com.dranoria.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoria.app.R;

public class RegisterPresentPopFragment extends BackHandledFragment implements View.OnClickListener {

	Button redDetail;
	TextView red_total;
	ImageView close;
	private FragmentManager fmgr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Captured once here and reused by every replace transaction in onClick.
		fmgr = getFragmentManager();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_present_pop, container, false);
		initViews(rootView);
        return rootView;
	}

	private void initViews(View view) {
		red_total = (TextView) view.findViewById(R.id.red_total_money);
		// Arguments must be set before the view is created; the amount string is shown exactly as
		// passed.
		red_total.setText(getArguments().getString("present_redpackage_amount"));
		redDetail = (Button) view.findViewById(R.id.redDetail);
		close = (ImageView) view.findViewById(R.id.close);
		
		redDetail.setOnClickListener(this);
		close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// 判断是红包 还是详情
		switch (v.getId()) {
		case R.id.redDetail:
			// Uses replace, not add, so this pop-up leaves the container and is not restored by
			// popping a back stack.
			fmgr.beginTransaction().replace(R.id.usercontent, new FromPopPackageListFragment()).commit();
			break;
		case R.id.close:
			Bundle mBundle = getArguments();
			if (mBundle != null) {
				String flag = mBundle.getString("from");
				// Accepts the same four flag strings as onBackPressed; any other value leaves the
				// pop-up on screen.
				switch (flag) {
				case "home_from":
					fmgr.beginTransaction().replace(R.id.usercontent, new NewHomeFragment()).commit();
					break;
				case "publish_from":
					fmgr.beginTransaction().replace(R.id.usercontent, new MyOnlyModuleListFragment()).commit();
					break;
				case "order_from":
					fmgr.beginTransaction().replace(R.id.usercontent, new MyOrderListPagerFragment()).commit();
					break;
				case "personCenter_from":
					fmgr.beginTransaction().replace(R.id.usercontent, new PersonalCenterFragment()).commit();
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onBackPressed() {

		Bundle mBundle = getArguments();
		if (mBundle != null) {
			String flag = mBundle.getString("from");
			switch (flag) {
			case "home_from":
				// mContext is cast to the activity type that matches the flag, so the host
				// activity must really be of that type.
				HomeMainActivity homeMainActivity = (HomeMainActivity) mContext;
				homeMainActivity.exit();
				break;
			case "publish_from":
				MyPublishMenuMainActivity myPublishMenuMainActivity = (MyPublishMenuMainActivity) mContext;
				myPublishMenuMainActivity.exit();
				break;
			case "order_from":
				MyOrderListMenuMainActivity myOrderListMenuMainActivity = (MyOrderListMenuMainActivity) mContext;
				myOrderListMenuMainActivity.exit();
				break;
			case "personCenter_from":
				PersonalCenterMainActivity personalCenterMainActivity = (PersonalCenterMainActivity) mContext;
				personalCenterMainActivity.exit();
				break;
			default:
				break;
			}
		}
		// Returns true on every path, even with no arguments or an unknown flag, so the back press
		// is always consumed.
		return true;
	}

}
