/*
 * Meant to bind Info entries to en_service_or_promotion_item rows showing a title, content text
 * and an icon loaded from a URL. getCount returns 0 and getItem returns null, so a list view given
 * this adapter shows no rows and does not call getView. When getView runs, it caches the looked-up
 * views in a holder stored as the row's tag.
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
import com.dranoria.app.entity.Info;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ServiceListAdapter extends BaseAdapter{

	private Context context;/*上下文*/
	private List<Info> list;

	public ServiceListAdapter(Context context,List list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = new HolderView();
		// A new view is inflated and its holder filled when convertView is null; a recycled
		// view supplies its holder from its tag.
		if (null == convertView) {
			View view = LayoutInflater.from(context).inflate(R.layout.en_service_or_promotion_item,null);
			holder.icon = (ImageView) view.findViewById(R.id.en_picture);
			holder.enName = (TextView) view.findViewById(R.id.enterprise_name);
			holder.enDetailContext = (TextView) view.findViewById(R.id.detailContent);
			holder.detailPicture = (ImageView) view.findViewById(R.id.serOrproDetails);
			view.setTag(holder);
			convertView = view;
		} else {
			holder = (HolderView) convertView.getTag();
		}
		Info info = list.get(position);
		holder.enName.setText(info.getInfoTitle());
		holder.enDetailContext.setText(info.getInfoContent());
		
		// A new BitmapUtils is created on every bind; display loads the image at the info's icon
		// URL into the icon view.
		BitmapUtils utils = new BitmapUtils(context);
		utils.display(holder.icon,info.getInfoIconUrl());
		
		return convertView;
	}
	
	private class HolderView{
		ImageView icon;
		TextView enName;
		TextView enDetailContext;
		ImageView detailPicture;
	}

}
