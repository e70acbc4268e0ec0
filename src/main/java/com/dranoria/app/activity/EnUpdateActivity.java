/*
 * Shows an upgrade screen for one group, decides from the account's coupon and money whether the
 * upgrade can be paid, and posts the upgrade when tapped. Group id, name and fee come from the
 * launching intent's extras, and queryCoupon then fetches coupon and money to set the payment text
 * and enable or disable the button. A tap calls requestUpdate; a "00" reply saves the new group id
 * into the stored user info, re-registers the push alias and tags, and opens the personal center.
 * One ProgressDialog field is shared by both HTTP calls and the three push tasks, and each of
 * their completion paths dismisses it if it is showing.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.Register;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.k;
import com.umeng.message.tag.TagManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EnUpdateActivity extends Activity implements View.OnClickListener {
	private View back;
	private Bundle bundle;
	/**
	 * group_id, group_Name and pay_price come from the intent extras, while coupon and user_blance
	 * are replaced by the account info reply; all amounts are decimal strings that are parsed with
	 * Double.parseDouble when needed.
	 */
	private String group_id, group_Name, pay_price, coupon, user_blance;
	private TextView groupName, payPrice, blance, couponBlance, payBlance;
	private View register;
	/**
	 * Created lazily by whichever of showHttpLoading or showLoading runs first, so its message
	 * text depends on which one created it.
	 */
	private ProgressDialog dialog;
	private Register registerInfo;
	private PushAgent mPushAgent;
	private UserInfoView userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_en_update);
		mPushAgent = PushAgent.getInstance(this);
		initViews();
	}

	private void initViews() {
		userInfo = AppUtils.getUserInfo(this);
		bundle = getIntent().getExtras();
		group_id = bundle.getString("group_id");
		group_Name = bundle.getString("group_name");
		pay_price = bundle.getString("fee");
		// An empty stored money value falls back to "0.00" so the balance has a numeric value even
		// before the account info reply overwrites it.
		if (!TextUtils.isEmpty(userInfo.getMoney())) {
			user_blance = userInfo.getMoney();
		} else {
			user_blance = "0.00";
		}
		back = (View) findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		groupName = (TextView) findViewById(R.id.groupName);
		payPrice = (TextView) findViewById(R.id.payPrice);
		blance = (TextView) findViewById(R.id.blance);
		payBlance = (TextView) findViewById(R.id.payblance);
		register = (View) findViewById(R.id.eupdate);
		groupName.setText(group_Name);
		payPrice.setText(pay_price + "元");
		// Runs last so that every view the reply updates is already bound; until the reply arrives
		// the upgrade button has no click listener.
		queryCoupon();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			finish();
			break;
		// This listener is only attached when coupon plus balance cannot cover the fee, and it
		// opens the recharge screen.
		case R.id.payblance:
			Intent intent = new Intent(this, MyPayInfoActivity.class);
			startActivity(intent);
			break;
		// Reachable only after pullCouponJSON has attached the listener and enabled the button.
		case R.id.eupdate:

			requestUpdate();
		}
	}

	private void queryCoupon() {
		// With no network only a toast is shown, so the upgrade button never receives its listener
		// on this screen.
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
			HttpUtils httpUtils = new HttpUtils();
			// Timeout is 50000 ms.
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/account/info", requestParams,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException e, String s) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast.makeText(EnUpdateActivity.this, "您的网络可能有问题， 无法连接网络",
									Toast.LENGTH_SHORT).show();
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
		System.out.println("结果----" + jsonStr);
		try {
			JSONObject json = new JSONObject(jsonStr);
			String state = json.getString("code");
			String message = json.getString("message");
			// Only a code that AppUtils.interceptedStr reduces to "00" counts as success; any
			// other code shows the server's message and leaves the button untouched.
			if ("00".equals(AppUtils.interceptedStr(state))) {
				coupon = json.getJSONObject("data").getString("coupon");
				user_blance = json.getJSONObject("data").getString("money");
				if (couponBlance != null) {
					couponBlance.setText(coupon + "元");
				}

				// Example: fee "100", coupon "30" gives a remainder of 70.0, which is shown as
				// "70.0元" because the double is concatenated directly.
				double remainder = Double.parseDouble(pay_price) - Double.parseDouble(coupon);
				// Example: fee 100 with coupon 120 is covered by the coupon alone, so the recharge
				// link is hidden and the button enabled.
				if (Double.parseDouble(coupon) >= Double.parseDouble(pay_price)) {// 现金券足够支付

					payBlance.setVisibility(View.GONE);
					blance.setText("现金券支付");
					register.setEnabled(true);
					register.setOnClickListener(this);

				} else {// 现金券不够支付.
					// Example: fee 100, coupon 30, money 80 gives 110 >= 100, so the button is
					// enabled; with money 50 the sum is 80, and the else branch greys the button
					// and shows the recharge link.
					if (Double.parseDouble(pay_price) <= Double.parseDouble(user_blance)
							+ Double.parseDouble(coupon)) {
						blance.setText(remainder + "元");
						payBlance.setVisibility(View.GONE);
						register.setOnClickListener(this);
						register.setEnabled(true);
					} else {
						blance.setText(remainder + "元");
						payBlance.setVisibility(View.VISIBLE);
						payBlance.setOnClickListener(this);
						register.setEnabled(false);
						// 设置灰色
						register.setBackgroundColor(Color.parseColor("#cccccc"));
					}
				}

			} else {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			// A missing key or non-JSON body ends up here with no message, leaving the screen in
			// its initial state.
			e.printStackTrace();
		}
	}

	private void requestUpdate() {
		// Disabling first blocks a second upgrade request while this one is in flight. onFailure
		// re-enables it, and so does the no-network branch.
		register.setEnabled(false);
		if (Utils.getNetState(this) != Constants.NO_NETWORK) {
			showHttpLoading();
			HttpUtils regist = new HttpUtils();
			regist.configTimeout(50000);
			RequestParams reg_params = new RequestParams();
			reg_params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
			// The only body field is the group id received from the intent extras.
			reg_params.addBodyParameter("group_id", group_id);
			regist.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/api/company/upgrade", reg_params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						@Override
						public void onFailure(HttpException e, String s) {

							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast.makeText(EnUpdateActivity.this, "您的网络可能有问题， 无法连接网络",
									Toast.LENGTH_SHORT).show();
							register.setEnabled(true);
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Log.d("test", response.result);
							pullJSON(response.result);
						}
					});
		} else {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
			register.setEnabled(true);
		}
	}

	public void pullJSON(String jsonStr) {
		try {
			JSONObject orgionJson = new JSONObject(jsonStr);
			String state = orgionJson.getString("code");
			String message = orgionJson.getString("message");
			// On success a fresh copy of the stored user info is read, rather than the userInfo
			// field, so only group_id changes before it is saved back and used for push tags.
			if (AppUtils.interceptedStr(state).equals("00")) {
				Toast.makeText(this, "升级成功", Toast.LENGTH_SHORT).show();
				UserInfoView userInfo = AppUtils.getUserInfo(this);
				userInfo.setGroup_id(group_id);
				AppUtils.setUserInfo(this, userInfo);
				setTag(userInfo);
				Intent intent = new Intent(this, PersonalCenterMainActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the shared dialog; if showLoading created it first, it keeps that method's
	 * "Loading..." message.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	/**
	 * Sets the alias "userid-<user id>" and then, when the push agent is registered, resets all
	 * tags and adds new ones. Both branches of the city check add the same two tags built from the
	 * stored sp_city/city_id preference, not from the user's city. Example: group 3, stored city
	 * 12, is_company "Y" gives group-3, city-12, city-12-group-3, member-company and
	 * member-company-city-12.
	 */
	private void setTag(UserInfoView user) {
		if (user != null) {
			addAlias("userid-" + user.getUser_id(), "dranoria_android");
			try {
				if (mPushAgent.isRegistered()) {
					showLoading();
					// The reset is started before the add; with AsyncTask's default serial
					// executor the add task runs only after the reset has finished.
					new RemoveTagTask().execute();
					hideInputKeyboard();
					// showLoading shows the same shared dialog again, and whichever push task
					// finishes first dismisses it.
					showLoading();
					List<String> tempTag = new ArrayList<String>();
					tempTag.add("group-" + user.getGroup_id());
					if (user.getCity_id() != null && !user.getCity_id().equals("0")) {
						tempTag.add(
								"city-" + AppUtils.getSharedPreferences(this, "sp_city", "city_id"));
						tempTag.add("city-"
								+ AppUtils.getSharedPreferences(this, "sp_city", "city_id") + "-group-"
								+ user.getGroup_id());
					} else {
						tempTag.add(
								"city-" + AppUtils.getSharedPreferences(this, "sp_city", "city_id"));
						tempTag.add("city-"
								+ AppUtils.getSharedPreferences(this, "sp_city", "city_id") + "-group-"
								+ user.getGroup_id());
					}
					if (!TextUtils.isEmpty(user.getIs_company()) && user.getIs_company().equals("Y")) {
						tempTag.add("member-company");
						tempTag.add("member-company-city-" + AppUtils
								.getSharedPreferences(this, "sp_city", "city_id"));
					}
					new AddTagTask(tempTag).execute();
					hideInputKeyboard();
				}
			} catch (k.e e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears every tag through the push agent's tag manager on a background thread; the result
	 * string, or "Fail" on an exception, is returned but only used to trigger dismissal of the
	 * dialog.
	 */
	class RemoveTagTask extends AsyncTask<Void, Void, String> {

		public RemoveTagTask() {
		}

		@Override
		protected String doInBackground(Void... params) {
			String mesg = "";
			try {
				TagManager.Result result = mPushAgent.getTagManager().reset();
				mesg = result.toString();
			} catch (Exception e) {
				e.printStackTrace();
				mesg = "Fail";
			}
			return mesg;
		}

		protected void onPostExecute(String result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * Copies the tag list into an array because the tag manager's add takes an array; an exception
	 * is reported as "Fail".
	 */
	class AddTagTask extends AsyncTask<Void, Void, String> {
		List<String> tags;
		String tagString;

		public AddTagTask(List<String> tag) {
			tags = tag;
		}

		@Override
		protected String doInBackground(Void... params) {
			String mesg = "";
			try {
				String[] tagsArrs = new String[tags.size()];
				tags.toArray(tagsArrs);

				TagManager.Result result = mPushAgent.getTagManager().add(tagsArrs);
				mesg = result.toString();
			} catch (Exception e) {
				e.printStackTrace();
				mesg = "Fail";
			}
			return mesg;
		}

		protected void onPostExecute(String result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * Returns the push agent's alias result, or false when it throws.
	 */
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias;
		String aliasType;

		public AddAliasTask(String aliasString, String aliasTypeString) {
			alias = aliasString;
			aliasType = aliasTypeString;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean isSuc = false;
			try {
				isSuc = mPushAgent.addAlias(alias, aliasType);
			} catch (Exception e) {
				e.printStackTrace();
				isSuc = false;
			}
			return isSuc;
		}

		protected void onPostExecute(Boolean result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * When the push agent is not registered only a toast appears and no alias task starts.
	 */
	private void addAlias(String alias, String aliasType) {
		if (!mPushAgent.isRegistered()) {
			Toast.makeText(this, "友盟抱歉，还未注册", Toast.LENGTH_SHORT).show();
		} else {
			showLoading();
			new AddAliasTask(alias, aliasType).execute();
			hideInputKeyboard();
		}
	}

	public void showLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("Loading...");
		}
		dialog.show();
	}

	public void hideInputKeyboard() {
		// peekDecorView returns null before the window's decor view exists, in which case there is
		// nothing to hide the keyboard from.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
