/*
 * Shows one company's position on a Baidu map. onCreate initialises the map SDK and layout, and
 * initView fills the header text from the launching intent's extras before calling requestInfo.
 * requestInfo fetches the company record over HTTP while a spinner dialog is shown. On success,
 * pullLocationJson centres the map on the company's coordinates, adds a red marker and only then
 * wires the location button. That button runs a one-shot device location fix, which adds its own
 * marker and stops the client. The lifecycle callbacks forward to the MapView and stop the
 * location client if it is still running.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CarCompanyLocationActivity extends Activity implements View.OnClickListener{

	private RelativeLayout back;
	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * Read from the intent extras and sent as the request's query parameter; stays null when the
	 * intent carries no extras.
	 */
	private String userid;
	private LocationClient locationClient;
	private BitmapDescriptor mCurrentMarker,descriptor;
	private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
	/**
	 * Created lazily by showHttpLoading and reused on later requests; both HTTP callbacks dismiss
	 * it.
	 */
	private ProgressDialog dialog;
	private String titlename,farfrom,tag;
	private TextView company_name,distance,location,title,address;
	private String address_map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);// 添加ACTIVITY到管理器
		// The Baidu SDK has to be initialised before setContentView inflates the layout that
		// contains the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.car_company_map);
		initView();
	}
	private void initView() {
		back=(RelativeLayout)findViewById(R.id.backlayout);
		title=(TextView)findViewById(R.id.title);
		company_name=(TextView)findViewById(R.id.maptitle);
		address=(TextView)findViewById(R.id.address_map);
		distance=(TextView)findViewById(R.id.distance);
		location=(TextView)findViewById(R.id.location);
		mapView=(MapView)findViewById(R.id.mapview);
		back.setOnClickListener(this);
		baiduMap = mapView.getMap();
		
		Intent in=this.getIntent();
		Bundle bundle=in.getExtras();
		// Without extras the text views keep their layout defaults and userid, titlename and
		// address_map remain null.
		if(null !=bundle){
			titlename=bundle.getString("title");
			address_map=bundle.getString("address");
			company_name.setText(titlename);
			userid=bundle.getString("userid");
			farfrom=bundle.getString("distance");
			tag=bundle.getString("tag");
			title.setText(titlename);
			distance.setText(farfrom);
			address.setText(address_map);
		}

		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 开启交通图
		baiduMap.setTrafficEnabled(true);
		// The request goes out only after baiduMap is assigned, because the success path draws on
		// it.
		requestInfo();
		
	}
	/**
	 * Each call builds a new client and listener and overwrites locationClient, so every tap on
	 * the location button starts a separate fix.
	 */
	private void initLocation() {
		//定位初始化
				locationClient = new LocationClient(getApplicationContext());
				//设置定位参数
				LocationClientOption option = new LocationClientOption();
				option.setIsNeedAddress(true);
				option.setLocationNotify(false);
				option.setIgnoreKillProcess(true);
				option.setOpenGps(true);
				// bd09ll is the coordinate system the Baidu map draws in, so the fix can be
				// plotted without conversion.
				option.setCoorType("bd09ll");
				locationClient.setLocOption(option);
				//注册位置监听器
				locationClient.registerLocationListener(new BDLocationListener() {
					@Override
					public void onReceiveLocation(BDLocation dbLocation) {
						//获取用户的定位详细信息，包括经纬度、地址等
						 double lat=dbLocation.getLatitude();
						 double lng=dbLocation.getLongitude();
						 Log.d("yy", lat+"  "+lng);
						 Log.d("yy", dbLocation.getAddrStr());
						 //定义Maker坐标点 
						 LatLng latlng= new LatLng(lat,lng); 
						 //构建Marker图标 
						 BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.loc); 
						 //构建MarkerOption，用于在地图上添加Marker 
						 OverlayOptions options = new MarkerOptions() .position(latlng) .icon(descriptor);
						 baiduMap.addOverlay(options);
						 // Stopping after the first fix makes each start deliver one location and
						 // add one marker.
						 if(locationClient.isStarted()){
							 locationClient.stop();
						 }
					}
				});
				locationClient.start();
	}
	
	// 请求定位信息
		private void requestInfo() {
			Log.d("test", "comein");
			Utils.getNetState(this);
			showHttpLoading();
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(this));
			params.addQueryStringParameter("userid", userid);

			HttpUtils loginHttp = new HttpUtils();
			// 50 * 1000 ms gives a 50-second connection timeout.
			loginHttp.configTimeout(50 * 1000); // 配置连接超时时间
			// A cache expiry of 0 makes each GET go to the server instead of reusing a cached
			// reply.
			loginHttp.configDefaultHttpCacheExpiry(0);// 清除缓存
			loginHttp.send(HttpRequest.HttpMethod.GET,
					"http://api.shop.example/api/company/info", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast.makeText(getApplicationContext(), "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullLocationJson(arg0.result);
						}
					});
		}

		/**
		 * The same dialog instance is shown again on later calls rather than being recreated.
		 */
		public void showHttpLoading() {
			if (dialog == null) {
				dialog = new ProgressDialog(this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			dialog.show();
		}
		
		private void pullLocationJson(String result) {
			
			try {
				JSONObject json = new JSONObject(result);

				String code = json.optString("code");
				json.optString("message");

				// Only a code that equals "00" after AppUtils.interceptedStr counts as success;
				// any other code leaves the map at its defaults and the location button without a
				// listener.
				if ("00".equals(AppUtils.interceptedStr(code))) {
					JSONObject mjson = json.getJSONObject("data");
					JSONObject mcompany = mjson.getJSONObject("company");
					String longitude = mcompany.optString("longitude");
					String latitude = mcompany.optString("latitude");
					mcompany.optString("");
					// The coordinates arrive as strings, and optString yields "" for a missing
					// key. Double.valueOf("") throws NumberFormatException, which jumps to the
					// catch, so nothing below this line runs.
					LatLng cenpt = new LatLng(Double.valueOf(latitude),Double.valueOf(longitude));
				    //定义地图状态
					MapStatus mMapStatus = new MapStatus.Builder()
				            .target(cenpt)
				            .rotate(0)
				            .zoom(14)
				            .build();
					//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
				    MapStatusUpdate mMapStatusUpdate= MapStatusUpdateFactory.newMapStatus(mMapStatus);
					//改变地图状态
				    baiduMap.setMapStatus(mMapStatusUpdate);
				    mapView.showScaleControl(false);
				    mapView.showZoomControls(false);
				    // This listener is attached only here, so the location button does nothing
				    // until company data has loaded.
				    location.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							initLocation();
						}
					});
				    
					//构建Marker图标 
					 descriptor = BitmapDescriptorFactory.fromResource(R.drawable.dw_red); 
					//定义Maker坐标点 
					 LatLng latlng= new LatLng(Double.valueOf(latitude), Double.valueOf(longitude)); 
					//构建MarkerOption，用于在地图上添加Marker 
					OverlayOptions option = new MarkerOptions() .icon(descriptor) .position(latlng).title(titlename);
					//在地图上添加Marker，并显示 
					baiduMap.addOverlay(option);
				}
			} catch (JSONException | NumberFormatException e) {
				// Parse and number errors are only logged; the user gets no message and the map
				// stays at its default view.
				e.printStackTrace();
			}
		}
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must receive the activity's resume and pause calls to manage its rendering.
		mapView.onResume();
	}
	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Covers a fix that was started by a tap but had not yet arrived when the activity closed.
		if(locationClient != null && locationClient.isStarted()){
			locationClient.stop();
		}
		mapView.onDestroy();
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// Only the back layout is registered with this listener; the location button has its own
		// listener.
		switch (v.getId()) {
		case R.id.backlayout:
			finish();
			break;
		}
	}
	
}
