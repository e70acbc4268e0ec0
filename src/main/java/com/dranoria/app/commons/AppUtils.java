/*
 * Static helpers that keep small app settings in private SharedPreferences files, build one-key
 * share dialogs, save a capture of the window as a PNG and reformat date strings. Each getter and
 * setter pair opens the same named preferences file and key, so a value written by a setter is
 * what the matching getter returns. When nothing was written, the getters fall back to null, true
 * or false. Setters use commit, so the write reaches storage before they return. ScreenShot writes
 * the image file that the text-and-url showShare and doShare attach, so a capture must run first
 * for an image to be shared.
 */
package com.dranoria.app.commons;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;

import com.dranoria.app.R;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.sharesdk.onekeyshare.OnekeyShare;
import com.dranoria.app.utils.SerializableUtil;
import com.umeng.common.message.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class AppUtils {

    /**
     * Reads the token saved by setAccessToken from the sp_accesstoken file, and returns null until
     * one has been stored.
     */
    public static String getAccessToken(Context context) {
        final String sharedName = "sp_accesstoken";
        SharedPreferences user = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        String auth = "accesstoken";
        String value = user.getString(auth, null);
        return value;
    }

    /**
     * Stores under the same file and key that getAccessToken reads; passing null removes the
     * entry, because putString with null acts as a remove.
     */
    public static void setAccessToken(Context context, String accessName) {
        final String sharedName = "sp_accesstoken";
        SharedPreferences user = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_user = user.edit();
        String auth = "accesstoken";
        editor_user.putString(auth, accessName);
        editor_user.commit();
    }

    /**
     * Pairs with setUploadToken through the upload_accesstoken file, and returns null when nothing
     * is stored.
     */
    public static String getUploadToken(Context context) {
        final String sharedName = "upload_accesstoken";
        SharedPreferences user = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        String auth = "uploadtoken";
        String value = user.getString(auth, null);
        return value;
    }

    public static void setUploadToken(Context context, String accessName) {
        final String sharedName = "upload_accesstoken";
        SharedPreferences user = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_user = user.edit();
        String auth = "uploadtoken";
        editor_user.putString(auth, accessName);
        editor_user.commit();
    }

    /**
     * Returns the address stored by setAddress, or null; the + "" lets a null value be logged as
     * the text null instead of failing.
     */
    public static String getAddress(Context context) {
        final String sharedName = "sp_address";
        SharedPreferences user = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        String auth = "address";
        String value = user.getString(auth, null);
        Log.d("address", value + "");
        return value;
    }

    public static void setAddress(Context context, String accessName) {
        final String sharedName = "sp_address";
        SharedPreferences user = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_user = user.edit();
        String auth = "address";
        editor_user.putString(auth, accessName);
        Log.d("address", accessName + "");
        editor_user.commit();
    }

    /**
     * Generic string write into any named private preferences file; read it back with
     * getSharedPreferences using the same file name and key.
     */
    public static void setSharedPreferences(Context context, String SharedPreferencesName, String key, String value) {
        SharedPreferences user = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_user = user.edit();
        editor_user.putString(key, value);
        editor_user.commit();
    }

    public static void setBooleanSharedPreferences(Context context, String SharedPreferencesName, String key, boolean value) {
        SharedPreferences user = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_user = user.edit();
        editor_user.putBoolean(key, value);
        editor_user.commit();
    }

    /**
     * Defaults to true when the key is absent, so a flag that was never written reads as set; use
     * the four-argument overload for another default.
     */
    public static boolean getBooleanSharedPreferences(Context context, String SharedPreferencesName, String key) {
        SharedPreferences user = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
        boolean value = user.getBoolean(key, true);
        Log.d(key, value + "");
        return value;
    }

    /**
     * Same as the three-argument version, but the caller chooses the value returned for a missing
     * key.
     */
    public static boolean getBooleanSharedPreferences(Context context, String SharedPreferencesName, String key,boolean defauleValue) {
        SharedPreferences user = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
        boolean value = user.getBoolean(key, defauleValue);
        Log.d(key, value + "");
        return value;
    }

    /**
     * Returns null when the key was never written to that file.
     */
    public static String getSharedPreferences(Context context, String SharedPreferencesName, String key) {
        SharedPreferences user = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
        String value = user.getString(key, null);
        Log.d(key, value + "");
        return value;
    }

    /**
     * Turns the whole UserInfoView into one string with SerializableUtil.obj2Str and stores it
     * under a single key; if that throws, the error is printed and nothing is committed.
     */
    public static void setUserInfo(Context context, UserInfoView userInfo) {
        try {
            final String sharedName = "sp_userinfo";
            SharedPreferences user = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor_user = user.edit();
            String auth = "userinfo";
            String s = SerializableUtil.obj2Str(userInfo);
            editor_user.putString(auth, s);
            editor_user.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null when nothing is stored, and also when str2Obj fails or yields another type,
     * since the failing cast is caught as well.
     */
    public static UserInfoView getUserInfo(Context context) {
        UserInfoView userinfo = null;
        try {
            final String sharedName = "sp_userinfo";
            SharedPreferences user = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
            String auth = "userinfo";
            String userStr = user.getString(auth, null);
            if (userStr != null) {
                userinfo = (UserInfoView) SerializableUtil.str2Obj(userStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userinfo;

    }

    /**
     * Empties the whole sp_userinfo file, so getUserInfo returns null afterwards until setUserInfo
     * runs again.
     */
    public static void editUserInfoClear(Context context) {
        final String sharedName = "sp_userinfo";
        SharedPreferences user = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        user.edit().clear().commit();
    }

    /**
     * Reads the flag written by setOwnerMessage from the is_remember file; it is false until set.
     */
    public static boolean getOwnerMessage(Context context) {
        final String sharedName = "is_remember";
        SharedPreferences owner = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        String auth = "";
        Boolean value = owner.getBoolean(auth, false);
        return value;
    }

    public static void setOwnerMessage(Context context, boolean bool) {
        final String sharedName = "is_remember";
        SharedPreferences owner = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_user = owner.edit();
        String auth = "";
        Boolean is_remember = bool;
        editor_user.putBoolean(auth, is_remember);
        editor_user.commit();
    }

    /**
     * Clears every entry of the named file in one commit.
     */
    public static void clearSharedPreferences(Context context, String SharedPreferencesName, String key) {
        SharedPreferences car_owner = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = car_owner.edit();
        editor.clear();
        editor.commit();

    }

    /**
     * Returns the last two characters, so "abcd" gives "cd"; str must be non-null and at least two
     * characters long, or substring throws.
     */
    public static String interceptedStr(String str) {
        return str.substring(str.length() - 2);

    }

    /**
     * ShareSDK is initialized before OnekeyShare is built. Title, text, comment, site name and
     * three identical links are then filled in before the share UI opens.
     */
    public static void showShare(Context context) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(context.getString(R.string.share));
        oks.setTitleUrl("http://www.carapp.example/mobile/index.php?do=extend&view=app&op=download");
        oks.setText("我发现一款很有意思的APP");
        oks.setUrl("http://www.carapp.example/mobile/index.php?do=extend&view=app&op=download");
        oks.setComment("我是测试评论文本");
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://www.carapp.example/mobile/index.php?do=extend&view=app&op=download");
        oks.show(context);
    }

    /**
     * Uses the caller's url for the title link, the link and the site link. The image is the fixed
     * AndyDemo/ScreenImage/Screen_1.png path that ScreenShot writes under the external storage
     * directory, so ScreenShot should run first or that image may be missing.
     */
    public static void showShare(Context context, String text, String url) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        android.util.Log.d("test", text + url);
        oks.setTitle("汽车有事有汽车的事先上示例车网！有车就有示例服务！立即下载APP");//分享标题
        oks.setTitleUrl(url);
        oks.setText(" ");//  分享内容
        oks.setImagePath("/sdcard/AndyDemo/ScreenImage/Screen_1.png");
        //（由于是使用截图并保存至指定路径，因此路径为/sdcard/AndyDemo/ScreenImage/Screen_1.png。）
        oks.setUrl(url);
        oks.setComment(" ");
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.show(context);
    }

    /**
     * Same layout as the url version of showShare, but with one fixed link for all three link
     * fields and the same screenshot image path.
     */
    public static void doShare(Context context) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle("汽车有事有汽车的事先上示例车网！有车就有示例服务！立即下载APP");//分享标题
        oks.setTitleUrl("http://www.carapp.example/m/home");
        oks.setText(" ");//  分享内容
        oks.setImagePath("/sdcard/AndyDemo/ScreenImage/Screen_1.png");
        //（由于是使用截图并保存至指定路径，因此路径为/sdcard/AndyDemo/ScreenImage/Screen_1.png。）
        oks.setUrl("http://www.carapp.example/m/home");
        oks.setComment("我是测试评论文本");
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://www.carapp.example/m/home");
        oks.show(context);

    }

    /**
     * Captures the activity's decor view through its drawing cache and saves it as a PNG at
     * getSDCardPath()/AndyDemo/ScreenImage/Screen_1.png. Each call replaces the previous capture,
     * and errors are printed, not thrown.
     */
    public static void ScreenShot(int w, int h, Activity activity) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        View decorview = activity.getWindow().getDecorView();
        //打开图像缓存
        decorview.setDrawingCacheEnabled(true);
        // getDrawingCache only builds the bitmap while the cache is enabled, which the call just
        // above ensures.
        bmp = decorview.getDrawingCache();
        BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);
        String SavePath = AppUtils.getSDCardPath() + "/AndyDemo/ScreenImage";
        try {
            // 判断文件夹存在来否,不存在就新建一个
            File path = new File(SavePath);
            File file = new File(SavePath + "/Screen_1.png");
            // mkdirs also creates any missing parent folders, so the whole AndyDemo/ScreenImage
            // chain exists before the file is created.
            if (!path.exists()) {
                path.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = null;
            fos = new FileOutputStream(file);
            if (null != fos) {
                // PNG is lossless, so the quality value 90 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                android.util.Log.e("----截图成功", "截屏文件已保存至SDCard" + "/AndyDemo/ScreenImage/" + "下");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the external storage root only while its state is MEDIA_MOUNTED.
     */
    public static String getSDCardPath() {
        File sdcardDir = null;
        //判断SDCard是否存在
        boolean sdcardExist =
                Environment.getExternalStorageState().equals
                        (Environment.MEDIA_MOUNTED);
        if (sdcardExist) {
            //获取扩展存储设备的文件目录
            sdcardDir = Environment.getExternalStorageDirectory();
        }
        return sdcardDir.toString();
    }
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and returns epoch milliseconds, which
     * toChineseDateTime and toChineseDate format again.
     */
    private static long formatDate(String dateStr) {

        java.util.Date d = null;
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//小写的mm表示的是分钟
            d = Date(sf.parse(dateStr));
        } catch (Exception e) {
        }
        return d.getTime();
    }

    /**
     * Wraps a java.util.Date as a java.sql.Date that holds the same millisecond value.
     */
    private static Date Date(java.util.Date date) {
        Date dateTime = new Date(date.getTime());
        return dateTime;
    }

    /**
     * Parses with formatDate and formats again in the same default time zone, so the clock time is
     * kept: "2020-03-05 14:07:09" becomes "2020年03月05日 14:07:09".
     */
    public static String toChineseDateTime(String times) {

        Date date = new Date(formatDate(times));
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        String formatl = format.format(date);
        return formatl;

    }

    /**
     * Same input rule as toChineseDateTime, but drops the time: "2020-03-05 14:07:09" becomes
     * "2020年03月05日".
     */
    public static String toChineseDate(String times) {

        Date date = new Date(formatDate(times));
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        String formatl = format.format(date);
        return formatl;

    }

    /**
     * True until setIsNotFirst stores false in the sp_first file, since the default for a missing
     * key is true.
     */
    public static Boolean isFirst(Context context) {
        final String name = "sp_first";
        SharedPreferences first = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String auth = "FIRST";
        Boolean user_first = first.getBoolean(auth, true);
        return user_first;
    }

    /**
     * Stores ret as given, so passing true returns isFirst to its first-run state.
     */
    public static void setIsNotFirst(Context context, boolean ret) {
        final String name = "sp_first";
        SharedPreferences first = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_user = first.edit();
        String auth = "FIRST";
        boolean user_first = ret;
        editor_user.putBoolean(auth, user_first);
        editor_user.commit();

    }
    /**
     * Same true-by-default pattern as isFirst, but on the separate sp_csh file, which
     * setIsinitFirst writes.
     */
    public static Boolean initFirst(Context context) {
        final String name = "sp_csh";
        SharedPreferences first = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String auth = "CHUSHIHUA";
        Boolean user_first = first.getBoolean(auth, true);
        return user_first;
    }

    public static void setIsinitFirst(Context context, boolean ret) {
        final String name = "sp_csh";
        SharedPreferences first = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_user = first.edit();
        String auth = "CHUSHIHUA";
        boolean user_first = ret;
        editor_user.putBoolean(auth, user_first);
        editor_user.commit();

    }


    /**
     * True-by-default flag in sp_xunfeifirst; it turns false once setIsNotxunfeiFirst stores
     * false.
     */
    public static Boolean isxunfeiFirst(Context context) {
        final String name = "sp_xunfeifirst";
        SharedPreferences xunfeifirst = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String auth = "XUNFEIFIRST";
        Boolean user_first = xunfeifirst.getBoolean(auth, true);
        return user_first;
    }

    public static void setIsNotxunfeiFirst(Context context, boolean ret) {
        final String name = "sp_xunfeifirst";
        SharedPreferences first = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_user = first.edit();
        String auth = "XUNFEIFIRST";
        boolean user_first = ret;
        editor_user.putBoolean(auth, user_first);
        editor_user.commit();

    }

    /**
     * Returns true until setFristOpenSplash stores false, because a missing SPLASH key defaults to
     * true.
     */
    public static boolean first_open_splash(Context context) {
        final String sharedName = "sp_splash";
        SharedPreferences splash_setting = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        String auth = "SPLASH";
        Boolean splash = splash_setting.getBoolean(auth, true);
        return splash;
    }

    /**
     * Writes the flag that first_open_splash reads, so both must keep the same file and key names.
     */
    public static void setFristOpenSplash(Context context, boolean ret) {
        final String sharedName = "sp_splash";
        SharedPreferences splash_setting = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_splash = splash_setting.edit();
        String auth = "SPLASH";
        boolean splash = ret;
        editor_splash.putBoolean(auth, splash);
        editor_splash.commit();
    }
}
