/* Stand-in for the Umeng push SDK (not served by any registry): lets the app's code run.
 * Kept by PushAgent; the stand-in never unregisters, so it is not called. */
package com.umeng.message;

public interface IUmengUnregisterCallback {
    void onUnregistered(String registrationId);
}
