/* Stand-in for the Baidu map SDK (not served by any registry): lets the app's code run.
 * A change of map state: a new centre and/or zoom (null / NaN = keep the current one). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    final LatLng target;
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
