/* Stand-in for the Baidu map SDK (not served by any registry): lets the app's code run.
 * A map model without drawing: keeps its markers, the info window shown, the own-location data and
 * the map status. setMapStatus / animateMapStatus change the status at once and tell the
 * OnMapStatusChangeListener (start with the old status, then change and finish with the new one). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private MapStatus status;
    private InfoWindow infoWindow;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;

    /** A map centred on Beijing at zoom 12, or on the given status where it sets centre / zoom. */
    BaiduMap(MapStatus initial) {
        status = new MapStatus(new LatLng(39.915, 116.404), 12f);
        if (initial != null) {
            status = merge(new MapStatusUpdate(initial.target, initial.zoom));
        }
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        this.myLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        this.myLocationData = data;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    /** Same as setMapStatus: the stand-in does not animate. */
    public void animateMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    /** Keeps a marker made from the options and returns it. */
    public Marker addOverlay(OverlayOptions options) {
        Marker marker = options.create();
        markers.add(marker);
        return marker;
    }

    /** Removes all markers and the info window. */
    public void clear() {
        markers.clear();
        infoWindow = null;
    }

    public void showInfoWindow(InfoWindow window) {
        this.infoWindow = window;
    }

    public void hideInfoWindow() {
        this.infoWindow = null;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusChangeListener = listener;
    }

    private MapStatus merge(MapStatusUpdate update) {
        LatLng target = update.target != null ? update.target : status.target;
        float zoom = !Float.isNaN(update.zoom) ? update.zoom : status.zoom;
        return new MapStatus(target, zoom);
    }

    private void apply(MapStatusUpdate update) {
        MapStatus old = status;
        status = merge(update);
        OnMapStatusChangeListener l = statusChangeListener;
        if (l != null) {
            // All three calls come before setMapStatus or animateMapStatus returns; with Baidu's
            // map, an animated change finishes later.
            l.onMapStatusChangeStart(old);
            l.onMapStatusChange(status);
            l.onMapStatusChangeFinish(status);
        }
    }
}
