/*
 * Binds each lucky-draw category title to a popup row and colours it by comparing the row index
 * with the stored selection.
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
import com.dranoria.app.entity.DuoBaoKind;

import java.util.List;

/**
 * Lucky-draw categories of the filter popup; the row set by setSelectItemPosition is highlighted.
 */
public class DuoBaoKindPupupAdapter extends BaseAdapter {
	private Context context;
	private List<DuoBaoKind> list;
	/**
	 * Defaults to 0, so the first row is highlighted until another index is set; an index outside
	 * the list highlights no row.
	 */
	private int pos;

	public DuoBaoKindPupupAdapter(Context context, List<DuoBaoKind> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only stores the index; the new colours show after the caller calls notifyDataSetChanged.
	 */
	public void setSelectItemPosition(int pos) {
		this.pos = pos;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.popup_item, null);
			holder.kindText = (TextView) convertView.findViewById(R.id.styleTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.kindText.setText(list.get(position).getDuobao_cat_title());
		// Both colours are set because a recycled row may still be orange; with pos 2, row 2 is
		// #FF6600 and every other row is #333333.
		if (position == pos) {
			holder.kindText.setTextColor(Color.parseColor("#FF6600"));
		} else {
			holder.kindText.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}

	class ViewHolder {
		TextView kindText;
	}
}
