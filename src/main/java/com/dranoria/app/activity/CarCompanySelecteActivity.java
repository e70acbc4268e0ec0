/*
 * Shows a two-level goods-category picker and returns the chosen category id to the activity that
 * started it. On creation it sends a GET request with the access-token header. The JSON reply
 * becomes first-level entries: a leading "全部" entry with id 0, then only categories whose title
 * contains "配件" or "用品". Each of those may carry its own second-level list. Taps on either list
 * update the shared field cat_ids. The OK button returns it as a string under RESULT_CAT_ID, while
 * the back layout and the back key return "0"; every path sets result code 0.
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
import com.dranoria.app.adapter.FirstKindAdapter;
import com.dranoria.app.adapter.SecondKindAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.FirstGoodsKind;
import com.dranoria.app.entity.SecondGoodsKind;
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
 * 车用品商铺
 */
public class CarCompanySelecteActivity extends Activity implements View.OnClickListener {
    private RelativeLayout back;
    private ListView firstLv,secondLv;

    private List<FirstGoodsKind> firstGoodsKindList;
    private FirstKindAdapter firstKindAdapter;
    private List<SecondGoodsKind> secondGoodsKindList;
    private SecondKindAdapter secondKindAdapter;
    /**
     * The second-level list currently bound to secondLv, replaced by the tapped first-level
     * entry's own list on each tap.
     */
    private List<SecondGoodsKind> secondKindList;

    private TextView ok;
    /**
     * Id of the last tapped first-level row, kept so a second-level "全部" tap can fall back to it.
     */
    private int catid;
    public static final String RESULT_CAT_ID="RESULT_CAT";
    /**
     * Starts at 0, is reset to the id of entry 0 (always 0) while parsing, and is then updated by
     * taps; it is what OK returns.
     */
    public int cat_ids;//接口要传的catid
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_company_selecte);

        AppManager.getAppManager().addActivity(this);
        initViews();
        initListViews();
    }

    // 初始化控件
    private void initViews() {
        back= (RelativeLayout) findViewById(R.id.backlayout);
        ok= (TextView) findViewById(R.id.okTv);
        back.setOnClickListener(this);
        ok.setOnClickListener(this);
    }
    //装适配器
    private void initListViews() {
        firstLv= (ListView) findViewById(R.id.firstLv);
        secondLv = (ListView) findViewById(R.id.secondLv);

        firstGoodsKindList=new ArrayList<FirstGoodsKind>();
        firstKindAdapter = new FirstKindAdapter(this, firstGoodsKindList);

        // The request completes later through a callback, so the adapter is bound to the
        // still-empty list here and refreshed by notifyDataSetChanged in pullJson.
        getCategoryList();
        firstLv.setAdapter(firstKindAdapter);
        //一级列表点击事件
        firstLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                firstKindAdapter.setSelectItemPosition(position);
                catid = firstGoodsKindList.get(position).getCat_id();
                Log.e("---------","catid"+catid);
                Log.e("Child",""+firstGoodsKindList.get(position).getChild());
                // child == 1 marks an entry whose sub-list was filled from "sub_category" in
                // pullJson; the leading "全部" entry has child 0 and takes the else branch, giving
                // cat_ids 0.
                if(firstGoodsKindList.get(position).getChild()==1) {//有二级列表
                    secondLv.setVisibility(View.VISIBLE);
                    cat_ids=catid;
                    Log.e("--------2",""+cat_ids);
                    secondKindList =new ArrayList<SecondGoodsKind>();
                    // The list created on the line above is discarded; the adapter gets the
                    // entry's own list.
                    secondKindList=firstGoodsKindList.get(position).getList();
                    secondKindAdapter = new SecondKindAdapter(CarCompanySelecteActivity.this,secondKindList);
                    secondLv.setAdapter(secondKindAdapter);
                    secondKindAdapter.notifyDataSetChanged();

                    // A fresh listener is bound on every tap of a first-level row with children;
                    // at click time it reads the fields secondKindList and catid as they stand.
                    secondLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            secondKindAdapter.setSelectItemPosition(position);
                            secondKindAdapter.notifyDataSetChanged();
                            // The second-level "全部" row maps to its parent: with parent id 12,
                            // tapping "全部" gives 12, while tapping a sub-row with id 34 gives 34.
                            if (secondKindList.get(position).getCat_title().equals("全部")){
                                cat_ids=catid;
                            }else {
                                cat_ids = secondKindList.get(position).getCat_id();
                            }
                            Log.e("------要传的cat_ids",""+cat_ids);

                        }
                    });
                    firstKindAdapter.notifyDataSetChanged();
                }else {//无二级列表
                    firstKindAdapter.setSelectItemPosition(position);
                    firstKindAdapter.notifyDataSetChanged();
                    // Hides any sub-list left visible from an earlier tap, because this category
                    // has none.
                    secondLv.setVisibility(View.GONE);
                    cat_ids = firstGoodsKindList.get(position).getCat_id();
                    Log.e("------要传的cat_id",""+cat_ids);
                }
            }
        });
    }

    //车用品商铺分类列表
    private void getCategoryList() {
        // With no network only a toast appears and no request is sent, so the list stays empty and
        // OK returns "0".
        if (Utils.getNetState(CarCompanySelecteActivity.this) == Constants.NO_NETWORK) {
            Toast toast = Toast.makeText(CarCompanySelecteActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.show();
            }
        } else {
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN",AppUtils.getAccessToken(this));
            HttpUtils http = new HttpUtils();
            // Timeout in milliseconds, i.e. 50 seconds.
            http.configTimeout(50000);// 设置超时
            http.send(HttpRequest.HttpMethod.GET, "http://api.store.example/api/goods/category_list", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {

                    // On failure the lists are left as they are, so the picker stays empty.
                    Toast.makeText(CarCompanySelecteActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("----------catagory_list", responseInfo.result);
                    pullJson(responseInfo.result);
                }
            });
        }
    }
    //装要显示的一二级分类信息
    private void pullJson(String result) {
        try {
            final JSONObject jsonObject=new JSONObject(result);
            String code=jsonObject.getString("code");
            jsonObject.getString("message");
            // Only code "00", after AppUtils.interceptedStr, fills the lists; any other code
            // leaves them untouched and shows nothing.
            if ("00".equals(AppUtils.interceptedStr(code))){
                JSONArray jsonArry=jsonObject.getJSONArray("data");
                Log.e("--------jsonArry",jsonArry.toString());

                // Synthetic first entry at index 0 with id 0 and no children, so choosing it
                // returns the same "0" as cancelling.
                FirstGoodsKind firstGoodsKind0 =new FirstGoodsKind();
                firstGoodsKind0.setCat_title("全部");
                firstGoodsKind0.setChild(0);
                firstGoodsKind0.setCat_id(0);
                firstGoodsKindList.add(firstGoodsKind0);

                for(int i=0;i<jsonArry.length();i++){

                    JSONObject  object  = jsonArry.getJSONObject(i);

                    int cat_id =object.getInt("cat_id");
                    String cat_title=object.getString("cat_title");
                    Log.e("test",cat_title);
                    // Categories whose title contains neither word are skipped entirely and never
                    // shown.
                    if (cat_title.contains("配件")||cat_title.contains("用品")){
                        Log.e("test","   走？");
                        FirstGoodsKind firstGoodsKind=new FirstGoodsKind();
                        firstGoodsKind.setCat_title(cat_title);
                        firstGoodsKind.setChild(object.getInt("child"));
                        firstGoodsKind.setCat_id(cat_id);
                        if(object.getInt("child")==1) {
                            secondGoodsKindList =new ArrayList<SecondGoodsKind>();
                            // Shows the second list as soon as any kept category has children,
                            // before the user has tapped anything.
                            secondLv.setVisibility(View.VISIBLE);
                            JSONArray arry = object.getJSONArray("sub_category");
                            Log.e("------arry",arry.toString());
                            // Leading "全部" sub-row; no cat_id is set on it, which is why the tap
                            // handler matches it by title instead.
                            SecondGoodsKind secondGoodsKind0 =new SecondGoodsKind();
                            secondGoodsKind0.setCat_title("全部");
                            secondGoodsKindList.add(secondGoodsKind0);
                               firstGoodsKind.setList(secondGoodsKindList);
                            for (int j=0;j<arry.length();j++){
                                JSONObject  object1  = arry.getJSONObject(j);
                                SecondGoodsKind secondGoodsKind=new SecondGoodsKind();
                                secondGoodsKind.setCat_id(object1.getInt("cat_id"));
                                secondGoodsKind.setCat_title(object1.getString("cat_title"));
                                secondGoodsKindList.add(secondGoodsKind);
                                firstGoodsKind.setList(secondGoodsKindList);
                            }

                        }
                        firstGoodsKindList.add(firstGoodsKind);
                        // Index 0 is always the synthetic entry, so this resets cat_ids to 0 each
                        // time a category is kept.
                        cat_ids = firstGoodsKindList.get(0).getCat_id();
                        Log.e("----默认cat_id",""+cat_ids);
                    }
                    // Called once per array element, whether or not that element was kept.
                    firstKindAdapter.notifyDataSetChanged();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //返回选中的分类
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Returns "0" as if no category had been chosen, discarding any tapped selection.
            case R.id.backlayout:
                Intent intents = new Intent(CarCompanySelecteActivity.this, CompanyStoreShowActivity.class);
                Bundle bundles = new Bundle();
                bundles.putString(RESULT_CAT_ID,"0");
                intents.putExtra("bundle",bundles);
                this.setResult(0,intents);
                finish();
                break;
            // Returns the current cat_ids as a decimal string, e.g. 34 becomes "34"; the caller
            // reads it from the "bundle" extra under RESULT_CAT_ID.
            case R.id.okTv:
                Log.e("-------准备传的cat_id",""+cat_ids);
                Intent intent = new Intent(CarCompanySelecteActivity.this, CompanyStoreShowActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(RESULT_CAT_ID,""+cat_ids);
                intent.putExtra("bundle",bundle);
                this.setResult(0,intent);
                finish();
                break;

        }
    }
    @Override
    public void onBackPressed() {
        // Mirrors the back layout: the hardware back key also returns "0" with result code 0.
        Intent intents = new Intent(CarCompanySelecteActivity.this, CompanyStoreShowActivity.class);
        Bundle bundles = new Bundle();
        bundles.putString(RESULT_CAT_ID,"0");
        intents.putExtra("bundle",bundles);
        this.setResult(0,intents);
        finish();
        super.onBackPressed();
    }
}
