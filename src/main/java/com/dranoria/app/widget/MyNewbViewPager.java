package com.dranoria.app.widget;

import android.content.Context;

/**
 * The home screen's second carousel (car mall); same behaviour as MyNewViewPager.
 */
public class MyNewbViewPager extends MyNewViewPager {

	/**
	 * Context only, like its parent, so it too is created in code.
	 */
	public MyNewbViewPager(Context context) {
		super(context);
	}
}
