/*
 * Binds Goods into item_shops_show_new rows, recycled through a tag-held ViewHolder, with title,
 * current and reference prices and a thumbnail. Prices here carry a space after the yen sign. A
 * user group read once in the constructor decides the mode: group "6" gets a masked price and a
 * red upgrade prompt, others see real prices when single_price is present and not "0.00", with a
 * computed reference price when market_price is missing.
 */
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

public class GoodsStoreListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private BitmapUtils bitmap;
	private List<Goods> mData;
	private Context mContext;
	private UserInfoView info ;
	private String groupid ;
	
	public GoodsStoreListAdapter(Context mContext, List<Goods> mData) {
		inflater = LayoutInflater.from(mContext);
		bitmap = new BitmapUtils(mContext);
		this.mData = mData;
		this.mContext = mContext;
		info = AppUtils.getUserInfo(mContext);
		// Users with no stored info or an Is_Login other than "Y" leave groupid null and always
		// get the normal pricing; the value is not refreshed after construction.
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
		//绑定控件ID
		ViewHolder viewHolder;
		Goods goods = mData.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_shops_show_new, null);

			viewHolder.goodsPicIv = (ImageView) convertView.findViewById(R.id.goodsImageIv);
			viewHolder.goodsNameTv = (TextView) convertView.findViewById(R.id.goodsNameTv);
			viewHolder.goodsNewPricesTv = (TextView) convertView.findViewById(R.id.goodsNewPriceTv);
			viewHolder.goodsOldPricesTv = (TextView) convertView.findViewById(R.id.goodsOldPriceTv);
			viewHolder.linex = (ImageView) convertView.findViewById(R.id.linex);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}


		viewHolder.goodsNameTv.setText(goods.getGoods_title());
		if ("6".equals(groupid)) {
			viewHolder.goodsNewPricesTv.setText("\u00a5 ***.00");

			viewHolder.goodsOldPricesTv.setText("升级查看价格");
			viewHolder.goodsOldPricesTv.setTextColor(Color.parseColor("#cc0000"));
			viewHolder.linex.setVisibility(View.GONE);

		} else {
			// Treats null, empty and "0.00" alike as no price to show.
			if (goods.getSingle_price() != null && !"".equals(goods.getSingle_price()) && !"0.00".equals(goods.getSingle_price())) {
				viewHolder.goodsNewPricesTv.setVisibility(View.VISIBLE);
				viewHolder.goodsOldPricesTv.setVisibility(View.VISIBLE);
				viewHolder.goodsNewPricesTv.setText("\u00a5 " + goods.getSingle_price());
				if (goods.getMarket_price() != null && !"".equals(goods.getMarket_price()) && !"0.00".equals(goods.getMarket_price()))
					viewHolder.goodsOldPricesTv.setText("\u00a5 " + goods.getMarket_price());
				else {
					double money = Double.valueOf(goods.getSingle_price());
					// Reference price is the single price raised by 3 percent and truncated to
					// whole units: "12.80" gives 1.03 × 12.8 = 13.184, times 100 ≈ 1318.4, cast to
					// 1318, integer-divided by 100 to 13, shown as "¥ 13.00". Text that
					// Double.valueOf cannot parse throws NumberFormatException.
					int temp = (int) ((0.03 * money + money)*100) / 100;
					viewHolder.goodsOldPricesTv.setText("\u00a5 " + temp + ".00");
				}
			} else {
				// Both price views are hidden when no price is available; the VISIBLE calls above
				// make them reappear when the row is reused for a priced item.
				viewHolder.goodsNewPricesTv.setVisibility(View.GONE);
				viewHolder.goodsOldPricesTv.setVisibility(View.GONE);
			}
		}


		// 调用联网框架加载图片
		viewHolder.goodsPicIv.setTag(goods.getThumb());
		// A fresh MyBitmapUtils is made per bind to load the thumbnail URL into goodsPicIv.
		MyBitmapUtils bitmapUtils = new MyBitmapUtils();
		bitmapUtils.display(viewHolder.goodsPicIv,goods.getThumb());

		return convertView;
	}


	public class ViewHolder {
		//商品图片
		ImageView goodsPicIv;
		//商品名称
		TextView goodsNameTv;
		//商品新价格
		TextView goodsNewPricesTv;
		//商品老价格
		TextView goodsOldPricesTv;
		ImageView linex;

	}

	
}
