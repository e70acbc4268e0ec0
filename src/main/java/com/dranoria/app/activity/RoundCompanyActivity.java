/*
 * Displays a map centred on a stored location, with a blue marker and an address bubble for the
 * device's own fix and red markers for nearby companies fetched from a server. initView sets up
 * the map and its listeners, starts location in initLocation, then calls requestData; the HTTP
 * success callback passes the body to pullJson, which adds one marker per company with a Bundle of
 * its fields. The marker-click listener reads that Bundle back to build a bubble that opens
 * CompanyDetailShowActivity. The "sp_location" preferences supply both the map centre and the
 * request coordinates.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.RoundCompanyInfo;
import com.dranoria.app.utils.StringUtils;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoundCompanyActivity extends Activity implements View.OnClickListener{
	private RelativeLayout back;
	private ProgressDialog dialog;
	private MapView mapView;
	private LocationClient locationClient;
	private BaiduMap baiduMap;
	private BitmapDescriptor descriptors;
	/**
	 * Rebuilt from scratch on each pullJson call.
	 */
	private List<RoundCompanyInfo> list;
	/**
	 * Set by the location callback just before initPopWindow reads it.
	 */
	private String addr;
	private TextView address;
	/**
	 * Inflated by initPopWindow, then turned into a bitmap for the self-location bubble.
	 */
	private View root;
	private double lat,lng;
	private InfoWindow mInfoWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with AppManager so this activity is tracked alongside the app's other screens.
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.company_show_map);
		initView();
	}
	private void initView(){
		back = (RelativeLayout)findViewById(R.id.backlayout);
		mapView = (MapView)findViewById(R.id.mapview);
		back.setOnClickListener(this);
		//定位
		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);  
		baiduMap.setTrafficEnabled(true);
		// Both coordinates are stored as strings and parsed here; a non-numeric value throws
		// NumberFormatException.
		LatLng cenpt = new LatLng(Double.valueOf(AppUtils.getSharedPreferences(this, "sp_location", "latitude")),Double.valueOf(AppUtils.getSharedPreferences(this, "sp_location", "longitude")));  
		//定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder()  
		.target(cenpt)  
		.rotate(0)  
		.zoom(14)  
		.build();  
		//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);  
		//改变地图状态
		baiduMap.setMapStatus(mMapStatusUpdate);
		// Location and the company request both run asynchronously and do not wait on each other.
		initLocation();

		// 地图单击事件
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng position) {
				// A tap on the map away from any marker hides the bubble currently shown.
				baiduMap.hideInfoWindow();
			}
		});
		// 覆盖物单击 气泡弹出监听
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(final Marker marker) {
				//设置弹出View
				AppUtils.getUserInfo(getApplicationContext());
				Bundle bundle = marker.getExtraInfo();
				// Only company markers carry extra info, so tapping the blue self marker shows
				// nothing.
				if(bundle != null){
					View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.company_info_window_layout, null);
					TextView company = (TextView) view.findViewById(R.id.companyLoc);
					TextView companyMobile = (TextView) view.findViewById(R.id.companyMobile);
					TextView companyCatname = (TextView) view.findViewById(R.id.companyCategory);
					company.setText(bundle.getString("company"));
					companyMobile.setText(bundle.getString("companyMobile"));
					// The "companyCatname" key carries the distance string from far_from_km, so
					// "1.2" is displayed as "1.2km".
					companyCatname.setText(bundle.getString("companyCatname")+"km");//单位
					// Copied into a final local so the click listener can pass it to the detail
					// screen.
					final String uid = bundle.getString("companyUserid");// 该公司的userid
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick() {
							Intent intent = new Intent(RoundCompanyActivity.this,CompanyDetailShowActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("userid", uid);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					};
					LatLng ll = marker.getPosition();
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view),ll, -47, listener);
					baiduMap.showInfoWindow(mInfoWindow);
				}
				// Returning true consumes the marker click.
				return true;
			}
		});
		requestData();
	}


	// 初始化个人信息弹窗
	public void initPopWindow(){
		// Inflated without a parent because the view is only rendered into a bitmap.
		root = getLayoutInflater().inflate(R.layout.person_map_item, null);
		address = (TextView)root.findViewById(R.id.address);
		address.setText("我在"+addr);
	}

	// 发送请求
	private void requestData() {

		// 判断网络状态
		Utils.getNetState(RoundCompanyActivity.this);
		// Shown before sending; both the failure and success callbacks dismiss it.
		showHttpLoading();

		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(RoundCompanyActivity.this));
		params.addQueryStringParameter("longitude", AppUtils.getSharedPreferences(RoundCompanyActivity.this, "sp_location", "longitude"));
		params.addQueryStringParameter("latitude", AppUtils.getSharedPreferences(RoundCompanyActivity.this, "sp_location", "latitude"));
		// Only the first page is requested; its size comes from the "pagesize" intent extra.
		params.addQueryStringParameter("page","1");
		params.addQueryStringParameter("cat_id", getIntent().getStringExtra("catid"));;
		params.addQueryStringParameter("area_id", getIntent().getStringExtra("area_id"));
		params.addQueryStringParameter("pagesize", getIntent().getStringExtra("pagesize"));
		HttpUtils loginHttp = new HttpUtils();
		// Timeout of 50000 ms, and a cache expiry of 0, so each GET goes to the network.
		loginHttp.configTimeout(50000);
		loginHttp.configDefaultHttpCacheExpiry(0);
		loginHttp.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/company", params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

				// 加载失败
				if (dialog != null)
				{
					if (dialog.isShowing())
					{
						dialog.dismiss();
					}
				}
				Toast.makeText(RoundCompanyActivity.this.getApplicationContext(), "您的网络可能有问题， 无法连接网络",
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (dialog != null)
				{
					if (dialog.isShowing())
					{
						dialog.dismiss();
					}
				}
				// The dialog is dismissed before parsing, so a slow parse runs with no spinner.
				pullJson(response.result);
			}
		});
	}



	// 拉取后台数据的json
	private void pullJson(String result) {
		try {
			// Earlier markers are never removed from the map, so they stay when this list is
			// replaced.
			list = new ArrayList<RoundCompanyInfo>();
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			object.optString("message");


			// Any other code, including a missing one, ends parsing silently with no markers
			// added.
			if ("0030006".equals(code)) {
				JSONObject jsonObject = object.getJSONObject("data");
				JSONArray array = jsonObject.getJSONArray("lists");
				for (int i = 0 ; i < array.length(); i++) {
					RoundCompanyInfo info = new RoundCompanyInfo();
					JSONObject obj = array.getJSONObject(i);
					// optString returns an empty string for an absent key, so a missing field does
					// not throw.
					String longitude = obj.optString("longitude");
					String latitude = obj.optString("latitude");
					String address = obj.optString("address");
					String userid = obj.optString("userid");
					String company = obj.optString("company");
					String mobile = obj.optString("mobile");
					String distance = obj.optString("far_from_km");
					info.setLongitude(longitude);
					info.setLatitude(latitude);
					info.setAddress(address);
					info.setCompany(company);
					info.setMobile(mobile);
					info.setDistance(distance);
					info.setUserid(userid);
					list.add(info);
				}
				// Markers are added only after the whole array has parsed, so one malformed entry
				// leaves no company markers at all.
				for(int i = 0 ; i < list.size() ; i++){
					RoundCompanyInfo info = list.get(i);
					double longitude = StringUtils.stringToDouble(info.getLongitude());
					double latitude = StringUtils.stringToDouble(info.getLatitude());
					// LatLng takes latitude first, which is the reverse of the order the values
					// were read in.
					LatLng location = new LatLng(latitude, longitude);
					OverlayOptions ooA = new MarkerOptions().position(location).zIndex(6).icon(BitmapDescriptorFactory.fromResource(R.drawable.dw_red));
					Marker mMarkerA = (Marker) baiduMap.addOverlay(ooA);

					Bundle data = new Bundle();
					data.putString("company", info.getCompany());
					data.putString("companyMobile", info.getMobile());
					data.putString("companyCatname", info.getDistance());
					data.putString("companyUserid", info.getUserid());
					// The keys set here must match the ones that onMarkerClick reads back.
					mMarkerA.setExtraInfo(data);
				}


			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	// 弹出网络加载
	public void showHttpLoading()
	{
		// Created lazily once and reused by every later request.
		if (dialog == null)
		{
			dialog = new ProgressDialog(RoundCompanyActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dialog.show();
	}
	private void initLocation() {  
		locationClient = new LocationClient(getApplicationContext());  
		LocationClientOption option = new LocationClientOption();  
		// Requesting the address is what lets getAddrStr return a value in the callback.
		option.setIsNeedAddress(true);  
		option.setLocationNotify(false);  
		option.setIgnoreKillProcess(true);  
		option.setOpenGps(true);  
		// The bd09ll coordinate type matches the map's own coordinates, so the fix can be plotted
		// directly.
		option.setCoorType("bd09ll"); 
		locationClient.setLocOption(option); 
		/**设置通知定位事件**/
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation dbLocation) {
				locationClient.stop();
				double lat = dbLocation.getLatitude();
				double lng = dbLocation.getLongitude();
				LatLng latlng = new LatLng(lat,lng);
				BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.dw_blue);
				OverlayOptions options = new MarkerOptions().position(latlng).icon(descriptor);
				baiduMap.addOverlay(options);
				addr = dbLocation.getAddrStr();
				initPopWindow();
				// root must be inflated by initPopWindow before it is converted into a bitmap
				// here.
				BitmapDescriptor pwindowDescriptor = BitmapDescriptorFactory.fromView(root);
				InfoWindow infoWindow = new InfoWindow(pwindowDescriptor,latlng , -40,new InfoWindow.OnInfoWindowClickListener() {

					@Override
					public void onInfoWindowClick() {
						baiduMap.hideInfoWindow();
					}
				});
				baiduMap.showInfoWindow(infoWindow);


			}  
		});
		// The client runs until the first fix reaches the listener, which then stops it.
		locationClient.start();  
	}  

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs the activity's resume, pause and destroy calls passed on to it.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the client if no fix arrived before the activity was destroyed.
		if(locationClient != null && locationClient.isStarted()){
			locationClient.stop();
		}
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backlayout:
			// Finishes only this activity and returns to the screen that started it.
			finish();
			break;
		}
	}

}
