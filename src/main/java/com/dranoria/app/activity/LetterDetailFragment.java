/*
 * Shows one private message: the itemid argument is read on view creation, the host's bottom bar
 * is hidden, and the detail is requested with the stored access token. The data.content field of
 * the response is rendered as HTML in a WebView whose client keeps followed links inside it. Both
 * the back key and the back layout replace this fragment in usercontent with a LetterFragment that
 * gets the same arguments bundle.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信详情
 * 
 */
public class LetterDetailFragment extends BackHandledFragment implements
		View.OnClickListener {

	private FragmentManager frm;
	private TextView fromuser;
	private TextView touser;
	private WebView webview;
	private RelativeLayout back;
	private String itemId;
	private Toast mToast;
	private String mPendingToastText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		frm = getFragmentManager();
		View view = inflater.inflate(R.layout.fragment_mecenter_letter_show,
				null);
		// 用于获取点击时的私信
		itemId = getArguments().getString("itemid");
		initView(view);
		return view;
	}

	public void initView(View view) {
		// Hides the host activity's view with id bottom; nothing in this fragment shows it again.
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		webview = (WebView) view.findViewById(R.id.letter_content);
		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);

		requestData();
	}

	private void requestData() {
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN",
				AppUtils.getAccessToken(mContext));

		params.addQueryStringParameter("item_id", itemId);

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.GET,
				"http://api.tradehub.example/api/notice/my_message/info", params,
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
		JSONObject json = null;
		try {
			getArguments().getString("itemid");
			json = new JSONObject(result);
			json.getString("code");

			json.getString("message");

			// code and message are read but not compared, so content is shown whenever data
			// exists; a missing code, message or data field throws and leaves the WebView empty.
			JSONObject obj = json.getJSONObject("data");
			String contentStr = obj.optString("content");
			webview.getSettings().setDefaultTextEncodingName("UTF-8");
			webview.loadDataWithBaseURL("", contentStr, "text/html", "utf-8",
					"");
			// The client is set after loading starts, and it governs the link navigation that
			// follows.
			webview.setWebViewClient(new WebviewClient());

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	class WebviewClient extends WebViewClient { // webview 添加监听的办法。
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps followed links inside this WebView.
			view.loadUrl(url);
			return true;
		}

	}

	@Override
	public boolean onBackPressed() {
		LetterFragment letterFragment = new LetterFragment();
		// Writes is_footer back with its own value and then passes the same bundle on, so
		// LetterFragment receives every argument this fragment got, itemid included.
		getArguments().putString("is_footer",
				getArguments().getString("is_footer"));
		letterFragment.setArguments(getArguments());
		frm.beginTransaction().replace(R.id.usercontent, letterFragment)
				.commit();

		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			LetterFragment letterFragment = new LetterFragment();
			getArguments().putString("is_footer",
					getArguments().getString("is_footer"));
			letterFragment.setArguments(getArguments());
			frm.beginTransaction().replace(R.id.usercontent, letterFragment)
					.commit();
			break;

		default:
			break;
		}
	}

	public void toast(String str) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		}

		mToast.setText(str);
		mToast.show();
	}

	@Override
	public void onAttach(Activity activi) {
		// A non-empty pending text is shown as a long toast when the fragment attaches, and is
		// then cleared.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activi, mPendingToastText, Toast.LENGTH_LONG).show();
			mPendingToastText = "";
		}
		super.onAttach(activi);
	}

}
