/*
 * Binds each message record to a row of title, time and content text views, keeping the looked-up
 * views in a holder on the row's tag so recycled rows skip findViewById.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.RobMessageInfo;

import java.util.List;

/**
 * A company's grabs or orders: the info title, the time and the message or note.
 */
public class EnRobOrderListAdapter extends BaseAdapter {
	private List<RobMessageInfo> list;
	/**
	 * Built once from the context in the constructor and reused for every row.
	 */
	private LayoutInflater inflater;

	public EnRobOrderListAdapter(Context context, List<RobMessageInfo> list) {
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
			// Inflated without a parent, so the layout parameters on the item XML's root are not
			// applied.
			convertView = inflater.inflate(R.layout.en_rob_order_list_item, null);
			holder = new ViewHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.robTitle);
			holder.mTime = (TextView) convertView.findViewById(R.id.robTime);
			holder.mContent = (TextView) convertView.findViewById(R.id.robContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three texts are reset on every bind; otherwise a recycled row would show the
		// previous message.
		RobMessageInfo info = list.get(position);
		holder.mTitle.setText(info.getItemTitle());
		holder.mTime.setText(info.getAddTime());
		holder.mContent.setText(info.getMessContent());
		return convertView;
	}

	private class ViewHolder {
		TextView mTitle;
		TextView mTime;
		TextView mContent;
	}
}
