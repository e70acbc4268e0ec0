/*
 * Binds each Info in the list to a row showing title, creation time, user name, price and message
 * count, plus a dot for unread entries. Row views are inflated once through an inflater taken in
 * the constructor and cached in a ViewHolder tag.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.Info;

import java.util.List;

/**
 * Grabs on the user's own infos: the title or grab message, the grabber, the offered price, the
 * time, and a dot while the grab is unread.
 */
public class RobOrderListAdapter extends BaseAdapter {
	private List<Info> list;
	private LayoutInflater inflater;

	public RobOrderListAdapter(Context context, List<Info> list) {
		this.inflater = LayoutInflater.from(context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rob_order_list_item, null);
			holder = new ViewHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.infoTitle);
			holder.mTime = (TextView) convertView.findViewById(R.id.infoTime);
			holder.mName = (TextView) convertView.findViewById(R.id.grabName);
			holder.mPrice = (TextView) convertView.findViewById(R.id.grabPrice);
			holder.mCount = (TextView) convertView.findViewById(R.id.grabCount);
			// Kept as a plain View because only its visibility changes.
			holder.mUnread = convertView.findViewById(R.id.unreadDot);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten on each bind, so recycled rows carry nothing over.
		Info info = list.get(position);
		holder.mTitle.setText(info.getInfoTitle());
		holder.mTime.setText(info.getInfoCreateTime());
		holder.mName.setText(info.getUsername());
		// The price text is shown as returned, with no currency sign added.
		holder.mPrice.setText(info.getPrice());
		holder.mCount.setText(info.getInfoMessageNums());
		// Only an exact "N" shows the dot. Null or any other value hides it with GONE, which
		// collapses its space.
		holder.mUnread.setVisibility("N".equals(info.getIs_read()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class ViewHolder {
		TextView mTitle;
		TextView mTime;
		TextView mName;
		TextView mPrice;
		TextView mCount;
		View mUnread;
	}
}
