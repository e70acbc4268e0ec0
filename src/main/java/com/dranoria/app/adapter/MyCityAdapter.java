/*
 * Shows a list of regions, each with a grid of its cities, and lets the user pick cities through a
 * select-all checkbox, a per-row icon or the grid checkboxes. Every change posts the picked ids as
 * one comma-terminated string to the charge endpoint. The reply (pullChargeJson) either arms the
 * sure button, so that confirming posts the field str to the publish endpoint, or closes the
 * selection popup and opens a charge popup. The field str carries the latest id string from the
 * selection code into the payment step. One progress dialog is shown before each request and
 * dismissed once a parsed reply is handled.
 */
package com.dranoria.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.MutiCityInfo;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCityAdapter extends BaseAdapter {
    /**
     * Region entries; each entry's getList() holds the city entries whose getCity_id values are
     * sent to the server.
     */
    private List<MutiCityInfo> list;
    private Context context;
    private List<Boolean> booleans;
    private MyGirdViewAdapter adapter;
    private boolean is;
    private ListView listView;
    /**
     * str is the id string of the most recent charge request. The confirm dialog pays with
     * whatever str holds when tapped, not the value it held when the sure listener was set.
     */
    private String string,str;
    private ImageView image;
    private String amount;
    private ProgressDialog dialog;
    private PopupWindow popupWindow, popupWindows;
    /**
     * Stays true until select-all is checked and turns true again when it is unchecked. Grid
     * checkboxes read it through onCancleClick to decide their checked state on each bind.
     */
    private boolean isfirst = true;
    private String itemid, moduleid;
    /**
     * One flag for all rows: a title tap in any row flips it, so which state a row's grid gets
     * depends on the last title tapped anywhere.
     */
    private boolean isflag = true;
    private CheckBox checkBox;
    private TextView sure;
    /**
     * sb and sbs are cleared before each select-all or row-icon tap builds the ids again.
     */
    private StringBuffer sb = new StringBuffer();
    private StringBuffer sbs = new StringBuffer();
    private int f = 1;
    /**
     * City ids added by row-icon taps, in tap order. Select-all does not touch this list.
     */
    private List<String> lists;
    private int length;
    private StringBuffer buffer = new StringBuffer();
    private View.OnClickListener listener;

    /**
     * Only keeps references to the caller's views: the sure button, the popup holding this list
     * and the select-all checkbox. No request is sent until a selection changes.
     */
    public MyCityAdapter(ListView listView, Context context, List<MutiCityInfo> list, String itemid, String moduleid,
                         TextView sure, PopupWindow popupWindows, CheckBox checkBox) {
        this.context = context;
        this.list = list;
        this.itemid = itemid;
        this.moduleid = moduleid;
        this.sure = sure;
        this.popupWindows = popupWindows;
        this.checkBox = checkBox;
        this.listView = listView;
        lists = new ArrayList<String>();
        booleans = new ArrayList<Boolean>();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.city_listview_item, null);
            holder.checkBox1 = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.icons = (ImageView) convertView.findViewById(R.id.icons);
            // Tags are set when a row is first inflated and again on every bind, so a recycled row
            // takes its new position.
            holder.icons.setTag(position);
            listView.setTag(position);
            holder.city = (TextView) convertView.findViewById(R.id.city);
            holder.gridView = (GridView) convertView.findViewById(R.id.gridview);
            holder.gridView.setTag(position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.icons.setTag(position);
        holder.gridView.setTag(position);
        MutiCityInfo info = list.get(position);
        holder.city.setText(info.getArea_title());
        // A final copy, so the anonymous listeners below can reach this row's views.
        final ViewHolder holder1 = holder;
        holder.city.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isflag) {
                    holder1.gridView.setVisibility(View.VISIBLE);
                    isflag = false;
                } else {
                    holder1.gridView.setVisibility(View.GONE);
                    isflag = true;
                }
            }
        });
        // Registered again on every bind. The listener reads only adapter fields, so the last
        // registration behaves the same as any earlier one.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Rebuilds sb from every city of every region, whether or not the row is on
                // screen. For example, regions with cities 1,2 and 3 give "1,2,3,", and one charge
                // request is sent for all of them.
                if (isChecked) {
                    sb.setLength(0);
                    for (int i = 0; i < list.size(); i++) {
                        // findViewWithTag returns null for rows that are not on screen; those
                        // rows are skipped.
                        View view = listView.findViewWithTag(i);
                        if (view != null) {
                            image = (ImageView) view.findViewById(R.id.icons);
                            image.setImageResource(R.drawable.cityselect);
                        }
                        for (int j = 0; j < list.get(i).getList().size(); j++) {
                            String s = list.get(i).getList().get(j).getCity_id();
                            sb.append(s + ",");
                        }
                    }
                    str = sb.toString();
                    isfirst = false;
                    requestCharge(sb.toString());
                } else {
                    // Unchecking only resets the visible icons and isfirst. No request is sent,
                    // and sb and str keep their last values.
                    for (int i = 0; i < list.size(); i++) {
                        View view = listView.findViewWithTag(i);
                        if (view != null) {
                            ((ImageView) view.findViewById(R.id.icons)).setImageResource(R.drawable.weixuan);
                        }
                    }
                    isfirst= true;
                }
            }
        });
        // Each grid adapter keeps its own id string for its region only. onRequestClick therefore
        // receives just that region's checked ids, which replace str.
        adapter = new MyGirdViewAdapter(context, new MyGirdViewAdapter.Notify() {

            @Override
            public void onRequestClick(String str) {
                // A non-empty string means at least one city in this region is checked. An empty
                // string only resets the icon and sends no request.
                if (str != null && !"".equals(str)) {
                    holder1.icons.setImageResource(R.drawable.yixuan);
                    // string is stored but nothing here reads it; payment uses the str field, set here too.
                    string = str;
                    MyCityAdapter.this.str = str;
                    requestCharge(str);
                } else {
                    holder1.icons.setImageResource(R.drawable.weixuan);
                }
            }

            @Override
            public void onCancleClick(CheckBox checkBox) {
                // Called by the grid before it attaches its listener. This mirrors the select-all
                // state onto each city checkbox without firing onRequestClick.
                if(isfirst){
                	checkBox.setChecked(false);
                }else{
                	checkBox.setChecked(true);
                }
            }
        });
        adapter.setDataList(info.getList());
        holder.gridView.setAdapter(adapter);
        // Adds list.size() entries on every getView call, so booleans keeps growing; the first
        // list.size() entries hold each row's selection, true while the row is not selected.
        for (int i = 0; i < list.size(); i++) {
            booleans.add(true);
        }
        is = booleans.get(position);
        holder.icons.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trace for a row with cities 5 and 6. The first tap sets false, adds 5 and 6 to
                // lists and sends "5,6,". The second tap removes both ids and sends "", so the
                // request is still made with an empty city_id.
                if (booleans.get(position)) {
                    booleans.set(position, false);
                    holder1.icons.setImageResource(R.drawable.cityselect);
                    for (int i = 0; i < list.get(position).getList().size(); i++) {
                        String strs = list.get(position).getList().get(i).getCity_id();
                        lists.add(strs);
                    }
                    sbs.setLength(0);
                    for (int i = 0; i < lists.size(); i++) {
                        sbs.append(lists.get(i) + ",");
                    }
                    str = sbs.toString();
                    requestCharge(sbs.toString());
                } else {
                    booleans.set(position, true);
                    // Removes this row's city ids from the flat list of selected city ids.
                    for (int i = 0; i < list.get(position).getList().size(); i++) {
                        lists.remove(list.get(position).getList().get(i).getCity_id());
                    }
                    buffer.setLength(0);
                    for (int i = 0; i < lists.size(); i++) {
                        // buffer is cleared first, so it holds only the ids still selected.
                        buffer.append(lists.get(i) +",");
                    }
                    str=buffer.toString();
                    requestCharge(buffer.toString());
                    holder1.icons.setImageResource(R.drawable.weixuan);
                }
            }
        });
        Log.d("test", "str" + str);
        Log.d("test", "str" + is);
        return convertView;
    }

    class ViewHolder {
        TextView city;
        ImageView icons;
        GridView gridView;
        CheckBox checkBox1;
    }

    private void requestCharge(String str) {
        // Without a network, only a toast is shown; no dialog opens and str is left as set by the
        // caller.
        if (Constants.NO_NETWORK == Utils.getNetState(context)) {
            Toast toast = Toast.makeText(context, "没有网络连接", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        } else {
            // The dialog is shown before sending and is closed in pullChargeJson. The 50000 passed
            // to configTimeout applies to the loginHttp client that actually sends.
            showHttpLoading();
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            RequestParams params = new RequestParams();
            // The access token goes in a header; module, item and the comma-terminated city ids go
            // in the POST body.
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(context));
            params.addBodyParameter("module_id", moduleid);
            params.addBodyParameter("item_id", itemid);
            params.addBodyParameter("city_id", str);
            HttpUtils loginHttp = new HttpUtils();
            loginHttp.configTimeout(50000);
            loginHttp.send(HttpRequest.HttpMethod.POST, "https://api.app.example/api/mod/multi_city_calc", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A failed request only shows a toast.
                            Toast.makeText(context, "您的网络可能有问题， 无法连接网络",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            pullChargeJson(response.result);
                        }
                    });
        }
    }

    /**
     * A reply counts as success when AppUtils.interceptedStr(code) equals "00". On success it
     * reads data.is_enough and data.payment.amount. A missing data or payment object throws
     * JSONException, which is caught and only printed.
     */
    private void pullChargeJson(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            String code = object.optString("code");
            String message = object.optString("message");
            if ("00".equals(AppUtils.interceptedStr(code))) {
                JSONObject obj = object.getJSONObject("data");
                String is_enough = obj.optString("is_enough");
                JSONObject obs = obj.getJSONObject("payment");
                amount = obs.optString("amount");
                // "Y" replaces the sure button's listener. Its tap asks to pay the stored amount,
                // and the positive button calls requestPay with the field str as it is at that
                // moment.
                if ("Y".equals(is_enough)) {
                    sure.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AlertDialog dialog = new AlertDialog.Builder(context).setTitle("您需要支付" + amount + "元,您确定支付吗")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            requestPay(str);
                                        }
                                    }).setNegativeButton("取消", null).create();
                            dialog.show();
                        }
                    });
                } else {
                    // Without enough, the selection popup closes and the charge popup shows.
                    popupWindows.dismiss();
                    // A new charge popup is built on each call, replacing the previous popupWindow
                    // reference.
                    initPopupWindow();
                    popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
                // Closes the loading dialog for both outcomes of a successful reply.
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } else {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the charge layout with the charge part visible and the update part hidden. The
     * window is full-screen, focusable and closes on outside touch, and only its cancel button is
     * wired.
     */
    public void initPopupWindow() {
        View view = LayoutInflater.from(context).inflate(R.layout.city_publish_charge_laout, null);
        View chargelayout = view.findViewById(R.id.chargelayout);
        View updatelayout = view.findViewById(R.id.updatelayout);
        TextView chargeCancel = (TextView) view.findViewById(R.id.cancelCharge);
        TextView view1 = (TextView) view.findViewById(R.id.updatecancel);
        chargelayout.setVisibility(View.VISIBLE);
        updatelayout.setVisibility(View.GONE);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        chargeCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * One ProgressDialog is created lazily and reused for every request, so overlapping requests
     * share it.
     */
    public void showHttpLoading() {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求...");
        }
        dialog.show();
    }

    /**
     * Same request as requestCharge, but posted to the publish endpoint, with the reply handled by
     * pullPayJson.
     */
    private void requestPay(String str) {
        if (Constants.NO_NETWORK == Utils.getNetState(context)) {
            Toast toast = Toast.makeText(context, "没有网络连接", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        } else {
            showHttpLoading();
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(context));
            params.addBodyParameter("module_id", moduleid);
            params.addBodyParameter("item_id", itemid);
            params.addBodyParameter("city_id", str);
            HttpUtils loginHttp = new HttpUtils();
            loginHttp.configTimeout(50000);
            loginHttp.send(HttpRequest.HttpMethod.POST, "https://api.app.example/api/mod/multi_city_publish", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Toast.makeText(context, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            pullPayJson(response.result);
                        }
                    });
        }
    }

    /**
     * A "00" code shows the server message and closes both the loading dialog and the selection
     * popup. Any other code shows the message and closes only the loading dialog, so the user can
     * change the selection.
     */
    private void pullPayJson(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            String code = object.optString("code");
            String message = object.optString("message");
            if ("00".equals(AppUtils.interceptedStr(code))) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                popupWindows.dismiss();
            } else {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
