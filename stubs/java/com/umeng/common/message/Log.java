/* Stand-in for the Umeng common SDK (not served by any registry): lets the app's code run.
 * Debug logging, passed on to android.util.Log. */
package com.umeng.common.message;

public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
