/*
 * Binds a list of orders to rows that show order number, title and total price. A row gets a
 * cancel button in state "2" and a complaint entry in state "3", and only when the order's
 * from-username equals the logged-in user's name. Cancel posts the order number to the cancel
 * endpoint. On a "00" result code, orderList clears nothing itself: the list is cleared first,
 * then orderList refetches page 1 and pullOrderJSON parses the reply back into the same list. The
 * complaint entry pushes a ComplaintFragment through the given FragmentManager.
 */
package com.dranoria.app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.activity.ComplaintFragment;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.OrderInfo;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单适配器
 * 
 */
public class MyOrderListAdapter extends BaseAdapter {
	/**
	 * Same list object the caller passed in; cancelOrder clears it and pullOrderJSON appends to it
	 * in place, so the caller's reference sees both changes.
	 */
	private List<OrderInfo> list;
	private LayoutInflater inflater;
	private Context context;
	// 图片工具类
	private BitmapUtils bUtils;
	/**
	 * Created on first use by showHttpLoading and reused afterwards; both orderList callbacks
	 * dismiss it if it is showing.
	 */
	private ProgressDialog dialog;
	private String url;
	/**
	 * Tab code given by the caller; getView compares it with "2" and "3" on every bind.
	 */
	private String state;
	/**
	 * Set when each cancel listener is built, and only printed in orderList; the refetch always
	 * requests page 1.
	 */
	private int page;
	private FragmentManager fm;
	/**
	 * Read once at construction; its user name decides whether the cancel and complaint controls
	 * appear.
	 */
	private UserInfoView userInfo;

	public MyOrderListAdapter(Context context, List<OrderInfo> list,
			String state, FragmentManager fm) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		bUtils = new BitmapUtils(context);
		this.state = state;
		this.fm = fm;
		userInfo=AppUtils.getUserInfo(context);
		

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public OrderInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_my_order_list_item, null);
			holder = new ViewHolder();
			holder.mOrderNO = (TextView) convertView.findViewById(R.id.orderNo);
			holder.mOrderTitle = (TextView) convertView
					.findViewById(R.id.orderTitle);
			holder.mOrderPrice = (TextView) convertView
					.findViewById(R.id.orderTotalPrice);
			holder.complaint = (RelativeLayout) convertView
					.findViewById(R.id.complaint);
			holder.cancel = (Button) convertView.findViewById(R.id.cancel);
			// Button background drawn in code as a one-pixel stroke around a solid fill, applied
			// only when a row is inflated; recycled rows keep it.
			GradientDrawable gd1 = new GradientDrawable();
			gd1.setShape(GradientDrawable.RECTANGLE);
			gd1.setStroke(1, 0xffd9d9d9);
			gd1.setColor(0xffffffff);
			holder.cancel.setBackgroundDrawable(gd1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final OrderInfo info = list.get(position);
		holder.mOrderNO.setText(info.getOrderNo());
		holder.mOrderTitle.setText(info.getItemTitle());
		holder.mOrderPrice.setText(info.getOrderTotalPrice());
		// The listener is rebuilt on every bind, so a recycled row cancels the order it now shows
		// rather than the one it showed before.
		if(state.equals("2") && info.getFromUserName().equals(userInfo.getUser_name())){
			holder.cancel.setVisibility(View.VISIBLE);
			holder.cancel.setOnClickListener(new CancelOnClickListener(position, userInfo.getUser_id(),
					info.getOrderNo(), AppUtils.getAccessToken(context)));
		}else{
			holder.cancel.setVisibility(View.GONE);
		}
		// In state "3" a positive complaint_id hides the entry: "0" shows it and "12" hides it.
		// complaint_id must parse as an int.
		if(state.equals("3")){
			if(info.getFromUserName().equals(userInfo.getUser_name())){
				if(Integer.parseInt(info.getComplaint_id())>0){
					holder.complaint.setVisibility(View.GONE);
				}else{
					holder.complaint.setVisibility(View.VISIBLE);
					holder.complaint.setOnClickListener(new ComplaintOnClickListener(info.getOrderNo()));
				}
			}else{
				holder.complaint.setVisibility(View.GONE);
			}
			
		}else{
			// Each branch sets visibility explicitly because a recycled row still carries the
			// previous row's visibility.
			holder.complaint.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the row's order data from bind time, so a click does not depend on where the row is
	 * later.
	 */
	public class CancelOnClickListener implements View.OnClickListener {
		String user_id;
		String orderNo;
		String access_token;
		int pos;

		public CancelOnClickListener(int pos, String user_id, String order_no,
				String access_token) {
			this.user_id = user_id;
			this.orderNo = order_no;
			this.access_token = access_token;
			this.pos = pos;

			// Integer division, so 25 orders give 2 and 9 orders give 0.
			page = list.size() / (10);

		}

		@Override
		public void onClick(View v) {

			cancelOrder(pos, user_id, orderNo, access_token);
		}

	}
	
	public class ComplaintOnClickListener implements View.OnClickListener{
		String orderNo;
		public ComplaintOnClickListener(String orderNo){
			this.orderNo=orderNo;
		}

		@Override
		public void onClick(View v) {
			Bundle b=new Bundle();
			b.putString("orderNo", orderNo);
			ComplaintFragment complaint=new ComplaintFragment();
			complaint.setArguments(b);

			// Adding to the back stack lets Back remove the complaint screen and return to the
			// list.
			fm.beginTransaction().add(R.id.usercontent, complaint)
            .addToBackStack(null).commit();
		}
		
	}

	/**
	 * Sends order_no in the body and a token read again from AppUtils as the X-ACCESS-TOKEN
	 * header.
	 */
	public void cancelOrder(int pos, String user_id, final String order_no,
			String access_token) {

		// With no network only a toast appears and no request is made.
		int state = Utils.getNetState(context);
		if (state == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(context, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			RequestParams param = new RequestParams();
			param.addBodyParameter("order_no", order_no);
			param.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(context));
			System.out.println("user_id>>>>" + user_id + "   order_no>>>>"
					+ order_no);
			HttpUtils httpUtil = new HttpUtils();
			httpUtil.send(
					HttpRequest.HttpMethod.POST,
					"http://api.shop.example/api/order/cancel", param,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// A transport failure is only logged, and the list stays as it was.
							System.out.println("http失败---------");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							System.out.println("结果---" + arg0.result);
							JSONObject json;
							try {
								json = new JSONObject(arg0.result);
								String code = json.getString("code");
								String message = json.getString("message");
								// The code is passed through interceptedStr before being compared
								// with "00"; any other result leaves the list untouched.
								String co = AppUtils.interceptedStr(code);
								if ("00".equals(co)) {
									System.out.println("取消订单成功-------");
									Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
									// Clearing before the refetch empties the screen at once, and
									// the refilled page 1 then no longer holds the cancelled
									// order.
									list.clear();
									notifyDataSetChanged();
									orderList();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					});

		}

	}

	/**
	 * One dialog is kept and shown again on later requests.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	/**
	 * Fetches page 1 of orders with status "active" and pay_status "none" and appends them through
	 * pullOrderJSON.
	 */
	private void orderList() {
		UserInfoView userInfo = new UserInfoView();

		// is_company "Y" selects the "my" endpoint; any other value, null included, selects
		// "my_create".
		if ("Y".equals(userInfo.getIs_company())) {
			url = "http://api.shop.example/api/order/my";
		} else {
			url = "http://api.shop.example/api/order/my_create";
		}
		int state = Utils.getNetState(context);
		if (state == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(context, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(context));
			requestParams.addQueryStringParameter("page",
					String.valueOf(1));
			System.out.println("page的长度-----"+(page)*10);
			requestParams.addQueryStringParameter("status", "active");
			requestParams.addQueryStringParameter("pay_status", "none");
			HttpUtils httpUtils = new HttpUtils();
			// Timeout is given in milliseconds, so 50000 is 50 seconds.
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, url, requestParams,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// Dismissed on both failure and success so the spinner never stays up
							// after a reply.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {

							pullOrderJSON(arg0.result);
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}

						}

					});

		}

	}

	/**
	 * Rows are appended only when the code reduces to "00". Every entry needs all five keys; a
	 * missing key throws JSONException, which ends the loop and keeps the rows already added.
	 * notifyDataSetChanged runs after the catch in every case.
	 */
	private void pullOrderJSON(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			String code = json.getString("code");
			String message = json.getString("message");
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				JSONObject jsonObject = json.getJSONObject("data");
				JSONArray arrs = jsonObject.getJSONArray("lists");
				for (int i = 0; i < arrs.length(); i++) {
					JSONObject obj = arrs.getJSONObject(i);
					OrderInfo orderinfo = new OrderInfo();
					orderinfo.setOrderNo(obj.getString("order_no"));
					orderinfo.setItemTitle(obj.getString("info_title"));
					orderinfo.setOrderTotalPrice(obj.getString("order_amount"));
					orderinfo.setComplaint_id(obj.getString("complaint_id"));
					orderinfo.setFromUserName(obj.getString("from_username"));
					list.add(orderinfo);

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.notifyDataSetChanged();

	}

	/**
	 * Views looked up once per inflated row and stored as that row's tag.
	 */
	private class ViewHolder {
		TextView mOrderNO;
		TextView mOrderTitle;
		TextView mOrderPrice;
		RelativeLayout complaint;
		Button cancel;
	}

}
