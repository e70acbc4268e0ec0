/* Stand-in for the Baidu map SDK (not served by any registry): lets the app's code run.
 * Makes MapStatusUpdate values for BaiduMap.setMapStatus / animateMapStatus. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {
    }

    /** Moves to the given status (parts it leaves unset stay as they are). */
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status.target, status.zoom);
    }

    /** Moves the centre to the point, keeping the zoom. */
    public static MapStatusUpdate newLatLng(LatLng point) {
        return new MapStatusUpdate(point, Float.NaN);
    }
}
