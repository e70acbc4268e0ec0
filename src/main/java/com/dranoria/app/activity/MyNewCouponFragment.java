/*
 * A fragment that lists the user's coupons for an order in two tabs, usable and not usable, and
 * lets the user pick usable ones before returning to the order screen. On creation it reads
 * userid, tag and price/num/amount from its arguments and works out the order amount. It then
 * sends two GET requests to the same coupon endpoint: requestCount fills the tab labels and the
 * deduction limit can_deduct, and requestListData fills the list for the current tab. Adapter
 * callbacks keep a running face-value total (nums) and a comma-joined id string (sends). The pay
 * button checks that total against can_deduct, then hands both values back to OrderBuyActivity or
 * ShopOrdersFragment according to tag.
 */
package com.dranoria.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.MyNewCouponAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.MallOrderCoupon;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the adapter's listener in initViews, so each coupon tick or untick in a row
 * arrives in onContacSelectChanged.
 */
public class MyNewCouponFragment extends BackHandledFragment implements View.OnClickListener, MyNewCouponAdapter.onContactSelectedChangeListener {
    private RelativeLayout backlayout;
    private TextView canUse;
    private TextView unUse;
    private TextView line1;
    private TextView line2;
    private ListView my_coupon_lv;
    private RelativeLayout emptylayout;
    private MyNewCouponAdapter adapter;//自定义适配器
    private List<MallOrderCoupon> myCouponList;
    private MallOrderCoupon myCoupon;

    private ProgressDialog dialog;//下载请求数据进度条
    private JSONArray jsonArray;
    private String user_id;

    /**
     * amount is sent as the amount query parameter on both requests; price and total only feed it.
     */
    private Double amount,price,total;

    private String tag;
    private FragmentManager frm;

    Bundle bundle;
    private Button payBtn;
    /**
     * Chooses which JSON array pullOrderCouponJson reads. Also decides whether the pay button is
     * shown.
     */
    private String type = "available";//默认可用优惠券
    /**
     * Ids of the selected coupons joined by commas in selection order, e.g. "5,9". It is reset to
     * null on every tab switch.
     */
    private String sends;//选中的优惠券id集合
    /**
     * Kept as the raw string from the statics object. It stays null until a count response with
     * code "00" has been parsed.
     */
    private String can_deduct;//可抵扣金额
    /**
     * Sum of the integer face values of the selected coupons. It goes up and down in step with
     * couponLists.
     */
    int nums;
    int subs;
    /**
     * couponLists holds selected ids and mall the selected coupon objects. Both are cleared
     * together with nums and sends when the tab changes.
     */
    List<String> couponLists = new ArrayList<String>();
    List<MallOrderCoupon> mall = new ArrayList<MallOrderCoupon>();
    StringBuffer buffer;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_new_coupon, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // The arguments must be present and carry userid and tag. The order amount comes from
        // price and num or from amount.
        bundle = getArguments();
        user_id = bundle.getString("userid");
        Log.e("testuser_id",user_id);
        tag = bundle.getString("tag");
        Log.e("testtag",tag);
        String pri = bundle.getString("price");
        String tota = bundle.getString("num");
        String prices = bundle.getString("amount");
        // Both price and num must be non-empty for the product to be used, e.g. price "12.5" and
        // num "2" give amount 25.0.
        if(pri!=null && !"".equals(pri) && tota!=null && !"".equals(tota)){
            price = Double.valueOf(pri);
            total = Double.valueOf(tota);
            amount = price*total;
            Log.e("testprice",""+price);
            Log.e("testtotal",""+total);
        }
        // A non-empty amount argument takes precedence over the price × num product computed
        // above, e.g. amount "30" gives 30.0 whatever price and num were.
        if(prices!=null && !"".equals(prices)){
            amount = Double.valueOf(prices);
        }
        backlayout = (RelativeLayout)view.findViewById(R.id.backlayout);
        canUse = (TextView)view.findViewById(R.id.canUse);
        unUse = (TextView)view.findViewById(R.id.unUse);
        // Sent before line1, line2 and the list are looked up. This is fine because its callback
        // only writes to canUse and unUse, which are already bound.
        requestCount();
        line1 = (TextView)view.findViewById(R.id.line1);
        line2 = (TextView)view.findViewById(R.id.line2);
        emptylayout=(RelativeLayout)view.findViewById(R.id.emptylayout);
        payBtn = (Button)view.findViewById(R.id.payBtns);

        my_coupon_lv = (ListView)view.findViewById(R.id.my_coupon_lv);
        // The request is sent before myCouponList and the adapter below exist. Its callback runs
        // after initViews has returned, when both are ready to receive rows.
        requestListData(type);

        //初始化自定义适配器
        myCouponList = new ArrayList<MallOrderCoupon>();
        adapter = new MyNewCouponAdapter(getActivity(), myCouponList);
        adapter.setListener(this);
        my_coupon_lv.setAdapter(adapter);
        my_coupon_lv.setEmptyView(emptylayout);
        backlayout.setOnClickListener(this);
        canUse.setOnClickListener(this);
        unUse.setOnClickListener(this);
        payBtn.setOnClickListener(this);
    }
    /**
     * Sends shop_id, amount and the current selection string, then hands the reply to
     * pullOrderCouponJson with the tab type it was sent for. Without network it only shows a toast
     * and leaves the list as it is.
     */
    private void requestListData(final String type) {
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            requestParams.addQueryStringParameter("shop_id",user_id);
            requestParams.addQueryStringParameter("amount",""+amount);
            requestParams.addBodyParameter("coupon_id",sends);
            Log.e("使用的user_id",user_id);
            Log.e("使用的金额",""+amount);
            Log.e("使用的coupon_id",""+sends);
            HttpUtils httpUtils = new HttpUtils();
            // Timeout in milliseconds, so 50 seconds.
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.couponshop.example/api/mall_order/coupon", requestParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    pullOrderCouponJson(responseInfo.result,type);
                    Log.e("---未使用result",responseInfo.result);
                }
            });
        }
    }

    /**
     * Appends one MallOrderCoupon per element of the chosen array to myCouponList and refreshes
     * the adapter. Any code other than "00" after interceptedStr only toasts the server message.
     */
    private void pullOrderCouponJson(String result,String type) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String message = jsonObject.getString("message");
            String code = jsonObject.getString("code");
            if ("00".equals(AppUtils.interceptedStr(code))) {
                JSONObject object = jsonObject.getJSONObject("data");
                if ("available".equals(type)) {
                    jsonArray = object.getJSONArray("available");
                } else if ("not_available".equals(type)) {
                    jsonArray = object.getJSONArray("not_available");
                }

                Log.e("testarray",""+jsonArray.length());
                for (int i =0 ; i<jsonArray.length() ;i++){
                    myCoupon = new MallOrderCoupon();
                    JSONObject json=jsonArray.getJSONObject(i);
                    String id = json.optString("id");
                    myCoupon.setId(id);
                    //金额和满减额取整后保存
                    String amounts = json.optString("amount");
                    Double amess = Double.valueOf(amounts);
                    int amou = amess.intValue();
                    myCoupon.setAmount(amou+"");
                    String briml = json.optString("brim");
                    Double bri = Double.valueOf(briml);
                    int bris = bri.intValue();
                    myCoupon.setBrim(bris + "");
                    String deduction = json.optString("deduction");
                    myCoupon.setDeduction(deduction);
                    String company = json.optString("company");
                    myCoupon.setCompany(company);
                    // The expiry text is expected as yyyy-MM-dd HH:mm:ss. It is turned into
                    // milliseconds by formatDate and shown again in the yyyy年MM月dd日 pattern below.
                    String startStrs = json.optString("outdated_at");
                    long time = formatDate(startStrs);
                    java.sql.Date ds=new java.sql.Date(time);
                    String pattern = "yyyy年MM月dd日";
                    SimpleDateFormat formatl=new SimpleDateFormat(pattern);
                    String outdated_at = formatl.format(ds);
                    myCoupon.setOutdated_at(outdated_at);
                    Boolean is_use = json.optBoolean("is_use");
                    myCoupon.setIs_use(is_use);
                    Log.e("testuse",""+is_use);

                    // Style 0 marks rows from the usable tab and style 1 rows from the unusable
                    // tab. The valid flag is only read for usable coupons.
                    if (type.equals("available")) {
                        Boolean valid = json.optBoolean("valid");
                        myCoupon.setValid(valid);
                        Log.e("testvalid",""+valid);
                        myCoupon.setStyle(0);
                    } else if (type.equals("not_available")) {
                        myCoupon.setStyle(1);
                    }
                    // Rows are appended, never replaced. This is why the tab handlers in onClick
                    // clear myCouponList before asking for the other tab.
                    myCouponList.add(myCoupon);
                }
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            // The pay button shows only on the usable tab with at least one row. The check also
            // runs when the server returned an error code.
            if (!type.equals("available") || myCouponList.size() <= 0){
                payBtn.setVisibility(View.GONE);
            }else{
                payBtn.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same endpoint and query as requestListData but without coupon_id. Only the statics part of
     * the reply is used here.
     */
    private void requestCount() {
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            requestParams.addQueryStringParameter("shop_id",user_id);
            requestParams.addQueryStringParameter("amount",""+amount);
            Log.e("使用的user_id",user_id);
            Log.e("使用的金额",""+amount);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.couponshop.example/api/mall_order/coupon", requestParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    pullJSONs(responseInfo.result);
                    Log.e("---未使用result",responseInfo.result);
                }
            });
        }
    }

    /**
     * On code "00" it reads data.statics. The two counts go into the tab labels and can_deduct is
     * stored as text. Other codes change nothing.
     */
    private void pullJSONs(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            jsonObject.getString("message");
            String code = jsonObject.getString("code");
            if ("00".equals(AppUtils.interceptedStr(code))) {
                JSONObject object = jsonObject.getJSONObject("data");
                JSONObject json=object.getJSONObject("statics");
                int can_use_num = json.optInt("available");
                canUse.setText("可用优惠券(" + can_use_num + ")");
                int cannot_use_num = json.optInt("not_available");
                unUse.setText("不可用优惠券(" + cannot_use_num + ")");
                can_deduct = json.optString("can_deduct");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the spinner dialog on first use and reuses that instance on later calls.
     */
    public void showHttpLoading() {
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置显示形式
            dialog.setMessage("正在请求...");//设置信息
        }
        dialog.show();
    }

    @Override
    public boolean onBackPressed() {
        if ("car".equals(tag)) {
            ShopOrdersFragment fragment = new ShopOrdersFragment();
            Bundle bundles=getArguments();
            fragment.setArguments(bundles);
            getFragmentManager().beginTransaction()
                    .replace(R.id.usercontent, fragment)
                    .commit();
        } else if ("buy".equals(tag)) {
            Intent intent = new Intent(getActivity(),OrderBuyActivity.class);
            Bundle bundle=getArguments();
            intent.putExtras(bundle);
            startActivity(intent);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlayout:
                // In the buy flow a new OrderBuyActivity is started and the current activity is
                // finished. The car flow instead swaps ShopOrdersFragment into the usercontent
                // container.
                if("buy".equals(tag)){
                    Intent intent = new Intent(getActivity(),OrderBuyActivity.class);
                    Bundle bundle=getArguments();
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();
                }else if("car".equals(tag)){
                    ShopOrdersFragment fragment = new ShopOrdersFragment();
                    Bundle bundle=getArguments();
                    fragment.setArguments(bundle);
                    getFragmentManager().beginTransaction()
                            .replace(R.id.usercontent, fragment)
                            .commit();
                }
                break;
            case R.id.canUse:
                // Switching tabs drops the selection, because the list is about to be replaced.
                couponLists.clear();
                mall.clear();
                nums = 0;
                sends = null;
                // The active tab label is drawn red and the other grey. The underline beneath the
                // active tab is shown.
                canUse.setTextColor(Color.parseColor("#cc0000"));
                unUse.setTextColor(Color.parseColor("#333333"));
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);
                // The list is emptied before the request so rows from the unusable tab don't stay
                // mixed with the new ones.
                if(myCouponList.size() > 0){
                    myCouponList.clear();
                    adapter.notifyDataSetChanged();
                }
                type = "available";
                requestListData(type);
                break;
            // Mirror of the canUse case for the unusable tab. Because the pay button is hidden
            // there, a selection cannot be submitted from this tab.
            case R.id.unUse:
                couponLists.clear();
                mall.clear();
                nums = 0;
                sends = null;
                unUse.setTextColor(Color.parseColor("#cc0000"));
                canUse.setTextColor(Color.parseColor("#333333"));
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.VISIBLE);
                if(myCouponList.size() > 0){
                    myCouponList.clear();
                    adapter.notifyDataSetChanged();
                }
                type = "not_available";
                requestListData(type);
                break;

            case R.id.payBtns:
                Log.e("payBtns","payBtns");
                if (tag.equals("buy")) {
                    // The summed face value of the selected coupons is compared with the server's
                    // can_deduct limit. Going over shows the dialog and keeps the user here.
                    // can_deduct is filled only by pullJSONs; until that count request succeeds
                    // the check is skipped.
                    if(exceedsDeduct()){
                        showDialog();
                    }else{
                        Intent intent = new Intent(getActivity(), OrderBuyActivity.class);
                        Bundle bundle=getArguments();
                        // getArguments returns the fragment's own bundle, so coupon_ids and coupon
                        // are written into it before it is passed on. coupon_ids is added only
                        // when something is selected, while coupon is always added, e.g. "0" with
                        // nothing selected or "30" for coupons worth 20 and 10.
                        if(sends !=null && !"".equals(sends)){
                            bundle.putString("coupon_ids",sends);
                        }
                        bundle.putString("coupon",nums+"");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        getActivity().finish();
                    }
                } else if (tag.equals("car")) {
                    if(exceedsDeduct()){
                        showDialog();
                    }else{
                        ShopOrdersFragment fragment = new ShopOrdersFragment();
                        Bundle bundle=getArguments();
                        if(sends !=null && !"".equals(sends)){
                            bundle.putString("coupon_ids",sends);
                        }
                        bundle.putString("coupon",nums+"");
                        fragment.setArguments(bundle);
                        getFragmentManager().beginTransaction()
                                .replace(R.id.usercontent, fragment)
                                .commit();
                    }
                }
                break;
        }
    }

    /**
     * Turns a yyyy-MM-dd HH:mm:ss string into milliseconds since the epoch. Parse exceptions are
     * caught and ignored.
     */
    public static long formatDate(String date)
    {
        Date d = null;
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            d = (Date) Date(sf.parse(date));
        }
        catch (Exception ex) {
        }
        return d.getTime();
    }

    /**
     * Date here is java.sql.Date from the imports. The helper copies the parsed instant's
     * millisecond value into one.
     */
    private static java.util.Date Date(java.util.Date parse) {
        java.util.Date dateTime=new Date(parse.getTime());
        return dateTime;
    }

    /**
     * Trace: selecting id "5" worth "20" and then id "9" worth "10" gives nums 30 and sends "5,9".
     * Unselecting id "5" afterwards gives nums 10 and sends "9".
     */
    @Override
    public void onContacSelectChanged(MallOrderCoupon contact) {
        if (contact.isSelected()) {
            mall.add(contact);
            nums +=  Integer.parseInt(contact.getAmount());
            couponLists.add(contact.getId());
        } else {
            mall.remove(contact);
            nums -= Integer.parseInt(contact.getAmount());
            // List.remove(Object) drops the first equal id string, matching the single add made on
            // selection.
            couponLists.remove(contact.getId());
        }
        Log.e("testnums",""+nums);
        Log.e("---couponList size",""+couponLists.toString());
        Log.e("---couponList size",""+couponLists.size());
        //将点击到的id解析成字符串
        // 组装格式
        buffer = new StringBuffer();
        for (int i = 0; i < couponLists.size(); i++) {
            if (i == couponLists.size() - 1) {
                buffer.append(couponLists.get(i));
            } else {
                buffer.append(couponLists.get(i) + ",");
            }
        }
        sends = buffer.toString();//id集合
        Log.e("--id集合",sends);
    }
    /**
     * Returns false while can_deduct is null or empty, so the limit applies only after the count
     * request has succeeded. For example, nums 30 against "25.00" is over the limit, while 25
     * against "25.00" is not.
     */
    private boolean exceedsDeduct() {
        if (can_deduct == null || "".equals(can_deduct)) {
            return false;
        }
        return Double.valueOf(""+nums) > Double.valueOf(can_deduct);
    }

    /**
     * Both buttons only close the dialog. The current selection stays so the user can change it
     * and press pay again.
     */
    private void showDialog() {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("本单最高可优惠"+can_deduct+"元,请重新选择优惠券使用")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .create();
        dialog.show();
    }
}
