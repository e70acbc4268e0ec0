/*
 * Shows a list of items for module 15 that a remote GET endpoint returns, filtered by category,
 * city, sort order, keyword and several sub-filter ids, and opens a detail fragment when a row is
 * tapped. initViews wires the views and starts the first load. requestData and requestDatat send
 * the current filter fields and pass the response to pullDemandJSON or pullJSONt, which refill the
 * one list instance that the adapter displays. The filter dialogs opened from onClick write new
 * filter values through their callbacks and then reload. When the view is rebuilt with a saved
 * "page" in its arguments, the load goes through requestDatat so that pullJSONt can restore the
 * scroll position and page.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

/**
 * Acts as its own listener for clicks, row clicks and scrolling, so onClick tells its views apart
 * only by view id.
 */
public class DemandListFragment extends BackHandledFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Normally 10; when restoring, it is set to 10 times the saved page (page 3 gives 30), and
     * pullJSONt sets it back to 10.
     */
    private int pageSize = 10;
    /**
     * Starts at 1 and returns to 1 when a filter change empties a non-empty list. It goes up by
     * one when scrolling stops at the last row and is handed to the detail fragment as "page".
     */
    private int currentPage = 1;
    /**
     * A single Toast is reused so that a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast mToast;
    private ListView mListView;
    private InfoListAdapter adapter;
    /**
     * The same list object is given to the adapter, so every load clears and refills it in place
     * and must then call notifyDataSetChanged.
     */
    private List<Info> list;
    private View back;
    private FragmentManager fmgr;
    private ImageView search;
    private TextView title;
    private Context mContext;
    private SearchView searchView;
    private ProgressDialog dialog;
    private String category_id;
    /**
     * Read from the "sp_city" preferences and replaced by the filter dialogs; it is sent as the
     * "area_id" query parameter.
     */
    private String city_id;
    private LinearLayout kindlayout, roundlayout, timelayout;
    private EditText searchtext;
    /**
     * When this equals 1, reaching the last row does not advance currentPage.
     */
    private int isLast;
    /**
     * The adapter index of the last visible row, written by onScroll and read by
     * onScrollStateChanged.
     */
    private int lastItem;
    /**
     * These filter ids default to "0" and are replaced only by non-empty values that come back
     * from the category selector.
     */
    private String cate_id = "0";
    private String auto_id = "0";
    private String area_id; // 地区编号
    private String accessory_id = "0";
    private String thing_id = "0";
    private String equipment_id = "0"; //设备分类
    /**
     * Sent as the "order" parameter; it stays "default" until the time selector returns a value.
     */
    private String order = "default";
    /**
     * Holds a message that arrived while no context was available, so that onAttach can show it
     * later.
     */
    private String mPendingToastText;
    private View selectItem; // 选择分类
    private String enCategoryName;
    private String enCategoryid;
    private EditText edit_searchtext;
    private View searchiv;

    /**
     * Caches the activity and the fragment manager for later toasts and transactions. Before this
     * runs, mContext is null, and toast covers that case.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        fmgr = getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_info_list,
                container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * getArguments() must not be null here, because "catid" is read from it directly; a bundle
     * without "catid" gives a null category.
     */
    private void initViews(View rootView) {
        edit_searchtext = (EditText) rootView.findViewById(R.id.edit_searchtext);
        searchiv = rootView.findViewById(R.id.search);
        back = (View) rootView.findViewById(R.id.backlayout);
        back.setOnClickListener(this);
        timelayout = (LinearLayout) rootView.findViewById(R.id.timelayout);
        timelayout.setOnClickListener(this);
        searchView = (SearchView) rootView.findViewById(R.id.searchtext);
        city_id = AppUtils.getSharedPreferences(mContext, "sp_city", "city_id");
        category_id = getArguments().getString("catid");
        title = (TextView) rootView.findViewById(R.id.title);
        title.setText("汽车消费信息列表");
        roundlayout = (LinearLayout) rootView.findViewById(R.id.roundlayout);
        kindlayout = (LinearLayout) rootView.findViewById(R.id.kindlayout);
        roundlayout.setOnClickListener(this);
        kindlayout.setOnClickListener(this);
        selectItem = rootView.findViewById(R.id.selectItem);
        selectItem.setOnClickListener(this);

        // The adapter is bound to the same list that all the parse methods clear and fill.
        mListView = (ListView) rootView.findViewById(R.id.infoList);
        adapter = new InfoListAdapter(mContext);
        mListView.setOnItemClickListener(this);
        list = new ArrayList<Info>();
        adapter.setDataList(list);
        mListView.setAdapter(adapter);

        area_id = AppUtils.getSharedPreferences(mContext, "sp_city", "city_id");
        // Each new view starts again at the first page.
        currentPage = 1;
        if (list != null && list.size() > 0) {
            list.clear();
            adapter.notifyDataSetChanged();
        }
        // Turns the Enter key of the single-line field into a search action, which the listener
        // below handles.
        edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edit_searchtext.setInputType(EditorInfo.TYPE_CLASS_TEXT);
        edit_searchtext.setSingleLine(true);
        edit_searchtext.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The list is emptied at once, even when isFastClick suppresses a rapid repeat and
                // no request is sent. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                    if (!Utils.isFastClick()) {
                        requestData(category_id, edit_searchtext.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        // The search icon follows the same path as the keyboard search action.
        searchiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                list.clear();
                adapter.notifyDataSetChanged();
                if (!Utils.isFastClick()) {
                    requestData(category_id, edit_searchtext.getText().toString());
                }
            }
        });
        // onItemClick writes "page" into this fragment's own arguments bundle, so a positive value
        // here means the view is being rebuilt after a detail visit. That restore path uses
        // requestDatat, whose parser also restores the scroll position.
        if (getArguments() != null && getArguments().getInt("page") > 0) {
            int page = getArguments().getInt("page");
            pageSize = 10 * page;
            requestDatat(category_id, "");
            System.out.println("sssss=====");
        } else {
            System.out.println("2222222=====");
            requestData(category_id, "");
        }

    }

    /**
     * Stops with a toast when there is no network. Otherwise it sends a GET that carries the
     * access token header and every current filter field, shows the spinner, and dismisses it on
     * both success and failure before the result is parsed.
     */
    private void requestData(String catid, String keyword) {
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            toast("您的网络可能有问题， 无法连接网络");
            return;
        } else {
            StringBuffer mKeyword = new StringBuffer();
            HttpUtils httpUtils = new HttpUtils();
            // Sets the xUtils response cache expiry to 5000 ms for this HttpUtils instance.
            httpUtils.configCurrentHttpCacheExpiry(5 * 1000);
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            // Module id "15" matches the moduleid given to the detail fragment and the id given to
            // the category selector.
            params.addQueryStringParameter("module_id", "15");
            params.addQueryStringParameter("area_id", city_id);
            params.addQueryStringParameter("cat_id", catid);
            params.addQueryStringParameter("brand_name", "");
            params.addQueryStringParameter("auto_id", auto_id);
            params.addQueryStringParameter("accessory_id", accessory_id);
            params.addQueryStringParameter("thing_id", thing_id);
            params.addQueryStringParameter("equipment_id", equipment_id);
            params.addQueryStringParameter("keyword", keyword);
            params.addQueryStringParameter("order", order);
            showHttpLoading();
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.autoinfo.example/api/mod/list", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    toast("您的网络可能有问题， 无法连接网络");
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    String result = arg0.result;
                    pullDemandJSON(result);
                }
            });
        }

    }


    /**
     * Expects {"code","message","data":{"lists":[...]}}; the code, after AppUtils.interceptedStr,
     * must equal "00". Results replace the list rather than append to it. Any other code shows the
     * server message and leaves the list empty.
     */
    public void pullDemandJSON(String jsonStr) {
        System.out.println("返回结果为：---" + jsonStr);
        list.clear();
        try {
            JSONObject oJson = new JSONObject(jsonStr);
            String state = oJson.getString("code");
            String message = oJson.getString("message");
            JSONArray arrs;
            if ("00".equals(AppUtils.interceptedStr(state))) {
                JSONObject json = oJson.getJSONObject("data");
                arrs = json.getJSONArray("lists");
                // Each entry needs item_id, title and add_datetime. A missing key throws
                // JSONException, which ends the loop and keeps only the rows already added.
                for (int i = 0; i < arrs.length(); i++) {
                    JSONObject obj = arrs.getJSONObject(i);
                    Info info = new Info();
                    info.setInfoId(obj.getString("item_id"));
                    info.setInfoTitle(obj.getString("title"));
                    info.setInfoCreateTime(obj.getString("add_datetime"));
                    // An entry without a thumbnail gets an empty icon URL instead of a missing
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is notified even after a parse error, so the cleared or partly filled list
        // is what gets shown.
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the same request as requestData but with a 50-second timeout and no cache setting,
     * and it sends the response to pullJSONt so that the saved position can be restored.
     */
    private void requestDatat(String catid, String keyword) {
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            toast("您的网络可能有问题， 无法连接网络");
            return;
        } else {
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            params.addQueryStringParameter("module_id", "15");
            params.addQueryStringParameter("area_id", city_id);
            params.addQueryStringParameter("cat_id", catid);
            params.addQueryStringParameter("brand_name", "");
            params.addQueryStringParameter("auto_id", auto_id);
            params.addQueryStringParameter("accessory_id", accessory_id);
            params.addQueryStringParameter("thing_id", thing_id);
            params.addQueryStringParameter("equipment_id", equipment_id);
            params.addQueryStringParameter("keyword", keyword);
            params.addQueryStringParameter("order", order);
            showHttpLoading();
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.autoinfo.example/api/mod/list", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    toast("您的网络可能有问题， 无法连接网络");
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    String result = arg0.result;
                    pullJSONt(result);
                }
            });
        }

    }

    /**
     * Parses the same response shape as pullDemandJSON, then uses the "pos" and "page" saved by
     * onItemClick to scroll back and restore the page counter.
     */
    public void pullJSONt(String jsonStr) {
        list.clear();
        try {
            JSONObject oJson = new JSONObject(jsonStr);
            String state = oJson.getString("code");
            String message = oJson.getString("message");
            JSONArray arrs;
            if ("00".equals(AppUtils.interceptedStr(state))) {
                JSONObject json = oJson.getJSONObject("data");
                arrs = json.getJSONArray("lists");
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (getArguments() != null) {
            // "pos" is the first visible row recorded when a row was tapped. A missing key reads
            // as 0, the top of the list.
            mListView.setSelection(getArguments().getInt("pos"));
            currentPage = getArguments().getInt("page");
            // Once the restore is done, pageSize goes back to its normal value of 10.
            pageSize = 10;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The row position indexes list directly, so the adapter rows must match list one for one.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Info info = list.get(position);

        DemandInfoDetailsFragment infoDetailsFragment = new DemandInfoDetailsFragment();
        // This fragment's own arguments bundle is reused and passed on. Because of that, the
        // "page" and "pos" written here are also seen by initViews and pullJSONt when this view is
        // rebuilt.
        Bundle data = getArguments();
        if (data == null) {
            data = new Bundle();
        }
        data.putString("itemid", info.getInfoId());
        data.putString("moduleid", "15");
        data.putInt("page", currentPage);
        data.putInt("pos", mListView.getFirstVisiblePosition());
        infoDetailsFragment.setArguments(data);
        // add plus addToBackStack keeps this fragment under the detail fragment, so going back
        // returns to it.
        FragmentTransaction transaction = fmgr.beginTransaction();
        transaction.add(R.id.usercontent, infoDetailsFragment)
                .addToBackStack(null).commit();
    }

    /**
     * Advances the page when scrolling comes to rest with the last adapter row visible. For
     * example, with 10 rows, lastItem 9 equals count minus 1, so currentPage goes up by one.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (lastItem == adapter.getCount() - 1
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && isLast != 1) {
            currentPage++;
        }

    }

    /**
     * For example, firstVisibleItem 4 with 6 visible rows gives lastItem 9.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        lastItem = firstVisibleItem + visibleItemCount - 1;// 可见的最后一条item条数。

    }

    /**
     * Creates the spinner dialog only once and reuses it for every request, so the callbacks can
     * dismiss the same instance.
     */
    public void showHttpLoading() {
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求...");
        }
        dialog.show();
    }

    /**
     * Dispatches on view id. Each filter dialog gets a callback that updates the filter fields and
     * then calls requestData.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlayout:
                // Replaces the content area with the home fragment without a back stack entry;
                // onBackPressed does the same.
                NewHomeFragment homeFragment = new NewHomeFragment();
                fmgr.beginTransaction().replace(R.id.usercontent, homeFragment).commit();
                break;
            case R.id.roundlayout:
                EnShowFilterFragment enCompanyCate = EnShowFilterFragment.getInstance(enCategoryid, enCategoryName, new EnShowFilterFragment.OnEnCategorySelector() {
                    @Override
                    public void selectALL(EnCategoryInfo entity, String cityid) {
                        Log.v("city01", cityid);
                        // A null entity keeps the current category, and a city id of "0" keeps the
                        // current city.
                        if (entity != null) {
                            category_id = entity.getCatid();
                        }
                        if (!cityid.equals("0")) {
                            city_id = cityid;
                        }
                        // The page is reset to 1 only when there were rows to clear.
                        if (list != null && list.size() > 0) {
                            list.clear();
                            adapter.notifyDataSetChanged();
                            currentPage = 1;
                        }
                        requestData(category_id, "");
                    }
                });
                Bundle bundle2 = new Bundle();
                bundle2.putString("index", "2");
                bundle2.putString("enshowlist", "enshowlist");
                // The dialog receives the current city id and is shown through a transaction added
                // to the back stack.
                bundle2.putString("city_id", city_id);
                enCompanyCate.setArguments(bundle2);
                enCompanyCate.show(fmgr.beginTransaction().addToBackStack(null), null);
                break;
            case R.id.kindlayout:
                SelectKindFragment selectKindFragment = SelectKindFragment.getInstance(
                        "选择分类", new SelectKindFragment.OnCitySelectDialogCallBack() {
                            @Override
                            public void onCitySelector(String cat_id, String cat_name, String sub_id, String sub_name, String sub_idthr, String sub_namethr) {
                                // The new category replaces the old one and the list is emptied
                                // before reloading; the other filters are kept.
                                category_id = cat_id;
                                list.clear();
                                adapter.notifyDataSetChanged();
                                requestData(category_id, "");
                            }
                        });
                // The selector receives this fragment's own arguments bundle.
                selectKindFragment.setArguments(getArguments());
                selectKindFragment.show(getFragmentManager(), null);
                break;
            case R.id.timelayout://时间
                TimeSelectFragment timeSelectFragment = TimeSelectFragment.getInstance(
                        "选择方式", new TimeSelectFragment.OnCitySelectDialogCallBack() {
                            @Override
                            public void onCitySelector(String cat_name) {
                                // The value returned by the time selector becomes the "order"
                                // parameter as it is.
                                order = cat_name;
                                list.clear();
                                adapter.notifyDataSetChanged();
                                requestData(category_id, "");
                            }
                        });
                timeSelectFragment.show(getFragmentManager(), null);
                break;
            case R.id.selectItem:
                ShowModuleCategoryFragment fragment = ShowModuleCategoryFragment.getInstance("15", new ShowModuleCategoryFragment.OnCategorySelector() {
                    @Override
                    public void OnCategorySelector(Map<String, String> elist) {
                        // Only keys with non-empty values overwrite a filter, so keys that are
                        // absent or empty keep their previous values. A category also updates
                        // cate_id, and a location also updates area_id.
                        if (!TextUtils.isEmpty(elist.get("category")))
                            category_id = cate_id = elist.get("category");
                        if (!TextUtils.isEmpty(elist.get("auto")))
                            auto_id = elist.get("auto");
                        if (!TextUtils.isEmpty(elist.get("location")))
                            city_id = area_id = elist.get("location");
                        if (!TextUtils.isEmpty(elist.get("accessory")))
                            accessory_id = elist.get("accessory");
                        if (!TextUtils.isEmpty(elist.get("thing")))
                            thing_id = elist.get("thing");
                        if (!TextUtils.isEmpty(elist.get("equipment")))
                            equipment_id = elist.get("equipment");
                        if (list != null && list.size() > 0) {
                            list.clear();
                            currentPage = 1;
                            adapter.notifyDataSetChanged();
                        }
                        System.out.println("list:size:" + list.size());
                        requestData(category_id, "");
                    }
                });
                fragment.show(fmgr, "selectorlist");
                break;
        }
    }

    /**
     * Behaves the same as the back button and returns true.
     */
    @Override
    public boolean onBackPressed() {
        NewHomeFragment homeFragment = new NewHomeFragment();
        fmgr.beginTransaction().replace(R.id.usercontent, homeFragment).commit();
        return true;
    }

    /**
     * With a context, the shared Toast has its text replaced and is shown again. Without one, only
     * the latest message is kept in mPendingToastText.
     */
    public void toast(String str) {
        if (mContext != null) {
            if (mToast == null)
                mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
            mToast.setText(str);
            mToast.show();
        } else {
            mPendingToastText = str;
        }
    }

    /**
     * Shows the last message stored while detached as a long toast, then clears it so that it
     * appears only once.
     */
    @Override
    public void onAttach(Activity activity) {
        if (!TextUtils.isEmpty(mPendingToastText)) {
            Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG).show();
            mPendingToastText = "";
        }
        super.onAttach(activity);
    }
}
