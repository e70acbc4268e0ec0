/*
 * Shows one region's cities as checkboxes and keeps a comma-terminated string of the checked city
 * ids. On each check change it sends the whole string to the owner through Notify.onRequestClick.
 * Before attaching the listener, each bind lets the owner set the checkbox through onCancleClick.
 * setDataList must be called before the grid asks for its count.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dranoria.app.R;
import com.dranoria.app.entity.CountryInfo;

import java.util.List;

public class MyGirdViewAdapter extends BaseAdapter {
    List<CountryInfo> list;
    /**
     * Checked ids in check order, each followed by a comma, for example "12,34,". It is kept for
     * the life of this adapter only.
     */
    StringBuffer sb = new StringBuffer();
    int f;
    private Context context;
    private Notify notify;
    private boolean isfirst;

    public MyGirdViewAdapter(Context context, Notify notify) {
        this.notify = notify;
        this.context = context;
    }

    /**
     * Must be set before the adapter is attached, because getCount reads list directly.
     */
    public void setDataList(List<CountryInfo> list) {
        this.list = list;
    }
    public void setFirst(boolean isfirst){
        this.isfirst=isfirst;
    }
    
    /**
     * onRequestClick receives the full current id string, empty when nothing is checked.
     * onCancleClick receives a checkbox with no listener attached.
     */
    public static interface Notify {
        void onRequestClick(String cityIds);

        void onCancleClick(CheckBox checkBox);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.city_gridview_item, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CountryInfo info = list.get(position);
        holder.checkBox.setText(info.getCity_title());
        // Lets the owner set the checkbox before the listener is attached, so this change fires no
        // callback; a recycled view's old listener is cleared first.
        holder.checkBox.setOnCheckedChangeListener(null);
        notify.onCancleClick(holder.checkBox);
        final ViewHolder holder1 = holder;
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                holder1.checkBox.setTag(position);
                if (isChecked) {
                    String s = info.getCity_id();
                    sb.append(s + ",");
                    notify.onRequestClick(sb.toString());
                } else {
                    // Unchecking cuts the unchecked city's own entry, e.g. unchecking 34 turns
                    // "12,34," into "12,".
                    String s = info.getCity_id() + ",";
                    // The leading comma makes a match start at an id boundary, so unchecking 4 in
                    // "14,4," matches ",4," at index 3 rather than inside 14. That index is also
                    // where "4," starts in sb, giving "14,".
                    int i = ("," + sb.toString()).indexOf("," + s);
                    if (i >= 0) {
                        sb.delete(i, i + s.length());
                    }
                    notify.onRequestClick(sb.toString());
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        CheckBox checkBox;
    }
}
