/*
 * Lists the user's charge records. `onCreate` registers the activity with `AppManager`, binds a
 * `ListView` to a `ChargeLogAdapter` over the shared list, and requests page 1 of the log. On
 * success, the JSON reply is parsed into `ChargeInfo` items that are appended to that list, and
 * then the adapter is refreshed. The progress indicator is dismissed in both callbacks, and any
 * error message is shown through the reusable toast.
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
import com.dranoria.app.adapter.ChargeLogAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.ChargeInfo;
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

public class LuckyChargeActivity extends Activity {
	private ListView chargeList;
	private ChargeLogAdapter adapter;
	private ProgressDialog dialog;
	/**
	 * The same instance is handed to the adapter, so `pullJSON` must add to it rather than replace
	 * it for rows to show.
	 */
	private List<ChargeInfo> list;
	private Toast mToast;
	private String mPendingToastText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_lucky_charge);
		initView();
	}

	private void initView() {
		list = new ArrayList<>();
		View back = findViewById(R.id.backlayout);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		chargeList = (ListView) findViewById(R.id.chargeList);
		View emptyLayout = findViewById(R.id.emptylayout);

		adapter = new ChargeLogAdapter(this, list);
		// The empty layout is shown whenever the adapter holds no rows, including after a failed
		// or non-"00" reply.
		chargeList.setEmptyView(emptyLayout);
		chargeList.setAdapter(adapter);
		requestData();
	}

	private void requestData() {
		// With no network, only a toast is shown, and the list stays empty.
		if (Utils.getNetState(this) == Constants.NO_NETWORK){
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			SuccinctProgress.showSuccinctProgress(this, "正在获取充值记录...",
					1, true,true);
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(this));
			// Only the first page of the log is requested.
			requestParams.addQueryStringParameter("page", "1");
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.app-host.example/api/duobao/my_star_log", requestParams,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							SuccinctProgress.dismiss();
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							SuccinctProgress.dismiss();
							Log.d("test", info.result);
							pullJSON(info.result);
						}
					});
		}
	}

	/**
	 * Turns each element of data.lists into a `ChargeInfo` and appends it. Because the list is
	 * never cleared, a second call would duplicate rows. `notifyDataSetChanged` runs on both the
	 * "00" path and the error path, but it is skipped if parsing throws.
	 */
	private void pullJSON(String info) {
		try {

			JSONObject jsobj = new JSONObject(info);
			String code = AppUtils.interceptedStr(jsobj.optString("code"));
			String msg = jsobj.optString("message");

			if ("00".equals(code)) {
				JSONObject data = jsobj.getJSONObject("data");
				JSONArray jsar = data.getJSONArray("lists");

				for (int i = 0; i < jsar.length(); i++) {
					JSONObject obj = jsar.getJSONObject(i);
					ChargeInfo itemInfo = new ChargeInfo();
					itemInfo.setId(obj.optString("id"));
					itemInfo.setCharge_title(obj.optString("charge_title"));
					itemInfo.setCharge_datetime(obj
							.optString("charge_datetime"));
					itemInfo.setAmount(obj.optString("amount"));
					list.add(itemInfo);
				}
			} else {
				toast(msg);
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the spinner dialog on first use and reuses it after that.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("");
		}

		dialog.show();
	}

	/**
	 * Keeps a single `Toast`, so each call overwrites the text on screen.
	 */
	public void toast(final String text) {

		if (this != null) {
			if (mToast == null) {
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(text);
			mToast.show();
		} else {
			mPendingToastText = text;
		}
	}
}
