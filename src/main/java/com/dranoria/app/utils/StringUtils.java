package com.dranoria.app.utils;

public class StringUtils {

	/**
	 * Parses a coordinate or amount sent as text; null or blank gives 0.
	 */
	public static double stringToDouble(String str) {
		if (str == null || str.trim().length() == 0) {
			return 0;
		}
		// Non-numeric text still throws NumberFormatException; only null and blank map to 0.
		return Double.parseDouble(str.trim());
	}

	/**
	 * Index letter of a list entry: its first character upper-cased if it is a Latin letter,
	 * "#" otherwise.
	 */
	public static String getAlpha(String str) {
		if (str == null || str.trim().length() == 0) {
			return "#";
		}
		char c = Character.toUpperCase(str.trim().charAt(0));
		// Only A to Z count, so Chinese characters and accented letters such as é give "#".
		if (c >= 'A' && c <= 'Z') {
			return String.valueOf(c);
		}
		return "#";
	}
}
