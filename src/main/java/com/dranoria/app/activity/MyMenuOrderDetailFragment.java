/*
 * Shows one order's details, fetched by the order number in the fragment arguments, and offers pay
 * or finish actions depending on the order's state. Building the view starts two GET requests, one
 * for the account balance and one for the order. The order reply fills the text views, stores
 * amounts in string fields and calls showButton to pick the visible buttons. Paying opens a
 * payment fragment that receives those stored amounts and re-queries this order once payment
 * succeeds; finishing posts the order number and re-queries on success. All requests share one
 * lazily created progress dialog, and back navigation depends on the "from" argument.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.UserInfoView;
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

/**
 * Needs an arguments Bundle holding "orderNo" and read for "from"; queryOrder, finishOrder and
 * both back paths call getArguments() without a null check.
 */
public class MyMenuOrderDetailFragment extends BackHandledFragment implements
		View.OnClickListener {

	private ProgressDialog dialog;
	private Context mContext;
	private FragmentManager fmgr;
	
	//付款布局
	private LinearLayout redPayLayout,couponPayLayout;
	//布局控件
	private TextView orderNo, orderState, orderPayState, orderTotalPrice,orderBalancePay,orderTime,
			orderRemark, userTel, userName, userAddress,orderInfo,enName,enAddress;
	private TextView pay1,pay2,pay3;
	private Button goPay,cancelOrder,finishOrder;
	/**
	 * Filled from order_status and pay_status by pullOrderJSON; while still empty, showButton
	 * hides every action button.
	 */
	private String oState = "";
	private String payState = "";
	private String balanceMoney = "";
	private String totalMoney = "";
	private String couponBalance = "0";//平台返利余额
	private String orNo = "";
	private String couponDeduct= "";
	private String moneyDeduct= "";
	private int canUseRedCount = 0;

	private OnOrderDetailBack mOnOrderDetailBack;
	private RelativeLayout back;

	public MyMenuOrderDetailFragment() {
	}

	/**
	 * Keeps the listener that onBackPressed calls for a "show" entry; the no-argument constructor
	 * leaves it null.
	 */
	public MyMenuOrderDetailFragment(OnOrderDetailBack listener) {
		mOnOrderDetailBack = listener;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity context and fragment manager are cached once; every toast, dialog,
		// access-token lookup and the payment fragment transaction use them.
		mContext = getActivity();
		fmgr = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_my_order_details,
				container, false);

		initViews(rootView);
		return rootView;
	}
	/*
	 * 获取零钱余额
	 */
	private void infoBalance() {
		// Without a network only a toast is shown and no request is sent. The request is
		// asynchronous, so orderBalancePay is already assigned by initViews when the reply fills
		// it.
		int net = Utils.getNetState(mContext);
		if (net == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			showHttpLoading();

			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			HttpUtils util = new HttpUtils();
			String url = "https://api.shop.example/api/account/info";
			util.send(HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String errorMsg) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							// Dismissed before parsing, so the spinner clears whatever the reply
							// contains; a JSONException is only printed.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							JSONObject json;
							try {
								json = new JSONObject(response.result);
								String code = json.getString("code");
								json.getString("message");
								String co = AppUtils.interceptedStr(code);
								// Only a processed code of "00" updates balanceMoney; any other
								// code leaves the previous value and shows nothing.
								if ("00".equals(co)) {
									JSONObject data = json
											.getJSONObject("data");
									// The order reply may also set balanceMoney from
									// money_balance, so the field holds whichever reply arrived
									// last.
									balanceMoney = data.getString("money");
									orderBalancePay.setText(balanceMoney);
									System.out.print("账户余额---" + balanceMoney);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	private void initViews(View view) {
		//获取零钱余额
		infoBalance();
		//付款布局控件的赋值
		redPayLayout = (LinearLayout)view.findViewById(R.id.redPayLayout);//红包
		couponPayLayout = (LinearLayout)view.findViewById(R.id.couponPayLayout);//平台返利
		pay1=(TextView)view.findViewById(R.id.pay1);
		pay2=(TextView)view.findViewById(R.id.pay2);
		pay3=(TextView)view.findViewById(R.id.pay3);
		
		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		//各布局控件的赋值
		orderNo = (TextView) view.findViewById(R.id.orderNo);
		orderState = (TextView) view.findViewById(R.id.orderState);
		orderPayState = (TextView) view.findViewById(R.id.orderPayState);
		orderTotalPrice = (TextView) view.findViewById(R.id.orderTotalPrice);
		orderBalancePay = (TextView) view.findViewById(R.id.orderBalancePay);
		orderTime = (TextView) view.findViewById(R.id.orderTime);
		orderRemark = (TextView) view.findViewById(R.id.orderRemark);

		userName = (TextView) view.findViewById(R.id.userName);
		userTel = (TextView) view.findViewById(R.id.userTel);
		userAddress = (TextView) view.findViewById(R.id.userAddress);
		
		orderInfo=(TextView) view.findViewById(R.id.orderInfo);
		enName=(TextView) view.findViewById(R.id.enName);
		enAddress=(TextView) view.findViewById(R.id.enAddress);
		goPay = (Button) view.findViewById(R.id.goPay);
		cancelOrder = (Button) view.findViewById(R.id.cancelOrder);
		finishOrder = (Button) view.findViewById(R.id.finishOrder);

		goPay.setOnClickListener(this);
		cancelOrder.setOnClickListener(this);
		finishOrder.setOnClickListener(this);

		//方法的调用
		showButton(oState, payState);
		queryOrder();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.backlayout:
			// The header back button finishes the activity for a "show" entry and otherwise starts
			// HomeMainActivity; unlike onBackPressed it never calls mOnOrderDetailBack.
			String from = getArguments().getString("from");
			if ("show".equals(from)) {
				getActivity().finish();
			} else {
				intent = new Intent(mContext, HomeMainActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.goPay:
			MyMenuOrderToPayFragment fragment = new MyMenuOrderToPayFragment(
					new MyMenuOrderToPayFragment.OnPayNotify() {

						@Override
						public void onPaySuccess() {
							 queryOrder();
						}
					});
			// When arguments exist, b is this fragment's own Bundle, so these puts also write into
			// it and both fragments share the object; "orderNo" is replaced by orNo from the
			// latest reply.
			Bundle b = getArguments();
			if (b == null) {
				b = new Bundle();
			}
			b.putString("totalMoney", totalMoney);
			b.putString("balanceMoney", balanceMoney);
			b.putString("couponBalance", couponBalance);
			b.putString("couponDeduct", couponDeduct);
			b.putString("moneyDeduct", moneyDeduct);
			b.putString("orderNo", orNo);
			b.putInt("canUseRedCount", canUseRedCount);
			fragment.setArguments(b);
			// Added over the current content with a back-stack entry, so back on the payment
			// screen returns here; onPaySuccess re-queries so status and buttons refresh.
			fmgr.beginTransaction().add(R.id.usercontent, fragment)
					.addToBackStack(null).commit();
			break;
		case R.id.finishOrder:
			finishOrder();
			break;
		default:
			break;
		}
	}


	private void queryOrder() {
		// 1.判断网络
		int net = Utils.getNetState(mContext);
		if (net == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			showHttpLoading();

			String orderNoStr = getArguments().getString("orderNo");
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			// order_no is sent as a query string parameter, read from the arguments on each call.
			params.addQueryStringParameter("order_no", orderNoStr);
			HttpUtils httpUtils = new HttpUtils();
			// A 50-second timeout applies here and in finishOrder; infoBalance keeps the library
			// default.
			httpUtils.configTimeout(50000);
			String url = "https://api.shop.example/api/order/info";// 接口的URL
			httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String errorMsg) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullOrderJSON(response.result);
						}
					});
		}
	}

	/**
	 * A missing required key throws JSONException, which is only printed; views and fields set
	 * before that key keep their new values and showButton is not reached.
	 */
	private void pullOrderJSON(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			String code = json.getString("code");
			String msg = json.getString("message");
			String co = AppUtils.interceptedStr(code);
			DecimalFormat df = new DecimalFormat("0.00");
			if ("00".equals(co)) {
				JSONObject obj = json.getJSONObject("data");
				// When money_amount is present, coupon_amount must be too, and pay1 shows the
				// amount with two decimals, e.g. "12.5" becomes "¥12.50"; otherwise pay1 shows a
				// pending label and the rebate row is hidden.
				if(obj.has("money_amount")){
					//平台返利存在
					String coupon_amount=obj.getString("coupon_amount");
					String money_amount=obj.getString("money_amount");
					pay1.setText("¥"+df.format(Double.parseDouble(money_amount)));
					// The test is an exact string match: "0.00" hides the rebate row, while "0" or
					// "0.0" show it as "¥0.00".
					if(coupon_amount.equals("0.00")){
						couponPayLayout.setVisibility(View.GONE);
					}else{
						couponPayLayout.setVisibility(View.VISIBLE);
						pay3.setText("¥"+df.format(Double.parseDouble(coupon_amount)));
					}
				}else{
					//平台返利不存在
					couponPayLayout.setVisibility(View.GONE);
					pay1.setText("待支付");
				}
				
				oState = obj.getString("order_status");// 订单进行状状态
				payState = obj.getString("pay_status");// 支付状态
				
				// These four keys are optional; when absent the field keeps its earlier value
				// (couponBalance starts at "0", the others empty) and that value is passed to the
				// payment fragment.
				if(obj.has("coupon_balance")){// 平台返利余额
					couponBalance=obj.getString("coupon_balance");
				}
				
				if(obj.has("coupon_deduct")){// 平台返利抵扣金额
					couponDeduct=obj.getString("coupon_deduct");
				}
				
				if (obj.has("money_balance")) {//零钱余额
					balanceMoney = obj.getString("money_balance");//零钱余额
				}
				
				if (obj.has("money_deduct")) {//零钱抵扣金额
					moneyDeduct = obj.getString("money_deduct");//零钱抵扣金额
				}
				
				orNo = obj.getString("order_no");// 订单编号
				String orState = obj.getString("order_status_format");// 订单进行状态
				String pState = obj.getString("pay_status_format");// 支付状态
				
				totalMoney = obj.getString("order_amount");// 订单总金额
				
				// getString turns a JSON boolean false into "false", which hides the red-packet
				// row; an object value gives its JSON text instead, so its money is shown, e.g. 5
				// as "¥5.00". Any other value makes getJSONObject throw.
				if (obj.getString("red_package").equals("false")) {
					redPayLayout.setVisibility(View.GONE);
				} else {
					redPayLayout.setVisibility(View.VISIBLE);
					JSONObject red = obj.getJSONObject("red_package");
					DecimalFormat df1 = new DecimalFormat("0.00");
					red.getString("money");
					String redMoney = red.getString("money");
					pay2.setText("¥"+df1.format(Double
							.parseDouble(redMoney)));
				}

				String addTime = obj.getString("add_time");// 下单时间
				String remark = obj.getString("order_note");// 订单备注

				String uName = obj.getString("from_truename");// 姓名
				String uTel = obj.getString("from_mobile");// 电话
				String itemTitle = obj.getString("info_title");// 订单信息

				String eName = obj.getString("to_address");// 企业地址
				String eAddress = obj.getString("to_company");// 企业名称

				orderNo.setText(orNo);
				orderState.setText(orState);
				orderPayState.setText(pState);
				orderTotalPrice.setText(totalMoney);
				orderTime.setText(addTime);
				orderRemark.setText(remark);
				userName.setText(uName);
				userTel.setText(uTel);
				orderInfo.setText(itemTitle);
				enName.setText(eName);
				enAddress.setText(eAddress);

				// Called last, after every view is filled, so the buttons change only when the
				// whole reply parsed.
				showButton(oState, payState);
			} else {
				// A code other than "00" shows the server's message and leaves the screen and
				// fields untouched.
				Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void finishOrder() {
		// 1.判断网络
		int net = Utils.getNetState(mContext);
		if (net == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			showHttpLoading();

			AppUtils.getUserInfo(mContext);
			String orderNoStr = getArguments().getString("orderNo");
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			// Unlike the order query, the order number goes in the POST body.
			params.addBodyParameter("order_no", orderNoStr);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			String url = "https://api.shop.example/api/order/finish";// 接口的URL
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String errorMsg) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullFinishOrderJSON(response.result);
						}
					});
		}
	}

	private void pullFinishOrderJSON(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			String code = json.getString("code");
			String msg = json.getString("message");
			String co = AppUtils.interceptedStr(code);
			// Both outcomes toast the server message; only success re-queries, so status text and
			// buttons reflect the finished order.
			if ("00".equals(co)) {
				Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
				queryOrder();
			} else {
				Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Implemented by a host that uses the listener constructor; only onBackPressed calls it, for a
	 * "show" entry.
	 */
	interface OnOrderDetailBack {
		void onBack();
	}

	/**
	 * 根据订单进行中的状态选择显示几个操作按钮
	 */
	public void showButton(String orderState, String payState) {
		goPay.setVisibility(View.GONE);
		cancelOrder.setVisibility(View.GONE);
		finishOrder.setVisibility(View.GONE);
		// orderState:主状态 payState 支付状态
		UserInfoView userInfo = AppUtils.getUserInfo(mContext);
		// A user flagged "Y" as a company sees no buttons, since all three were hidden above;
		// without stored user info the state rules below still apply.
		if (userInfo != null) {
			String is_company = userInfo.getIs_company();
			if (is_company.equals("Y")) {
				// 如果是企业用户 不显示操作
				return;
			}
		}
		// Worked cases: active/none shows only goPay, active/lock shows only finishOrder, and any
		// other pair, such as the empty strings before the first reply, leaves all hidden.
		if (orderState.equals("active") && payState.equals("none")) {
			goPay.setVisibility(View.VISIBLE);
		}

		if (orderState.equals("active") && payState.equals("lock")) {
			finishOrder.setVisibility(View.VISIBLE);
		}
	}

	public void showHttpLoading() {
		// Created once and reused, so every request shows the same dialog; overlapping requests,
		// like the two started by initViews, are cleared by whichever callback returns first.
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	/**
	 * Always returns true, so the back event is consumed here whatever the route. A "show" entry
	 * calls the listener, or closes the hosting activity if the no-argument constructor left it null.
	 */
	@Override
	public boolean onBackPressed() {
		String from = getArguments().getString("from");
		if ("show".equals(from)) {
			if (mOnOrderDetailBack != null) {
				mOnOrderDetailBack.onBack();
			} else {
				getActivity().finish();
			}
		} else {
			// Any other entry starts HomeMainActivity without finishing the current activity.
			Intent intent;
			intent = new Intent(mContext, HomeMainActivity.class);
			startActivity(intent);
		}

		return true;
	}

}
