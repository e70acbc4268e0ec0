/*
 * Shows a cancelable dialog that fetches the brand list over HTTP, fills a ListView with each
 * brand's title, and reports the tapped brand to a caller-supplied callback before closing.
 * onCreateView creates the empty list and then initView, which starts the request. The success
 * callback parses the JSON into that list and only then attaches the adapter, so rows appear only
 * after a good reply. The adapter and the click handler both index the same list by position, so a
 * row's position always matches the item passed back.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.BrandInfo;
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
 * 品牌选择
 */
public class ShowBrandSelectFragment extends DialogFragment implements View.OnClickListener{
    /**
     * Recreated empty on each onCreateView and filled only by pullJson; the adapter reads it
     * directly, so its size is the row count.
     */
    private List<BrandInfo> list;
    private RelativeLayout back;
    private ListView brandList;
    /**
     * Built in initView but set on the ListView only in pullJson, after a reply with code "00".
     */
    private MyBrandAdapter adapter;
    /**
     * Held by each instance and stored by getInstance. A dialog that the system recreates has no
     * callback.
     */
    private OnCitySelectDialogCallBack citySelectorCallBack;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(true);
        this.setStyle(R.style.DialogStyle, android.R.style.Theme_Light_NoTitleBar);
    }

    public static ShowBrandSelectFragment getInstance(String title,OnCitySelectDialogCallBack callback) {
        // The callback is stored on the new fragment. The item click handler skips it when it is
        // null.
        ShowBrandSelectFragment fragment = new ShowBrandSelectFragment();
        fragment.citySelectorCallBack = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_show_brand_select, container, false);
        // Must exist before initView, because the request started there appends its results to
        // this list.
        list = new ArrayList<>();
        initView(ret);
        return ret;

    }

    /**
     * 显示正在请求对话框
     */
    private ProgressDialog dialog;
    /**
     * One ProgressDialog is created lazily from getActivity() and reused on later calls; both
     * request callbacks dismiss it if it is showing.
     */
    public void showHttpLoading() {
        if (dialog == null) {
            dialog = new ProgressDialog(getActivity());
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求...");
        }
        dialog.show();
    }

    private void initView(View ret) {
        back = (RelativeLayout) ret.findViewById(R.id.backlayout);
        brandList = (ListView) ret.findViewById(R.id.brandListview);
        adapter = new MyBrandAdapter();
        // The reply arrives asynchronously, so the listener below is in place before any row
        // exists.
        requestBrandData();
        //设置item点击事件
        brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (citySelectorCallBack != null) {
                    // Passes brand id, brand name and brand title in that order, which land in the
                    // interface's id, provinceName and cityName parameters.
                    citySelectorCallBack.onCitySelector(list.get(position).getBrand_id(),list.get(position).getBrand_name(),list.get(position).getBrand_title());
                }
                // The dialog closes on any tap, even when no callback was given.
                dismiss();
            }
        });
    }
    /**
     * 发送品牌请求
     */
    private void requestBrandData() {
        Utils.getNetState(getActivity());
        showHttpLoading();
        RequestParams rp = new RequestParams();
        rp.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
        HttpUtils http = new HttpUtils();
        // 50 * 1000 gives a 50-second timeout in milliseconds.
        http.configTimeout(50 * 1000);
        // A default cache expiry of 0 keeps GET replies from being served from the HTTP cache, so
        // each open fetches fresh data.
        http.configDefaultHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/auto/brand", rp,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The fragment may already be detached when the failure arrives; without
                        // an activity there is no context for the Toast.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        pullJson(responseInfo.result);
                    }
                });
    }

    private void pullJson(String result) {

        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");
            // Only a code that AppUtils.interceptedStr turns into "00" fills the list. Any other
            // code leaves the dialog empty and shows no message.
            if("00".equals(AppUtils.interceptedStr(code))){
                // getJSONArray throws if "data" is absent or not an array; the catch below then
                // leaves the list empty. Missing item fields become empty strings through
                // optString.
                JSONArray  data =  object.getJSONArray("data");
                for (int i = 0;i<data.length();i++){
                    JSONObject obj = data.getJSONObject(i);
                    BrandInfo info = new BrandInfo();
                    info.setBrand_id(obj.optString("brand_id"));
                    info.setBrand_logo(obj.optString("brand_logo"));
                    info.setBrand_name(obj.optString("brand_name"));
                    info.setBrand_title(obj.optString("brand_title"));
                    list.add(info);
                }
                // The adapter is attached here on the first successful parse; notifyDataSetChanged
                // then redraws the rows from the filled list.
                brandList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }




    @Override
    public void onClick(View v) {
    }
    class MyBrandAdapter extends BaseAdapter{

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
            // The row id is just its position, the same index the click handler uses.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                holder = new ViewHolder();
                // The row is inflated without a parent and then reused through the holder stored
                // in its tag.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.a_publishkind_item,null);
                holder.brandname = (TextView) convertView.findViewById(R.id.kindtext);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows show brand_title; brand_name is only passed to the callback.
            holder.brandname.setText(list.get(position).getBrand_title());
            return convertView;
        }

        class ViewHolder{
            TextView brandname;
        }
    }

    /**
     * 选择的接口
     */
    public interface OnCitySelectDialogCallBack {
        /**
         * Receives the tapped brand's id, name and title, in that order.
         */
        public void onCitySelector(String id, String provinceName, String cityName);
    }
}
