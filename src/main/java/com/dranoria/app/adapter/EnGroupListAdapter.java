/*
 * Lists membership groups with a status label next to each name. Each group is compared with the
 * signed-in user's group, which is read once when the adapter is built. A group whose enable flag
 * is "Y" gets a white "升级" button. The user's own group otherwise gets a "续费" button with its name
 * in red. Any other group gets small grey "已享受此特权" text on a white background.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.EnGroupInfo;
import com.dranoria.app.entity.UserInfoView;

import java.util.List;

public class EnGroupListAdapter extends BaseAdapter {
	private List<EnGroupInfo> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Read only in the constructor and must be non-null, so a group change during the adapter's
	 * life shows only after a new adapter is built.
	 */
	private UserInfoView userInfoView;

	public EnGroupListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		userInfoView = AppUtils.getUserInfo(context);
	}

	public void setData(List<EnGroupInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public EnGroupInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.fragment_en_group_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.groupName = (TextView) convertView
					.findViewById(R.id.labelName);
			viewHolder.update_text = (TextView) convertView.findViewById(R.id.update_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		EnGroupInfo info = list.get(position);
		viewHolder.groupName.setText(info.getGroupName());
		
		// This check comes first, so the user's own group shows the upgrade label, not renew, when
		// it is also flagged "Y". getEnable must be non-null because equals is called on it.
		if(info.getEnable().equals("Y")){
			viewHolder.update_text.setText("升级");
			// Each branch sets the text, color, size, padding and background together, so a
			// recycled row never keeps styling from its previous group. setTextSize takes sp
			// values and setPadding takes pixels.
			viewHolder.update_text.setTextColor(Color.parseColor("#ffffff"));
			viewHolder.update_text.setBackgroundResource(R.drawable.update_text_background);
			viewHolder.update_text.setPadding(10, 5, 10, 5);
			viewHolder.update_text.setTextSize(14);
			viewHolder.groupName.setTextColor(Color.parseColor("#111111"));
		}else if(info.getGroupId().equals(userInfoView.getGroup_id())){
			viewHolder.update_text.setText("续费");
			viewHolder.update_text.setTextColor(Color.parseColor("#ffffff"));
			viewHolder.update_text.setBackgroundResource(R.drawable.update_text_background);
			viewHolder.update_text.setPadding(10, 5, 10, 5);
			viewHolder.update_text.setTextSize(14);
			viewHolder.groupName.setTextColor(Color.parseColor("#fc0303"));
		}else{
			viewHolder.update_text.setText("已享受此特权");
			viewHolder.update_text.setTextColor(Color.parseColor("#999999"));
			viewHolder.update_text.setTextSize(11);
			viewHolder.update_text.setPadding(0, 0, 0, 0);
			viewHolder.update_text.setBackgroundResource(R.color.white);
			viewHolder.groupName.setTextColor(Color.parseColor("#111111"));
		}
		
		return convertView;
	}

	public class ViewHolder {
		TextView groupName,update_text;
	}
}
