/*
 * Shares one Activity reference across the app through a mutable static field.
 */
package com.dranoria.app.commons;

import android.app.Activity;

public class Config {

    public static Activity currentActivity;

}
