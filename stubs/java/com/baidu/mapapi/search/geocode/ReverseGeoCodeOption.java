/* Stand-in for the Baidu map search SDK (not served by any registry): lets the app's code run.
 * A reverse geocoding request: the point to describe. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    private LatLng location;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }
}
