/*
 * Binds each top-up record to a row of three text views and reuses rows through a holder kept in
 * the view's tag.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.ChargeInfo;

import java.util.List;

/**
 * Top-up records: title, time and amount of each charge.
 */
public class ChargeLogAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Read on every getCount and getView call, so changes the caller makes show after
	 * notifyDataSetChanged.
	 */
	private List<ChargeInfo> mData;

	public ChargeLogAdapter(Context mContext, List<ChargeInfo> mData) {
		this.mContext = mContext;
		this.mData = mData;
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
		ViewHolder viewHolder;
		// The row is inflated with no parent, so the layout parameters on the item layout's root
		// are not applied.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.charge_log_item, null);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// All three texts are set on every bind, because a recycled row still holds the last
		// record it showed; the amount is shown exactly as returned, with no formatting.
		ChargeInfo entity = mData.get(position);
		viewHolder.tv_title.setText(entity.getCharge_title());
		viewHolder.tv_time.setText(entity.getCharge_datetime());
		viewHolder.tv_amount.setText(entity.getAmount());
		return convertView;
	}

	class ViewHolder {
		TextView tv_title;
		TextView tv_time;
		TextView tv_amount;
	}
}
