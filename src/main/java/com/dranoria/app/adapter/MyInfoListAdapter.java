/*
 * Lists the user's info items, each with a title, a creation time and action controls. Taps on the
 * delete, refresh and publish areas are forwarded with the row position to OptionsNotify, which
 * performs the action. Whether the multi-city icon and publish control show, and which publish
 * image appears, depends on the item's multi-city flags and the adapter-wide status.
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
import com.dranoria.app.entity.Info;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class MyInfoListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Info> list;
    private BitmapUtils bUtils;
    private OptionsNotify mOptionsNotify;
    /**
     * Fixed for the adapter's life. Only "3" leaves the publish control visible.
     */
    private String status;
    public MyInfoListAdapter(Context context, List<Info> list, OptionsNotify mOptionsNotify, String status) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        bUtils = new BitmapUtils(context);
        this.status = status;
        this.mOptionsNotify = mOptionsNotify;
    }

    /**
     * Each callback receives the row position in list, so the owner resolves the item itself.
     */
    public static interface OptionsNotify {
        void onDeleteClick(int position);

        void onUpdateClick(int position);
        
        void onpublishClick(int position);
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
            convertView = inflater.inflate(R.layout.fragment_my_info_list_item, null);
            holder = new ViewHolder();
            holder.mInfoTitle = (TextView) convertView.findViewById(R.id.infoTitle);
            holder.mInfoTime = (TextView) convertView.findViewById(R.id.infoTime);
            holder.mInfoDelete = (TextView) convertView.findViewById(R.id.infoDelete);
            holder.mInfoUpdate = (TextView) convertView.findViewById(R.id.infoUpdate);
            holder.mInfoDeleteIcon = (ImageView) convertView.findViewById(R.id.infoDeleteIcon);
            holder.mInfoUpdateIcon = (ImageView) convertView.findViewById(R.id.infoUpdateIcon);
            holder.flush = (TextView) convertView.findViewById(R.id.infofulsh);
            holder.refreshlayout = (View) convertView.findViewById(R.id.refreshLayout);
            holder.deletelayout = (View) convertView.findViewById(R.id.deletelayout);
            holder.mutipublish = (TextView) convertView.findViewById(R.id.infopublish);
            holder.mutipublishView = (View) convertView.findViewById(R.id.publishLayout);
            holder.publish=(ImageView) convertView.findViewById(R.id.publish);
            holder.icon=(ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Info info = list.get(position);
        holder.mInfoTitle.setText(info.getInfoTitle());
        holder.mInfoTime.setText(info.getInfoCreateTime());
        // New listeners on every bind carry the current position, so a recycled row reports its
        // new position instead of the old one.
        holder.deletelayout.setOnClickListener(new MyInfoOnClickListener(position));
        holder.mInfoDeleteIcon.setOnClickListener(new MyInfoOnClickListener(position));
        holder.refreshlayout.setOnClickListener(new MyInfoOnClickListener(position));
        holder.mutipublishView.setOnClickListener(new MyInfoOnClickListener(position));
        // An item already multi-city shows the icon and hides the publish control. Otherwise
        // allow_multi_city "Y" picks one image and any other value picks the other.
        if ("Y".equals(info.getIs_multi_city())) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.mutipublishView.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.GONE);
            if ("Y".equals(info.getAllow_multi_city())) {
                holder.mutipublishView.setVisibility(View.VISIBLE);
                holder.publish.setImageResource(R.drawable.tuiguang);
            } else {
                holder.mutipublishView.setVisibility(View.VISIBLE);
                holder.publish.setImageResource(R.drawable.nopublish);
            }
            
        }
        // Runs last, so it overrides the publish visibility set above. The item flags then decide
        // only the icon and the publish image.
        if("3".equals(status)){
        	holder.mutipublishView.setVisibility(View.VISIBLE);
        }else{
        	holder.mutipublishView.setVisibility(View.GONE);
        }
        
        return convertView;
    }

    private class ViewHolder {
        View refreshlayout, deletelayout, mutipublishView;
        TextView mInfoTitle, mInfoTime, mInfoDelete, mInfoUpdate, flush, mutipublish;
        ImageView mInfoDeleteIcon, mInfoUpdateIcon, publish,icon;
    }

    /**
     * Holds one row position and routes a tap by the tapped view's id. Both the delete area and
     * the delete icon call onDeleteClick.
     */
    private class MyInfoOnClickListener implements View.OnClickListener {
        private int pos;

        public MyInfoOnClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // Ids not listed here are ignored. Only the four views given this listener in getView
            // can reach it.
            switch (v.getId()) {
                case R.id.deletelayout:
                    mOptionsNotify.onDeleteClick(pos);
                    break;
                case R.id.infoDeleteIcon:
                    mOptionsNotify.onDeleteClick(pos);
                    break;
                case R.id.refreshLayout:
                    mOptionsNotify.onUpdateClick(pos);
                    break;
                case R.id.publishLayout:
                    mOptionsNotify.onpublishClick(pos);
                    break;
                default:
                    break;
            }
        }
    }
}
