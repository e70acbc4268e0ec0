/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), not served by any registry: creates the local IWXAPI
 * stand-in. WeChat pay is a billing service: the stand-in never answers "paid" unless a test sets it. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    /** errCode delivered to WXPayEntryActivity for a pay request; default -2 (user cancelled). */
    static volatile int payAnswer = -2;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalWXAPI(context, appId);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context, appId);
    }

    /** For tests only: the errCode the next pay answers carry (0 = paid). */
    public static void setPayAnswer(int errCode) {
        payAnswer = errCode;
    }
}
