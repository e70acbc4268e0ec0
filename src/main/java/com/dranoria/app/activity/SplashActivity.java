/*
 * Shows the splash screen: it works out scale factors from a 720x1280 design size and starts push
 * messaging, then branches on a first-open flag. On first open it shows a three-page welcome
 * pager, and each way out of it calls initData. On later opens it calls initData at once, shows a
 * 3-second countdown on the skip label, and a 2-second Timer or a tap on skip opens
 * HomeMainActivity. initData sends a signed init request and stores the access and upload tokens,
 * then initDbData decides from the version code and a city-update flag whether requestData fetches
 * area data. pullJson saves the areas through DBManager, opens the home screen unless this
 * activity is finishing, and clears the first-open flag.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.ViewPagerApdater;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.MyApp;
import com.dranoria.app.db.DBManager;
import com.dranoria.app.entity.AreaInfo;
import com.dranoria.app.utils.ShalAndMd5;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪现页面，展示默认的开屏页面
 */
public class SplashActivity extends Activity {

    /**
     * Created and scheduled only on the later-open path, where it fires MyTimerTask once.
     */
    private Timer timer;
    private MyCountDownTimer myCountDownTimer;
    private TextView skip;
    private List<ImageView> mList;
    ViewPagerApdater adapter;
    private ViewPager welcomeviewPager;
    private FrameLayout jumpId;
    private TextView frist_tv_skip;
    private RelativeLayout frist_relLay, no_frist_relLay;
    /**
     * One pager page per drawable, so the last index here decides when the enter button replaces
     * the skip frame.
     */
    private int[] welcomImages = new int[]{
            R.drawable.welcome1,
            R.drawable.welcome2,
            R.drawable.welcome3
    };
    boolean retData = false;
    private Button rightGo;
    private String deviceid;
    private List<AreaInfo> list;
    private ProgressDialog dialog;
    private DBManager dbm;
    private final static String AREA_PATH = "/data/data/com.dranoria.app/files/area.json";

    private PushAgent mPushAgent;
    /**
     * Scale from the 720x1280 design to the screen; being static, it and the offsets keep the
     * values from the latest onCreate.
     */
    public static float RATIO;
    public static int OFFSET_LEFT = 0;
    public static int OFFSET_TOP = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏

        setContentView(R.layout.splash);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int screenWidth = displayMetrics.widthPixels;
        final int screenHeight = displayMetrics.heightPixels;

        // Example: 1080x2340 gives 1.5 and 1.828125, so RATIO is 1.828125 and OFFSET_LEFT =
        // round((1080 - 1316.25) / 2) = -118, a negative offset that centres the wider scaled
        // design.
        final float ratioWidth = screenWidth/720f;
        final float ratioHeight = screenHeight/1280f;
        RATIO = Math.max(ratioWidth,ratioHeight);
        // When both ratios are equal, as for 1080x1920, neither offset is assigned, so each keeps
        // its earlier value, 0 on a fresh process.
        if(ratioWidth != ratioHeight){
            if(RATIO == ratioWidth){
                OFFSET_LEFT = 0;
                OFFSET_TOP = Math.round((screenHeight-RATIO*1280)/2);
            }else{
                OFFSET_LEFT = Math.round((screenWidth-RATIO*720)/2);
                OFFSET_TOP = 0;
            }
        }

        // Kept for pullJson, which writes the parsed areas through it.
        dbm = new DBManager(getApplicationContext());
        // Push messaging is started before the layout branch, so both the first-open path and
        // later opens run it.
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        mPushAgent.enable(MyApp.mRegisterCallback);
        // 设置true开启加密
        AnalyticsConfig.enableEncrypt(true);

        frist_relLay = (RelativeLayout) this.findViewById(R.id.frist_relLay);
        no_frist_relLay = (RelativeLayout) this.findViewById(R.id.no_frist_relLay);
        // This flag is cleared only in pullJson after area data is saved, so the welcome pager
        // returns on each launch until an area sync succeeds.
        if (AppUtils.first_open_splash(SplashActivity.this)) {// 第一次开启闪现页面，执行以下
            ImplementFirstOpen();
        } else {// 非第一次开启闪现页面，执行以下
            // The init request starts at once and runs alongside the countdown, so the tokens and
            // area data may arrive after the timer has already left this screen.
            initData();
            ImplementNotFirstOpen();
        }
    }

    // 首次开启闪现页面执行
    private void ImplementFirstOpen() {
        frist_relLay.setVisibility(View.VISIBLE);
        no_frist_relLay.setVisibility(View.GONE);
        welcomeviewPager = (ViewPager) findViewById(R.id.welcomeviewPager);
        jumpId = (FrameLayout) findViewById(R.id.jumpId);
        frist_tv_skip = (TextView) findViewById(R.id.frist_tv_skip);
        initViewPager();
    }

    // 非首次开启闪现页面执行
    private void ImplementNotFirstOpen() {
        no_frist_relLay.setVisibility(View.VISIBLE);
        frist_relLay.setVisibility(View.GONE);
        skip = (TextView) findViewById(R.id.tv_skip);
        timer = new Timer();
        // Runs for 3000 ms with 1000 ms ticks, but the 2000 ms timer below normally leaves first,
        // so the label rarely reaches zero.
        myCountDownTimer = new MyCountDownTimer(3000, 1000);
        myCountDownTimer.start();
        // After 2 s MyTimerTask opens the home screen, unless a tap on skip or the area data has
        // opened it already.
        timer.schedule(new MyTimerTask(), 2000);

        // Skip opens the home screen without waiting for initData; pullJson checks isFinishing, so
        // a late area response does not start it a second time.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SplashActivity.this,
                        HomeMainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * This runs on the Timer's background thread rather than the UI thread. Unless this activity
     * is finishing already, it starts HomeMainActivity and finishes this activity from that thread.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Skip or pullJson may already have finished this activity; without this check, home
            // would be started twice.
            if (isFinishing()) {
                return;
            }
            Intent intent = new Intent(SplashActivity.this,
                    HomeMainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 2400 ms left shows 2 seconds.
            skip.setText("跳过(" + millisUntilFinished / 1000 + "秒)");
        }

        @Override
        public void onFinish() {
        }
    }

    @SuppressWarnings("deprecation")
    private void initViewPager() {
        welcomeviewPager = (ViewPager) findViewById(R.id.welcomeviewPager);
        mList = new ArrayList<ImageView>();
        rightGo = (Button) findViewById(R.id.rightGo);

        for (int i = 0; i < welcomImages.length; i++) {
            ImageView imageView = new ImageView(this);
            // Each page fills the pager, and the drawable is set as the background, so it
            // stretches to the view's size.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(lp);
            imageView.setBackgroundResource(welcomImages[i]);
            mList.add(imageView);
        }

        adapter = new ViewPagerApdater(mList);
        welcomeviewPager.setAdapter(adapter);

        welcomeviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three images, only index 2 hides the skip frame and shows the enter button;
                // scrolling back reverses this.
                if (position == mList.size() - 1) {
                    jumpId.setVisibility(View.GONE);
                    rightGo.setVisibility(View.VISIBLE);

                } else {
                    jumpId.setVisibility(View.VISIBLE);
                    rightGo.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Enter does not navigate itself: leaving happens only when pullJson gets area data, and
        // each tap sends another init request.
        rightGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
                Toast.makeText(SplashActivity.this, "请稍等...", Toast.LENGTH_LONG).show();
            }
        });

        // Same as the enter button, so skipping the pager still waits for init and area data.
        frist_tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
                Toast.makeText(SplashActivity.this, "请稍等...", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 请求初始化接口，获取token
     */
    private void initData() {
        // Builds GET query parameters: device id, time in Unix seconds, device type, an empty
        // crypt_key, app version and a sign over all of them.
        RequestParams params = new RequestParams();
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);

        PackageManager pm = getPackageManager();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // When the telephony id is null or empty, the Wi-Fi MAC address is used instead.
        deviceid = tm.getDeviceId();
        if (deviceid == null || deviceid.isEmpty()) {
            WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr != null) {
                deviceid = wifiMgr.getConnectionInfo().getMacAddress();
            }
        }
        Log.e("==deviceid", deviceid);
        params.addQueryStringParameter("device_id", deviceid);
        params.addQueryStringParameter("time", timestamp);
        Log.e("==timestamp", timestamp);
        params.addQueryStringParameter("device_type", "android");
        params.addQueryStringParameter("crypt_key", "");
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            params.addQueryStringParameter("app_version", packageInfo.versionName);
            System.out.print("  app_version=" + packageInfo.versionName);
            // The sign input lists the keys in alphabetical order, joined by commas, with the same
            // values as the query; if getPackageInfo throws, neither app_version nor sign is
            // added.
            String sign = "app_version=" + packageInfo.versionName + ",crypt_key=" + "" + ",device_id=" + deviceid + ",device_type=android,time="
                    + timestamp;
            params.addQueryStringParameter("sign", ShalAndMd5.encrpty(sign));
            Log.e("==sign", ShalAndMd5.encrpty(sign));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        System.out.println(
                "device_id=" + deviceid + "   time=" + Long.toString(System.currentTimeMillis() / 1000)
                        + "   device_type=" + "android" + "  app_version=");

        System.out.println(
                "设备号---" + deviceid);

        HttpUtils http = new HttpUtils();
        // A 50-second timeout; a zero cache expiry stops a stored GET response from being reused
        // on the next launch.
        http.configTimeout(50000);
        http.configDefaultHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, "https://api.app.example/api/init",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Failure only shows a toast; on later opens the timer still leaves, but
                        // the first-open pager stays until the user taps again.
                        Toast.makeText(SplashActivity.this, "网络有问题", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> result) {

                        System.out.println("请求init结果：---" + result.result);
                        try {
                            JSONObject jsonObject = new JSONObject(result.result);
                            // The code is passed through AppUtils.interceptedStr before it is
                            // compared with "00"; a missing code or message throws JSONException,
                            // which the catch below logs.
                            String code = jsonObject.getString("code");
                            code = AppUtils.interceptedStr(code);
                            System.out.print("状态---" + code);
                            String msg = jsonObject.getString("message");
                            if ("00".equals(code)) {
                                if (jsonObject.has("data")) {// 判断返回的数据是否含有data
                                    JSONObject dataObject = jsonObject
                                            .getJSONObject("data");
                                    // These reads return nothing used, but getString throws when
                                    // api_version or api_format is absent, so the tokens are then
                                    // not stored.
                                    dataObject.getString("api_version");
                                    dataObject.getString("api_format");
                                    String token = dataObject.getString("access_token");
                                    AppUtils.setAccessToken(getApplicationContext(), token);
                                    // optString gives an empty string when upload_token is
                                    // missing, so the stored upload token is replaced rather than
                                    // kept.
                                    String uploadToken = dataObject.optString("upload_token");
                                    AppUtils.setUploadToken(getApplicationContext(), uploadToken);
                                    // Runs only after the access token is saved, because
                                    // requestData sends it as a header.
                                    initDbData();
                                }
                            } else {
                                System.out.println("信息---" + msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initDbData() {
        // The key is per version code, so the first launch of each new version fetches areas
        // whatever the city flag says.
        boolean isVersion = AppUtils.getBooleanSharedPreferences(getApplicationContext(), "sp_app_update", getVersionKey(), false);
        if (!isVersion) {// 第一次启动存储地区信息
            // The version flag is set right after the request is sent, not on success, so a failed
            // fetch is retried for this version only when city_is_update is true.
            requestData();
            Log.e("==??", "11");
            // 第一次打开程序就设置为已更新
            AppUtils.setBooleanSharedPreferences(getApplicationContext(), "sp_app_update", getVersionKey(), true);
        } else {// 非第一次启动
            boolean isUpdate = AppUtils.getBooleanSharedPreferences(getApplicationContext(), "sp_city", "city_is_update");
            if (isUpdate) {// 需要更新，从网络加载并写入到数据库
                requestData();
                Log.e("==??", "33");
            }
            Log.e("==??", "22");
        }
    }

    /**
     * Fetches all areas with the saved access token in the X-ACCESS-TOKEN header; a failure is
     * only logged, so no navigation follows from it.
     */
    private void requestData() {
        Log.e("==area","获取地区  --");
        RequestParams params = new RequestParams();

        params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getApplicationContext()));
        HttpUtils httpUtil = new HttpUtils();
        httpUtil.send(HttpRequest.HttpMethod.GET,
                "https://api.app.example/api/area_data",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e("area","获取地址--https://api.app.example/api/area_data");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("==area2",responseInfo.result);
                        pullJson(responseInfo.result);
                    }
                });

    }

    /**
     * Parses with json-smart, not org.json; the data array's area_id and parent_id must come back
     * as Integer, or the casts throw ClassCastException.
     */
    private void pullJson(String result){
        Log.e("==area3","值"+result);

        //接收到连接之后的数据集合，并转条为json数据类型
        net.minidev.json.JSONObject jsonObject = (net.minidev.json.JSONObject) JSONValue.parse(result);
        //判断响应数据的状态码
        Log.e("==area4","值"+result);
        if("00".equals(AppUtils.interceptedStr((String)jsonObject.get("code")))){
            Log.e("==area5","值"+result);
            list = new ArrayList<AreaInfo>();
            //获取json数据中的区域信息
            net.minidev.json.JSONArray jsonArray = (net.minidev.json.JSONArray)jsonObject.get("data");
            Log.e("==area6","值"+result);
            for(int i=0; i<jsonArray.size(); i++){
                net.minidev.json.JSONObject json = (net.minidev.json.JSONObject)jsonArray.get(i);
                AreaInfo areaInfo = new AreaInfo();
                areaInfo.setAreaid((Integer)json.get("area_id"));
                areaInfo.setAreaName((String)json.get("area_title"));
                areaInfo.setParentid((Integer)json.get("parent_id"));
                list.add(areaInfo);
            }

            Log.e("==area7","值"+result);
            //将解析的数据压入本地数据库
            dbm.updataAreaData(list);
            Log.e("==area8","值"+result);
            // 返回到主界面
            AppUtils.setBooleanSharedPreferences(getApplicationContext(),"sp_city","city_is_update",false);
            Log.e("==area9","值"+result);
            // The timer or the skip tap may have opened home already; this check stops a second
            // start.
            if (!isFinishing()) {
                Intent intent = new Intent(SplashActivity.this,HomeMainActivity.class);
                startActivity(intent);
                finish();
            }
            //标记为非首次启动程序
            AppUtils.setFristOpenSplash(SplashActivity.this, false);
        }else{
            toast("连接服务器失败，请重试");
        }
    }

    private Toast mToast;
    private String mPendingToastText;
    /**
     * Reuses one Toast, so a new message replaces the text of the one shown rather than queuing
     * behind it.
     */
    public void toast(String text) {
        if (this != null) {
            if (mToast == null) {
                mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            mToast.setText(text);
            mToast.show();
        } else {// 执行此处说明Activity还未被初始化，需要延时执行
            mPendingToastText = text;
        }
    }

    //显示圆圈等待框
    public void showHttpLoading(String msg){
        // Creates the spinner dialog once and reuses it, updating only the message on each call.
        if(dialog == null){
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        dialog.setMessage(msg);
        dialog.show();
    }

    /**
     * Builds the preference key from the version code, for example versionCode 12 gives
     * "android12"; if the lookup fails it returns plain "android".
     */
    public String getVersionKey() {
        // 获取packagemanager的实例
        String versionName = "android";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            String version = "android" + packInfo.versionCode;
            versionName = version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
