/*
 * Binds each category's name to a grid cell and reuses cells through a holder kept in the view's
 * tag.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of category names. It stays empty until setDataList is called.
 */
public class CategorySelectorAdapter extends BaseAdapter {
	/**
	 * Starting with an empty list makes getCount return 0 instead of failing if the grid draws
	 * before any data is set.
	 */
	private List<CategoryInfo> list = new ArrayList<CategoryInfo>();
	private LayoutInflater inflater;

	public CategorySelectorAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the reference without notifying; the caller calls notifyDataSetChanged to redraw,
	 * and a null list would make getCount throw.
	 */
	public void setDataList(List<CategoryInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the typed item, so click handlers need no cast.
	 */
	@Override
	public CategoryInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_list_item, null);
			holderView = new HolderView();
			holderView.cName = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.cName.setText(list.get(position).getCatname());
		return convertView;
	}

	private class HolderView {
		TextView cName;
	}
}
