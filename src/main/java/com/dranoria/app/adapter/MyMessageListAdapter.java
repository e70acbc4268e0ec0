/*
 * Binds each MessageInfo in the shared list to one recycled row showing its title, its text and an
 * unread dot. Each row is inflated once and its views are kept in a HolderView tag, so later binds
 * only read the views back from that tag.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.MessageInfo;

import java.util.List;

/**
 * Stored push messages (order / notice); a dot marks the ones still unread ("Y", "Y_H", "Y_O").
 */
public class MyMessageListAdapter extends BaseAdapter {

	/**
	 * Kept by reference, so changes the caller makes to this list show up after
	 * notifyDataSetChanged.
	 */
	private List<MessageInfo> list;
	private Context context;

	public MyMessageListAdapter(List<MessageInfo> list, Context context) {
		this.list = list;
		this.context = context;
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
		HolderView hv;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_message_list_item, null);
			hv = new HolderView();
			hv.title = (TextView) convertView.findViewById(R.id.messageTitle);
			hv.text = (TextView) convertView.findViewById(R.id.messageText);
			hv.dot = convertView.findViewById(R.id.message_dot);
			convertView.setTag(hv);
		} else {
			hv = (HolderView) convertView.getTag();
		}
		MessageInfo info = list.get(position);
		hv.title.setText(info.getmTitle());
		hv.text.setText(info.getmText());
		// Any value that starts with "Y" shows the dot. Null or any other value hides it with
		// INVISIBLE, which keeps its space so the text does not shift.
		hv.dot.setVisibility(info.getUnread() != null && info.getUnread().startsWith("Y") ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private class HolderView {
		TextView title;
		TextView text;
		View dot;
	}
}
