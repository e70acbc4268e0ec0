/*
 * Shows the details of one order. The order id, tags and status come from the launching Intent.
 * The view setup starts a GET request for the order, sending the stored access token as a header
 * and the id as the order_id query. A successful reply goes to pullJSON, which fills the address,
 * payment, delivery, invoice, shipping, goods list and totals. gList and the adapter are shared
 * between setup and parsing, and the lazily built progress dialog is shown before the request and
 * dismissed in both callbacks.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.NewMyOrderAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.GoodsINfo;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.ListViewForScrollView;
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
 * 新订单详情
 */
public class NewShopDetailActivity extends Activity {
	private TextView orderCode_tv;
	private TextView createTime_tv;
	private LinearLayout toplayout;
	private TextView money_tv;
	/**
	 * Order id taken from the Intent extra "id" and sent as the order_id query parameter.
	 */
	private String id;
	private RelativeLayout lin_fee, lin_coupon;
	private TextView transportTv, transportCode_tv;
	private TextView name_tv, phone_tv, address_tv;
	private TextView receive_type_tv, paymethod_tv, company_tv, is_tax_tv;
	private TextView statusTv, coupon_tv, feight_tv;
	/**
	 * Raw pay_status from the reply; only "0" counts as unpaid when the payment label is chosen.
	 */
	private String pay_status;
	/**
	 * One Toast reused by toast(), so a new message replaces the shown text instead of queuing
	 * another toast.
	 */
	private Toast mToast;
	private String mPendingToastText;
	private ListViewForScrollView listView;
	private UserInfoView userInfo;
	private NewMyOrderAdapter adapter;
	/**
	 * Backing list shared with the adapter; pullJSON appends one entry per goods item and then
	 * notifies the adapter.
	 */
	private List<GoodsINfo> gList;
	/**
	 * Spinner dialog, created on first use by showHttpLoading and dismissed by either request
	 * callback.
	 */
	private ProgressDialog dialog;
	private View back;
	private String is_wholesale;
	private String seller_userid;
	private String shipping_type, shipping_no, status, tags;
	/**
	 * Order total, kept as the raw "amount" string from the checkout section.
	 */
	private String money;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// The layout must be set before initView, because every findViewById call there looks up
		// views in it.
		setContentView(R.layout.shop_order_detail_new);
		userInfo = AppUtils.getUserInfo(this);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back = findViewById(R.id.backlayout);
		toplayout = (LinearLayout) findViewById(R.id.toplayout);
		transportTv = (TextView) findViewById(R.id.transport_tv);
		transportCode_tv = (TextView) findViewById(R.id.transportCode_tv);
		// 地址
		name_tv = (TextView) findViewById(R.id.name_tv);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		address_tv = (TextView) findViewById(R.id.address_tv);
		// 配送方式、付款方式、商品信息
		company_tv = (TextView) findViewById(R.id.company_tv);
		statusTv = (TextView) findViewById(R.id.statusTv);
		receive_type_tv = (TextView) findViewById(R.id.receive_type_tv);
		is_tax_tv = (TextView) findViewById(R.id.is_tax_tv);
		paymethod_tv = (TextView) findViewById(R.id.paymethod_tv);
		money_tv = (TextView) findViewById(R.id.money_tv);
		orderCode_tv = (TextView) findViewById(R.id.orderCode_tv);
		createTime_tv = (TextView) findViewById(R.id.createTime_tv);
		lin_fee = (RelativeLayout) findViewById(R.id.lin_fee);
		feight_tv = (TextView) findViewById(R.id.feight_tv);
		// 优惠卷
		lin_coupon = (RelativeLayout) findViewById(R.id.lin_coupon);
		coupon_tv = (TextView) findViewById(R.id.coupon_tv);
		// 列表
		listView = (ListViewForScrollView) findViewById(R.id.orderList);
		id = getIntent().getStringExtra("id");
		Log.e("test", "页面中获取id= " + id);
		tags = getIntent().getStringExtra("tags");
		Log.e("test", "页面中获取tags = " + tags);
		status = getIntent().getStringExtra("status");
		Log.e("test", "页面中获取status = " + status);

		// 物流栏仅在 tags 为 "2" 时显示
		if ("2".equals(tags)) {
			toplayout.setVisibility(View.VISIBLE);
		} else {
			toplayout.setVisibility(View.GONE);
		}

		// pullJSON writes into gList and the adapter, so both must exist by the time a reply is
		// parsed.
		requestData();
		gList = new ArrayList<GoodsINfo>();
		adapter = new NewMyOrderAdapter(this, gList);
		listView.setAdapter(adapter);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void requestData() {

		int netState = Utils.getNetState(NewShopDetailActivity.this);
		// With no network only a toast is shown, and no dialog or request follows, so the views
		// keep their layout defaults.
		if (netState == Constants.NO_NETWORK) {
			Toast.makeText(NewShopDetailActivity.this, "没有网络连接",
					Toast.LENGTH_SHORT).show();
		} else {
			showHttpLoading();
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(NewShopDetailActivity.this));
			params.addQueryStringParameter("order_id", id);
			Log.e("testid", id);
			HttpUtils httpUtils = new HttpUtils();
			// 50000 ms, so the request waits up to 50 seconds before failing.
			httpUtils.configTimeout(50000);

			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/mall_order/detail", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// The dialog is checked because it is created lazily and may already
							// be gone.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Log.e("test", arg0.result);
							pullJSON(arg0.result);
						}
					});
		}
	}

	/**
	 * 解析json数据
	 */
	private void pullJSON(String data) {

		try {
			JSONObject json = new JSONObject(data);
			String code = json.optString("code");
			String message = json.optString("message");

			// The code goes through interceptedStr before it is compared with "00". Any other code
			// shows the server's message and fills nothing.
			if ("00".equals(AppUtils.interceptedStr(code))) {
				// Each getJSONObject/getString/getJSONArray below throws JSONException when its
				// key is absent, which jumps to the catch and leaves every later view unfilled.
				JSONObject datajson = json.getJSONObject("data");
				// 订单信息
				JSONObject order_info = datajson.getJSONObject("order_info");
				// The order number shows in the logistics code field until a non-empty
				// shipping_type replaces it with shipping_no below.
				transportCode_tv.setText(order_info.optString("order_no"));
				company_tv.setText(order_info.optString("seller_company"));
				statusTv.setText(order_info.optString("status"));
				seller_userid = order_info.optString("seller_userid");

				// 地址信息
				JSONObject address_info = datajson.getJSONObject("address_info");
				name_tv.setText("收货人：" + address_info.optString("consignee"));
				phone_tv.setText("联系方式： " + address_info.optString("mobile"));
				address_tv.setText("收货地址：" + address_info.optString("address_area")
						+ address_info.optString("address"));

				// 支付信息
				JSONObject payment_info = datajson.getJSONObject("payment_info");
				// Only checks that pay_type exists; a missing key throws and stops parsing here.
				payment_info.getString("pay_type");
				pay_status = payment_info.optString("pay_status");

				Log.e("test", "paystatus" + pay_status);
				// optString gives "" for a missing key, so an absent pay_status falls to the else
				// branch and reads as paid.
				if ("0".equals(pay_status)) {
					paymethod_tv.setText("未支付");
				} else {
					paymethod_tv.setText("已支付");
				}

				// 配送方式（到店自取（1）、快递配送（2））
				JSONObject delivery_info = datajson.getJSONObject("delivery_info");
				String receive_type = delivery_info.getString("receive_type");
				// Values other than "1" and "2" leave the text view as it was.
				if ("1".equals(receive_type)) {
					receive_type_tv.setText("到店自取");
				} else if ("2".equals(receive_type)) {
					receive_type_tv.setText("快递配送");
				}

				// 发票信息
				JSONObject invoice_info = datajson.getJSONObject("invoice_info");
				String is_tax = invoice_info.optString("is_tax");
				// tax_header is read with getString even when is_tax is "0", so its key must exist
				// in every reply.
				String tax_header = invoice_info.getString("tax_header");

				if ("0".equals(is_tax)) {
					is_tax_tv.setText("未开发票");
				} else if ("1".equals(is_tax)) {
					if (tax_header == null || "".equals(tax_header)
							|| "null".equals(tax_header)) {
						is_tax_tv.setText("");
					} else {
						is_tax_tv.setText(tax_header);
					}
				}

				// 物流信息
				JSONObject shipping_info = datajson.getJSONObject("shipping_info");
				shipping_type = shipping_info.optString("shipping_type");
				shipping_no = shipping_info.optString("shipping_no");
				// The "null" check catches a JSON null, which optString renders as the text
				// "null". Any such value hides the logistics bar.
				if (shipping_type == null || "".equals(shipping_type)
						|| "null".equals(shipping_type)) {
					toplayout.setVisibility(View.GONE);
				} else {
					toplayout.setVisibility(View.VISIBLE);
					transportTv.setText(shipping_type);
					transportCode_tv.setText(shipping_no);
				}

				// 商品列表
				JSONArray goods_info = datajson.getJSONArray("goods_info");
				Log.e("test", "goods_info ======= " + goods_info.toString());
				// Each element of goods_info becomes one GoodsINfo, in reply order.
				for (int i = 0; i < goods_info.length(); i++) {
					JSONObject object = goods_info.getJSONObject(i);

					GoodsINfo info = new GoodsINfo();
					info.setGoods_id(object.optString("goods_id"));
					info.setGoods_title(object.optString("goods_title"));
					info.setGoods_thumb(object.optString("goods_thumb"));
					info.setSingle_price(object.optString("single_price"));
					info.setGoods_spec_id(object.optString("goods_spec_id"));
					info.setGoods_spec_val(object.optString("goods_spec_val"));
					try {
						info.setMarket_price(object.optString("market_price"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					info.setNumber(object.optString("number"));

					// 售后信息
					try {
						JSONObject csd = object.getJSONObject("complaint_info");
						Log.e("test", "complaint_info ===="+csd.toString());
						if (csd != null) {
							info.setReason(csd.optString("reason"));
							info.setStatus(csd.optString("status"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					gList.add(info);
				}

				// 通知适配器刷新数据
				adapter.notifyDataSetChanged();

				// 支付总金额
				JSONObject checkout = datajson.getJSONObject("checkout");
				// Freight, discount and total are shown exactly as sent, with only a ￥ prefix and
				// no number formatting.
				feight_tv.setText("￥" + checkout.optString("freight")); // 邮费
				coupon_tv.setText("￥" + checkout.optString("promotion_amount")); // 优惠券
				money = checkout.optString("amount");
				money_tv.setText("￥" + checkout.optString("amount"));

				// 订单信息
				orderCode_tv.setText("订单编号：" + order_info.optString("order_no"));
				// The creation-time label is filled from the updated_at field.
				createTime_tv.setText("创建时间：" + order_info.optString("updated_at"));
			} else {
				toast(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the spinner only once and shows the same instance on every later call.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dialog.show();
	}

	/**
	 * Sets the text on the shared Toast and shows it again, so quick calls overwrite each other.
	 */
	public void toast(String msg) {
		if (this == null) {
			mPendingToastText = msg;
			return;
		}
		if (mToast == null) {
			mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(msg);
		mToast.show();
	}

	@Override
	public void onBackPressed() {
		// finish() runs first, then the default back handling.
		finish();
		super.onBackPressed();
	}
}
