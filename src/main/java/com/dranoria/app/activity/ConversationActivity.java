/*
 * Opens a conversation screen and titles it with the other party's name, using the targetId query
 * parameter of the launching intent's data URI. It first requests user info for that id. If
 * group_id is "5", the username becomes the title; otherwise a second request for the same id
 * fetches company info, and the company name becomes the title. Both requests use the same token
 * header, a 50,000 ms timeout and a 1,000 ms cache expiry. Both dismiss the progress dialog on
 * completion, though only showHttpLoading creates that dialog.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imlib.model.Conversation;

import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends FragmentActivity {
	private String mTargetId;
	private Conversation.ConversationType mConversationType;
	private String mTargetIds;
	private TextView mTextview;
	private ProgressDialog dialog;
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_conversation);
		mTextview = (TextView)findViewById(R.id.title);
		// The intent must carry a data URI, and userid is null when its targetId parameter is
		// absent; both the user and the company request send this value.
		userid = getIntent().getData().getQueryParameter("targetId");
		requestInfo();
		Log.d("test", "userid" + getIntent().getData().getQueryParameter("targetId"));
	}

	//根据userid获取其用户信息
	private void requestInfo() {
		// Being offline only shows a toast; execution continues and the request is still sent.
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
		}
		RequestParams loginParams = new RequestParams();
		loginParams.addHeader("X-ACCESS-TOKEN",
				AppUtils.getAccessToken(this));
		loginParams.addQueryStringParameter("userid", userid);
		HttpUtils loginHttp = new HttpUtils();
		loginHttp.configTimeout(50 * 1000);
		// Allows a cached response for the same GET to be reused for about one second.
		loginHttp.configCurrentHttpCacheExpiry(1000);
		loginHttp.send(HttpRequest.HttpMethod.GET,
				"https://api.shop.example/api/account/userinfo", loginParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// dialog stays null unless showHttpLoading was called earlier, hence the
						// null check before dismissing.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Toast toast = Toast.makeText(ConversationActivity.this,
								"您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT);
						if (toast != null) {
							toast.show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Log.d("test", responseInfo.result);
						pullJson(responseInfo.result);

					}
				});

	}

	private void pullJson(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			object.optString("message");
			// Only when AppUtils.interceptedStr yields "00" for the code does parsing continue;
			// any other code leaves the title unchanged without a message.
			if ("00".equals(AppUtils.interceptedStr(code))) {
				// getJSONObject and getString throw when data, username or group_id is missing;
				// the catch below then only logs, and the title stays as it was.
				JSONObject data = object.getJSONObject("data");
				String username = data.getString("username");
				String groupid = data.getString("group_id");
				
				// Only group "5" is titled by username. Every other group id, such as "3",
				// triggers the company lookup keyed by the same userid.
				if("5".equals(groupid)){
					mTextview.setText(username);
				}else{
					requestCompanyInfo();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	
	//根据companyId（即userid）获取公司信息的接口
	private void requestCompanyInfo() {
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			Toast.makeText(this, "没有网络", Toast.LENGTH_SHORT).show();
		}
		RequestParams loginParams = new RequestParams();
		loginParams.addHeader("X-ACCESS-TOKEN",
				AppUtils.getAccessToken(this));
		loginParams.addQueryStringParameter("userid", userid);
		HttpUtils loginHttp = new HttpUtils();
		loginHttp.configTimeout(50 * 1000);
		loginHttp.configCurrentHttpCacheExpiry(1000);
		loginHttp.send(HttpRequest.HttpMethod.GET,
				"https://api.shop.example/api/company/info", loginParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Toast toast = Toast.makeText(ConversationActivity.this,
								"您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT);
						if (toast != null) {
							toast.show();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Log.d("test", responseInfo.result);
						pullcompanyJson(responseInfo.result);

					}
				});

	}
	
	private void pullcompanyJson(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			object.optString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONObject data = object.getJSONObject("data");
				JSONObject company = data.getJSONObject("company");
				// Unlike data and company, whose absence throws, a missing company field gives ""
				// from optString, which leaves a blank title.
				String companyname = company.optString("company");
				mTextview.setText(companyname);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	// 显示加载对话框
		public void showHttpLoading() {
			// The dialog is built once and then reused, so repeated calls only show it again.
			if (dialog == null) {
				dialog = new ProgressDialog(this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage("正在请求用户中心数据...");
			}
			dialog.show();
		}
}
