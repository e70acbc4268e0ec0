/*
 * Binds each heading string to a row with a name text and an arrow image, and reuses rows through
 * a holder kept in the view's tag.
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

import java.util.List;

/**
 * Names of the filter headings. The arrow ("go") starts on the first row; the caller moves it on
 * tap.
 */
public class ModuleNameListAdapter extends BaseAdapter {
	private List<String> list;
	private LayoutInflater inflater;

	public ModuleNameListAdapter(Context context, List<String> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the heading text itself, so click handlers can read it without a cast.
	 */
	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.parent_list_item, null);
			holderView = new HolderView();
			holderView.cName = (TextView) convertView.findViewById(R.id.name);
			holderView.go = (ImageView) convertView.findViewById(R.id.go);
			// Arrow visibility is set only when a row is inflated, based on the position it is
			// first created for; a reused row keeps whatever visibility its arrow was last given,
			// because binding only updates the name.
			holderView.go.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.cName.setText(list.get(position));
		return convertView;
	}

	private class HolderView {
		TextView cName;
		ImageView go;
	}
}
