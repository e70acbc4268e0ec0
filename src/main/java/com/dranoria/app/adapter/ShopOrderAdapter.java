/*
 * Shows the goods of the user's orders, one row per GoodsINfo from the list given at construction.
 * Each bind fills the title, the paid price, the quantity, an optional custom note and spec, and
 * an original price, deriving that price from the paid price when it is missing. The thumbnail is
 * loaded through one BitmapUtils shared by all rows. Tapping a row's description area opens
 * ShopDetailActivity with that order's identifiers.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.activity.ShopDetailActivity;
import com.dranoria.app.entity.GoodsINfo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 描述:我的订单列表界面的适配
 */
public class ShopOrderAdapter extends BaseAdapter {
    private Context context;
    private List<GoodsINfo> list;
    /**
     * One loader shared by all rows; its default images are configured again on every bind.
     */
    private final BitmapUtils bitmapUtils;

    public ShopOrderAdapter(Context context, List<GoodsINfo> list) {
        this.context = context;
        this.list = list;
        bitmapUtils = new BitmapUtils(context);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shoporder_list_item,null);
            holder = new ViewHolder();

            holder.compaint = (TextView) convertView.findViewById(R.id.complaint);
            holder.shopname = (TextView) convertView.findViewById(R.id.shopname_tv);
            holder.detail = (TextView) convertView.findViewById(R.id.shopDetail_tv);
            holder.single = (TextView) convertView.findViewById(R.id.singleMoney_tv);
            holder.market = (TextView) convertView.findViewById(R.id.allmoney_tv);
            holder.num = (TextView) convertView.findViewById(R.id.num_tv);
            holder.logo = (ImageView) convertView.findViewById(R.id.companyLogo_iv);
            holder.desc_linLay = (LinearLayout) convertView.findViewById(R.id.desc_linLay);
            holder.shopDetail_specil_tv = (TextView) convertView.findViewById(R.id.shopDetail_specil_tv);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // The complaint view is hidden on every row this adapter binds.
        holder.compaint.setVisibility(View.GONE);
        
        holder.shopname.setText(list.get(position).getGoods_title());//商品标题
        // The view held as "market" shows the single (paid) price, and the view held as "single"
        // shows the market (original) price further down.
        holder.market.setText("￥"+list.get(position).getSingle_price());//最总获得的价格
        holder.num.setText("x"+list.get(position).getNumber());
        
        // The note is cleared when missing, so a recycled row does not keep the previous order's
        // text.
        if(list.get(position).getCar_special()!=null&&!"".equals(list.get(position).getCar_special())){
        	holder.shopDetail_specil_tv.setText(list.get(position).getCar_special());//订制
        }else{
        	 holder.shopDetail_specil_tv.setText("");//订制
        }
        
       
        //规格为空或0时不显示
       if(list.get(position).getGoods_spec_val()!=null&&!"".equals(list.get(position).getGoods_spec_val())
     		  &&!"0".equals(list.get(position).getGoods_spec_val())){
        	// Example: a spec value of "XL" shows as "规格：XL".
        	holder.detail.setText("规格："+list.get(position).getGoods_spec_val()); //规格的值
        }else{
        	holder.detail.setText("");//规格的值
        }
        
      //原价如果为空或0的话，按单价上浮0.03算出原价
        if(list.get(position).getMarket_price()!=null&&!"".equals(list.get(position).getMarket_price())
      		  &&!"0".equals(list.get(position).getMarket_price())&&!"0.00".equals(list.get(position).getMarket_price())){
         	  holder.single.setText("￥"+list.get(position).getMarket_price()); //原价
         }else{
        	 // Double.valueOf throws when the single price is null or not a number. Example: 99.5
        	 // gives 0.03×99.5+99.5 = 102.485, times 100 = 10248.5, cast to int 10248; the
        	 // division by 100 is then integer division, giving 102, and the text is "￥102.00".
        	 // The cents are always dropped and ".00" is added.
        	 Double money = Double.valueOf(list.get(position).getSingle_price());
         	 holder.single.setText("￥"+(int)((0.03*money+money)*100)/100+".00");
         }
        
        bitmapUtils.configDefaultLoadingImage(R.drawable.moren);
        // With a thumbnail URL the shared loader fetches it into the logo; the placeholder
        // configured just above is shown while it loads.
        if(list.get(position).getGoods_thumb()!=null&&!"".equals(list.get(position).getGoods_thumb())){
        	bitmapUtils.display(holder.logo, list.get(position).getGoods_thumb());//缩略图
        	bitmapUtils.configDefaultLoadFailedImage(R.drawable.moren);
        }else{
        	// Without a URL the placeholder is set directly, which also replaces any image left on
        	// a recycled row.
        	holder.logo.setImageResource(R.drawable.moren);
        }
        
        // A new listener is attached on each bind, capturing this row's position.
        holder.desc_linLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,ShopDetailActivity.class);
				// "id" carries the order id and "index" is always "1"; the other extras come
				// straight from the entry.
				intent.putExtra("id", list.get(position).getOrder_id());//order_id
				intent.putExtra("order_no", list.get(position).getOrder_no());
				intent.putExtra("type", list.get(position).getType());
				intent.putExtra("tag", list.get(position).getStag());
				intent.putExtra("flag", list.get(position).getFlags());
				intent.putExtra("index", "1");
				intent.putExtra("channel", list.get(position).getChannel());
				context.startActivity(intent);
			}
		});
        
        return convertView;
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView compaint;
        TextView shopname;
        TextView detail;
        TextView single;
        TextView market;
        TextView num;
        ImageView logo;
        LinearLayout desc_linLay;
        TextView shopDetail_specil_tv;//订制
    }
}
