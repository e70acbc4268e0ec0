/*
 * Shows a list of items for one module and category, fetched from a remote list endpoint and
 * filtered by area, category, four id filters, keyword and sort order. initViews reads the
 * arguments, wires the search box and filter buttons, then starts the first load. Each filter
 * dialog callback updates the shared filter fields, empties the list and calls requestData again;
 * pullJSON turns the response into Info rows in the list the adapter shows. When the arguments
 * carry a page above zero, requestDatat and pullJSONt load instead and scroll back to a saved row.
 * Tapping a row opens a detail fragment with the page and scroll position it needs.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.InfoListAdapter;
import com.dranoria.app.adapter.TreeEntity;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.EnCategoryInfo;
import com.dranoria.app.entity.Info;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllModuleWithCategoryInfoListFragment extends BackHandledFragment implements View.OnClickListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener {


    private ListView mListView;
    private InfoListAdapter adapter;
    private Context mContext;
    /**
     * Backing list handed to the adapter in initViews; every load clears and refills this same
     * instance, so it must not be replaced without calling adapter.setDataList again.
     */
    private List<Info> list;
    private View selectItem,searchiv;
    /**
     * Starts at 10 and is raised to page times 10 in initViews when arguments carry a page, e.g.
     * page 3 gives 30; pullJSONt sets it back to 10.
     */
    private int pageSize = 10;
    /**
     * Page counter passed to the detail fragment as "page"; reset to 1 when a filter clears the
     * list and restored from the arguments in pullJSONt.
     */
    private int currentPage = 1;
    private int lastItem;
    private int isLast;
    private TextView catName;
    private EditText searchtext;
    private ProgressDialog dialog;
    /**
     * Category chosen in the top category selector; while empty, requests and the detail fragment
     * fall back to category_id from the arguments.
     */
    private String cate_id = "";
    /**
     * The four id filters default to "0" and are sent as query values on every requestData call
     * until the top selector replaces them.
     */
    private String auto_id = "0";
    private String accessory_id = "0";
    private String thing_id = "0";
    private String equipment_id = "0";
    private String moudle_id = "";
    private String cate_name = "";
    /**
     * Area chosen in the top selector; while empty, requestData sends city_id as area_id instead.
     */
    private String area_id = "";
    private String city_id;
    private String category_id;
    private String enCategoryName;
    private String enCategoryid;
    private View back;
    private Toast mToast;
    private FragmentManager fmgr;
    private ImageView search;
    private EditText edit_searchtext;
    private String order = "default";
    /**
     * Holds a message raised while mContext is null so onAttach can show it later.
     */
    private String mPendingToastText;
    private List<TreeEntity> treelist;
    private LinearLayout roundlayout;
    private LinearLayout kindlayout;
    private LinearLayout timelayout;
    private SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        fmgr = getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id looked up in initViews, or the casts and listener calls
        // there fail.
        View rootView = inflater.inflate(R.layout.fragment_person_info_list, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        timelayout = (LinearLayout) view.findViewById(R.id.timelayout);
        timelayout.setOnClickListener(this);
        searchView = (SearchView)view.findViewById(R.id.searchtext);
        // city_id starts from the stored "sp_city" preference and may be overwritten by the area
        // filter dialog.
        city_id = AppUtils.getSharedPreferences(mContext, "sp_city", "city_id");
        category_id = getArguments().getString("catid");
        roundlayout = (LinearLayout)view.findViewById(R.id.roundlayout);
        kindlayout = (LinearLayout)view.findViewById(R.id.kindlayout);
        roundlayout.setOnClickListener(this);
        kindlayout.setOnClickListener(this);
        back = view.findViewById(R.id.backlayout);
        back.setOnClickListener(this);
        edit_searchtext = (EditText)view.findViewById(R.id.edit_searchtext);
        searchiv = view.findViewById(R.id.search);
        selectItem = view.findViewById(R.id.selectItem);
        selectItem.setOnClickListener(this);
        mListView = (ListView)view.findViewById(R.id.infoList);
        adapter = new InfoListAdapter(mContext);
        mListView.setOnItemClickListener(this);
        list = new ArrayList<Info>();
        adapter.setDataList(list);
        mListView.setAdapter(adapter);
        catName = (TextView)view.findViewById(R.id.name);
        catName.setText(getArguments().getString("catname"));
        currentPage = 1;
        // The list was created empty just above, so this branch does nothing on a fresh view.
        if (list != null && list.size() > 0) {
            list.clear();
            adapter.notifyDataSetChanged();
        }
        edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH); // 这句是设置软键盘的搜索图标
        edit_searchtext.setInputType(InputType.TYPE_CLASS_TEXT); // 设置输入类型
        edit_searchtext.setSingleLine(true);
        edit_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The list is cleared even when isFastClick skips the request.
                    list.clear();
                    adapter.notifyDataSetChanged();
                    // The list is already empty at this point, so a skipped request leaves the
                    // screen blank until the next search.
                    if (!Utils.isFastClick()) {
                        requestData(category_id, edit_searchtext.getText().toString());
                    }

                    return true;
                }
                return false;
            }
        });
        // Same clear-then-request path as the keyboard search action, triggered by the search
        // icon.
        searchiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.clear();
                adapter.notifyDataSetChanged();
                if (!Utils.isFastClick()) {
                    requestData(category_id, edit_searchtext.getText().toString());
                }
            }
        });

        // A positive "page" argument means the fragment is rebuilding a list it showed before;
        // requestDatat restores that page count and scroll position.
        if (getArguments() != null && getArguments().getInt("page") > 0) {
            int page = getArguments().getInt("page");
            pageSize = page * 10;
            requestDatat(category_id, "");
        } else requestData(category_id, "");


    }

    /**
     * Builds a GET for the list endpoint from the filter fields, not from catid; cat_id comes from
     * cate_id when set, else category_id, and area_id from area_id when set, else city_id. With no
     * network it only toasts and leaves the list unchanged.
     */
    private void requestData(final String catid, final String keyword) {
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            toast("没有网络连接");
        } else {
            showHttpLoading();
            String moduleid = getArguments().getString("moduleid");
            HttpUtils httpUtils = new HttpUtils();
            // The timeout value is 50 000, i.e. 50 seconds.
            httpUtils.configTimeout(50 * 1000);

            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            params.addQueryStringParameter("module_id", moduleid);
            if (area_id.equals("")){
                params.addQueryStringParameter("area_id", city_id);
            }else {
                params.addQueryStringParameter("area_id", area_id);
            }
            if(cate_id.equals("")){
                params.addQueryStringParameter("cat_id",category_id);
            } else{
                params.addQueryStringParameter("cat_id",cate_id);
            }
            params.addQueryStringParameter("auto_id",auto_id);
            params.addQueryStringParameter("accessory_id",accessory_id);
            params.addQueryStringParameter("thing_id",thing_id);
            params.addQueryStringParameter("equipment_id",equipment_id);
            params.addQueryStringParameter("keyword", keyword);
            params.addQueryStringParameter("order",order);
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.example/api/mod/list", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    // The shared loading dialog is dismissed on both outcomes so it never stays
                    // over the list after a reply.
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    toast("您的网络可能有问题， 无法连接网络");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    pullJSON(responseInfo.result);
                }
            });
        }
    }
    /**
     * JSON解析
     */
    public void pullJSON(String jsonStr) {
        // Clears before parsing so the list shows only this response; a non-"00" code leaves it
        // empty and shows the server message.
        list.clear();
        try {
            JSONObject oJson = new JSONObject(jsonStr);
            String state = oJson.getString("code");
            String message = oJson.getString("message");
            if (AppUtils.interceptedStr(state).equals("00")) {
                JSONArray arrs = oJson.getJSONObject("data").getJSONArray("lists");
                for (int i = 0; i < arrs.length(); i++) {
                    JSONObject obj = arrs.getJSONObject(i);
                    Info info = new Info();
                    info.setInfoId(obj.getString("item_id"));
                    info.setInfoTitle(obj.getString("title"));
                    info.setInfoCreateTime(obj.getString("add_datetime"));
                    // A missing "thumb" becomes an empty URL so each Info has a non-null icon
                    // value.
                    if (obj.has("thumb")) {
                        info.setInfoIconUrl(obj.optString("thumb"));
                    } else {
                        info.setInfoIconUrl("");
                    }
                    list.add(info);
                }
            } else {
                toast(message);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Restore variant of requestData: always sends category_id and city_id, ignoring cate_id and
     * area_id, and hands the reply to pullJSONt.
     */
    private void requestDatat(final String catid, final String keyword) {
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            toast("没有网络连接");
        } else {
            showHttpLoading();
            String moduleid = getArguments().getString("moduleid");
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50 * 1000);

            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            params.addQueryStringParameter("module_id", moduleid);
            if (area_id.equals("")){
                params.addQueryStringParameter("area_id", city_id);
            }else {
                params.addQueryStringParameter("area_id", city_id);
            }
            params.addQueryStringParameter("cat_id",category_id);

            params.addQueryStringParameter("auto_id",auto_id);
            params.addQueryStringParameter("accessory_id",accessory_id);
            params.addQueryStringParameter("thing_id",thing_id);
            params.addQueryStringParameter("equipment_id",equipment_id);
            params.addQueryStringParameter("keyword", keyword);
            params.addQueryStringParameter("order",order);
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.example/api/mod/list", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    toast("您的网络可能有问题， 无法连接网络");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    pullJSONt(responseInfo.result);
                }
            });
        }
    }
    /**
     * JSON解析
     */
    public void pullJSONt(String jsonStr) {
        list.clear();
        try {
            JSONObject oJson = new JSONObject(jsonStr);
            String state = oJson.getString("code");
            String message = oJson.getString("message");
            if (AppUtils.interceptedStr(state).equals("00")) {
                JSONArray arrs = oJson.getJSONObject("data").getJSONArray("lists");
                for (int i = 0; i < arrs.length(); i++) {
                    JSONObject obj = arrs.getJSONObject(i);
                    Info info = new Info();
                    info.setInfoId(obj.getString("item_id"));
                    info.setInfoTitle(obj.getString("title"));
                    info.setInfoCreateTime(obj.getString("add_datetime"));
                    if (obj.has("thumb")) {
                        info.setInfoIconUrl(obj.optString("thumb"));
                    } else {
                        info.setInfoIconUrl("");
                    }
                    list.add(info);
                }
            } else {
                toast(message);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // The "pos" argument is the first visible row recorded in onItemClick; a missing key reads
        // as 0, the top.
        mListView.setSelection(getArguments().getInt("pos"));
        adapter.notifyDataSetChanged();
        currentPage = getArguments().getInt("page");
        // Returning pageSize to 10 makes later loads use the normal size after the enlarged
        // restore load.
        pageSize = 10;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only clicks from the info list are handled; other parents fall through with no action.
        switch (parent.getId()) {
            case R.id.infoList:
                final Info info = list.get(position);
                AllInfoDetailsFragment infoDetailsFragment = new AllInfoDetailsFragment();
                // The fragment's own argument Bundle is reused, so the keys put below also show up
                // in this fragment's arguments.
                Bundle data = getArguments();
                if (data == null) data = new Bundle();
                data.putString("itemid", info.getInfoId());
                data.putString("moduleid", getArguments().getString("moduleid"));
                // Passes the category actually being viewed: the selector's choice if one was
                // made, else the one this fragment was opened with.
                if(cate_id.equals("")){
                    data.putString("catid", getArguments().getString("catid"));
                }else{
                    data.putString("catid", cate_id);
                }

                if(cate_name.equals("")){
                    data.putString("catname", getArguments().getString("catname"));
                }else {
                    data.putString("catname", cate_name);
                }
                data.putInt("page", currentPage);
                // Saving the first visible row lets pullJSONt scroll back to the same place when
                // the list is rebuilt with these arguments.
                data.putInt("pos", mListView.getFirstVisiblePosition());
                infoDetailsFragment.setArguments(data);
                // add plus addToBackStack keeps this list fragment under the detail one, so Back
                // returns to it.
                getFragmentManager().beginTransaction().add(R.id.usercontent, infoDetailsFragment).addToBackStack(null).commit();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling stops with the last adapter row visible; currentPage grows by one
        // unless isLast equals 1.
        if (lastItem == adapter.getCount() - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (isLast != 1) currentPage++;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index of the last visible row, e.g. first row 5 with 4 visible gives 8.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    public void showHttpLoading() {
        // The dialog is created once and reused, so every request shows the same spinner that the
        // callbacks dismiss.
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求...");
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backlayout:
                // Replaces the container with the category screen without adding to the back
                // stack, the same result as onBackPressed.
                fmgr.beginTransaction().replace(R.id.usercontent,
                        new AllModuleWithCategoryFragment()).commit();
                break;
            case R.id.roundlayout:
                EnShowFilterFragment enCompanyCate = EnShowFilterFragment.getInstance(enCategoryid,
                        enCategoryName,new EnShowFilterFragment.OnEnCategorySelector() {
                            @Override
                            public void selectALL(EnCategoryInfo info, String cityid) {
                                Log.v("city01", cityid);
                                if (info != null) {category_id = info.getCatid();}
                                if(!cityid.equals("0")){ city_id = cityid;}
                                // Page resets to 1 only when there were rows to clear.
                                if(list != null && list.size() > 0){
                                    list.clear();
                                    adapter.notifyDataSetChanged();
                                    currentPage = 1;
                                }
                                requestData(category_id,"");
                            }
                        });
                Bundle bundle = new Bundle();
                bundle.putString("index","2");
                bundle.putString("enshowlist", "enshowlist");
                // Passes the current city so the filter dialog can start from it.
                bundle.putString("city_id",city_id);
                enCompanyCate.setArguments(bundle);
                enCompanyCate.show(fmgr.beginTransaction().addToBackStack(null),null);
                break;
            case R.id.kindlayout:
                SelectKindFragment selectKindFragment = SelectKindFragment.getInstance("选择分类", new SelectKindFragment.OnCitySelectDialogCallBack() {
                    @Override
                    public void onCitySelector(String catid, String catname, String catid1, String catname1, String catid2, String catname2) {
                        category_id = catid;
                        list.clear();
                        adapter.notifyDataSetChanged();
                        requestData(category_id,"");

                    }
                });
                selectKindFragment.setArguments(getArguments());
                selectKindFragment.show(getFragmentManager(), null);
                break;
            case R.id.timelayout:
                TimeSelectFragment timefragment = TimeSelectFragment.getInstance("选择方式", new TimeSelectFragment.OnCitySelectDialogCallBack() {
                    @Override
                    public void onCitySelector(String name) {
                        // The chosen name becomes the "order" query value for this and later
                        // requests.
                        order = name;
                        list.clear();
                        adapter.notifyDataSetChanged();
                        requestData(category_id,"");

                    }
                });
                timefragment.show(fmgr.beginTransaction().addToBackStack(null),null);
                break;
            case R.id.selectItem:
                // The selector starts from the module and category in the arguments, not from any
                // category chosen earlier.
                TopShowModuleCategoryFragment fragment = TopShowModuleCategoryFragment.getInstance(getArguments().getString("moduleid"), getArguments().getString("catid"), getArguments().getString("catname"), new TopShowModuleCategoryFragment.OnCategorySelector() {
                    @Override
                    public void OnCategorySelector(Map<String, String> elist) {
                        // Each key replaces its filter only when non-empty, so earlier choices
                        // persist; an empty or null map triggers no request.
                        if (elist != null && elist.size() > 0) {
                            if (!TextUtils.isEmpty(elist.get("category"))) {cate_id = elist.get("category");}
                            if (!TextUtils.isEmpty(elist.get("cateName"))) {
                                cate_name = elist.get("cateName");
                                catName.setText(cate_name);
                            }
                            if (!TextUtils.isEmpty(elist.get("auto"))) {auto_id = elist.get("auto");}
                            if (!TextUtils.isEmpty(elist.get("location"))) {area_id = elist.get("location");}
                            if (!TextUtils.isEmpty(elist.get("accessory"))) {accessory_id = elist.get("accessory");}
                            if (!TextUtils.isEmpty(elist.get("thing"))) {thing_id = elist.get("thing");}
                            if (!TextUtils.isEmpty(elist.get("equipment"))) {equipment_id = elist.get("equipment");}
                            if (list.size() > 0 && list != null) {
                                list.clear();
                                currentPage = 1;
                                adapter.notifyDataSetChanged();
                            }

                            // category_id is passed, but requestData itself prefers cate_id when
                            // the selector set one.
                            requestData(category_id,"");
                        }
                    }
                });
                fragment.show(getFragmentManager(), "selectorlist");
                break;
        }
    }

    /**
     * Deselects every tree entry whose type equals the given type; treelist must be set before
     * this runs.
     */
    private void clear(String type) {
        for (int i = 0; i < treelist.size(); i++) {
            TreeEntity bean = treelist.get(i);
            if (bean.getType().equals(type)) {
                bean.setSelected(false);
            }
        }
    }

    /**
     * One Toast is reused, so a new message replaces the text of one still showing instead of
     * queuing.
     */
    public void toast(String message) {
        if (mContext != null) {
            if (mToast == null) {
                mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
            }
            mToast.setText(message);
            mToast.show();
        } else mPendingToastText = message;
    }
    @Override
    public void onAttach(Activity activity) {
        // Shows a message saved by toast while no context was available, then clears it so it
        // appears only once.
        if (!TextUtils.isEmpty(mPendingToastText)) {
            Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG).show();
            mPendingToastText = "";
        }
        super.onAttach(activity);
    }

    @Override
    public boolean onBackPressed() {
        fmgr.beginTransaction().replace(R.id.usercontent,
                new AllModuleWithCategoryFragment()).commit();
        return true;
    }
}
