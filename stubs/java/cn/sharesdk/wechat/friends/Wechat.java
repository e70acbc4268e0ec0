/* Stand-in for ShareSDK (cn.sharesdk), not served by any registry: the WeChat friends share target's name and parameters. */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public final class Wechat {

    public static final String NAME = "Wechat";

    private Wechat() {
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
