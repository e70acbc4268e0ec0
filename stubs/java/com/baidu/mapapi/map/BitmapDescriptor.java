/* Stand-in for the Baidu map SDK (not served by any registry): lets the app's code run.
 * An image for a marker or info window: a drawable resource id or a view. */
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
    final int resourceId;
    final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }
}
