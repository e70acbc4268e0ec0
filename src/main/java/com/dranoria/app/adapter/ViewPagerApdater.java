/*
 * Serves a fixed list of image views as pager pages. The view for a position is added to the
 * container when the pager asks for it and removed when the page is destroyed.
 */
package com.dranoria.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Welcome pages: one page per image view.
 */
public class ViewPagerApdater extends PagerAdapter {
	private List<ImageView> views;

	public ViewPagerApdater(List<ImageView> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the page view itself as the key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can sit in only one parent, so destroyItem must have removed this view before it
		// is added again.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
