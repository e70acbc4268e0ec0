/*
 * Home screen fragment that centres a map on the user's city and fills it with markers for
 * whatever lies inside the visible area, in one of two modes chosen from the stored user info:
 * logged-in company users, or everyone else. onCreateView calls initViews, which reads the saved
 * city, builds the map and its listeners, fetches the notice text, and then runs the company or
 * the personal setup. Every time the map stops moving, the visible bounds are stored in mbound and
 * sent to the server: company users get demand markers from requestDemandInfo, and other users get
 * company markers from requestInfoData. Popup filters write into shared fields (cate_id, time,
 * cat_id, moduleId), clear the map and request again for mbound. The "sp_city" and "sp_location"
 * preferences carry the chosen city and the last location result between the network callbacks and
 * onGetGeoCodeResult.
 */
package com.dranoria.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dranoria.app.R;
import com.dranoria.app.adapter.EnConsumeAdapter;
import com.dranoria.app.adapter.EnConsumeSecondAdapter;
import com.dranoria.app.adapter.EnShowCategoryAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.CategoryInfo;
import com.dranoria.app.entity.EnCategoryInfo;
import com.dranoria.app.entity.EnShowListInfo;
import com.dranoria.app.entity.EnShowListInfo.Data;
import com.dranoria.app.entity.Info;
import com.dranoria.app.entity.ModuleInfo;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.StringUtils;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener (onClick switches on view id), its own geocoder listener,
 * and the item-click listener for the personal category popup, so most views and callbacks route
 * back into this one class.
 */
@SuppressLint("NewApi")
public class HomeFragment extends BackHandledFragment implements OnClickListener, OnGetGeoCoderResultListener,
		AdapterView.OnItemClickListener {

	/**
	 * Selected city id and name, loaded from "sp_city" in initActionBar with defaults when empty,
	 * and replaced by the city selector callback or by pullLocJSON; showLocJSON compares mcityName
	 * with the located city to decide whether to offer a switch.
	 */
	private String mcityId = "";
	private String mcityName = "";

	/**
	 * Category tree for the personal popup: top-level entries, and the child list of the entry
	 * picked last, which backs the second list.
	 */
	private List<EnCategoryInfo> firstList;
	private List<EnCategoryInfo> secondList;
	/**
	 * The two list views inside the shared popup layout; both popups use them, and they are only
	 * found when initPopuptWindow inflates fragment_home_show_select.
	 */
	private ListView first;
	private ListView second;

	/**
	 * Category popup, built once by getPopupWindow and reused; it is a different field from the
	 * lower-case popupwindow below.
	 */
	private PopupWindow popupWindow;
	/**
	 * Adapters for the personal category popup: top-level categories and the children of the
	 * selected one.
	 */
	private EnShowCategoryAdapter categoryAdapter01;
	private EnShowCategoryAdapter categoryAdapter02;
	/**
	 * Second-level category picked last in the personal popup.
	 */
	private EnCategoryInfo category;
	/**
	 * Company location text from company.info, made of area_name plus address and later split on
	 * "/".
	 */
	private String address;

	/**
	 * Time filter popup for company mode, created lazily by timeselect on the first tap on the
	 * time label.
	 */
	private PopupWindow popupwindow;

	/**
	 * Categories of the module selected in the company popup; their positions match the rows of
	 * cadapter02.
	 */
	private List<CategoryInfo> sList;
	/**
	 * Adapters for the company module popup; onClick resets their selection to -1 before each
	 * opening.
	 */
	private EnConsumeAdapter cadapter01;
	private EnConsumeSecondAdapter cadapter02;
	/**
	 * Modules returned by module.module_cate, each with its own category list.
	 */
	private List<ModuleInfo> fList;

	private TextView cityView;

	/**
	 * Map view and its BaiduMap; every marker, info window and camera move goes through mBaiduMap.
	 */
	private MapView mMapView; // 地图View
	private BaiduMap mBaiduMap;
	/**
	 * Icon for the my-location layer, chosen per mode in initCommonViews.
	 */
	private BitmapDescriptor mCurrentMarker;
	/**
	 * Last visible map bounds, updated by all three map status callbacks; it is null until the map
	 * first reports a status change, so the filter handlers fall back to the current map status.
	 */
	private LatLngBounds mbound;
	/**
	 * Company header labels; they anchor the module and time popups and show the current picks.
	 */
	private TextView enName;
	private TextView enTime;
	/**
	 * Notice text views for both modes; pullHomeJSON writes the same text into both.
	 */
	private TextView enHomeInfoView;
	private TextView personHomeInfoView;

	/**
	 * Tapping this opens the city selector.
	 */
	private View cityUpdateView;

	/**
	 * Shortcut images; the mode setup decides which of them are shown, and pao is the red dot for
	 * unread owner messages.
	 */
	private FrameLayout ownerLifeFrameLayout;
	private ImageView publishLayout;
	private ImageView serviceLayout;
	private ImageView promotionLayout;
	private ImageView ownerLifeLayout;
	private ImageView pao;
	/**
	 * Company-only footer with the rob button and the five module shortcuts.
	 */
	private View enBottomLayout;
	private Button robOrder;
	private LinearLayout purchaseLayout;
	private LinearLayout sellLayout;
	private LinearLayout cooperationLayout;
	private LinearLayout spreadLayout;
	private LinearLayout dynamicLayout;

	/**
	 * Headers per mode: company module and time filters, or the personal category filter.
	 */
	private View enTopLayout;
	private View personTopLayout;
	/**
	 * Swipe-up strip under the map; a fling on it opens the company list or the demand list.
	 */
	private LinearLayout upScroll;
	private TextView upText;
	private ListView timeList;
	/**
	 * Labels of the time filter; timeselect maps each index to the time code sent to the server.
	 */
	private String[] times = { "全部", "30分钟内", "一个小时内", "三个小时内" };

	private View allCategory;
	private RelativeLayout mapLayout;

	/**
	 * Result of the last city lookup in pullLocJSON, also saved under "isLocation".
	 */
	private boolean isLocation = false;
	/**
	 * Normal location mode for the my-location layer.
	 */
	private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

	/**
	 * Name of the first module in the company popup; it is passed to MyOnItemClick as the label
	 * for the "全部" row.
	 */
	private String mShowName;
	/**
	 * Module sent as module_id with demand requests and handed to the detail screen when a demand
	 * bubble is tapped; set in initEnBaiduMap and replaced by module picks.
	 */
	private String moduleId;
	private List<Info> personInfoList;
	private List<EnShowListInfo.Data> enInfoList;
	/**
	 * Bubble shown for the last tapped marker.
	 */
	private InfoWindow mInfoWindow;

	/**
	 * "我在..." bubble at the user's saved position; kept so that tapping a marker without extra
	 * data can show it again.
	 */
	private InfoWindow personLocWindow;

	/**
	 * Overwritten from "sp_location" in initPersonBaiduMap; while it is true a location request
	 * runs, and the location listener stores false afterwards.
	 */
	boolean isFirstLoc = true;
	/**
	 * Set to false after the first company geocode has moved the camera.
	 */
	boolean isEnFirstLoc = true;

	/**
	 * One progress dialog, reused by showHttpLoading and dismissed by the location listener and by
	 * the requestInfoData callbacks.
	 */
	private ProgressDialog dialog;

	/**
	 * Company demand filters sent by requestDemandInfo; "0" is the default id and an empty time
	 * means no time limit (the first entry of times).
	 */
	private String cate_id = "0";
	private String auto_id = "0";
	private String accessory_id = "0";
	private String thing_id = "0";
	private String equipment_id = "0";
	private String time = "";

	/**
	 * Guide overlay shown once per calendar day.
	 */
	private ImageView pubIndexView;

	/**
	 * Last personal position used for personLocWindow and the camera.
	 */
	private LatLng pt;

	private boolean isTouchEvent = false;

	/**
	 * Location client and its listener, created only when a location request is needed; onDestroy
	 * stops the client if it exists.
	 */
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;

	/**
	 * Company category sent as catid by requestInfoData; it stays null until the category popup
	 * loads data or an item is picked.
	 */
	private String cat_id;

	/**
	 * Last location result, stored by MyLocationListener and read by showLocData and showLocJSON.
	 */
	private BDLocation mlocation;

	/**
	 * Geocoder created in initCommonViews; its results come back to onGetGeoCodeResult, and
	 * onDestroy releases it.
	 */
	private GeoCoder mSearch = null;

	/**
	 * toast() reuses one Toast; when mContext is null it stores the text here, and onAttach shows
	 * it later.
	 */
	private Toast mToast;
	private String mPendingToastText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The whole view is built from scratch on each call; saved state is not read.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_en_infos, container, false);
		initViews(rootView);
		return rootView;
	}

	/**
	 * initActionBar runs first so mcityName is set before initPersonBaiduMap geocodes it;
	 * initCommonViews must run before either mode setup because it creates mBaiduMap, mSearch and
	 * the views those methods toggle.
	 */
	private void initViews(View view) {
		// The user info is read once here and passed on so that initCommonViews picks the marker
		// icon for the same mode.
		UserInfoView userInfo = AppUtils.getUserInfo(mContext);
		initActionBar(view);
		initCommonViews(view, userInfo);

		// 获取首页信息显示
		getHomeInfoList();

		// The adapters are created before any popup opens, because onClick calls
		// setSelectItemPosition on the company adapters before their data arrives.
		categoryAdapter01 = new EnShowCategoryAdapter(mContext);
		categoryAdapter02 = new EnShowCategoryAdapter(mContext);

		cadapter01 = new EnConsumeAdapter(mContext);
		cadapter02 = new EnConsumeSecondAdapter(mContext);

		// Company mode needs both flags to equal "Y"; the same three-part test is repeated in
		// every handler below, so the mode is re-read each time rather than cached.
		if (userInfo != null && userInfo.getIs_Login().equals("Y") && userInfo.getIs_company().equals("Y")) {
			initEnBaiduMap();
			initEnViews(view);
		} else {
			initPersonBaiduMap();
			initPersonView(view);
		}
	}

	/**
	 * Unlike the mode setup methods, which only switch the red dot on, this also hides it when no
	 * owner message is pending.
	 */
	public void setMsgView() {

		// 判断是否需要显示消息item数目
		if (AppUtils.getOwnerMessage(mContext)) {
			pao.setVisibility(View.VISIBLE);
		} else {
			pao.setVisibility(View.GONE);
		}
	}

	/**
	 * 返回当前日期年月日
	 */
	public String getKey() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		return sf.format(calendar.getTime());
	}

	// 共同option1
	private void initCommonViews(View view, UserInfoView userInfo) {

		pubIndexView = (ImageView) view.findViewById(R.id.pubIndex);

		// A missing key reads as false, so the overlay shows until it is tapped; the tap stores
		// true under today's key.
		boolean isFirstIndex = AppUtils.getBooleanSharedPreferences(mContext, "sp_index", getKey(), false);
		if (!isFirstIndex) {
			pubIndexView.setVisibility(View.VISIBLE);

			pubIndexView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pubIndexView.setVisibility(View.GONE);
					AppUtils.setBooleanSharedPreferences(mContext, "sp_index", getKey(), true);
				}
			});
		} else {
			pubIndexView.setVisibility(View.GONE);
		}

		// These views belong to both layouts; the mode setup methods change only their visibility
		// and listeners.
		publishLayout = (ImageView) view.findViewById(R.id.publishLayout);
		serviceLayout = (ImageView) view.findViewById(R.id.serviceLayout);
		promotionLayout = (ImageView) view.findViewById(R.id.promotionLayout);
		ownerLifeLayout = (ImageView) view.findViewById(R.id.ownerLifeLayout);
		pao = (ImageView) view.findViewById(R.id.pao);

		ownerLifeFrameLayout = (FrameLayout) view.findViewById(R.id.ownerLifeFrameLayout);

		enHomeInfoView = (TextView) view.findViewById(R.id.enHomeInfo);
		personHomeInfoView = (TextView) view.findViewById(R.id.personHomeInfo);
		// 地图相关
		mapLayout = (RelativeLayout) view.findViewById(R.id.mapLayout);
		// The map starts at a fixed centre and zoom level 12, which stays until a geocode result
		// or location result moves the camera.
		mMapView = (MapView) view.findViewById(R.id.mMapView);
		mBaiduMap = mMapView.getMap();

		BaiduMapOptions option = new BaiduMapOptions();
		option.overlookingGesturesEnabled(false);
		option.rotateGesturesEnabled(false);

		LatLng cenpt = new LatLng(36.682785, 117.024967);
		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).rotate(0).zoom(12).build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		// 改变地图状态
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		// Traffic, scale and zoom controls are switched off.
		mBaiduMap.setTrafficEnabled(false);
		mMapView.showScaleControl(false);
		mMapView.showZoomControls(false);

		// Company users see their location with the company icon, everyone else with the geo icon.
		if (userInfo != null && userInfo.getIs_Login().equals("Y") && userInfo.getIs_company().equals("Y")) {
			mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.company_loc);
		} else {
			mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
		}

		// The my-location layer has to be enabled for the later setMyLocationData calls to draw
		// the icon.
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));

		// GeoCoder works asynchronously: geocode() returns at once and the answer arrives in
		// onGetGeoCodeResult.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		// A tap on empty map closes any open bubble; POI taps are not consumed.
		mBaiduMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				mBaiduMap.hideInfoWindow();
			}
		});

		// The mode is checked on each tap. Company mode reads the demand keys that
		// pullDemandMapJSON stores and opens HomePersonInfoDetailsFragment; the other mode reads
		// the company keys that pullMapJSON stores and opens HomeEnShowDetailFragment. A marker
		// without extra data in the personal mode shows personLocWindow again.
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			public boolean onMarkerClick(final Marker marker) {
				UserInfoView userInfo = AppUtils.getUserInfo(mContext);
				if (userInfo != null && userInfo.getIs_Login().equals("Y") && userInfo.getIs_company().equals("Y")) {
					Bundle data = marker.getExtraInfo();
					if (data != null) {
						View view = LayoutInflater.from(mContext).inflate(R.layout.demand_info_window_layout, null);
						TextView title = (TextView) view.findViewById(R.id.infoTitle);
						TextView time = (TextView) view.findViewById(R.id.infoTime);

						title.setText(data.getString("infoTitle"));
						time.setText(data.getString("infoTime"));

						// Captured as final for the bubble listener; moduleId, by contrast, is
						// read when the bubble is tapped, so a module picked in between is the one
						// sent.
						final String id = data.getString("infoId");
						OnInfoWindowClickListener listener = new OnInfoWindowClickListener() {
							@Override
							public void onInfoWindowClick() {
								FragmentTransaction transaction = getFragmentManager().beginTransaction();
								HomePersonInfoDetailsFragment personShow = new HomePersonInfoDetailsFragment();
								Bundle itemdata = new Bundle();
								itemdata.putString("moduleid", moduleId);
								itemdata.putString("itemid", id);
								personShow.setArguments(itemdata);
								// add plus addToBackStack keeps this fragment underneath, and Back
								// returns to the map unchanged.
								transaction.add(R.id.usercontent, personShow).addToBackStack(null);
								transaction.commit();
							}
						};

						LatLng ll = marker.getPosition();
						// The y offset of -47 lifts the bubble above the marker icon; the same
						// offset is used for every bubble in this class.
						mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), ll, -47, listener);
						mBaiduMap.showInfoWindow(mInfoWindow);
					}
				} else {
					Bundle data = marker.getExtraInfo();
					if (data != null) {

						View view = LayoutInflater.from(mContext).inflate(R.layout.company_info_window_layout, null);
						TextView company = (TextView) view.findViewById(R.id.companyLoc);
						TextView companyMobile = (TextView) view.findViewById(R.id.companyMobile);
						TextView companyCatname = (TextView) view.findViewById(R.id.companyCategory);

						company.setText(data.getString("company"));
						companyMobile.setText(data.getString("companyMobile"));
						companyCatname.setText(data.getString("companyCatname"));

						// The company marker bubble opens the company detail screen for this user
						// id.
						final String uid = data.getString("companyUserid");
						OnInfoWindowClickListener listener = new OnInfoWindowClickListener() {
							@Override
							public void onInfoWindowClick() {
								FragmentTransaction transaction = getFragmentManager().beginTransaction();
								HomeEnShowDetailFragment enShow = new HomeEnShowDetailFragment();
								Bundle itemdata = new Bundle();
								itemdata.putString("userid", uid);
								enShow.setArguments(itemdata);
								transaction.add(R.id.usercontent, enShow).addToBackStack(null);
								transaction.commit();
							}
						};

						LatLng ll = marker.getPosition();
						mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), ll, -47, listener);
						mBaiduMap.showInfoWindow(mInfoWindow);
					} else {
						if (personLocWindow != null) {
							mBaiduMap.showInfoWindow(personLocWindow);
						}
					}
				}

				// Returning true consumes the tap, so the map's own marker handling does not run.
				return true;
			}
		});

		// Start and change only record the bounds; when the camera settles, finish sends one
		// request for the visible box, and the markers arrive asynchronously.
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				Log.i("首页", "地图状态变化开始");
				mbound = arg0.bound;
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				Log.i("首页", "地图状态变化结束");
				mbound = arg0.bound;
				// 更新企业展示信息，列表请初始化
				UserInfoView userInfo = AppUtils.getUserInfo(mContext);
				if (userInfo != null && userInfo.getIs_Login().equals("Y") && userInfo.getIs_company().equals("Y")) {
					// southwest and northeast are the lower-left and upper-right corners of the
					// visible box; both request methods take them in that order.
					requestDemandInfo(mbound.southwest, mbound.northeast);
				} else {
					requestInfoData(mbound.southwest, mbound.northeast);
				}
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {
				mbound = arg0.bound;
			}
		});

		// 顶部category共有
		enTopLayout = view.findViewById(R.id.en_category_layout);
		// The time and name labels open the company filters, and their text shows the current
		// picks.
		enTime = (TextView) view.findViewById(R.id.time);
		enName = (TextView) view.findViewById(R.id.name);

		// 个人顶部
		personTopLayout = view.findViewById(R.id.person_category_layout);
		// The personal header opens the category popup through onClick.
		personTopLayout.setOnClickListener(this);

		// 企业
		enBottomLayout = view.findViewById(R.id.en_bottom_layout);
		// The company footer views are only found here; initEnViews sets their listeners.
		robOrder = (Button) view.findViewById(R.id.robInfo);

		purchaseLayout = (LinearLayout) view.findViewById(R.id.purchaseLayout);
		sellLayout = (LinearLayout) view.findViewById(R.id.sellLayout);
		cooperationLayout = (LinearLayout) view.findViewById(R.id.cooperationLayout);
		spreadLayout = (LinearLayout) view.findViewById(R.id.spreadLayout);
		dynamicLayout = (LinearLayout) view.findViewById(R.id.dynamicLayout);

	}

	/**
	 * Personal layout: the map uses the taller dimension, the company header and footer are
	 * hidden, all four shortcut images are shown, and a fling on the strip opens
	 * EnShowListFragment.
	 */
	private void initPersonView(View view) {
		mapLayout
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						(int) getResources().getDimension(R.dimen.home_parent_map_height)));
		mMapView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.home_parent_map_height)));

		enTopLayout.setVisibility(View.GONE);
		enBottomLayout.setVisibility(View.GONE);

		personTopLayout.setVisibility(View.VISIBLE);

		publishLayout.setVisibility(View.VISIBLE);
		serviceLayout.setVisibility(View.VISIBLE);
		promotionLayout.setVisibility(View.VISIBLE);
		ownerLifeLayout.setVisibility(View.VISIBLE);

		// Only switches the dot on; setMsgView and the ownerLifeLayout click hide it.
		if (AppUtils.getOwnerMessage(mContext)) {
			pao.setVisibility(View.VISIBLE);
		}

		publishLayout.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		promotionLayout.setOnClickListener(this);
		ownerLifeLayout.setOnClickListener(this);

		robOrder.setVisibility(View.GONE);

		upScroll = (LinearLayout) view.findViewById(R.id.upScroll);
		upText = (TextView) view.findViewById(R.id.up);
		upText.setText("向上滑动   更多车企");
		// onDown returns false, so the touch listener refuses ACTION_DOWN; marking the strip
		// long-clickable lets the view itself claim the gesture, so the following move and up
		// events still reach the detector and a fling can be recognised.
		upScroll.setLongClickable(true);

		// Only onFling acts, and it does not check direction or speed, so any fling on the strip
		// opens the list.
		final GestureDetectorCompat gdc = new GestureDetectorCompat(mContext, new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent arg0) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent arg0) {
			}

			@Override
			public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent arg0) {
			}

			@Override
			public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				EnShowListFragment enShow = new EnShowListFragment();

				transaction.add(R.id.usercontent, enShow).addToBackStack(null);
				transaction.commit();
				// Set only after the fling has opened the list.
				isTouchEvent = true;
				return true;
			}

			@Override
			public boolean onDown(MotionEvent arg0) {
				return false;
			}
		});

		upScroll.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return gdc.onTouchEvent(arg1);
			}
		});

		allCategory = view.findViewById(R.id.allCategory);
		allCategory.setOnClickListener(this);
	}

	/**
	 * toast() stores text while mContext is null; it is shown here against the new activity, and
	 * the field is cleared so it appears once.
	 */
	@Override
	public void onAttach(Activity activity) {
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG).show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}

	/**
	 * The saved city is used first, with the id "166" and a fixed name as defaults when nothing is
	 * stored; the label and the later geocode use the result.
	 */
	private void initActionBar(View view) {
		cityUpdateView = view.findViewById(R.id.updateCityLayout);
		cityView = (TextView) view.findViewById(R.id.updateCity);

		// all
		allCategory = view.findViewById(R.id.allCategory);
		allCategory.setOnClickListener(this);

		// 获取用户定位数据
		mcityId = AppUtils.getSharedPreferences(mContext, "sp_city", "city_id");
		mcityName = AppUtils.getSharedPreferences(mContext, "sp_city", "city_name");
		if (TextUtils.isEmpty(mcityId)) {
			mcityId = "166"; // 济南id
		}

		if (TextUtils.isEmpty(mcityName)) {
			mcityName = "济南";
		}

		cityView.setText(mcityName);
		cityUpdateView.setOnClickListener(this);

	}

	/**
	 * Company start-up: moduleId gets its default before any demand request, and the map moves
	 * only after company.info returns and its address is geocoded.
	 */
	public void initEnBaiduMap() {
		moduleId = "15";
		requestCompanyInfo();
	}

	/**
	 * Company layout: the map uses the shorter dimension, the filter header and footer are shown,
	 * service and promotion are hidden, and a fling on the strip opens DemandListFragment.
	 */
	public void initEnViews(View view) {

		mapLayout
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						(int) getResources().getDimension(R.dimen.home_map_height)));
		mMapView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.home_map_height)));

		enTopLayout.setVisibility(View.VISIBLE);
		enName.setOnClickListener(this);
		enTime.setOnClickListener(this);
		enTopLayout.setOnClickListener(this);

		publishLayout.setVisibility(View.VISIBLE);
		serviceLayout.setVisibility(View.GONE);
		promotionLayout.setVisibility(View.GONE);
		ownerLifeLayout.setVisibility(View.VISIBLE);
		ownerLifeFrameLayout.setVisibility(View.VISIBLE);

		if (AppUtils.getOwnerMessage(mContext)) {
			pao.setVisibility(View.VISIBLE);
		}

		publishLayout.setOnClickListener(this);
		ownerLifeLayout.setOnClickListener(this);

		enBottomLayout.setVisibility(View.VISIBLE);

		personTopLayout.setVisibility(View.GONE);

		robOrder.setVisibility(View.VISIBLE);
		robOrder.setOnClickListener(this);

		upScroll = (LinearLayout) view.findViewById(R.id.upScroll);
		upScroll.setLongClickable(true);

		final GestureDetectorCompat gdc = new GestureDetectorCompat(mContext, new GestureDetector.OnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent arg0) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent arg0) {
			}

			@Override
			public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent arg0) {
			}

			@Override
			public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				DemandListFragment demandListShow = new DemandListFragment();
				transaction.add(R.id.usercontent, demandListShow).addToBackStack(null);
				transaction.commit();
				isTouchEvent = true;
				return true;
			}

			@Override
			public boolean onDown(MotionEvent arg0) {
				return false;
			}
		});

		upScroll.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return gdc.onTouchEvent(arg1);
			}
		});

		// The five module shortcuts are handled in onClick, each opening the same list fragment
		// with its own module id.
		purchaseLayout.setOnClickListener(this);
		sellLayout.setOnClickListener(this);
		cooperationLayout.setOnClickListener(this);
		spreadLayout.setOnClickListener(this);
		dynamicLayout.setOnClickListener(this);
	}

	// ------------------------------------------个人源码-----------------------------------

	/**
	 * 初始化个人百度地图信息
	 */
	public void initPersonBaiduMap() {
		// The city is geocoded at once so the map centres while the location request, if any,
		// runs.
		Log.i("首页", "初始化个人地图首页");

		// 通过城市名称展示地图
		searchButtonProcessByCity(mcityName);

		// 是否首次定位
		isFirstLoc = AppUtils.getBooleanSharedPreferences(mContext, "sp_location", "isFirstLoc");

		// The location client runs only while the stored flag allows it; once a result arrives the
		// listener writes false, so later starts rely on the saved values.
		if (isFirstLoc) {

			mLocationClient = new LocationClient(mContext); // 声明LocationClient类
			mMyLocationListener = new MyLocationListener();
			mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
			LocationClientOption option = new LocationClientOption();
			// The address is requested because the "我在..." bubble is built from getAddrStr; bd09ll
			// returns coordinates in the map's own system, so they can be passed to LatLng
			// directly.
			option.setIsNeedAddress(true);// 需要地址信息
			option.setLocationNotify(false);// 设置是否当GPS有效时按照1S的间隔来进行定位
			option.setIgnoreKillProcess(true);
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll");
			mLocationClient.setLocOption(option);

			// The spinner shown here is dismissed by the listener's first callback, whether or not
			// a location came back.
			mLocationClient.start();
			showHttpLoading("正在定位....");
		}
	}

	/**
	 * 获取地图范围内部的个人需求信息
	 * 
	 * @param leftBottomPoint
	 * @param rightTopPoint
	 */
	private void requestDemandInfo(LatLng leftBottomPoint, LatLng rightTopPoint) {

		// With no network the method toasts and returns without any request; otherwise it posts
		// every company filter field together with the two box corners.
		int state = Utils.getNetState(mContext);
		if (state == Constants.NO_NETWORK) {
			toast("您的网络可能有问题， 无法连接网络");
			return;
		}

		// Each request uses a new HttpUtils with a 50 000 ms timeout; the callbacks run after the
		// response, not in call order.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50 * 1000);

		RequestParams params = new RequestParams();
		params.addBodyParameter("access_token", AppUtils.getAccessToken(mContext));
		params.addBodyParameter("module_id", moduleId);
		// The area is read from preferences at send time, so a city just saved by the selector
		// applies to the next request.
		params.addBodyParameter("area_id", AppUtils.getSharedPreferences(mContext, "sp_city", "city_id"));
		params.addBodyParameter("cate_id", cate_id);
		params.addBodyParameter("auto_id", auto_id);
		params.addBodyParameter("accessory_id", accessory_id);
		params.addBodyParameter("thing_id", thing_id);
		params.addBodyParameter("equipment_id", equipment_id);
		// Point 1 is the southwest corner and point 2 the northeast corner of the visible map.
		params.addBodyParameter("type", "map");
		params.addBodyParameter("longitude1", String.valueOf(leftBottomPoint.longitude));
		params.addBodyParameter("latitude1", String.valueOf(leftBottomPoint.latitude));
		params.addBodyParameter("longitude2", String.valueOf(rightTopPoint.longitude));
		params.addBodyParameter("latitude2", String.valueOf(rightTopPoint.latitude));
		params.addBodyParameter("zoom", "");
		// An empty value here means no time filter; the other values come from timeselect.
		params.addBodyParameter("time_zone", time);

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/app/api.php?method=module.item_list", params,
				new RequestCallBack<String>() {
					// A failed request shows nothing and leaves the map as it is.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pullDemandMapJSON(response.result);
					}
				});
	}

	/**
	 * State "00000" means success, as in every parser here. All items are parsed into a new
	 * personInfoList before any marker is added, so a malformed item throws before anything is
	 * drawn and the exception is only logged.
	 */
	private void pullDemandMapJSON(String jsonStr) {
		JSONObject oJson;
		try {
			oJson = new JSONObject(jsonStr);
			String state = oJson.getString("state");
			String message = oJson.getString("message");
			if (state.equals("00000")) {
				JSONArray arrs = oJson.getJSONArray("data");
				personInfoList = new ArrayList<Info>();
				for (int i = 0; i < arrs.length(); i++) {
					JSONObject obj = arrs.getJSONObject(i);
					Info info = new Info();
					info.setInfoId(obj.getString("item_id"));
					info.setInfoTitle(obj.getString("title"));
					info.setInfoCreateTime(obj.getString("add_time"));

					if (obj.has("longitude")) {
						info.setLongitude(obj.getString("longitude"));
					}

					if (obj.has("latitude")) {
						info.setLatitude(obj.getString("latitude"));
					}

					// Only the first image's pic_path is kept; an absent or empty image_list gives
					// an empty URL.
					if (obj.has("image_list")) {
						JSONArray imgArrs = obj.getJSONArray("image_list");
						if (imgArrs.length() > 0) {
							JSONObject imgObj = imgArrs.getJSONObject(0);
							info.setInfoIconUrl(imgObj.getString("pic_path"));
						} else {
							info.setInfoIconUrl("");
						}
					} else {
						info.setInfoIconUrl("");
					}

					personInfoList.add(info);
				}

				// Each item gets a red marker at zIndex 6; StringUtils.stringToDouble turns the
				// stored strings into coordinates.
				for (int i = 0; i < personInfoList.size(); i++) {
					Info info = personInfoList.get(i);
					double longit = StringUtils.stringToDouble(info.getLongitude());
					double lat = StringUtils.stringToDouble(info.getLatitude());

					LatLng location = new LatLng(lat, longit);
					OverlayOptions ooA = new MarkerOptions().position(location).zIndex(6)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.dw_red));
					Marker mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
					// These bundle keys are the ones onMarkerClick reads in company mode; renaming
					// either side breaks the bubble.
					Bundle data = new Bundle();
					data.putString("infoTitle", info.getInfoTitle());
					data.putString("infoTime", info.getInfoCreateTime());
					data.putString("infoId", info.getInfoId());
					mMarkerA.setExtraInfo(data);
				}
			} else {
				// Any other state shows the server's message and adds no markers.
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// -------------------------------------企业源码------------------------------------------
	private void requestCompanyInfo() {
		// Only called in company mode, where getUserInfo has already returned a logged-in company,
		// so its user id is read directly.
		int state = Utils.getNetState(mContext);
		if (state == Constants.NO_NETWORK) {
			toast("没有网络连接");
			return;
		}

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("access_token", AppUtils.getAccessToken(mContext));
		requestParams.addBodyParameter("user_id", AppUtils.getUserInfo(mContext).getUser_id());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50 * 1000);

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/app/api.php?method=company.info", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						toast("您的网络可能有问题， 无法连接网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						pullJSON(arg0.result);
					}
				});
	}

	/**
	 * With no city picked through the selector ("city_is_update_en" false), the company address is
	 * geocoded and its city segment is resolved to a city id; otherwise the saved city name is
	 * geocoded. For "a/b/c", split gives ["a","b","c"] and requestLocData gets "b".
	 */
	private void pullJSON(String jsonStr) {
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String state = oJson.getString("state");
			String message = oJson.getString("message");
			if ("00000".equals(state)) {
				JSONObject obj = oJson.getJSONObject("data");

				address = obj.getString("area_name") + obj.getString("address");

				boolean flag = AppUtils.getBooleanSharedPreferences(mContext, "sp_city", "city_is_update_en", false);
				if (!flag) {
					searchButtonProcess(address);

					if (!TextUtils.isEmpty(address)) {
						String[] ss = address.split("/");
						if (ss.length >= 2) {
							requestLocData(ss[1]);
						}
					}
					// 检测城市更新数据
				} else {
					String cityName = AppUtils.getSharedPreferences(mContext, "sp_city", "city_name");
					searchButtonProcessByCity(cityName);
				}
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The number of "/" segments chooses the query, and the first segment is never used. "P/C/D/S"
	 * gives city C and address "DS"; "P/C/D" gives address D; "P/C" uses C for both; a single
	 * segment or an empty string sends no request and the map stays where it is.
	 */
	public void searchButtonProcess(String address) {
		if (!TextUtils.isEmpty(address)) {
			String[] ss = address.split("/");
			if (ss.length >= 2) {
				if (ss.length >= 3) {
					if (ss.length >= 4) {
						mSearch.geocode(new GeoCodeOption().city(ss[1]).address(ss[2] + ss[3]));
					} else {
						mSearch.geocode(new GeoCodeOption().city(ss[1]).address(ss[2]));
					}
				} else {
					mSearch.geocode(new GeoCodeOption().city(ss[1]).address(ss[1]));
				}
			}
		}
	}

	/**
	 * The city name serves as both city and address, which centres the map on the city; an empty
	 * name sends nothing.
	 */
	public void searchButtonProcessByCity(String cName) {
		Log.i("首页", "根据城市名称搜索");
		if (!TextUtils.isEmpty(cName)) {
			mSearch.geocode(new GeoCodeOption().city(cName).address(cName));
		}
	}

	/**
	 * 接口回调 --直接定位地址功能部分
	 */
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A failed or empty result only shows a toast and keeps the current map.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			toast("抱歉，未能找到结果");
			return;
		}

		if (mBaiduMap != null) {

			// clear() removes every marker and bubble; the camera animation below ends with a
			// status change, which requests markers for the new area.
			mBaiduMap.clear();

			UserInfoView userInfo = AppUtils.getUserInfo(mContext);
			if (userInfo != null && userInfo.getIs_Login().equals("Y") && userInfo.getIs_company().equals("Y")) {

				// After a city was picked in the selector, the icon stays at the company location
				// saved by the first geocode (falling back to this result when none is saved),
				// while the camera moves to the picked city.
				boolean flag = AppUtils.getBooleanSharedPreferences(mContext, "sp_city", "city_is_update_en", false);
				// 企业按城市更新
				if (flag) {
					String lat = AppUtils.getSharedPreferences(mContext, "sp_city", "en_loc_lat");
					String lon = AppUtils.getSharedPreferences(mContext, "sp_city", "en_loc_long");
					LatLng pt = (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) ? result.getLocation()
							: new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
					// 构造定位数据
					MyLocationData locData = new MyLocationData.Builder().direction(0).latitude(pt.latitude)
							.longitude(pt.longitude).build();
					// 设置定位数据
					mBaiduMap.setMyLocationData(locData);
				} else {
					// The first geocode of the company address is stored as the company's position
					// for later city changes.
					LatLng pt = result.getLocation();
					// 保存企业地址经纬度
					AppUtils.setSharedPreferences(mContext, "sp_city", "en_loc_lat", String.valueOf(pt.latitude));
					AppUtils.setSharedPreferences(mContext, "sp_city", "en_loc_long", String.valueOf(pt.longitude));
					// 构造定位数据
					MyLocationData locData = new MyLocationData.Builder().direction(0).latitude(pt.latitude)
							.longitude(pt.longitude).build();
					// 设置定位数据
					mBaiduMap.setMyLocationData(locData);
				}

				// 第一次定位系统移动到当前位置
				if (isEnFirstLoc) {
					// Both this branch and the else branch animate the camera to the geocode
					// result; isEnFirstLoc only records that the first move happened.
					isEnFirstLoc = false;
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
				} else {
					// 移动到当前选择的位置
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
				}

				// 个人进入,根据城市名称定位 根据当前保存的百度定位移动到当前的位置
			} else {
				// The saved location is reused only when the located city matches the selected
				// one; otherwise the camera goes to the geocoded city without a bubble.
				String locCityName = AppUtils.getSharedPreferences(mContext, "sp_location", "loc_city_name");
				String cityName = AppUtils.getSharedPreferences(mContext, "sp_city", "city_name");
				// 保存当前的城市和定位的城市一致
				if (locCityName != null && cityName != null && locCityName.equals(cityName)) {
					String addreDetail = AppUtils.getSharedPreferences(mContext, "sp_location", "loc_addr");
					String longitude_loc = AppUtils.getSharedPreferences(mContext, "sp_location", "longitude");
					String latitude_loc = AppUtils.getSharedPreferences(mContext, "sp_location", "latitude");

					if (addreDetail != null) {
						// The text after the first "市" is shown. "AB市CD路" splits into ["AB","CD路"]
						// and gives "我在CD路"; when "市" is the last character, split drops the empty
						// tail, length is 1, and the whole address is shown.
						if (addreDetail.contains("市")) {

							String[] data = addreDetail.split("市");

							View view = LayoutInflater.from(mContext).inflate(R.layout.person_info_window_layout, null);
							TextView locText = (TextView) view.findViewById(R.id.personLoc);
							locText.setText("我在" + (data.length > 1 ? data[1] : addreDetail));

							// These strings were written by MyLocationListener from the same
							// location result as loc_addr.
							pt = new LatLng(Double.parseDouble(latitude_loc), Double.parseDouble(longitude_loc));

							personLocWindow = new InfoWindow(view, pt, -47);

							// 创建定位气泡
							mBaiduMap.showInfoWindow(personLocWindow);

						} else {
							View view = LayoutInflater.from(mContext).inflate(R.layout.person_info_window_layout, null);
							TextView locText = (TextView) view.findViewById(R.id.personLoc);
							locText.setText("我在" + addreDetail);

							pt = new LatLng(Double.parseDouble(latitude_loc), Double.parseDouble(longitude_loc));

							personLocWindow = new InfoWindow(view, pt, -47);
							// 创建定位气泡
							mBaiduMap.showInfoWindow(personLocWindow);
						}

						// The icon is placed first, then the camera is centred on the same point.
						MyLocationData locData = new MyLocationData.Builder().direction(0).latitude(pt.latitude)
								.longitude(pt.longitude).build();
						mBaiduMap.setMyLocationData(locData);
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(pt);
						mBaiduMap.animateMapStatus(u);

					}
				} else {
					// 移动到当前选择的城市位置
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
				}
			}
		}
	}

	/**
	 * 逆地理编码查询获取结果
	 */
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	}

	/**
	 * The geocoder and location client are released and the my-location layer is disabled before
	 * the MapView is destroyed, and all of this happens before super.onDestroy.
	 */
	@Override
	public void onDestroy() {
		if (mSearch != null) {
			mSearch.destroy();
		}

		if (mLocationClient != null) {
			mLocationClient.stop();
		}

		if (mBaiduMap != null) {
			mBaiduMap.setMyLocationEnabled(false);
		}

		mMapView.onDestroy();

		super.onDestroy();
	}

	/**
	 * Receives location results from mLocationClient. Each result is saved to "sp_location" and
	 * then resolved to a city by showLocData; the client keeps running until showLocJSON stops it.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// The spinner from initPersonBaiduMap is closed on any callback, including a failed
			// one.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				toast("定位失败");
				return;
			}

			// 保存bdlocation
			mlocation = location;

			// The address, coordinates and city are stored as strings so that onGetGeoCodeResult
			// can rebuild the bubble later without a new location request.
			String addreDetail = mlocation.getAddrStr();
			System.out.println("首次定位：" + addreDetail);
			AppUtils.setSharedPreferences(mContext, "sp_location", "loc_addr", addreDetail);
			// Writing false here means the next initPersonBaiduMap does not start the location
			// client.
			AppUtils.setBooleanSharedPreferences(mContext, "sp_location", "isFirstLoc", false);
			AppUtils.setSharedPreferences(mContext, "sp_location", "longitude", String.valueOf(location.getLongitude()));
			AppUtils.setSharedPreferences(mContext, "sp_location", "latitude", String.valueOf(location.getLatitude()));
			AppUtils.setSharedPreferences(mContext, "sp_location", "loc_city", location.getCity());

			// 获取定位城市数据
			showLocData();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private void showLocData() {

		// The city name is appended only for the location types listed; for any other type the
		// city parameter is sent empty.
		StringBuffer sb = new StringBuffer(256);
		if (mlocation.getLocType() == BDLocation.TypeGpsLocation) {
			sb.append(mlocation.getCity());
		} else if (mlocation.getLocType() == BDLocation.TypeNetWorkLocation) {
			sb.append(mlocation.getCity());
		} else if (mlocation.getLocType() == BDLocation.TypeOffLineLocation) {
			sb.append(mlocation.getCity());
		} else if (mlocation.getLocType() == 167) {
			sb.append(mlocation.getCity());
		} else if (mlocation.getLocType() == 63) {
			sb.append(mlocation.getCity());
		} else if (mlocation.getLocType() == 62) {
			sb.append(mlocation.getCity());
		}

		int state = Utils.getNetState(mContext);
		if (state == Constants.NO_NETWORK) {
			toast("没有网络");
			return;
		}

		// The server maps the located city name to its own area id and name, which showLocJSON
		// handles.
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("access_token", AppUtils.getAccessToken(mContext));
		requestParams.addBodyParameter("city", sb.toString());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50 * 1000);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/app/api.php?method=core.gps_city", requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						toast("您的网络可能有问题， 无法连接网络！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						showLocJSON(response.result);
					}
				});

	}

	private void showLocJSON(String jsonStr) {
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String state = oJson.getString("state");
			String message = oJson.getString("message");
			if ("00000".equals(state)) {
				JSONObject arrs = oJson.getJSONObject("data");
				// The located city is always saved under "sp_location", whatever the user chooses
				// below.
				final String locCityId = arrs.getString("areaid");
				final String locCityName = arrs.getString("name");

				// 刷新定位的城市和id
				AppUtils.setSharedPreferences(mContext, "sp_location", "loc_city_id", locCityId);
				AppUtils.setSharedPreferences(mContext, "sp_location", "loc_city_name", locCityName);

				// 自动定位提示代码部分
				if (locCityName.equals(mcityName)) {
					// The located city matches the selected one: show the bubble, set the icon,
					// stop locating and centre the map.
					cityView.setText(mcityName);

					if (mlocation.hasAddr()) {
						// 从保存的bdlocation中获取经纬度
						String addreDetail = mlocation.getAddrStr();

						// Same split rule as in onGetGeoCodeResult: the text after the first "市"
						// is shown, or the whole address when nothing follows it.
						String[] data = addreDetail.split("市");

						View view = LayoutInflater.from(mContext).inflate(R.layout.person_info_window_layout, null);
						TextView locText = (TextView) view.findViewById(R.id.personLoc);
						locText.setText("我在" + (data.length > 1 ? data[1] : addreDetail));

						pt = new LatLng(mlocation.getLatitude(), mlocation.getLongitude());

						personLocWindow = new InfoWindow(view, pt, -47);

						mBaiduMap.showInfoWindow(personLocWindow);

						Log.i("首页", "创建个人view");
					}

					// The accuracy radius from the location result is passed with the position,
					// unlike the geocode paths, which set only the position.
					MyLocationData locData = new MyLocationData.Builder().accuracy(mlocation.getRadius())
							.direction(0).latitude(mlocation.getLatitude()).longitude(mlocation.getLongitude()).build();
					mBaiduMap.setMyLocationData(locData);
					// Stopping here ends the updates once the location has been accepted, so this
					// handler runs at most once per start.
					if (mLocationClient.isStarted()) {
						mLocationClient.stop();
						Log.i("首页", "取消定位");
					}
					Log.i("首页", "保存当前定位经纬度");
					LatLng ll = new LatLng(mlocation.getLatitude(), mlocation.getLongitude());
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				} else {
					// The located city differs from the selected one, so the user is asked first;
					// the negative button carries the switch and the neutral button only closes
					// the dialog.
					new AlertDialog.Builder(mContext).setTitle("您当前选择的城市为" + mcityName + "， 是否切换至" + locCityName)
							.setNegativeButton("切换", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// 更新保存数据
									cityView.setText(locCityName);

									// The located city becomes the selected city in "sp_city", and
									// the same map steps as in the matching-city branch follow.
									AppUtils.setSharedPreferences(mContext, "sp_city", "city_id", locCityId);
									AppUtils.setSharedPreferences(mContext, "sp_city", "city_name", locCityName);

									// 定位加载当前城市信息
									if (mlocation.hasAddr()) {
										// 从保存的bdlocation中获取经纬度
										String addreDetail = mlocation.getAddrStr();

										String[] data = addreDetail.split("市");

										View view = LayoutInflater.from(mContext).inflate(
												R.layout.person_info_window_layout, null);
										TextView locText = (TextView) view.findViewById(R.id.personLoc);
										locText.setText("我在" + (data.length > 1 ? data[1] : addreDetail));

										pt = new LatLng(mlocation.getLatitude(), mlocation.getLongitude());

										personLocWindow = new InfoWindow(view, pt, -47);

										mBaiduMap.showInfoWindow(personLocWindow);

										Log.i("首页", "创建个人view");
									}

									MyLocationData locData = new MyLocationData.Builder()
											.accuracy(mlocation.getRadius()).direction(0).latitude(mlocation.getLatitude())
											.longitude(mlocation.getLongitude()).build();
									mBaiduMap.setMyLocationData(locData);
									if (mLocationClient.isStarted()) {
										mLocationClient.stop();
										Log.i("首页", "取消定位");
									}
									Log.i("首页", "保存当前定位经纬度");
									LatLng ll = new LatLng(mlocation.getLatitude(), mlocation.getLongitude());
									MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
									mBaiduMap.animateMapStatus(u);
								}
							}).setNeutralButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				}
			} else if ("-10000".equals(state)) {
				toast(message);
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Company counterpart of showLocData: resolves the city segment of the company address to the
	 * server's area id and name.
	 */
	private void requestLocData(String localCity) {
		int state = Utils.getNetState(mContext);
		if (state == Constants.NO_NETWORK) {
			toast("没有网络");
			return;
		}

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("access_token", AppUtils.getAccessToken(mContext));
		requestParams.addBodyParameter("city", localCity);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50 * 1000);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/app/api.php?method=core.gps_city", requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						toast("您的网络可能有问题， 无法连接网络！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pullLocJSON(response.result);
					}
				});
	}

	/**
	 * Both "00000" and "-10000" replace the selected city with the returned one and save it; they
	 * differ in the saved isLocation flag and in the "-10000" toast. Other states only show the
	 * message.
	 */
	private void pullLocJSON(String jsonStr) {
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String state = oJson.getString("state");
			String message = oJson.getString("message");
			if ("00000".equals(state)) {
				isLocation = true;
				JSONObject arrs = oJson.getJSONObject("data");
				mcityId = arrs.getString("areaid");
				mcityName = arrs.getString("name");

				AppUtils.setSharedPreferences(mContext, "sp_city", "city_id", mcityId);
				AppUtils.setSharedPreferences(mContext, "sp_city", "city_name", mcityName);
				AppUtils.setBooleanSharedPreferences(mContext, "sp_city", "isLocation", isLocation);

				cityView.setText(mcityName);
			} else if ("-10000".equals(state)) {

				toast(message);
				isLocation = false;
				JSONObject arrs = oJson.getJSONObject("data");
				mcityId = arrs.getString("areaid");
				mcityName = arrs.getString("name");
				cityView.setText(mcityName);

				AppUtils.setSharedPreferences(mContext, "sp_city", "city_id", mcityId);
				AppUtils.setSharedPreferences(mContext, "sp_city", "city_name", mcityName);
				AppUtils.setBooleanSharedPreferences(mContext, "sp_city", "isLocation", isLocation);
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void requestInfoData(LatLng top, LatLng end) {
		// Fetches the companies inside the box for the personal mode. Despite the parameter names,
		// callers pass the southwest corner first and the northeast corner second.
		int state = Utils.getNetState(mContext);
		if (state == Constants.NO_NETWORK) {
			toast("没有网络");
			return;
		}

		// Both callbacks dismiss this spinner; the offline return above happens before it is
		// shown.
		showHttpLoading("正在加载数据...");

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("access_token", AppUtils.getAccessToken(mContext));
		requestParams.addBodyParameter("longitude1", String.valueOf(top.longitude));
		requestParams.addBodyParameter("latitude1", String.valueOf(top.latitude));
		requestParams.addBodyParameter("longitude2", String.valueOf(end.longitude));
		requestParams.addBodyParameter("latitude2", String.valueOf(end.latitude));
		requestParams.addBodyParameter("zoom", "");
		requestParams.addBodyParameter("type", "map");
		// cat_id is the last category picked or preselected in the personal popup.
		requestParams.addBodyParameter("catid", cat_id);
		requestParams.addBodyParameter("city_id", AppUtils.getSharedPreferences(mContext, "sp_city", "city_id"));

		Log.i("请求企业展示店信息", "分站信息：" + AppUtils.getSharedPreferences(mContext, "sp_city", "city_id"));
		HttpUtils httpUtils = new HttpUtils();
		// Unlike the other requests, this one sets a UTF-8 response charset and allows three
		// retries.
		httpUtils.configResponseTextCharset("utf-8");
		httpUtils.configTimeout(50 * 1000);
		httpUtils.configRequestRetryCount(3);

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/app/api.php?method=company.lists", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						toast("您的网络可能有问题， 无法连接网络！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						pullMapJSON(arg0.result);
					}
				});
	}

	public void pullMapJSON(String jsonStr) {
		// Parses all companies into a new enInfoList, then adds one red marker per company with
		// the bundle keys that onMarkerClick reads in personal mode. Any exception, including a
		// missing field, is logged and stops the work where it is.
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String state = oJson.getString("state");
			String message = oJson.getString("message");
			if ("00000".equals(state)) {
				enInfoList = new ArrayList<EnShowListInfo.Data>();
				JSONArray array = oJson.getJSONArray("data");

				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					Data data = new Data();
					data.setUserid(obj.getString("userid"));
					data.setCompany(obj.getString("company"));
					data.setAddress(obj.getString("address"));
					data.setMobile(obj.getString("mobile"));
					data.setTelephone(obj.getString("telephone"));
					data.setValidated(obj.getString("validated"));
					data.setGroupid(obj.getString("groupid"));
					data.setLongitude(obj.getString("longitude"));
					data.setLatitude(obj.getString("latitude"));
					data.setCatidName(obj.getString("catid_name"));
					enInfoList.add(data);
				}

				for (int i = 0; i < enInfoList.size(); i++) {
					Data info = enInfoList.get(i);
					double longitude = StringUtils.stringToDouble(info.getLongitude());
					double latitude = StringUtils.stringToDouble(info.getLatitude());
					LatLng location = new LatLng(latitude, longitude);
					OverlayOptions ooA = new MarkerOptions().position(location).zIndex(6)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.dw_red));
					Marker mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));

					Bundle data = new Bundle();
					data.putString("company", info.getCompany());
					data.putString("companyMobile", info.getMobile());
					data.putString("companyCatname", info.getCatidName());
					data.putString("companyUserid", info.getUserid());
					mMarkerA.setExtraInfo(data);
				}
			} else {
				toast(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches every click this fragment is registered for, by view id.
		switch (v.getId()) {
			case R.id.name:
				// -1 clears the highlighted row in both company lists before they are refilled.
				cadapter01.setSelectItemPosition(-1);
				cadapter01.notifyDataSetChanged();
				cadapter02.setSelectItemPosition(-1);
				cadapter02.notifyDataSetChanged();
				if (fList != null) {
					fList.clear();
				}

				if (sList != null) {
					sList.clear();
				}

				// getPopupWindow only builds the popup the first time; later calls dismiss the
				// open one, and the same instance is shown again with new data.
				getPopupWindow(R.layout.fragment_home_show_select);
				getConsumeData();
				// The popup is shown right away and its lists fill when module.module_cate
				// returns.
				popupWindow.showAsDropDown(v, popupWindow.getWidth(), 20);
				break;
			case R.id.time:
				// The time popup is built on the first tap and reused afterwards.
				if (popupwindow != null) {
					popupwindow.showAsDropDown(v, popupwindow.getWidth(), 20);
				} else {
					timeselect();
					popupwindow.showAsDropDown(v, popupwindow.getWidth(), 20);
				}
				break;

			case R.id.updateCityLayout:

				// 弹出城市选择框
				ShowCitySelectorFragment fragment = ShowCitySelectorFragment.getInstance("选择城市",
						new ShowCitySelectorFragment.OnCitySelectDialogCallBack() {

					@Override
					public void onCitySelector(String cityid, String cityName) {
						// 企业更新设置保存更新状态

						cityView.setText(cityName);
						// The pick is saved as the selected city; the mode flag tells pullJSON and
						// onGetGeoCodeResult that the city came from the selector.
						AppUtils.setSharedPreferences(mContext, "sp_city", "city_id", cityid);
						AppUtils.setSharedPreferences(mContext, "sp_city", "city_name", cityName);

						final UserInfoView userInfo = AppUtils.getUserInfo(mContext);
						if (userInfo != null && userInfo.getIs_Login().equals("Y")
								&& userInfo.getIs_company().equals("Y")) {
							AppUtils.setBooleanSharedPreferences(mContext, "sp_city", "city_is_update_en", true);

						} else {
							// 提示更新个人城市
							AppUtils.setBooleanSharedPreferences(mContext, "sp_city", "city_is_update_person", true);
						}

						// The fields are updated as well, so showLocJSON compares with the new
						// city.
						mcityId = cityid;
						mcityName = cityName;

						// 通过地址定位
						searchButtonProcessByCity(cityName);
					}
				});
				fragment.show(getFragmentManager(), null);
				break;

			case R.id.allCategory:
				FragmentTransaction ftr = getFragmentManager().beginTransaction();
				AllModuleWithCategoryFragment allModuleWithCategoryFragment = new AllModuleWithCategoryFragment();
				ftr.add(R.id.usercontent, allModuleWithCategoryFragment);
				ftr.addToBackStack(null);
				ftr.commit();
				break;

			case R.id.person_category_layout:
				// The old lists are emptied before the popup reopens; requestCategoryData fills
				// them again.
				if (firstList != null) {
					firstList.clear();
				}

				if (secondList != null) {
					secondList.clear();
				}

				getPopupWindow(R.layout.fragment_home_show_select);
				requestCategoryData();
				popupWindow.showAsDropDown(v, popupWindow.getWidth(), 20);
				break;

			// 抢单
			case R.id.robInfo:
				// Robbing orders needs a logged-in company; anyone else is sent to the login
				// screen with from set to "home_from".
				UserInfoView enInfo = AppUtils.getUserInfo(mContext);
				if (enInfo != null && enInfo.getIs_Login().equals("Y") && enInfo.getIs_company().equals("Y")) {
					getFragmentManager().beginTransaction()
							.add(R.id.usercontent, new EnInfoModuleListFragment())
							.addToBackStack(null)
							.commit();

				} else {
					toast("用户未登录，请先登录");
					// 跳转到登录页面
					FragmentTransaction trati = getFragmentManager().beginTransaction();
					LoginFragment loginFragment = new LoginFragment();
					Bundle b = new Bundle();
					b.putString("from", "home_from");
					loginFragment.setArguments(b);
					trati.add(R.id.usercontent, loginFragment).addToBackStack(null).commit();
				}
				break;

			case R.id.publishLayout:
				// 跳转到个人发布需求
				UserInfoView userInfo = AppUtils.getUserInfo(mContext);
				// Publishing only needs a logged-in user, company or not.
				if (userInfo != null && userInfo.getIs_Login().equals("Y")) {
					getFragmentManager().beginTransaction()
							.add(R.id.usercontent, new PersonInfoModuleListFragment())
							.addToBackStack(null)
							.commit();

				} else {
					toast("用户未登录，请先登录");
					// 跳转到登录页面
					FragmentTransaction trati = getFragmentManager().beginTransaction();
					LoginFragment loginFragment = new LoginFragment();
					Bundle b = new Bundle();
					b.putString("from", "home_from");
					loginFragment.setArguments(b);
					trati.add(R.id.usercontent, loginFragment).addToBackStack(null).commit();
				}
				break;

			case R.id.serviceLayout:
				getFragmentManager().beginTransaction()
						.add(R.id.usercontent, new ServiceInfoListFragment())
						.addToBackStack(null)
						.commit();
				break;

			case R.id.promotionLayout:
				getFragmentManager().beginTransaction()
						.add(R.id.usercontent, new PromotionInfoListFragment())
						.addToBackStack(null)
						.commit();
				break;

			case R.id.ownerLifeLayout:
				// The red dot and the stored flag are cleared before the owner page opens, so the
				// dot stays hidden on return.
				pao.setVisibility(View.GONE);
				AppUtils.setOwnerMessage(mContext, false);
				Intent intent = new Intent(getActivity(), OwnerLifeActivity.class);
				startActivity(intent);
				break;

			case R.id.purchaseLayout:
				// Each of the five company shortcuts opens the same list fragment and differs only
				// in the moduleid string it passes.
				HomeIndexInfoListFragment homeIndexFragment = new HomeIndexInfoListFragment();
				Bundle data01 = new Bundle();
				data01.putString("moduleid", "8");
				homeIndexFragment.setArguments(data01);
				getFragmentManager().beginTransaction().add(R.id.usercontent, homeIndexFragment).addToBackStack(null)
						.commit();
				break;

			case R.id.sellLayout:
				HomeIndexInfoListFragment homeIndexFragment1 = new HomeIndexInfoListFragment();
				Bundle data02 = new Bundle();
				data02.putString("moduleid", "16");
				homeIndexFragment1.setArguments(data02);
				getFragmentManager().beginTransaction().add(R.id.usercontent, homeIndexFragment1).addToBackStack(null)
						.commit();
				break;

			case R.id.cooperationLayout:
				HomeIndexInfoListFragment homeIndexFragment2 = new HomeIndexInfoListFragment();
				Bundle data03 = new Bundle();
				data03.putString("moduleid", "11");
				homeIndexFragment2.setArguments(data03);
				getFragmentManager().beginTransaction().add(R.id.usercontent, homeIndexFragment2).addToBackStack(null)
						.commit();
				break;

			case R.id.dynamicLayout:
				HomeIndexInfoListFragment homeIndexFragment4 = new HomeIndexInfoListFragment();
				Bundle data05 = new Bundle();
				data05.putString("moduleid", "116");
				homeIndexFragment4.setArguments(data05);
				getFragmentManager().beginTransaction().add(R.id.usercontent, homeIndexFragment4).addToBackStack(null)
						.commit();
				break;

			case R.id.spreadLayout:
				HomeIndexInfoListFragment homeIndexFragment3 = new HomeIndexInfoListFragment();
				Bundle data04 = new Bundle();
				data04.putString("moduleid", "115");
				homeIndexFragment3.setArguments(data04);
				getFragmentManager().beginTransaction().add(R.id.usercontent, homeIndexFragment3).addToBackStack(null)
						.commit();
				break;

			default:
				break;
		}
	}

	/**
	 * Builds the time popup once. A pick highlights its row, updates the label, sets time, closes
	 * the popup, clears the map and requests demand markers for the current bounds.
	 */
	private void timeselect() {
		// view
		View popupWindow_view = LayoutInflater.from(mContext).inflate(R.layout.time_list, null, false);
		// popupWindow
		popupwindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// 设置可点击
		popupwindow.setFocusable(true);
		// 点击外部可以关闭
		popupwindow.setOutsideTouchable(true);
		// 设置背景
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		// popupWindow弹出动画
		popupwindow.setAnimationStyle(R.style.AnimationFade);

		timeList = (ListView) popupWindow_view.findViewById(R.id.timeList);
		timeList.setAdapter(new ArrayAdapter(mContext, R.layout.en_show_filter_main_item, times));
		timeList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the rows currently built are recoloured; child index i is taken to be list
				// position i.
				for (int i = 0; i < parent.getChildCount(); i++) {
					TextView t = (TextView) parent.getChildAt(i).findViewById(R.id.en_showfilter_main);
					if (position == i) {// 当前行变色，其他恢复原状
						t.setTextColor(Color.parseColor("#FF6600"));
					} else {
						t.setTextColor(Color.parseColor("#333333"));
					}
				}
				enTime.setText(times[position]);

				// Position to code: 0 gives "" (no limit), 1 gives "half_hour", 2 gives
				// "one_hour", 3 gives "three_hour".
				switch (position) {
					case 0:
						time = "";
						break;
					case 1:
						time = "half_hour";
						break;
					case 2:
						time = "one_hour";
						break;
					case 3:
						time = "three_hour";
						break;
					default:
						break;
				}

				popupwindow.dismiss();

				if (mBaiduMap != null) {
					mBaiduMap.clear();
				}

				// Before the first status change mbound is null, so the bounds are taken from the
				// current map status and kept for later requests.
				if (mbound == null) {
					mbound = mBaiduMap.getMapStatus().bound;
					requestDemandInfo(mbound.southwest, mbound.northeast);
				} else {
					requestDemandInfo(mbound.southwest, mbound.northeast);
				}
			}
		});
	}

	// 商家
	private void getConsumeData() {
		// Fetches the module list with type "person" for the company module popup; failures are
		// ignored and the popup stays as it is.
		int state = Utils.getNetState(mContext);
		if (state == Constants.NO_NETWORK) {
			toast("没有网络连接");
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("access_token", AppUtils.getAccessToken(mContext));
		// 相关信息
		params.addBodyParameter("type", "person");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50 * 1000);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/app/api.php?method=module.module_cate", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						pullConsumeJSON(arg0.result);
					}
				});
	}

	private void pullConsumeJSON(String jsonStr) {
		// A new list is created before parsing, so fList is never null below even when the JSON
		// fails.
		fList = new ArrayList<ModuleInfo>();

		try {
			JSONObject json = new JSONObject(jsonStr);
			String state = json.getString("state");
			String message = json.getString("message");
			if ("00000".equals(state)) {
				JSONArray obj = json.getJSONArray("data");
				for (int i = 0; i < obj.length(); i++) {
					JSONObject cobj = obj.getJSONObject(i);
					ModuleInfo info = new ModuleInfo();
					info.setModule(cobj.getString("module"));
					info.setModuleid(cobj.getString("moduleid"));
					info.setModule_name(cobj.getString("module_name"));

					if (cobj.has("cate_list")) {

						List<CategoryInfo> tempList = new ArrayList<CategoryInfo>();
						JSONArray chobj = cobj.getJSONArray("cate_list");
						for (int j = 0; j < chobj.length(); j++) {
							JSONObject ch = chobj.getJSONObject(j);

							// A "全部" entry with catid "0" is put in front of a module's
							// categories, but only when the list has at least one real entry. That
							// keeps list position 0 equal to "全部", which MyOnItemClick uses for
							// the label.
							if (j == 0) {
								CategoryInfo ainfo = new CategoryInfo();
								ainfo.setCatid("0");
								ainfo.setCatname("全部");
								tempList.add(ainfo);
							}

							CategoryInfo cinfo = new CategoryInfo();
							cinfo.setCatid(ch.getString("catid"));
							cinfo.setCatname(ch.getString("catname"));
							tempList.add(cinfo);
						}

						info.setClist(tempList);

					}
					fList.add(info);
				}
				cadapter01.setData(fList);
			} else {
				toast(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// These steps run after the try, so the list gets its adapter even when parsing failed; an
		// empty fList skips the preselection.
		first.setAdapter(cadapter01);
		// The listener takes mShowName before it is updated below; its first-list branch sets its
		// own name on every pick.
		first.setOnItemClickListener(new MyOnItemClick(mShowName));
		// The first module is preselected: its name, id and categories fill the second list before
		// the user taps anything.
		ModuleInfo infos = fList.isEmpty() ? null : fList.get(0);
		if (infos != null) {
			mShowName = infos.getModule_name();
			moduleId = infos.getModuleid();
			sList = infos.getClist();
			cadapter02.setData(sList);
			second.setAdapter(cadapter02);
			second.setOnItemClickListener(new MyOnItemClick(mShowName));
		}
	}

	/**
	 * The popup is focusable and closes on an outside touch; a background drawable is set because
	 * PopupWindow needs one to react to outside touches on older Android versions.
	 */
	protected void initPopuptWindow(int popupLayout) {
		// view
		View popupWindow_view = LayoutInflater.from(mContext).inflate(popupLayout, null, false);

		// popupWindow
		popupWindow = new PopupWindow(popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// 设置可点击
		popupWindow.setFocusable(true);
		// 点击外部可以关闭
		popupWindow.setOutsideTouchable(true);
		// 设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// popupWindow弹出动画
		popupWindow.setAnimationStyle(R.style.AnimationFade);

		// first and second are looked up only for the shared filter layout; they stay bound to
		// this popup for the life of the fragment.
		if (popupLayout == R.layout.fragment_home_show_select) {
			first = (ListView) popupWindow_view.findViewById(R.id.first);
			second = (ListView) popupWindow_view.findViewById(R.id.second);
		}

	}

	/**
	 * The layout argument matters only on the first call; afterwards the existing popup is just
	 * dismissed so the caller can show it again.
	 */
	private void getPopupWindow(int layout) {
		if (popupWindow != null) {
			popupWindow.dismiss();
		} else {
			initPopuptWindow(layout);
		}
	}

	private void requestCategoryData() {
		// Fetches the company category tree for the personal popup; failures are ignored.
		int state = Utils.getNetState(mContext);
		if (state == Constants.NO_NETWORK) {
			toast("没有网路连接");
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("access_token", AppUtils.getAccessToken(mContext));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50 * 1000);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/app/api.php?method=company.category", params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				pullCategoryJSON(arg0.result);
			}
		});
	}

	private void pullCategoryJSON(String jsonStr) {

		// Created before parsing so the isEmpty check below never meets null.
		firstList = new ArrayList<EnCategoryInfo>();

		try {
			JSONObject json = new JSONObject(jsonStr);
			String state = json.getString("state");
			String message = json.getString("message");
			if ("00000".equals(state)) {
				JSONArray obj = json.getJSONArray("data");
				for (int i = 0; i < obj.length(); i++) {
					JSONObject cobj = obj.getJSONObject(i);
					EnCategoryInfo info = new EnCategoryInfo();
					info.setCatid(cobj.getString("catid"));
					info.setCatname(cobj.getString("catname"));
					info.setLevel(cobj.getString("level"));

					if (cobj.has("child")) {

						List<EnCategoryInfo> tempList = new ArrayList<EnCategoryInfo>();
						JSONArray chobj = cobj.getJSONArray("child");
						for (int j = 0; j < chobj.length(); j++) {
							JSONObject ch = chobj.getJSONObject(j);

							// As in pullConsumeJSON, a "全部" child with catid "0" and level "1" is
							// put in front only when the category has children.
							if (j == 0) {
								EnCategoryInfo ainfo = new EnCategoryInfo();
								ainfo.setCatid("0");
								ainfo.setCatname("全部");
								ainfo.setLevel("1");
								tempList.add(ainfo);
							}

							EnCategoryInfo cinfo = new EnCategoryInfo();
							cinfo.setCatid(ch.getString("catid"));
							cinfo.setCatname(ch.getString("catname"));
							cinfo.setLevel(ch.getString("level"));
							tempList.add(cinfo);
						}

						// hasChild decides whether picking this category refills the second list.
						info.setHasChild(true);
						info.setChildList(tempList);
					} else {
						info.setHasChild(false);
					}
					firstList.add(info);
				}
				categoryAdapter01.setData(firstList);
			} else {
				toast(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The adapter is attached even after a failed parse; an empty list returns before get(0)
		// is called.
		first.setAdapter(categoryAdapter01);
		first.setOnItemClickListener(this);
		if (firstList.isEmpty()) {
			return;
		}
		// The first category is preselected, so cat_id has a value even if the user closes the
		// popup without picking.
		EnCategoryInfo info = firstList.get(0);
		cat_id = info.getCatid();
		if (info.isHasChild()) {
			secondList = info.getChildList();
			categoryAdapter02.setData(secondList);
			categoryAdapter02.notifyDataSetChanged();
			second.setAdapter(categoryAdapter02);
			second.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Handles both lists of the personal category popup; the company popup uses MyOnItemClick.
		switch (parent.getId()) {
			case R.id.first:// 选择大类事件
				// Child views are reused, so child i shows list position getFirstVisiblePosition()
				// + i. Scrolled so that position 3 is at the top, a tap on position 5 highlights
				// child 2.
				for (int i = 0; i < parent.getChildCount(); i++) {
					View v = parent.getChildAt(i);
					View go = v.findViewById(R.id.go);
					TextView t = (TextView) v.findViewById(R.id.name);

					if (go != null) {
						if (position == parent.getFirstVisiblePosition() + i) {
							go.setVisibility(View.VISIBLE);
						} else {
							go.setVisibility(View.GONE);
						}
					}

					if (parent.getFirstVisiblePosition() + i == position) {// 当前行变色，其他恢复原状
						t.setTextColor(Color.parseColor("#FF6600"));
					} else {
						t.setTextColor(Color.parseColor("#333333"));
					}
				}
				// A category without children leaves the second list showing the previous
				// category's children.
				EnCategoryInfo info = firstList.get(position);
				cat_id = info.getCatid();
				if (info.isHasChild()) {
					secondList = info.getChildList();
					categoryAdapter02.setData(secondList);
					categoryAdapter02.notifyDataSetChanged();
					second.setAdapter(categoryAdapter02);
					second.setOnItemClickListener(this);
				}
				break;
			case R.id.second:// 选择列表事件
				// 返回给category
				category = secondList.get(position);
				// Choosing "全部" (catid "0") keeps the parent's cat_id, so the whole parent
				// category is requested.
				if (!category.getCatid().equals("0")) {
					cat_id = category.getCatid();
				}
				popupWindow.dismiss();

				// 重新加载公司列表数据
				if (mBaiduMap != null) {
					mBaiduMap.clear();

					// Same bounds fallback as in timeselect; the old markers are cleared before
					// requestInfoData adds the new ones.
					if (mbound == null) {
						mbound = mBaiduMap.getMapStatus().bound;
						requestInfoData(mbound.southwest, mbound.northeast);
					} else {
						requestInfoData(mbound.southwest, mbound.northeast);
					}
				}

				break;
			default:
				break;
		}
	}

	public void getHomeInfoList() {
		// Fetches the notice text with a GET request instead of POST.
		int state = Utils.getNetState(mContext);
		if (state == Constants.NO_NETWORK) {
			toast("没有网络连接");
			return;
		}

		// The token is appended to a URL that already has a query string, so it starts with "&".
		StringBuffer params = new StringBuffer();
		// 请求参数
		params.append("&access_token=" + AppUtils.getAccessToken(mContext));

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50 * 1000);

		System.out.println("连接：" + "http://api.example/app/api.php?method=module.notice");
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://api.example/app/api.php?method=module.notice" + params.toString(),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						toast("您的网络可能有问题， 无法连接网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						pullHomeJSON(arg0.result);
					}
				});
	}

	private void pullHomeJSON(String jsonStr) {

		System.out.println("信息展示：" + jsonStr);

		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String state = oJson.getString("state");
			String message = oJson.getString("message");
			if ("00000".equals(state)) {
				// The same text goes into both notice views; only the one in the current mode's
				// layout is visible.
				JSONObject obj = oJson.getJSONObject("data");
				String msg = obj.getString("result");
				enHomeInfoView.setText(msg);
				personHomeInfoView.setText(msg);
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Item listener for the company module popup. Each instance has its own showName, the label
	 * used when the "全部" row is picked, and a new instance is set on the second list after every
	 * module pick.
	 */
	public class MyOnItemClick implements OnItemClickListener {
		private String showName;

		public MyOnItemClick(String showName) {
			this.showName = showName;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			switch (parent.getId()) {
				case R.id.first:// 大类
					cadapter01.setSelectItemPosition(position);
					cadapter01.notifyDataSetChanged();
					// The module pick sets moduleId for the next demand request; the second list
					// is refilled only when the module has categories.
					ModuleInfo info = fList.get(position);
					moduleId = fList.get(position).getModuleid();
					showName = info.getModule_name();
					if (info.getClist().size() > 0) {
						sList = info.getClist();
						cadapter02.setData(sList);
						cadapter02.notifyDataSetChanged();
						second.setAdapter(cadapter02);
						second.setOnItemClickListener(new MyOnItemClick(showName));
					}
					break;

				case R.id.second:
					cadapter02.setSelectItemPosition(position);
					cadapter02.notifyDataSetChanged();

					// cate_id takes the category's id, "0" for "全部"; position 0 shows the module
					// name instead of "全部" in the header.
					cate_id = sList.get(position).getCatid();
					if (position == 0) {
						enName.setText(showName);
					} else {
						enName.setText(sList.get(position).getCatname());
					}

					// The popup closes and the map is cleared before the new demand markers are
					// requested.
					popupWindow.dismiss();
					if (mBaiduMap != null) {
						mBaiduMap.clear();
					}

					// Same bounds fallback as the other filter handlers.
					if (mbound == null) {
						mbound = mBaiduMap.getMapStatus().bound;
						requestDemandInfo(mbound.southwest, mbound.northeast);
					} else {
						requestDemandInfo(mbound.southwest, mbound.northeast);
					}
					break;

				default:
					break;
			}
		}
	}

	public void showHttpLoading(String msg) {
		// One dialog is created on first use; later calls only replace its message and show it
		// again.
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dialog.setMessage(msg);
		dialog.show();
	}

	@Override
	public boolean onBackPressed() {
		// Back on the home screen goes to HomeMainActivity.exit(); mContext must be that activity.
		HomeMainActivity activity = (HomeMainActivity) mContext;
		activity.exit();
		return false;
	}

	public void toast(String str) {
		if (mContext != null) {
			// One Toast is reused, so a new message replaces the one on screen instead of queuing
			// behind it.
			if (mToast == null) {
				mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
			}

			mToast.setText(str);
			mToast.show();
		} else {
			// Without a context the text is kept until onAttach shows it; a later call before
			// attach overwrites it.
			mPendingToastText = str;
		}
	}
}
