package com.dranoria.app.commons;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Measures and clears the app's cache folders (internal cache, and the external cache when
 * the SD card is mounted), where the image loaders keep their files.
 */
public class DataCleanManager {

	public static String getTotalCacheSize(Context context) {
		long cacheSize = getFolderSize(context.getCacheDir());
		// The external cache is counted only when storage is mounted. Otherwise
		// getExternalCacheDir can return null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	// Deletes the folder's content, keeping the folder itself.
	private static void deleteDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		// listFiles returns null on an I/O error or a missing permission. The folder is then left
		// as it is.
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			// Children are emptied first because File.delete fails on a directory that is not
			// empty.
			deleteDir(child);
			child.delete();
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	// Below 1 KB the size is "0k" (what the settings compare); larger sizes get two decimals and KB, MB, GB or TB.
	private static String getFormatSize(double size) {
		// For example, 1536000 bytes is 1500 KB, and dividing once more by 1024 gives "1.46MB".
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0k";
		}
		String[] units = {"KB", "MB", "GB", "TB"};
		double value = kiloByte;
		int unit = 0;
		// The loop stops at TB, so sizes beyond that show as TB values above 1024.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
	}
}
