/*
 * Shows the same order form for a grab entry. It loads the company details for grabUserId, lets
 * the user submit an order, and on success shows ShowOrderSaveSuccessFragment with the order
 * number. Both back paths open MyRobMessageShowFragment with the same arguments on the back stack;
 * its callback may start HomeMainActivity. The company request reads the reply's code through
 * AppUtils.interceptedStr and expects "00", while the order request compares its state field
 * directly with "00000". One lazily created progress dialog is shared by both requests.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonSubmitOrderShowFragment extends BackHandledFragment
		implements View.OnClickListener {
	private Context mContext;
	private FragmentManager fmgr;
	private View back;
	private TextView enName, enAddress, enMobile, enMessage;
	private EditText enPrice, enRemark, enUserName, enUserMobile, enUserTel;
	private Button orderAdd;
	private ProgressDialog dialog;
	/**
	 * Filled from the arguments in initViews: grabUserId is passed to requestData and grabMessage
	 * is shown in the message view.
	 */
	private String grabUserId;
	private String grabMessage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		fmgr = getFragmentManager();
		View rootView = inflater.inflate(R.layout.fragment_person_submit_order,
				container, false);
		initViews(rootView);
		return rootView;
	}

	/**
	 * Binds the layout's views before starting the company lookup, because the lookup's reply
	 * writes into those views.
	 */
	private void initViews(View view) {
		grabUserId = getArguments().getString("grabUserId");
		grabMessage = getArguments().getString("grabMessage");
		back = view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		enName = (TextView) view.findViewById(R.id.enName);
		enAddress = (TextView) view.findViewById(R.id.enAddress);
		enMobile = (TextView) view.findViewById(R.id.enMobile);
		enMessage = (TextView) view.findViewById(R.id.enMessage);
		enPrice = (EditText) view.findViewById(R.id.enPrice);
		orderAdd = (Button) view.findViewById(R.id.orderAdd);
		enRemark = (EditText) view.findViewById(R.id.enRemark);
		enUserName = (EditText) view.findViewById(R.id.enContact);
		enUserMobile = (EditText) view.findViewById(R.id.enUserMobile);
		enUserTel = (EditText) view.findViewById(R.id.enUserTel);
		orderAdd.setOnClickListener(this);
		enMessage.setText(grabMessage);
		requestData(grabUserId);
	}

	/**
	 * With no network it only shows a toast. Otherwise it shows the dialog and sends a GET with
	 * the access token header and the given userid as a query parameter, with a 50-second timeout.
	 */
	private void requestData(String userid) {
		if (Constants.NO_NETWORK == Utils.getNetState(mContext)) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			requestParams.addQueryStringParameter("userid",
					userid);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50 * 1000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.orderdesk.example/api/company/info",
					requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String message) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast.makeText(getActivity(), "您的网络可能有问题， 无法连接网络",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// Logs the raw reply under the "test" tag before parsing.
							Log.d("test", "dd" + response.result);
							pullJSON(response.result);
						}
					});
		}
	}

	/**
	 * Fills name, address and phone only when the intercepted code equals "00"; otherwise it
	 * toasts the server message. Every key is read before any view is set, so a missing key throws
	 * JSONException, which is caught, and no view changes.
	 */
	private void pullJSON(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			String state = json.getString("code");
			String message = json.getString("message");
			if ("00".equals(AppUtils.interceptedStr(state))) {
				JSONObject jsonObject = json.getJSONObject("data")
						.getJSONObject("company");
				String company = jsonObject.getString("company");
				String address = jsonObject.getString("address");
				String telephone = jsonObject.getString("telephone");
				// When telephone is empty, e.g. "", the mobile value is shown instead.
				if (TextUtils.isEmpty(telephone)) {
					telephone = jsonObject.getString("mobile");
				}
				enAddress.setText(address);
				enName.setText(company);
				enMobile.setText(telephone);
			} else {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens MyRobMessageShowFragment with this fragment's arguments and records the
		// replacement on the back stack. Its OnBackNotify callback starts HomeMainActivity only
		// when AppManager reports that an activity exists.
		case R.id.backlayout:
			MyRobMessageShowFragment showFragment = new MyRobMessageShowFragment(
					new MyRobMessageShowFragment.OnBackNotify() {

						@Override
						public void onBack() {
							boolean isExist = AppManager.getAppManager()
									.isExistActivity();
							if (isExist) {
								Intent homeIntent = new Intent(getActivity(),
										HomeMainActivity.class);
								startActivity(homeIntent);
							}
						}
					});
			showFragment.setArguments(getArguments());
			fmgr.beginTransaction().replace(R.id.usercontent, showFragment)
					.addToBackStack(null).commit();
			break;

		case R.id.orderAdd:
			submitOrder();
			break;

		default:
			break;
		}
	}

	private void submitOrder() {
		if (Constants.NO_NETWORK == Utils.getNetState(mContext)) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			// An empty amount passes unchecked and is sent as "". A non-empty value below 1 stops
			// submission: "0.99" gives 0.99 and "x" gives 0, so both show the minimum-amount
			// toast.
			if (!enPrice.getText().toString().equals("")
					&& parseAmount(enPrice.getText().toString()) < 1) {
				Toast.makeText(mContext, "交易金额不能小于1元", Toast.LENGTH_SHORT)
						.show();
			} else {
				showHttpLoading();
				String grabId = getArguments().getString("grabId");
				RequestParams requestParams = new RequestParams();
				requestParams.addHeader("X-ACCESS-TOKEN",
						AppUtils.getAccessToken(mContext));
				// Form values are posted as typed together with the grab id from the arguments,
				// with no trimming or per-field checks.
				requestParams.addBodyParameter("truename", enUserName.getText()
						.toString());
				requestParams.addBodyParameter("grab_id", grabId);
				requestParams.addBodyParameter("amount", enPrice.getText()
						.toString());
				requestParams.addBodyParameter("note", enRemark.getText()
						.toString());
				requestParams.addBodyParameter("mobile", enUserMobile.getText()
						.toString());
				requestParams.addBodyParameter("telephone", enUserTel.getText()
						.toString());
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.configTimeout(50 * 1000);
				httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.orderdesk.example/api/order/create",
						requestParams, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException exception,
									String message) {
								// A failed request only closes the dialog; the user sees no
								// message.
								if (dialog != null) {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
								}
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								// The reply is parsed before the dialog is closed.
								pullOrderJSON(responseInfo.result);
								if (dialog != null) {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
								}
							}
						});
			}
		}

	}

	/**
	 * Parses the amount as a double and returns 0 for non-numeric text. For example "5" gives 5.0
	 * and "5元" gives 0.
	 */
	private double parseAmount(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Reads "state" rather than "code" and compares it with "00000" without interception. On a
	 * match it writes data.order_no as orderNo into this fragment's own arguments Bundle and shows
	 * ShowOrderSaveSuccessFragment with that Bundle. Otherwise it toasts the message, and JSON
	 * errors are only printed.
	 */
	private void pullOrderJSON(String jsonStr) {
		Log.v("result", jsonStr);
		try {
			JSONObject json = new JSONObject(jsonStr);
			String state = json.getString("state");
			String message = json.getString("message");
			if ("00000".equals(state)) {
				String orderNO = json.getJSONObject("data").getString(
						"order_no");
				ShowOrderSaveSuccessFragment f = new ShowOrderSaveSuccessFragment();
				Bundle data = getArguments();
				data.putString("orderNo", orderNO);
				f.setArguments(data);
				fmgr.beginTransaction().replace(R.id.usercontent, f).commit();
			} else {
				Toast toast = Toast
						.makeText(mContext, message, Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the spinner dialog once and shows it again on each call.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();

	}

	@Override
	public boolean onBackPressed() {
		MyRobMessageShowFragment showFragment = new MyRobMessageShowFragment(
				new MyRobMessageShowFragment.OnBackNotify() {

					@Override
					public void onBack() {
						boolean isExist = AppManager.getAppManager()
								.isExistActivity();
						if (isExist) {
							Intent homeIntent = new Intent(getActivity(),
									HomeMainActivity.class);
							startActivity(homeIntent);
						}
					}
				});
		showFragment.setArguments(getArguments());
		fmgr.beginTransaction().replace(R.id.usercontent, showFragment)
				.addToBackStack(null).commit();
		return false;
	}

}
