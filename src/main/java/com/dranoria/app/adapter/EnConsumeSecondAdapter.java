/*
 * Shows CategoryInfo names in parent_list_item rows and marks the selected position only by orange
 * text, with grey text for the rest. The data comes from setData and the mark from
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
import com.dranoria.app.entity.CategoryInfo;

import java.util.List;

public class EnConsumeSecondAdapter extends BaseAdapter {

	private List<CategoryInfo> list;
	private LayoutInflater inflater;
	private int pos;
	
	String listid;

	public EnConsumeSecondAdapter(Context context) {

		this.inflater = LayoutInflater.from(context);

	}

	public void setSelectItemPosition(int position) {
		this.pos = position;
	}

	@Override
	public int getCount() {
		// This reads the list set by setData, so setData must be called before the adapter is
		// attached.
		return list.size();
	}

	public void setData(List<CategoryInfo> list) {
		this.list = list;
	}

	@Override
	public Object getItem(int position) {
		return list.size();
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
			// The arrow's visibility is set only when a row is inflated, and it is visible only if
			// that happens for position 0. The selection branch below never touches it, so a
			// reused view keeps whatever visibility it had.
			if (position == 0) {
				viewHolder.go.setVisibility(View.VISIBLE);
			} else {
				viewHolder.go.setVisibility(View.GONE);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HolderView) convertView.getTag();
		}
		CategoryInfo info = list.get(position);

		viewHolder.cName.setText(info.getCatname());


		// pos starts at 0, so the first category is shown in orange until another position is
		// selected.
		if (position == pos) {
			
			viewHolder.cName.setTextColor(Color.parseColor("#FF6600"));
		} else {
			viewHolder.cName.setTextColor(Color.parseColor("#333333"));
			
		}
		return convertView;
	}

	private class HolderView {
		TextView cName;
		ImageView go;
	}
}
