/*
 * Lists the signed-in user's posted items for one module and one status, fetched from a remote
 * list endpoint into a ListView, and offers delete, refresh and multi-city publishing for each
 * row. Row buttons in MyInfoListAdapter call back into deleteData, updateData and requestCheck. A
 * successful check builds a popup whose city list comes from requestAreaData and is handed to
 * MyCityAdapter together with the popup, its confirm view and its check box. Every request reads
 * the module id from the fragment arguments under "moduleid", so arguments must be set before the
 * view is created. The list backing the adapter, the chosen itemid and one reusable progress
 * dialog are shared across these calls.
 */
package com.dranoria.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.MyCityAdapter;
import com.dranoria.app.adapter.MyInfoListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.CountryInfo;
import com.dranoria.app.entity.Info;
import com.dranoria.app.entity.MutiCityInfo;
import com.dranoria.app.entity.UserInfoView;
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

public class MyInfoListFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {
    private ListView mListView;
    private Context mContext;
    private MyInfoListAdapter adapter;
    /**
     * Read once in initViews; onItemClick forwards row clicks only when this is non-null and its
     * login flag is "Y".
     */
    private UserInfoView userInfo;
    /**
     * Same list object the adapter displays; pullJSON appends to it and deleteData removes from it
     * by position.
     */
    private List<Info> list; // 信息列表
    private int pageSize = 10;
    /**
     * Incremented by onScrollStateChanged just before requestData is called again.
     */
    private int currentPage = 1;
    /**
     * Index of the last visible row, kept by onScroll and compared against the adapter count.
     */
    private int lastItem;
    /**
     * onScrollStateChanged loads more only while this is not 1.
     */
    private int isLast;
    /**
     * Sent as the "status" query parameter and also given to the adapter.
     */
    private String currentState = ""; // 当前发布信息状态，默认为全部状态
    private View rootView;

    /**
     * Null after the no-argument constructor, and onItemClick then does nothing.
     */
    private OnItemClickCallback mcallback; // item点击回调监听

    /**
     * Rebuilt by initPopupWindow after each successful check, and also passed to MyCityAdapter
     * together with listView, sure and checkBox.
     */
    private PopupWindow popupWindow;
    private ImageView icons;
    private ListView listView;
    private TextView sure;
    private String amount;
    private CheckBox checkBox;
    private MyCityAdapter adapter1;
    private List<MutiCityInfo> list1;
    private StringBuffer sb;
    private boolean isfirst = true;
    private boolean isfist = true;
    private int position;
    /**
     * Id of the row whose publish button was pressed last; pullAreaJson passes it to
     * MyCityAdapter.
     */
    private String itemid;
    /**
     * Created lazily by showHttpLoading and reused; pullCheckJson and pullAreaJson dismiss it.
     */
    private ProgressDialog dialog;

    /**
     * Leaves currentState empty and mcallback null, so row clicks are not forwarded.
     */
    public MyInfoListFragment() {
    }

    /**
     * state becomes the status filter for requests; callback receives row clicks.
     */
    public MyInfoListFragment(String state, OnItemClickCallback callback) {
        currentState = state;
        mcallback = callback;
    }

    /**
     * Also registered on MyCityAdapter in pullAreaJson; clicks routed here have no effect.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity, stored before onCreateView so initViews and every request can use
        // it.
        mContext = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because pullCheckJson anchors the popup to it.
        rootView = inflater.inflate(R.layout.fragment_my_info_list, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Order matters: list is created before the adapter that holds it, and requestData runs last
     * so the response has an adapter to refresh.
     */
    private void initViews(View view) {
        sb = new StringBuffer();
        list1 = new ArrayList<>();
        userInfo = AppUtils.getUserInfo(mContext);

        View emptyLayout = view.findViewById(R.id.emptylayout);
        list = new ArrayList<Info>();
        mListView = (ListView) view.findViewById(R.id.infoList);
        // The empty layout shows whenever the adapter has no rows, which includes the time before
        // the first response arrives.
        mListView.setEmptyView(emptyLayout);
        adapter = new MyInfoListAdapter(mContext, list, new MyInfoListAdapter.OptionsNotify() {
            @Override
            public void onDeleteClick(final int pos) {
                Log.d("test", "pos" + pos);
                // Deletion runs only after confirmation; the confirm action sits on the negative
                // button and cancel on the neutral one.
                AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle("确定删除信息？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteData(pos);
                        dialog.dismiss();
                    }
                }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                dlg.show();


            }

            @Override
            public void onUpdateClick(int pos) {
                updateData(pos);
            }

            @Override
            public void onpublishClick(int pos) {
                //多地发布
                requestCheck(pos);

                // Set right after the check request starts; its response and the later city
                // response both arrive in callbacks after this method returns, so pullAreaJson
                // sees this value.
                itemid = list.get(pos).getInfoId();
            }
        }, currentState);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        // Starts the first load as soon as the views are wired.
        requestData();
    }


    /**
     * Posts the row's module id and item id to the refresh endpoint and shows the server's message
     * either way; the local list is not changed, only redrawn.
     */
    private void updateData(final int pos) {
        AppUtils.getUserInfo(mContext);
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        } else {
            HttpUtils httpUtils = new HttpUtils();
            // Fifty-second timeout, the same value every request in this class uses.
            httpUtils.configTimeout(50000);
            final RequestParams params = new RequestParams();
            // The access token is sent as this header on every request in this class.
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            params.addBodyParameter("module_id", getArguments().getString("moduleid"));
            params.addBodyParameter("item_id", list.get(pos).getInfoId());
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/api/mod/refresh", params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {

                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    Log.v("result", response.result);
                    try {
                        JSONObject oJson = new JSONObject(response.result);
                        String code = oJson.getString("code");
                        String message = oJson.getString("message");
                        // The raw code goes through AppUtils.interceptedStr first; only a result
                        // of "00" counts as success, and any other value just shows the server
                        // message.
                        String co = AppUtils.interceptedStr(code);
                        if ("00".equals(co)) {
                            Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
                            if (toast != null) {
                                toast.show();
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
                            if (toast != null) {
                                toast.show();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * item点击监听事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the row first, but forwards it only when a logged-in user and a callback are
        // both present.
        Info info = list.get(position);
        String moduleid = getArguments().getString("moduleid");
        if (userInfo != null && userInfo.getIs_Login().equals("Y") && mcallback != null) {
            mcallback.OnItemClick(info, moduleid);
        }

    }

    /**
     * GETs this module's items filtered by currentState; the response goes to pullJSON, which adds
     * the rows to the existing list.
     */
    private void requestData() {
        AppUtils.getUserInfo(mContext);
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        } else {
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            final RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            params.addQueryStringParameter("module_id", getArguments().getString("moduleid"));
            params.addQueryStringParameter("status", currentState);
            HttpUtils loginHttp = new HttpUtils();
            loginHttp.configTimeout(50000);
            loginHttp.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/mod/my_list", params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Toast.makeText(getActivity(), "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    pullJSON(response.result);
                }

            });
        }
    }

    /**
     * On a "00" code it builds one Info per entry of data.lists and appends it, so earlier rows
     * stay: with 10 rows shown and 5 returned the list holds 15. Any other code only redraws.
     */
    public void pullJSON(String jsonStr) {
        Log.d("test", "ss" + jsonStr);
        try {
            JSONObject oJson = new JSONObject(jsonStr);
            String state = oJson.getString("code");
            oJson.getString("message");
            if ("00".equals(AppUtils.interceptedStr(state))) {
                // item_id, title and edit_datetime use getString, so a missing key throws and ends
                // the loop early with the rows added so far; thumb and both multi-city flags use
                // optString and become empty strings when absent.
                JSONArray arrs = oJson.getJSONObject("data").getJSONArray("lists");
                for (int i = 0; i < arrs.length(); i++) {
                    JSONObject obj = arrs.getJSONObject(i);
                    Info info = new Info();
                    info.setInfoId(obj.getString("item_id"));
                    info.setInfoTitle(obj.getString("title"));
                    info.setInfoCreateTime(obj.getString("edit_datetime"));
                    info.setInfoIconUrl(obj.optString("thumb"));
                    info.setAllow_multi_city(obj.optString("allow_multi_city"));
                    info.setIs_multi_city(obj.optString("is_multi_city"));
                    list.add(info);
                }
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
            }
            if (list.size() < 0) {
                Toast.makeText(mContext, "暂无信息", Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The row is removed locally only after the server replies "00", so the list does not lose a
     * row the server still has.
     */
    private void deleteData(final int pos) {
        AppUtils.getUserInfo(mContext);
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        } else {
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            final RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            params.addBodyParameter("module_id", getArguments().getString("moduleid"));
            params.addBodyParameter("item_id", list.get(pos).getInfoId());
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/api/mod/delete", params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {

                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    Log.v("result", response.result);
                    try {
                        JSONObject oJson = new JSONObject(response.result);
                        String code = oJson.getString("code");
                        String message = oJson.getString("message");
                        String co = AppUtils.interceptedStr(code);
                        if ("00".equals(co)) {
                            Toast toast = Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT);
                            if (toast != null) {
                                toast.show();
                            }
                            // Removing by index shifts every later row up by one before the
                            // adapter redraws.
                            list.remove(pos);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
                            if (toast != null) {
                                toast.show();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only when scrolling stops with the last row visible: with 10 rows, lastItem
        // must equal 9.
        if (lastItem == adapter.getCount() - 1 && scrollState == SCROLL_STATE_IDLE && isLast != 1) {
            currentPage++;
            requestData();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Zero-based index of the last visible row: first visible 5 with 4 rows on screen gives 8.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Builds the spinner once and re-shows the same instance, so requestCheck and requestAreaData
     * share it.
     */
    public void showHttpLoading() {
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求...");
        }
        dialog.show();
    }

    /***
     * 初始化多地发布的popupwindow
     */
    public void initPopupWindow() {
        // Inflated fresh on each call; the city request starts before popupWindow is assigned, but
        // its callback runs after this method returns, so pullAreaJson sees the new popup.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_city_publish, null);
        checkBox = (CheckBox) view.findViewById(R.id.check);
        listView = (ListView) view.findViewById(R.id.city);
        // The confirm view is not wired here; it is passed to MyCityAdapter in pullAreaJson along
        // with the popup.
        sure = (TextView) view.findViewById(R.id.charge);
        TextView view1 = (TextView) view.findViewById(R.id.title);
        TextView cancel = (TextView) view.findViewById(R.id.cancelCharge);
        requestAreaData();

        // Fills the screen and starts unfocused; focus and outside touches are enabled right
        // after.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    /***
     * 检查信息能否发布到其他分站
     */
    public void requestCheck(int pos) {
        // Asks the server whether the row's item may be published to other cities, showing the
        // spinner until pullCheckJson handles the reply.
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            Toast toast = Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        } else {
            showHttpLoading();
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            final RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            params.addQueryStringParameter("module_id", getArguments().getString("moduleid"));
            params.addQueryStringParameter("item_id", list.get(pos).getInfoId());
            HttpUtils loginHttp = new HttpUtils();
            loginHttp.configTimeout(50000);
            loginHttp.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/mod/multi_city_check", params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Toast.makeText(getActivity(), "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    Log.d("test", "ss" + response.result);
                    pullCheckJson(response.result);
                }

            });
        }
    }

    /**
     * On "00" it closes the spinner, builds a new popup and shows it centred over rootView, moved
     * 40 px down; otherwise it shows the server message and closes the spinner.
     */
    private void pullCheckJson(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");
            if ("00".equals(AppUtils.interceptedStr(code))) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Must run before showAtLocation because it creates popupWindow; its
                // requestAreaData call shows the spinner again until the city list arrives.
                initPopupWindow();
                popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 40);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * GETs the province and city list with only the token header; pullAreaJson fills the popup's
     * list from it.
     */
    private void requestAreaData() {
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        } else {
            showHttpLoading();
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            final RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));

            HttpUtils loginHttp = new HttpUtils();
            loginHttp.configTimeout(50000);
            loginHttp.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/city_province", params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Toast.makeText(getActivity(), "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    Log.d("test", "ss" + response.result);
                    pullAreaJson(response.result);
                }

            });
        }
    }

    /**
     * On "00" each data entry becomes a MutiCityInfo holding its cities as CountryInfo objects; a
     * new MyCityAdapter then binds them to the current popup's list view.
     */
    private void pullAreaJson(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            object.optString("message");

            if ("00".equals(AppUtils.interceptedStr(code))) {
                JSONArray data = object.getJSONArray("data");
                list1.clear();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.getJSONObject(i);
                    MutiCityInfo info = new MutiCityInfo();
                    info.setArea_id(obj.optString("area_id"));
                    info.setArea_title(obj.optString("area_title"));
                    List<CountryInfo> cList = new ArrayList<>();
                    // Each area must carry a "citys" array, because optJSONArray gives null when
                    // the key is absent.
                    JSONArray arr = obj.optJSONArray("citys");

                    for (int j = 0; j < arr.length(); j++) {
                        JSONObject jsonObject = arr.getJSONObject(j);
                        CountryInfo countryInfo = new CountryInfo();
                        countryInfo.setCity_id(jsonObject.optString("city_id"));
                        countryInfo.setCity_title(jsonObject.optString("city_title"));
                        countryInfo.setLetter(jsonObject.optString("letter"));
                        cList.add(countryInfo);
                    }
                    info.setList(cList);
                    // list1 is cleared before this loop, so each popup shows the areas once.
                    list1.add(info);
                }
                // A new adapter on every call, tied to the views of the popup built most recently.
                adapter1 = new MyCityAdapter(listView, getActivity(), list1, itemid, getArguments().getString("moduleid"), sure, popupWindow, checkBox);
                listView.setAdapter(adapter1);
                adapter1.setOnClickListener(this);
                adapter1.notifyDataSetChanged();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /***
     * 定义接口，处理item点击事件
     */
    public interface OnItemClickCallback {
        /**
         * Receives the clicked row and the module id taken from the list fragment's arguments.
         */
        void OnItemClick(Info obj, String moduleid);
    }
}
