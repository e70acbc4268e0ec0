/*
 * Shows the lucky codes a user holds for one season. initView fills the header from the launching
 * Intent's "name", "season" and "num" extras, binds MyCodeAdapter to the grid over the still-empty
 * list field, and calls requestData. requestData sends a GET with the access-token header and the
 * "id" extra as season_id. On success, pullJSON appends one string per returned entry to that same
 * list and tells the adapter to redraw.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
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
 * 抢宝码
 * 
 */
public class DuoBaoCodeActivity extends Activity {
	private MyCodeAdapter adapter;
	private List<String> list;
	private GridView gridView;
	private TextView tv_name, tv_season, tv_number;
	private ImageView back;
	private Toast mToast;
	private String mPendingToastText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_duo_bao_code);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DuoBaoCodeActivity.this.finish();
			}
		});
		// Created before the adapter is made, because MyCodeAdapter reads this field on every
		// getCount and getView call, and pullJSON later fills this same instance.
		list = new ArrayList<String>();
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_season = (TextView) findViewById(R.id.tv_season);
		tv_number = (TextView) findViewById(R.id.tv_number);
		gridView = (GridView) findViewById(R.id.gridview);
		tv_name.setText(getIntent().getStringExtra("name"));
		tv_season.setText("期号" + getIntent().getStringExtra("season"));
		tv_number.setText("您已参与" + getIntent().getStringExtra("num")
				+ "人次，以下为本次夺宝号码");
		adapter = new MyCodeAdapter();
		gridView.setAdapter(adapter);
		requestData();
	}

	private void requestData() {
		// When offline the method returns after a short toast, so no progress indicator is shown
		// and the grid stays empty.
		if (Utils.getNetState(DuoBaoCodeActivity.this) == Constants.NO_NETWORK) {
			Toast.makeText(DuoBaoCodeActivity.this, "没有网络连接",
					Toast.LENGTH_SHORT).show();
			return;
		}

		SuccinctProgress.showSuccinctProgress(DuoBaoCodeActivity.this,
				"正在获取夺宝号码...", 1, true, true);
		RequestParams params = new RequestParams();

		params.addHeader("X-ACCESS-TOKEN",
				AppUtils.getAccessToken(DuoBaoCodeActivity.this));
		params.addQueryStringParameter("season_id",
				getIntent().getStringExtra("id"));
		HttpUtils httpUtils = new HttpUtils();
		// Allows 50 * 1000 = 50,000 ms before xUtils gives up and calls onFailure.
		httpUtils.configTimeout(50 * 1000);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"https://api.mall.example/api/duobao/season_code", params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// The progress indicator is dismissed in both callbacks, so it closes
						// whether the request fails or returns.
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

	/**
	 * Only when the top-level "code" equals "0124001" is the "data" array read, and each element's
	 * "code" field becomes one grid cell; optString gives "" when it is missing. Entries are
	 * appended, not replaced. If the body is not JSON or "data" is not an array, JSONException
	 * skips the redraw and the grid keeps what it had.
	 */
	private void pullJSON(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String code = jsonObject.optString("code");
			String message = jsonObject.optString("message");
			if ("0124001".equals(code)) {
				JSONArray array = jsonObject.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					list.add(object.optString("code"));
				}
			}
			// Runs even when the code did not match; nothing was added in that case, so the grid
			// just redraws its current contents.
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class MyCodeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new cell is inflated only when convertView is null. Its TextView is cached in a
		 * ViewHolder set as the tag, so a recycled cell is rebound without another findViewById.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(DuoBaoCodeActivity.this)
						.inflate(R.layout.lucky_number_list_item, null);
				holder = new ViewHolder();
				holder.code = (TextView) convertView.findViewById(R.id.number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.code.setText(list.get(position));
			return convertView;
		}

	}

	class ViewHolder {
		TextView code;
	}

	/**
	 * Keeps one Toast per activity and only changes its text, so a new message replaces the one on
	 * screen instead of queueing behind it.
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
