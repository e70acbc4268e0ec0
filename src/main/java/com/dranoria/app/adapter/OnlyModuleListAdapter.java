/*
 * Binds each ModuleInfo to a row with an icon, loaded from the module's image URL, and the module
 * name. The inflater is taken once from the context. Row views are cached in a ViewHolder tag, so
 * recycled rows skip findViewById.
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
import com.dranoria.app.entity.ModuleInfo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Info modules, each shown with its icon and title.
 */
public class OnlyModuleListAdapter extends BaseAdapter {
	private List<ModuleInfo> list;
	/**
	 * Built once in the constructor and reused for every new row.
	 */
	private LayoutInflater inflater;
	private BitmapUtils bUtils;

	public OnlyModuleListAdapter(Context context, List<ModuleInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		bUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ModuleInfo getItem(int position) {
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
			convertView = inflater.inflate(R.layout.only_module_list_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.moduleName = (TextView) convertView.findViewById(R.id.moduleName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ModuleInfo info = list.get(position);
		// Runs on every bind, so a recycled row's icon is re-pointed to this module's URL.
		bUtils.display(holder.icon, info.getImage_url());
		holder.moduleName.setText(info.getModule_name());
		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView moduleName;
	}
}
