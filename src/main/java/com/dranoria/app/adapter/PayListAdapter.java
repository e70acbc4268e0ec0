/*
 * Lists payment options as single-choice rows, each with icon, name and description. The selection
 * is an index in selPos, where -1 means nothing is chosen. setChecked changes the index and
 * rebinds the visible rows, and getView marks only the row at that index as selected.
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
import com.dranoria.app.commons.MyApp;
import com.dranoria.app.entity.PayTypeInfo;

import java.util.List;

public class PayListAdapter extends BaseAdapter {
	private List<PayTypeInfo> list;
	private LayoutInflater layoutInflater;

	/**
	 * Starts at -1, meaning no row is selected.
	 */
	private int selPos = -1;

	public PayListAdapter(Context mContext, List<PayTypeInfo> list, int selPos) {
		this.list = list;
		layoutInflater = LayoutInflater.from(mContext);
	}

	public int getCheckedPos() {
		return selPos;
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

	/**
	 * notifyDataSetChanged makes the list call getView again, so the checkmark moves to pos
	 * straight away.
	 */
	public void setChecked(int pos) {
		selPos = pos;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayTypeInfo payTypeInfo = list.get(position);

		ViewHolder mHolder = null;

		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.pay_list_item, null);
			mHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			mHolder.payName = (TextView) convertView.findViewById(R.id.payName);
			mHolder.payRemark = (TextView) convertView
					.findViewById(R.id.payRemark);

			mHolder.check = (ImageView) convertView
					.findViewById(R.id.checked);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		MyApp.haveNoCacheBitmapUtils.display(mHolder.icon,
				payTypeInfo.getIcon());
		mHolder.payName.setText(payTypeInfo.getName());
		mHolder.payRemark.setText(payTypeInfo.getDesc());

		// Every path sets the selected state, because a recycled row may still be selected from an
		// earlier position. For example, with selPos 2 only row 2 is selected, and with -1 no row
		// is.
		if (getCheckedPos() != -1) {
			if (position == getCheckedPos()) {
				mHolder.check.setSelected(true);
			} else {
				mHolder.check.setSelected(false);
			}
		} else {
			mHolder.check.setSelected(false);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView payName;
		TextView payRemark;
		ImageView check;
	}
}
