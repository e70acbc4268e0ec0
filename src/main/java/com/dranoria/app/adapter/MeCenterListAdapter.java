/*
 * Binds MeCenterInfo entries to message_center_item rows, each with a title, an icon loaded by
 * xUtils BitmapUtils and a description chosen by the entry's list_order. Orders "2" and "3" show
 * the title of the first stored message of that type for the current user, read from DBManager.
 * This happens only when the sp_db preference db_message_new is true. Order "5" shows an empty
 * description, and every other order shows the entry's own description.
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
import com.dranoria.app.db.DBManager;
import com.dranoria.app.entity.MeCenterInfo;
import com.dranoria.app.entity.UserInfoView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class MeCenterListAdapter extends BaseAdapter {
	private List<MeCenterInfo> list;
	private Context context;
	private BitmapUtils bitmap;
	private DBManager dbm;
	UserInfoView userInfo;
	public MeCenterListAdapter(List<MeCenterInfo> list , Context context){
		this.list = list;
		this.context = context;
		// BitmapUtils, DBManager and user info are built once per adapter and shared by every row.
		bitmap = new BitmapUtils(context);
		dbm = new DBManager(context);
		userInfo = AppUtils.getUserInfo(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the MeCenterInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView hv ;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.message_center_item, null) ;
			hv = new HolderView();
			hv.icon = (ImageView) convertView.findViewById(R.id.meImage);
			hv.title = (TextView) convertView.findViewById(R.id.meTitle);
			hv.desc = (TextView) convertView.findViewById(R.id.meDesc);
			convertView.setTag(hv);
		} else {
			hv = (HolderView) convertView.getTag();
		}
		MeCenterInfo info = list.get(position);
        String type = info.getList_order();
        // The flag is read again on every bind, so a change takes effect the next time a row is
        // drawn.
        boolean isExist = AppUtils.getBooleanSharedPreferences(context, "sp_db", "db_message_new", false);
        // A switch on a String throws NullPointerException when list_order is null.
        switch (type) {
		case "5":
			hv.desc.setText("");
			break;
		case "2":
			// If the flag is set but no message is stored, the description keeps the recycled
			// row's text. userInfo must be non-null here, or getUser_id throws.
			if(isExist){
				if(dbm.getFirstMessage_new(2, userInfo.getUser_id())!=null){
					hv.desc.setText(dbm.getFirstMessage_new(2, userInfo.getUser_id()).getmTitle());
				}
			}else{
				hv.desc.setText("");
			}
			break;
		case "3":
			if(isExist){
				if(dbm.getFirstMessage_new(3, userInfo.getUser_id())!=null){
					hv.desc.setText(dbm.getFirstMessage_new(3, userInfo.getUser_id()).getmTitle());
				
				}
			}else{
				hv.desc.setText("");
			}
			break;
		default:
			hv.desc.setText(info.getDesc());
			break;
		}
		hv.title.setText(info.getTitle());
		bitmap.display(hv.icon, info.getIcon());
		return convertView;
	}

	private class HolderView {
		ImageView icon;
		TextView title;
		TextView desc;
	}




}
