/*
 * Supplies category rows for a list view: the caller hands over a list of EnCategoryInfo through
 * setData or setDatas, and getView inflates parent_list_item rows showing each entry's category
 * name, reusing recycled rows through a tag-held HolderView. The adapter keeps the caller's list
 * rather than a copy, so later changes to that list show up on the next redraw.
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
import com.dranoria.app.entity.EnCategoryInfo;

import java.util.List;

public class EnShowCategoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<EnCategoryInfo> list;
	String listid ;
    public EnShowCategoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
	}
	public EnShowCategoryAdapter(Context context, String listid) {
		 inflater = LayoutInflater.from(context);
		this.listid = listid;
	}
	/**
	 * Must run before the adapter is attached, since getCount and getView read list directly and a
	 * null list cannot be sized.
	 */
	public void setData(List<EnCategoryInfo> list) {
        this.list = list;
    }
	/**
	 * Same effect as setData: both only replace the list reference.
	 */
	public void setDatas( List<EnCategoryInfo> list){
        this.list = list;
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
		HolderView holder;
        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.parent_list_item,null);
        	holder = new HolderView();
        	holder.cName = (TextView) convertView.findViewById(R.id.name);
        	holder.go = (ImageView) convertView.findViewById(R.id.go);

        	// The arrow icon is visible only on the first row, and this choice is made when a row
        	// is inflated.
        	if(position==0){
        		holder.go.setVisibility(View.VISIBLE);
			}else{
				holder.go.setVisibility(View.GONE);
			}
            convertView.setTag(holder);
        }else{
        	holder = (HolderView) convertView.getTag();
        }
        EnCategoryInfo info = list.get(position);
        holder.cName.setText(info.getCatname());

		return convertView;
	}

	private class HolderView {
		TextView cName;
		ImageView  go;
	}

}
