/*
 * Shows ModuleInfo names in parent_list_item rows. The row at the selected position gets orange
 * text and a visible go arrow, and the others are grey with the arrow hidden. The data comes from
 * setData, which must run before the list asks for its count, and the highlight comes from
 * setSelectItemPosition.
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
import com.dranoria.app.entity.ModuleInfo;

import java.util.List;

public class EnConsumeAdapter extends BaseAdapter {
	private List<ModuleInfo> list;
	private LayoutInflater inflater;
	private int pos;
	String listid;

	public EnConsumeAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}
	
	public void setSelectItemPosition(int position) {
		this.pos = position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * getItem returns null and getItemId returns 0 for every position, so click handlers must look
	 * up items by position in the list they passed to setData.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	public void setData(List<ModuleInfo> list) {
		this.list = list;
	}

	@Override
	public long getItemId(int position) {
		return 0;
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

		ModuleInfo info = list.get(position);
		viewHolder.cName.setText(info.getModule_name());

		// pos starts at 0, so the first module is highlighted before any selection is made. Both
		// branches reset the color and the arrow, so recycled rows carry no state from earlier
		// items.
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
