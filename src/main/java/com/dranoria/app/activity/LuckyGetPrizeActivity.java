/*
 * Shows a won prize's details, the user's shipping address and a countdown, and lets the user
 * confirm receipt of the prize. At creation it reads season_id from the intent extras and fires
 * two GET requests, one for the address list and one for the prize details. It also starts a
 * worker thread that posts a tick each second to timeHandler, which decrements the
 * day/hour/minute/second fields and renders them. The address response sets id, which the submit
 * button's POST sends along with season_id; on success the screen opens LuckyPrizeActivity and
 * finishes. All three requests share one ProgressDialog and one Toast.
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
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.PrizeInfo;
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

public class LuckyGetPrizeActivity extends Activity implements
		OnClickListener {
	private ImageView iv_logo;
	/**
	 * Created lazily by showHttpLoading and dismissed by whichever callback returns first; because
	 * two requests start together, the first response hides it while the second may still be
	 * pending.
	 */
	private ProgressDialog dialog;
	// 地址
	private TextView username, userPhone, userAddress, tv_getprize,tv_totalNum;
	// 商品信息
	private TextView tv_name, tv_number, tv_num;
	private LinearLayout addressLayout;
	// 获得谁的一元商品信息;
	private PrizeInfo info;

	private TextView tv_go;
	/**
	 * Taken from the "season_id" extra, or the "id" string extra when that key is absent; stays
	 * null if the intent has no extras.
	 */
	private String season_id;
	private Bundle bundle;
	private RelativeLayout buildAddress;
	/**
	 * Countdown state starting at 7 days 00:00:00, changed only by computeTime on the UI thread.
	 */
	private long mDay = 7;
	private long mHour = 0;
	private long mMin = 0;
	private long mSecond = 0;
	/**
	 * Volatile because onDestroy writes it on the main thread while the worker loop reads it; once
	 * cleared, the loop exits after its current sleep and post.
	 */
	private volatile boolean isRun = true;
	/**
	 * Address id chosen in pullJSON and posted as address_id by requestSurePrize; null until the
	 * address list has been parsed.
	 */
	private String id;
	/**
	 * Copied from the prize response so the tv_go click can forward them to DuoBaoCodeActivity.
	 */
	private String season_code,num;
	private TextView tv_day, tv_hour, tv_minute, tv_second,submit;

	/** 添加Toast引用，防止重复创建浪费资源 **/
	private Toast mToast;
	/** 没有关联Activity时保存临时Toast文字 **/
	private String mPendingToastText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_lucky_get_prize);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Ends the ticker loop and drops queued ticks so the handler stops writing to the views of
		// a destroyed screen.
		isRun = false;
		timeHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Built as a field during construction on the main thread, so handleMessage runs on the UI
	 * thread. Example: from 7 days 0:0:0, the first tick shows 6 days 23:59:59.
	 */
	private Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				computeTime();
				tv_day.setText(mDay + "");
				tv_hour.setText(mHour + "");
				tv_minute.setText(mMin + "");
				tv_second.setText(mSecond + "");
				if (mDay == 0 && mHour == 0 && mMin == 0 && mSecond == 0) {

				}
			}
		}
	};

	/**
	 * 开启倒计时的线程
	 */
	private void startRun() {
		// The thread only sleeps and posts; every counter change happens in handleMessage on the
		// UI thread, so the counters are never touched concurrently. An exception from sleep is
		// printed and the loop continues.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRun) {
					try {
						Thread.sleep(1000);
						Message message = Message.obtain();
						message.what = 1;
						timeHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	/**
	 * 倒计时减一秒，逐级借位到分、时、天
	 */
	private void computeTime() {
		// Borrow cascade, e.g. 5h 0m 0s: second goes to -1, so it becomes 59 and minute goes to
		// -1, which becomes 59 and hour drops to 4, giving 4:59:59.
		mSecond--;
		if (mSecond < 0) {
			mMin--;
			mSecond = 59;
			if (mMin < 0) {
				mMin = 59;
				mHour--;
				if (mHour < 0) {
					mHour = 23;
					mDay--;
				}
			}
		}
	}

	/**
	 * Must run after setContentView so findViewById finds the layout's views; it binds them, reads
	 * extras, starts both requests and then the ticker.
	 */
	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.back);

		addressLayout = (LinearLayout) findViewById(R.id.addressLayout);

		username = (TextView) findViewById(R.id.username);

		buildAddress = (RelativeLayout) findViewById(R.id.buildAddress);

		userPhone = (TextView) findViewById(R.id.userPhone);
		userAddress = (TextView) findViewById(R.id.userAddress);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_number = (TextView) findViewById(R.id.tv_number);
		tv_num = (TextView) findViewById(R.id.tv_num);

		tv_go = (TextView) findViewById(R.id.tv_go);
		tv_getprize = (TextView) findViewById(R.id.tv_getprize);
		tv_totalNum = (TextView) findViewById(R.id.tv_totalNum);

		tv_day = (TextView) findViewById(R.id.tv_day);
		tv_hour = (TextView) findViewById(R.id.tv_hour);
		tv_minute = (TextView) findViewById(R.id.tv_minute);
		tv_second = (TextView) findViewById(R.id.tv_second);
		
		submit = (TextView) findViewById(R.id.submit);

		iv_logo = (ImageView) findViewById(R.id.iv_logo);

		bundle = getIntent().getExtras();
		if (bundle != null) {
			season_id = bundle.getString("season_id", getIntent().getStringExtra("id"));
		}

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("--test", "test");
				finish();
			}
		});

		// Both requests run concurrently and fill separate views; submit only sends a real
		// address_id after the address response has set id.
		requestAddressList();
		requestGetPrize();

		addressLayout.setOnClickListener(this);
		buildAddress.setOnClickListener(this);
		
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestSurePrize();
			}
		});
		
		startRun();
	}

	/**
	 * Without a network it shows a toast and sends nothing; otherwise it sends a GET with the
	 * access-token header, season_id as a query parameter and a 50-second timeout.
	 */
	private void requestGetPrize() {
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			showHttpLoading();
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(LuckyGetPrizeActivity.this));
			params.addQueryStringParameter("season_id", season_id);
			HttpUtils http = new HttpUtils();
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api/duobao/my_prize_confirm",
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							toast("您的网络可能有问题， 无法连接网络");

						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {

							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Log.d("test", response.result);
							pullPrizeJSON(response.result);
						}

					});
		}
	}

	/**
	 * Success means the code, after AppUtils.interceptedStr, equals "00"; otherwise the server
	 * message is toasted. A parse error is printed and leaves the views unchanged.
	 */
	private void pullPrizeJSON(String result) {
		JSONObject json;

		try {
			json = new JSONObject(result);
			String code = json.optString("code");
			String message = json.optString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONObject data = json.getJSONObject("data");
				tv_name.setText(data.optString("goods_title"));
				tv_number.setText("参与期号：" + data.optString("season_code"));
				season_code = data.optString("season_code");
				tv_num.setText(data.optString("get_in_num"));
				num = data.optString("get_in_num");
				tv_getprize.setText(data.optString("prize_username"));
				tv_totalNum.setText(data.optString("total_person"));
				// The listener is attached only after a successful response, so tapping tv_go
				// earlier does nothing.
				tv_go.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LuckyGetPrizeActivity.this,
								DuoBaoCodeActivity.class);
						intent.putExtra("name", tv_name.getText().toString());
						intent.putExtra("season", season_code);
						intent.putExtra("num", num);
						intent.putExtra("id", season_id);
						startActivity(intent);
					}
				});

			} else {
				toast(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * POSTs to the same path as the prize GET, with season_id, address_id taken from id and an
	 * empty note in the body.
	 */
	private void requestSurePrize() {
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			showHttpLoading();
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(LuckyGetPrizeActivity.this));
			params.addBodyParameter("season_id", season_id);
			params.addBodyParameter("address_id", id);
			params.addBodyParameter("note", "");
			HttpUtils http = new HttpUtils();
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.POST, "http://api.shop.example/api/duobao/my_prize_confirm",
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							toast("您的网络可能有问题， 无法连接网络");

						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {

							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Log.d("test", response.result);
							pullSureJSON(response.result);
						}

					});
		}
	}

	private void pullSureJSON(String result) {
		JSONObject json;

		try {
			json = new JSONObject(result);
			String code = json.optString("code");
			String message = json.optString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				// On success it shows the server message, opens LuckyPrizeActivity and finishes
				// this screen.
				toast(message);
				Intent intent = new Intent(LuckyGetPrizeActivity.this,LuckyPrizeActivity.class);
				startActivity(intent);
				finish();
			} else {
				toast(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Collects ids of addresses marked is_default "1"; only its size is read, to decide whether
	 * the first-entry fallback applies.
	 */
	List<String> mList = new ArrayList<String>();

	private void requestAddressList() {
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			showHttpLoading();
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(LuckyGetPrizeActivity.this));
			params.addQueryStringParameter("page", "1");
			HttpUtils http = new HttpUtils();
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api/account/user_address_list",
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							toast("您的网络可能有问题， 无法连接网络");

						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {

							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Log.d("test", response.result);
							pullJSON(response.result);
						}

					});
		}
	}

	/**
	 * Every entry with is_default "1" overwrites the views and id, so the last default in the
	 * array wins.
	 */
	private void pullJSON(String result) {
		JSONObject json;

		try {
			json = new JSONObject(result);
			String code = json.optString("code");
			String message = json.optString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONArray data = json.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject obj = data.getJSONObject(i);
					String isDefault = obj.optString("is_default");
					if ("1".equals(isDefault)) {
						username.setText(obj.optString("consignee"));
						userPhone.setText(obj.optString("mobile"));
						userAddress.setText(obj.optString("area")
								+ obj.optString("address"));
						id = obj.optString("id");
						mList.add(id);
					}
				}

				// With no default entry, the views and id fall back to the first address in the
				// array.
				if (mList.size() == 0) {
					for (int i = 0; i < data.length(); i++) {
						JSONObject obj = data.getJSONObject(0);
						username.setText(obj.optString("consignee"));
						userPhone.setText(obj.optString("mobile"));
						userAddress.setText(obj.optString("area")
								+ obj.optString("address"));
						id = obj.optString("id");
						

					}
				}
				

				// An empty array, or a non-"00" code below, hides the address card and shows the
				// create-address entry instead.
				if (data.length() == 0) {
					addressLayout.setVisibility(View.GONE);
					buildAddress.setVisibility(View.VISIBLE);
				} else {
					addressLayout.setVisibility(View.VISIBLE);
					buildAddress.setVisibility(View.GONE);
				}
			} else {
				addressLayout.setVisibility(View.GONE);
				buildAddress.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reuses one dialog across requests, so a second call while it is already showing just calls
	 * show again.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求用户中心数据...");
		}
		dialog.show();
	}

	/**
	 * Keeps a single Toast and updates its text, so rapid messages replace each other instead of
	 * queueing.
	 */
	public void toast(String str) {
		if (this != null) {
			if (mToast == null) {
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(str);
			mToast.show();
		} else {
			mPendingToastText = str;
		}
	}

	/**
	 * Both branches copy the incoming extras, set "id" and "season_id" to season_id and "tag" to
	 * "prize" so the address screen knows where to return, then finish this screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buildAddress:
			Intent intent = new Intent(this, BuildAddressActivity.class);
			Bundle bundles = getIntent().getExtras();
			bundles.putString("id", season_id);
			bundles.putString("season_id", season_id);
			bundles.putString("tag", "prize");
			intent.putExtras(bundles);
			startActivity(intent);
			finish();
			break;
		case R.id.addressLayout:
			Intent i = new Intent(this, ShopAddressActivity.class);
			Bundle b = getIntent().getExtras();
			b.putString("id", season_id);
			b.putString("season_id", season_id);
			b.putString("tag", "prize");
			i.putExtras(b);
			startActivity(i);
			finish();
			break;
		default:
			break;
		}
	}

}
