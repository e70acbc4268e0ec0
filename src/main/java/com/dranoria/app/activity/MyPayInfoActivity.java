/*
 * Recharges the account in two chained requests. requestCharge checks the amount and posts to
 * CHARGE to create a recharge order. On code "00", pullChargeJSON passes the returned order_no to
 * requestWeixinPay, which fetches WeChat prepay data from WEIXIN_CHARGE. pullWeixinJSON hands that
 * data to MyApp.weixinPay with the tag "chongzhi" and closes the screen. One progress dialog is
 * shown for each of the two requests in turn.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.commons.MyApp;
import com.dranoria.app.commons.NEWURLs;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户充值：生成充值单，再用微信支付
 */
public class MyPayInfoActivity extends Activity implements View.OnClickListener {

	private View back;
	private EditText chargeAmount;
	private TextView weixinCharge;
	private MyApp app;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_my_pay_info);
		app = (MyApp) getApplication();
		initViews();
	}

	private void initViews() {
		back = findViewById(R.id.backlayout);
		chargeAmount = (EditText) findViewById(R.id.chargeAmount);
		weixinCharge = (TextView) findViewById(R.id.weixinCharge);
		back.setOnClickListener(this);
		weixinCharge.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			finish();
			break;
		case R.id.weixinCharge:
			requestCharge();
			break;
		}
	}

	/**
	 * 生成充值单
	 */
	private void requestCharge() {
		// The trimmed text is what gets sent as "amount", not the parsed number, so "1e3" goes to
		// the server exactly as typed.
		String amount = chargeAmount.getText().toString().trim();
		if (!checkAmount(amount)) {
			Toast.makeText(this, "请输入正确的充值金额", Toast.LENGTH_SHORT).show();
			return;
		}
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabled only during the first request. It is enabled again as soon as that response
		// arrives, before the WeChat request starts, so during the second request only the
		// progress dialog covers the screen.
		weixinCharge.setEnabled(false);
		showHttpLoading();
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
		params.addBodyParameter("amount", amount);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50000);
		httpUtils.send(HttpRequest.HttpMethod.POST, NEWURLs.CHARGE, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(MyPayInfoActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
				weixinCharge.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.d("test", responseInfo.result);
				weixinCharge.setEnabled(true);
				pullChargeJSON(responseInfo.result);
			}
		});
	}

	/**
	 * A missing "code" or "message" throws JSONException, which is only logged, so the user sees
	 * nothing and can tap again.
	 */
	private void pullChargeJSON(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String code = json.getString("code");
			String message = json.getString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				// Starts the second request, which depends on the order number the first one
				// returned.
				requestWeixinPay(json.getJSONObject("data").getString("order_no"));
			} else {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 微信支付：取充值单的预支付参数
	 */
	private void requestWeixinPay(String order_no) {
		// Shows the same dialog that the first request's callback just dismissed.
		showHttpLoading();
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
		params.addBodyParameter("order_no", order_no);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50000);
		httpUtils.send(HttpRequest.HttpMethod.POST, NEWURLs.WEIXIN_CHARGE, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The button is already enabled here, so tapping again starts over from
				// requestCharge and posts a new charge request.
				Toast.makeText(MyPayInfoActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.d("test", responseInfo.result);
				pullWeixinJSON(responseInfo.result);
			}
		});
	}

	private void pullWeixinJSON(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String code = json.getString("code");
			String message = json.getString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONObject data = json.getJSONObject("data");
				// The tag "chongzhi" marks this WeChat payment as a recharge.
				app.weixinPay(this, data, "chongzhi");
				// 充值单已生成，结果由微信支付结果页显示
				finish();
			} else {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts only text that parses to a number greater than zero. For example, "0.01" passes,
	 * while "0", "-5", "abc" and "" fail; the last two fail because parseDouble throws
	 * NumberFormatException.
	 */
	private boolean checkAmount(String amount) {
		try {
			return Double.parseDouble(amount) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Reuses a single dialog across both chained requests.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from AppManager's list after the normal teardown.
		AppManager.getAppManager().finishActivity(this);
	}
}
