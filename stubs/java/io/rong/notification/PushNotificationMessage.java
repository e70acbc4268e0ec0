/* Stand-in for RongCloud IM (io.rong), not served by any registry: a push notification; the app reads nothing from it. */
package io.rong.notification;

public class PushNotificationMessage {
}
