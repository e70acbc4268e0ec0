/* Stand-in for the Baidu map SDK (not served by any registry): lets the app's code run.
 * A plain, empty FrameLayout that holds a BaiduMap (see BaiduMap: markers and status, no drawing). */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map;

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.map = new BaiduMap(null);
    }

    MapView(Context context, BaiduMap map) {
        super(context);
        this.map = map;
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Accepted; there is no scale control. */
    public void showScaleControl(boolean show) {
    }

    /** Accepted; there are no zoom controls. */
    public void showZoomControls(boolean show) {
    }

    /** Accepted; there is nothing to pause. */
    public void onPause() {
    }

    /** Accepted; there is nothing to resume. */
    public void onResume() {
    }

    /** Accepted; there is nothing to release. */
    public void onDestroy() {
    }
}
