/*
 * Lists XunPayInfo records fetched from one of two GET endpoints. Which one is used depends on the
 * logged-in user's company flag: "N" loads the orders the user created, "Y" loads the ones the
 * user receives. If the user is not logged in, nothing is requested and the list's empty view
 * shows. Each successful JSON reply is appended to the shared list, and the adapter is then told
 * to redraw. The back button and the back key both replace this fragment with an AllOrderFragment
 * that gets the same arguments.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.XunFuAdapter;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyXunFragment extends BackHandledFragment implements View.OnClickListener {
	private View back;
	private ListView listView;
	private ProgressDialog dialog;
	private List<XunPayInfo> list;
	private XunFuAdapter adapter;
	private String order_no;
	private String mPendingToastText;
	private Toast mToast;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_my_xun, container, false);
		order_no=getArguments().getString("order_no");
		Log.e("test", "XUNPAY_order_no== "+getArguments().getString("order_no"));
		initView(rootview);

		return  rootview;
	}
	/**
	 * The spinner dialog is created once and reused, and the request callbacks dismiss it only
	 * while it is showing.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}
	/**
	 * One Toast is reused so a new message replaces the old one instead of queueing. Without an
	 * attached activity, the text is only kept in mPendingToastText.
	 */
	public void toast(String str) {
		if (getActivity() != null) {
			if (mToast == null) {
				mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			}
			mToast.setText(str);
			mToast.show();
		} else {
			mPendingToastText = str;
		}
	}
	private void initView(View rootview) {
		list = new ArrayList<XunPayInfo>();
		View emptylayout=rootview.findViewById(R.id.noLogTip);
		// Hides the host activity's bottom view while this fragment is shown.
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		back=rootview.findViewById(R.id.backlayout);
		listView=(ListView)rootview.findViewById(R.id.xunfuListview);
		UserInfoView userInfo = AppUtils.getUserInfo(getActivity());
		if (userInfo != null && userInfo.getIs_Login().equals("Y")&&userInfo.getIs_company().equals("N")) {
			// The request is sent asynchronously, so the adapter created below already exists by
			// the time its parse method calls notifyDataSetChanged.
			requestData();
		}else  if (userInfo != null && userInfo.getIs_Login().equals("Y")&&userInfo.getIs_company().equals("Y")) {
			requestGetData();
		}
		listView.setEmptyView(emptylayout);
		// The adapter wraps the same list the parsers append to, so adding rows and notifying is
		// enough to show them.
		adapter=new XunFuAdapter(getActivity(),list,getFragmentManager(),getArguments().getString("is_wholesale"));
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AllOrderFragment allOrderFragment = new AllOrderFragment();
				// Passes on the same arguments Bundle, so AllOrderFragment gets the keys this
				// fragment was given.
				Bundle bundle = getArguments();
				allOrderFragment.setArguments(bundle);
				getFragmentManager().beginTransaction().replace(R.id.usercontent, allOrderFragment).commit();
			}
		});
	}
	private void requestData() {
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			toast("没有网络连接");
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
			// Asks for the first page only, filtered by status 0 and pay_status 0; nothing here
			// requests later pages.
			requestParams.addQueryStringParameter("status", "0");
			requestParams.addQueryStringParameter("pay_status", "0");
			requestParams.addQueryStringParameter("page", "0");
			HttpUtils httpUtils = new HttpUtils();
			// Timeout is 50000 ms, that is 50 seconds.
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.orders.example/api/xun_pay/my_create", requestParams, new RequestCallBack<String>() {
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
					Log.d("test",response.result);
					pullJSON(response.result);
				}
			});
		}
	}
	private void pullJSON(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			String message = object.optString("message");
			// A code of "00", after AppUtils.interceptedStr, is taken as success; any other code
			// leaves the list unchanged and shows nothing.
			if ("00".equals(AppUtils.interceptedStr(code))) {
				// A missing "data" object or "lists" array throws JSONException, which is only
				// printed, so the adapter is not notified.
				JSONArray array = object.getJSONObject("data").getJSONArray("lists");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					XunPayInfo info=new XunPayInfo();
					info.setOrder_id(obj.optString("order_id"));
					info.setOrder_no(obj.optString("order_no"));
					info.setOrder_status(obj.optString("order_status"));
					info.setOrder_amount(obj.optString("order_amount"));
					// The server's "to_username" goes into the to_company field and
					// "from_username" into from_truename. A missing field becomes an empty string
					// through optString.
					info.setTo_company(obj.optString("to_username"));
					info.setPay_datetime(obj.optString("pay_datetime"));
					info.setPay_status(obj.optString("pay_status"));
					info.setFrom_truename(obj.optString("from_username"));
					info.setTrade_type(obj.optString("trade_type"));
					info.setPay_method(obj.optString("pay_method"));
					// Rows are appended and never cleared, so another successful call would add
					// its rows after the existing ones.
					list.add(info);
				}
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	private void requestGetData() {
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			toast("没有网络连接");
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
			// Unlike the created-orders request, this one sends no pay_status filter.
			requestParams.addQueryStringParameter("status", "0");
			requestParams.addQueryStringParameter("page","0");
			Log.e("status","status"+"0");
			Log.e("page","page"+"0");
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.orders.example/api/xun_pay/my_get", requestParams, new RequestCallBack<String>() {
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
					Log.d("test",response.result);
					pullGetJSON(response.result);
				}
			});
		}
	}
	/**
	 * Parses the same reply shape as pullJSON, with the same success code and field mapping.
	 */
	private void pullGetJSON(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			String message = object.optString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONArray array = object.getJSONObject("data").getJSONArray("lists");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					XunPayInfo info=new XunPayInfo();
					info.setOrder_id(obj.optString("order_id"));
					info.setOrder_no(obj.optString("order_no"));
					info.setOrder_status(obj.optString("order_status"));
					info.setOrder_amount(obj.optString("order_amount"));
					info.setTo_company(obj.optString("to_username"));
					info.setPay_datetime(obj.optString("pay_datetime"));
					info.setPay_status(obj.optString("pay_status"));
					info.setFrom_truename(obj.optString("from_username"));
					info.setTrade_type(obj.optString("trade_type"));
					info.setPay_method(obj.optString("pay_method"));
					list.add(info);
				}
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	@Override
	public boolean onBackPressed() {
		AllOrderFragment allOrderFragment = new AllOrderFragment();
		Bundle bundle = getArguments();
		allOrderFragment.setArguments(bundle);
		// Does the same swap as the back button, so both ways out land on AllOrderFragment.
		getFragmentManager().beginTransaction().replace(R.id.usercontent, allOrderFragment).commit();
		return false;
	}
	@Override
	public void onClick(View v) {

	}
}
