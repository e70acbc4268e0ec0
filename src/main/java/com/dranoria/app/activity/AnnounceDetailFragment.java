/*
 * Shows one system announcement in a WebView. When the linkurl argument is non-empty, that page is
 * loaded; otherwise the announcement content is fetched by itemid and rendered as HTML. Back, from
 * either the back row or the back key, depends on the from argument: show calls the registered
 * callback, and any other value replaces usercontent with the announcement list, carrying
 * is_footer along.
 */
package com.dranoria.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.NEWURLs;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统公告详情：有linkurl就打开网页，否则按itemid取公告内容
 */
public class AnnounceDetailFragment extends BackHandledFragment implements View.OnClickListener {

	private WebView webview;
	private RelativeLayout back;
	private FragmentManager frm;
	/**
	 * Set only by the one-argument constructor. With the no-argument constructor it stays null, so
	 * from=show needs the constructor that takes a callback.
	 */
	private OnAnnounceDetailBack mOnAnnounceDetailBack;
	private Toast mToast;

	public AnnounceDetailFragment() {}
	public AnnounceDetailFragment(OnAnnounceDetailBack mOnAnnounceDetailBack) {
		this.mOnAnnounceDetailBack = mOnAnnounceDetailBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		frm = this.getFragmentManager();
		// Inflated without a parent, so the layout params on the root of stores_help are not
		// resolved against the container.
		View view = inflater.inflate(R.layout.stores_help, null);
		initView(view);
		return view;
	}

	public void initView(View view) {
		webview = (WebView) view.findViewById(R.id.help_webview);
		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		// 网页内的跳转留在本WebView中
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true after loadUrl keeps every followed link inside this WebView
				// instead of handing it to another app.
				return true;
			}
		});
		String linkurl = getArguments().getString("linkurl");
		if (!TextUtils.isEmpty(linkurl)) {
			webview.loadUrl(linkurl);
		} else {
			requestData();
		}
	}

	private void requestData() {
		RequestParams params = new RequestParams();
		// The request carries the stored access token as a header and the itemid argument as the
		// item_id query parameter.
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
		params.addQueryStringParameter("item_id", getArguments().getString("itemid"));
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET, NEWURLs.ANNOUNCE, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						toast("您的网络可能有问题， 无法连接网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pullData(response.result);
					}
				});
	}

	private void pullData(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String code = json.getString("code");
			String message = json.getString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				String content = json.getJSONObject("data").optString("content");
				webview.getSettings().setDefaultTextEncodingName("UTF-8");
				// The content string is HTML from the server; it is loaded with an empty base URL
				// and UTF-8 as its encoding.
				webview.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
			} else {
				// Any code other than 00 shows the server's message, while malformed JSON is only
				// logged.
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onBackPressed() {
		goBack();
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			goBack();
			break;
		}
	}

	// 从推送打开(show)走回调，否则回到系统消息列表
	private void goBack() {
		if ("show".equals(getArguments().getString("from"))) {
			mOnAnnounceDetailBack.onBack();
		} else {
			AnnounceFragment announce = new AnnounceFragment();
			Bundle b = new Bundle();
			b.putString("is_footer", getArguments().getString("is_footer"));
			announce.setArguments(b);
			frm.beginTransaction().replace(R.id.usercontent, announce).commit();
		}
	}

	/**
	 * One Toast is created lazily and reused, so a new message replaces the previous text instead
	 * of queuing another toast.
	 */
	public void toast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(text);
		mToast.show();
	}

	/**
	 * 回调接口
	 * */
	interface OnAnnounceDetailBack {
		void onBack();
	}
}
