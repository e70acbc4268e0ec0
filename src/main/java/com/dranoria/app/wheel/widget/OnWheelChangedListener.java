package com.dranoria.app.wheel.widget;

/**
 * Told each time a wheel's current item changes.
 */
public interface OnWheelChangedListener {

	/**
	 * Called after currentItem is updated; oldValue never equals newValue.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
