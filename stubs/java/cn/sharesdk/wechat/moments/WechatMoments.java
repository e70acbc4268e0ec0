/* Stand-in for ShareSDK (cn.sharesdk), not served by any registry: the WeChat Moments share target's name and parameters. */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public final class WechatMoments {

    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
