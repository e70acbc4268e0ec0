/*
 * Shows the order number and amount passed in the launching Intent and offers two payment buttons,
 * each of which POSTs order_no with the access-token header. The balance path turns the server's
 * code into a "sucess" or "fail" extra, opens the result screen and closes this one. The WeChat
 * path hands the response's data object to MyApp.weixinPay with the "shop" tag. One lazily built
 * progress dialog serves both requests, and each button stays disabled while its request is
 * pending.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
 * 商城订单支付：余额支付（结果页 ShoppingPayResultActivity）或微信支付（结果页 WXPayEntryActivity）
 */
public class ShoppingPayActivity extends Activity implements View.OnClickListener {

	private View back;
	private TextView orderNoText, payMoney, balancePay, weixinPay;
	/**
	 * Both values come from the Intent extras and are sent or shown exactly as given; money is not
	 * parsed or formatted.
	 */
	private String order_no, money;
	private MyApp app;
	/**
	 * Built on the first request by showHttpLoading and reused afterwards; callbacks check it
	 * before dismissing.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_shopping_pay);
		app = (MyApp) getApplication();
		initViews();
	}

	private void initViews() {
		// The launching Intent must carry extras, because getExtras() is dereferenced directly
		// here.
		Bundle bundle = getIntent().getExtras();
		order_no = bundle.getString("order_no");
		money = bundle.getString("money");
		back = findViewById(R.id.backlayout);
		orderNoText = (TextView) findViewById(R.id.orderNo);
		payMoney = (TextView) findViewById(R.id.payMoney);
		balancePay = (TextView) findViewById(R.id.balancePay);
		weixinPay = (TextView) findViewById(R.id.weixinPay);
		orderNoText.setText("订单号：" + order_no);
		payMoney.setText("支付金额：￥" + money);
		back.setOnClickListener(this);
		balancePay.setOnClickListener(this);
		weixinPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			finish();
			break;
		case R.id.balancePay:
			requestBalancePay();
			break;
		case R.id.weixinPay:
			requestWeixinPay();
			break;
		}
	}

	/**
	 * 余额支付
	 */
	private void requestBalancePay() {
		// The network check runs before the button is disabled, so with no connection the button
		// stays usable and only a toast appears.
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabling the button blocks a second balance POST for the same order while the first one
		// is in flight.
		balancePay.setEnabled(false);
		showHttpLoading();
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
		params.addBodyParameter("order_no", order_no);
		HttpUtils httpUtils = new HttpUtils();
		// Sets a 50-second timeout for this client.
		httpUtils.configTimeout(50000);
		httpUtils.send(HttpRequest.HttpMethod.POST, NEWURLs.MALL_ORDER_PAY, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(ShoppingPayActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
				// Re-enabled only here and on a JSON parse error; a successful parse finishes the
				// Activity, so the button is not needed after that.
				balancePay.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.d("test", responseInfo.result);
				pullPayJSON(responseInfo.result);
			}
		});
	}

	private void pullPayJSON(String result) {
		try {
			// getString throws when "code" or "message" is missing, which sends control to the
			// catch block without opening the result page.
			JSONObject json = new JSONObject(result);
			String code = json.getString("code");
			String message = json.getString("message");
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			// 结果页只认 "sucess"
			Intent intent = new Intent(this, ShoppingPayResultActivity.class);
			// For example, a code of "00" after interceptedStr leads to result "sucess", and any
			// other value leads to "fail"; the server message is toasted in both cases.
			if ("00".equals(AppUtils.interceptedStr(code))) {
				intent.putExtra("result", "sucess");
			} else {
				intent.putExtra("result", "fail");
			}
			startActivity(intent);
			// Finishing here means the back button on the result screen does not return to this
			// payment screen.
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
			// On malformed JSON the button becomes usable again so the user can retry.
			balancePay.setEnabled(true);
		}
	}

	/**
	 * 微信支付：取预支付参数
	 */
	private void requestWeixinPay() {
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the WeChat button is disabled; the balance button can still be pressed while this
		// request is pending.
		weixinPay.setEnabled(false);
		showHttpLoading();
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
		params.addBodyParameter("order_no", order_no);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50000);
		httpUtils.send(HttpRequest.HttpMethod.POST, NEWURLs.WEIXIN_ORDER, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(ShoppingPayActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
				weixinPay.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.d("test", responseInfo.result);
				// Re-enabled before parsing because this screen stays open after the WeChat flow
				// is handed off or an error is toasted.
				weixinPay.setEnabled(true);
				pullWeixinJSON(responseInfo.result);
			}
		});
	}

	private void pullWeixinJSON(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String code = json.getString("code");
			String message = json.getString("message");
			// Only a "00" code forwards data to MyApp.weixinPay; any other code just toasts the
			// message, and a JSONException is only logged.
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONObject data = json.getJSONObject("data");
				app.weixinPay(this, data, "shop");
			} else {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void showHttpLoading() {
		// The dialog is built once and then shown again on each later request.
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
		// Pairs with the addActivity call in onCreate, so AppManager releases this Activity when
		// it is destroyed.
		AppManager.getAppManager().finishActivity(this);
	}
}
