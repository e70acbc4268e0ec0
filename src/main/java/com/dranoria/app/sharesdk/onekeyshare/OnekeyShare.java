package com.dranoria.app.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * One-tap share: collects the share content, lets the user pick WeChat friends, WeChat moments
 * or QQ, and hands the content to that ShareSDK platform as a web page.
 */
public class OnekeyShare {
	/**
	 * PLATFORMS and LABELS are parallel: dialog item i shares to PLATFORMS[i]. The not-installed
	 * message in share relies on index 2 being QQ.
	 */
	private static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, QQ.NAME};
	private static final String[] LABELS = {"微信好友", "微信朋友圈", "QQ"};

	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String imageUrl;

	// The platforms here have no client login to skip, so there is nothing to switch off.
	public void disableSSOWhenAuthorize() {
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

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	// Local image, comment and site are accepted like ShareSDK's own OnekeyShare, but the
	// platforms' share parameters here have no place for them.
	public void setImagePath(String imagePath) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	/**
	 * Content is read when an item is tapped, not when the dialog opens.
	 */
	public void show(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("分享到")
				.setItems(LABELS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(context, which);
					}
				})
				.show();
	}

	private void share(final Context context, int which) {
		ShareSDK.initSDK(context);
		Platform platform = ShareSDK.getPlatform(PLATFORMS[which]);
		// If the client app is not installed, nothing is shared and no listener is set.
		if (!platform.isClientValid()) {
			// Index 2 is QQ; indices 0 and 1 are both WeChat.
			Toast.makeText(context, "抱歉，您尚未安装" + (which == 2 ? "QQ" : "微信"), Toast.LENGTH_SHORT).show();
			return;
		}
		Platform.ShareParams params = new Platform.ShareParams();
		// Shared as a web page: the link is url, or titleUrl when url is empty.
		params.setShareType(Platform.SHARE_WEBPAGE);
		params.setTitle(title);
		params.setTitleUrl(titleUrl);
		params.setText(text);
		// Callers that give only the title link share that page.
		params.setUrl(TextUtils.isEmpty(url) ? titleUrl : url);
		params.setImageUrl(imageUrl);
		// Tied to the main looper whichever thread builds it.
		final Handler handler = new Handler(Looper.getMainLooper());
		// Set before platform.share so that this share's outcome reaches this listener.
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				toast("分享成功");
			}

			@Override
			public void onError(Platform platform, int action, Throwable error) {
				toast("分享失败");
			}

			@Override
			public void onCancel(Platform platform, int action) {
				toast("分享已取消");
			}

			// Results may arrive off the main thread.
			private void toast(final String message) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		// Returns at once; success, error or cancel arrives through the listener above.
		platform.share(params);
	}
}
