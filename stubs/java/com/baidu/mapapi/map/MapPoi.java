/* Stand-in for the Baidu map SDK (not served by any registry): lets the app's code run.
 * A point of interest tapped on the map; the stand-in map has none. */
package com.baidu.mapapi.map;

public final class MapPoi {
    private MapPoi() {
    }
}
