/* Stand-in for ShareSDK (cn.sharesdk), not served by any registry: a share target. share() accepts the
 * parameters and does nothing remote; isClientValid() tells whether the target's app is installed. */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;

    private final String name;
    private final String clientPackage;
    private PlatformActionListener listener;

    Platform(String name, String clientPackage) {
        this.name = name;
        this.clientPackage = clientPackage;
    }

    public String getName() {
        return name;
    }

    public boolean isClientValid() {
        Context context = ShareSDK.context();
        if (context == null) return false;
        try {
            context.getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Empty here, so no content is sent and the listener is never called; ShareSDK's share sends
     * the content and reports the result to the listener.
     */
    public void share(ShareParams params) {
        // Not rebuilt: nothing is sent and no callback is made.
    }

    public static class ShareParams {
        private int shareType;
        private String title;
        private String titleUrl;
        private String text;
        private String imageUrl;
        private String url;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
