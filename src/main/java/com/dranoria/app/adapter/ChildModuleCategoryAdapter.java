/*
 * Lists module categories against a caller-owned map whose keys are the selected category ids.
 * setData must run before the list is drawn. getView shows each name, colours the row at the
 * stored position, and gives rows whose getCatid is a key in the map a pressed background.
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
import com.dranoria.app.entity.CategoryInfo;

import java.util.List;
import java.util.Map;

public class ChildModuleCategoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<CategoryInfo> list;
	private Map<String, String> selector;
	/**
	 * Index of the highlighted row; it is 0 until setSelectItemPosition runs.
	 */
	private int pos;

	public interface OnToast {
		public void onToast();
	}

	public ChildModuleCategoryAdapter(Context context, Map<String, String> map2) {
		inflater = LayoutInflater.from(context);
		this.selector = map2;

	}

	public void setData(List<CategoryInfo> list) {
		this.list = list;
	}

	public void setSelectItemPosition(int position) {
		this.pos = position;
	}

	@Override
	public int getCount() {
		return list.size();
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
		// The inflated row keeps its holder in the view tag, so recycled rows skip the
		// findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.child_category_list_item,
					null);
			holder = new HolderView();
			holder.cName = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		CategoryInfo info = list.get(position);
		holder.cName.setText(info.getCatname());
		// Only the row whose index equals pos gets the accent colour; every other row is reset to
		// the default text colour, so a recycled row never keeps an old highlight.
		if (position == pos) {
			holder.cName.setTextColor(Color.parseColor("#FF6600"));
		} else {
			holder.cName.setTextColor(Color.parseColor("#333333"));
		}
		// Only the map's keys are checked, and the map's values play no part in drawing the row.
		if (selector.containsKey(info.getCatid())) {
			convertView.setBackgroundResource(R.drawable.list_item_bg_pressed2);
		}
		return convertView;
	}

	class HolderView {
		TextView cName;
		ImageButton check;
	}

	private class myOnClickListener implements View.OnClickListener {
		private int pos;

		public myOnClickListener(int position) {
			this.pos = position;
		}

		@Override
		public void onClick(View v) {
			CategoryInfo enCategoryInfo = (CategoryInfo) list.get(pos);
			if (selector.containsKey(enCategoryInfo)) {
				v.setBackgroundResource(R.drawable.unchecked);
				selector.remove(enCategoryInfo);
			} else {
				v.setBackgroundResource(R.drawable.checked);
				selector.put("", "");
			}
		}

	};

}
