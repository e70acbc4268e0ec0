/* Stand-in for the Umeng push SDK (not served by any registry): lets the app's code run.
 * Told when PushAgent.enable has registered the device (locally; nothing remote). */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
