/*
 * Binds each group to a row that holds its title and a nested list of the group's participants. On
 * every bind the nested ListViewForListview gets a fresh LuckyNowJoinAdaAdapter built over the
 * group's getmData list.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.LuckyNowJoin;
import com.dranoria.app.widget.ListViewForListview;

import java.util.List;

/**
 * Participation records in groups: each row is a group title over the list of its people.
 */
public class LuckyNowJoinAdapter extends BaseAdapter {
	private Context mContext;
	private List<LuckyNowJoin> mData;

	public LuckyNowJoinAdapter(Context mContext, List<LuckyNowJoin> mData) {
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
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lucky_join_group_item, null);
			viewHolder.tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
			// Looked up once per inflated row and cached in the holder together with the title.
			viewHolder.lv_people = (ListViewForListview) convertView.findViewById(R.id.lv_people);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LuckyNowJoin entity = mData.get(position);
		viewHolder.tv_group_title.setText(entity.getGroup_title());
		// A new inner adapter is set on every bind, so a recycled row drops the previous group's
		// people; the inner adapter receives the group's list directly.
		viewHolder.lv_people.setAdapter(new LuckyNowJoinAdaAdapter(mContext, entity.getmData()));
		return convertView;
	}

	class ViewHolder {
		TextView tv_group_title;
		ListViewForListview lv_people;
	}
}
