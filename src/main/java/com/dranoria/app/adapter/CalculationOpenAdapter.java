/*
 * Binds each calculation record to a row of three text views and reuses row views through a holder
 * kept in the view's tag. The list is held by reference, so the caller changes it and then calls
 * notifyDataSetChanged.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.DuoBaoJiSuan;

import java.util.List;

/**
 * Rows of the lucky-number calculation: join time, the time as a number, and the user.
 */
public class CalculationOpenAdapter extends BaseAdapter {
	private Context mContext;
	private List<DuoBaoJiSuan> mData;

	public CalculationOpenAdapter(Context mContext, List<DuoBaoJiSuan> mData) {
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
		// The row index doubles as the id, so ids are not stable when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when the list offers no recycled view; its three text views are
		// looked up once, cached in the holder, and read back from the tag on later binds.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.calculation_open_item, null);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DuoBaoJiSuan entity = mData.get(position);
		// All three texts are reset on every bind, because a recycled row still shows the values
		// of the record it held before.
		viewHolder.tv_time.setText(entity.getPrize_get_in_format());
		viewHolder.tv_number.setText(entity.getPrize_get_in_time());
		viewHolder.tv_name.setText(entity.getUserName());
		return convertView;
	}

	class ViewHolder {
		TextView tv_time;
		TextView tv_number;
		TextView tv_name;
	}
}
