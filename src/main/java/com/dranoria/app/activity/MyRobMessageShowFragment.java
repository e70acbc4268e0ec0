/*
 * Displays one grab-order message as a single-row list, combining details fetched from the server
 * with values passed in the fragment's arguments. onCreate keeps the activity and the fragment
 * manager. onCreateView builds the adapter around an empty list and starts the request. The
 * success callback parses the reply into one RobMessageInfo and refreshes the adapter. The
 * arguments drive the rest: "itemid" and "moduleid" form the query, "grab_id", "message", "price"
 * and "userid" fill the row, and "from" decides whether the back layout shows and where back
 * navigation goes.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.RobOrderShowMessageListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.RobMessageInfo;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRobMessageShowFragment extends BackHandledFragment implements View.OnClickListener {
    private ListView mRobOrderListView;
    private RelativeLayout back;
    private FragmentManager fmgr;
    /**
     * Set to the hosting activity in onCreate. The dialog, the toasts and the adapter use it, and
     * the fragment lifecycle runs onCreate before onCreateView.
     */
    private Context mContext;
    private OnBackNotify mOnBackNotify;

    private RobOrderShowMessageListAdapter robOrderListAdapter;

    private List<RobMessageInfo> list;
    private ProgressDialog dialog;

    interface OnBackNotify {
        public void onBack();
    }

    public MyRobMessageShowFragment() {
    }

    public MyRobMessageShowFragment(OnBackNotify onBackNotify) {
        mOnBackNotify = onBackNotify;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        fmgr = getFragmentManager();
    }

    /**
     * Builds the spinner dialog once and shows it; both request callbacks dismiss it.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_rob_order_list, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * 初始化控件
     */
    private void initViews(View view) {
        // Passed to the adapter's constructor below; pullJSON appends to it and then notifies the
        // adapter.
        list = new ArrayList<RobMessageInfo>();
        back = (RelativeLayout) view.findViewById(R.id.backlayout);
        back.setOnClickListener(this);
        Bundle bData = getArguments();
        // With "from" equal to "show" the back layout is hidden; any other value, including a
        // missing one, shows it. Without arguments the visibility from the layout file is kept.
        if(bData!=null){
            String isShow = bData.getString("from");
            Log.d("test", "show" + isShow);
            if ("show".equals(isShow)) {
                back.setVisibility(View.GONE);
            } else {
                back.setVisibility(View.VISIBLE);
            }
        }
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("抢单留言");
        mRobOrderListView = (ListView) view.findViewById(R.id.robOrderList);
        getArguments().getString("itemid");
        // The adapter also receives the fragment manager and the whole arguments bundle.
        robOrderListAdapter = new RobOrderShowMessageListAdapter(mContext, fmgr, list, bData);
        mRobOrderListView.setAdapter(robOrderListAdapter);
        // The request starts as soon as the views exist; the row appears only once the reply is
        // parsed.
        requestRobListData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlayout:
                // From "show", back goes to a new MyGrabFragment. Otherwise a NoticeFragment is
                // created with this fragment's arguments, or with an empty bundle when there are
                // none.
                String isShow = getArguments().getString("from");
                if ("show".equals(isShow)) {
                    fmgr.beginTransaction().replace(R.id.usercontent, new MyGrabFragment()).commit();
                } else {
                    NoticeFragment noticeFragment = new NoticeFragment();
                    Bundle data = getArguments();
                    if (data == null) {
                        data = new Bundle();
                    }
                    noticeFragment.setArguments(data);
                    fmgr.beginTransaction().replace(R.id.usercontent, noticeFragment).commit();
                }

                break;

            default:
                break;
        }
    }

    /**
     * @Title: requestRobListData
     * @Description: 请求抢单留言数据
     * @return void
     */
    private void requestRobListData() {
        AppUtils.getUserInfo(mContext);

        // Offline, only a toast appears and the list stays empty.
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
            // The query carries the item and module ids taken from the argument keys "itemid" and
            // "moduleid".
            requestParams.addQueryStringParameter("item_id", getArguments().getString("itemid"));
            requestParams.addQueryStringParameter("module_id", getArguments().getString("moduleid"));
            Log.d("test", "module_id" + getArguments().getString("moduleid") + "item_id" + getArguments().getString("itemid"));
            HttpUtils httpUtils = new HttpUtils();
            // 50-second timeout, the same as the red-package requests.
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.appserver.example/api/mod/info", requestParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    // Failure only closes the dialog; the list stays empty and no message is
                    // shown.
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Parsing runs before the dialog is dismissed, so the row is added while the
                    // spinner is still up.
                    pullJSON(responseInfo.result);
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * @Title: pullJSON
     * @Description: 解析单个抢单列表信息
     */
    public void pullJSON(String jsonStr) {
        Log.d("test", jsonStr);
        try {
            JSONObject oJson = new JSONObject(jsonStr);
            String state = oJson.getString("code");
            String message = oJson.getString("message");
            // Only "00" after interceptedStr counts as success; any other code shows the server
            // message as a toast.
            if(AppUtils.interceptedStr(state).equals("00")){
                JSONObject obj = oJson.getJSONObject("data");

                // The server supplies user id, user name, add time, group id and truename (stored
                // as company). grab_id, message, price and userid come from the arguments, and
                // messContent is always "show".
                RobMessageInfo robMessageInfo = new RobMessageInfo();
                robMessageInfo.setMessId(getArguments().getString("grab_id"));
                robMessageInfo.setMessUserId(obj.getString("userid"));
                robMessageInfo.setMessOwner(obj.getString("username"));
                robMessageInfo.setAddTime(obj.getString("add_time"));
                robMessageInfo.setGroup_id(obj.getString("group_id"));
                robMessageInfo.setCompany(obj.getString("truename"));
                robMessageInfo.setGrabmessage(getArguments().getString("message"));
                robMessageInfo.setPrice(getArguments().getString("price"));
                robMessageInfo.setUserid(getArguments().getString("userid"));
                robMessageInfo.setMessContent("show");

                // Each successful reply appends one row; a second call adds a second row rather
                // than replacing the first.
                list.add(robMessageInfo);
                robOrderListAdapter.notifyDataSetChanged();
            }else{
                Toast toast = Toast.makeText(mContext, message,
                        Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Same navigation as the back layout; returns false after the replacement is committed.
        String isShow = getArguments().getString("from");
        if ("show".equals(isShow)) {
            fmgr.beginTransaction().replace(R.id.usercontent, new MyGrabFragment()).commit();
        } else {
            NoticeFragment noticeFragment = new NoticeFragment();
            Bundle data = getArguments();
            if (data == null) {
                data = new Bundle();
            }
            noticeFragment.setArguments(data);
            fmgr.beginTransaction().replace(R.id.usercontent, noticeFragment).commit();
        }

        return false;
    }
}
