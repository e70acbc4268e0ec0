/*
 * Shows a dialog around a Baidu map where the user picks a point. The starting point comes from
 * the given coordinates when both are positive; otherwise it is geocoded from the city and
 * address. Map taps and geocode results move a single marker and overwrite the stored latitude,
 * longitude and zoom, which the completed view reports to the static listener. onCreateView must
 * run before onResume, because onResume needs the map fragment and GeoCoder that initBaiduMap
 * creates.
 */
package com.dranoria.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dranoria.app.R;

public class ShowLocationFragment extends DialogFragment implements
		OnGetGeoCoderResultListener {
	private SupportMapFragment mapFragment;
	private BaiduMap mBaiduMap;
	/**
	 * Static, so the listener from the latest getInstance call receives the result.
	 */
	private static OnLocationListener mOnLocationListener;
	private GeoCoder mSearch = null;
	private Context mContext;
	/**
	 * Together with mlongitude and zoom, this holds the point that will be reported; it changes on
	 * every map tap and successful geocode.
	 */
	private double mlatitude;
	private double mlongitude;
	private float zoom;
	private TextView completed;

	public static ShowLocationFragment getInstance(double latitude,
			double longitude, float zoom, String city, String address,
			String provName, OnLocationListener onLocationListener) {
		ShowLocationFragment fragment = new ShowLocationFragment();
		Bundle data = new Bundle();
		data.putString("city", city);
		data.putString("address", address);
		data.putString("prov", provName);
		data.putDouble("mlatitude", latitude);
		data.putDouble("mlongitude", longitude);
		data.putFloat("mzoom", zoom);
		fragment.setArguments(data);
		mOnLocationListener = onLocationListener;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		setCancelable(true);
		setStyle(R.style.DialogStyle, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_location, container,
				false);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume: it re-fetches the map, reattaches the tap listener and repeats the
		// search. After a tap, that search is a reverse geocode of the tapped point.
		mBaiduMap = mapFragment.getBaiduMap();
		mBaiduMap.setOnMapClickListener(myMapClickListener);
		SearchButtonProcess();
	}

	private void initViews(View rootView) {
		mlatitude = getArguments().getDouble("mlatitude");
		mlongitude = getArguments().getDouble("mlongitude");
		zoom = getArguments().getFloat("mzoom");
		completed = (TextView) rootView.findViewById(R.id.completed);
		completed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnLocationListener.onLocation(mlatitude, mlongitude, zoom);
				dismiss();
			}
		});
		initBaiduMap(rootView);
	}

	public void SearchButtonProcess() {
		// Only strictly positive coordinates count, e.g. 39.9/116.4 is reverse-geocoded, while
		// 0/0, or any southern or western point, falls back to the address.
		if (mlatitude > 0 && mlongitude > 0) {
			LatLng ptCenter = new LatLng(mlatitude, mlongitude);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ptCenter));
		} else {
			String city = getArguments().getString("city");
			String address = getArguments().getString("address");
			String prov = getArguments().getString("prov");
			// A search is skipped only when both city and address are empty; either one alone is
			// still sent.
			if (TextUtils.isEmpty(city) && TextUtils.isEmpty(address)) {
				Toast.makeText(getActivity(), "城市或者详细地址为空，找不到位置！",
						Toast.LENGTH_SHORT).show();
			} else {
				mSearch.geocode(new GeoCodeOption().city(city).address(address));
			}
		}
	}

	public void initBaiduMap(View view) {
		MapStatus ms;
		// Zoom outside 3 to 16 falls back to 15, e.g. 18 or 0 both open at 15.
		if (zoom >= 3 && zoom <= 16) {
			ms = new MapStatus.Builder().zoom(zoom).build();
		} else {
			ms = new MapStatus.Builder().zoom(15).build();
		}

		BaiduMapOptions bo = new BaiduMapOptions().mapStatus(ms)
				.compassEnabled(false).zoomControlsEnabled(false);
		// The map is added as a child fragment under the given container, so it lives and dies
		// with this dialog.
		mapFragment = SupportMapFragment.newInstance(bo);
		FragmentManager manager = getChildFragmentManager();
		manager.beginTransaction()
				.add(R.id.mapFragment, mapFragment, "map_fragment").commit();
		// Results of both geocode and reverse geocode arrive in this fragment's two callbacks
		// below.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	private BaiduMap.OnMapClickListener myMapClickListener = new BaiduMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng point) {
			// The map is only assigned in onResume, so taps before then are ignored.
			if (mBaiduMap != null) {
				mBaiduMap.clear();
				mBaiduMap.addOverlay(new MarkerOptions().position(point)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.dw_blue)));
				mBaiduMap.setMapStatus(MapStatusUpdateFactory
						.newLatLng(point));
				// Recentering keeps the current zoom, so reading it back records whatever zoom the
				// user has set.
				zoom = mBaiduMap.getMapStatus().zoom;
				mlatitude = point.latitude;
				mlongitude = point.longitude;
			}
		}

		@Override
		public boolean onMapPoiClick(MapPoi poi) {
			// Taps on points of interest do not move the marker or change the stored point.
			return false;
		}
	};

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(mContext, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		if (mBaiduMap != null) {
			// Markers are cleared before the location check, so a result without a location leaves
			// the map with no marker.
			mBaiduMap.clear();
			if (result.getLocation() == null) {
				return;
			}
			mBaiduMap.addOverlay(new MarkerOptions().position(
					result.getLocation()).icon(BitmapDescriptorFactory.fromResource(R.drawable.dw_blue)));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
					.getLocation()));
			zoom = mBaiduMap.getMapStatus().zoom;
			mlatitude = result.getLocation().latitude;
			mlongitude = result.getLocation().longitude;
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(mContext, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		mBaiduMap.clear();
		mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.dw_blue)));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
				.getLocation()));
		zoom = mBaiduMap.getMapStatus().zoom;
		mlatitude = result.getLocation().latitude;
		mlongitude = result.getLocation().longitude;
		// Besides moving the marker like a forward result, this also shows the resolved address
		// text.
		Toast.makeText(mContext, result.getAddress(), Toast.LENGTH_LONG).show();
	}

	/**
	 * Called once, when the completed view is tapped, with the last stored point and zoom.
	 */
	public interface OnLocationListener {
		void onLocation(double latitude, double longitude, float zoom);
	}
}
