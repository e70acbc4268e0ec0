/*
 * Shows one mall order's details from the server and lets the user pay, cancel or finish it, or
 * open a goods complaint or the seller's store. onCreate loads the user info and then calls
 * initView. initView binds the views, reads the intent extras, sets the first button visibility,
 * wires the adapter and click listeners, and sends the detail GET request. pullJSON handles that
 * response: it fills the views and gList and resets the buttons from flags in the response. The
 * cancel, finish and complaint requests POST the order id and act on one expected response code.
 * Fields set by initView or pullJSON (id, flags, money, seller_userid) are read later by the click
 * handlers, so a tap before the detail loads sees null values.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.MyOrderAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.GoodsINfo;
import com.dranoria.app.entity.PackageInfo;
import com.dranoria.app.entity.UserInfoView;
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
 * Registers itself with AppManager on creation. Each server call first checks the network state,
 * then sends the access token as a header.
 */
public class ShopDetailActivity extends Activity {
	
	private List<PackageInfo> list;
	private TextView transportTv,transportCode_tv,company_tv,
					name_tv,phone_tv,address_tv,statusTv,receive_type_tv,is_tax_tv,
					paymethod_tv,feight_tv,money_tv,num_tv,
					goodname,goodval,singleprice,coupon_tv,orderCode_tv,createTime_tv;
	private ListView listView;
	private LinearLayout toplayout;
	/**
	 * Goods rows shown by the list; the same list object is handed to MyOrderAdapter, so rows
	 * appended in pullJSON appear after notifyDataSetChanged. onCancle indexes into it by row
	 * position.
	 */
	private List<GoodsINfo> gList = new ArrayList<GoodsINfo>();
	private MyOrderAdapter adapter;
	/**
	 * id, index, type, tag and flags come from the launching intent. status, flag, pay_status,
	 * money, seller_userid, shipping_no and shipping_type stay null until pullJSON fills them from
	 * the detail response.
	 */
	private String id,index,type,tag,status,flag,flags,pay_status,money,seller_userid,shipping_no,shipping_type;
	private TextView cancleOrder,payOrder,finishOrder;
	private ProgressDialog dialog;
	private Toast mToast;
	private String mPendingToastText;
	private List<GoodsINfo> goodlist;
	UserInfoView info;
	private RelativeLayout lin_coupon;
	private RelativeLayout lin_fee,store_RelLay;
	/**
	 * The user info must be read before initView, because initView's coupon row and store click
	 * logic both read it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.shopping_order_detail);
		info = AppUtils.getUserInfo(this);
		initView();
	}

	private void initView() {
		
		list = new ArrayList<PackageInfo>();
		
		
		//头部布局
		View back = findViewById(R.id.backlayout);//返回布局
		toplayout = (LinearLayout) findViewById(R.id.toplayout);
		transportTv = (TextView) findViewById(R.id.transport_tv);
		transportCode_tv = (TextView) findViewById(R.id.transportCode_tv);
		name_tv = (TextView) findViewById(R.id.name_tv);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		address_tv = (TextView) findViewById(R.id.address_tv);
		company_tv = (TextView) findViewById(R.id.company_tv);
		statusTv = (TextView) findViewById(R.id.statusTv);
		
		receive_type_tv = (TextView) findViewById(R.id.receive_type_tv);
		is_tax_tv = (TextView) findViewById(R.id.is_tax_tv);
		paymethod_tv = (TextView) findViewById(R.id.paymethod_tv);
		lin_fee = (RelativeLayout) findViewById(R.id.lin_fee);
		feight_tv = (TextView) findViewById(R.id.feight_tv);
		
		coupon_tv = (TextView) findViewById(R.id.coupon_tv);
		lin_coupon = (RelativeLayout) findViewById(R.id.lin_coupon);
		money_tv = (TextView) findViewById(R.id.money_tv);
		
		//底下一排布局
		goodname = (TextView) findViewById(R.id.shopname_tv);
		goodval = (TextView) findViewById(R.id.shopDetail_tv);
		singleprice = (TextView) findViewById(R.id.allmoney_tv);
		num_tv = (TextView) findViewById(R.id.num_tv);
		orderCode_tv = (TextView) findViewById(R.id.orderCode_tv);
		createTime_tv = (TextView) findViewById(R.id.createTime_tv);
		listView = (ListView) findViewById(R.id.orderList);
		
		//底布局
		cancleOrder = (TextView) findViewById(R.id.cancleOrder);
		payOrder = (TextView) findViewById(R.id.payorder);
		finishOrder = (TextView) findViewById(R.id.finishorder);
		store_RelLay = (RelativeLayout) findViewById(R.id.store_RelLay);
		
		
		// The "flag" extra is stored in flags, separate from the field flag, which pullJSON takes
		// from the server's order_info.
		id = getIntent().getStringExtra("id");
		index = getIntent().getStringExtra("index");
		type = getIntent().getStringExtra("type");
		tag = getIntent().getStringExtra("tag");
		flags = getIntent().getStringExtra("flag");
		
		//根据订单来源、类型和状态决定底部按钮的显示
		if ("1".equals(flags)) {
			if ("1".equals(type)) {
				if ("2".equals(tag)) {
					payOrder.setVisibility(View.VISIBLE);
					cancleOrder.setVisibility(View.VISIBLE);
				}else if ("4".equals(tag)) {
					payOrder.setVisibility(View.GONE);
					cancleOrder.setVisibility(View.GONE);
					finishOrder.setVisibility(View.VISIBLE);
				}else{
					payOrder.setVisibility(View.GONE);
					cancleOrder.setVisibility(View.GONE);
					finishOrder.setVisibility(View.GONE);
				}
			}
		}else{
			payOrder.setVisibility(View.GONE);
			cancleOrder.setVisibility(View.GONE);
			finishOrder.setVisibility(View.GONE);
		}

		
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// On a row's cancel callback, this opens the complaint screen with the order id, that
		// row's goods id and the intent's type, index and tag, then closes this screen.
		adapter = new MyOrderAdapter(this,gList,type,tag,flags,id, new MyOrderAdapter.Notify() {
			
			@Override
			public void onCancle(int i) {
				Intent intent = new Intent(ShopDetailActivity.this, CardComplaintActivity.class);
				intent.putExtra("order_id", id);//订单ID
				intent.putExtra("goods_id",gList.get(i).getGoods_id());
				intent.putExtra("type", type);
				intent.putExtra("index", index);
				intent.putExtra("tag", tag);
				startActivity(intent);
				finish();
				
				
			}
		});
		listView.setAdapter(adapter);
		
		// The adapter is set on the list before the request is sent, so the response handler can
		// refresh it.
		requestData();
		
		cancleOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				requestCancle(); 
				
			}
		});
		
		finishOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				requestFinish();
				
			}
		});
		
		payOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// order_no is forwarded from the intent that opened this screen, not from the
				// response. money comes from the checkout amount parsed in pullJSON.
				Intent intent = new Intent(ShopDetailActivity.this, ShoppingPayActivity.class);
				intent.putExtra("index", "1");
				intent.putExtra("order_no", getIntent().getStringExtra("order_no"));
				intent.putExtra("money", money);
				startActivity(intent);
				
			}
		});
		
		// The freight row is hidden in every branch. The coupon row is hidden only for a logged-in
		// company user, that is, when both flags are "Y".
		if (info != null && !"".equals(info)) {
			if (info.getIs_Login().equals("Y") && info.getIs_company().equals("Y")){//企业用户隐藏优惠券和运费
				lin_coupon.setVisibility(View.GONE);
				lin_fee.setVisibility(View.GONE);
			} else {
				lin_coupon.setVisibility(View.VISIBLE);
				lin_fee.setVisibility(View.GONE);
			}
		}else{
			lin_coupon.setVisibility(View.VISIBLE);
			lin_fee.setVisibility(View.GONE);
		}

		store_RelLay.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Only a user who is not a company user (or has no stored info) is sent to the
				// seller's category page, using the seller_userid parsed from the detail.
				if(info == null || !info.getIs_company().equals("Y")) {
					Intent intent = new Intent(ShopDetailActivity.this, CompanycategoryShowActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userid",seller_userid);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Posts the order id and the goods id of row pos, with a spinner dialog shown until the
	 * callback runs. The reply is handled by pullComplaintJSON.
	 */
	private void requestCompalint(final int pos) {
		if (Utils.getNetState(ShopDetailActivity.this) == Constants.NO_NETWORK) {
			Toast.makeText(ShopDetailActivity.this, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			showHttpLoading();
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",AppUtils.getAccessToken(this));
			params.addBodyParameter("order_id",id);
			params.addBodyParameter("goods_id",gList.get(pos).getGoods_id());
			HttpUtils http = new HttpUtils();
			// The timeout is given in milliseconds, so 50000 is 50 seconds; the same value is used
			// by every request here.
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/api/mall_order/cancel_complaint",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
							Log.d("test", arg0.result );
							pullComplaintJSON(arg0.result);
						}
					});
		}
	}

	private void pullComplaintJSON(String result) {
		try {
			JSONObject jsonobject = new JSONObject(result);
			String code = jsonobject.optString("code");
			String message = jsonobject.optString("message");
			// On this code the screen restarts itself with the same id, index, type and tag, which
			// reloads the details. No "flag" extra is passed, so the new instance has flags null
			// and keeps pay, cancel and finish hidden.
			if ("1020314".equals(code)) {
				toast(message);
				Intent intent = new Intent(ShopDetailActivity.this,
						ShopDetailActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("index", index);
				intent.putExtra("type", type);
				intent.putExtra("tag", tag);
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
	 * Posts only the order id to the cancel endpoint. The SuccinctProgress overlay is dismissed in
	 * both callbacks before the result is handled.
	 */
	private void requestCancle() {
		if (Utils.getNetState(ShopDetailActivity.this) == Constants.NO_NETWORK) {
			Toast.makeText(ShopDetailActivity.this, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			SuccinctProgress.showSuccinctProgress(ShopDetailActivity.this, "正在取消定单...", 3,
					true, true);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",AppUtils.getAccessToken(this));
			params.addBodyParameter("order_id",id);
			HttpUtils http = new HttpUtils();
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/api/mall_order/cancel",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							SuccinctProgress.dismiss();
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							SuccinctProgress.dismiss();
							Log.d("test", arg0.result );
							pullCancleJSON(arg0.result);
						}
					});
		}
	}
	
	private void pullCancleJSON(String result) {
		try {
			JSONObject jsonobject = new JSONObject(result);
			String code = jsonobject.optString("code");
			String message = jsonobject.optString("message");
			// Only this exact code counts as done: it shows the message, opens NewOrderActivity
			// and closes this screen. Any other code, including an empty one, just shows the
			// server message.
			if ("1020302".equals(code)) {
				toast(message);
				Intent intent = new Intent(ShopDetailActivity.this,
						NewOrderActivity.class);
				startActivity(intent);
				finish();
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	private void requestFinish() {
		if (Utils.getNetState(ShopDetailActivity.this) == Constants.NO_NETWORK) {
			Toast.makeText(ShopDetailActivity.this, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			SuccinctProgress.showSuccinctProgress(ShopDetailActivity.this, "完成订单...", 3,
					true, true);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",AppUtils.getAccessToken(this));
			params.addBodyParameter("order_id",id);
			HttpUtils http = new HttpUtils();
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/api/mall_order/finish",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							SuccinctProgress.dismiss();
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							SuccinctProgress.dismiss();
							Log.d("test", arg0.result );
							pullFinishJSON(arg0.result);
						}
					});
		}
	}
	
	private void pullFinishJSON(String result) {
		try {
			JSONObject jsonobject = new JSONObject(result);
			String code = jsonobject.optString("code");
			String message = jsonobject.optString("message");
			// On the matching code the finish button is hidden and the screen closes. Otherwise
			// only the message is shown.
			if ("1020307".equals(code)) {
				toast(message);
				finishOrder.setVisibility(View.GONE);
				finish();
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Unlike the POST calls, the order id is sent as a query string parameter on a GET.
	 */
	private void requestData() {
		if (Utils.getNetState(ShopDetailActivity.this) == Constants.NO_NETWORK) {
			Toast.makeText(ShopDetailActivity.this, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			SuccinctProgress.showSuccinctProgress(ShopDetailActivity.this, "订单详情载入中...", 3,
					true, true);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",AppUtils.getAccessToken(this));
			params.addQueryStringParameter("order_id",id);
			HttpUtils http = new HttpUtils();
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/mall_order/detail",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							SuccinctProgress.dismiss();
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							
							SuccinctProgress.dismiss();
							Log.d("test", arg0.result );
							pullJSON(arg0.result);
						}
					});
		}
	}
	
	private void pullJSON(String result) {
		try {
			JSONObject jsonobject = new JSONObject(result);
			String code = jsonobject.optString("code");
			String message = jsonobject.optString("message");
			// Sections are parsed only when AppUtils.interceptedStr of the code equals "00";
			// otherwise the server message is shown.
			if ("00".equals(AppUtils.interceptedStr(code))) {
				// getJSONObject and getString throw JSONException when a key is missing. The
				// single catch at the end stops parsing there, so views filled earlier keep their
				// new text and later ones keep their old text.
				JSONObject dataObject = jsonobject.getJSONObject("data");
				JSONObject orderObject = dataObject.getJSONObject("order_info");
				// This first shows order_no. It is replaced by shipping_no below when a shipping
				// type is present.
				transportCode_tv.setText(orderObject.optString("order_no"));//订单号
				
				
				status = orderObject.optString("status");
				flag = orderObject.optString("flag");
				company_tv.setText(orderObject.optString("seller_company"));
				statusTv.setText(orderObject.optString("status"));
				JSONObject addressobject = dataObject.getJSONObject("address_info");
				
				name_tv.setText(addressobject.optString("consignee"));
				phone_tv.setText(addressobject.optString("mobile"));
				address_tv.setText("收货地址："+addressobject.optString("address_area")+ " " + addressobject.optString("address"));
				
				JSONObject payObject = dataObject.getJSONObject("payment_info");
				pay_status = payObject.optString("pay_status");
				Log.d("test", "paystatus"+pay_status);
				String paytype = payObject.optString("pay_type");//支付方式
				Log.d("testt", paytype);
				// optInt returns 0 for a missing key, so a response without these buttons hides
				// them.
				int iaction = payObject.optInt("pay_button");
				int cancelButton = payObject.optInt("cancel_button");
				int finishButton = orderObject.optInt("over_button");
				seller_userid = orderObject.optString("seller_userid");
				if ("0".equals(pay_status)) {
					paymethod_tv.setText("未支付");
				}else{
					paymethod_tv.setText("已支付");
				}
				
				
				//支付取消按钮是否显示，0为不显示，1为显示
				if (iaction == 0) {
					payOrder.setVisibility(View.GONE);
					cancleOrder.setVisibility(View.GONE);
				} else if (iaction == 1) {
					if ("1".equals(flags)) {
						payOrder.setVisibility(View.VISIBLE);
						cancleOrder.setVisibility(View.VISIBLE);
					}else{
						payOrder.setVisibility(View.GONE);
						cancleOrder.setVisibility(View.GONE);
					}
				}
				
				
				JSONObject delivery = dataObject.getJSONObject("delivery_info");
				// Only "1" and "2" set a label. Any other receive_type leaves the text view
				// unchanged.
				String receive_type = delivery.getString("receive_type");
				if ("1".equals(receive_type)) {
					receive_type_tv.setText("到店自取");
				}else if ("2".equals(receive_type)) {
					receive_type_tv.setText("快递配送");
				}
				
				JSONObject isTaxObject = dataObject.getJSONObject("invoice_info");
				String is_tax = isTaxObject.optString("is_tax");
				// For an invoiced order, an empty header or the literal text "null" is shown as
				// blank. Any is_tax other than "0" or "1" leaves the view unchanged.
				String tax_header = isTaxObject.getString("tax_header");
				if ("0".equals(is_tax)) {
					is_tax_tv.setText("未开发票");
				}else if ("1".equals(is_tax)) {
					if (tax_header != null && !"".equals(tax_header) && !"null".equals(tax_header)) {
						is_tax_tv.setText(tax_header);
					}else{
						is_tax_tv.setText("");
					}
				}
				
				JSONObject shippingObject = dataObject.getJSONObject("shipping_info");
				shipping_type = shippingObject.optString("shipping_type");
				shipping_no = shippingObject.optString("shipping_no");
				// optString returns an empty string when the key is absent, so a missing shipping
				// type hides the whole top block.
				if(shipping_type != null && !"".equals(shipping_type) && !"null".equals(shipping_type)) {
					toplayout.setVisibility(View.VISIBLE);
					transportTv.setText(shipping_type);
					transportCode_tv.setText(shipping_no);
				}else{
					toplayout.setVisibility(View.GONE);
				}
				
				JSONArray goodsArray = dataObject.getJSONArray("goods_info");
				// Order-level values (flag, pay_status, shipping_type, seller id) are copied onto
				// every row object. Rows are appended, so gList is never cleared here.
				for (int j = 0; j < goodsArray.length(); j++) {
					JSONObject ob = goodsArray.getJSONObject(j);
					// This local info hides the field holding the logged-in user inside the loop.
					GoodsINfo info = new GoodsINfo();
					info.setGoods_id(ob.optString("goods_id"));
					info.setGoods_title(ob.optString("goods_title"));
					info.setGoods_thumb(ob.optString("goods_thumb"));
					info.setSingle_price(ob.optString("single_price"));
					info.setGoods_spec_id(ob.optString("goods_spec_id"));
					info.setGoods_spec_val(ob.optString("goods_spec_val"));
					info.setCar_special(ob.optString("goods_special_val"));
					info.setFlag(flag);
					info.setPay_status(pay_status);
					info.setShipping_type(shipping_type);
					info.setSeller_id(seller_userid);
					try {
						info.setMarket_price(ob.optString("market_price"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					info.setNumber(ob.optString("number"));
					// complaint_info is optional per item. When it is missing, getJSONObject
					// throws, the exception is caught, and the row is still added without reason
					// or status.
					try {
						JSONObject complaintJsonObject = ob.getJSONObject("complaint_info");
						if (complaintJsonObject != null) {
							info.setReason(complaintJsonObject.optString("reason"));
							info.setStatus(complaintJsonObject.optString("status"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					gList.add(info);
				}
				
				adapter.notifyDataSetChanged();
				
				// The amount is kept in money so the pay button can forward it. The freight and
				// promotion amounts are shown with a currency sign in rows that may be hidden.
				JSONObject checkoutObject = dataObject.getJSONObject("checkout");
				feight_tv.setText("￥" + checkoutObject.optString("freight"));
				coupon_tv.setText("￥" + checkoutObject.optString("promotion_amount"));
				money = checkoutObject.optString("amount");
				money_tv.setText("￥" + checkoutObject.optString("amount"));
				
				orderCode_tv.setText("订单编号："+orderObject.optString("order_no"));
				createTime_tv.setText("创建时间："+orderObject.optString("updated_at"));
				
				// Same rule as the pay button, but read from order_info. 1 shows finish only when
				// flags is "1", and any other value keeps the earlier visibility.
				if (finishButton == 0) {
					finishOrder.setVisibility(View.GONE);
				} else if (finishButton == 1) {
					if ("1".equals(flags)) {
						finishOrder.setVisibility(View.VISIBLE);
					}else{
						finishOrder.setVisibility(View.GONE);
					}
				}
				
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 显示正在加载界面
	 */
	public void showHttpLoading() {
		// The dialog is created once and reused on later calls. Both request callbacks dismiss it
		// only if it is showing.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dialog.show();
	}
	
	/**
	 * A single Toast instance is reused, and setText replaces its message, so repeated messages
	 * update one toast instead of queueing several.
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

	
	
	@Override
	public void onBackPressed() {
		// finish is requested before the default back handling, which also closes the activity.
		finish();
		super.onBackPressed();
	}

}
