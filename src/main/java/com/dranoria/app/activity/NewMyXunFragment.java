/*
 * Shows the logged-in user's payment records in a list. The records come from one of two
 * endpoints, chosen by whether the account is a company. initView creates the shared list and
 * adapter and starts the request. The response callback parses each JSON entry into a XunPayInfo,
 * appends it to that same list and refreshes the adapter. Back navigation either notifies the host
 * through OnXunFuBack or swaps the container to an AllOrderFragment. Messages raised while the
 * fragment is detached are held and shown when it attaches.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.NewXunFuAdapter;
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

public class NewMyXunFragment extends BackHandledFragment implements View.OnClickListener{
	private RelativeLayout back;
	private FragmentManager frm;
	/**
	 * Backing list that the adapter displays, so parsed entries are appended here rather than to a
	 * new list.
	 */
	private List<XunPayInfo> list;
	private ListView listView;
	private NewXunFuAdapter adapter;
	private ProgressDialog dialog;
	private String mPendingToastText;
	private Toast mToast;
	/**
	 * Set only by the one-argument constructor, and used when the "from" argument is "show".
	 */
	private OnXunFuBack mOnXunFuBack;
	public NewMyXunFragment() {
		super();
	}
	public NewMyXunFragment(OnXunFuBack mOnXunFuBack) {
		super();
		this.mOnXunFuBack = mOnXunFuBack;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the back handlers, which replace the usercontent container through it.
		frm = getFragmentManager();
	
		View view = inflater.inflate(R.layout.fragment_my_xun, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		list = new ArrayList<XunPayInfo>();
		listView = (ListView) view.findViewById(R.id.xunfuListview);
		UserInfoView info = AppUtils.getUserInfo(getActivity());
		// A null user, a user not logged in, or an is_company value other than "Y" or "N" starts
		// no request, so the list stays empty.
		if (null != info && info.getIs_Login().equals("Y") && info.getIs_company().equals("N")) {
			// send is asynchronous, so its callback runs only after the adapter below has been
			// assigned.
			requestData();
		}else if(null != info && info.getIs_Login().equals("Y") && info.getIs_company().equals("Y")){
			requestGetData();
		}
		// Requires fragment arguments to be set, since getArguments() is dereferenced directly.
		adapter = new NewXunFuAdapter(getActivity(), list,getFragmentManager(),getArguments().getString("is_wholesale"));
		listView.setAdapter(adapter);
		back = (RelativeLayout)view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
			
	}
	
	@Override
	public boolean onBackPressed()
	{
		// "show" means return through the host callback. Any other value, including null, rebuilds
		// the order list and passes the current is_footer value on to it.
		String froms = this.getArguments().getString("from");
		if ("show".equals(froms)) {
			mOnXunFuBack.onBack();
		}else{
			AllOrderFragment publisha = new AllOrderFragment();
			Bundle bundle2 = new Bundle();
			bundle2.putString("is_footer", this.getArguments().getString("is_footer"));
			publisha.setArguments(bundle2);
			frm.beginTransaction().replace(R.id.usercontent, publisha).commit();
		}
		// Returns false in both branches.
		return false;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.backlayout:
			// Same navigation as onBackPressed, triggered by the on-screen back layout.
			String froms = this.getArguments().getString("from");
			if ("show".equals(froms)) {
				mOnXunFuBack.onBack();
			}else{
				AllOrderFragment publisha = new AllOrderFragment();
				Bundle bundle2 = new Bundle();
				bundle2.putString("is_footer", this.getArguments().getString("is_footer"));
				publisha.setArguments(bundle2);
				frm.beginTransaction().replace(R.id.usercontent, publisha).commit();
			}
			break;

		default:
			break;
		}
		
	}

	//请求网络加载我的支付信息列表信息
		private void requestData() {
			// With no network, only a toast is shown and no loading dialog appears.
			if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
				toast("没有网络连接");
			} else {
				showHttpLoading();
				RequestParams params = new RequestParams();

				params.addHeader("X-ACCESS-TOKEN",
						AppUtils.getAccessToken(getActivity()));
				// Asks for status 0 and pay_status 0, and only page 0 is ever requested, so later
				// pages are not loaded.
				params.addQueryStringParameter(
						"status","0");
				params.addQueryStringParameter(
						"pay_status","0");
				params.addQueryStringParameter("page", "0");

				HttpUtils httpUtils = new HttpUtils();
				// Connection timeout of 50000 ms.
				httpUtils.configTimeout(50000);
				httpUtils.send(HttpRequest.HttpMethod.GET,
						"https://api.shop-portal.example/api/xun_pay/my_create",
						params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> oInfo) {

								// The dialog is dismissed on both success and failure so the
								// spinner never outlives the request.
								if (null != dialog && dialog.isShowing()) {
									dialog.dismiss();
								}

								// 服务器返回的JSON数据
								String sResults = oInfo.result;
								Log.e("test", sResults);
								pullJSON(sResults);
							}

							@Override
							public void onFailure(HttpException exception,
									String msg) {

								if (null != dialog && dialog.isShowing()) {
									dialog.dismiss();
								}

								toast("您的网络可能有问题， 无法连接网络");

							}
						});
			}
		}
		
		// 解析我的支付信息数据
				private void pullJSON(String result) {

					try {
						// Fields are read with optString, so a missing field becomes an empty
						// string instead of failing the whole entry.
						JSONObject obj = new JSONObject(result);
						String state = obj.optString("code");
						String message = obj.optString("message");
						// Only the code "00", after interceptedStr, is treated as success. Any
						// other code leaves the list untouched and shows nothing.
						if ("00".equals(AppUtils.interceptedStr(state))) {
							JSONObject data = obj.getJSONObject("data");

							// A missing data or lists key throws and skips the refresh. A failure
							// partway through the loop keeps the entries already added, but the
							// adapter is not notified of them.
							JSONArray jsonArray = data.getJSONArray("lists");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject xunfu = jsonArray.getJSONObject(i);
								XunPayInfo xun = new XunPayInfo();
								xun.setOrder_id(xunfu.optString("order_id"));
								xun.setOrder_no(xunfu.optString("order_no"));
								xun.setOrder_status(xunfu.optString("order_status"));
								xun.setOrder_amount(xunfu.optString("order_amount"));
								xun.setTo_company(xunfu.optString("to_username"));
								xun.setPay_datetime(xunfu.optString("pay_datetime"));
								xun.setPay_status(xunfu.optString("pay_status"));
								xun.setFrom_truename(xunfu.optString("from_username"));
								xun.setTrade_type(xunfu.optString("trade_type"));
								xun.setPay_method(xunfu.optString("pay_method"));
								
								// Entries are appended without clearing the list, so each
								// successful response adds to what is already shown.
								list.add(xun);
							}
							adapter.notifyDataSetChanged();
						} 

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				//请求网络加载我的支付信息列表信息
				private void requestGetData() {
					// Company-account variant. It differs from requestData only by omitting
					// pay_status and by calling the my_get endpoint.
					if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
						toast("没有网络连接");
					} else {
						showHttpLoading();
						RequestParams params = new RequestParams();

						params.addHeader("X-ACCESS-TOKEN",
								AppUtils.getAccessToken(getActivity()));
						params.addQueryStringParameter(
								"status","0");
						params.addQueryStringParameter("page", "0");

						HttpUtils httpUtils = new HttpUtils();
						httpUtils.configTimeout(50000);
						httpUtils.send(HttpRequest.HttpMethod.GET,
								"https://api.shop-portal.example/api/xun_pay/my_get",
								params, new RequestCallBack<String>() {
									@Override
									public void onSuccess(ResponseInfo<String> oInfo) {

										if (null != dialog && dialog.isShowing()) {
											dialog.dismiss();
										}
										// 服务器返回的JSON数据
										String sResults = oInfo.result;
										Log.e("test", sResults);
										pullGetJSON(sResults);
									}

									@Override
									public void onFailure(HttpException exception,
											String msg) {

										if (null != dialog && dialog.isShowing()) {
											dialog.dismiss();
										}

										toast("您的网络可能有问题， 无法连接网络");

									}
								});
					}
				}
			
				// 解析我的支付信息数据
				private void pullGetJSON(String result) {

					try {
						// Same parsing and field mapping as pullJSON, applied to the company
						// endpoint's response.
						JSONObject obj = new JSONObject(result);
						String state = obj.optString("code");
						String message = obj.optString("message");
						if ("00".equals(AppUtils.interceptedStr(state))) {
							JSONObject data = obj.getJSONObject("data");

							JSONArray jsonArray = data.getJSONArray("lists");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject xunfu = jsonArray.getJSONObject(i);
								XunPayInfo xun = new XunPayInfo();
								xun.setOrder_id(xunfu.optString("order_id"));
								xun.setOrder_no(xunfu.optString("order_no"));
								xun.setOrder_status(xunfu.optString("order_status"));
								xun.setOrder_amount(xunfu.optString("order_amount"));
								xun.setTo_company(xunfu.optString("to_username"));
								xun.setPay_datetime(xunfu.optString("pay_datetime"));
								xun.setPay_status(xunfu.optString("pay_status"));
								xun.setFrom_truename(xunfu.optString("from_username"));
								xun.setTrade_type(xunfu.optString("trade_type"));
								xun.setPay_method(xunfu.optString("pay_method"));
								
								list.add(xun);
							}
							adapter.notifyDataSetChanged();
						} 

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	
	
	
			/**
			 * The dialog is created once and reused, so repeated requests do not stack new
			 * dialogs.
			 */
			public void showHttpLoading() {
				if (null == dialog) {
					dialog = new ProgressDialog(getActivity());
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setMessage("正在请求...");
				}
				dialog.show();
			}
			
	/**
	 * A single Toast instance is reused, so a new message replaces the one on screen instead of
	 * queuing. Without an activity, the text is stored for onAttach.
	 */
	public void toast(String text) {
		if (getActivity() != null) {
			if (mToast == null) {
				mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			}
			mToast.setText(text);
			mToast.show();
		} else {
			mPendingToastText = text;
		}
	}

		
	@Override
	public void onAttach(Activity activity) {
		// Only the most recent pending message survives, because toast overwrites
		// mPendingToastText. It is cleared to "" after showing so it is not repeated on the next
		// attach.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG)
					.show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}

		
		/**
		 * Implemented by the host that passes "from" = "show", so that back can return to it.
		 */
		interface OnXunFuBack{
			void onBack();
		}
	
}
