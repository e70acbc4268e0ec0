/*
 * Binds NowJoinPeople entries to lucky_listview_listview_item rows. Each row shows the join time,
 * user name, area with IP, a participation count and a rounded avatar loaded through
 * MyBitmapUtils. Views are cached in a ViewHolder kept as the row's tag.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.NowJoinPeople;
import com.dranoria.app.utils.MyBitmapUtils;
import com.dranoria.app.widget.RoundedImageView1;

import java.util.List;

public class LuckyNowJoinAdaAdapter extends BaseAdapter{
	private Context mContext;
	private List<NowJoinPeople> mData;
	
	public LuckyNowJoinAdaAdapter(Context mContext, List<NowJoinPeople> mData) {
		this.mContext = mContext;
		this.mData = mData;
	}

	/**
	 * Leaves mContext and mData null, while getCount and getView both dereference them.
	 */
	public LuckyNowJoinAdaAdapter() {
		super();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder viewHolder;
	if(convertView == null){
		viewHolder = new ViewHolder();
		convertView = LayoutInflater.from(mContext).inflate(R.layout.lucky_listview_listview_item, null);
		viewHolder.tv_times = (TextView) convertView.findViewById(R.id.tv_times);
		viewHolder.tv_renci = (TextView) convertView.findViewById(R.id.tv_renci);
		viewHolder.tv_userarea = (TextView) convertView.findViewById(R.id.tv_userarea);
		viewHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
		viewHolder.iv_headImage = (RoundedImageView1) convertView.findViewById(R.id.iv_headImage);
		convertView.setTag(viewHolder);
	}else{
		viewHolder = (ViewHolder) convertView.getTag();
	}
	
	NowJoinPeople entity = mData.get(position);
	viewHolder.tv_times.setText(entity.getGet_in_time());
	// The area and address are joined by two spaces and "IP ", giving text such as "area  IP
	// address".
	viewHolder.tv_userarea.setText(entity.getIp_area()+

			"  IP "+entity.getIp());
	// The count goes inside the Chinese participation label, so 5 becomes 参与5人次; the string
	// concatenation also keeps a numeric count from reaching setText(int).
	viewHolder.tv_renci.setText("参与"+

			entity.getGet_in_num()+"人次");
	viewHolder.tv_username.setText(entity.getUser_name());
	// The avatar URL is stored as the image view's tag before the same URL is passed to display.
	viewHolder.iv_headImage.setTag(entity.getAvatar());
	MyBitmapUtils bitmapUtils = new MyBitmapUtils();
	bitmapUtils.display(viewHolder.iv_headImage, entity.getAvatar());
	return convertView;
}

	 class ViewHolder{
		TextView tv_times;
		TextView tv_renci;
		TextView tv_userarea;
		TextView tv_username;
		RoundedImageView1 iv_headImage;
	}
}
