/*
 * Runs the payment screen for one order: amounts, balance, order number and usable red package
 * count come from the fragment arguments. The user may pick either a red package, chosen through a
 * list dialog, or the coupon deduction, but not both. Each pick recomputes lastPay, and checkPay
 * then enables payment only when lastPay fits the balance and the terms are agreed. Paying posts
 * the order number, selectRedID and use_coupon to the server. A "00" reply notifies the
 * OnPayNotify listener and removes this fragment.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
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

public class MyMenuOrderToPayFragment extends BackHandledFragment implements View.OnClickListener{
	private View back;
    /**
     * Formats amounts with exactly two decimals, e.g. 12.5 becomes "12.50"; the pay button text
     * joins the raw double instead, so the same value shows there as "12.5".
     */
    DecimalFormat df=new DecimalFormat("0.00");
	private ImageView go;
	private Button payBtn,toRecharge;
    private Context mContext;
    private FragmentManager fmgr;
    /**
     * Empty means no red package; the value is sent as red_package_id when paying.
     */
    private String selectRedID = "";//默认不选择
    /**
     * Holds the deduction string last returned by the red package list.
     */
    private String cutMoney = "";
    /**
     * Either "" or "rate"; sent as use_coupon, and set to "rate" only while the coupon option is
     * selected.
     */
    private String use_coupon = "";
    private RelativeLayout red_layout;
    /**各金额控件*/
    private TextView totalAmount,cashWorth,redWorth,realPay,cBalance,orderTotalCount,couponCut;
    /**各金额数值*/
    private double totalMoney,balanceMoney,couponBalance,lastPay,couponDeduct,moneyDeduct;
    /**红包、优惠单选项（TextView）及红包可用数量*/
    private TextView redRadio,couponRadio,canUseCount;
    private RadioButton checkRadio;
    /**是否选择选项的标志*/
    private int tag1 = 0,tag2 = 0,tag3 = 0;
    private String orderNo;//标识订单号码
    private TextView payMoney;
    /**进度条*/
    private ProgressDialog dialog;
    /**
     * Stays null when the no-argument constructor is used, which is why pullOrderJSON checks it
     * before calling.
     */
    private OnPayNotify onPayNotify;
    /**
     * Created only when the terms text is clicked; the termback button lives inside that popup, so
     * it can only be clicked after this field is set.
     */
    private PopupWindow popupwindow;
	public MyMenuOrderToPayFragment() {
	}
	public MyMenuOrderToPayFragment(OnPayNotify onPayNotify) {
		this.onPayNotify = onPayNotify;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		fmgr = getFragmentManager();
		View rootView = inflater.inflate(R.layout.fragment_pay_money, container, false);
		initViews(rootView);
		return rootView;
	}
	private RelativeLayout layout;
	private TextView termsText;
	private ImageView agreeButton;
	private void initViews(View view) {
		// Each key must hold a numeric string: a missing key makes parseDouble throw
		// NullPointerException, and a non-numeric one throws NumberFormatException.
		this.totalMoney=Double.parseDouble(this.getArguments().getString("totalMoney"));
		this.balanceMoney=Double.parseDouble(this.getArguments().getString("balanceMoney"));
		this.couponBalance=Double.parseDouble(this.getArguments().getString("couponBalance"));
		this.moneyDeduct=Double.parseDouble(this.getArguments().getString("moneyDeduct"));
		this.couponDeduct=Double.parseDouble(this.getArguments().getString("couponDeduct"));
		this.orderNo=this.getArguments().getString("orderNo");
		// No deduction is selected yet, so the payable amount equals the order total.
		this.lastPay = totalMoney;//初始实付款为总金额
		back =view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		payBtn = (Button) view.findViewById(R.id.payBtn);
		toRecharge = (Button) view.findViewById(R.id.toRecharge);
		//实付款大于余额时禁用支付按钮并显示充值按钮
		if(totalMoney>balanceMoney){
			payBtn.setEnabled(false);
			toRecharge.setVisibility(View.VISIBLE);
		}else{
			payBtn.setText("实付"+this.totalMoney+",确认支付");
			payBtn.setEnabled(true);
			toRecharge.setVisibility(View.GONE);
		}
		redRadio = (TextView) view.findViewById(R.id.redRadio);
		couponRadio = (TextView) view.findViewById(R.id.couponRadio);
		redRadio.setOnClickListener(this);//两个单选项
		couponRadio.setOnClickListener(this);
		totalAmount = (TextView) view.findViewById(R.id.totalAmount);
		cashWorth = (TextView) view.findViewById(R.id.cashWorth);
		redWorth = (TextView) view.findViewById(R.id.redWorth);
		realPay = (TextView) view.findViewById(R.id.realPay);
		realPay.setText("¥"+df.format(this.totalMoney));
		totalAmount.setText("¥"+df.format(this.totalMoney));
		couponCut = (TextView) view.findViewById(R.id.couponCut);
		couponCut.setText("可抵用"+this.couponDeduct+"元");
		go = (ImageView) view.findViewById(R.id.meGo);
		go.setOnClickListener(this);//点击后选择红包操作
		payBtn.setOnClickListener(this);
		toRecharge.setOnClickListener(this);
		canUseCount = (TextView) view.findViewById(R.id.canUseCount);
		// getInt returns 0 for a missing key, giving "0张可用" and disabling both red package
		// controls below.
		canUseCount.setText(this.getArguments().getInt("canUseRedCount")+"张可用");
		if(this.getArguments().getInt("canUseRedCount")>0){
			redRadio.setEnabled(true);
			go.setEnabled(true);
		}else{
			redRadio.setEnabled(false);
			go.setEnabled(false);
		}
		layout = (RelativeLayout) view.findViewById(R.id.IsAgree);
		termsText = (TextView) view.findViewById(R.id.termsContent);
		agreeButton = (ImageView) view.findViewById(R.id.IsAgreeSrc);
		termsText.setOnClickListener(this);
		layout.setOnClickListener(this);
	}
	public interface OnPayNotify{
		public void onPaySuccess();
	}
	/**
	 * Terms agreement flag read by checkPay: 1 agreed, 0 not.
	 */
	private int tag = 1;//初始为同意
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.IsAgree:
			if(tag==0){
				agreeButton.setBackgroundResource(R.drawable.agree);//切换图片
				tag = 1;
			}else{
				agreeButton.setBackgroundResource(R.drawable.unagree);
				tag = 0;
			}
			checkPay();//点击后控制是否可以进行支付操作
			break;
		case R.id.termsContent:
			// The popup has its own view with id termsContent; because the lookup runs on the
			// popup view, it finds the WebView, not this fragment's TextView.
			View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.pop_terms, null, false);
			WebView webView = (WebView) popupWindow_view.findViewById(R.id.termsContent);
			ImageView termBack = (ImageView) popupWindow_view.findViewById(R.id.termback);
			termBack.setOnClickListener(this);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.loadUrl("http://api.shop.example/m/extend/order");
			//支付规则
			webView.setWebViewClient(new WebviewClient());//不调用系统的
			// The background drawable is set alongside outside-touchable so touches outside the
			// popup can dismiss it.
			popupwindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupwindow.setFocusable(true);
			popupwindow.setOutsideTouchable(true);
			popupwindow.setBackgroundDrawable(new BitmapDrawable());
			popupwindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			
			break;
		case R.id.payBtn:
			//1.付款
			// The button is disabled so the order cannot be submitted twice. It is enabled again
			// with no network, on request failure, on a non-"00" response code, and on a JSON parse error.
			payBtn.setEnabled(false);
			payOrder();
			break;
		case R.id.toRecharge:
			//充值
	    	Intent intent = new Intent(this.getActivity(), MyPayInfoActivity.class);
	    	this.startActivity(intent);
	    	break;
		case R.id.meGo://选择红包
			// The list dialog calls back with a red package id and deduction; an empty deduction
			// is treated as no red package.
			MyOrderRedPackageListFragment packagelist = new MyOrderRedPackageListFragment(
					new MyOrderRedPackageListFragment.OnNotify() {
						@Override
						public void onSuccess(String redId,String redCutMoney) {
							// 完成资金的重算
								selectRedID = redId;//返回红包id和抵扣金额
								// selectRedID and cutMoney keep the last choice returned by the
								// list until it is deselected. selectRedID is sent as red_package_id when paying.
								cutMoney = redCutMoney;
								
								//更新红包面值
								if(!redCutMoney.equals("")){
									// 包含优惠即可
									tag1 = 1;
									// Example: total 100 and redCutMoney "15" clear the coupon,
									// show "-¥15.00" and give lastPay 85.
									tag2 = 1;
									tag3 = 0;
									use_coupon = "";
									cashWorth.setText("-¥0.00");//优惠清空
									redRadio.setBackgroundResource(R.drawable.payselect);
									couponRadio.setBackgroundResource(R.drawable.payun);
									redWorth.setText("-¥"+df.format(Double.parseDouble(redCutMoney)));
									// parseDouble throws NumberFormatException if the list returns
									// a non-numeric deduction.
									lastPay =totalMoney-Double.parseDouble(redCutMoney);
									realPay.setText("¥"+df.format(lastPay));
								} else {
									lastPay =totalMoney;
									redWorth.setText("-¥0.00");
									realPay.setText("¥"+df.format(lastPay));
								}
								payBtn.setText("实付"+lastPay+",确认支付");						
								checkPay();
						}
					});
			// The list receives the order number and a marker naming this screen as its caller.
			Bundle b = new Bundle();
			b.putString("orderNo", this.orderNo);
			b.putString("from", "MyMenuOrderToPayFragment");//标志，返回
			packagelist.setArguments(b);
			packagelist.show(fmgr.beginTransaction().addToBackStack(null), null);
			break;
		case R.id.backlayout://返回
			// Rebuilds the order detail screen with these same arguments and swaps it into the
			// usercontent container.
			MyOrderDetailFragment f = new MyOrderDetailFragment();
			f.setArguments(this.getArguments());
			fmgr.beginTransaction().replace(R.id.usercontent, f)
					.commit();
			break;
		case R.id.redRadio://红包单选：很特殊
			// The coupon is always cleared first. Then: tag1 0 selects red, with no amount until
			// the list returns one; tag1 1 and tag2 0 switch from coupon to red; tag2 1 deselects
			// red and clears selectRedID.
			use_coupon = "";//都需要清空
			cashWorth.setText("-¥0.00");
			tag3 = 0;
			realPay.setText("¥"+df.format(this.totalMoney));
			lastPay = totalMoney;
			// lastPay is reset to the full amount here, since the coupon deduction no longer
			// applies.
			if(tag1==0){//之前没有选择任何一个优惠
				tag1 = 1;//优惠模块选择标志总设为1
				tag2 = 1;//标志红包模块设为1
				redRadio.setBackgroundResource(R.drawable.payselect);
			}else if(tag1==1){//已经选择一个了（）
				couponRadio.setBackgroundResource(R.drawable.payun);//另一个总变为 未选择
				if(tag2==0){//红包未选择过
					redRadio.setBackgroundResource(R.drawable.payselect);
					tag2 = 1;
				}else{//但是红包已经选择过一次了
					//改为未选择
					redRadio.setBackgroundResource(R.drawable.payun);
					redWorth.setText("-¥0.00");
					realPay.setText("¥"+df.format(totalMoney));
					lastPay = totalMoney;
					selectRedID = "";
					tag2 = 0;
					tag1 = 0;
				}
			}
			payBtn.setText("实付"+lastPay+",确认支付");
			checkPay();
			break;
		case R.id.couponRadio:
			// Red package state is always cleared first. Example with total 100 and couponDeduct
			// 10: the first click shows "-¥10.00", sets lastPay 90 and use_coupon "rate"; a second
			// click deselects and restores 100.
			redWorth.setText("-¥0.00");//红包清空
			selectRedID = "";
			tag2 = 0;//红包标志清空
			if(tag1==0){//之前没有选择任何一个优惠
				tag1 = 1;//优惠模块选择标志总设为1
				tag3 = 1;//标志优惠模块设为1
				couponRadio.setBackgroundResource(R.drawable.payselect);
				cashWorth.setText("-¥"+df.format(couponDeduct));
				lastPay = totalMoney-couponDeduct;
				realPay.setText("¥"+df.format(lastPay));
				use_coupon="rate";
			}else if(tag1==1){//已经选择一个了
				redRadio.setBackgroundResource(R.drawable.payun);//另一个总变为 未选择
				if(tag3==0){//之前没选择
					couponRadio.setBackgroundResource(R.drawable.payselect);
					tag3 = 1;//优惠已选择
					cashWorth.setText("-¥"+df.format(couponDeduct));
					lastPay = totalMoney-couponDeduct;
					realPay.setText("¥"+df.format(lastPay));
					use_coupon="rate";//优惠可用
				}else{//之前已经选择过
					couponRadio.setBackgroundResource(R.drawable.payun);
					tag3 = 0;
					tag1 = 0;
					cashWorth.setText("-¥0.00");
					lastPay = totalMoney;
					realPay.setText("¥"+df.format(totalMoney));
					use_coupon ="";
				}
			}
			payBtn.setText("实付"+lastPay+",确认支付");
			checkPay();//点击后修改按钮读数后
			break;
		case R.id.termback://退回
			popupwindow.dismiss();
			break;
		default:
			break;
		}
	}
	/**通过协议同意状态和实付款 判断是否可以进行支付操作*/
	private void checkPay(){
		// Three outcomes: over balance gives disabled and recharge shown; within balance but not
		// agreed gives disabled with recharge hidden; otherwise the button is enabled. Example:
		// lastPay 90, balance 95, tag 0 leaves it disabled with no recharge button.
		if(lastPay>balanceMoney||tag==0){
			payBtn.setEnabled(false);
			if(lastPay>balanceMoney){//补充
				toRecharge.setVisibility(View.VISIBLE);
			}else{
				toRecharge.setVisibility(View.GONE);
			}
		}else{
			payBtn.setText("实付"+lastPay+",确认支付");
			payBtn.setEnabled(true);
			toRecharge.setVisibility(View.GONE);
		}
	}
	/**订单支付*/
	private void payOrder(){
		  //1.检测网络
		  if (Constants.NO_NETWORK == Utils.getNetState(mContext)) {
				// The click handler disabled the button before calling here, so each early exit
				// must re-enable it.
				Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
				if (toast != null) toast.show();
				payBtn.setEnabled(true);
			}else {
				/**进度提示*/
				showHttpLoading();
				// Read again from the arguments; it shadows the field but holds the same argument
				// value.
				String orderNo = this.getArguments().getString("orderNo");
				
				//2.封装参数并查找 参见API
				RequestParams requestParams = new RequestParams();
				// The access token travels as a header; the three order fields go in the POST
				// body.
				requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
				requestParams.addBodyParameter("order_no", orderNo);// 订单ID
				requestParams.addBodyParameter("red_package_id", selectRedID);// 红包ID
				requestParams.addBodyParameter("use_coupon", use_coupon);// 是否使用消费劵
				HttpUtils httpUtils = new HttpUtils();
				// configTimeout takes milliseconds, so 50*1000 is fifty seconds.
				httpUtils.configTimeout(50*1000);// 设置超时为50秒
				httpUtils.send(HttpRequest.HttpMethod.POST,
						"https://api.shop.example/api/order/pay", requestParams,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error, String msg) {
								// On failure the spinner is closed and the button is re-enabled so
								// the user can retry.
								if (dialog != null && dialog.isShowing()) dialog.dismiss();
								payBtn.setEnabled(true);
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								if (dialog != null && dialog.isShowing()) dialog.dismiss();
								// The reply body is handed to pullOrderJSON, which decides whether
								// to re-enable paying.
								pullOrderJSON(responseInfo.result);
							}
						});
				
			}

	  }
	/**订单状态返回*/
	private void pullOrderJSON(String jsonStr){
		try {
			JSONObject json = new JSONObject(jsonStr);
			// A missing "code" or "message" key throws JSONException, which the catch below
			// handles by re-enabling paying.
			String code = json.getString("code");
			String message = json.getString("message");
			// The code is passed through AppUtils.interceptedStr before it is compared with "00".
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {//成功
				//信息提示
				Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
				if (toast != null) toast.show();
				if (onPayNotify != null) {
					onPayNotify.onPaySuccess();
				}
				// After success the fragment removes itself, and the pay button is left disabled.
				this.getFragmentManager().beginTransaction().remove(this).commit();
	    	 } else {
	    		 Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
	 			 if (toast != null) toast.show();
	    		 payBtn.setEnabled(true);
	    	 }
		} catch (JSONException e) {
			e.printStackTrace();
			payBtn.setEnabled(true);
		}
	}
	/**显示加载信息*/
	public void showHttpLoading() {
		// The dialog is built once and reused; both request callbacks dismiss it.
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置样式
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}
	
	
	
	@Override
	public boolean onBackPressed() {
		// Back press does the same replacement as the back layout, then returns false.
		MyOrderDetailFragment f = new MyOrderDetailFragment();
		f.setArguments(this.getArguments());
		fmgr.beginTransaction().replace(R.id.usercontent, f)
				.commit();
		return false;
	}
	/**必须重写一个自己的，才不会使用系统的浏览器打开*/
		class WebviewClient extends WebViewClient{
		    @Override
		    //重写方法，url复制给view
		    //让view加载url所指向的网络资源：即更新view
		    public boolean shouldOverrideUrlLoading(WebView view, String url){
		        // Loads every followed link inside this WebView; returning true tells the WebView
		        // the URL has been handled here.
		        view.loadUrl(url);
		        return true; 
		    }
		}
}
