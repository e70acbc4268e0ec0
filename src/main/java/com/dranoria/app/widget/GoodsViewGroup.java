/*
 * Lays out bordered text labels in rows that wrap at the available width, and marks one chosen
 * label by colour. addItemViews rebuilds the children and clears the choice. Each label's click
 * first recolours through chooseItem and then reports the label's index to the listener. onMeasure
 * and onLayout walk the children with the same wrapping rule, so they must stay in step or the
 * measured height will not match the rows that are placed.
 */
package com.dranoria.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

/**
 * Wrapping rows of choosable labels (the goods specs). Tapping a label marks it as chosen and
 * reports its index.
 */
public class GoodsViewGroup<X extends TextView> extends ViewGroup {
	private static final String BTNMODE = "BTNMODE";
	private static final int NORMAL_COLOR = Color.parseColor("#333333");
	private static final int CHOSEN_COLOR = Color.parseColor("#cc0000");

	public interface OnGroupItemClickListener {
		void onGroupItemClick(int item);
	}

	private OnGroupItemClickListener listener;
	private final int spacing;

	public GoodsViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = dp(10);
	}

	public void setGroupClickListener(OnGroupItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the labels with one per text; mode "BTNMODE" makes buttons, any other ("TEVMODE") text views.
	 */
	@SuppressWarnings("unchecked")
	public void addItemViews(List<String> texts, String mode) {
		removeAllViews();
		for (int i = 0; i < texts.size(); i++) {
			// The mode is compared with equals, so a null or unknown mode gives plain text views.
			X item = (X) (BTNMODE.equals(mode) ? new Button(getContext()) : new TextView(getContext()));
			item.setText(texts.get(i));
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			item.setPadding(dp(12), dp(5), dp(12), dp(5));
			// A final copy of the loop index, so each label's listener reports its own position.
			final int position = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseItem(position);
					if (listener != null) {
						listener.onGroupItemClick(position);
					}
				}
			});
			addView(item);
		}
		// Position -1 matches no index, so every label starts with the normal border and text
		// colour.
		chooseItem(-1);
	}

	private void chooseItem(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			int color = i == position ? CHOSEN_COLOR : NORMAL_COLOR;
			TextView item = (TextView) getChildAt(i);
			// The border is rebuilt on every choice; only the stroke and text colour differ
			// between chosen and normal.
			GradientDrawable border = new GradientDrawable();
			border.setColor(Color.WHITE);
			border.setStroke(dp(1), color);
			border.setCornerRadius(dp(3));
			item.setBackgroundDrawable(border);
			item.setTextColor(color);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// Children are measured with the inner width as an upper limit and an unbounded height, so
		// no label is wider than one row.
		measureChildren(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Wraps only when the row already holds a label (x > 0), so a label wider than the row
			// gets a row of its own and no empty row is left. With inner width 300, 30px spacing
			// and labels of 120 and 140, x is 150 after the first; 150 + 140 = 290 fits, so both
			// share the row, and a third label of 100 at x = 320 wraps.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth() + spacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The last row's height is added here because the loop adds a row's height only when the
		// next row starts; with no children only the padding remains.
		int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
		// Width always takes the full spec size, while height is the computed height limited by
		// the parent's spec.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The inner width comes from the final bounds; the wrap points match onMeasure only while
		// this equals the measured inner width.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			// Same wrap rule as onMeasure, reusing the measured widths from there.
			if (x > 0 && x + width > maxWidth) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y,
					getPaddingLeft() + x + width, getPaddingTop() + y + child.getMeasuredHeight());
			x += width + spacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}

	/**
	 * Converts dp to pixels, truncating; 10dp at density 1.5 is 15px.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
