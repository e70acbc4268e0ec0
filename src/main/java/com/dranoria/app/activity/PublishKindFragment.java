/*
 * Shows one list of publish categories for a module and, when a row is tapped, forwards the
 * fragment's arguments with that row's id and title to the next publish screen. Module ids "156",
 * "157" and "158" load property rows of type auto, accessory or thing from the property endpoint.
 * Any other id loads category rows for the module from the category endpoint. Both parsers append
 * into the shared list, which MyAdapter renders and the item-click handler reads. The "from"
 * argument decides which screen a tap, the back button or the system back key replaces this
 * fragment with inside R.id.usercontent.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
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

/**
 * 类名：PublishKindFragment
 * 功能：发布信息分类列表页面
 */
public class PublishKindFragment extends BackHandledFragment {
    private TextView over;
    private RelativeLayout back;
    /**
     * Holds every row shown in kindList, whichever endpoint filled it; the adapter counts and
     * renders it, and the click handler reads ids and titles from it by position.
     */
    private List<Category> list;
    private ProgressDialog dialog;
    private Toast mToast;
    private ListView kindList;
    private KindAdapter kindAdapter;
    private ListView list01, list02;
    private KindAdapter secondAdapter;
    private KindAdapter thirdAdapter;
    private MyAdapter adapter;
    /**
     * Set by pullJSON to the last property group whose flag is "Y"; left empty until a
     * category_property response is parsed.
     */
    private String type = "";
    /**
     * Set to the first row's cat_id after a category response that has at least one row; stays
     * empty otherwise.
     */
    private String catid = "";
    private String module_name;
    private String module_id;
    private String autoid = "";
    private String thingid = "";
    private String accessoryid = "";
    /**
     * Filled by pullJSON with a "不限" entry (prop id "0") followed by the rows of the chosen
     * property group; it is rebuilt on each group that matches.
     */
    private List<PropertyInfo> tempList;

    private List<PropertyInfo> secondList;

    private List<PropertyInfo> thirdList;

    /**
     * 页面初始化方法
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching, because the fragment manager attaches it;
        // initView then wires it up and starts the data request.
        View ret = inflater.inflate(R.layout.fragment_publish_kind, container, false);
        initView(ret);
        return ret;
    }

    private void initView(View ret) {
        // The lists are created before any request is sent, so the adapter and parsers never see
        // null lists.
        thirdList = new ArrayList<>();
        secondList = new ArrayList<>();
        tempList = new ArrayList<>();
        list = new ArrayList<Category>();
        over = (TextView) ret.findViewById(R.id.see);
        back = (RelativeLayout) ret.findViewById(R.id.backlayout);
        kindList = (ListView) ret.findViewById(R.id.kindListview);
        // getArguments() is dereferenced here with no null check, so this screen must be created
        // with a bundle holding "moduleid" and "modulename".
        module_id = getArguments().getString("moduleid");
        module_name = getArguments().getString("modulename");
        adapter = new MyAdapter();
        kindList.setAdapter(adapter);

        //返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler and onBackPressed route by "from": "publish" returns to
                // MyInfoListPagerFragment, anything else returns to MyOnlyModuleListFragment.
                if (getArguments() != null)
                {
                    if ("publish".equals(getArguments().getString("from"))) {
                        MyInfoListPagerFragment fragment = new MyInfoListPagerFragment();
                        // The fragment's own argument bundle is handed on as is, so every key it
                        // already holds (module id, catid, tag) goes to the previous screen too.
                        Bundle bundle = getArguments();
                        bundle.putString("from", "publish");
                        fragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.usercontent, fragment).commit();
                    } else {
                        MyOnlyModuleListFragment myOnlyModuleListFragment = new MyOnlyModuleListFragment();
                        Bundle bundle = getArguments();
                        // "from" is written back with the value it already has; if "from" is
                        // neither "home" nor "newhome", the key is left unchanged.
                        if ("home".equals(getArguments().getString("from")))
                        {
                            bundle.putString("from", "home");
                        } else if ("newhome".equals(getArguments().getString("from"))) {
                            bundle.putString("from", "newhome");
                        }

                        myOnlyModuleListFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.usercontent, myOnlyModuleListFragment).commit();
                    }
                } else
                {
                    MyOnlyModuleListFragment myOnlyModuleListFragment = new MyOnlyModuleListFragment();
                    Bundle bundle = getArguments();
                    bundle.putString("from", "home");
                    myOnlyModuleListFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.usercontent, myOnlyModuleListFragment).commit();
                }

            }
        });

        // Picks the request by module id: for example "157" calls requestKind("accessory", "0"),
        // which asks for top-level accessory properties, and any id other than the three listed
        // goes to requestData for that module's categories.
        if ("156".equals(getArguments().getString("moduleid"))) {
            requestKind("auto", "0");
        } else if ("157".equals(getArguments().getString("moduleid"))) {
            requestKind("accessory", "0");
        } else if ("158".equals(getArguments().getString("moduleid"))) {
            requestKind("thing", "0");
        } else {
            requestData();
        }
        //分类列表项点击
        kindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bundle being changed here is this fragment's own argument bundle, so catid
                // and catname are added to it and then passed to the next fragment.
                Bundle bundle = getArguments();
                bundle.putString("moduleid", module_id);
                // The position indexes straight into list, which stays in step with the rows
                // because the adapter returns list.size() and the rows are drawn in list order.
                bundle.putString("catid", list.get(position).getCat_id());
                bundle.putString("catname", list.get(position).getCat_title());
                if (getArguments() != null) {
                    // "home" opens UpdatePublishFragment, "newhome" opens EnInfoListFragment
                    // tagged "pub", and any other value opens UpdateMyPublishFragment with "from"
                    // set to "publish".
                    if ("home".equals(getArguments().getString("from"))) {
                        bundle.putString("from", "home");
                        UpdatePublishFragment updatePublishFragment = new UpdatePublishFragment();
                        updatePublishFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.usercontent, updatePublishFragment).commit();

                    } else if ("newhome".equals(getArguments().getString("from"))) {
                        bundle.putString("tag", "pub");
                        EnInfoListFragment publishFragment = new EnInfoListFragment();
                        publishFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.usercontent, publishFragment).commit();
                    } else {
                        bundle.putString("from", "publish");
                        // The "tag" key is read from the same bundle and written back into it, so
                        // its value does not change.
                        bundle.putString("tag", getArguments().getString("tag"));
                        UpdateMyPublishFragment updatePublishFragment = new UpdateMyPublishFragment();
                        updatePublishFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.usercontent, updatePublishFragment).commit();
                    }
                }
            }
        });
    }

    /**
     * 汽车配件请求分类列表数据
     */
    private void requestKind(String type, String parentid) {
        // With no network only a toast is shown; no dialog opens and the list stays empty.
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            toast("没有网络连接");
        } else {
            // The spinner is shown before sending; both callbacks dismiss it if it is still
            // showing, and then report an error or parse the result.
            showHttpLoading();
            RequestParams params = new RequestParams();
            HttpUtils httpUtils = new HttpUtils();
            // The timeout is 50000 milliseconds, which is 50 seconds.
            httpUtils.configTimeout(50000);
            // Each request sends the stored access token in the X-ACCESS-TOKEN header.
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            params.addQueryStringParameter("type", type);
            // parent_id "0" is always passed by the calls in initView, so only top-level
            // properties of the given type are asked for.
            params.addQueryStringParameter("parent_id", parentid);
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.appservice.example/api/mod/property", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String error) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    toast("您的网络可能有问题， 无法连接网络！");

                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    // On success the body is parsed as property rows; a body that is not JSON is
                    // caught inside pullListJSON and leaves the list unchanged.
                    pullListJSON(response.result);
                }
            });
        }
    }

    /**
     * 请求分类列表数据
     */
    private void requestData() {
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            toast("没有网络连接");
        } else {
            showHttpLoading();
            RequestParams params = new RequestParams();
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            // Only module_id is sent, so the server returns the category rows for that module.
            params.addQueryStringParameter("module_id", module_id);
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.appservice.example/api/mod/category", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String error) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    toast("您的网络可能有问题， 无法连接网络！");

                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    // Category responses go to pullKindListJSON, which reads the cat_* fields
                    // instead of the prop_* fields.
                    pullKindListJSON(response.result);
                }
            });
        }
    }

    /**
     * 解析分类列表数据
     *
     * @param result 请求后的字符串
     */
    private void pullListJSON(String result) {
        try {
            JSONObject object = new JSONObject(result);
            // optString returns "" for a missing key, so a response without "code" fails the "00"
            // check and shows the message, which may itself be empty.
            String code = object.optString("code");
            String message = object.optString("message");
            // The result of AppUtils.getUserInfo is discarded, so this call has effect only
            // through whatever it does internally.
            AppUtils.getUserInfo(getActivity());
            if ("00".equals(AppUtils.interceptedStr(code))) {
                // getJSONArray throws if "data" is missing or is not an array; the catch below
                // then only logs it, no rows are added, and no toast is shown.
                JSONArray data = object.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject json = data.getJSONObject(i);
                    Category info1 = new Category();
                    // Property rows are mapped onto Category's cat fields, so the click handler
                    // can read getCat_id() and getCat_title() whichever endpoint filled the list.
                    info1.setCat_title(json.optString("prop_title"));
                    info1.setCat_id(json.optString("prop_id"));
                    info1.setParent_id(json.optString("parent_id"));
                    // Rows are appended to the list without clearing it first, so each success
                    // adds its rows after whatever the list already holds.
                    list.add(info1);
                }
                // The adapter reads list directly, so the new rows appear once it is told the data
                // changed.
                adapter.notifyDataSetChanged();
            } else {
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析数据
     *
     * @param result 请求后的字符串
     */
    private void pullKindListJSON(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");
            AppUtils.getUserInfo(getActivity());
            if ("00".equals(AppUtils.interceptedStr(code))) {
                JSONArray data = object.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject json = data.getJSONObject(i);
                    Category info1 = new Category();
                    info1.setCat_title(json.optString("cat_title"));
                    info1.setCat_id(json.optString("cat_id"));
                    info1.setParent_id(json.optString("parent_id"));
                    list.add(info1);
                }
                // The guard stops get(0) from throwing when the server returns an empty data
                // array.
                if (!list.isEmpty()) {
                    catid = list.get(0).getCat_id();
                }
                adapter.notifyDataSetChanged();
            } else {
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the property groups for one module and category; failures are silently ignored, and
     * successful responses are handed to pullJSON.
     */
    private void requestProperty(String module_id, String cat_id) {
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            toast("没有网络连接");
        } else {
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            params.addQueryStringParameter("module_id", module_id);
            params.addQueryStringParameter("cat_id", cat_id);
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.appservice.example/api/mod/category_property", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String error) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    pullJSON(response.result);
                }
            });
        }
    }

    /**
     * Fills type and tempList from the data object's four flags, checked in the order auto,
     * accessory, thing, equipment.
     */
    private void pullJSON(String result) {
        try {
            JSONObject oJson = new JSONObject(result);
            // Unlike the other parsers, getString is used here, so a missing "code" or "message"
            // throws and the whole response is only logged.
            String code = oJson.getString("code");
            String message = oJson.getString("message");
            String co = AppUtils.interceptedStr(code);
            if ("00".equals(co)) {
                if (oJson.has("data")) {
                    JSONObject obj = oJson.getJSONObject("data");

                    // Each flag is read with getString, so all four keys must be present; a
                    // missing later key aborts parsing after the earlier groups were already
                    // applied.
                    String auto = obj.getString("auto");
                    // Each group that matches clears tempList and overwrites type, so when several
                    // flags are "Y" the last one in order wins; for example, auto and thing both
                    // "Y" leaves type "thing" with only the thing_cp rows.
                    if (auto.equals("Y")) {
                        type = "auto";
                        tempList.clear();
                        JSONArray arrs01 = obj.getJSONArray("auto_cp");
                        // The synthetic "不限" entry with prop id "0" is always placed first, ahead
                        // of the server's rows.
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

                    }
                }
            } else {
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Mirrors the back button, but in the non-"publish" branch it builds a fresh bundle, so only
     * "from" is passed on and the module id and other keys are dropped.
     */
    @Override
    public boolean onBackPressed() {
        if (getArguments() != null) {
            if ("publish".equals(getArguments().getString("from"))) {
                MyInfoListPagerFragment fragment = new MyInfoListPagerFragment();
                // In the "publish" branch the full argument bundle is passed back unchanged;
                // unlike the back button, "from" is not set again.
                Bundle bundle = getArguments();
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.usercontent, fragment).commit();
            } else {
                MyOnlyModuleListFragment myOnlyModuleListFragment = new MyOnlyModuleListFragment();
                Bundle bundle = new Bundle();
                if ("home".equals(getArguments().getString("from"))) {
                    bundle.putString("from", "home");
                } else if ("newhome".equals(getArguments().getString("from"))) {
                    bundle.putString("from", "newhome");

                }
                myOnlyModuleListFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.usercontent, myOnlyModuleListFragment).commit();
            }
        } else {
            MyOnlyModuleListFragment myOnlyModuleListFragment = new MyOnlyModuleListFragment();
            Bundle bundle = new Bundle();
            if ("home".equals(getArguments().getString("from"))) {
                bundle.putString("from", "home");
            } else if ("newhome".equals(getArguments().getString("from"))) {
                bundle.putString("from", "newhome");
            }

            myOnlyModuleListFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.usercontent, myOnlyModuleListFragment).commit();
        }

        // Returning false reports the event as not handled by this fragment, after the replacement
        // transaction has already been committed.
        return false;
    }

    /**
     * loading
     */
    public void showHttpLoading() {
        // One dialog is created lazily and reused, so repeated requests show the same spinner
        // again instead of stacking new ones.
        if (dialog == null) {
            dialog = new ProgressDialog(getActivity());
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求...");
        }
        dialog.show();
    }

    /**
     * Toast
     *
     * @param message
     */
    public void toast(String message) {
        // A single Toast is created lazily and reused, so a new message replaces the text of the
        // one being shown instead of queuing another toast.
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        }
        mToast.setText(message);
        mToast.show();
    }

    /**
     * Adapts the outer list to kindList, one row per entry showing only its cat_title.
     */
    class MyAdapter extends BaseAdapter {
        private int pos = 0;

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
            // The position doubles as the row id, so ids are not stable if the list is changed.
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled row views keep their ViewHolder in the tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.a_publishkind_item, null);
                holder.kindText = (TextView) convertView.findViewById(R.id.kindtext);
                holder.go = (ImageView) convertView.findViewById(R.id.go);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Property rows show correctly here too, because pullListJSON stores prop_title in
            // cat_title.
            holder.kindText.setText(list.get(position).getCat_title());
            return convertView;
        }

        class ViewHolder {
            TextView kindText;
            ImageView go;
        }
    }
}
