/*
 * Supplies list rows that show category names, one per row, and marks a single selected row with
 * orange text and a visible arrow image. setData must be called before the list first asks for its
 * size, because getCount reads the stored list directly. setSelectItemPosition only stores the
 * index, so the new highlight shows up when the host list next redraws its rows.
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

public class ModuleCategoryListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CategoryInfo> list;
    /**
     * Index of the highlighted row; it starts at 0, so the first row is highlighted until another
     * position is set.
     */
    private int pos;
	public ModuleCategoryListAdapter(Context context) {
		super();
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<CategoryInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		
		// Throws if setData has not been called yet, since list is then null.
		return list.size();
	}
    public void setSelectItemPosition(int pos){
        this.pos = pos;
    }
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
		if(convertView == null){
			convertView = inflater.inflate(R.layout.parent_list_item, null);
			holderView = new HolderView();
			holderView.cName = (TextView) convertView
					.findViewById(R.id.name);
            holderView.go = (ImageView)convertView.findViewById(R.id.go);
            if(position==0){
                holderView.go.setVisibility(View.VISIBLE);
            }else{
                holderView.go.setVisibility(View.GONE);
            }
			convertView.setTag(holderView);
		}else{
			holderView = (HolderView) convertView.getTag();
		}
        // Every bind rewrites the text, colour and arrow visibility, because a recycled view may
        // still hold another row's state.
        CategoryInfo categoryInfo = list.get(position);
		holderView.cName.setText(categoryInfo.getCatname());
        // Example: after setSelectItemPosition(2), row 2 gets #FF6600 text and a visible arrow,
        // and every other row gets #333333 text with its arrow gone.
        if(position==pos){
            holderView.cName.setTextColor(Color.parseColor("#FF6600"));
            holderView.go.setVisibility(View.VISIBLE);
        }else{
            holderView.cName.setTextColor(Color.parseColor("#333333"));
            holderView.go.setVisibility(View.GONE);
        }
		return convertView;
	}

	/**
	 * Cached in the row's tag so that recycled rows skip the findViewById lookups.
	 */
	private class HolderView {
		ImageView go;
		TextView cName;
	}
}
