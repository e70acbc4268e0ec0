/*
 * Shows a list of payment orders and lets the user open an order's details or confirm a payment.
 * getView decides from the stored user info whether the user is the payer or the payee, and that
 * sets the amount sign, the counterpart label and which status texts and buttons appear. Tapping
 * pay runs requestData, which posts the order number to the finish endpoint behind a progress
 * dialog. pullJSON then reads the reply, and on success swaps the list fragment in the usercontent
 * container for a new MyXunFragment. The holder, dialog and toast fields are shared across rows
 * and across these calls.
 */
package com.dranoria.app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.activity.MyXunFragment;
import com.dranoria.app.activity.XunFuDetailFragment;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.entity.XunPayInfo;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讯服订单Adapter
 */
public class XunFuAdapter extends BaseAdapter {
	private Context context;
	private List<XunPayInfo> list;
	/**
	 * Holds the holder of the row bound last, so click handlers that read it see the latest bound
	 * row, not always their own.
	 */
	private ViewHolder holder;
	private int pos;
	private Toast mToast;
	private ArrayAdapter<String> adapter;
	/**
	 * Receives the text when toast is called without a context; nothing in this class shows it
	 * later.
	 */
	private String mPendingToastText;
	private View.OnClickListener listener;
	private ProgressDialog dialog;
	private FragmentManager fragmentManager;
	private String is_wholesale;
	public XunFuAdapter(
			Context context,
			List<XunPayInfo> list,
			FragmentManager fragmentManager,
			String is_wholesale) {
		this.context = context;
		this.list = list;
		this.fragmentManager = fragmentManager;
		this.is_wholesale = is_wholesale;
	}
	
	/**
	 * Replaces the backing list and asks the ListView to rebind every visible row.
	 */
	public void refresh(List<XunPayInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Overwritten on every bind; the click handlers use the captured position parameter
		// instead.
		pos = position;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.xunfu_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.pay_method = (TextView) convertView.findViewById(R.id.pay_method);
			holder.status = (TextView) convertView.findViewById(R.id.pay_status);
			holder.contact = (TextView) convertView.findViewById(R.id.contact);
			holder.fukuan = (TextView) convertView.findViewById(R.id.fukuan);
			holder.detail = (TextView) convertView.findViewById(R.id.pay_detail);
			holder.shuoming = (TextView) convertView.findViewById(R.id.shuoming);
			holder.pay = (Button) convertView.findViewById(R.id.pay);
			holder.content = (TextView) convertView.findViewById(R.id.pay_content);
			holder.statuslayout = (LinearLayout) convertView.findViewById(R.id.statuslayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.pay_method.setText(list.get(position).getPay_method());
		// Opens the detail fragment in the usercontent container, passing this row's order number
		// and the wholesale flag given to the constructor.
		holder.detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XunFuDetailFragment fuDetailFragment = new XunFuDetailFragment();
				Bundle bundle = new Bundle();
				bundle.putString("order_no", list.get(position).getOrder_no());
				bundle.putString("is_wholesale", is_wholesale);
				fuDetailFragment.setArguments(bundle);
				fragmentManager.beginTransaction().replace(R.id.usercontent, fuDetailFragment).commit();
			}
		});
		holder.pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestData(position);
				refresh(list);
				holder.pay.setVisibility(View.GONE);
			}
		});
		holder.date.setText(list.get(position).getPay_datetime());
		holder.content.setText(list.get(position).getTrade_type());
		// Recycled rows keep the texts and visibilities of their last order, so every field the
		// branches below change is reset first.
		holder.title.setText("");
		holder.shuoming.setVisibility(View.GONE);
		holder.statuslayout.setVisibility(View.VISIBLE);
		holder.pay.setVisibility(View.GONE);
		holder.status.setText("");
		//判断我是付款方还是收款方
		UserInfoView info = AppUtils.getUserInfo(context);
		// The user counts as the payer only when logged in and not a company; a missing user info
		// object or any other flag shows the payee layout.
		if (info != null && info.getIs_Login().equals("Y") && info.getIs_company().equals("N")) {
			holder.money.setText("-" + list.get(position).getOrder_amount());
			holder.fukuan.setText("收  款  方：");
			holder.contact.setText(list.get(position).getTo_company());
			// For the payer, status "create" (not yet paid) shows the explanation and the pay
			// button and hides the status row. "none", "lock" and "finish" all show paid.
			if ("none".equals(list.get(position).getPay_status())) {
				holder.title.setText("支付成功");
			}else if ("create".equals(list.get(position).getPay_status())) {
				holder.shuoming.setVisibility(View.VISIBLE);
				holder.statuslayout.setVisibility(View.GONE);
				holder.pay.setVisibility(View.VISIBLE);
			}else if ("lock".equals(list.get(position).getPay_status())) {
				holder.title.setText("支付成功");
			}else if ("finish".equals(list.get(position).getPay_status())) {
				holder.title.setText("支付成功");
			}
			// The order status is checked after the pay status, so a deleted, cancelled or
			// finished order overwrites the title set above. For example, pay "finish" with order
			// "cancle" ends up titled as cancelled.
			if (!"active".equals(list.get(position).getOrder_status())) {
				if ("delete".equals(list.get(position).getOrder_status())) {//删除
					holder.title.setText("订单删除");
					holder.status.setText("交易删除");
					holder.shuoming.setVisibility(View.GONE);
				}else if ("cancle".equals(list.get(position).getOrder_status())) {//取消
					holder.title.setText("订单取消");
					holder.status.setText("交易取消");
					holder.shuoming.setVisibility(View.GONE);
				}else if ("finish".equals(list.get(position).getOrder_status())) {//完成
					holder.title.setText("订单完成");
					holder.status.setText("交易完成");
					holder.shuoming.setVisibility(View.GONE);
				}	
			}
		}else{//从我是收货人
			holder.money.setText("+" + list.get(position).getOrder_amount());
			holder.fukuan.setText("付  款  方：");
			holder.contact.setText(list.get(position).getFrom_truename());
			// For the payee, pay status "lock" shows the pay button. "finish" explains that the
			// funds are locked until the user confirms payment.
			if (!"none".equals(list.get(position).getPay_status())) {
				if ("lock".equals(list.get(position).getPay_status())) {
					holder.title.setText("支付成功");
					holder.shuoming.setVisibility(View.GONE);
					holder.pay.setVisibility(View.VISIBLE);
				}else if ("finish".equals(list.get(position).getPay_status())) {
					holder.title.setText("支付成功");
					holder.status.setText("资金已进入账户锁定资金，等待用户确认付款");
				}
			}
			if (!"active".equals(list.get(position).getOrder_status())) {
				if ("delete".equals(list.get(position).getOrder_status())) {//删除
					holder.title.setText("订单删除");
					holder.status.setText("交易删除");
					holder.shuoming.setVisibility(View.GONE);
				}else if ("cancle".equals(list.get(position).getOrder_status())) {//取消
					holder.title.setText("订单取消");
					holder.status.setText("交易取消");
					holder.shuoming.setVisibility(View.GONE);
				}else if ("finish".equals(list.get(position).getOrder_status())) {//完成
					holder.title.setText("订单完成");
					holder.status.setText("资金已进入账户");
					holder.shuoming.setVisibility(View.GONE);
				}	
			}
		}
		// Installed last, so this is the listener a tap on pay runs: it sends the finish request
		// for this row's order.
		holder.pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestData(position);
			}
		});
		return convertView;
	}
	
	/**
	 * Without a network it only shows a toast. Otherwise it shows the spinner and posts the order
	 * number with the access token header, allowing 50 seconds for a timeout.
	 */
	private void requestData(int pos) {
		if (Utils.getNetState(context) == Constants.NO_NETWORK) {
			toast("没有网络连接");
		}else {
			showHttpLoading();
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",AppUtils.getAccessToken(context));
			params.addBodyParameter("order_no", list.get(pos).getOrder_no());
			HttpUtils http = new HttpUtils();
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/api/xun_pay/finish", params, new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException error, String msg) {
					// Both callbacks dismiss the spinner before anything else, so it never stays
					// up after a reply or a failure.
					if (dialog!=null && dialog.isShowing()) {
						dialog.dismiss();
					}
					toast("您的网络可能有问题， 无法连接网络");
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					if (dialog!=null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Log.d("test", response.result);
					pullJSON(response.result);
				}
			});
		}
	}
	
	/**
	 * A code of "00", after AppUtils.interceptedStr, means success: the list is rebound, the
	 * server message is toasted and the usercontent container is replaced with a fresh
	 * MyXunFragment. Any other code only toasts the message. Unparsable JSON is only logged.
	 */
	private void pullJSON(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String code=object.optString("code");
			String message=object.optString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				refresh(list);
				toast(message);
				//调用刷新列表的方法
				MyXunFragment xunFragment = new MyXunFragment();
				Bundle bundle = new Bundle();
				xunFragment.setArguments(bundle);
				fragmentManager.beginTransaction().replace(R.id.usercontent, xunFragment).commit();
			}else{
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The dialog is created on the first call only and reused afterwards, so the callbacks can
	 * dismiss the same instance.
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
	 * One Toast is created lazily and then retargeted with setText, so quick successive messages
	 * replace each other instead of queuing up.
	 */
	public void toast(String str) {
		if (context != null) {
			if (mToast == null) {
				mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(str);
			mToast.show();
		} else {
			mPendingToastText = str;
		}
	}
	
	class ViewHolder {
		TextView title;
		TextView date;
		TextView money;
		TextView pay_method;
		TextView status;
		TextView contact;
		TextView fukuan;//付款方
		TextView detail;
		TextView shuoming;
		Button pay;
		TextView content;
		LinearLayout statuslayout;
	}
	
	
}
