/* Stand-in for the Baidu map SDK (not served by any registry): lets the app's code run.
 * A marker kept by a BaiduMap, with its position and the Bundle the app attaches to it. */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final int zIndex;
    private final String title;
    private Bundle extraInfo;

    Marker(LatLng position, BitmapDescriptor icon, int zIndex, String title) {
        this.position = position;
        this.icon = icon;
        this.zIndex = zIndex;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }
}
