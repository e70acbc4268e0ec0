/*
 * Shows one news article and a list of related articles, and lets the reader share the article.
 * onCreate reads news_id and article_id from the intent, binds the views, then starts two GET
 * requests: one for page 1 of the related list and one for the article details. Each response is
 * parsed in its callback, and a code that AppUtils.interceptedStr reduces to "00" counts as
 * success. The detail fields are then kept in this activity, shown by setText and reused by the
 * share buttons. Share results come back through the PlatformActionListener methods as message
 * codes, which handler turns into toasts.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dranoria.app.R;
import com.dranoria.app.adapter.NewsListAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.NewsLists;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.ListViewForScrollView;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：新闻内容的详细信息界面
 */
public class NewsContentActivity extends Activity implements View.OnClickListener,PlatformActionListener {

	private WebView webContent;// 新闻内容
	private TextView contentTitle;// 新闻标题
	private TextView contentAuthor;// 新闻的作者
	private TextView contentTime;// 新闻的日期
	private TextView wxShare;//微信分享
	private TextView qqShare;//QQ分享
	private TextView fqShare;//朋友圈分享
	private TextView titletv;// 标题类型
	private ProgressDialog dialog;
	private RelativeLayout backlayout;// 返回
	private String news_id;
	/**
	 * Filled only by pullJSON after a successful detail response; setText and the three share
	 * branches of onClick read them, so they stay null until that response arrives.
	 */
	private String id,titles,description,content,url,publish,avatar,thumb,created_at,module_title;// 需要的数据
	private Toast mToast;
	/**
	 * Defaults to "" but is overwritten in onCreate by the extra, which may be null if the key is
	 * absent.
	 */
	private String artical_id = "";
	private String mPendingToastText;
	private ListViewForScrollView hot_news_list;//热点新闻的列表
	/**
	 * The same list object is handed to the adapter, so rows added in pullNewsJSON appear once
	 * notifyDataSetChanged is called.
	 */
	private List<NewsLists> newsListses;
	private NewsLists news;
	private NewsListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_news_content);
		// The launching intent must carry a Bundle with these keys, as the item click handler in
		// initListViews does when it opens another article.
		news_id = getIntent().getExtras().getString("news_id");
		artical_id = getIntent().getExtras().getString("article_id");
		Log.e("--需要的id",news_id+"  "+artical_id);
		initViews();
		initListViews();
		requeatData();
		// Runs in onCreate, so the SDK is set up before any share button can be tapped.
		ShareSDK.initSDK(this);
	}

	//热点新闻listview
	private void initListViews() {
		hot_news_list = (ListViewForScrollView) findViewById(R.id.hot_news_list);
		newsListses = new ArrayList<NewsLists>();
		// The request only starts here; pullNewsJSON uses adapter when the response arrives, so
		// adapter must already be assigned by then, as it is on the next lines.
		requestNewsList();
		adapter = new NewsListAdapter(this,newsListses);
		hot_news_list.setAdapter(adapter);
		hot_news_list.setFocusable(false);
		hot_news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Opens another instance of this activity for the tapped row, passing on the
				// current article_id unchanged, so related articles stay within the same
				// article_id.
				String news_id = newsListses.get(i).getId();
				Intent intent = new Intent(NewsContentActivity.this, NewsContentActivity.class);
				Bundle b = new Bundle();
				b.putString("news_id", news_id);
				b.putString("article_id", artical_id);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
	}

	private void requestNewsList() {
		// 判断网络
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			Toast.makeText(NewsContentActivity.this, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
			params.addQueryStringParameter("article_id", artical_id);
			params.addQueryStringParameter("page", "1");
			HttpUtils http = new HttpUtils();
			// The timeout is in milliseconds, so 50000 is 50 seconds.
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.GET, "http://api.newsapp.example/api/article/list", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(NewsContentActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							pullNewsJSON(result.result);
						}
					});
		}
	}
	private void pullNewsJSON(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.optString("code");
			String message = jsonObject.optString("message");
			// Codes other than "00" are dropped silently here, whereas pullJSON shows the server
			// message.
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONObject data = jsonObject.optJSONObject("data");
				// A missing lists array throws JSONException, which is caught below, so no rows
				// are added.
				JSONArray lists = data.getJSONArray("lists");
				for (int i = 0; i < lists.length(); i++) {
					JSONObject rows = lists.getJSONObject(i);
					news = new NewsLists();
					news.setId(rows.optString("id"));
					news.setTitle(rows.optString("title"));
					news.setCreated_at(AppUtils.toChineseDateTime(rows.optString("created_at")));
					// 保存缩略图地址
					String thumbNails = rows.optString("thumb");
					// optString returns "" for a missing key, so a row without a thumb gets type 1
					// and a row with one gets type 0, which the adapter can use to choose a
					// layout.
					if (thumbNails != null&& !"".equals(thumbNails)) {

						news.setType(0);
					} else {
						news.setType(1);
					}
					news.setThumb(thumbNails);
					// Rows are only appended and the list is never cleared, so each call adds to
					// what is already there.
					newsListses.add(news);
				}
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initViews() {
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		contentTitle = (TextView) findViewById(R.id.contentTitle);
		contentAuthor = (TextView) findViewById(R.id.contentAuthor);
		contentTime = (TextView) findViewById(R.id.contentTime);
		wxShare = (TextView) findViewById(R.id.wxShare);
		qqShare = (TextView) findViewById(R.id.qqShare);
		fqShare = (TextView) findViewById(R.id.fqShare);
		webContent = (WebView) findViewById(R.id.webContent);
		titletv = (TextView)findViewById(R.id.titletv);
		backlayout.setOnClickListener(this);
		wxShare.setOnClickListener(this);
		qqShare.setOnClickListener(this);
		fqShare.setOnClickListener(this);
	}
	
	
	private void requeatData() {
		// 判断网络
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			Toast.makeText(NewsContentActivity.this, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// 显示加载进度
			SuccinctProgress.showSuccinctProgress(this, "正在获取资讯详情···", 1,
					true, true);

			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
			// String concatenation turns a null id into the text "null" rather than leaving the
			// parameter out.
			params.addQueryStringParameter("article_id", "" + artical_id);
			params.addQueryStringParameter("id", "" + news_id);
			HttpUtils http = new HttpUtils();
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.GET, "http://api.newsapp.example/api/article/info",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// The progress indicator is dismissed on both the failure and success
							// paths.
							SuccinctProgress.dismiss();
							Toast.makeText(NewsContentActivity.this,"您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							SuccinctProgress.dismiss();
							pullJSON(result.result);
							Log.e("---test",result.result);
						}
					});
		}
	}
	
	private void pullJSON(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.optString("code");
			String message = jsonObject.optString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				// getJSONObject throws if data is missing; the catch below then leaves all fields
				// unchanged.
				JSONObject data = jsonObject.getJSONObject("data");
				
				id = data.optString("id");
				titles = data.optString("title");
				description = data.optString("description");
				content = data.optString("content");
				Log.e("content",content);
				publish = data.optString("publish");//出处
				avatar = data.optString("avatar");//图片
				thumb = data.optString("thumb");//图片
				url = data.optString("url");//链接
				Log.e("url",url);
				created_at = data.optString("created_at");//创建时间
				module_title = data.optString("module_title");//标题类型
				setText();
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void setText() {
		contentTitle.setText(titles);
		contentAuthor.setText(publish);
		// An empty module_title keeps whatever header text the layout already has.
		if (module_title != null&& !"".equals(module_title)) {
			titletv.setText(module_title);
		}
		// The date is converted by toChineseDate here, while the related list uses
		// toChineseDateTime.
		contentTime.setText(AppUtils.toChineseDate(created_at));
		// Appends a style block that caps images at 320px wide, sets line height to 1.5 and
		// stretches tables to full width; content is modified in place, so each call adds another
		// copy.
		content += "<head><style>img{border:0;margin:0;padding:0;max-width:320px !important; height:auto;}p{line-height:1.5 !important;}table{width:100% !important;}</style></head>";
		// WebView加载web资源
		webContent.getSettings().setDefaultTextEncodingName("UTF-8");
		webContent.getSettings().setTextZoom(120);
		// The base URL and history URL are empty, so the HTML is rendered from the string alone.
		webContent.loadDataWithBaseURL("",content,"text/html", "utf-8", "");
		// 覆盖WebView默认通过第三方或者系统浏览器打开网页的行为，使网页用WebView打开
		webContent.setWebViewClient(new WebviewClient());
	}

	/**
	 * Returning true after loadUrl tells the WebView the link is handled, so clicked links open in
	 * this same WebView.
	 */
	class WebviewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			finish();
			break;
		case R.id.wxShare:
			Log.e("--分享", "分享");
			Wechat.ShareParams sp = new Wechat.ShareParams();
			sp.setShareType(Platform.SHARE_WEBPAGE);
			sp.setTitle(titles);
			sp.setText(description);
			sp.setImageUrl(thumb);
			sp.setUrl(url);
			Platform friends = ShareSDK.getPlatform(Wechat.NAME);
			// Sharing is attempted only if isClientValid reports the client as usable; otherwise
			// the user gets a toast. The QQ branch makes no such check.
			if (friends.isClientValid()){
				friends.setPlatformActionListener(NewsContentActivity.this);
				friends.share(sp);
			}else{
				toast("抱歉，您尚未安装微信");
			}
			Log.e("--分享", "?");
			break;
		case R.id.qqShare:
			QQ.ShareParams qqshare = new QQ.ShareParams();
			qqshare.setTitle(titles);
			qqshare.setText(description);
			qqshare.setImageUrl(thumb);
			// QQ uses setTitleUrl for the link, whereas the other two branches use setUrl.
			qqshare.setTitleUrl(url);
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			qq.setPlatformActionListener(NewsContentActivity.this);// 设置分享事件回调
			qq.share(qqshare);
			break;
		case R.id.fqShare:
			WechatMoments.ShareParams spa = new WechatMoments.ShareParams();
			spa.setShareType(Platform.SHARE_WEBPAGE);
			spa.setTitle(titles);
			spa.setText(description);
			spa.setImageUrl(thumb);
			spa.setUrl(url);
			Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
			if (moments.isClientValid()){
				moments.setPlatformActionListener(NewsContentActivity.this);
				moments.share(spa);
			}else{
				toast("抱歉，您尚未安装微信");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
		//分享成功三个回调，通过 platform 参数的 name 比对，是哪种分享途径的回调
		if (platform.getName().equals(Wechat.NAME)) {
			// The codes are 1 for Wechat, 2 for WechatMoments and 3 for QQ, matching the handler
			// cases below.
			handler.sendEmptyMessage(1);
		} else if (platform.getName().equals(QQ.NAME)) {
			handler.sendEmptyMessage(3);
		} else if (platform.getName().equals(WechatMoments.NAME)) {
			handler.sendEmptyMessage(2);
		}
	}

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		//失败回调
		//利用throwable获取信息
		throwable.printStackTrace();
		// Code 5 carries the throwable's message in obj so the handler can log it.
		Message msg=new Message();
		msg.what=5;
		msg.obj=throwable.getMessage();
		handler.sendMessage(msg);
	}

	@Override
	public void onCancel(Platform platform, int i) {
		//取消分享时执行
		handler.sendEmptyMessage(4);
	}
	/**
	 * 分享结果Handler
	 */
	Handler handler=new Handler()
	{
		// Messages go through this Handler so that the toasts run on the thread that created the
		// activity, whichever thread the share callback came from. Codes other than 1 to 5 are
		// ignored.
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1:
					//成功
					Toast.makeText(getApplicationContext(), "微信分享成功", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					//成功
					Toast.makeText(getApplicationContext(), "朋友圈分享成功", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					//成功
					Toast.makeText(getApplicationContext(), "QQ分享成功", Toast.LENGTH_SHORT).show();
					break;
				case 4:
					//取消
					Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					//失败
					Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
					// Appending "" keeps the log call from receiving null when the throwable had
					// no message.
					Log.e("--shibai",msg.obj+"");
					break;
			}
		}
	};
	public void showHttpLoading(String msg) {
		// One ProgressDialog is created lazily and reused, and each call only updates its message
		// before showing it.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dialog.setMessage(msg);
		dialog.show();
	}

	public void toast(String str) {
		if (this!= null) {
			// A single Toast is kept and reused, so repeated calls replace the visible text
			// instead of queuing several toasts.
			if (mToast == null)
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			mToast.setText(str);
			mToast.show();
		} else {
			mPendingToastText = str;
		}
	}

	@Override
	protected void onDestroy() {
		if (webContent!=null) {
			// The WebView is detached from its parent before destroy so the view tree no longer
			// holds it.
			ViewGroup parent = (ViewGroup) webContent.getParent();
			if (parent != null) {
				parent.removeView(webContent);
			}
			webContent.removeAllViews();
			webContent.destroy();
		}
		// A null token removes every pending message, so no share toast is posted after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		Log.e("--测试","onDestroy");
	}
}
