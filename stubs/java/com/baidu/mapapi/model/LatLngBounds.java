/* Stand-in for the Baidu map SDK (not served by any registry): lets the app's code run.
 * A rectangle given by its south-west and north-east corners. */
package com.baidu.mapapi.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
