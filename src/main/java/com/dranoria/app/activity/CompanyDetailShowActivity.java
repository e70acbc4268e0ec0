/*
 * Shows one company's details. The userid from the launching intent drives a token-authenticated
 * GET whose JSON pullJson writes into the text, badge, image-slider and WebView widgets, and also
 * into fields that the share, call and map buttons read later. Those fields stay null until a
 * successful response arrives. While the activity is visible, a single-thread scheduler bumps
 * currentItem every two seconds and posts to mHandleras, which turns the pager on the main thread.
 * Swiping updates the same currentItem through onPageSelected.
 */
package com.dranoria.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.dranoria.app.R;
import com.dranoria.app.adapter.MyViewPagerAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.CompanyImage;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.MyViewPager;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acting as the pager's own page listener lets a manual swipe set the point from which the
 * automatic slideshow continues.
 */
public class CompanyDetailShowActivity extends Activity implements ViewPager.OnPageChangeListener {
    private RelativeLayout backlayout;
    private RelativeLayout shareLayout;
    private TextView company_tv;
    private TextView company_tvs;
    private ImageView levelIv;
    private ImageView renzhengIv;
    private ImageView creditIv;
    private TextView already_renzheng;
    private TextView category_tv;
    private TextView adress_tv;
    private TextView phonenum_tv;
    private WebView enContent;
    private MyViewPager goodsImageVp;
    private RelativeLayout takePhone;
    private RelativeLayout takeLocation;
    private Bundle bundle;

    private MyViewPagerAdapter adapter;

    private String userid;
    private BitmapUtils bitmapUtils;
    /**
     * These are only assigned in pullJson, so they stay null until a response with code "00" has
     * been parsed.
     */
    private String phone, company, distance;
    private View parent;
    private ImageView service_iv;
    private int currentItem; // 当前页面
    /**
     * Holds the slider's image views in response order. Its size is also the modulus ViewPageTask
     * uses to wrap the page index.
     */
    private List<ImageView> listA = new ArrayList<ImageView>();
    private String h5_url;
    private String address;
    private ScheduledExecutorService scheduledExecutorService;
    private BitmapUtils bUtils;

    /**
     * The handler is built with the activity on the main thread, so messages sent from the
     * scheduler thread are handled there, where touching the pager is allowed.
     */
    private Handler mHandleras = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The message carries no data; the page comes from currentItem, which ViewPageTask has
            // just advanced.
            goodsImageVp.setCurrentItem(currentItem);

        }

    };

    private Toast mToast;

    /**
     * Filled in the same loop as listA, so the i-th view and the i-th entry describe the same
     * image.
     */
    private List<CompanyImage> sliderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_company_detail_show);
        ShareSDK.initSDK(this);
        // The launching intent must carry extras, since the bundle is dereferenced without a null
        // check.
        bundle = getIntent().getExtras();
        userid = bundle.getString("userid");
        bitmapUtils = new BitmapUtils(this);
        initViews();
    }


    private void initViews() {
        backlayout = (RelativeLayout) super.findViewById(R.id.backlayout);
        backlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        shareLayout = (RelativeLayout) super.findViewById(R.id.shareLayout);
        company_tv = (TextView) super.findViewById(R.id.company_tv);
        levelIv = (ImageView) super.findViewById(R.id.levelIv);
        renzhengIv = (ImageView) super.findViewById(R.id.renzhengIv);
        creditIv = (ImageView) super.findViewById(R.id.creditIv);
        already_renzheng = (TextView) super.findViewById(R.id.already_renzheng);
        company_tvs = (TextView) super.findViewById(R.id.company_tvs);
        category_tv = (TextView) super.findViewById(R.id.category_tv);
        adress_tv = (TextView) super.findViewById(R.id.adress_tv);
        phonenum_tv = (TextView) super.findViewById(R.id.phonenum_tv);
        service_iv = (ImageView) super.findViewById(R.id.service_iv);
        enContent = (WebView) super.findViewById(R.id.enContent);
        goodsImageVp = (MyViewPager) super.findViewById(R.id.goodsImageVp);
        takePhone = (RelativeLayout) super.findViewById(R.id.takePhone);
        takeLocation = (RelativeLayout) super.findViewById(R.id.takeLocation);
        // Every view lookup above has to come first, because pullJson writes straight into these
        // widgets when the response returns.
        getEnDetail();

        shareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WindowManager windowManager = getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                int w = display.getWidth();
                int h = display.getHeight();
                // The screenshot is taken before the share sheet opens. h5_url is still null if
                // the details have not loaded.
                AppUtils.ScreenShot(w, h, CompanyDetailShowActivity.this);
                AppUtils.showShare(CompanyDetailShowActivity.this, "", h5_url);
            }
        });


        service_iv.setOnClickListener(new View.OnClickListener() {
            // 服务

            @Override
            public void onClick(View v) {
                // The user info is checked for null before reading its login flag. Only "Y" counts
                // as logged in, and anything else sends the user to the login screen.
                if (AppUtils.getUserInfo(CompanyDetailShowActivity.this) != null && AppUtils.getUserInfo(CompanyDetailShowActivity.this).getIs_Login().equals("Y")) {
                    Intent in = new Intent(CompanyDetailShowActivity.this, PayActivity.class);
                    Bundle bun = new Bundle();
                    bun.putString("user_id", userid);
                    bun.putString("user_type", "2");
                    in.putExtras(bun);
                    startActivity(in);

                } else {
                    Intent intent = new Intent(CompanyDetailShowActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

            }
        });


        takePhone.setOnClickListener(new View.OnClickListener() {
            // 打电话

            @Override
            public void onClick(View v) {

                // phone is only assigned after a successful response, so tapping before the data
                // loads does nothing.
                if (phone != null && !phone.equals("")) {
                    // With matches(), the whole string must be digits. For example, "01012345"
                    // dials, while "010-12345" or "+8610..." gets the wrong-number toast.
                    Pattern pattern = Pattern.compile("[0-9]*");
                    Matcher matcher = pattern.matcher(phone);
                    if (matcher.matches()) {
                        // ACTION_CALL places the call without showing the dialer, which needs the
                        // CALL_PHONE permission.
                        Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        startActivity(intent1);

                    } else {
                        Toast.makeText(CompanyDetailShowActivity.this, "电话号码不正确", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(CompanyDetailShowActivity.this, "电话号码未填写", Toast.LENGTH_SHORT).show();

                }
            }
        });

        takeLocation.setOnClickListener(new View.OnClickListener() {
            // 打地图

            @Override
            public void onClick(View v) {
                // Tapping before the data loads passes null title, address and distance to the map
                // screen.
                Intent map = new Intent(CompanyDetailShowActivity.this, CarCompanyLocationActivity.class);
                // This local bundle shadows the field holding the launch extras.
                Bundle bundle = new Bundle();
                bundle.putString("title", company);
                bundle.putString("address", address);
                bundle.putString("userid", userid);
                bundle.putString("distance", distance);
                map.putExtras(bundle);
                startActivity(map);
            }
        });
    }


    private void getEnDetail() {
        // When offline, only a toast is shown: no spinner and no retry.
        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast.makeText(this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();

        } else {

            // The spinner is dismissed in both callbacks below, so it never outlives the request.
            SuccinctProgress.showSuccinctProgress(CompanyDetailShowActivity.this, "服务店详情加载中...", 1, true, true);
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(CompanyDetailShowActivity.this));
            params.addQueryStringParameter("userid", userid);

            HttpUtils http = new HttpUtils();
            // The timeout is in milliseconds, so 50000 allows 50 seconds.
            http.configTimeout(50000);
            http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/company/info", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    SuccinctProgress.dismiss();
                    toast("您的网络可能有问题， 无法连接网络");
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    SuccinctProgress.dismiss();
                    pullJson(arg0.result);

                }
            });
        }
    }

    /**
     * getString, getJSONObject and getJSONArray throw if a key is missing, and the catch at the
     * end then leaves the screen partly filled. optString returns "" for absent keys, so the
     * values read with it are never null.
     */
    private void pullJson(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");
            // Success is the string "00" after interceptedStr. Any other code shows the server's
            // message, and nothing is displayed.
            if ("00".equals(AppUtils.interceptedStr(code))) {//返回正确

                JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                JSONObject object = jsonObject1.getJSONObject("company");

                company = object.optString("company");
                company_tv.setText(company);
                company_tvs.setText(company);
                String create_status = object.optString("credit_status");
                // Only an exact "0" hides the credit badge, so a missing credit_status ("") still
                // shows it.
                if ("0".equals(create_status)) {//未
                    creditIv.setVisibility(View.GONE);
                } else {
                    creditIv.setVisibility(View.VISIBLE);
                }
                String cat_id_title = object.optString("cat_id_title");
                category_tv.setText(cat_id_title);
                String content = object.optString("content");
                address = object.optString("address");
                adress_tv.setText(address);

                phone = object.optString("mobile");
                String telephone = object.optString("telephone");
                Log.e("mobile", phone);
                Log.e("telephone", telephone);
                // The landline is preferred for display, but the call button always dials the
                // mobile number stored in phone.
                if (telephone != null && !telephone.equals("")) {
                    phonenum_tv.setText(telephone);
                } else {
                    phonenum_tv.setText(phone);
                }
                String validate = object.optString("is_validate");
                // Verification badges appear only for exactly "Y". Anything else, including a
                // missing key, hides both.
                if ("Y".equals(validate)) {
                    already_renzheng.setVisibility(View.VISIBLE);
                    renzhengIv.setVisibility(View.VISIBLE);

                } else {
                    renzhengIv.setVisibility(View.GONE);
                    already_renzheng.setVisibility(View.GONE);
                }
                distance = object.optString("distance");
                h5_url = object.optString("h5_url");
                JSONObject userjson = jsonObject1.getJSONObject("user");
                String group_title = userjson.optString("group_title");
                // A group title matching none of these branches leaves levelIv with whatever image
                // the layout gives it.
                if (group_title.equals("金钻会员")) {
                    levelIv.setImageResource(R.drawable.jinzuannew);
                } else if (group_title.equals("钻石会员")) {
                    levelIv.setImageResource(R.drawable.zuanshinew);
                } else if (group_title.equals("企业会员") || group_title.equals("普通会员")) {
                    levelIv.setImageResource(R.drawable.putongnew);
                } else if (group_title.equals("高级会员")) {
                    levelIv.setImageResource(R.drawable.gaojinew);
                }

                sliderList = new ArrayList<>();

                JSONArray jsonArray = jsonObject1.getJSONArray("images");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    CompanyImage image = new CompanyImage();
                    image.setImage_alt(json.optString("image_alt"));
                    image.setImage_id(json.optString("image_id"));
                    image.setImage_src(json.optString("image_src"));
                    image.setIs_cover(json.optString("is_cover"));

                    ImageView imageView = new ImageView(CompanyDetailShowActivity.this);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    imageView.setLayoutParams(layoutParams);
                    // The loop index is copied into a final local so the anonymous listener can
                    // capture it. It tells the viewer which image was tapped.
                    final int index = i;
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The sources are joined with a trailing space. For example, two
                            // images give "a.jpg b.jpg ", and the viewer receives this string plus
                            // the tapped position.
                            StringBuffer sb = new StringBuffer();
                            for (CompanyImage one : sliderList) {
                                sb.append(one.getImage_src()).append(" ");
                            }
                            Intent in = new Intent(CompanyDetailShowActivity.this, ImageViewPager.class);
                            in.putExtra("data", sb.toString());
                            in.putExtra("index", index);
                            startActivity(in);
                        }
                    });

                    bitmapUtils.display(imageView, json.optString("image_src"));

                    listA.add(imageView);

                    sliderList.add(image);
                }

                // The adapter is created only after the loop, so it starts with every image view
                // already in listA.
                adapter = new MyViewPagerAdapter(CompanyDetailShowActivity.this, listA);
                goodsImageVp.setAdapter(adapter);
                // Registering here means swipes update currentItem once the slider has content.
                goodsImageVp.setOnPageChangeListener(this);
                adapter.notifyDataSetChanged();


                enContent.setVisibility(View.VISIBLE);

                // The equals check is safe because optString never returns null. An empty intro
                // shows a fixed placeholder text instead.
                if (content.equals("")) {
                    enContent.getSettings().setDefaultTextEncodingName("UTF-8");
                    //将内容放入webview
                    enContent.loadDataWithBaseURL("", "暂无企业介绍", "text/html", "utf-8", "");
                    enContent.setWebViewClient(new WebviewClient());
                } else {
                    // The style block is appended after the company HTML rather than before it. It
                    // caps images at 320px wide with proportional height and stretches tables to
                    // full width.
                    String content1 = content + "<head><style>img{border:0;margin:0;padding:0;max-width:320px !important; height:auto;}table{width:100% !important;}</style></head>";
                    enContent.getSettings().setDefaultTextEncodingName("UTF-8");
                    //将内容放入webview
                    enContent.loadDataWithBaseURL("", content1, "text/html", "utf-8", "");
                    enContent.setWebViewClient(new WebviewClient());
                }
            } else {
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // The next automatic tick moves on from the page the user chose rather than from the old
        // index.
        currentItem = position;
    }

    //自定义Toast
    @SuppressLint("ShowToast")
    public void toast(String message) {
        // One Toast is created lazily and reused, so a new message replaces the text on screen
        // instead of queueing another toast.
        if (mToast == null) {
            mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(message);
        mToast.show();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A fresh executor is needed on every start because onStop shuts the previous one down and
        // clears it. The first switch fires after 2 s, then 2 s after each run finishes.
        scheduledExecutorService = Executors
                .newSingleThreadScheduledExecutor();
        // 当Activity显示出来后，每两秒钟切换一次图片显示
        scheduledExecutorService.scheduleWithFixedDelay(
                new ViewPageTask(), 2, 2, TimeUnit.SECONDS);
    }

    @Override
    public void onStop() {
        // 当Activity不可见的时候停止切换
        super.onStop();
        // The null check makes a repeated stop harmless, and clearing the field lets onStart build
        // a new scheduler.
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
    }

    /**
     * 页面切换任务
     */
    private class ViewPageTask implements Runnable {

        @Override
        public void run() {
            // 图片尚未加载时跳过，避免除零异常终止定时任务
            if (listA.isEmpty()) {
                return;
            }
            // The index wraps around. With three images, page 2 becomes (2 + 1) % 3 = 0, back to
            // the first.
            currentItem = (currentItem + 1) % listA.size();
            // This thread belongs to the executor, so the page change itself is handed to the
            // main-thread handler.
            mHandleras.sendEmptyMessage(0);
        }

    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent and emptied before destroy() is called on it.
        if (enContent != null) {
            ViewGroup parent = (ViewGroup) enContent.getParent();
            if (parent != null) {
                parent.removeView(enContent);
            }
            enContent.removeAllViews();
            enContent.destroy();
        }

        // Pending slide messages are discarded so the handler cannot turn the pager after the
        // activity is gone.
        mHandleras.removeCallbacksAndMessages(null);

        super.onDestroy();


    }

    /**
     * Every link tapped in the intro is loaded inside the same WebView. Returning true tells the
     * WebView the client has handled the URL itself.
     */
    class WebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;

        }


    }

}
