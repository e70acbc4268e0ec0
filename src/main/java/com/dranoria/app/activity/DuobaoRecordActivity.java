/*
 * Lists the current user's lucky-draw history. initView binds DuoBaoRecordAdapter to the shared
 * list and sets an empty-state view. requestData then sends a GET carrying only the access-token
 * header. pullJSON turns each entry of data.lists into a PrizeInfo, appends it to the list and
 * notifies the adapter. A response whose code fails the "00" check is shown to the user as its
 * message instead.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.DuoBaoRecordAdapter;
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

/**
 * 夺宝记录
 * 
 * 
 */
public class DuobaoRecordActivity extends Activity {
	private List<PrizeInfo> list;
	private DuoBaoRecordAdapter adapter;
	private ListView duobaoList;
	private Toast mToast;
	private String mPendingToastText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_duobao_record);
		initView();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void initView() {
		View backlayout = findViewById(R.id.backlayout);
		list = new ArrayList<PrizeInfo>();
		View view = findViewById(R.id.emptylayout);
		duobaoList = (ListView) findViewById(R.id.DuobaoList);
		// The ListView shows emptylayout whenever the adapter reports no rows, which covers the
		// wait before the response as well as a failed or empty result.
		duobaoList.setEmptyView(view);
		// The adapter gets this exact list instance. pullJSON adds to it in place, so the adapter
		// sees new rows after notifyDataSetChanged without being rebuilt.
		adapter = new DuoBaoRecordAdapter(DuobaoRecordActivity.this, list);
		duobaoList.setAdapter(adapter);
		backlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		requestData();
	}

	private void requestData() {
		// Returns early with a toast when offline, leaving the empty view on screen.
		if (Utils.getNetState(DuobaoRecordActivity.this) == Constants.NO_NETWORK) {
			Toast.makeText(DuobaoRecordActivity.this, "没有网络连接",
					Toast.LENGTH_SHORT).show();
			return;
		}

		SuccinctProgress.showSuccinctProgress(DuobaoRecordActivity.this,
				"正在获取夺宝记录...", 1, true, true);
		RequestParams params = new RequestParams();

		params.addHeader("X-ACCESS-TOKEN",
				AppUtils.getAccessToken(DuobaoRecordActivity.this));
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50 * 1000);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"https://api.mall.example/api/duobao/my_duobao_log", params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						SuccinctProgress.dismiss();
						toast("您的网络可能有问题， 无法连接网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						SuccinctProgress.dismiss();
						Log.d("test", arg0.result);
						pullJSON(arg0.result);
					}
				});

	}

	private void pullJSON(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String code = jsonObject.optString("code");
			String message = jsonObject.optString("message");
			// The raw code is first passed through AppUtils.interceptedStr, and success means that
			// result equals "00". Any other result skips parsing and toasts the server's message.
			if ("00".equals(AppUtils.interceptedStr(code))) {
				// Records sit under data.lists, not directly under data. A missing "data" object
				// or "lists" array throws JSONException, which also skips the redraw below.
				JSONObject object2 = jsonObject.getJSONObject("data");
				JSONArray array = object2.getJSONArray("lists");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					PrizeInfo info = new PrizeInfo();
					info.setSeason_id(object.optString("season_id"));
					info.setSeason_sn(object.optString("season_sn"));
					info.setPrize_datetime(object.optString("prize_datetime"));
					info.setGet_in_num(object.optString("get_in_num"));
					info.setPrize_userid(object.optString("prize_userid"));
					info.setPrize_username(object.optString("prize_username"));
					// Several JSON keys differ from the setter names: goods_title feeds
					// setGood_title, goods_thumb feeds setThumb, and area feeds setIp_area.
					info.setGood_title(object.optString("goods_title"));
					info.setThumb(object.optString("goods_thumb"));
					info.setUserid(object.optString("userid"));
					info.setStatus(object.optString("status"));
					info.setPrize_in_num(object.optString("prize_in_num"));
					info.setPrize_code(object.optString("prize_code"));
					// Numeric fields use optInt, so a missing or non-numeric value becomes 0
					// instead of failing the whole record.
					info.setCurrent_amount(object.optInt("current_amount"));
					info.setAll_amount(object.optInt("all_amount"));
					info.setPrize(object.optInt("prize"));
					info.setIp(object.optString("ip"));
					info.setIp_area(object.optString("area"));
					// The raw date_time string is passed through AppUtils.toChineseDateTime before it
					// is stored.
					info.setDate_time(AppUtils.toChineseDateTime(object.optString("date_time")));
					list.add(info);
				}
			} else {
				toast(message);
			}
			// Called on both branches; after a non-success code nothing was added, so only the
			// existing rows, or the empty view, are redrawn.
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reuses a single Toast so consecutive messages replace each other on screen instead of
	 * stacking up.
	 */
	public void toast(String text) {
		if (this != null) {
			if (mToast == null)
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			mToast.setText(text);
			mToast.show();
		} else {
			mPendingToastText = text;
		}
	}
}
