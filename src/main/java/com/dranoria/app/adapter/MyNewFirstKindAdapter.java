/*
 * Shows NewFirstGoodsKind titles as a list in which the row at one stored position gets a
 * highlight text color and background while all other rows get the plain style.
 */
package com.dranoria.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.NewFirstGoodsKind;

import java.util.List;

public class MyNewFirstKindAdapter extends BaseAdapter {
    private Context context;
    private List<NewFirstGoodsKind> list;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectItemPosition is called.
     */
    private int pos;

    public MyNewFirstKindAdapter(Context context, List<NewFirstGoodsKind> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only stores the index; rows reflect it when getView next runs, for example after
     * notifyDataSetChanged.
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

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.new_kind_item, null);
            holder.kindText = (TextView) convertView.findViewById(R.id.kindtext);
            holder.fenlei = (RelativeLayout) convertView.findViewById(R.id.fenlei);
            convertView.setTag(holder);
        } else {
            holder = (MyNewFirstKindAdapter.ViewHolder) convertView.getTag();
        }
        holder.kindText.setText(list.get(position).getCat_title());
        // Both branches set color and background, because a recycled row that was highlighted
        // would otherwise keep that look.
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
