/*
 * Holds one application's name, package, version name and code, icon, label, a privkey string and
 * an Intent, in static fields with static getters and setters. Because the fields are static,
 * every caller in the process shares one set of values. Each setter replaces the value for all
 * readers, and each getter returns null, or 0 for versionCode, until its setter has run.
 */
package com.dranoria.app.entity;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * @ClassName: AppInfos
 */
public class AppInfos {
    /**
     * This is class-wide state, so no instance is needed, and any instance that is created still
     * reads and writes these same values.
     */
    private static String AppName;
    private static String pkgName;
    private static String versionName;
    private static int versionCode;
    private static Drawable appIcon;
    private static String appLabel;
    private static String privkey;
    private static Intent intent;
    
    
    
    public static String getPrivkey() {
		return privkey;
	}
	public static void setPrivkey(String privkey) {
		AppInfos.privkey = privkey;
	}
	public static String getAppLabel() {
		return appLabel;
	}
	public static void setAppLabel(String appLabel) {
		AppInfos.appLabel = appLabel;
	}
	public static Drawable getAppIcon() {
		return appIcon;
	}
	public static void setAppIcon(Drawable appIcon) {
		AppInfos.appIcon = appIcon;
	}
	public static Intent getIntent() {
		return intent;
	}
	public static void setIntent(Intent intent) {
		AppInfos.intent = intent;
	}
	public static String getPkgName() {
        return pkgName;
    }
    public static void setPkgName(String pkgName) {
        AppInfos.pkgName = pkgName;
    }
    public static int getVersionCode() {
        return versionCode;
    }
    public static void setVersionCode(int versionCode) {
        AppInfos.versionCode = versionCode;
    }
    public static String getVersionName() {
        return versionName;
    }
    public static void setVersionName(String versionName) {
        AppInfos.versionName = versionName;
    }
    public static String getAppName() {
        return AppName;
    }
    public static void setAppName(String appName) {
        AppName = appName;
    }
}
