/*
 * Shows an order form for a grab entry and submits it. On creation it hides the host activity's
 * bottom view, shows the grab message from the arguments and loads the company's name, address and
 * phone with an authenticated GET. Submitting checks the amount, POSTs the form with the grab id
 * and, on a "00" reply, swaps in ShowOrderAddSuccessFragment carrying the order number. Both the
 * back control and the system back swap in MyRobOrderMessageListFragment with the same arguments.
 * A single lazily created progress dialog is shared by both requests and dismissed in their
 * callbacks.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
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

public class PersonSubmitOrderFragment extends BackHandledFragment implements
		View.OnClickListener {
	private Context mContext;
	private FragmentManager fmgr;
	private View back;
	private TextView enName, enAddress, enMobile, enMessage;
	private EditText enPrice, enRemark, enUserName, enUserMobile, enUserTel;
	private Button orderAdd;
	/**
	 * Created on first use by showHttpLoading and reused for both requests; each callback
	 * dismisses it only if it exists and is showing.
	 */
	private ProgressDialog dialog;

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

	private void initViews(View view) {
		// Hides the host activity's bottom view while this form is up; the same view is looked up
		// and hidden again below, with the same result.
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		// Both values come from the arguments Bundle: grabMessage is shown unchanged and
		// grabUserId is used for the company lookup.
		String grabUserId = getArguments().getString("grabUserId");
		String grabMessage = getArguments().getString("grabMessage");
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
		View bot=getActivity().findViewById(R.id.bottom);
		bot.setVisibility(View.GONE);
		orderAdd.setOnClickListener(this);
		enMessage.setText(grabMessage);
		requestData(grabUserId);
	}

	/**
	 * With no network this only shows a toast and never opens the dialog. Otherwise it sends a GET
	 * with the stored access token in the X-ACCESS-TOKEN header and hands the reply to pullJSON.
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
			// The userid query value is read from the arguments' grabUserId entry.
			requestParams.addQueryStringParameter("userid",
					getArguments().getString("grabUserId"));
			HttpUtils httpUtils = new HttpUtils();
			// 50 * 1000 ms is a 50-second timeout.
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
							// The dialog is closed before parsing, so it closes even when parsing
							// then fails.
							pullJSON(response.result);
						}
					});
		}
	}

	/**
	 * Only when the code, passed through AppUtils.interceptedStr, equals "00" does it read
	 * data.company and fill the name, address and phone views; any other code toasts the server's
	 * message. All keys are read before any view is set, so a missing key throws JSONException,
	 * which is caught and printed, and no view changes.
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
				// Falls back to the mobile value when telephone is empty, e.g. "" shows mobile
				// instead; a non-empty telephone means mobile is never read.
				if (TextUtils.isEmpty(telephone)) {
					telephone = jsonObject.getString("mobile");
				}
				enAddress.setText(address);
				enName.setText(company);
				enMobile.setText(telephone);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Replaces the usercontent container with the message-list fragment, passing this
		// fragment's argument Bundle on unchanged.
		case R.id.backlayout:
			MyRobOrderMessageListFragment roborderFragment = new MyRobOrderMessageListFragment();
			getArguments().getString("itemid");
			roborderFragment.setArguments(getArguments());
			fmgr.beginTransaction().replace(R.id.usercontent, roborderFragment).commit();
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
			// An empty amount skips the check and is sent as an empty string. A non-empty amount
			// below 1 blocks the request: "0.5" parses to 0.5 and "abc" falls back to 0, so both
			// show the minimum-amount toast, while "1" passes.
			if (!enPrice.getText().toString().equals("")
					&& (parseAmount(enPrice.getText().toString()) < 1)) {
				Toast.makeText(mContext, "交易金额不能小于1元", Toast.LENGTH_SHORT)
						.show();
			} else {
				showHttpLoading();
				String grabId = getArguments().getString("grabId");
				Log.d("test", "grab" + grabId);
				RequestParams requestParams = new RequestParams();
				requestParams.addHeader("X-ACCESS-TOKEN",
						AppUtils.getAccessToken(mContext));
				// Each field is sent as a POST body parameter exactly as typed, with no trimming
				// or emptiness check.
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
								if (dialog != null) {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
								}
								Toast.makeText(getActivity(), "网络连接错误",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								// The reply is parsed before the dialog is dismissed.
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
	 * On a "00" code it reads data.order_no and writes it as orderNo into this fragment's own
	 * arguments Bundle. It then hands that same Bundle to ShowOrderAddSuccessFragment, which
	 * replaces the usercontent container. Any other code toasts the server message, and JSON
	 * errors are only printed.
	 */
	private void pullOrderJSON(String jsonStr) {
		Log.v("result", jsonStr);
		try {
			JSONObject json = new JSONObject(jsonStr);
			String code = json.getString("code");
			String message = json.getString("message");
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				String orderNO = json.getJSONObject("data").getString(
						"order_no");

				FragmentManager fmgr = getFragmentManager();
				ShowOrderAddSuccessFragment f = new ShowOrderAddSuccessFragment();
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
	 * Returns the text as a double, or 0 when it is not a number. For example "12.5" gives 12.5
	 * and "1,000" gives 0, so unparseable input always falls below the minimum of 1.
	 */
	private double parseAmount(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Builds the spinner dialog only once and shows it again on every call.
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
		MyRobOrderMessageListFragment roborderFragment = new MyRobOrderMessageListFragment();
		roborderFragment.setArguments(getArguments());
		fmgr.beginTransaction().replace(R.id.usercontent, roborderFragment).commit();
		return false;
	}

}
