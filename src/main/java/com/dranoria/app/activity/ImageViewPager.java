/*
 * A full-screen image browser. onCreate splits the "data" extra into a URL list, attaches an
 * ImageAdapter that builds one ImageView per URL, and jumps to the page given by "index". Each
 * page loads its image through the single shared BitmapUtils and closes the activity when tapped.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览：extras data = 以空格连接的图片地址，index = 起始位置；点击图片或返回关闭
 */
public class ImageViewPager extends Activity {

	private ViewPager viewPager;
	private List<String> imageUrls;
	private BitmapUtils bUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_image_view_pager);
		bUtils = new BitmapUtils(this);
		imageUrls = new ArrayList<String>();
		// Splitting on single spaces leaves empty tokens for doubled, leading or trailing spaces.
		// For example, "a.jpg  b.jpg" gives ["a.jpg", "", "b.jpg"], and the empty token is skipped
		// so every page has a real URL. If the "data" extra is absent, getStringExtra returns null
		// and split throws.
		for (String url : getIntent().getStringExtra("data").split(" ")) {
			if (!TextUtils.isEmpty(url)) {
				imageUrls.add(url);
			}
		}
		viewPager = (ViewPager) findViewById(R.id.image_viewpager);
		viewPager.setAdapter(new ImageAdapter());
		// The index counts pages after empty tokens are removed, and it defaults to 0. ViewPager
		// clamps a value outside the page range to the nearest valid page.
		viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
	}

	class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its ImageView, so comparing identity is enough to match a view
			// to its page.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImageViewPager.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			bUtils.display(imageView, imageUrls.get(position));
			// The view must be added to the container before it is returned. destroyItem removes
			// that same object when the page leaves the pager's range.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
