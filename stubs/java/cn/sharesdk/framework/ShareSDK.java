/* Stand-in for ShareSDK (cn.sharesdk), not served by any registry: keeps the context and hands out local
 * platforms; nothing is shared remotely. */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public final class ShareSDK {

    private static Context appContext;

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        if (context == null) return;
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /** Wechat.NAME, WechatMoments.NAME or QQ.NAME; null for any other name. */
    public static Platform getPlatform(String name) {
        // Only these three names give a platform here; ShareSDK knows many more targets.
        if (Wechat.NAME.equals(name) || WechatMoments.NAME.equals(name)) {
            return new Platform(name, "com.tencent.mm");
        }
        if (QQ.NAME.equals(name)) {
            return new Platform(name, "com.tencent.mobileqq");
        }
        return null;
    }

    static Context context() {
        return appContext;
    }
}
