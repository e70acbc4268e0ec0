/*
 * Shows the order confirmation screen for a cart checkout and submits the order. initView reads
 * the cart groups, per-group items, price, count, coupon and invoice choices from the fragment
 * arguments, turns the items into JSON, and starts address and coupon lookups whose callbacks fill
 * the address views and the coupon count. The delivery and invoice pop-ups change the
 * receive_type, is_tax, tax_header and eidt fields that requestOrder later posts. On success the
 * order number and sendPrices go to the payment activity. Most navigation writes the invoice and
 * message state back into the shared argument Bundle so initView can restore it when the screen is
 * shown again.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.OrderAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.commons.MyApp;
import com.dranoria.app.entity.AddressInfo;
import com.dranoria.app.entity.CardInfo;
import com.dranoria.app.entity.CardListInfo;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrdersFragment extends BackHandledFragment implements OnClickListener {
	/**
	 * Recreated for each group row in MyAdapter.getView, so it holds only the most recently bound
	 * row's item adapter.
	 */
	private OrderAdapter adapter1;// 子列表适配器
	/**
	 * Outer list adapter with one row per cart group in list.
	 */
	private MyAdapter adapter;
	/**
	 * Cart groups taken from the "list" argument; each group's id is the key for its items in
	 * children.
	 */
	private List<CardListInfo> list;// 列表信息
	/**
	 * Invoice kind as confirmed, or as preselected when the invoice pop-up opened; the cancel
	 * button restores the selection from it.
	 */
	private String popups;// 控制发票类型显示
	/**
	 * Area of the chosen delivery address, set by pullJSON and pullJSON_personal.
	 */
	private String area_id;// 地区id
	private BitmapUtils bitmapUtils;
	private ProgressDialog dialog;
	private LinearLayout buylayout;

	private ListView shopList;
	/**
	 * Argument Bundle read in onCreateView; requestOrder compares the message field against its
	 * saved "message" value.
	 */
	private Bundle bundle;// 订单参数
	private List<AddressInfo> addressInfoList;
	/**
	 * Items per group, keyed by CardListInfo.getId(); initView flattens them into cardInfos and
	 * MyAdapter shows them per row.
	 */
	private Map<String, List<CardInfo>> children;
	/**
	 * Replaced on each initPopupWindow call, so the dismiss handlers reach only the latest pop-up.
	 */
	private PopupWindow popupWindow;
	private Button cancel, sure;
	private RelativeLayout invoiceLayout;
	private TextView express, numTv;
	private Button pay;
	private RelativeLayout expressLayout;
	private RelativeLayout lin_fee;

	private EditText message;

	private TextView num, price;

	private TextView userAddress, username, userPhone, invoicetext;// 用户地址,名字,电话

	/**
	 * Has no value until an address response has been parsed; requestOrder posts it as address_id.
	 */
	private String id;// 收货地址id

	private CardListInfo cardinfo;

	private ImageView back, door, transport;

	private LinearLayout addressLayout;
	private LinearLayout ll_address, ll_goAdd;

	private TextView feright;
	private TextView tv_username_new, tv_userPhone_new, tv_address_new, tv_num, tv_allmoney;
	private RelativeLayout buildAddress_new;
	private RelativeLayout buildAddress;

	private String fee;
	private String feeInfo;

	private String goodsInfo;// 商品信息
	private String goodsid;// 商品id

	/**
	 * Invoice kind: empty for no invoice, otherwise "企业" or "个人"; restored from the arguments and
	 * changed by the invoice pop-up.
	 */
	private String tax_header = "";
	/**
	 * "1" when an invoice is requested and "0" otherwise; posted as is_tax.
	 */
	private String is_tax = "0";
	/**
	 * Delivery method posted with the order: "1" for the door option and "2" for the transport
	 * option; initView sets "2" for both user types.
	 */
	private String receive_type = "1";

	private ImageView noInvoice, companyInvoice, personInvoice;// 控制发票类型
	private LinearLayout taxLayout;// 纳税人识别号模块

	private TextView add, sub;
	private Button sureBtn, cancelBtn;
	private EditText editTaxheader;

	private TextView companyTv;

	/**
	 * Every item of every group, in group order; built by initView and encoded by encode and
	 * feeToJson.
	 */
	private List<CardInfo> cardInfos = new ArrayList<CardInfo>();

	/**
	 * Taxpayer text committed by the invoice pop-up's confirm button; requestOrder posts it as
	 * tax_header only when it is non-empty.
	 */
	private String eidt = "";

	/**
	 * Starts at 0.00 and changes only when pullShippingJSON parses a non-zero fee.
	 */
	private Double fees = 0.00;// 运费
	/**
	 * Shared by encode and feeToJson; neither clears it, so each call appends its comma-joined
	 * goods ids after the text already there.
	 */
	StringBuffer buffer = new StringBuffer();
	/**
	 * Order total handed to the payment activity as the money extra; set in initView and set again
	 * by pullShippingJSON.
	 */
	String sendPrices;

	/**
	 * Rebuilt from scratch by encode and again by feeToJson.
	 */
	private List<String> goods_ids;
	private MyApp myApp;

	private TextView myCouponTv, subCoupon_tv;
	private RelativeLayout couponLayout;
	/**
	 * Coupon amount subtracted from prices; stays 0.00 when no coupon was passed in.
	 */
	private Double subPrices = 0.00;
	/**
	 * Goods total parsed from the "price" argument.
	 */
	private Double prices;
	private int nums;// 商品数量
	/**
	 * Company id of the last group in list; used as appoint_seller_id for every item and as the
	 * shop for the coupon query.
	 */
	private String shops_id;
	/**
	 * Coupon amount and ids as strings from the arguments; null, blank or the text "null" means no
	 * coupon.
	 */
	private String coupon = "";
	private String coupon_ids = "";

	/**
	 * Value of the "channel" argument; "1" makes pullShippingJSON leave the shipping fee out of
	 * the total.
	 */
	private String channle;

	/**
	 * Address of the last group's company, shown in tv_address_new.
	 */
	private String com_address;

	/**
	 * Reads the argument Bundle and the user info before initView runs, because initView depends
	 * on both.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_shop_order, null);
		myApp = (MyApp) getActivity().getApplication();
		bundle = getArguments();// 获得参数包
		info = AppUtils.getUserInfo(getActivity());
		bitmapUtils = new BitmapUtils(getActivity());
		list = new ArrayList<>();
		addressInfoList = new ArrayList<>();

		myApp.setTag("shop");

		initView(view);
		return view;
	}

	/**
	 * Binds views, restores the coupon, invoice and message state from the arguments, flattens the
	 * cart items, starts the network lookups and sets the displayed total. The flattening loop
	 * must run before encode, because encode reads shops_id, which the loop leaves at the last
	 * group's company id.
	 */
	private void initView(View v) {
		back = (ImageView) v.findViewById(R.id.back);
		lin_fee = (RelativeLayout) v.findViewById(R.id.lin_fee);
		feright = (TextView) v.findViewById(R.id.feright);// 运费
		tv_num = (TextView) v.findViewById(R.id.tv_num);
		tv_allmoney = (TextView) v.findViewById(R.id.tv_allmoney);

		couponLayout = (RelativeLayout) v.findViewById(R.id.couponLayout);
		myCouponTv = (TextView) v.findViewById(R.id.myCouponTv);
		subCoupon_tv = (TextView) v.findViewById(R.id.subCoupon_tv);
		coupon = bundle.getString("coupon");
		coupon_ids = bundle.getString("coupon_ids");
		// The coupon counts only when it is non-null, non-empty and not the text "null"; for
		// example, coupon "5" gives subPrices 5.0 and the red label "-5".
		if(coupon !=null && !"".equals(coupon) && !"null".equals(coupon)){
			Log.e("test", "coupon" + coupon);
			subPrices = Double.valueOf(coupon);
			subCoupon_tv.setText("-"+coupon);
			subCoupon_tv.setTextColor(Color.parseColor("#cc0000"));
		}
		couponLayout.setOnClickListener(this);
		

		invoicetext = (TextView) v.findViewById(R.id.invoicetext);
		tax_header = bundle.getString("tax_header");
		// A tax_header that is neither known kind leaves the label with its layout text.
		if (!"".equals(tax_header) && tax_header != null) {
			if ("企业".equals(tax_header)) {
				invoicetext.setText("企业");
			} else if ("个人".equals(tax_header)) {
				invoicetext.setText("个人");
			}
		} else {
			invoicetext.setText("不开发票");
		}
		eidt = bundle.getString("eidt");

		// 购买数量
		buylayout = (LinearLayout) v.findViewById(R.id.buylayout);
		add = (TextView) v.findViewById(R.id.add);
		sub = (TextView) v.findViewById(R.id.sub);
		numTv = (TextView) v.findViewById(R.id.num);
		// Hides a view that belongs to the host activity, outside this fragment's own layout.
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);

		addressLayout = (LinearLayout) v.findViewById(R.id.addressLayout);
		username = (TextView) v.findViewById(R.id.username);
		buildAddress = (RelativeLayout) v.findViewById(R.id.buildAddress);
		userPhone = (TextView) v.findViewById(R.id.userPhone);
		invoicetext = (TextView) v.findViewById(R.id.invoicetext);
		userAddress = (TextView) v.findViewById(R.id.userAddress);
		expressLayout = (RelativeLayout) v.findViewById(R.id.expressLayout);
		invoiceLayout = (RelativeLayout) v.findViewById(R.id.invoiceLayout);
		express = (TextView) v.findViewById(R.id.express);
		message = (EditText) v.findViewById(R.id.message);
		num = (TextView) v.findViewById(R.id.shopNum);
		price = (TextView) v.findViewById(R.id.shopPrice);
		pay = (Button) v.findViewById(R.id.payBtn);
		shopList = (ListView) v.findViewById(R.id.shopListview);

		addressLayout.setOnClickListener(this);
		invoiceLayout.setOnClickListener(this);
		expressLayout.setOnClickListener(this);
		pay.setOnClickListener(this);
		buildAddress.setOnClickListener(this);
		back.setOnClickListener(this);

		// A missing message argument also passes this check, since "".equals(null) is false.
		if (!"".equals(bundle.getString("message"))) {
			message.setText(bundle.getString("message"));
		}
		// Both the list and map arguments must be present, because the loop below reads them
		// without null checks.
		list = (List<CardListInfo>) bundle.getSerializable("list");

		children = (Map<String, List<CardInfo>>) bundle.getSerializable("map");
		sb = new StringBuffer();
		// Appends each group's items from children in order; shops_id and com_address are
		// overwritten on every pass, so they end with the last group's values.
		for (int i = 0; i < list.size(); i++) {
			shops_id = list.get(i).getCompany_id();
			Log.e("testshops_id", shops_id);
			com_address = list.get(i).getCompany_address();
			Log.e("com_address", com_address);
			CardListInfo group = list.get(i);
			List<CardInfo> childs = children.get(group.getId());
			for (int j = 0; j < childs.size(); j++) {
				CardInfo product = childs.get(j);
				cardInfos.add(product);
			}
			
		}
		ll_goAdd = (LinearLayout) v.findViewById(R.id.ll_goAdd);

		
		
		ll_goAdd.setOnClickListener(this);
		tv_username_new = (TextView) v.findViewById(R.id.tv_username_new);
		tv_userPhone_new = (TextView) v.findViewById(R.id.tv_userPhone_new);

		buildAddress_new = (RelativeLayout) v.findViewById(R.id.buildAddress_new);
		buildAddress_new.setOnClickListener(this);
		tv_address_new = (TextView) v.findViewById(R.id.tv_Address_new);
		ll_address = (LinearLayout) v.findViewById(R.id.ll_address);
		// Both branches show addressLayout and hide the alternate address blocks; only non-company
		// users also fetch addresses into tv_username_new and tv_userPhone_new.
		if (!info.getIs_company().equals("Y")) {
			buildAddress_new.setVisibility(View.GONE);
			ll_address.setVisibility(View.GONE);
			ll_goAdd.setVisibility(View.GONE);
			addressLayout.setVisibility(View.VISIBLE);
			buildAddress.setVisibility(View.GONE);
			requestAddress_personal();

		} else {
			buildAddress_new.setVisibility(View.GONE);
			ll_address.setVisibility(View.GONE);
			ll_goAdd.setVisibility(View.GONE);
			addressLayout.setVisibility(View.VISIBLE);
			buildAddress.setVisibility(View.GONE);
			
		}
		tv_address_new.setText(com_address);

		// encode builds goodsInfo for the order, feeToJson builds feeInfo for the shipping fee,
		// and requestAddressList fills the visible address block asynchronously.
		encode(cardInfos);
		feeToJson(cardInfos);
		requestAddressList();

		// Double.valueOf and Integer.valueOf throw when the price or num argument is not numeric
		// text.
		prices = Double.valueOf(bundle.getString("price"));
		Log.e("testprices", "" + prices);
		nums = Integer.valueOf(bundle.getString("num"));
		num.setText("共" + nums + "件");
		tv_num.setText("" + nums);
		
		channle = bundle.getString("channel");

		// Company users see no coupon row or fee row; fees is still 0.00 here, so the shown total
		// equals prices, e.g. prices 120.0 shows "¥120.0".
		if (info.getIs_company().equals("Y")) {// 判断是企业
			receive_type = "2";
			express.setText("快递配送");
			price.setText("¥" + (prices + fees - fees));
			tv_allmoney.setText("¥" + (prices + fees - fees));
			sendPrices = (prices + fees - fees) + "";
			Log.e("testsendPrices", sendPrices);
			lin_fee.setVisibility(View.GONE);
			couponLayout.setVisibility(View.GONE);
			
		} else {
			// Other users see the coupon row and a request for the usable coupon count; the total
			// is prices minus subPrices, e.g. 100.0 with a coupon of 5 shows "¥95.0".
			express.setText("快递配送");
			receive_type = "2";
			requestData(shops_id, prices + "");
			couponLayout.setVisibility(View.VISIBLE);
			price.setText("¥" + (prices - subPrices));
			tv_allmoney.setText("¥" + (prices - subPrices));
			sendPrices = (prices - subPrices) + "";
			Log.e("testsendPrices", sendPrices);
			lin_fee.setVisibility(View.GONE);
		}
		adapter = new MyAdapter();// 适配器
		shopList.setAdapter(adapter);

	}

	/**
	 * Asks how many coupons can be used for shop_id at the given amount and passes the response to
	 * pullJSONs. The failure callback is empty, so a failed request leaves the coupon count label
	 * unchanged.
	 */
	private void requestData(String shop_id, String amount) {
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {

			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
			params.addQueryStringParameter("shop_id", shop_id);
			params.addQueryStringParameter("amount", amount);
			Log.e("test总金额", amount);
			Log.e("testuserid", shop_id);
			HttpUtils httpUtils = new HttpUtils();// 创建一个HttpUtils
			httpUtils.configTimeout(50 * 1000);// 配置连接超时时间
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.mall.example/api/mall_order/coupon", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {

							pullJSONs(response.result);
							Log.e("---未使用result", response.result);

						}

					});
		}
	}

	/**
	 * Shows data.statics.available as the coupon count only for code "00" after
	 * AppUtils.interceptedStr. optInt yields 0 when available is absent, while a missing data or
	 * statics object raises JSONException, which is only printed.
	 */
	private void pullJSONs(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String message2 = jsonObject.getString("message");
			String code = AppUtils.interceptedStr(jsonObject.getString("code"));
			if ("00".equals(code)) {
				int can_use_num = jsonObject.getJSONObject("data").getJSONObject("statics").optInt("available");
				myCouponTv.setText(can_use_num + "张可用");
				Log.e("testnum", can_use_num + "");

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 组装下单用的商品信息
	 */
	private void encode(List<CardInfo> cardInfo) {
		// Builds goodsInfo, a JSON array with one object per item. Each object holds goods_id and
		// goods_num; spec_id and spec_val, or "0" when blank; special_model_id only when present;
		// special_val unless it is the exact text "null  null  null"; and appoint_seller_id set to
		// shops_id. The loop bound is cardInfos.size() while values come from the parameter, so
		// both must be the same list, as in initView's call.
		JSONArray jsonArray = new JSONArray();
		goods_ids = new ArrayList<String>();
		try {
			for (int i = 0; i < cardInfos.size(); i++) {
				JSONObject object = new JSONObject();
				object.put("goods_id", cardInfo.get(i).getGoods_id());
				Log.e("testgoods_id", cardInfo.get(i).getGoods_id() + "");
				object.put("goods_num", cardInfo.get(i).getGoods_num());
				goods_ids.add(cardInfo.get(i).getGoods_id());
				// 无规格时传 "0"
				if (cardInfo.get(i).getGoods_spec_id() != null && !"".equals(cardInfo.get(i).getGoods_spec_id())) {
					object.put("spec_id", cardInfo.get(i).getGoods_spec_id());
				} else {
					object.put("spec_id", "0");
				}
				if (cardInfo.get(i).getGoods_spec_val() != null && !"".equals(cardInfo.get(i).getGoods_spec_val())) {
					object.put("spec_val", cardInfo.get(i).getGoods_spec_val());
				} else {
					object.put("spec_val", "0");
				}
				if (cardInfo.get(i).getGoods_special_model_id() != null
						&& !"".equals(cardInfo.get(i).getGoods_special_model_id())) {
					object.put("special_model_id", cardInfo.get(i).getGoods_special_model_id());
				}
				if (!"null  null  null".equals(cardInfo.get(i).getGoods_special_val())) {
					object.put("special_val", cardInfo.get(i).getGoods_special_val());
				}
				object.put("appoint_seller_id", shops_id);
				jsonArray.put(object);
				Log.e("test-json", "json" + jsonArray.toString());
			}
			goodsInfo = jsonArray.toString();
			Log.e("==商品信息", goodsInfo);
			// Joins the ids with commas and no trailing comma, e.g. ids 7 and 9 append "7,9" to
			// buffer; goodsid then takes the whole buffer text.
			for (int i = 0; i < goods_ids.size(); i++) {
				if (i == goods_ids.size() - 1) {
					buffer.append(goods_ids.get(i));
				} else {
					buffer.append(goods_ids.get(i) + ",");
				}
			}
			goodsid = buffer.toString();
			Log.e("testbuffer", buffer.toString());
			Log.d("test", "json" + jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 传参，获取数据
	class MyAdapter extends BaseAdapter {
		/**
		 * Outer adapter: one row per group in list, each row holding a nested ListView of that
		 * group's items from children.
		 */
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
			ViewHolder holder;
			// On first use, inflates the row and caches its views in a ViewHolder; recycled rows
			// get the holder back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.order_list_item, null);
				// 初始化
				holder = new ViewHolder();
				holder.companyTv = (TextView) convertView.findViewById(R.id.companyTv);
				holder.orderList = (ListView) convertView.findViewById(R.id.orderListView);
				holder.code = (TextView) convertView.findViewById(R.id.code);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row resets its visibility and background because a recycled view may still
			// carry another row's state.
			holder.layout.setVisibility(View.VISIBLE);
			holder.code.setVisibility(View.GONE);
			holder.companyTv.setText(list.get(position).getCopany_name());
			holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
			holder.code.setVisibility(View.GONE);
			// 为二级列表加载适配器
			adapter1 = new OrderAdapter(getActivity(), children.get(list.get(position).getId()));
			holder.orderList.setAdapter(adapter1);
			return convertView;
		}
	}

	// 封装实体类，灵活操作数据
	class ViewHolder {
		/**
		 * Caches a row's views so recycled rows skip repeated findViewById lookups.
		 */
		TextView companyTv;// 父name
		ListView orderList;// 子items
		TextView code;
		RelativeLayout layout;// 布局
	}

	/**
	 * Area ids of default addresses found by pullJSON and pullJSON_personal. Both parsers share
	 * this list, so a default recorded by one response also makes the other skip its first-entry
	 * fallback.
	 */
	List<String> mList = new ArrayList<String>();

	private StringBuffer sb;

	/**
	 * User info loaded in onCreateView; getIs_company() equal to "Y" selects the company layout
	 * and pricing.
	 */
	private UserInfoView info;

	/**
	 * Handles layout clicks and the delivery-method icons from the express pop-up. Each navigation
	 * case writes tax_header, eidt and the current message into the argument Bundle, then replaces
	 * the content container with the target fragment. initView reads these values back from the
	 * arguments.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			CardListsFragment cardListsFragment = new CardListsFragment();
			Bundle datas = getArguments();
			datas.putString("tax_header", tax_header);
			datas.putString("eidt", eidt);
			datas.putString("message", message.getText().toString());
			cardListsFragment.setArguments(datas);
			getFragmentManager().beginTransaction().replace(R.id.usercontent, cardListsFragment).commit();
			break;

		// Shown when no address exists; the tag "centerbuild" goes to the address-creation
		// fragment with the invoice and message state.
		case R.id.buildAddress:
			// 无添加地址时添加
			BuildAddressFragment fragments = new BuildAddressFragment();
			Bundle data = getArguments();
			data.putString("tag", "centerbuild");
			data.putString("tax_header", tax_header);
			data.putString("eidt", eidt);
			data.putString("message", message.getText().toString());
			fragments.setArguments(data);
			getFragmentManager().beginTransaction().replace(R.id.usercontent, fragments).commit();

			break;

		case R.id.addressLayout:
			// 点击对应的地址选项，重新获取地址信息
			ShopAddressFragment fragment = new ShopAddressFragment();
			Bundle d = getArguments();
			d.putString("tag", "centeraddress");
			d.putString("tax_header", tax_header);
			d.putString("eidt", eidt);
			d.putString("message", message.getText().toString());
			fragment.setArguments(d);
			getFragmentManager().beginTransaction().replace(R.id.usercontent, fragment).commit();

			break;
		// Same target and tag as the buildAddress case, reached from the alternate address block.
		case R.id.buildAddress_new:
			
			BuildAddressFragment fragment_per = new BuildAddressFragment();
			Bundle bun = getArguments();
			bun.putString("tag", "centerbuild");
			bun.putString("tax_header", tax_header);
			bun.putString("eidt", eidt);
			bun.putString("message", message.getText().toString());
			fragment_per.setArguments(bun);
			getFragmentManager().beginTransaction().replace(R.id.usercontent, fragment_per).commit();
			
			break;

		case R.id.ll_goAdd:
			
			ShopAddressFragment fragment_add = new ShopAddressFragment();
			Bundle b = getArguments();
			b.putString("tag", "centeraddress");
			b.putString("tax_header", tax_header);
			b.putString("eidt", eidt);
			b.putString("message", message.getText().toString());
			fragment_add.setArguments(b);
			getFragmentManager().beginTransaction().replace(R.id.usercontent, fragment_add).commit();
			
			break;

		case R.id.expressLayout:
			initPopupWindow(1);
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;

		case R.id.invoiceLayout:
			initPopupWindow(2);
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;

		// Passes shops_id as userid and the pre-coupon prices as amount, the same values
		// requestData used for the coupon count.
		case R.id.couponLayout:
			MyNewCouponFragment messages = new MyNewCouponFragment();

			Bundle bundle = getArguments();
			bundle.putString("tag", "car");
			bundle.putString("userid", shops_id);
			bundle.putString("amount", prices + "");
			bundle.putString("tax_header", tax_header);
			bundle.putString("eidt", eidt);
			bundle.putString("message", message.getText().toString());
			messages.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.usercontent, messages).commit();
			break;

		case R.id.payBtn:
			requestOrder();
			break;

		// 配送方式
		case R.id.door:
			// door and transport exist only after the express pop-up has been built, which also
			// registers this listener on them; the tapped option is marked selected and the other
			// unselected.
			receive_type = "1";
			door.setImageResource(R.drawable.payselect);
			transport.setImageResource(R.drawable.payun);
			break;
		case R.id.transport:
			receive_type = "2";
			transport.setImageResource(R.drawable.payselect);
			door.setImageResource(R.drawable.payun);
			break;
		default:
			break;

		}
	}

	/**
	 * Posts the order and hands the response to pullOrderJSON. id comes from the address parsers,
	 * the invoice fields come from the invoice pop-up, and goodsInfo comes from encode; channel is
	 * sent as "1" whatever the channel argument holds.
	 */
	private void requestOrder() {
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {

			SuccinctProgress.showSuccinctProgress(getActivity(), "清单创建中...", 2, true,
					true);

			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
			params.addBodyParameter("address_id", id);
			params.addBodyParameter("receive_type", receive_type);
			params.addBodyParameter("is_tax", is_tax);

			// eidt, the confirmed taxpayer text, is sent under the tax_header key only when it is
			// non-empty.
			if (!(eidt == null || "".equals(eidt))) {
				params.addBodyParameter("tax_header", eidt);
			}
			params.addBodyParameter("goods_info", goodsInfo);
			params.addBodyParameter("channel", "1");// 渠道
			// When the field still holds the saved message, the saved text is sent; otherwise the
			// field's current text is sent.
			if (!"".equals(bundle.getString("message"))
					&& message.getText().toString().equals(bundle.getString("message"))) {
				params.addBodyParameter("message", bundle.getString("message"));
				Log.e("==message==", bundle.getString("message"));
			} else {
				params.addBodyParameter("message", message.getText().toString());
				Log.e("==message=", message.getText().toString());
			}
			// Uses the same non-blank, non-"null" rule as the coupon amount in initView.
			if(coupon_ids !=null && !"".equals(coupon_ids) && !"null".equals(coupon_ids)){
				Log.e("test", "coupon_ids" + coupon_ids);
				params.addBodyParameter("coupon_id", coupon_ids);
			}
			HttpUtils httpUtils = new HttpUtils();// 创建一个HttpUtils
			httpUtils.configTimeout(50 * 1000);// 配置连接超时时间
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.mall.example/api/mall_order/create", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// The progress overlay is dismissed on both outcomes before anything
							// else runs.
							SuccinctProgress.dismiss();
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							SuccinctProgress.dismiss();
							Log.d("test", response.result);
							pullOrderJSON(response.result);
						}

					});
		}
	}

	/**
	 * On code "00", opens ShoppingPayActivity with the order number and sendPrices, then finishes
	 * the host activity. On "01", shows the top-level message and then data.message; any other
	 * code shows only the top-level message. Because toast reuses one Toast, the second text
	 * replaces the first.
	 */
	private void pullOrderJSON(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			String message = object.optString("message");
			code = AppUtils.interceptedStr(code);
			if ("00".equals(code)) {
				JSONObject object1 = object.optJSONObject("data");
				String order_no = object1.optString("order_no");
				Intent intent = new Intent(getActivity(), ShoppingPayActivity.class);
				intent.putExtra("order_no", order_no);
				intent.putExtra("money", sendPrices);
				Log.e("testsendPrices", sendPrices);
				startActivity(intent);
				getActivity().finish();
			} else if ("01".equals(code)) {
				toast(message);
				JSONObject object1 = object.optJSONObject("data");
				// optJSONObject returns null when data is missing or not an object; the catch
				// absorbs the resulting exception, so the first toast stays on screen.
				try {
					String messages = object1.optString("message");
					toast(messages);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 打开popupwindows
	 */
	public void initPopupWindow(int type) {

		/**
		 * 配送方式
		 */
		if (type == 1) {
			// Each call inflates a fresh layout and replaces popupWindow. Type 1 builds the
			// delivery pop-up: its icons report to onClick and both buttons only dismiss, so
			// receive_type changes as soon as an icon is tapped. Any other type builds the invoice
			// pop-up.
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.express_popwindow, null);

			door = (ImageView) v.findViewById(R.id.door);
			transport = (ImageView) v.findViewById(R.id.transport);
			sure = (Button) v.findViewById(R.id.sureBtn);
			cancel = (Button) v.findViewById(R.id.cancelBtn);

			door.setOnClickListener(this);
			transport.setOnClickListener(this);

			popupWindow = new PopupWindow(v, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		} else {

			/**
			 * 发票
			 */
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.invoice_popwindow, null);

			// In the invoice pop-up, is_tax and tax_header change as soon as an option is tapped.
			// The confirm button commits the label and eidt, and cancel restores the choice
			// recorded in popups.
			noInvoice = (ImageView) v.findViewById(R.id.noInvoice);
			companyInvoice = (ImageView) v.findViewById(R.id.companyInvoice);
			personInvoice = (ImageView) v.findViewById(R.id.personInvoice);
			sureBtn = (Button) v.findViewById(R.id.sureButton);
			cancelBtn = (Button) v.findViewById(R.id.cancelButton);

			// These registrations are replaced by the anonymous listeners set below, so invoice
			// taps never reach onClick.
			noInvoice.setOnClickListener(this);
			personInvoice.setOnClickListener(this);
			companyInvoice.setOnClickListener(this);
			taxLayout = (LinearLayout) v.findViewById(R.id.taxLayout);// 纳税人识别号模块
			editTaxheader = (EditText) v.findViewById(R.id.edit_tax_header);// 纳税人识别号

			popupWindow = new PopupWindow(v, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, false);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);

			// Preselects from tax_header and records the same choice in popups as the state that
			// cancel returns to.
			if (!"".equals(tax_header) && tax_header != null) {
				if ("企业".equals(tax_header)) {// 显示企业和识别号
					companyInvoice.setBackgroundResource(R.drawable.payselect);
					noInvoice.setBackgroundResource(R.drawable.payun);
					personInvoice.setBackgroundResource(R.drawable.payun);
					is_tax = "1";
					popups = "企业";
					taxLayout.setVisibility(View.VISIBLE);
					editTaxheader.setText(eidt);
				} else if ("个人".equals(tax_header)) {// 显示个人和识别号

					personInvoice.setBackgroundResource(R.drawable.payselect);
					noInvoice.setBackgroundResource(R.drawable.payun);
					companyInvoice.setBackgroundResource(R.drawable.payun);
					is_tax = "1";
					popups = "个人";
					taxLayout.setVisibility(View.VISIBLE);
					editTaxheader.setText(eidt);

				}

			} else {// 不开发票

				noInvoice.setBackgroundResource(R.drawable.payselect);
				companyInvoice.setBackgroundResource(R.drawable.payun);
				personInvoice.setBackgroundResource(R.drawable.payun);
				is_tax = "0";
				tax_header = "";
				popups = "不开发票";
				taxLayout.setVisibility(View.GONE);
				editTaxheader.setText("");

			}

			/**
			 * 发票类型监听
			 */

			noInvoice.setOnClickListener(new OnClickListener() {
				// Choosing no invoice clears tax_header and the taxpayer field right away, before
				// confirm is pressed.
				@Override
				public void onClick(View v) {

					noInvoice.setBackgroundResource(R.drawable.payselect);
					companyInvoice.setBackgroundResource(R.drawable.payun);
					personInvoice.setBackgroundResource(R.drawable.payun);
					is_tax = "0";
					tax_header = "";
					editTaxheader.setText("");
					taxLayout.setVisibility(View.GONE);
				}
			});

			// Choosing either invoice kind clears the taxpayer field, so a previously entered
			// value has to be typed again.
			companyInvoice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					companyInvoice.setBackgroundResource(R.drawable.payselect);
					noInvoice.setBackgroundResource(R.drawable.payun);
					personInvoice.setBackgroundResource(R.drawable.payun);
					is_tax = "1";
					tax_header = "企业";
					editTaxheader.setText("");
					taxLayout.setVisibility(View.VISIBLE);

				}
			});

			personInvoice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					personInvoice.setBackgroundResource(R.drawable.payselect);
					noInvoice.setBackgroundResource(R.drawable.payun);
					companyInvoice.setBackgroundResource(R.drawable.payun);
					is_tax = "1";
					tax_header = "个人";
					editTaxheader.setText("");
					taxLayout.setVisibility(View.VISIBLE);
				}
			});

			// Confirm updates the visible label and popups, and for an invoice copies the taxpayer
			// field into eidt; the no-invoice case leaves eidt unchanged.
			sureBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if ("0".equals(is_tax)) {
						invoicetext.setText("不开发票");
						popups = "不开发票";
					} else if ("1".equals(is_tax)) {
						if ("企业".equals(tax_header)) {
							invoicetext.setText("企业");
							popups = "企业";
						} else if ("个人".equals(tax_header)) {
							invoicetext.setText("个人");
							popups = "个人";

						}
						eidt = editTaxheader.getText().toString();
						Log.e("==eidteidt", eidt);

					}

					popupWindow.dismiss();
				}

			});
			// Cancel re-applies the choice stored in popups, undoing taps made since the pop-up
			// opened, and refills the taxpayer field from eidt, which only confirm changes.
			cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popups.equals("不开发票")) {
						noInvoice.setBackgroundResource(R.drawable.payselect);
						companyInvoice.setBackgroundResource(R.drawable.payun);
						personInvoice.setBackgroundResource(R.drawable.payun);
						is_tax = "0";
						tax_header = "";
						taxLayout.setVisibility(View.GONE);
						editTaxheader.setText("");
					} else if (popups.equals("个人")) {
						personInvoice.setBackgroundResource(R.drawable.payselect);
						noInvoice.setBackgroundResource(R.drawable.payun);
						companyInvoice.setBackgroundResource(R.drawable.payun);
						is_tax = "1";
						tax_header = "个人";
						editTaxheader.setText(eidt);
						 taxLayout.setVisibility(View.VISIBLE);
					} else if (popups.equals("企业")) {
						companyInvoice.setBackgroundResource(R.drawable.payselect);
						noInvoice.setBackgroundResource(R.drawable.payun);
						personInvoice.setBackgroundResource(R.drawable.payun);
						is_tax = "1";
						tax_header = "企业";
						editTaxheader.setText(eidt);
						 taxLayout.setVisibility(View.VISIBLE);
					}

					popupWindow.dismiss();
				}
			});

		}

	}

	/**
	 * 获取地址列表
	 */
	private void requestAddressList() {
		// Loads the first page of the user's addresses behind a progress overlay and passes the
		// response to pullJSON, which fills the main address block.
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {

			SuccinctProgress.showSuccinctProgress(getActivity(), "详情获取中...", 1, true, true);

			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
			params.addQueryStringParameter("page", "1");
			HttpUtils httpUtils = new HttpUtils();// 创建一个HttpUtils
			httpUtils.configTimeout(50 * 1000);// 配置连接超时时间
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.mall.example/api/account/user_address_list", params,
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

	/**
	 * 获取地址列表(个人地址)
	 */
	private void requestAddress_personal() {
		// Loads the same address list without a progress overlay for non-company users and passes
		// it to pullJSON_personal, which fills the name and phone views of the alternate block.
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
			params.addQueryStringParameter("page", "1");
			HttpUtils httpUtils = new HttpUtils();// 创建一个HttpUtils
			httpUtils.configTimeout(50 * 1000);// 配置连接超时时间
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.mall.example/api/account/user_address_list", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							pullJSON_personal(response.result);
						}

					});
		}
	}

	/**
	 * 解析地址数据(个人)
	 */
	private void pullJSON_personal(String result) {
		// For code "00", takes each entry whose is_default is "1", so the last default wins, and
		// records its area id in mList. With no default in mList it falls back to the first entry;
		// an empty list or any other code shows the create-address button.
		JSONObject object;
		JSONArray array;
		JSONObject object2;
		String status;
		String message;
		try {
			object = new JSONObject(result);
			status = object.optString("code");
			message = object.optString("message");
			status = AppUtils.interceptedStr(status);
			if ("00".equals(status)) {// 返回地址信息
				array = object.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					object2 = array.getJSONObject(i);
					String is_default = object2.optString("is_default");
					if ("1".equals(is_default)) {
						area_id = object2.optString("area_id");
						Log.d("test", "area" + area_id);
						tv_username_new.setText(object2.optString("consignee"));
						tv_userPhone_new.setText(object2.optString("mobile"));
						id = object2.optString("id");
						Log.e("test", object2.optString("area") + object2.optString("address"));
						mList.add(area_id);
					}
				}

				if (mList.size() == 0) {
					for (int i = 0; i < array.length(); i++) {
						// Reads index 0 on every pass, so the loop applies the first entry however
						// many entries exist.
						object2 = array.getJSONObject(0);
						area_id = object2.optString("area_id");
						Log.d("test", "area" + area_id);
						tv_username_new.setText(object2.optString("consignee"));
						tv_userPhone_new.setText(object2.optString("mobile"));
						id = object2.optString("id");
						Log.e("test", object2.optString("area") + object2.optString("address"));
					}
				}
				if (array.length() == 0) {
					ll_goAdd.setVisibility(View.GONE);
					buildAddress.setVisibility(View.VISIBLE);
					buildAddress_new.setVisibility(View.GONE);
				}
			} else {// 地址不存在
				ll_goAdd.setVisibility(View.GONE);
				buildAddress.setVisibility(View.VISIBLE);
				buildAddress_new.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the spinner dialog once and reuses it on later calls.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求用户中心数据...");
		}
		dialog.show();
	}

	private Toast mToast;// Toast

	private String mPendingToastText;

	/**
	 * 弹出提示
	 */
	public void toast(String str) {
		// Without an attached activity the text is kept in mPendingToastText instead of shown.
		if (getActivity() != null) {
			// A single Toast is reused, so a new message replaces the one still showing instead of
			// queuing behind it.
			if (mToast == null) {
				mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			}
			mToast.setText(str);
			mToast.show();
		} else {
			mPendingToastText = str;
		}
	}

	/**
	 * 解析地址数据
	 */
	private void pullJSON(String result) {
		// Uses the same selection rules as pullJSON_personal but fills username, userPhone and
		// userAddress, the last as the area text followed by the street address. On an empty list
		// or any other code, hides addressLayout and shows buildAddress.
		JSONObject object;
		JSONArray array;
		JSONObject object2;
		String status;
		String message;
		try {
			object = new JSONObject(result);
			status = object.optString("code");
			message = object.optString("message");
			status = AppUtils.interceptedStr(status);
			if ("00".equals(status)) {// 返回地址信息
				array = object.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					object2 = array.getJSONObject(i);
					String is_default = object2.optString("is_default");
					if ("1".equals(is_default)) {
						area_id = object2.optString("area_id");
						username.setText(object2.optString("consignee"));
						userPhone.setText(object2.optString("mobile"));
						userAddress.setText(object2.optString("area") + object2.optString("address"));
						id = object2.optString("id");
						mList.add(area_id);
					}
				}
				if (mList.size() == 0) {
					for (int i = 0; i < array.length(); i++) {
						object2 = array.getJSONObject(0);
						area_id = object2.optString("area_id");
						Log.d("test", "area" + area_id);
						username.setText(object2.optString("consignee"));
						userPhone.setText(object2.optString("mobile"));
						userAddress.setText(object2.optString("area") + object2.optString("address"));
						id = object2.optString("id");
					}
				}

				if (array.length() == 0) {
					addressLayout.setVisibility(View.GONE);
					buildAddress.setVisibility(View.VISIBLE);
				}
			} else {// 地址不存在
				addressLayout.setVisibility(View.GONE);
				buildAddress.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds feeInfo, a JSON array with goods_id and goods_num for each item, for the shipping-fee
	 * request. It rebuilds goods_ids, appends the comma-joined ids to the shared buffer again, and
	 * copies the buffer into goodsid.
	 */
	private void feeToJson(List<CardInfo> cardInfo2) {
		JSONArray jsonArray = new JSONArray();
		goods_ids = new ArrayList<String>();
		try {
			for (int i = 0; i < cardInfos.size(); i++) {
				JSONObject object = new JSONObject();
				object.put("goods_id", cardInfo2.get(i).getGoods_id());
				Log.e("testgoods_id", cardInfo2.get(i).getGoods_id() + "");
				object.put("goods_num", cardInfo2.get(i).getGoods_num());
				goods_ids.add(cardInfo2.get(i).getGoods_id());
				jsonArray.put(object);

			}
			feeInfo = jsonArray.toString();
			for (int i = 0; i < goods_ids.size(); i++) {
				if (i == goods_ids.size() - 1) {
					buffer.append(goods_ids.get(i));
				} else {
					buffer.append(goods_ids.get(i) + ",");
				}
			}
			goodsid = buffer.toString();
			Log.e("testbuffer", buffer.toString());
			Log.e("test", "json" + jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts feeInfo and an area id to the shipping-fee service and passes the result to
	 * pullShippingJSON.
	 */
	private void requestShippingFree(String area_id) {
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {

			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
			params.addBodyParameter("goods_id", feeInfo);
			Log.d("test", "goodsid" + feeInfo);
			params.addBodyParameter("area_id", area_id);
			Log.d("test", "aea" + area_id);
			HttpUtils httpUtils = new HttpUtils();// 创建一个HttpUtils
			httpUtils.configTimeout(50 * 1000);// 配置连接超时时间
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.mall.example/api/mall_order/shipping_fee", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {

							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {

							Log.d("test", response.result);
							pullShippingJSON(response.result);
						}

					});
		}
	}

	/*
	 * 运费解析
	 */
	private void pullShippingJSON(String result) {
		// Success here is the literal code "0000000", checked without interceptedStr. The fee text
		// is shown as received. With channel "1" the total is prices minus subPrices and ignores
		// the fee; otherwise it is prices plus fees, e.g. prices 100.0 and fee "12.50" give
		// "¥112.5".
		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			String message = object.optString("message");
			if ("0000000".equals(code)) {
				JSONObject object2 = object.getJSONObject("data");
				fee = object2.optString("fee");
				feright.setText(fee);
				// Double.valueOf would throw on "false" or blank text, so those values, like
				// "0.00", keep the earlier fees.
				if ("0.00".equals(fee) || "false".equals(fee) || fee == null || "".equals(fee)) {
				} else {
					fees = Double.valueOf(fee);
				}

				if ("1".equals(channle)) {
					price.setText("¥" + (prices - subPrices));
					tv_allmoney.setText("¥" + (prices - subPrices));
					sendPrices = (prices - subPrices) + "";
				} else {
					price.setText("¥" + (prices + fees));
					tv_allmoney.setText("¥" + (prices + fees));
					sendPrices = (prices + fees) + "";
				}
				
				Log.e("test send", sendPrices);
			} else {
				toast(message);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns to CardListsFragment with the arguments as they stand, without writing tax_header,
	 * eidt or message as the back icon does, and returns false.
	 */
	@Override
	public boolean onBackPressed() {
		CardListsFragment cardListsFragment = new CardListsFragment();
		Bundle datas = getArguments();
		cardListsFragment.setArguments(datas);
		getFragmentManager().beginTransaction().replace(R.id.usercontent, cardListsFragment).commit();
		return false;
	}

}
