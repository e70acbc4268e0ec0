/*
 * Shows the sub-categories of the category passed in as parent_id, headed by a "全部" row, and
 * forwards the chosen cat_id to ThirdPropertySelectedActivity. initViews reads parent_id, attaches
 * the adapter to an empty list and starts the HTTP request; pullJsons later fills that same list
 * and refreshes the adapter. cat_id is written by the default set after loading and by row taps,
 * then read by the OK button, so the last write decides what is sent.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.SelecteThirdKindAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.ThirdGoodsKind;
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

public class SelecteThirdKindActivity extends Activity implements View.OnClickListener {
    private RelativeLayout back;
    private TextView okTv;
    private SelecteThirdKindAdapter adapter;
    private ListView listView;
    /**
     * Shared with the adapter; it has to be filled in place rather than replaced, or the adapter
     * would stop seeing new rows.
     */
    private List<ThirdGoodsKind> thirdGoodsKindList = new ArrayList<>();
    private ThirdGoodsKind thirdGoodsKind;
    String url = "http://local.shop.example/data/app4.4/goods_category.json";
    int cat_id;
    int parent_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_selecte_third_kind);
        initViews();
    }

    private void initViews() {
        // The starting Intent must carry extras; if the parent_id key is absent, getInt yields 0.
        parent_id = getIntent().getExtras().getInt("parent_id");
        back = (RelativeLayout) findViewById(R.id.backlayout);
        okTv = (TextView) findViewById(R.id.okTv);
        back.setOnClickListener(this);
        okTv.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.selecteLv);
        adapter = new SelecteThirdKindAdapter(SelecteThirdKindActivity.this, thirdGoodsKindList);
        // Asynchronous: the list is still empty when the adapter is set on the next line.
        getList();//根据上一级传递过来的parent_id获取分类列表
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectItemPosition(position);
                adapter.notifyDataSetChanged();
                // Row 0 is the "全部" entry, so tapping it sends parent_id itself.
                cat_id = thirdGoodsKindList.get(position).getCat_id();//传给下一界面的cat_id
                Log.e("-----传给下一级的cat_id", "" + cat_id);
            }
        });
    }


    /**
     * 获取分类列表
     */
    private void getList() {
        if (Utils.getNetState(SelecteThirdKindActivity.this) == Constants.NO_NETWORK) {
            Toast.makeText(SelecteThirdKindActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams params = new RequestParams();
        params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
        // Sent as its decimal string, e.g. 12 becomes "12".
        params.addQueryStringParameter("parent_id", "" + parent_id);
        HttpUtils http = new HttpUtils();
        http.configTimeout(50000);
        http.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api/goods/category",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        Toast.makeText(SelecteThirdKindActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        Log.e("-------第三级筛选", json);
                        pullJsons(json);
                    }
                });
    }

    private void pullJsons(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String code = jsonObject.getString("code");
            Log.e("-----code", code);
            String message = jsonObject.getString("message");
            Log.e("----message", message);
            // The "全部" row is added before the code check, so it lands in the list even for a
            // failed response, though only a success refreshes the adapter.
            ThirdGoodsKind thirdGoodsKinds = new ThirdGoodsKind();
            // Carries parent_id as its id, so choosing "全部" forwards the parent category's own id.
            thirdGoodsKinds.setCat_id(parent_id);
            thirdGoodsKinds.setCat_title("全部");//添加一条全部的属性选择
            thirdGoodsKindList.add(thirdGoodsKinds);
            String codeStr = AppUtils.interceptedStr(code);
            if ("00".equals(codeStr)) {//请求成功
                JSONArray jsonArry = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArry.length(); i++) {//遍历分类列表：
                    JSONObject object = jsonArry.getJSONObject(i);
                    // The thirdGoodsKind field serves as a scratch variable; each pass assigns a
                    // new object, so the list entries stay distinct.
                    thirdGoodsKind = new ThirdGoodsKind();
                    // optInt and optString give 0 and an empty string for missing fields instead
                    // of throwing.
                    thirdGoodsKind.setCat_id(object.optInt("cat_id"));
                    thirdGoodsKind.setCat_title(object.optString("cat_title"));
                    thirdGoodsKindList.add(thirdGoodsKind);
                }
                // Defaults to the first row, the "全部" entry, so OK without a tap sends parent_id.
                // For example, parent_id 12 with data ids 30 and 31 gives rows 12, 30, 31 and
                // cat_id 12.
                cat_id = thirdGoodsKindList.get(0).getCat_id();
                Log.e("------不点击默认到下一级", "" + cat_id);
                Log.e("--------list", "" + thirdGoodsKindList.size());
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            // A malformed body or a missing code, message or data stops parsing; rows added so far
            // stay, but the adapter is not refreshed.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlayout:
                finish();
                break;
            case R.id.okTv:
                //传递cat_id到属性筛选界面
                Intent intent = new Intent(SelecteThirdKindActivity.this, ThirdPropertySelectedActivity.class);
                Bundle bundle = new Bundle();
                // Until loading succeeds or a row is tapped, cat_id still holds its int default of
                // 0.
                bundle.putInt("cat_id", cat_id);
                Log.e("-------cat_id", "" + cat_id);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
