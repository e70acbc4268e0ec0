/*
 * Shows category entries, each with a check button, and keeps the checked entries in a list that
 * the caller owns and that holds at most six. One constructor enables checking and a toast
 * callback; the other takes a from string and, when that string is non-empty, hides the check
 * buttons. setData must run before the list view asks for a count. Clicks change the shared
 * selection list in place, so the caller sees every change straight away.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.EnCategoryInfo;

import java.util.List;

public class ChildCompanyCategoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<EnCategoryInfo> list;
	private List<EnCategoryInfo> selector;
	/**
	 * Index of the highlighted row; it starts at 0, so the first row is highlighted until
	 * setSelectItemPosition is called.
	 */
	private int pos;
	private String from;
	private OnToast mOnToast;
	
	public interface OnToast{
		
		public void onToast();
	}
	public ChildCompanyCategoryAdapter(Context context,List<EnCategoryInfo> selector,OnToast mOnToast) {
		inflater = LayoutInflater.from(context);
		this.selector = selector;
		this.mOnToast = mOnToast;
	}
	
	public ChildCompanyCategoryAdapter(Context context,List<EnCategoryInfo> selector,String from) {
		inflater = LayoutInflater.from(context);
		this.selector = selector;
		this.from = from;
	}
	
	public void setData(List<EnCategoryInfo> list){
		this.list = list;
	}
	
	public void setSelectItemPosition(int position){
		this.pos = position;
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
			convertView = inflater.inflate(R.layout.child_list_item, null);
			holder = new HolderView();
			holder.cName = (TextView) convertView.findViewById(R.id.name);
			holder.check = (ImageButton) convertView.findViewById(R.id.ischeck);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		EnCategoryInfo info = list.get(position);
		holder.cName.setText(info.getCatname());
		if(position == pos){
			holder.cName.setTextColor(Color.parseColor("#FF6600"));
		}else{
			holder.cName.setTextColor(Color.parseColor("#333333"));
		}
		// A null or empty from selects the checkable mode, and any other value hides the button
		// for every row.
		if(from == null || from.equals("")){
			if(selector.contains(info)){
				holder.check.setBackgroundResource(R.drawable.checked);
				holder.check.setPressed(true);
			}else{
				holder.check.setBackgroundResource(R.drawable.unchecked);
				holder.check.setPressed(false);
			}
			// A fresh listener on each bind captures this row's position, so a recycled view
			// toggles the entry it shows now, not the one it showed before.
			holder.check.setOnClickListener(new myOnClickListener(position));
		}else{
			holder.check.setVisibility(View.GONE);
		}
		return convertView;
	}

	class HolderView {
		TextView cName;
		ImageButton check;
	}
	private class myOnClickListener implements View.OnClickListener {
		private int pos;
		
		public myOnClickListener(int position){
			this.pos = position;
		}
		
		@Override
		public void onClick(View v) {
			EnCategoryInfo enCategoryInfo = list.get(pos);
			// contains and remove go through EnCategoryInfo.equals, so the match uses whatever
			// equality that class defines.
			if(selector.contains(enCategoryInfo)){
				v.setBackgroundResource(R.drawable.unchecked);
				selector.remove(enCategoryInfo);
			}else{
				// Removal has no limit, but adding stops at six: with six entries already
				// selected, tapping a seventh calls onToast and leaves both the list and the
				// background unchanged.
				if(selector.size() >= 6){
					mOnToast.onToast();
				}else{
					v.setBackgroundResource(R.drawable.checked);
					selector.add(enCategoryInfo);
				}
			}
		}

	};

}
