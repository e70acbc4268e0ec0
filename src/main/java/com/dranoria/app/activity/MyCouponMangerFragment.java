/*
 * Shows the user's cash-coupon balance and fetches it each time the view is built. onCreateView
 * stores the context and fragment manager, then initViews wires the clicks and calls queryCoupon.
 * queryCoupon sends an authenticated GET and passes the reply body to pullCouponJSON, which fills
 * the balance text. One ProgressDialog, kept in a field, is shown before the request and dismissed
 * in either callback. Back, from the button or the back key, replaces the container with the
 * personal centre screen, while the list row stacks the coupon list on top.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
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

/**
 * 现金券管理
 */
public class MyCouponMangerFragment extends BackHandledFragment implements View.OnClickListener{
	private View back;
	private TextView cBalance;
	private RelativeLayout goList;
	private ProgressDialog dialog;
	FragmentManager fmgr;
	
	private Context mContext;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// mContext must be set before initViews runs, because queryCoupon and showHttpLoading both
		// use it.
		mContext = getActivity();
		fmgr = getFragmentManager();
		View rootView = inflater.inflate(
				R.layout.fragment_my_coupon_manger, container, false);
		initViews(rootView);
		return rootView;
	}
	
	private void initViews(View view){
		// Hides a view in the host activity's layout, so the activity must contain R.id.bottom.
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		back = view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText("现金券管理");
		
		cBalance = (TextView) view.findViewById(R.id.couponBalance);
		goList = (RelativeLayout) view.findViewById(R.id.goList);
		goList.setOnClickListener(this);
		
		queryCoupon();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backlayout:
			PersonalCenterFragment personalFragment = new PersonalCenterFragment();
			fmgr.beginTransaction().replace(R.id.usercontent, personalFragment).commit();
			break;
		case R.id.goList:
			// Uses add with a back-stack entry, so the list covers this fragment and back returns
			// here; the back button replaces without one.
			getFragmentManager().beginTransaction().add(R.id.usercontent, new MyCouponListFragment()).addToBackStack(null).commit();
			break;
		}
		
	}
	
	private void queryCoupon(){
		// When offline only a toast appears: no request is sent and no dialog is shown, so the
		// balance keeps its layout text.
		if(Utils.getNetState(mContext) == Constants.NO_NETWORK){
			Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
			if(toast != null)
				toast.show();
		}else{
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.appserver.example/api/account/info", requestParams, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// A failed request only hides the spinner and shows no message.
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
					
					pullCouponJSON(arg0.result);
				}
			});
		}
	}
	
	private void pullCouponJSON(String jsonStr){
		try{
			JSONObject json = new JSONObject(jsonStr);
			// Both code and message are required; if either key is missing, a JSONException is
			// thrown and caught below, leaving the screen unchanged.
			String code = json.getString("code");
			String message = json.getString("message");
			code = AppUtils.interceptedStr(code);
			// Only "00" after interceptedStr counts as success; for example, data.coupon "12.5" is
			// shown as "12.5元". Any other code shows the server's message.
			if("00".equals(code)){
				JSONObject obj = json.getJSONObject("data");
				cBalance.setText(obj.getString("coupon")+"元");
			}else{
				Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
				if(toast != null)
					toast.show();
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public void showHttpLoading(){
		 // Created once and reused on later queries.
		 if(dialog == null){
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		 }
		 dialog.show();
	}

	@Override
	public boolean onBackPressed() {
		PersonalCenterFragment personalFragment = new PersonalCenterFragment();
		fmgr.beginTransaction().replace(R.id.usercontent, personalFragment).commit();
		return false;
	}
}
