/*
 * Shows order line items from a list of CardInfo. Each row has a thumbnail, title, spec, quantity
 * prefixed "x" and unit price prefixed "￥". A single BitmapUtils, made in the constructor, loads
 * every row's thumbnail, and a placeholder drawable is used for rows that have no thumbnail URL.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.CardInfo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private Context context;
    private List<CardInfo> list;

    public OrderAdapter(Context context, List<CardInfo> list) {
        this.context = context;
        this.list = list;
        bitmapUtils = new BitmapUtils(context);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.create_order_list_item, null);
            holder = new ViewHolder();
            holder.companyLogo_iv = (ImageView) convertView
                    .findViewById(R.id.companyLogo_iv);
            holder.shopname_tv = (TextView) convertView
                    .findViewById(R.id.shopname_tv);
            holder.shopDetail_tv = (TextView) convertView
                    .findViewById(R.id.shopDetail_tv);
            holder.allmoney_tv = (TextView) convertView
                    .findViewById(R.id.allmoney_tv);
            holder.num_tv = (TextView) convertView.findViewById(R.id.num_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.num_tv.setText("x" + list.get(position).getGoods_num());
        holder.shopname_tv.setText(list.get(position).getGoods_title());
        // A spec of null, "" or "0" shows as blank text; for example a spec value "0" gives an
        // empty detail line, not the digit. The else branch also clears text left behind by a
        // recycled row.
        if (list.get(position).getGoods_spec_val() != null
                && !"".equals(list.get(position).getGoods_spec_val())
                && !"0".equals(list.get(position).getGoods_spec_val())) {
            holder.shopDetail_tv.setText(list.get(position).getGoods_spec_val());
        } else {
            holder.shopDetail_tv.setText("");
        }

        // The loading placeholder is set on the shared BitmapUtils on each bind, before display is
        // called.
        bitmapUtils.configDefaultLoadingImage(R.drawable.moren);
        // With no thumb URL no load starts and the placeholder is set directly, which also
        // replaces whatever image a recycled row was showing.
        if (list.get(position).getThumb() != null && !"".equals(list.get(position).getThumb())) {
            bitmapUtils.display(holder.companyLogo_iv, list.get(position).getThumb());
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.moren);
        } else {
            holder.companyLogo_iv.setImageResource(R.drawable.moren);
        }
        // Shows getSingle_price, the per-unit value, after the yuan sign; the quantity is shown on
        // its own line above.
        holder.allmoney_tv.setText("￥" + list.get(position).getSingle_price());
        return convertView;
    }

    class ViewHolder {
        ImageView companyLogo_iv;
        TextView shopname_tv;
        TextView shopDetail_tv;
        TextView allmoney_tv;
        TextView num_tv;
    }

    /**
     * One loader per adapter, shared by all rows.
     */
    private final BitmapUtils bitmapUtils;
}
