/* Stand-in for the Baidu map SDK (not served by any registry): lets the app's code run.
 * Options for a new map; the stand-in uses only the initial map status. */
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    MapStatus mapStatus;

    public BaiduMapOptions mapStatus(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
        return this;
    }

    public BaiduMapOptions compassEnabled(boolean enabled) {
        // Ignored here, unlike Baidu's, which sets the compass.
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions overlookingGesturesEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }
}
