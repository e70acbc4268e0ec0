/*
 * Shows the details of one order, whose number comes from the fragment's arguments under
 * "orderNo", and lets the user pay for it or finish it. When the view is built, two GET requests
 * start: one for the account balance and one for the order, and the order response fills the text
 * views and the amount fields that the pay screen later receives. showButton turns the order
 * status and pay status into the visible action buttons, and it runs again after each order load.
 * Paying and finishing both lead back to queryOrder, so the screen reloads from the server after
 * either one. All requests share one lazily built progress dialog, and each callback dismisses it.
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

public class MyCenterOrderDetailFragment extends BackHandledFragment implements View.OnClickListener {

    /**
     * Host activity, set in onCreate; network checks, toasts, the dialog and the access token all
     * use it, so it must be set before initViews runs.
     */
    private Context mContext;
    /**
     * fmgr is the manager that holds this fragment; the back navigation uses it to swap
     * R.id.usercontent.
     */
    private FragmentManager fm, fmgr;
    private RelativeLayout back;
    private TextView orderBalancePay, orderNo, orderState, orderPayState, orderTotalPrice, orderTime, orderRemark, userName, userTel, userAddress, orderInfo, enName, enAddress ;
    private TextView pay1, pay2, pay3;
    private LinearLayout redPayLayout, couponPayLayout;
    private Button goPay, cancelOrder, finishOrder;
    /**
     * One dialog reused by every request, created on first use in showHttpLoading.
     */
    private ProgressDialog dialog; //加载框
    /**
     * These stay empty until an order response arrives; couponBalance starts at "0" so the pay
     * screen gets a number even if the response lacks coupon_balance.
     */
    private String oState = "", payState = "", balanceMoney = "", totalMoney = "", couponBalance = "0", orNo = "";
    /**
     * Overwritten only when the response carries the matching key; otherwise the earlier value is
     * kept.
     */
    private String couponDeduct = "", moneyDeduct = "";
    /**
     * Passed unchanged to the pay fragment under the key "canUseRedCount".
     */
    private int canUseRedCount = 0;

    /**
     * Caches the context and both managers before onCreateView, because initViews and the request
     * callbacks depend on them.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this.getActivity();
        fm = this.getChildFragmentManager();
        fmgr = this.getFragmentManager();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_my_order_details, container,
                false);
        initViews(rootView);

        return rootView;
    }
    /**
     * Loads the account balance into balanceMoney and the orderBalancePay view. pullOrderJSON also
     * writes balanceMoney from money_balance, so whichever response arrives last sets the value
     * sent to the pay screen.
     */
    private void infoBalance(){
        // When offline it only shows a toast; no request is sent and no dialog appears.
        if(Utils.getNetState(mContext)==Constants.NO_NETWORK){
            Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        }else{
            showHttpLoading();

            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));

            HttpUtils util = new HttpUtils();
            util.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/account/info", requestParams, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    // A failed request only hides the dialog; the balance keeps its previous value
                    // and no message is shown.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    // Both startup requests share this dialog, so the first response to arrive
                    // hides it while the other may still be running.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    try {
                        JSONObject json = new JSONObject(response.result);
                        String code = json.getString("code");//状态码
                        json.getString("message");//message
                        // The raw code is normalised by AppUtils.interceptedStr and then compared
                        // with "00"; any other code is ignored here without a message.
                        String co = AppUtils.interceptedStr(code);

                        if("00".equals(co)) {
                            JSONObject data = json.getJSONObject("data");
                            balanceMoney = data.getString("money");
                            System.out.print("账户余额1---"+balanceMoney);
                            // The callback runs after initViews has finished, so orderBalancePay
                            // has been looked up by then even though infoBalance starts first.
                            orderBalancePay.setText(balanceMoney);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    private void initViews(View view) {
        // The balance request starts before the views are looked up; it only touches them once its
        // response arrives.
        infoBalance();

        redPayLayout = ((LinearLayout) view.findViewById(R.id.redPayLayout));
        couponPayLayout = ((LinearLayout) view.findViewById(R.id.couponPayLayout));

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

        pay1 = (TextView) view.findViewById(R.id.pay1);
        pay2 = (TextView) view.findViewById(R.id.pay2);
        pay3 = (TextView) view.findViewById(R.id.pay3);

        goPay = (Button) view.findViewById(R.id.goPay);
        cancelOrder = (Button) view.findViewById(R.id.cancelOrder);
        finishOrder = (Button) view.findViewById(R.id.finishOrder);

        goPay.setOnClickListener(this);
        cancelOrder.setOnClickListener(this);
        finishOrder.setOnClickListener(this);

        // oState and payState are still empty here, so no condition in showButton matches and all
        // three buttons stay hidden until the order loads.
        showButton(oState, payState);
        // Runs last so that every view the response fills is already assigned.
        queryOrder();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){

            // Replaces the whole content area with MyGrabFragment instead of popping the back
            // stack, the same as onBackPressed.
            case R.id.backlayout:
                MyGrabFragment f = new MyGrabFragment();
                fmgr.beginTransaction().replace(R.id.usercontent, f).commit();
                break;
            case R.id.goPay:
                // When payment succeeds, the order is fetched again so the status texts and
                // buttons reflect the new pay state.
                MyCenterOrderToPayFragment fragment = new MyCenterOrderToPayFragment(new MyCenterOrderToPayFragment.OnPayNotify() {
                    @Override
                    public void onPaySuccess() {
                        queryOrder();
                    }
                });
                // This fragment's own argument Bundle is reused and handed to the pay fragment, so
                // the "orderNo" key is overwritten with orNo from the last response.
                Bundle b = this.getArguments();
                if (b == null) {
                    b = new Bundle();
                }
                b.putString("totalMoney",totalMoney);
                b.putString("balanceMoney", balanceMoney);
                b.putString("couponBalance",couponBalance);
                b.putString("couponDeduct", couponDeduct);
                b.putString("moneyDeduct", moneyDeduct);
                b.putString("orderNo", orNo);
                b.putInt("canUseRedCount", canUseRedCount);

                fragment.setArguments(b);
                // add keeps this fragment underneath and addToBackStack lets Back remove the pay
                // screen, so the onPaySuccess callback can still update these views.
                getFragmentManager().beginTransaction().add(R.id.usercontent, fragment).addToBackStack(null).commit();
                break;
            case R.id.finishOrder:
                finishOrder();
                break;
            default:
                break;

        }
    }
    /**
     * Fetches the order named by the "orderNo" argument; the arguments must be set, because b is
     * used without a null check.
     */
    private void queryOrder() {
        if(Utils.getNetState(mContext)==Constants.NO_NETWORK){
            Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        }else{
            showHttpLoading();
            Bundle b = this.getArguments();
            String orderNo = b.getString("orderNo");
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            requestParams.addQueryStringParameter("order_no", orderNo);

            HttpUtils httpUtils = new HttpUtils();
            // Allows up to 50000 ms before the request fails.
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/order/info", requestParams,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            if(dialog!=null&&dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            if(dialog!=null&&dialog.isShowing()){
                                dialog.dismiss();
                            }
                            // On success the body goes to pullOrderJSON; on failure only the
                            // dialog is hidden.
                            pullOrderJSON(arg0.result);
                        }
                    });
        }
    }
    /**
     * Parses the order response, fills the views, stores the amounts the pay screen needs and
     * refreshes the buttons. A non-"00" code shows the server message instead.
     */
    private void pullOrderJSON(String jsonStr) {
        System.out.print("订单详情" + jsonStr);
        try {
            JSONObject json = new JSONObject(jsonStr);
            String code = json.getString("code");//状态码
            String message = json.getString("message");//message
            String co = AppUtils.interceptedStr(code);

            // Formats to two decimals; for example "12.5" becomes "12.50".
            DecimalFormat df=new DecimalFormat("0.00");

            if ("00".equals(co)) {
                JSONObject obj = json.getJSONObject("data");

                // When money_amount is present, pay1 shows the paid amount. The coupon row is
                // hidden only when coupon_amount is exactly the string "0.00"; "0" would show the
                // row as ¥0.00. Without money_amount, pay1 reads "待支付" and the coupon row is
                // hidden.
                if(obj.has("money_amount")){
                    String coupon_amount = obj.getString("coupon_amount");
                    String money_amount = obj.getString("money_amount");
                    pay1.setText("¥"+df.format(Double.parseDouble(money_amount)));
                    if(coupon_amount.equals("0.00")){
                        couponPayLayout.setVisibility(View.GONE);
                    }else{
                        couponPayLayout.setVisibility(View.VISIBLE);
                        pay3.setText("¥"+df.format(Double.parseDouble(coupon_amount)));
                    }
                }else{
                    couponPayLayout.setVisibility(View.GONE);
                    pay1.setText("待支付");
                }

                // These optional keys update the stored amounts only when present.
                if (obj.has("coupon_deduct")) {
                    couponDeduct = obj.getString("coupon_deduct");
                }
                if (obj.has("money_balance")) {
                    balanceMoney = obj.getString("money_balance");
                }
                if (obj.has("coupon_balance")) {
                    couponBalance = obj.getString("coupon_balance");
                }
                if (obj.has("money_deduct")) {
                    moneyDeduct = obj.getString("money_deduct");
                }

                // getString throws JSONException on a missing key, which skips every later setText
                // and the showButton call below.
                String orState = obj.getString("order_status_desc");
                String pState = obj.getString("pay_status_desc");
                orNo = obj.getString("order_no");
                totalMoney = obj.getString("order_amount");
                oState = obj.getString("order_status");
                payState = obj.getString("pay_status");

                String addTime = obj.getString("add_datetime");
                String itemTitle = obj.getString("info_title");
                String remark = obj.getString("order_note");
                String uName = obj.getString("from_truename");
                String uTel = obj.getString("from_mobile");
                // to_address is shown in enName and to_company in enAddress.
                String eName = obj.getString("to_address");
                String eAddress = obj.getString("to_company");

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

                // Recomputes the buttons with the order and pay states just stored.
                showButton(oState, payState);
            }else{
                // A non-success code shows the message the server returned.
                Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Marks the order finished with a POST that carries order_no in the body; the arguments must
     * hold "orderNo".
     */
    private void finishOrder(){
        if(Utils.getNetState(mContext)==Constants.NO_NETWORK){
            Toast toast = Toast.makeText(mContext, "没有网络连接",
                    Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        }else{
            showHttpLoading();
            AppUtils.getUserInfo(mContext);
            Bundle b = this.getArguments();
            String orderNo = b.getString("orderNo");
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            requestParams.addBodyParameter("order_no", orderNo);

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    "https://api.shop.example/api/order/finish", requestParams,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            if(dialog!=null&&dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            if(dialog!=null&&dialog.isShowing()){
                                dialog.dismiss();
                            }

                            // The response is interpreted in pullFinishOrderJSON.
                            pullFinishOrderJSON(arg0.result);
                        }
                    });
        }
    }
    /**
     * Shows the server message in both cases; only on "00" does it also reload the order, which
     * brings new states and buttons.
     */
    private void pullFinishOrderJSON(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            String code = json.getString("code");//状态码
            String message = json.getString("message");//message
            String co = AppUtils.interceptedStr(code);

            if ("00".equals(co)) {
                Toast toast = Toast.makeText(mContext, message,
                        Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.show();
                }
                queryOrder();
            }else{
                Toast toast = Toast.makeText(mContext, message,
                        Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Hides all three buttons first, so each call starts from none visible. Only when user info is
     * missing or is_company is not "Y": active with pay state none shows goPay, and active with
     * lock shows finishOrder. For example, active/lock for a user with "N" shows only finishOrder,
     * while a "Y" user sees no buttons.
     */
    public void showButton(String orderState, String payState){
        goPay.setVisibility(View.GONE);
        cancelOrder.setVisibility(View.GONE);
        finishOrder.setVisibility(View.GONE);

        UserInfoView userInfo = AppUtils.getUserInfo(mContext);

        if(userInfo == null || !userInfo.getIs_company().equals("Y")){
            if(orderState.equals("active")&&payState.equals("none")){
                goPay.setVisibility(View.VISIBLE);
            }
            if(orderState.equals("active")&&payState.equals("lock")){
                finishOrder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the spinner dialog on first use and then reuses it; each request calls this before it
     * is sent.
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
     * Returns true after replacing the content with MyGrabFragment, the same target as the back
     * layout click.
     */
    @Override
    public boolean onBackPressed() {
        MyGrabFragment f = new MyGrabFragment();
        fmgr.beginTransaction().replace(R.id.usercontent, f).commit();
        return true;
    }
}
