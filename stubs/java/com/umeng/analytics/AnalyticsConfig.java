/* Stand-in for the Umeng analytics SDK (not served by any registry): lets the app's code run.
 * Settings are accepted; nothing is collected or sent. */
package com.umeng.analytics;

public final class AnalyticsConfig {
    private AnalyticsConfig() {
    }

    public static void setChannel(String channel) {
    }

    public static void enableEncrypt(boolean enable) {
    }
}
