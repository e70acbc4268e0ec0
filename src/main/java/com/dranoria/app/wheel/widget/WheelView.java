/*
 * Draws a vertical list of adapter items that the user can drag or fling, with one item held in
 * the middle as the current one. All motion goes through scrollTo, which clamps the pixel position
 * and rounds it to the nearest item index, and changeCurrentItem, which tells listeners only when
 * that index really changes. A GestureDetector handles drags, and a Scroller runs flings;
 * computeScroll advances the Scroller each frame and, once it stops, settle starts a short scroll
 * that snaps exactly onto the item. Until an adapter with items is set, touches and setCurrentItem
 * return early.
 */
package com.dranoria.app.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.dranoria.app.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the current item sits in the middle band, the wheel is dragged or
 * flung and settles on an item. Changing listeners hear every change of the current item,
 * whether by hand or by setCurrentItem.
 */
public class WheelView extends View {
	private static final int TEXT_COLOR = Color.parseColor("#999999");
	private static final int CURRENT_TEXT_COLOR = Color.parseColor("#333333");
	private static final int LINE_COLOR = Color.parseColor("#dddddd");

	private ArrayWheelAdapter<?> adapter;
	/**
	 * Number of rows the view asks to show; onMeasure wants visibleItems * itemHeight as its
	 * height.
	 */
	private int visibleItems = 5;
	private int currentItem;
	// Scroll position in pixels: currentItem * itemHeight when settled.
	private int scrollPos;
	/**
	 * Row height in pixels: 32dp converted for the screen density, e.g. 64 px at density 2.0. When
	 * the wheel is settled, scrollPos is always a multiple of it.
	 */
	private final int itemHeight;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(LINE_COLOR);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling or snap so that the finger takes over from where the wheel
				// is now.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, so the position grows and later
				// items move into the middle.
				scrollTo(scrollPos + (int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a downward fling has a positive velocityY but
				// must move toward lower positions. The fling is bounded to the range 0 to
				// maxScroll.
				scroller.fling(0, scrollPos, 0, (int) -velocityY, 0, 0, 0, maxScroll());
				invalidate();
				return true;
			}
		});
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Shows new items. The current index is kept, moved onto the last item if the new list is
	 * shorter; no change is reported.
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		scroller.forceFinished(true);
		// Clamps the index into 0..count-1. With an empty adapter, count-1 is -1, and the outer
		// max puts the index back at 0.
		currentItem = Math.max(0, Math.min(currentItem, itemsCount() - 1));
		scrollPos = currentItem * itemHeight;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// With no items there is nothing to select, so the index stays as it was and no listener
		// is told.
		if (itemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, itemsCount() - 1));
		scroller.forceFinished(true);
		scrollPos = index * itemHeight;
		changeCurrentItem(index);
		invalidate();
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int maxScroll() {
		// The largest scroll position, reached when the last item is centred; e.g. 10 items of 64
		// px give 576.
		return Math.max(0, itemsCount() - 1) * itemHeight;
	}

	private void scrollTo(int pos) {
		scrollPos = Math.max(0, Math.min(pos, maxScroll()));
		if (itemsCount() > 0) {
			// Rounds to the nearest item: with itemHeight 64, scrollPos 95 gives (95+32)/64 = 1,
			// and 96 gives 128/64 = 2.
			changeCurrentItem((scrollPos + itemHeight / 2) / itemHeight);
		}
		invalidate();
	}

	private void changeCurrentItem(int index) {
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Iterates over a copy so a listener can add listeners during its callback without a
		// ConcurrentModificationException.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	// Moves to the nearest item once the finger is up and no fling runs.
	private void settle() {
		int target = currentItem * itemHeight;
		if (target != scrollPos) {
			// startScroll uses the Scroller's default duration; computeScroll then drives each
			// frame until the snap ends.
			scroller.startScroll(0, scrollPos, 0, target - scrollPos);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false so that a wheel with no items does not consume touches.
		if (itemsCount() == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Keeps a scrolling parent from taking over a drag that started on the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		// Settles only when no fling is running; a fling that is still moving settles itself in
		// computeScroll when it ends.
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			settle();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrY());
			// When a fling ends, settle starts a snap. When that snap ends, the target already
			// equals scrollPos, so settle does nothing and the loop stops.
			if (scroller.isFinished()) {
				settle();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is visibleItems rows unless the parent's spec forces or caps it; e.g. 5 rows
		// of 64 px ask for 320.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(visibleItems * itemHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		// Shifts the baseline by half the text's height so the glyphs are centred vertically on
		// each row's middle.
		float textOffset = -(textPaint.ascent() + textPaint.descent()) / 2;
		float x = getWidth() / 2f;
		// Only rows that can be seen are drawn, plus one beyond each edge. With height 320,
		// scrollPos 128 and rows of 64, first is max(0, -32/64 - 1) = max(0, -1) = 0, and last is
		// min(count-1, 288/64 + 1) = min(count-1, 5).
		int first = Math.max(0, (scrollPos - centerY) / itemHeight - 1);
		int last = Math.min(itemsCount() - 1, (scrollPos + centerY) / itemHeight + 1);
		for (int i = first; i <= last; i++) {
			textPaint.setColor(i == currentItem ? CURRENT_TEXT_COLOR : TEXT_COLOR);
			// Row i is drawn at centerY + i*itemHeight - scrollPos, so the current row lands on
			// centerY once settled; e.g. with i = 2, scrollPos = 128 and itemHeight = 64, its
			// offset is 0.
			canvas.drawText(adapter.getItemText(i).toString(), x, centerY + i * itemHeight - scrollPos + textOffset, textPaint);
		}
		// Two 1 px lines mark the top and bottom edges of the middle band that holds the current
		// row.
		canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2 + 1, linePaint);
		canvas.drawRect(0, centerY + itemHeight / 2 - 1, getWidth(), centerY + itemHeight / 2, linePaint);
	}
}
