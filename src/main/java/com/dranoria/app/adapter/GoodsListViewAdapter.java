package com.dranoria.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.Goods;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.MyBitmapUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 商品列表适配器
 */
public class GoodsListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private BitmapUtils bitmap;
	private List<Goods> mData;
	private Context mContext;
	private UserInfoView info ;
	private String groupid ;
	public GoodsListViewAdapter(Context mContext, List<Goods> mData){
		inflater = LayoutInflater.from(mContext);
		bitmap = new BitmapUtils(mContext);
		this.mData = mData;
		this.mContext = mContext;
		info = AppUtils.getUserInfo(mContext);
		// Only a logged-in user ("Y") contributes a group id; otherwise groupid remains null and
		// the ordinary pricing path is used for every row.
		if (info != null && info.getIs_Login().equals("Y")) {
			groupid = info.getGroup_id();
		}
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
		// The item is fetched before the row is prepared so both the fresh and the recycled paths
		// bind the same entry.
		Goods goods = mData.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_goods_listview, null);
			
			//商品名称
			viewHolder.goods_name_tv = (TextView) convertView.findViewById(R.id.goods_name_tv);
			//商品新价格
			viewHolder.goods_new_prices_tv = (TextView) convertView.findViewById(R.id.goods_new_prices_tv);
			//商品老价格
			viewHolder.goods_old_prices_tv = (TextView) convertView.findViewById(R.id.goods_old_prices_tv);
			//商品图片
			viewHolder.goods_image_iv = (ImageView) convertView.findViewById(R.id.goods_image_iv);

			viewHolder.lines = (ImageView) convertView.findViewById(R.id.lines);


			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		viewHolder.goods_name_tv.setText(goods.getGoods_title());
		if ("6".equals(groupid)) {
			viewHolder.goods_new_prices_tv.setText("\u00a5 ***.00");

			viewHolder.goods_old_prices_tv.setText("升级查看价格");
			viewHolder.goods_old_prices_tv.setTextColor(Color.parseColor("#cc0000"));
			viewHolder.lines.setVisibility(View.GONE);

		} else {
			// null, "" and "0.00" all count as no price; any other text is shown verbatim after
			// the yen sign.
			if (goods.getSingle_price() != null && !"".equals(goods.getSingle_price()) && !"0.00".equals(goods.getSingle_price())) {
				viewHolder.goods_new_prices_tv.setVisibility(View.VISIBLE);
				viewHolder.goods_old_prices_tv.setVisibility(View.VISIBLE);
				viewHolder.goods_new_prices_tv.setText("\u00a5" + goods.getSingle_price());
				if (goods.getMarket_price() != null && !"".equals(goods.getMarket_price()) && !"0.00".equals(goods.getMarket_price()))
					viewHolder.goods_old_prices_tv.setText("\u00a5" + goods.getMarket_price());
				else {
					double money = Double.valueOf(goods.getSingle_price());
					// Derived market price is 103 percent of the single price, truncated to an
					// integer: "200.50" gives 1.03 × 200.5 = 206.515, times 100 ≈ 20651.5, cast to
					// 20651, divided by 100 as integers to 206, printed "¥206.00". Unparseable
					// single_price text makes Double.valueOf throw.
					int temp = (int) ((0.03 * money + money)*100) / 100;
					viewHolder.goods_old_prices_tv.setText("\u00a5" + temp + ".00");
				}
			} else {
				// Hides both prices when the single price is unusable; the VISIBLE calls in the
				// branch above undo this for a recycled row.
				viewHolder.goods_new_prices_tv.setVisibility(View.GONE);
				viewHolder.goods_old_prices_tv.setVisibility(View.GONE);
			}
		}


		//调用联网框架加载图片
		viewHolder.goods_image_iv.setTag(goods.getThumb());
		// Each bind creates its own MyBitmapUtils to load the thumbnail URL into goods_image_iv.
		MyBitmapUtils bitmapUtils = new MyBitmapUtils();
		bitmapUtils.display(viewHolder.goods_image_iv,goods.getThumb());

		return convertView;
		
	}
	public class ViewHolder {
		//商品名称
		private TextView goods_name_tv;
		//商品新价格
		private TextView goods_new_prices_tv;
		//商品老价格
		private TextView goods_old_prices_tv;
		//商品图片
		private ImageView goods_image_iv;
		private ImageView lines;
	}
	
	

}
