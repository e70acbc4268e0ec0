/*
 * Shows one tab of shop orders as a paged list, loaded from a remote order endpoint. onCreateView
 * loads the user, then initView reads the arguments (type, channel, index), maps the tab index to
 * a status code kept in tabStatus, clears the list and calls requestData. requestData sends a GET
 * request with the access token, status, type and page, and on success pullJSON turns the reply
 * into OrdersInfo objects, each holding its GoodsINfo items, and appends them to the shared list
 * that MyAdapter draws. When the list comes to rest on its last row, the page is advanced and
 * requested again; a failed or offline request steps the page back.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.ShopOrderAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.GoodsINfo;
import com.dranoria.app.entity.OrdersInfo;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrderFragment extends Fragment implements AbsListView.OnScrollListener{
    /**
     * One-based page sent as the "page" query parameter. It is raised in onScrollStateChanged and
     * lowered again on failure or with no network, but never below 1.
     */
    private int page = 1;
    /**
     * Every order loaded so far, across all pages. Each successful parse appends to it, and
     * MyAdapter reads it directly.
     */
    private List<OrdersInfo> list = new ArrayList<>();
    /**
     * Index of the last visible row, updated by onScroll and checked when scrolling stops.
     */
    private int lastItem;
    /**
     * Paging in onScrollStateChanged goes ahead only while this is not 1.
     */
    private double isLast;
    private ListView shopOrderList;
    /**
     * Created lazily by showHttpLoading and reused for every request. Both request callbacks
     * dismiss it.
     */
    private ProgressDialog dialog;
    private Bundle data;
    private MyAdapter myAdapter;
    private RelativeLayout emptylayout;
    private Toast mToast;
    private String mPendingToastText;
    private UserInfoView userInfoView;
    /**
     * Status code "1" to "4" for this tab. It is sent on every paging request and stamped onto
     * each goods item as stag.
     */
    private String tabStatus = "1";
    /**
     * Taken from the "type" argument. It is sent as a query parameter and copied onto goods items.
     * In getView the value "1" selects the seller company as the row title instead of the buyer
     * name.
     */
    private String type;
    private String channel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savesInstance) {
        View view = inflater.inflate(R.layout.fragment_shop_order, container, false);
        // Fetched before initView because the item click listener reads is_company from it.
        userInfoView = AppUtils.getUserInfo(getActivity());
        initView(view);
        return view;
    }

    private void initView(View view){
        data = this.getArguments();
        Log.e("test",data.toString());
        shopOrderList = (ListView)view.findViewById(R.id.orderListView);
        emptylayout = (RelativeLayout)view.findViewById(R.id.emptylayout);
        type = data.getString("type");
        channel = data.getString("channel");
        // The adapter and scroll listener are attached before the first request, so the
        // asynchronous reply can notify an adapter already bound to the list.
        myAdapter = new MyAdapter();
        shopOrderList.setAdapter(myAdapter);
        shopOrderList.setOnScrollListener(this);
        if(data != null){
            // Maps index 0 to status "1", 1 to "2", 2 to "3" and 3 to "4". A missing index reads
            // as 0, so it loads tab "1". Any other index sends no request.
            switch (data.getInt("index")){
                case 0:
                    tabStatus = "1";
                    list.clear();
                    requestData("1");
                    break;
                case 1:
                    tabStatus = "2";
                    list.clear();
                    requestData("2");
                    break;
                case 2:
                    tabStatus = "3";
                    list.clear();
                    requestData("3");
                    break;
                case 3:
                    tabStatus = "4";
                    list.clear();
                    requestData("4");
                    break;
                default:
                    break;
            }
        }
        shopOrderList.setClickable(true);
        shopOrderList.setFocusable(true);
            shopOrderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only users whose is_company is not "Y" open the seller's page. The position
                    // indexes list directly, which matches the rows because getItem returns
                    // list.get(position).
                    if(!userInfoView.getIs_company().equals("Y")){
                        Intent intent = new Intent(getActivity(),CompanycategoryShowActivity.class);
                        intent.putExtra("userid",list.get(position).getSeller_userid());
                        startActivity(intent);
                    }
                }
            });

    }

    private void requestData(String status) {
        // With no network, only a toast is shown. The page counter advanced by the scroll handler
        // is stepped back, so a later retry asks for the same page.
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {//进行连网判断
            if (page > 1) page--;
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            // The spinner is shown before the request is sent; onFailure and onSuccess both close
            // it.
            showHttpLoading();
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            // Uses the parameter, not the field tabStatus. The two only agree because callers
            // always pass the current tab's status.
            requestParams.addQueryStringParameter("status",status);
            requestParams.addQueryStringParameter("type",type);
            requestParams.addQueryStringParameter("page",page+"");
            HttpUtils httpUtils = new HttpUtils();
            // Timeout of 50 seconds (50 * 1000 ms).
            httpUtils.configTimeout(50 * 1000);
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shop-backend.example/api/mall_order/index", requestParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    // Rolls the page back the same way the offline path does. There is no message,
                    // and the loaded list stays as it was.
                    if (page > 1) page--;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Log.d("test", responseInfo.result);
                    pullJSON(responseInfo.result);
                }
            });
        }
    }

    private void pullJSON(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // "code" and "message" must both be present. getString throws JSONException when
            // either is missing, which is caught below and leaves the list unchanged. The message
            // is read only to enforce its presence.
            String code = jsonObject.getString("code");
            jsonObject.getString("message");
            // The reply counts as a success only when the trimmed code equals "00".
            if ("00".equals(AppUtils.interceptedStr(code)))
            {
                // Each element needs order_info, payment_info and address_info objects and a
                // goods_info array. If any is missing, getJSONObject or getJSONArray throws, and
                // the rest of the page is skipped.
                JSONArray data = jsonObject.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);
                    OrdersInfo ordersInfo = new OrdersInfo();
                    JSONObject  order_info = obj.getJSONObject("order_info");
                    // optString yields an empty string for absent fields, so missing values show
                    // as blank text rather than failing.
                    ordersInfo.setOrder_id(order_info.optString("order_id"));
                    ordersInfo.setOrder_no(order_info.optString("order_no"));
                    ordersInfo.setStatus(order_info.optString("status"));
                    ordersInfo.setAmount(order_info.optString("amount"));
                    ordersInfo.setGoods_num(order_info.optString("goods_num"));
                    ordersInfo.setCompany(order_info.optString("seller_company"));
                    ordersInfo.setSeller_userid(order_info.optString("seller_userid"));
                    // The server's "shipping_amount" is stored through setShopping_amount and
                    // later shown in the freight label.
                    ordersInfo.setShopping_amount(order_info.optString("shipping_amount"));
                    JSONObject payment_info = obj.getJSONObject("payment_info");
                    ordersInfo.setPay_status(payment_info.optString("pay_status"));
                    // address_info is read only so that its absence throws; its contents are not
                    // used.
                    obj.getJSONObject("address_info");
                    // The consignee comes from order_info's buyer_username, not from address_info.
                    // getView shows it when type is not "1".
                    ordersInfo.setConsignee(order_info.optString("buyer_username"));
                    JSONArray goods_info = obj.getJSONArray("goods_info");
                    List<GoodsINfo> glist = new ArrayList<GoodsINfo>();
                    for (int j = 0; j < goods_info.length(); j++) {
                        JSONObject json1 = goods_info.getJSONObject(j);
                        GoodsINfo info = new GoodsINfo();
                        info.setGoods_id(json1.optString("goods_id"));
                        info.setGoods_title(json1.optString("goods_title"));
                        info.setGoods_thumb(json1.optString("goods_thumb"));
                        info.setSingle_price(json1.optString("single_price"));
                        info.setGoods_spec_val(json1.optString("goods_spec_val"));
                        // Each goods item carries its order's id and number plus the tab context
                        // (flag, stag, type, channel), so it can be used without a reference to
                        // its parent order.
                        info.setOrder_id(order_info.optString("order_id"));
                        info.setOrder_no(order_info.optString("order_no"));
                        info.setCar_special(json1.optString("goods_special_val"));
                        info.setFlags(getArguments().getString("flag"));
                        info.setStag(tabStatus);
                        info.setType(type);
                        info.setChannel(channel);
                        try {
                            info.setMarket_price(json1.optString("market_price"));
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                        info.setNumber(json1.optString("number"));
                        try {
                            // complaint_info is optional: when it is absent, getJSONObject throws,
                            // the catch swallows it, and reason and status stay unset.
                            JSONObject  complaint_info = json1.getJSONObject("complaint_info");
                            if(complaint_info!=null) {
                                info.setReason(complaint_info.optString("reason"));
                                info.setStatus(complaint_info.optString("status"));
                            }
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                        glist.add(info);
                    }
                    ordersInfo.setGoodList(glist);
                    list.add(ordersInfo);
                }

                    // The adapter is notified once, after the whole page has been appended.
                    myAdapter.notifyDataSetChanged();

            } else {
                // For a code other than "00", the empty layout appears only when nothing has been
                // loaded yet. A "00" reply with an empty data array changes neither view.
                if(list.size() <= 0)
                {
                    shopOrderList.setVisibility(View.GONE);
                    emptylayout.setVisibility(View.VISIBLE);
                }else
                {
                    shopOrderList.setVisibility(View.VISIBLE);
                    emptylayout.setVisibility(View.GONE);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void showHttpLoading()
    {
        // Built only on first use, then shown again for each later request.
        if(dialog == null)
        {
            dialog = new ProgressDialog(getActivity());
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求订单数据...");
        }
        dialog.show();
    }
    public void toast(String text)  {
        if (this != null)  {
            // A single Toast is reused, so a new message replaces the one on screen instead of
            // queueing behind it.
            if (mToast == null) {
                mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
            }
            mToast.setText(text);
            mToast.show();
        } else  {
            mPendingToastText = text;
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Load the next page once the list has come to rest on its last item
        if (lastItem == myAdapter.getCount() - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // The page is advanced before the request, so requestData sends the next page. For
            // example, after page 1 has loaded, resting on the last row requests page 2; if that
            // fails, page drops back to 1.
            if(isLast!=1){
                page++;
                requestData(tabStatus);
                // The request is asynchronous, so this only redraws the current list; the new
                // orders arrive later through pullJSON.
                myAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with first visible row 5 and 4 rows visible, lastItem is 5 + 4 - 1 = 8. With
        // nothing visible it is firstVisibleItem - 1.
        lastItem = firstVisibleItem+visibleItemCount-1;

    }

    /**
     * Draws one row per order in list, each with a nested ListView for that order's goods.
     */
    class MyAdapter extends BaseAdapter{
        private ShopOrderAdapter adapter;
        private int pos;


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
        public View getView(final int position, View convertView, ViewGroup parent) {
            pos = position;
            ViewHolder holder = null;
            // A row is inflated once; its views are cached in a ViewHolder kept as the view's tag,
            // and recycled rows reuse them.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.order_list,null);
                holder = new ViewHolder();
                holder.listView = (ListView)convertView.findViewById(R.id.listview);
                holder.companyName = (TextView)convertView.findViewById(R.id.company);
                holder.status=(TextView)convertView.findViewById(R.id.status);
                holder.num = (TextView)convertView.findViewById(R.id.num);
                holder.money = (TextView)convertView.findViewById(R.id.money);
                holder.fregiht = (TextView)convertView.findViewById(R.id.fregiht);
                holder.layout = (RelativeLayout)convertView.findViewById(R.id.layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String pay_status = list.get(position).getPay_status();//0  为待付款  1已支付

            // Any other pay_status leaves the status text as it was, including text left from a
            // recycled row.
            if("0".equals(pay_status))
            {
                holder.status.setText("待付款");
            }else if("1".equals(pay_status))
            {
                holder.status.setText("已支付");
            }
            if("1".equals(type)){
                holder.companyName.setText(list.get(position).getCompany());
            }else {
                holder.companyName.setText(list.get(position).getConsignee());
            }
            // The count comes from the server's goods_num, not from the size of the goods list.
            // For example, goods_num "3" renders as 共3件商品.
            holder.num.setText("共"+list.get(position).getGoods_num()+"件商品");
            holder.money.setText(list.get(position).getAmount());
            holder.fregiht.setText("(含邮费￥"+list.get(position).getShopping_amount()+")");


            // A new ShopOrderAdapter is built on each getView call over this order's goods list.
            // The field keeps only the most recent one.
            adapter = new ShopOrderAdapter(getActivity(),list.get(position).getGoodList());
            holder.listView.setAdapter(adapter);
            // The nested list is made non-focusable so taps on the row still reach the outer
            // list's item click listener.
            holder.listView.setFocusable(false);
            adapter.notifyDataSetChanged();
            return convertView;
        }
    }
    /**
     * Caches the child views of one order row so getView does not look them up again for recycled
     * rows.
     */
    class ViewHolder{
        ListView listView;
        TextView companyName;
        TextView status;
        TextView num;
        TextView money;
        TextView fregiht;
        RelativeLayout layout;
    }
}
