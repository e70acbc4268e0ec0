package com.dranoria.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dranoria.app.commons.Constants;

public class Utils {
	private static final long FAST_CLICK_INTERVAL = 1000;
	/**
	 * Static and shared by every caller: a click accepted anywhere blocks clicks everywhere for
	 * the next second.
	 */
	private static long lastClickTime;

	/**
	 * Current connection: Constants.NO_NETWORK (0), Constants.WIFI (1) or Constants.MOBILE (2).
	 */
	public static int getNetState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return Constants.NO_NETWORK;
		}
		// Any connected type other than Wi-Fi, Ethernet included, counts as MOBILE.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return Constants.WIFI;
		}
		return Constants.MOBILE;
	}

	/**
	 * True when called again within a second of the last accepted call; the repeat is to be dropped.
	 */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < FAST_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
