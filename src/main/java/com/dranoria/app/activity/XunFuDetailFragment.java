/*
 * Shows the details of one payment order, chosen by the "order_no" argument, and lets a
 * non-company user open a complaint or withdraw an active one. onCreate captures the context;
 * onCreateView inflates the layout and initview binds the views, sets visibility by user role and
 * starts requestData. The order response goes to pullJSON, which fills the views, stores the
 * counterparty id in to_userid and then calls getEnDetail, whose company response goes to
 * pullJson. Pressing back and tapping the back row both replace this screen with MyXunFragment in
 * the usercontent container and pass it the same arguments bundle.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are null until onCreateView runs initview, and the network callbacks write to
 * them later, so every callback assumes the view has already been built.
 */
public class XunFuDetailFragment extends BackHandledFragment {

    private TextView companyname, address, message, money, date, beizhu, yue, enpaydetail, paymoney;
    private TextView xinjinquan, title, companydetail, tousuText, distance, personmoney;
    private Button button;
    /**
     * Read once from the arguments in initview, then reused by the order request, the complaint
     * fragment's arguments and the cancel-complaint POST.
     */
    private String orderno;
    private UserInfoView userInfo;
    private ImageView icon;
    /**
     * Filled only when the order response arrives in pullJSON, so tapping the company detail link
     * before then passes a null "userid" extra.
     */
    private String to_userid;
    private BitmapUtils bitmaputils;
    /**
     * Set in onCreate, before onCreateView, because initview needs it for BitmapUtils, the network
     * check and the toasts.
     */
    private Context context;
    private RelativeLayout tousu, enpaylayout, paydetaillayout;
    /**
     * Created on the first showHttpLoading call and reused after that, so its style and message
     * are set only once.
     */
    private ProgressDialog dialog;
    private String mPendingToastText;
    /**
     * A single Toast is reused, so a new message replaces the text on screen instead of queuing
     * behind the old one.
     */
    private Toast mToast;

    @Override
    public boolean onBackPressed() {
        // Same navigation as the back row in initview: a fresh MyXunFragment gets this fragment's
        // own arguments bundle, so the list screen receives the values this screen was opened
        // with.
        MyXunFragment myXunFragment = new MyXunFragment();
        Bundle bundle = getArguments();
        myXunFragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(
                R.id.usercontent, myXunFragment).commit();
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the root view's layout_* attributes are not resolved
        // against the container.
        View rootview = inflater.inflate(R.layout.fragment_xunfu_detail, null);

        initview(rootview);

        return rootview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

    }

    private void initview(View rootview) {
        // One BitmapUtils per view creation, used later by pullJson to load the company logo into
        // icon.
        bitmaputils = new BitmapUtils(context);
        View back = rootview.findViewById(R.id.backlayout);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyXunFragment myXunFragment = new MyXunFragment();
                Bundle bundle = getArguments();
                myXunFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(
                        R.id.usercontent, myXunFragment).commit();
            }
        });

        // The bottom bar belongs to the host activity, not to this layout, so it is looked up
        // through getActivity() and hidden while this screen is shown.
        getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);

        personmoney = (TextView) rootview.findViewById(R.id.permoney);
        Bundle bundle = getArguments();
        // The arguments bundle must exist, or this call throws; "order_no" is the only key read
        // from it.
        orderno = bundle.getString("order_no");
        Log.e("test==orderno", orderno);
        title = (TextView) rootview.findViewById(R.id.pay_title);
        money = (TextView) rootview.findViewById(R.id.pay_money);
        distance = (TextView) rootview.findViewById(R.id.distance);
        message = (TextView) rootview.findViewById(R.id.message);
        companydetail = (TextView) rootview.findViewById(R.id.detail);
        beizhu = (TextView) rootview.findViewById(R.id.beizhu);
        yue = (TextView) rootview.findViewById(R.id.yue);
        date = (TextView) rootview.findViewById(R.id.date);
        enpaydetail = (TextView) rootview.findViewById(R.id.enpaydetail);
        paymoney = (TextView) rootview.findViewById(R.id.paymoney);
        companyname = (TextView) rootview.findViewById(R.id.enterprise_name);
        address = (TextView) rootview.findViewById(R.id.enAddress);
        icon = (ImageView) rootview.findViewById(R.id.en_picture);
        tousu = (RelativeLayout) rootview.findViewById(R.id.tousu);
        paydetaillayout = (RelativeLayout) rootview.findViewById(R.id.paydetailayout);
        enpaylayout = (RelativeLayout) rootview.findViewById(R.id.enpaydetaillayout);
        tousuText = (TextView) rootview.findViewById(R.id.tousutext);
        button = (Button) rootview.findViewById(R.id.cancle);
        userInfo = AppUtils.getUserInfo(context);
        // The distance field is always hidden on this screen, whatever the role or order state.
        distance.setVisibility(View.GONE);
        //获取user信息
        if (userInfo != null && userInfo.getIs_Login().equals("Y")) {
            // A logged-in company user sees the receiving side: the enterprise payment block and a
            // fixed title, with no complaint entry or cancel button. Anyone else who is logged in
            // gets the personal payment block instead.
            if (userInfo.getIs_company().equals("Y")) {
                enpaylayout.setVisibility(View.VISIBLE);
                paydetaillayout.setVisibility(View.GONE);
                tousu.setVisibility(View.GONE);
                tousuText.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
                title.setText("等待订单完成");

            } else {
                enpaylayout.setVisibility(View.GONE);
                paydetaillayout.setVisibility(View.VISIBLE);
            }
        }
        // The complaint screen receives only the order number, not the rest of this fragment's
        // arguments.
        tousu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompalintFragment compalintFragment = new CompalintFragment();
                Bundle data = new Bundle();
                data.putString("order_no", orderno);
                compalintFragment.setArguments(data);
                getFragmentManager().beginTransaction().replace(
                        R.id.usercontent, compalintFragment).commit();
            }
        });
        // These states are only the starting point. pullJSON sets the visibility again once the
        // order arrives, and for a "lock" order it shows tousu whatever the user's role.
        if (userInfo != null && userInfo.getIs_Login().equals("Y")) {
            if (userInfo.getIs_company().equals("Y")) {
                tousu.setVisibility(View.GONE);
                tousuText.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
            }
        }
        // Called last, after every view is bound and given its starting visibility, because the
        // response handler writes to those views.
        requestData();

        companydetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CompanyDetailShowActivity.class);
                intent.putExtra("userid", to_userid);
                startActivity(intent);
            }
        });

    }

    private void requestData() {
        int netState = Utils.getNetState(context);
        if (netState == Constants.NO_NETWORK) {
            toast("没有网络连接");
        } else {
            // Both the failure and the success callback dismiss this progress indicator before
            // they do anything else.
            SuccinctProgress.showSuccinctProgress(getActivity(), "正在获取订单详情...", 3, true, true);
            RequestParams params = new RequestParams();/**后台请求参数设置*/
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(context));
            params.addQueryStringParameter("order_no", orderno);
            HttpUtils httpUtils = new HttpUtils();
            // The timeout is given in milliseconds, so 50000 allows 50 seconds.
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/xun_pay/info", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    SuccinctProgress.dismiss();
                    toast("您的网络可能有问题， 无法连接网络");
                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    SuccinctProgress.dismiss();
                    Log.e("test", result.result);
                    // pullJSON, with capital letters, parses the order; pullJson, in lowercase,
                    // parses the company response from getEnDetail.
                    pullJSON(result.result);
                }
            });
        }
    }

    private void getEnDetail() {
        RequestParams params = new RequestParams();/**后台请求参数设置*/
        params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(context));
        // Uses the to_userid that pullJSON stored just before calling this method.
        params.addQueryStringParameter("userid", to_userid);
        HttpUtils http = new HttpUtils();
        http.configTimeout(50000);
        // No progress indicator is shown for this request, and a failure only shows a toast,
        // leaving the company fields empty.
        http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/company/info", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                toast("您的网络可能有问题， 无法连接网络");
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                pullJson(result.result);
            }
        });

    }

    private void pullJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // getString throws if "code" or "message" is missing. The catch block below then only
            // prints the stack trace, and no field is updated.
            String code = object.getString("code");
            String message = object.getString("message");
            // The code goes through AppUtils.interceptedStr before being compared with "00"; any
            // other result only shows the server's message.
            if ("00".equals(AppUtils.interceptedStr(code))) {
                JSONObject obj = object.getJSONObject("data");
                // The company record sits under data.company. If it is missing, getJSONObject
                // throws and name, address and logo keep their current contents.
                JSONObject Obj1 = obj.getJSONObject("company");
                companyname.setText(Obj1.optString("company"));
                address.setText(Obj1.optString("address"));
                bitmaputils.display(icon, Obj1.optString("logo"));
            } else {
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void pullJSON(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // optString returns "" when "code" is missing, so the comparison below fails and the
            // response is dropped without a toast, because this method has no else branch.
            String code = object.optString("code");
            object.optString("message");
            if ("00".equals(AppUtils.interceptedStr(code))) {
                JSONObject dataObj = object.getJSONObject("data");
                String order_status = dataObj.optString("order_status");
                // order_status_desc maps each status to its label. For example, with order_status
                // "lock" and complaint_status_desc "none", the title becomes
                // orderStatus.optString("lock"); any other complaint description replaces it as
                // the title.
                JSONObject orderStatus = dataObj.getJSONObject("order_status_desc");
                String status = dataObj.optString("complaint_status_desc");
                if ("none".equals(status)) {
                    title.setText(orderStatus.optString(order_status));
                } else {
                    title.setText(status);
                }
                String order_amonut = dataObj.optString("order_amount");
                String order_note = dataObj.optString("order_note");
                String trade_type = dataObj.optString("trade_type");
                String money_amount = dataObj.optString("money_amount");
                String coupon_deduct = dataObj.optString("coupon_deduct");
                String add_datetime = dataObj.optString("add_datetime");
                String charge_amount = dataObj.optString("charge_amount");
                String en_name = dataObj.optString("company");
                String en_address = dataObj.optString("address");
                String logo = dataObj.optString("logo");
                String complaint_status = dataObj.optString("complaint_status");
                // Visibility set here can be overridden below: for a non-company user the
                // complaint_status branch sets tousu and button again, but the complaint entry is
                // only shown again for orders that are not "create", "cancel" or "finish".
                if ("create".equals(order_status) || "cancel".equals(order_status)) {
                    // For "create" and "cancel" orders the complaint entry, its caption and the
                    // cancel button are all hidden.
                    tousu.setVisibility(View.GONE);
                    tousuText.setVisibility(View.GONE);
                    button.setVisibility(View.GONE);

                } else if ("lock".equals(order_status)) {
                    // A "lock" order only makes tousu visible; tousuText and button keep whatever
                    // initview gave them.
                    tousu.setVisibility(View.VISIBLE);

                } else if ("finish".equals(order_status)) {
                    tousu.setVisibility(View.GONE);
                    tousuText.setVisibility(View.GONE);
                    button.setVisibility(View.GONE);
                }
                // Stored before getEnDetail runs, because that method reads the field rather than
                // taking a parameter.
                to_userid = dataObj.optString("to_userid");
                getEnDetail();
                // The sign shows the direction of the money: with order_amount "12.50", a company
                // user sees "+12.50" and anyone else sees "-12.50" along with the balance line.
                if (userInfo != null && userInfo.getIs_Login().equals("Y") && userInfo.getIs_company().equals("Y")) {
                    money.setText("+" + order_amonut);
                    paymoney.setText("+" + order_amonut);
                } else {
                    money.setText("-" + order_amonut);
                    yue.setText("余额支付  " + money_amount);
                    personmoney.setText("-" + order_amonut);
                    // An active complaint swaps the complaint entry for the cancel button, whose
                    // click sends requestComplaintData for this order.
                    if ("active".equals(complaint_status)) {
                        button.setVisibility(View.VISIBLE);
                        tousu.setVisibility(View.GONE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestComplaintData();
                            }
                        });
                    } else if (!"create".equals(order_status) && !"cancel".equals(order_status) && !"finish".equals(order_status)) {
                        // Reached only when there is no active complaint and the order is still
                        // open, so the entry for starting a complaint comes back.
                        tousu.setVisibility(View.VISIBLE);
                        button.setVisibility(View.GONE);
                    }

                }
                // These three fields are filled for every role, after the visibility decisions
                // above.
                message.setText(trade_type);
                beizhu.setText(order_note);
                date.setText(add_datetime);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void showHttpLoading() {
        if (dialog == null) {
            // Uses the context captured in onCreate, so this method must not run before onCreate.
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求...");
        }
        dialog.show();
    }

    /**
     * 弹出Toast消息
     */
    public void toast(String msg) {
        if (this != null) {
            // The Toast is built once with empty text; after that each call only swaps the text
            // and shows it again.
            if (mToast == null) {
                mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            }
            mToast.setText(msg);
            mToast.show();
        } else {
            mPendingToastText = msg;
        }
    }

    private void requestComplaintData() {
        int netState = Utils.getNetState(context);
        if (netState == Constants.NO_NETWORK) {
            toast("没有网络连接");
        } else {
            // As in requestData, both callbacks dismiss this progress indicator first.
            SuccinctProgress.showSuccinctProgress(getActivity(), "取消投诉...", 3, true, true);
            RequestParams params = new RequestParams();/**后台请求参数设置*/
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(context));
            // The order number goes in the POST body here, while the order info request sends it
            // as a query parameter.
            params.addBodyParameter("order_no", orderno);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/api/xun_pay/cancel_complaint", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    SuccinctProgress.dismiss();
                    toast("您的网络可能有问题， 无法连接网络");
                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    SuccinctProgress.dismiss();
                    Log.d("test", result.result);
                    pullComplaintJSON(result.result);
                }
            });
        }
    }

    private void pullComplaintJSON(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String code = object.optString("code");
            String message = object.optString("message");
            // Only the exact code "0020402" is treated as a successful withdrawal: the complaint
            // entry comes back and the cancel button is hidden. Any other code just shows the
            // server's message and leaves the views as they are.
            if ("0020402".equals(code)) {
                toast(message);
                tousu.setVisibility(View.VISIBLE);
                button.setVisibility(View.GONE);
            } else {
                toast(message);
            }
        } catch (JSONException e) {
        }
    }
}
