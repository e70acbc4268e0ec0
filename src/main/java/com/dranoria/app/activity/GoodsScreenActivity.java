/*
 * Shows a three-column goods category picker that starts from the parent_id passed in the
 * launching intent and returns the chosen category id to the next screen. Each column is filled
 * from the same category endpoint by sending a parent_id query: the first column loads on create,
 * and a click in one column requests the children of the clicked id for the next column. Each
 * successfully parsed list starts with a "全部" entry whose cat_id is the parent it was fetched for,
 * so picking it selects the whole parent and hides the deeper columns. The cat_id field always
 * holds the latest pick at any level, and tapping okTv sends it to ThirdPropertySelectedActivity.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.dranoria.app.adapter.ThirdKindAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.FirstGoodsKind;
import com.dranoria.app.entity.SecondGoodsKind;
import com.dranoria.app.entity.ThirdGoodsKind;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.SuccinctProgress;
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

public class GoodsScreenActivity extends Activity {

    /**
     * Created once in intiListViews and bound to firstGoodsKindList, so later changes to that list
     * only need notifyDataSetChanged.
     */
    private FirstKindAdapter firstKindAdapter;
    /**
     * Backing lists for the three columns; after a successful parse, index 0 of each is the "全部"
     * entry for its parent id.
     */
    private List<FirstGoodsKind> firstGoodsKindList;
    private List<SecondGoodsKind> secondGoodsKindList;
    private List<ThirdGoodsKind> thirdGoodsKindList;

    private ListView firstLv;
    private TextView okTv;
    private RelativeLayout back;
    private ListView secondLv;
    private ListView thirdLv;
    /**
     * cat_id of the item clicked in the first column; it becomes the "全部" id of the second column
     * and is compared against parent_id to decide whether to fetch a second level.
     */
    private int check_id;
    /**
     * cat_id of the item clicked in the second column; it becomes the "全部" id of the third column.
     */
    private int seclected_id;
    private SecondKindAdapter secondKindAdapter;
    private ThirdKindAdapter thirdKindAdapter;
    /**
     * cat_id of the item clicked in the third column; it is only copied into cat_id.
     */
    private int seclecte_id;

    /**
     * Root of the category tree, read from the intent extras and used for the first request and
     * the first "全部" entry.
     */
    private int parent_id;
    /**
     * Latest selection at any depth, starting at parent_id; this is the value handed on when okTv
     * is tapped.
     */
    private int cat_id;
    private RelativeLayout emptylayout;

    /**
     * Created lazily by showHttpLoading; the category requests use SuccinctProgress instead.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with the app-wide AppManager.
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_goods_screen);
        initViews();
        // Reads the intent extras and starts the first-level request, so the layout must already
        // be set.
        intiListViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        back = (RelativeLayout) findViewById(R.id.backlayout);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without passing any selection back.
                GoodsScreenActivity.this.finish();
            }
        });

        okTv = (TextView) findViewById(R.id.okTv);
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加跳转
                Intent intent=new Intent(GoodsScreenActivity.this,ThirdPropertySelectedActivity.class);
                Bundle bundle=new Bundle();
                // Sent as a string; for example, parent 5, first-level pick 12 and second-level
                // pick 30 send "30", while tapping OK with no pick sends "5".
                bundle.putString("cat_id",""+cat_id);
                Log.e("-------cat_id",cat_id+"");
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
    }


    /**
     * 初始化listviews
     */
    private void intiListViews() {

        // The launching intent must carry extras; if parent_id is absent, getInt yields 0 and the
        // root request asks for parent 0.
        parent_id = getIntent().getExtras().getInt("parent_id");
        cat_id = parent_id;
        Log.e("---传来的id",parent_id+"" );

        emptylayout = (RelativeLayout) findViewById(R.id.emptylayout);
        firstLv = (ListView) findViewById(R.id.firstListview);
        secondLv = (ListView) findViewById(R.id.secondListview);
        thirdLv = (ListView) findViewById(R.id.thirdListview);

        firstGoodsKindList = new ArrayList<>();
        secondGoodsKindList = new ArrayList<>();
        thirdGoodsKindList = new ArrayList<>();


        // The adapter is bound to the still-empty list before the request returns; pullJson fills
        // the same list object and notifies the adapter.
        firstKindAdapter = new FirstKindAdapter(this, firstGoodsKindList);
        getCategory();
        firstLv.setAdapter(firstKindAdapter);
        firstLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the clicked row as selected; the adapter redraws to show the highlight.
                firstKindAdapter.setSelectItemPosition(position);
                firstKindAdapter.notifyDataSetChanged();
                check_id = firstGoodsKindList.get(position).getCat_id();
                Log.e("--check_id", check_id + "");

                cat_id = check_id;
                // Any third column belongs to an earlier second-level pick, so it is emptied and
                // hidden before the new first-level pick is handled.
                thirdGoodsKindList.clear();
                if (thirdKindAdapter != null) {
                    thirdKindAdapter.notifyDataSetChanged();
                }
                thirdLv.setVisibility(View.GONE);

                // The "全部" row carries parent_id, so clicking it clears the lower columns instead
                // of fetching children. Any other row requests its children, for example check_id
                // 12 fetches parent_id=12.
                if (check_id != parent_id) {
                    getNextCategory(check_id);

                } else {
                    secondGoodsKindList.clear();
                    secondLv.setVisibility(View.GONE);
                    thirdLv.setVisibility(View.GONE);

                }

            }
        });
    }

    /**
     * 获取一级分类
     */
    private void getCategory() {
        // Only warns; the request below is still sent and reports failure through onFailure.
        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast.makeText(GoodsScreenActivity.this, "您的网络可能有问题，" + " " + "无法连接网络", Toast.LENGTH_SHORT).show();
        }
        // The progress indicator is dismissed in both onFailure and onSuccess.
        SuccinctProgress.showSuccinctProgress(GoodsScreenActivity.this, "正在获取分类...",
                2, true, true);

        RequestParams params = new RequestParams();
        // Each request carries the stored access token in this header.
        params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));

        params.addQueryStringParameter("parent_id", parent_id + "");
        Log.e("---yong parent_id",""+parent_id);

        HttpUtils http = new HttpUtils();
        // Allows up to 50000 ms before the request gives up.
        http.configTimeout(50000);
        http.send(HttpRequest.HttpMethod.GET,
                "http://api.shop.example/api/goods/category",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Hides the progress shown before the request, then tells the user the
                        // network failed.
                        SuccinctProgress.dismiss();
                        Toast.makeText(GoodsScreenActivity.this, "您的网络可能有问题，" + " " + "无法连接网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        SuccinctProgress.dismiss();
                    // Parses the body into the first column.
                    pullJson(response.result);
                        Log.e("-----一级", response.result);

                    }

                });
    }




    /**
     * 解析获取一级分类的json串
     */
    private void pullJson(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString("code");
            jsonObject.optString("message");

            // The code is passed through AppUtils.interceptedStr and must then equal "00"; only
            // then is the data array read.
            if ("00".equals(AppUtils.interceptedStr(code))) {

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                Log.e("---pull1", jsonArray.toString());

                // The leading "全部" entry; for example, parent 3 with data [{cat_id:7},{cat_id:9}]
                // yields rows 3, 7, 9.
                FirstGoodsKind firstGoodsKinds = new FirstGoodsKind();

                firstGoodsKinds.setCat_id(parent_id);
                Log.e("---穿传进去的parent_id",parent_id+"");
                firstGoodsKinds.setCat_title("全部");
                firstGoodsKindList.add(firstGoodsKinds);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject object = jsonArray.getJSONObject(i);
                    String cat_title = object.optString("cat_title");
                    // optInt returns 0 when cat_id is missing or not numeric, so such an entry
                    // gets id 0.
                    int cat_id = object.optInt("cat_id");

                    FirstGoodsKind firstGoodsKind = new FirstGoodsKind();
                    firstGoodsKind.setCat_title(cat_title);
                    firstGoodsKind.setCat_id(cat_id);
                    firstGoodsKindList.add(firstGoodsKind);

                }
                firstKindAdapter.notifyDataSetChanged();

            } else {
                // On a non-"00" code, the empty layout is shown only when nothing has been loaded
                // yet.
                if (firstGoodsKindList.size() == 0) {
                    emptylayout.setVisibility(View.VISIBLE);
                    firstLv.setEmptyView(emptylayout);
                }
            }

        } catch (JSONException e) {
            // A malformed body is only logged, and the list keeps whatever it held before.
            e.printStackTrace();
        }
    }

    /**
     * 联网获取二级分类
     */
    private void getNextCategory(int id) {
        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast.makeText(this, "您的网络可能有问题，" + " " + "无法连接网络", Toast.LENGTH_SHORT).show();
        }

        RequestParams params = new RequestParams();
        params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));

        // Same endpoint as the first level; only the parent id differs.
        params.addQueryStringParameter("parent_id", id + "");
        Log.e("---获取二级用的id", id + "");

        HttpUtils http = new HttpUtils();
        http.configTimeout(50000);
        http.send(HttpRequest.HttpMethod.GET,
                "http://api.shop.example/api/goods/category",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Unlike the first level, no progress indicator is shown or dismissed
                        // here.
                        Toast.makeText(GoodsScreenActivity.this, "您的网络可能有问题，" + " " + "无法连接网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {

                        pullJsonNext(response.result);
                        Log.e("-----test", response.result);

                    }
                });
    }

    /**
     * 获取二级分类
     */
    private void pullJsonNext(String result) {
        // Cleared before parsing, so the previous first-level pick's children are gone even if
        // this response fails.
        secondGoodsKindList.clear();

        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString("code");
            jsonObject.optString("message");

            if ("00".equals(AppUtils.interceptedStr(code))) {

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                Log.e("---pull2", jsonArray.toString());

                SecondGoodsKind secondGoodsKinds = new SecondGoodsKind();
                // Uses check_id, so picking this "全部" row sets cat_id back to the first-level id
                // and skips the third-level fetch.
                secondGoodsKinds.setCat_id(check_id);
                secondGoodsKinds.setCat_title("全部");
                secondGoodsKindList.add(secondGoodsKinds);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject object = jsonArray.getJSONObject(i);
                    String cat_title = object.optString("cat_title");
                    int cat_id = object.optInt("cat_id");


                    SecondGoodsKind secondGoodsKind = new SecondGoodsKind();
                    secondGoodsKind.setCat_title(cat_title);
                    secondGoodsKind.setCat_id(cat_id);
                    secondGoodsKindList.add(secondGoodsKind);

                }
                // After the "全部" row is added, the list is never empty at this point, so a "00"
                // response always shows the column.
                if (secondGoodsKindList.size() > 0) {
                    secondLv.setVisibility(View.VISIBLE);
                } else {
                    secondLv.setVisibility(View.GONE);
                }

                // A new adapter and click listener are attached for every second-level response,
                // replacing the previous ones.
                secondKindAdapter = new SecondKindAdapter(this, secondGoodsKindList);
                secondLv.setAdapter(secondKindAdapter);
                secondLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        secondKindAdapter.setSelectItemPosition(position);
                        secondKindAdapter.notifyDataSetChanged();

                        seclected_id = secondGoodsKindList.get(position).getCat_id();
                        Log.e("--二级选中的seclected_id",seclected_id+"");

                        cat_id=seclected_id;

                        // A row other than "全部" fetches its children; the "全部" row hides the third
                        // column.
                        if (seclected_id != check_id) {

                            // Only starts the request; pullJsonThird fills and shows the third
                            // column when the response arrives, so the size check below sees the
                            // list as it stands at click time.
                            getThirdCategory(seclected_id);

                            if (thirdGoodsKindList.size() > 0) {
                                thirdLv.setVisibility(View.VISIBLE);
                                thirdKindAdapter.notifyDataSetChanged();
                            }
                            } else {
                            thirdLv.setVisibility(View.GONE);

                        }
                        Log.d("---seclected_id", seclected_id + "");

                    }
                });

                secondKindAdapter.notifyDataSetChanged();

            } else {
                // A non-"00" code hides both lower columns; the second list has already been
                // cleared above.
                secondLv.setVisibility(View.GONE);
                thirdLv.setVisibility(View.GONE);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络获取三级分类
     */
    private void getThirdCategory(int ids) {
        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast.makeText(this, "您的网络可能有问题，" + " " + "无法连接网络", Toast.LENGTH_SHORT).show();
        }

        RequestParams params = new RequestParams();
        params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));

        params.addQueryStringParameter("parent_id", ids + "");
        Log.e("---获取三级id", ids + "");

        HttpUtils http = new HttpUtils();
        http.configTimeout(50000);
        http.send(HttpRequest.HttpMethod.GET,
                "http://api.shop.example/api/goods/category",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Toast.makeText(GoodsScreenActivity.this, "您的网络可能有问题，" + " " + "无法连接网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {

                        pullJsonThird(response.result);
                        Log.e("-----test", response.result);

                    }
                });
    }

    /**
     * 获取三级分类
     */
    private void pullJsonThird(String result) {
        // Cleared first so that a second-level pick without children does not show the earlier
        // pick's items.
        thirdGoodsKindList.clear();

        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString("code");
            jsonObject.optString("message");

            if ("00".equals(AppUtils.interceptedStr(code))) {

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                Log.e("---pull13", jsonArray.toString());

                ThirdGoodsKind thirdGoodsKinds = new ThirdGoodsKind();
                // Uses seclected_id, so picking this "全部" row sets cat_id back to the second-level
                // id.
                thirdGoodsKinds.setCat_id(seclected_id);
                thirdGoodsKinds.setCat_title("全部");
                thirdGoodsKindList.add(thirdGoodsKinds);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject object = jsonArray.getJSONObject(i);
                    String cat_title = object.optString("cat_title");
                    int cat_id = object.optInt("cat_id");

                    ThirdGoodsKind thirdGoodsKind = new ThirdGoodsKind();
                    thirdGoodsKind.setCat_title(cat_title);
                    thirdGoodsKind.setCat_id(cat_id);
                    thirdGoodsKindList.add(thirdGoodsKind);

                }
                // As with the second level, the "全部" row keeps the list non-empty here, so the
                // column is shown.
                if (thirdGoodsKindList.size() > 0) {
                    thirdLv.setVisibility(View.VISIBLE);
                } else {
                    thirdLv.setVisibility(View.GONE);
                }

                // The adapter and listener are rebuilt for each response, bound to the same list
                // object.
                thirdKindAdapter=new ThirdKindAdapter(this,thirdGoodsKindList);
                thirdLv.setAdapter(thirdKindAdapter);
                thirdLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        thirdKindAdapter.setSelectItemPosition(position);
                        thirdKindAdapter.notifyDataSetChanged();

                        seclecte_id = thirdGoodsKindList.get(position).getCat_id();
                        // The third level is the deepest; a click only records the id, and no
                        // further request is made.
                        cat_id=seclecte_id;
                        Log.d("---seclecte_id", seclecte_id + "");
                        Log.d("--三级要传递的cat_id",cat_id+"");
                    }
                });

                thirdKindAdapter.notifyDataSetChanged();

            } else {
                // A non-"00" code leaves the cleared list and hides the column.
                thirdLv.setVisibility(View.GONE);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the spinner dialog on the first call and shows the same instance on later calls.
     */
    public void showHttpLoading() {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        dialog.show();
    }


}
