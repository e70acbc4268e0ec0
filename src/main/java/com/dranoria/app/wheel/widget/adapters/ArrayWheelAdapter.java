package com.dranoria.app.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel items from an array; each item shows as its toString().
 */
public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		// Keeps the array itself, not a copy; the context is not kept.
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		// A null item shows as the text "null".
		return String.valueOf(items[index]);
	}
}
