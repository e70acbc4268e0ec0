/*
 * Shows each BrandInfoNew as a row with a logo loaded by BitmapUtils and a name. A letter header
 * is shown only when the row's getAlpha letter differs from the previous row's, so the caller must
 * sort the list by letter for each letter to appear once. Rows are recycled through a ViewHolder,
 * so each call sets every view's state again.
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
import com.dranoria.app.entity.BrandInfoNew;
import com.dranoria.app.utils.StringUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * A-Z car brand list (sorted by letter by the caller): logo and name, with the letter shown above
 * the first brand of each letter.
 */
public class BrandSelectorAdapter extends BaseAdapter {
    private Context context;
    private List<BrandInfoNew> list;
    /**
     * One BitmapUtils per adapter loads every row's logo from getThumb into its ImageView.
     */
    private BitmapUtils bitmapUtils;

    public BrandSelectorAdapter(Context context, List<BrandInfoNew> list) {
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
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.brand_selector_item, null);
            holder.letter = (TextView) convertView.findViewById(R.id.letter);
            holder.logo = (ImageView) convertView.findViewById(R.id.brand_logo);
            holder.name = (TextView) convertView.findViewById(R.id.brand_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BrandInfoNew info = list.get(position);
        String current = StringUtils.getAlpha(info.getLetter());
        // Row 0 is compared with a single space, so it shows its header unless getAlpha itself
        // returns that space. Example: letters A, A, B show headers on rows 0 and 2 only.
        String previous = position > 0 ? StringUtils.getAlpha(list.get(position - 1).getLetter()) : " ";
        if (current.equals(previous)) {
            // Visibility is set on both branches because a recycled row may still carry the state
            // of its previous position.
            holder.letter.setVisibility(View.GONE);
        } else {
            holder.letter.setVisibility(View.VISIBLE);
            holder.letter.setText(current);
        }
        bitmapUtils.display(holder.logo, info.getThumb());
        holder.name.setText(info.getAc_title());
        return convertView;
    }

    class ViewHolder {
        TextView letter;
        ImageView logo;
        TextView name;
    }
}
