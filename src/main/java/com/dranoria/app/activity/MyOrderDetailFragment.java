/*
 * Shows one order's details, chosen by the "orderNo" string in this fragment's arguments, and lets
 * the user pay for it or mark it finished. Creating the view binds the widgets and starts two
 * requests with the saved access token. One reads the account balance. The other reads the order,
 * whose handler fills the labels, stores the payment figures in fields and chooses which action
 * buttons are shown. Paying opens a child payment fragment built from those stored fields, and
 * both a successful payment and a successful finish load the order again. One lazily built
 * progress dialog is shown for every request and dismissed in each request's callbacks.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
 * Fragment that keeps the last loaded order state in string fields, because the pay button and
 * showButton both read those fields after the response has been parsed.
 */
public class MyOrderDetailFragment extends BackHandledFragment implements View.OnClickListener{

    private TextView orderNo,orderState,orderPayState,orderTotalPrice,orderBalancePay,orderTime,orderRemark
    ,userName,userTel,userAddress,orderInfo,enName,enAddress,pay1,pay2,pay3,countDown;
    
    private Button goPay,cancelOrder,finishOrder;
    private RelativeLayout back;
    private Context mContext;
    /**
     * Order status, pay status and complaint status start empty, so showButton matches none of its
     * cases before the order is loaded.
     */
    private String oState="";
    private String payState="";
    private String complaint_status="";
    /**
     * Filled by the balance response and passed to the payment fragment; it stays empty if that
     * request fails or returns a code other than "00".
     */
    private String balanceMoney="";
    private String totalMoney="";
    /**
     * Coupon and deduction figures start at "0" or empty and are replaced only when the order
     * response contains the matching key, so a missing key keeps the previous value.
     */
    private String couponBalance="0";
    private String orNo="";
    private String couponDeduct="0";
    private String moneyDeduct="";
    private ProgressDialog dialog;
    private FragmentManager fm;
    FragmentManager fmgr;
    /**
     * Length of the order's "can_use_package" array, passed on to the payment fragment.
     */
    private int canUseRedCount=0;
    private LinearLayout tipText;
    private LinearLayout payShow;
    
    private LinearLayout couponPayLayout ,redPayLayout ;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=getActivity();
        // The child manager is kept in fm, while fmgr holds the manager that owns this fragment
        // and is used to swap in the order list.
        fm = getChildFragmentManager();
        fmgr = getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_order_details, container, false);
        initViews(rootView);
        
        return rootView;
    }
    
    /**
     * Requests the account balance; it shows a toast and sends nothing when Utils reports no
     * network.
     */
    private void infoBalance() {
        int netType = Utils.getNetState(mContext);
        if(netType==Constants.NO_NETWORK){
            Toast toast=Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
            if(toast!=null){
                toast.show();
            }
        }else{
            showHttpLoading();
            RequestParams params=new RequestParams();
            // Every request in this class sends the access token from AppUtils in the
            // X-ACCESS-TOKEN header.
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            HttpUtils client=new HttpUtils();
            client.send(HttpRequest.HttpMethod.GET,
                    "http://api.orderapp.example/api/account/info",
                    params,
                    new RequestCallBack<String>() {
                        // A failed request only closes the spinner, so the balance label keeps its
                        // previous text.
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            if(dialog!=null&&dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> resp) {
                            if(dialog!=null&&dialog.isShowing()){
                                dialog.dismiss();
                            }
                            try {
                                JSONObject json=new JSONObject(resp.result);
                                String repCode=json.getString("code");
                                String message=json.getString("message");
                                // The raw code is passed through AppUtils.interceptedStr before it
                                // is compared with "00"; any other code is ignored without a
                                // message.
                                String code=AppUtils.interceptedStr(repCode);                               
                                if("00".equals(code)){
                                    JSONObject ob = json.getJSONObject("data");
                                    balanceMoney=ob.getString("money");
                                    System.out.print("账户余额---"+balanceMoney);
                                    orderBalancePay.setText(balanceMoney);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * infoBalance is called before the widgets are looked up, which works because send returns at
     * once and the callback that writes orderBalancePay runs later.
     */
    private void initViews(View view) {
        infoBalance();
        
        redPayLayout = (LinearLayout) view.findViewById(R.id.redPayLayout);
        couponPayLayout = (LinearLayout) view.findViewById(R.id.couponPayLayout);
        
        back = (RelativeLayout) view.findViewById(R.id.backlayout);
        back.setOnClickListener(this);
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
        orderInfo = (TextView) view.findViewById(R.id.orderInfo);
        enName = (TextView) view.findViewById(R.id.enName);
        enAddress = (TextView) view.findViewById(R.id.enAddress);
        
        goPay= (Button) view.findViewById(R.id.goPay);
        cancelOrder= (Button) view.findViewById(R.id.cancelOrder);
        finishOrder= (Button) view.findViewById(R.id.finishOrder);

        payShow = (LinearLayout) view.findViewById(R.id.payShow);
        pay1= (TextView) view.findViewById(R.id.pay1);
        pay2= (TextView) view.findViewById(R.id.pay2);
        pay3= (TextView) view.findViewById(R.id.pay3);
        countDown = (TextView) view.findViewById(R.id.countDown);
        tipText = (LinearLayout) view.findViewById(R.id.tipText);
        
        // The pay button has its own listener, so the goPay case in onClick is not the path used
        // for payment.
        goPay.setOnClickListener(new View.OnClickListener(){//去付款

            @Override
            public void onClick(View v) {
                // The callback passed in reloads the order after a successful payment, which
                // refreshes the labels, the stored fields and the buttons.
                MyOrderToPayShowFragment addFragment=new MyOrderToPayShowFragment(new MyOrderToPayShowFragment.OnPayNotify(){//接口回调
                    
                    @Override
                    public void onPaySuccess() {
                        queryOrder();
                    }
                    
                });
                // Starts from this fragment's own arguments, so keys such as "orderNo" travel with
                // the payment figures; a new Bundle is used only when there are none.
                Bundle b=getArguments();
                if(b==null){
                    b=new Bundle();
                }
                // These values come from the last parsed responses; if the user taps before the
                // order has loaded, the field defaults are sent.
                b.putString("totalMoney", totalMoney);
                b.putString("balanceMoney", balanceMoney);
                b.putString("couponBalance", couponBalance);
                b.putString("couponDeduct", couponDeduct);
                b.putString("moneyDeduct", moneyDeduct);
                b.putString("orderNo", orNo);
                b.putInt("canUseRedCount", canUseRedCount);
                addFragment.setArguments(b);
                // The payment fragment is added on top in the usercontent container and put on the
                // back stack, so popping it returns to this detail view.
                getFragmentManager().beginTransaction().add(R.id.usercontent, addFragment).addToBackStack(null).commit();
            }
            
        });
        cancelOrder.setOnClickListener(this);
        finishOrder.setOnClickListener(this);
        
        // With the empty initial states this only hides the three buttons; queryOrder's response
        // calls showButton again with the real states.
        showButton(oState, payState, complaint_status);
        queryOrder();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Going back replaces this fragment with the order list and hands it the same arguments;
        // nothing is put on the back stack.
        case R.id.backlayout:
            MyOrderListPagerFragment fragment = new MyOrderListPagerFragment();
            fragment.setArguments(getArguments());
            fmgr.beginTransaction().replace(R.id.usercontent, fragment).commit();
            break;
        case R.id.goPay:
            System.out.print("去付款----");
            break;
        case R.id.finishOrder:
            finishOrder();
            break;
        default:
            break;
        }
    }
    

    /**
     * Loads the order named by the "orderNo" argument, so the fragment must be created with
     * arguments; getArguments is used without a null check here.
     */
    private void queryOrder(){
        int netType = Utils.getNetState(mContext);
        if(netType==Constants.NO_NETWORK){
            Toast toast=Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
            if(toast!=null){
                toast.show();
            }
        }else{
            showHttpLoading();
            Bundle b = getArguments();
            String orderNo = b.getString("orderNo");
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            params.addQueryStringParameter("order_no", orderNo);
            HttpUtils httpUtils = new HttpUtils();
            // Timeout of 50000 milliseconds, the same as finishOrder.
            httpUtils.configTimeout(50000);

            httpUtils.send(HttpRequest.HttpMethod.GET,
                    "http://api.orderapp.example/api/order/info",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> resp) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            pullOrderJSON(resp.result);
                        }
                    });
        }
    }
    
    /**
     * Parses the order response and updates the views and stored fields; the whole update runs
     * only when the intercepted code is "00", otherwise the server message is shown in a toast.
     */
    private void pullOrderJSON(String jsonStr){
        System.out.println("交易详情付款-----"+jsonStr);
        try {
            JSONObject json=new JSONObject(jsonStr);
            String repCode=json.getString("code");
            String message=json.getString("message");
            String code=AppUtils.interceptedStr(repCode);
            DecimalFormat  df=new DecimalFormat("0.00");
            if("00".equals(code)){
                JSONObject ob = json.getJSONObject("data");
                if(ob.has("money_amount")){
                    String coupon_amount= ob.getString("coupon_amount");//优惠券
                    String money_amount= ob.getString("money_amount");
                    
                    // Amounts are formatted with two decimals, for example "12.5" becomes
                    // "¥12.50"; a value that is not numeric throws NumberFormatException, which
                    // the JSONException handler does not catch.
                    pay1.setText("¥"+df.format(Double.parseDouble(money_amount)));
                    
                    // The zero test compares text, so only the exact string "0.00" hides the
                    // coupon row, and "3" would show "¥3.00".
                    if(coupon_amount.equals("0.00")){
                        couponPayLayout.setVisibility(View.GONE);
                    }else{
                        couponPayLayout.setVisibility(View.VISIBLE);
                        pay3.setText("¥"+df.format(Double.parseDouble(coupon_amount)));
                    }
                }else{
                    // Without "money_amount" the order is treated as not yet paid: the coupon row
                    // is hidden and pay1 says it is waiting for payment.
                    couponPayLayout.setVisibility(View.GONE);
                    pay1.setText("待支付");
                }
                
                
                // getString and getJSONArray throw if a key is missing, so every field and label
                // after that key keeps its old value and showButton is not called again.
                complaint_status = ob.getString("complaint_status");//投诉状态
                if(ob.has("coupon_balance")){
                    couponBalance = ob.getString("coupon_balance");//优惠券
                }
                if(ob.has("coupon_deduct")){
                    couponDeduct = ob.getString("coupon_deduct");//优惠券
                }
                if(ob.has("money_deduct")){
                    moneyDeduct = ob.getString("money_deduct");
                }
                if(ob.has("remain_time")){
                    countDown.setText(ob.getString("remain_time"));
                    System.out.println("剩余时间-----"+ob.getString("remain_time"));
                }
                
                // Only the number of usable packages is kept, not their contents.
                canUseRedCount = ob.getJSONArray("can_use_package").length();
                oState = ob.getString("order_status");//订单状态
                payState = ob.getString("pay_status");//付款状态
                
                orNo = ob.getString("order_no");//订单编号
                String orState = ob.getString("order_status_desc");//订单状态
                String pState = ob.getString("pay_status_desc");//付款状态
                totalMoney = ob.getString("order_amount");//付款金额
                String addTime = ob.getString("add_datetime");//下单时间
                String remark = ob.getString("order_note");
                String uName = ob.getString("from_truename");//用户姓名
                String uTel = ob.getString("from_mobile");//电话
                String itemTitle = ob.getString("info_title");//投递内容
                // enName shows "to_address" and enAddress shows "to_company", as assigned here.
                String eName = ob.getString("to_address");//投递地址地址
                String eAddress = ob.getString("to_company");//投递公司
                orderNo.setText(orNo);
                orderState.setText(orState);
                orderPayState.setText(pState);
                orderTotalPrice.setText(totalMoney);
                orderTime.setText(addTime);
                orderRemark.setText(remark);
                userName.setText(uName);
                userTel.setText("联系方式： "+uTel);
                orderInfo.setText(itemTitle);
                enName.setText(eName);
                enAddress.setText(eAddress);
                // Refreshes the buttons from the states just parsed.
                showButton(oState, payState, complaint_status);
            }else{
                Toast toast=Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
                if(toast!=null){
                    toast.show();
                }
              }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        }
    

    /**
     * Posts "order_no" in the form body to mark the order finished; like the other requests, it
     * only toasts when there is no network.
     */
    private void finishOrder(){
        int netType = Utils.getNetState(mContext);
        if(netType==Constants.NO_NETWORK){
            Toast toast=Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
            if(toast!=null){
                toast.show();
            }
        }else{
            showHttpLoading();
            // The return value of this call is not used here.
            AppUtils.getUserInfo(mContext);
            Bundle b = getArguments();
            String orderNo = b.getString("orderNo");
            RequestParams params=new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            params.addBodyParameter("order_no", orderNo);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    "http://api.orderapp.example/api/order/finish",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> resp){
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            pullFinishOrderJSON(resp.result);
                        }
                    });
        }
    }
    
    /**
     * A "00" code shows the server message and reloads the order, so the buttons change to match
     * the new state; any other code only shows the message.
     */
    private void pullFinishOrderJSON(String jsonStr){
        try {
            JSONObject json=new JSONObject(jsonStr);
            String repCode=json.getString("code");
            String message=json.getString("message");
            String code=AppUtils.interceptedStr(repCode);
            if ("00".equals(code)) {
                Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.show();
                }
                queryOrder();
            }else{
                Toast toast=Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
                if(toast!=null){
                    toast.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides all three buttons first, so each call starts fresh. It shows a button only when there
     * is no saved user or the user is not both logged in and a company account.
     */
    public void showButton(String orderState,String payState,String complaint_status){
        
        
        goPay.setVisibility(View.GONE);
        cancelOrder.setVisibility(View.GONE);
        finishOrder.setVisibility(View.GONE);
        UserInfoView userInfo=AppUtils.getUserInfo(mContext);

        if(userInfo==null||!(userInfo.getIs_Login().equals("Y")&&userInfo.getIs_company().equals("Y"))){//没登陆或非商家账户显示按钮
                    // An active order with pay status "none" shows only the pay button.
                    if(orderState.equals("active")&&payState.equals("none")){
                        //去付款
                        goPay.setVisibility(View.VISIBLE);
                        System.out.print("去付款----");
                    }
                    
                    
                    // For example, states "active", "lock" and complaint "none" show the finish
                    // button and the tip row; once shown, the tip row is not hidden again in this
                    // method.
                    if(orderState.equals("active")&&payState.equals("lock")&&complaint_status.equals("none")){
                        //投递完成/线下交易完成
                        finishOrder.setVisibility(View.VISIBLE);
                        tipText.setVisibility(View.VISIBLE);
                    }

                    System.out.println("订单状态----"+orderState+"付款状态----"+payState);
        }
    }
    
    /**
     * Creates the spinner once and reuses it for every request, so one dismiss closes it no matter
     * which request opened it.
     */
    public void showHttpLoading(){
        if(dialog==null){
            dialog = new ProgressDialog(mContext);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求...");
        }
        dialog.show();
    }

    /**
     * Does the same as the back row in onClick: it replaces this fragment with the order list,
     * carrying the same arguments, and returns true.
     */
    @Override
    public boolean onBackPressed() {
        MyOrderListPagerFragment fragment = new MyOrderListPagerFragment();
        fragment.setArguments(getArguments());
        fmgr.beginTransaction().replace(R.id.usercontent, fragment).commit();
        
        return true;
     }
}
