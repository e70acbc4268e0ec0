/*
 * Collects a price and a message for one item and submits them as an offer. The module and item
 * ids come from the fragment arguments. A tap on submit hides the keyboard, checks the network and
 * sends a GET request with the access token as a header. A response code of "00" replaces the
 * content with ShowAllRobSuccessDialogFragment; any other code shows the server's message in a
 * toast. Back, from the button or the system key, returns to AllInfoDetailsFragment with the same
 * arguments, so that the same item reopens.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

public class AllEnOfferPriceFragment extends BackHandledFragment implements
		View.OnClickListener {
	private Context mContext;
	private FragmentManager fmgr;
	private View back;
	private EditText officePrice;
	private EditText enMessage;
	private Button submitRob;
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		fmgr = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_en_offer_price,
				container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View view) {
		back = view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		officePrice = (EditText) view.findViewById(R.id.offerPrice);
		enMessage = (EditText) view.findViewById(R.id.robMessage);
		submitRob = (Button) view.findViewById(R.id.submitRob);
		submitRob.setOnClickListener(this);
	}

	@Override
	public boolean onBackPressed() {
		AllInfoDetailsFragment allInfoDetailsFragment = new AllInfoDetailsFragment();
		// The same arguments are passed back, so the details fragment receives the moduleid and
		// itemid it was opened with.
		allInfoDetailsFragment.setArguments(getArguments());
		fmgr.beginTransaction()
				.replace(R.id.usercontent, allInfoDetailsFragment)
				.commit();
		return false;
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click, before the switch. peekDecorView can return null
		// when the window has no decor yet, and in that case this step is skipped.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		switch (v.getId()) {
		case R.id.backlayout:
			AllInfoDetailsFragment allInfoDetailsFragment = new AllInfoDetailsFragment();
			allInfoDetailsFragment.setArguments(getArguments());
			fmgr.beginTransaction()
					.replace(R.id.usercontent, allInfoDetailsFragment)
					.commit();
			break;
		case R.id.submitRob:
			submitRob();
			break;

		default:
			break;
		}
	}

	/**
	 * 提交议价
	 */
	private void submitRob() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {// 判断网络是否可用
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
			AppUtils.getUserInfo(mContext);
			// The arguments must hold "moduleid" and "itemid"; both are sent as query parameters
			// alongside the typed fields.
			String moduleid = getArguments().getString("moduleid");
			requestParams.addQueryStringParameter("module_id", moduleid);
			requestParams.addQueryStringParameter("item_id", getArguments()
					.getString("itemid"));
			// Both fields are sent as typed, so an empty field goes out as an empty string.
			requestParams.addQueryStringParameter("message",
					enMessage.getText().toString());
			requestParams.addQueryStringParameter("price",
					officePrice.getText().toString());
			HttpUtils httpUtils = new HttpUtils();
			// The timeout is given in milliseconds: 50000 means 50 seconds.
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.carinfo.example/api/mod/grab",
					requestParams, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// Both callbacks dismiss the spinner first, so it never stays up after
							// the request ends.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast toast = Toast.makeText(mContext, "请求服务器失败",
									Toast.LENGTH_SHORT);
							if (toast != null) {
								toast.show();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							JSONObject json;
							try {
								// The body must be JSON with "code" and "message". If either is
								// missing, getString throws, the stack trace is printed and
								// nothing is shown to the user.
								json = new JSONObject(response.result);
								String state = json.getString("code");
								String message = json.getString("message");
								// The code is passed through AppUtils.interceptedStr before it is
								// compared with "00".
								if ("00".equals(AppUtils
										.interceptedStr(state))) {
									ShowAllRobSuccessDialogFragment showAllRobSuccessDialogFragment = new ShowAllRobSuccessDialogFragment();
									Bundle bundle = getArguments();
									// If there are no arguments, an empty Bundle is used, so the
									// success fragment always receives one.
									if (bundle == null) {
										bundle = new Bundle();
									}
									showAllRobSuccessDialogFragment
											.setArguments(bundle);
									// commitAllowingStateLoss lets the swap go ahead even if the
									// response arrives after the activity has saved its state,
									// where commit() would throw IllegalStateException.
									fmgr.beginTransaction()
											.replace(R.id.usercontent,
													showAllRobSuccessDialogFragment)
											.commitAllowingStateLoss();
								} else {
									Toast toast = Toast.makeText(mContext,
											message, Toast.LENGTH_SHORT);
									if (toast != null) {
										toast.show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	public void showHttpLoading() {
		// The dialog is built once, on first use, and reused for later requests.
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}
}
