/* Stand-in for the Baidu map SDK (not served by any registry): lets the app's code run.
 * A plain support-v4 Fragment whose view is a MapView showing its BaiduMap. The map exists from
 * creation on, so getBaiduMap() works before the fragment's view is made. */
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private BaiduMap map = new BaiduMap(null);

    /** Needed by the fragment manager to re-create the fragment; gives a default map. */
    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance(BaiduMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.map = new BaiduMap(options != null ? options.mapStatus : null);
        return fragment;
    }

    public BaiduMap getBaiduMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext(), map);
    }
}
