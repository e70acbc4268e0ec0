/*
 * Makes full-width header rows in a GridView by wrapping the caller's adapter.
 * HeaderViewGridAdapter puts headers.size() × column-count slots before the real items. The first
 * slot of each row holds the header's FullWidthLayout and the others hold invisible fillers.
 * FullWidthLayout measures itself to the grid's inner width and moves itself to the grid's left
 * padding, so it covers the whole row. onMeasure refreshes the adapter's column count once
 * GridView knows it, and the click wrapper subtracts the header slots so that callers see
 * positions in their own adapter.
 */
package com.dranoria.app.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with full-width header rows above its cells. Each header takes one row: the
 * header in the first column, stretched over the grid's width, and invisible fillers in the
 * other columns. Item clicks report the position in the caller's adapter.
 */
public class GridViewWithHeaderAndFooter extends GridView {
	/**
	 * Each header is wrapped once, and the same container is returned every time its slot is
	 * drawn.
	 */
	private final List<FrameLayout> headers = new ArrayList<FrameLayout>();
	private HeaderViewGridAdapter headerAdapter;
	private OnItemClickListener itemClickListener;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		FrameLayout container = new FullWidthLayout(getContext());
		container.addView(v);
		headers.add(container);
		// A header added after setAdapter shifts every item, so the grid must reload; before
		// setAdapter, the new wrapper counts it anyway.
		if (headerAdapter != null) {
			headerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// GridView only sees the header-aware wrapper, so getAdapter() returns the wrapper, not
		// the adapter passed in.
		headerAdapter = new HeaderViewGridAdapter(adapter);
		super.setAdapter(headerAdapter);
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With 2 headers in 3 columns, slots 0 to 5 are header rows, so grid position 7 is
				// caller position 1; header and filler slots give negative values and are dropped.
				int itemPosition = position - headerSlots();
				if (itemPosition >= 0) {
					itemClickListener.onItemClick(parent, view, itemPosition, id);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The column count is known only after measuring; a change moves the items.
		if (headerAdapter != null && headerAdapter.numColumns != getColumns()) {
			headerAdapter.numColumns = getColumns();
			headerAdapter.notifyDataSetChanged();
		}
	}

	private int getColumns() {
		// getNumColumns can be below 1 until the grid has been measured; the minimum of 1 keeps
		// the slot arithmetic and the division in getView working.
		return Math.max(1, getNumColumns());
	}

	private int headerSlots() {
		return headers.size() * getColumns();
	}

	private class FullWidthLayout extends FrameLayout {

		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
			// Reads the grid's own measured width, because the cell width GridView offers is one
			// column and too narrow for a header that spans the row.
			int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			// When the first column does not begin at the grid's padding edge, as with centred
			// columns, the header is shifted back so it starts there.
			int realLeft = GridViewWithHeaderAndFooter.this.getPaddingLeft();
			if (realLeft != left) {
				offsetLeftAndRight(realLeft - left);
			}
			super.onLayout(changed, left, top, right, bottom);
		}
	}

	private class HeaderViewGridAdapter extends BaseAdapter {
		private final ListAdapter adapter;
		/**
		 * Set when the wrapper is built and updated by the grid's onMeasure; slot positions use
		 * this copy, so they change only together with a notifyDataSetChanged.
		 */
		int numColumns = getColumns();

		HeaderViewGridAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			// Forwards the inner adapter's changes, so the grid reloads with the header slots kept
			// in front.
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		private int slots() {
			return headers.size() * numColumns;
		}

		@Override
		public int getCount() {
			return slots() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < slots() ? null : adapter.getItem(position - slots());
		}

		@Override
		public long getItemId(int position) {
			return position < slots() ? -1 : adapter.getItemId(position - slots());
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header and filler slots are disabled, so not every item is enabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// No slot before slots() counts as enabled, so header rows are never clickable.
			return position >= slots() && adapter.isEnabled(position - slots());
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// The header/footer view type keeps these views out of GridView's recycler, so a
			// header container is never handed to an item row as convertView.
			return position < slots() ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
					: adapter.getItemViewType(position - slots());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= slots()) {
				return adapter.getView(position - slots(), convertView, parent);
			}
			// With 3 columns, slots 3, 4 and 5 all belong to header 1: slot 3 returns the header,
			// and slots 4 and 5 return fillers.
			FrameLayout header = headers.get(position / numColumns);
			if (position % numColumns == 0) {
				return header;
			}
			View filler = new View(parent.getContext());
			filler.setVisibility(View.INVISIBLE);
			// Uses the header's height from its last layout, which is 0 until the header has been
			// laid out once.
			filler.setMinimumHeight(header.getHeight());
			return filler;
		}
	}
}
