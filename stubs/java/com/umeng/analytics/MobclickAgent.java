/* Stand-in for the Umeng analytics SDK (not served by any registry): lets the app's code run.
 * Calls are accepted; nothing is collected or sent. */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void openActivityDurationTrack(boolean enable) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
