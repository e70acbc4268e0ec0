/*
 * Shows a full-screen dialog in which the user drills down through up to three levels of
 * categories fetched from a server, then passes the chosen ids and names back through a callback.
 * The first request depends on the "moduleid" argument: ids 156, 157 and 158 load level one from
 * the property endpoint with type auto, accessory or thing, and any other id loads it from the
 * category endpoint. Each level-one response selects its first entry and at once requests that
 * entry's second level. Picking a level-two entry other than the id "0" placeholder requests a
 * third level into the right-hand list. Selections live in three id/name field pairs that the
 * confirm view hands to the callback before dismissing.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.KindAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.Category;
import com.dranoria.app.entity.PropertyInfo;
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
import org.json.JSONException;
import org.json.JSONObject;

public class SelectKindFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Static so getInstance can set it before an instance exists; every instance shares it, so the
     * most recent getInstance call decides which listener the confirm click reaches.
     */
    private static OnCitySelectDialogCallBack citySelectorCallBack;
    /**
     * Set by pullJSON from the server flags to auto, accessory, thing or equipment, and used by
     * the level-two click for modules outside 156-158; it stays empty until a pullJSON response
     * sets it.
     */
    private String type = "";
    /**
     * catid and cat_name hold the level-one choice: the first row once a level-one response is
     * parsed, then whichever row is tapped.
     */
    private String catid = "", autoid = "", thingid = "", accessoryid = "",cat_name = "";
    private TextView over;
    private RelativeLayout back;
    private List<Category> list;
    private ProgressDialog dialog;
    private ListView kindList, list01, list02;
    private MyAdapter adapter;
    private String module_id, module_name;
    /**
     * Both default to "0", the same id the placeholder rows carry, so confirming without deeper
     * picks reports "0" for those levels.
     */
    private String cat_id1 = "0", cat_id2 = "0"; //cat_id公用，这里拆分 则上一个id为第一id,下子id为第2id;

    /**
     * cat_name2 starts as the placeholder row's name, so an untouched third level reports the same
     * name the placeholder shows; cat_name1 is filled when a level-two list loads.
     */
    private String cat_name1 = "", cat_name2 = "不限";
    /**
     * kindAdapter shows tempList (level two for other modules), secondAdapter shows secondList
     * (level two for modules 156-158) and thirdAdapter shows thirdList (level three); only one of
     * the first two is attached to list01.
     */
    private KindAdapter kindAdapter;
    private KindAdapter thirdAdapter;
    private List<PropertyInfo> thirdList;
    private List<PropertyInfo> secondList;
    private List<PropertyInfo> tempList;
    private KindAdapter secondAdapter;

    private Toast mToast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cancelling with back or an outside touch only dismisses; the callback is reached only
        // from the confirm view, so a cancel reports no selection.
        setCancelable(true);
        setStyle(R.style.DialogStyle, android.R.style.Theme_Light_NoTitleBar);
    }

    /**
     * Only stores the callback and creates the fragment; the caller must still attach an arguments
     * Bundle with "moduleid" and "modulename", because initView reads them through getArguments()
     * and a null Bundle would throw there.
     */
    public static SelectKindFragment getInstance(String title, OnCitySelectDialogCallBack callBack) {
        citySelectorCallBack = callBack;
        SelectKindFragment fragment = new SelectKindFragment();
        return fragment;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_publish_kind, container, false);

        // initView also starts the first network request, so each time the view is created the
        // lists are rebuilt empty and level one is fetched again.
        initView(ret);

        return ret;
    }

    private void initView(View ret) {
        // The lists are created before the adapters so each adapter wraps the very list instance
        // that the parse methods later clear and refill; replacing a list elsewhere would detach
        // it from its adapter.
        thirdList = new ArrayList<PropertyInfo>();
        secondList = new ArrayList<PropertyInfo>();
        tempList = new ArrayList<PropertyInfo>();
        list = new ArrayList<Category>();
        // The "see" view acts as the confirm button, and both back controls are hidden, so the
        // dialog closes only by confirming or cancelling.
        over = (TextView) ret.findViewById(R.id.see);
        over.setVisibility(View.VISIBLE);
        back = (RelativeLayout) ret.findViewById(R.id.backlayout);
        back.setVisibility(View.GONE);
        ImageView back1 = (ImageView) ret.findViewById(R.id.back);
        back1.setVisibility(View.GONE);
        kindList = (ListView) ret.findViewById(R.id.kindListview);
        module_id = getArguments().getString("moduleid");
        list01 = (ListView) ret.findViewById(R.id.subkindListview);
        list02 = (ListView) ret.findViewById(R.id.thirdkindListview);

        module_name = getArguments().getString("modulename");
        // MyAdapter reads the list field directly, so level-one rows appear once a parser calls
        // adapter.notifyDataSetChanged.
        adapter = new MyAdapter();
        thirdAdapter = new KindAdapter(getActivity(), thirdList);
        kindList.setAdapter(adapter);

        secondAdapter = new KindAdapter(getActivity(), secondList);
        kindAdapter = new KindAdapter(getActivity(), tempList);
        // Modules 156, 157 and 158 fill level two through pullListJSON1 into secondList, others
        // through pullJSON into tempList, so list01 has to be bound to the matching adapter here
        // or its rows would never appear.
        if ("156".equals(getArguments().getString("moduleid")) || "157".equals(getArguments().getString("moduleid")) || "158".equals(getArguments().getString("moduleid"))) {
            list01.setAdapter(secondAdapter);
        } else {
            list01.setAdapter(kindAdapter);
        }

        list02.setAdapter(thirdAdapter);
        // Both lower lists stay hidden until a response with code "00" makes them visible.
        list01.setVisibility(View.GONE);
        list02.setVisibility(View.GONE);
        // For the three listed modules level one comes from the property endpoint with parent_id
        // "0"; every other module uses the category endpoint keyed by module_id.
        if ("156".equals(getArguments().getString("moduleid"))) {
            requestKind("auto", "0"); //一级数据列表;
        } else if ("157".equals(getArguments().getString("moduleid"))) {
            requestKind("accessory", "0"); //一级数据列表;
        } else if ("158".equals(getArguments().getString("moduleid"))) {
            requestKind("thing", "0"); //一级数据列表;
        } else {
            requestData();
        }

        kindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moving the adapter's selected position and refreshing redraws the highlight;
                // catid and cat_name are then replaced by the tapped row before its level-two
                // request starts.
                adapter.setSelectItemPosition(position);
                adapter.notifyDataSetChanged();
                catid = list.get(position).getCat_id();
                Log.d("test", catid);
                cat_name = list.get(position).getCat_title();
                // The level-two request uses the same module-id-to-type mapping as the initial
                // load, with the tapped row's id as parent.
                if ("156".equals(getArguments().getString("moduleid"))) {
                    requestKind1("auto", list.get(position).getCat_id()); //二级数据列表;
                } else if ("157".equals(getArguments().getString("moduleid"))) {
                    requestKind1("accessory", list.get(position).getCat_id()); //二级数据列表;
                } else if ("158".equals(getArguments().getString("moduleid"))) {
                    requestKind1("thing", list.get(position).getCat_id()); //二级数据列表;
                } else {
                    requestProperty(module_id, list.get(position).getCat_id());

                }
                // Hiding list02 keeps the previous row's third level out of view while the new
                // second level loads; thirdList itself is cleared only when pullListJSON2 receives
                // the next third level.
                list02.setVisibility(View.GONE);
            }
        });

        list01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // For modules 156-158 the tapped row comes from secondList and is requested with
                // the same type string used at level one.
                if ("156".equals(getArguments().getString("moduleid"))) {
                    secondAdapter.setSelectItemPosition(position);
                    secondAdapter.notifyDataSetChanged();
                    cat_id1 = secondList.get(position).getProp_id();
                    cat_name1 = secondList.get(position).getProp_name();
                    // Tapping the placeholder (id "0") hides the third level and empties
                    // secondList, leaving cat_id1 as "0" and no further request made.
                    if ("0".equals(secondList.get(position).getProp_id())) {
                        list02.setVisibility(View.GONE);
                        secondList.clear();
                        secondAdapter.notifyDataSetChanged();
                    } else {
                        // For example a row with prop_id "35" sets cat_id1 to "35" and requests
                        // the auto children of 35, which pullListJSON2 puts into the third list.
                        requestKind2("auto", secondList.get(position).getProp_id()); //三级数据列表;
                    }
                } else if ("157".equals(getArguments().getString("moduleid"))) {
                    cat_id1 = secondList.get(position).getProp_id();
                    cat_name1 = secondList.get(position).getProp_name();
                    secondAdapter.setSelectItemPosition(position);
                    secondAdapter.notifyDataSetChanged();
                    if ("0".equals(secondList.get(position).getProp_id())) {
                        list02.setVisibility(View.GONE);
                        secondList.clear();
                        secondAdapter.notifyDataSetChanged();
                    } else {
                        requestKind2("accessory", secondList.get(position).getProp_id()); //三级数据列表;
                    }
                } else if ("158".equals(getArguments().getString("moduleid"))) {
                    cat_id1 = secondList.get(position).getProp_id();
                    cat_name1 = secondList.get(position).getProp_name();
                    secondAdapter.setSelectItemPosition(position);
                    secondAdapter.notifyDataSetChanged();
                    if ("0".equals(secondList.get(position).getProp_id())) {
                        list02.setVisibility(View.GONE);
                        secondList.clear();
                        secondAdapter.notifyDataSetChanged();
                    } else {
                        requestKind2("thing", secondList.get(position).getProp_id()); //三级数据列表;
                    }
                } else {
                    // Other modules read from tempList and pass on the type that pullJSON chose.
                    kindAdapter.setSelectItemPosition(position);
                    kindAdapter.notifyDataSetChanged();
                    cat_id1 = tempList.get(position).getProp_id();
                    cat_name1 = tempList.get(position).getProp_name();
                    // The placeholder path clears tempList, so list01 shows no rows until another
                    // level-one tap reloads it through requestProperty and pullJSON.
                    if ("0".equals(tempList.get(position).getProp_id())) {
                        list02.setVisibility(View.GONE);
                        tempList.clear();
                        kindAdapter.notifyDataSetChanged();
                    } else {
                        // For example, if the last pullJSON response had only equipment set to
                        // "Y", tapping a row with id "12" calls requestKind2("equipment", "12").
                        requestKind2(type, tempList.get(position).getProp_id()); //三级数据列表;
                    }
                }

            }
        });

        list02.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The third-level choice only updates cat_id2 and cat_name2; no further request
                // follows.
                cat_id2 = thirdList.get(position).getProp_id();
                cat_name2 = thirdList.get(position).getProp_name();
                // The highlight is applied directly to the row views the ListView currently holds
                // instead of through thirdAdapter: the child whose index equals position gets the
                // highlight colour, every other child the normal text colour.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    TextView t = (TextView) parent.getChildAt(i).findViewById(R.id.kindtext);
                    if (i == position) {
                        t.setTextColor(Color.parseColor("#FF6600"));
                    } else {
                        t.setTextColor(Color.parseColor("#333333"));
                    }

                }
            }
        });

        over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the current values in the callback's order, level one, level two, then
                // level three, id before name each time; levels never picked keep their defaults,
                // such as "0" and the placeholder name for level three.
                citySelectorCallBack.onCitySelector(catid, cat_name, cat_id1, cat_name1, cat_id2, cat_name2);
                dismiss();
            }
        });
    }

    /*
    * 获取该模块的一级分类表
    * */
    private void requestKind(final String type, final String parentid) {
        // Without a network only a message is shown; no dialog appears and no request starts, so
        // the lists stay as they were.
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            toast("没有网络连接");
        } else {
            showHttpLoading();
            RequestParams params = new RequestParams();
            HttpUtils httpUtils = new HttpUtils();
            // 50000 ms, that is 50 seconds, applied to this request's own HttpUtils instance.
            httpUtils.configTimeout(50000); // 设置超时
            //如果该模块需要登录,需要加以下代码
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            // type and parent_id select which slice of the property tree the server returns;
            // parent_id "0" asks for its top level.
            params.addQueryStringParameter("type", type);
            params.addQueryStringParameter("parent_id", parentid);
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.marketplace.example/api/mod/property", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String msg) {
                    // The shared dialog is dismissed on failure too, so a failed request does not
                    // leave the spinner on screen.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    toast("您的网络可能有问题， 无法连接网络！");
                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    // Dismissing before parsing matters because pullListJSON may start the
                    // level-two request, which shows the same shared dialog again; dismissing
                    // after parsing would hide it while that request is still running.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    pullListJSON(result.result);

                }
            });
        }
    }

    /*
    * 获取该模块的二级分类表
    * */
    private void requestKind1(final String type, final String parentid) {
        // Same request as requestKind but with a level-one id as parent_id; the response fills
        // secondList through pullListJSON1.
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            toast("没有网络连接");
        } else {
            showHttpLoading();
            RequestParams params = new RequestParams();
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000); // 设置超时
            //如果该模块需要登录,需要加以下代码
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            params.addQueryStringParameter("type", type);
            params.addQueryStringParameter("parent_id", parentid);
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.marketplace.example/api/mod/property", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String msg) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    toast("您的网络可能有问题， 无法连接网络！");
                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    pullListJSON1(result.result);

                }
            });
        }
    }

    /*
    * 获取该模块的三级分类表
    * */
    private void requestKind2(final String type, final String parentid) {
        // Same request again with a level-two id as parent_id; its response fills the third list
        // through pullListJSON2, for modules 156-158 as well as, with the type from pullJSON, for
        // other modules.
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            toast("没有网络连接");
        } else {
            showHttpLoading();
            RequestParams params = new RequestParams();
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000); // 设置超时
            //如果该模块需要登录,需要加以下代码
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            params.addQueryStringParameter("type", type);
            params.addQueryStringParameter("parent_id", parentid);
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.marketplace.example/api/mod/property", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String msg) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    toast("您的网络可能有问题， 无法连接网络！");
                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    pullListJSON2(result.result);

                }
            });
        }
    }

    private void pullListJSON2(String result) {
        // Clearing first means a failed or unparsable response leaves thirdList empty, while
        // list02's visibility and thirdAdapter change only on a "00" response.
        thirdList.clear();

        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");
            AppUtils.getUserInfo(getActivity());
            Log.d("test", "message" + message);
            String co = AppUtils.interceptedStr(code);
            // Success is a code equal to "00" after AppUtils.interceptedStr; unlike the other
            // parsers this one shows no message for any other code.
            if ("00".equals(co)) {
                //列表数据
                JSONArray data = object.getJSONArray("data");

                // A placeholder row with id "0" always comes first so the user can leave this
                // level open; the server's rows follow in response order.
                PropertyInfo info = new PropertyInfo();
                info.setProp_id("0");
                info.setProp_name("不限");
                thirdList.add(info);

                // For data [{"prop_id":"7","prop_title":"A"}] the list becomes the placeholder
                // plus one row with id "7"; a missing field becomes an empty string through
                // optString instead of throwing.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject json = data.getJSONObject(i);
                    PropertyInfo propertyInfo = new PropertyInfo();
                    propertyInfo.setProp_id(json.optString("prop_id"));
                    propertyInfo.setProp_name(json.optString("prop_title"));
                    propertyInfo.setParent_id(json.optString("parent_id"));
                    thirdList.add(propertyInfo);
                }

                //设置数组列表
                if (thirdList != null && thirdList.size() > 0) {
                    list02.setVisibility(View.VISIBLE);
                } else {
                    list02.setVisibility(View.GONE);
                }

                thirdAdapter.notifyDataSetChanged();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void pullListJSON1(String result) {
        // Rebuilds secondList for modules 156-158; clearing first keeps rows from the previous
        // level-one pick from remaining even when the response fails.
        secondList.clear();
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");
            AppUtils.getUserInfo(getActivity());
            String co = AppUtils.interceptedStr(code);

            if ("00".equals(co)) {
                //列表数据
                JSONArray data = object.getJSONArray("data");

                PropertyInfo info = new PropertyInfo();
                info.setProp_id("0");
                info.setProp_name("不限");
                secondList.add(info);

                for (int i = 0; i < data.length(); i++) {
                    JSONObject json = data.getJSONObject(i);
                    PropertyInfo propertyInfo = new PropertyInfo();
                    propertyInfo.setProp_id(json.optString("prop_id"));
                    propertyInfo.setProp_name(json.optString("prop_title"));
                    propertyInfo.setParent_id(json.optString("parent_id"));

                    secondList.add(propertyInfo);
                }

                //设置数组列表
                if (secondList != null && secondList.size() > 0) {
                    list01.setVisibility(View.VISIBLE);
                    // cat_name1 is reset to the first row, the placeholder name, while cat_id1 is
                    // not touched here.
                    cat_name1 = secondList.get(0).getProp_name();
                } else {
                    cat_name1 = "";
                    list01.setVisibility(View.GONE);
                }
                secondAdapter.notifyDataSetChanged();
            } else {
                // Any other code shows the server's message and leaves secondList empty.
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void requestData() {

        // Loads level one for modules other than 156-158 from the category endpoint, keyed only by
        // module_id; the response goes to pullKindListJSON.
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            toast("没有网络连接");
        } else {
            showHttpLoading();
            RequestParams params = new RequestParams();
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000); // 设置超时
            //如果该模块需要登录,需要加以下代码
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            params.addQueryStringParameter("module_id", module_id);//module_id一级目录
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.marketplace.example/api/mod/category", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String msg) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    toast("您的网络可能有问题， 无法连接网络！");
                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    pullKindListJSON(result.result);

                }
            });
        }
    }

    private void pullListJSON(String result) {
        // Parses level one for modules 156-158: property rows (prop_id, prop_title) are stored as
        // Category objects so MyAdapter can draw them like category rows. New rows are appended to
        // list, which is not cleared first.
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");
            AppUtils.getUserInfo(getActivity());
            String co = AppUtils.interceptedStr(code);

            if ("00".equals(co)) {
                //列表数据
                JSONArray data = object.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject json = data.getJSONObject(i);
                    Category info = new Category();
                    info.setCat_title(json.optString("prop_title"));
                    info.setCat_id(json.optString("prop_id"));
                    info.setParent_id(json.optString("parent_id"));

                    list.add(info);
                }
                // An empty result stops here, leaving catid and cat_name unchanged, skipping the
                // level-two request and not refreshing the adapter.
                if (list.isEmpty()) {
                    return;
                }
                // The first row becomes the default level-one choice, matching MyAdapter's initial
                // highlight at position 0, and its level two is requested straight away so the
                // dialog opens with two levels filled.
                catid = list.get(0).getCat_id();
                cat_name = list.get(0).getCat_title();
                if ("156".equals(getArguments().getString("moduleid"))) {
                    requestKind1("auto", list.get(0).getCat_id()); //二级数据列表;
                } else if ("157".equals(getArguments().getString("moduleid"))) {
                    requestKind1("accessory", list.get(0).getCat_id()); //二级数据列表;
                } else if ("158".equals(getArguments().getString("moduleid"))) {
                    requestKind1("thing", list.get(0).getCat_id()); //二级数据列表;
                } else {
                    requestProperty(module_id, list.get(0).getCat_id());
                }

                // The refresh comes after the level-two request starts; that request runs
                // asynchronously, so level one is drawn before its response arrives.
                adapter.notifyDataSetChanged();
            } else {
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void pullKindListJSON(String result) {
        // Same flow as pullListJSON but reads cat_id and cat_title, the field names the category
        // endpoint returns.
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");
            AppUtils.getUserInfo(getActivity());
            String co = AppUtils.interceptedStr(code);

            if ("00".equals(co)) {
                //列表数据
                JSONArray data = object.getJSONArray("data");

                for (int i = 0; i < data.length(); i++) {
                    JSONObject json = data.getJSONObject(i);
                    Category info = new Category();
                    info.setCat_title(json.optString("cat_title"));
                    info.setCat_id(json.optString("cat_id"));
                    info.setParent_id(json.optString("parent_id"));

                    list.add(info);
                }
                if (list.isEmpty()) {
                    return;
                }
                catid = list.get(0).getCat_id();
                cat_name = list.get(0).getCat_title();
                if ("156".equals(getArguments().getString("moduleid"))) {
                    requestKind1("auto", list.get(0).getCat_id()); //二级数据列表;
                } else if ("157".equals(getArguments().getString("moduleid"))) {
                    requestKind1("accessory", list.get(0).getCat_id()); //二级数据列表;
                } else if ("158".equals(getArguments().getString("moduleid"))) {
                    requestKind1("thing", list.get(0).getCat_id()); //二级数据列表;
                } else {
                    requestProperty(module_id, list.get(0).getCat_id());
                }
                adapter.notifyDataSetChanged();
            } else {
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    //二级数据请求
    private void requestProperty(String module_id, String cat_id) {

        // Requests level two for other modules from the category_property endpoint using module_id
        // and the level-one cat_id, with the response parsed by pullJSON; unlike the other
        // requests no loading dialog is shown.
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            toast("没有网络连接");
        } else {
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000); // 设置超时
            RequestParams params = new RequestParams();

            //如果该模块需要登录,需要加以下代码
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));

            params.addQueryStringParameter("module_id", module_id);
            params.addQueryStringParameter("cat_id", cat_id);

            httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.marketplace.example/api/mod/category_property", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String msg) {

                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {

                    pullJSON(result.result);

                }
            });
        }
    }

    private void pullJSON(String result) {
        // Unlike the other parsers this uses getString and getJSONArray, so a missing code,
        // message, flag or array key throws JSONException, and the catch then skips the remaining
        // flags and the kindAdapter refresh.
        try {
            JSONObject oJson = new JSONObject(result);
            String code = oJson.getString("code");
            String message = oJson.getString("message");
            String co = AppUtils.interceptedStr(code);

            if ("00".equals(co)) {

                // With no data object tempList keeps its rows and only the adapter is refreshed.
                if (oJson.has("data")) {
                    JSONObject obj = oJson.getJSONObject("data");

                    // The four flags are checked in the order auto, accessory, thing, equipment,
                    // and each one equal to "Y" clears and refills tempList, so when several are
                    // "Y" the last one decides both tempList and type; auto "Y" with thing "Y"
                    // leaves thing's rows and type "thing".
                    String auto = obj.getString("auto");
                    if (auto.equals("Y")) {
                        type = "auto";
                        tempList.clear();
                        JSONArray arrs01 = obj.getJSONArray("auto_cp");
                        PropertyInfo pInfo1 = new PropertyInfo();
                        pInfo1.setProp_id("0");
                        pInfo1.setProp_name("不限");
                        tempList.add(pInfo1);

                        // Each row needs both prop_id and prop_title, and a missing one aborts the
                        // whole parse.
                        for (int i = 0; i < arrs01.length(); i++) {
                            JSONObject autoobj = arrs01.getJSONObject(i);
                            PropertyInfo pInfo = new PropertyInfo();
                            pInfo.setProp_id(autoobj.getString("prop_id"));
                            pInfo.setProp_name(autoobj.getString("prop_title"));

                            tempList.add(pInfo);
                        }
                        //设置数组列表
                        if (tempList != null && tempList.size() > 0) {
                            list01.setVisibility(View.VISIBLE);

                        } else {
                            cat_name1 = "";
                            list01.setVisibility(View.GONE);

                        }
                    }

                    String accessory = obj.getString("accessory");
                    if (accessory.equals("Y")) {
                        type = "accessory";
                        tempList.clear();
                        JSONArray arrs01 = obj.getJSONArray("accessory_cp");

                        PropertyInfo pInfo1 = new PropertyInfo();
                        pInfo1.setProp_id("0");
                        pInfo1.setProp_name("不限");
                        tempList.add(pInfo1);

                        for (int i = 0; i < arrs01.length(); i++) {
                            JSONObject autoobj = arrs01.getJSONObject(i);
                            PropertyInfo pInfo = new PropertyInfo();
                            pInfo.setProp_id(autoobj.getString("prop_id"));
                            pInfo.setProp_name(autoobj.getString("prop_title"));

                            tempList.add(pInfo);
                        }
                        //设置数组列表
                        if (tempList != null && tempList.size() > 0) {
                            list01.setVisibility(View.VISIBLE);

                        } else {
                            cat_name1 = "";
                            list01.setVisibility(View.GONE);
                        }
                    }

                    String thing = obj.getString("thing");
                    if (thing.equals("Y")) {
                        type = "thing";
                        tempList.clear();
                        JSONArray arrs01 = obj.getJSONArray("thing_cp");
                        PropertyInfo pInfo1 = new PropertyInfo();
                        pInfo1.setProp_id("0");
                        pInfo1.setProp_name("不限");
                        tempList.add(pInfo1);

                        for (int i = 0; i < arrs01.length(); i++) {
                            JSONObject autoobj = arrs01.getJSONObject(i);
                            PropertyInfo pInfo = new PropertyInfo();
                            pInfo.setProp_id(autoobj.getString("prop_id"));
                            pInfo.setProp_name(autoobj.getString("prop_title"));

                            tempList.add(pInfo);
                        }
                        //设置数组列表
                        if (tempList != null && tempList.size() > 0) {
                            list01.setVisibility(View.VISIBLE);

                        } else {
                            cat_name1 = "";
                            list01.setVisibility(View.GONE);
                        }
                    }

                    String equipment = obj.getString("equipment");
                    if (equipment.equals("Y")) {
                        type = "equipment";
                        tempList.clear();
                        JSONArray arrs01 = obj.getJSONArray("equipment_cp");
                        PropertyInfo pInfo1 = new PropertyInfo();
                        pInfo1.setProp_id("0");
                        pInfo1.setProp_name("不限");
                        tempList.add(pInfo1);

                        for (int i = 0; i < arrs01.length(); i++) {
                            JSONObject autoobj = arrs01.getJSONObject(i);
                            PropertyInfo pInfo = new PropertyInfo();
                            pInfo.setProp_id(autoobj.getString("prop_id"));
                            pInfo.setProp_name(autoobj.getString("prop_title"));

                            tempList.add(pInfo);
                        }

                        //设置数组列表
                        if (tempList != null && tempList.size() > 0) {
                            // Only the equipment branch copies the first row's name, the
                            // placeholder, into cat_name1.
                            cat_name1 = tempList.get(0).getProp_name();
                            list01.setVisibility(View.VISIBLE);

                        } else {
                            cat_name1 = "";
                            list01.setVisibility(View.GONE);
                        }
                    }
                }

                // One refresh after every flag is handled, so only the final contents of tempList
                // are drawn.
                kindAdapter.notifyDataSetChanged();
            } else {
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the confirmed choice as id and name of level one, then of level two, then of level
     * three; it is called from the confirm click just before dismiss().
     */
    public interface OnCitySelectDialogCallBack {
        void onCitySelector(String id, String maintype, String secondid, String secondtype, String id1, String thirdType);
    }

    /**
     * Renders level one straight from the fragment's list field and marks one row as selected. pos
     * starts at 0, matching the parsers' choice of the first row as the default catid, so the
     * first row is highlighted before any tap.
     */
    class MyAdapter extends BaseAdapter {
        private int pos;

        public void setSelectItemPosition(int position) {
            pos = position;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is passed in; the holder stores its two
            // child views on the row's tag so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.a_publishkind_item, null);
                holder.kindText = (TextView) convertView.findViewById(R.id.kindtext);
                holder.go = (ImageView) convertView.findViewById(R.id.go);
                // This initial visibility is replaced below for every row, new or recycled.
                if (position == 0) {
                    holder.go.setVisibility(View.VISIBLE);
                } else {
                    holder.go.setVisibility(View.GONE);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.kindText.setText(list.get(position).getCat_title());


            // Selection state is set on every bind, not only on inflation, because a recycled row
            // may still carry another row's highlight and arrow.
            if (position == pos) {
                holder.go.setVisibility(View.VISIBLE);
                holder.kindText.setTextColor(Color.parseColor("#FF6600"));
            } else {
                holder.go.setVisibility(View.GONE);
                holder.kindText.setTextColor(Color.parseColor("#333333"));
            }

            return convertView;
        }

        class ViewHolder {
            TextView kindText;
            ImageView go;
        }

    }

    /**
     * 加载数据的dialog
     */
    public void showHttpLoading() {
        // The dialog is created once and reused, so each request shows and each callback dismisses
        // the same instance; show on an already visible dialog still leaves one dialog on screen.
        if (dialog == null) {
            dialog = new ProgressDialog(getActivity());
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求...");
        }
        dialog.show();
    }

    public void toast(String str) {
        // One Toast is kept and its text replaced, so a new message replaces the one on screen
        // instead of queuing behind it.
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        }
        mToast.setText(str);
        mToast.show();
    }
}
