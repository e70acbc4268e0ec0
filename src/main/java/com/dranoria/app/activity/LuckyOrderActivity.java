/*
 * Confirms a draw order before payment. It shows the goods, item count and prize total passed in
 * the starting Intent's extras. Tapping submit posts to the cart-submit endpoint. pullInfoJson
 * reads the reply: on the code "0130400" it forwards the new order's id, number and creation time,
 * plus the prize extra, to LuckyPayActivity; on any other code it shows the server message.
 * MyOrderAdapter renders the list field, which initView fills from the extras.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.CartInfo;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/****************
 * 生成夺宝订单
 *****************/

public class LuckyOrderActivity extends Activity {

	private ListView goodList;
	private TextView tv_star_num;// 星币数量
	private TextView tv_totalMoney;// 星币总数
	private TextView tv_num;// 商品件数
	private TextView submit;
	/**
	 * Rows shown by MyOrderAdapter; initView replaces this empty list with the one passed in the
	 * extras.
	 */
	private ArrayList<CartInfo> list;

	private MyOrderAdapter adapter;
	private View back;
	private Bundle bundle;
	private Toast mToast;
	private String mPendingToastText;

	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_lucky_order);
		initView();
	}

	private void initView() {
		list = new ArrayList<CartInfo>();

		bundle = getIntent().getExtras();
		back = findViewById(R.id.backlayout);
		tv_num = (TextView) findViewById(R.id.tv_num);
		goodList = (ListView) findViewById(R.id.goodList);
		tv_star_num = (TextView) findViewById(R.id.tv_star_num);
		tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
		submit = (TextView) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestInfo();
			}
		});
		// The adapter reads the list field on every call, so replacing the field from the extras
		// after setAdapter still changes what it shows.
		adapter = new MyOrderAdapter();
		goodList.setAdapter(adapter);
		if (bundle != null) {
			// The prize extra is a string: for "25" the total reads "25.00" and the coin count
			// "25个".
			tv_totalMoney.setText((bundle.getString("prize") + ".00") + "");
			tv_star_num.setText(bundle.getString("prize") + "个");
			tv_num.setText("共" + bundle.getString("num") + "件商品");
			list = (ArrayList<CartInfo>) bundle.getSerializable("list");
		}

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/* 提交夺宝订单 */

	private void requestInfo() {
		Utils.getNetState(LuckyOrderActivity.this);
		SuccinctProgress.showSuccinctProgress(this, "正在提交订单...",
				2, true, true);
		// The POST carries only the access-token header; no body or query parameters are added.
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN",
				AppUtils.getAccessToken(LuckyOrderActivity.this));
		HttpUtils loginHttp = new HttpUtils();
		loginHttp.configTimeout(50000);
		loginHttp.configDefaultHttpCacheExpiry(0);

		loginHttp.send(HttpRequest.HttpMethod.POST, "http://api.shop.example/api/duobao_order/cart_submit", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						SuccinctProgress.dismiss();
						Toast.makeText(LuckyOrderActivity.this.getApplicationContext(),
								"您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						SuccinctProgress.dismiss();
						pullInfoJson(response.result);

					}

				});
	}

	/* 解析订单相关数据 */
	private void pullInfoJson(String result) {
		String id, order_no, date;

		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.optString("code");
			String message = jsonObject.optString("message");
			/* 订单生成成功 */
			if ("0130400".equals(code)) {
				// Reached only for the code "0130400"; any other code falls to the else branch and
				// shows the server message.
				JSONObject object = jsonObject.getJSONObject("data");
				// getString throws when id is missing, which lands in the catch and skips
				// navigation; order_no and create_time default to the empty string.
				id = object.getString("id");
				order_no = object.optString("order_no");
				date = object.optString("create_time");
				Intent intent = new Intent(LuckyOrderActivity.this,
						LuckyPayActivity.class);// 跳转到支付页面
				intent.putExtra("id", id);
				Log.e("id", id);
				intent.putExtra("order_no", order_no);
				Log.e("order_no", order_no);
				intent.putExtra("date", date);
				// The num extra for the payment screen carries this screen's prize string, not the
				// item count.
				intent.putExtra("num", bundle.getString("prize"));
				startActivity(intent);
			} else {
				toast(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(LuckyOrderActivity.this);
			// 设置进度条的形式为圆形转动的进度条
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求用户中心数据...");
		}
		dialog.show();
	}

	/**
	 * Renders each CartInfo as its title and its count of entries; for example, a num of 3 reads
	 * "3人次".
	 */
	class MyOrderAdapter extends BaseAdapter {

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when no recycled view is supplied; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(LuckyOrderActivity.this)
						.inflate(R.layout.lucky_order_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_person = (TextView) convertView
						.findViewById(R.id.tv_person);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_name.setText(list.get(position).getGoods_title());
			viewHolder.tv_person.setText(list.get(position).getNum() + "人次");
			return convertView;
		}

	}

	/**
	 * Holds a row's two TextViews so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_name;
		TextView tv_person;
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}
}
