/*
 * Draws 27 index symbols evenly down its height and turns touch positions into one of them. The
 * same equal division maps a touch's y to an index. choose remembers the last reported index, so a
 * slide notifies only when the finger crosses into another symbol. Lifting or cancelling clears
 * choose and reports the end.
 */
package com.dranoria.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;


/**
 * The letter index bar beside a sorted list: "#" and A to Z from top to bottom. Touching or
 * sliding over it reports the letter under the finger.
 */
public class LetterListView extends View {
	private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s, float y, float x);

		void onTouchingLetterEnd();
	}

	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int choose = -1;

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#666666"));
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / LETTERS.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			// Centres the glyph in its slot. Ascent is negative, so (h - ascent - descent) / 2
			// places the baseline so the glyph's middle meets the slot's middle; a slot of 40 with
			// ascent -12 and descent 3 puts it 24.5 below the slot top.
			float y = singleHeight * i + (singleHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With height 540 and y 100, 100 / 540 × 27 = 5, which is "E". A y below the view gives 27
		// or more, and a y more than one slot above it gives a negative index; both are ignored
		// below.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				if (index != choose && index >= 0 && index < LETTERS.length) {
					choose = index;
					if (listener != null) {
						listener.onTouchingLetterChanged(LETTERS[index], event.getY(), event.getX());
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				choose = -1;
				if (listener != null) {
					listener.onTouchingLetterEnd();
				}
				break;
		}
		// Always consumed, so the view keeps receiving the moves and the up of a gesture that
		// began on it.
		return true;
	}
}
