/*
 * Shows wholesale goods categories as grid cells, each with an image and a title taken from one
 * GoodsKindInfo. getView reuses recycled cells through a ViewHolder stored in the view's tag, so
 * each cell's views are looked up only once. It loads the thumbnail through a shared BitmapUtils
 * and colours the titles of the first four cells differently.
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
import com.dranoria.app.entity.GoodsKindInfo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 批发品分类
 */
public class XDWholeKindAdapter extends BaseAdapter {
	private Context mContext;
	private List<GoodsKindInfo> mData;
	private LayoutInflater inflater;
	/**
	 * One BitmapUtils serves every cell, so all image loads go through the same instance.
	 */
	private BitmapUtils bitmap;

	public XDWholeKindAdapter(Context context, List<GoodsKindInfo> data) {
		inflater = LayoutInflater.from(context);
		bitmap = new BitmapUtils(context);
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids follow position and change if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsKindInfo info = mData.get(position);
		getItemViewType(position);
		ViewHolder viewHolder;
		// Only a new cell is inflated and has its child views looked up; a recycled cell gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.leibie_grid_item, null);
			viewHolder = new ViewHolder();
			viewHolder.fenleiIv = (ImageView) convertView
					.findViewById(R.id.fenleiIv);
			viewHolder.fenleiTv = (TextView) convertView
					.findViewById(R.id.fenleiTv);
			viewHolder.tuijian = (TextView) convertView.findViewById(R.id.tuijian);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.fenleiTv.setText(info.getCat_title());
		bitmap.display(viewHolder.fenleiIv, info.getThumb());
		// Only positions 0 to 3 get a colour (blue, green, orange, red); the default branch sets
		// no colour.
		switch (position) {
		case 0:
			viewHolder.fenleiTv.setTextColor(mContext.getResources().getColor(R.color.blue1));
			break;
		case 1:
			viewHolder.fenleiTv.setTextColor(mContext.getResources().getColor(R.color.green));
			break;
		case 2:
			viewHolder.fenleiTv.setTextColor(mContext.getResources().getColor(R.color.orange));
			break;
		case 3:
			viewHolder.fenleiTv.setTextColor(mContext.getResources().getColor(R.color.red));
			break;
		default:
			break;
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView fenleiIv;
		public TextView fenleiTv;
		private TextView tuijian;
	}
}
