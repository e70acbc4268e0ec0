/*
 * Lists RedPackage entries as rows showing name, amount with a yuan sign, minimum spend and expiry
 * time. The constructor sets only the mode. The list arrives through setDataList, which must run
 * before the adapter is attached, because getCount reads list.size(). The mode is checked on every
 * bind, so changing it through setDataList and redrawing switches the selection mark on all rows
 * at once.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.RedPackage;

import java.util.List;

/**
 * Red packages offered when paying an order. Mode "canUse" rows have a selection mark
 * (R.id.selected, set by the caller on tap); "unuse" rows do not.
 */
public class OrderRedPackageListAdapter extends BaseAdapter {
    private Context context;
    private String mode;
    /**
     * Null until setDataList is called.
     */
    private List<RedPackage> list;

    public OrderRedPackageListAdapter(Context context, String mode) {
        this.context = context;
        this.mode = mode;
    }

    /**
     * Keeps the list by reference; the caller fills it later and calls notifyDataSetChanged.
     */
    public void setDataList(List<RedPackage> list, String mode) {
        this.list = list;
        this.mode = mode;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.order_redpacket_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.minMoney = (TextView) convertView.findViewById(R.id.minMoney);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.selected = (TextView) convertView.findViewById(R.id.selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RedPackage info = list.get(position);
        holder.name.setText(info.getName());
        // The amount is concatenated as returned, so its formatting is whatever the entity holds.
        holder.money.setText("¥" + info.getMoney());
        // Reads as "usable from a spend of N"; for example, min_money 50 gives 满50可用.
        holder.minMoney.setText("满" + info.getMin_money() + "可用");
        holder.time.setText(info.getExpire_time());
        // Exact, case-sensitive match. Any other mode, null included, hides the mark with GONE, so
        // it takes no space.
        holder.selected.setVisibility("canUse".equals(mode) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView money;
        TextView minMoney;
        TextView time;
        TextView selected;
    }
}
