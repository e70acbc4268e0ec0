/*
 * Binds each PropInfo to a two-column row of property name and value. Row views are inflated once
 * and kept in a ViewHolder tag, so recycled rows only get their texts replaced.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.PropInfo;

import java.util.List;

/**
 * Parameter list of a goods: one row per property, name and value.
 */
public class PropAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference; changes to the caller's list appear after notifyDataSetChanged.
     */
    private List<PropInfo> list;

    public PropAdapter(Context context, List<PropInfo> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row; otherwise the holder stored by setTag below is
        // reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.prop_list_item, null);
            holder.propName = (TextView) convertView.findViewById(R.id.prop_name);
            holder.propValue = (TextView) convertView.findViewById(R.id.prop_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PropInfo info = list.get(position);
        // Both texts are set on every bind, overwriting whatever a recycled row showed.
        holder.propName.setText(info.getProp_name());
        holder.propValue.setText(info.getProp_value());
        return convertView;
    }

    class ViewHolder {
        TextView propName;
        TextView propValue;
    }
}
