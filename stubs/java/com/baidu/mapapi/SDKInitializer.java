/* Stand-in for the Baidu map SDK (not served by any registry): lets the app's code run.
 * There is nothing to initialise. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private SDKInitializer() {
    }

    /** Does nothing. */
    public static void initialize(Context context) {
    }
}
