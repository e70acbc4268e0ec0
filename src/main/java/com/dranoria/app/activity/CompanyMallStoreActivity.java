/*
 * Shows a company's mall storefront: on creation it starts three independent GET requests, for the
 * company and user profile, the homepage ad images and the goods categories, each sending the
 * stored access token in the X-ACCESS-TOKEN header. Each response goes to its own pull method,
 * which fills views and, for the profile, sets the userid, company, logo and h5_url fields that
 * the search, category and share handlers read later. Those handlers open other activities with a
 * Bundle, or share a webpage to WeChat friends or Moments through ShareSDK. ShareSDK reports the
 * outcome through the PlatformActionListener methods, which post numbered messages to a Handler
 * that shows toasts.
 */
package com.dranoria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dranoria.app.R;
import com.dranoria.app.adapter.GoodsCategoryListAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.Category;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.MyGridView;
import com.dranoria.app.widget.SharePopupWin;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城 公司首页
 */
public class CompanyMallStoreActivity extends BaseActivity implements PlatformActionListener {
    /**
     * The order matters: the layout must be set before any findViewById, ShareSDK is initialised
     * before a share can be started, and bitmapUtils is created before initViews because the ad
     * request started there uses it in pullAdvJSON once the response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_company_mall_store);

        ShareSDK.initSDK(this);
        bitmapUtils = new BitmapUtils(this);
        initViews();
        initCategory();
    }

    private RelativeLayout backlayout;
    private EditText edit_searchtext;
    private RelativeLayout search;
    private RelativeLayout kind_rel;
    private TextView company_name_tv,already_renzheng;
    private ImageView levelIv, renzhengIv,creditIv;
    /**
     * userid, company, logo and h5_url stay null until pullJson parses a successful profile
     * response; the search, category and share handlers read them whenever they are clicked, so an
     * early click passes null values on.
     */
    private String userid,company,logo,h5_url;
    private RelativeLayout share_Relay;
    private RelativeLayout app_g1_Laylout, app_g2_Laylout;
    private ImageView iv_g_1;
    private ImageView iv_g_2;

    BitmapUtils bitmapUtils;
    private View lines;
    private SharePopupWin sharePopupWin;

    private void initViews() {
        backlayout = (RelativeLayout) findViewById(R.id.backlayout);
        backlayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 搜索框事件
        edit_searchtext = (EditText) findViewById(R.id.edit_searchtext);
        edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        edit_searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
        edit_searchtext.setSingleLine(true);
        // The same keyword, userid and cat_id "0" bundle is sent by the search button below, so
        // both routes open the search list the same way.
        edit_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // When Utils.isFastClick() reports true the action is ignored, so a repeated key
                // press within its window does not open a second search screen.
                if (!Utils.isFastClick()) {
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    Intent intent = new Intent(CompanyMallStoreActivity.this, CompanyMallSearchGoodsListActivity.class);
                    Bundle bundle = new Bundle();

                    bundle.putString("search", edit_searchtext.getText().toString());
                    Log.e("==传递关键字", edit_searchtext.getText().toString());

                    bundle.putString("userid", userid);
                    // Concatenating with an empty string lets the log print "null" instead of
                    // failing when the profile response has not arrived yet.
                    Log.e("==搜索传去的id", userid + "");

                    bundle.putString("cat_id", "0");

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                // Returning false leaves the editor action unconsumed, so the EditText's default
                // handling still runs after the search screen is started.
                return false;
            }
        });

        search = (RelativeLayout) findViewById(R.id.search);
        // Unlike the keyboard action, this click has no fast-click check, and it hides the
        // keyboard using the search field's window token rather than the focused view's.
        search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(edit_searchtext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Intent intent = new Intent(CompanyMallStoreActivity.this, CompanyMallSearchGoodsListActivity.class);
                Bundle bundle = new Bundle();

                bundle.putString("search", edit_searchtext.getText().toString());
                Log.e("==传递关键字", edit_searchtext.getText().toString());

                bundle.putString("userid", userid);
                Log.e("==搜索传去的id", userid + "");

                bundle.putString("cat_id", "0");

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        kind_rel = (RelativeLayout) findViewById(R.id.kind_rel);
        // Opens the classification screen from the top level: first_title_name is "homepage" and
        // cat_id is "0", the same cat_id the keyword search sends.
        kind_rel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompanyMallStoreActivity.this, CompanyMallGoodsClassificationActivity.class);
                Bundle bundle = new Bundle();

                bundle.putString("first_title_name", "homepage");
                bundle.putString("userid", userid);
                Log.e("==分类传去的id", userid + "");

                bundle.putString("cat_id", "0");

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        company_name_tv = (TextView) findViewById(R.id.company_name_tv);
        levelIv = (ImageView) findViewById(R.id.levelIv);
        renzhengIv = (ImageView) findViewById(R.id.renzhengIv);
        already_renzheng=(TextView) findViewById(R.id.already_renzheng);
        creditIv=(ImageView) findViewById(R.id.creditIv);
        share_Relay=(RelativeLayout) findViewById(R.id.share_Relay);

        // Called only after the header views are looked up, because pullJson writes to them when
        // the response arrives.
        requestData();


        iv_g_1 = (ImageView) findViewById(R.id.app_g1);
        iv_g_2 = (ImageView) findViewById(R.id.app_g2);
        app_g1_Laylout = (RelativeLayout) findViewById(R.id.app_g1_Laylout);
        app_g2_Laylout = (RelativeLayout) findViewById(R.id.app_g2_Laylout);
        lines = findViewById(R.id.lines);

        // Called after the ad image views, their layouts and the divider are looked up, since the
        // success callback uses all of them.
        requestAdvertise();


        share_Relay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each click; onClickListener, which it receives,
                // dismisses it after either share choice.
                sharePopupWin = new SharePopupWin(CompanyMallStoreActivity.this, onClickListener);
                sharePopupWin.showAtLocation((View) findViewById(R.id.parent_lin), Gravity.CENTER, 0, 0);
            }
        });



    }


    /**
     * Handles the two share buttons inside SharePopupWin. Both build a webpage share whose title
     * and text are the company name, with the logo as image and h5_url as link, all taken from the
     * last successful pullJson.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.wx_frends_share:

                    Wechat.ShareParams sp = new Wechat.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setTitle(company);
                    sp.setText(company);
                    sp.setImageUrl(logo);
                    Log.e("--shibai==logo", logo + "");
                    sp.setUrl(h5_url);

                    Platform friends = ShareSDK.getPlatform(Wechat.NAME);
                    // If the WeChat client is not valid, only a toast is shown and no share
                    // starts; the popup is dismissed in both branches.
                    if (friends.isClientValid()) {
                        friends.setPlatformActionListener(CompanyMallStoreActivity.this);
                        friends.share(sp);
                    } else {
                        toast("抱歉，您尚未安装微信");
                    }

                    sharePopupWin.dismiss();
                    break;

                case R.id.wx_quan_share:

                    WechatMoments.ShareParams spa = new WechatMoments.ShareParams();
                    spa.setShareType(Platform.SHARE_WEBPAGE);
                    spa.setTitle(company);
                    spa.setText(company);
                    spa.setImageUrl(logo);
                    Log.e("--shibai==logo", logo + "");
                    spa.setUrl(h5_url);

                    Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
                    if (moments.isClientValid()) {
                        moments.setPlatformActionListener(CompanyMallStoreActivity.this);
                        moments.share(spa);
                    } else {
                        toast("抱歉，您尚未安装微信");

                    }

                    sharePopupWin.dismiss();
                    break;

                default:
                    break;
            }

        }

    };
    /**
     * Created while the activity is constructed, so it runs on the main looper; the ShareSDK
     * callbacks post here and the toasts are shown from that thread. Messages 1 and 2 come from
     * onComplete for friends and Moments, 3 from onCancel, and 4 from onError with the error
     * message in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // 成功
                    Toast.makeText(getApplicationContext(), "微信分享成功", Toast.LENGTH_SHORT).show();
                }
                break;
                case 2: {
                    // 成功
                    Toast.makeText(getApplicationContext(), "朋友圈分享成功", Toast.LENGTH_SHORT).show();
                }
                break;
                case 3: {
                    // 取消
                    Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_SHORT).show();
                }
                break;
                case 4: {
                    // 失败
                    Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
                    // obj may hold a null message; concatenation logs it as "null".
                    Log.e("--shibai", msg.obj + "");
                }
                break;
            }
        }
    };


    /**
     * Loads the company and user profile that fills the header views and the shared fields. On
     * failure only a toast appears, the views keep their layout defaults and the fields stay null.
     */
    private void requestData() {
        RequestParams params = new RequestParams();
        params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
        HttpUtils http = new HttpUtils();
        // The timeout is given in milliseconds, so 50000 allows 50 seconds.
        http.configTimeout(50000);
        http.send(HttpRequest.HttpMethod.GET, "https://api.shopmall.example/api/company/my_info",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        toast("您的网络可能有问题， 无法连接网络");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        pullJson(response.result);
                    }
                });
    }


    // 分类列表
    private MyGridView gv_category;
    /**
     * pullListJson appends parsed categories to this list and then calls notifyDataSetChanged on
     * the adapter it was given, so the grid is filled in place.
     */
    private List<Category> categoryList;
    private GoodsCategoryListAdapter adapter;

    private void initCategory() {
        gv_category = (MyGridView) findViewById(R.id.gv_category);
        categoryList = new ArrayList<Category>();
        adapter = new GoodsCategoryListAdapter(this, categoryList);
        gv_category.setAdapter(adapter);
        getCategoryList();
        // position indexes categoryList directly, so the tapped cell's cat_title and cat_id are
        // passed on together with the userid.
        gv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CompanyMallStoreActivity.this, CompanyMallStoreGoodsListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("cat_title", categoryList.get(position).getCat_title());
                Log.e("cat_title==", categoryList.get(position).getCat_title().toString());
                bundle.putString("cat_id", categoryList.get(position).getCat_id());
                Log.e("cat_id==", categoryList.get(position).getCat_id().toString());
                bundle.putString("userid", userid);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * No request is made and no progress dialog appears when Utils.getNetState returns
     * Constants.NO_NETWORK. Otherwise the progress dialog is shown before sending and dismissed in
     * both callbacks, so it never stays open after the request ends.
     */
    private void getCategoryList() {
        int state = Utils.getNetState(CompanyMallStoreActivity.this);
        // 0 表示没有网络
        if (state == Constants.NO_NETWORK) {
            Toast.makeText(this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
        } else {
            SuccinctProgress.showSuccinctProgress(this, "正在获取分类列表···",
                    1, true, true);

            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
            params.addQueryStringParameter("parent_id", "0");

            HttpUtils http = new HttpUtils();
            http.configTimeout(50000);
            http.send(HttpRequest.HttpMethod.GET, "https://api.shopmall.example/api/goods/category",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException exception, String msg) {
                            SuccinctProgress.dismiss();
                            toast("您的网络可能有问题， 无法连接网络");

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            SuccinctProgress.dismiss();

                            // Called only once per screen, from initCategory through this method,
                            // which matters because pullListJson appends without clearing.
                            pullListJson(response.result);

                        }
                    });
        }
    }

    /**
     * Fetches the two homepage ad images. With no network only a toast appears and the ad layouts
     * keep their layout-defined visibility.
     */
    private void requestAdvertise() {

        int state = Utils.getNetState(CompanyMallStoreActivity.this);

        if (state == Constants.NO_NETWORK) {
            Toast.makeText(CompanyMallStoreActivity.this, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {

            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(CompanyMallStoreActivity.this));

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shopmall.example/api/homepage", requestParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String msg) {
                    Toast.makeText(CompanyMallStoreActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    Log.e("test==re", response.result);
                    pullAdvJSON(response.result);
                    // Both ad slots and the divider become visible after any successful HTTP
                    // response, whether or not pullAdvJSON found a success code or thumbnails.
                    app_g1_Laylout.setVisibility(View.VISIBLE);
                    app_g2_Laylout.setVisibility(View.VISIBLE);
                    lines.setVisibility(View.VISIBLE);
                }
            });
        }
    }


    /**
     * Required keys are read with getString or getJSONObject and throw JSONException when missing,
     * which is caught and printed, so the remaining view updates are skipped. If code is not "00"
     * after AppUtils.interceptedStr, the server's message is toasted and nothing else changes.
     */
    private void pullJson(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String state = json.getString("code");
            String message = json.getString("message");
            if ("00".equals(AppUtils.interceptedStr(state))) {
                JSONObject jsonObject = json.getJSONObject("data");
                JSONObject object = jsonObject.getJSONObject("company");

                JSONObject userjson = jsonObject.getJSONObject("user");

                // Fields are assigned in this order, so an exception part way keeps the earlier
                // ones: if user has no group_title, company is already set but h5_url, userid and
                // logo keep their previous values.
                company = object.getString("company");
                String create_status = object.optString("credit_status");
                String validate = object.getString("is_validate");
                String group_title = userjson.getString("group_title");
                h5_url = object.getString("h5_url");
                userid = userjson.optString("userid");
                logo = object.optString("logo");


                // Each known group_title selects a level drawable; two titles share gaojinew and
                // two share putongnew, and any other title leaves the image as it was.
                if (group_title.equals("金钻会员")) {

                    levelIv.setImageResource(R.drawable.gaojinew);
                } else if (group_title.equals("钻石会员")) {
                    levelIv.setImageResource(R.drawable.zuanshinew);

                } else if (group_title.equals("企业会员")) {

                    levelIv.setImageResource(R.drawable.putongnew);

                } else if (group_title.equals("普通会员")) {

                    levelIv.setImageResource(R.drawable.putongnew);
                } else if (group_title.equals("高级会员")) {
                    //高级会员为金牌
                    levelIv.setImageResource(R.drawable.gaojinew);
                }


                // Only the exact string "0" hides the credit icon; a missing credit_status gives
                // "" through optString, so the icon is shown.
                if ("0".equals(create_status)) {
                    creditIv.setVisibility(View.GONE);
                } else {
                    creditIv.setVisibility(View.VISIBLE);
                }

                // Only "Y" shows the verified label and icon; any other value hides both.
                if ("Y".equals(validate)) {
                    already_renzheng.setText("商家已认证");
                    renzhengIv.setVisibility(View.VISIBLE);

                } else {
                    already_renzheng.setVisibility(View.GONE);
                    renzhengIv.setVisibility(View.GONE);

                }

                company_name_tv.setText(company);

            } else {
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses opt methods throughout, so missing keys do not throw: a missing code yields "" and is
     * not treated as success. Each ad slot is handled on its own, so one missing app_p1 or empty
     * thumb does not stop app_p2 from loading.
     */
    private void pullAdvJSON(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString("code");
            jsonObject.optString("message");

            if ("00".equals(AppUtils.interceptedStr(code))) {
                JSONObject object = jsonObject.optJSONObject("data");

                JSONObject json = object.optJSONObject("app_p1");
                if (json != null) {
                    // An empty thumb skips display, leaving the slot's image as set by the layout.
                    if (json.optString("thumb") != null && !"".equals(json.optString("thumb"))) {
                        bitmapUtils.display(iv_g_1, json.optString("thumb"));
                    }
                }
                JSONObject json2 = object.optJSONObject("app_p2");
                if (json2 != null) {
                    if (json2.optString("thumb") != null && !"".equals(json2.optString("thumb"))) {
                        bitmapUtils.display(iv_g_2, json2.optString("thumb"));
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * These fields hold only the values of the last parsed category; each Category object gets its
     * own values through its setters.
     */
    private String cat_id_ca;
    private String cat_title, thumb, parent_id;

    /**
     * Each array entry becomes a Category appended to categoryList in array order, and the grid is
     * refreshed once after the loop. If, say, the third of five entries is not an object,
     * getJSONObject throws: the first two stay in the list but notifyDataSetChanged is not
     * reached.
     */
    private void pullListJson(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String state = json.getString("code");
            String message = json.getString("message");
            if ("00".equals(AppUtils.interceptedStr(state))) {

                JSONArray jsonArray = json.getJSONArray("data");
                Log.e("-----jsonarray", jsonArray.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject job = jsonArray.getJSONObject(i);
                    Category category = new Category();
                    cat_title = job.optString("cat_title");
                    category.setCat_title(cat_title);
                    cat_id_ca = job.optString("cat_id");
                    category.setCat_id(cat_id_ca);
                    thumb = job.optString("thumb");
                    category.setThumb(thumb);
                    parent_id = job.optString("parent_id");
                    category.setParent_id(parent_id);
                    categoryList.add(category);

                }
                adapter.notifyDataSetChanged();
            } else {
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the WeChat friends and Moments platforms post a message; completion from any other
     * platform shows nothing.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

        if (platform.getName().equals(Wechat.NAME)) {
            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(WechatMoments.NAME)) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * The stack trace is printed here and the throwable's message is posted as message 4 for the
     * toast and log.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = 4;
        msg.obj = throwable.getMessage();
        handler.sendMessage(msg);
    }

    /**
     * Any cancellation posts message 3, whichever platform it comes from.
     */
    @Override
    public void onCancel(Platform platform, int i) {

        handler.sendEmptyMessage(3);
    }
}
