/*
 * Binds each property name to a row and marks one row, chosen by a stored index, with orange text
 * and a visible arrow. The other rows stay dark and have their arrow removed.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.PropertyInfo;

import java.util.List;

/**
 * Publish categories/properties by name; the selected row is orange with its arrow shown.
 */
public class KindAdapter extends BaseAdapter {
    private Context context;
    private List<PropertyInfo> list;
    /**
     * Defaults to 0, so the first row is marked before any selection is made; an index outside the
     * list marks no row.
     */
    private int pos;

    public KindAdapter(Context context, List<PropertyInfo> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Stores the index only; rows update after the caller calls notifyDataSetChanged.
     */
    public void setSelectItemPosition(int pos) {
        this.pos = pos;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.a_publishkind_item, null);
            holder.kindText = (TextView) convertView.findViewById(R.id.kindtext);
            holder.go = (ImageView) convertView.findViewById(R.id.go);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.kindText.setText(list.get(position).getProp_name());
        // Arrow visibility and colour are both set in each branch, so a recycled row drops the
        // mark of its previous item. With pos 3, row 3 shows the arrow in #FF6600, while rows 0 to
        // 2 hide it and use #333333.
        if (position == pos) {
            holder.go.setVisibility(View.VISIBLE);
            holder.kindText.setTextColor(Color.parseColor("#FF6600"));
        } else {
            holder.go.setVisibility(View.GONE);
            holder.kindText.setTextColor(Color.parseColor("#333333"));
        }
        return convertView;
    }

    class ViewHolder {
        TextView kindText;
        ImageView go;
    }
}
