package com.dranoria.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Endless carousel over a fixed list of image views: page n shows image n % size. A view left by
 * an earlier page is moved to the new one; one whose page is still there (two images put the same
 * one on both sides) gets a copy for the new page. One image is one page.
 */
public class PictureAdapter extends PagerAdapter {
	private List<ImageView> images;
	private Set<ImageView> shown = new HashSet<ImageView>();
	private Map<ImageView, ImageView> copies = new HashMap<ImageView, ImageView>();

	public PictureAdapter(List<ImageView> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size() <= 1 ? images.size() : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final ImageView view = images.get(position % images.size());
		if (!shown.add(view)) {
			// The copy shows the same picture and taps through to the image.
			ImageView copy = new ImageView(container.getContext());
			copy.setScaleType(view.getScaleType());
			copy.setImageDrawable(view.getDrawable());
			copy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					view.performClick();
				}
			});
			copies.put(copy, view);
			container.addView(copy);
			return copy;
		}
		ViewParent parent = view.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Views are shared between pages, so they are detached only when reused; copies go.
		if (copies.remove(object) != null) {
			container.removeView((View) object);
		}
		shown.remove(object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// A copy made while its image was loading takes up the loaded picture.
		for (Map.Entry<ImageView, ImageView> copy : copies.entrySet()) {
			copy.getKey().setImageDrawable(copy.getValue().getDrawable());
		}
	}
}
