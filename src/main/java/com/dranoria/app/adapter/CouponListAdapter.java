/*
 * Binds each entry to a row of three text views, which are looked up once per inflated row and
 * cached in the tag.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.CouponInfo;

import java.util.List;

/**
 * Account log rows (cash coupon or money): reason, time and amount.
 */
public class CouponListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference; getCount and getView read it on every call, so the caller edits it and
     * then notifies the adapter.
     */
    private List<CouponInfo> list;

    public CouponListAdapter(Context context, List<CouponInfo> list) {
        this.context = context;
        this.list = list;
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
        // The position serves as the id, so ids change when items are inserted or removed above a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.coupon_list_item, null);
            holder.reason = (TextView) convertView.findViewById(R.id.reason);
            holder.addtime = (TextView) convertView.findViewById(R.id.addtime);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each bind overwrites all three texts so a reused row keeps nothing from its last item;
        // an index beyond the list throws from List.get.
        CouponInfo info = list.get(position);
        holder.reason.setText(info.getReason());
        holder.addtime.setText(info.getAddtime());
        holder.amount.setText(info.getAmount());
        return convertView;
    }

    class ViewHolder {
        TextView reason;
        TextView addtime;
        TextView amount;
    }
}
