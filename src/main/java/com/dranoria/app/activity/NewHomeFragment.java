/*
 * Home screen fragment that changes its layout by login state (company user, personal user, or
 * guest) and loads two image carousels from a homepage endpoint. It also starts a one-shot device
 * location, resolves the located city through a server, and routes taps on many tiles into child
 * fragments or activities. Control runs onCreateView → initView → initActionBar, which restores
 * the saved city, → islogin, which picks a branch and fires the asynchronous requests. Callbacks
 * parse JSON gated on a "code" or "state" success value and write results into the "sp_city" and
 * "sp_location" preference groups, which later callbacks read back. A Handler loop advances the
 * top carousel every two seconds between onResume and onStop.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dranoria.app.R;
import com.dranoria.app.adapter.MyViewPagerAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.commons.MyApp;
import com.dranoria.app.entity.EnShowListInfo;
import com.dranoria.app.entity.HomeInfo;
import com.dranoria.app.entity.Info;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.StringUtils;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.MyViewPager;
import com.dranoria.app.zxing.activity.CaptureActivity;
import com.lidroid.xutils.BitmapUtils;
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

/**
 * Registered as the click listener for the tiles wired in initView, so every tap lands in one
 * onClick switch keyed by view id. It also implements the geocoder callback so that
 * onGetGeoCodeResult can receive geocode results.
 */
public class NewHomeFragment extends BackHandledFragment implements
		OnClickListener, OnGetGeoCoderResultListener {

	/**
	 * Inflated layout root; all views are looked up from it except the activity-level bottom bar
	 * in initView.
	 */
	private View rootView;
	/**
	 * Lower carousel (advance_viewpager), filled from the "slider_b" array. Unlike mViewPager, it
	 * is not auto-advanced by the handler.
	 */
	private MyViewPager myViewPager;
	/**
	 * Created only by initPopWindow, which islogin calls only for logged-in company users; the
	 * sweep icon shows it only in that branch.
	 */
	private PopupWindow popupWindow;

	/**
	 * Single shared progress dialog created lazily by showHttpLoading. A later call changes the
	 * message of the same dialog instead of stacking a second one, so the last caller's text wins.
	 */
	private ProgressDialog dialog;

	/**
	 * Sent as "time_zone" by requestDemandInfo; it stays an empty string because nothing in this
	 * class assigns it.
	 */
	private String time="";

	/**
	 * 地图
	 */
	// 以下为个人地图有关
	private GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	// 以下为企业地图有关
	private TextView car_text;
	private boolean isFirstLoc;
	/**
	 * Cleared in the company branch of onGetGeoCodeResult.
	 */
	private boolean isEnFirstLoc;
	/**
	 * Filter ids sent as-is in the map requests; each starts at "0" and is never reassigned here.
	 */
	private String cate_id = "0";
	private String auto_id = "0";
	private String accessory_id = "0";
	private String thing_id = "0";
	private String equipment_id = "0";
	/**
	 * Set to "15" by initEnBaiduMap and posted as "module_id" by requestDemandInfo, so it is null
	 * until the company branch of islogin has run.
	 */
	private String moduleId;
	/**
	 * 用于记录当前城市信息
	 */
	private String mCityId = "";
	/**
	 * City currently shown in the header. It is restored from preferences and updated by the city
	 * selector and by pullLocJSON. showLocJSON compares it with the located city to decide whether
	 * to offer a switch.
	 */
	private String mCityName = "";
	/**
	 * 百度定位有关
	 */
	public LocationClient mLocationClient;// 百度定位客户端
	/**
	 * Replaced on every initPersonBaiduMap call together with mLocationClient.
	 */
	private MyLocationListener mMyLocationListener;// 百度定位监听
	/**
	 * Last fix delivered by onReceiveLocation; showLocData and showLocJSON read it, so they must
	 * run only after a fix has been received.
	 */
	private BDLocation mlocation;// 定位信息存放
	/**
	 * Written by onGetGeoCodeResult. MyLocationListener declares its own pt, so assignments inside
	 * the listener never reach this field.
	 */
	private LatLng pt;

	private ArrayList<Info> personInfoList;// 发布信息列表
	/**
	 * Rebuilt by pullMapJSON on each successful company-map response.
	 */
	private ArrayList<EnShowListInfo.Data> enInfoList;// 企业展示列表
	private RelativeLayout publishLayout;// 发布信息layout
	private MyViewPager mViewPager;
	private ImageView sweepCode;// 扫一扫
	private String TAG = "test";
	/**
	 * Adapter over listA for mViewPager; adapter2 wraps listB for myViewPager. Both are recreated
	 * on every pullViewpagerJSON success.
	 */
	private MyViewPagerAdapter adapter1;
	private MyViewPagerAdapter adapter2;
	private LinearLayout service_layout;
	private LinearLayout red_layout;
	private TextView youhui;
	private TextView chedai;
	private TextView daijia;
	private TextView hezuo;
	private TextView ershou;
	private TextView ershouche;
	private TextView fuwu;
	private TextView zhanhui;
	private TextView tv_youhui;
	private TextView purchase_message;
	private ImageView codeicon;
	private LinearLayout loginLayout;
	private LinearLayout unloginLayout1;
	private LinearLayout unloginLayout2;
	private LinearLayout unloginLayout3;
	private TextView road;
	private TextView maintain;
	private TextView washCar;
	private TextView year_inspect;
	private TextView Illegal;
	private TextView insurance;
	private TextView carpooling;
	private TextView learn_car;
	private TextView investment;
	private TextView cooperation;
	private TextView purchase;
	private TextView purchaselist;
	private TextView purchaselayout;
	private LinearLayout loginlayout1;
	private TextView rob;
	BitmapUtils bitmapUtils;
	MyApp app;
	/**
	 * Kept index-parallel to the image views: entry i holds the url and image of slide i.
	 */
	private List<HomeInfo> sliderAList;
	private List<HomeInfo> sliderBList;
	private TextView company_name;
	private TextView company_address;
	private ImageView logo;
	private TextView is_sure;
	/**
	 * Link read from data.links.red_package when present; it stays null if the response has no
	 * "links" object.
	 */
	private String url;
	/**
	 * Raw slider arrays from the last homepage response, read by pullViewpagerJSON's loops.
	 */
	private JSONArray array;
	private JSONArray arrayB;
	private LinearLayout company_life_layout;
	private LinearLayout company_show_layout;
	private TextView company_message;// 展会资讯
	private TextView company_dynamic;// 车企动态
	private TextView company_find;// 寻发布
	private TextView company_cooperation;// 热点新闻
	private LinearLayout xdpfLinlay;

	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;
	/**
	 * Page views of the top carousel. pullViewpagerJSON appends to this list, and the handler uses
	 * its size as the page count for wrap-around.
	 */
	private List<ImageView> listA = new ArrayList<ImageView>();
	/**
	 * The three indicator dots, filled in initView in order so that list index equals pager
	 * position.
	 */
	private List<ImageView> dots = new ArrayList<ImageView>();
	private ArrayList<ImageView> listB = new ArrayList<ImageView>();
	private UserInfoView info = AppUtils.getUserInfo(getActivity());
	/**
	 * app and bitmapUtils are assigned after initView. pullViewpagerJSON, which uses bitmapUtils,
	 * runs from an asynchronous HTTP callback after this method returns, so it still sees the
	 * assigned value.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.mainhome, container, false);
		initView(rootView);
		System.out.println(2);
		System.out.println("52");
		app = (MyApp) getActivity().getApplication();
		bitmapUtils = new BitmapUtils(getActivity());
		return rootView;
	}

	/**
	 * Starts the auto-advance loop. The first page change comes two seconds after the fragment
	 * resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		handler.sendEmptyMessageDelayed(1, 2000);
	}

	/**
	 * Removes any pending what=1 message so the loop does not keep running, and touching the
	 * pager, while the fragment is stopped.
	 */
	@Override
	public void onStop() {
		super.onStop();
		handler.removeMessages(1);
	}

	/**
	 * Auto-advance loop: each what=1 message moves to the next page and posts the next message two
	 * seconds later. When listA is empty, the message is consumed without rescheduling, so the
	 * loop stays stopped until the next onResume.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (listA.size() > 0) {
				switch (msg.what) {
					case 1:
						int totalcount = listA.size();
						int currentItem = mViewPager.getCurrentItem();
						// Wraps past the last page. With 3 pages and current item 2, 2+1 == 3
						// gives 0; with current item 0 it gives 1.
						currentItem = (currentItem + 1 == totalcount) ? 0
								: currentItem + 1;
						mViewPager.setCurrentItem(currentItem, true);
						handler.sendEmptyMessageDelayed(1, 2000);
						break;

					default:
						break;
				}
			}
		};
	};
	/**
	 * 初始化控件
	 */

	private void initView(View rootView) {


		// Binds every view and its listener before islogin runs, because islogin changes
		// visibility and text on many of these views immediately.
		car_text = (TextView) rootView.findViewById(R.id.car_text);
		updateCityLayout = (LinearLayout) rootView.findViewById(R.id.updateCityLayout);// 城市定位
		updateCity=(TextView) rootView.findViewById(R.id.updateCity);
		sweepCode = (ImageView) rootView.findViewById(R.id.sweep_code);
		mViewPager = (MyViewPager) rootView.findViewById(R.id.myViewPager);
		myViewPager = (MyViewPager) rootView.findViewById(R.id.advance_viewpager);


		publishLayout = (RelativeLayout) rootView
				.findViewById(R.id.publishLayout);// 发布信息
		unloginLayout1 = (LinearLayout) rootView.findViewById(R.id.unloginlayout1);
		unloginLayout2 = (LinearLayout) rootView.findViewById(R.id.unloginlayout2);
		unloginLayout3= (LinearLayout) rootView.findViewById(R.id.unloginlayout3);
		chedai=(TextView) rootView.findViewById(R.id.chedai);
		daijia=(TextView) rootView.findViewById(R.id.daijia);
		hezuo=(TextView) rootView.findViewById(R.id.cheqidongtai);
		ershou=(TextView) rootView.findViewById(R.id.ershou);
		ershouche=(TextView) rootView.findViewById(R.id.ershouche);
		fuwu=(TextView) rootView.findViewById(R.id.fuwu);
		youhui=(TextView) rootView.findViewById(R.id.youhui);
		zhanhui=(TextView) rootView.findViewById(R.id.zhanhuixinxi);
		tv_youhui = (TextView) rootView.findViewById(R.id.youhui_message);
		tv_youhui.setOnClickListener(this);
		hezuo.setOnClickListener(this);
		ershou.setOnClickListener(this);
		ershouche.setOnClickListener(this);
		fuwu.setOnClickListener(this);
		youhui.setOnClickListener(this);
		zhanhui.setOnClickListener(this);
		chedai.setOnClickListener(this);
		daijia.setOnClickListener(this);
		// The bottom bar belongs to the host activity's layout, not rootView, so it is looked up
		// through getActivity() and forced visible whenever this view is built.
		View view = getActivity().findViewById(R.id.bottom);
		view.setVisibility(View.VISIBLE);
		loginLayout = (LinearLayout) rootView.findViewById(R.id.loginlayout);
		company_life_layout = (LinearLayout) rootView.findViewById(R.id.company_life_layout);
		company_show_layout = (LinearLayout) rootView.findViewById(R.id.company_show_layout);
		service_layout = (LinearLayout) rootView.findViewById(R.id.service_layout);
		red_layout = (LinearLayout) rootView.findViewById(R.id.red_layout);
		road = (TextView) rootView.findViewById(R.id.road);
		maintain = (TextView) rootView.findViewById(R.id.maintain);
		washCar = (TextView) rootView.findViewById(R.id.car_wash);
		year_inspect = (TextView) rootView.findViewById(R.id.year_inspect);
		Illegal = (TextView) rootView.findViewById(R.id.Illegal);
		insurance = (TextView) rootView.findViewById(R.id.insurance);
		carpooling = (TextView) rootView.findViewById(R.id.carpooling);
		learn_car = (TextView) rootView.findViewById(R.id.learn_car);

		purchase = (TextView) rootView.findViewById(R.id.purchase);
		investment = (TextView) rootView.findViewById(R.id.investment);
		cooperation = (TextView) rootView.findViewById(R.id.cooperation);
		rob = (TextView) rootView.findViewById(R.id.rob);
		company_message = (TextView) rootView
				.findViewById(R.id.company_message);
		company_dynamic = (TextView) rootView
				.findViewById(R.id.company_dynamic);
		company_find = (TextView) rootView.findViewById(R.id.company_find);
		company_cooperation = (TextView) rootView
				.findViewById(R.id.company_cooperation);

		xdpfLinlay = (LinearLayout) rootView.findViewById(R.id.xdpfLinlay);

		 dot1 = (ImageView) rootView.findViewById(R.id.dot1);
		 dot2 = (ImageView) rootView.findViewById(R.id.dot2);
		 dot3 = (ImageView) rootView.findViewById(R.id.dot3);

		loginlayout1 = (LinearLayout) rootView.findViewById(R.id.loginlayout1);

		// Insertion order fixes each dot's index, which the loop below stores as its tag and
		// matches against pager positions.
		dots.add(dot1);
		dots.add(dot2);
		dots.add(dot3);

		red_layout.setOnClickListener(this);
		updateCityLayout.setOnClickListener(this);
		publishLayout.setOnClickListener(this);
		service_layout.setOnClickListener(this);
          xdpfLinlay.setOnClickListener(this);
		company_show_layout.setOnClickListener(this);
		purchase.setOnClickListener(this);
		investment.setOnClickListener(this);
		cooperation.setOnClickListener(this);
		rob.setOnClickListener(this);
		company_message.setOnClickListener(this);
		company_dynamic.setOnClickListener(this);
		road.setOnClickListener(this);
		maintain.setOnClickListener(this);
		washCar.setOnClickListener(this);
		year_inspect.setOnClickListener(this);
		Illegal.setOnClickListener(this);
		insurance.setOnClickListener(this);
		carpooling.setOnClickListener(this);
		learn_car.setOnClickListener(this);
		company_find.setOnClickListener(this);
		company_cooperation.setOnClickListener(this);

		purchase_message = (TextView) rootView.findViewById(R.id.purchase_message);
		// Restores mCityId and mCityName before islogin starts location, because showLocJSON later
		// compares the located city against mCityName.
		initActionBar(rootView);


		islogin();


		// Each dot carries its index as a tag, so tapping dot i jumps the top carousel to page i.
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(R.drawable.loop_normal);
			dots.get(i).setTag(i);
			dots.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem((Integer) v.getTag());
				}
			});
		}
		// Highlights the first dot to match the pager's initial page 0, before any page-change
		// event fires.
		dots.get(0).setImageResource(R.drawable.loop_pressed);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Resets all three dots and then highlights the selected one.
				for (int i = 0; i < dots.size(); i++) {
					dots.get(i).setImageResource(R.drawable.loop_normal);
				}
				// With more than three slides, positions 3 and above highlight no dot instead of
				// indexing past the list.
				if (position < dots.size()) {
					dots.get(position).setImageResource(R.drawable.loop_pressed);
				}

			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private TextView updateCity;
	private LinearLayout updateCityLayout;
	/**
	 * Loads the saved city from the "sp_city" preferences. Each field falls back to a fixed
	 * default on its own when its stored value is empty, so a saved id with no saved name still
	 * shows the default name.
	 */
	private void initActionBar(View view) {
		mCityId = AppUtils.getSharedPreferences(mContext, "sp_city", "city_id");
		mCityName = AppUtils.getSharedPreferences(mContext, "sp_city",
				"city_name");
		if (TextUtils.isEmpty(mCityId)) {
			mCityId = "166";
		}
		if (TextUtils.isEmpty(mCityName)) {
			mCityName = "济南";
		}
		updateCity.setText(mCityName);
	}

	//点击返回键，直接退出app
	@Override
	public boolean onBackPressed() {
		// Assumes the host is a HomeMainActivity; any other host throws ClassCastException here.
		// After asking the activity to exit, it returns false.
		HomeMainActivity activity = (HomeMainActivity) mContext;
		activity.exit();
		return false;

	}

	/**
	 * GETs one homepage endpoint with the access token in the X-ACCESS-TOKEN header and a
	 * 50-second timeout. Without a network it only toasts and sends nothing.
	 */
	public void requestViewpagerData(String url) {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// Reuses the shared dialog, so if location has already shown "locating" this replaces
			// that message.
			showHttpLoading("正在加载...");
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, url, requestParams,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// On failure only a toast is shown; the carousels keep whatever pages
							// they already had.
							Toast.makeText(getActivity(), "您的网络可能有问题， 无法连接网络",
									Toast.LENGTH_SHORT).show();

						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							pullViewpagerJSON(response.result);

						}

					});

		}
	}

	/**
	 * Parses the homepage response into the two carousels. It runs only when code, after
	 * AppUtils.interceptedStr, equals "00"; any other code leaves the pagers unchanged.
	 */
	private void pullViewpagerJSON(String result) {
		try {
			JSONObject obj = new JSONObject(result);
			String code = obj.optString("code");
			String message = obj.optString("message");
			// The HomeInfo lists are recreated here, while listA and listB are appended to, so a
			// second successful call adds pages after the existing ones.
			sliderAList = new ArrayList<HomeInfo>();
			sliderBList = new ArrayList<HomeInfo>();
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONObject object = obj.getJSONObject("data");
				// The red-package link is optional and parsed in its own try. A missing or
				// malformed "links" object is logged without stopping the slider parsing below.
				if(object.has("links")){
					try {
						url = object.getJSONObject("links").getJSONObject("red_package").optString("url");
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				// getJSONArray throws when either key is absent. The outer catch then skips all
				// slides and adapters, so both sliders must be present for anything to show.
				array = object.getJSONArray("slider_a");
				arrayB = object.getJSONArray("slider_b");
				for (int i = 0; i < array.length(); i++) {
					// Inside the loop, so it runs only when slider_a has at least one entry. With
					// exactly one slide, the second dot is hidden and the third stays visible.
					if(array.length()<2){
						dots.get(1).setVisibility(View.GONE);
					}
					JSONObject json = array.getJSONObject(i);
					HomeInfo info = new HomeInfo();
					info.setUrl(json.optString("url"));
					info.setImage(json.optString("image"));
					Log.d("test2","ee"+json.optString("image"));
					ImageView imageView = new ImageView(getActivity());
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					imageView.setLayoutParams(layoutParams);


					// Every top slide opens LuckyIndianaActivity; the per-slide url stored in
					// sliderAList is not used by this listener.
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent intent = new Intent(getActivity(),LuckyIndianaActivity.class);
							startActivity(intent);

						}
					});


					// BitmapUtils loads the image asynchronously into the view; the view is added
					// to the pager list before the image arrives.
					bitmapUtils.display(imageView, json.optString("image"));
					listA.add(imageView);
					sliderAList.add(info);
				}
				for (int i = 0; i < arrayB.length(); i++) {
					JSONObject json = arrayB.getJSONObject(i);
					HomeInfo info = new HomeInfo();
					info.setUrl(json.optString("url"));
					info.setImage(json.optString("image"));
					ImageView imageView = new ImageView(getActivity());
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					imageView.setLayoutParams(layoutParams);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					bitmapUtils.display(imageView, json.optString("image"));
					listB.add(imageView);
					sliderBList.add(info);
				}
				// Fresh adapters are attached on every success, which makes the pagers rebuild
				// from the full lists.
				adapter1 = new MyViewPagerAdapter(getActivity(), listA);
				mViewPager.setAdapter(adapter1);
				adapter1.notifyDataSetChanged();
				adapter2 = new MyViewPagerAdapter(getActivity(), listB);
				myViewPager.setAdapter(adapter2);
				adapter2.notifyDataSetChanged();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Most cases repeat one pattern: a Bundle with tag "home", an "index" key and a "moduleid",
	 * then a HomePublishFragment added over R.id.usercontent and pushed on the back stack so Back
	 * returns to this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.publishLayout:
				// Logged-in means a non-null user whose Is_Login is "Y". Anyone else gets a
				// LoginFragment tagged from="home_from" instead of the module list.
				UserInfoView userInfo = AppUtils.getUserInfo(mContext);
				MyOnlyModuleListFragment myOnlyModuleListFragment=new MyOnlyModuleListFragment();
				Bundle bundle=new Bundle();
				bundle.putString("from", "home");
				myOnlyModuleListFragment.setArguments(bundle);
				if (userInfo != null && userInfo.getIs_Login().equals("Y")) {
					getFragmentManager().beginTransaction().add(R.id.usercontent, myOnlyModuleListFragment).addToBackStack(null).commit();
				}else{
					Toast.makeText(getActivity(), "用户未登录，请先登录", Toast.LENGTH_SHORT).show();
					LoginFragment loginFragment=new LoginFragment();
					Bundle b = new Bundle();
					b.putString("from" ,"home_from");
					loginFragment.setArguments(b);
					getFragmentManager().beginTransaction().add(R.id.usercontent, loginFragment).addToBackStack(null).commit();
				}
				break;
			case R.id.updateCityLayout:
				// The selector callback updates the label, persists the id and name, and sets a
				// "city was chosen" flag. The flag goes under the company key or the personal key
				// depending on the login state. It then sends the new city to the server through
				// setCity.
				ShowCitySelectorFragment fragment=ShowCitySelectorFragment.getInstance("选择城市", new ShowCitySelectorFragment.OnCitySelectDialogCallBack(){
					@Override
					public void onCitySelector(String cityid,String cityName){
						updateCity.setText(cityName);
						AppUtils.setSharedPreferences(mContext, "sp_city",
								"city_id", cityid);
						AppUtils.setSharedPreferences(mContext, "sp_city",
								"city_name", cityName);
						UserInfoView userInfo = AppUtils.getUserInfo(mContext);
						if (userInfo != null && userInfo.getIs_Login().equals("Y")
								&& userInfo.getIs_company().equals("Y")) {
							// pullJSON and onGetGeoCodeResult check this flag, and once it is set
							// they stop deriving the company city from the profile address.
							AppUtils.setBooleanSharedPreferences(mContext, "sp_city", "city_is_update_en", true);
						} else {
							AppUtils.setBooleanSharedPreferences(mContext, "sp_city", "city_is_update_person", true);
						}

						mCityId=cityid;
						mCityName=cityName;
						setCity(cityid);
					}
				});
				fragment.show(getFragmentManager(),null);
				// Cleared as soon as the selector opens, whether or not a city is picked. From
				// then on showLocJSON no longer compares the located city or offers to switch.
				app.isFirst=false;
				break;
			case R.id.road:
				Bundle data=new Bundle();
				data.putString("tag","home");// 对应标签
				data.putString("index","jiuyuan");
				data.putString("moduleid","139");// 对应栏目对应的id号
				HomePublishFragment publishFragment=new HomePublishFragment();
				publishFragment.setArguments(data);
				getFragmentManager().beginTransaction().add(R.id.usercontent, publishFragment).addToBackStack(null).commit();
				break;
			case R.id.maintain:
				Bundle data1=new Bundle();
				data1.putString("tag","home");// 对应标签
				data1.putString("index","baoyang");
				data1.putString("moduleid","140");// 对应栏目对应的id号
				HomePublishFragment publishFragment1=new HomePublishFragment();
				publishFragment1.setArguments(data1);
				getFragmentManager().beginTransaction().add(R.id.usercontent, publishFragment1).addToBackStack(null).commit();
				break;
			case R.id.car_wash:
				Bundle data2=new Bundle();
				data2.putString("tag","home");// 对应标签
				data2.putString("index","xiche");
				data2.putString("moduleid","141");// 对应栏目对应的id号
				HomePublishFragment publishFragment2=new HomePublishFragment();
				publishFragment2.setArguments(data2);
				getFragmentManager().beginTransaction().add(R.id.usercontent, publishFragment2).addToBackStack(null).commit();
				break;
			case R.id.year_inspect:
				Bundle data3=new Bundle();
				data3.putString("tag","home");// 对应标签
				data3.putString("index","nianjian");
				data3.putString("moduleid","142");// 对应栏目对应的id号
				// Only this tile also passes a "catid" to HomePublishFragment.
				data3.putString("catid","7916");
				HomePublishFragment publishFragment3=new HomePublishFragment();
				publishFragment3.setArguments(data3);
				getFragmentManager().beginTransaction().add(R.id.usercontent, publishFragment3).addToBackStack(null).commit();
				break;
			case R.id.chedai:
				Bundle Cdata=new Bundle();
				Cdata.putString("tag","home");// 对应标签
				Cdata.putString("moduleid", "148");// 对应栏目对应的id号
				Cdata.putString("index","chedai");
				HomePublishFragment publishFragmentCooperation1=new HomePublishFragment();
				publishFragmentCooperation1.setArguments(Cdata);
				getFragmentManager().beginTransaction().add(R.id.usercontent, publishFragmentCooperation1).addToBackStack(null).commit();
				break;
			case R.id.Illegal:
				Bundle data4=new Bundle();
				data4.putString("tag","home");// 对应标签
				data4.putString("moduleid","143");// 对应栏目对应的id号
				data4.putString("index","weizhang");
				HomePublishFragment publishFragment4=new HomePublishFragment();
				publishFragment4.setArguments(data4);
				getFragmentManager().beginTransaction().add(R.id.usercontent, publishFragment4).addToBackStack(null).commit();
				break;
			case R.id.insurance:
				Bundle data5=new Bundle();
				data5.putString("tag","home");// 对应标签

				data5.putString("moduleid","144");// 对应栏目对应的id号
				data5.putString("index","chexian");
				HomePublishFragment publishFragment5=new HomePublishFragment();
				publishFragment5.setArguments(data5);
				getFragmentManager().beginTransaction().add(R.id.usercontent, publishFragment5).addToBackStack(null).commit();
				break;
			case R.id.carpooling:
				Bundle data6=new Bundle();
				data6.putString("tag","home");// 对应标签

				data6.putString("moduleid","145");// 对应栏目对应的id号
				data6.putString("index","pinche");
				HomePublishFragment publishFragment6=new HomePublishFragment();
				publishFragment6.setArguments(data6);
				getFragmentManager().beginTransaction().add(R.id.usercontent, publishFragment6).addToBackStack(null).commit();
				break;
			case R.id.learn_car:
				Bundle data7=new Bundle();
				data7.putString("tag","home");// 对应标签

				data7.putString("moduleid","146");// 对应栏目对应的id号
				data7.putString("index","xueche");
				HomePublishFragment publishFragment7=new HomePublishFragment();
				publishFragment7.setArguments(data7);
				getFragmentManager().beginTransaction().add(R.id.usercontent, publishFragment7).addToBackStack(null).commit();
				break;
			case R.id.daijia:
				Bundle Ddata=new Bundle();
				Ddata.putString("tag","home");// 对应标签
				Ddata.putString("moduleid", "149");// 对应栏目对应的id号
				Ddata.putString("index","daijia");
				HomePublishFragment publishFragmentCooperations=new HomePublishFragment();
				publishFragmentCooperations.setArguments(Ddata);
				getFragmentManager().beginTransaction().add(R.id.usercontent, publishFragmentCooperations).addToBackStack(null).commit();
				break;
			case R.id.ershou://二手

				Bundle edata=new Bundle();
				edata.putString("tag","home");// 对应标签
				edata.putString("moduleid", "18");// 对应栏目对应的id号
				edata.putString("index","ershou");
				HomePublishFragment erfragment=new HomePublishFragment();
				erfragment.setArguments(edata);
				getFragmentManager().beginTransaction().add(R.id.usercontent, erfragment).addToBackStack(null).commit();
				break;
			case R.id.ershouche://二手车

				Bundle erdata=new Bundle();
				erdata.putString("tag","home");// 对应标签
				erdata.putString("moduleid", "17");// 对应栏目对应的id号
				erdata.putString("index","ershouche");
				HomePublishFragment erfragment1=new HomePublishFragment();
				erfragment1.setArguments(erdata);
				getFragmentManager().beginTransaction().add(R.id.usercontent, erfragment1).addToBackStack(null).commit();
				break;
			case R.id.fuwu://服务

				Bundle fdata=new Bundle();
				fdata.putString("tag","home");// 对应标签
				fdata.putString("moduleid", "112");// 对应栏目对应的id号
				fdata.putString("index","fuwu");
				HomePublishFragment ffragment=new HomePublishFragment();
				ffragment.setArguments(fdata);
				getFragmentManager().beginTransaction().add(R.id.usercontent, ffragment).addToBackStack(null).commit();
				break;
			case R.id.zhanhuixinxi://展会信息

				Bundle Zdata=new Bundle();
				Zdata.putString("tag","home");// 对应标签
				Zdata.putString("moduleid", "115");// 对应栏目对应的id号
				Zdata.putString("index","zhanhui");
				HomePublishFragment Zfragment=new HomePublishFragment();
				Zfragment.setArguments(Zdata);
				getFragmentManager().beginTransaction().add(R.id.usercontent, Zfragment).addToBackStack(null).commit();
				break;
			case R.id.youhui://优惠信息

				Bundle ydata=new Bundle();
				ydata.putString("tag","home");// 对应标签
				ydata.putString("moduleid", "113");// 对应栏目对应的id号
				ydata.putString("index","youhui");
				HomePublishFragment yfragment=new HomePublishFragment();
				yfragment.setArguments(ydata);
				getFragmentManager().beginTransaction().add(R.id.usercontent, yfragment).addToBackStack(null).commit();
				break;
			case R.id.purchase:
				Bundle bundle1 = new Bundle();
				bundle1.putString("tag", "home");// 对应标签
				bundle1.putString("moduleid", "8");// 对应栏目对应的id号
				bundle1.putString("index","purchase");
				HomePublishFragment PurchasepublishFragment = new HomePublishFragment();
				PurchasepublishFragment.setArguments(bundle1);
				getFragmentManager().beginTransaction()
						.add(R.id.usercontent, PurchasepublishFragment).addToBackStack(null).commit();
				break;
			case R.id.investment:
				Bundle bundle2 = new Bundle();
				bundle2.putString("tag", "home");// 对应标签
				bundle2.putString("index","zhaoshang");
				bundle2.putString("moduleid", "16");// 对应栏目对应的id号
				HomePublishFragment investmentpublishFragment = new HomePublishFragment();
				investmentpublishFragment.setArguments(bundle2);
				getFragmentManager().beginTransaction()
						.add(R.id.usercontent, investmentpublishFragment).addToBackStack(null).commit();
				break;
			case R.id.cooperation:
				Bundle bundles = new Bundle();
				bundles.putString("tag", "home");// 对应标签
				bundles.putString("moduleid", "11");// 对应栏目对应的id号
				bundles.putString("index","cooperation");
				HomePublishFragment publishFragmentCooperation = new HomePublishFragment();
				publishFragmentCooperation.setArguments(bundles);
				getFragmentManager().beginTransaction()
						.add(R.id.usercontent, publishFragmentCooperation).addToBackStack(null).commit();
				break;
			case R.id.cheqidongtai:

				Bundle chedata=new Bundle();
				chedata.putString("tag","home");// 对应标签
				chedata.putString("moduleid", "116");// 对应栏目对应的id号
				chedata.putString("index","dongtai");
				HomePublishFragment chefragment=new HomePublishFragment();
				chefragment.setArguments(chedata);
				getFragmentManager().beginTransaction().add(R.id.usercontent, chefragment).addToBackStack(null).commit();
				break;
			// Open only to logged-in users with Is_company "Y"; anyone else is shown a toast and
			// sent to the LoginFragment.
			case R.id.rob: {
				UserInfoView enInfo = AppUtils.getUserInfo(mContext);
				if (enInfo != null && enInfo.getIs_Login().equals("Y")
						&& enInfo.getIs_company().equals("Y")) {
					Bundle robData=new Bundle();
					robData.putString("from", "newhome");
					MyOnlyModuleListFragment	enInfoListFragment = new MyOnlyModuleListFragment();
					enInfoListFragment.setArguments(robData);
					getFragmentManager().beginTransaction()
							.add(R.id.usercontent, enInfoListFragment).addToBackStack(null).commit();
				}else{
					Toast.makeText(getActivity(), "您是个人用户无法参与抢单", Toast.LENGTH_SHORT).show();
					LoginFragment loginFragment=new LoginFragment();
					Bundle b = new Bundle();
					b.putString("from" ,"home_from");
					loginFragment.setArguments(b);
					getFragmentManager().beginTransaction().add(R.id.usercontent, loginFragment).addToBackStack(null).commit();
				}
				break;
			}
			case R.id.red_layout:
				Intent sintent=new Intent(getActivity(),LuckyIndianaActivity.class);
				startActivity(sintent);
				break;
			case R.id.xdpfLinlay:
				Intent intent1 = new Intent(getActivity(), XDWholeSaleActivity.class);
				startActivity(intent1);
				break;

			// Opens the company showcase list at pos 1, page 1, on the back stack like the other
			// tiles.
			case R.id.company_show_layout:
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				EnShowListFragment enShow = new EnShowListFragment();
				Bundle ebundle = new Bundle();
				ebundle.putInt("pos", 1);
				ebundle.putInt("page", 1);
				enShow.setArguments(ebundle);
				transaction.add(R.id.usercontent, enShow);
				transaction.addToBackStack(null);
				transaction.commit();

				break;
			case R.id.company_life_layout:
				// Resets the owner-message flag before opening OwnerLifeActivity.
				AppUtils.setOwnerMessage(mContext, false);
				Intent intent = new Intent(getActivity(), OwnerLifeActivity.class);
				startActivity(intent);
				break;
			// These four cases open HomeIndexInfoListFragment with only a moduleid, without the
			// "tag" and "index" keys used for HomePublishFragment.
			case R.id.company_message:// 展会资讯
				HomeIndexInfoListFragment homeIndexFragment3 = new HomeIndexInfoListFragment();
				Bundle data04 = new Bundle();
				data04.putString("moduleid", "115");// 对应栏目对应的id号
				homeIndexFragment3.setArguments(data04);
				getFragmentManager().beginTransaction().add(R.id.usercontent, homeIndexFragment3).addToBackStack(null).commit();
				break;
			// Uses ServiceInfoListFragment with moduleid "112", the same id the fuwu tile passes
			// to HomePublishFragment.
			case R.id.youhui_message:// 优惠资讯
				ServiceInfoListFragment serviceInfoListFragments = new ServiceInfoListFragment();
				Bundle sbundles = new Bundle();
				sbundles.putString("moduleid", "112");// 对应栏目对应的id号
				serviceInfoListFragments.setArguments(sbundles);
				getFragmentManager().beginTransaction()
						.add(R.id.usercontent, serviceInfoListFragments)
						.addToBackStack(null).commit();
				break;
			case R.id.company_dynamic:// 车企动态
				HomeIndexInfoListFragment homeIndexFragment4 = new HomeIndexInfoListFragment();
				Bundle data05 = new Bundle();
				data05.putString("moduleid", "116");// 对应栏目对应的id号
				homeIndexFragment4.setArguments(data05);
				getFragmentManager().beginTransaction()
						.add(R.id.usercontent, homeIndexFragment4)
						.addToBackStack(null).commit();
				break;
			case R.id.company_find:// 寻发布
				HomeIndexInfoListFragment homeIndexFragment6 = new HomeIndexInfoListFragment();
				Bundle data07 = new Bundle();
				data07.putString("moduleid", "16");// 对应栏目对应的id号
				homeIndexFragment6.setArguments(data07);
				getFragmentManager().beginTransaction()
						.add(R.id.usercontent, homeIndexFragment6)
						.addToBackStack(null).commit();
				break;
			case R.id.company_cooperation:// 热点新闻
				HomeIndexInfoListFragment homeIndexFragment5 = new HomeIndexInfoListFragment();
				Bundle data06 = new Bundle();
				data06.putString("moduleid", "11");// 对应栏目对应的id号
				homeIndexFragment5.setArguments(data06);
				getFragmentManager().beginTransaction()
						.add(R.id.usercontent, homeIndexFragment5)
						.addToBackStack(null).commit();
				break;
			default:
				break;
		}
	}

	/**
	 * 根据登录状态初始化首页
	 */

	public void islogin() {

		Log.d("test", "comein");
		// Three branches: a logged-in company user, a logged-in user with Is_company "N", and
		// everyone else. A logged-in user whose Is_company is neither "Y" nor "N" takes the guest
		// branch.
		UserInfoView userInfo = AppUtils.getUserInfo(mContext);
		if (userInfo != null && userInfo.getIs_Login().equals("Y")
				&& userInfo.getIs_company().equals("Y")) {
			car_text.setText("展现企业风采");
			unloginLayout1.setVisibility(View.GONE);
			unloginLayout2.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			sweepCode.setImageResource(R.drawable.code);
			unloginLayout3.setVisibility(View.GONE);
			red_layout.setVisibility(View.GONE);
			company_life_layout.setVisibility(View.GONE);
			// The company branch shows the company layouts and hides the personal ones. It then
			// starts device location, the company profile request, the QR popup data request and
			// the company homepage sliders, all asynchronous, in that order.
			xdpfLinlay.setVisibility(View.VISIBLE);
			// 初始化个人百度地图
			initPersonBaiduMap();
			// 初始化企业百度地图
			initEnBaiduMap();
			// 初始化publicwindow
			initPopWindow();
			// 请求viewpager图片
			requestViewpagerData("http://api.carsite.example/api/company_homepage");
			// In the company branch the sweep icon shows the QR popup; the other two branches open
			// the scanner activity instead.
			sweepCode.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
				}
			});
			purchase_message.setVisibility(View.VISIBLE);
			tv_youhui.setVisibility(View.GONE);
			purchase_message.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					HomeIndexInfoListFragment homeIndexInfoListFragment = new HomeIndexInfoListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("moduleid", "8");
					homeIndexInfoListFragment.setArguments(bundle);
					// Uses replace without addToBackStack, unlike the tiles in onClick, so Back
					// does not return to this screen after it opens.
					getFragmentManager().beginTransaction().replace(R.id.usercontent, homeIndexInfoListFragment).commit();
				}
			});
		} else if (userInfo != null && userInfo.getIs_Login().equals("Y")
				&& userInfo.getIs_company().equals("N")) {
			// Personal users get the same layout as guests and differ only in the order of the
			// calls below.
			car_text.setText("海量车企  用心服务");
			unloginLayout1.setVisibility(View.VISIBLE);
			unloginLayout2.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			// loginlayout1 is hidden only in the non-company branches; the company branch leaves
			// its visibility unchanged.
			loginlayout1.setVisibility(View.GONE);
			sweepCode.setImageResource(R.drawable.sweep);
			initPersonBaiduMap();
			requestViewpagerData("http://api.carsite.example/api/user_homepage");
			sweepCode.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							CaptureActivity.class);
					startActivity(intent);
				}
			});
			purchase_message.setVisibility(View.GONE);
			tv_youhui.setVisibility(View.VISIBLE);
		} else {
			car_text.setText("海量车企  用心服务");
			unloginLayout1.setVisibility(View.VISIBLE);
			unloginLayout2.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			loginlayout1.setVisibility(View.GONE);
			sweepCode.setImageResource(R.drawable.sweep);

			initPersonBaiduMap();
			purchase_message.setVisibility(View.GONE);
			tv_youhui.setVisibility(View.VISIBLE);
			requestViewpagerData("http://api.carsite.example/api/user_homepage");
			sweepCode.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							CaptureActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 初始化扫一扫弹窗
	 */
	private void initPopWindow() {
		// Builds the full-screen QR popup once. Its text and images are filled later by
		// pullPopWindowJson, so opening it before the response arrives shows the layout's
		// defaults.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.sweep_code_popwindow, null);
		ImageView close = (ImageView) view.findViewById(R.id.close);
		company_name = (TextView) view.findViewById(R.id.company_name);
		company_address = (TextView) view.findViewById(R.id.company_address);
		logo = (ImageView) view.findViewById(R.id.company_logo);
		is_sure = (TextView) view.findViewById(R.id.is_authentication);
		// 二维码
		codeicon = (ImageView) view.findViewById(R.id.code);
		// Created non-focusable and then made focusable and outside-touchable; the close icon
		// dismisses it explicitly.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		// 点击阴影部分取消。。。
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
			httpUtils.configTimeout(50000);
			// Fetches the current company's own profile with the token in the header; the response
			// goes to pullPopWindowJson.
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://api.carsite.example/api/company/my_info", requestParams,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							pullPopWindowJson(responseInfo.result);
						}

						@Override
						public void onFailure(HttpException e, String s) {
							Toast.makeText(getActivity(), "您的网络可能有问题， 无法连接网络",
									Toast.LENGTH_SHORT).show();

						}
					});
		}

	}

	/**
	 * 解析popwindow数据
	 *
	 * @param result
	 */
	private void pullPopWindowJson(String result) {
		// On code "00", copies data.company's name and full area into the popup. It then loads the
		// logo and the QR image, each through its own BitmapUtils with a different load-failure
		// image.
		try {
			JSONObject json = new JSONObject(result);
			String code = json.optString("code");
			String message = json.optString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONObject data = json.getJSONObject("data");
				JSONObject object = data.getJSONObject("company");
				company_name.setText(object.optString("company"));
				company_address.setText(object.optString("area_full"));
				String is = object.optString("is_validate");
				// The "verified" text is set only when is_validate is "Y"; otherwise the layout's
				// text stays.
				if ("Y".equals(is)) {
					is_sure.setText("已认证");
				}
				BitmapUtils bitmapUtils2 = new BitmapUtils(getActivity());
				// getString throws if "logo" is missing, which skips the QR image as well, because
				// both are in the same try.
				bitmapUtils2.display(logo, object.getString("logo"));
				bitmapUtils2.configDefaultLoadFailedImage(R.drawable.userbg);
				BitmapUtils bitmapUtils3 = new BitmapUtils(getActivity());
				bitmapUtils3.display(codeicon, object.getString("qrcode_url"));
				bitmapUtils3.configDefaultLoadFailedImage(R.drawable.ic_launcher);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called only through initEnBaiduMap from the company branch of islogin, where getUserInfo has
	 * already returned a logged-in user, so getUser_id is reached on a non-null object.
	 */
	private void requestCompanyInfo() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			requestParams.addQueryStringParameter("userid", AppUtils.getUserInfo(mContext).getUser_id());
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.carsite.example/api/company/info", requestParams, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(getActivity(), "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					pullJSON(response.result);
				}
			});
		}
	}
	// 解析json数据。。
	private void pullJSON(String jsonStr) {
		// Uses getString for code and message, so a response missing either key is logged and
		// ignored. A non-"00" code shows the server message.
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String code = oJson.getString("code");
			String message = oJson.getString("message");
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				JSONObject object = oJson.getJSONObject("data");
				JSONObject user = object.getJSONObject("user");
				String address = user.getString("area_desc");
				boolean flag = AppUtils.getBooleanSharedPreferences(mContext, "sp_city", "city_is_update_en", false);
				// When the company has not picked a city, the second "/" segment of the profile
				// area is resolved to a city. For example "A/B/C" splits to ["A","B","C"] and
				// sends "B"; an area with no "/" sends nothing.
				if (!flag) {
					if (!TextUtils.isEmpty(address)) {
						String[] ss = address.split("/");
						if (ss.length >= 2) {// 定位到市
							requestLocData(ss[1]);
						}
					}
				} else {
					String city_name = AppUtils.getSharedPreferences(mContext, "sp_city", "city_name");
				}
			} else {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Persisted under the "isLocation" key by pullLocJSON.
	 */
	private boolean isLocation;

	/**
	 * 根据传递的城市名称得到精确的城市信息
	 */

	private void requestLocData(String localCity) {
		// POSTs the city name with the access token as a body field, not a header, to the gps_city
		// method, then hands the reply to pullLocJSON.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络", Toast.LENGTH_SHORT).show();
		} else {

			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("access_token", AppUtils.getAccessToken(mContext));
			requestParams.addBodyParameter("city", localCity);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.carsite.example/app/api.php?method=core.gps_city",
					requestParams, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(getActivity(), "您的网络可能有问题， 无法连接网络",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							pullLocJSON(response.result);
						}
					});

		}
	}

	/**
	 * 解析json数据。。
	 *
	 * @param jsonStr
	 */
	private void pullLocJSON(String jsonStr) {
		// Success is state "00000", not the "00" code used by the other endpoints. Both "00000"
		// and "-10000" adopt the returned areaid and name, saving them and showing them in the
		// header. "-10000" also shows the server message and stores isLocation false.
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String state = oJson.getString("state");
			String message = oJson.getString("message");
			if ("00000".equals(state)) {
				isLocation = this.isLocation;
				JSONObject arrs = oJson.getJSONObject("data");
				mCityId = arrs.getString("areaid");
				mCityName = arrs.getString("name");
				AppUtils.setSharedPreferences(mContext, "sp_city", "city_id",
						mCityId);
				AppUtils.setSharedPreferences(mContext, "sp_city", "city_name",
						mCityName);
				AppUtils.setBooleanSharedPreferences(mContext, "sp_city",
						"isLocation", isLocation);
				updateCity.setText(mCityName);
			} else if ("-10000".equals(state)) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				isLocation = false;
				JSONObject arrs = oJson.getJSONObject("data");
				mCityId = arrs.getString("areaid");
				mCityName = arrs.getString("name");
				updateCity.setText(mCityName);
				AppUtils.setSharedPreferences(mContext, "sp_city", "city_id",
						mCityId);
				AppUtils.setSharedPreferences(mContext, "sp_city", "city_name",
						mCityName);
				AppUtils.setBooleanSharedPreferences(mContext, "sp_city",
						"isLocation", isLocation);
			} else {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 初始化企业首页百度地图
	 */
	public void initEnBaiduMap() {
		// Sets the module id used by requestDemandInfo, then loads the company profile so pullJSON
		// can pick the company's city.
		moduleId = "15";
		requestCompanyInfo();
	}
	/**
	 * 初始化个人用户定位
	 */
	public void initPersonBaiduMap () {
		Log.i("首页", "初始化个人地图首页");
		/**
		 * 定位线程
		 */
		mLocationClient = new LocationClient(mContext);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setLocationNotify(false); // 设置定位更新，暂不更新定位点
		option.setIgnoreKillProcess(true);
		option.setOpenGps(true); // 设置打开Gps
		option.setCoorType("bd09ll"); // 设置坐标类型，返回的定位结果，是百度经纬度，默认值是gcj02
		mLocationClient.setLocOption(option);
		mLocationClient.start(); // 启动定位sdk
		// The dialog is dismissed in onReceiveLocation; until a fix or another dismiss arrives it
		// stays up.
		showHttpLoading("正在定位....");
	}
	/**
	 * 根据传递的城市Id得到默认数据
	 */
	private void setCity(String city_id) {
		Utils.getNetState(mContext);
		// 选择城市后，根据返回的cityid去请求最新的城市数据
		showHttpLoading("设置分站");
		RequestParams params = new RequestParams();

		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
		params.addBodyParameter("city_id", city_id);

		HttpUtils loginHttp = new HttpUtils();
		loginHttp.configTimeout(50000);
		loginHttp.configDefaultHttpCacheExpiry(0);
		loginHttp.send(HttpRequest.HttpMethod.POST, "http://api.carsite.example/api/city", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Toast.makeText(mContext, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						pullJson(response.result);
					}
				});
	}
	/**
	 * Only code "00" gives feedback, a success toast; other codes and malformed JSON are silent
	 * apart from the stack trace.
	 */
	private void pullJson(String result) {


		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			String message = object.optString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				Toast.makeText(mContext, "分站设置成功", Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 百度地图地点模糊查询
	 *
	 * @param cName
	 */
	public void searchButtonProcessByCity(String cName) {
		Log.i("首页", "根据城市名称搜索");
		// Empty names are skipped; otherwise the name is passed as both city and address to the
		// geocoder.
		if (!TextUtils.isEmpty(cName)) {
			mSearch.geocode(new GeoCodeOption().city(cName).address(cName));
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

	}

	/**
	 * 地理编码查询结果回调函数
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null result or any error code shows a toast. Company users choose coordinates from the
		// saved flag and saved point. Other users are handled only when the located city equals
		// the selected city.
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			toast("抱歉，未能找到结果");
		} else {
			UserInfoView userInfo = AppUtils.getUserInfo(mContext);
			if (userInfo != null && userInfo.getIs_Login().equals("Y") && userInfo.getIs_company().equals("Y")) {
				// 判断企业当前的定位城市是否要修改
				boolean flag = AppUtils.getBooleanSharedPreferences(mContext, "sp_city", "city_is_update_en", false);
				// Once a city was chosen, the saved en_loc point is preferred and the geocoded
				// point is used only if either saved coordinate is empty. Otherwise the geocoded
				// point is saved as the new en_loc point.
				if (flag) {
					String lat = AppUtils.getSharedPreferences(mContext, "sp_city", "en_loc_lat");
					String lon = AppUtils.getSharedPreferences(mContext, "sp_city", "en_loc_long");
					LatLng pt = (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) ? result.getLocation()
							: new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
					// 构造定位数据
					MyLocationData locData = new MyLocationData.Builder().direction(0).latitude(pt.latitude).longitude(pt.longitude).build();
				} else {
					LatLng pt = result.getLocation();
					// 保存当前定位经纬度
					AppUtils.setSharedPreferences(mContext, "sp_city", "en_loc_lat", String.valueOf(pt.latitude));
					AppUtils.setSharedPreferences(mContext, "sp_city", "en_loc_long", String.valueOf(pt.longitude));
					// 构造定位数据
					MyLocationData locData = new MyLocationData.Builder().direction(0).latitude(pt.latitude).longitude(pt.longitude).build();
				}
				if (isEnFirstLoc) {
					isEnFirstLoc = false;
				}
			} else {
				// 个人用户的定位
				// 定位城市与当前城市相同时显示当前位置
				String locCityName = AppUtils.getSharedPreferences(mContext, "sp_location", "loc_city_name");
				String cityName = AppUtils.getSharedPreferences(mContext, "sp_city", "city_name");
				// Requires both preference values to be present and equal as exact strings.
				if (locCityName != null && cityName != null && locCityName.equals(cityName)) {
					String addreDetail = AppUtils.getSharedPreferences(mContext, "sp_location", "loc_addr");
					String longitude_loc = AppUtils.getSharedPreferences(mContext, "sp_location", "longitude");
					String latitude_loc = AppUtils.getSharedPreferences(mContext, "sp_location", "latitude");
					// Relies on onReceiveLocation having saved latitude and longitude along with
					// loc_addr; parseDouble throws on a null or non-numeric value.
					if (addreDetail != null) {
						if (addreDetail.contains("市")) {
							// Keeps the text after the first city marker. For example "A市B区"
							// splits into ["A", "B区"] and shows "B区"; when nothing follows the
							// marker, the whole address is shown.
							String[] data = addreDetail.split("市");
							LayoutInflater mInflater = LayoutInflater.from(mContext);
							View v = mInflater.inflate(R.layout.person_info_window_layout, null);
							TextView locText = (TextView) v.findViewById(R.id.personLoc);
							locText.setText("我在"+(data.length > 1 ? data[1] : addreDetail));
							pt = new LatLng(Double.parseDouble(latitude_loc), Double.parseDouble(longitude_loc));
						}else{
							LayoutInflater mInflater = LayoutInflater.from(mContext);
							View v = mInflater.inflate(R.layout.person_info_window_layout, null);
							TextView locText = (TextView) v.findViewById(R.id.personLoc);
							locText.setText("我在" + addreDetail);
							pt = new LatLng(Double.parseDouble(latitude_loc), Double.parseDouble(longitude_loc));
						}
						// 构造定位数据
						MyLocationData locData = new MyLocationData.Builder().direction(0).latitude(pt.latitude).longitude(pt.longitude).build();
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(pt);


					}
				}
			}

		}
	}

	/**
	 * 企业地图数据请求
	 *
	 * @param top 左下角
	 * @param end 右上角
	 */
	private void requestInfoData(LatLng top, LatLng end) {
		// Posts a lower-left/upper-right bounding box, the category and the saved city id to the
		// company list method. It uses a UTF-8 response charset, a 50-second timeout and up to 3
		// retries, and both callbacks dismiss the dialog.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("没有网络");
		} else {

			showHttpLoading("正在加载数据...");
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("access_token",
					AppUtils.getAccessToken(mContext));
			// 左下角
			requestParams.addBodyParameter("longitude1",
					String.valueOf(top.longitude));
			requestParams.addBodyParameter("latitude1",
					String.valueOf(top.latitude));
			// 右上角
			requestParams.addBodyParameter("longitude2",
					String.valueOf(end.longitude));
			requestParams.addBodyParameter("latitude2",
					String.valueOf(end.latitude));

			// Zoom is always sent empty.
			requestParams.addBodyParameter("zoom", "");
			requestParams.addBodyParameter("type", "map");
			requestParams.addBodyParameter("catid", cate_id);
			requestParams.addBodyParameter("city_id",
					AppUtils.getSharedPreferences(mContext, "sp_city",
							"city_id"));
			Log.i("请求企业展示店信息",
					"分站信息："
							+ AppUtils.getSharedPreferences(mContext, "sp_city",
							"city_id"));
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configResponseTextCharset("utf-8");
			httpUtils.configTimeout(50000);
			httpUtils.configRequestRetryCount(3);
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.carsite.example/app/api.php?method=company.lists",
					requestParams, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							toast("您的网络可能有问题， 无法连接网络！");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullMapJSON(response.result);
						}
					});
		}
	}

	/**
	 * Creates the spinner dialog on first use only. Every later call updates the message and shows
	 * it again, so overlapping requests share one dialog.
	 */
	public void showHttpLoading(String msg) {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		dialog.setMessage(msg);
		dialog.show();
	}

	/**
	 * 解析json数据。。
	 *
	 * @param jsonStr
	 */
	public void pullMapJSON(String jsonStr) {
		// On state "00000", parses each company with getString. A record missing any key throws,
		// and the catch-all exception handler ends parsing with enInfoList holding only the
		// records before it.
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String state = oJson.getString("state");
			String message = oJson.getString("message");
			if ("00000".equals(state)) {
				enInfoList = new ArrayList<EnShowListInfo.Data>();
				JSONArray array = oJson.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					EnShowListInfo.Data data = new EnShowListInfo.Data();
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
				// For each parsed company, builds marker options at its coordinates, converted by
				// StringUtils.stringToDouble, and a bundle of name, mobile, category and user id.
				for (int i = 0; i < enInfoList.size(); i++) {
					EnShowListInfo.Data info = enInfoList.get(i);
					double longitude = StringUtils.stringToDouble(info
							.getLongitude());
					double latitude = StringUtils.stringToDouble(info
							.getLatitude());

					LatLng location = new LatLng(latitude, longitude);
					MarkerOptions options = new MarkerOptions().position(location)
							.zIndex(6)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.dw_red));
					Bundle data = new Bundle();
					data.putString("company", info.getCompany());
					data.putString("companyMobile", info.getMobile());
					data.putString("companyCatname", info.getCatidName());
					data.putString("companyUserid", info.getUserid());
				}
			} else {
				toast(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 个人用户找需求
	 *
	 * @param leftBottomPoint
	 * @param rightTopPoint
	 */
	private void requestDemandInfo(LatLng leftBottomPoint, LatLng rightTopPoint) {
		// Posts the module, the saved city id, the five filter ids, the bounding box and time_zone
		// to the item-list method. A failure is silently ignored.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("您的网络可能有问题， 无法连接网络");
		} else {
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			params.addBodyParameter("access_token",
					AppUtils.getAccessToken(mContext));
			params.addBodyParameter("module_id", moduleId);
			params.addBodyParameter("area_id",
					AppUtils.getSharedPreferences(mContext, "sp_city",
							"city_id"));
			params.addBodyParameter("cate_id", cate_id);
			params.addBodyParameter("auto_id", auto_id);
			params.addBodyParameter("accessory_id", accessory_id);
			params.addBodyParameter("thing_id", thing_id);
			params.addBodyParameter("equipment_id", equipment_id);
			params.addBodyParameter("type", "map");
			// 左下角
			params.addBodyParameter("longitude1",
					String.valueOf(leftBottomPoint.longitude));
			params.addBodyParameter("latitude1",
					String.valueOf(leftBottomPoint.latitude));
			// 右上角
			params.addBodyParameter("longitude2",
					String.valueOf(rightTopPoint.longitude));
			params.addBodyParameter("latitude2",
					String.valueOf(rightTopPoint.latitude));
			//地图等级
			params.addBodyParameter("zoom", "");
			params.addBodyParameter("time_zone",time);
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.carsite.example/app/api.php?method=module.item_list",
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							pullDemandMapJSON(response.result);
						}
					});
		}
	}

	/**
	 * Parses items on state "00000". Longitude and latitude are optional per item, and the icon
	 * URL is the first image_list entry's pic_path. For example an empty image_list, or none at
	 * all, gives "".
	 */
	private void pullDemandMapJSON(String jsonStr) {
		try {
			JSONObject oJson = new JSONObject(jsonStr);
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

					if (obj.has("image_list")) {
						JSONArray imgArrs = obj.getJSONArray("image_list");
						if (imgArrs.length() > 0) {
							info.setInfoIconUrl(imgArrs.getJSONObject(0)
									.getString("pic_path"));
						} else {
							info.setInfoIconUrl("");
						}
					} else {
						info.setInfoIconUrl("");
					}
					personInfoList.add(info);

				}

				// For each item, builds marker options at its coordinates, converted by
				// StringUtils.stringToDouble, and a bundle of title, time and id.
				for (int i = 0; i < personInfoList.size(); i++) {
					Info info = personInfoList.get(i);
					double longit = StringUtils.stringToDouble(info
							.getLongitude());
					double lat = StringUtils.stringToDouble(info.getLatitude());
					LatLng location = new LatLng(lat, longit);
					MarkerOptions options = new MarkerOptions().position(location)
							.zIndex(6)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.dw_red));
					Bundle data = new Bundle();
					data.putString("infoTitle", info.getInfoTitle());
					data.putString("infoTime", info.getInfoCreateTime());
					data.putString("infoId", info.getInfoId());
				}
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 实现百度定位监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Shadows the fragment's pt, so writes in showLocJSON land here and not in the outer
		 * field.
		 */
		private LatLng pt;

		@Override
		public void onReceiveLocation(BDLocation location) {

			// The fix ends the "locating" wait, so the shared dialog is dismissed before anything
			// else.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			mlocation = location;
				// 当前定位点
				String addreDetail = mlocation.getAddrStr();
				System.out.println("首次定位：" + addreDetail);
				// Saves the address, coordinates and city under "sp_location"; onGetGeoCodeResult
				// reads these values back later.
				AppUtils.setSharedPreferences(mContext, "sp_location", "loc_addr", addreDetail);
				AppUtils.setBooleanSharedPreferences(mContext, "sp_location", "isFirstLoc", false);
				AppUtils.setSharedPreferences(mContext, "sp_location", "longitude", String.valueOf(location.getLongitude()));
				AppUtils.setSharedPreferences(mContext, "sp_location", "latitude", String.valueOf(location.getLatitude()));
				String locCity = location.getCity();
				AppUtils.setSharedPreferences(mContext, "sp_location", "loc_city", locCity);// 当前定位所在的城市
				// 不管当前城市是哪个都需要先查询城市id
				showLocData();

			}
		/**
		 * Each listed location type copies the fix's coordinates and address. Any other type
		 * leaves both at 0, and 0,0 is what the server then receives. The coordinates go as query
		 * parameters on a GET with a 100-second timeout.
		 */
		private void showLocData() {
			// 从定位信息中获取经纬度
			double longtui = 0;
			double lat = 0;
			String addreDetail = null;
			// 根据定位结果类型取经纬度
			if (mlocation.getLocType() == 61) {// GPS定位
				longtui = mlocation.getLongitude();
				lat = mlocation.getLatitude();
				addreDetail = mlocation.getAddrStr();
			} else if (mlocation.getLocType() == 161) {// 网络定位

				longtui = mlocation.getLongitude();
				lat = mlocation.getLatitude();
				addreDetail = mlocation.getAddrStr();
			} else if (mlocation.getLocType() == 66) {// 离线定位

				longtui = mlocation.getLongitude();
				lat = mlocation.getLatitude();
				addreDetail = mlocation.getAddrStr();
			} else if (mlocation.getLocType() == 167) {// 服务器错误

				longtui = mlocation.getLongitude();
				lat = mlocation.getLatitude();
				addreDetail = mlocation.getAddrStr();
			}else if (mlocation.getLocType() == 63) {// 网络不通

				longtui = mlocation.getLongitude();
				lat = mlocation.getLatitude();
				addreDetail = mlocation.getAddrStr();
			} else if (mlocation.getLocType() == 62) {// 定位条件不足

				longtui = mlocation.getLongitude();
				lat = mlocation.getLatitude();
				addreDetail = mlocation.getAddrStr();
			}

			Log.d(TAG, "" + lat + longtui);
			if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
				toast("没有网络");
			} else {
				RequestParams requestParams = new RequestParams();
				requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
				requestParams.addQueryStringParameter("longitude",longtui + "");
				requestParams.addQueryStringParameter("latitude",lat + "");
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.configTimeout(100000);
				httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.carsite.example/api/lng_lat_city", requestParams,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0,
												  String arg1) {
								toast("您的网络可能有问题， 无法连接网络！");
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> response) {
								Log.d("test1", response.result.toString());
								showLocJSON(response.result);
							}
						});
			}
		}
			/**
			 * Saves the located city id and name under "sp_location" on code "00". Only while
			 * app.isFirst is true does it compare them with the selected city: a match stops the
			 * location client, and a mismatch asks whether to switch.
			 */
			private void showLocJSON(String jsonStr) {
				try {
					JSONObject oJson = new JSONObject(jsonStr);
					String state = oJson.getString("code");
					String message = oJson.getString("message");
					if ("00".equals(AppUtils.interceptedStr(state))) {
						JSONObject arrs = oJson.getJSONObject("data");
						String locCityId = arrs.getString("city_id");
						String locCityName = arrs.getString("city_title");
						Log.d("test",locCityName);
						AppUtils.setSharedPreferences(mContext, "sp_location",
								"loc_city_id", locCityId);// 定位城市分站id
						AppUtils.setSharedPreferences(mContext, "sp_location",
								"loc_city_name", locCityName);// 定位城市
						if (app.isFirst) {
							// Exact string comparison, so the server's city_title must match the
							// stored name character for character to count as the same city.
							if (locCityName.equals(mCityName)) {
								updateCity.setText(mCityName);
								if (mlocation.hasAddr()) {
									String addreDetail = mlocation.getAddrStr();
									String[] data = addreDetail.split("市");
									LayoutInflater mInflater = LayoutInflater
											.from(mContext);
									View v = mInflater.inflate(
											R.layout.person_info_window_layout,
											null);
									TextView locText = (TextView) v.findViewById(R.id.personLoc);
									pt = new LatLng(mlocation.getLatitude(),
											mlocation.getLongitude());
								}
								// 构造定位数据
								MyLocationData locData = new MyLocationData.Builder()
										.accuracy(mlocation.getRadius())
										// 此处设置开发者获取到的方向信息，顺时针0-360
										.direction(0)
										.latitude(mlocation.getLatitude())
										.longitude(mlocation.getLongitude()).build();


								if (mLocationClient.isStarted()) {
									// 停止定位服务
									mLocationClient.stop();
									Log.i("首页", "取消定位");

								}
								Log.i("首页", "保存当前定位经纬度");
								MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(mlocation.getLatitude(),
										mlocation.getLongitude())); // 将当前地图移动到最新的定位点

							} else {
								// 当前城市
								new AlertDialog.Builder(mContext)
										.setTitle(
												"您当前选择的城市为"
														+ mCityName
														+ "， 是否切换至"
														+ locCityName)
										.setNegativeButton(
												"切换",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														// The company-update flag is set on a switch
														// whatever the user type, so pullJSON and
														// onGetGeoCodeResult then treat the city as chosen
														// by the user.
														AppUtils.setBooleanSharedPreferences(
																mContext,
																"sp_city",
																"city_is_update_en",
																true);
														updateCity.setText(locCityName);
														AppUtils.setSharedPreferences(
																mContext,
																"sp_city",
																"city_id",
																locCityId);
														AppUtils.setSharedPreferences(
																mContext,
																"sp_city",
																"city_name",
																locCityName);
														// Saves first and then reads the id back from
														// preferences, so the server receives the id just
														// stored.
														setCity(AppUtils.getSharedPreferences(
																mContext,
																"sp_city",
																"city_id"));

														if (mlocation.hasAddr()) {
															String addreDetail = mlocation.getAddrStr();
															String[] data = addreDetail.split("市");
															LayoutInflater mInflater = LayoutInflater.from(mContext);
															View v = mInflater.inflate(R.layout.person_info_window_layout, null);
															TextView locText = (TextView) v.findViewById(R.id.personLoc);
															locText.setText("我在" + (data.length > 1 ? data[1] : addreDetail));
															pt = new LatLng(mlocation.getLatitude(), mlocation.getLongitude());
														}
														// 构造定位数据
														MyLocationData locData = new MyLocationData.Builder().accuracy(mlocation.getRadius()).
																// 此处设置开发者获取到的方向信息，顺时针0-360
																		direction(0).
																		latitude(mlocation.getLatitude()).
																		longitude(mlocation.getLongitude()).
																		build();
														// The client is stopped only from these two paths;
														// with no app.isFirst or when the user cancels, it
														// keeps running.
														if (mLocationClient.isStarted()) {
															// 停止定位服务
															mLocationClient.stop();
															Log.i("首页", "取消定位");
														}
														Log.i("首页", "保存当前定位经纬度");
														// 将当前地图移动到最新的定位点
														LatLng ll = new LatLng(
																mlocation
																		.getLatitude(),
																mlocation
																		.getLongitude());
														MapStatusUpdate u = MapStatusUpdateFactory
																.newLatLng(ll);
													}
												})
										.setNeutralButton(
												"取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).create().show();
							}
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
			 * 百度地图POI检索回调，未使用
			 *
			 * @param poiLocation
			 */
			public void onReceivePoi(BDLocation poiLocation) {
			}

		}

	/**
	 * Reused so rapid calls replace the visible text instead of queueing toasts.
	 */
	private Toast mToast;
	public void toast(String str) {
		// With no context the text is parked, and only the last such text survives until onAttach.
		if (mContext != null) {
			if (mToast == null) {
				mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(str);
			mToast.show();
		} else {
			mPendingToastText = str;
		}
	}

	private String mPendingToastText;

	/**
	 * Shows the parked text once as a long toast using the attaching activity, then clears it.
	 * This runs before super.onAttach.
	 */
	@Override
	public void onAttach(Activity activity) {
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG)
					.show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}
}
