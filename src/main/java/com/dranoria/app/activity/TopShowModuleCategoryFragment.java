/*
 * Shows a module filter dialog with three columns. list01 lists filter names. Tapping one fills
 * list02, and usually list03, with that filter's choices. Category choices come from the
 * module-detail request and then the category-property request, location choices come from a
 * sub-area request in two levels, and vehicle, accessory, supply and equipment choices are read
 * through DBManager. Each tap writes the current choice into fields such as mCateId or mRegionId.
 * The completed button copies those fields into the selector map, hands it to the
 * OnCategorySelector given to getInstance, and dismisses the dialog.
 */
package com.dranoria.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.ChildModuleCategoryAdapter;
import com.dranoria.app.adapter.EnShowAreaFilterAdapter;
import com.dranoria.app.adapter.EnShowStreetFilterAdapter;
import com.dranoria.app.adapter.ModuleNameListAdapter;
import com.dranoria.app.adapter.ModulePropertyListAdapter;
import com.dranoria.app.adapter.TopModuleCategoryListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.db.DBManager;
import com.dranoria.app.entity.CategoryInfo;
import com.dranoria.app.entity.PropertyInfo;
import com.dranoria.app.entity.Region;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class TopShowModuleCategoryFragment extends DialogFragment implements
		OnClickListener, OnItemClickListener {
	/** Id **/
	public static final String KEY_01 = "category";//分类id
	public static final String KEY_02 = "location";//位置id
	public static final String KEY_03 = "auto";//车型
	public static final String KEY_04 = "accessory";//配件
	public static final String KEY_05 = "thing";//用品
	public static final String KEY_06 = "equipment";//设备
	public static final String KEY_07 = "cateName";//品类名

	/**
	 * Each VALUE_ label is both the text shown in list01 and the case label that onItemClick
	 * switches on, so the list text and the switch stay tied to these constants.
	 */
	private static final String VALUE_01 = "分类";
	private static final String VALUE_02 = "所在位置";
	private static final String VALUE_03 = "车型类别";
	private static final String VALUE_04 = "配件类别";
	private static final String VALUE_05 = "用品类别";
	private static final String VALUE_06 = "设备类别";

	/**
	 * list01 holds the filter names, list02 the first level and list03 the second level. Every
	 * filter reuses list02 and list03, replacing their adapter and click listener each time it is
	 * opened.
	 */
	private ListView list01, list02, list03;
	private String mPendingToastText;
	private ProgressDialog dialog;
	private Toast mToast;
	/**
	 * This field is static, so it is shared by every instance, and each getInstance call
	 * overwrites it with its own listener.
	 */
	private static OnCategorySelector mCategorySelector;

	/**
	 * Set to 1 while districts are loaded into list02 and to 2 while streets are loaded into
	 * list03. pullLocJSON picks its target list from this value.
	 */
	private int currentLocLevel = 1;
	private ModuleNameListAdapter namesAdapter;// 筛选条件列表
	private TopModuleCategoryListAdapter firstCatAdapter;
	private ChildModuleCategoryAdapter secondCatAdapter;
	private EnShowAreaFilterAdapter areaAdapter;
	private EnShowStreetFilterAdapter streetAdapter;
	/**
	 * firstList backs namesAdapter. It always begins with VALUE_01 and VALUE_02, and
	 * pullSubCatJSON appends the other labels.
	 */
	private List<String> firstList;
	private List<CategoryInfo> categorySecondlist;
	private List<CategoryInfo> categoryFirstlist;
	private List<Region> areaList;
	private List<Region> streetList;

	private Context mContext;
	private DBManager dbm;
	private TextView completed, title;

	private ModulePropertyListAdapter firstProAdapter;
	private ModulePropertyListAdapter secondProAdapter;
	private List<PropertyInfo> pFirstList;
	private List<PropertyInfo> pSecondList;

	/**
	 * Created in setUpData and filled only when completed is clicked. The same map object is also
	 * handed to ChildModuleCategoryAdapter.
	 */
	private Map<String,String> selector;

	// 筛选条件
	private String[] keys = { KEY_01, KEY_02, KEY_03, KEY_04, KEY_05, KEY_06 };
	private String[] values = { VALUE_01, VALUE_02, VALUE_03, VALUE_04,
			VALUE_05, VALUE_06 };
	/**
	 * mRegionId stays empty until the location filter is opened. The other ids use "0" to mean
	 * nothing chosen, and onClick sends them as they are.
	 */
	private String mRegionId = "";
	private String mCateId = "0";
	private String mAutoId = "0";
	private String mAccessoryId = "0";
	private String mThingId = "0";
	private String mEquipmentId = "0";
	private String cateName = "";

	/**
	 * The ids and the name travel in the arguments Bundle, which the lifecycle methods read later.
	 * The listener is stored in the static field, because it is not put in the Bundle.
	 */
	public static TopShowModuleCategoryFragment getInstance(String moduleid,
			String cateId, String catename, OnCategorySelector categorySelector) {
		TopShowModuleCategoryFragment f = new TopShowModuleCategoryFragment();
		Bundle data = new Bundle();
		data.putString("moduleid", moduleid);
		data.putString("catid", cateId);
		data.putString("catname", catename);
		f.setArguments(data);
		mCategorySelector = categorySelector;
		return f;
	}

	/**
	 * Receives a single map holding KEY_01 to KEY_07, called once when completed is clicked.
	 */
	public interface OnCategorySelector {
		public void OnCategorySelector(Map<String, String> selector);
	}

	@SuppressWarnings("ResourceType")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is taken here and used by DBManager, the adapters, toast and the progress
		// dialog for the rest of the fragment's life.
		mContext = this.getActivity();
		dbm = new DBManager(mContext);
		setCancelable(true);
		// Applies the dialog style and a light theme without a title bar before the view is
		// created.
		setStyle(R.style.DialogStyle, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_module_category_selector,
				container, false);
		initViews(v);
		return v;
	}

	/**
	 * The order matters. setUpViews assigns the view fields that setUpListener and setUpData use,
	 * and setUpData starts the first category request.
	 */
	private void initViews(View v) {
		setUpViews(v);
		setUpListener();
		setUpData();
	}

	private void setUpViews(View parent) {
		completed = (TextView) parent.findViewById(R.id.completed);
		title = (TextView) parent.findViewById(R.id.title);
		list01 = (ListView) parent.findViewById(R.id.list01);
		list02 = (ListView) parent.findViewById(R.id.list02);
		list03 = (ListView) parent.findViewById(R.id.list03);
		completed.setOnClickListener(this);
	}

	private void setUpListener() {
		list01.setOnItemClickListener(this);
		// Both side lists start hidden. They are shown only once a filter or a network response
		// fills them.
		list02.setVisibility(View.GONE);
		list03.setVisibility(View.GONE);
	}

	private void setUpData() {
		// initSelector needs title and list01, which setUpViews assigned earlier.
		initSelector();

		// The list is created before the request so pullJSON can fill it. The empty adapter put on
		// list02 here is replaced once the response arrives.
		categoryFirstlist = new ArrayList<CategoryInfo>();
		selector = new HashMap<String,String>();
		firstCatAdapter = new TopModuleCategoryListAdapter(mContext);
		firstCatAdapter.setData(categoryFirstlist);
		list02.setAdapter(firstCatAdapter);

		// 获取分类信息----网络请求
		requestCategoryData();
	}

	private void initSelector() {
		// The moduleid argument must be present, since a switch on a null String throws
		// NullPointerException. Any id not listed falls to the default title.
		String moduleid = getArguments().getString("moduleid");
		switch (moduleid) {
		case "112":// 服务
			title.setText("服务");
			break;
		case "113":// 优惠促销
			title.setText("优惠促销");
			break;
		case "8":// 采购
			title.setText("采购");
			break;
		case "16":// 招商
			title.setText("招商");
			break;
		case "11":// 合作
			title.setText("合作");
			break;
		case "115":// 展会信息
			title.setText("展会信息");
			break;
		case "116":// 车企动态
			title.setText("车企动态");
			break;
		case "15":// 汽车消费
			title.setText("汽车消费");
			break;
		case "17":// 二手车
			title.setText("二手车");
			break;
		case "18":// 二手
			title.setText("二手");
			break;
		default:
			title.setText("其他");
			break;
		}

		// Rebuilt with only the category and location labels. The other labels appear after a
		// subcategory response.
		firstList = new ArrayList<String>();
		firstList.add(values[0]);
		firstList.add(values[1]);
		namesAdapter = new ModuleNameListAdapter(mContext, firstList);
		list01.setAdapter(namesAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.completed:
			// "0" means no category was chosen in the dialog, so the catid argument is sent
			// instead. For example, if the user opens the dialog and clicks completed at once,
			// KEY_01 carries the catid argument.
			if (mCateId.equals("0")) {
				selector.put(keys[0], getArguments().getString("catid"));
			}else{
				selector.put(keys[0], mCateId);
			}
			selector.put(keys[1], mRegionId);
			selector.put(keys[2], mAutoId);
			selector.put(keys[3], mAccessoryId);
			selector.put(keys[4], mThingId);
			selector.put(keys[5], mEquipmentId);
			// An empty cateName likewise falls back to the catname argument, so KEY_07 always
			// carries a name from one source or the other.
			if (cateName.equals("")) {
				selector.put(KEY_07, getArguments().getString("catname"));
			}else{
				selector.put(KEY_07, cateName);
			}
			// The listener is called before dismiss. It must have been set to non-null through
			// getInstance.
			mCategorySelector.OnCategorySelector(selector);
			this.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int pos,
			long id) {
		switch (parent.getId()) {
		case R.id.list01:
			// Tapping any filter name first hides both side lists, and the chosen case shows them
			// again as needed.
			list03.setVisibility(View.GONE);
			list02.setVisibility(View.GONE);
			// 显示相应的箭头图标
			for (int j = 0; j < parent.getCount(); j++) {
				View v1 = parent.getChildAt(j);
				View tag = v1.findViewById(R.id.go);
				if (tag == null) {
					continue;
				}
				if (pos == j) {
					tag.setVisibility(View.VISIBLE);
				} else {
					tag.setVisibility(View.GONE);
				}
			}

			// The case is chosen by the label text, so the order in which pullSubCatJSON appended
			// the labels does not matter.
			String name = firstList.get(pos);
			switch (name) {
			case VALUE_02://位置
				// Location always restarts at the city saved under sp_city, at level 1. mRegionId
				// is set to the city id right away, so completed sends the city even if no area is
				// tapped.
				areaList = new ArrayList<Region>();
				streetList = new ArrayList<Region>();
				String regionId = AppUtils.getSharedPreferences(mContext,
						"sp_city", "city_id");
				String regionName = AppUtils.getSharedPreferences(mContext,
						"sp_city", "city_name");
				mRegionId = regionId;
				currentLocLevel = 1;
				Region region = new Region(regionId, regionName);
				requestLocData(region);
				break;
			// list02 gets a leading entry with id "0" followed by the top-level accessories under
			// parent "0". Row 0 resets mAccessoryId to "0" and hides list03. Any other row loads
			// that row's children into list03.
			case VALUE_04:// 配件类别
				pFirstList = new ArrayList<PropertyInfo>();
				pFirstList.add(new PropertyInfo("0", "全部", "0"));
				pFirstList.addAll(dbm.getAccessoryList("0"));
				firstProAdapter = new ModulePropertyListAdapter(mContext);
				firstProAdapter.setData(pFirstList);
				list02.setAdapter(firstProAdapter);
				list02.setVisibility(View.VISIBLE);
				list02.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						list03.setVisibility(arg2 > 0 ? View.VISIBLE : View.GONE);
						firstProAdapter.setSelectItemPosition(arg2);
						firstProAdapter.notifyDataSetChanged();
						if (arg2 <= 0) {
							mAccessoryId = "0";
						}
						if (arg2 > 0) {
							PropertyInfo info = pFirstList.get(arg2);
							pSecondList = new ArrayList<PropertyInfo>();
							// The leading entry of list03 carries the parent's prop_id, so
							// choosing it keeps the whole parent selected.
							PropertyInfo item = new PropertyInfo();
							item.setProp_name("全部");
							item.setProp_id(info.getProp_id());
							pSecondList.add(item);
							pSecondList.addAll(dbm.getAccessoryList(info
									.getProp_id()));
							secondProAdapter = new ModulePropertyListAdapter(
									mContext);
							secondProAdapter.setData(pSecondList);
							list03.setAdapter(secondProAdapter);
							// The parent id is stored as soon as a parent row is tapped. For
							// example, tapping a row whose prop_id is "35" leaves mAccessoryId at
							// "35" until a child in list03 is tapped.
							mAccessoryId = item.getProp_id();
							list03.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int pos2, long arg3) {
									secondProAdapter.setSelectItemPosition(pos2);
									secondProAdapter.notifyDataSetChanged();
									PropertyInfo minfo = pSecondList
											.get(pos2);
									mAccessoryId = minfo.getProp_id();
								}
							});
						}
					}
				});
				break;
			// Same two-level pattern as the accessory case, using getAutoList and mAutoId.
			case VALUE_03:// 车型类别
				pFirstList = new ArrayList<PropertyInfo>();
				pFirstList.add(new PropertyInfo("0", "全部", "0"));
				pFirstList.addAll(dbm.getAutoList("0"));
				firstProAdapter = new ModulePropertyListAdapter(mContext);
				firstProAdapter.setData(pFirstList);
				list02.setAdapter(firstProAdapter);
				list02.setVisibility(View.VISIBLE);
				list02.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						list03.setVisibility(arg2 > 0 ? View.VISIBLE : View.GONE);
						firstProAdapter.setSelectItemPosition(arg2);
						firstProAdapter.notifyDataSetChanged();
						if (arg2 <= 0) {
							mAutoId = "0";
						}
						if (arg2 > 0) {
							PropertyInfo info = pFirstList.get(arg2);
							pSecondList = new ArrayList<PropertyInfo>();
							PropertyInfo item = new PropertyInfo();
							item.setProp_name("全部");
							item.setProp_id(info.getProp_id());
							pSecondList.add(item);
							pSecondList.addAll(dbm.getAutoList(info
									.getProp_id()));
							secondProAdapter = new ModulePropertyListAdapter(
									mContext);
							secondProAdapter.setData(pSecondList);
							list03.setAdapter(secondProAdapter);
							mAutoId = item.getProp_id();
							list03.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int pos2, long arg3) {
									secondProAdapter.setSelectItemPosition(pos2);
									secondProAdapter.notifyDataSetChanged();
									PropertyInfo minfo = pSecondList
											.get(pos2);
									mAutoId = minfo.getProp_id();
								}
							});
						}
					}
				});
				break;
			// Same two-level pattern as the accessory case, using getThingsList and mThingId.
			case VALUE_05:// 用品类别
				pFirstList = new ArrayList<PropertyInfo>();
				pFirstList.add(new PropertyInfo("0", "全部", "0"));
				pFirstList.addAll(dbm.getThingsList("0"));
				firstProAdapter = new ModulePropertyListAdapter(mContext);
				firstProAdapter.setData(pFirstList);
				list02.setAdapter(firstProAdapter);
				list02.setVisibility(View.VISIBLE);
				list02.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						list03.setVisibility(arg2 > 0 ? View.VISIBLE : View.GONE);
						firstProAdapter.setSelectItemPosition(arg2);
						firstProAdapter.notifyDataSetChanged();
						if (arg2 <= 0) {
							mThingId = "0";
						}
						if (arg2 > 0) {
							PropertyInfo info = pFirstList.get(arg2);
							pSecondList = new ArrayList<PropertyInfo>();
							PropertyInfo item = new PropertyInfo();
							item.setProp_name("全部");
							item.setProp_id(info.getProp_id());
							pSecondList.add(item);
							pSecondList.addAll(dbm.getThingsList(info
									.getProp_id()));
							secondProAdapter = new ModulePropertyListAdapter(
									mContext);
							secondProAdapter.setData(pSecondList);
							list03.setAdapter(secondProAdapter);
							mThingId = item.getProp_id();
							list03.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int pos2, long arg3) {
									secondProAdapter.setSelectItemPosition(pos2);
									secondProAdapter.notifyDataSetChanged();
									PropertyInfo minfo = pSecondList
											.get(pos2);
									mThingId = minfo.getProp_id();
								}
							});
						}
					}
				});
				break;
			// Same two-level pattern as the accessory case, using getEquipmentList and
			// mEquipmentId.
			case VALUE_06:// 设备类别
				pFirstList = new ArrayList<PropertyInfo>();
				pFirstList.add(new PropertyInfo("0", "全部", "0"));
				pFirstList.addAll(dbm.getEquipmentList("0"));
				firstProAdapter = new ModulePropertyListAdapter(mContext);
				firstProAdapter.setData(pFirstList);
				list02.setAdapter(firstProAdapter);
				list02.setVisibility(View.VISIBLE);
				list02.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						list03.setVisibility(arg2 > 0 ? View.VISIBLE : View.GONE);
						firstProAdapter.setSelectItemPosition(arg2);
						firstProAdapter.notifyDataSetChanged();
						if (arg2 <= 0) {
							mEquipmentId = "0";
						}
						if (arg2 > 0) {
							PropertyInfo info = pFirstList.get(arg2);
							pSecondList = new ArrayList<PropertyInfo>();
							PropertyInfo item = new PropertyInfo();
							item.setProp_name("全部");
							item.setProp_id(info.getProp_id());
							pSecondList.add(item);
							pSecondList.addAll(dbm.getEquipmentList(info
									.getProp_id()));
							secondProAdapter = new ModulePropertyListAdapter(
									mContext);
							secondProAdapter.setData(pSecondList);
							list03.setAdapter(secondProAdapter);
							mEquipmentId = item.getProp_id();
							list03.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int pos2, long arg3) {
									secondProAdapter.setSelectItemPosition(pos2);
									secondProAdapter.notifyDataSetChanged();
									PropertyInfo minfo = pSecondList
											.get(pos2);
									mEquipmentId = minfo.getProp_id();
								}
							});
						}
					}
				});
				break;
			// Re-requests the module categories. pullJSON then rebuilds list02 and its click
			// listener.
			case VALUE_01:// 模块下的分类信息
				requestCategoryData();
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取站点分类信息
	 */
	private void requestCategoryData() {
		// Without a network, only the toast is shown and list02 keeps whatever it had before.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("您的网络可能有问题， 无法连接网络");
		} else {
			showHttpLoading("正在请求分类信息，请稍后...");
			String moduleid = getArguments().getString("moduleid");
			// 初始化一个 HttpUtils 实例
			HttpUtils httpUtils = new HttpUtils();
			// The timeout is 50 seconds, given in milliseconds.
			httpUtils.configTimeout(50 * 1000);// 设置超时时间
			RequestParams params = new RequestParams();
			// This request sends the token and module_id as POST body parameters. The other two
			// requests send the token as an X-ACCESS-TOKEN header and use GET query parameters.
			params.addBodyParameter("access_token",
					AppUtils.getAccessToken(mContext));
			params.addBodyParameter("module_id", moduleid);
			httpUtils.send(
					HttpRequest.HttpMethod.POST,
					"http://www.shopfront.example/app/api.php?method=module.module_detail",
					params, new RequestCallBack<String>() {
						// On failure only the spinner is closed, with no message shown, and list02
						// keeps its previous contents.
						@Override
						public void onFailure(HttpException error, String msg) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullJSON(response.result);
						}
					});
		}
	}

	private void pullJSON(String jsonStr) {
		// The list is emptied and then seeded with an entry whose id is "0". Index 0 of list02 is
		// therefore always this entry, which the click handler treats as no category chosen.
		if (categoryFirstlist != null && categoryFirstlist.size() > 0) {
			categoryFirstlist.clear();
		}
		CategoryInfo alltinfo = new CategoryInfo("0", "全部", "0");
		categoryFirstlist.add(alltinfo);
		try {
			JSONObject json = new JSONObject(jsonStr);
			String state = json.getString("state");
			String message = json.getString("message");
			// Only this exact state string leads to parsing. For any other state the message is
			// shown with a "3" prefix.
			if ("00000".equals(state)) {
				// 请求成功
				list02.setVisibility(View.VISIBLE);
				JSONObject dobj = json.getJSONObject("data");
				JSONObject cinfo = dobj.getJSONObject("category_info");
				// Iterates over every key of category_info, each holding one category object. If a
				// field is missing, a JSONException ends parsing in the catch block with the list
				// only partly filled.
				Iterator<String> itor = cinfo.keys();
				while (itor.hasNext()) {
					String key = itor.next();
					JSONObject cobj = cinfo.getJSONObject(key);
					CategoryInfo info = new CategoryInfo();
					info.setCatid(cobj.getString("catid"));
					info.setCatname(cobj.getString("catname"));
					info.setRel_accessory(cobj.getString("rel_accessory"));
					info.setRel_auto(cobj.getString("rel_auto"));
					info.setRel_equipment(cobj.getString("rel_equipment"));
					info.setRel_brand(cobj.getString("rel_brand"));
					info.setRel_thing(cobj.getString("rel_thing"));
					categoryFirstlist.add(info);
				}

				firstCatAdapter = new TopModuleCategoryListAdapter(mContext);
				firstCatAdapter.setData(categoryFirstlist);
				list02.setAdapter(firstCatAdapter);
				list02.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						// The second argument, 0, is passed as given. Its meaning lies inside
						// TopModuleCategoryListAdapter.
						firstCatAdapter.setSelectItemPosition(pos, 0);
						firstCatAdapter.notifyDataSetChanged();
						// Row 0 clears both the id and the name, so onClick falls back to the
						// arguments, and list03 is hidden.
						if (pos <=0) {
							mCateId = "0";
							cateName = "";
							list03.setVisibility(View.GONE);
							return;
						} else {
							CategoryInfo info = categoryFirstlist.get(pos);
							mCateId = info.getCatid();
							cateName = info.getCatname();
							// firstList is cut back to the two base labels before the new request.
							// Extra filters from an earlier category disappear until this
							// category's response adds them again.
							firstList.clear();
							firstList.add(VALUE_01);
							firstList.add(VALUE_02);
							namesAdapter.notifyDataSetChanged();
							// ---获取二级分类信息
							requestSubCategoryData(info);
						}
					}
				});
			} else {
				Toast.makeText(mContext, "3" + message, Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击分类，请求网络
	 * 
	 * @param info
	 */
	private void requestSubCategoryData(CategoryInfo info) {
		// categorySecondlist is null until the first subcategory response creates it, hence the
		// null check.
		if (categorySecondlist != null && categorySecondlist.size() > 0) {
			categorySecondlist.clear();
		}
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("您的网络可能有问题， 无法连接网络");
		} else {
			showHttpLoading("正在请求子分类信息，请稍后...");

			
			String moduleid = getArguments().getString("moduleid");
			// 初始化一个 HttpUtils 实例
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50 * 1000);// 设置超时时间
			RequestParams params = new RequestParams();
			// The category id is sent as cat_id with module_id. The response decides both the
			// list03 children and which extra filters appear.
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id", moduleid);
			params.addQueryStringParameter("cat_id", info.getCatid());
			httpUtils.send(
					HttpRequest.HttpMethod.GET,
					"http://api.shopfront.example/api/mod/category_property", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// The parent category is passed along so pullSubCatJSON can build the
							// leading entry and the fallback id from it.
							pullSubCatJSON(response.result, info);
						}
					});
		}
	}

	private void pullSubCatJSON(String jsonStr, CategoryInfo allinfo) {
		// On the first call the list is still null, so the else branch below creates it.
		if (categorySecondlist != null && categorySecondlist.size() > 0) {
			categorySecondlist.clear();
		}
		// 默认一个全部的item
		if (categorySecondlist != null) {
			// The leading entry uses the parent's catid, so choosing it in list03 keeps the parent
			// category selected.
			CategoryInfo item = new CategoryInfo(allinfo.getCatid(), "全部", "0");
			categorySecondlist.add(item);
		} else {
			categorySecondlist = new ArrayList<CategoryInfo>();
			CategoryInfo item = new CategoryInfo(allinfo.getCatid(), "全部", "0");
			categorySecondlist.add(item);
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			String code = json.getString("code");
			String message = json.getString("message");
			// The code goes through AppUtils.interceptedStr, and only a result equal to "00" is
			// handled as success. Otherwise the message is shown as a toast.
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				// 请求成功
				if (json.has("data")) {
					JSONObject obj = json.getJSONObject("data");
					if (obj.has("child_category")) {
						JSONArray arrs01 = obj.getJSONArray("child_category");
						// list03 is shown and rebuilt only when there is at least one child
						// category.
						if (arrs01.length() > 0) {
							list03.setVisibility(View.VISIBLE);
							for (int i = 0; i < arrs01.length(); i++) {
								JSONObject subobj = arrs01.getJSONObject(i);
								CategoryInfo info = new CategoryInfo();
								info.setCatid(subobj.getString("prop_id"));
								info.setCatname(subobj.getString("prop_title"));
								categorySecondlist.add(info);
							}
							secondCatAdapter = new ChildModuleCategoryAdapter(
									mContext,selector);
							secondCatAdapter.setData(categorySecondlist);
							list03.setAdapter(secondCatAdapter);
							// The parent is preselected. A tap in list03 then replaces the id and
							// name with those of the tapped child, or with the parent's catid for
							// row 0.
							mCateId = allinfo.getCatid();
							cateName = allinfo.getCatname();
							list03.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int pos, long id) {
									secondCatAdapter.setSelectItemPosition(pos);
									secondCatAdapter.notifyDataSetChanged();
									CategoryInfo minfo = categorySecondlist
											.get(pos);
									mCateId = minfo.getCatid();
									cateName = minfo.getCatname();
								}
							});
						}
					}
					// Each flag equal to "Y" adds its label once, and the contains check stops
					// duplicates on repeated responses. For example, if auto and thing are "Y",
					// firstList becomes the category and location labels plus VALUE_03 and
					// VALUE_05.
					if (obj.has("auto")) {
						String auto = obj.getString("auto");
						if (auto.equals("Y")) {
							if (!firstList.contains(VALUE_03)) {
								firstList.add(VALUE_03);
							}
						}
					}
					if (obj.has("accessory")) {
						String accessory = obj.getString("accessory");
						if (accessory.equals("Y")) {
							if (!firstList.contains(VALUE_04)) {
								firstList.add(VALUE_04);
							}
						}
					}
					if (obj.has("thing")) {
						String thing = obj.getString("thing");
						if (thing.equals("Y")) {
							if (!firstList.contains(VALUE_05)) {
								firstList.add(VALUE_05);
							}
						}
					}
					if (obj.has("equipment")) {
						String equipment = obj.getString("equipment");
						if (equipment.equals("Y")) {
							if (!firstList.contains(VALUE_06)) {
								firstList.add(VALUE_06);
							}
						}
					}
					// list01 is refreshed whether or not any label was added, so the reduced
					// two-label list from pullJSON is shown too.
					namesAdapter.notifyDataSetChanged();
				} else {
					namesAdapter.notifyDataSetChanged();
				}
			} else {
				toast(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 所在位置
	private void requestLocData(final Region area) {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("您的网络可能有问题， 无法连接网络");
		} else {
			showHttpLoading("正在请求地址信息，请稍后...");

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50 * 1000);// 设置超时时间
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			// The id of the city or area being expanded is sent as area_id. The response lists the
			// regions under it.
			params.addQueryStringParameter("area_id", area.getRegionId());
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://api.shopfront.example/api/sub_area", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// The parent region is passed along so that its id becomes the id of
							// the 不限 entry.
							pullLocJSON(response.result, area);
						}
					});
		}
	}

	private void pullLocJSON(String jsonStr, Region region) {
		// currentLocLevel decides which list is cleared here and which one is filled below.
		if (currentLocLevel == 1) {
			if (areaList != null && areaList.size() > 0) {
				areaList.clear();
			}
		} else {
			if (streetList != null && streetList.size() > 0) {
				streetList.clear();
			}
		}

		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String state = oJson.getString("code");
			String message = oJson.getString("message");
			String co = AppUtils.interceptedStr(state);
			if ("00".equals(co)) {
				JSONArray arrs = oJson.getJSONArray("data");
				if (currentLocLevel == 1) {
					// The 不限 entry carries the parent's id, so choosing it selects the whole
					// parent region.
					Region r = new Region();
					r.setRegionId(region.getRegionId());
					r.setRegionName("不限");
					areaList.add(r);
				} else {
					Region r = new Region();
					r.setRegionId(region.getRegionId());
					r.setRegionName("不限");
					streetList.add(r);
				}

				for (int i = 0; i < arrs.length(); i++) {
					JSONObject obj = arrs.getJSONObject(i);
					Region info = new Region();
					info.setRegionId(obj.getString("area_id"));
					info.setRegionName(obj.getString("area_title"));
					if (currentLocLevel == 1) {
						areaList.add(info);
					} else {
						streetList.add(info);
					}
				}
				// At level 1, row 0 of list02 sets mRegionId to the city id and hides list03. Any
				// other row stores that area's id and loads its streets.
				if (currentLocLevel == 1) {
					list02.setVisibility(View.VISIBLE);
					areaAdapter = new EnShowAreaFilterAdapter(mContext);
					areaAdapter.setData(areaList);
					list02.setAdapter(areaAdapter);
					list02.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int pos, long id) {
							areaAdapter.setSelectItemPosition(pos);
							areaAdapter.notifyDataSetChanged();
							if (pos == 0) {
								mRegionId = areaList.get(0).getRegionId();
								list03.setVisibility(View.GONE);
								return;
							} else {
								list03.setVisibility(View.VISIBLE);
								Region region = areaList.get(pos);
								mRegionId = region.getRegionId();
								// The level is set to 2 before the request, so the response fills
								// streetList. It stays 2 until the location label is tapped again,
								// so later area taps also load streets.
								currentLocLevel = 2;
								requestLocData(region);
							}
						}
					});
				} else {
					list03.setVisibility(View.VISIBLE);
					streetAdapter = new EnShowStreetFilterAdapter(mContext);
					streetAdapter.setData(streetList);
					list03.setAdapter(streetAdapter);
					if (streetList != null && streetList.size() > 0) {
						// Preselects the 不限 entry, which is the tapped area's id. For example,
						// tapping an area with id "501" leaves mRegionId at "501" until a street
						// is tapped.
						mRegionId = streetList.get(0).getRegionId();
					}
					list03.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int pos2, long id) {
							streetAdapter.setSelectItemPosition(pos2);
							streetAdapter.notifyDataSetChanged();
							Region region = streetList.get(pos2);
							mRegionId = region.getRegionId();
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One Toast is reused so that quick messages replace each other. If mContext is still null,
	 * the text is kept for onAttach.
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
		// A pending message is shown once, as a long toast, and then cleared so it is not repeated
		// on a later attach.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG)
					.show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}

	/**
	 * One ProgressDialog is created lazily and reused by every request. Each call only changes the
	 * message, and the request callbacks dismiss it.
	 */
	public void showHttpLoading(String msg) {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dialog.setMessage(msg);
		dialog.show();
	}
}
