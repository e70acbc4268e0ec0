/*
 * Pays an entered amount to the user given by the user_id and user_type extras. Both pay buttons
 * call createOrder, which posts to XUNFU_CREATE with the chosen pay_method. For "money" the server
 * message is shown and the screen closes. For "weixin" the returned order_no goes to
 * requestWeixinPay, then WEIXIN_XUNFU, then MyApp.weixinPay with the tag "xunfu", and the screen
 * closes.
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
 * 寻付：向商家支付一笔金额，余额支付或微信支付
 */
public class PayActivity extends Activity implements View.OnClickListener {

	private View back;
	private EditText payAmount, payNote;
	private TextView balancePay, weixinPay;
	/**
	 * The payee, sent as to_userid and user_type with every order.
	 */
	private String user_id, user_type;
	private MyApp app;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_pay);
		app = (MyApp) getApplication();
		initViews();
	}

	private void initViews() {
		Bundle bundle = getIntent().getExtras();
		user_id = bundle.getString("user_id");
		user_type = bundle.getString("user_type");
		back = findViewById(R.id.backlayout);
		payAmount = (EditText) findViewById(R.id.payAmount);
		payNote = (EditText) findViewById(R.id.payNote);
		balancePay = (TextView) findViewById(R.id.balancePay);
		weixinPay = (TextView) findViewById(R.id.weixinPay);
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
			// pullOrderJSON only checks for "weixin", so this value and any other value than
			// "weixin" take the balance path.
			createOrder("money");
			break;
		case R.id.weixinPay:
			createOrder("weixin");
			break;
		}
	}

	/**
	 * 生成寻付订单；pay_method 为 money 时服务端直接从余额扣款，为 weixin 时再取微信预支付参数
	 */
	private void createOrder(final String pay_method) {
		String amount = payAmount.getText().toString().trim();
		if (!checkAmount(amount)) {
			Toast.makeText(this, "请输入正确的支付金额", Toast.LENGTH_SHORT).show();
			return;
		}
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// Both buttons are disabled together so the user cannot create two orders with different
		// methods at once. Both are enabled again when the order response or failure arrives.
		balancePay.setEnabled(false);
		weixinPay.setEnabled(false);
		showHttpLoading();
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
		params.addBodyParameter("to_userid", user_id);
		params.addBodyParameter("user_type", user_type);
		// The trimmed text is sent, not the parsed number, so "1e3" passes checkAmount and goes
		// out exactly as typed.
		params.addBodyParameter("order_amount", amount);
		// The note is optional and may be sent as an empty string.
		params.addBodyParameter("order_note", payNote.getText().toString().trim());
		params.addBodyParameter("pay_method", pay_method);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50000);
		httpUtils.send(HttpRequest.HttpMethod.POST, NEWURLs.XUNFU_CREATE, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(PayActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
				balancePay.setEnabled(true);
				weixinPay.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.d("test", responseInfo.result);
				balancePay.setEnabled(true);
				weixinPay.setEnabled(true);
				pullOrderJSON(responseInfo.result, pay_method);
			}
		});
	}

	/**
	 * Three outcomes: "00" with weixin chains to the WeChat request; "00" with balance payment
	 * shows the message and finishes; any other code shows the message and keeps the form open.
	 * Missing fields throw JSONException, which is only logged.
	 */
	private void pullOrderJSON(String result, String pay_method) {
		try {
			JSONObject json = new JSONObject(result);
			String code = json.getString("code");
			String message = json.getString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				if ("weixin".equals(pay_method)) {
					requestWeixinPay(json.getJSONObject("data").getString("order_no"));
				} else {
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 微信支付：取寻付订单的预支付参数
	 */
	private void requestWeixinPay(String order_no) {
		// Reuses the dialog dismissed by createOrder's callback. The pay buttons are already
		// enabled during this request.
		showHttpLoading();
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
		params.addBodyParameter("order_no", order_no);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50000);
		httpUtils.send(HttpRequest.HttpMethod.POST, NEWURLs.WEIXIN_XUNFU, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// The order already exists at this point. Tapping WeChat again calls createOrder
				// and posts a new order.
				Toast.makeText(PayActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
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
				// The tag "xunfu" marks this WeChat payment as a payment to another user.
				app.weixinPay(this, data, "xunfu");
				// 订单已生成，结果由微信支付结果页显示
				finish();
			} else {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For example, "12.5" passes, while "0", "-3", "" and "abc" fail.
	 */
	private boolean checkAmount(String amount) {
		try {
			return Double.parseDouble(amount) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Creates the dialog once, then only shows it again on later calls.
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
