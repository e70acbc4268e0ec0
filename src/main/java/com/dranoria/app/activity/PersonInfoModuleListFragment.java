/*
 * Fetches a list of modules, each carrying its own categories, from a remote API for a logged-in
 * user, shows them in a list, and opens a publish screen when a category is picked. onCreate
 * captures the context and fragment manager. onCreateView inflates the layout, and initView builds
 * an empty list and adapter, then starts the request. The network callback parses the JSON reply
 * into ModuleInfo and CategoryInfo objects, appending them to the list the adapter reads. The
 * adapter reports a picked category back through onCategorySelected, while the back button and
 * back press both swap the content area for NewHomeFragment.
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
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.ModuleListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.CategoryInfo;
import com.dranoria.app.entity.ModuleInfo;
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

public class PersonInfoModuleListFragment extends BackHandledFragment implements View.OnClickListener, ModuleListAdapter.OnCategorySelected {

    private View back;
    private TextView title;
    private ListView mListView;
    private Context mContext;
    private ProgressDialog dialog;
    /**
     * The same instance is handed to the adapter, so modules appended in pullJSON appear in the
     * list once the adapter is notified.
     */
    private List<ModuleInfo> list;
    private FragmentManager frgm;
    private ModuleListAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity serves as the context for toasts, the progress dialog, the network
        // check and the stored user data.
        mContext = getActivity();
        frgm = getFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info_module_list, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        back = view.findViewById(R.id.backlayout);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        title = (TextView) view.findViewById(R.id.title);
        title.setText("汽车消费信息");

        // A fresh list is made each time the view is created, so a repeated request does not pile
        // up earlier modules.
        list = new ArrayList<ModuleInfo>();
        mListView = (ListView) view.findViewById(R.id.infoList);
        // The adapter is not attached to the ListView here; that happens in pullJSON only after
        // the first module is parsed.
        listAdapter = new ModuleListAdapter(mContext, list, this);
        requestModuleList();
    }

    private void requestModuleList() {
        // With no network only a toast is shown, no request is sent and the list stays empty.
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        } else {
            UserInfoView userInfo = AppUtils.getUserInfo(mContext);
            RequestParams params = new RequestParams();
            HttpUtils httpUtils = new HttpUtils();
            // The timeout is given in milliseconds, so this allows 50 seconds.
            httpUtils.configTimeout(50000);
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            if (userInfo == null) {
                Toast toast = Toast.makeText(mContext, "用户没有登录", Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.show();
                }
            } else {
                // Only the value "Y" sends the request; any other value shows the same toast as a
                // missing user.
                if (userInfo.getIs_Login().equals("Y")) {
                    // The spinner is shown before sending and dismissed in both callbacks, so a
                    // failed request does not leave it on screen.
                    showHttpLoading();
                    httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.sample-host.example/api/mod/publish_list", params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Log.d("zly", responseInfo.result);
                            pullJSON(responseInfo.result);
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    Toast toast = Toast.makeText(mContext, "用户没有登录", Toast.LENGTH_SHORT);
                    if (toast != null) {
                        toast.show();
                    }
                }
            }


        }
    }

    private void pullJSON(String jsonStr) {
        try {
            List<String> moduleList = new ArrayList<String>();
            JSONObject json = new JSONObject(jsonStr);
            // Both keys are required: if either is absent, getString throws a JSONException, which
            // the catch below logs, and nothing is shown to the user.
            String code = json.getString("code");
            String message = json.getString("message");
            String co = AppUtils.interceptedStr(code);
            // Success is decided on the value returned by AppUtils.interceptedStr, not on the raw
            // code, and only "00" counts.
            if ("00".equals(co)) {
                if (json.has("data")) {
                    JSONArray arrs = json.getJSONArray("data");
                    for (int i = 0; i < arrs.length(); i++) {
                        JSONObject obj = arrs.getJSONObject(i);
                        ModuleInfo info = new ModuleInfo();
                        info.setModuleid(obj.getString("module_id"));
                        info.setModule(obj.getString("module_name"));
                        // module_name goes to setModule while module_title goes to setModule_name,
                        // so getModule_name later returns the title.
                        info.setModule_name(obj.getString("module_title"));
                        info.setImage_url(obj.getString("image_url"));
                        moduleList.add(obj.optString("module_id"));
                        // Every module must have a category array; if, say, the third module lacks
                        // one, the exception ends the loop, and the first two modules stay in the
                        // list.
                        JSONArray array = obj.getJSONArray("category");
                        List<CategoryInfo> cList = new ArrayList<CategoryInfo>();
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject object = array.getJSONObject(j);
                            CategoryInfo cinfo = new CategoryInfo();
                            cinfo.setCatid(object.getString("cat_id"));
                            cinfo.setCatname(object.getString("cat_title"));
                            cList.add(cinfo);
                        }
                        info.setClist(cList);
                        list.add(info);
                        Log.v("size02", "" + list.size());
                        // Notifying and binding inside the loop makes each module visible as soon
                        // as it is parsed; the isShowing check keeps the repeated dismiss from
                        // acting on a closed dialog.
                        listAdapter.notifyDataSetChanged();
                        mListView.setAdapter(listAdapter);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    Log.v("size03", "" + list.size());
                } else {
                    Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
                    if (toast != null) {
                        toast.show();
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlayout:
                // Back replaces the content container with a new home fragment rather than popping
                // the back stack.
                frgm.beginTransaction().replace(R.id.usercontent, new NewHomeFragment()).commit();
                break;
            default:
                break;
        }
    }

    public void showHttpLoading() {
        // The dialog is built once and reused on later requests.
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求...");
        }

        dialog.show();
    }

    @Override
    public boolean onBackPressed() {
        // The system back press does the same replacement as the on-screen back button, then
        // returns false.
        frgm.beginTransaction().replace(R.id.usercontent, new NewHomeFragment()).commit();
        return false;
    }

    @Override
    public void onCategorySelected(com.dranoria.app.entity.ModuleInfo moduleInfo, com.dranoria.app.entity.CategoryInfo categoryInfo) {
        // The module name put here is the module_title value from the reply, because of how
        // pullJSON maps the fields.
        Bundle data = new Bundle();
        data.putString("moduleid", moduleInfo.getModuleid());
        Log.d("test", moduleInfo.getModuleid());
        data.putString("modulename", moduleInfo.getModule_name());
        data.putString("catid", categoryInfo.getCatid());
        data.putString("catname", categoryInfo.getCatname());
        data.putString("tag", "module");

        UpdatePublishFragment publishFragment = new UpdatePublishFragment();
        publishFragment.setArguments(data);
        // The publish screen is added on top and pushed onto the back stack, so this fragment
        // stays underneath and back returns to it.
        getFragmentManager().beginTransaction().add(R.id.usercontent, publishFragment).addToBackStack(null).commit();
    }
}
