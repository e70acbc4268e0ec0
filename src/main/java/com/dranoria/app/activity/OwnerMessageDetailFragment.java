/*
 * Shows the page at the "url" argument in a WebView, with back, share and collect buttons. When
 * user info exists, initView fetches page 1 of the user's collection into list. A collect tap
 * checks the "item_id" argument against that list before deciding whether to post. The collect
 * POST switches the icon according to the response code. The back button and the back key both
 * start HomeMainActivity and finish the host activity.
 */
package com.dranoria.app.activity;

import android.content.Intent;
import android.os.Bundle;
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

public class OwnerMessageDetailFragment extends BackHandledFragment implements View.OnClickListener {
	private RelativeLayout back;
	private WebView adDetailWeb;
	private ImageView shardAd;
	private ImageView collectAd;
	/**
	 * Empty until a collect tap finds the item in list; once it is "collect", every later tap goes
	 * straight to collectRequest.
	 */
	String type = "";
	/**
	 * Items from page 1 of the collection response, filled asynchronously by collectListRequest.
	 */
	private List<OwnerEntity> list = new ArrayList<OwnerEntity>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_owner_detail, container, false);
		initView(view);
		return view;
	}
	
	public void initView(View view){
		collectAd = (ImageView) view.findViewById(R.id.collectAd);
		shardAd = (ImageView) view.findViewById(R.id.shardAd);
		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		shardAd.setOnClickListener(this);
		collectAd.setOnClickListener(this);
		adDetailWeb = (WebView) view.findViewById(R.id.adDetailWeb);
		//设置编码方式
		adDetailWeb.getSettings().setDefaultTextEncodingName("UTF-8");
		//设置要加载的网页
		adDetailWeb.loadUrl(getArguments().getString("url"));
		//链接在本WebView内打开
		adDetailWeb.setWebViewClient(new WebviewClient());
		// Without user info the fetch is skipped and list stays empty.
		if(AppUtils.getUserInfo(getActivity()) != null){
			collectListRequest();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			// Back starts HomeMainActivity and finishes the host activity, the same as
			// onBackPressed.
			Intent intent = new Intent(getActivity(),HomeMainActivity.class);
			startActivity(intent);
			getActivity().finish();
			break;
		case R.id.collectAd:
			if(AppUtils.getUserInfo(getActivity()) != null){
				String item;
				// First tap: if the "item_id" argument matches any entry in list, the icon is set
				// to selected locally with no request. Example: list holds items "7" and "12" and
				// the argument is "12": the first tap sets type to "collect" without posting, and
				// the second tap posts. With no match, or before list has loaded, collectRequest
				// runs at once.
				if(type.equals("")){
					for (int i = 0; i < list.size(); i++) {
						item = getArguments().getString("item_id");
						if(list.get(i).getItem_id().equals(item)){
							toast("收藏成功");
							collectAd.setBackgroundResource(R.drawable.collect_select);
							type = "collect";
						}
					}
					if(type.equals("")){
						collectRequest();
					}
				}else{
					collectRequest();
				}
				
			}else{
				toast("请先登录！");
			}
			break;
		case R.id.shardAd:
			Intent sendIntent = new Intent();     
			sendIntent.setAction(Intent.ACTION_SEND);     
			sendIntent.putExtra(Intent.EXTRA_TEXT, getArguments().getString("title")+getArguments().getString("url"));     
			sendIntent.setType("text/*");    
			startActivity(sendIntent); 
			break;
		}
	}
	
	//添加、取消收藏动态
	public void collectRequest(){
		// Posts module_id and item_id from the arguments; the server's response code decides
		// whether the icon becomes selected or plain.
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
    		toast("网络不好");
		}else{
			
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
			params.addBodyParameter("module_id",getArguments().getString("module_id"));
			params.addBodyParameter("item_id", getArguments().getString("item_id"));
			
		    //默认是异步请求
		    HttpUtils http = new HttpUtils();
		    //更改超时时长为50秒.
		    http.configTimeout(50000); 
		    //POST方式
		    http.send(HttpRequest.HttpMethod.POST, 
		    		"http://api.service.example/api/account/collection",
					params,
					new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String arg1) {
					// A failed request only logs; the icon is left as it is.
					Log.v("collectClick03", "collect");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseinfo) {
					Log.v("collectClick02", "collect");
					try {
						JSONObject oj = new JSONObject(responseinfo.result);
						String state = oj.getString("code");
						oj.getString("message");
						// "0010700" sets the selected icon and "0010600" the plain one; any other
						// code changes nothing.
						if(state.equals("0010700")){
							toast("收藏成功");
							collectAd.setBackgroundResource(R.drawable.collect_select);
						}else if(state.equals("0010600")){
							toast("取消收藏");
							collectAd.setBackgroundResource(R.drawable.collect);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			   
			});
		}
	}
	
	private String mPendingToastText;
	private Toast mToast;
	/**
	 * Same toast helper as the list fragments: one reused Toast, with the text stored in
	 * mPendingToastText when there is no activity.
	 */
	public void toast(String text) {
		if (getActivity() != null) {
			if(mToast == null){
				mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			}
			mToast.setText(text);
			mToast.show();
		}else{
			mPendingToastText = text;
		}
	}
	
	//拦截返回键
	@Override
	public boolean onBackPressed() {
		// Follows the same navigation as the back button and returns false to the caller.
		Intent intent = new Intent(getActivity(),HomeMainActivity.class);
		startActivity(intent);
		getActivity().finish();
		return false;
		
	}
		
	//获取收藏列表数据请求
    public void collectListRequest(){
    	if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
    		toast("网络不好");
		}else{
			
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
		    // Only page 1 is requested, so items on later pages never reach list, and a tap on
		    // them posts at once.
		    params.addQueryStringParameter("page","1");
		    //默认是异步请求
		    HttpUtils http = new HttpUtils();
		    //更改超时时长为50秒.
		    http.configTimeout(50000); 
		    //GET方式
		    http.send(HttpRequest.HttpMethod.GET, 
		    		"http://api.service.example/api/account/collection",
					params,
					new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String arg1) {
					toast("");
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseinfo) {
					pullJson(responseinfo.result);
				}
			   
			});
		}
	}
		
	/**
	 * Appends to list only when AppUtils.interceptedStr applied to "code" returns "00". Here
	 * "data" is the array itself, and "is_collect" is not read. A JSONException keeps the entries
	 * parsed before it.
	 */
	private void pullJson(String responseinfo) {
		try {
			JSONObject json = new JSONObject(responseinfo);
			String code = json.getString("code");
			json.getString("message");
			String co = AppUtils.interceptedStr(code);
            if("00".equals(co)){
            	JSONArray array = json.getJSONArray("data");
    			for (int i = 0; i < array.length(); i++) {
    				JSONObject oj = array.getJSONObject(i);
    				OwnerEntity entity = new OwnerEntity();
    				entity.setItem_id(oj.getString("item_id"));
    				entity.setThumb(oj.getString("thumb_url"));
    				entity.setAdd_time(oj.getString("collect_datetime"));
    				entity.setTitle(oj.getString("title"));
    				entity.setLinkurl(oj.getString("link_url"));
    				list.add(entity);
    			}
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	class WebviewClient extends WebViewClient{
		/**
		 * Loading the URL here and returning true keeps link navigation inside this WebView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//使用本WebView打开，不调用系统浏览器
			view.loadUrl(url);
			return true;
		}
	}
	
}
