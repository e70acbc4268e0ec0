/*
 * Lets the user pick a goods category from a two-level list and opens GoodsListActivity with the
 * chosen id. On creation it asks the server for the top-level categories (parent_id 0), and
 * pullJson fills firstGoodsKindList, with each entry's sub-categories, then refreshes the first
 * adapter. Taps on either list write into the shared selectedId, so the last row tapped wins. The
 * OK button sends that id plus the kind flag. Until any tap, selectedId keeps its int default of
 * 0, and that is what OK sends.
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

public class SelecteKindActivity extends Activity implements View.OnClickListener{
    private RelativeLayout back;
    private TextView okTv;
    private ListView firstLv,secondLv;
    private FirstKindAdapter firstKindAdapter;
    private SecondKindAdapter secondKindAdapter;
    private List<FirstGoodsKind>firstGoodsKindList;
    /**
     * Points at the sub-category list shown after a first-level tap; the second-level listener
     * installed there resolves tapped positions against it.
     */
    private List<SecondGoodsKind>secondKindList = new ArrayList<>();
    int selectedId;//一级或二级列表中选中的分类id
    /**
     * Sent unchanged as the "kind" extra on OK; it is put as a String, not a boolean, so the
     * receiver has to read it with getString.
     */
    String kind = "true";
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_selecte_kind);
        initViews();
        initListView();
    }

    private void initViews() {
        back = (RelativeLayout)findViewById(R.id.backlayout);
        okTv = (TextView)findViewById(R.id.okTv);
        back.setOnClickListener(this);
        okTv.setOnClickListener(this);
    }

    private void initListView() {
        firstLv = (ListView)findViewById(R.id.kindListview);
        secondLv = (ListView)findViewById(R.id.subkindListview);
        firstGoodsKindList = new ArrayList<FirstGoodsKind>();
        firstKindAdapter = new FirstKindAdapter(this,firstGoodsKindList);
        // The request is asynchronous, so the adapter is attached to the still-empty list and
        // pullJson later fills that same list object before notifying; assigning a new list to
        // firstGoodsKindList would cut the adapter off from the data.
        getCategoryList();//获得一级分类列表
        firstLv.setAdapter(firstKindAdapter);

        //一级分类点击事件
        firstLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                firstKindAdapter.setSelectItemPosition(position);//记录position给adapter，用来设置当前的ITEM选择状态
                selectedId = firstGoodsKindList.get(position).getCat_id();//记录一级选中的分类id
                // Only child == 1 counts as having sub-categories; any other value takes the else
                // branch and hides the second list.
                if(firstGoodsKindList.get(position).getChild()==1){
                    //有二级分类，二级分类列表对应为当前点击得到的一级列表的二级列表：
                    secondLv.setVisibility(View.VISIBLE);//设置二级分类lv为可见
                    if (!firstGoodsKindList.get(position).getList().isEmpty()) {
                        Log.e("--------",""+firstGoodsKindList.get(position).getList().get(0).getCat_id());
                    }
                    // Each first-level tap builds a new adapter over that category's own sub-list,
                    // replacing whatever the second list showed before.
                    secondKindAdapter = new SecondKindAdapter(SelecteKindActivity.this,firstGoodsKindList.get(position).getList());
                    secondLv.setAdapter(secondKindAdapter);
                    // Kept in step with the adapter so the listener below maps a position to the
                    // right id, e.g. tapping row 1 of sub ids [5, 6] sets selectedId to 6.
                    secondKindList = firstGoodsKindList.get(position).getList();
                    secondKindAdapter.notifyDataSetChanged();
                    //二级分类点击事件
                    secondLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            secondKindAdapter.setSelectItemPosition(position);//记录position给adapter，用来设置当前的ITEM选择状态
                            secondKindAdapter.notifyDataSetChanged();
                            selectedId = secondKindList.get(position).getCat_id();//记录二级选中的分类id
                            Log.e("------要传的selectedId",""+selectedId);
                        }
                    });
                    firstKindAdapter.notifyDataSetChanged();//每次点击分类重设item的背景颜色
                }else {
                    firstKindAdapter.setSelectItemPosition(position);//记录position给adapter，用来设置当前的ITEM选择状态
                    firstKindAdapter.notifyDataSetChanged();//每次点击分类重设item的背景颜色
                    //没有二级分类：设置二级分类lv为不可见
                    secondLv.setVisibility(View.GONE);
                    selectedId = firstGoodsKindList.get(position).getCat_id();//记录一级选中的分类id
                    Log.e("------要传的selectedId",""+selectedId);
                }
            }
        });
    }

    /**
     * 获得一级分类列表
     */
    private void getCategoryList() {
        // Only informs the user when offline; the request below is still sent, and its failure
        // path shows the same text through toast().
        if (Utils.getNetState(SelecteKindActivity.this) == Constants.NO_NETWORK) {
            Toast.makeText(SelecteKindActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
        }
        RequestParams params = new RequestParams();
        // The stored access token goes in the X-ACCESS-TOKEN header, and parent_id 0 asks for the
        // top level.
        params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
        params.addQueryStringParameter("parent_id", "0");
        HttpUtils http = new HttpUtils();
        // 50000 ms, i.e. a 50-second timeout.
        http.configTimeout(50000);
        http.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api/goods/category_list",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        toast("您的网络可能有问题， 无法连接网络");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        // All parsing and every list and adapter update happen in pullJson, which
                        // touches the views directly from this callback.
                        pullJson(json);
                    }
                });
    }

    /**
     * Expects an object with code, message and a data array; each data entry needs cat_id,
     * cat_title and child, plus a sub_category array when child is 1. Nothing is added unless the
     * code, after AppUtils.interceptedStr, equals "00".
     */
    private void pullJson(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");
            String codeStr = AppUtils.interceptedStr(code);
            if ("00".equals(codeStr)) {//请求成功
                JSONArray jsonArry = jsonObject.getJSONArray("data");
                Log.e("--------jsonArry",jsonArry.toString());
                for (int i = 0; i<jsonArry.length();i++){
                    JSONObject jsonObject1 = jsonArry.getJSONObject(i);
                    // getInt and getString throw on missing top-level fields, while the
                    // sub-category fields below use optInt and optString, which fall back to 0 and
                    // an empty string.
                    int child = jsonObject1.getInt("child");
                    FirstGoodsKind firstGoodsKind = new FirstGoodsKind();
                    firstGoodsKind.setCat_id(jsonObject1.getInt("cat_id"));
                    firstGoodsKind.setCat_title(jsonObject1.getString("cat_title"));
                    firstGoodsKind.setChild(child);
                    if(child == 1){
                        Log.e("------child",""+child);
                        // Any top-level entry with sub-categories makes the second list visible
                        // during loading.
                        secondLv.setVisibility(View.VISIBLE);//显示二级分类
                        List<SecondGoodsKind>subList = new ArrayList<SecondGoodsKind>();//二级分类数据
                        // The list is attached before it is filled, so the add() calls below write
                        // straight into the object the entry already holds.
                        firstGoodsKind.setList(subList);
                        //遍历二级分类列表
                        JSONArray jsonArray = jsonObject1.getJSONArray("sub_category");
                        Log.e("-------array",jsonArray.toString());
                        for (int j = 0;j<jsonArray.length();j++){
                            JSONObject jsonObject2 = jsonArray.getJSONObject(j);
                            SecondGoodsKind secondGoodsKind = new SecondGoodsKind();
                            secondGoodsKind.setCat_id(jsonObject2.optInt("cat_id"));
                            secondGoodsKind.setCat_title(jsonObject2.optString("cat_title"));
                            subList.add(secondGoodsKind);
                            firstGoodsKind.setList(subList);
                        }
                    }
                    // Entries keep the server's order, and that order is the row order in the
                    // first list.
                    firstGoodsKindList.add(firstGoodsKind);

                    // Runs on every loop pass but always uses entry 0, so the second list starts
                    // out showing the sub-list of the first top-level category.
                    secondKindAdapter = new SecondKindAdapter(SelecteKindActivity.this, firstGoodsKindList.get(0).getList());//显示第一条一级分类的二级列表
                    secondLv.setAdapter(secondKindAdapter);
                    secondKindAdapter.notifyDataSetChanged();
                    Log.e("----默认cat_id",""+selectedId);
                    secondLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            secondKindAdapter.setSelectItemPosition(position);//记录position给adapter，用来设置当前的ITEM选择状态
                            secondKindAdapter.notifyDataSetChanged();
                            // Reads entry 0's sub-list directly; this listener stays until the
                            // user taps a first-level row that has sub-categories.
                            selectedId = firstGoodsKindList.get(0).getList().get(position).getCat_id();//记录二级选中的分类id
                            Log.e("------selectedId",""+selectedId);
                        }
                    });
                }
                // One refresh after the loop shows all parsed top-level entries at once.
                firstKindAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            // A malformed body or a missing required field ends parsing here; entries already
            // added stay in the list, but the refresh after the loop is skipped.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backlayout:
                finish();
                break;
            case R.id.okTv:
                //传递分类id到商品列表页面：
                Intent intent = new Intent(SelecteKindActivity.this,GoodsListActivity.class);
                Bundle bundle = new Bundle();
                // Still 0 if nothing was tapped, since loading never assigns selectedId.
                bundle.putInt("cat_id",selectedId);
                Log.e("----------要传递的cat_id",""+selectedId);
                bundle.putString("kind",kind);
                Log.e("---------要传递的标志",kind);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
    /**
     * Reuses a single Toast so a new message replaces the shown text instead of queuing another
     * toast.
     */
    public void toast(String str) {
        if (mToast == null) {
            mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(str);
        mToast.show();
    }
}
