/*
 * Shows an order's payment screen from amounts passed as strings in the fragment arguments, and
 * posts the order number to a pay endpoint when the user confirms. initViews parses the amounts,
 * formats them, and enables the pay button only when the total does not exceed the balance;
 * otherwise it shows a recharge button instead. A pay tap disables the button, payOrder checks the
 * network, shows a reused spinner dialog and sends a POST with the access token header, and
 * pullOrderJSON reads the reply. On a success code the optional OnPayNotify listener is told and
 * the fragment removes itself. Going back swaps in an order detail fragment built from the same
 * arguments.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderToPayFragment extends BackHandledFragment implements
		View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The context is captured here, so payOrder and toast() depend on onCreateView having run;
		// until then toast() only stores its text.
		mContext = getActivity();
		fmgr = getFragmentManager();
		View view = inflater.inflate(R.layout.fragment_my_order_payinfo,
				container, false);
		initViews(view);
		return view;
	}

	String isUse = "N";
	private ProgressDialog dialog;
	private Context mContext;
	private View back;
	private TextView orderTotalCount, payMoney, cBalance;

	private RadioButton checkRadio;

	private Button payBtn, toRecharge;

	private double totalMoney;

	private double couponBalance;
	
	private double couponDeduct;//使用的优惠金额

	private double moneyDeduct;//实付金额数(余额)

	private double balanceMoney;//可用余额
	private String orderNo;
	private FragmentManager fmgr;

	private void initViews(View view) {
		// Each amount goes through Double.parseDouble, so a missing key throws
		// NullPointerException and non-numeric text throws NumberFormatException; the arguments
		// must carry all five amount strings.
		totalMoney = Double.parseDouble(getArguments().getString("totalMoney"));
		balanceMoney = Double.parseDouble(getArguments().getString(
				"balanceMoney"));
		couponBalance = Double.parseDouble(getArguments().getString(
				"couponBalance"));
		moneyDeduct = Double.parseDouble(getArguments().getString(
				"moneyDeduct"));
		couponDeduct = Double.parseDouble(getArguments().getString(
				"couponDeduct"));
		orderNo = getArguments().getString("orderNo");
		back = view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		orderTotalCount = (TextView) view.findViewById(R.id.orderTotalCount);
		payMoney = (TextView) view.findViewById(R.id.payMoney);
		cBalance = (TextView) view.findViewById(R.id.couponBalance);
		checkRadio = (RadioButton) view.findViewById(R.id.checkRadio);
		payBtn = (Button) view.findViewById(R.id.payBtn);
		toRecharge = (Button) view.findViewById(R.id.toRecharge);
		// The pattern always prints two decimals, e.g. 12.5 becomes "12.50元", while the pay button
		// label below concatenates moneyDeduct as a raw double, e.g. "实付12.5,确认支付".
		DecimalFormat df = new DecimalFormat("0.00");
		orderTotalCount.setText(df.format(totalMoney) + "元");
		payMoney.setText(df.format(balanceMoney) + "元");
		cBalance.setText(df.format(couponDeduct) + "元");
		
		//判断订单总额是否超过余额
		if (totalMoney > balanceMoney) {
			payBtn.setEnabled(false);
			toRecharge.setVisibility(View.VISIBLE);
		} else {
			payBtn.setText("实付" + moneyDeduct + ",确认支付");
			payBtn.setEnabled(true);
			toRecharge.setVisibility(View.GONE);
		}
		payBtn.setOnClickListener(this);
		toRecharge.setOnClickListener(this);
	}
	/**
	 * Only the one-argument constructor sets this listener. An instance made with the no-argument
	 * constructor, including one the framework recreates, has a null listener, which pullOrderJSON
	 * checks for before calling it.
	 */
	private OnPayNotify onPayNotify;
	public MyOrderToPayFragment() {
	}
	public MyOrderToPayFragment(OnPayNotify onPayNotify) {
		this.onPayNotify = onPayNotify;
	}
	public interface OnPayNotify{
		void onPaySuccess();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			MyOrderDetailFragment f = new MyOrderDetailFragment();
			f.setArguments(getArguments());
			fmgr.beginTransaction().replace(R.id.usercontent, f).commit();
			break;
		case R.id.payBtn:
			// Disabled before the request starts so a second tap cannot submit the same order
			// again; every failure path below re-enables it.
			payBtn.setEnabled(false);
			payOrder();
			break;
		case R.id.checkRadio:
			if (checkRadio.isChecked()) {
				payBtn.setText("实付");
				checkRadio.setChecked(false);
			} else {
				payBtn.setText("");
				checkRadio.setChecked(true);
			}
			break;
		case R.id.toRecharge:
			Intent intent = new Intent(getActivity(),MyPayInfoActivity.class);
			startActivity(intent);
			break;
		}

	}

	/**
	 * 提交订单支付接口
	 */

	private void payOrder() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
			payBtn.setEnabled(true);
		} else {
			showHttpLoading();
			String orderNo = getArguments().getString("orderNo");
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			requestParams.addBodyParameter("order_no", orderNo);

			HttpUtils httpUtils = new HttpUtils();
			// The timeout is given in milliseconds, so this waits 50 seconds.
			httpUtils.configTimeout(50 * 1000);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/api/order/pay",
					requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							// The dialog is dismissed on both outcomes before the button or the
							// reply is handled, so the spinner never outlives the request.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							payBtn.setEnabled(true);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullOrderJSON(responseInfo.result);

						}

					});
		}
	}

	/**
	 * The reply must be a JSON object with string fields "code" and "message". If either is
	 * missing, getString throws JSONException, which the catch handles by re-enabling the button
	 * without any toast. Payment counts as done only when AppUtils.interceptedStr(code) equals
	 * "00".
	 */
	private void pullOrderJSON(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			String code = json.getString("code");
			String message = json.getString("message");
			String shortCode = AppUtils.interceptedStr(code);
			if ("00".equals(shortCode)) {
				Toast toast = Toast.makeText(mContext, message,
						Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
				if (onPayNotify != null) {
					onPayNotify.onPaySuccess();
				}
				// On success the pay button stays disabled, because the fragment is removed right
				// after the listener is notified.
				getFragmentManager().beginTransaction().remove(this).commit();
			} else {
				Toast toast = Toast.makeText(mContext, message,
						Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
				payBtn.setEnabled(true);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			payBtn.setEnabled(true);
		}
	}

	/**
	 * The dialog is built on the first call and reused for each later request, keeping its spinner
	 * style and message.
	 */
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
		MyOrderDetailFragment f = new MyOrderDetailFragment();
		f.setArguments(getArguments());
		// The detail fragment receives this fragment's own arguments, so it sees the same order
		// number and amounts.
		fmgr.beginTransaction().replace(R.id.usercontent, f).commit();
		return false;
	}
	private Toast mToast;
	private String mPendingToastText;

	// 未绑定上下文时先保存文本，待 onAttach 时显示
	public void toast(String text) {
		if (mContext != null) {
			// One Toast is created with empty text and then reused, so successive calls update a
			// single Toast object instead of creating new ones.
			if (mToast == null) {
				mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(text);
			mToast.show();
		} else {
			mPendingToastText = text;
		}
	}
	@Override
	public void onAttach(Activity activity) {
		// Text stored by toast() before a context existed is shown once as a long toast. It is
		// then reset to "", so TextUtils.isEmpty skips it on the next attach.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG).show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}
}
