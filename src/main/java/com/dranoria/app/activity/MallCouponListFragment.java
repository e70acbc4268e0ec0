/*
 * Shows the coupons of one status as a list. The "index" argument picks a status code, which is
 * both sent as the status query value and kept in type to choose the row layout. initView starts
 * the request, and the JSON reply is turned into MallOrderCoupon rows that are appended to
 * mallCouponList before the adapter is told to redraw. A spinner dialog is shown while the request
 * runs and is dismissed on success or failure. When the list is empty, the empty layout is shown
 * in its place.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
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

public class MallCouponListFragment extends Fragment {

    /**
     * Holds the last toast text that was requested while no activity was attached.
     */
    private String mPendingToastText;

    private ListView listView;
    private List<MallOrderCoupon> mallCouponList;
    private ProgressDialog dialog;
    private Bundle data;
    /**
     * Status code of this tab; "-1" selects the expired row layout and any other value the normal
     * one. It keeps "1" if no index argument arrives.
     */
    String type = "1";
    private MallOrderCoupon mallCoupon;
    private double isLast;
    private int lastVisibleItemIdx;
    /**
     * A single reused Toast, so a new message replaces the text on screen instead of queueing
     * another toast.
     */
    private Toast mToast;
    private MyAdapter adapter;
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View ret = inflater.inflate(R.layout.fragment_mall_coupon_list, container, false);


        initView(ret);

        return ret;

    }

    private void initView(View ret) {

        listView = (ListView) ret.findViewById(R.id.mall_coupon_lv);

        mallCouponList = new ArrayList<>();
        // Without arguments no request is made and the list stays empty.
        data = getArguments();

        if (data != null) {
            int i = data.getInt("index");
            // Maps tab index to status code: 0 to "1", 1 to "-1", 2 to "0". Any other index sends
            // no request.
            switch (i) {
                case 0:
                    type = "1";//未使用的优惠券
                    mallCouponList.clear();
                    requestData("1");
                    break;
                case 1:
                    type = "-1"; //已过期
                    mallCouponList.clear();
                    requestData("-1");
                    break;
                case 2:
                    type = "0"; //已使用的优惠券
                    mallCouponList.clear();
                    requestData("0");
                    break;
            }
        }

        /**
         * 显示空布局，没有优惠券时
         */
        RelativeLayout emptylayout = (RelativeLayout) ret.findViewById(R.id.emptylayouts);
        // The request above answers later through its callback, so the adapter is already set when
        // pullJSON calls notifyDataSetChanged.
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setEmptyView(emptylayout);

    }

    //请求数据
    private void requestData(String str) {
        int state = Utils.getNetState(getActivity());
        if (state == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {

            // The dialog is shown before sending, and each callback dismisses it if it is still
            // showing.
            showHttpLoading();
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            params.addQueryStringParameter("status", str);
            HttpUtils http = new HttpUtils();
            http.configTimeout(50000);
            http.send(HttpRequest.HttpMethod.GET, "https://api.coupons.example/api/mall_coupon/my", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    // Uses toast() because the fragment may have lost its activity by the time the
                    // reply arrives.
                    toast("您的网络可能有问题， 无法连接网络");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    Log.e("---test", responseInfo.result);
                    pullJSON(responseInfo.result);


                }
            });
        }


    }

    /**
     * Rows are added only when the code, after AppUtils.interceptedStr, equals "00"; any other
     * code leaves the list unchanged. Each entry's amount and brim are truncated to whole numbers
     * and its expiry time is reformatted as a date.
     */
    private void pullJSON(String result) {

        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");
            String response = AppUtils.interceptedStr(code);
            if ("00".equals(response)) {
                JSONObject jsonObject = object.getJSONObject("data");
                JSONArray array = jsonObject.getJSONArray("lists");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jso = array.getJSONObject(i);
                    mallCoupon = new MallOrderCoupon();

                    // The text is parsed as a double and truncated, so "50.00" becomes "50" and
                    // "9.9" becomes "9".
                    Double amount = Double.parseDouble(jso.optString("amount"));
                    int amou = amount.intValue();
                    mallCoupon.setAmount(amou + "");

                    Double brim = Double.parseDouble(jso.optString("brim"));
                    int bri = brim.intValue();
                    mallCoupon.setBrim(bri + "");
                    mallCoupon.setCompany(jso.optString("company"));
                    // outdated_at is expected in the form year-month-day hour:minute:second; it is
                    // turned into epoch milliseconds and then shown as year年month月day日.
                    long outdated_at = formatDate(jso.optString("outdated_at"));
                    Date date = new Date(outdated_at);
                    String formatl = new SimpleDateFormat("yyyy年MM月dd日").format(date);
                    mallCoupon.setOutdated_at(formatl);

                    // Rows are appended; the list is cleared only in initView, before the request
                    // is sent.
                    mallCouponList.add(mallCoupon);
                }
                Log.e("---size", mallCouponList.size() + "");
                adapter.notifyDataSetChanged();


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Draws rows from mallCouponList. type is fixed for the life of the fragment, so a recycled
     * convertView always comes from the same layout and its holder has the matching fields filled.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mallCouponList.size();
        }

        @Override
        public Object getItem(int position) {
            return mallCouponList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                Log.e("---test type", type + "");
                // Expired coupons get their own layout; every other status shares the normal
                // layout.
                if ("-1".equals(type)) {

                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.mall_coupon_overtime_item, null);
                    viewHolder.overtime_amount_tv = (TextView) convertView.findViewById(R.id.overtime_amount_tv);
                    viewHolder.overtime_brim_tv = (TextView) convertView.findViewById(R.id.overtime_brim_tv);
                    viewHolder.overtimr_outdata_datatime = (TextView) convertView.findViewById(R.id.overtimr_outdata_datatime);
                    viewHolder.overtime_store_name = (TextView) convertView.findViewById(R.id.overtime_store_name);

                } else {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.mall_coupon_nouser_item, null);
                    viewHolder.amount_tv = (TextView) convertView.findViewById(R.id.amount_tv); //面额
                    viewHolder.brim_tv = (TextView) convertView.findViewById(R.id.brim_tv); //满X元可用
                    viewHolder.outdata_datatime = (TextView) convertView.findViewById(R.id.outdata_datatime);  //有效期
                    viewHolder.store_name = (TextView) convertView.findViewById(R.id.store_name);
                }
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if ("-1".equals(type)) {

                viewHolder.overtime_amount_tv.setText(mallCouponList.get(position).getAmount());
                viewHolder.overtime_brim_tv.setText("满" + mallCouponList.get(position).getBrim() + "元可用");
                viewHolder.overtimr_outdata_datatime.setText(mallCouponList.get(position).getOutdated_at());
                viewHolder.overtime_store_name.setText(mallCouponList.get(position).getCompany());

            } else {

                viewHolder.amount_tv.setText(mallCouponList.get(position).getAmount());
                viewHolder.brim_tv.setText("满" + mallCouponList.get(position).getBrim() + "元可用");
                viewHolder.outdata_datatime.setText(mallCouponList.get(position).getOutdated_at());
                viewHolder.store_name.setText(mallCouponList.get(position).getCompany());


            }

            return convertView;
        }

        /**
         * Holds two sets of view fields; only the set matching type is filled, and the other set
         * stays null.
         */
        class ViewHolder {
            TextView amount_tv; //面额
            TextView brim_tv; //满X元可用
            TextView outdata_datatime;  //有效期
            TextView store_name; //门店名字
            //======未使用下面参数 , 已过期 变化参数=========

            TextView overtime_amount_tv; //过期面额
            TextView overtime_brim_tv; //满X元可用
            TextView overtimr_outdata_datatime;  //有效期
            TextView overtime_store_name; //过期门店名字


        }
    }

    /**
     * Creates the dialog once and reuses it for later requests.
     */
    public void showHttpLoading() {
        if (dialog == null) {
            dialog = new ProgressDialog(getActivity());
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("获取优惠券列表...");
        }
        dialog.show();
    }

    /**
     * With no activity attached, nothing is shown and the text is only stored in
     * mPendingToastText.
     */
    public void toast(String text) {
        if (getActivity() != null) {
            if (mToast == null) {
                mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
            }
            mToast.setText(text);
            mToast.show();
        } else {
            mPendingToastText = text;
        }
    }

    /**
     * Parses the text with the device's default time zone and returns epoch milliseconds.
     */
    public static long formatDate(String dateStr) {
        java.util.Date date = null;
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Calls the private static helper named Date below, not a constructor.
            date = Date(sf.parse(dateStr));
        } catch (Exception e) {
        }
        return date.getTime();
    }

    /**
     * Wraps the parsed instant in a java.sql.Date with the same millisecond value.
     */
    private static java.util.Date Date(java.util.Date date) {
        java.util.Date dateTime = new Date(date.getTime());
        return dateTime;
    }

}
