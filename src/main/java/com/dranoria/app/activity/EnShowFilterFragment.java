/*
 * A dialog fragment that lets the user pick either an exhibition category or an area, chosen by
 * the "index" argument, and passes the choice to a static callback when the "completed" view is
 * tapped. With "1" it fetches the category tree, showing top-level categories in list01 and the
 * children of the clicked one in list02. With "2" it fetches the sub-areas of the stored city, and
 * clicking an area fetches that area's streets into list02. Network replies arrive in callbacks
 * that parse JSON into the list fields and rebuild adapters. The selection lives in childCategory,
 * area and mcityId, which onClick reads at the end.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.ChildCompanyCategoryAdapter;
import com.dranoria.app.adapter.EnCategoryAdapter;
import com.dranoria.app.adapter.EnShowAreaFilterAdapter;
import com.dranoria.app.adapter.EnShowStreetFilterAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.EnCategoryInfo;
import com.dranoria.app.entity.Region;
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
import org.json.JSONObject;

/**
 * 展览信息筛选类
 *
 */
public class EnShowFilterFragment extends DialogFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView list01;
	private ListView list02;
	/**
	 * Top-level categories for list01; position 0 is a synthetic "all" entry with id "0" added by
	 * pullJSON.
	 */
	private List<EnCategoryInfo> list;
	/**
	 * Children of the currently chosen top-level category, shown in list02.
	 */
	private List<EnCategoryInfo> list002;
	private EnCategoryAdapter adapter;
	private ChildCompanyCategoryAdapter cadapter;
	private EnShowAreaFilterAdapter areaAdapter;
	private EnShowStreetFilterAdapter streetAdapter;
	private TextView completed;
	private TextView title;// 设置标题
	private String mPendingToastText;
	private Context mContext;
	private Toast mToast;
	private FragmentManager fmgr;

	private List<Region> areaDatas;

	/**
	 * Preselected categories built from the "catid"/"catname" arguments and handed to each
	 * ChildCompanyCategoryAdapter.
	 */
	private List<EnCategoryInfo> selector;

	private List<Region> streetDatas;

	/**
	 * Id reported in area mode: starts as the stored city, then is replaced by the chosen area or
	 * street id.
	 */
	private String mcityId;

	private String mcityName;

	/**
	 * Id of the area clicked in list01; reused when the street list's placeholder row is chosen.
	 */
	String area;

	/**
	 * Static, so the most recent getInstance call sets the callback for every instance.
	 */
	private static OnEnCategorySelector mCategorySelector;

	/**
	 * Category reported on completion; set to the parent itself when a top-level row is clicked,
	 * then overwritten when a child row is clicked.
	 */
	private EnCategoryInfo childCategory;

	private EnCategoryInfo parentCategory;
	private RelativeLayout back;

	// 区域等级
	private int currentAreaLevel = 1;

	/**
	 * Splits the comma-separated "catid" and "catname" arguments pairwise into level-2 leaf
	 * entries appended to selector; for example "3,7" with "A,B" yields two entries. Adds nothing
	 * if ids are blank or the two counts differ. selector must already be assigned.
	 */
	private void initSelector() {
		String catid = getArguments().getString("catid");
		String catname = getArguments().getString("catname");
		if (catid == null || catid.trim().equals(""))
			return;

		String[] ids = catid.split(",");
		String[] names = catname.split(",");

		if (ids.length != names.length)
			return;

		for (int i = 0; i < ids.length; i++) {
			EnCategoryInfo info = new EnCategoryInfo();
			info.setCatid(ids[i]);
			info.setCatname(names[i]);
			info.setLevel("2");
			info.setHasChild(false);

			selector.add(info);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached context used by every request and toast; toast() defers its text while this is
		// null.
		mContext = getActivity();
		fmgr = getFragmentManager();
		setCancelable(true);
		setStyle(R.style.DialogStyle, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_en_show_filter,
				container, false);

		initViews(rootView);
		return rootView;
	}

	private void initViews(View rootView) {
		setViews(rootView);
		setListener();

		// "2" selects area mode and "1" category mode; any other value leaves both lists empty and
		// sends no request.
		String index = getArguments().getString("index");

		if ("2".equals(index)) { // 全城区域
			title.setText("区域筛选");

			// 获取当前城市
			mcityId = AppUtils.getSharedPreferences(mContext, "sp_city",
					"city_id");
			mcityName = AppUtils.getSharedPreferences(mContext, "sp_city",
					"city_name");

			areaDatas = new ArrayList<Region>();
			streetDatas = new ArrayList<Region>();
			if (list != null)
				list.clear();

			if (list002 != null)
				list002.clear();

			list02.setVisibility(View.GONE);
			currentAreaLevel = 1;
			// currentAreaLevel 1 tells the response callback to parse this reply as areas rather
			// than streets.
			requestData(mcityId);

		} else if ("1".equals(index)) { // 展览分类
			title.setText("分类筛选");
			// The request is sent before list and adapter are assigned; pullJSON relies on the
			// asynchronous reply arriving after this method has created them.
			requestCategoryData();

			list = new ArrayList<EnCategoryInfo>();
			list002 = new ArrayList<EnCategoryInfo>();

			adapter = new EnCategoryAdapter(mContext);
			adapter.setData(list);
			list01.setAdapter(adapter);

			selector = new ArrayList<EnCategoryInfo>();
			// Runs after selector is created, since initSelector appends to it.
			initSelector();
		}
	}

	private void setViews(View view) {
		completed = (TextView) view.findViewById(R.id.completed);
		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		title = (TextView) view.findViewById(R.id.title);
		list01 = (ListView) view.findViewById(R.id.list01);
		list02 = (ListView) view.findViewById(R.id.list02);
	}

	private void setListener() {
		completed.setOnClickListener(this);
		list01.setOnItemClickListener(this);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back pops the fragment manager's back stack rather than dismissing the dialog.
				fmgr.popBackStack();
			}
		});
	}

	/**
	 * Re-reads the stored city and resets every list, then requests categories for index "1" or
	 * areas for anything else; unlike initViews, it builds selector before either branch.
	 */
	private void setData() {
		mcityId = AppUtils.getSharedPreferences(mContext, "sp_city", "city_id");
		mcityName = AppUtils.getSharedPreferences(mContext, "sp_city",
				"city_name");

		areaDatas = new ArrayList<Region>();
		streetDatas = new ArrayList<Region>();

		list = new ArrayList<EnCategoryInfo>();
		list002 = new ArrayList<EnCategoryInfo>();
		selector = new ArrayList<EnCategoryInfo>();

		adapter = new EnCategoryAdapter(mContext);
		initSelector();

		if (getArguments().getString("index").equals("1")) {
			requestCategoryData();
		} else {
			requestData(mcityId);
		}
		adapter.setData(list);
		list01.setAdapter(adapter);
		list01.setOnItemClickListener(this);
	}

	public void setENData() {
	}

	/**
	 * When offline, only a toast is shown; otherwise it GETs the category tree with the
	 * access-token header and a 50000 ms timeout and hands the body to pullJSON. Failures are
	 * ignored, so the list stays empty.
	 */
	private void requestCategoryData() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);

			httpUtils.send(HttpRequest.HttpMethod.GET,
					"https://api.service.example/api/company/category",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							pullJSON(response.result);
						}
					});

		}
	}

	/**
	 * Expects an object with "code", "message" and "data"; success is a code that interceptedStr
	 * turns into "00". Builds list as an "all" row with id "0" followed by each category, and any
	 * category with a "children" array gets those children prefixed by its own "all" row, so two
	 * children become three entries. Other codes toast the message.
	 */
	private void pullJSON(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);

			String state = json.getString("code");
			String message = json.getString("message");
			if ("00".equals(AppUtils.interceptedStr(state))) {
				JSONArray array = json.getJSONArray("data");

				EnCategoryInfo object = new EnCategoryInfo();
				object.setCatid("0");
				object.setCatname("全部");
				object.setLevel("1");
				list.add(object);

				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					EnCategoryInfo info = new EnCategoryInfo();
					info.setCatid(obj.getString("cat_id"));
					info.setCatname(obj.getString("cat_title"));
					info.setLevel(obj.getString("level"));

					if (obj.has("children")) {
						List<EnCategoryInfo> tempList = new ArrayList<EnCategoryInfo>();
						JSONArray chobj = obj.getJSONArray("children");
						for (int j = 0; j < chobj.length(); j++) {
							JSONObject ch = chobj.getJSONObject(j);

							// The child "all" row is added inside the loop on j == 0, so an empty
							// children array yields an empty child list while hasChild is still
							// set to true.
							if (j == 0) {
								EnCategoryInfo ainfo = new EnCategoryInfo();
								ainfo.setCatid("0");
								ainfo.setCatname("全部");
								ainfo.setLevel("1");
								tempList.add(ainfo);
							}

							EnCategoryInfo cinfo = new EnCategoryInfo();
							cinfo.setCatid(ch.getString("cat_id"));
							cinfo.setCatname(ch.getString("cat_title"));
							cinfo.setLevel(ch.getString("level"));

							tempList.add(cinfo);
						}

						info.setHasChild(true);
						info.setChildList(tempList);

					} else {
						info.setHasChild(false);
					}

					list.add(info);
				}
				adapter.setData(list);

			} else {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			// Parse errors are only printed; entries appended before the error remain in list and
			// are still shown.
			e.printStackTrace();
		}

		// After parsing, list02 is preloaded from the first entry when that entry reports
		// children.
		adapter.notifyDataSetChanged();
		if (list.isEmpty())
			return;
		final EnCategoryInfo info = list.get(0);
		if (info.isHasChild()) {
			list002 = info.getChildList();
			cadapter = new ChildCompanyCategoryAdapter(mContext, selector,
					getArguments().getString("enshowlist"));
			cadapter.setData(list002);
			list02.setAdapter(cadapter);
			list02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					childCategory = info.getChildList().get(position);
					cadapter.setSelectItemPosition(position);
				}
			});
			cadapter.notifyDataSetChanged();
		}
	}

	/**
	 * Handles clicks on list01 in category mode; area mode replaces this listener in pullAreaJson.
	 * A top-level click makes that row both parent and child, so completing without a child click
	 * reports the parent. Row 0 hides list02; other rows show it and, if the row has children,
	 * rebuild the child adapter with a listener that updates childCategory.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		switch (parent.getId()) {
		case R.id.list01:
			 Log.v("city", getArguments().getString("city_id"));
			parentCategory = list.get(pos);
			childCategory = parentCategory;
			adapter.setSelectItemPosition(pos);

			adapter.notifyDataSetChanged();

			for (int i = 0; i < parent.getChildCount(); i++) {
				parent.getChildAt(i).findViewById(R.id.go);
			}

			if (pos == 0) {
				list02.setVisibility(View.GONE);
			} else {
				list02.setVisibility(View.VISIBLE);
				final EnCategoryInfo info = list.get(pos);
				if (info.isHasChild()) {
					list002 = info.getChildList();
					cadapter = new ChildCompanyCategoryAdapter(mContext,
							selector, getArguments().getString("enshowlist"));
					cadapter.setData(list002);
					list02.setAdapter(cadapter);
					list02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							cadapter.setSelectItemPosition(position);
							cadapter.notifyDataSetChanged();
							childCategory = info.getChildList().get(position);
						}
					});
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 请求获取区域数据
	 * 
	 * @param areaid
	 *            父节点id
	 */
	private void requestData(String areaid) {

		// One endpoint serves both levels; the callback chooses by currentAreaLevel whether the
		// reply fills list01 with areas or list02 with streets. Offline requests only toast, and
		// failures are ignored.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("没有网络连接");
		} else {
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));

			requestParams.addQueryStringParameter("area_id", areaid);
			// With a 1000 ms cache expiry, a repeated query for the same area reuses a cached
			// reply only within that second.
			httpUtils.configCurrentHttpCacheExpiry(1000);
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"https://api.service.example/api/sub_area", requestParams,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException e, String s) {

						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// currentAreaLevel becomes 2 on the first real area click and is only
							// set back to 1 in initViews, so later replies are parsed as streets.
							if (currentAreaLevel == 1) {
								pullAreaJson(responseInfo.result);
							} else {
								pullJson(responseInfo.result);
							}
						}
					});

		}
	}

	/**
	 * Appends an "unlimited" row with id "0" and then each area to areaDatas, and replaces
	 * list01's adapter and click listener. A code other than "00" is ignored without a toast, and
	 * parse errors are only printed.
	 */
	private void pullAreaJson(String jsonStr) {

		try {
			JSONObject oJson = new JSONObject(jsonStr);

			String state = oJson.getString("code");
			oJson.getString("message");
			if ("00".equals(AppUtils.interceptedStr(state))) {
				JSONArray arrs = oJson.getJSONArray("data");

				Region all = new Region();
				all.setRegionId("0");
				all.setRegionName("不限");
				areaDatas.add(all);

				for (int i = 0; i < arrs.length(); i++) {
					JSONObject obj = arrs.getJSONObject(i);
					Region info = new Region();
					info.setRegionId(obj.getString("area_id"));
					info.setRegionName(obj.getString("area_title"));
					areaDatas.add(info);
				}

				areaAdapter = new EnShowAreaFilterAdapter(mContext);

				areaAdapter.setData(areaDatas);

				list01.setAdapter(areaAdapter);
				list01.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						areaAdapter.setSelectItemPosition(position);
						areaAdapter.notifyDataSetChanged();

						// Id "0" clears the streets and hides list02; any other id becomes mcityId
						// and triggers a street request for that area.
						area = areaDatas.get(position).getRegionId();

						if ("0".equals(area)) {
							list02.setVisibility(View.GONE);
							streetDatas.clear();
							// "Unlimited" falls back to the "city_ids" argument, or to the "sp_city"
							// preference read in initViews when the caller gives none.
							mcityId = getArguments().getString("city_ids", AppUtils.getSharedPreferences(mContext, "sp_city", "city_id"));
							Log.e("test", "test" + mcityId);
						} else {
							list02.setVisibility(View.VISIBLE);
							mcityId = area;

							currentAreaLevel = 2;
							requestData(area);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void pullJson(String jsonStr) {
		// Clearing first makes each area click replace the street list instead of extending it.
		if (streetDatas != null && streetDatas.size() > 0) {
			streetDatas.clear();
		}

		try {
			JSONObject oJson = new JSONObject(jsonStr);

			String state = oJson.getString("code");
			String message = oJson.getString("message");

			if ("00".equals(AppUtils.interceptedStr(state))) {
				JSONArray arrs = oJson.getJSONArray("data");
				Region infoAll = new Region();
				infoAll.setRegionId("0");
				infoAll.setRegionName("不限");
				streetDatas.add(infoAll);

				for (int i = 0; i < arrs.length(); i++) {
					JSONObject obj = arrs.getJSONObject(i);
					Region info = new Region();
					info.setRegionId(obj.getString("area_id"));
					info.setRegionName(obj.getString("area_title"));
					streetDatas.add(info);
				}

				streetAdapter = new EnShowStreetFilterAdapter(mContext);

				streetAdapter.setData(streetDatas);

				list02.setAdapter(streetAdapter);
				list02.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						streetAdapter.setSelectItemPosition(position);
						streetAdapter.notifyDataSetChanged();

						// The placeholder street reverts mcityId to the chosen area while leaving
						// mcityName unchanged; a real street sets both from that street.
						if ("0".equals(streetDatas.get(position).getRegionId())) {
							mcityId = area;
						} else {
							mcityId = streetDatas.get(position).getRegionId();
							mcityName = streetDatas.get(position)
									.getRegionName();
						}
						Log.v("city02", mcityId);
					}
				});

			} else {
				toast(message);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stores only "catid" and "catname"; "index", "city_id", "city_ids" and "enshowlist" are read
	 * from the same arguments elsewhere but are not set here. The callback is written to the
	 * static field.
	 */
	public static EnShowFilterFragment getInstance(String catid,
			String catname, OnEnCategorySelector categorySelector) {

		EnShowFilterFragment fragment = new EnShowFilterFragment();
		Bundle data = new Bundle();
		data.putString("catid", catid);
		data.putString("catname", catname);
		fragment.setArguments(data);

		mCategorySelector = categorySelector;

		return fragment;
	}

	public interface OnEnCategorySelector {
		void selectALL(EnCategoryInfo categoryInfo, String cityId);
	}

	/**
	 * Reuses one Toast so rapid messages replace each other; before mContext is set, the text is
	 * kept in mPendingToastText for onAttach.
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
		// Shows deferred text once with a long duration, then clears it so it does not repeat on
		// the next attach.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG)
					.show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}

	/**
	 * In category mode reports childCategory with the "city_id" argument; in area mode reports
	 * childCategory with the selected mcityId. childCategory is null if no category row was
	 * clicked. Dismisses after either branch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.completed:
			String index = getArguments().getString("index");
			if (index.equals("1")) {
				mCategorySelector.selectALL(childCategory, getArguments()
						.getString("city_id"));
			} else if (index.equals("2")) {
				mCategorySelector.selectALL(childCategory, mcityId);
				Log.e("test", "test" + mcityId);
			}
			dismiss();
			break;
		default:
			break;
		}

	}
}
