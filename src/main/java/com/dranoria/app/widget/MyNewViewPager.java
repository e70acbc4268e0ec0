package com.dranoria.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.dranoria.app.R;

import java.util.List;

/**
 * Endless carousel: turns to the next page every few seconds while on screen, pauses while
 * touched, and highlights the dot of the shown image (page position modulo the image count).
 */
public class MyNewViewPager extends ViewPager {
	private static final long INTERVAL = 3000;
	private List<ImageView> images;
	private List<ImageView> dots;

	/**
	 * Reposts itself, so turning goes on until removeCallbacks stops it.
	 */
	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			// One page forward without wrapping; the endless loop depends on the adapter having
			// pages beyond the image count.
			setCurrentItem(getCurrentItem() + 1);
			postDelayed(this, INTERVAL);
		}
	};

	/**
	 * Only a Context constructor, so it is built in code, not inflated from a layout.
	 */
	public MyNewViewPager(Context context) {
		super(context);
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (dots == null || dots.isEmpty()) {
					return;
				}
				// Example: 3 dots and position 7 light dot 1.
				int index = position % dots.size();
				for (int i = 0; i < dots.size(); i++) {
					dots.get(i).setImageResource(i == index ? R.drawable.adv_pressed : R.drawable.adv_normal);
				}
			}
		});
	}

	public void setImages(List<ImageView> images) {
		this.images = images;
		restart();
	}

	public void setDots(List<ImageView> dots) {
		// New dots show the right state only from the next page change.
		this.dots = dots;
	}

	// Turning only makes sense with more than one image.
	private void restart() {
		// Clears a pending turn first so at most one is ever queued.
		removeCallbacks(turn);
		if (images != null && images.size() > 1) {
			postDelayed(turn, INTERVAL);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				removeCallbacks(turn);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				restart();
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		restart();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops turning off screen; onAttachedToWindow starts it again.
		removeCallbacks(turn);
		super.onDetachedFromWindow();
	}
}
