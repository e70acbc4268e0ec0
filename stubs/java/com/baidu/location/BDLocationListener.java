/* Stand-in for the Baidu location SDK (not served by any registry): lets the app's code run.
 * Receives the result of a LocationClient request, on the main thread. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
