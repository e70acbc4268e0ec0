/*
 * Sends a complaint about one order and returns to XunFuDetailFragment for it. initView reads
 * order_no from the arguments and wires the submit button to requestData. requestData posts
 * order_no and the typed content with the access-token header. pullJSON toasts the server's
 * message and, on code "00", navigates back. The back view and system back do the same navigation
 * without submitting.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CompalintFragment extends BackHandledFragment {
	/**
	 * Set in onCreate from the host activity and used for the network check, the token and toasts.
	 */
	private Context context;
	private Button submit;
	private EditText content;
	private String mPendingToastText;
	private Toast mToast;
	private ProgressDialog dialog;
	/**
	 * Read in initView and carried into every XunFuDetailFragment this screen opens, so the detail
	 * screen reopens on the same order.
	 */
	private String order_no;

	@Override
	public boolean onBackPressed() {
		// Rebuilds the detail screen with the same order_no; unlike the post-submit path it
		// commits with a plain commit().
		XunFuDetailFragment fragment=new XunFuDetailFragment();
		Bundle bundle=new Bundle();
		bundle.putString("order_no", order_no);
		fragment.setArguments(bundle);
		getFragmentManager().beginTransaction().replace(R.id.usercontent, fragment).commit();
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root layout params of fragment_complaint are not
		// resolved against the container.
		View ret = inflater.inflate(R.layout.fragment_complaint, null);
		initView(ret);
		return ret;
	}

	private void initView(View ret) {
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		View back = ret.findViewById(R.id.backlayout);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XunFuDetailFragment fragment=new XunFuDetailFragment();
				Bundle bundle=new Bundle();
				bundle.putString("order_no", order_no);
				fragment.setArguments(bundle);
				CompalintFragment.this.getFragmentManager().beginTransaction().replace(R.id.usercontent, fragment).commit();
				
			}
		});
		content = (EditText) ret.findViewById(R.id.inputContent);
		submit = (Button) ret.findViewById(R.id.comButton);
		// The caller must supply arguments holding order_no; if there are no arguments,
		// getArguments() returns null and this line throws.
		order_no = getArguments().getString("order_no");
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap sends a new request with the current text, even if it is empty.
				requestData();
			}
		});
		
	}
	

	private void requestData() {
		if (Utils.getNetState(context) == Constants.NO_NETWORK) {// 判断有没有网络
			toast("没有网络连接");
		} else {
			// Dismissed in both callbacks before any other handling.
			SuccinctProgress.showSuccinctProgress(getActivity(), "正在请求...",
					3, true, true);
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(context));
			requestParams.addBodyParameter("order_no", order_no);
			requestParams.addBodyParameter("content", content.getText().toString());
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/api/xun_pay/complaint",
					requestParams, new RequestCallBack<String>() {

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
	 * optString means a missing code or message does not throw; only unparseable text reaches the
	 * catch, which shows nothing.
	 */
	private void pullJSON(String result) {
		
		try {
			JSONObject object=new JSONObject(result);
			String code = object.optString("code");
			String message = object.optString("message");
			String co = AppUtils.interceptedStr(code);
			// On success the message is shown and the screen returns to the order detail, unless
			// it was left meanwhile; on any other code it stays so the user can resubmit.
			if ("00".equals(co)) {
				toast(message);
				if (!isAdded()) {
					return;
				}
				XunFuDetailFragment fragment=new XunFuDetailFragment();
				Bundle bundle=new Bundle();
				bundle.putString("order_no", order_no);
				fragment.setArguments(bundle);
				// Allows the commit even if the activity state has already been saved when a late
				// response arrives; the isAdded check above ensures getFragmentManager is
				// available.
				getFragmentManager().beginTransaction().replace(R.id.usercontent, fragment).commitAllowingStateLoss();
			}else {
				toast(message);
			}
		} catch (JSONException e) {
			
		}
	}

	/**
	 * Builds the dialog once with a fixed message and shows it on each call.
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
	 * Reuses one Toast, so a new message replaces the one on screen.
	 */
	public void toast(String message) {
		if (this != null) {
			if (mToast == null) {
				mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(message);
			mToast.show();
		} else {
			mPendingToastText = message;
		}
	}
}
