/*
 * Builds a filter dialog for a list screen as three side-by-side lists: list01 holds the filter
 * dimensions, list02 the first-level options of the chosen dimension, and list03 the second-level
 * options. Category and location options are fetched over HTTP with xUtils and parsed from JSON.
 * The vehicle, accessory, supply and equipment options are read from the local DBManager. Taps
 * write the chosen ids into the m* fields, and the completed button copies them into one map that
 * goes to the static callback stored by getInstance, then closes the dialog. The sub-category
 * response decides which of the four optional dimensions list01 offers, so list01 changes as the
 * user picks categories.
 */
package com.dranoria.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.ChildModuleCategoryAdapter;
import com.dranoria.app.adapter.EnShowAreaFilterAdapter;
import com.dranoria.app.adapter.EnShowStreetFilterAdapter;
import com.dranoria.app.adapter.ModuleCategoryListAdapter;
import com.dranoria.app.adapter.ModuleNameListAdapter;
import com.dranoria.app.adapter.ModulePropertyListAdapter;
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

/**
 * 列表页面筛选
 */

@SuppressLint("NewApi")
public class ShowModuleCategoryFragment extends DialogFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Set to the host activity in onCreate, so it is null before then; toast() checks it to decide
     * whether to show a message now or defer it to onAttach.
     */
    private Context mContext;
    //分类
    public static final String KEY_01 = "category";
    //所在位置
    public static final String KEY_02 = "location";
    //车型类别
    public static final String KEY_03 = "auto";
    //配件类别
    public static final String KEY_04 = "accessory";
    //用品类别
    public static final String KEY_05 = "thing";
    //设备类别
    public static final String KEY_06 = "equipment";

    //分类
    private static final String VALUE_01 = "分类";
    //所在位置
    private static final String VALUE_02 = "所在位置";
    //车型类别
    private static final String VALUE_03 = "车型类别";
    //配件类别
    private static final String VALUE_04 = "配件类别";
    //用品类别
    private static final String VALUE_05 = "用品类别";
    //设备类别
    private static final String VALUE_06 = "设备类别";
    //当前位置级别
    private int currentLocLevel = 1;
    /**
     * Message passed to toast() while mContext was still null; onAttach shows it once and then
     * clears it to an empty string.
     */
    private String mPendingToastText;
    /**
     * completed commits the selection through onClick; title shows a heading chosen from the
     * module id in initSelector.
     */
    private TextView completed, title;
    /**
     * One spinner shared by every request: showHttpLoading creates it lazily and reuses it, and
     * each success and failure callback dismisses it if it is showing.
     */
    private ProgressDialog dialog;
    private String[] keys = new String[]{KEY_01, KEY_02, KEY_03, KEY_04, KEY_05, KEY_06};
    /**
     * Labels for list01 in the same order as the KEY_ constants; onItemClick matches on this text,
     * so a label and its VALUE_ constant must stay equal.
     */
    private String[] values = new String[]{VALUE_01, VALUE_02, VALUE_03, VALUE_04, VALUE_05,
            VALUE_06};
    /**
     * Labels currently shown in list01 and backing namesAdapter. It starts with category and
     * location, pullSubCatJSON appends optional dimensions, and picking a top category resets it
     * to the first two.
     */
    private List<String> firstList;
    //地区列表
    private List<Region> areaList;
    /**
     * Second-level regions shown in list03 when currentLocLevel is 2; areaList holds the first
     * level for list02. Both are recreated each time location is opened in list01.
     */
    private List<Region> streetList;
    /**
     * First-level categories for list02. Created in setUpData before any request, because pullJSON
     * adds to it without a null check; row 0 is always the "全部" entry with id "0".
     */
    private List<CategoryInfo> categoryFirstlist;
    /**
     * Child categories for list03. Created lazily by pullSubCatJSON; row 0 carries the parent's
     * catid, so choosing it keeps filtering by the parent.
     */
    private List<CategoryInfo> categorySecondlist;
    //属性列表
    private List<PropertyInfo> pFirstList;
    /**
     * Second-level rows for whichever property dimension was opened last. Vehicle, accessory,
     * supply and equipment all share this field and pFirstList, and each is rebuilt on every open.
     */
    private List<PropertyInfo> pSecondList;

    /**
     * Area and street adapters are rebuilt on each location response instead of being updated in
     * place.
     */
    private EnShowAreaFilterAdapter areaAdapter;
    private EnShowStreetFilterAdapter streetAdapter;
    /**
     * Adapter for list01, created once in initSelector over firstList; later code changes
     * firstList and calls notifyDataSetChanged on this adapter.
     */
    private ModuleNameListAdapter namesAdapter;
    //第一大类适配器
    private ModuleCategoryListAdapter firstCatAdapter;
    //第二大类适配器
    private ChildModuleCategoryAdapter secondCatAdapter;

    /**
     * Used by all four property dimensions in turn; each open of a dimension replaces both
     * adapters.
     */
    private ModulePropertyListAdapter firstProAdapter;
    private ModulePropertyListAdapter secondProAdapter;
    /**
     * list01 is always visible; list02 and list03 start hidden and are shown only once data for
     * them is ready.
     */
    private ListView list01, list02, list03;
    /**
     * Source of the four property trees. Each getXList call gets "0" for the first level and a
     * parent prop_id for that parent's children.
     */
    private DBManager dbm;

    /**
     * The committed selection that onClick sends. "0" means no restriction for category and
     * properties. mRegionId starts empty and gets the stored city id once location is opened.
     */
    private String mRegionId = "", mCateId = "0", mAutoId = "0", mAccessoryId = "0",
            mThingId = "0", mEquipmentId = "0";
    private String pmRegionId = "", pmCateId = "0", pmAutoId = "0", pmAccessoryId = "0",
            pmThingId = "0", pmEquipmentId = "0";

    /**
     * Static, so every instance shares it and the latest getInstance call sets the receiver;
     * onClick passes it the selector map.
     */
    private static OnCategorySelector mCategorySelector;

    /**
     * Created in setUpData and filled only in onClick, where the same map is overwritten on each
     * commit; it is also handed to ChildModuleCategoryAdapter.
     */
    private Map<String, String> selector;

    /**
     * Receives the six chosen ids keyed by KEY_01 to KEY_06.
     */
    public interface OnCategorySelector {
        void OnCategorySelector(Map<String, String> mSelector);
    }

    /**
     * Puts moduleid into the arguments, which initSelector and both category requests read later.
     * It also stores the callback in the static field, so an instance created any other way gets
     * no moduleid of its own and uses whatever callback was set last.
     */
    public static ShowModuleCategoryFragment getInstance(String moduleid, OnCategorySelector categorySelector) {
        ShowModuleCategoryFragment fragment = new ShowModuleCategoryFragment();
        Bundle data = new Bundle();
        data.putString("moduleid", moduleid);
        fragment.setArguments(data);
        mCategorySelector = categorySelector;
        return fragment;
    }

    /**
     * Runs before onCreateView, so mContext and dbm are ready when the views and adapters are
     * built; setCancelable(true) lets back or an outside tap close the dialog without calling the
     * callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        dbm = new DBManager(mContext);
        setCancelable(true);
        setStyle(R.style.DialogStyle, android.R.style.Theme_Light_NoTitleBar);
    }

    /**
     * Inflates the three-list layout; all data loading starts from initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_module_category_selector, container, false);
        initViews(v);
        return v;
    }

    /**
     * Order matters: setUpViews finds the views that setUpListener and setUpData use, and
     * initSelector in setUpData writes to title.
     */
    private void initViews(View rootView) {
        setUpViews(rootView);
        setUpListener();
        setUpData();
    }

    /**
     * Only the completed button gets a click listener here; list02 and list03 get item listeners
     * later, once per data set.
     */
    private void setUpViews(View v) {
        completed = (TextView) v.findViewById(R.id.completed);
        title = (TextView) v.findViewById(R.id.title);
        list01 = (ListView) v.findViewById(R.id.list01);
        list02 = (ListView) v.findViewById(R.id.list02);
        list03 = (ListView) v.findViewById(R.id.list03);
        completed.setOnClickListener(this);
    }

    /**
     * list01 is routed to onItemClick; the other two lists stay hidden until a dimension loads its
     * options.
     */
    private void setUpListener() {
        list01.setOnItemClickListener(this);
        list02.setVisibility(View.GONE);
        list03.setVisibility(View.GONE);
    }

    /**
     * Creates categoryFirstlist and selector before requestCategoryData, because the response path
     * adds to that list and onClick writes to that map. Category is loaded right away, so list02
     * opens on categories without a tap.
     */
    private void setUpData() {
        initSelector();
        categoryFirstlist = new ArrayList<CategoryInfo>();
        selector = new HashMap<String, String>();
        firstCatAdapter = new ModuleCategoryListAdapter(mContext);
        firstCatAdapter.setData(categoryFirstlist);
        list02.setAdapter(firstCatAdapter);
        requestCategoryData();
    }

    /**
     * Reads moduleid from the arguments. A switch on a null String throws NullPointerException, so
     * the argument must be present, which getInstance ensures. Any id not listed falls to the
     * default heading.
     */
    private void initSelector() {
        Bundle bundle = getArguments();
        String moduleid = bundle.getString("moduleid");
        switch (moduleid) {
            case "112":
                title.setText("服务");
                break;
            case "113":
                title.setText("优惠促销");
                break;
            case "8":
                title.setText("采购");
                break;
            case "16":
                title.setText("招商");
                break;
            case "11":
                title.setText("合作");
                break;
            case "115":
                title.setText("展会信息");
                break;
            case "116":
                title.setText("车企动态");
                break;
            case "15":
                title.setText("汽车消费");
                break;
            case "17":
                title.setText("二手车");
                break;
            case "18":
                title.setText("二手");
                break;
            default:
                title.setText("其他");
                break;
        }
        // list01 always starts with category and location; the optional dimensions are added only
        // after a sub-category response.
        firstList = new ArrayList<>();
        firstList.add(values[0]);
        firstList.add(values[1]);
        namesAdapter = new ModuleNameListAdapter(mContext, firstList);
        list01.setAdapter(namesAdapter);
    }

    /**
     * Copies all six m* ids, including those of dimensions the user never opened (still "0", or
     * empty for region), then calls the callback and closes the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.completed:
                selector.put(KEY_01, mCateId);
                selector.put(KEY_02, mRegionId);
                selector.put(KEY_03, mAutoId);
                selector.put(KEY_04, mAccessoryId);
                selector.put(KEY_05, mThingId);
                selector.put(KEY_06, mEquipmentId);
                mCategorySelector.OnCategorySelector(selector);
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Handles list01 only; list02 and list03 get their own anonymous listeners, which each
     * dimension replaces when it is opened.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
        switch (parent.getId()) {
            case R.id.list01:
                list03.setVisibility(View.GONE);
                list02.setVisibility(View.GONE);
                // Shows the go marker only on the tapped row and hides it on the other rows that
                // exist as child views.
                for (int i = 0; i < parent.getCount(); i++) {
                    View go = parent.getChildAt(i).findViewById(R.id.go);
                    if (go != null) {
                        if (pos == i) {
                            go.setVisibility(View.VISIBLE);
                        } else {
                            go.setVisibility(View.GONE);
                        }
                    }
                }
                // Branches on the row's label text rather than its position, because firstList can
                // hold a different set of dimensions depending on the category.
                final String name = firstList.get(pos);
                switch (name) {
                    // Each tap on category fetches the category list from the server again.
                    case VALUE_01:
                        requestCategoryData();
                        break;
                    // Opening location seeds mRegionId with the city id stored in shared
                    // preferences, so the default location filter is the whole city until an area
                    // is picked.
                    case VALUE_02:
                        areaList = new ArrayList<Region>();
                        streetList = new ArrayList<Region>();
                        // 重新从城市级别开始选择
                        currentLocLevel = 1;
                        String regionId = AppUtils.getSharedPreferences(mContext, "sp_city", "city_id");
                        String regionName = AppUtils.getSharedPreferences(mContext, "sp_city", "city_name");
                        mRegionId = regionId;
                        requestLocData(new Region(regionId, regionName));
                        break;
                    // Vehicle options come from the local DB. Row 0 is a "全部" entry with id "0"
                    // that clears the vehicle filter.
                    case VALUE_03:
                        //车型查询
                        pFirstList = new ArrayList<PropertyInfo>();
                        pFirstList.add(new PropertyInfo("0", "全部", "0"));
                        pFirstList.addAll(dbm.getAutoList("0"));
                        firstProAdapter = new ModulePropertyListAdapter(mContext);
                        firstProAdapter.setData(pFirstList);
                        list02.setAdapter(firstProAdapter);
                        list02.setVisibility(View.VISIBLE);
                        // On a first-level tap at row > 0, list03 gets a "全部" row carrying the
                        // parent's prop_id and then the parent's children, and mAutoId becomes the
                        // parent id at once. For example, a parent with prop_id "35" gives
                        // [全部(35), children of 35] and mAutoId "35", and then tapping child "351"
                        // sets "351". Row 0 resets mAutoId to "0" and hides list03.
                        list02.setOnItemClickListener(
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                        pmAutoId = pFirstList.get(arg2).getProp_id();
                                        list03.setVisibility(View.VISIBLE);
                                        firstProAdapter.setSelectItemPosition(arg2);
                                        firstProAdapter.notifyDataSetChanged();
                                        if (arg2 > 0) {
                                            PropertyInfo info = pFirstList.get(arg2);
                                            pSecondList = new ArrayList<PropertyInfo>();
                                            PropertyInfo newInfo = new PropertyInfo();
                                            newInfo.setProp_name("全部");
                                            newInfo.setProp_id(info.getProp_id());
                                            pSecondList.add(newInfo);
                                            pSecondList.addAll(dbm.getAutoList(info.getProp_id()));
                                            secondProAdapter = new ModulePropertyListAdapter(mContext);
                                            secondProAdapter.setData(pSecondList);
                                            list03.setAdapter(secondProAdapter);
                                            mAutoId = newInfo.getProp_id();
                                            list03.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> arg0, View arg1,
                                                                        int arg2, long arg3) {
                                                    secondProAdapter.setSelectItemPosition(arg2);
                                                    secondProAdapter.notifyDataSetChanged();
                                                    PropertyInfo info = pSecondList.get(arg2);
                                                    mAutoId = info.getProp_id();
                                                }
                                            });
                                        } else {
                                            mAutoId = "0";
                                            list03.setVisibility(View.GONE);
                                        }
                                    }
                                });
                        break;
                    // Accessory options follow the same two-level pattern as vehicles, using
                    // getAccessoryList and writing mAccessoryId.
                    case VALUE_04:
                        //配件查询
                        pFirstList = new ArrayList<PropertyInfo>();
                        pFirstList.add(new PropertyInfo("0", "全部", "0"));
                        pFirstList.addAll(dbm.getAccessoryList("0"));
                        firstProAdapter = new ModulePropertyListAdapter(mContext);
                        firstProAdapter.setData(pFirstList);
                        list02.setAdapter(firstProAdapter);
                        list02.setVisibility(View.VISIBLE);
                        // Row 0 clears mAccessoryId to "0". Any other row sets it to the parent id
                        // right away and builds list03 from that parent's children behind a "全部"
                        // row carrying the same id.
                        list02.setOnItemClickListener(
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                        pmAccessoryId = pFirstList.get(arg2).getProp_id();
                                        list03.setVisibility(View.VISIBLE);
                                        firstProAdapter.setSelectItemPosition(arg2);
                                        firstProAdapter.notifyDataSetChanged();
                                        if (arg2 > 0) {
                                            PropertyInfo info = pFirstList.get(arg2);
                                            pSecondList = new ArrayList<PropertyInfo>();
                                            PropertyInfo newInfo = new PropertyInfo();
                                            newInfo.setProp_name("全部");
                                            newInfo.setProp_id(info.getProp_id());
                                            pSecondList.add(newInfo);
                                            pSecondList.addAll(dbm.getAccessoryList(info.getProp_id()));
                                            secondProAdapter = new ModulePropertyListAdapter(mContext);
                                            secondProAdapter.setData(pSecondList);
                                            list03.setAdapter(secondProAdapter);
                                            mAccessoryId = newInfo.getProp_id();
                                            list03.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> arg0, View arg1,
                                                                        int arg2, long arg3) {
                                                    secondProAdapter.setSelectItemPosition(arg2);
                                                    secondProAdapter.notifyDataSetChanged();
                                                    PropertyInfo info = pSecondList.get(arg2);
                                                    mAccessoryId = info.getProp_id();
                                                }
                                            });
                                        } else {
                                            mAccessoryId = "0";
                                            list03.setVisibility(View.GONE);
                                        }
                                    }
                                });
                        break;
                    // Supply options follow the same two-level pattern, using getThingsList and
                    // writing mThingId.
                    case VALUE_05:
                        //用品查询
                        pFirstList = new ArrayList<PropertyInfo>();
                        pFirstList.add(new PropertyInfo("0", "全部", "0"));
                        pFirstList.addAll(dbm.getThingsList("0"));
                        firstProAdapter = new ModulePropertyListAdapter(mContext);
                        firstProAdapter.setData(pFirstList);
                        list02.setAdapter(firstProAdapter);
                        list02.setVisibility(View.VISIBLE);
                        // Row 0 clears mThingId to "0". Any other row selects the parent id and
                        // loads its children into list03, and a later tap there narrows mThingId
                        // to the child.
                        list02.setOnItemClickListener(
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                        pmThingId = pFirstList.get(arg2).getProp_id();
                                        list03.setVisibility(View.VISIBLE);
                                        firstProAdapter.setSelectItemPosition(arg2);
                                        firstProAdapter.notifyDataSetChanged();
                                        if (arg2 > 0) {
                                            PropertyInfo info = pFirstList.get(arg2);
                                            pSecondList = new ArrayList<PropertyInfo>();
                                            PropertyInfo newInfo = new PropertyInfo();
                                            newInfo.setProp_name("全部");
                                            newInfo.setProp_id(info.getProp_id());
                                            pSecondList.add(newInfo);
                                            pSecondList.addAll(dbm.getThingsList(info.getProp_id()));
                                            secondProAdapter = new ModulePropertyListAdapter(mContext);
                                            secondProAdapter.setData(pSecondList);
                                            list03.setAdapter(secondProAdapter);
                                            mThingId = newInfo.getProp_id();
                                            list03.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> arg0, View arg1,
                                                                        int arg2, long arg3) {
                                                    secondProAdapter.setSelectItemPosition(arg2);
                                                    secondProAdapter.notifyDataSetChanged();
                                                    PropertyInfo info = pSecondList.get(arg2);
                                                    mThingId = info.getProp_id();
                                                }
                                            });
                                        } else {
                                            mThingId = "0";
                                            list03.setVisibility(View.GONE);
                                        }
                                    }
                                });
                        break;
                    // Equipment options follow the same two-level pattern, using getEquipmentList
                    // and writing mEquipmentId.
                    case VALUE_06:
                        pFirstList = new ArrayList<PropertyInfo>();
                        pFirstList.add(new PropertyInfo("0", "全部", "0"));
                        pFirstList.addAll(dbm.getEquipmentList("0"));
                        firstProAdapter = new ModulePropertyListAdapter(mContext);
                        firstProAdapter.setData(pFirstList);
                        list02.setAdapter(firstProAdapter);
                        list02.setVisibility(View.VISIBLE);
                        // Row 0 clears mEquipmentId to "0". Any other row selects the parent id
                        // and loads its children into list03, and a later tap there narrows
                        // mEquipmentId to the child.
                        list02.setOnItemClickListener(
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                        pmEquipmentId = pFirstList.get(arg2).getProp_id();
                                        list03.setVisibility(View.VISIBLE);
                                        firstProAdapter.setSelectItemPosition(arg2);
                                        firstProAdapter.notifyDataSetChanged();
                                        if (arg2 > 0) {
                                            PropertyInfo info = pFirstList.get(arg2);
                                            pSecondList = new ArrayList<PropertyInfo>();
                                            PropertyInfo newInfo = new PropertyInfo();
                                            newInfo.setProp_name("全部");
                                            newInfo.setProp_id(info.getProp_id());
                                            pSecondList.add(newInfo);
                                            pSecondList.addAll(dbm.getEquipmentList(info.getProp_id()));
                                            secondProAdapter = new ModulePropertyListAdapter(mContext);
                                            secondProAdapter.setData(pSecondList);
                                            list03.setAdapter(secondProAdapter);
                                            mEquipmentId = newInfo.getProp_id();
                                            list03.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> arg0, View arg1,
                                                                        int arg2, long arg3) {
                                                    secondProAdapter.setSelectItemPosition(arg2);
                                                    secondProAdapter.notifyDataSetChanged();
                                                    PropertyInfo info = pSecondList.get(arg2);
                                                    mEquipmentId = info.getProp_id();
                                                }
                                            });
                                        } else {
                                            mEquipmentId = "0";
                                            list03.setVisibility(View.GONE);
                                        }
                                    }
                                });
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Without a network it only shows a toast and leaves list02 as it is. Otherwise it POSTs the
     * access token and module id with a 50000 ms timeout. A failure only closes the spinner, and a
     * success passes the raw body to pullJSON.
     */
    private void requestCategoryData() {
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            toast("您的网络可能有问题， 无法连接网络");
        } else {
            showHttpLoading("正在请求分类信息，请稍后...");
            Bundle bundle = getArguments();
            String moduleid = bundle.getString("moduleid");

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            RequestParams params = new RequestParams();
            params.addBodyParameter("access_token", AppUtils.getAccessToken(mContext));
            params.addBodyParameter("module_id", moduleid);
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    "https://www.app-host.example/app/api.php?method=module.module_detail",
                    params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    Log.d("test", "detail" + response.result);
                    pullJSON(response.result);
                }
            });
        }
    }

    /**
     * Rebuilds categoryFirstlist in place, and the "全部" row is added before parsing, so it is
     * present even when the response is rejected. A state of "00000" is success. category_info is
     * an object whose values are categories, read through its keys. A missing field throws, and
     * the catch then skips the adapter rebuild below.
     */
    private void pullJSON(String jsonStr) {
        if (categoryFirstlist != null && categoryFirstlist.size() > 0) {
            categoryFirstlist.clear();
        }
        categoryFirstlist.add(new CategoryInfo("0", "全部", "0"));
        try {
            JSONObject json = new JSONObject(jsonStr);
            String state = json.getString("state");
            String message = json.getString("message");
            // A state other than "00000" shows the server message in a toast and leaves list02
            // hidden or as it was.
            if ("00000".equals(state)) {
                list02.setVisibility(View.VISIBLE);
                JSONObject obj = json.getJSONObject("data");
                JSONObject categoryObj = obj.getJSONObject("category_info");
                Iterator<String> itor = categoryObj.keys();
                while (itor.hasNext()) {
                    String key = itor.next();
                    JSONObject cobj = categoryObj.getJSONObject(key);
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
                firstCatAdapter = new ModuleCategoryListAdapter(mContext);
                firstCatAdapter.setData(categoryFirstlist);
                list02.setAdapter(firstCatAdapter);
                // A tap at row > 0 commits that catid to mCateId and cuts list01 back to category
                // and location, dropping dimensions added for an earlier category. It then asks
                // for sub-categories, which may add them back. Row 0 only moves the highlight, and
                // mCateId keeps its previous value.
                list02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        pmCateId = categoryFirstlist.get(arg2).getCatid();
                        System.out.println("mCateId值---" + mCateId);
                        firstCatAdapter.setSelectItemPosition(arg2);
                        firstCatAdapter.notifyDataSetChanged();
                        if (arg2 > 0) {
                            CategoryInfo info = categoryFirstlist.get(arg2);
                            mCateId = info.getCatid();
                            System.out.println("m————CateId值----" + mCateId);
                            firstList.clear();
                            firstList.add(VALUE_01);
                            firstList.add(VALUE_02);
                            namesAdapter.notifyDataSetChanged();
                            requestSubCategoryData(info);
                        }
                    }
                });
            } else {
                Toast.makeText(mContext, "2" + message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The query's cat_id comes from mCateId, which the list02 listener sets to info's catid just
     * before calling here. info also goes to the parser so its catid can seed the "全部" child row.
     * The token goes in a header here, unlike the body parameter of requestCategoryData.
     */
    private void requestSubCategoryData(final CategoryInfo info) {
        if (categorySecondlist != null && categorySecondlist.size() > 0) {
            categorySecondlist.clear();
        }
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            toast("您的网络可能有问题， 无法连接网络");
        } else {
            showHttpLoading("正在请求子分类信息，请稍后...");
            Bundle bundle = getArguments();
            String moduleid = bundle.getString("moduleid");
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            params.addQueryStringParameter("module_id", moduleid);
            params.addQueryStringParameter("cat_id", mCateId);
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.app-host.example/api/mod/category_property",
                    params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    Log.d("test", response.result);
                    pullSubCatJSON(response.result, info);
                }
            });

        }
    }

    /**
     * Puts a "全部" row with the parent catid first, creating the list if needed. The code field is
     * passed through AppUtils.interceptedStr and must equal "00". child_category entries become
     * rows from prop_id and prop_title. Then each of the auto, accessory, thing and equipment
     * flags that equals "Y" adds its label to list01.
     */
    private void pullSubCatJSON(String jsonStr, CategoryInfo allinfo) {
        if (categorySecondlist != null && categorySecondlist.size() > 0)
            categorySecondlist.clear();
        if (categorySecondlist != null) {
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
            String co = AppUtils.interceptedStr(code);
            if ("00".equals(co)) {
                if (json.has("data")) {
                    JSONObject obj = json.getJSONObject("data");
                    if (obj.has("child_category")) {
                        JSONArray arrs01 = obj.getJSONArray("child_category");
                        // With no children, list03 keeps its old adapter and visibility, and
                        // mCateId stays the parent id set by the list02 tap.
                        if (arrs01.length() > 0) {
                            list03.setVisibility(View.VISIBLE);
                            for (int i = 0; i < arrs01.length(); i++) {
                                JSONObject subobj = arrs01.getJSONObject(i);
                                CategoryInfo info = new CategoryInfo();
                                info.setCatid(subobj.getString("prop_id"));
                                info.setCatname(subobj.getString("prop_title"));
                                categorySecondlist.add(info);
                            }
                            secondCatAdapter = new ChildModuleCategoryAdapter(mContext, selector);
                            secondCatAdapter.setData(categorySecondlist);
                            list03.setAdapter(secondCatAdapter);
                            // Until a child is tapped the parent id stays selected; a tap on row 0
                            // also gives the parent id, and any other row narrows to the child.
                            mCateId = allinfo.getCatid();
                            list03.setOnItemClickListener(
                                    new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                                            secondCatAdapter.setSelectItemPosition(pos);
                                            secondCatAdapter.notifyDataSetChanged();
                                            CategoryInfo minfo = categorySecondlist.get(pos);
                                            mCateId = minfo.getCatid();
                                        }
                                    });
                        }
                    }
                    // The contains checks keep labels from being added twice if the same flags
                    // come back again. The order is always vehicle, accessory, supply, equipment
                    // after the two fixed entries.
                    if (obj.has("auto")) {
                        String auto = obj.getString("auto");
                        if (auto.equals("Y") && !firstList.contains(VALUE_03)) {
                            firstList.add(VALUE_03);
                        }
                    }
                    if (obj.has("accessory")) {
                        String accessory = obj.getString("accessory");
                        if (accessory.equals("Y") && !firstList.contains(VALUE_04)) {
                            firstList.add(VALUE_04);
                        }
                    }
                    if (obj.has("thing")) {
                        String thing = obj.getString("thing");
                        if (thing.equals("Y") && !firstList.contains(VALUE_05)) {
                            firstList.add(VALUE_05);
                        }
                    }
                    if (obj.has("equipment")) {
                        String equipment = obj.getString("equipment");
                        if (equipment.equals("Y") && !firstList.contains(VALUE_06)) {
                            firstList.add(VALUE_06);
                        }
                    }
                    // Redraws list01 in both branches, because pullJSON already cut firstList back
                    // before this request.
                    namesAdapter.notifyDataSetChanged();
                } else {
                    namesAdapter.notifyDataSetChanged();
                }
            } else {
                // A code other than "00" shows the server message, and list03 and list01 keep
                // their current contents.
                toast(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the sub-areas of area. Whether they go to the area or street list is decided by
     * currentLocLevel when the response arrives, so callers must set the level before calling.
     * area is passed on so its id can seed the "不限" row.
     */
    private void requestLocData(final Region area) {
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            toast("您的网络可能有问题， 无法连接网络");
        } else {
            showHttpLoading("正在请求地址信息，请稍后...");
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            params.addQueryStringParameter("area_id", area.getRegionId());
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.app-host.example/api/sub_area", params,
                    new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    pullLocJSON(response.result, area);
                    Log.d("area", response.result);
                }
            });
        }
    }

    /**
     * Works on areaList at level 1 and on streetList otherwise: it clears that list, adds a "不限"
     * row with the parent region id, and then appends each area_id and area_title. For example,
     * city "10" gives [不限(10), areas of 10]. Tapping area "1001" sets mRegionId to "1001", moves
     * to level 2 and loads [不限(1001), streets of 1001] into list03.
     */
    private void pullLocJSON(String jsonStr, Region region) {
        if (currentLocLevel == 1) {
            if (areaList != null && areaList.size() > 0)
                areaList.clear();
        } else {
            if (streetList != null && streetList.size() > 0)
                streetList.clear();
        }

        try {
            JSONObject oJson = new JSONObject(jsonStr);
            String state = oJson.getString("code");
            // The message is read only so that a response without it throws and stops parsing.
            oJson.getString("message");
            // A code other than "00" leaves the current level's list cleared and shows no message.
            if ("00".equals(AppUtils.interceptedStr(state))) {
                JSONArray arrs = oJson.getJSONArray("data");
                if (currentLocLevel == 1) {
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
                    if (currentLocLevel == 1)
                        areaList.add(info);
                    else
                        streetList.add(info);
                }
                if (currentLocLevel == 1) {
                    list02.setVisibility(View.VISIBLE);
                    areaAdapter = new EnShowAreaFilterAdapter(mContext);
                    areaAdapter.setData(areaList);
                    list02.setAdapter(areaAdapter);
                    // Tapping an area sets the level to 2 before the request, so the response
                    // fills list03. The level stays at 2 until location is opened again in list01,
                    // and tapping another area in list02 sets it again anyway.
                    list02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                            areaAdapter.setSelectItemPosition(arg2);
                            areaAdapter.notifyDataSetChanged();
                            // Row 0 is the "不限" entry. Picking it sets mRegionId back to the city
                            // id and loads no streets.
                            if (arg2 > 0) {
                                list03.setVisibility(View.VISIBLE);
                                Region region = areaList.get(arg2);
                                mRegionId = region.getRegionId();
                                pmRegionId = region.getRegionId();
                                currentLocLevel = 2;
                                requestLocData(region);
                            } else {
                                mRegionId = areaList.get(0).getRegionId();
                                list03.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    list03.setVisibility(View.VISIBLE);
                    streetAdapter = new EnShowStreetFilterAdapter(mContext);
                    streetAdapter.setData(streetList);
                    list03.setAdapter(streetAdapter);
                    // The list always has at least the "不限" row here, so mRegionId falls back to
                    // the parent area until a street is tapped.
                    if (streetList != null && streetList.size() > 0) {
                        mRegionId = streetList.get(0).getRegionId();
                    }
                    list03.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            streetAdapter.setSelectItemPosition(position);
                            streetAdapter.notifyDataSetChanged();
                            mRegionId = streetList.get(position).getRegionId();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One Toast reused by toast(), so quick messages replace each other's text instead of
     * queueing.
     */
    private Toast mToast;

    /**
     * Before onCreate has set mContext, the text is saved and shown by onAttach instead; a second
     * early call overwrites the first.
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

    /**
     * Runs before onCreate, so a message saved while mContext was null is shown here using the
     * activity passed in. It is cleared so that it appears only once.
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
     * Needs mContext, so it must not run before onCreate. The same dialog is reused, so a later
     * request only changes its message.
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
