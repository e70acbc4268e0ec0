/*
 * Binds each cart item to a row with a thumbnail, title, price, quantity and four controls. The
 * fragment registers three shared click listeners through addOnClick, subOnClick and SetOnClick.
 * getView attaches them to every row and tags those views with the row index, so one listener can
 * tell rows apart. Delete gets its own listener per row that reports the index to OptionsNotify.
 * Thumbnails are loaded through xUtils BitmapUtils.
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

/**
 * Goods of one shop in the (old) cart. The +, - and select views carry their row position as tag
 * and go to the listeners given by the fragment; delete goes to OptionsNotify.
 */
public class CardAdapter extends BaseAdapter {
    private Context context;
    private List<CardInfo> list;
    private OptionsNotify optionsNotify;
    private View.OnClickListener addListener;
    private View.OnClickListener subListener;
    private View.OnClickListener selectListener;
    /**
     * Created once in the constructor and reused for every row's thumbnail.
     */
    private BitmapUtils bitmapUtils;

    public CardAdapter(Context context, List<CardInfo> list, OptionsNotify optionsNotify) {
        this.context = context;
        this.list = list;
        this.optionsNotify = optionsNotify;
        bitmapUtils = new BitmapUtils(context);
    }

    /**
     * Only stores the listener; rows bound before this call keep the listener they were given, so
     * set all three before the list is first shown or call notifyDataSetChanged afterwards.
     */
    public void addOnClick(View.OnClickListener listener) {
        addListener = listener;
    }

    public void subOnClick(View.OnClickListener listener) {
        subListener = listener;
    }

    public void SetOnClick(View.OnClickListener listener) {
        selectListener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shopcar_goods_item, null);
            holder.selecticon = (ImageView) convertView.findViewById(R.id.selecticon);
            holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.sub = (TextView) convertView.findViewById(R.id.sub);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.add = (TextView) convertView.findViewById(R.id.add);
            holder.delete = (TextView) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CardInfo info = list.get(position);
        bitmapUtils.display(holder.thumb, info.getThumb());
        holder.title.setText(info.getGoods_title());
        // The price gets a leading yuan sign, so a single price of 12.5 shows as ￥12.5.
        holder.price.setText("￥" + info.getSingle_price());
        holder.num.setText(info.getGoods_num());
        // The tag holds the row index, not the item, so a handler reads (Integer) v.getTag() and
        // looks the item up in the same list; after an item is removed the list must be redrawn
        // before the next tap, or the tags point at shifted rows.
        holder.selecticon.setTag(position);
        holder.sub.setTag(position);
        holder.add.setTag(position);
        holder.selecticon.setOnClickListener(selectListener);
        holder.sub.setOnClickListener(subListener);
        holder.add.setOnClickListener(addListener);
        // A new listener is created on each bind so it captures this call's final position; the
        // delete view gets no tag.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsNotify.onDeleteClick(position);
            }
        });
        return convertView;
    }

    public interface OptionsNotify {
        void onDeleteClick(int pos);
    }

    class ViewHolder {
        ImageView selecticon;
        ImageView thumb;
        TextView title;
        TextView price;
        TextView sub;
        TextView num;
        TextView add;
        TextView delete;
    }
}
