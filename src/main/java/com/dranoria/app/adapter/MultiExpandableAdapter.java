package com.dranoria.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranoria.app.R;

import java.util.List;

/**
 * A category tree shown as a flat list. Expanding a node inserts its children right after it in
 * the caller's own list, so the caller can keep indexing that list by row position. Selected
 * nodes are drawn in orange.
 */
public class MultiExpandableAdapter extends BaseAdapter {
	private List<TreeEntity> list;
	private LayoutInflater inflater;

	public MultiExpandableAdapter(Context context, List<TreeEntity> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Inserts the children after the node at position and marks it expanded.
	 */
	public void addChildListData(List<TreeEntity> children, int position) {
		// position must be a valid index. The children go right after the node: expanding A in [A,
		// B] with [a1, a2] gives [A, a1, a2, B].
		list.addAll(position + 1, children);
		list.get(position).setExpanded(true);
		notifyDataSetChanged();
	}

	/**
	 * Removes every deeper row that follows the node at position and marks it collapsed.
	 */
	public void removeChildListData(int position) {
		TreeEntity node = list.get(position);
		// Removal stops at the first row that is not deeper than the node, or at the end of the
		// list, so grandchildren go too. Collapsing A in [A(0), a1(1), x(2), B(0)] leaves [A, B].
		while (position + 1 < list.size() && list.get(position + 1).getLevel() > node.getLevel()) {
			// Removed nodes are marked collapsed, so if they are inserted again they don't look
			// expanded without their children.
			list.get(position + 1).setExpanded(false);
			list.remove(position + 1);
		}
		node.setExpanded(false);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public TreeEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.selecttext, null);
			holderView = new HolderView();
			holderView.cName = (TextView) convertView.findViewById(R.id.seText);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		TreeEntity node = list.get(position);
		holderView.cName.setText(node.getItemTitle());
		// setPadding takes pixels: each level indents 30 px, so a level-2 node starts 60 px in and
		// level 0 has no indent.
		holderView.cName.setPadding(node.getLevel() * 30, 0, 0, 0);
		if (node.isSelected()) {
			holderView.cName.setTextColor(Color.parseColor("#FF6600"));
		} else {
			holderView.cName.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}

	private class HolderView {
		TextView cName;
	}
}
