/*
 * Collects a price and a message for one item and posts them, with the item and module ids from
 * the fragment's arguments, to the grab endpoint, then swaps in ShowRobSuccessDialogFragment when
 * the reply code is "00". The back button and the back key both rebuild the screen named by the
 * "from" argument with the same arguments, or start HomeMainActivity when there are no arguments.
 * onCreate caches the context and fragment manager that every later method uses. The dialog field
 * is shared: showHttpLoading creates and shows it, and both request callbacks dismiss it.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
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

public class EnOfferPriceFragment extends BackHandledFragment implements View.OnClickListener{
	
	private View back;
	/**
	 * Sent unchanged as the "price" body parameter.
	 */
	private EditText officePrice;//报价
	/**
	 * Sent unchanged as the "message" body parameter.
	 */
	private EditText enMessage;
	private FragmentManager fmgr;
	private Context mContext;
	/**
	 * Created on first use by showHttpLoading and reused for later submissions.
	 */
	private ProgressDialog dialog;
	private Button submitRob;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		fmgr = getFragmentManager();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.fragment_en_offer_price, container,false);
		initViews(rootView);
		return rootView;
	}
	
	private void initViews(View view) {
		
		back = view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		officePrice = (EditText) view.findViewById(R.id.offerPrice);
		enMessage = (EditText) view.findViewById(R.id.robMessage);
		// Hides the host activity's bottom view while this screen is shown.
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		submitRob = (Button) view.findViewById(R.id.submitRob);
		submitRob.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		//点击后隐藏键盘代码
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		
		switch (v.getId()) {
		case R.id.backlayout:
			// Maps the "from" name to an index and then the index to a new instance, e.g.
			// "EnProDetailsFragment" gives 3, which gives a new EnProDetailsFragment.
			Bundle data0=getArguments();
			Fragment fragment0 = null;
			if (data0!=null) {
				int index0 = -1;
				String from=data0.getString("from");
				switch (from) {
				case "EnEachDetailsFragment":
					index0 = 0;
					break;
				case "EnInfoDetailsFragment":
					index0 = 1;
					break;
				case "EnInfoDetailsShowFragment":
					index0 = 2;
					break;
				case "EnProDetailsFragment":
					index0 = 3;
					break;
				case "EnSerDetailsFragment":
					index0 = 4;
					break;
				case "HomePersonInfoDetailsFragment":
					index0 = 5;
					break;
				case "PersonInfoDetailsFragment":
					index0 = 6;
					break;
				case "PromotionInfoDetailsFragment":
					index0 = 7;
					break;

				default:
					break;
				}
				switch (index0) {
				case 0:
					fragment0 = new EnEachDetailsFragment();
					break;
				case 1:
					fragment0 = new EnInfoDetailsFragment();
					break;
				case 2:
					fragment0 = new EnInfoDetailsShowFragment();
					break;
				case 3:
					fragment0 = new EnProDetailsFragment();
					break;
				case 4:
					fragment0 = new EnSerDetailsFragment();
					break;
				case 5:
					fragment0 = new HomePersonInfoDetailsFragment();
					break;
				case 6:
					fragment0 = new PersonInfoDetailsFragment();
					break;
				case 7:
					fragment0 = new PromotionInfoDetailsFragment();
					break;

				default:
					break;
				}
				// The same bundle is handed back so the previous screen can reload with its own
				// ids.
				fragment0.setArguments(data0);
				// Replaces the content rather than popping a back stack, so the previous screen is
				// created fresh.
				fmgr.beginTransaction().replace(R.id.usercontent, fragment0).commit();
			}else {
				Intent intent = new Intent(getActivity(),HomeMainActivity.class);
				startActivity(intent);
			}
			break;
			
		case R.id.submitRob:
			submitRob();
			break;
		default:
			break;
		}
	}

	

	/**
	 * Sends nothing offline; otherwise shows the spinner and posts the token header plus item_id,
	 * module_id, message and price, with empty fields sent as empty strings.
	 */
	private void submitRob(){
		if (Constants.NO_NETWORK == Utils.getNetState(mContext)) {
			Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
			if (null != toast) {
				toast.show();
			}
			return;
		} else {
			showHttpLoading();
			RequestParams param = new RequestParams();
			String access_token = AppUtils.getAccessToken(mContext);
			param.addHeader("X-ACCESS-TOKEN", access_token);
			AppUtils.getUserInfo(mContext);
			// Needs arguments holding "moduleid" and "itemid"; they are read without a null check.
			String moduleid=getArguments().getString("moduleid");
			param.addBodyParameter("item_id", getArguments().getString("itemid"));
			Log.d("test", moduleid+"  jjj"+getArguments().getString("itemid"));
			param.addBodyParameter("module_id", moduleid);
			param.addBodyParameter("message", enMessage.getText().toString());
			param.addBodyParameter("price", officePrice.getText().toString());
			HttpUtils httpUtils = new HttpUtils();
			// 50000 ms, so a stalled request keeps the spinner up for up to 50 seconds.
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.POST,"http://api.app.example/api/mod/grab", param,
					new RequestCallBack<String>() {
						
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// 如果对话框显示,则取消显示
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast toast = Toast.makeText(mContext, "网络不好",
									Toast.LENGTH_SHORT);
							if (null != toast) {
								toast.show();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							// 如果对话框显示,则取消显示
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							try {
								JSONObject json = new JSONObject(response.result);
								String state = json.getString("code");
								String message = json.getString("message");
								// The code is passed through AppUtils.interceptedStr before
								// comparing with "00"; any other code shows the server's message.
								if ("00".equals(AppUtils.interceptedStr(state))) {
									ShowRobSuccessDialogFragment  robSuccess = new ShowRobSuccessDialogFragment();
									// The success screen gets this fragment's arguments, or an
									// empty bundle when there are none.
									Bundle data=getArguments();
									if (data==null) {
										data=new Bundle();
									}
									robSuccess.setArguments(data);
									fmgr.beginTransaction().replace(R.id.usercontent, robSuccess).commit();
								}else {
									Toast toast = Toast.makeText(mContext, message,
											Toast.LENGTH_SHORT);
									if (null != toast) {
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
	/**
	 * Lazily builds one spinner dialog and shows it again on each call.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	/**
	 * Same routing as the back button, done with a single switch; returns false on both branches.
	 */
	@Override
	public boolean onBackPressed() {
		Bundle data=getArguments();
		Fragment fragment = null;
		if (data!=null) {
			String from=data.getString("from");
			switch (from) {
			case "EnEachDetailsFragment":
				fragment = new EnEachDetailsFragment();
				break;
			case "EnInfoDetailsFragment":
				fragment = new EnInfoDetailsFragment();
				break;
			case "EnInfoDetailsShowFragment":
				fragment = new EnInfoDetailsShowFragment();
				break;
			case "EnProDetailsFragment":
				fragment = new EnProDetailsFragment();
				break;
			case "EnSerDetailsFragment":
				fragment = new EnSerDetailsFragment();
				break;
			case "HomePersonInfoDetailsFragment":
				fragment = new HomePersonInfoDetailsFragment();
				break;
			case "PersonInfoDetailsFragment":
				fragment = new PersonInfoDetailsFragment();
				break;
			case "PromotionInfoDetailsFragment":
				fragment = new PromotionInfoDetailsFragment();
				break;

			default:
				break;
			}
			fragment.setArguments(data);
			fmgr.beginTransaction().replace(R.id.usercontent, fragment).commit();
		}else {
			Intent intent = new Intent(getActivity(),HomeMainActivity.class);
			startActivity(intent);
		}
		return false;
	}

}
