/*
 * Shows a paged, pull-to-refresh list of wholesale goods, filtered by a category id, an optional
 * car-type id and an optional search keyword. onCreate reads the launching Intent to set the
 * filter ids, then builds the list and a car-type popup whose rows come from a second request.
 * Each goods response is appended to the shared goodsList, so each caller that starts again from
 * page 1 clears the list first, while pull-up adds the next page. Choosing a popup row, searching
 * or pulling down asks for page 1 again, using the current cat_id1, special_cat_id1 and search
 * text.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dranoria.app.R;
import com.dranoria.app.adapter.GoodsListViewAdapter;
import com.dranoria.app.adapter.PopupAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.Goods;
import com.dranoria.app.entity.GoodsKindInfo;
import com.dranoria.app.entity.UserInfoView;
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
 * Acts as its own click, pull-to-refresh and list-item listener, so one onClick switch serves the
 * back, share, car-type and filter buttons.
 */
public class GoodsListActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
    private RelativeLayout backlayout;
    private RelativeLayout chexingRelLay;
    private RelativeLayout selectionRelLay;
    private RelativeLayout emptylayout;
    private ImageView chexingIv;
    private TextView chexingTv;
    private ImageView selicationIv;
    private SearchView searchView;
    private LinearLayout chexing;//车型
    private UserInfoView info;
    /**
     * Set only when a stored user exists and its login flag is exactly "Y"; otherwise it stays
     * null.
     */
    private String groupid;
    /**
     * Entry mode read from the Intent: "true" reads a String category id, "car" reads int category
     * and car-type ids.
     */
    String kind;
    String cat;
    String goods_id;
    private EditText edit_searchtext;
    private View searchiv;
    private PullToRefreshListView pullToRefreshListView;
    private List<Goods> goodsList;
    private GoodsListViewAdapter adapter;
    private ProgressDialog dialog;
    private int style;
    private TextView searchEt;
    private String keyword;
    /**
     * Page size sent as pagenum with every goods request.
     */
    int pagenum = 10;
    /**
     * Current page for pull-to-refresh; only onPullDownToRefresh and onPullUpToRefresh change it.
     */
    int page = 1;
    /**
     * Item count reported by the last successful response; FinishRefresh compares it with
     * goodsList.size().
     */
    private int total;
    private Button share;
    private ImageView searchIv;

    /**
     * Sent as cat_id; stays 0 when kind is neither "true" nor "car".
     */
    int cat_id1;
    /**
     * Sent as car_cat_id; 0 matches the "全部" popup row that pullJsons adds.
     */
    int special_cat_id1;
    int parent1;
    String special_cat_title;
    /**
     * Popup rows; index 0 is always the "全部" row, so a popup position indexes this list directly.
     */
    private List<GoodsKindInfo> goodsKindInfoList = new ArrayList<GoodsKindInfo>();
    private PopupWindow popupWindow;
    private ListView listView;
    private PopupAdapter popupAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_goods_list);
        // info may be null when no user is stored, which is why groupid is left unset in that
        // case.
        info = AppUtils.getUserInfo(GoodsListActivity.this);
        if (info != null) {
            if (info.getIs_Login().equals("Y")) {
                groupid = info.getGroup_id();
            }

        }

        // Order matters: intiViews sets cat_id1, special_cat_id1 and edit_searchtext, which the
        // first request in initListView reads.
        intiViews();
        initListView();
        initPopupWindow();
    }

    private void intiViews() {
        share = (Button) findViewById(R.id.share);

        // 基本控件
        backlayout = (RelativeLayout) findViewById(R.id.backlayout);//返回
        chexingRelLay = (RelativeLayout) findViewById(R.id.chexingRelLay);//车型
        selectionRelLay = (RelativeLayout) findViewById(R.id.selectionRelLay);//筛选
        emptylayout = (RelativeLayout) findViewById(R.id.emptylayout);//无数据时的布局
        chexingIv = (ImageView) findViewById(R.id.chexingIv);//车型图标
        chexingTv = (TextView) findViewById(R.id.chexingTv);//车型名称
        // The car-type tab starts highlighted red; onClick swaps red and white between the two
        // tabs.
        chexingIv.setImageResource(R.color.red);
        selicationIv = (ImageView) findViewById(R.id.secIv);//筛选图标

        //搜索相关控件
        searchView = (SearchView) findViewById(R.id.searchtext);//搜索框
        chexing = (LinearLayout) findViewById(R.id.chexing);//车型父布局
        edit_searchtext = (EditText) findViewById(R.id.edit_searchtext);//搜索框的输入框
        searchiv = (View) findViewById(R.id.search);//搜索的图标

        //得到上一个页面传过来的参数
        kind = getIntent().getExtras().getString("kind");
        Log.e("--------标志", kind);

        if ("true".equals(kind)) {
            Log.e("------类别跳过来", kind);
            cat = getIntent().getExtras().getString("cat_id");
            // A missing or non-numeric cat_id makes Integer.valueOf throw NumberFormatException
            // here.
            cat_id1 = Integer.valueOf(cat);
            Log.e("----传来的cat_id", cat_id1 + "");
            special_cat_id1 = 0;

        } else if ("car".equals(kind)) {
            // The car-area entry passes its ids as ints under different keys, plus the car-type
            // title shown in the tab.
            cat_id1 = getIntent().getExtras().getInt("cat_ids");
            Log.e("----车区传来的cat_id---", cat_id1 + "");
            special_cat_title = getIntent().getExtras().getString("special_cat_title");
            Log.e("----车区传来的名字", special_cat_title);
            special_cat_id1 = getIntent().getExtras().getInt("special_cat_ids");
            Log.e("----车区id", special_cat_id1 + "");
            chexingTv.setText(special_cat_title);
            Log.e("----车型名字",chexingTv.toString());
        }

        backlayout.setOnClickListener(this);
        chexingRelLay.setOnClickListener(this);
        selectionRelLay.setOnClickListener(this);
        share.setOnClickListener(this);

        // The search IME action and single-line input make the keyboard's action key fire
        // onEditorAction instead of inserting a newline.
        edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edit_searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
        edit_searchtext.setSingleLine(true);
        edit_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Clearing first means the page 1 results replace the old rows instead of
                    // being appended to them.
                    goodsList.clear();
                    adapter.notifyDataSetChanged();
                    if (!Utils.isFastClick()) {
                        getGoodsList(1);
                        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Returning true consumes the search action; any other action falls through to
                    // the default handling.
                    return true;
                }
                return false;
            }
        });
        searchiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsList.clear();
                adapter.notifyDataSetChanged();
                if (!Utils.isFastClick()) {
                    getGoodsList(1);
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The search box's token is used, since getCurrentFocus() can be null if no
                    // view holds focus.
                    im.hideSoftInputFromWindow(edit_searchtext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });


    }

    private void initListView() {
        //获得控件
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.goodLv);
        // The list exists before the first request, and adapter below is set up before that
        // asynchronous response is parsed.
        goodsList = new ArrayList<Goods>();
        //获取数据
        getGoodsList(1);
        //适配
        adapter = new GoodsListViewAdapter(this, goodsList);
        pullToRefreshListView.setAdapter(adapter);
        // BOTH enables pull-down (reload page 1) and pull-up (load the next page).
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setOnItemClickListener(this);
        ILoadingLayout startLayout = pullToRefreshListView.getLoadingLayoutProxy();
        ILoadingLayout endLayout = pullToRefreshListView.getLoadingLayoutProxy();
        startLayout.setPullLabel("放开后刷新");
        startLayout.setReleaseLabel("放开后刷新");
        endLayout.setPullLabel("放开后刷新");
        endLayout.setReleaseLabel("放开后刷新");
    }

    /**
     * 加载商品列表数据
     *
     * @param page 页码
     */
    private void getGoodsList(int page) {
        // This only warns; the request is still sent, and onFailure will report the error again.
        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast.makeText(this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
        }
        // One progress indicator per request; both callbacks dismiss it.
        SuccinctProgress.showSuccinctProgress(this, "正在加载商品列表...",
                2, true, true);
        RequestParams params = new RequestParams();
        // Each request carries the stored access token in the X-ACCESS-TOKEN header.
        params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(GoodsListActivity.this));
        // The page parameter hides the field of the same name; for example, pulling up from page 2
        // sends page=3 with pagenum=10.
        params.addQueryStringParameter("page", "" + page);
        params.addQueryStringParameter("pagenum", pagenum + "");
        params.addQueryStringParameter("cat_id", cat_id1 + "");
        params.addQueryStringParameter("store_wholesale", 1 + "");
        //车区传来的二级id（车型）
        params.addQueryStringParameter("car_cat_id", special_cat_id1 + "");//车区传过来的ID
        // keyword is left out when the box is empty, so the query is then not filtered by text.
        if (!"".equals(edit_searchtext.getText().toString()) && edit_searchtext.getText().toString() != null) {
            params.addQueryStringParameter("keyword", edit_searchtext.getText().toString());
        }

        HttpUtils http = new HttpUtils();
        // Timeout in milliseconds, so a stalled request waits up to 50 seconds before onFailure.
        http.configTimeout(50000);
        http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/goods/list", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String s) {
                // On failure goodsList and the empty layout stay as they were, so a cleared list
                // stays blank.
                SuccinctProgress.dismiss();
                toast("您的网络可能有问题， 无法连接网络......");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                SuccinctProgress.dismiss();
                Log.e("--------test2", responseInfo.result);
                pullJsonGoodsList(responseInfo.result);
            }
        });

    }

    private void pullJsonGoodsList(String result) {
        try {
            // getString throws JSONException when code or message is missing; the catch below only
            // prints it, leaving list and views unchanged.
            JSONObject jsonObject = new JSONObject(result);
            String state = jsonObject.getString("code");
            jsonObject.getString("message");

            // Only a code that AppUtils.interceptedStr turns into "00" counts as success;
            // otherwise nothing is appended, but the empty-state check below still runs.
            if ("00".equals(AppUtils.interceptedStr(state))) {
                JSONObject data = jsonObject.getJSONObject("data");

                // optInt gives 0 when total is absent.
                total = data.optInt("total");//总共有多少数据
                JSONArray jsonArray = data.getJSONArray("lists");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    Goods goods = new Goods();
                    // optString gives an empty string for any missing field, so rows are added
                    // even with partial data.
                    goods.setGoods_id(jsonObject1.optString("goods_id"));
                    goods.setGoods_title(jsonObject1.optString("goods_title"));
                    goods.setSingle_price(jsonObject1.optString("single_price"));
                    goods.setMarket_price(jsonObject1.optString("market_price"));
                    goods.setThumb(jsonObject1.optString("thumb"));
                    // Appends instead of replacing, so page 3 follows pages 1 and 2; clearing is
                    // up to the caller.
                    goodsList.add(goods);

                }
                if (!goodsList.isEmpty()) {
                    Log.e("----------goodsList", "" + goodsList.get(0).getGoods_title());
                }
                adapter.notifyDataSetChanged();
            }
            // Judged on the whole accumulated list, so an empty or non-"00" reply after a clear
            // shows the empty layout.
            if (goodsList.size() <= 0) {
                emptylayout.setVisibility(View.VISIBLE);
                pullToRefreshListView.setVisibility(View.GONE);
            } else {
                emptylayout.setVisibility(View.GONE);
                pullToRefreshListView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initPopupWindow() {
        View v = LayoutInflater.from(this).inflate(R.layout.car_popupwindow, null);
        // Full-screen and focusable; with a background drawable and outside touch enabled, the
        // popup can be dismissed by touching outside it.
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // The category request is sent before popupAdapter exists; its response is parsed in a
        // later callback that uses the adapter.
        getPopupList();
        listView = (ListView) v.findViewById(R.id.popupLv);
        popupAdapter = new PopupAdapter(this, goodsKindInfoList);
        listView.setAdapter(popupAdapter);


        //弹出窗体的ListView有Item被点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row as selected so the adapter can draw it highlighted.
                popupAdapter.setSelectItemPosition(position);

                //点击列表，值发生变化
                special_cat_id1 = goodsKindInfoList.get(position).getSpecial_cat_id();
                special_cat_title = goodsKindInfoList.get(position).getSpecial_cat_title();
                chexingTv.setText(special_cat_title);


                popupAdapter.notifyDataSetChanged();


                //再去请求后台数据
                goodsList.clear();
                getGoodsList(1);
                // Refreshing right after the clear removes the old rows before the new response
                // arrives.
                adapter.notifyDataSetChanged();

                popupWindow.dismiss();


            }
        });
    }

    private void getPopupList() {
        RequestParams params = new RequestParams();
        params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(GoodsListActivity.this));
        params.addQueryStringParameter("special_cat_parent_id", "0");

        HttpUtils http = new HttpUtils();
        http.configTimeout(50000);

        http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/goods/car_category", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String s) {
                toast("您的网络可能有问题， 无法连接网络");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.e("------------popup", responseInfo.result);
                pullJsons(responseInfo.result);

            }
        });
    }

    private void pullJsons(String result) {

        try {

            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            jsonObject.getString("message");
            // The "全部" row is added before the code check, so it is present even when the server
            // returns no categories, as long as code and message parse.
            GoodsKindInfo goodsKindInfo1 = new GoodsKindInfo();
            goodsKindInfo1.setSpecial_cat_id(0);
            goodsKindInfo1.setSpecial_cat_title("全部");
            goodsKindInfoList.add(goodsKindInfo1);
            if ("00".equals(AppUtils.interceptedStr(code))) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    GoodsKindInfo goodsKindInfo = new GoodsKindInfo();
                    goodsKindInfo.setSpecial_cat_title(jsonObject1.optString("special_cat_title"));
                    goodsKindInfo.setSpecial_cat_id(jsonObject1.optInt("special_cat_id"));
                    goodsKindInfoList.add(goodsKindInfo);
                }
                // Preselects the row matching the current car type; for example, car entry with
                // special_cat_ids 5 highlights the row whose id is 5, and category entry (0)
                // highlights "全部". The loop does not break, so with duplicate ids the last match
                // stays selected.
                for (int i = 0; i < goodsKindInfoList.size(); i++) {
                    if (special_cat_id1 == goodsKindInfoList.get(i).getSpecial_cat_id()) {
                        popupAdapter.setSelectItemPosition(i);
                        popupAdapter.notifyDataSetChanged();
                    }
                }
                popupAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    // 显示下拉框
    private void showPopupWindow() {
        // Anchored below the chexing layout, offset 17 px right and 15 px down.
        popupWindow.showAsDropDown(chexing, 17, 15);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlayout://返回
                finish();
                break;
            case R.id.share:
                WindowManager windowManager = getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                // The screen width and height are passed to AppUtils.ScreenShot, which runs before
                // AppUtils.doShare.
                int w = display.getWidth();
                int h = display.getHeight();
                AppUtils.ScreenShot(w, h, this);
                AppUtils.doShare(this);
                break;

            case R.id.chexingRelLay://车型
                chexingIv.setImageResource(R.color.red);
                selicationIv.setImageResource(R.color.white);
                showPopupWindow();
                break;
            case R.id.selectionRelLay://筛选
                chexingIv.setImageResource(R.color.white);
                selicationIv.setImageResource(R.color.red);
                Intent intent = new Intent(GoodsListActivity.this, GoodsScreenActivity.class);
                Bundle bundle = new Bundle();
                // The current category goes to the filter screen as parent_id.
                bundle.putInt("parent_id", cat_id1);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets to page 1 and clears, so the response rebuilds the list from scratch.
        page = 1;
        goodsList.clear();
        adapter.notifyDataSetChanged();
        getGoodsList(page);
        // Ends the refresh spinner after about one second, whether or not the response has
        // arrived.
        new FinishRefresh().execute();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page advances before the request; for example, page 1 becomes 2 and page=2 is sent.
        page += 1;
        getGoodsList(page);
        new FinishRefresh().execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the pull-to-refresh list's header row, so the first goods row (position
        // 1) maps to index 0.
        goods_id = goodsList.get(position - 1).getGoods_id();
        Intent intent = new Intent(GoodsListActivity.this, GoodsDescirptionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("goods_id", goods_id);//商品ID
        // Passes channel "1" with the goods id to the detail screen.
        bundle.putString("channel", "1");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Waits off the main thread, then finishes the pull-to-refresh gesture on the main thread in
     * onPostExecute.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // 等待一秒钟
            try {
                // Sleeping in doInBackground keeps the one-second delay off the UI thread; an
                // interrupt just ends the wait early.
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            // Call onRefreshComplete when the list has been refreshed.
            if (goodsList.size() == total) {
                // Shown when the loaded count equals the server total, e.g. 30 rows of a total of
                // 30; an empty list with total 0 also matches.
                Toast.makeText(GoodsListActivity.this, "暂无更多商品", Toast.LENGTH_SHORT).show();
            }
            adapter.notifyDataSetChanged();
            // Hides the pull-to-refresh header or footer so the list can be pulled again.
            pullToRefreshListView.onRefreshComplete();

        }
    }
}
