/*
 * Lists the user's prize records. initView attaches a PrizeAdapter over an empty list, with an
 * empty view, to the ListView. It then calls requestData, which sends one GET with the access
 * token. pullJSON appends each record from data.lists to that shared list and notifies the
 * adapter; if the code is not "00", it shows the server message instead.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.PrizeAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.PrizeInfo;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.SuccinctProgress;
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

/**********
 * 中奖记录
 **********/

public class LuckyPrizeActivity extends Activity {

	private View back;
	private ListView pizeList;
	private List<PrizeInfo> list;
	private PrizeAdapter adapter;
	private Toast mToast;
	private String mPendingToastText;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_lucky_prize);
		initView();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		LuckyPrizeActivity.this.finish();
	}

	private void initView() {
		list = new ArrayList<PrizeInfo>();
		View emptyLayout = findViewById(R.id.emptylayout);
		back = findViewById(R.id.backlayout);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pizeList = (ListView) findViewById(R.id.prizeList);
		// The ListView shows emptyLayout whenever the adapter has no rows, so an error reply or an
		// empty lists array leaves it showing.
		pizeList.setEmptyView(emptyLayout);
		adapter = new PrizeAdapter(this, list);
		pizeList.setAdapter(adapter);
		// Data is fetched once, after the adapter is attached; no further pages are requested.
		requestData();
	}

	/* 请求数据 */
	private void requestData() {

		int netState = Utils.getNetState(this);
		if (netState == Constants.NO_NETWORK) {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			SuccinctProgress.showSuccinctProgress(this, "正在加载获奖记录...·",
					1, true, true);

			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(LuckyPrizeActivity.this));
			HttpUtils http = new HttpUtils();
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api/duobao/my_prize_log", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							SuccinctProgress.dismiss();
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							SuccinctProgress.dismiss();

							Log.d("test", response.result);
							pullJSON(response.result);
						}

					});

		}
	}

	private void pullJSON(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			String message = object.optString("message");
			// Only the code "00", after AppUtils.interceptedStr, fills the list; any other code
			// toasts the server message.
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONObject object2 = object.getJSONObject("data");
				JSONArray array2 = object2.getJSONArray("lists");

				// Each record is appended in server order; every field is read with optString and
				// defaults to the empty string, except prize, which uses optInt and defaults to 0.
				for (int i = 0; i < array2.length(); i++) {
					JSONObject object3 = array2.getJSONObject(i);
					PrizeInfo info = new PrizeInfo();
					info.setSeason_id(object3.optString("season_id"));
					info.setSeason_sn(object3.optString("season_sn"));
					info.setPrize_datetime(object3
							.optString("prize_datetime"));
					info.setPrize_datetime_desc(object3
							.optString("prize_datetime_desc"));
					info.setGet_in_num(object3.optString("get_in_num"));
					info.setPrize_code(object3.optString("prize_code"));
					info.setPrize_userid(object3.optString("prize_userid"));
					info.setIs_prized(object3.optString("is_prized"));
					info.setPrize_username(object3.optString("prize_username"));
					info.setIp(object3.optString("ip"));
					info.setIp_area(object3.optString("ip_area"));
					info.setStatus(object3.optString("status"));
					info.setGoods_thumb(object3.optString("goods_thumb"));
					info.setPrize(object3.optInt("prize"));
					list.add(info);
				}

			}
			else {
				toast(message);
			}
			// Runs after either branch, so the list and its empty view are refreshed; a
			// JSONException from a missing data or lists skips it.
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void toast(String str) {
		if (this != null) {
			// One Toast is kept and its text replaced, so repeated messages update a single toast.
			if (mToast == null) {
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(str);
			mToast.show();

		} else {
			mPendingToastText = str;
		}
	}

}
