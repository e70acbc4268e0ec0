/*
 * Binds OwnerEntity articles to rows showing a thumbnail, the title and the add time, loading
 * thumbnails through xUtils BitmapUtils. The list is supplied after construction through setData,
 * and every count and bind reads it. After notifyDataSetChanged, the adapter follows whatever list
 * was set last.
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
import com.dranoria.app.entity.OwnerEntity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Owner-life articles: thumb, title and date. setData must be called before the list is shown.
 */
public class OwnerListAdapter extends BaseAdapter {

	private Context context;
	private List<OwnerEntity> list;
	private BitmapUtils bitmap;

	public OwnerListAdapter(Context context) {
		this.context = context;
		// One image loader per adapter, shared by all rows.
		bitmap = new BitmapUtils(context);
	}

	/**
	 * Replaces the reference only and triggers no redraw, so the caller must call
	 * notifyDataSetChanged.
	 */
	public void setData(List<OwnerEntity> list) {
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
		HolderView hold;
		if (convertView == null) {
			hold = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.owner_list_item, null);
			hold.image = (ImageView) convertView.findViewById(R.id.ownerImage);
			hold.title = (TextView) convertView.findViewById(R.id.ownerTitle);
			hold.date = (TextView) convertView.findViewById(R.id.ownerDate);
			convertView.setTag(hold);
		} else {
			hold = (HolderView) convertView.getTag();
		}
		OwnerEntity entity = list.get(position);
		hold.title.setText(entity.getTitle());
		hold.date.setText(entity.getAdd_time());
		// Runs on every bind, so a recycled row does not keep the previous article's image.
		bitmap.display(hold.image, entity.getThumb());
		return convertView;
	}

	private class HolderView {
		ImageView image;
		TextView title;
		TextView date;
	}
}
