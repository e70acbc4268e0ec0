/*
 * Shows the goods of one category, whose id comes in the launching intent as "cat_id", in a
 * pull-to-refresh list, with a horizontal strip of filter properties above it. At start it
 * requests the category's properties, which fill the strip, and the first page of goods. Tapping a
 * property splits its comma-separated values into a popup; picking one stores it in valuess and
 * reloads from page 1. The goods request also sends the search box text as a keyword, and each
 * response is appended to the shared goodsList that the list adapter shows. The page field is
 * shared by the search, pull and failure handlers, which reset, advance or roll it back.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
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
import com.dranoria.app.adapter.LeaderAdapter;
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
 * 三级分类的属性筛选列表
 */
public class ThirdPropertySelectedActivity extends Activity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    private RelativeLayout back; //返回键
    private Button share;
    private TextView titleTv;
    private EditText edit_searchtext;
    /**
     * Page size, sent as "pagenum", so each request asks for up to 10 goods.
     */
    int pageNum = 10;
    /**
     * Current 1-based page. It is reset to 1 by a new search, filter or pull-down, advanced by
     * pull-up, and stepped back when a request fails.
     */
    int page = 1;
    private UserInfoView info;
    private String groupid;
    private ProgressDialog dialog;  // 联网显示图标
    private RelativeLayout emptylayout;
    // 商品列表
    private PullToRefreshListView goodsListView;
    /**
     * Holds every page loaded so far. The adapter wraps this same list, so code clears or appends
     * to it and then calls notifyDataSetChanged.
     */
    private List<Goods> goodsList;
    private GoodsListViewAdapter adapter;
    private Goods goods = new Goods();
    String goods_id;
    /**
     * Taken from the "total" of the latest goods response and compared with goodsList's size to
     * tell when all goods are loaded.
     */
    private int total; // 商品总数量
    private View searchiv; //搜索键
    private SearchView searchView;
    private String keyword; //搜索关键字
    private EditText searchEt;
    private ImageView colors;
    private PopupWindow popupWindow;
    private ImageView searvhIv; //搜索图标
    private ListView listView;
    private LeaderAdapter leaderAdapter;
    /**
     * Raw prop_value of the tapped property, for example "S,M,L", which is split into the popup
     * rows.
     */
    private String values; //属性对应的value
    LinearLayout.LayoutParams linearParams;
    List<String> list;
    String[] arrayLists;
    /**
     * Filled from the property response and shared with LeaderAdapter, so grid position i maps to
     * element i.
     */
    private List<GoodsKindInfo> goodsKindInfoList;
    /**
     * Sent as "mall_cat_id" in the property request and as "cat_id" in the goods request.
     */
    String cat_id;  //商品分类属性筛选中传入的参数id
    int widths;
    int prop_ids; //筛选属性的分组id
    /**
     * The single value picked in the popup, sent as "prop_value". It stays null until a value is
     * picked, so the first load is unfiltered.
     */
    private String valuess;
    private HorizontalScrollView scrol;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews wires listeners that use goodsList and adapter, but these are only created in
        // initListViews; this works because the listeners run only after onCreate returns.
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_third_property_selected);

        info = AppUtils.getUserInfo(this);
        // groupid is only set for a logged-in user whose flag is "Y"; otherwise it stays null.
        if (info != null && info.getIs_Login().equals("Y")) {
            groupid = info.getGroup_id();
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        widths = wm.getDefaultDisplay().getWidth();
        LayoutInflater systemService = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();

        initListViews();
    }

    private void initViews() {
        // The intent must carry an extras bundle, because getExtras() returns null when there are
        // none and this call would then throw.
        cat_id = this.getIntent().getExtras().getString("cat_id");
        Log.e("-----传来的",""+cat_id);

        back = (RelativeLayout) findViewById(R.id.backlayout);
        share = (Button) findViewById(R.id.share);
        titleTv = (TextView) findViewById(R.id.titleTv);
        searchView = (SearchView) findViewById(R.id.searchtext);
        emptylayout = (RelativeLayout) findViewById(R.id.emptylayout);
        scrol = (HorizontalScrollView) findViewById(R.id.scrol);
        edit_searchtext = (EditText) findViewById(R.id.edit_searchtext);
        searchiv = findViewById(R.id.search);
        gridView = (GridView) findViewById(R.id.grid);

        // The list must exist before getLeader, because the response callback appends to it.
        goodsKindInfoList = new ArrayList<>();
        getLeader();
        edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edit_searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
        edit_searchtext.setSingleLine(true);
        edit_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search action: go back to page 1, empty the list, request again with the box
                // text as keyword, and hide the keyboard. Returning true marks the event as
                // handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    page = 1;
                    goodsList.clear();
                    adapter.notifyDataSetChanged();
                    getGoodsList(1);
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(ThirdPropertySelectedActivity.this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });
        searchiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                goodsList.clear();
                adapter.notifyDataSetChanged();
                getGoodsList(1);
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(edit_searchtext.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // Each property tap builds a fresh value list and popup. With prop_value "S,M,L", split
        // gives three entries and the popup shows three rows.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                leaderAdapter.setSelectItemPosition(position);
                leaderAdapter.notifyDataSetChanged();
                values = goodsKindInfoList.get(position).getProp_value();
                Log.e("--------values",values);
                prop_ids = goodsKindInfoList.get(position).getProp_id();
                Log.e("----prop_id",""+prop_ids);
                list = new ArrayList<String>();
                arrayLists = values.split(",");
                Log.e("testsize",""+arrayLists.length);
                for (int i = 0; i < arrayLists.length; i++) {
                    list.add(arrayLists[i]);
                }
                // The popup must be built first, because showPupopWindows uses the popupWindow and
                // listView fields set here.
                initPopupWindows();
                // optString turns a JSON null into the text "null", and no popup is shown for that
                // value.
                if (list.size() < 0 || values.equals("null")) {

                }else {
                    showPupopWindows();
                }

            }
        });

        back.setOnClickListener(this);
        share.setOnClickListener(this);
    }

    private void initListViews() {
        goodsList = new ArrayList<Goods>();
        goodsListView = (PullToRefreshListView) findViewById(R.id.goodsListView);
        // The adapter gets the same list object, so later clear and add calls on goodsList are
        // what it displays.
        adapter = new GoodsListViewAdapter(this, goodsList);

        getGoodsList(1);
        goodsListView.setAdapter(adapter);
        // BOTH turns on pull-down and pull-up, which call onPullDownToRefresh and
        // onPullUpToRefresh.
        goodsListView.setMode(PullToRefreshBase.Mode.BOTH);
        goodsListView.setOnRefreshListener(this);
        goodsListView.setOnItemClickListener(this);

        ILoadingLayout startLayout = goodsListView.getLoadingLayoutProxy();
        ILoadingLayout endLayout = goodsListView.getLoadingLayoutProxy();

        startLayout.setPullLabel("放开后刷新");
        startLayout.setReleaseLabel("放开后刷新");

        endLayout.setPullLabel("放开后刷新");
        endLayout.setReleaseLabel("放开后刷新");
    }

    /** 获取筛选属性 */
    private void getLeader() {
        // A GET with the access token header and the category id. On failure only a toast is
        // shown, so the grid gets no adapter.
        RequestParams params = new RequestParams();
        params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
        params.addQueryStringParameter("mall_cat_id", ""+cat_id);
        Log.e("-----属性需要的cat_id",""+cat_id);
        HttpUtils http = new HttpUtils();
        http.configTimeout(50 * 1000); // 设置超时(50s)
        http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/goods/category_property",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(ThirdPropertySelectedActivity.this,
                                "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        Log.e("-----属性", response.result);
                        pullJsons(response.result);
                    }
                });
    }

    /**
     * Parses the property response. The "code" string goes through AppUtils.interceptedStr and
     * "00" counts as success. A missing "code", "message" or "data" throws and is caught.
     */
    private void pullJsons(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String code = object.getString("code");
            Log.e("-----属性code",code);
            String message = object.getString("message");
            Log.e("------属性message",message);
            if ("00".equals(AppUtils.interceptedStr(code))) {
                JSONArray jsonArray = object.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    GoodsKindInfo goodsKindInfo = new GoodsKindInfo();
                    // optInt and optString return 0 or "" for absent keys, so a partial item is
                    // still added instead of aborting the loop.
                    goodsKindInfo.setProp_id(jsonObject.optInt("prop_id"));
                    goodsKindInfo.setProp_title(jsonObject.optString("prop_title"));
                    goodsKindInfo.setProp_value(jsonObject.optString("prop_value"));
                    goodsKindInfoList.add(goodsKindInfo);
                    Log.e("-----title",goodsKindInfoList.get(i).getProp_title());
                }
                Log.e("------属性size",""+goodsKindInfoList.size()+"");
                // With no properties, the strip's scroll container is hidden on both the success
                // and the error path.
                if (goodsKindInfoList.size() > 0) {

                }else {
                    scrol.setVisibility(View.GONE);
                }
            } else {
                if (goodsKindInfoList.size() > 0) {

                }else {
                    scrol.setVisibility(View.GONE);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after the try, so the grid gets its adapter even when parsing failed partway.
        setGridView();

    }

    /**给GridView设置适配器*/
    private void setGridView() {
        // Lays every property out in one row and widens the grid to match, so the
        // HorizontalScrollView can scroll it.
        int size = goodsKindInfoList.size();
        int length = 100;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Each column takes 100dp plus 4dp of room. For example, 3 properties at density 2.0 give
        // 3 × 104 × 2 = 624 px total and 200 px columns.
        int gridviewWidth = (int) (size * (length+4) * density);
        int itemWidth = (int) (length * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(itemWidth);
        gridView.setHorizontalSpacing(5);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(size);
        // Sets the adapter that the grid tap handler uses for highlighting.
        leaderAdapter = new LeaderAdapter(getApplicationContext(),goodsKindInfoList);
        gridView.setAdapter(leaderAdapter);
    }

    /**
     * The parameter shadows the page field, so the callbacks below name the field explicitly to
     * change it.
     */
    private void getGoodsList(int page) {
        int state = Utils.getNetState(ThirdPropertySelectedActivity.this);
        // With no network only a toast is shown; the request is still sent.
        if (state == Constants.NO_NETWORK) {
            Toast.makeText(ThirdPropertySelectedActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
        }

        // The progress indicator is dismissed in both the failure and the success callback.
        SuccinctProgress.showSuccinctProgress(ThirdPropertySelectedActivity.this, "正在获取商品列表...", 2, true, true);
        RequestParams params= new RequestParams();

        params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
        params.addQueryStringParameter("page", ""+page);
        params.addQueryStringParameter("pagenum", "" + pageNum);
        params.addQueryStringParameter("store_wholesale", "1");
        params.addQueryStringParameter("cat_id", ""+cat_id);
        Log.e("===cat_id",""+cat_id);
        // prop_value is sent only once a value has been picked, and keyword only when the search
        // box is not empty.
        if (!"".equals(valuess) && valuess != null) {
            params.addQueryStringParameter("prop_value", ""+valuess);
            Log.e("----valuess",valuess);
        }
        if (!"".equals(edit_searchtext.getText().toString()) && edit_searchtext.getText().toString() != null) {
            params.addQueryStringParameter("keyword", edit_searchtext.getText().toString());
        }

        HttpUtils http=new HttpUtils();
        http.configTimeout(50*1000); // 设置超时(50s)
        http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/goods/list", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                SuccinctProgress.dismiss();//失败取消加载条
                // Rolls back the page that pull-up advanced, so the next pull-up asks for the same
                // page again. It never drops below 1.
                if (ThirdPropertySelectedActivity.this.page > 1) {
                    ThirdPropertySelectedActivity.this.page--;
                }
                Toast.makeText(ThirdPropertySelectedActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("------商品列表", responseInfo.result);
                SuccinctProgress.dismiss(); // 成功 取消等待条
                pullJsonGoodsList(responseInfo.result);
            }
        });

    }
    /**解析商品*/
    private void pullJsonGoodsList(String jsonstr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonstr);
            String state = jsonObject.getString("code");
            Log.e("---------state",state);
            String mess = jsonObject.getString("message");
            Log.e("------mess",mess);
            // When the code is not "00", nothing is added and only the visibility check below
            // runs.
            if ("00".equals(AppUtils.interceptedStr(state))) {

                JSONObject data = jsonObject.getJSONObject("data");
                total = data.optInt("total");
                JSONArray jsonArray = data.getJSONArray("lists");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    Goods goods = new Goods();
                    goods.setGoods_id(jsonObject1.optString("goods_id"));
                    goods.setGoods_title(jsonObject1.optString("goods_title"));
                    goods.setSingle_price(jsonObject1.optString("single_price"));
                    goods.setMarket_price(jsonObject1.optString("market_price"));
                    goods.setThumb(jsonObject1.optString("thumb"));
                    goodsList.add(goods);
                }
                Log.e("----------goodsList",goodsList.size()+"");

                if (goodsList.size() <= 0) {

                    emptylayout.setVisibility(View.VISIBLE);
                    goodsListView.setVisibility(View.GONE);

                }
                adapter.notifyDataSetChanged();

            }
            // This looks at the whole list, not just the last page. If 10 goods are loaded and
            // page 2 comes back empty, the list stays visible.
            if (goodsList.size() <= 0) {

                emptylayout.setVisibility(View.VISIBLE);
                goodsListView.setVisibility(View.GONE);

            }else {
                emptylayout.setVisibility(View.GONE);
                goodsListView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a new full-screen popup over the current value list. Its ArrayAdapter is a local that
     * shadows the goods adapter field.
     */
    private void initPopupWindows() {

        View v = LayoutInflater.from(ThirdPropertySelectedActivity.this).inflate(R.layout.car_popupwindow, null);
        listView = (ListView) v.findViewById(R.id.popupLv);

        ArrayAdapter adapter = new ArrayAdapter(ThirdPropertySelectedActivity.this, R.layout.popup_item, R.id.styleTv, list);
        listView.setAdapter(adapter);

        popupWindow = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        // The background drawable and outside-touchable flag let touches outside the popup, or the
        // back key, dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

    }

    private void showPupopWindows() {
        // The popup is anchored below the property strip.
        popupWindow.showAsDropDown(scrol, Gravity.CENTER, 15);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The picked value replaces any earlier one, so only one property value filters at
                // a time.
                valuess = list.get(position);
                page = 1;
                goodsList.clear();
                getGoodsList(1);
                // This is the goods list adapter field, not the popup's local ArrayAdapter.
                adapter.notifyDataSetChanged();

                popupWindow.dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backlayout:
                finish();
                break;
            case R.id.share:
                //allow methods to screenshot
                WindowManager windowManager = getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                int w = display.getWidth();
                int h = display.getHeight();
                AppUtils.ScreenShot(w, h, ThirdPropertySelectedActivity.this);
                AppUtils.doShare(ThirdPropertySelectedActivity.this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh list puts a header row at position 0, so goods rows start at 1.
        // Position 1 maps to goodsList index 0.
        goods_id = goodsList.get(position-1).getGoods_id();
        Intent intent = new Intent(ThirdPropertySelectedActivity.this, GoodsDescirptionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("goods_id", goods_id);
        // Opens the goods detail screen with the id and a fixed channel value of "1".
        bundle.putString("channel", "1");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets to page 1 and empties the list before fetching. FinishRefresh then ends the
        // refresh indicator on its own timer, whether or not the response has arrived.
        page = 1;
        goodsList.clear();
        adapter.notifyDataSetChanged();
        getGoodsList(page);
        new FinishRefresh().execute();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is advanced before the request; the failure callback steps it back.
        page++;
        getGoodsList(page);
        new FinishRefresh().execute();

    }

    /**
     * 异步刷新任务
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // An interrupt just ends the wait early.
                Thread.sleep(1000);

            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (goodsList.size() == total) {
                Toast.makeText(ThirdPropertySelectedActivity.this, "暂无更多商品", Toast.LENGTH_SHORT).show();
            }
            adapter.notifyDataSetChanged();
            goodsListView.onRefreshComplete();
        }
    }

    private void refreshCompelte(){
        // Ends the refresh indicator on the UI thread after 3 seconds.
        goodsListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                goodsListView.onRefreshComplete();
            }
        }, 3000);
    }

    public void showHttpLoading() {
        // The dialog is created once and reused on later calls.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        dialog.show();
    }

}
