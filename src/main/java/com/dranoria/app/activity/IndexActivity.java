/*
 * Runs the welcome screen: a three-page image pager whose last page swaps the skip button for a go
 * button, and both buttons open HomeMainActivity and finish this activity. On creation it also
 * computes a scale factor and offsets against a 720x1280 base, starts push and analytics, and
 * calls initData, which sends a signed init request. A success code of "00" stores the access and
 * upload tokens and then runs initDbData. initDbData decides from shared preference flags which
 * area and property tables to refetch. A successful refetch rewrites its table through DBManager
 * and sets its flag back to false, so later starts skip it.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.ViewPagerApdater;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.MyApp;
import com.dranoria.app.db.DBManager;
import com.dranoria.app.entity.AreaInfo;
import com.dranoria.app.entity.PropertyInfo;
import com.dranoria.app.utils.ShalAndMd5;
import com.dranoria.app.widget.RoundProgressBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends Activity {
	/**
	 * Scale factor from the 720x1280 design base to the real screen, set in onCreate as the larger
	 * of the width and height ratios; being static, it keeps that value for the process.
	 */
	public static float RATIO;
	/**
	 * Horizontal pixel offset of the scaled base, computed only when height sets the scale; it is
	 * zero or negative in that case.
	 */
	public static int OFFSET_LEFT = 0;
	/**
	 * Vertical pixel offset of the scaled base, computed only when width sets the scale; it is
	 * zero or negative in that case.
	 */
	public static int OFFSET_TOP = 0;
	/**
	 * 欢迎页的图片们
	 */
	private int[] welcomImages = { R.drawable.welcome1, R.drawable.welcome2,
			R.drawable.welcome3 };
	private ViewPager viewPager;
	private FrameLayout jumpId;
	private Button jump;
	private Button rightGo;
	private List<ImageView> mList;
	ViewPagerApdater adapter;
	/**
	 * Device identifier sent in the init request and folded into its sign: the telephony device
	 * id, or the Wi-Fi MAC address when that is null or empty.
	 */
	private String deviceid;
	private RoundProgressBar mRoundProgressBar;
	private ProgressDialog dialog;
	private PushAgent mPushAgent;
	/**
	 * Created in onCreate before initData runs, because the asynchronous refetch callbacks write
	 * every table through it.
	 */
	private DBManager dbm;

	/**
	 * Cache file path under the app's files directory; pullJson deletes this file before it
	 * rewrites the area table.
	 */
	private static final String AREA_PATH = "/data/data/com.dranoria.app/files/area.json";
	/**
	 * Set to true once the init response has stored its tokens and the table refetches have been
	 * started.
	 */
	boolean ret = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		// 初始化宽高比例，以720x1280做为基准
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int windth = dm.widthPixels;
		int height = dm.heightPixels;

		float ratioX = windth / 720f;
		float ratioY = height / 1280f;
		// Example: 1080x1920 gives 1.5 for both ratios, so RATIO is 1.5 and no offset is set;
		// 720x1440 gives 1.0 and 1.125, so RATIO is 1.125.
		RATIO = Math.max(ratioX, ratioY);

		// Offsets are recomputed only when the ratios differ; with equal ratios the static fields
		// keep whatever they held, which is 0 on first use.
		if (ratioX != ratioY) {
			if (RATIO == ratioX) {
				OFFSET_LEFT = 0;
				// Width sets the scale, so the scaled base is at least as tall as the screen and
				// the overflow is split evenly: 1080x1800 gives RATIO 1.5 and round((1800 - 1920)
				// / 2) = -60.
				OFFSET_TOP = Math.round((height - RATIO * 1280f) / 2);
			} else {
				// Height sets the scale: 720x1440 gives RATIO 1.125 and round((720 - 810) / 2) =
				// -45.
				OFFSET_LEFT = Math.round((windth - RATIO * 720f) / 2);
				OFFSET_TOP = 0;
			}
		}
		// 初始化数据库
		dbm = new DBManager(getApplicationContext());

		mPushAgent = PushAgent.getInstance(this);
		//开启推送并设置注册的回调处理
		mPushAgent.onAppStart();
		// Enables push with the registration callback held in MyApp.
		mPushAgent.enable(MyApp.mRegisterCallback);
		//友盟统计数据加密
		AnalyticsConfig.enableEncrypt(true);

		jumpId = (FrameLayout) findViewById(R.id.jumpId);
		jump = (Button) findViewById(R.id.jump);

		// The pager is built before the init request goes out, and the request result never
		// touches it, so the welcome pages show whether or not init succeeds.
		initViewPager();
		initData();
		// Skip button: goes straight to HomeMainActivity, and finish removes this activity so Back
		// does not return to the welcome pages.
		jump.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(IndexActivity.this, HomeMainActivity.class);
				startActivity(intent);

				finish();
			}
		});
	}

	/**
	 * Builds one full-screen ImageView for each welcome drawable, hands the list to
	 * ViewPagerApdater, and ties the visibility of the skip and go buttons to the selected page.
	 */
	private void initViewPager() {

		viewPager = (ViewPager) findViewById(R.id.welcomeviewPager);
		mList = new ArrayList<ImageView>();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);// 设置背景图片铺满页面
		rightGo = (Button) findViewById(R.id.rightGo);
		for (int i = 0; i < welcomImages.length; i++) {
			ImageView img = new ImageView(this);
			img.setLayoutParams(params);
			img.setBackgroundResource(welcomImages[i]);// 添加图片
			mList.add(img);
		}
		adapter = new ViewPagerApdater(mList);
		viewPager.setAdapter(adapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Position 2 is the last of the three welcome images, so this index is tied to the
				// length of welcomImages; on that page the skip controls hide and the go button
				// shows.
				if (position == 2) {
					jumpId.setVisibility(View.GONE);
					jump.setVisibility(View.GONE);
					rightGo.setVisibility(View.VISIBLE);
				} else {
					jumpId.setVisibility(View.VISIBLE);
					jump.setVisibility(View.VISIBLE);
					rightGo.setVisibility(View.GONE);

				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		rightGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(IndexActivity.this, HomeMainActivity.class);
				startActivity(intent);

				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sends the init GET with device_id, time, device_type, crypt_key, app_version and sign; the
	 * response is handled later in the callback, not in this method.
	 */
	private void initData() {

		RequestParams params = new RequestParams();
		// Unix time in whole seconds, taken by integer division: for example, 5500 ms becomes "5".
		String timestamp = Long
				.toString(System.currentTimeMillis() / (long) 1000);
		PackageManager packageManager = this.getPackageManager();

		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// When getDeviceId yields null or an empty string, the Wi-Fi MAC address is used instead.
		deviceid = tm.getDeviceId();
		// 如果没获取到IMEI使用它的wifi mac地址
		if (deviceid == null || deviceid.isEmpty()) {
			WifiManager wifi = (WifiManager) this
					.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				deviceid = info.getMacAddress();
			}

		}
		Log.e("==deviceid", deviceid);
		params.addQueryStringParameter("device_id", deviceid);
		params.addQueryStringParameter("time", timestamp);
		Log.e("==timestamp", timestamp);
		params.addQueryStringParameter("device_type", "android");
		params.addQueryStringParameter("crypt_key", "");

		// app_version and sign are added only when the package lookup succeeds; on
		// NameNotFoundException the request is sent without them.
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);
			params.addQueryStringParameter("app_version",
					packInfo.versionName);
			System.out.print("  app_version=" + packInfo.versionName);

			// sign
			String app_version = "app_version=" + packInfo.versionName;
			String crypt_key = ",crypt_key=";
			String device_id = ",device_id=" + deviceid;
			String device_type = ",device_type=android";
			String time = ",time=" + timestamp;
			// The sign input repeats the sent parameters as key=value pairs joined by commas, in
			// alphabetical key order. For example, version 1.2 gives the prefix "app_version=1.2"
			// and time 5 gives the suffix ",time=5". Its ShalAndMd5.encrpty digest is sent as
			// sign, so any change to a sent value must be matched here.
			String strtoken = app_version + crypt_key + device_id
					+ device_type + time;
			params.addQueryStringParameter("sign",
					ShalAndMd5.encrpty(strtoken));
			Log.e("==sign", ShalAndMd5.encrpty(strtoken));

		} catch (PackageManager.NameNotFoundException e1) {

			e1.printStackTrace();
		}

		System.out.println("device_id=" + deviceid + "   time="
				+ Long.toString(System.currentTimeMillis() / (long) 1000)
				+ "   device_type=android  app_version=");
		System.out.println("设备号---" + deviceid);

		HttpUtils http = new HttpUtils();
		// Allows a 50000 ms timeout, and sets a cache expiry of 0 so that a cached init response
		// is not reused.
		http.configTimeout(50000);
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET,
				"http://api.tradehub.example/api/init", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

						// On failure only a toast is shown: no token is stored and initDbData does
						// not run.
						Toast.makeText(IndexActivity.this, "网络有问题",
								Toast.LENGTH_SHORT).show();
						System.out.println("初始化不成功-----------------");
						System.out.println("初始化不成功---" + msg);
						System.out.println("初始化不成功---" + error.getExceptionCode());

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						System.out.println("请求init结果：---" + response.result);
						JSONObject json;
						JSONObject obj;
						try {
							json = new JSONObject(response.result);
							// The code passes through AppUtils.interceptedStr before it is
							// compared with "00".
							String states = AppUtils.interceptedStr(json
									.getString("code"));

							System.out.print("状态---" + states);

							// getString throws when message is absent, and the catch below then
							// skips all further handling.
							String message = json.getString("message");

							if ("00".equals(states)) {
								if (json.has("data")) {

									obj = json.getJSONObject("data");
									// These two reads store nothing, but they throw if their keys
									// are missing, so without api_version or api_format no token
									// is saved.
									obj.getString("api_version");
									obj.getString("api_format");
									String access_token = obj
											.getString("access_token");

									// 保存可交互token
									AppUtils.setAccessToken(
											getApplicationContext(),
											access_token);

									// optString does not throw when upload_token is absent,
									// whereas access_token above must be present.
									String upload_token = obj
											.optString("upload_token");
									// 全局上传token
									AppUtils.setUploadToken(
											getApplicationContext(),
											upload_token);

									// Runs only after the access token is saved, because every
									// refetch reads the token back from AppUtils.
									initDbData();		
									ret = true;
								}

							} else {
								System.out.println("信息---" + message);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 提示框
	 */
	private void showHintDialog() {
		// 设置你的操作事项
		LayoutInflater factory = LayoutInflater.from(IndexActivity.this);
		// Dialog body inflated from show_hint_dialog; the retry button calls initData again, which
		// sends a new request with a fresh timestamp and sign.
		final View viewAddEmployee = factory.inflate(
				R.layout.show_hint_dialog, null);
		new AlertDialog.Builder(IndexActivity.this)
				.setTitle("温馨提示")
				.setView(viewAddEmployee)
				.setPositiveButton("重试",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								initData();
							}
						})
				.setNegativeButton("关闭",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 初始化DB数据
	 */
	private void initDbData() {
		// 先判断当前版本是否已初始化本地数据
		boolean isAppUpdate = AppUtils.getBooleanSharedPreferences(
				getApplicationContext(), "sp_app_update", getVersionKey(), false);
		
		// The flag is keyed by getVersionKey, for example "android12" for version code 12, so a
		// new version code reads false and refetches all five data sets once.
		if (!isAppUpdate) {// 没有存储
			// The five requests are sent without waiting for replies, and the per-version flag is
			// stored right after they are sent; from then on only the per-table flags decide what
			// is refetched.
			requestData();
			requestPropData("auto");
			requestPropData("accessory");
			requestPropData("equipment");
			requestPropData("thing");
			
			// 保存当前版本的初始化标志
			AppUtils.setBooleanSharedPreferences(getApplicationContext(), "sp_app_update",
					getVersionKey(), true);
		} else {
			// 分别判断各表数据是否需要更新
			boolean isUpdate = AppUtils.getBooleanSharedPreferences(
					getApplicationContext(), "sp_city", "city_is_update");
			// Each table is refetched only when its flag reads true, and a successful parse writes
			// that flag back to false.
			if (isUpdate) {
				requestData();
			}
			boolean isAutoProperty = AppUtils.getBooleanSharedPreferences(
					getApplicationContext(), "sp_property", "prop_auto");
			if (isAutoProperty) {
				requestPropData("auto");
			}
			boolean isAccessoryProperty = AppUtils.getBooleanSharedPreferences(
					getApplicationContext(), "sp_property", "prop_accessory");
			if (isAccessoryProperty) {
				requestPropData("accessory");
			}
			boolean isEquipmentProperty = AppUtils.getBooleanSharedPreferences(
					getApplicationContext(), "sp_property", "prop_equipment");
			if (isEquipmentProperty) {
				requestPropData("equipment");
			}
			boolean isThingsProperty = AppUtils.getBooleanSharedPreferences(
					getApplicationContext(), "sp_property", "prop_things");
			if (isThingsProperty) {
				// The request type is "thing" while its flag key is prop_things; pullPropJson
				// clears that same key.
				requestPropData("thing");
			}
		}
	}

	/**
	 * 获取地区数据
	 */
	private void requestData() {
		Log.v("==area1", "獲取地區--");

		// This request sends the access token in the X-ACCESS-TOKEN header, whereas
		// requestPropData sends it as a body field.
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN",
				AppUtils.getAccessToken(getApplicationContext()));
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.GET, "http://api.tradehub.example/api/area_data",params,
				new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure is only logged, and the city flag keeps its current value.
				Log.v("area", "獲取地址--http://api.tradehub.example/api/area_data");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				pullJson(response.result);
				Log.v("==area2", response.result);
			}

		});

	}

	/**
	 * 解析Json数据
	 *
	 * @param jsonStr
	 */
	private void pullJson(String jsonStr) {
		Log.v("==area3", "值" + jsonStr);

		try {
			JSONObject json = new JSONObject(jsonStr);
			String code = json.getString("code");
			json.getString("message");

			// Area data counts as valid only with code "0000000", which differs from the "00"
			// success code of the init call.
			if ("0000000".equals(code)) {

				// 存数据
				File file = new File(AREA_PATH);
				// The old cache file is deleted before parsing, so it is gone even if the data
				// array then fails to parse.
				if (file.exists()) {// 存在一个缓存，清除
					file.delete();
				}

				try {
					List<AreaInfo> list = new ArrayList<AreaInfo>();
					// Every element needs an integer area_id and parent_id and a string
					// area_title; one bad element ends the loop, and then neither the table nor
					// the flag is written.
					JSONArray arrs = json.getJSONArray("data");
					for (int i = 0; i < arrs.length(); i++) {
						JSONObject obj = arrs.getJSONObject(i);

						AreaInfo info = new AreaInfo(obj.getInt("area_id"),
								obj.getString("area_title"),
								obj.getInt("parent_id"));
						list.add(info);
					}

					// 向本地数据库中插入,清空后插入
					dbm.updataAreaData(list);

					// 存储标志状态
					AppUtils.setBooleanSharedPreferences(
							getApplicationContext(), "sp_city",
							"city_is_update", false);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * POSTs the access token and type as body fields; type is final so the callback can pass it to
	 * pullPropJson. Failure is ignored, so the matching flag keeps its value.
	 */
	private void requestPropData(final String type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("access_token",
				AppUtils.getAccessToken(getApplicationContext()));
		params.addBodyParameter("type", type);
		HttpUtils httpUtil = new HttpUtils();
		httpUtil.send(HttpRequest.HttpMethod.POST,
				"http://www.tradehub.example/app/api.php?method=property.get", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pullPropJson(response.result, type);
					}

				});

	}

	/**
	 * 解析Json数据
	 *
	 * @param jsonStr
	 */
	private void pullPropJson(String jsonStr, String type) {

		try {
			JSONObject json = new JSONObject(jsonStr);
			String state = json.getString("state");
			json.getString("message");

			// Property data counts as valid only with state "00000"; data is an object, not an
			// array, and each of its values holds prop_id, prop_name and parent_id as strings.
			if ("00000".equals(state)) {
				List<PropertyInfo> propertyList = new ArrayList<PropertyInfo>();
				JSONObject dataobj = json.getJSONObject("data");
				Iterator<String> iter = dataobj.keys();
				while (iter.hasNext()) {
					// A missing field throws and abandons the whole list, so no table or flag is
					// written.
					JSONObject obj = dataobj.getJSONObject(iter.next());
					PropertyInfo data = new PropertyInfo();
					data.setProp_id(obj.getString("prop_id"));
					data.setProp_name(obj.getString("prop_name"));
					data.setParent_id(obj.getString("parent_id"));
					propertyList.add(data);
				}

				// The four type checks are independent; a type that matches none of them is parsed
				// but writes no table and no flag.
				if (type.equals("auto")) {
					dbm.updateAutoData(propertyList);

					// 存储标志状态
					AppUtils.setBooleanSharedPreferences(
							getApplicationContext(), "sp_property",
							"prop_auto", false);
				}
				if (type.equals("accessory")) {
					dbm.updateAccessoryData(propertyList);

					// 存储标志状态
					AppUtils.setBooleanSharedPreferences(
							getApplicationContext(), "sp_property",
							"prop_accessory", false);
				}
				if (type.equals("equipment")) {
					dbm.updateEquipmentData(propertyList);

					// 存储标志状态
					AppUtils.setBooleanSharedPreferences(
							getApplicationContext(), "sp_property",
							"prop_equipment", false);
				}
				if (type.equals("thing")) {
					dbm.updateThingsData(propertyList);

					// 存储标志状态
					AppUtils.setBooleanSharedPreferences(
							getApplicationContext(), "sp_property",
							"prop_things", false);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private Toast mToast;
	private String mPendingToastText;

	/**
	 * Reuses a single Toast, so repeated calls replace the text on screen.
	 */
	public void toast(String text) {
		if (this != null) {
			if (mToast == null) {
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(text);
			mToast.show();
		} else {
			mPendingToastText = text;
		}
	}

	/**
	 * Creates the spinner dialog on first use, then reuses it and only updates its message.
	 */
	public void showHttpLoading(String str) {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dialog.setMessage(str);
		dialog.show();
	}

	/**
	 * Returns "android" followed by the version code, for example "android7" for code 7, or plain
	 * "android" if the lookup fails; initDbData uses it as the per-version flag key.
	 */
	public String getVersionKey() {
		String key = "android";
		// 获取packagemanager的实例
		try {
			PackageManager packageManager = getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);

			key = "android" + packInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return key;
	}
}
