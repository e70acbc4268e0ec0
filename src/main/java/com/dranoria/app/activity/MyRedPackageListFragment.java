/*
 * Shows the user's red packages in two tabs, unused and used, all fed by one GET endpoint that
 * returns both the counts and the item lists. On creation the fragment sends two count requests
 * that fill the tab labels and one list request for the current tab. Tapping a tab clears the
 * shared list, switches type and requests again. List replies go through pullRedPackageJSON, which
 * drops any reply whose tab no longer matches type, appends the parsed items to list and refreshes
 * the adapter. All requests share one lazily created progress dialog, and the back and rule
 * controls swap fragments in the usercontent container.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.RedPackageListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.RedPackage;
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

public class MyRedPackageListFragment extends BackHandledFragment implements
        View.OnClickListener, AbsListView.OnScrollListener {
    private RelativeLayout back;
    private TextView rule;
    private ListView redPackageList;
    /**
     * Taken in onCreateView before initViews; every fragment transaction in onClick and
     * onBackPressed goes through it.
     */
    private FragmentManager frm;

    /**
     * Rows shown by the adapter. A tab switch clears it and pullRedPackageJSON appends to it, so
     * it holds only rows of the tab named by type.
     */
    private List<RedPackage> list;
    private RedPackageListAdapter adapter;
    private TextView unUsed;
    private TextView used;
    private TextView line1;
    private TextView line2;
    //界面切换标志
    private String type = "unuse";
    //未使用红包总数量和已经使用红包总数量
    private String unUseCount = "";
    private String usedCount = "";
    /**
     * Last array read by pullRedPackageJSON: avaliable_list for "unuse", expired_list for "used".
     */
    private JSONArray arrs;
    /**
     * One spinner dialog shared by every request. showHttpLoading creates it on first use, and
     * whichever callback finishes, success or failure, dismisses it.
     */
    private ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        frm = getFragmentManager();
        View rootView = inflater.inflate(R.layout.fragment_red_packet_list,
                container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {

        // Hides the hosting activity's bottom view while this screen is up; the rule fragment does
        // the same.
        getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
        back = (RelativeLayout) view.findViewById(R.id.backlayout);
        back.setOnClickListener(this);
        // Both tab counts are fetched here, whichever tab is selected; each call's callback fills
        // only its own label.
        requestCount("unuse");
        requestCount("used");
        unUsed = (TextView) view.findViewById(R.id.unUse);
        used = (TextView) view.findViewById(R.id.used);
        View emptyView = view.findViewById(R.id.emptylayout);
        unUsed.setOnClickListener(this);
        used.setOnClickListener(this);
        rule = (TextView) view.findViewById(R.id.rule);
        rule.setOnClickListener(this);
        line1 = (TextView) view.findViewById(R.id.line1);
        line2 = (TextView) view.findViewById(R.id.line2);
        redPackageList = (ListView) view.findViewById(R.id.redpacketlist);
        list = new ArrayList<RedPackage>();
        // 初始化Adapter
        adapter = new RedPackageListAdapter(getActivity());
        // ListView shows the empty layout whenever the adapter has no rows, for example before the
        // first reply or right after a tab switch clears list.
        redPackageList.setEmptyView(emptyView);
        // The list is handed to the adapter once here; later changes are made to list and followed
        // by notifyDataSetChanged.
        adapter.setDataList(list);
        redPackageList.setAdapter(adapter);
        // Loads the default tab, "unuse".
        requestListData(type);
    }

    /**
     * @Title: requestListData
     * @Description: 请求红包列表信息
     * @param type 判断请求已使用还是未使用的列表数据
     * @return void
     */
    private void requestListData(final String type) {
        // Offline, only a toast is shown: no request is sent and the list keeps whatever it holds.
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            Toast toast = Toast.makeText(mContext, "没有网络连接",
                    Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        } else {
            showHttpLoading();
            RequestParams requestParams = new RequestParams();
            String token = AppUtils.getAccessToken(mContext);
            //向request中添加token值
            requestParams.addHeader("X-ACCESS-TOKEN", token);
            HttpUtils httpUtils = new HttpUtils();
            // Timeout of 50000 ms, that is 50 seconds.
            httpUtils.configTimeout(50000);
            // One URL serves both tabs; the reply carries both lists, and the type passed along
            // decides which one is read.
            httpUtils.send(HttpRequest.HttpMethod.GET,
                    "http://api.appserver.example/api/account/red_package", requestParams,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            // On failure only the dialog is closed; the user gets no message and
                            // the list is left unchanged.
                            if(dialog != null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if(dialog != null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                            // Passes the tab captured when the request was sent, not the current
                            // field, so pullRedPackageJSON can recognise a reply for a tab the
                            // user has left.
                            pullRedPackageJSON(responseInfo.result, type);
                        }

                    });
        }
    }

    /**
     * @Title: pullRedPackageJSON
     * @param :resultPackageJson 原来的字符串
     * @param :key 未使用返回的是avaliable_list 已使用返回的是 expired_list
     * @return void    返回类型
     * @Description: 解析我的红包列表信息
     */
    private void pullRedPackageJSON(String resultPackageJson, String key) {
        // Drops stale replies. If "unuse" was requested and the user then tapped the used tab,
        // type is "used" and key is "unuse", so nothing is added.
        if (!key.equals(type)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(resultPackageJson);
            // Both fields are read with getString, so a reply missing either one throws
            // JSONException, which is only printed.
            String code = obj.getString("code");
            String description = obj.getString("message");
            // Only a code equal to "00" after AppUtils.interceptedStr counts as success; any other
            // code shows the server message as a toast.
            if ("00"
                    .equals(AppUtils.interceptedStr(code))) {
                JSONObject json = obj.getJSONObject("data");
                if ("unuse".equals(key)) {
                    arrs = json.getJSONArray("avaliable_list");
                } else if ("used".equals(key)) {
                    arrs = json.getJSONArray("expired_list");
                }
                // Items are appended to what list already holds; only the tab handlers in onClick
                // empty it. If an item lacks any of the fields read, the exception keeps the rows
                // added so far in list but skips notifyDataSetChanged.
                for (int i = 0; i < arrs.length(); i++) {
                    JSONObject redobjs = arrs.getJSONObject(i);
                    RedPackage redobjss = new RedPackage();
                    // package_title fills both name and cat_name.
                    redobjss.setName(redobjs.getString("package_title"));
                    redobjss.setMoney(redobjs.getString("money"));
                    redobjss.setMin_money(redobjs.getString("min_money"));
                    redobjss.setCat_name(redobjs.getString("package_title"));
                    redobjss.setExpire_time(redobjs.getString("expired_datetime"));
                    redobjss.setSource(redobjs.getString("from"));
                    redobjss.setExpires(redobjs.getString("expires"));
                    list.add(redobjss);
                }
                adapter.notifyDataSetChanged();
            } else {
                Toast toast = Toast.makeText(mContext, description,
                        Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * @param ty  传递的参数是判断请求未使用的还是已使用的红包数量
     * @return void
     * @Title: requestCount
     * @Description: 请求已使用或未使用的红包总数量
     */
    private void requestCount(final String ty) {
        // Same offline guard as requestListData. Opening the screen offline therefore shows three
        // toasts, two from here and one from the list request.
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            Toast toast = Toast.makeText(mContext, "没有网络连接",
                    Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        } else {
            showHttpLoading();
            RequestParams requestParams = new RequestParams();
            String token = AppUtils.getAccessToken(mContext);
            //向request中添加token值
            requestParams.addHeader("X-ACCESS-TOKEN", token);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            // Same endpoint as the list request; only the count fields of data are read here.
            httpUtils.send(HttpRequest.HttpMethod.GET,
                    "http://api.appserver.example/api/account/red_package", requestParams,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            if(dialog != null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if(dialog != null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                            try {
                                JSONObject object = new JSONObject(
                                        responseInfo.result);
                                String state = object.getString("code");
                                object.getString("message");
                                // A code other than "00" leaves the label text unchanged.
                                if ("00"
                                        .equals(AppUtils.interceptedStr(state))) {
                                    JSONObject jsonObject = object
                                            .getJSONObject("data");
                                    // ty picks the field: "used" reads expired_num, "unuse" reads
                                    // avaliable_num, and any other value updates nothing.
                                    if (ty.equals("used")) {
                                        usedCount = jsonObject
                                                .optString("expired_num");
                                        // optString returns an empty string for a missing key, so
                                        // a missing expired_num is shown as 已使用(0).
                                        if (usedCount != null
                                                && !"".equals(usedCount)) {
                                            used.setText("已使用(" + usedCount
                                                    + ")");
                                        } else {
                                            used.setText("已使用(0)");
                                        }
                                        Log.d("red", jsonObject.optString("expired_num"));
                                    } else if ("unuse".equals(ty)) {
                                        // The value is shown as returned; a missing avaliable_num
                                        // leaves the brackets empty.
                                        unUseCount = jsonObject
                                                .optString("avaliable_num");
                                        unUsed.setText("未使用(" + unUseCount
                                                + ")");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }
    }

    /**
     * Builds the dialog only on the first call and shows the same instance afterwards. The three
     * requests sent from initViews share it, and the first callback to finish closes it.
     */
    public void showHttpLoading(){
        if(dialog == null){
            dialog = new ProgressDialog(mContext);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求...");
        }
        dialog.show();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rule:
                // The rule page is added on top of this fragment and put on the back stack, so
                // this fragment stays in the container underneath.
                MyRedPackageRuleFragment rule = new MyRedPackageRuleFragment();
                frm.beginTransaction()
                        .add(R.id.usercontent, rule)
                        .addToBackStack(null)
                        .commit();
                break;
            case R.id.backlayout:
                // Back replaces the whole container with a new personal centre fragment, with no
                // back-stack entry.
                PersonalCenterFragment personalFragment = new PersonalCenterFragment();
                frm.beginTransaction().replace(R.id.usercontent,
                        personalFragment).commit();
                break;
            case R.id.unUse:
                // The selected tab's text turns #cc0000 and the other's #333333; line1 underlines
                // unused and line2 underlines used.
                unUsed.setTextColor(Color.parseColor("#cc0000"));
                used.setTextColor(Color.parseColor("#333333"));
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.GONE);
                // Removes the previous tab's rows so they are not mixed with the new ones; when
                // list is already empty the refresh is skipped.
                if (list.size() > 0) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                // type must change before the request so pullRedPackageJSON accepts the matching
                // reply and drops any reply still pending for the other tab.
                type = "unuse";
                requestListData(type);
                break;
            case R.id.used:
                // Mirror of the unused branch, with the colours and underlines swapped.
                used.setTextColor(Color.parseColor("#cc0000"));
                unUsed.setTextColor(Color.parseColor("#333333"));
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.VISIBLE);
                if (list.size() > 0) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                type = "used";
                requestListData(type);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {

        // Same navigation as the back layout; returns false after the replacement is committed.
        PersonalCenterFragment personalFragment = new PersonalCenterFragment();
        frm.beginTransaction().replace(R.id.usercontent, personalFragment)
                .commit();
        return false;
    }
}
