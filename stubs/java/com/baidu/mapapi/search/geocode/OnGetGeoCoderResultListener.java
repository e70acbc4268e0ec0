/* Stand-in for the Baidu map search SDK (not served by any registry): lets the app's code run.
 * Receives GeoCoder answers on the main thread. */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
