/* Stand-in for ShareSDK (cn.sharesdk), not served by any registry: the QQ share target's name and parameters. */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public final class QQ {

    public static final String NAME = "QQ";

    private QQ() {
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
