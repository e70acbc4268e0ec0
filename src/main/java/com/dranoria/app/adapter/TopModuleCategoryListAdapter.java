/*
 * Lists category names given through setData and highlights one row, the one whose position equals
 * pos. The highlighted row shows its name in orange with the go arrow visible, and every other row
 * shows grey text with the arrow gone. pos starts at 0, so the first row is highlighted until
 * setSelectItemPosition changes it. The new highlight appears only once the list redraws its rows.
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

/**
 * 描述:商品品牌分类列表的适配器
 */
public class TopModuleCategoryListAdapter extends BaseAdapter{
	/**
	 * Null until setData is called, so setData must come before the adapter is attached.
	 */
	private List<CategoryInfo> list;
	private LayoutInflater inflater;
	private int pos;//默认选中第一条
	private int defultTag=1;
	private String defult;

	
	public TopModuleCategoryListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public void setData(List<CategoryInfo> list){
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}
	
	/**
	 * Only stores the position; the adapter does not refresh itself, so notifyDataSetChanged is
	 * needed before the new highlight shows.
	 */
	public void setSelectItemPosition(int position,int tag){//选中品牌
		pos = position;
		defultTag=tag;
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
		HolderView holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.parent_list_item, null);
			holder = new HolderView();
			holder.cName = (TextView)convertView.findViewById(R.id.name);
			holder.go = (ImageView) convertView.findViewById(R.id.go);//进入按钮
			
			convertView.setTag(holder);
		}else {
			holder =(HolderView) convertView.getTag();
		}
		
		CategoryInfo info = list.get(position);
		/*第一次进入时默认选中第一条*/
		holder.cName.setText(info.getCatname());
		// Both branches set the color and the arrow visibility, so a recycled row loses an old
		// highlight. Example: with pos 2, row 2 is #FF6600 with its arrow shown, and rows 0, 1 and
		// 3 are #333333 with no arrow.
		if (position == pos) {
			holder.cName.setTextColor(Color.parseColor("#FF6600"));
			holder.go.setVisibility(View.VISIBLE);
		}else {
			holder.cName.setTextColor(Color.parseColor("#333333"));
			holder.go.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
	
	private class HolderView{
		TextView cName;
		ImageView go;
	}

	public void setDefultSelect(String string) {
		this.defult = string;
	}

}
