/*
 * Binds each GoodsINfo item of one order to a row with title, spec, prices, quantity, thumbnail
 * and a complaint area whose state depends on the constructor's type and tag strings and the
 * item's status. Complaint button taps are handed to the Notify callback with the row position.
 * Cancel button taps post a cancel-complaint request for that row's goods under the adapter's
 * single order_id, and taps on the goods area open GoodsDescirptionActivity. A successful cancel
 * sets the item's status to "2" in the shared list and calls notifyDataSetChanged so the row is
 * bound again.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.activity.GoodsDescirptionActivity;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.GoodsINfo;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter extends BaseAdapter {
    /**
     * Holds the holder of the row bound last, not of any given row.
     */
    private ViewHolder holder;
    private BitmapUtils bitmapUtils;
    private List<GoodsINfo> list;
    private Context context;
    private String type, tag, index, order_id;
    private Notify mOptionsNotify;
    private UserInfoView userInfoView;

    /**
     * Implemented by the caller; onCancle receives the position of the row whose complaint button
     * was tapped.
     */
    public interface Notify {
        public void onCancle(int pos);
    }

    /**
     * type and tag choose how complaint state is shown, and order_id goes with every cancel
     * request, so one adapter serves the goods of one order; user info is read once here, so later
     * changes are not seen by row taps.
     */
    public MyOrderAdapter(Context context, List<GoodsINfo> list, String type, String tag, String index, String order_id, Notify mos) {

        this.context = context;
        this.list = list;
        this.type = type;
        this.tag = tag;
        this.index = index;
        this.order_id = order_id;
        this.mOptionsNotify = mos;
        bitmapUtils = new BitmapUtils(context);
        userInfoView = AppUtils.getUserInfo(context);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are looked up only for a fresh row; a recycled row reuses the holder from its tag,
        // and the values below are reassigned for the new position.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shoporder_list_item, null);
            holder = new ViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.companyLogo_iv);
            holder.name = (TextView) convertView.findViewById(R.id.shopname_tv);
            holder.detail = (TextView) convertView.findViewById(R.id.shopDetail_tv);
            holder.money = (TextView) convertView.findViewById(R.id.allmoney_tv);
            holder.maketMoney = (TextView) convertView.findViewById(R.id.singleMoney_tv);
            holder.num = (TextView) convertView.findViewById(R.id.num_tv);
            holder.companitLayout = (RelativeLayout) convertView.findViewById(R.id.compaintLayout);
            holder.uncompanitLayout = (RelativeLayout) convertView.findViewById(R.id.uncompaintLayout);
            holder.complaint = (TextView) convertView.findViewById(R.id.complaint);
            holder.uncomplaint = (TextView) convertView.findViewById(R.id.cancleComplaint);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.Goods_RelLay = (RelativeLayout) convertView.findViewById(R.id.Goods_RelLay);
            holder.shopDetail_specil_tv = (TextView) convertView.findViewById(R.id.shopDetail_specil_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        /**
         * 设置价格
         */
        holder.money.setText("￥"+list.get(position).getSingle_price());
        // A non-empty market price is shown as given; otherwise one is derived from
        // getSingle_price(), which must then parse as a number.
        if (null != list.get(position).getMarket_price() && !"".equals(list.get(position).getMarket_price())) {
            holder.maketMoney.setText(list.get(position).getMarket_price());
        } else {
            Double money = Double.valueOf(list.get(position).getSingle_price());
            // The cast truncates before the integer division by 100, so only whole units remain: a
            // single price of 100 gives 103.0, then 10300, then 103, shown as ￥103.00.
            holder.maketMoney.setText( "￥"+(int) ((money + (money * 0.03)) * 100)/100+".00");
        }
        if (list.get(position).getCar_special() != null && !"".equals(list.get(position).getCar_special())) {
            holder.shopDetail_specil_tv.setText(list.get(position).getCar_special());
        } else {
            holder.shopDetail_specil_tv.setText("");
        }
        // With tag "4" or "1", an empty status shows the complaint layout, statuses "0" to "3" set
        // the cancel layout and its text, and only status "0" keeps the cancel button visible.
        if ("1".equals(type)) {
            if ("4".equals(tag) || "1".equals(tag)) {
                String status = list.get(position).getStatus();
                if (null == status || "".equals(status)) {
                    holder.companitLayout.setVisibility(View.VISIBLE);
                    holder.uncompanitLayout.setVisibility(View.GONE);
                } else {
                    holder.complaint.setVisibility(View.VISIBLE);//status 0 等待审核 1 处理中，客服介入 2 初始不显示任何内容  3 处理完成
                    if ("0".equals(status)) {
                        holder.companitLayout.setVisibility(View.GONE);
                        holder.uncompanitLayout.setVisibility(View.VISIBLE);
                        holder.uncomplaint.setVisibility(View.VISIBLE);
                        holder.status.setText("等待审核");
                    } else if ("1".equals(status)) {
                        holder.companitLayout.setVisibility(View.GONE);
                        holder.uncompanitLayout.setVisibility(View.VISIBLE);
                        holder.status.setText("处理中，客服介入");
                        holder.uncomplaint.setVisibility(View.GONE);
                    } else if ("2".equals(status)) {
                        holder.companitLayout.setVisibility(View.GONE);
                        holder.uncompanitLayout.setVisibility(View.GONE);
                    } else if ("3".equals(status)) {
                        holder.companitLayout.setVisibility(View.GONE);
                        holder.uncompanitLayout.setVisibility(View.VISIBLE);
                        holder.uncomplaint.setVisibility(View.GONE);
                        holder.status.setText("处理完成");
                    }

                }
            } else {
                holder.complaint.setVisibility(View.GONE);
            }
            // This check decides the complaint button for every type "1" row, overriding what was
            // set above: it is hidden when pay status is "0", shipping type is empty or flag is
            // "2".
            if ("0".equals(list.get(position).getPay_status()) || "".equals(list.get(position).getShipping_type()) || "2".equals(list.get(position).getFlag())) {

                holder.complaint.setVisibility(View.GONE);
            } else {
                holder.complaint.setVisibility(View.VISIBLE);
            }
        } else {
            // Other types never show the complaint layout or cancel button; statuses "0" to "3"
            // only show a message in the cancel layout, and empty or unlisted statuses hide both
            // layouts.
            String status = list.get(position).getStatus();
            if (null == status || "".equals(status)) {
                holder.companitLayout.setVisibility(View.GONE);
                holder.uncompanitLayout.setVisibility(View.GONE);
            } else {//status 0 待审核 1 处理中，客服介入 2 投诉已取消 3 处理完成
                if ("0".equals(status)) {

                    holder.companitLayout.setVisibility(View.GONE);
                    holder.uncompanitLayout.setVisibility(View.VISIBLE);
                    holder.status.setText("订单被投诉，等待审核");
                    holder.uncomplaint.setVisibility(View.GONE);
                } else if ("1".equals(status)) {

                    holder.companitLayout.setVisibility(View.GONE);
                    holder.uncompanitLayout.setVisibility(View.VISIBLE);
                    holder.status.setText("处理中，客服介入");
                    holder.uncomplaint.setVisibility(View.GONE);
                } else if ("2".equals(status)) {

                    holder.companitLayout.setVisibility(View.GONE);
                    holder.uncompanitLayout.setVisibility(View.VISIBLE);
                    holder.uncomplaint.setVisibility(View.GONE);
                    holder.status.setText("订单投诉已被取消");
                } else if("3".equals(status)) {
                    holder.companitLayout.setVisibility(View.GONE);
                    holder.uncompanitLayout.setVisibility(View.VISIBLE);
                    holder.uncomplaint.setVisibility(View.GONE);
                    holder.uncomplaint.setVisibility(View.GONE);
                    holder.status.setText("处理完成");
                }else{
                    holder.companitLayout.setVisibility(View.GONE);
                    holder.uncompanitLayout.setVisibility(View.GONE);
                }
            }

        }
        // A listener per bind carries the current position, since the same view may later show
        // another row.
        holder.complaint.setOnClickListener(new MyInfoOnClickListener(position));
        holder.name.setText(list.get(position).getGoods_title());
        // The spec line stays blank when the value is null, empty or "0".
        if (list.get(position).getGoods_spec_val() != null && !"".equals(list.get(position).getGoods_spec_val()) && !"0".equals(list.get(position).getGoods_spec_val())) {
            holder.detail.setText("规格：" + list.get(position).getGoods_spec_val());
        } else {
            holder.detail.setText("");
        }
        bitmapUtils.configDefaultLoadingImage(R.drawable.moren);
        // A row with no thumbnail URL gets the placeholder image directly instead of starting a
        // load.
        if (list.get(position).getGoods_thumb() != null && !"".equals(list.get(position).getGoods_thumb())) {
            bitmapUtils.display(holder.logo, list.get(position).getGoods_thumb());
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.moren);
        } else {
            holder.logo.setImageResource(R.drawable.moren);
        }
        holder.num.setText("x" + list.get(position).getNumber());
        // Cancel taps go straight to the server request; unlike the complaint button they do not
        // pass through Notify.
        holder.uncomplaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestCompalint(position);
            }
        });
        holder.Goods_RelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsDescirptionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("goods_id", list.get(position).getGoods_id());
                // channel is "1" when getIs_company() is "Y" and "2" otherwise; equals is called
                // on that value, so it must not be null.
                if (userInfoView.getIs_company().equals("Y")) {
                    bundle.putString("channel", "1");
                } else {
                    bundle.putString("channel", "2");
                }
                bundle.putString("tag", "detail");
                bundle.putString("company_id", list.get(position).getSeller_id());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView logo;
        RelativeLayout layout, companitLayout, uncompanitLayout, Goods_RelLay;
        TextView name, detail, money, maketMoney, num, complaint, uncomplaint, status, shopDetail_specil_tv;
    }

    /**
     * Keeps the position of the row it was made for; it is attached only to the complaint view,
     * found by R.id.complaint, so the switch always reaches onCancle.
     */
    private class MyInfoOnClickListener implements View.OnClickListener {
        private int pos;

        public MyInfoOnClickListener(int pos) {
            this.pos = pos;

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.complaint:
                    mOptionsNotify.onCancle(pos);
                    break;
            }

        }
    }

    /**
     * 取消投诉
     *
     * @param pos
     */

    private void requestCompalint(final int pos) {
        // With no network only a toast is shown and nothing is sent.
        if (Utils.getNetState(context) == Constants.NO_NETWORK) {
            Toast.makeText(context, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            // The request carries the stored access token as a header, plus the adapter's order_id
            // and the tapped row's goods_id as body fields.
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(context));
            params.addBodyParameter("order_id", order_id);
            params.addBodyParameter("goods_id", list.get(pos).getGoods_id());
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/api/mall_order/cancel_complaint", params, new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            Toast.makeText(context, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> result) {

                            // pos is the index taken at tap time and picks the item to update, so
                            // the list must keep its order until the response arrives.
                            pullComplaintJSON(result.result, pos);
                        }
                    }

            );
        }

    }

    /**
     * optString yields an empty string for a missing key, so a response without code takes the
     * else branch and toasts whatever message holds, possibly empty.
     */
    private void pullComplaintJSON(final String json, int pos) {
        try {
            JSONObject object = new JSONObject(json);
            // The row at pos hides its complaint layouts when rebound with status "2".
            String code = object.optString("code");
            String message = object.optString("message");
            // Only this code counts as success; with status "2", type "1" rows under other tags
            // hide nothing new, and rows of other types show the cancelled message instead.
            if ("1020314".equals(code)) {
                list.get(pos).setStatus("2");
                notifyDataSetChanged();

                Toast.makeText(context,  message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context,  message, Toast.LENGTH_SHORT).show();
            }


        } catch (JSONException e) {
            // A body that is not valid JSON is only printed, and the user sees no toast.
            e.printStackTrace();
        }

    }
}
