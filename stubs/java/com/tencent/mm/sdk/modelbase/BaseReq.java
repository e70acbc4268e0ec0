/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), not served by any registry: base of requests sent to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** Command type of the request (1 = sign-in, 5 = pay). */
    public abstract int getType();
}
