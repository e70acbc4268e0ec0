/*
 * Loads one tab of orders from the mall order endpoint and shows them as a list, one row per order
 * with a nested list of its goods. initView reads the "index" argument, maps it to a status code
 * and calls requestData. That sends a GET with the access token, status, a fixed type of "2" and
 * the page number, and passes the response to pullJSON, which rebuilds the shared list and
 * notifies MyAdapter. A progress dialog, built once on first use, is shown while the request runs
 * and dismissed in either callback. Messages go through a single reused Toast.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.ShopOrderAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.GoodsINfo;
import com.dranoria.app.entity.OrdersInfo;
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

public class WholesaleFragment extends Fragment implements AbsListView.OnScrollListener{
	private int lastItem;
	/**
	 * Sent as the page query parameter; it starts at 1.
	 */
	private int page=1;
	/**
	 * Status code for this tab; initView sets it from the index and pullJSON copies it into each
	 * goods item.
	 */
	private String tabStatus="1";
	/**
	 * Orders displayed by MyAdapter; pullJSON clears and refills it on each response.
	 */
	private  List<OrdersInfo> list = new ArrayList<OrdersInfo>();
	private ListView shopOrderList;
	private String channel;
	private double isLast;
	private MyAdapter adapter;
	private Bundle data;
	private String type;
	private RelativeLayout emptylayout;
	private Toast mToast;
	private ProgressDialog dialog;
	/**
	 * Holds the last message passed to toast while the fragment has no activity.
	 */
	private String mPendingToastText;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret=inflater.inflate(R.layout.fragment_wholesale, container,false);
		initView(ret);
		return ret;
	}
	//初始化控件
	private void initView(View ret) {
		data=getArguments();
		shopOrderList=(ListView) ret.findViewById(R.id.orderListView);
		// type and channel come from the arguments and are copied into every goods item by
		// pullJSON.
		type=data.getString("type");
		channel=data.getString("channel");

		emptylayout = (RelativeLayout) ret.findViewById(R.id.emptylayout);
		adapter = new MyAdapter();
		shopOrderList.setAdapter(adapter);

		shopOrderList.setOnScrollListener(this);
		if(data!=null){
			// Index 0 maps to status "1", 1 to "2" and 2 to "4"; any other index keeps the default
			// and sends no request.
			switch(data.getInt("index")){
			case 0:
				tabStatus="1";
				requestData("1");
				break;
			case 1:
				tabStatus="2";
				requestData("2");
				break;
			case 2:

				tabStatus="4";
				requestData("4");
				break;
			default:
					break;
			}
		}
		shopOrderList.setFocusable(true);
	}

	//请求所有订单的数据
	private void requestData(String status) {
		// With no network only a short toast appears; no request is sent and no dialog is opened.
		if(Utils.getNetState(getActivity())==Constants.NO_NETWORK){
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		}else{
			showHttpLoading();
			RequestParams requestParams=new RequestParams();
			// The token travels in the X-ACCESS-TOKEN header, while status, type and page go in
			// the query string.
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
			requestParams.addQueryStringParameter("status", status);
			requestParams.addQueryStringParameter("type", "2");
			requestParams.addQueryStringParameter("page", page+"");
			HttpUtils httpUtils=new HttpUtils();
			// Request timeout of 50000 ms.
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/mall_order/index", requestParams,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							// Both callbacks dismiss the dialog first if it is showing, before
							// reporting the failure or parsing the result.
							if(dialog!=null&&dialog.isShowing())
								dialog.dismiss();
							toast("您的网络可能有问题， 无法连接网络");
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if(dialog!=null&&dialog.isShowing())
								dialog.dismiss();
							Log.d("who",responseInfo.result);
							pullJSON(responseInfo.result);
						}
					});
		}
	}

	private void pullJSON(String respocse) {

		// The list is cleared before parsing, so each response replaces what is shown rather than
		// appending to it.
		list.clear();
		try {
			JSONObject jsonObject=new JSONObject(respocse);
			String code=jsonObject.getString("code");
			jsonObject.getString("message");
			// Only a code that AppUtils.interceptedStr turns into "00" is treated as success.
			if("00".equals(AppUtils.interceptedStr(code))){
				JSONArray jsonArray=jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					OrdersInfo shopcar= new OrdersInfo();
					// order_info, payment_info, goods_info and address_info are read with
					// getJSONObject or getJSONArray, so a missing one throws JSONException and
					// parsing stops in the outer catch; fields inside use optString and become
					// empty strings when absent.
					JSONObject order_info=object.getJSONObject("order_info");
					shopcar.setOrder_id(order_info.optString("order_id"));
					shopcar.setOrder_no(order_info.optString("order_no"));
					shopcar.setStatus(order_info.optString("status"));
					shopcar.setAmount(order_info.optString("amount"));
					shopcar.setGoods_num(order_info.optString("goods_num"));
					shopcar.setCompany(order_info.optString("seller_company"));
					shopcar.setShopping_amount(order_info.optString("shipping_amount"));
					JSONObject payment_info=object.getJSONObject("payment_info");
					shopcar.setPay_status(payment_info.optString("pay_status"));
					JSONArray goods_info=object.getJSONArray("goods_info");
					object.getJSONObject("address_info");

					// The consignee holds buyer_username from order_info, and MyAdapter shows it
					// in the company slot.
					shopcar.setConsignee(order_info.optString("buyer_username"));
					List<GoodsINfo> glist = new ArrayList<GoodsINfo>();
					for (int j = 0; j < goods_info.length(); j++) {
						JSONObject o = goods_info.getJSONObject(j);
						GoodsINfo shopcar2 = new GoodsINfo();
						shopcar2.setGoods_id(o.optString("goods_id"));
						shopcar2.setGoods_title(o.optString("goods_title"));
						shopcar2.setGoods_thumb(o.optString("goods_thumb"));
						shopcar2.setSingle_price(o.optString("single_price"));
						shopcar2.setGoods_spec_val(o.optString("goods_spec_val"));
						// Each goods item also carries its order's id and number, the flag
						// argument, the tab status, type and channel.
						shopcar2.setOrder_id(order_info.optString("order_id"));
						shopcar2.setOrder_no(order_info.optString("order_no"));
						shopcar2.setCar_special(o.optString("goods_special_val"));
						shopcar2.setFlags(getArguments().getString("flag"));
						shopcar2.setStag(tabStatus);
						shopcar2.setType(type);
						shopcar2.setChannel(channel);
						try{
							shopcar2.setMarket_price(o.optString("market_price"));
						}catch (Exception e){
							e.printStackTrace();
						}
						shopcar2.setNumber(o.optString("number"));
						try {
							// complaint_info is optional: getJSONObject throws when it is missing,
							// the local catch absorbs that, and the item gets no reason or status.
							JSONObject object1 = o.getJSONObject("complaint_info");
							if (object1!=null){
								shopcar2.setReason(object1.optString("reason"));
								shopcar2.setStatus(object1.optString("status"));
							}
						}catch (Exception e){
							e.printStackTrace();
						}
						glist.add(shopcar2);
					}
					shopcar.setGoodList(glist);
					list.add(shopcar);
				}
				// The adapter is notified once, after every order has been parsed.
				adapter.notifyDataSetChanged();
			}else{
				// Because the list was cleared above, any code other than "00" finds it empty and
				// swaps the list view for the empty layout.
				if(list.size()<=0){
					shopOrderList.setVisibility(View.GONE);
					emptylayout.setVisibility(View.VISIBLE);
				}else{
					toast("数据已加载完成，没有更多订单");
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}


	public void showHttpLoading() {
		// The dialog is built on the first request and reused for later ones.
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求数据...");
		}
		dialog.show();
	}
	/**
	 * Row adapter over list; each row shows one order's totals and hosts a ListView of that
	 * order's goods.
	 */
	class MyAdapter extends BaseAdapter{

		private ShopOrderAdapter adapter;
		private int pos;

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
			ViewHolder mHolder;
			pos=position;
			if (convertView == null) {
				// A new row inflates order_list and caches its views in a ViewHolder stored as the
				// view's tag; recycled rows read the holder back instead.
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.order_list, null);
				mHolder = new ViewHolder();
				mHolder.listView = (ListView) convertView
						.findViewById(R.id.listview);
				mHolder.companyName = (TextView) convertView
						.findViewById(R.id.company);
				mHolder.status = (TextView) convertView
						.findViewById(R.id.status);
				mHolder.num = (TextView) convertView
						.findViewById(R.id.num);
				mHolder.money = (TextView) convertView
						.findViewById(R.id.money);
				mHolder.fregiht = (TextView) convertView
						.findViewById(R.id.fregiht);
				mHolder.layout = (RelativeLayout) convertView
						.findViewById(R.id.layout);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			String status = list.get(position).getPay_status();
			// pay_status "0" shows 待付款 and "1" shows 已支付; any other value does not set the label.
			if ("0".equals(status)){
				mHolder.status.setText("待付款");
			}else if ("1".equals(status)){
				mHolder.status.setText("已支付");
			}
			mHolder.companyName.setText(list.get(position).getConsignee());
			// For a goods_num of 3 the text reads 共3件商品.
			mHolder.num.setText("共"
					+ list.get(position).getGoods_num() + "件商品");
			mHolder.money.setText(list.get(position).getAmount());
			mHolder.fregiht.setText("(含邮费￥"
					+ list.get(position).getShopping_amount() + ")");
			// Each bind builds a fresh ShopOrderAdapter over this order's goods and sets it on the
			// nested list, which is then made non-focusable.
			adapter = new ShopOrderAdapter(
					getActivity(), list.get(position).getGoodList());
			mHolder.listView.setAdapter(adapter);
			mHolder.listView.setFocusable(false);
			adapter.notifyDataSetChanged();
			return convertView;
		}
	}
	class ViewHolder {
		TextView status, companyName, num, money, fregiht;
		ListView listView;
		RelativeLayout layout;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

	}
	public void toast(String msg) {
		// One Toast is created and reused, so a new message replaces the current one; with no
		// attached activity the text is kept in mPendingToastText instead.
		if (getActivity() != null) {
			if (mToast == null) {
				mToast = Toast.makeText(getActivity(), "",
						Toast.LENGTH_SHORT);
			}
			mToast.setText(msg);
			mToast.show();
		} else {
			mPendingToastText = msg;
		}
	}
}
