/*
 * Shows one company's goods matching a search keyword as a paged list, and opens a goods detail
 * screen when a row is tapped. onCreate reads the keyword, company id and category id from the
 * intent; after that, the search controls, pull-down and pull-up all call getGoodsList, which
 * sends a GET request with the page, keyword, company id, category id and a token header.
 * pullJsonGoodsList appends the parsed items to the shared goodsList, which the adapter displays.
 * The fields page, goodsList and total are shared by these callbacks. A new search or a pull-down
 * clears the list and sets page to 1 before sending its request, and FinishRefresh ends the pull
 * gesture after a fixed one-second pause rather than when the response arrives.
 */
package com.dranoria.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dranoria.app.R;
import com.dranoria.app.adapter.CompanyMallGoodsListAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.Goods;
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

/**
 * 厂家商城商品搜索列表
 */
public class CompanyMallSearchGoodsListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
    private RelativeLayout backlayout;
    private RelativeLayout search;
    private EditText editsearchtext;

    private RelativeLayout emptylayout;
    private PullToRefreshListView goodLv;
    private CompanyMallGoodsListAdapter adapter;
    /**
     * Item count the server reports in data.total. FinishRefresh compares it with goodsList.size()
     * to decide whether to show the "no more goods" toast.
     */
    private int total;
    private List<Goods> goodsList;//以检索出的商品的集合
    private String goods_id;
    Bundle bundle = new Bundle();
    /**
     * Page number of the most recent request. Pull-up increments it, a new search or pull-down
     * resets it to 1, and onFailure rolls back a failed later page.
     */
    int page = 1;
    String keyword = "";//搜索关键字
    String user_id = "";//厂家的id
    String cat_id = "";//商品分类id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_company_mall_search_goods_list);

        // The launching intent must carry extras. Without them, getExtras returns null and the
        // getString calls below throw.
        bundle = getIntent().getExtras();
        keyword = bundle.getString("search");
        user_id = bundle.getString("userid");
        cat_id = bundle.getString("cat_id");

        // initViews runs first so the edit box shows the keyword. The listeners it installs use
        // goodsList and adapter, which initListViews creates before any tap can happen.
        initViews();
        initListViews();
    }

    private void initViews() {
        search = (RelativeLayout) findViewById(R.id.search);
        editsearchtext = (EditText) findViewById(R.id.edit_searchtext);
        editsearchtext.setText(keyword);
        editsearchtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both search triggers run only when Utils.isFastClick() returns false.
                if (!Utils.isFastClick()) {
                    // pullJsonGoodsList only appends, so the list is cleared first; otherwise the
                    // new keyword's results would be added after the old ones.
                    goodsList.clear();
                    adapter.notifyDataSetChanged();
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    page = 1;
                    getGoodsList(1, editsearchtext.getText().toString());
                }
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastClick()) {
                    goodsList.clear();
                    adapter.notifyDataSetChanged();
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(editsearchtext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    page = 1;
                    getGoodsList(1, editsearchtext.getText().toString());
                }
            }
        });

        backlayout = (RelativeLayout) findViewById(R.id.backlayout);
        backlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    /**
     * 商品列表控件
     */
    private void initListViews() {
        emptylayout = (RelativeLayout) findViewById(R.id.emptylayout);
        goodLv = (PullToRefreshListView) findViewById(R.id.goodLv);
        goodsList = new ArrayList<Goods>();
        // The first request is sent before the adapter exists. The asynchronous callback relies on
        // adapter being assigned on the next line by the time the response arrives.
        getGoodsList(page, keyword);
        adapter = new CompanyMallGoodsListAdapter(CompanyMallSearchGoodsListActivity.this, goodsList);
        goodLv.setAdapter(adapter);

        //上拉加载下拉刷新
        goodLv.setMode(PullToRefreshBase.Mode.BOTH);
        goodLv.setOnRefreshListener(this);

        // Both variables come from the same no-argument proxy call, which applies labels to the
        // header and footer loading layouts together.
        ILoadingLayout startLabels = goodLv.getLoadingLayoutProxy();
        ILoadingLayout endLabels = goodLv.getLoadingLayoutProxy();
        startLabels.setPullLabel("放开后刷新");// 刚下拉时，显示的提示
        startLabels.setReleaseLabel("放开后刷新");// 下拉达到一定距离时，显示的提示
        endLabels.setPullLabel("放开后刷新");// 刚上拉时，显示的提示
        endLabels.setReleaseLabel("放开后刷新");// 上拉达到一定距离时，显示的提示
        goodLv.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    // checkPosition counts the pull-to-refresh header, so the first goods row
                    // arrives as 1 and reads goodsList.get(0).
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int checkPosition,
                                            long l) {
                        // 列表头占一个位置
                        goods_id = goodsList.get(checkPosition - 1).getGoods_id();
                        Intent intent = new Intent(CompanyMallSearchGoodsListActivity.this, GoodsDescirptionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("goods_id", goods_id);
                        bundle.putString("channel", "2");
                        bundle.putString("company_id", user_id);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
    }

    private void getGoodsList(int page, String keyword) {
        // Being offline only triggers this toast. The request is still sent, and its failure
        // raises a second toast in onFailure.
        if (Utils.getNetState(this) == Constants.NO_NETWORK){
            Toast.makeText(this,"您的网络可能有问题， 无法连接网络",Toast.LENGTH_SHORT).show();
        }
        // The progress dialog is dismissed in both onFailure and onSuccess.
        SuccinctProgress.showSuccinctProgress(CompanyMallSearchGoodsListActivity.this, "正在加载商品列表...", 2, true, true);
        RequestParams params = new RequestParams();
        params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
        params.addQueryStringParameter("page", page + "");//int
        params.addQueryStringParameter("userid", user_id);//string
        params.addQueryStringParameter("keyword", keyword);//string
        params.addQueryStringParameter("cat_id", cat_id);//string
        params.addQueryStringParameter("store_wholesale","2");
        HttpUtils http = new HttpUtils();
        // The timeout is 50000 ms.
        http.configTimeout(50000);
        // The parameter page shadows the field. The callback needs the requested value, because
        // the field may change before the response arrives.
        final int requestedPage = page;
        http.send(HttpRequest.HttpMethod.GET, "https://api.mall.example/api/goods/list", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        SuccinctProgress.dismiss();
                        // Undoes the pull-up increment only for pages after the first, and only if
                        // no other action has changed page since the request. For example, if page
                        // 3 fails while page is still 3, page becomes 2 and the next pull-up asks
                        // for 3 again; if a pull-down reset page to 1 in the meantime, nothing
                        // changes.
                        if (requestedPage > 1 && CompanyMallSearchGoodsListActivity.this.page == requestedPage) {
                            CompanyMallSearchGoodsListActivity.this.page--;
                        }
                        toast("您的网络可能有问题， 无法连接网络......");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        SuccinctProgress.dismiss();
                        // Parsing mutates goodsList and the views from this callback.
                        pullJsonGoodsList(result.result);
                    }
                });

    }

    private void pullJsonGoodsList(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String state = jsonObject.getString("code");
            // The value is unused, but getString throws when the message key is absent. The whole
            // parse then ends in the catch block, and the empty-state views are not updated.
            jsonObject.getString("message");
            // Items are appended only when AppUtils.interceptedStr(code) equals "00". Any other
            // code leaves the list unchanged, but the visibility toggle below still runs.
            if ("00".equals(AppUtils.interceptedStr(state))) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                // optInt yields 0 when total is missing.
                total = dataObject.optInt("total");
                JSONArray listsArray = dataObject.getJSONArray("lists");
                for (int i = 0; i < listsArray.length(); i++) {
                    JSONObject itemObject = listsArray.getJSONObject(i);
                    Goods newgoods = new Goods();
                    newgoods.setGoods_id(itemObject.optString("goods_id"));//商品id
                    newgoods.setGoods_title(itemObject.optString("goods_title"));//标题
                    newgoods.setSingle_price(itemObject.optString("single_price"));//自销单价
                    newgoods.setMarket_price(itemObject.optString("market_price"));//市场价
                    newgoods.setThumb(itemObject.optString("thumb"));//图片链接
                    newgoods.setIn_prices(itemObject.optString("enter_price"));//进货单价
                    // Items accumulate across pages with no check for duplicates, so
                    // goodsList.size() grows toward total.
                    goodsList.add(newgoods);
                }
                if (!goodsList.isEmpty()) {
                    Log.e("----------goodsList", "" + goodsList.get(0).getGoods_title());
                }
                adapter.notifyDataSetChanged();
            }
            // Shows the empty layout whenever nothing has loaded, including after a non-"00" code
            // on the first page.
            if (goodsList.size() <= 0) {
                emptylayout.setVisibility(View.VISIBLE);
                goodLv.setVisibility(View.GONE);
            } else {
                emptylayout.setVisibility(View.GONE);
                goodLv.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Mirrors the search button: clear, reset to page 1, and use the current text of the edit
        // box rather than the keyword from the intent.
        goodsList.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        getGoodsList(1, editsearchtext.getText().toString());
        new FinishRefresh().execute();
    }

    //上拉加载更多
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is advanced before the request is sent; onFailure rolls it back if that page
        // fails.
        page++;
        getGoodsList(page, editsearchtext.getText().toString());
        new FinishRefresh().execute();
    }

    //刷新的异步线程
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A fixed one-second wait, independent of the HTTP request. onPostExecute then
                // runs on the UI thread.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Sees only what arrived within that second. For example, with total 25 and 25 items
            // loaded, it shows the toast; with total 0 and an empty list, it shows it too.
            if (goodsList.size() == total) {
                Toast.makeText(CompanyMallSearchGoodsListActivity.this, "暂无更多商品", Toast.LENGTH_SHORT).show();
            }
            adapter.notifyDataSetChanged();
            // Hides the header or footer loading indicator so the list can be pulled again.
            goodLv.onRefreshComplete();
        }

    }
}
