/*
 * Binds LuckyNoticeLists entries to lucky_notice_list_item rows. Each row shows the goods title,
 * season number, winner name, join count, winning code, prize time, a thumbnail and a badge chosen
 * by prize level. Views are looked up once per inflated row and cached in a ViewHolder stored as
 * the row's tag, so a recycled row is only filled with new data.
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
import com.dranoria.app.entity.LuckyNoticeLists;
import com.dranoria.app.utils.MyBitmapUtils;

import java.util.List;

public class LuckyNoticeListAdapter extends BaseAdapter{
	private Context mContext;
	private List<LuckyNoticeLists> mData;
	
	public LuckyNoticeListAdapter(Context mContext, List<LuckyNoticeLists> mData) {
		this.mContext = mContext;
		this.mData = mData;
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
		LuckyNoticeLists entity = mData.get(position);
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lucky_notice_list_item, null);
			viewHolder.iv_goodIcon = (ImageView) convertView.findViewById(R.id.iv_goodIcon);
			viewHolder.tv_goodName = (TextView) convertView.findViewById(R.id.tv_goodName);
			viewHolder.tv_seasonnum = (TextView) convertView.findViewById(R.id.tv_seasonnum);
			viewHolder.tv_prizename = (TextView) convertView.findViewById(R.id.tv_prizename);
			viewHolder.tv_join = (TextView) convertView.findViewById(R.id.tv_join);
			viewHolder.tv_luckynum = (TextView) convertView.findViewById(R.id.tv_luckynum);
			viewHolder.tv_gettime = (TextView) convertView.findViewById(R.id.tv_gettime);
			viewHolder.luck_ten_bai = (ImageView) convertView.findViewById(R.id.luck_ten_bai);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_goodName.setText(entity.getGoods_title());
		// Appending "" turns the value into a String, so setText takes it as text; setText(int)
		// would treat an int as a resource id.
		viewHolder.tv_seasonnum.setText(entity.getSeason_sn()+"");
		viewHolder.tv_prizename.setText(entity.getPrize_username());
		viewHolder.tv_join.setText(entity.getGet_in_num()+"");
		viewHolder.tv_luckynum.setText(entity.getPrize_code());
		viewHolder.tv_gettime.setText(entity.getPrize_datetime());
		
		// Prize 1 hides the badge, 10 shows luck_shi and 100 shows luck_bai. Any other value
		// leaves the badge's visibility and image as the recycled row last had them.
		if(entity.getPrize() == 1){
			
			viewHolder.luck_ten_bai.setVisibility(View.GONE);
		}else if(entity.getPrize() == 10){
			viewHolder.luck_ten_bai.setVisibility(View.VISIBLE);
			viewHolder.luck_ten_bai.setImageResource(R.drawable.luck_shi);
		}else if(entity.getPrize() == 100){
			viewHolder.luck_ten_bai.setVisibility(View.VISIBLE);
			viewHolder.luck_ten_bai.setImageResource(R.drawable.luck_bai);
		}
		viewHolder.iv_goodIcon.setTag(entity.getGoods_thumb());
		// Each bind creates its own MyBitmapUtils, after the thumb URL has been stored as the
		// icon's tag.
		MyBitmapUtils bitmapUtils = new MyBitmapUtils();
		bitmapUtils.display(viewHolder.iv_goodIcon, entity.getGoods_thumb());
		return convertView;
	}

	public class ViewHolder{
		ImageView iv_goodIcon;
		TextView tv_goodName;
		TextView tv_seasonnum;
		TextView tv_prizename;
		TextView tv_join;
		TextView tv_luckynum;
		TextView tv_gettime;
		ImageView luck_ten_bai;
	}

}
