/*
 * Shows the logged-in user's grab orders as a list that loads one page at a time, with one of two
 * flows chosen by the stored user's company flag. Company users get RobMessageInfo rows from the
 * grab list request, shown in EnRobOrderListAdapter; other users get Info rows from the module
 * item list, shown in RobOrderListAdapter, and tapping a row opens MyRobOrderMessageListFragment.
 * Both flows share currentPage, pageSize, the progress dialog and the scroll tracking. onScroll
 * records the last visible row, onScrollStateChanged raises the page and calls the matching
 * request method, and the parse method appends rows to the adapter's list and notifies the
 * adapter.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.EnRobOrderListAdapter;
import com.dranoria.app.adapter.RobOrderListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.Info;
import com.dranoria.app.entity.RobMessageInfo;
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

/**
 * Registers itself as the click, item-click and scroll listener in initViews, so every list and
 * back-icon event arrives at methods of this class.
 */
public class MyRobOrderListFragment extends BackHandledFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    //页码
    private int pageSize = 10;
    /**
     * Starts at 1 and is raised before each further page request. It is lowered again, never below
     * 1, when a request cannot be sent or fails, so the next scroll asks for the same page.
     */
    private int currentPage = 1;

    private Context mContext;
    private TextView title;
    private ImageView back;
    private ListView mRobOrderListView;
    private RobOrderListAdapter robOrderListAdapter;
    private EnRobOrderListAdapter enRobOrderListAdapter;
    /**
     * Backs RobOrderListAdapter for non-company users; onItemClick indexes it by row position.
     */
    private List<Info> list;
    /**
     * Backs EnRobOrderListAdapter for company users; only one of the two lists is filled for a
     * given user.
     */
    private List<RobMessageInfo> robList;
    private ProgressDialog dialog;

    /**
     * Compared with 1 before loading another page; any other value lets paging continue.
     */
    private int isLast;
    /**
     * Index of the last visible row, kept current by onScroll and read when scrolling stops.
     */
    private int lastItem;

    /**
     * Captured in onCreate and used by both back paths to swap in PersonalCenterFragment.
     */
    FragmentManager fmgr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        fmgr = getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_rob_order_list, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Both lists are created before either adapter, so each adapter holds the same list instance
     * the parse methods later append to.
     */
    private void initViews(View view){
        list = new ArrayList<Info>();
        robList = new ArrayList<RobMessageInfo>();
        title = (TextView) view.findViewById(R.id.title);
        title.setText("抢单管理");
        UserInfoView userInfo = AppUtils.getUserInfo(mContext);
        back = (ImageView)view.findViewById(R.id.back);
        back.setOnClickListener(this);
        mRobOrderListView = (ListView)view.findViewById(R.id.robOrderList);
        mRobOrderListView.setOnScrollListener(this);
        // When there is no stored user or the login flag is not "Y", no adapter is set and nothing
        // is requested.
        if(userInfo != null && userInfo.getIs_Login().equals("Y")){
            if(userInfo.getIs_company().equals("Y")){
                //企业用户(抢单)请求列表
                enRobOrderListAdapter = new EnRobOrderListAdapter(mContext,robList);
                mRobOrderListView.setAdapter(enRobOrderListAdapter);
                requestRobListData();
            }else{
                //普通用户(信息)请求列表
                robOrderListAdapter = new RobOrderListAdapter(mContext,list);
                mRobOrderListView.setAdapter(robOrderListAdapter);
                // The item-click listener is attached only in this branch because onItemClick
                // reads from list, which only this flow fills.
                mRobOrderListView.setOnItemClickListener(this);
                requestPersonRobListData();
            }

        }

    }

    /**
     * 根据查询条件获取普通用户信息中心中的列表
     */
    private void requestPersonRobListData(){
        UserInfoView userInfo = AppUtils.getUserInfo(mContext);
        //判断网络
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            // Undoes the increment made in onScrollStateChanged, since this page was never
            // requested.
            if(currentPage > 1) currentPage--;
            //没有网络
            Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        } else {
            //显示正在加载
            showHttpLoading();
            // Paging fields come from the shared counters; for example the third page sends page=3
            // and page_size=10.
            RequestParams params = new RequestParams();
            params.addBodyParameter("access_token", AppUtils.getAccessToken(mContext));
            params.addBodyParameter("module_id","15");
            params.addBodyParameter("area_id", "");
            params.addBodyParameter("user_id",userInfo.getUser_id());
            params.addBodyParameter("status", "");
            params.addBodyParameter("is_grab", "1");
            params.addBodyParameter("type", "list");
            params.addBodyParameter("page_size", String.valueOf(pageSize));
            params.addBodyParameter("page", String.valueOf(currentPage));

            HttpUtils httpUtils = new HttpUtils();
            // Timeout in milliseconds, so a slow server keeps the spinner up for up to 50 seconds.
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop-api.example/app/api.php?method=module.item_list", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    // On failure the page is rolled back and the spinner closed, with no message
                    // to the user.
                    if(currentPage > 1) currentPage--;
                    if(dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    // The dialog is closed before parsing, so it also closes when the response
                    // holds an error state.
                    if(dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    //JSON解析替换
                    pullPersonJSON(result.result);
                }
            });
        }

    }

    /**
     * 请求抢单的数据
     */
    private void requestRobListData(){
        UserInfoView userInfo = AppUtils.getUserInfo(mContext);
        //判断网络
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            if(currentPage > 1) currentPage--;
            //没有网络
            Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        } else {
            //显示正在加载
            showHttpLoading();
            RequestParams params = new RequestParams();
            params.addBodyParameter("access_token", AppUtils.getAccessToken(mContext));
            params.addBodyParameter("user_id",userInfo.getUser_id());
            params.addBodyParameter("type","initiative");
            params.addBodyParameter("page_size", String.valueOf(pageSize));
            params.addBodyParameter("page", String.valueOf(currentPage));

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop-api.example/app/api.php?method=grab.grab_list", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    if(currentPage > 1) currentPage--;
                    if(dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }

                @Override
                public void onSuccess(ResponseInfo<String> result) {
                    if(dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    //JSON解析替换
                    pullJSON(result.result);
                }
            });
        }
    }

    /**
     * Appends each parsed row instead of replacing the list, so every page extends what is already
     * shown. A state other than "00000" shows the server's message and adds nothing.
     */
    public void pullPersonJSON(String str){
        JSONArray arrs;
        try {
            JSONObject oJson = new JSONObject(str);
            String state = oJson.getString("state");
            String message = oJson.getString("message");
            if(state.equals("00000")){
                //成功获取信息
                arrs = oJson.getJSONArray("data");
                for (int i = 0; i < arrs.length(); i++) {
                    JSONObject obj = arrs.getJSONObject(i);
                    Info inf = new Info();
                    inf.setInfoId(obj.getString("item_id"));
                    inf.setInfoTitle(obj.getString("title"));
                    inf.setInfoCreateTime(obj.getString("add_time"));
                    inf.setInfoMessageNums(obj.getString("grab_count"));

                    list.add(inf);
                }
            }else{
                //没有信息
                Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.show();
                }
            }
        } catch (JSONException e) {
            // A malformed response is only logged; rows parsed before the bad entry stay in the
            // list.
            e.printStackTrace();
        }
        // Runs in every case, so the adapter sees whatever rows were added.
        robOrderListAdapter.notifyDataSetChanged();
    }

    /**
     * Same flow as pullPersonJSON, but it reads the grab-list keys into RobMessageInfo and fills
     * robList.
     */
    public void pullJSON(String str){
        JSONArray arrs;
        try {
            JSONObject oJson = new JSONObject(str);
            String state = oJson.getString("state");
            String message = oJson.getString("message");
            if(state.equals("00000")){
                //成功获取信息
                arrs = oJson.getJSONArray("data");
                for (int i = 0; i < arrs.length(); i++) {
                    JSONObject obj = arrs.getJSONObject(i);
                    RobMessageInfo inf = new RobMessageInfo();
                    inf.setItemId(obj.getString("item_id"));
                    inf.setItemTitle(obj.getString("item_title"));
                    inf.setAddTime(obj.getString("add_time"));
                    inf.setMessContent(obj.getString("grab_message"));

                    robList.add(inf);
                }
            }else{
                //没有信息
                Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Notifies the company adapter whether parsing succeeded or not.
        enRobOrderListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        PersonalCenterFragment personalCenterFragment;
        switch (v.getId()){
            case R.id.back:
                personalCenterFragment = new PersonalCenterFragment();
                // Uses replace without a back stack entry, so this list is not kept once the user
                // leaves it.
                fmgr.beginTransaction().replace(R.id.usercontent, personalCenterFragment).commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        UserInfoView userInfo = AppUtils.getUserInfo(mContext);
        if(userInfo != null && userInfo.getIs_Login().equals("Y")){
            if(userInfo.getIs_company().equals("Y")){
                // Loads more only when the list has stopped and its last row is visible. For
                // example, with 10 rows loaded, lastItem 9 equals getCount() - 1, so page 2 is
                // requested.
                if(lastItem == enRobOrderListAdapter.getCount() - 1 && scrollState == SCROLL_STATE_IDLE) {
                    if(isLast != 1){
                        currentPage++;
                        requestRobListData();
                    }
                }
            }else{
                // Same rule for the non-company adapter and request.
                if(lastItem == robOrderListAdapter.getCount() - 1 && scrollState == SCROLL_STATE_IDLE) {
                    if(isLast != 1){
                        currentPage++;
                        requestPersonRobListData();
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first visible row 5 with 6 rows on screen gives lastItem 10.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position is used directly as an index into list, which matches the adapter's
        // order because the adapter was built on this same list.
        Info info = list.get(position);

        MyRobOrderMessageListFragment fragment = new MyRobOrderMessageListFragment();

        Bundle b = new Bundle();
        // Passes the row's item id under the key "itemid" to the message list fragment.
        b.putString("itemid",info.getInfoId());
        fragment.setArguments(b);

        // Added on top of this fragment and recorded on the back stack, unlike the replace used by
        // the back paths.
        getFragmentManager().beginTransaction()
                .add(R.id.usercontent,fragment)
                .addToBackStack(null)
                .commit();
    }

    //显示提示对话框
    public void showHttpLoading() {
        // Created once and reused by every request, so repeated page loads show the same spinner.
        if(dialog == null){
            dialog = new ProgressDialog(mContext);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求...");
        }
        dialog.show();
    }

    @Override
    public boolean onBackPressed() {
        // Same navigation as the back icon in onClick.
        PersonalCenterFragment personalCenterFragment = new PersonalCenterFragment();
        fmgr.beginTransaction().replace(R.id.usercontent, personalCenterFragment).commit();
        // Returns true on every call after the replace.
        return true;
    }
}
