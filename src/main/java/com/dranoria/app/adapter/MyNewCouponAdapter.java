/*
 * Binds MallOrderCoupon items to list rows using two layouts, picked by each coupon's getStyle()
 * value: style 0 rows carry a check box and style 1 rows show text only. getView reuses recycled
 * rows through a ViewHolder kept in the view's tag. Each bind of a style 0 row installs a click
 * listener that writes the coupon's selected flag and, unless getMay() is 1, reports the coupon to
 * the registered listener. Selection state lives on the caller's coupon objects, which this
 * adapter changes directly.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.MallOrderCoupon;

import java.util.List;

public class MyNewCouponAdapter extends BaseAdapter {
    private List<MallOrderCoupon> mData;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Returned by getViewTypeCount; ListView requires every getItemViewType result to lie in 0 to
     * count-1, so getStyle() must be 0 or 1, matching the two layouts getView can inflate.
     */
    private int count = 2;
    /**
     * May stay null; check box taps then still update the coupon but nobody is told.
     */
    private onContactSelectedChangeListener listener;

    public interface onContactSelectedChangeListener {
        void onContacSelectChanged(MallOrderCoupon mall);
    }

    public void setListener(onContactSelectedChangeListener listener) {
        this.listener = listener;
    }

    public MyNewCouponAdapter(Context context, List<MallOrderCoupon> data) {
        this.mData = data;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Using getStyle() as the view type makes ListView hand getView only rows inflated for the
     * same style, which is why the holder's per-style fields can be used without checks.
     */
    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getStyle();
    }

    @Override
    public int getViewTypeCount() {
        return count;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MallOrderCoupon coupon = mData.get(position);
        int type = getItemViewType(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // 0: usable coupon, 1: unusable coupon
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.my_can_use_coupon_item, null);
                    viewHolder.amount_tv = (TextView) convertView.findViewById(R.id.amount_tv);
                    viewHolder.brim_tv = (TextView) convertView.findViewById(R.id.brim_tv);
                    viewHolder.outdata_datatime = (TextView) convertView.findViewById(R.id.outdata_datatime);
                    viewHolder.store_name = (TextView) convertView.findViewById(R.id.store_name);
                    viewHolder.mall_checkBox_cb = (CheckBox) convertView.findViewById(R.id.mall_checkBox_cb);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.mall_coupon_nouser_item, null);
                    viewHolder.amount_tvs = (TextView) convertView.findViewById(R.id.amount_tv);
                    viewHolder.brim_tvs = (TextView) convertView.findViewById(R.id.brim_tv);
                    viewHolder.outdata_datatimes = (TextView) convertView.findViewById(R.id.outdata_datatime);
                    viewHolder.store_names = (TextView) convertView.findViewById(R.id.store_name);
                    break;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        switch (type) {
            case 0:
                viewHolder.amount_tv.setText(coupon.getAmount());
                viewHolder.brim_tv.setText("满" + coupon.getBrim() + "元可用");
                viewHolder.outdata_datatime.setText(coupon.getOutdated_at());
                viewHolder.store_name.setText(coupon.getCompany());
                // Recomputed on every bind because a recycled row keeps the previous coupon's
                // check state; a selected coupon with getMay() of 1 still shows an empty box.
                if (coupon.isSelected()) {
                    if (coupon.getMay() == 1) {
                        viewHolder.mall_checkBox_cb.setChecked(false);
                    } else {
                        viewHolder.mall_checkBox_cb.setChecked(true);
                    }
                } else {
                    viewHolder.mall_checkBox_cb.setChecked(false);
                }
                // Set anew on each bind so the listener captures the coupon now shown, not the one
                // the recycled row held before.
                viewHolder.mall_checkBox_cb.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // CheckBox toggles before onClick runs, so isChecked() is the new state;
                        // with getMay() of 1 the stored flag is the inverse (tapping an empty box
                        // stores selected=false) and no listener is called, otherwise the flag
                        // follows the box and the listener is told.
                        CheckBox ck = (CheckBox) v;
                        if (coupon.getMay() == 1) {
                            coupon.setSelected(!ck.isChecked());
                        } else {
                            coupon.setSelected(ck.isChecked());
                            if (listener != null) {
                                listener.onContacSelectChanged(coupon);
                            }
                        }

                    }
                });
                break;
            case 1:
                viewHolder.amount_tvs.setText(coupon.getAmount());
                viewHolder.brim_tvs.setText("满" + coupon.getBrim() + "元可用");
                viewHolder.outdata_datatimes.setText(coupon.getOutdated_at());
                viewHolder.store_names.setText(coupon.getCompany());
                break;
        }
        return convertView;
    }

    /**
     * Style 0 rows fill the unsuffixed fields and style 1 rows the fields ending in s; a holder
     * only has the set for its own layout.
     */
    public class ViewHolder {
        TextView amount_t, amount_tv, store_nam, store_name, brim_t, brim_tv, outdata_datatim, outdata_datatime,
                amount_tvs, brim_tvs, outdata_datatimes, store_names;
        CheckBox mall_checkBox_c, mall_checkBox_cb;
    }
}
