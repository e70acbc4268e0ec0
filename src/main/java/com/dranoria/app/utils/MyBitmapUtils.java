package com.dranoria.app.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads a network image into a view through the image loader MyApp sets up (memory and disk cache).
 */
public class MyBitmapUtils {

	/**
	 * The load is asynchronous; the image appears later, not when this returns.
	 */
	public void display(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}
}
