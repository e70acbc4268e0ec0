/*
 * Lists the orders the user created, one page at a time, in a ListView. initViews hides the
 * activity's bottom bar, attaches an adapter backed by robList and requests page 1. Each
 * successful response appends its "lists" entries to robList and refreshes the adapter. When
 * scrolling comes to rest on the last visible row, the next page is requested, and the page
 * counter is stepped back if that request cannot be sent or fails. Back, from the header button or
 * the system key, replaces this fragment with the personal center.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.EnRobOrderListAdapter;
import com.dranoria.app.adapter.RobOrderListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.Info;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFragment extends BackHandledFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    private Context mContext;
    private EnRobOrderListAdapter enRobOrderListAdapter;//发布者列表数据适配器
    FragmentManager fmgr;
    private TextView title;
    private RelativeLayout back;
    private List<Info> list;
    /**
     * The backing list shared with the adapter. Pages are only ever appended to it, never cleared.
     */
    private List<RobMessageInfo> robList;
    private ListView mRobOrderListView;
    private View empty;
    private RobOrderListAdapter robOrderListAdapter;

    private int lastItem;// 标示ListView中可见的最后一个Item位置
    private int isLast;//是否是列表最后页（0：不是最后一页，1：最后一页）
    private int pageSize = 10;
    /**
     * The 1-based page number sent as the page query parameter. It is raised before a request and
     * lowered again when that request cannot be made or fails.
     */
    private int currentPage = 1;
    private ProgressDialog dialog;

    public MyOrderFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        fmgr = getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_rob_order_list,
                container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        // This looks into the host activity's layout, so that layout must contain a view with id
        // bottom or this line throws.
        getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
        empty = view.findViewById(R.id.emptylayout);
        list = new ArrayList<Info>();
        robList = new ArrayList<RobMessageInfo>();
        title = (TextView) view.findViewById(R.id.title);

        title.setText("订单管理");
        AppUtils.getUserInfo(mContext);
        back = (RelativeLayout) view.findViewById(R.id.backlayout);
        back.setOnClickListener(this);
        mRobOrderListView = (ListView) view.findViewById(R.id.robOrderList);
        // While robList is empty, the emptylayout view is shown in place of the list.
        mRobOrderListView.setEmptyView(empty);

        mRobOrderListView.setOnScrollListener(this);

        // The adapter holds robList itself, so rows appear by appending to that list and calling
        // notifyDataSetChanged.
        enRobOrderListAdapter = new EnRobOrderListAdapter(mContext, robList);
        mRobOrderListView.setAdapter(enRobOrderListAdapter);
        requestPersonOrderListData();
    }


    /**
     * Fetches currentPage of the user's created orders, with status and pay_status sent empty.
     */
    private void requestPersonOrderListData() {
        AppUtils.getUserInfo(mContext);
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            // With no network, the increase made by the scroll listener is undone so that the next
            // scroll retries the same page. Page 1 is never lowered.
            if (currentPage > 1) {
                currentPage = currentPage - 1;
            }
            Toast t = Toast
                    .makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
            if (t != null) {
                t.show();
            }
        } else {
            showHttpLoading();
            // The requested page is captured so a late failure can tell whether it is still the
            // latest request. For example, if page 3 was requested and currentPage has since moved
            // to 4, the failure leaves it alone; if currentPage is still 3, it drops to 2.
            final int requestedPage = currentPage;
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            params.addQueryStringParameter("page", String.valueOf(currentPage));
            params.addQueryStringParameter("status", "");
            params.addQueryStringParameter("pay_status", "");
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.orders.example/api/order/my_create", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (requestedPage > 1 && currentPage == requestedPage) {
                        currentPage = requestedPage - 1;
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Success does not check which page the body was for; its rows are appended
                    // either way.
                    pullPersonJSON(response.result);
                }
            });
        }
    }

    /**
     * Adds one RobMessageInfo per "lists" entry, using title, add time and note. A non-"00" code
     * adds nothing and shows no message. If an entry lacks a key, the exception stops the loop but
     * rows already added remain. The adapter is notified in every case, even after a parse error.
     */
    public void pullPersonJSON(String jsonStr) {
        System.out.print("列表---" + jsonStr);
        try {
            JSONObject oJson = new JSONObject(jsonStr);
            String code = oJson.getString("code");
            oJson.getString("message");
            String co = AppUtils.interceptedStr(code);
            if ("00".equals(co)) {
                JSONObject objData = oJson.getJSONObject("data");
                JSONArray arrs = objData.getJSONArray("lists");
                RobMessageInfo info;
                JSONObject obj;
                for (int i = 0; i < arrs.length(); i++) {
                    obj = arrs.getJSONObject(i);
                    info = new RobMessageInfo();
                    info.setItemTitle(obj.getString("info_title"));
                    info.setAddTime(obj.getString("add_datetime"));
                    info.setMessContent(obj.getString("order_note"));
                    robList.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        enRobOrderListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A new personal center fragment is created each time and replaces this one without a
            // back-stack entry.
            case R.id.backlayout:
                PersonalCenterFragment personalCenterFragment = new PersonalCenterFragment();
                fmgr.beginTransaction().replace(R.id.usercontent, personalCenterFragment).commit();
                break;

            default:
                break;
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        AppUtils.getUserInfo(mContext);
        // Fires when the scroll comes to rest with the last row visible. An empty list gives count
        // - 1 = -1, which is not matched unless lastItem is also -1. The page number is raised
        // before the request, and a failed request brings it back down.
        if (lastItem == enRobOrderListAdapter.getCount() - 1
                && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLast != 1) {
            // 如果拖动到最后一条, 且不是最后页则, 加载更多数据
            currentPage = currentPage + 1;
            requestPersonOrderListData();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The index of the last visible row; for example, a first row of 5 with 6 rows visible
        // gives 10. onScrollStateChanged compares it with the adapter's last index.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    public void showHttpLoading() {
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求...");
        }
        dialog.show();
    }

    /**
     * Does the same as the header back button and reports Back as handled.
     */
    @Override
    public boolean onBackPressed() {
        PersonalCenterFragment personalCenterFragment = new PersonalCenterFragment();
        fmgr.beginTransaction().replace(R.id.usercontent, personalCenterFragment).commit();
        return true;
    }
}
