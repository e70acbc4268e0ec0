/*
 * Lists the given BrandStyleInfo items as one title row each in brand_text_item, reusing recycled
 * rows through a ViewHolder kept in the row's tag.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.BrandStyleInfo;

import java.util.List;

/**
 * Car models of one series, by title.
 */
public class BrandStyleAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is stored by reference; changes to it appear after notifyDataSetChanged.
     */
    private List<BrandStyleInfo> list;

    public BrandStyleAdapter(Context context, List<BrandStyleInfo> list) {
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
        // The position stands in as the item id, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only rows with no recycled view are inflated; a reused row gets its holder back from the
        // tag and has its title reset.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.brand_text_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.brand_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(list.get(position).getAc_title());
        return convertView;
    }

    class ViewHolder {
        TextView title;
    }
}
