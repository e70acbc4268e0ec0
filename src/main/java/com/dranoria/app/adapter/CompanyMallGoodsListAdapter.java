/*
 * Lists goods from the list given to the constructor. Each row shows the name, the thumbnail, the
 * selling price and, when one is present, the purchase price. Rows are recycled through a
 * ViewHolder kept in the view tag.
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
import com.dranoria.app.entity.Goods;
import com.dranoria.app.utils.MyBitmapUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class CompanyMallGoodsListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private List<Goods> mData;
	private BitmapUtils bitmap;

	public CompanyMallGoodsListAdapter(Context context, List<Goods> data) {
		this.inflater = LayoutInflater.from(context);
		this.bitmap = new BitmapUtils(context);
		this.mData = data;
		this.mContext = context;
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
		// The item is read before the holder is set up, so an out-of-range position fails before
		// any inflate.
		Goods mGoods = mData.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_mallcompany_goods,
					null);

			viewHolder.goods_name_tv = (TextView) convertView
					.findViewById(R.id.goods_name_tv);
			viewHolder.goods_image_iv = (ImageView) convertView
					.findViewById(R.id.goods_image_iv);
			viewHolder.out_price = (TextView) convertView
					.findViewById(R.id.out_price);
			viewHolder.in_price = (TextView) convertView
					.findViewById(R.id.in_price);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.goods_name_tv.setText(mGoods.getGoods_title());

		// The image view is tagged with its thumb address before MyBitmapUtils is asked to display
		// it.
		viewHolder.goods_image_iv.setTag(mGoods.getThumb());

		MyBitmapUtils mb = new MyBitmapUtils();
		mb.display(viewHolder.goods_image_iv, mGoods.getThumb());
		// Prices are shown raw after the labels 售价 (selling price) and 进价 (purchase price).
		viewHolder.out_price.setText("售价：" + mGoods.getSingle_price());
		// A null or empty purchase price hides that view; otherwise only its text is set.
		if (mGoods.getIn_prices() == null || "".equals(mGoods.getIn_prices())) {
			viewHolder.in_price.setVisibility(View.GONE);
		} else {
			viewHolder.in_price.setText("进价：" + mGoods.getIn_prices());
		}

		return convertView;
	}

	public class ViewHolder {
		private TextView goods_name_tv;
		private TextView out_price;
		private TextView in_price;
		private ImageView goods_image_iv;
	}
}
