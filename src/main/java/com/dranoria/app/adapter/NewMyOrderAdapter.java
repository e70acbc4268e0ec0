/*
 * Renders goods rows with thumbnail, title, spec, unit price, a market price and quantity, plus a
 * complaint banner. getView reads each field straight from the shared GoodsINfo list and picks the
 * banner text from the item's status code, hiding the banner for any other code.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.GoodsINfo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class NewMyOrderAdapter extends BaseAdapter{
    private Context context;
    /**
     * A single holder field reused by every getView call; it is reassigned on each call and only
     * describes the row being bound at that moment.
     */
    private ViewHolder holder;
    private List<GoodsINfo> list;
    private BitmapUtils bitmapUtils;
    /**
     * Holds the status of the row bound last; it is overwritten on each getView.
     */
    private String status;

    public NewMyOrderAdapter(Context context, List<GoodsINfo> list) {
        this.context=context;
        this.list=list;
        this.bitmapUtils=new BitmapUtils(context);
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
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.new_my_order_adapter,null);
            holder=new ViewHolder();
            holder.logo= (ImageView) convertView.findViewById(R.id.companyLogo_iv);
            holder.name= (TextView) convertView.findViewById(R.id.shopname_tv);
            holder.detail= (TextView) convertView.findViewById(R.id.shopDetail_tv);
            holder.money= (TextView) convertView.findViewById(R.id.allmoney_tv);
            holder.maketMoney= (TextView) convertView.findViewById(R.id.singleMoney_tv);
            holder.num= (TextView) convertView.findViewById(R.id.num_tv);
            holder.companitLayout= (RelativeLayout) convertView.findViewById(R.id.compaintLayout);
            holder.status= (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        holder.money.setText("￥"+list.get(position).getSingle_price());

        // A non-empty market price is shown as given, without the "￥" prefix added in the
        // fallback.
        if(list.get(position).getMarket_price()!=null&&!"".equals(list.get(position).getMarket_price())){
            holder.maketMoney.setText(list.get(position).getMarket_price());
        }else{
            // Fallback is the unit price plus 3 percent with the fraction dropped by int division.
            // For example, 10.5 gives 10.815, then 1081 after the cast, then 10, shown as
            // "￥10.00". single_price must parse as a number here.
            Double money= Double.valueOf(list.get(position).getSingle_price());
            holder.maketMoney.setText("￥"+((int)((money+money*0.03)*100)/100)+".00");
        }
        holder.name.setText(list.get(position).getGoods_title());

        // A spec of "0" counts as no spec, and the text is cleared so a recycled row does not show
        // the old spec.
        if(list.get(position).getGoods_spec_val()!=null&&!"".equals(list.get(position).getGoods_spec_val())&&!"0".equals(list.get(position).getGoods_spec_val())){
            holder.detail.setText(list.get(position).getGoods_spec_val());
        }else{
            holder.detail.setText("");
        }
        // The placeholder is set before each load, so it shows while the thumbnail downloads.
        bitmapUtils.configDefaultLoadingImage(R.drawable.moren);
        if(list.get(position).getGoods_thumb()!=null&&!"".equals(list.get(position).getGoods_thumb())){
            bitmapUtils.display(holder.logo,list.get(position).getGoods_thumb());
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.moren);
        }else {
            // An empty thumbnail URL sets the placeholder directly, and no load is started.
            holder.logo.setImageResource(R.drawable.moren);
        }
        holder.num.setText("x"+list.get(position).getNumber());

        status=list.get(position).getStatus();
        Log.e("test","complaint_status ==== "+status);
        // Codes "0" to "3" map to pending review, handled by customer service, complaint cancelled
        // and resolved.
        if(status!=null){
            if("0".equals(status)){
                holder.companitLayout.setVisibility(View.VISIBLE);
                holder.status.setText("订单被投诉,等待审核");
            }else if("1".equals(status)){
                holder.companitLayout.setVisibility(View.VISIBLE);
                holder.status.setText("处理中,客服介入");
            }else if("2".equals(status)){
                holder.companitLayout.setVisibility(View.VISIBLE);
                holder.status.setText("订单投诉已被取消");
            }else if("3".equals(status)){
                holder.companitLayout.setVisibility(View.VISIBLE);
                holder.status.setText("处理完成");
            }else{
                // The banner is hidden explicitly because a recycled row may still show the
                // previous row's banner.
                holder.companitLayout.setVisibility(View.GONE);
            }
        }else{
            holder.companitLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Lookups are done once per inflated row and kept as the row's tag.
     */
    class ViewHolder{
        RelativeLayout layout;
        ImageView logo;
        TextView money;
        TextView maketMoney;
        TextView name;
        TextView detail;
        TextView num;
        RelativeLayout companitLayout;
        TextView complaint;
        TextView status;
    }
}
