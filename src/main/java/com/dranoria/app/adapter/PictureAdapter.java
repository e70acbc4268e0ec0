package com.dranoria.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.List;

/**
 * Endless carousel over a fixed list of image views: page n shows image n % size. A view still
 * attached to an earlier page is moved to the new one, so two images also work; one image is one page.
 */
public class PictureAdapter extends PagerAdapter {
	private List<ImageView> images;

	public PictureAdapter(List<ImageView> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		// Zero or one image gives a finite count, so a single image cannot be swiped. More images
		// give Integer.MAX_VALUE pages for endless swiping.
		return images.size() <= 1 ? images.size() : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 images, page 7 shows image 7 % 3 = 1. An empty list never reaches this line,
		// since the count is then 0.
		ImageView view = images.get(position % images.size());
		ViewParent parent = view.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Views are shared between pages, so they are detached only when reused.
	}
}
