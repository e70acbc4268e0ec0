/*
 * Fragment that shows a list of listings for one module and category, loaded from the list API and
 * narrowed by area, category, per-module property ids, keyword and sort order. The filter fields
 * are shared state: dialog callbacks, the selector dialog and the popup tree write them, and
 * requestData or requestDatat reads them all again on every request. Each response goes through
 * pullJSON or pullJSONt, which refill the one list the adapter displays. Tapping a row opens a
 * detail fragment on top and stores the page and scroll position in this fragment's own arguments,
 * so rebuilding the view takes the restore path. The back button and the back key route by the
 * "from" argument.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.InfoListAdapter;
import com.dranoria.app.adapter.MultiExpandableAdapter;
import com.dranoria.app.adapter.TreeEntity;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.CategoryInfo;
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
 * Implements the click, item-click and scroll listeners itself, so one onClick switch handles
 * every header control and also the popup's OK button.
 */
public class EnInfoListFragment extends BackHandledFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener , AbsListView.OnScrollListener{
    private Context mContext;
    private ListView mListView;
    private InfoListAdapter adapter;
    /**
     * The single list instance given to the adapter; every loader clears and refills it in place
     * and then notifies the adapter, so the adapter never needs a new list.
     */
    private List<Info> list;
    private LinearLayout kindlayout, timelayout, roundlayout;
    /**
     * Starts as the "catid" argument and is replaced by the region and kind dialogs; requestData
     * sends it as cat_id whenever cate_id is "" or "0".
     */
    private String category_id;
    /**
     * Read from shared preferences in initViews and sent as area_id while area_id is still empty;
     * the region dialog overwrites it unless it returns "0".
     */
    private String city_id;
    private View back;
    private TextView title;

    /**
     * Built only by initPopuptWindow; the R.id.ok case dismisses it, so that case relies on the
     * popup having been built first.
     */
    private PopupWindow popupWindow;

    /**
     * Copies the category's catid, moduleid and catname into the arguments. initViews and the
     * requests later read these keys back from getArguments().
     */
    public static EnInfoListFragment newInstance(CategoryInfo info) {
        EnInfoListFragment pInfoListFragment = new EnInfoListFragment();
        Bundle data = new Bundle();
        data.putString("catid", info.getCatid());
        data.putString("moduleid", info.getModuleid());
        data.putString("catname", info.getCatname());
        pInfoListFragment.setArguments(data);
        return pInfoListFragment;
    }

    /**
     * Captured in onCreate and used for every transaction this fragment starts: the detail screen,
     * the back routing and most of the dialogs.
     */
    private FragmentManager fmgr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity serves as the Context for the adapter, toasts, shared preferences
        // and the network-state check.
        mContext = getActivity();
        fmgr = getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The list views are built in initViews, which also starts the first request, so every new
        // view triggers a fresh load.
        View rootView = inflater.inflate(R.layout.fragment_person_info_list,
                container, false);
        initViews(rootView);
        return rootView;
    }

    private TextView catName;
    /**
     * Multiplied by the returning page before the restore request (page 3 gives 30) and set back
     * to 10 in pullJSONt.
     */
    private int pageSize = 10;
    /**
     * Reset to 1 by initViews and by the filter callbacks, restored from the "page" argument in
     * pullJSONt, and raised by onScrollStateChanged.
     */
    private int currentPage = 1;
    private LinearLayout emptylayout;// 为list设置空数据
    private EditText searchtext, edit_searchtext;// 搜索区域
    private View searchiv, selectItem;
    private SearchView searchView;

    /**
     * Wires every header control to this fragment, binds the adapter to the empty list, sets the
     * titles and then starts one of the two loaders, depending on whether a page was saved into
     * the arguments.
     */
    private void initViews(View view) {
        edit_searchtext = (EditText) view.findViewById(R.id.edit_searchtext);
        searchiv = view.findViewById(R.id.search);
        title = (TextView) view.findViewById(R.id.title);
        searchView = (SearchView) view.findViewById(R.id.searchtext);
        timelayout = (LinearLayout) view.findViewById(R.id.timelayout);
        timelayout.setOnClickListener(this);
        // Hides the activity's bottom view while this list is showing; nothing in this fragment
        // makes it visible again.
        getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
        // Default area for requests until a location is picked in the selector dialog.
        city_id = AppUtils.getSharedPreferences(mContext, "sp_city","city_id");
        category_id = getArguments().getString("catid");
        back = view.findViewById(R.id.backlayout);
        back.setOnClickListener(this);
        selectItem = view.findViewById(R.id.selectItem);
        selectItem.setOnClickListener(this);
        mListView = (ListView) view.findViewById(R.id.infoList);
        adapter = new InfoListAdapter(mContext);
        mListView.setOnItemClickListener(this);
        roundlayout = (LinearLayout) view.findViewById(R.id.roundlayout);
        kindlayout = (LinearLayout) view.findViewById(R.id.kindlayout);
        roundlayout.setOnClickListener(this);
        kindlayout.setOnClickListener(this);
        list = new ArrayList<Info>();
        adapter.setDataList(list);
        emptylayout = (LinearLayout) view.findViewById(R.id.emptylayout);
        // The empty layout appears whenever the list is empty, which includes the moment each
        // loader clears the list before the response arrives.
        mListView.setEmptyView(emptylayout);
        mListView.setAdapter(adapter);
        catName = (TextView) view.findViewById(R.id.name);
        String name = getArguments().getString("modulename");
        // The special service module name gets a fixed title; any other name gets the list-title
        // suffix appended, so the title depends on a "modulename" argument that newInstance does
        // not set.
        if ("服务优惠".equals(name)) {
            title.setText("服务信息列表");
        } else {
            title.setText(name + "信息列表");
        }
        catName.setText(getArguments().getString("catname"));
        // Each newly built view starts counting from the first page again.
        currentPage = 1;
        if (list != null && list.size() > 0) {
            list.clear();
            adapter.notifyDataSetChanged();
        }
        // Single-line text with the IME search action makes the keyboard's action key raise
        // IME_ACTION_SEARCH, which the listener below turns into a keyword request.
        edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edit_searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
        edit_searchtext.setSingleLine(true);
        edit_searchtext
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Only the search action is consumed; returning false for other actions
                        // leaves them to default handling. The current filter fields stay in force
                        // and only the keyword changes.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            list.clear();
                            adapter.notifyDataSetChanged();
                            requestData(category_id, edit_searchtext.getText()
                                    .toString());
                            return true;
                        }
                        return false;
                    }
                });

        // The search icon does the same as the keyboard action: it clears the visible rows at once
        // and requests with the typed keyword.
        searchiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                list.clear();
                adapter.notifyDataSetChanged();
                requestData(category_id, edit_searchtext.getText().toString());
            }
        });

        // A saved "page" above 0 is written by onItemClick before the detail screen opens, so a
        // rebuilt view goes through requestDatat, which restores the page and the scroll position.
        // A first visit has no "page" key, getInt returns 0, and the plain load runs.
        if ((getArguments() != null && getArguments().getInt("page") > 0)) {

            int page = getArguments().getInt("page");
            pageSize = page * 10;
            requestDatat(category_id, "");
        } else {
            requestData(category_id, "");
            if (pagess > 1) {

                }

        }
    }

    // 请求数据
    private void requestData(String catid, String keyword) {
        // Without a network it only shows a toast; the list keeps whatever it currently holds and
        // no request is sent.
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            Toast toast = Toast.makeText(mContext, "您的网络可能有问题， 无法连接网络",
                    Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        } else {

            HttpUtils httpUtils = new HttpUtils();
            // 50000 ms, that is a 50-second timeout for this request.
            httpUtils.configTimeout(50000);
            RequestParams params = new RequestParams();
            // Every API call in this fragment sends the stored access token in the X-ACCESS-TOKEN
            // header.
            params.addHeader("X-ACCESS-TOKEN",
                    AppUtils.getAccessToken(mContext));
            params.addQueryStringParameter("module_id", getArguments().getString("moduleid"));
            Log.d("test",getArguments().getString("moduleid"));
            // An area picked in the selector dialog takes priority over the city from preferences;
            // area_id starts as "" so the city is the default.
            if(area_id.equals("")){
                params.addQueryStringParameter("area_id", city_id);
            }else{
                params.addQueryStringParameter("area_id", area_id);
            }

            // Modules 156, 157 and 158 each filter by a single property id. When that id is still
            // "0" (nothing or "全部" chosen) the catid argument is sent in its place, for example
            // auto_id "0" with catid "12" sends auto_id=12. These modules send no cat_id.
            if("156".equals(getArguments().getString("moduleid"))){
                params.addQueryStringParameter("auto_id","0".equals(auto_id) ? getArguments().getString("catid") : auto_id);
            }else if("157".equals(getArguments().getString("moduleid"))){
                params.addQueryStringParameter("accessory_id","0".equals(accessory_id) ? getArguments().getString("catid") : accessory_id);

            }else if("158".equals(getArguments().getString("moduleid"))){
                params.addQueryStringParameter("thing_id","0".equals(thing_id) ? getArguments().getString("catid") : thing_id);

            }else{
                // Other modules send cat_id: the selected cate_id, or the catid parameter when
                // cate_id is "" or "0". For example, cate_id "" with category_id "12" sends
                // cat_id=12. The three property ids are sent as they stand, "0" by default.
                params.addQueryStringParameter("cat_id", "".equals(cate_id) || "0".equals(cate_id) ? catid : cate_id);
                params.addQueryStringParameter("auto_id", auto_id);
                params.addQueryStringParameter("accessory_id", accessory_id);
                params.addQueryStringParameter("thing_id", thing_id);
            }
            // equipment_id, keyword and order are sent for every module; order holds "default"
            // until the time dialog picks another value.
            params.addQueryStringParameter("equipment_id", equipment_id);
            params.addQueryStringParameter("keyword", keyword);
            params.addQueryStringParameter("order", order);
            httpUtils.send(HttpRequest.HttpMethod.GET,
                    "http://api.listings.example/api/mod/list",

                    params, new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            // The raw body goes to pullJSON, which rebuilds the list. A failed
                            // request leaves the list as the caller cleared it, so the empty view
                            // stays.
                            pullJSON(response.result);
                            Log.d("test",response.result) ;
                        }
                    });
        }

    }

    /**
     * Parses a list response into the shared list. The list is cleared first, so a non-success
     * code or a parse error leaves the screen empty apart from rows added before the error.
     */
    public void pullJSON(String jsonStr) {

        list.clear();
        try {
            JSONObject oJson = new JSONObject(jsonStr);
            String state = oJson.getString("code");
            String message = oJson.getString("message");

            // Success is judged on the code after AppUtils.interceptedStr has processed it; any
            // other code shows the server's message as a toast.
            if ("00".equals(AppUtils.interceptedStr(state))) {
                JSONObject object = oJson.getJSONObject("data");


                String pages = object.optString("pages");
                // The total page count is kept in pagess as a double.
                pagess = Double.valueOf(pages);

                JSONArray arrs = object.getJSONArray("lists");
                for (int i = 0; i < arrs.length(); i++) {
                    JSONObject obj = arrs.getJSONObject(i);
                    Info info = new Info();
                    // item_id, title and add_datetime are required: a missing one throws
                    // JSONException, which ends the loop, and the rows already added stay in the
                    // list.
                    info.setInfoId(obj.getString("item_id"));
                    info.setInfoTitle(obj.getString("title"));
                    info.setInfoCreateTime(obj.getString("add_datetime"));
                    // A missing thumb becomes an empty URL rather than null, so the adapter always
                    // receives a string.
                    if (obj.has("thumb")) {
                        info.setInfoIconUrl(obj.optString("thumb"));
                    } else {
                        info.setInfoIconUrl("");
                    }
                    list.add(info);
                }
                // Hands over the same list object the adapter already holds; the notify below is
                // what refreshes the rows.
                adapter.setDataList(list);
            } else {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside the try, so the rows refresh even after a parse error and show the cleared or
        // partly filled list.
        adapter.notifyDataSetChanged();

    }

    /**
     * Same query as requestData with an extra empty brand_name, but the response goes to
     * pullJSONt, which also restores the saved page and scroll position. It is used only on the
     * path where the arguments carry a page above 0.
     */
    private void requestDatat(String catid, String keyword) {
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            Toast toast = Toast.makeText(mContext, "您的网络可能有问题， 无法连接网络",
                    Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        } else {

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN",
                    AppUtils.getAccessToken(mContext));
            params.addQueryStringParameter("module_id", getArguments().getString("moduleid"));
            Log.d("test","mod"+getArguments().getString("moduleid"));
            if(area_id.equals("")){
                params.addQueryStringParameter("area_id", city_id);
            }else{
                params.addQueryStringParameter("area_id", area_id);
            }

            if("156".equals(getArguments().getString("moduleid"))){
                params.addQueryStringParameter("auto_id","0".equals(auto_id) ? getArguments().getString("catid") : auto_id);
            }else if("157".equals(getArguments().getString("moduleid"))){
                params.addQueryStringParameter("accessory_id","0".equals(accessory_id) ? getArguments().getString("catid") : accessory_id);

            }else if("158".equals(getArguments().getString("moduleid"))){
                params.addQueryStringParameter("thing_id","0".equals(thing_id) ? getArguments().getString("catid") : thing_id);

            }else{
                params.addQueryStringParameter("cat_id", "".equals(cate_id) || "0".equals(cate_id) ? catid : cate_id);
                params.addQueryStringParameter("auto_id", auto_id);
                params.addQueryStringParameter("accessory_id", accessory_id);
                params.addQueryStringParameter("thing_id", thing_id);
            }
            params.addQueryStringParameter("equipment_id", equipment_id);
            params.addQueryStringParameter("brand_name", "");
            params.addQueryStringParameter("keyword", keyword);
            params.addQueryStringParameter("order", order);
            httpUtils.send(HttpRequest.HttpMethod.GET,
                    "http://api.listings.example/api/mod/list",

                    params, new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            pullJSONt(response.result);
                        }
                    });
        }

    }

    /**
     * Same parsing as pullJSON, but it stores the page count in page and then applies the "pos"
     * and "page" values saved by onItemClick.
     */
    public void pullJSONt(String jsonStr) {
        list.clear();
        try {
            JSONObject oJson = new JSONObject(jsonStr);
            String state = oJson.getString("code");
            String message = oJson.getString("message");

            if ("00".equals(AppUtils.interceptedStr(state))) {
                JSONObject object = oJson.getJSONObject("data");
                String pages = object.optString("pages");
                page = Double.valueOf(pages);


                JSONArray arrs = object.getJSONArray("lists");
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
                adapter.setDataList(list);
            } else {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Scrolls back to the first visible row saved in the "pos" argument when the detail screen
        // was opened.
        mListView.setSelection(getArguments().getInt("pos"));

        adapter.notifyDataSetChanged();


        // Restores the page number saved by onItemClick; pageSize returns to its normal 10 after
        // the enlarged restore request.
        currentPage = getArguments().getInt("page");

        pageSize = 10;
    }

    //传递frgment实参
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position indexes straight into the shared list, which is the adapter's data.
        Info info = list.get(position);

        EnInfoDetailsFragment infoDetailsFragment = new EnInfoDetailsFragment();
        // The detail fragment gets this fragment's own Bundle rather than a copy, so writing
        // itemid, page and pos here also stores them in this fragment's arguments. A later
        // initViews then sees page above 0 and takes the restore path.
        Bundle data = getArguments();
        if (data == null) {
            data = new Bundle();
        }
        data.putString("itemid", info.getInfoId());
        data.putString("catid", category_id);
        data.putString("moduleid", getArguments().getString("moduleid"));
        Log.v("result","带來的--"+info.getInfoId()+"---"+ getArguments().getString("catid"));
        data.putInt("page", currentPage);
        // The first visible row is saved so that pullJSONt can call setSelection with it when the
        // list is rebuilt.
        data.putInt("pos", mListView.getFirstVisiblePosition());
        infoDetailsFragment.setArguments(data);
        // Uses add, not replace, with a back stack entry: the list stays underneath the detail
        // screen and popping the stack shows it again.
        fmgr.beginTransaction().add(R.id.usercontent, infoDetailsFragment)
                .addToBackStack(null).commit();
    }


    /**
     * Index of the last visible row, refreshed on every onScroll call.
     */
    private int lastItem;
    /**
     * Never assigned in this class, so it stays 0 and the isLast != 1 check always passes.
     */
    private int isLast;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Raises currentPage once scrolling stops with the final adapter row visible. With 10
        // rows, lastItem 9 equals getCount() - 1, so currentPage goes from 1 to 2.
        if (lastItem == adapter.getCount() - 1
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && isLast != 1) {
            currentPage++;

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Index of the last visible row: first row 5 with 6 rows visible gives 5 + 6 - 1 = 10.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    private ProgressDialog dialog;

    /**
     * Builds the spinner dialog on first use and reuses the same instance on later calls.
     */
    public void showHttpLoading() {
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求...");
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The arguments are read once and used by the back-routing case to decide where to go.
        Bundle b = getArguments();
        switch (v.getId()) {
            case R.id.backlayout:


                if(b!=null){
                    // Routes by the "from" argument: "home" and "list" both replace the content
                    // with NewHomeFragment, "kind" starts MyKindActivity, and "newhome" opens
                    // MyOnlyModuleListFragment. Any other value, including a missing key (default
                    // ""), opens PublishKindFragment with "from" rewritten to "newhome".
                    String from=b.getString("from","");
                    if(from.equals("home")){
                        NewHomeFragment enHomeFragment=new NewHomeFragment();
                        fmgr.beginTransaction().replace(R.id.usercontent,enHomeFragment).commit();
                    }else if(from.equals("list")){
                        NewHomeFragment enHomeFragment=new NewHomeFragment();
                        fmgr.beginTransaction().replace(R.id.usercontent,enHomeFragment).commit();
                    }else if("kind".equals(from)){
                        Intent intent = new Intent(getActivity(), MyKindActivity.class);
                        startActivity(intent);
                    }
                    else if("newhome".equals(from)){
                        MyOnlyModuleListFragment fragment = new MyOnlyModuleListFragment();
                        // Same Bundle as this fragment's arguments, so the next fragment also
                        // receives catid, moduleid and any saved page and pos.
                        Bundle data = getArguments();
                        data.putString("from", "newhome");
                        fragment.setArguments(data);
                        fmgr.beginTransaction().replace(R.id.usercontent, fragment).commit();
                    }
                    else{
                        PublishKindFragment publishKindFragment=new PublishKindFragment();
                        b.putString("from","newhome");
                        publishKindFragment.setArguments(b);
                        fmgr.beginTransaction().replace(R.id.usercontent,publishKindFragment).commit();
                    }
                }else{
                    // With no arguments at all, it leaves through a new HomeMainActivity instead
                    // of a fragment transaction.
                    Intent intent = new Intent(mContext, HomeMainActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.roundlayout:
                //区域

                final EnShowFilterFragment enCompanyCate = EnShowFilterFragment.getInstance(enCategoryid,
                        enCategoryName, new EnShowFilterFragment.OnEnCategorySelector() {
                            @Override
                            public void selectALL(EnCategoryInfo info, String cityid) {
                                Log.v("city01",cityid);
                                if (info != null) {
                                    category_id = info.getCatid();
                                    cate_id = "";

                                }
                                if(!cityid.equals("0")){
                                    city_id=cityid;
                                }
                                // The page is reset only when rows were showing; requestData then
                                // reloads page data with the updated category and city.
                                if (list != null && list.size() > 0) {
                                    list.clear();
                                    adapter.notifyDataSetChanged();
                                    currentPage = 1;
                                }
                                requestData(category_id, "");
                            }
                        });
                Bundle bundle = new Bundle();
                // Passes the current city so the dialog can start from it; "index" and
                // "enshowlist" are read by the dialog itself.
                bundle.putString("index", "2");
                bundle.putString("enshowlist", "enshowlist");
                bundle.putString("city_id", city_id);
                enCompanyCate.setArguments(bundle);
                // Shown inside a transaction that is added to the back stack, so the back key
                // dismisses the dialog first.
                enCompanyCate.show(fmgr.beginTransaction().addToBackStack(null), null);

                break;
            case R.id.kindlayout:
                //分类
                SelectKindFragment selectKindFragment = SelectKindFragment.getInstance("选择分类", new SelectKindFragment.OnCitySelectDialogCallBack() {
                    @Override
                    public void onCitySelector(String catid, String catname, String catid1, String catname1, String catid2, String catname2) {
                        // Only the first catid and catname pair is used; the other pairs from the
                        // kind dialog are ignored. Clearing cate_id makes the new category_id the
                        // cat_id that gets sent.
                        category_id = catid;
                        cate_id = "";
                        list.clear();
                        adapter.notifyDataSetChanged();
                        requestData(category_id, "");
                    }
                });
                // The kind dialog receives this fragment's arguments, including moduleid and
                // catid.
                selectKindFragment.setArguments(getArguments());
                selectKindFragment.show(getFragmentManager(), null);
                break;
            case R.id.timelayout:

                TimeSelectFragment timeSelectFragment = TimeSelectFragment.getInstance("选择方式", new TimeSelectFragment.OnCitySelectDialogCallBack() {
                    @Override
                    public void onCitySelector(String name) {
                        // The chosen value is sent as the order parameter on this and every later
                        // request until changed again.
                        order = name;
                        list.clear();
                        adapter.notifyDataSetChanged();
                        requestData(category_id, "");
                    }
                });
                timeSelectFragment.show(getFragmentManager(),null);
                break;

            case R.id.selectItem:
                ShowModuleCategoryFragment fragment = ShowModuleCategoryFragment.getInstance(getArguments().getString("moduleid"), new ShowModuleCategoryFragment.OnCategorySelector() {
                    @Override
                    public void OnCategorySelector(Map<String, String> elist) {
                        // Only keys with a non-empty value replace the stored filter; an empty or
                        // missing key keeps the earlier choice, so nothing selected in this dialog
                        // reverts a field to its default.
                        if (!TextUtils.isEmpty(elist.get("category"))) {
                            cate_id = elist.get("category");
                        }

                        if (!TextUtils.isEmpty(elist.get("auto"))) {
                            auto_id = elist.get("auto");
                        }
                        if(!TextUtils.isEmpty(elist.get("location"))){
                            // A chosen location becomes area_id and from then on takes the place
                            // of city_id in requests.
                            area_id = elist.get("location");
                        }
                        if(!TextUtils.isEmpty(elist.get("accessory"))){
                            accessory_id = elist.get("accessory");
                        }

                        if(!TextUtils.isEmpty(elist.get("thing"))){
                            thing_id = elist.get("thing");

                        }
                        if(!TextUtils.isEmpty(elist.get("equipment"))){
                            equipment_id = elist.get("equipment");

                        }

                        // Resets paging only when rows were showing, then requests with every
                        // stored filter and an empty keyword.
                        if (list != null && list.size() > 0) {
                            list.clear();
                            currentPage = 1;
                            adapter.notifyDataSetChanged();
                        }
                        System.out.println("list:size:"+list.size());
                        requestData(category_id, "");
                    }
                });

                fragment.show(fmgr,"selectorlist");
                break;
            // The popup's OK button: its tree clicks have already written the filter fields, so
            // this dismisses the popup and reloads from page 1 with them.
            case R.id.ok:
                popupWindow.dismiss();
                currentPage = 1;

                if (list != null && list.size() > 0) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                requestData(category_id, "");
                break;
            default:
                break;
        }
    }

    /**
     * Builds the filter popup from new_pop with two lists: the first lists the groups and the
     * second lists the options of the chosen group. It then requests the category and property
     * tree that fills both lists.
     */
    protected void initPopuptWindow() {
        View popupWindow_view = LayoutInflater.from(mContext).inflate(
                R.layout.new_pop, null, false);
        // 创建PopupWindow实例
        popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setAnimationStyle(R.style.AnimationFade);
        TextView ok = (TextView) popupWindow_view.findViewById(R.id.ok);
        ok.setOnClickListener(this);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // These two lists get their adapters only in pullTreeJSON, once the tree response has
        // arrived.
        firstView = (ListView) popupWindow_view.findViewById(R.id.first);
        secondView = (ListView) popupWindow_view.findViewById(R.id.second);

        getCategoryOrProterty();

}
/**
 * If a popup already exists it is dismissed; otherwise a new one is built and its tree requested.
 */
private void getPopupWindow() {
    if (null != popupWindow) {
        popupWindow.dismiss();
    } else {
        initPopuptWindow();
    }
}

    private MultiExpandableAdapter firstAdapter;
    private MultiExpandableAdapter secondAdapter;
    private ListView firstView;
    private ListView secondView;
    /**
     * Top-level groups from pullTreeJSON; each is a level-0 TreeEntity whose child list holds its
     * level-2 options.
     */
    private List<TreeEntity> treelist;
    /**
     * The child list currently shown in secondView; the option click handlers index into it by
     * position.
     */
    private List second;
    /**
     * Fetches the category and property tree for the current module from the category_property
     * endpoint. It needs firstView and secondView already found, which initPopuptWindow does
     * before calling this.
     */
    private void getCategoryOrProterty() {
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            Toast toast = Toast.makeText(mContext, "您的网络可能有问题， 无法连接网络",
                    Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        } else {

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN",
                    AppUtils.getAccessToken(mContext));
            params.addQueryStringParameter("module_id", getArguments().getString("moduleid"));
            params.addBodyParameter("cat_id", "");
            httpUtils.send(HttpRequest.HttpMethod.GET,
                    "http://api.listings.example/api/mod/category_property",
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            // The tree is built and the popup lists are bound only when this
                            // succeeds; on failure both lists stay without adapters.
                            pullTreeJSON(response.result);
                        }

                    });
        }
    }

    /**
     * Turns the tree response into groups in a fixed order: child categories, then auto,
     * accessory, thing and equipment. Each group appears only when its data is present, a flag
     * group has the value "Y", and its array is non-empty. Each option keeps its group's type
     * string, which tells the click handlers which filter field to set.
     */
    private void pullTreeJSON(String jsonStr) {
        treelist = new ArrayList<TreeEntity>();
        try {
            JSONObject oJson = new JSONObject(jsonStr);
            String code = oJson.getString("code");
            String message = oJson.getString("message");
            String co = AppUtils.interceptedStr(code);
            if ("00".equals(co)) {

                if(oJson.has("data")){
                    JSONObject obj = oJson.getJSONObject("data");
                    if(obj.has("child_category")){
                        JSONArray arrs01 = obj.getJSONArray("child_category");
                        if(arrs01.length() > 0){
                            TreeEntity bean = new TreeEntity();
                            List<TreeEntity> tempList = new ArrayList<TreeEntity>();
                            TreeEntity subBean = new TreeEntity();
                            subBean.setType("subCategory");
                            subBean.setExpanded(false);
                            // The "全部" option for child categories carries the module's own catid,
                            // so choosing it sets cate_id back to the top category.
                            String catid = getArguments().getString("catid");
                            subBean.setItemId(catid);
                            subBean.setItemTitle("全部");
                            subBean.setLevel(2);
                            subBean.setLast(true);
                            tempList.add(subBean);
                            for (int i = 0; i < arrs01.length(); i++) {
                                JSONObject subobj = arrs01.getJSONObject(i);
                                TreeEntity subBean1 = new TreeEntity();
                                subBean1.setType("subCategory");
                                subBean1.setExpanded(false);
                                subBean1.setItemId(subobj.getString("prop_id"));
                                subBean1.setItemTitle(subobj.getString("prop_title"));
                                subBean1.setLevel(2);
                                subBean1.setLast(true);
                                tempList.add(subBean1);
                            }
                            bean.setChildList(tempList);
                            bean.setType("subCategory");
                            bean.setExpanded(true);
                            bean.setItemTitle("子分类");
                            bean.setLevel(0);
                            bean.setLast(false);
                            treelist.add(bean);
                        }
                    }

                    if(obj.has("auto")){
                        String auto = obj.getString("auto");
                        if(auto.equals("Y")){
                            JSONArray arrs01 = obj.getJSONArray("auto_cp");
                            if(arrs01.length() > 0){
                                TreeEntity bean = new TreeEntity();
                                List<TreeEntity> tempList = new ArrayList<TreeEntity>();
                                TreeEntity pInfo = new TreeEntity();
                                pInfo.setType("auto");
                                pInfo.setExpanded(false);
                                // The "全部" option uses id "0", the value requestData treats as no
                                // auto choice and, for module 156, replaces with the catid
                                // argument.
                                pInfo.setItemId("0");
                                pInfo.setItemTitle("全部");
                                pInfo.setLevel(2);
                                pInfo.setLast(true);
                                tempList.add(pInfo);
                                for (int i = 0; i < arrs01.length(); i++) {
                                    JSONObject autoobj = arrs01.getJSONObject(i);
                                    TreeEntity pInfo1 = new TreeEntity();
                                    pInfo1.setType("auto");
                                    pInfo1.setExpanded(false);
                                    pInfo1.setItemId(autoobj.getString("prop_id"));
                                    pInfo1.setItemTitle(autoobj.getString("prop_title"));
                                    pInfo1.setLevel(2);
                                    pInfo1.setLast(true);
                                    tempList.add(pInfo1);
                                }
                                bean.setChildList(tempList);
                                bean.setType("auto");
                                bean.setExpanded(true);
                                bean.setItemTitle("车型类别");
                                bean.setLevel(0);
                                bean.setLast(false);
                                treelist.add(bean);
                            }
                        }
                    }

                    if(obj.has("accessory")){
                        String accessory = obj.getString("accessory");
                        if(accessory.equals("Y")){
                            JSONArray arrs01 = obj.getJSONArray("accessory_cp");
                            if(arrs01.length() > 0){
                                List<TreeEntity> tempList = new ArrayList<TreeEntity>();
                                TreeEntity bean = new TreeEntity();
                                TreeEntity pInfo = new TreeEntity();
                                pInfo.setType("accessory");
                                pInfo.setExpanded(false);
                                // Id "0" here matches the accessory_id default and makes module
                                // 157 fall back to the catid argument.
                                pInfo.setItemId("0");
                                pInfo.setItemTitle("全部");
                                pInfo.setLevel(2);
                                pInfo.setLast(true);
                                tempList.add(pInfo);
                                for (int i = 0; i < arrs01.length(); i++) {
                                    JSONObject accessoryobj = arrs01.getJSONObject(i);
                                    TreeEntity pInfo1 = new TreeEntity();
                                    pInfo1.setType("accessory");
                                    pInfo1.setExpanded(false);
                                    pInfo1.setItemId(accessoryobj.getString("prop_id"));
                                    pInfo1.setItemTitle(accessoryobj.getString("prop_title"));
                                    pInfo1.setLevel(2);
                                    pInfo1.setLast(true);
                                    tempList.add(pInfo1);
                                }
                                bean.setChildList(tempList);
                                bean.setType("accessory");
                                bean.setExpanded(true);
                                bean.setItemTitle("配件类别");
                                bean.setLevel(0);
                                bean.setLast(false);
                                treelist.add(bean);
                            }
                        }
                    }

                    if(obj.has("thing")){
                        String thing = obj.getString("thing");
                        if(thing.equals("Y")){
                            JSONArray arrs01 = obj.getJSONArray("thing_cp");
                            if(arrs01.length() > 0){
                                List<TreeEntity> tempList = new ArrayList<TreeEntity>();
                                TreeEntity bean = new TreeEntity();
                                TreeEntity pInfo = new TreeEntity();
                                pInfo.setType("thing");
                                pInfo.setExpanded(false);
                                // Id "0" here matches the thing_id default and makes module 158
                                // fall back to the catid argument.
                                pInfo.setItemId("0");
                                pInfo.setItemTitle("全部");
                                pInfo.setLevel(2);
                                pInfo.setLast(true);
                                tempList.add(pInfo);
                                for (int i = 0; i < arrs01.length(); i++) {
                                    JSONObject thingobj = arrs01.getJSONObject(i);
                                    TreeEntity pInfo1 = new TreeEntity();
                                    pInfo1.setType("thing");
                                    pInfo1.setExpanded(false);
                                    pInfo1.setItemId(thingobj.getString("prop_id"));
                                    pInfo1.setItemTitle(thingobj.getString("prop_title"));
                                    pInfo1.setLevel(2);
                                    pInfo1.setLast(true);
                                    tempList.add(pInfo1);
                                }
                                bean.setChildList(tempList);
                                bean.setType("thing");
                                bean.setExpanded(true);
                                bean.setItemTitle("用品类别");
                                bean.setLevel(0);
                                bean.setLast(false);
                                treelist.add(bean);
                            }
                        }
                    }

                    if(obj.has("equipment")){
                        String equipment = obj.getString("equipment");
                        if(equipment.equals("Y")){
                            JSONArray arrs01 = obj.getJSONArray("equipment_cp");
                            if(arrs01.length() > 0){
                                List<TreeEntity> tempList = new ArrayList<TreeEntity>();
                                TreeEntity bean = new TreeEntity();
                                // Unlike the other groups, the equipment options are added first
                                // and the "全部" entry (id "0") is appended after them, so it
                                // appears last.
                                for (int i = 0; i < arrs01.length(); i++) {
                                    JSONObject equipmentobj = arrs01.getJSONObject(i);
                                    TreeEntity pInfo = new TreeEntity();
                                    pInfo.setType("equipment");
                                    pInfo.setExpanded(false);
                                    pInfo.setItemId(equipmentobj.getString("prop_id"));
                                    pInfo.setItemTitle(equipmentobj.getString("prop_title"));
                                    pInfo.setLevel(2);
                                    pInfo.setLast(true);
                                    tempList.add(pInfo);
                                }
                                TreeEntity pInfo = new TreeEntity();
                                pInfo.setType("equipment");
                                pInfo.setExpanded(false);
                                pInfo.setItemId("0");
                                pInfo.setItemTitle("全部");
                                pInfo.setLevel(2);
                                pInfo.setLast(true);
                                tempList.add(pInfo);
                                bean.setChildList(tempList);
                                bean.setType("equipment");
                                bean.setExpanded(true);
                                bean.setItemTitle("设备类别");
                                bean.setLevel(0);
                                bean.setLast(false);
                                treelist.add(bean);
                            }
                        }
                    }
                }

            } else {
                Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a non-success code or a parse error, binding whatever groups were built
        // so far.
        firstAdapter = new MultiExpandableAdapter(mContext, treelist);
        firstView.setAdapter(firstAdapter);
        firstView.setOnItemClickListener(new MyOnItemClickListener());


        // The option list starts with the first group's children, so the first group built decides
        // what appears before any group is tapped.
        second = treelist.get(0).getChildList();
        secondAdapter = new MultiExpandableAdapter(mContext, second);
        secondView.setAdapter(secondAdapter);
        secondView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Colours the visible child rows by index: the row at the tapped position turns
                // orange and the rest turn grey.
                for (int i = 0; i <parent.getChildCount() ; i++) {
                    TextView t  = (TextView) parent.getChildAt(i).findViewById(R.id.seText);
                    if (i == position) {
                        t.setTextColor(Color.parseColor("#FF6600"));
                    } else {
                        t.setTextColor(Color.parseColor("#333333"));
                    }
                }
                TreeEntity node = (TreeEntity) second.get(position);
                String type = node.getType();
                // Deselects groups of the same type, then stores the option's id in the filter
                // field matching its type. Nothing is requested until the OK button is pressed.
                clear(type);
                if(type.equals("subCategory")){
                    cate_id = node.getItemId();
                }else if(type.equals("auto")){
                    auto_id = node.getItemId();
                }else if(type.equals("accessory")){
                    accessory_id = node.getItemId();
                }else if(type.equals("thing")){
                    thing_id = node.getItemId();
                }else if(type.equals("equipment")){
                    equipment_id = node.getItemId();
                }
            }
        });
    }

    /**
     * Clears the selected flag on every top-level group whose type matches, so at most the group
     * chosen next stays selected for that type. Only entries in treelist are touched, not their
     * children.
     */
    private void clear(String type) {
        for (int i = 0; i < treelist.size(); i++) {
            TreeEntity bean = treelist.get(i);

            if(bean.getType().equals(type)){
                bean.setSelected(false);
            }
        }

    }

    /**
     * Tapping a group swaps the option list to that group's children and installs a fresh option
     * handler, which also marks the tapped option selected.
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TreeEntity node = treelist.get(position);
            second = node.getChildList();
            secondAdapter = new MultiExpandableAdapter(mContext, second);
            secondView.setAdapter(secondAdapter);
            secondView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        TextView t = (TextView) parent.getChildAt(i).findViewById(R.id.seText);
                        if (i == position) {
                            t.setTextColor(Color.parseColor("#FF6600"));
                        } else {
                            t.setTextColor(Color.parseColor("#333333"));
                        }
                    }
                    TreeEntity node = (TreeEntity) second.get(position);
                    String type = node.getType();
                    clear(type);
                    node.setSelected(true);
                    if(type.equals("subCategory")){
                        cate_id = node.getItemId();
                    }else if(type.equals("auto")){
                        auto_id = node.getItemId();
                    }else if(type.equals("accessory")){
                        accessory_id = node.getItemId();
                    }else if(type.equals("thing")){
                        thing_id = node.getItemId();
                    }else if(type.equals("equipment")){
                        equipment_id = node.getItemId();
                    }
                }
            });
            // The tapped group itself is also marked selected and its item id copied into the
            // filter field for its type, using the same type mapping as the options.
            String type = node.getType();
            clear(type);
            node.setSelected(true);
            if(type.equals("subCategory")){
                cate_id = node.getItemId();
            }else if(type.equals("auto")){
                auto_id = node.getItemId();
            }else if(type.equals("accessory")){
                accessory_id = node.getItemId();
            }else if(type.equals("thing")){
                thing_id = node.getItemId();
            }else if(type.equals("equipment")){
                equipment_id = node.getItemId();
            }

        }
    }


    /**
     * Filter state sent by the requests. cate_id starts "" (use the category), the property ids
     * start "0", which matches the "全部" options, and area_id starts "" (use the city).
     */
    private String cate_id = "";
    private String auto_id = "0";
    private String accessory_id = "0";
    private String thing_id = "0";
    private String equipment_id = "0";
    private String enCategoryid = "";
    private String enCategoryName = "";
    private String area_id = "";
    /**
     * pagess is filled from "pages" by pullJSON and page by pullJSONt.
     */
    private double pagess;
    private double page;
    /**
     * Sort key sent as the order parameter; the time dialog replaces it.
     */
    public String order = "default";


    @Override
    public boolean onBackPressed() {

        // Same routing by "from" as the back button in onClick, so the back key and the on-screen
        // back button lead to the same place.
        Bundle b = getArguments();
        if(b!=null){
            String from=b.getString("from","");
            if(from.equals("home")){
                NewHomeFragment enHomeFragment=new NewHomeFragment();
                fmgr.beginTransaction().replace(R.id.usercontent,enHomeFragment).commit();
            }else if(from.equals("list")){
                NewHomeFragment enHomeFragment=new NewHomeFragment();
                fmgr.beginTransaction().replace(R.id.usercontent,enHomeFragment).commit();
            }else if("kind".equals(from)){
                Intent intent = new Intent(getActivity(), MyKindActivity.class);
                startActivity(intent);
            }else if("newhome".equals(from)){
                MyOnlyModuleListFragment fragment = new MyOnlyModuleListFragment();
                Bundle data = getArguments();
                data.putString("from", "newhome");
                fragment.setArguments(data);
                fmgr.beginTransaction().replace(R.id.usercontent, fragment).commit();
            }
            else{
                PublishKindFragment publishKindFragment=new PublishKindFragment();
                b.putString("from","newhome");
                publishKindFragment.setArguments(b);
                fmgr.beginTransaction().replace(R.id.usercontent,publishKindFragment).commit();
            }
        }else{
            Intent intent = new Intent(mContext, HomeMainActivity.class);
            startActivity(intent);
        }

        return false;

    }
}
