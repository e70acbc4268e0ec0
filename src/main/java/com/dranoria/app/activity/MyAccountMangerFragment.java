/*
 * Shows the account balance and locked funds and links to related account screens. On view
 * creation it hides the host's bottom bar, wires the rows and requests account info using the
 * access-token header. pullJson writes the returned money and locking values into two text views.
 * The back icon, back row and system back all replace the container with a new
 * PersonalCenterFragment. Block-fund and trade-log are added on a back stack, and pay-account
 * starts an activity. toast saves its text when there is no context yet, and onAttach shows it.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class MyAccountMangerFragment extends BackHandledFragment implements
		View.OnClickListener {
	private RelativeLayout payAccount, tradeLog, blockFund,backlayout;
	private ImageView back;
	private ProgressDialog dialog;
	private Context mContext;
	private Toast mToast;
	private TextView userBlance, userblock;
	private FragmentManager frgm;
	/**
	 * Holds a message while mContext is null. onAttach shows it once and then resets it to "" so
	 * it is not repeated.
	 */
	private String mPendingToastText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Captured once at onCreate for the back navigation, while the blockFund and tradeLog
		// branches call getFragmentManager() again.
		frgm = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.a_fragment_my_account_manager, container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View view) {
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		back = (ImageView) view.findViewById(R.id.back);
		back.setOnClickListener(this);
		backlayout = (RelativeLayout) view.findViewById(R.id.backlayout);
		backlayout.setOnClickListener(this);
		
		payAccount = (RelativeLayout) view.findViewById(R.id.payAccount);
		tradeLog = (RelativeLayout) view.findViewById(R.id.tradeLog);
		blockFund = (RelativeLayout) view.findViewById(R.id.blockFund);
		userBlance = (TextView) view.findViewById(R.id.userBlance);
		userblock = (TextView) view.findViewById(R.id.userblock);

		tradeLog.setOnClickListener(this);
		payAccount.setOnClickListener(this);
		blockFund.setOnClickListener(this);

		requestUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This branch and the backlayout branch do the same thing, so either the icon or the whole
		// row leads back to the personal center.
		case R.id.back: {
			PersonalCenterFragment personalFragment = new PersonalCenterFragment();
			frgm.beginTransaction()
					.replace(R.id.usercontent, personalFragment).commit();
		}
			break;
		case R.id.backlayout: {
			PersonalCenterFragment personalFragment = new PersonalCenterFragment();
			frgm.beginTransaction()
					.replace(R.id.usercontent, personalFragment).commit();
		}
			break;
		case R.id.blockFund: {
			BlockListFragment blockListFragment = new BlockListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("tag", "my");
			blockListFragment.setArguments(bundle);
			// add plus addToBackStack keeps this fragment beneath the new one, so back returns
			// here. The back paths above use replace instead.
			getFragmentManager().beginTransaction()
					.add(R.id.usercontent, blockListFragment)
					.addToBackStack(null).commit();
		}

			break;
		case R.id.tradeLog: {
			MyBillListFragment allListFragment = new MyBillListFragment();
			getFragmentManager().beginTransaction()
					.add(R.id.usercontent, allListFragment).addToBackStack(null)
					.commit();
		}
			break;

		case R.id.payAccount: {
			Intent intent = new Intent(getActivity(), MyPayInfoActivity.class);
			startActivity(intent);
		}

			break;
		}

	}

	private void requestUserInfo() {
		// This check does not return early, so the progress indicator and the request below run
		// whether or not a network is found.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			this.toast("没有网络连接");
		}
		// SuccinctProgress is dismissed in both callbacks below.
		SuccinctProgress.showSuccinctProgress(getActivity(),
				"进入资金管理界面...", 3, true, true);
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
		HttpUtils loginHttp = new HttpUtils();
		loginHttp.configTimeout(50000);
		AppUtils.getUserInfo(mContext);
		loginHttp.send(HttpRequest.HttpMethod.GET,
				"https://api.shop.example/api/account/info",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						SuccinctProgress.dismiss();
						toast("您的网络可能有问题， 无法连接网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						SuccinctProgress.dismiss();
						pullJson(response.result);
					}

				});
	}

	private void pullJson(String jsonStr) {
		// Logs the full response body at verbose level.
		Log.v("result", jsonStr);
		try {

			JSONObject json = new JSONObject(jsonStr);
			String code = json.getString("code");
			String message = json.getString("message");
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				// data must be an object with both money and locking keys. If a key is missing, a
				// JSONException is caught below and the two text views keep their previous text.
				JSONObject obj = json.getJSONObject("data");
				String money = obj.getString("money");
				String locking = obj.getString("locking");
				Log.d("test", "lock" + obj.optString("locking"));
				// money fills the balance view and locking fills the locked-funds view.
				userBlance.setText(money);
				userblock.setText(locking);
			} else {
				// Any code other than "00" shows the server's message and leaves the views
				// unchanged.
				this.toast(message);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	@Override
	public boolean onBackPressed() {
		// Returns false after swapping in the personal center fragment.
		PersonalCenterFragment personalFragment = new PersonalCenterFragment();
		frgm.beginTransaction().replace(R.id.usercontent, personalFragment)
				.commit();
		return false;
	}

	public void toast(String str) {
		// mContext is null until onCreate has run, so a toast requested earlier is stored instead
		// of shown.
		if (mContext != null) {
			if (mToast == null) {
				mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(str);
			mToast.show();
		} else {
			mPendingToastText = str;
		}

	}

	@Override
	public void onAttach(Activity activity) {
		// onAttach runs before onCreate, so a stored message is shown with the activity passed in
		// here, for LENGTH_LONG.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG)
					.show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}

}
