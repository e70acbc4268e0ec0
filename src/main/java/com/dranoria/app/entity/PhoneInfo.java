/*
 * Keeps device and client details in static fields, so one set of values is shared by the whole
 * process rather than held per object. Every method is a static getter or setter with no checks.
 * Values stay at their defaults (null, 0 or 0.0f) until some caller sets them, and a later set
 * replaces the value for every reader.
 */
package com.dranoria.app.entity;

public class PhoneInfo {
	/**
	 * Since every field is static, a PhoneInfo instance holds no state of its own; all access goes
	 * through the class.
	 */
	private static String release;


	/**
	 * Width, height and the float display value are set separately, and nothing here keeps them
	 * consistent; a caller changing one has to update the others itself.
	 */
	private static int displayWidth;
	private static int displayHeight;
	private static float display;
	/**
	 * 手机型号
	 */
	private static String model;
	/**
	 * 厂商
	 */
	private static String brand;
	/**
	 * 客户端
	 */
	private static String client;
	/**
	 * 城市
	 */
	private static String city;
	/**
	 * 设备
	 */
	private static String device;
	/**
	 * 私钥
	 */
	private static String privKey;
	/**
	 * IMEI
	 */
	private static String imei;
	/**
	 * 时间
	 */
	private static long time;

	/**
	 * 版本号
	 */
	private static String version;

	/**
	 * Callers need no instance; whatever value was last set anywhere in the process is what this
	 * returns.
	 */
	public static String getVersion() {
		return version;
	}

	public static void setVersion(String version) {
		PhoneInfo.version = version;
	}

	public static int getDisplayWidth() {
		return displayWidth;
	}

	public static void setDisplayWidth(int displayWidth) {
		PhoneInfo.displayWidth = displayWidth;
	}

	public static String getBrand() {
		return brand;
	}

	public static void setBrand(String brand) {
		PhoneInfo.brand = brand;
	}

	public static String getModel() {
		return model;
	}

	public static void setModel(String model) {
		PhoneInfo.model = model;
	}

	public static String getClient() {
		return client;
	}

	public static void setClient(String client) {
		PhoneInfo.client = client;
	}

	public static String getDevice() {
		return device;
	}

	public static void setDevice(String device) {
		PhoneInfo.device = device;
	}

	public static String getCity() {
		return city;
	}

	public static void setCity(String city) {
		PhoneInfo.city = city;
	}

	public static String getPrivKey() {
		return privKey;
	}

	public static void setPrivKey(String privKey) {
		PhoneInfo.privKey = privKey;
	}

	public static String getImei() {
		return imei;
	}

	public static void setImei(String imei) {
		PhoneInfo.imei = imei;
	}

	public static String getRelease() {
		return release;
	}

	public static void setRelease(String release) {
		PhoneInfo.release = release;
	}

	public static float getDisplay() {
		return display;
	}

	public static void setDisplay(float display) {
		PhoneInfo.display = display;
	}

	public static int getDisplayHeight() {
		return displayHeight;
	}

	public static void setDisplayHeight(int displayHeight) {
		PhoneInfo.displayHeight = displayHeight;
	}

	/**
	 * time starts at 0 and changes only through setTime; this class never reads a clock itself.
	 */
	public static long getTime() {
		return time;
	}

	public static void setTime(long time) {
		PhoneInfo.time = time;
	}
}
