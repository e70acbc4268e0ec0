/*
 * Shows Region names as text rows and marks one selected row by colour: the caller sets the
 * regions with setData, sets the chosen index with setSelectItemPosition and then refreshes the
 * list so getView recolours every row. setData must run before the adapter is attached, because
 * getCount reads the list directly.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.EnCategoryInfo;
import com.dranoria.app.entity.Region;

import java.util.List;

public class EnShowStreetFilterAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Region> list;
	private List<EnCategoryInfo> lists;
	/**
	 * Index of the highlighted row; it starts at 0, so the first row is highlighted until another
	 * index is set.
	 */
	private int pos;
	public EnShowStreetFilterAdapter(Context context) {
        inflater = LayoutInflater.from(context);
	}

	public void setData(List<Region> list){
        this.list = list;
    }
	public void setSelectItemPosition(int selectItemPosition){
		this.pos = selectItemPosition;
	}
	public void setDatas(List< EnCategoryInfo> list ){
		this.lists = list;
	}
	@Override
	public int getCount() {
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
		HolderView holder;
        if (convertView == null) {
        	holder = new HolderView();
        	convertView = inflater.inflate(R.layout.selecttext,null);
        	holder.cName = (TextView) convertView.findViewById(R.id.seText);
            convertView.setTag(holder);
        }else{
        	holder = (HolderView) convertView.getTag();
        }
        Region info = list.get(position);
        holder.cName.setText(info.getRegionName());
		// Both colours are applied on every bind, so a recycled row that was highlighted returns
		// to the dark colour when it shows another position.
		if(position==pos){
			holder.cName.setTextColor(Color.parseColor("#FF6600"));
		}else{
			holder.cName.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}

	private class HolderView {
		TextView cName ;
	}

}
