/*
 * Shows a single grab-order message entry in a list. Building the view hides the host activity's
 * bottom bar, binds an adapter to an empty list and requests company info for the user id passed
 * in the arguments. A successful response with code "00" yields one RobMessageInfo, built mostly
 * from the arguments plus group and company fields from the JSON, which is appended before the
 * adapter is refreshed. Any other code shows the server message. The back button and back key both
 * replace the host container with MyGrabFragment, while a row tap pushes EnDetailShowFragment for
 * that row's user id.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.RobOrderMessageListAdapter;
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

public class MyRobOrderMessageListFragment extends BackHandledFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Built over the same list instance that pullJSON appends to, so notifyDataSetChanged is
     * enough to show new entries.
     */
    private RobOrderMessageListAdapter robOrderListAdapter;
    private ListView mRobOrderListView;
    /**
     * Recreated in initViews each time the view is built, so entries from an earlier view are
     * dropped; each successful response appends one entry.
     */
    private List<RobMessageInfo> list;
    private RelativeLayout back;
    /**
     * Created lazily on the first request and reused afterwards; both network callbacks dismiss it
     * only if it is showing.
     */
    private ProgressDialog dialog;

    private Context mContext;
    /**
     * Captured in onCreate; every fragment transaction here goes through it and targets
     * R.id.usercontent.
     */
    FragmentManager fmgr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        fmgr = getFragmentManager();
    }

    /**
     * Only the first call builds and styles the dialog; later calls just show the existing
     * instance again.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_rob_order_list, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        // Looks the view up in the host activity, not in this fragment's layout, so the activity
        // must contain R.id.bottom.
        getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
        list = new ArrayList<RobMessageInfo>();
        back = (RelativeLayout) view.findViewById(R.id.backlayout);
        back.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title)).setText("抢单留言");
        View view1 = getActivity().findViewById(R.id.bottom);
        view1.setVisibility(View.GONE);
        mRobOrderListView = (ListView) view.findViewById(R.id.robOrderList);
        // The adapter also gets the fragment manager and the arguments bundle.
        robOrderListAdapter = new RobOrderMessageListAdapter(mContext, getFragmentManager(), list, getArguments());
        mRobOrderListView.setAdapter(robOrderListAdapter);
        mRobOrderListView.setOnItemClickListener(this);
        // The fetch is started from view setup, so every recreation of the view triggers a new
        // request.
        requestRobListData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlayout:
                MyGrabFragment roborderlistFragment = new MyGrabFragment();
                fmgr.beginTransaction()
                        .replace(R.id.usercontent, roborderlistFragment)
                        .commit();
                break;

        }
    }

    private void requestRobListData() {
        AppUtils.getUserInfo(mContext);
        //获得网络是否连接的标志，0为没有连接网络
        int netState = Utils.getNetState(mContext);
        // Without a network only a toast is shown; no request is sent and the list stays empty.
        if (netState == Constants.NO_NETWORK) {
            Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }

        } else {
            showHttpLoading();
            getArguments().getString("itemid");
            RequestParams params = new RequestParams();
            // The request carries the access token as a header and the argument "userid" as a
            // query parameter.
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            params.addQueryStringParameter("userid", getArguments().getString("userid"));
            HttpUtils httpUtils = new HttpUtils();
            //设置链接超时
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.app.example/api/company/info", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A failure only hides the dialog; no message is shown and the list is
                            // unchanged.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            pullJSON(responseInfo.result);
                        }
                    });
        }
    }

    /**
     * Needs "code", "message", data.user.group_id, data.company.company and
     * data.company.is_validate; a missing key throws JSONException, which is caught and printed,
     * so nothing is added and no toast appears.
     */
    public void pullJSON(String jsonStr) {
        try {
            JSONObject oJson = new JSONObject(jsonStr);
            String state = oJson.getString("code");
            String message = oJson.getString("message");
            if (AppUtils.interceptedStr(state).equals("00")) {
                JSONObject object = oJson.getJSONObject("data");
                JSONObject obj = object.getJSONObject("user");
                RobMessageInfo info = new RobMessageInfo();
                // These fields come from the launching fragment's arguments, not from the
                // response.
                info.setMessId(getArguments().getString("grab_id"));
                info.setMessUserId(getArguments().getString("userid"));
                info.setMessOwner(getArguments().getString("grab_name"));
                info.setAddTime(getArguments().getString("addtime"));
                info.setMessContent(getArguments().getString("message"));
                info.setPrice(getArguments().getString("price"));
                info.setGroup_id(obj.getString("group_id"));

                JSONObject company = object.getJSONObject("company");
                info.setCompany((company.getString("company")));
                info.setValidated(company.getString("is_validate"));
                list.add(info);
                robOrderListAdapter.notifyDataSetChanged();
            } else {
                Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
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
        // Does the same as the back button, replacing rather than popping, so this fragment is not
        // kept on the back stack.
        MyGrabFragment roborderlistFragment = new MyGrabFragment();
        fmgr.beginTransaction()
                .replace(R.id.usercontent, roborderlistFragment)
                .commit();
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the shared list directly, which matches the adapter's order.
        String userid = list.get(position).getMessUserId();
        Bundle b = new Bundle();
        b.putString("userid", userid);
        EnDetailShowFragment show = new EnDetailShowFragment();
        b.putString("from", "MyRobOrderMessageListFragment");
        show.setArguments(b);
        // Uses add with addToBackStack, so this fragment stays underneath and is shown again when
        // the detail is popped.
        fmgr.beginTransaction().add(R.id.usercontent, show).addToBackStack(null).commit();
    }
}
