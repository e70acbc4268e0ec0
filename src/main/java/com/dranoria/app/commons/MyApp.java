package com.dranoria.app.commons;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.dranoria.app.R;
import com.dranoria.app.activity.HomeMainActivity;
import com.dranoria.app.activity.ShowMessageActivity;
import com.dranoria.app.db.DBManager;
import com.dranoria.app.entity.MessageInfo;
import com.dranoria.app.entity.UserInfoView;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApp extends Application {

    /**
     * Created in a field initializer, so it runs before onCreate, with the Application itself
     * passed as the context.
     */
    public final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    public boolean isFirst = true;

    private PushAgent mPushAgent;
    private DBManager dbm;
    public String address = "";
    /**
     * Action of the broadcast sent by both the register and the unregister callbacks below. The
     * intent carries no extras, so a receiver cannot tell which event fired or what the
     * registration id is.
     */
    public static final String CALLBACK_RECEIVER_ACTION = "callback_receiver_action";
    // 绝大数情况会使用BitmapUtils
    public static BitmapUtils haveCacheBitmapUtils;
    public static BitmapUtils haveNoCacheBitmapUtils;
    /**
     * Held in static fields so the callbacks stay reachable for other code after onCreate sets
     * them on the push agent.
     */
    public static IUmengRegisterCallback mRegisterCallback;
    public static IUmengUnregisterCallback mUnregisterCallback;
    public String tag;

    /**
     * Returns the value set in onCreate unless something calls setTag later.
     */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Application.onCreate runs once in every process of the app, not only the main one.
     * Everything below therefore repeats in each process except the RongIM step, which is guarded.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        Log.d("test", "oncreate");
        super.onCreate();
        // Set before any other start-up work, so any later read sees "xunfu" unless it is
        // reassigned.
        setTag("xunfu");

        // Native libraries are loaded before the SDKs that depend on them are initialised. A
        // missing or mismatched .so throws UnsatisfiedLinkError here and ends process start-up, so
        // keep this block ahead of SDKInitializer and RongIM.
        System.loadLibrary("cocklogic");
        System.loadLibrary("bspatch");
        System.loadLibrary("umeng_opustool");
        System.loadLibrary("BaiduMapSDK_v3_5_0_31");
        System.loadLibrary("locSDK5");
        //在使用 SDK 各组件之前初始化 context 信息, 传入 ApplicationContext
        SDKInitializer.initialize(getApplicationContext());

        // 融云SDK初始化
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) || "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
            // RongIM is initialised only in the app's main process (its name equals the package
            // name) or in the "io.rong.push" process. getCurProcessName can return null; "equals"
            // then yields false and the init is skipped.
            Log.d("test", "chushihua");
            RongIM.init(this);
        }
        //加载图片UILLoader
        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
        // Memory cache 2 * 1024 * 1024 = 2,097,152 bytes. Disk cache 50 * 1024 * 1024 = 52,428,800
        // bytes, capped at 100 files. Decoded images are bounded to 480x800 before caching. Five
        // loader threads run two steps below normal priority.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null) // default = device screen dimensions
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2) // default
                .tasksProcessingOrder(QueueProcessingType.FIFO) // default
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13) // default
                .diskCache(new UnlimitedDiscCache(cacheDir)) // default
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(getApplicationContext())) // default
                .imageDecoder(new BaseImageDecoder(true)) // default
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build();
        // The loader must be initialised before any screen calls
        // ImageLoader.getInstance().displayImage, or the library refuses to load images.
        ImageLoader.getInstance().init(config);
        // 记录当前处于前台的Activity
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Keeps the most recently resumed Activity. The callbacks never clear it on pause
                // or destroy, so it can point at an Activity that is no longer on screen. The
                // "autolife" push branch reads it.
                Config.currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }
        });

        // Created before the push handlers are installed, because getNotification and the click
        // handlers use dbm from the SDK's threads.
        dbm = new DBManager(getApplicationContext());
        // Defaults are written only when no value is stored, so a city the user has already chosen
        // is kept. "166" and "济南" are a matching id and name pair, and they are set separately.
        String cityId = AppUtils.getSharedPreferences(getApplicationContext(), "sp_city", "city_id");
        if (cityId == null) {
            AppUtils.setSharedPreferences(getApplicationContext(), "sp_city", "city_id", "166");
        }
        String cityName = AppUtils.getSharedPreferences(getApplicationContext(), "sp_city", "city_name");
        if (cityName == null) {
            AppUtils.setSharedPreferences(getApplicationContext(), "sp_city", "city_name", "济南");
        }
        // 绝大多数需要设置缓存的界面都使用的是同一个
        haveCacheBitmapUtils = new BitmapUtils(getApplicationContext());
        // 不使用内存缓存
        haveNoCacheBitmapUtils = new BitmapUtils(getApplicationContext());
        // Two instances differ only in the memory cache. Screens that must always show fresh
        // bitmaps use haveNoCacheBitmapUtils.
        haveCacheBitmapUtils.configMemoryCacheEnabled(true);
        haveNoCacheBitmapUtils.configMemoryCacheEnabled(false);
        // ------------友盟------------
        AnalyticsConfig.setChannel("UMENG");
        // Turns off the SDK's automatic Activity duration tracking, so page statistics come only
        // from whatever the screens report themselves.
        MobclickAgent.openActivityDurationTrack(false);
        //获取消息推送代理示例
        mPushAgent = PushAgent.getInstance(this);
        // Debug mode is left on for push, and writeDebugLogs above does the same for images, so
        // both log verbosely in every build.
        mPushAgent.setDebugMode(true);
        //消息处理的方法：自定义消息和自定义通知栏样式
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // The SDK may call this off the main thread. Toast needs a Looper thread, so the
                // work is posted to the main looper. The click is tracked before the toast is
                // shown.
                new Handler(getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        // 对自定义消息的处理方式，点击或者忽略
                        UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                        Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                    }
                });
            }

            /**
             * 自定义通知栏样式的回调方法
             * */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Stores the pushed message in the local database and then builds the
                // notification. When extra is null nothing is stored, but a notification is still
                // returned.
                Map<String, String> map = msg.extra;
                if (map != null) {
                    String type = map.get("type");
                    Log.e("test", "type=" + type);
                    String mTicker = "";
                    String mTitle = "";
                    String mText = "";
                    MessageInfo msgInfo = new MessageInfo();

                    UserInfoView userInfo = AppUtils.getUserInfo(context);
                    // 判断本地数据库表格
                    boolean isExist_new = AppUtils.getBooleanSharedPreferences(context, "sp_db", "db_message_new", false);
                    // The whole extra map is serialised and saved as the message's extra field, so
                    // click handling can read the same keys later.
                    JSONObject jsonObject = new JSONObject(map);
                    Log.e("test", "jsp" + jsonObject.toString());
                    // The string type is replaced by a numeric code that is saved as the message
                    // type: announce 1, order 2, grab 3, notice 5, mall 6, notice_help 7,
                    // notice_mall_order 8, notice_order_complaint 9, notice_xunpay_order 10.
                    // "message", "autolife" and unknown types store nothing.
                    switch (type) {
                        case "announce":
                            type = "1";
                            mTicker = msg.ticker;
                            mTitle = msg.title;
                            mText = msg.text;
                            String unread = "Y";
                            msgInfo.setmTicker(mTicker);
                            msgInfo.setmTitle(mTitle);
                            msgInfo.setmText(mText);
                            msgInfo.setUnread(unread);
                            msgInfo.setType(Integer.parseInt(type));
                            if (userInfo != null) {
                                msgInfo.setUserId(userInfo.getUser_id());
                            }
                            // Every stored type goes to xd_message_new (flag db_message_new), where
                            // the message lists read it.
                            if (!isExist_new) {
                                dbm.updataMessageData_new();
                                AppUtils.setBooleanSharedPreferences(context, "sp_db",
                                        "db_message_new", true);
                            }
                            msgInfo.setExtra(jsonObject.toString());
                            Log.d("test", "jspn" + jsonObject.toString());
                            dbm.addMessage_new(msgInfo);
                            break;
                        case "order":
                            type = "2";
                            mTicker = msg.ticker;
                            mTitle = msg.title;
                            mText = msg.text;
                            unread = "Y";

                            msgInfo.setmTicker(mTicker);
                            msgInfo.setmTitle(mTitle);
                            msgInfo.setmText(mText);
                            msgInfo.setUnread(unread);
                            msgInfo.setType(Integer.parseInt(type));
                            if (userInfo != null) {
                                msgInfo.setUserId(userInfo.getUser_id());
                            }
                            if (!isExist_new) {
                                dbm.updataMessageData_new();
                                AppUtils.setBooleanSharedPreferences(context, "sp_db",
                                        "db_message_new", true);
                            }
                            msgInfo.setExtra(jsonObject.toString());
                            Log.d("zly", "not=" + jsonObject.toString());
                            dbm.addMessage_new(msgInfo);
                            break;
                        case "grab":
                            type = "3";
                            mTicker = msg.ticker;
                            mTitle = msg.title;
                            mText = msg.text;
                            unread = "Y";
                            msgInfo.setmTicker(mTicker);
                            msgInfo.setmTitle(mTitle);
                            msgInfo.setmText(mText);
                            msgInfo.setUnread(unread);
                            msgInfo.setType(Integer.parseInt(type));
                            if (userInfo != null) {
                                msgInfo.setUserId(userInfo.getUser_id());
                            }
                            if (!isExist_new) {
                                dbm.updataMessageData_new();
                                AppUtils.setBooleanSharedPreferences(context, "sp_db",
                                        "db_message_new", true);
                            }
                            msgInfo.setExtra(jsonObject.toString());
                            dbm.addMessage_new(msgInfo);
                            break;
                        case "message":
                            break;
                        case "autolife":
                            // This branch only raises the owner-message flag. The click handlers
                            // clear it again when this type is opened.
                            AppUtils.setOwnerMessage(context, true);
                            Activity currentActivity = Config.currentActivity;
                            if (currentActivity instanceof HomeMainActivity) {
                                HomeMainActivity homeMainActivity = (HomeMainActivity) currentActivity;
                            }
                            break;
                        case "mall":
                            type = "6";
                            mTicker = msg.ticker;
                            mTitle = msg.title;
                            mText = msg.text;
                            // Unlike the other stored types, "mall" never sets an unread value, so
                            // its row keeps whatever default MessageInfo or the table gives it.
                            msgInfo.setmTicker(mTicker);
                            msgInfo.setmTitle(mTitle);
                            msgInfo.setmText(mText);
                            msgInfo.setType(Integer.parseInt(type));
                            if (userInfo != null) {
                                msgInfo.setUserId(userInfo.getUser_id());
                            }
                            if (!isExist_new) {
                                dbm.updataMessageData_new();
                                AppUtils.setBooleanSharedPreferences(context, "sp_db",
                                        "db_message_new", true);
                            }
                            msgInfo.setExtra(jsonObject.toString());
                            dbm.addMessage_new(msgInfo);
                            break;
                        case "notice":
                            type = "5";
                            mTicker = msg.ticker;
                            mTitle = msg.title;
                            mText = msg.text;
                            unread = "Y";
                            msgInfo.setmTicker(mTicker);
                            msgInfo.setmTitle(mTitle);
                            msgInfo.setmText(mText);
                            msgInfo.setUnread(unread);
                            msgInfo.setType(Integer.parseInt(type));
                            if (userInfo != null) {
                                msgInfo.setUserId(userInfo.getUser_id());
                            }
                            if (!isExist_new) {
                                dbm.updataMessageData_new();
                                AppUtils.setBooleanSharedPreferences(context, "sp_db",
                                        "db_message_new", true);
                            }
                            Log.d("test", "ss" + msgInfo.getOrderno());
                            msgInfo.setExtra(jsonObject.toString());
                            dbm.addMessage_new(msgInfo);
                            break;
                        // 帮忙
                        case "notice_help":
                            type = "7";
                            mTicker = msg.ticker;
                            mTitle = msg.title;
                            mText = msg.text;
                            // Unread markers differ by group: types 1-6 use "Y", notice_help
                            // uses "Y_H", and the order-related types 8-10 use "Y_O". Keep
                            // them in step with whatever dbm counts and clears.
                            unread = "Y_H";
                            msgInfo.setmTicker(mTicker);
                            msgInfo.setmTitle(mTitle);
                            msgInfo.setmText(mText);
                            msgInfo.setUnread(unread);
                            msgInfo.setType(Integer.parseInt(type));
                            if (userInfo != null) {
                                msgInfo.setUserId(userInfo.getUser_id());
                            }
                            // db_message_new
                            if (!isExist_new) {
                                dbm.updataMessageData_new();
                                Log.e("test", " DBupdata == 添加到新的数据库表");
                                AppUtils.setBooleanSharedPreferences(context, "sp_db", "db_message_new", true);
                            }
                            msgInfo.setExtra(jsonObject.toString());
                            Log.e("test", " help == " + jsonObject.toString());
                            dbm.addMessage_new(msgInfo);
                            // 返回未读消息总数
                            dbm.getUnread();
                            Log.e("test ==dbm", dbm.getUnread() + "");
                            break;
                        // 商城
                        case "notice_mall_order":
                            type = "8";
                            mTicker = msg.ticker;
                            mTitle = msg.title;
                            mText = msg.text;
                            unread = "Y_O";
                            msgInfo.setmTicker(mTicker);
                            msgInfo.setmTitle(mTitle);
                            msgInfo.setmText(mText);
                            msgInfo.setUnread(unread);
                            msgInfo.setType(Integer.parseInt(type));
                            if (userInfo != null) {
                                msgInfo.setUserId(userInfo.getUser_id());
                            }
                            // db_message_new
                            if (!isExist_new) {
                                dbm.updataMessageData_new();
                                Log.e("test", " DBupdata == 添加到新的数据库表");
                                AppUtils.setBooleanSharedPreferences(context, "sp_db", "db_message_new", true);
                            }
                            msgInfo.setExtra(jsonObject.toString());
                            Log.e("test", "goods == " + jsonObject.toString());
                            dbm.addMessage_new(msgInfo);
                            // 返回未读消息总数
                            dbm.getUnread();
                            Log.e("test ==dbm", dbm.getUnread() + "");
                            break;
                        case "notice_xunpay_order":
                            type = "10";
                            mTicker = msg.ticker;
                            mTitle = msg.title;
                            mText = msg.text;
                            unread = "Y_O";
                            msgInfo.setmTicker(mTicker);
                            msgInfo.setmTitle(mTitle);
                            msgInfo.setmText(mText);
                            msgInfo.setUnread(unread);
                            msgInfo.setType(Integer.parseInt(type));
                            if (userInfo != null) {
                                msgInfo.setUserId(userInfo.getUser_id());
                            }
                            // db_message_new
                            if (!isExist_new) {
                                dbm.updataMessageData_new();
                                Log.e("test", " DBupdata == 添加到新的数据库表");
                                AppUtils.setBooleanSharedPreferences(context, "sp_db", "db_message_new", true);
                            }
                            msgInfo.setExtra(jsonObject.toString());
                            Log.e("test", "XunPay == " + jsonObject.toString());
                            dbm.addMessage_new(msgInfo);
                            // 返回未读消息总数
                            dbm.getUnread();
                            Log.e("test ==dbm", dbm.getUnread() + "");
                            break;
                        case "notice_order_complaint":
                            type = "9";
                            mTicker = msg.ticker;
                            mTitle = msg.title;
                            mText = msg.text;
                            unread = "Y_O";
                            msgInfo.setmTicker(mTicker);
                            msgInfo.setmTitle(mTitle);
                            msgInfo.setmText(mText);
                            msgInfo.setUnread(unread);
                            msgInfo.setType(Integer.parseInt(type));
                            if (userInfo != null) {
                                msgInfo.setUserId(userInfo.getUser_id());
                            }
                            // db_message_new
                            if (!isExist_new) {
                                dbm.updataMessageData_new();
                                Log.e("test", " DBupdata == 添加到新的数据库表");
                                AppUtils.setBooleanSharedPreferences(context, "sp_db", "db_message_new", true);
                            }
                            msgInfo.setExtra(jsonObject.toString());
                            Log.e("test", "complaint == " + jsonObject.toString());
                            dbm.addMessage_new(msgInfo);
                            // 返回未读消息总数
                            dbm.getUnread();
                            Log.e("test ==dbm", dbm.getUnread() + "");
                            break;
                    }
                }
                Notification mNotification;
                // builder_id 1 selects the custom layout R.layout.notification_view. Any other id
                // falls back to the SDK's default notification.
                switch (msg.builder_id) {
                    case 1:
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                                context);
                        RemoteViews myNotificationView = new RemoteViews(
                                context.getPackageName(),
                                R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title,
                                msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text,
                                msg.text);
                        myNotificationView.setImageViewBitmap(
                                R.id.notification_large_icon,
                                getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(
                                R.id.notification_small_icon,
                                getSmallIconId(context, msg));
                        builder.setContent(myNotificationView);
                        builder.setAutoCancel(true);
                        mNotification = builder.build();
                        // The RemoteViews is set on the built notification again in addition to
                        // builder.setContent.
                        mNotification.contentView = myNotificationView;
                        break;
                    default:
                        mNotification = super.getNotification(context, msg);
                        break;
                }
                return mNotification;

            }
        };
        mPushAgent.setMessageHandler(messageHandler);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                Log.e("test", "launchApp: = " + msg.extra);
                Map<String, String> map = msg.extra;
                if (map != null) {
                    String type = map.get("type");
                    Intent intent = new Intent(context, ShowMessageActivity.class);
                    Bundle data = new Bundle();
                    data.putString("type", type);
                    // Each type copies its own keys into the bundle. "type" is always included, so
                    // ShowMessageActivity can tell which keys to expect. mall, message and any
                    // unknown type carry only "type".
                    switch (type) {
                        case "announce":
                            data.putString("itemid", map.get("item_id"));
                            data.putString("linkurl", map.get("linkurl"));
                            Log.d("test", "2" + map.get("linkurl"));
                            break;
                        case "grab":
                            JSONObject object = null;
                            // Keys read through JSONObject.optString become "" when absent. Keys
                            // read with map.get become null. The grab bundle mixes both.
                            object = new JSONObject(msg.extra);
                            Log.d("test", "1" + object.toString());
                            String itemid = map.get("item_id");
                            String moduleid = map.get("module_id");
                            String price = object.optString("price");
                            String message = object.optString("message");
                            data.putString("itemid", itemid);
                            data.putString("moduleid", moduleid);
                            data.putString("price", price);
                            String userid = object.optString("company_userid");
                            data.putString("userid", userid);
                            Log.d("test", "p" + price);
                            data.putString("grab_id", object.optString("grab_id"));
                            Log.d("test", "mess" + message);
                            data.putString("message", message);
                            break;
                        case "notice":
                            itemid = map.get("item_id");
                            moduleid = map.get("module_id");
                            data.putString("itemid", itemid);
                            data.putString("moduleid", moduleid);
                            break;
                        case "autolife":
                            AppUtils.setOwnerMessage(context, false);
                            data.putString("title", msg.title);
                            data.putString("url", map.get("linkurl"));
                            data.putString("item_id", map.get("item_id"));
                            break;
                        case "order":
                            object = null;
                            object = new JSONObject(msg.extra);
                            // Here order_no comes from optString ("" if absent), while
                            // openActivity reads it with map.get (null if absent).
                            String order_no = object.optString("order_no");
                            data.putString("orderNo", order_no);
                            break;
                        case "mall":
                            break;
                        case "message":
                            break;
                        // 帮忙
                        case "notice_help":
                            String url_help = map.get("link_url");
                            Log.e("test", "url ======" + url_help);
                            data.putString("link_url", map.get("link_url"));
                            Log.e("test", "url = " + map.get("link_url"));
                            // update
                            dbm.updateUnread();
                            break;
                        // 商城
                        case "notice_mall_order":
                            String id = map.get("id");
                            Log.e("test", "id ======  " + id);
                            data.putString("id", map.get("id"));
                            String tags = map.get("tags");
                            data.putString("tags", map.get("tags"));
                            dbm.updateUnread();
                            break;
                        case "notice_xunpay_order":
                            order_no = map.get("order_no");
                            Log.e("test", "order_no ======  " + order_no);
                            data.putString("order_no", map.get("order_no"));
                            dbm.updateUnread();
                            break;
                        case "notice_order_complaint":
                            Log.e("test", "id_complaint ======= " + map.get("id"));
                            // For complaints, id and status come from the JSON copy of extra, so a
                            // missing key arrives as "" rather than null.
                            JSONObject complaint_object = new JSONObject(msg.extra);
                            Log.e("test", "complaint ======= " + complaint_object.toString());
                            String id_complaint = complaint_object.optString("id");
                            Log.e("test", "id_complaint ======= " + id_complaint);
                            String status_complaint = complaint_object.optString("status");
                            data.putString("id", id_complaint);
                            data.putString("status", status_complaint);
                            // update
                            dbm.updateUnread();
                            break;

                    }
                    intent.putExtras(data);
                    // Started from the Application context, which has no task of its own, so
                    // FLAG_ACTIVITY_NEW_TASK is required or startActivity throws.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                System.out.println("openUrl:" + msg);
                // Only logs and then lets the SDK open the URL as usual.
                super.openUrl(context, msg);
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                System.out.println("openActivity:" + msg);
                Log.d("test", "openActivity:" + msg.extra);
                JSONObject object = null;
                Map<String, String> map = msg.extra;
                if (map != null) {
                    String type = map.get("type");
                    Intent intent = new Intent(context, ShowMessageActivity.class);
                    Bundle data = new Bundle();
                    data.putString("type", type);
                    switch (type) {
                        case "autolife":
                            AppUtils.setOwnerMessage(context, false);
                            data.putString("title", msg.title);
                            // The payload key is "linkurl", but the bundle key is "url". For
                            // announce, the bundle key stays "linkurl".
                            data.putString("url", map.get("linkurl"));
                            data.putString("item_id", map.get("item_id"));
                            break;
                        case "announce":
                            data.putString("itemid", map.get("item_id"));
                            data.putString("linkurl", map.get("linkurl"));
                            Log.d("test", "3" + map.get("linkurl"));
                            break;
                        case "grab":
                            object = null;
                            object = new JSONObject(msg.extra);
                            Log.d("test", "1" + object.toString());
                            String itemid = map.get("item_id");
                            String moduleid = map.get("module_id");
                            System.out.println("id:" + itemid);
                            String price = object.optString("price");
                            String message = object.optString("message");
                            data.putString("grab_id", object.optString("grab_id"));
                            data.putString("itemid", itemid);
                            data.putString("moduleid", moduleid);
                            String userid = object.optString("company_userid");
                            data.putString("userid", userid);

                            data.putString("price", price);
                            Log.d("test", "p" + price);
                            Log.d("test", "mess" + message);
                            data.putString("message", message);
                            break;
                        case "notice":
                            String item_Id = map.get("item_id");
                            String module_Id = map.get("module_id");
                            data.putString("itemid", item_Id);
                            data.putString("moduleid", module_Id);
                            break;
                        case "order":
                            Log.d("test", "1or");
                            String orderNo = map.get("order_no");
                            data.putString("orderNo", orderNo);
                            break;
                        case "mall":
                            break;
                        case "message":
                            break;
                        // 帮忙
                        case "notice_help":
                            String url_help = map.get("link_url");
                            Log.e("test", "url ======" + url_help);
                            data.putString("link_url", map.get("link_url"));
                            Log.e("test", "url = " + map.get("link_url"));
                            break;
                        // 商城
                        case "notice_mall_order":
                            String id = map.get("id");
                            Log.e("test", "id ======  " + id);
                            // String来key 存储int
                            data.putString("id", map.get("id"));
                            String tags = map.get("tags");
                            Log.e("test", "tags =======  " + tags);
                            data.putString("tags", map.get("tags"));
                            break;
                        case "notice_xunpay_order":
                            break;
                        case "notice_order_complaint":
                            break;

                    }
                    intent.putExtras(data);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                System.out.println("dealWithCustomAction:" + msg);
                Log.e("test", "dealWithCustomAction:" + msg.extra);
                Map<String, String> map = msg.extra;
                // Read before the null check, so this runs even when extra is null. It is not used
                // in the shown branches.
                UserInfoView userInfo = AppUtils.getUserInfo(getApplicationContext());
                if (map != null) {
                    String type = map.get("type");
                    System.out.println(type + "=======type");
                    Log.e("test", "type  " + type);

                    String orderNo = "";
                    Intent intent = new Intent(context,
                            ShowMessageActivity.class);
                    Bundle data = new Bundle();
                    data.putString("type", type);
                    switch (type) {
                        // "help" is handled only in this handler. It takes "id" from the JSON copy
                        // of extra.
                        case "help":

                            JSONObject jsons = new JSONObject(msg.extra);
                            String ids = jsons.optString("id");
                            data.putString("id", ids);
                            System.out.println("id：" + ids);
                            break;
                        case "announce":

                            data.putString("itemid", map.get("item_id"));
                            data.putString("linkurl", map.get("linkurl"));
                            Log.d("test", "1" + map.get("linkurl"));
                            break;
                        case "grab":
                            JSONObject object = new JSONObject(msg.extra);
                            Log.d("test", "1" + object.toString());
                            String itemid = map.get("item_id");
                            String moduleid = map.get("module_id");
                            String price = object.optString("price");
                            String message = object.optString("message");
                            data.putString("itemid", itemid);
                            data.putString("moduleid", moduleid);
                            String userid = object.optString("company_userid");
                            data.putString("userid", userid);
                            data.putString("price", price);
                            data.putString("grab_id", object.optString("grab_id"));
                            data.putString("message", message);
                            break;
                        case "notice":
                            String item_Id = map.get("item_id");
                            String module_Id = map.get("module_id");
                            data.putString("itemid", item_Id);
                            data.putString("moduleid", module_Id);
                            break;
                        case "autolife":
                            AppUtils.setOwnerMessage(context, false);
                            data.putString("title", msg.title);
                            data.putString("url", map.get("linkurl"));
                            data.putString("item_id", map.get("item_id"));
                            break;
                        case "order":
                            JSONObject orderObject = new JSONObject(msg.extra);
                            orderNo = orderObject.optString("order_no");
                            data.putString("orderNo", orderNo);
                            System.out.println("订单编号：" + orderNo);
                            break;
                        case "mall":
                            break;
                        case "message":
                            break;
                        // 帮忙
                        case "notice_help":
                            // Here notice_help passes "id", whereas the other two handlers pass
                            // "link_url" for the same type.
                            String id = map.get("id");
                            Log.e("test", "id ======  " + id);
                            // String来key 存储int
                            data.putString("id", id);
                            break;
                        // 商城
                        case "notice_mall_order":
                            id = map.get("id");
                            Log.e("test", "id ======  " + id);
                            // String来key 存储int
                            data.putString("id", id);
                            break;
                        case "notice_xunpay_order":
                            break;
                        case "notice_order_complaint":
                            break;

                    }
                    intent.putExtras(data);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        //设备注册的回调
        mRegisterCallback = new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String registrationId) {
                // Both callbacks send the same bare broadcast, so a listener can only know that
                // registration state changed.
                Intent intent = new Intent(CALLBACK_RECEIVER_ACTION);
                sendBroadcast(intent);
            }
        };
        mPushAgent.setRegisterCallback(mRegisterCallback);

        mUnregisterCallback = new IUmengUnregisterCallback() {

            @Override
            public void onUnregistered(String registrationId) {
                Intent intent = new Intent(CALLBACK_RECEIVER_ACTION);
                sendBroadcast(intent);
            }
        };
        mPushAgent.setUnregisterCallback(mUnregisterCallback);
    }

    /**
     * 获取当前进程名
     * */
    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // getRunningAppProcesses lists this app's processes. Only the entry whose pid equals myPid
        // is wanted.
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * 从这里退出
     *
     * @param context
     */
    public static void appExit(Context context) {
        // The context must be able to host a dialog, which normally means an Activity; an
        // Application context cannot show an AlertDialog.
        AlertDialog dlg = new AlertDialog.Builder(context).setTitle("确定退出程序？")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppManager.getAppManager().finishAllActivity();
                    }
                })
                .setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dlg.show();
    }

    /**
     * 微信支付：用服务端返回的预支付参数调起微信，记下out_trade_no和tag供WXPayEntryActivity使用
     */
    public void weixinPay(Context context, JSONObject data, String tag) throws JSONException {
        PayReq req = new PayReq();
        req.appId = data.getString("appid");
        req.partnerId = data.getString("partnerid");
        req.prepayId = data.getString("prepayid");
        req.packageValue = data.getString("package");
        req.nonceStr = data.getString("noncestr");
        req.timeStamp = data.getString("timestamp");
        req.sign = data.getString("sign");
        AppUtils.setSharedPreferences(context, Constants.SP_PAYINFO, Constants.OUT_TRADE_NO, data.getString("out_trade_no"));
        setTag(tag);
        msgApi.registerApp(Constants.APP_ID);
        msgApi.sendReq(req);
    }
}
