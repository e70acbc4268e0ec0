/*
 * Lets the user type a complaint about an order and posts it to the complaint endpoint. The post
 * carries the order number from the fragment's arguments and an access-token header. Pressing
 * back, tapping the back row, or a successful submission each swap the user content container to a
 * new order list built from the same arguments. Toasts reuse one Toast object while mContext is
 * set. Without mContext, the text is held and shown once on the next attach.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

public class ComplaintFragment extends BackHandledFragment implements View.OnClickListener{
	
	FragmentManager fm;
	private EditText input;
	private Button commit;
	String orderNo;
	private RelativeLayout textview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// fm is kept here because the back handler, the click handler and the asynchronous success
		// callback all use it later to swap screens.
		fm = getFragmentManager();
		View view=inflater.inflate(R.layout.fragment_complaint, null);
		initView(view);
		return view;
	}

	public void initView(View view){
		commit = (Button) view.findViewById(R.id.comButton);
		input=(EditText) view.findViewById(R.id.inputContent);
		textview=(RelativeLayout)view.findViewById(R.id.backlayout);
		textview.setOnClickListener(this);
		commit.setOnClickListener(this);
	}
	@Override
	public boolean onBackPressed(){
		// Back does the same swap as the back row, so both ways out of this screen land on the
		// order list.
		fm.beginTransaction().replace(R.id.usercontent, orderList()).commit();
		return false;
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			fm.beginTransaction().replace(R.id.usercontent, orderList()).commit();
			break;
		case R.id.comButton:
			// Only an exactly empty string is rejected, so whitespace-only input such as " "
			// passes and is submitted.
			if(!input.getText().toString().equals("")){
				String text = input.getText().toString();
				commitComplaint(text);
			}else{
				toast("请输入投诉内容！");
			}
			break;

		default:
			break;
		}
		
	}

	private void commitComplaint(String text) {
		// The network check comes before the arguments are read, so when offline nothing is sent
		// and orderNo keeps its previous value.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("没有网络连接");
		} else {
			// If the arguments lack "orderNo", getString returns null, and that null is what gets
			// passed as order_no.
			orderNo = getArguments().getString("orderNo");
			HttpUtils httputil = new HttpUtils();
			RequestParams param = new RequestParams();
			param.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			param.addBodyParameter("order_no", orderNo);
			param.addBodyParameter("content", text);
			
			httputil.send(HttpRequest.HttpMethod.POST,
					"https://api.shop.example/api/order/complaint",
					param, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							toast("您的网络可能有问题， 无法连接网络");
						}
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							Log.v("result","結果"+response.result);
							try {
								JSONObject oJson = new JSONObject(response.result);
								String code = oJson.getString("code");
								String message = oJson.getString("message");
								
								AppUtils.interceptedStr(code);
								// Success is decided by the server's message text rather than the
								// code. Any other message is only shown, and the user stays here
								// with the typed text to try again.
								if(message.equals("投诉成功")){
									toast(message);
									fm.beginTransaction().replace(R.id.usercontent, orderList()).commit();
								}else{
									toast(message);
								}
							} catch (JSONException e) {
								// A malformed body, or one missing code or message, is only
								// logged, so the user sees no feedback at all.
								e.printStackTrace();
							}
						
						}
					});
		}

	}

	/** The order list comes back with this screen's arguments: it reads them. */
	private MyOrderListPagerFragment orderList() {
		MyOrderListPagerFragment list = new MyOrderListPagerFragment();
		list.setArguments(getArguments());
		return list;
	}

	/**
	 * Holds the last message requested while no context was available; only the most recent one
	 * survives until the next attach.
	 */
	private String mPendingToastText;

	private Toast mToast;

	public void toast(String message) {
		if (mContext != null) {
			if (mToast == null) {
				// Created once with empty text and then only retargeted, so quick successive
				// messages update a single toast instead of queueing several.
				mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(message);
			mToast.show();
		} else {
			mPendingToastText = message;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// The held text is shown through the attaching activity and then reset to "", so isEmpty
		// keeps it from being shown again on later attaches.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG)
					.show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}
	
	
	
	
}
