/* Stand-in for the Baidu map search SDK (not served by any registry): lets the app's code run.
 * Result of a geocoding request; the stand-in finds nothing, so the location is null. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private LatLng location;

    GeoCodeResult() {
    }

    public LatLng getLocation() {
        return location;
    }
}
