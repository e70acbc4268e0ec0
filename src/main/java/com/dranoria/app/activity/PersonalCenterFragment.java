/*
 * The "Me" page. onCreate caches the fragment manager. onCreateView calls initViews, which shows
 * the bottom menu and swaps in a LoginFragment when no one is logged in. For a logged-in user it
 * instead wires up every entry row, reveals the company-only rows and requests USERINFO to refresh
 * the name and balance. onClick either replaces usercontent with the chosen sub-page or starts an
 * activity. Back is passed to the host activity's exit().
 */
package com.dranoria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.NEWURLs;
import com.dranoria.app.entity.UserInfoView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的：未登录时换成登录页，登录后显示用户名、余额和个人中心各项入口
 * 各子页面返回时都重新放一个PersonalCenterFragment
 */
public class PersonalCenterFragment extends BackHandledFragment implements View.OnClickListener {

	private FragmentManager fmgr;
	private TextView userName, userMoney;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached in onCreate, which runs before onCreateView, so the manager is ready when
		// initViews uses it.
		fmgr = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_personal_center, container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View view) {
		// The host layout must contain R.id.bottom.
		getActivity().findViewById(R.id.bottom).setVisibility(View.VISIBLE);

		UserInfoView userInfo = AppUtils.getUserInfo(getActivity());
		// A missing user, or an is_Login value other than "Y", takes the login path. A non-null
		// user must have a non-null is_Login, because equals is called on it.
		if (userInfo == null || !userInfo.getIs_Login().equals("Y")) {
			// 未登录：显示登录页，登录成功后LoginFragment再放回个人中心
			LoginFragment loginFragment = new LoginFragment();
			Bundle b = new Bundle();
			b.putString("from", "personCenter_from");
			loginFragment.setArguments(b);
			fmgr.beginTransaction().replace(R.id.usercontent, loginFragment).commit();
			// Returning early means userName and userMoney stay null, and requestUserInfo is never
			// called, so pullInfoJson cannot touch them.
			return;
		}

		userName = (TextView) view.findViewById(R.id.userName);
		userMoney = (TextView) view.findViewById(R.id.userMoney);
		userName.setText(userInfo.getUser_name());

		// Every id listed must exist in fragment_personal_center, because each findViewById result
		// is used directly.
		int[] rows = { R.id.myAccount, R.id.myOrder, R.id.mybuycar, R.id.myCollect, R.id.myCoupon,
				R.id.mallCoupon, R.id.myRPackge, R.id.myGrab, R.id.myPublish, R.id.mychat,
				R.id.myshop, R.id.myUpgrade, R.id.myPush, R.id.mySettings };
		for (int id : rows) {
			view.findViewById(id).setOnClickListener(this);
		}
		// 商铺、会员升级、推送定制只对企业用户
		if (userInfo.getIs_company().equals("Y")) {
			// For users who are not companies these rows are left as the layout defines them, but
			// their click listeners are still set above.
			view.findViewById(R.id.myshop).setVisibility(View.VISIBLE);
			view.findViewById(R.id.myUpgrade).setVisibility(View.VISIBLE);
			view.findViewById(R.id.myPush).setVisibility(View.VISIBLE);
		}

		requestUserInfo(userInfo);
	}

	private void requestUserInfo(UserInfoView userInfo) {
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
		params.addQueryStringParameter("userid", userInfo.getUser_id());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50000);
		// A cache expiry of 0 means the balance is fetched again every time the view is created.
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, NEWURLs.USERINFO, params,
				new RequestCallBack<String>() {
					// Failures are ignored. The name keeps the locally stored value and the
					// balance keeps the layout's default text.
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						pullInfoJson(info.result);
					}
				});
	}

	private void pullInfoJson(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			// On "00" the server's username replaces the stored name. A money value of "12.50"
			// shows as "余额：12.50元". optString returns "" for a missing key, which gives "余额：元".
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONObject data = object.getJSONObject("data");
				userName.setText(data.optString("username"));
				userMoney.setText("余额：" + data.optString("money") + "元");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Stays null for the cases that start an activity, so those cases skip the fragment
		// transaction below.
		Fragment fragment = null;
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.myAccount:
			fragment = new MyAccountMangerFragment();
			break;
		case R.id.myOrder:
			fragment = new MyOrderFragment();
			break;
		case R.id.mybuycar:
			// tag=center：购物车返回个人中心并隐藏底部菜单
			fragment = new CardListsFragment();
			bundle.putString("tag", "center");
			fragment.setArguments(bundle);
			break;
		case R.id.myCollect:
			fragment = new CollectCenterFragment();
			break;
		case R.id.myCoupon:
			fragment = new MyCouponMangerFragment();
			break;
		case R.id.myRPackge:
			fragment = new MyRedPackageListFragment();
			break;
		case R.id.myGrab:
			fragment = new MyGrabFragment();
			break;
		case R.id.mychat:
			// is_footer不为1：消息中心有返回键，返回个人中心
			fragment = new MessageCenterFragment();
			bundle.putString("is_footer", "0");
			fragment.setArguments(bundle);
			break;
		case R.id.myUpgrade:
			fragment = new EnGroupListFragment();
			break;
		case R.id.myPush:
			fragment = new PushFragment();
			break;
		case R.id.mySettings:
			fragment = new MySettingsFragment();
			break;
		case R.id.mallCoupon:
			startActivity(new Intent(getActivity(), MallCouponListActivity.class));
			break;
		case R.id.myPublish:
			startActivity(new Intent(getActivity(), MyPublishMenuMainActivity.class));
			break;
		case R.id.myshop:
			startActivity(new Intent(getActivity(), CompanyMallStoreActivity.class));
			break;
		}
		if (fragment != null) {
			// Not added to the back stack, so this instance is discarded. Returning here needs a
			// new PersonalCenterFragment.
			fmgr.beginTransaction().replace(R.id.usercontent, fragment).commit();
		}
	}

	@Override
	public boolean onBackPressed() {
		((PersonalCenterMainActivity) getActivity()).exit();
		return false;
	}

}
