/*
 * Pays for a membership group upgrade or renewal. The arguments give the group id, name and fee,
 * and tag 2 marks a renewal. The view then queries the user's coupon and money balance, and only
 * that reply decides whether the pay button is wired up and enabled, or disabled with a recharge
 * link shown. Paying posts the group id. On success the new group is saved into the stored user
 * info, the push alias and tags are reset for it, and the personal center opens.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.commons.MyApp;
import com.dranoria.app.commons.NEWURLs;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.message.PushAgent;
import com.umeng.message.tag.TagManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员升级/续费（tag 1=升级，2=续费）：现金券+余额支付，不够时去充值
 */
public class EnUpdateFragment extends BackHandledFragment implements View.OnClickListener {
	private View back;
	/**
	 * All amounts are kept as strings and parsed with Double.parseDouble whenever they are
	 * compared.
	 */
	private String group_id, group_Name, pay_price, coupon, user_blance;
	private TextView groupName, payPrice, blance, payBlance;
	private View register;
	private ProgressDialog dialog;
	private PushAgent mPushAgent;
	private UserInfoView userInfo;
	private FragmentManager fmgr;
	private Toast mToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fmgr = getFragmentManager();
		mPushAgent = PushAgent.getInstance(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_en_update, container, false);
		initViews(view);
		return view;
	}

	private void initViews(View view) {
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		userInfo = AppUtils.getUserInfo(mContext);
		Bundle bundle = getArguments();
		group_id = bundle.getString("group_id");
		group_Name = bundle.getString("group_name");
		pay_price = bundle.getString("fee");
		// 微信支付回调页按这个标识显示升级/续费并回到个人中心
		((MyApp) getActivity().getApplication()).setTag("2".equals(bundle.getString("tag")) ? "xufei" : "shengji");
		// An empty stored balance falls back to 0.00 until the coupon query returns the server's
		// money value.
		if (!TextUtils.isEmpty(userInfo.getMoney())) {
			user_blance = userInfo.getMoney();
		} else {
			user_blance = "0.00";
		}
		back = view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		groupName = (TextView) view.findViewById(R.id.groupName);
		payPrice = (TextView) view.findViewById(R.id.payPrice);
		blance = (TextView) view.findViewById(R.id.blance);
		payBlance = (TextView) view.findViewById(R.id.payblance);
		register = view.findViewById(R.id.eupdate);
		groupName.setText(group_Name);
		payPrice.setText(pay_price + "元");
		// The pay button gets its click listener only inside pullCouponJSON, so it does nothing
		// when tapped until this query succeeds.
		queryCoupon();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			// The back row reuses onBackPressed, so both lead to a new EnGroupListFragment.
			onBackPressed();
			break;
		case R.id.payblance:
			Intent intent = new Intent(mContext, MyPayInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.eupdate:
			requestUpdate();
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		EnGroupListFragment groupList = new EnGroupListFragment();
		fmgr.beginTransaction().replace(R.id.usercontent, groupList).commit();
		return false;
	}

	// 查询现金券余额
	private void queryCoupon() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("没有网络连接");
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, NEWURLs.INFO, requestParams,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException e, String s) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullCouponJSON(info.result);
						}
					});
		}
	}

	private void pullCouponJSON(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			String state = json.getString("code");
			String message = json.getString("message");
			if ("00".equals(AppUtils.interceptedStr(state))) {
				coupon = json.getJSONObject("data").getString("coupon");
				user_blance = json.getJSONObject("data").getString("money");
				// b is the part of the fee that the coupon does not cover. Example: fee 100,
				// coupon 30 and money 80 give b = 70.0. Since 30 < 100 but 100 <= 110, the middle
				// branch shows 70.0元 and enables paying. With money 50 the sum is only 80, so the
				// last branch shows the recharge link instead.
				double b = Double.parseDouble(pay_price) - Double.parseDouble(coupon);
				// The coupon alone covers the fee when it is at least the fee, for example coupon
				// 120 against fee 100; no balance amount is shown in that case.
				if (Double.parseDouble(coupon) >= Double.parseDouble(pay_price)) {// 现金券足够支付
					payBlance.setVisibility(View.GONE);
					blance.setText("现金券支付");
					register.setEnabled(true);
					register.setOnClickListener(this);
				} else if (Double.parseDouble(pay_price) <= Double.parseDouble(user_blance)
						+ Double.parseDouble(coupon)) {// 现金券+余额够支付
					// b is a double, so it prints in Java's default form, such as 70.0, rather
					// than with two decimals.
					blance.setText(b + "元");
					payBlance.setVisibility(View.GONE);
					register.setOnClickListener(this);
					register.setEnabled(true);
				} else {// 不够，去充值
					blance.setText(b + "元");
					payBlance.setVisibility(View.VISIBLE);
					payBlance.setOnClickListener(this);
					register.setEnabled(false);
					// 设置灰色
					register.setBackgroundColor(Color.parseColor("#cccccc"));
				}
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void requestUpdate() {
		// The button is disabled first so that a second tap cannot post again while this request
		// runs; the failure callback re-enables it.
		register.setEnabled(false);
		if (Utils.getNetState(mContext) != Constants.NO_NETWORK) {
			showHttpLoading();
			HttpUtils regist = new HttpUtils();
			regist.configTimeout(50000);
			RequestParams reg_params = new RequestParams();
			reg_params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			reg_params.addBodyParameter("group_id", group_id);
			regist.send(HttpRequest.HttpMethod.POST, NEWURLs.UPGRADE, reg_params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException e, String s) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							toast("您的网络可能有问题， 无法连接网络");
							register.setEnabled(true);
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullJSON(response.result);
						}
					});
		}
	}

	private void pullJSON(String jsonStr) {
		try {
			JSONObject orgionJson = new JSONObject(jsonStr);
			String state = orgionJson.getString("code");
			String message = orgionJson.getString("message");
			if (AppUtils.interceptedStr(state).equals("00")) {
				toast("升级成功");
				// Only group_id changes locally, and the stored user info is saved before setTag
				// reads the new group from it.
				userInfo.setGroup_id(group_id);
				AppUtils.setUserInfo(mContext, userInfo);
				setTag(userInfo);
				Intent intent = new Intent(mContext, PersonalCenterMainActivity.class);
				startActivity(intent);
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 按新的会员组重新设置推送别名和标签
	private void setTag(UserInfoView user) {
		// If the push agent is not registered, the alias and tags stay unchanged and only a toast
		// is shown.
		if (!mPushAgent.isRegistered()) {
			toast("友盟抱歉，还未注册");
			return;
		}
		// Example: user 42 in group 5 and city 12 gets alias userid-42 and tags group-5, city-12
		// and city-12-group-5. Company users also get member-company and member-company-city-12.
		new AddAliasTask("userid-" + user.getUser_id(), "dranoria_android").execute();
		// The tasks are started with execute(), which on the default serial executor runs them in
		// submission order, so the reset finishes before the new tags are added.
		new RemoveTagTask().execute();
		// The city id is read from the sp_city preferences at this moment, not from the user info.
		String city_id = AppUtils.getSharedPreferences(mContext, "sp_city", "city_id");
		List<String> tempTag = new ArrayList<String>();
		tempTag.add("group-" + user.getGroup_id());
		tempTag.add("city-" + city_id);
		tempTag.add("city-" + city_id + "-group-" + user.getGroup_id());
		if (!TextUtils.isEmpty(user.getIs_company()) && user.getIs_company().equals("Y")) {
			tempTag.add("member-company");
			tempTag.add("member-company-city-" + city_id);
		}
		new AddTagTask(tempTag).execute();
	}

	class RemoveTagTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Runs the tag reset off the main thread, and any exception becomes the string
				// Fail.
				TagManager.Result result = mPushAgent.getTagManager().reset();
				return result.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return "Fail";
			}
		}
	}

	class AddTagTask extends AsyncTask<Void, Void, String> {
		List<String> tags;

		public AddTagTask(List<String> tag) {
			tags = tag;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The tag manager's add is called with a String array, so the list is copied into
				// an array of matching size.
				String[] tagsArrs = new String[tags.size()];
				tags.toArray(tagsArrs);
				TagManager.Result result = mPushAgent.getTagManager().add(tagsArrs);
				return result.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return "Fail";
			}
		}
	}

	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias;
		String aliasType;

		public AddAliasTask(String aliasString, String aliasTypeString) {
			alias = aliasString;
			aliasType = aliasTypeString;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// A thrown exception is logged and reported as false. No caller here reads the
				// result.
				return mPushAgent.addAlias(alias, aliasType);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * One dialog is created lazily and shared by both requests, and each callback dismisses it.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	public void toast(String str) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(str);
		mToast.show();
	}
}
