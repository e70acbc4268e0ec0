/*
 * Pays for one lucky-draw order, identified by the id and order_no extras, with either the
 * lucky-star balance or WeChat Pay. Each onResume fetches the balance, and star payment is enabled
 * only when the balance covers num. Star payment posts to DUOBAO_ORDER_PAY and, on code "00", goes
 * to LuckyIndianaActivity. WeChat payment fetches prepay data and passes it to MyApp.weixinPay
 * with the tag "duobao_pay". Each pay button is disabled while its own request runs, and both
 * requests share one progress dialog.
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

/****************
 * 夺宝订单支付：幸运星支付或微信支付
 *****************/
public class LuckyPayActivity extends Activity implements View.OnClickListener {

	private View back;
	private TextView orderNo, orderDate, payNum, luckyNum, toCharge, starPay, weixinPay;
	/**
	 * id and order_no identify the order in both payment requests. date and num are only
	 * displayed, and num is also compared with the balance.
	 */
	private String id, order_no, date, num;
	private MyApp app;
	/**
	 * Created on first use by showHttpLoading and reused by every later request.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_lucky_pay);
		app = (MyApp) getApplication();
		initViews();
	}

	private void initViews() {
		Bundle bundle = getIntent().getExtras();
		id = bundle.getString("id");
		order_no = bundle.getString("order_no");
		date = bundle.getString("date");
		// num 是订单金额（幸运星个数），不是件数
		num = bundle.getString("num");
		back = findViewById(R.id.backlayout);
		orderNo = (TextView) findViewById(R.id.orderNo);
		orderDate = (TextView) findViewById(R.id.orderDate);
		payNum = (TextView) findViewById(R.id.payNum);
		luckyNum = (TextView) findViewById(R.id.luckyNum);
		toCharge = (TextView) findViewById(R.id.toCharge);
		starPay = (TextView) findViewById(R.id.starPay);
		weixinPay = (TextView) findViewById(R.id.weixinPay);
		orderNo.setText("订单号：" + order_no);
		orderDate.setText("下单时间：" + date);
		payNum.setText("需支付：" + num + "个幸运星");
		// 查到余额前不能用幸运星支付
		starPay.setEnabled(false);
		back.setOnClickListener(this);
		toCharge.setOnClickListener(this);
		starPay.setOnClickListener(this);
		weixinPay.setOnClickListener(this);
	}

	/**
	 * onResume also runs right after onCreate, so the balance check happens on first launch as
	 * well as after returning from recharge.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 充值回来后刷新余额
		requestInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			finish();
			break;
		case R.id.toCharge:
			Intent intent = new Intent(this, DuoBaoChargeActivity.class);
			startActivity(intent);
			break;
		case R.id.starPay:
			requestStarPay();
			break;
		case R.id.weixinPay:
			requestWeixinPay();
			break;
		}
	}

	/* 查询幸运星余额 */
	private void requestInfo() {
		// Without a network connection nothing is requested, so starPay keeps its current state,
		// which is disabled on first launch.
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
		params.addQueryStringParameter("userid", AppUtils.getUserInfo(this).getUser_id());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50000);
		// A cache expiry of 0 stops xUtils from serving a cached GET, so each resume reads the
		// current balance.
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.GET, NEWURLs.USERINFO, params, new RequestCallBack<String>() {

			// Failures are ignored. The button keeps whatever state the last successful check set,
			// or stays disabled if no check has succeeded.
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pullInfoJSON(responseInfo.result);
			}
		});
	}

	/**
	 * Codes are compared after passing through AppUtils.interceptedStr. Any code other than "00"
	 * leaves the balance text and buttons unchanged.
	 */
	private void pullInfoJSON(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String code = json.optString("code");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				String lucky = json.getJSONObject("data").getString("lucky");
				luckyNum.setText("幸运星余额：" + lucky + "个");
				// 余额不足时只能充值或微信支付
				if (Double.parseDouble(num) > Double.parseDouble(lucky)) {
					starPay.setEnabled(false);
					toCharge.setVisibility(View.VISIBLE);
				} else {
					starPay.setEnabled(true);
					toCharge.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/* 幸运星支付 */
	private void requestStarPay() {
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabled before sending so a second tap cannot submit the order twice. It is enabled
		// again on network failure, a non-"00" code or unparseable JSON. On success it stays
		// disabled because the activity finishes.
		starPay.setEnabled(false);
		showHttpLoading();
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
		params.addBodyParameter("id", id);
		params.addBodyParameter("order_no", order_no);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50000);
		httpUtils.send(HttpRequest.HttpMethod.POST, NEWURLs.DUOBAO_ORDER_PAY, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(LuckyPayActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
				starPay.setEnabled(true);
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
			JSONObject json = new JSONObject(result);
			// getString throws when "code" or "message" is missing. The catch block then only
			// re-enables the button, so nothing is shown to the user.
			String code = json.getString("code");
			String message = json.getString("message");
			// The server message is shown for success and failure alike.
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			if ("00".equals(AppUtils.interceptedStr(code))) {
				// 与微信支付完成后一样回到夺宝首页
				Intent intent = new Intent(this, LuckyIndianaActivity.class);
				startActivity(intent);
				finish();
			} else {
				starPay.setEnabled(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			starPay.setEnabled(true);
		}
	}

	/* 微信支付：取预支付参数 */
	private void requestWeixinPay() {
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// Enabled again once either callback runs, so the user can retry after leaving the WeChat
		// flow.
		weixinPay.setEnabled(false);
		showHttpLoading();
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
		params.addBodyParameter("id", id);
		params.addBodyParameter("order_no", order_no);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50000);
		httpUtils.send(HttpRequest.HttpMethod.POST, NEWURLs.DUOBAO_WEIXIN_ORDER, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(LuckyPayActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
				weixinPay.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.d("test", responseInfo.result);
				weixinPay.setEnabled(true);
				pullWeixinJSON(responseInfo.result);
			}
		});
	}

	/**
	 * On code "00" the data object goes to app.weixinPay and this screen stays open. Any other
	 * code only shows the server message.
	 */
	private void pullWeixinJSON(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String code = json.getString("code");
			String message = json.getString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONObject data = json.getJSONObject("data");
				app.weixinPay(this, data, "duobao_pay");
			} else {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses one dialog instance, so each later call only shows it again. Callers dismiss it in
	 * their callbacks.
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
