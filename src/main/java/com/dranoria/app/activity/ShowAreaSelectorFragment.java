/*
 * Shows a dialog with four linked wheels for province, city, district and sub-area. The first
 * three levels are read from DBManager, and the sub-area list is fetched over HTTP for the
 * selected district. Turning a wheel rebuilds every level below it through the chain updateCities
 * → updateAreas → updateSubAreas, which rewrites the shared mCurrent* name and id fields. Every
 * wheel change reports those fields through the static callback, and the completed button reports
 * them once more and then dismisses. Names passed as arguments preselect rows by matching on
 * region name.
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

/**
 * 城市选择框
 */
@SuppressLint("NewApi")
public class ShowAreaSelectorFragment extends DialogFragment implements
		View.OnClickListener, OnWheelChangedListener {
	/**
	 * Created in onCreate and used as the only source of the province, city and district arrays.
	 */
	private DBManager dbm;
	
	/**
	 * Set to the hosting activity in onCreate; while it is null, toast() defers its text instead
	 * of showing it.
	 */
	private Context mContext;
	
	private TextView completed;
	/** 选择省份 */
	private WheelView mViewProvince;
	/** 选择城市 */
	private WheelView mViewCity;
	/** 选择区县 */
	private WheelView mViewDistrict;
	/** 选择区域 */
	private WheelView mViewArea;
	/** 当前名称*/
	private String mCurrentProviceName = "";
	private String mCurrentCityName = "";
	private String mCurrentDistrictName = "";
	private String mCurrentAreaName = "";
	/** 当前id*/
	private String mCurrentAreaid = "";
	/**
	 * These ids, like the names above, follow the row each wheel currently shows; they are empty
	 * strings when no row carries an id.
	 */
	private String mCurrentProvid = "";
	private String mCurrentCityid = "";
	private String mCurrentDirectid = "";
	/** 所有省*/
	private Region[] mProvinceDatas;
	/** 当前省下的市*/
	private Region[] mCityDatas;
	/** 当前市下的区*/
	private Region[] mDistrictDatas;
	/** 当前区下的商圈*/
	private List<Region> mAreaDatas = new ArrayList<Region>();

	private Toast mToast;
	/**
	 * Holds text that toast() could not show because no context was available; onAttach shows it
	 * once and then clears it.
	 */
	private String mPendingToastText;
	
	/**
	 * The field is static, so every instance shares it, and the most recent getInstance call
	 * decides which callback receives results.
	 */
	private static OnAreaSelectDialogCallBack areaSelectorCallBack;
	
	/**
	 * One Toast is reused, so a new message replaces the text of the current one instead of
	 * queueing behind it.
	 */
	public void toast(String str) {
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

	@Override
	public void onAttach(Activity activity) {
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG)
					.show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}

	/**
	 * 
	 * 回调
	 * 
	 */
	public interface OnAreaSelectDialogCallBack {
		void onAreaSelector(String areaid, String directid, String cityId, String provid, String provName,
							String cityName, String directName, String areaName);
	}
	
	/**
	 * Only the four names go into the arguments, and they drive the initial row selection; the ids
	 * are recomputed from the wheels in setUpData.
	 */
	public static ShowAreaSelectorFragment getInstance(String titile, String provName, String cityName, String directName, String areaName, OnAreaSelectDialogCallBack callBack) {
		areaSelectorCallBack = callBack;
		ShowAreaSelectorFragment mThis = new ShowAreaSelectorFragment();
		Bundle mB = new Bundle();
		mB.putString("provName", provName);
		mB.putString("cityName", cityName);
		mB.putString("directName", directName);
		mB.putString("areaName", areaName);
		mThis.setArguments(mB);
		return mThis;
	}
	
	/**
	 * No arguments are set, so initViews skips the argument block and each wheel starts at its
	 * first row.
	 */
	public static ShowAreaSelectorFragment getInstance(String titile, OnAreaSelectDialogCallBack callBack) {
		areaSelectorCallBack = callBack;
		ShowAreaSelectorFragment mThis = new ShowAreaSelectorFragment();
		return mThis;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context has to be set here because onCreateView and the DBManager both use it.
		mContext = getActivity();
		dbm = new DBManager(mContext); 
		setCancelable(true);
		setStyle(R.style.DialogStyle, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_area_selector, container, false);
		initViews(view);
		return view;
	}
	
	/**
	 * 初始化控件
	 * 
	 * @param view
	 */
	private void initViews(View view) {
		if (getArguments() != null) {
			mCurrentProvid = getArguments().getString("provid");
			mCurrentCityid = getArguments().getString("cityId");
			mCurrentDirectid = getArguments().getString("directId");
			mCurrentAreaid = getArguments().getString("areaId");
			mCurrentProviceName = getArguments().getString("provName");
			mCurrentCityName = getArguments().getString("cityName");
			mCurrentDistrictName = getArguments().getString("directName");
			mCurrentAreaName = getArguments().getString("areaName");
		}
	    // setUpViews must run first, because the listener and data steps dereference the wheel
	    // fields it assigns.
	    setUpViews(view);
        setUpListener();
	    setUpData();
	}

	private void setUpViews(View view) {
		completed = (TextView)view.findViewById(R.id.completed);
		mViewProvince = (WheelView) view.findViewById(R.id.id_province);
		mViewCity = (WheelView) view.findViewById(R.id.id_city);
		mViewDistrict = (WheelView) view.findViewById(R.id.id_district);
		mViewArea = (WheelView) view.findViewById(R.id.id_area);
		completed.setOnClickListener(this);
	}

	private void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
		// 添加change事件
		mViewArea.addChangingListener(this);
	}
	
	/**
	 * Linear search by name that falls back to 0 when nothing matches; for example, a saved
	 * province that is missing from the table selects the first row. Callers pass a name only
	 * after checking that it is not empty.
	 */
	private int getProIndex(String province) {
		int index = 0;
		for (int i = 0; i < mProvinceDatas.length; i++) {
			Region ss = mProvinceDatas[i];
			if (province.equals(ss.getRegionName())) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	private int getCityIndex(String city) {
		int index = 0;
		for (int i = 0; i < mCityDatas.length; i++) {
			Region ss = mCityDatas[i];
			if (city.equals(ss.getRegionName())) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	private int getDirIndex(String dir) {
		int index = 0;
		for (int i = 0; i < mDistrictDatas.length; i++) {
			Region ss = mDistrictDatas[i];
			if (dir.equals(ss.getRegionName())) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	private int getAreaIndex(String area) {
		int index = 0;
		for (int i = 0; i < mAreaDatas.size(); i++) {
			Region ss = mAreaDatas.get(i);
			if (area.equals(ss.getRegionName())) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 初始化数据
	 */
	private void setUpData() {
		// updateCities indexes this array, so the database must return at least one province.
		mProvinceDatas = dbm.getProviceDatas();
		mViewProvince.setViewAdapter(new ArrayWheelAdapter<Region>(mContext, mProvinceDatas));
		// 设置可见条目数量
		mViewProvince.setVisibleItems(14);
		mViewCity.setVisibleItems(14);
		mViewDistrict.setVisibleItems(14);
		mViewArea.setVisibleItems(14);
		//默认选中
		if (!TextUtils.isEmpty(mCurrentProviceName)) {
			int index = getProIndex(mCurrentProviceName);
			mViewProvince.setCurrentItem(index);
		}
		// updateCities already cascades through updateAreas and updateSubAreas, so these two calls
		// run the same chain again for the current selection.
		updateCities();
		updateAreas();
		updateSubAreas();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A higher wheel rebuilds the levels below it, while the sub-area wheel only copies the
		// row at newValue into the current area fields.
		if (wheel == mViewProvince) {
			updateCities();
		} else if (wheel == mViewCity) {
			updateAreas();
		} else if (wheel == mViewDistrict) {
			updateSubAreas();
		} else if (wheel == mViewArea) {
			// mAreaDatas can be null here after the "-10000" branch of pullJson.
			if(mAreaDatas!=null && mAreaDatas.size()>0){
				mCurrentAreaName=mAreaDatas.get(newValue).getRegionName();
				mCurrentAreaid=mAreaDatas.get(newValue).getRegionId();
			}
		}
 
		areaSelectorCallBack.onAreaSelector(mCurrentAreaid, mCurrentDirectid, mCurrentCityid, mCurrentProvid, mCurrentProviceName, mCurrentCityName, mCurrentDistrictName, mCurrentAreaName);
	}

	/**
	 * 改变类别时，调用
	 */
	private void updateAreas() {
		// 市下标
		int pCurrent = mViewCity.getCurrentItem();
		// mCityDatas holds either the database rows or the single empty Region placeholder set by
		// updateCities.
		mCurrentCityName = mCityDatas[pCurrent].getRegionName();
		mCurrentCityid=mCityDatas[pCurrent].getRegionId();
		// With an empty city id the district array is not reloaded, so the wheel keeps the
		// previous districts or the placeholder.
		if (!TextUtils.isEmpty(mCurrentCityid)) {
			mDistrictDatas = dbm.getDirectDatas(mCurrentCityid);
		}
		int index = 0;
		// Restores the district by name in the new list; a name that is absent there, such as one
		// from another city, gives row 0.
		if(mCurrentDistrictName!=null&&!mCurrentDistrictName.equals("")){
			index=getDirIndex(mCurrentDistrictName);	 
		}
		mViewDistrict.setViewAdapter(new ArrayWheelAdapter<Region>(mContext, mDistrictDatas));
		mViewDistrict.setCurrentItem(index);
		updateSubAreas();
	}

	/**
	 * 改变类别时，调用
	 */
	private void updateSubAreas() {
		int pCurrent = mViewDistrict.getCurrentItem();
		// The previous id is kept so that a change of district can be detected; for example,
		// moving from "A" to "B" clears the area name and id, so a sub-area from the old district
		// is not kept.
		String prevDirectid = mCurrentDirectid;
		mCurrentDistrictName = mDistrictDatas[pCurrent].getRegionName();
		mCurrentDirectid = mDistrictDatas[pCurrent].getRegionId();
		if (prevDirectid != null && !prevDirectid.equals(mCurrentDirectid)) {
			mCurrentAreaid = "";
			mCurrentAreaName = "";
		}
		// Both branches reset the sub-area wheel to a single "不限" row that carries the district
		// id, so index 0 is always that row; the network fetch happens only when the id is
		// non-empty.
		if (!TextUtils.isEmpty(mCurrentDirectid)) {
			mAreaDatas = new ArrayList<Region>();
			mAreaDatas.add(new Region(mCurrentDirectid, "不限"));
			Region[] ss = mAreaDatas.toArray(new Region[mAreaDatas.size()]);
			mViewArea.setViewAdapter(new ArrayWheelAdapter<Region>(mContext, mAreaDatas.toArray(ss)));
			requestData(mCurrentDirectid);
		}else{
			mAreaDatas = new ArrayList<Region>();
			mAreaDatas.add(new Region(mCurrentDirectid, "不限"));
			Region[] ss = mAreaDatas.toArray(new Region[mAreaDatas.size()]);
			mViewArea.setViewAdapter(new ArrayWheelAdapter<Region>(mContext, mAreaDatas.toArray(ss)));
		}
	}

	/**
	 * 改变类别时，调用
	 */
	private void updateCities() {
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent].getRegionName();
		mCurrentProvid=mProvinceDatas[pCurrent].getRegionId();
		mCityDatas = dbm.getCityDatas(mCurrentProvid);
		// With no cities, every lower level gets one empty Region and all lower selections are
		// cleared, so the wheels still have a row 0 to index.
		if(mCityDatas == null) {
			mCityDatas = new Region[]{new Region()};
			mDistrictDatas = new Region[]{new Region()};
			mCurrentCityName = "";
			mCurrentCityid = "";
			mCurrentDistrictName = "";
			mCurrentDirectid = "";
			mCurrentAreaid = "";
			mCurrentAreaName = "";
		}
		mViewCity.setViewAdapter(new ArrayWheelAdapter<Region>(mContext,
				mCityDatas));
		// Restores the city by name and falls back to row 0 when the name does not match.
		if (!TextUtils.isEmpty(mCurrentCityName)) {
			int index = getCityIndex(mCurrentCityName);
			mViewCity.setCurrentItem(index); 
		} 
		updateAreas();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.completed:
			// First, an empty area id takes row 0's values. Then, if the wheel is on row 0, the
			// area is cleared, so choosing "不限" reports empty area fields. For example, the wheel
			// on row 2 with an id set by onChanged keeps that id.
			if((mCurrentAreaid==null||mCurrentAreaid.trim().equals("")) && mAreaDatas!=null && mAreaDatas.size()>0){
				mCurrentAreaid=mAreaDatas.get(0).getRegionId();
				mCurrentAreaName=mAreaDatas.get(0).getRegionName();
			}
			if(mViewArea.getCurrentItem()==0){
				mCurrentAreaid="";
				mCurrentAreaName="";
			}
			areaSelectorCallBack.onAreaSelector(mCurrentAreaid, mCurrentDirectid, mCurrentCityid, mCurrentProvid, mCurrentProviceName, mCurrentCityName, mCurrentDistrictName, mCurrentAreaName);
			dismiss();
			break;
		default:
			break;
		}
	}

	private void showSelectedResult() {
		toast("当前选中:" + mCurrentProviceName + "," + mCurrentCityName + ","
				+ mCurrentDistrictName + "," + mCurrentAreaid);
	}

	/**
	 * 请求区县下的商圈
	 * 
	 * @param areaid 区县id
	 */
	private void requestData(final String areaid) {
		// Without a network connection the sub-area wheel keeps only the "不限" placeholder.
		int netState = Utils.getNetState(mContext);
		if (netState == Constants.NO_NETWORK) {
			toast("没有网络连接无法上传");
		} else {
			HttpUtils httpUtils = new HttpUtils();
			// The timeout is 50000 ms.
			httpUtils.configTimeout(50000);
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			requestParams.addQueryStringParameter("area_id", areaid);
			// 缓存有效期1秒
			httpUtils.configCurrentHttpCacheExpiry(1000);
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"https://api.shop-host.example/api/sub_area", requestParams,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException httpException, String arg1) {
						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							// A reply is applied only if its district is still selected; for
							// example, if the user moves from district A to B before A answers,
							// the reply for A is dropped.
							if (areaid.equals(mCurrentDirectid)) {
								pullJson(response.result);
							}
						}
					});

		}
	}

	/**
	 * 解析商圈城市
	 * 
	 * @param jsonStr
	 */
	private void pullJson(String jsonStr) {
		try {
			// The code field is normalised with AppUtils.interceptedStr before the "00"
			// comparison, and the message field is read but not used.
			JSONObject oJson = new JSONObject(jsonStr);
			String state = oJson.getString("code");
			oJson.getString("message");
			if ("00".equals(AppUtils.interceptedStr(state))) {
				JSONArray arrs = oJson.getJSONArray("data");
				// The list is rebuilt with the "不限" row first, so fetched entries start at index
				// 1, matching the onClick rule for row 0.
				if (mAreaDatas != null && mAreaDatas.size() > 0) {
					mAreaDatas.clear();
					mAreaDatas = new ArrayList<Region>();
					mAreaDatas.add(new Region(mCurrentDirectid, "不限"));
				}
				for (int i = 0; i < arrs.length(); i++) {
					JSONObject oDatas = arrs.getJSONObject(i);
					Region md = new Region();
					// Each data entry supplies its id from "area_id" and its name from
					// "area_title".
					md.setRegionId(oDatas.getString("area_id"));
					md.setRegionName(oDatas.getString("area_title"));
					mAreaDatas.add(md);
				}
				// Reselects the saved sub-area by name, or row 0 when it is absent.
				int index = 0;
				if(mCurrentAreaName!=null&&!mCurrentAreaName.equals("")){
					index=getAreaIndex(mCurrentAreaName);
				}
				if (mAreaDatas.size() > 0) {
					Region[] ss = mAreaDatas.toArray(new Region[mAreaDatas
							.size()]);
					mViewArea
							.setViewAdapter(new ArrayWheelAdapter<Region>(mContext,
									mAreaDatas.toArray(ss)));
					mViewArea.setCurrentItem(index);
				} else {
					Region[] mkDatas2 = new Region[] { new Region() };
					mViewArea.setViewAdapter(new ArrayWheelAdapter<Region>(
							mContext, mkDatas2));
				}
			} else if("-10000".equals(state)){
				// This branch clears the area selection and nulls mAreaDatas; onChanged and
				// onClick both check for null before reading the list.
				mCurrentAreaid="";
				mCurrentAreaName="";
				Region[] mkDatas2 = new Region[] { new Region() };
				mAreaDatas = null;
				mViewArea.setViewAdapter(new ArrayWheelAdapter<Region>(mContext, mkDatas2));
			}

		} catch (Exception e) {
			// On any parse error the wheel keeps whatever it already showed.
			e.printStackTrace();
		}
	}
}
