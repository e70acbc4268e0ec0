/*
 * Binds merchant entries (EnShowListInfo.Data) into car_company_list_item rows, each showing
 * company name, address, distance in km, group name, a certified or uncertified label and a logo
 * loaded from its URL through xUtils BitmapUtils. The list is given once in the constructor and
 * read by reference, and rows are recycled through a ViewHolder kept in the view tag.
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
import com.dranoria.app.entity.EnShowListInfo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 商家集合界面适配器
 */
public class EnShowListAdapter extends BaseAdapter {
  
    LayoutInflater inflater;
    List<EnShowListInfo.Data> list;
    Context context;
    BitmapUtils util;
    
    public EnShowListAdapter(Context context,List<EnShowListInfo.Data> list) {
    	this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        // One BitmapUtils instance is shared by every row, so all logo loads go through it.
        util = new BitmapUtils(context);
    	
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Data entry, so callers that need the entry must read
		// it from their own list.
		return position;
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
        	convertView = inflater.inflate(R.layout.car_company_list_item,null);
        	holder.en_picture = (ImageView) convertView.findViewById(R.id.en_picture);
        	holder.en_name = (TextView) convertView.findViewById(R.id.enterprise_name);
        	holder.en_address = (TextView) convertView.findViewById(R.id.enAddress);
			holder.validated =  (TextView) convertView.findViewById(R.id.validated);
			holder.distance =(TextView) convertView.findViewById(R.id.distance);
			holder.level = (TextView) convertView.findViewById(R.id.level);
			holder.sure = (TextView) convertView.findViewById(R.id.sure);
            convertView.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }
        EnShowListInfo.Data enfo = list.get(position);
        // A company name equal to the empty string collapses the name view instead of showing a
        // blank line; any other value makes it visible again, which restores a recycled row that
        // had it hidden.
        if(enfo.getCompany().equals("")){
			holder.en_name.setVisibility(View.GONE);
		}else{
			holder.en_name.setVisibility(View.VISIBLE);
			holder.en_name.setText(enfo.getCompany());
		}
        holder.en_address.setText(enfo.getAddress());
        holder.distance.setText(enfo.getFar_from_km()+"km");
        holder.level.setText(enfo.getGroupname());
		// Only the exact string "Y" counts as certified; null or any other value gets the
		// uncertified label.
		if("Y".equals(enfo.getValidated())){
			holder.validated.setText("已认证");
		}else{
			holder.validated.setText("未认证");
		}

        util.display(holder.en_picture, enfo.getLogo());
        if(position==0){
        System.out.println("url--------"+enfo.getLogo());
        }
        return convertView;
	}
	private class ViewHolder {
		ImageView en_picture;
		TextView en_name;
		TextView en_address;
		TextView validated;
		TextView distance;
		TextView level;
		TextView sure;
	}
}
