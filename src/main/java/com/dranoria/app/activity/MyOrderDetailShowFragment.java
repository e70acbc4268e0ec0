/*
 * Shows one order's details and offers a pay or finish action depending on its state. When the
 * view is created it sends two GET requests: one for the account balance and one for the order
 * named by the "orderNo" argument. The order response fills the text views, stores amounts and
 * statuses in fields, and sets button visibility through showButton. Tapping pay opens a payment
 * fragment on top of this one, with those fields in its arguments, and a successful payment
 * reloads the order; finishing posts the order number and reloads the order on a "00" code. Back,
 * from the header button or the system key, is routed by the "from" argument, and all requests
 * share one lazily built progress dialog.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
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

public class MyOrderDetailShowFragment extends BackHandledFragment implements View.OnClickListener {

    private Context mContext;

    private Button goPay, cancelOrder, finishOrder;
    private TextView pay1, pay2, pay3, orderBalancePay;

    private TextView orderNo, orderState, orderPayState, orderTotalPrice, orderTime, orderRemark;
    private TextView userName, userTel, userAddress;
    private TextView orderInfo;
    private TextView enName, enAddress;
    private ProgressDialog dialog;
    /**
     * The status strings start empty, so a showButton call made before the order arrives shows no
     * buttons. balanceMoney is written by infoBalance and also by pullOrderJSON, so it holds
     * whichever response set it last.
     */
    private String oState = "", payState = "", balanceMoney = "", totalMoney = "";
    /**
     * couponBalance stays "0" unless the order response has coupon_balance. orNo is the server's
     * order number, which is passed on to the payment screen.
     */
    private String couponBalance = "0", orNo = "";

    /**
     * These stay empty unless the order response carries coupon_deduct or money_deduct.
     */
    private String couponDeduct = "", moneyDeduct = "";

    /**
     * The length of the response's can_use_package array, which is handed to the payment screen.
     */
    private int canUseRedCount = 0;
    private LinearLayout redPayLayout, couponPayLayout;


    private FragmentManager fmgr;
    private RelativeLayout back;
    /**
     * Set only by the one-argument constructor; it is null otherwise.
     */
    private OnOrderDetailBack mOnOrderDetailBack;

    public MyOrderDetailShowFragment() {

    }

    /**
     * The callback is used only when "from" is "show"; a fragment built with the no-arg
     * constructor and opened with "from" = "show" closes its activity on Back instead.
     */
    public MyOrderDetailShowFragment(OnOrderDetailBack onOrderDetailBack) {
        this.mOnOrderDetailBack = onOrderDetailBack;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are captured here, before onCreateView runs, because initViews, every
        // request and every fragment transaction use them.
        mContext = getActivity();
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
     * Fetches the account balance. On a "00" code it stores data.money in balanceMoney and shows
     * it. With no network it only shows a toast. On a failed request or an unparsable body it
     * closes the dialog or prints the error, and the previous value is kept.
     */
    private void infoBalance() {

        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        } else {
            showHttpLoading();
            RequestParams params = new RequestParams();
            // Every request in this class authenticates with the stored access token in this
            // header.
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            HttpUtils httpUtils = new HttpUtils();

            httpUtils.send(
                    HttpRequest.HttpMethod.GET,
                    "https://api.orders.example/api/account/info",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            try {
                                JSONObject json = new JSONObject(response.result);
                                String code = json.getString("code");
                                json.getString("message");
                                // The success test compares AppUtils.interceptedStr of the code
                                // with "00", not the raw code.
                                String co = AppUtils.interceptedStr(code);
                                if ("00".equals(co)) {
                                    JSONObject data = json.getJSONObject("data");
                                    balanceMoney = data.getString("money");
                                    System.out.print("账户余额---" + balanceMoney);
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

        // The balance request starts before the views are looked up. Its result is applied only in
        // the callback, which runs after initViews has assigned orderBalancePay.
        infoBalance();
        redPayLayout = (LinearLayout) view.findViewById(R.id.redPayLayout);
        couponPayLayout = (LinearLayout) view.findViewById(R.id.couponPayLayout);

        pay1 = (TextView) view.findViewById(R.id.pay1);
        pay2 = (TextView) view.findViewById(R.id.pay2);

        pay3 = (TextView) view.findViewById(R.id.pay3);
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

        goPay = (Button) view.findViewById(R.id.goPay);
        cancelOrder = (Button) view.findViewById(R.id.cancelOrder);
        finishOrder = (Button) view.findViewById(R.id.finishOrder);

        goPay.setOnClickListener(this);
        cancelOrder.setOnClickListener(this);
        finishOrder.setOnClickListener(this);

        Log.d("test", "orfer" + getArguments().getString("orderno"));
        // With the still-empty status strings this hides all three buttons until the order
        // response arrives.
        showButton(oState, payState);
        queryOrder();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This routing matches onBackPressed, so a change to one should also be made in the
            // other.
            case R.id.backlayout:
                String from = getArguments().getString("from");
                if ("show".equals(from)) {
                    if (mOnOrderDetailBack != null) {
                        mOnOrderDetailBack.onBack();
                    } else {
                        getActivity().finish();
                    }
                } else if (OrderMessageListFragment.class.getSimpleName().equals(from)) {
                    OrderMessageListFragment om = new OrderMessageListFragment();
                    // The list fragment receives this fragment's own argument bundle, including
                    // from and orderNo, and is_footer is written back into it with the same value.
                    Bundle bundle = getArguments();
                    bundle.putString(
                            "is_footer",
                            getArguments().getString("is_footer")
                    );
                    if (bundle != null) {
                        om.setArguments(bundle);
                    }
                    // The replace is not added to the back stack.
                    fmgr.beginTransaction()
                            .replace(R.id.usercontent, om).commit();
                } else {
                    // Any other "from" value, including none, starts the home activity without
                    // finishing this one.
                    Intent homeIntent = new Intent(getActivity(),
                            HomeMainActivity.class);
                    startActivity(homeIntent);
                }
                break;
            case R.id.goPay:

                // The payment fragment reports success through this callback, which reloads the
                // order so that statuses, amounts and buttons reflect the payment.
                MyOrderToPayShowFragment fragment = new MyOrderToPayShowFragment(new MyOrderToPayShowFragment.OnPayNotify() {
                    @Override
                    public void onPaySuccess() {
                        queryOrder();
                    }
                });
                // The arguments bundle itself is reused. The payment fragment therefore also sees
                // orderNo, from and is_footer, and the values put here also remain in this
                // fragment's arguments.
                Bundle b = getArguments();
                if (b == null) b = new Bundle();
                // These are the server's strings as received. Before the first order response they
                // are empty, and couponBalance is "0".
                b.putString("totalMoney", totalMoney);
                b.putString("balanceMoney", balanceMoney);
                b.putString("couponBalance", couponBalance);
                b.putString("couponDeduct", couponDeduct);
                b.putString("moneyDeduct", moneyDeduct);
                b.putString("orderNo", orNo);
                b.putInt("canUseRedCount", canUseRedCount);
                b.putString("is_footer", getArguments().getString("is_footer"));
                fragment.setArguments(b);
                // Using add with addToBackStack keeps this fragment underneath, so Back from the
                // payment screen returns here with its state intact.
                fmgr.beginTransaction().add(R.id.usercontent, fragment).addToBackStack(null).commit();
                break;
            case R.id.finishOrder:
                finishOrder();
                break;

            default:
                break;
        }

    }


    /**
     * Loads the order named by the "orderNo" argument and hands the body to pullOrderJSON. On
     * failure only the dialog closes and the screen keeps its previous contents. The 50000 ms
     * timeout is set here and in finishOrder, but not in infoBalance.
     */
    private void queryOrder() {

        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            Toast toast = Toast
                    .makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        } else {
            showHttpLoading();
            String orderNo = getArguments().getString("orderNo");
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            params.addQueryStringParameter("order_no", orderNo);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.orders.example/api/order/info",
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Log.d("test", "co=" + response.result);
                            pullOrderJSON(response.result);
                        }
                    });

        }
    }

    /**
     * On a "00" code this updates the fields and views; any other code shows the server's message
     * as a toast. Keys read with getString are required: a missing one throws JSONException and
     * stops here, leaving earlier views and fields already updated and showButton not called.
     */
    private void pullOrderJSON(String jsonStr) {

        try {

            JSONObject json = new JSONObject(jsonStr);
            String code = json.getString("code");
            String message = json.getString("message");
            String co = AppUtils.interceptedStr(code);

            // Amounts are shown with exactly two decimals; for example, a money_amount of "12.5"
            // is shown as ¥12.50.
            DecimalFormat df = new DecimalFormat("0.00");//格式化小数

            if ("00".equals(co)) {
                JSONObject obj = json.getJSONObject("data");

                // The presence of money_amount is taken as the sign that the order has payment
                // amounts, and coupon_amount is then required as well.
                if (obj.has("money_amount")) {
                    String coupon_amount = obj.getString("coupon_amount");
                    String money_amount = obj.getString("money_amount");
                    pay1.setText("¥" + df.format(Double.parseDouble(money_amount)));

                    // This is a text comparison: only the exact string "0.00" hides the coupon
                    // row, so "0" is shown as ¥0.00.
                    if (coupon_amount.equals("0.00")) {
                        couponPayLayout.setVisibility(View.GONE);
                    } else {
                        couponPayLayout.setVisibility(View.VISIBLE);
                        pay3.setText("¥" + df.format(Double.parseDouble(coupon_amount)));
                    }

                } else {
                    // Without money_amount, the paid row shows the unpaid label and the coupon row
                    // is hidden.
                    couponPayLayout.setVisibility(View.GONE);
                    pay1.setText("待支付");
                }

                // Only the array's length is kept. A missing can_use_package throws and skips
                // everything after it.
                canUseRedCount = obj.getJSONArray("can_use_package").length();
                oState = obj.getString("order_status");
                payState = obj.getString("pay_status");

                // These four keys are optional. When one is absent its field keeps the earlier
                // value, including across a reload after payment.
                if (obj.has("coupon_balance")) {
                    couponBalance = obj.getString("coupon_balance");
                }
                if (obj.has("coupon_deduct")) {
                    couponDeduct = obj.getString("coupon_deduct");
                }
                if (obj.has("money_balance")) {
                    balanceMoney = obj.getString("money_balance");

                }

                if (obj.has("money_deduct")) {
                    moneyDeduct = obj.getString("money_deduct");
                }

                orNo = obj.getString("order_no");
                String orState = obj.getString("order_status_format");
                String pState = obj.getString("pay_status_format");
                totalMoney = obj.getString("order_amount");
                // red_package is either the literal false or an object. Android's org.json
                // getString returns an object's JSON text, which is not "false", so that case goes
                // on to parse it.
                if (obj.getString("red_package").equals("false")) {
                    redPayLayout.setVisibility(View.GONE);
                } else {
                    redPayLayout.setVisibility(View.VISIBLE);
                    JSONObject red = obj.getJSONObject("red_package");
                    //红包金额
                    DecimalFormat df1 = new DecimalFormat("0.00");//格式化小数
                    String redMoney = red.getString("money");

                    // For example, a money value of "5" is shown as ¥5.00.
                    pay2.setText("¥" + df1.format(Double.parseDouble(redMoney)));

                }

                String addTime = obj.getString("add_time");
                String remark = obj.getString("order_note");
                String uName = obj.getString("from_truename");
                String uTel = obj.getString("from_mobile");

                String itemTitle = obj.getString("info_title");
                // to_address is shown in enName and to_company in enAddress.
                String eName = obj.getString("to_address");
                String eAddress = obj.getString("to_company");

                orderNo.setText(orNo);
                orderState.setText(orState);
                orderPayState.setText(pState);
                // The total is shown exactly as received, without the two-decimal formatting used
                // for the payment rows.
                orderTotalPrice.setText(totalMoney);
                orderTime.setText(addTime);
                orderRemark.setText(remark);
                userName.setText(uName);
                userTel.setText(uTel);

                orderInfo.setText(itemTitle);
                enName.setText(eName);
                enAddress.setText(eAddress);
                // The buttons are recomputed from the statuses just stored.
                showButton(oState, payState);
            } else {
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
     * Posts the order number as a form body parameter to the finish endpoint and passes the
     * response to pullFinishOrderJSON. With no network it only shows a toast.
     */
    private void finishOrder() {
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        } else {
            showHttpLoading();
            AppUtils.getUserInfo(mContext);
            String orderNo = getArguments().getString("orderNo");
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            params.addBodyParameter("order_no", orderNo);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.orders.example/api/order/finish",
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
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

    /**
     * Both outcomes show the server's message. Only a "00" code reloads the order, so the statuses
     * and buttons follow the server's new state.
     */
    private void pullFinishOrderJSON(String jsonStr) {

        try {

            JSONObject json = new JSONObject(jsonStr);
            String code = json.getString("code");
            String message = json.getString("message");
            String co = AppUtils.interceptedStr(code);
            if ("00".equals(co)) {
                Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.show();
                }
                queryOrder();
            } else {
                Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //根据订单状态显示支付按钮
    public void showButton(String orderState, String payState) {
        // Hides all buttons, then shows at most one: pay for active/none, finish for active/lock,
        // and nothing for any other pair. A user whose info has is_company "Y" never sees either,
        // and null user info counts as not a company. Both arguments must be non-null because
        // equals is called on them.
        goPay.setVisibility(View.GONE);
        cancelOrder.setVisibility(View.GONE);
        finishOrder.setVisibility(View.GONE);
        UserInfoView userInfo = AppUtils.getUserInfo(mContext);
        if ((userInfo == null || !userInfo.getIs_company().equals("Y"))) {
            if (orderState.equals("active") && payState.equals("none")) {
                goPay.setVisibility(View.VISIBLE);
            }
            if (orderState.equals("active") && payState.equals("lock")) {
                finishOrder.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The dialog is built once and reused by every request. Each callback dismisses it, so when
     * requests overlap, as with the two started in initViews, the first to finish closes it for
     * both.
     */
    public void showHttpLoading() {
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求...");
        }
        dialog.show();
    }

    /**
     * Always returns true, reporting Back as handled. The routing is the same as the header back
     * button in onClick.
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
        } else if (OrderMessageListFragment.class.getSimpleName().equals(from)) {
            OrderMessageListFragment om = new OrderMessageListFragment();
            Bundle bundle = getArguments();
            bundle.putString(
                    "is_footer",
                    getArguments().getString("is_footer")
            );
            if (bundle != null) {
                om.setArguments(bundle);
            }
            fmgr.beginTransaction()
                    .replace(R.id.usercontent, om).commit();
        } else {
            Intent homeIntent = new Intent(getActivity(),
                    HomeMainActivity.class);
            startActivity(homeIntent);
        }
        return true;
    }

    /**
     * Lets the screen that opened this fragment with from = "show" handle Back in its place.
     */
    interface OnOrderDetailBack {
        void onBack();
    }
}
