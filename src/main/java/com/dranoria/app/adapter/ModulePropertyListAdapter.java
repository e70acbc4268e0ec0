/*
 * Lists property names, one per row, and colours the row at the selected position orange while
 * every other row is dark grey. setData must supply the list before display, since the count and
 * item lookups read it without a null check. setSelectItemPosition stores the highlighted index,
 * which takes effect the next time rows are bound.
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
import com.dranoria.app.entity.PropertyInfo;

import java.util.List;

public class ModulePropertyListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<PropertyInfo> list;
    /**
     * Index of the highlighted row; it defaults to 0, so the first property is highlighted until
     * another position is set.
     */
    private int pos;
	public ModulePropertyListAdapter(Context context) {
		super();
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<PropertyInfo> list) {
		this.list = list;
	}
    public void setSelectItemPosition(int pos){
        this.pos = pos;
    }
	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public PropertyInfo getItem(int position) {
		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.selecttext, null);
			holderView = new HolderView();
			holderView.cName = (TextView) convertView
					.findViewById(R.id.seText);
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView) convertView.getTag();
		}
        // The colour is set on every bind so that a recycled view does not keep the previous row's
        // highlight.
        PropertyInfo propertyInfo = list.get(position);
		holderView.cName.setText(propertyInfo.getProp_name());
        // Example: with pos 1, row 1 is drawn in #FF6600 and rows 0, 2 and the rest in #333333.
        if(position==pos){
            holderView.cName.setTextColor(Color.parseColor("#FF6600"));
        }else{
            holderView.cName.setTextColor(Color.parseColor("#333333"));
        }
		return convertView;
	}

	/**
	 * Holds the row's TextView in the view tag so that reused rows skip the lookup.
	 */
	private class HolderView {
		TextView cName;
	}
}
