/*
 * Lists Info articles in fragment_info_list_item rows showing an icon loaded from its URL, title,
 * creation time and comment count. The caller supplies the data with setDataList before the list
 * is shown, and rows are recycled through a tag-held ViewHolder.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.util.Log;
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

public class InfoListAdapter extends BaseAdapter{
	private List<Info> list;
	private LayoutInflater inflater;
	/*默认的图片组件*/
	BitmapUtils bUtils;
	public InfoListAdapter(Context context){
		this.inflater = LayoutInflater.from(context);
		bUtils = new BitmapUtils(context);
	}
	/**
	 * Only the reference is kept, so getCount and getView fail until this is called; after
	 * replacing the list, notifyDataSetChanged makes the list redraw.
	 */
	public void setDataList(List<Info> list){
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
        	holder = new ViewHolder();
        	convertView = inflater.inflate(R.layout.fragment_info_list_item,null);
        	holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
        	holder.mInfoTitle = (TextView)convertView.findViewById(R.id.infoTitle);
        	holder.mInfoTime = (TextView)convertView.findViewById(R.id.infoTime);
        	holder.mInfoCommentNums = (TextView)convertView.findViewById(R.id.infoComment);
            convertView.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }
        Info info = list.get(position);
        // Gives the icon a loadingbg background on every bind, beneath the image that the
        // BitmapUtils load then fills in.
        holder.imageView.setBackgroundResource(R.drawable.loadingbg);
        bUtils.display(holder.imageView, info.getInfoIconUrl());
        Log.d("uu", info.getInfoIconUrl());
        holder.mInfoTitle.setText(info.getInfoTitle());
        holder.mInfoTime.setText(info.getInfoCreateTime());
        holder.mInfoCommentNums.setText(info.getInfoCommentNums());
		// Asks for a fresh layout pass after the texts change, since a reused row's content size
		// may differ from its previous item.
		convertView.requestLayout();
		return convertView;
	}
	
	private class ViewHolder {
		ImageView   imageView;
		TextView    mInfoTitle;
		TextView    mInfoTime;
		TextView    mInfoCommentNums;
	}
	
}
