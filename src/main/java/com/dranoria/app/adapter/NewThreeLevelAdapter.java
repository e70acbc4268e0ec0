/*
 * Fills a grid with one cell per NewThirdGoodsKind. Each cell gets its icon, loaded asynchronously
 * through xUtils BitmapUtils, and its category title. Cell views are inflated once and cached in a
 * ViewHolder tag for reuse.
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
import com.dranoria.app.entity.NewThirdGoodsKind;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Third-level category grid under a second-level title: icon and title per cell.
 */
public class NewThreeLevelAdapter extends BaseAdapter {
    private Context context;
    private List<NewThirdGoodsKind> list;
    private BitmapUtils bitmapUtils;

    public NewThreeLevelAdapter(Context context, List<NewThirdGoodsKind> list) {
        this.context = context;
        this.list = list;
        // One BitmapUtils per adapter, shared by every cell, so loaded bitmaps are cached across
        // binds.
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
        // convertView is null only for a cell the grid has not built yet; otherwise the holder
        // comes from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.category_grid_item, null);
            holder.thumb = (ImageView) convertView.findViewById(R.id.category_thumb);
            holder.title = (TextView) convertView.findViewById(R.id.category_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewThirdGoodsKind info = list.get(position);
        // Runs on every bind, recycled cells included, so a reused ImageView is pointed at this
        // item's URL instead of keeping the previous cell's picture.
        bitmapUtils.display(holder.thumb, info.getThumb());
        holder.title.setText(info.getCat_title());
        return convertView;
    }

    class ViewHolder {
        ImageView thumb;
        TextView title;
    }
}
