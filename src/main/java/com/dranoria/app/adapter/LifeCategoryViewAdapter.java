/*
 * Binds each category name to a tab cell and reuses cells without a holder class.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.OwnerCategoryEntity;

import java.util.List;

/**
 * Category tabs of the owner-life page ("全部" first).
 */
public class LifeCategoryViewAdapter extends BaseAdapter {

	private Context context;
	private List<OwnerCategoryEntity> list;

	public LifeCategoryViewAdapter(Context context, List<OwnerCategoryEntity> list) {
		this.context = context;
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
		// Ids are positions, so they shift if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tabItem;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.life_category_item, null);
			// The cell has only one view to fill, so the TextView itself is stored as the tag
			// instead of a holder object.
			tabItem = (TextView) convertView.findViewById(R.id.tabItem);
			convertView.setTag(tabItem);
		} else {
			tabItem = (TextView) convertView.getTag();
		}
		// The name is set on every bind, because a recycled cell still shows the previous tab's
		// text.
		tabItem.setText(list.get(position).getCatname());
		return convertView;
	}
}
