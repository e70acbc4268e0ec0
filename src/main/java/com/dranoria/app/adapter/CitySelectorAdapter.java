/*
 * Binds each city to a row and decides for each row whether to show a letter header by comparing
 * the row's index letter with the letter of the row before it. The list must be sorted by index
 * name, or one letter may get several headers.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.CityInfo;
import com.dranoria.app.utils.StringUtils;

import java.util.List;

/**
 * City list sorted by letter; the first city of each letter shows the letter above its name.
 */
public class CitySelectorAdapter extends BaseAdapter {

	private List<CityInfo> list;
	private LayoutInflater inflater;

	public CitySelectorAdapter(Context context, List<CityInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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
			convertView = inflater.inflate(R.layout.city_selector_item, null);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CityInfo info = list.get(position);
		holder.name.setText(info.getName());
		String currentStr = StringUtils.getAlpha(info.getIndexName());
		// Row 0 has no previous row, so it is compared with a single space and shows its header
		// unless getAlpha returns that same space. For example, Anshan, Anyang, Beijing give: A
		// shown, header hidden, B shown.
		String previewStr = (position - 1) >= 0 ? StringUtils.getAlpha(list.get(position - 1).getIndexName()) : " ";
		// Both branches set visibility, because a recycled row may still have the header state of
		// the row it showed before.
		if (!previewStr.equals(currentStr)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView alpha;
		TextView name;
	}
}
