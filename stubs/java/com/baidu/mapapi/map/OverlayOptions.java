/* Stand-in for the Baidu map SDK (not served by any registry): lets the app's code run.
 * Description of something to add to a BaiduMap; the only kind in the stand-in is MarkerOptions. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    OverlayOptions() {
    }

    /** Makes the marker that BaiduMap.addOverlay keeps. */
    abstract Marker create();
}
