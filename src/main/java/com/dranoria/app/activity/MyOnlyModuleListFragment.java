/*
 * Shows a list of modules fetched from the server and opens a follow-up screen for the tapped
 * module. The "from" argument decides three things: which list URL is requested when the view is
 * built, which fragment is pushed when an item is tapped, and what a back press does. A GET
 * request fills the shared list through pullModuleListJSON, which then notifies the adapter. One
 * progress dialog and one toast are created lazily and reused.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.OnlyModuleListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.ModuleInfo;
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

public class MyOnlyModuleListFragment extends BackHandledFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context mContext;

    private ListView mListView;

    private View back;

    private TextView title;

    private OnlyModuleListAdapter listAdapter;

    /**
     * The same list instance is handed to the adapter in initView, so pullModuleListJSON can clear
     * and refill it in place and only needs notifyDataSetChanged to refresh the rows.
     */
    private List<ModuleInfo> list;

    private Toast mToast;

    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept as the context for the dialog, the toast and the adapter, and
        // onBackPressed casts it to an activity type.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info_module_list, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
        back = view.findViewById(R.id.back);
        back.setOnClickListener(this);
        title = (TextView) view.findViewById(R.id.title);
        title.setText("信息列表");

        list = new ArrayList<ModuleInfo>();
        mListView = (ListView) view.findViewById(R.id.infoList);
        mListView.setOnItemClickListener(this);
        listAdapter = new OnlyModuleListAdapter(mContext, list);
        mListView.setAdapter(listAdapter);
        getActivity().findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        // Any argument bundle whose "from" is neither "home" nor "newhome", and a missing bundle,
        // both fall back to the same list URL as "home".
        if (getArguments() != null) {
            if ("home".equals(getArguments().getString("from"))) {
                requestModuleList("http://api.app.example/api/mod/publish_list");
                View bottomView = getActivity().findViewById(R.id.bottom);
                bottomView.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
            } else if ("newhome".equals(getArguments().getString("from"))) {
                View bottomView = getActivity().findViewById(R.id.bottom);
                bottomView.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
                requestModuleList("http://api.app.example/api/mod/grab_list");
            } else {
                requestModuleList("http://api.app.example/api/mod/publish_list");
            }
        } else {
            requestModuleList("http://api.app.example/api/mod/publish_list");
        }
    }

    private void requestModuleList(String url) {
        // With no network, only a toast is shown: no request is sent and the list stays empty.
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            toast("没有网络连接");
        } else {
            showHttpLoading();
            RequestParams params = new RequestParams();
            HttpUtils httpUtils = new HttpUtils();
            // The timeout is in milliseconds, so 50000 allows 50 seconds before onFailure is
            // called.
            httpUtils.configTimeout(50000);
            // 读取本地保存的token
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            httpUtils.send(HttpRequest.HttpMethod.GET, url,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // The dialog is dismissed only when it exists and is showing, because
                            // showHttpLoading may not have built it.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            toast("您的网络可能有问题， 无法连接网络！");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // The raw response body is parsed even when it is not JSON; in that
                            // case the parser's catch leaves an empty list.
                            pullModuleListJSON(response.result);
                        }
                    });
        }
    }

    private void pullModuleListJSON(String jsonStr) {
        // Old entries are cleared before parsing, so a failed or rejected response leaves the list
        // empty rather than stale.
        if (list != null) {
            if (list.size() > 0) {
                list.clear();
            }
        }
        // Each getString throws JSONException when its key is missing. For example, if the data
        // array has three entries and the second lacks image_url, only the first entry is added
        // before the catch, and that one row is shown.
        try {
            JSONObject json = new JSONObject(jsonStr);
            String code = json.getString("code");
            String message = json.getString("message");
            String co = AppUtils.interceptedStr(code);
            // 判断代码对不对，没问题则赋值显示
            if ("00".equals(co)) {
                if (json.has("data")) {
                    JSONArray arrs = json.getJSONArray("data");
                    for (int i = 0; i < arrs.length(); i++) {
                        JSONObject obj = arrs.getJSONObject(i);
                        ModuleInfo info = new ModuleInfo();
                        info.setModuleid(obj.getString("module_id"));
                        info.setModule(obj.getString("module_name"));
                        info.setModule_name(obj.getString("module_title"));
                        info.setImage_url(obj.getString("image_url"));
                        list.add(info);
                    }
                } else {
                    toast(message);
                }
            } else {
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after both success and failure, so the adapter always matches the list's
        // current contents.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Intent intent = new Intent(getActivity(), HomeMainActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // pos indexes the list that backs the adapter, so the row tapped and the entry read are
        // the same.
        ModuleInfo info = list.get(pos);

        // 将模块信息传递进页面
        Bundle bundle = getArguments();
        Bundle data = new Bundle();
        data.putString("moduleid", info.getModuleid());
        data.putString("modulename", info.getModule_name());

        // catid is always "0" for every target fragment.
        data.putString("catid", "0");
        if (bundle != null) {
            if ("home".equals(bundle.getString("from"))) {
                data.putString("from", "home");
                back.setVisibility(View.VISIBLE);
                PublishKindFragment publishKindFragment = new PublishKindFragment();
                publishKindFragment.setArguments(data);
                // The new fragment is added over this one in R.id.usercontent rather than
                // replacing it, and it is pushed on the back stack so that going back returns to
                // this list.
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.usercontent, publishKindFragment)
                        .addToBackStack(null).commit();
            } else if ("newhome".equals(bundle.getString("from"))) {
                data.putString("from", "newhome");
                EnInfoListFragment enInfoListFragment = new EnInfoListFragment();
                enInfoListFragment.setArguments(data);
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.usercontent, enInfoListFragment)
                        .addToBackStack(null).commit();
            } else {
                MyInfoListPagerFragment myInfoListPagerFragment = new MyInfoListPagerFragment();
                // The "tag" is copied only on this path; with no argument bundle, the pager
                // receives no tag and no "from".
                data.putString("tag", getArguments().getString("tag"));
                myInfoListPagerFragment.setArguments(data);
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.usercontent, myInfoListPagerFragment)
                        .addToBackStack(null).commit();
            }
        } else {
            MyInfoListPagerFragment myInfoListPagerFragment = new MyInfoListPagerFragment();
            myInfoListPagerFragment.setArguments(data);
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.usercontent, myInfoListPagerFragment)
                    .addToBackStack(null).commit();
        }
    }

    /**
     * 加载载入提示
     *
     * @Title: showHttpLoading
     * @return: void
     */
    public void showHttpLoading() {
        // The dialog is built once and then shown again for later requests.
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求...");
        }
        dialog.show();
    }

    @Override
    public boolean onBackPressed() {
        if (getArguments() != null) {
            if ("home".equals(getArguments().getString("from")) || "newhome".equals(getArguments().getString("from"))) {
                Intent intent = new Intent(getActivity(), HomeMainActivity.class);
                startActivity(intent);
            }else {
                // The host must be a MyPublishMenuMainActivity here, or the cast throws
                // ClassCastException.
                MyPublishMenuMainActivity activity = (MyPublishMenuMainActivity) mContext;
                activity.exit();
            }
        } else {
            MyPublishMenuMainActivity activity = (MyPublishMenuMainActivity) mContext;
            activity.exit();
        }
        // Both branches return false after starting an activity or calling exit.
        return false;
    }

    /**
     * 提示
     *
     * @Title: toast
     * @return: void
     */
    public void toast(String message) {
        // A single Toast is reused, so a new message replaces the text of the current one instead
        // of queuing behind it.
        if (mToast == null) {
            mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(message);
        mToast.show();
    }
}
