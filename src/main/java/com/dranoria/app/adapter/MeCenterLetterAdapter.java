/*
 * Binds each letter to a row of title and time text views, keeping the looked-up views in a holder
 * on the row's tag.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.LetterItemInfo;

import java.util.List;

/**
 * Private letters: title and sending time.
 */
public class MeCenterLetterAdapter extends BaseAdapter {

	private List<LetterItemInfo> list;
	private Context context;

	/**
	 * Takes the list first and the context second, the reverse order of the other adapters here.
	 */
	public MeCenterLetterAdapter(List<LetterItemInfo> list, Context context) {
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
			// Inflated with no parent, so the layout parameters on the item root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.letter_list_item, null);
			hv = new HolderView();
			hv.title = (TextView) convertView.findViewById(R.id.noticetitle);
			hv.time = (TextView) convertView.findViewById(R.id.noticetime);
			convertView.setTag(hv);
		} else {
			hv = (HolderView) convertView.getTag();
		}
		// Both texts are rewritten on every bind, so a reused row keeps nothing of the letter it
		// showed before.
		LetterItemInfo info = list.get(position);
		hv.title.setText(info.getTitle());
		hv.time.setText(info.getAddtime());
		return convertView;
	}

	private class HolderView {
		TextView title;
		TextView time;
	}
}
