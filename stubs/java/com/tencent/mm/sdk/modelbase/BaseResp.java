/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), not served by any registry: base of answers from WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** 0 = success, -2 = user cancelled, other negative values = failure. */
    public int errCode;

    /** Command type of the answer (5 = pay). */
    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }
}
