/*
 * Shows the payment screen for one order. It reads the order total, account balance and coupon
 * balance from the fragment arguments, asks the server how much the cash coupon can deduct, and
 * lets the user apply either a red packet (picked in a dialog fragment) or the cash coupon, never
 * both. Each choice recomputes lastPay and the on-screen totals, and checkPay enables the pay
 * button only when lastPay fits in the balance and the terms flag is set. Paying posts the order
 * number, red packet ID and coupon mode; a "00" reply notifies the OnPayNotify listener and
 * removes this fragment, while back navigation swaps in the order detail fragment with the same
 * arguments.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class MyOrderToPayShowFragment extends BackHandledFragment implements View.OnClickListener{
	/**
	 * Set only by the one-argument constructor; with the empty constructor it stays null, which
	 * pullOrderJSON checks before calling it.
	 */
	private OnPayNotify onPayNotify;
	private View back;
	private ProgressDialog dialog;
	private FragmentManager fmgr;
	private TextView totalAmount;//商品总额
	private TextView cashWorth;//现金抵用金
	private TextView redWorth;//红包抵用金
	private TextView realPay;//实际支付
	private RelativeLayout layout;//是否同意
	private TextView termsText;//“点击查看服务协议”
	private ImageView agreeButton;//同意
	
	private TextView redRadio;    //红包选项框
	private TextView couponRadio; //现金抵用金选项框
	
	private RelativeLayout red_layout;
	private String selectRedID="";  //被选中的红包ID
	private String cutMoney="";     //被选中的红包可抵扣金额
	private String use_coupon=""; //现金抵用金使用方式
	/**
	 * Discount selection flags, each 0 or 1: tag1 is 1 while either discount is selected, tag2
	 * while the red packet is selected, tag3 while the cash coupon is selected.
	 */
	private int tag1=0,tag2=0,tag3=0;
	/**
	 * Always two decimals, e.g. 12.5 becomes "12.50" and 0 becomes "0.00".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	private TextView couponCut;
	private Context mContext;
	private Button payBtn,toRecharge;
	/**
	 * Amounts are doubles; lastPay is the total after the current deduction, and couponDeduct
	 * stays 0 until the pay-calculation reply has been parsed.
	 */
	private double totalMoney, balanceMoney,couponBalance, lastPay, couponDeduct,moneyDeduct;
	/**
	 * Starts at 1, so the terms count as agreed on entry; the IsAgree row toggles it between 1 and
	 * 0.
	 */
	private int tag=1; //记录是否同意协议的tag
	/**
	 * Sent as use_coupon in the pay-calculation query; reset to "Y" whenever the coupon option is
	 * selected.
	 */
	String isUse="Y";
	private ImageView go;
	private TextView canUseCount;
	private PopupWindow popupwindow;
	private String orderNo;

	
	public interface OnPayNotify {
		void onPaySuccess();
	}
	public MyOrderToPayShowFragment(){
		
	}
	public MyOrderToPayShowFragment(OnPayNotify onPayNotify) {
		this.onPayNotify = onPayNotify;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		 
		System.out.print("付款页面---");
		mContext = getActivity();
		fmgr=getFragmentManager();
		View rootView = inflater.inflate(R.layout.fragment_pay_money, container,
				false);
		initViews(rootView);
		return rootView;
	}
	private void initViews(View view) {
		// The three amounts must be in the arguments as numeric strings, since Double.parseDouble
		// throws on null or non-numeric text.
		totalMoney = Double.parseDouble(getArguments().getString("totalMoney"));
		balanceMoney = Double.parseDouble(getArguments().getString("balanceMoney"));
		couponBalance = Double.parseDouble(getArguments().getString("couponBalance"));
		orderNo=getArguments().getString("orderNo"); 
		Log.d("test", "order"+orderNo);
		// No discount is chosen yet, so the amount to pay starts as the full total.
		lastPay=totalMoney;
		back=view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		
		payBtn = (Button) view.findViewById(R.id.payBtn);
		toRecharge = (Button) view.findViewById(R.id.toRecharge);
		
		// Initial pay state before any discount: e.g. total 120 with balance 100 disables paying
		// and shows recharge; the enabled text uses the raw double, so 99.5 reads "实付99.5".
		if (totalMoney > balanceMoney) {
			payBtn.setEnabled(false);
			toRecharge.setVisibility(View.VISIBLE);
		} else {
			payBtn.setText("实付" + totalMoney + ",确认支付");
			payBtn.setEnabled(true);
			toRecharge.setVisibility(View.GONE);
		}
		
		redRadio=(TextView)view.findViewById(R.id.redRadio);
		couponRadio=(TextView)view.findViewById(R.id.couponRadio);
		
		redRadio.setOnClickListener(this);
		couponRadio.setOnClickListener(this);
		
		totalAmount=(TextView)view.findViewById(R.id.totalAmount);
		cashWorth=(TextView)view.findViewById(R.id.cashWorth);
		redWorth=(TextView)view.findViewById(R.id.redWorth);
		realPay=(TextView)view.findViewById(R.id.realPay);
		realPay.setText("¥" + df.format(totalMoney));//金额统一显示两位小数

		totalAmount.setText("¥" + df.format(totalMoney));

		couponCut = (TextView) view.findViewById(R.id.couponCut);
		// The deduction arrives asynchronously; until pullJSON sets couponDeduct, selecting the
		// coupon deducts 0.
		requestCoupon(); // 联网请求可抵用的现金抵用金

		go=(ImageView)view.findViewById(R.id.meGo);
		go.setOnClickListener(this);
		payBtn.setOnClickListener(this);
		toRecharge.setOnClickListener(this);
		
		canUseCount=(TextView)view.findViewById(R.id.canUseCount);
		// Read with getInt, so a missing key counts as 0 and leaves the red-packet option and its
		// arrow disabled.
		canUseCount.setText(getArguments().getInt("canUseRedCount")+"张可用");
		if(getArguments().getInt("canUseRedCount")>0)
		{
			redRadio.setEnabled(true);
			go.setEnabled(true);
		}
		else
		{
			redRadio.setEnabled(false);
			go.setEnabled(false);
		}
		layout=(RelativeLayout)view.findViewById(R.id.IsAgree);
		termsText = (TextView) view.findViewById(R.id.termsContent);
		agreeButton = (ImageView) view.findViewById(R.id.IsAgreeSrc);
		termsText.setOnClickListener(this);
		layout.setOnClickListener(this);
	}


	/**
	 * Asks the pay-calculation endpoint what the cash coupon can deduct for this order, with the
	 * red packet ID fixed to "0" and use_coupon from isUse; both callbacks dismiss the spinner. It
	 * also runs on every coupon-option tap.
	 */
	public void requestCoupon() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast t = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
			if (t != null)
				t.show();
		} else {
			showHttpLoading();
			String orderNo=getArguments().getString("orderNo");	
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("order_no", orderNo);
			params.addQueryStringParameter("red_package_id", "0");
			params.addQueryStringParameter("use_coupon", isUse);
			HttpUtils loginHttp = new HttpUtils();
			loginHttp.configTimeout(50000);
			loginHttp.send(HttpRequest.HttpMethod.GET,
					"http://api.shop.example/api/order/pay_calc", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							payBtn.setEnabled(true);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullJSON(arg0.result);
						}

					});
		}	
	}


	/**
	 * Only when the code, after AppUtils.interceptedStr, equals "00" is data.coupon parsed into
	 * couponDeduct and shown, e.g. "15.00" gives couponDeduct 15.0 and "可抵用15.00元"; other codes
	 * and malformed JSON leave couponDeduct as it was.
	 */
	private void pullJSON(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String message = jsonObject.optString("message");
			String co = AppUtils.interceptedStr(jsonObject.optString("code"));
			if ("00".equals(co)) {
				JSONObject data = jsonObject.getJSONObject("data");
				String couu = data.optString("coupon");
				couponDeduct = Double.parseDouble(couu);
				couponCut.setText("可抵用" + couu + "元");
			}			
		} catch (JSONException e) {			
		}
	
	}

	// 获取account信息
	private void requestUserInfo() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast t = Toast.makeText(mContext, "没有网络", Toast.LENGTH_SHORT);
			t.show();
		}
		showHttpLoading();
		RequestParams loginParams = new RequestParams();
		loginParams.addHeader("X-ACCESS-TOKEN",
				AppUtils.getAccessToken(mContext));

		HttpUtils loginHttp = new HttpUtils();
		loginHttp.configTimeout(50000);
		// xUtils keeps cached GET replies for this many milliseconds, so a repeat call within a
		// second may be answered from cache.
		loginHttp.configCurrentHttpCacheExpiry(1000);

		loginHttp.send(HttpRequest.HttpMethod.GET,
				"http://api.shop.example/api/account/info", loginParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();

						}
						Toast t = Toast.makeText(mContext, "您的网络可能有问题， 无法连接网络",
								Toast.LENGTH_SHORT);
						if (t != null) {
							t.show();
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						pullJson(response.result);
					}
				});

	}

	/**
	 * On a "00" code the raw coupon text is stored in the coupon field; any other code shows the
	 * server message, and any exception is only printed.
	 */
	private void pullJson(String jsonStr) {
		System.out.println("用户资料：" + jsonStr);
		JSONObject json;
		try {
			json = new JSONObject(jsonStr);
			String state = json.getString("code");
			String message = json.getString("message");
			String co = AppUtils.interceptedStr(state);
			if ("00".equals(co)) {
				JSONObject js = json.getJSONObject("data");
				coupon = js.optString("coupon");
			} else {
				Toast toast = Toast.makeText(mContext, message,
						Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Raw coupon text from the account-info reply; the payment math uses couponDeduct, not this
	 * field.
	 */
	private String coupon;
	@Override
	public void onClick(View v) {
		FragmentManager fm;
		FragmentTransaction ft;
		switch(v.getId())
		{
		case R.id.meGo:
			// The list dialog reports the chosen ID and amount. A non-empty amount selects the red
			// packet, clears the cash coupon (tag3 0, use_coupon "") and sets lastPay to total
			// minus amount, e.g. 100 − 10 = 90; an empty amount restores lastPay to the total
			// while still storing the returned ID.
			final MyOrderRedPackageListFragment packagelist=new MyOrderRedPackageListFragment(new MyOrderRedPackageListFragment.OnNotify(){
				public void onSuccess(String redId,String redCutMoney)
				{
					selectRedID=redId;
					cutMoney=redCutMoney;
					if(!redCutMoney.equals(""))
					{
					tag1=1;
					tag2=1;
					tag3=0;
					use_coupon="";
					cashWorth.setText("-¥" + df.format(0));
					redRadio.setBackgroundResource(R.drawable.payselect);
					couponRadio.setBackgroundResource(R.drawable.payun);
					redWorth.setText("-¥"+df.format(Double.parseDouble(redCutMoney)));
					lastPay =totalMoney-Double.parseDouble(redCutMoney);
					realPay.setText("¥"+df.format(lastPay));
					}
					else
					{
						lastPay=totalMoney;
						redWorth.setText("-¥"+df.format(0));
						realPay.setText("¥"+df.format(lastPay));
	
					}
					payBtn.setText("实付" + lastPay + ",确认支付");
				}
		});

			// This is the same Bundle object as this fragment's arguments, so orderNo and from are
			// added to it as well.
			Bundle b=getArguments();
			b.putString("orderNo", orderNo);
			b.putString("from", "MyOrderToPayShowFragment");
			packagelist.setArguments(b);
			fm = fmgr;
			ft = fm.beginTransaction();
			// show(ft, null) commits this transaction; the back-stack entry lets Back pop the
			// dialog.
			ft.addToBackStack(null);
			packagelist.show(ft, null);
			break;
		case R.id.backlayout:
			// Replaces the usercontent container with a new order detail fragment built from the
			// same arguments, the same step onBackPressed takes.
			MyOrderDetailFragment f=new MyOrderDetailFragment();	
			Bundle bundle=getArguments();	
			f.setArguments(bundle);
			fmgr.beginTransaction().replace(R.id.usercontent, f).commit();
			break;			
		case R.id.IsAgree:
			// Toggles the agreement flag and its image; checkPay then keeps paying disabled while
			// tag is 0.
			if (tag == 0) {// tag判断是否同意协议
				agreeButton.setBackgroundResource(R.drawable.agree);
				tag = 1;
			} else {
				agreeButton.setBackgroundResource(R.drawable.unagree);
				tag = 0;
			}
			checkPay();
			break;
		case R.id.termsContent:
			// Loads the terms page into a WebView inside a focusable popup centred on the window;
			// its back image routes through this onClick under termback.
			View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.pop_terms, null,
					false);
			WebView webView =(WebView)popupWindow_view.findViewById(R.id.termsContent);
			ImageView termBack=(ImageView)popupWindow_view.findViewById(R.id.termback);
			termBack.setOnClickListener(this);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.loadUrl("http://api.shop.example/m/extend/order");
			
			webView.setWebViewClient(new WebviewClient());
			popupwindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupwindow.setFocusable(true);
			popupwindow.setOutsideTouchable(true);
			popupwindow.setBackgroundDrawable(new BitmapDrawable());  //要为popupwindow设置一个背景才有效
						//设置popupWindow显示位置（父布局、对齐方式、x、y轴的偏移量）
			popupwindow.showAtLocation(getActivity().getWindow().getDecorView(),Gravity.CENTER, 0, 0);
			break;
		//支付
		case R.id.payBtn:
			// The button is disabled as soon as the request starts, so another tap cannot post a
			// second payment; the request failure and non-"00" replies turn it back on.
			payOrder();
			payBtn.setEnabled(false);
			break;
		//充值
		case R.id.toRecharge:
			Intent intent=new Intent(getActivity(),MyPayInfoActivity.class);
			startActivity(intent);
			break;
		//红包抵用金
		case R.id.redRadio:
			// A red-packet tap first clears the cash coupon and resets lastPay to the full total,
			// then toggles the red option; unselecting also clears selectRedID. The red amount
			// itself is applied only through the list dialog callback, so after this tap lastPay
			// equals totalMoney.
			use_coupon="";  //选择红包就不能够再选择现金抵用金了。
			cashWorth.setText("-¥" + df.format(0));
			tag3=0;
			lastPay=totalMoney;
			realPay.setText("¥"+df.format(totalMoney));
			if(tag1==0)
			{
				tag1=1;
				tag2=1;
				redRadio.setBackgroundResource(R.drawable.payselect);
			}
			else if(tag1==1)
			{
				couponRadio.setBackgroundResource(R.drawable.payun);
				if(tag2==0)
				{
					redRadio.setBackgroundResource(R.drawable.payselect);
					tag2=1;
				}
				else
				{
					redRadio.setBackgroundResource(R.drawable.payun);
					redWorth.setText("-¥"+df.format(0));
					realPay.setText("¥"+df.format(totalMoney));
					lastPay =totalMoney;
					selectRedID="";
					tag2=0;
					tag1=0;
				}
					
			}
			payBtn.setText("实付" + lastPay + ",确认支付");
			checkPay();
			break;
		//现金抵用金支付
		case R.id.couponRadio:
			// The re-request replies later, so the math below uses the couponDeduct already held:
			// total 100 with couponDeduct 15 gives lastPay 85 and use_coupon "rate". A tap while
			// the coupon is selected undoes it and shows 可抵用0.00元; either way the red packet is
			// cleared.
			requestCoupon();
			redWorth.setText("-¥"+df.format(0));
			selectRedID="";
			tag2=0;
			if(tag1==0)
			{
				tag1=1;
				tag3=1;
				couponRadio.setBackgroundResource(R.drawable.payselect);
				isUse="Y";
				cashWorth.setText("-¥" + df.format(couponDeduct));
				lastPay=totalMoney-couponDeduct;
				realPay.setText("¥"+df.format(lastPay));				
				use_coupon = "rate";
			}
			else if(tag1==1)
				{
					redRadio.setBackgroundResource(R.drawable.payun);
					if(tag3==0)
					{
						couponRadio.setBackgroundResource(R.drawable.payselect);
						isUse="Y";
						tag3=1;
						cashWorth.setText("-¥" + df.format(couponDeduct));
						lastPay=totalMoney-couponDeduct;
						realPay.setText("¥"+df.format(lastPay));
						use_coupon = "rate";	
					}
					else
					{
						couponRadio.setBackgroundResource(R.drawable.payun);
						tag3=0;
						tag1=0;
						cashWorth.setText("-¥" + df.format(0));
						lastPay =totalMoney;
						realPay.setText("¥"+df.format(totalMoney));
						use_coupon = "";	
						couponCut.setText("可抵用0.00元");
					}
						
				}
			payBtn.setText("实付" + lastPay + ",确认支付");
			//判断是否够付 
			checkPay();

			break;
		case R.id.termback:
			popupwindow.dismiss();
			break;
		}
	}
	
	private void checkPay() {
		// Paying needs lastPay no more than the balance and tag 1. Recharge shows only when money
		// is short: lastPay 85 with balance 80 shows it, while lastPay 85, balance 100 and tag 0
		// hides it but keeps pay disabled.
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
	 * Posts order_no, red_package_id as selectRedID (empty when no red packet) and use_coupon as
	 * "rate" or empty; the two discounts are never sent together because each selection clears the
	 * other.
	 */
	private void payOrder() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast t = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
			if (t != null)
				t.show();
		} else {
			showHttpLoading();
			String orderNo=getArguments().getString("orderNo");	
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			params.addBodyParameter("order_no", orderNo);
			params.addBodyParameter("red_package_id", selectRedID);
			params.addBodyParameter("use_coupon", use_coupon);
			HttpUtils loginHttp = new HttpUtils();
			loginHttp.configTimeout(50000);
			loginHttp.send(HttpRequest.HttpMethod.POST,
					"http://api.shop.example/api/order/pay", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}	
							payBtn.setEnabled(true);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullOrderJSON(arg0.result);
						}

					});
		}
	
	}
	/**
	 * A "00" code shows the message, calls the listener if set and removes this fragment; any
	 * other code or a JSON error shows or prints the problem and re-enables the pay button for a
	 * retry.
	 */
	private void pullOrderJSON(String jsonStr) {
		JSONObject json;
		try {
			json = new JSONObject(jsonStr);
			String code =  json.getString("code");
			String message = json.getString("message");
			String co = AppUtils.interceptedStr(code);
			 if ("00".equals(co)) {
					Toast t = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
					if (t != null) {
						t.show();
					}		
					if (onPayNotify != null) {
						onPayNotify.onPaySuccess();
					}
					getFragmentManager().beginTransaction().remove(this).commit();
					
				} else {
					Toast t = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
					if (t != null) {
						t.show();
					}
					payBtn.setEnabled(true);
				}
				
		} catch (JSONException e) {
			e.printStackTrace();
			payBtn.setEnabled(true);
		}
	}
	/**
	 * One ProgressDialog is created on first use and reused by every request; callbacks dismiss it
	 * only while it is showing.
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

		// Same navigation as the back arrow: a new order detail fragment takes over usercontent
		// with the same arguments.
		MyOrderDetailFragment f=new MyOrderDetailFragment();	
		Bundle bundle=getArguments();	
		f.setArguments(bundle);
		fmgr.beginTransaction().replace(R.id.usercontent, f).commit();
		return false;
	
	}
	/**
	 * Loads every link clicked in the terms page inside the same WebView and returns true to mark
	 * the URL as handled.
	 */
	class WebviewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
