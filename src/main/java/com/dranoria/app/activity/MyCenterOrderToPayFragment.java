/*
 * Shows an order payment screen in which the user may apply either a red package or a coupon
 * deduction before paying from an account balance. initViews reads the amounts from the fragment
 * arguments, starts lastPay at the full total and calls requestCoupon, whose response sets
 * couponDeduct through pullJSON. Clicks in onClick and the red package dialog callback update the
 * shared selection state (the tag fields, selectRedID, use_coupon, lastPay), then call checkPay to
 * gate the pay button. payOrder posts the chosen options, and pullOrderJSON either notifies the
 * listener and removes this fragment or re-enables the button.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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

public class MyCenterOrderToPayFragment extends BackHandledFragment implements View.OnClickListener {
	private Context mContext;
	/**
	 * Amounts parsed from argument strings; any that is absent or empty stays 0.0.
	 */
	private double totalMoney;
	private double balanceMoney;
	private double couponBalance;
	private double couponDeduct;
	private FragmentManager fmgr;
	private double moneyDeduct;
	private TextView totalAmount, cashWorth, redWorth, realPay, couponCut;
	private TextView canUseCount;
	private RelativeLayout red_layout;
	/**
	 * selectRedID and use_coupon are sent as-is with the payment, and an empty string means that
	 * discount is not chosen.
	 */
	private String orderNo, selectRedID = "", cutMoney = "", use_coupon = "";
	private Button payBtn;
	private Button toRecharge;
	private ProgressDialog dialog;
	private View back;
	/**
	 * tag1 is 1 while any discount is selected, tag2 while the red package is selected, and tag3
	 * while the coupon is selected; selecting one clears the other.
	 */
	private int tag1 = 0, tag2 = 0, tag3 = 0;
	private TextView redRadio, couponRadio, termsText;
	/**
	 * Amount actually due after the chosen discount; checkPay compares it with balanceMoney.
	 */
	private double lastPay;
	/**
	 * Two fixed decimals, so 87.5 is shown as 87.50.
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	private RelativeLayout layout;
	private ImageView agreeButton;
	private PopupWindow popupwindow;
	/**
	 * Terms agreement flag: 1 means agreed (the default), 0 blocks payment in checkPay.
	 */
	private int tag = 1;
	/**
	 * Sent as use_coupon only in the pay_calc query, not in the payment itself.
	 */
	private String isUse = "Y";
	private OnPayNotify onPayNotify;
	private ImageView go;

	public interface OnPayNotify {
		void onPaySuccess();
	}

	public MyCenterOrderToPayFragment() {
	}

	public MyCenterOrderToPayFragment(OnPayNotify onPayNotify) {
		this.onPayNotify = onPayNotify;
	}

	public MyCenterOrderToPayFragment(MyOrderRedPackageListFragment.OnNotify onPayNotify) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		fmgr = getFragmentManager();
		View rootView = inflater.inflate(R.layout.fragment_pay_money, container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View view) {
		// Empty and null strings are skipped, but a non-numeric string makes Double.parseDouble
		// throw NumberFormatException, which nothing here catches.
		if (!("").equals(getArguments().getString("totalMoney")) && getArguments().getString("totalMoney") != null) {
			totalMoney = Double.parseDouble(getArguments().getString("totalMoney"));
		}
		if (!("").equals(getArguments().getString("balanceMoney")) && getArguments().getString("balanceMoney") != null) {
			balanceMoney = Double.parseDouble(getArguments().getString("balanceMoney"));
		}
		if (!("").equals(getArguments().getString("couponBalance")) && getArguments().getString("couponBalance") != null) {
			couponBalance = Double.parseDouble(getArguments().getString("couponBalance"));
		}
		if (!("").equals(getArguments().getString("moneyDeduct")) && getArguments().getString("moneyDeduct") != null) {
			moneyDeduct = Double.parseDouble(getArguments().getString("moneyDeduct"));
		}
		orderNo = getArguments().getString("orderNo");
		// No discount is chosen yet, so the full total is due.
		lastPay = totalMoney;

		back = view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		payBtn = (Button) view.findViewById(R.id.payBtn);
		toRecharge = (Button) view.findViewById(R.id.toRecharge);
		// With total 100 and balance 80, the pay button is disabled and the recharge button is
		// shown.
		if (totalMoney > balanceMoney) {
			payBtn.setEnabled(false);
			toRecharge.setVisibility(View.VISIBLE);
		} else {
			// The raw double is concatenated here rather than formatted with df, so 100 appears as
			// 100.0.
			payBtn.setText("实付" + totalMoney + ",确认支付");
			payBtn.setEnabled(true);
			toRecharge.setVisibility(View.GONE);
		}
		redRadio = (TextView) view.findViewById(R.id.redRadio);
		couponRadio = (TextView) view.findViewById(R.id.couponRadio);
		redRadio.setOnClickListener(this);
		couponRadio.setOnClickListener(this);
		totalAmount = (TextView) view.findViewById(R.id.totalAmount);
		cashWorth = (TextView) view.findViewById(R.id.cashWorth);
		redWorth = (TextView) view.findViewById(R.id.redWorth);
		realPay = (TextView) view.findViewById(R.id.realPay);
		realPay.setText("¥" + df.format(totalMoney));
		totalAmount.setText("¥" + df.format(totalMoney));
		couponCut = (TextView) view.findViewById(R.id.couponCut);
		// couponDeduct is still 0.0 at this point; pullJSON replaces this label when the pay_calc
		// response arrives.
		couponCut.setText("可抵用" + couponDeduct + "元");
		go = (ImageView) view.findViewById(R.id.meGo);
		go.setOnClickListener(this);
		payBtn.setOnClickListener(this);
		toRecharge.setOnClickListener(this);
		canUseCount = (TextView) view.findViewById(R.id.canUseCount);
		canUseCount.setText(getArguments().getInt("canUseRedCount") + "张可用");
		layout = (RelativeLayout) view.findViewById(R.id.IsAgree);
		termsText = (TextView) view.findViewById(R.id.termsContent);
		agreeButton = (ImageView) view.findViewById(R.id.IsAgreeSrc);
		// Asynchronous call, so the views below are set up before the coupon amount is known.
		requestCoupon();
		if (getArguments().getInt("canUseRedCount") > 0) {
			redRadio.setEnabled(true);
			go.setEnabled(true);
		} else {
			redRadio.setEnabled(false);
			go.setEnabled(false);
		}
		termsText.setOnClickListener(this);
		layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.meGo:
			// The dialog reports the chosen red package id and its deduction amount; an empty
			// amount means nothing was chosen.
			MyOrderRedPackageListFragment packagelist = new MyOrderRedPackageListFragment(new MyOrderRedPackageListFragment.OnNotify() {
				@Override
				public void onSuccess(String redId, String redCutMoney) {
					selectRedID = redId;
					cutMoney = redCutMoney;
					// Choosing a red package clears any coupon. With total 100 and an amount of
					// 15, lastPay becomes 85.
					if (!redCutMoney.equals("")) {
						tag1 = 1;
						tag2 = 1;
						tag3 = 0;
						use_coupon = "";
						cashWorth.setText("-¥0.00");
						redRadio.setBackgroundResource(R.drawable.payselect);
						couponRadio.setBackgroundResource(R.drawable.payun);
						redWorth.setText("-¥" + df.format(Double.parseDouble(redCutMoney)));
						lastPay = totalMoney - Double.parseDouble(redCutMoney);
						realPay.setText("¥" + df.format(lastPay));
					} else {
						lastPay = totalMoney;
						redWorth.setText("-¥0.00");
						realPay.setText("¥" + df.format(lastPay));
					}
					payBtn.setText("实付" + lastPay + ",确认支付");
					checkPay();
				}

			});
			Bundle bundle = new Bundle();
			bundle.putString("orderNo", orderNo);
			bundle.putString("from", "MyCenterOrderToPayFragment");
			packagelist.setArguments(bundle);
			// Shown as a dialog on a transaction added to the back stack, so back dismisses only
			// the dialog.
			packagelist.show(fmgr.beginTransaction().addToBackStack(null), null);
			break;
		case R.id.backlayout:
			// Returns to the order detail screen with this fragment's own arguments, the same as
			// onBackPressed.
			MyCenterOrderDetailFragment detailFragment = new MyCenterOrderDetailFragment();
			detailFragment.setArguments(getArguments());
			fmgr.beginTransaction().replace(R.id.usercontent, detailFragment).commit();
			break;
		case R.id.IsAgree:
			// Toggles agreement between 1 and 0; checkPay then enables or disables payment to
			// match.
			if (tag == 0) {
				agreeButton.setBackgroundResource(R.drawable.agree);
				tag = 1;
			} else {
				agreeButton.setBackgroundResource(R.drawable.unagree);
				tag = 0;
			}
			checkPay();
			break;
		case R.id.termsContent:
			View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.pop_terms, null, false);
			WebView webView = (WebView) popupWindow_view.findViewById(R.id.termsContent);
			ImageView termBack = (ImageView) popupWindow_view.findViewById(R.id.termback);
			// The popup's close icon is routed back into this onClick under the termback case.
			termBack.setOnClickListener(this);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.loadUrl("http://api.shop.example/m/extend/order");
			// The custom client keeps link navigation inside the popup's WebView.
			webView.setWebViewClient(new WebviewClient());
			popupwindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
					true);
			popupwindow.setFocusable(true);
			popupwindow.setOutsideTouchable(true);
			popupwindow.setBackgroundDrawable(new BitmapDrawable());
			popupwindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			break;
		case R.id.payBtn:
			// The button is disabled right after the request starts so a second tap cannot submit
			// again; the failure paths re-enable it.
			payOrder();
			payBtn.setEnabled(false);
			break;
		case R.id.toRecharge:
			Intent intent = new Intent(getActivity(), MyPayInfoActivity.class);
			startActivity(intent);
			break;
		// Any coupon is dropped first, so the red package and the coupon are never both applied.
		// This radio never subtracts a red package amount itself; only the dialog callback does.
		case R.id.redRadio:
			use_coupon = "";
			cashWorth.setText("-¥0.00");
			tag3 = 0;
			realPay.setText("¥" + df.format(totalMoney));
			lastPay = totalMoney;
			// If nothing was selected, the red package becomes selected.
			if (tag1 == 0) {
				tag1 = 1;
				tag2 = 1;
				redRadio.setBackgroundResource(R.drawable.payselect);
			} else if (tag1 == 1) {
				couponRadio.setBackgroundResource(R.drawable.payun);
				// If the coupon was the active choice (tag2 is 0), switch to the red package;
				// otherwise the red package was already active, so it is deselected and its id
				// cleared.
				if (tag2 == 0) {
					redRadio.setBackgroundResource(R.drawable.payselect);
					tag2 = 1;
				} else {
					redRadio.setBackgroundResource(R.drawable.payun);
					redWorth.setText("-¥0.00");
					realPay.setText("¥" + df.format(totalMoney));
					lastPay = totalMoney;
					selectRedID = "";
					tag2 = 0;
					tag1 = 0;
				}
			}
			payBtn.setText("实付" + lastPay + ",确认支付");
			checkPay();
			break;
		// Any red package is dropped first, then the coupon is toggled.
		case R.id.couponRadio:
			redWorth.setText("-¥0.00");
			selectRedID = "";
			tag2 = 0;
			if (tag1 == 0) {
				tag1 = 1;
				tag3 = 1;
				couponRadio.setBackgroundResource(R.drawable.payselect);
				cashWorth.setText("-¥" + df.format(couponDeduct));
				// With total 100 and couponDeduct 12.5, lastPay becomes 87.5.
				lastPay = totalMoney - couponDeduct;
				realPay.setText("¥" + df.format(lastPay));
				use_coupon = "rate";
			} else if (tag1 == 1) {
				redRadio.setBackgroundResource(R.drawable.payun);
				// If the red package was the active choice (tag3 is 0), switch to the coupon;
				// otherwise the coupon was already active, so it is cleared.
				if (tag3 == 0) {
					couponRadio.setBackgroundResource(R.drawable.payselect);
					tag3 = 1;
					cashWorth.setText("-¥" + df.format(couponDeduct));
					lastPay = totalMoney - couponDeduct;
					realPay.setText("¥" + df.format(lastPay));
					use_coupon = "rate";
				} else {
					couponRadio.setBackgroundResource(R.drawable.payun);
					tag3 = 0;
					tag1 = 0;
					cashWorth.setText("-¥0.00");
					lastPay = totalMoney;
					realPay.setText("¥" + df.format(totalMoney));
					use_coupon = "";
				}
			}
			payBtn.setText("实付" + lastPay + ",确认支付");
			checkPay();
			break;
		case R.id.termback:
			popupwindow.dismiss();
			break;
		}
	}

	private void checkPay() {
		// Payment needs both enough balance and agreement to the terms. The recharge button
		// depends only on the balance. For example, lastPay 87.5 against balance 80 disables
		// payment and shows recharge.
		if (lastPay > balanceMoney || tag == 0) {
			payBtn.setEnabled(false);
			if (lastPay > balanceMoney) {
				toRecharge.setVisibility(View.VISIBLE);
			} else {
				toRecharge.setVisibility(View.GONE);
			}
		} else {
			payBtn.setText("实付" + lastPay + ",确认支付");
			payBtn.setEnabled(true);
			toRecharge.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks the server for the coupon deduction on this order, with no red package (id 0). The
	 * timeout is 50000 ms.
	 */
	public void requestCoupon() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			showHttpLoading();
			String orderNo = getArguments().getString("orderNo");
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			requestParams.addQueryStringParameter("order_no", orderNo);
			requestParams.addQueryStringParameter("red_package_id", "0");
			requestParams.addQueryStringParameter("use_coupon", isUse);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api/order/pay_calc", requestParams, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String message) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					// Re-enables payment even though the coupon amount stays 0.0.
					payBtn.setEnabled(true);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					pullJSON(responseInfo.result);
				}
			});
		}
	}

	private void pullJSON(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			jsonObject.optString("message");
			// The code passes through AppUtils.interceptedStr before the "00" success check.
			String code = AppUtils.interceptedStr(jsonObject.optString("code"));
			if ("00".equals(code)) {
				// Only a successful response changes couponDeduct. A coupon value that is not
				// numeric throws NumberFormatException, which the JSONException handler does not
				// catch.
				String couu = jsonObject.getJSONObject("data").optString("coupon");
				couponDeduct = Double.parseDouble(couu);
				couponCut.setText("可抵用" + couu + "元");
			}
		} catch (JSONException e) {

		}
	}

	/**
	 * Sends the current choice. selectRedID is empty when no red package is selected, and
	 * use_coupon is either "rate" or empty.
	 */
	private void payOrder() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			showHttpLoading();
			String orderNo = getArguments().getString("orderNo");
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			requestParams.addBodyParameter("order_no", orderNo);
			requestParams.addBodyParameter("red_package_id", selectRedID);
			requestParams.addBodyParameter("use_coupon", use_coupon);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.shop.example/api/order/pay", requestParams, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String message) {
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

	private void pullOrderJSON(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			// getString throws when code or message is missing, which leads to the catch block and
			// re-enables payment.
			String code = json.getString("code");
			String message = json.getString("message");
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
				// The listener is set only by the OnPayNotify constructor; with the other
				// constructors this call is skipped.
				if (onPayNotify != null) {
					onPayNotify.onPaySuccess();
				}
				// Removes this fragment after success, so the user cannot pay for the same order
				// again from it.
				getFragmentManager().beginTransaction().remove(this).commit();
			} else {
				Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
				// A server-side refusal lets the user retry.
				payBtn.setEnabled(true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			payBtn.setEnabled(true);
		}
	}

	/**
	 * One dialog is created lazily and reused for both the coupon request and the payment request;
	 * each callback dismisses it.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	class WebviewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public boolean onBackPressed() {
		// Same navigation as the back view: the detail fragment replaces the content area and gets
		// this fragment's arguments.
		MyCenterOrderDetailFragment detailFragment = new MyCenterOrderDetailFragment();
		detailFragment.setArguments(getArguments());
		fmgr.beginTransaction().replace(R.id.usercontent, detailFragment).commit();
		return false;
	}
}
