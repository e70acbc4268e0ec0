/*
 * Hosts the order screens. A logged-in user gets an AllOrderFragment with is_footer "3", and
 * company accounts first fetch company info so is_wholesale can be added to the fragment's
 * arguments. Anyone else gets a LoginFragment tagged "dingdan_from". The back key is routed to
 * whichever BackHandledFragment last registered itself. Activity results are forwarded to a
 * listener field.
 */
package com.dranoria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class NewOrderActivity extends BaseActivity implements
		BackHandledInterface {
	/**
	 * Set through setSelectedFragment, and receives back presses in place of the activity.
	 */
	private BackHandledFragment mBackHandledFragment;
	private AllOrderFragment publisha;
	private UserInfoView userInfo;
	private Bundle bundle;
	LoginFragment loginFragment ;
	private String is_wholesale ;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		userInfo = AppUtils.getUserInfo(NewOrderActivity.this);
		if (null != userInfo
				&& userInfo.getIs_Login().equals("Y")) {
			
			publisha = new AllOrderFragment();
			bundle = new Bundle();
			// For a company account nothing is shown until the company-info reply succeeds. No
			// network, a failed request or a non-"00" code leaves only a toast.
			if (userInfo.getIs_company().equals("Y")) {
				requestCompanyInfo();
			} else {
				gotoAllOrderFragment();
			}
				
		}else{
			
			loginFragment = new LoginFragment();
			Bundle bundle = new Bundle();
			bundle.putString("from", "dingdan_from");
			loginFragment.setArguments(bundle);
			setContentLayout(loginFragment);
		}
		
		menuView(6);
		
	}
	
	/**
	 * Needs publisha and bundle from the logged-in branch of onCreate, since both are created only
	 * there.
	 */
	private void gotoAllOrderFragment(){
		bundle.putString("is_footer", "3");
		publisha.setArguments(bundle);
		setContentLayout(publisha);
	}
	

	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		mBackHandledFragment = selectedFragment;
	}

	@Override
	public void onBackPressed() {
		// The fragment's boolean result is ignored, so once a fragment is registered the default
		// back behaviour never runs.
		if (mBackHandledFragment != null) {
			mBackHandledFragment.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	public interface OnSubFragmentActivityResultListener {  
        void onSubFragmentActivityResult(int requestCode, int resultCode, Intent data);  
	}  
	  
	/**
	 * Called without a null check in onActivityResult, so it must be assigned before any result is
	 * delivered.
	 */
	public OnSubFragmentActivityResultListener onSubFragmentActivityResultListener;  
	  
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        super.onActivityResult(requestCode, resultCode, data);  
	        onSubFragmentActivityResultListener.onSubFragmentActivityResult(  
	                requestCode, resultCode, data);  
	}
	
	private void requestCompanyInfo() {
		Log.e("--走？","走！");
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			toast("没有网络连接");
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(this));
			// The user id is read again from stored user info instead of the userInfo field.
			params.addQueryStringParameter("userid",
					AppUtils.getUserInfo(this).getUser_id());

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shop-portal.example/api/company/info",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {

							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> oInfo) {

							// 服务器返回的JSON数据
							pullCompanyJSON(oInfo.result);
							Log.e("--zheshisha", oInfo.result);
						}
					});
		}
	}

	private void pullCompanyJSON(String sResult) {
		System.out.println("企业资料：" + sResult);
		try {
			JSONObject oJson = new JSONObject(sResult);
			// getString throws if code or message is missing, which is caught below and leaves the
			// screen without content.
			String sCode = oJson.getString("code");
			String sMsg = oJson.getString("message");

			if ("00".equals(AppUtils.interceptedStr(sCode))) {
				JSONObject data = oJson.getJSONObject("data");
				JSONObject company = data.getJSONObject("company");

				is_wholesale = company.optString("is_wholesale");
				Log.d("testfooter", is_wholesale);
                
				// is_wholesale is written into the shared bundle before navigating, so the order
				// fragment receives it with is_footer.
				bundle.putString("is_wholesale", is_wholesale);
				gotoAllOrderFragment();
			} else {
				toast(sMsg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}
