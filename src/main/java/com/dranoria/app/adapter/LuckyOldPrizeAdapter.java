/*
 * Binds LuckyGetPrize entries to lucky_prize_list_item rows describing past draws. Each row shows
 * the season number, the prize time converted by AppUtils.toChineseDateTime, winner name, IP area,
 * user id, winning code, join count, avatar and a prize-level badge. Most texts carry a fixed
 * Chinese label prefix; the season number and the IP line do not. The layout's confirm text and
 * prize image are hidden on every bind in this list.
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
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.LuckyGetPrize;
import com.dranoria.app.utils.MyBitmapUtils;
import com.dranoria.app.widget.RoundedImageView1;

import java.util.List;

public class LuckyOldPrizeAdapter extends BaseAdapter{
	private Context mContext;
	private List<LuckyGetPrize> mData;
	public LuckyOldPrizeAdapter(Context mContext, List<LuckyGetPrize> mData) {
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
		LuckyGetPrize entity = mData.get(position);
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lucky_prize_list_item, null);
			// The holder's tv_num field holds the view whose id is tv_season.
			viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_season);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_ip = (TextView) convertView.findViewById(R.id.tv_ip);
			viewHolder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			viewHolder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
			viewHolder.tv_sure = (TextView) convertView.findViewById(R.id.tv_sure);
			viewHolder.iv_prize = (ImageView) convertView.findViewById(R.id.prize);
			viewHolder.iv_icon = (RoundedImageView1) convertView.findViewById(R.id.icon);
			viewHolder.luck_ten_bai = (ImageView) convertView.findViewById(R.id.luck_ten_bai);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_num.setText(entity.getSeason_sn());
		viewHolder.tv_time.setText("夺宝时间："+AppUtils.toChineseDateTime(entity.getPrize_datetime()));
		viewHolder.tv_name.setText("幸运夺宝："+entity.getPrize_username());
		viewHolder.tv_ip.setText(entity.getIp_area()+"  IP "+entity.getIp());
		viewHolder.tv_id.setText("用户ID："+entity.getPrize_userid());
		viewHolder.tv_number.setText("幸运号码："+entity.getPrize_code());
		// The join count is concatenated between the label and the 人次 suffix, so for 12 the row
		// reads 参与夺宝：12人次.
		viewHolder.tv_person.setText("参与夺宝："+entity.getPrize_in_numl()+"人次");
		viewHolder.iv_icon.setTag(entity.getAvatar());
		// A fresh MyBitmapUtils loads the avatar whose URL was just set as the view's tag.
		MyBitmapUtils bitmapUtils = new MyBitmapUtils();
		bitmapUtils.display(viewHolder.iv_icon, entity.getAvatar());
		// Both views are hidden on each bind, so a recycled row never shows them.
		viewHolder.tv_sure.setVisibility(View.GONE);
		viewHolder.iv_prize.setVisibility(View.GONE);
		
		// Prize 1 hides the badge, 10 shows luck_shi and 100 shows luck_bai. Other values keep
		// whatever the recycled row last showed.
		if(entity.getPrize() == 1){
			viewHolder.luck_ten_bai.setVisibility(View.GONE);
		}else if(entity.getPrize() == 10){
			viewHolder.luck_ten_bai.setVisibility(View.VISIBLE);
			viewHolder.luck_ten_bai.setImageResource(R.drawable.luck_shi);
		}else if(entity.getPrize() == 100){
			viewHolder.luck_ten_bai.setVisibility(View.VISIBLE);
			viewHolder.luck_ten_bai.setImageResource(R.drawable.luck_bai);
		}
		return convertView;
	}

	 class ViewHolder{
		TextView tv_num;
		TextView tv_time;
		TextView tv_name;
		TextView tv_ip;
		TextView tv_id;
		TextView tv_number;
		TextView tv_person;
		RoundedImageView1 iv_icon;
		TextView tv_sure;
		ImageView iv_prize;
		ImageView luck_ten_bai;
	}
}
