/*
 * Binds a list of RedPackage entries to rows of the redpacket_item layout, one row per entry. The
 * list arrives through setDataList rather than the constructor, so it must be set before the
 * adapter is attached: getCount reads its size directly. getView inflates a row once, keeps its
 * six text views in a ViewHolder stored as the row's tag, and on every bind fills them from the
 * entry at that position, adding the currency sign and the usage labels around the raw values.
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
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 描述:红包适配类
 */
public class RedPackageListAdapter extends BaseAdapter {
    /**
     * Null until setDataList is called; the adapter reads this same list object on every call.
     */
    private List<RedPackage> list;
    private LayoutInflater inflater;
    BitmapUtils bUtils;


    public RedPackageListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.bUtils = new BitmapUtils(context);

    }

    public void setDataList(List<RedPackage> list) {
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
        // The position doubles as the id, so ids are not stable if entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row to reuse, so the layout is inflated
        // and its views are looked up once and cached in the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.redpacket_item, null);
            holder.mName = (TextView) convertView.findViewById(R.id.name);
            holder.mMoney = (TextView) convertView.findViewById(R.id.money);
            holder.mMinMoney=(TextView)convertView.findViewById(R.id.minMoney);
            holder.mCatName=(TextView)convertView.findViewById(R.id.catName);
            holder.mTime=(TextView)convertView.findViewById(R.id.time);
            holder.mSource=(TextView)convertView.findViewById(R.id.source);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RedPackage info = list.get(position);
        holder.mName.setText(info.getName());
        // Example: a min money of 100 shows as "满100可用", and a money of 10 on the next line shows
        // as "¥10".
        holder.mMinMoney.setText("满" + info.getMin_money()+"可用");
        holder.mMoney.setText("¥" + info.getMoney());
        holder.mSource.setText(info.getSource());
        holder.mCatName.setText(info.getCat_name()+"(限用一张)");
        holder.mTime.setText(info.getExpire_time());

        return convertView;
    }

    private class ViewHolder {
        TextView mName;
        TextView mMoney;
        TextView mMinMoney;
        TextView mCatName;
        TextView mTime;
        TextView mSource;
    }


}
