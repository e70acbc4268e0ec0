/* Stand-in for the Umeng push SDK (not served by any registry): lets the app's code run.
 * A push message: custom payload, notification texts, builder id and extra key/value pairs. */
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    /** What a tap on the notification does (after_open): the click handler's launchApp, openUrl, openActivity or dealWithCustomAction. */
    public static final String NOTIFICATION_GO_APP = "go_app", NOTIFICATION_GO_URL = "go_url",
            NOTIFICATION_GO_ACTIVITY = "go_activity", NOTIFICATION_GO_CUSTOM = "go_custom";

    /** One of the NOTIFICATION_GO_ values; empty or unknown opens the app (launchApp). */
    public String after_open;
    /** Payload of a custom (non-notification) message; null or empty for a notification. */
    public String custom;
    public String ticker;
    public String title;
    public String text;
    /** Which notification layout the app should build (the app handles 1 itself). */
    public int builder_id;
    public Map<String, String> extra;

    @Override
    public String toString() {
        return "UMessage{title=" + title + ", text=" + text + ", custom=" + custom
                + ", builder_id=" + builder_id + ", extra=" + extra + "}";
    }
}
