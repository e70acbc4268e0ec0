/*
 * Binds each SecondGoodsKind title into a row. The row at the stored position gets orange text on
 * the titlecolor background, and every other row gets dark grey on white. The selection is a plain
 * index, so it stays on the same position even if the list changes.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.SecondGoodsKind;

import java.util.List;

/**
 * Second-level goods categories; the row set by setSelectItemPosition is highlighted.
 */
public class SecondKindAdapter extends BaseAdapter {
    private Context context;
    private List<SecondGoodsKind> list;
    /**
     * Starts at 0, so the first row is highlighted before any call to setSelectItemPosition. An
     * index past the end matches no row.
     */
    private int pos;

    public SecondKindAdapter(Context context, List<SecondGoodsKind> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only stores the index; the caller redraws with notifyDataSetChanged.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.new_kind_item, null);
            holder.kindText = (TextView) convertView.findViewById(R.id.kindtext);
            holder.fenlei = (RelativeLayout) convertView.findViewById(R.id.fenlei);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.kindText.setText(list.get(position).getCat_title());
        // Both text colour and background are set in each branch, because a recycled row may still
        // show the highlight from the position it last held. For example, with pos 2, the view
        // reused from row 2 for row 7 is reset to grey on white.
        if (position == pos) {
            holder.kindText.setTextColor(Color.parseColor("#FF6600"));
            holder.fenlei.setBackgroundResource(R.color.titlecolor);
        } else {
            holder.kindText.setTextColor(Color.parseColor("#333333"));
            holder.fenlei.setBackgroundResource(R.color.white);
        }
        return convertView;
    }

    class ViewHolder {
        TextView kindText;
        RelativeLayout fenlei;
    }
}
