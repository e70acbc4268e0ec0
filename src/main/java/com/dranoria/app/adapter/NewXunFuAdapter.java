/*
 * Renders payment records as list rows and lets the user finish a pending payment from its row.
 * getView reads the current user through AppUtils.getUserInfo and lays the same row out in one of
 * two ways. A logged-in non-company user sees the record as payer: the amount is prefixed "-" and
 * the counterparty comes from getTo_company. Anyone else sees it as receiver: the amount is
 * prefixed "+" and the counterparty comes from getFrom_truename. A pay tap runs requestData, which
 * shows the shared spinner dialog, posts the row's order number, dismisses the dialog in either
 * callback and reports the outcome through one reused Toast.
 */
package com.dranoria.app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.entity.XunPayInfo;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewXunFuAdapter extends BaseAdapter {
    private Context context;
    private List<XunPayInfo> list;
    /**
     * Holder of the row bound most recently; every getView call reassigns it, so it points at the
     * current row only during that call.
     */
    private ViewHolder holder;
    private int pos;
    private View.OnClickListener listener;
    /**
     * Built on the first request and then reused, so there is at most one spinner dialog per
     * adapter.
     */
    private ProgressDialog dialog;

    /**
     * The list is kept by reference, not copied; a caller that changes it must call
     * notifyDataSetChanged before the rows show the change.
     */
    public NewXunFuAdapter(Context context, List<XunPayInfo> list, FragmentManager fragmentManager, String is_wholesale) {
        this.context = context;
        this.list = list;
        this.fragmentManager = fragmentManager;
        this.is_wholesale = is_wholesale;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Row ids are plain positions, so they do not stay attached to a record when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        pos = position;
        // A null convertView means no recycled row is available, so the layout is inflated, its
        // views are looked up once and cached in the tag; a recycled row reuses that cached
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.xunfu_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.pay_method = (TextView) convertView.findViewById(R.id.pay_method);
            holder.status = (TextView) convertView.findViewById(R.id.pay_status);
            holder.contact = (TextView) convertView.findViewById(R.id.contact);
            holder.fukuan = (TextView) convertView.findViewById(R.id.fukuan);
            holder.detail = (TextView) convertView.findViewById(R.id.pay_detail);
            holder.shuoming = (TextView) convertView.findViewById(R.id.shuoming);
            holder.pay = (Button) convertView.findViewById(R.id.pay);
            holder.content = (TextView) convertView.findViewById(R.id.pay_content);
            holder.statuslayout = (LinearLayout) convertView.findViewById(R.id.statuslayout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.pay_method.setText(list.get(position).getPay_method());
        // The detail view is hidden on every bind, whatever the record holds.
        holder.detail.setVisibility(View.GONE);

        holder.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData(position);
                holder.pay.setVisibility(View.GONE);


            }
        });

        holder.date.setText(list.get(position).getPay_datetime());
        holder.content.setText(list.get(position).getTrade_type());
        // Status text is cleared before the branches because only some statuses set it, and a
        // recycled row would otherwise keep the previous record's text.
        holder.status.setText("");
        UserInfoView info = AppUtils.getUserInfo(context);
        // The payer layout needs a logged-in ("Y") non-company ("N") user; a null info, a
        // logged-out user and a company account all take the receiver branch below.
        if (info != null && info.getIs_Login().equals("Y") && info.getIs_company().equals("N")) {
            holder.money.setText("-" + list.get(position).getOrder_amount());
            holder.fukuan.setText("收" + "  " + "款" + "方：");
            holder.contact.setText(list.get(position).getTo_company());
            holder.title.setText("");
            // Payer defaults: the explanatory text is hidden, the status row shown and the pay
            // button hidden, so a recycled row starts from the same state.
            holder.shuoming.setVisibility(View.GONE);
            holder.statuslayout.setVisibility(View.VISIBLE);
            holder.pay.setVisibility(View.GONE);
            if ("none".equals(list.get(position).getPay_status())) {   //等待：none
                holder.title.setText("支付成功");
            } else if ("create".equals(list.get(position).getPay_status())) {  //已创建未支付：create
                // Only the "create" state shows the pay button here; title, shuoming, statuslayout
                // and pay are reset above before the pay status is applied.
                holder.shuoming.setVisibility(View.VISIBLE);
                holder.statuslayout.setVisibility(View.GONE);
                holder.pay.setVisibility(View.VISIBLE);
            } else if ("lock".equals(list.get(position).getPay_status())) {  //锁定：lock
                holder.title.setText("支付成功");
            } else if ("finish".equals(list.get(position).getPay_status())) {
                holder.title.setText("支付成功");
            }

            // Runs after the pay-status checks, so its titles win. For example, pay status
            // "finish" with order status "cancle" ends with the cancel title, not the success one.
            // "active" keeps whatever the pay status set.
            if ("active".equals(list.get(position).getOrder_status())) {  //交易‘正常’： active
            } else if ("delete".equals(list.get(position).getOrder_status())) {
                holder.title.setText("订单删除");
                holder.status.setText("交易删除");
                holder.shuoming.setVisibility(View.GONE);
            } else if ("cancle".equals(list.get(position).getOrder_status())) {
                holder.title.setText("订单取消");
                holder.status.setText("交易取消");
                holder.shuoming.setVisibility(View.GONE);
            } else if ("finish".equals(list.get(position).getOrder_status())) {
                holder.title.setText("订单完成");
                holder.status.setText("交易完成");
                holder.shuoming.setVisibility(View.GONE);
            }
        } else {
            // Receiver layout: the pay button starts hidden and only the "lock" pay status shows
            // it; "none" leaves the title empty.
            holder.money.setText("+" + list.get(position).getOrder_amount());
            holder.fukuan.setText("付  款  方：");
            holder.contact.setText(list.get(position).getFrom_truename());
            holder.title.setText("");
            holder.pay.setVisibility(View.GONE);
            if ("none".equals(list.get(position).getPay_status())) {   //等待：none
            } else if ("lock".equals(list.get(position).getPay_status())) {  //锁定：lock
                holder.title.setText("支付成功");
                holder.shuoming.setVisibility(View.GONE);
                holder.pay.setVisibility(View.VISIBLE);
            } else if ("finish".equals(list.get(position).getPay_status())) {
                holder.title.setText("支付成功");
                holder.status.setText("资金已进入账户锁定资金，等待用户确认付款");
            }

            if ("active".equals(list.get(position).getOrder_status())) {  //交易‘正常’： active
            } else if ("delete".equals(list.get(position).getOrder_status())) {
                holder.title.setText("订单删除");
                holder.status.setText("交易删除");
                holder.shuoming.setVisibility(View.GONE);
            } else if ("cancle".equals(list.get(position).getOrder_status())) {
                holder.title.setText("订单取消");
                holder.status.setText("交易取消");
                holder.shuoming.setVisibility(View.GONE);
            } else if ("finish".equals(list.get(position).getOrder_status())) {
                holder.title.setText("订单完成");
                holder.status.setText("资金已进入账户");
                holder.shuoming.setVisibility(View.GONE);
            }
        }

        // The listener captures this call's final position, so a recycled row's button acts on the
        // order the row now shows, not the one it was inflated for.
        holder.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData(position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView title, date, money, pay_method, status, contact, fukuan, detail, shuoming, content;
        Button pay;
        LinearLayout statuslayout;
    }

    /**
     * With no network it only shows a toast and sends nothing. Otherwise it posts the order number
     * at pos, with the stored access token in the X-ACCESS-TOKEN header. The dialog is shown
     * before sending, and each callback dismisses it before doing anything else.
     */
    private void requestData(final int pos) {
        if (Utils.getNetState(context) == Constants.NO_NETWORK) {
            toast("没有网络连接");
        } else {
            // 显示loading框
            showHttpLoading();

            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(context));
            params.addBodyParameter("order_no", list.get(pos).getOrder_no());
            HttpUtils http = new HttpUtils();
            // xUtils timeouts are in milliseconds, so the request waits up to 50 seconds.
            http.configTimeout(50000);
            http.send(HttpRequest.HttpMethod.POST,
                    "https://api.store.example/api/xun_pay/finish",
                    params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // The null and isShowing checks skip the dismissal when the dialog was never
                    // created or is already closed.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Log.e("test", responseInfo.result);
                    pullJSON(responseInfo.result);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    toast("您的网络可能有问题， 无法连接网络");
                }
            });
        }
    }

    /**
     * Shows the server's message field whether or not the code, after AppUtils.interceptedStr,
     * equals "00". optString returns "" for a missing key, so a missing message gives an empty
     * toast. A body that is not valid JSON only prints the stack trace, and the user sees no
     * toast.
     */
    private void pullJSON(String paramString) {
        try {
            JSONObject localJSONObject = new JSONObject(paramString);

            String code = localJSONObject.optString("code");
            String message = localJSONObject.optString("message");

            if ("00".equals(AppUtils.interceptedStr(code))) {
                toast(message);
            } else {
                toast(message);
            }

        } catch (JSONException localJSONException) {
            localJSONException.printStackTrace();
        }

    }

    /**
     * Only the first call builds the dialog; later requests show the same instance again.
     */
    public void showHttpLoading() {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求...");
        }
        dialog.show();
    }

    private Toast mToast;
    private String mPendingToastText;

    /**
     * One Toast instance is reused and only its text replaced, so repeated calls update a single
     * toast instead of creating new ones. With a null context the text is only stored in
     * mPendingToastText.
     */
    public void toast(String str) {
        if (context != null) {
            if (mToast == null) {
                mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            }
            mToast.setText(str);
            mToast.show();
        } else {
            mPendingToastText = str;
        }
    }

    private FragmentManager fragmentManager;
    private String is_wholesale;
}
