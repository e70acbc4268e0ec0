/*
 * Shows a dialog of three linked wheels (city, district, area) and reports the chosen ids and
 * names through a static callback. Cities come from the local database, while districts and areas
 * are fetched over HTTP each time the parent wheel moves. updateAreas and updateSubAreas reset the
 * child list to a single "不限" entry and start a request. The JSON parsers then append the fetched
 * entries and reselect any preset id passed in the arguments. Wheel changes report the live
 * selection, and the completed button turns "不限" choices into empty ids before reporting and
 * dismissing.
 */
package com.dranoria.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.db.DBManager;
import com.dranoria.app.entity.Region;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.wheel.widget.OnWheelChangedListener;
import com.dranoria.app.wheel.widget.WheelView;
import com.dranoria.app.wheel.widget.adapters.ArrayWheelAdapter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShowSelectedAreaSelectorFragment extends DialogFragment implements View.OnClickListener, OnWheelChangedListener {
	private WheelView mViewCity, mViewDistrict, mViewArea;
	private TextView completed;
	private Region[] mCityDatas;
	private String mCurrentCityName = "";
	private String mCurrentDistrictName = "";
	private String mCurrentAreaName = "";
	private String mCurrentAreaid = "";
	private String mCurrentCityid = "";
	private String mCurrentDirectid = "";
	/**
	 * Index 0 of each list is always the "不限" entry carrying the parent's id, so fetched entries
	 * start at wheel index 1.
	 */
	private List<Region> mDistrictDatas = new ArrayList<Region>();
	private List<Region> mAreaDatas = new ArrayList<Region>();
	/**
	 * Static, so every instance shares it, and each getInstance call replaces it.
	 */
	private static OnAreaSelectDialogCallBack areaSelectorCallBack;
	private Context mContext;
	private DBManager dbm;
	private Toast mToast;
	private String mPendingToastText;
	private int currentIndex = 0;
	/**
	 * Reuses one Toast so rapid messages replace each other. Before onCreate sets mContext, the
	 * text is kept for onAttach to show.
	 */
	public void toast(String text) {
		if (mContext != null) {
			if (mToast == null) {
				mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(text);
			mToast.show();
		} else {
			mPendingToastText = text;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Shows and clears text queued by toast while no context existed.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG)
					.show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}

	public ShowSelectedAreaSelectorFragment() {

	}

	/**
	 * The ids go into the arguments: cityId filters the database query, directId preselects a
	 * district in pullDirJson, and areaId preselects an area in pullJson.
	 */
	public static ShowSelectedAreaSelectorFragment getInstance(String title,String cityid,String directid,String areaid, OnAreaSelectDialogCallBack callback) {
		areaSelectorCallBack = callback;
		ShowSelectedAreaSelectorFragment fragment = new ShowSelectedAreaSelectorFragment();
		Bundle data = new Bundle();
		data.putString("cityId",cityid);
		data.putString("directId",directid);
		data.putString("areaId",areaid);
		fragment.setArguments(data);
		return fragment;
	}

	/**
	 * No arguments are set, so the ids keep their empty defaults and the city query receives an
	 * empty id.
	 */
	public static ShowSelectedAreaSelectorFragment getInstance(String title, OnAreaSelectDialogCallBack callback) {
		areaSelectorCallBack = callback;
		ShowSelectedAreaSelectorFragment fragment = new ShowSelectedAreaSelectorFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();

		// Must exist before onCreateView, which runs after onCreate and queries cities through it.
		dbm=new DBManager(mContext);
		setCancelable(true);

		// Called in onCreate because a DialogFragment style only applies if set before the dialog
		// is built.
		setStyle(R.style.DialogStyle, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_city_area_selector, container, false);
		initViews(view);
		return view;
	}

	/**
	 * 加载布局
	 * 
	 * @param view
	 */
	private void initViews(View view) {
		// Null when the two-argument getInstance was used.
		if(getArguments()!=null){
			mCurrentCityid = getArguments().getString("cityId");
			mCurrentCityName = getArguments().getString("cityName");
			mCurrentDirectid = getArguments().getString("directId");
			mCurrentAreaid =  getArguments().getString("areaId");
		}
		setUpViews(view);
		setUpListener();
		setUpData();

	}

	private void setUpViews(View view) {
		completed = (TextView) view.findViewById(R.id.completed);
		mViewCity = (WheelView) view.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
		mViewArea = (WheelView) view.findViewById(R.id.id_area);
		completed.setOnClickListener(this);
	}

	private void setUpListener() {
		mViewCity.addChangingListener(this);
		mViewDistrict.addChangingListener(this);
		mViewArea.addChangingListener(this);
	}

	private void setUpData() {

		mCityDatas = dbm.getCityData(mCurrentCityid);

		mViewCity.setViewAdapter(new ArrayWheelAdapter<Region>(mContext, mCityDatas));
		// 设置可见条目数量

		mViewCity.setVisibleItems(14);
		mViewDistrict.setVisibleItems(14);
		mViewArea.setVisibleItems(14);

		// updateAreas must run first because updateSubAreas reads mDistrictDatas, which
		// updateAreas reseeds. At this point the district list holds only the "不限" entry.
		updateAreas();
		updateSubAreas();

	}

	/**
	 * Linear search for the first matching id. With no match it returns 0, the "不限" slot. dirId
	 * must be non-null, which callers check.
	 */
	private int getDirIndex(String dirId) {
		int index = 0;
		for (int i = 0; i < mDistrictDatas.size(); i++) {
			Region ss = mDistrictDatas.get(i);
			if(dirId.equals(ss.getRegionId())){
				index = i;
				break;
			}
		}
		return index;
	}
	
	private int getAreaIndex(String dirId) {
		int index = 0;
		for (int i = 0; i < mAreaDatas.size(); i++) {
			Region ss = mAreaDatas.get(i);
			if(dirId.equals(ss.getRegionId())){
				index = i;
				break;
			}
		}
		return index;
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

		if (wheel == mViewCity) {
			updateAreas();

		} else if (wheel == mViewDistrict) {
			updateSubAreas();
		} else if (wheel == mViewArea) {
			// Only area wheel moves set the area fields here; city and district moves rebuild
			// lists instead.
			if(mAreaDatas!=null&&mAreaDatas.size()>0){
				mCurrentAreaName = mAreaDatas.get(newValue).getRegionName();
				mCurrentAreaid = mAreaDatas.get(newValue).getRegionId();
			}
		
		}
		// Fires on every wheel move, including moves made while lists reload, so the host sees the
		// live selection; the final values come from onClick.
		areaSelectorCallBack.onAreaSelector(mCurrentAreaid,mCurrentDirectid, mCurrentCityid,
				mCurrentCityName, mCurrentDistrictName,
				mCurrentAreaName);
	}

	/**
	 * 根据当前的市，更新区WheelView的信息
	 */
	private void updateAreas() {

		// Takes the city the city wheel shows, so mCityDatas must hold at
		// least one entry or this throws.
		mCurrentCityName = mCityDatas[mViewCity.getCurrentItem()].getRegionName();
		mCurrentCityid = mCityDatas[mViewCity.getCurrentItem()].getRegionId();
		
		if(mCurrentCityid!=null){
			mDistrictDatas = new ArrayList<>();
			// The placeholder reuses the city id, so choosing "不限" still refers to the whole city.
			mDistrictDatas.add(new Region(mCurrentCityid, "不限"));
			Region[] ss = {};
			mViewDistrict.setViewAdapter(new ArrayWheelAdapter<Region>(mContext, 
					mDistrictDatas.toArray(ss)));
			
			currentIndex = 0;
			// Asynchronous: the district wheel shows only "不限" until pullDirJson appends the
			// response.
			requestDirData(mCurrentCityid);
		}

	}

	/**
	 * 根据当前的区，更新区域WheelView的信息
	 */
	private void updateSubAreas() {
		currentIndex = 1;
		// The district wheel adapter is always built from mDistrictDatas, so this index fits the
		// list.
		int pCurrent = mViewDistrict.getCurrentItem();
		/** 名字 */
		mCurrentDistrictName = mDistrictDatas.get(pCurrent).getRegionName();
		/** 分区id */
		mCurrentDirectid = mDistrictDatas.get(pCurrent).getRegionId();
		
		if (!TextUtils.isEmpty(mCurrentDirectid)) {
			mAreaDatas = new ArrayList<Region>();
			mAreaDatas.add(new Region(mCurrentDirectid, "不限"));
			Region[] ss = {};
			mViewArea.setViewAdapter(new ArrayWheelAdapter<Region>(
					mContext, mAreaDatas.toArray(ss)));
			
			currentIndex = 1;
			// Index 0 is the "不限" district, which has no sub-areas to fetch, so the area wheel
			// keeps only its placeholder.
			if(pCurrent!=0){
				requestData(mCurrentDirectid);
			}
			
		} else {
			mAreaDatas = new ArrayList<Region>();
			mAreaDatas.add(new Region("","")); // 区域id
			Region[] ss = {};
			mViewDistrict.setViewAdapter(new ArrayWheelAdapter<Region>(
					mContext, mAreaDatas.toArray(ss)));
		}

	}

	private void updateCities() {
		

		mViewCity.setViewAdapter(new ArrayWheelAdapter<Region>(mContext, mCityDatas));

		mViewCity.setCurrentItem(0);
		updateAreas();
		updateSubAreas();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.completed:
			// With no area id yet, the first entry is taken: the "不限" placeholder, whose id is the
			// district id.
			if((mCurrentAreaid==null || mCurrentAreaid.trim().equals(""))&& mAreaDatas !=null && mAreaDatas.size()>0){
				mCurrentAreaid = mAreaDatas.get(0).getRegionId();
				mCurrentAreaName = mAreaDatas.get(0).getRegionName();
			}
			
			//如果大区选择 不限 则清空分区和区域
			if(mViewDistrict.getCurrentItem()==0){
				mCurrentDirectid = "";
				mCurrentDistrictName = "";
				mCurrentAreaid = "";
				mCurrentAreaName = "";
				
			}else if(mViewArea.getCurrentItem()==0){
				mCurrentAreaid = "";
				mCurrentAreaName = "";
			}

			
			
			areaSelectorCallBack.onAreaSelector(mCurrentAreaid, mCurrentDirectid, mCurrentCityid,
					mCurrentCityName, mCurrentDistrictName,
					mCurrentAreaName);
			dismiss();
			break;
		}

	}

	private void showSelectedResult() {
		toast("当前选中: " + mCurrentCityName + "," + mCurrentDistrictName + ","
				+ mCurrentAreaid);
	}

	/**
	 * 回调接口
	 * 
	 * 
	 */
	public interface OnAreaSelectDialogCallBack {
		/**
		 * Ids come first in the order area, district, city, followed by the names in the order
		 * city, district, area.
		 */
		public void onAreaSelector(String areaId,String directId,String cityId, String cityName,
				String districtName, String areaName);
	}
	
	private void requestDirData(String areaid) {
		// Offline, no request is made and the child wheel keeps its single placeholder.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("没有网络连接无法上传");
		} else {
			HttpUtils httpUtils = new HttpUtils();
			// 50-second timeout. The 1000 ms cache expiry lets a repeated request for the same id
			// within a second reuse the cached response.
			httpUtils.configTimeout(50 * 1000);
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",AppUtils.getAccessToken(mContext));
			requestParams.addQueryStringParameter("area_id", areaid);
			httpUtils.configCurrentHttpCacheExpiry(1000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.areapicker.example/api/sub_area", requestParams,
					new RequestCallBack<String>() {

						// Failures are ignored, leaving the district wheel with only its "不限"
						// entry.
						@Override
						public void onFailure(HttpException error, String msg) {
						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<String> json) {
							pullDirJson(json.result);
						}
					});

		}
	}
	private void requestData(String areaid) {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("没有网络连接无法上传");
		} else {
			// Captures the list this request belongs to, so onSuccess can tell whether it is still
			// current.
			final List<Region> targetAreaDatas = mAreaDatas;
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50 * 1000);
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",AppUtils.getAccessToken(mContext));
			requestParams.addQueryStringParameter("area_id", areaid);
			httpUtils.configCurrentHttpCacheExpiry(1000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.areapicker.example/api/sub_area", requestParams,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<String> json) {
							// Drops stale replies. Example: the user moves from district A to B,
							// and updateSubAreas creates a new list for B; A's late reply fails
							// this identity check instead of appending A's areas to B's list.
							if (targetAreaDatas == mAreaDatas) {
								pullJson(json.result);
							}
						}
					});

		}
	}
	
	private void pullDirJson(String jsonStr) {
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			// getString throws if code or message is absent; the catch below then leaves the wheel
			// unchanged.
			String state = oJson.getString("code");
			String message = oJson.getString("message");
			if("00".equals(AppUtils.interceptedStr(state))){
				
				JSONArray arrs = oJson.getJSONArray("data");
				// 遍历返回的每个分区
				for (int i = 0; i < arrs.length(); i++) {
					JSONObject obj = arrs.getJSONObject(i);
					Region info = new Region();
					info.setRegionId(obj.getString("area_id"));
					info.setRegionName(obj.getString("area_title"));
					// Appended after the "不限" seed, so fetched item i appears at wheel index i +
					// 1.
					mDistrictDatas.add(  info);
				}
				int index = 0;
				// A preset district id from the arguments is matched against the fetched list. If
				// it is absent, getDirIndex falls back to 0. mCurrentDirectid already follows the
				// wheel's "不限" here, so the preset is read from the arguments.
				String presetDirId = getArguments() != null ? getArguments().getString("directId") : null;
				if(presetDirId!=null && !presetDirId.equals("")){
					index = getDirIndex(presetDirId);
				}
				// Reached from updateAreas, the list already holds the seed, so this branch shows
				// the placeholder plus the fetched districts.
				if(mDistrictDatas.size()>0){
					Region[]   ss ={};
					ss = mDistrictDatas.toArray(new Region[mDistrictDatas.size()]);
					mViewDistrict.setViewAdapter(new ArrayWheelAdapter<Region>(mContext,  mDistrictDatas.toArray(ss)));
					mViewDistrict.setCurrentItem(index);
				}else{
					Region[]   ss ={new Region()};
					mViewDistrict.setViewAdapter(new ArrayWheelAdapter<>(mContext, ss));
				}
				
				// The wheel stays on the restored district, or on item 0 ("不限") without one;
				// updateSubAreas then fills the area wheel for it.
				mViewDistrict.setCurrentItem(index);
				// If the preset matched a real district (index above 0), this starts that
				// district's area request.
				updateSubAreas();
	
			}else if("-10000".equals(state)){
				Region[]   ss ={new Region()};
				mViewDistrict.setViewAdapter(new ArrayWheelAdapter<>(mContext, ss));
			}else{
				toast(message);
			}
		} catch (Exception e) {
			// Any parse failure only logs, leaving the wheel as updateAreas left it.
			e.printStackTrace();
		}

	}
	private void pullJson(String jsonStr) {
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String state = oJson.getString("code");
			String message = oJson.getString("message");
			if("00".equals(AppUtils.interceptedStr(state))){
				
				JSONArray arrs = oJson.getJSONArray("data");
				// 遍历返回的每个区域
				for (int i = 0; i < arrs.length(); i++) {
					JSONObject obj = arrs.getJSONObject(i);
					Region info = new Region();
					info.setRegionId(obj.getString("area_id"));
					info.setRegionName(obj.getString("area_title"));
					mAreaDatas.add(  info);
				}
				int index = 0;
				// mCurrentAreaid holds either the preset from the arguments or the last area
				// chosen on the wheel. With no match, getAreaIndex selects the "不限" slot.
				if(mCurrentAreaid!=null && !mCurrentAreaid.equals("")){
					index = getAreaIndex(mCurrentAreaid);
				}
				if(mAreaDatas.size()>0){
					Region[]   ss ={};
					ss = mAreaDatas.toArray(new Region[mAreaDatas.size()]);
					mViewArea.setViewAdapter(new ArrayWheelAdapter<Region>(mContext, 
							mAreaDatas.toArray(ss)));
					mViewArea.setCurrentItem(index);
				}else{
					Region[]   ss ={new Region()};
					mViewArea.setViewAdapter(new ArrayWheelAdapter<>(mContext, ss));
				}
				// Makes the area wheel visible once areas are loaded.
				mViewArea.setVisibility(View.VISIBLE);
	
			}else if("-10000".equals(state)){
				Region[]   ss ={new Region()};
				mViewArea.setViewAdapter(new ArrayWheelAdapter<>(mContext, ss));
			}else{
				toast(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
