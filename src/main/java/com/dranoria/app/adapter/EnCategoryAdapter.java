/*
 * Lists EnCategoryInfo names in parent_list_item rows and highlights one selected position with
 * orange text and a visible go arrow. Every other row gets grey text and a hidden arrow. The
 * caller supplies the data with setData and moves the highlight with setSelectItemPosition.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.EnCategoryInfo;

import java.util.List;

public class EnCategoryAdapter extends BaseAdapter {
	private List<EnCategoryInfo> list;
	private LayoutInflater inflater;
	/**
	 * Starts at 0, so the first row is highlighted until setSelectItemPosition is called. Setting
	 * it does not notify the list, so the new highlight appears on the next redraw.
	 */
	private int pos;

	public EnCategoryAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * getCount reads this list directly, so setData must be called before the adapter is attached.
	 */
	public void setData(List<EnCategoryInfo> list) {
		this.list = list;
	}

	public void setSelectItemPosition(int position) {
		this.pos = position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public EnCategoryInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.parent_list_item, null);
			viewHolder = new HolderView();
			viewHolder.cName = (TextView) convertView.findViewById(R.id.name);
			viewHolder.go = (ImageView) convertView.findViewById(R.id.go);
			if (position == 0) {
				viewHolder.go.setVisibility(View.VISIBLE);
			} else {
				viewHolder.go.setVisibility(View.GONE);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HolderView) convertView.getTag();
		}
		EnCategoryInfo info = list.get(position);
		viewHolder.cName.setText(info.getCatname());
		// Both branches set the text color and the arrow visibility, so a recycled row never keeps
		// the highlight of the item it showed before.
		if (position == pos) {
			viewHolder.go.setVisibility(View.VISIBLE);
			viewHolder.cName.setTextColor(Color.parseColor("#FF6600"));
		} else {
			viewHolder.cName.setTextColor(Color.parseColor("#333333"));
			viewHolder.go.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class HolderView {
		TextView cName;
		ImageView go;
	}
}
