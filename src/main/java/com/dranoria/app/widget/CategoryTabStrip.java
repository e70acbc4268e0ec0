/*
 * Keeps a row of equal-width text tabs in step with a ViewPager. setViewPager builds one tab per
 * adapter page and installs a page listener. A tab tap (through setCurrentItem) and a page turn
 * both end in setCurrentPosition, which recolours the tabs, scrolls the chosen one toward the
 * centre and asks for a redraw. onDraw then paints a 2dp bar under the tab at currentPosition, so
 * that field is the one state shared by the listener, the scrolling and the drawing. setViewPager
 * needs a pager that already has its adapter.
 */
package com.dranoria.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;


/**
 * Tab row for a ViewPager: one tab per page title, the current one highlighted and underlined.
 * Tapping a tab turns the pager; turning the pager moves the highlight.
 */
public class CategoryTabStrip extends HorizontalScrollView {
	private static final int TEXT_COLOR = Color.parseColor("#333333");
	private static final int HIGHLIGHT_COLOR = Color.parseColor("#cc0000");

	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private final int indicatorHeight;
	private ViewPager pager;
	private int currentPosition;

	public CategoryTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab row to the strip's width when the tabs need less, so the weight-1 tabs
		// share the whole width.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// ViewGroups skip onDraw by default, and without this the indicator bar would never be
		// painted.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 2dp converted to pixels for this screen's density; at density 3 this is 6px.
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		indicatorPaint.setColor(HIGHLIGHT_COLOR);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentPosition(position);
			}
		});
		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			addTab(i, pager.getAdapter().getPageTitle(i));
		}
		// Keeps the old selection when it still fits and otherwise clamps to the last tab: with 3
		// pages and an old position of 5 this selects 2. With no pages it selects 0, which finds
		// no tab, so the scroll and the bar are skipped.
		setCurrentPosition(Math.min(currentPosition, Math.max(0, count - 1)));
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		tab.setPadding(padding, padding, padding, padding);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		// Width 0 with weight 1 gives every tab an equal share of the row.
		tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int position) {
		currentPosition = position;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? HIGHLIGHT_COLOR : TEXT_COLOR);
		}
		// getChildAt gives null for a position outside the children, such as before any tabs
		// exist.
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Centres the tab. For a strip 400px wide and a tab at left 500 and 100 wide, the
			// target is 500 - (400 - 100) / 2 = 350; HorizontalScrollView clamps the target to its
			// scroll range.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab != null) {
			canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
		}
	}
}
