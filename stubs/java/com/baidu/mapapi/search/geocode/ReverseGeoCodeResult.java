/* Stand-in for the Baidu map search SDK (not served by any registry): lets the app's code run.
 * Result of a reverse geocoding request; the stand-in finds nothing, so location and address are null. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private LatLng location;
    private String address;

    ReverseGeoCodeResult() {
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }
}
