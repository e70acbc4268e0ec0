/*
 * A dialog that shows one entry's web page from its arguments and lets a logged-in user collect it
 * or uncollect it. onCreateView reads the arguments and the stored user info. initView then wires
 * the click listeners, picks the collect icon from the "tag" or "isCollect" argument, loads the
 * url, and starts collectListRequest. Tapping either collect control posts item_id to the
 * collection endpoint, and the response code decides which icon is shown. WebviewClient keeps
 * followed links inside the WebView.
 */
package com.dranoria.app.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.OwnerEntity;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerDetailFragment extends DialogFragment implements
		View.OnClickListener {
	private RelativeLayout back;
	private ImageView collectAd;
	private ImageView shardAd;
	private WebView adDetailWeb;
	/**
	 * The isCollect argument; only "Y" shows the selected icon when no tag is given.
	 */
	private String is_collect;
	private String collect1;
	private Toast mToast;
	private String mPendingToastText;
	RelativeLayout collect;
	String type = "";
	/**
	 * The arguments, stored in onCreateView because initView reads "tag" from them later.
	 */
	private Bundle bundle;
	private UserInfoView info;
	/**
	 * Filled by pullJson with the entries returned by collectListRequest.
	 */
	private List<OwnerEntity> list = new ArrayList<OwnerEntity>();
	private String moduleid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the back key dismiss the dialog.
		setCancelable(true);
		setStyle(R.style.DialogStyle, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_owner_detail, container,
				false);
		bundle =this.getArguments();
		moduleid =bundle.getString("module_id");
		// Taken once here. The collectAd click checks this stored value, while the colect click
		// reads the user info again on every tap.
		info = AppUtils.getUserInfo(getActivity());
		if (bundle != null) {
			is_collect = bundle.getString("isCollect");
			Log.d("test", "collect" + is_collect);
		}
		initView(root);
		return root;
	}

	public void initView(View view) {
		collectAd = (ImageView) view.findViewById(R.id.collectAd);
		shardAd = (ImageView) view.findViewById(R.id.shardAd);
		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		collect = (RelativeLayout) view.findViewById(R.id.colect);
		back.setOnClickListener(this);
		shardAd.setOnClickListener(this);
		collectAd.setOnClickListener(this);
		collect.setOnClickListener(this);
		// A tag of "1" forces the selected icon whatever isCollect says. With any other tag, or
		// none, only isCollect equal to "Y" selects it.
		String tag = bundle.getString("tag");
		if("1".equals(tag)){
			collectAd
			 .setImageResource(R.drawable.collect_select);
		}else{
			if ("Y".equals(is_collect)) {
				collectAd
						.setImageResource(R.drawable.collect_select);
			} else {
				collectAd
						.setImageResource(R.drawable.collect);
			}
		}
		adDetailWeb = (WebView) view.findViewById(R.id.adDetailWeb);
		adDetailWeb.getSettings().setDefaultTextEncodingName("UTF-8");
		// Loads the url argument as given; links clicked inside the page then go through
		// WebviewClient.
		adDetailWeb.loadUrl(getArguments().getString("url"));
		adDetailWeb.setWebViewClient(new WebviewClient());
		// Each time the view is built, this fetches the first page of the user's collection.
		collectListRequest();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			this.dismiss();
			break;
		// Both collect controls call collectRequest, but only when the user's is_Login value is
		// "Y"; otherwise they show a toast.
		case R.id.colect:
			if (AppUtils.getUserInfo(getActivity()) != null
					&& "Y".equals(AppUtils.getUserInfo(getActivity())
							.getIs_Login())) {
				collectRequest();
			} else {
				toast("请先登录！");
			}
			break;
		case R.id.collectAd:
			if (info != null && info.getIs_Login().equals("Y")) {
				collectRequest();
			} else {
				toast("请先登录！");
			}
			break;
		case R.id.shardAd:
			// Sharing goes through AppUtils.showShare with only the activity passed; no entry data
			// is handed over here.
			AppUtils.showShare(getActivity());
			break;
		}
	}

	public void iscollect() {

	}

	/**
	 * 收藏
	 */
	public void collectRequest() {

		Log.v("collectClick00", "collect");

		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			toast("网络不好");
			return;
		}
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN",
				AppUtils.getAccessToken(getActivity()));
		// POST to the same path that collectListRequest reads with GET. The response code tells
		// whether the item was collected or removed.
		params.addBodyParameter("module_id", "117");
		params.addBodyParameter("item_id",
				getArguments().getString("item_id"));
		HttpUtils http = new HttpUtils();
		http.configTimeout(50000);
		http.send(HttpRequest.HttpMethod.POST, "http://api.carlife.example/api/account/collection", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.v("collectClick03", "collect");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.v("collectClick02", "collect");
						JSONObject oj;
						String code;
						try {
							oj = new JSONObject(response.result);
							code = oj.getString("code");
							String mes = oj.getString("message");
							// One code selects the icon and the other clears it. Any other code
							// changes nothing, and is_collect is never updated here.
							if (code.equals("0010700")) {
								toast("收藏成功");
								collectAd
										.setImageResource(R.drawable.collect_select);
							} else if (code.equals("0010600")) {
								toast("取消收藏");
								collectAd
										.setImageResource(R.drawable.collect);
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}

					}

				});
	}

	/**
	 * 获取收藏列表
	 */
	public void collectListRequest() {
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			toast("网络不好");
			return;
		}
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN",
				AppUtils.getAccessToken(getActivity()));
		// Only page 1 is requested.
		params.addQueryStringParameter("page", "1");
		HttpUtils http = new HttpUtils();
		http.configTimeout(50000);
		http.send(HttpRequest.HttpMethod.GET, "http://api.carlife.example/api/account/collection", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						toast("");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String json = response.result;
						pullJson(json);
					}

				});
	}

	private void pullJson(String result) {

		try {
			JSONObject json = new JSONObject(result);
			String code = json.getString("code");
			String message = json.getString("message");
			// AppUtils.interceptedStr derives a value from the code. Only "00" fills list; any
			// other value leaves it untouched.
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				// Unlike the listing in OwnerAllFragment, data here is itself the array.
				JSONArray array = json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {

					JSONObject oj = array.getJSONObject(i);
					OwnerEntity ocity = new OwnerEntity();
					ocity.setItem_id(oj.getString("item_id"));
					ocity.setThumb(oj.getString("thumb_url"));
					// The collect time is stored in the add_time field.
					ocity.setAdd_time(oj.getString("collect_datetime"));
					ocity.setTitle(oj.getString("title"));
					ocity.setLinkurl(oj.getString("link_url"));

					list.add(ocity);
				}

			}

		} catch (JSONException e) {

			e.printStackTrace();

		}
	}

	/**
	 * Loads each clicked url in this same WebView and returns true, so the link is not passed to
	 * another app.
	 */
	class WebviewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Reuses one Toast like OwnerAllFragment does, keeping the message in mPendingToastText while
	 * detached.
	 */
	public void toast(String message) {
		if (getActivity() != null) {
			if (mToast == null) {
				mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			}
			mToast.setText(message);
			mToast.show();
		} else {
			mPendingToastText = message;
		}
	}
}
