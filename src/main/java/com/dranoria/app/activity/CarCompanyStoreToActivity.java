/*
 * Shows a company's goods in a paged grid, filtered by goods category (cat_id), vehicle model
 * (model_id) and a typed keyword. Extras from the launching intent seed the filters, initViews
 * wires the filter chips and search box, and initGridView requests page 1. getGoodsList sends an
 * asynchronous GET, and pullJson appends each returned item to goodsList, which is handed to the
 * adapter and followed by notifyDataSetChanged; callers therefore clear the list before any fresh
 * query. Scroll callbacks spot the last visible row and ask for the next page until the list size
 * matches the server's total. The back button and back layout both open
 * GoodsClassificationActivity with the current category rather than relying on the back stack.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.GoodsStoreListAdapter;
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
 * The activity is its own scroll listener, so the grid's scroll events drive infinite paging
 * through onScroll and onScrollStateChanged.
 */
public class CarCompanyStoreToActivity extends Activity implements OnScrollListener{

    private GridView goodsGv;
    private List<Goods> goodsList;
    private GoodsStoreListAdapter adapter;
    private RelativeLayout backlayout;
    private LinearLayout ll_brand;   //品牌
    private TextView tv_brand;       //品牌
    private TextView tv_brand_selector;  //品牌叉叉
    /**
     * Replaced in onCreate by the intent's extras, so the launching intent must carry extras or
     * the reads that follow fail.
     */
    Bundle bundle = new Bundle();
    private String userid;
    private RelativeLayout kind_rel;//商品分类
    String kind_name;//商品分类名字
    private TextView kind_name_tv;//商品分类名字
    /**
     * Set to "0" when the category chip is cleared; sent as the cat_id query parameter.
     */
    private String cat_id = "";
    private String first_cat_title;//传过去查询的商品分类
    private RelativeLayout emptylayout;
    private Toast mToast;
    /**
     * 1-based page of the last request; getGoodsList stores it and steps it back on failure so the
     * next scroll asks for the same page again.
     */
    private int page = 1;
    private RelativeLayout search; //搜索按钮
    private EditText edit_searchtext;//搜索框
    private String model_id = "";//车型id
    /**
     * When 1, getGoodsList shows the progress dialog; every assignment in this class sets 1, so
     * each request shows it.
     */
    private int tag = 1;
    /**
     * Item count reported by the server in data.total; paging stops once goodsList.size() equals
     * it.
     */
    private int total;
    private String ac_name = "";//前一级品牌名称
    private String ac_title = "";//车系名
    private boolean scrollFlag = false;
    /**
     * Set by onScroll when the last grid item is on screen; read when scrolling stops.
     */
    private boolean isLastRow = false;
    private String ac_style = "";

    /**
     * All filter fields are read before initViews and initGridView because both use them: the
     * chips' text and visibility, and the cat_id and model_id of the first request.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_car_company_store_to);
        bundle = this.getIntent().getExtras();
        userid = bundle.getString("userid");
        ac_name = bundle.getString("ac_name");
        ac_title = bundle.getString("ac_title");
        ac_style = bundle.getString("ac_style");
        model_id = bundle.getString("model_id");
        kind_name = bundle.getString("name");
        cat_id = bundle.getString("cat_id");
        first_cat_title = bundle.getString("first_cat_title");
        initViews();
        initGridView();

    }

    private void initViews() {
        backlayout = (RelativeLayout) findViewById(R.id.backlayout);
        edit_searchtext = (EditText) findViewById(R.id.edit_searchtext);
        search = (RelativeLayout) findViewById(R.id.search);
        kind_rel = (RelativeLayout) findViewById(R.id.kind_rel);
        kind_name_tv = (TextView) findViewById(R.id.kind_name_tv);
        edit_searchtext = (EditText) findViewById(R.id.edit_searchtext);
        search = (RelativeLayout) findViewById(R.id.search);

        // The null check comes second, but "".equals(null) is false, so null still reaches it and
        // hides the chip; the × marks the chip as tappable to clear the category.
        if(!"".equals(kind_name)&&kind_name!=null){
            kind_name_tv.setText(kind_name+"×");
        }else{
            kind_name_tv.setVisibility(View.GONE);
        }
        setOnClickLinstener();

        ll_brand = (LinearLayout) findViewById(R.id.ll_brand);
        tv_brand = (TextView) findViewById(R.id.tv_brand);
        tv_brand_selector = (TextView) findViewById(R.id.tv_brand_selector);

        // Reuses the incoming extras, overwrites the filter keys with the current values (userid
        // goes in as both userid and company_id), opens the brand selector and finishes this
        // screen.
        tv_brand_selector.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(CarCompanyStoreToActivity.this, ShowBrandSelectorActivity.class);
                Bundle data = new Bundle();
                data = CarCompanyStoreToActivity.this.getIntent().getExtras();
                data.putString("userid", userid);
                data.putString("name",kind_name);
                data.putString("cat_id",cat_id);
                data.putString("company_id", userid);
                data.putString("first_cat_title",first_cat_title);
                mainIntent.putExtras(data);
                CarCompanyStoreToActivity.this.startActivity(mainIntent);
                CarCompanyStoreToActivity.this.finish();
            }
        });

        // Drops the model filter: hides the brand bar, clears the list and reloads page 1 with an
        // empty model_id, then sets model_id to "0", so later pages and searches send "0" rather
        // than "".
        ll_brand.setOnClickListener(new OnClickListener()

        {   //全部车系的点击事件
            @Override
            public void onClick (View v){
                ll_brand.setVisibility(View.GONE);
                goodsList.clear();
                getGoodsList(1, edit_searchtext.getText().toString(),cat_id,"");
                tv_brand_selector.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                model_id = "0";
            }
        });
        // The brand bar stays only when the brand name, the series title and model_id are all
        // present; tv_brand then reads brand, a space, then series, e.g. "A" and "B" give "A B".
        if(!"".equals(ac_title)&&ac_title!=null&&!"".equals(ac_name)&&ac_name!=null&&model_id!=null){
            tv_brand.setText(ac_name +" "+ac_title);
            tv_brand_selector.setVisibility(View.GONE);
        }else{
            ll_brand.setVisibility(View.GONE);
            tv_brand_selector.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list and adapter must exist before the first request, because pullJson appends to
     * goodsList and notifies the adapter when the async response arrives.
     */
    private void initGridView() {
        goodsGv = (GridView) super.findViewById(R.id.goodsGv);
        emptylayout	= (RelativeLayout) super.findViewById(R.id.emptylayout);
        goodsList	= new ArrayList<>();
        adapter		= new GoodsStoreListAdapter(this, goodsList);
        goodsGv.setAdapter(adapter);
        getGoodsList(1, "", cat_id, model_id);
        goodsGv.setEmptyView(emptylayout);
        goodsGv.setOnScrollListener(this);
        goodsGv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A GridView has no header rows, so the click position indexes goodsList directly.
                String goodsId = goodsList.get(position).getGoods_id();
                Intent intent = new Intent(CarCompanyStoreToActivity.this, GoodsDescirptionActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("goods_id", goodsId);
                Log.e("goodsId==", goodsId);
                bundle.putString("channel", "2");//车企里的商品
                bundle.putString("model_id",model_id);
                // Brand, series and style are joined with two spaces; a null field appears as the
                // text "null".
                bundle.putString("model_name", ac_name + "  "+ ac_title + "  " +ac_style);
                bundle.putString("company_id", userid);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void setOnClickLinstener() {
        // Same navigation as onBackPressed: back to the classification screen with the current
        // category, then finish.
        backlayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarCompanyStoreToActivity.this, GoodsClassificationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userid", userid);
                bundle.putString("cat_id", cat_id);
                bundle.putString("cat_title", first_cat_title);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        // Opens the category picker for a result and resets the model filter to "0"; the new
        // model_id only takes effect on the next load, such as the one onActivityResult starts.
        kind_rel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSelected();
                model_id = "0";
                ll_brand.setVisibility(View.GONE);
                tv_brand_selector.setVisibility(View.VISIBLE);

            }
        });
        // Single-line text with the search IME action makes the keyboard's action key raise
        // IME_ACTION_SEARCH instead of inserting a newline.
        edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edit_searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
        edit_searchtext.setSingleLine(true);
        edit_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Clearing first makes the size check below always pass, so only
                    // Utils.isFastClick can skip the request.
                    goodsList.clear();
                    adapter.notifyDataSetChanged();
                    if (goodsList.size()<=0 && !Utils.isFastClick()) {
                        tag = 1;
                        getGoodsList(1, edit_searchtext.getText().toString(),cat_id,model_id);
                        // The request is asynchronous, so at this point the list is still empty
                        // and the empty layout is shown until results arrive.
                        if(goodsList.size()<=0){
                            emptylayout.setVisibility(View.VISIBLE);
                            goodsGv.setEmptyView(emptylayout);
                        }
                        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Returning true marks the action as handled even when the fast-click check
                    // skipped the search.
                    flag = true;
                }
                return flag;
            }
        });

        //进行搜索
        search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsList.clear();
                adapter.notifyDataSetChanged();
                if (goodsList.size() <=0 && !Utils.isFastClick()) {
                    tag = 1;
                    getGoodsList(1, edit_searchtext.getText().toString(), cat_id,model_id);
                    if (goodsList.size() <= 0) {
                        emptylayout.setVisibility(View.VISIBLE);
                        goodsGv.setEmptyView(emptylayout);
                    }
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(edit_searchtext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        // Clearing the category chip sends cat_id "0", sets first_cat_title to "0" and empties
        // kind_name, then reloads page 1 with the current keyword and model.
        kind_name_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                kind_name_tv.setVisibility(View.GONE);
                goodsList.clear();
                cat_id = "0";
                first_cat_title = "0";
                kind_name="";
                getGoodsList(1, edit_searchtext.getText().toString(), cat_id,model_id);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Passes the current filters into the category picker through the incoming extras, under
     * request code 0, which onActivityResult checks.
     */
    private void gotoSelected() {
        Intent intent = new Intent(this, GoodsClassificationToActivity.class);
        Bundle bundle = this.getIntent().getExtras();
        bundle.putString("userid", userid);
        bundle.putString("company_id",userid);
        bundle.putString("first_cat_title",first_cat_title);//商品分类标题
        bundle.putString("cat_id",cat_id);        //商品分类ID
        bundle.putString("name",kind_name);
        Log.e("==传去的", "" + kind_name);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }


    /**
     * Handles only request code 0 with result code 0; the picker's values are read from a Bundle
     * extra named "bundle" under the RESULT_* keys.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 接受GoodsClassificationToActivity返回的值
        if (requestCode == 0	&& resultCode == 0) {
            Bundle bundle = data.getBundleExtra("bundle");
            cat_id = bundle.getString("RESULT_CAT_ID");//商品分类ID
            kind_name = bundle.getString("RESULT_CAT_NAME");
            Log.e("==挑转来的", "" + kind_name);
            first_cat_title = bundle.getString("RESULT_TITLE_TAG");  //商品分类标题

            // The chip text is refreshed from the returned name whether or not a category id came
            // back.
            if(!"".equals(kind_name)&&kind_name!=null){
                kind_name_tv.setText(kind_name+" ×");
                kind_name_tv.setVisibility(View.VISIBLE);
            }else{
                kind_name_tv.setVisibility(View.GONE);
            }
            // The list is reloaded from page 1 only when a non-empty category id was returned;
            // otherwise the current items stay.
            if(cat_id!=null&&!"".equals(cat_id)){
                Log.e("----传来的cat_id", cat_id);
                goodsList.clear();
                tag = 1;
                getGoodsList(1, edit_searchtext.getText().toString(), cat_id,model_id);
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * The cat_id and model_id parameters shadow the fields, so the query uses the arguments; this
     * is how the brand-bar click can send "" while the field becomes "0". Offline, page is stepped
     * back, e.g. a scroll to page 3 leaves page at 2, and no request is sent.
     */
    private void getGoodsList(int page, String keyword,String cat_id,String model_id) {
        this.page = page;

        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            if (this.page > 1) this.page--;
            Toast.makeText(this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
        } else {
            if (tag == 1) {
                // 进度条
                SuccinctProgress.showSuccinctProgress(this, "商品列表获取中...", 2, true, true);
            }
            // Fixed page size of 10 and store_wholesale "2"; string concatenation turns a null
            // cat_id or keyword into "null", while model_id is passed as is.
            String url = "https://api.shop.example/api/goods/list";
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
            params.addQueryStringParameter("userid", userid);

            Log.d("test", "user" + userid);

            params.addQueryStringParameter("page", "" + page);
            params.addQueryStringParameter("pagesize", "10");
            params.addQueryStringParameter("store_wholesale", "2");
            params.addQueryStringParameter("cat_id", "" +cat_id);
            Log.e("------准备使用的cat_id", "" + cat_id);
            params.addQueryStringParameter("keyword", "" + keyword);
            params.addQueryStringParameter("model_id", model_id);
            // 网络请求
            HttpUtils http = new HttpUtils();
            // Timeout in milliseconds, i.e. 50 seconds.
            http.configTimeout(50000);
            http.send(HttpRequest.HttpMethod.GET,
                    url,
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            SuccinctProgress.dismiss();
                            if (CarCompanyStoreToActivity.this.page > 1) {
                                CarCompanyStoreToActivity.this.page--;
                            }
                            toast("您的网络可能有问题， 无法连接网络");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            SuccinctProgress.dismiss();
                            Log.e("-------goods_list", response.result);
                            pullJson(response.result);
                        }
                    });
        }
    }

    /**
     * Appends rather than replaces, which paging relies on and which is why fresh queries clear
     * the list first. Items are read only when AppUtils.interceptedStr(code) equals "00"; other
     * codes leave the list unchanged. A missing code, message, data or lists key throws
     * JSONException, which is printed, and the empty-layout check is then skipped.
     */
    private void pullJson(String result) {
        JSONObject jsonObject;
        String state ;
        try {
            jsonObject = new JSONObject(result);
            state = jsonObject.getString("code");
            Log.e("---------商品列表code", state);
            String mess = jsonObject.getString("message");
            Log.e("-----------商品列表message", mess);
            if ("00".equals(AppUtils.interceptedStr(state))) {
                JSONObject data =  jsonObject.getJSONObject("data");
                JSONArray jsonArray	=data.getJSONArray("lists");
                // optInt gives 0 if total is missing.
                total = data.optInt("total");
                Log.e("-----jsonarray", jsonArray.toString());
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
                Log.e("--------list",""+ goodsList.size());
                adapter.notifyDataSetChanged();

            }
            // Runs for success and non-success codes alike, so an empty result or a rejected
            // request both show the empty layout.
            if(this.goodsList.size() <= 0){
                emptylayout.setVisibility(View.VISIBLE);
            }
            Log.e("--------list2", "" + goodsList.size());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * When scrolling comes to rest with the last row visible, either reports that there is nothing
     * more or loads the next page. With total 23 and page size 10, pages 1 and 2 give 20 items, so
     * page 3 loads (23 items) and the next stop shows the toast.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            scrollFlag = true;
        } else {
            scrollFlag = false;
        }
        if (isLastRow && scrollState== OnScrollListener.SCROLL_STATE_IDLE) {
            if(goodsList.size()==total){
                toast("暂无更多商品");
            }else{
                tag = 1;
                // The field is incremented before the request; getGoodsList stores the same value
                // and steps it back if the request fails.
                page++;
                getGoodsList(page, edit_searchtext.getText().toString(), cat_id,model_id);
                Log.d("test", "page" + page);
                Log.e("==keyword", edit_searchtext.getText().toString());
                // Cleared so another idle event does not load again until onScroll reports the
                // last row anew.
                isLastRow = false;
            }

        }

    }

    /**
     * The last row counts as visible when first plus visible equals total, e.g. 14 + 6 == 20; the
     * totalItemCount > 0 check keeps an empty grid (0 + 0 == 0) from counting.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if ((firstVisibleItem + visibleItemCount  == totalItemCount)
                && totalItemCount > 0) {
            isLastRow = true;
        } else {
            isLastRow = false;
        }

    }

    /**
     * One Toast is reused and its text replaced, so quick messages update the same toast instead
     * of queueing new ones.
     */
    public void toast(String str) {
        if(mToast == null) {
            mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(str);
        mToast.show();
    }

    /**
     * Sends the category title as "cat_title", the key GoodsClassificationActivity is given here
     * and by the back layout, unlike the "first_cat_title" key used for the other screens.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, GoodsClassificationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userid", userid);
        bundle.putString("cat_id", cat_id);
        bundle.putString("cat_title", first_cat_title);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }
}
