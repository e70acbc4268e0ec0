/* Stand-in for the Baidu map SDK (not served by any registry): lets the app's code run.
 * A map state: centre, zoom, and the area shown (bound), which the stand-in works out from centre
 * and zoom as a box reaching 360 / 2^zoom degrees to each side of the centre. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {

    /** Area shown; null only for a status built without a centre. */
    public final LatLngBounds bound;
    public final float zoom;
    /** Centre; null when the builder was not given one (then the map keeps its own). */
    final LatLng target;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        if (target == null || Float.isNaN(zoom)) {
            this.bound = null;
        } else {
            // A rough box; Baidu's bound is the screen area actually shown.
            double half = 360.0 / Math.pow(2, zoom);
            this.bound = new LatLngBounds(
                    new LatLng(Math.max(-90, target.latitude - half / 2), target.longitude - half),
                    new LatLng(Math.min(90, target.latitude + half / 2), target.longitude + half));
        }
    }

    public static final class Builder {
        private LatLng target;
        private float zoom = Float.NaN;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        /** Accepted; the stand-in map does not rotate. */
        public Builder rotate(float rotate) {
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** Unset parts (centre, zoom) are taken from the map the status is applied to. */
        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
