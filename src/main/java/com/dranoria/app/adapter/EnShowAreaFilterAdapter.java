/*
 * Lists Region names in parent_list_item rows and marks the selected position with orange text and
 * a visible go arrow. Other rows are grey with the arrow invisible. Regions come from setData and
 * the selection comes from setSelectItemPosition.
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
import com.dranoria.app.entity.Region;

import java.util.List;

public class EnShowAreaFilterAdapter extends BaseAdapter {

	private List<Region> list;
	private List<EnCategoryInfo> lists;
	private LayoutInflater inflater;
	/**
	 * Starts at 0, so the first region is marked until setSelectItemPosition is called. The list
	 * is not notified, so the change shows on the next redraw.
	 */
	private int pos;

	public EnShowAreaFilterAdapter(Context context) {

		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<Region> list) {
		this.list = list;
	}

	public void setSelectItemPosition(int position) {
		this.pos = position;
	}

	public void setDatas(List<EnCategoryInfo> list) {
		this.lists = list;
	}

	@Override
	public int getCount() {
		// Counts only the Region list. setData must be called before the adapter is attached,
		// because the list is null until then.
		return list.size();
	}

	@Override
	public Region getItem(int position) {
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
			viewHolder = new HolderView();
			convertView = inflater.inflate(R.layout.parent_list_item, null);
			viewHolder.cName = (TextView) convertView.findViewById(R.id.name);
			viewHolder.go = (ImageView) convertView.findViewById(R.id.go);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HolderView) convertView.getTag();
		}
		Region info = list.get(position);
		viewHolder.cName.setText(info.getRegionName());
		if (position == pos) {
			viewHolder.go.setVisibility(View.VISIBLE);
			viewHolder.cName.setTextColor(Color.parseColor("#FF6600"));
		} else {
			// INVISIBLE, unlike GONE, keeps the arrow's space in the row, so the row layout does
			// not change when the selection moves.
			viewHolder.go.setVisibility(View.INVISIBLE);
			viewHolder.cName.setTextColor(Color.parseColor("#333333"));

		}

		return convertView;
	}

	private class HolderView {
		TextView cName;
		ImageView go;
	}
}
