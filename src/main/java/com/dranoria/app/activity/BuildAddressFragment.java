/*
 * A form screen for adding a shipping address. The user types consignee, phone, email, zip code
 * and street, picks a region in an area selector dialog and toggles a default flag, then sends
 * everything as a POST with the access token header. Three fields tie the steps together: the
 * selector callback sets pareaId, the switch flips isDefault, and initView reads tag from the
 * arguments. Back presses, the back layout and a reply whose code is 1020103 all use tag to choose
 * the next screen, handing the same arguments bundle to it.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.MagicTextLengthWatcher;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildAddressFragment extends BackHandledFragment implements
		View.OnClickListener {

	private ImageView back, switchon;
	/**
	 * Routing key taken from the "tag" argument; it stays null when no arguments were given, which
	 * sends every navigation to the final else branch.
	 */
	private String tag;
	private EditText editName, editPhone, editCode, editAddress, email;
	private RelativeLayout addressLayout,backlayout;
	private TextView addess;
	private Button sure;
	private ProgressDialog dialog;
	/**
	 * Inverse of the switch state: true means the default flag is currently off, and each switch
	 * click flips this and isDefault together.
	 */
	private boolean isFrist = true;
	/**
	 * Sent unchanged as is_default, always either "0" or "1".
	 */
	private String isDefault = "0";
	/**
	 * The four names from the last selection are passed back into the selector so it reopens at
	 * the previous choice.
	 */
	private String mProvName = "";
	private String mCityName = "";
	private String mDirectName = "";
	private String mAreaName = "";
	private String mCurrentCityId = "";
	/**
	 * Id of the deepest non-blank level from the last selection; stays empty until a region is
	 * picked, so an early submit sends an empty area_id.
	 */
	private String pareaId="";
	/**
	 * Holds toast text that arrives while the fragment has no activity.
	 */
	private String mPendingToastText;
	private Toast mToast;
	@Override
	public boolean onBackPressed() {
		if ("orderbuild".equals(tag)) {
			Intent intent = new Intent(getActivity(), OrderBuyActivity.class);
			Bundle mBundle = getArguments();
			intent.putExtras(mBundle);
			startActivity(intent);
			// Finishing keeps the host activity from staying under the newly started activity.
			getActivity().finish();
		} else if ("centerbuild".equals(tag)) {
			ShopOrdersFragment mshopOrdersFragment = new ShopOrdersFragment();
			Bundle mBundle = getArguments();
			mshopOrdersFragment.setArguments(mBundle);
			this.getFragmentManager().beginTransaction()
					.replace(R.id.usercontent, mshopOrdersFragment).commit();
		} else if ("centeraddress".equals(tag)) {
			ShopAddressFragment mfragment = new ShopAddressFragment();
			Bundle mBundle = getArguments();
			mfragment.setArguments(mBundle);
			this.getFragmentManager().beginTransaction()
					.replace(R.id.usercontent, mfragment).commit();
		} else if("orderaddress".equals(tag)){
			ShopAddressFragment mfragment = new ShopAddressFragment();
			Bundle mBundle = getArguments();
			mfragment.setArguments(mBundle);
			this.getFragmentManager().beginTransaction()
					.replace(R.id.content, mfragment).commit();	
		}else{
			// Any other tag, null included, goes to LuckyGetPrizeActivity.
			Intent intent = new Intent(getActivity(), LuckyGetPrizeActivity.class);
			Bundle mBundle = getArguments();
			intent.putExtras(mBundle);
			startActivity(intent);
			getActivity().finish();
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 输入法弹出时调整布局大小
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		View view = inflater.inflate(R.layout.edit_shop_address, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		backlayout=(RelativeLayout)view.findViewById(R.id.backlayout);
		if("1".equals(tag)){
			getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		}
		editName = (EditText) view.findViewById(R.id.editName);
		editName.addTextChangedListener(new MagicTextLengthWatcher(20));
		editPhone = (EditText) view.findViewById(R.id.editPhone);
		editCode = (EditText) view.findViewById(R.id.editCode);
		editAddress = (EditText) view.findViewById(R.id.editAddress);
		switchon = (ImageView) view.findViewById(R.id.switchon);
		email = (EditText) view.findViewById(R.id.editEmail);
		addressLayout = (RelativeLayout) view.findViewById(R.id.addessLayout);
		addess = (TextView) view.findViewById(R.id.select);
		sure = (Button) view.findViewById(R.id.sure);
		sure.setOnClickListener(this);
		switchon.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		backlayout.setOnClickListener(this);
		// 接收bundle传过来的数据
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The tag read here is what later clicks, back presses and replies route on.
			tag = bundle.getString("tag");
		}
	}

	// 添加用户地址
	private void requestInfo() {
		// With no network only a toast is shown and nothing is sent.
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// The progress indicator stays up until one of the two callbacks below dismisses it.
			SuccinctProgress.showSuccinctProgress(getActivity(), "创建地址中...",
					2, true, true);
			RequestParams mparams = new RequestParams();
			mparams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(getActivity()));
			// Field texts are sent exactly as typed; nothing here checks them for blanks or
			// format.
			mparams.addBodyParameter("consignee", editName.getText().toString());
			mparams.addBodyParameter("email", email.getText().toString());
			mparams.addBodyParameter("area_id", pareaId);
			mparams.addBodyParameter("zipcode", editCode.getText().toString());
			mparams.addBodyParameter("address", editAddress.getText().toString());
			mparams.addBodyParameter("mobile", editPhone.getText().toString());
			mparams.addBodyParameter("is_default", isDefault);
			mparams.addBodyParameter("remark", "ff");
			HttpUtils mhttpUtils = new HttpUtils();
			// 50 * 1000 gives a 50000 ms timeout.
			mhttpUtils.configTimeout(50 * 1000);
			// The send is asynchronous, so the callbacks run after requestInfo has returned.
			mhttpUtils.send(HttpRequest.HttpMethod.POST,
					"http://api.shop.example/api/account/add_user_address",
					mparams, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							SuccinctProgress.dismiss();
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							SuccinctProgress.dismiss();
							Log.d("test", arg0.result);
							pullJSON(arg0.result);
						}
					});
		}
	}

	/**
	 * optString yields "" for a missing key, so a reply without code takes the else branch and may
	 * toast an empty message; text that is not JSON is only printed and the user sees nothing
	 * more.
	 */
	private void pullJSON(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String code = json.optString("code");
			String message = json.optString("message");
			// Only code 1020103 leads away from this screen, using the same tag routing as a back
			// press; any other code just shows the server message.
			if ("1020103".equals(code)) {
				toast(message);
				if ("orderbuild".equals(tag)) {
					Intent intent = new Intent(getActivity(),
							OrderBuyActivity.class);
					Bundle mBundle = getArguments();
					intent.putExtras(mBundle);
					startActivity(intent);
					getActivity().finish();
				} else if ("centerbuild".equals(tag)) {
					ShopOrdersFragment mshopOrdersFragment = new ShopOrdersFragment();
					Bundle mBundle = getArguments();
					mshopOrdersFragment.setArguments(mBundle);
					this.getFragmentManager().beginTransaction()
							.replace(R.id.usercontent, mshopOrdersFragment)
							.commit();
				} else if ("centeraddress".equals(tag)) {
					ShopAddressFragment mfragment = new ShopAddressFragment();
					Bundle mBundle = getArguments();
					mfragment.setArguments(mBundle);
					this.getFragmentManager().beginTransaction()
							.replace(R.id.usercontent, mfragment).commit();
				} else if("orderaddress".equals(tag)){
					ShopAddressFragment mfragment = new ShopAddressFragment();
					Bundle mBundle = getArguments();
					mfragment.setArguments(mBundle);
					this.getFragmentManager().beginTransaction()
							.replace(R.id.content, mfragment).commit();	
				}else{
					Intent intent = new Intent(getActivity(), LuckyGetPrizeActivity.class);
					Bundle mBundle = getArguments();
					intent.putExtras(mBundle);
					startActivity(intent);
					getActivity().finish();
				}
			} else {
				Log.e("testmessage", message);
				toast(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void showHttpLoading() {
		// The dialog is built once and reused on later calls.
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求用户中心数据...");
		}
		dialog.show();
	}

	public void toast(String text) {
		// getActivity is null once the fragment is detached, so the text is stored instead of
		// shown.
		if (getActivity() != null) {
			if (mToast == null) {
				// One Toast is reused, so a new message replaces the text of the current one
				// instead of queuing behind it.
				mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			}
			mToast.setText(text);
			mToast.show();
		} else {
			mPendingToastText = text;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Any click first hides the keyboard; peekDecorView returns null when the window decor
		// does not exist yet, and then the step is skipped.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		switch (v.getId()) {
		case R.id.switchon:
			if (isFrist) {
				isDefault = "1";
				isFrist = false;
				switchon.setImageResource(R.drawable.addressopen);
			} else {
				isDefault = "0";
				isFrist = true;
				switchon.setImageResource(R.drawable.noopen);
			}
			break;
		case R.id.backlayout:
			if ("orderbuild".equals(tag)) {
				Intent intent = new Intent(getActivity(), OrderBuyActivity.class);
				Bundle mBundle = getArguments();
				intent.putExtras(mBundle);
				startActivity(intent);
				getActivity().finish();
			} else if ("centerbuild".equals(tag)) {
				ShopOrdersFragment mshopOrdersFragment = new ShopOrdersFragment();
				Bundle mBundle = getArguments();
				mshopOrdersFragment.setArguments(mBundle);
				this.getFragmentManager().beginTransaction()
						.replace(R.id.usercontent, mshopOrdersFragment).commit();
				this.getFragmentManager().beginTransaction()
						.replace(R.id.usercontent, mshopOrdersFragment).commit();
			} else if ("centeraddress".equals(tag)) {
				ShopAddressFragment mfragment = new ShopAddressFragment();
				Bundle mBundle = getArguments();
				mfragment.setArguments(mBundle);
				this.getFragmentManager().beginTransaction()
						.replace(R.id.usercontent, mfragment).commit();
			} else if("orderaddress".equals(tag)){
				ShopAddressFragment mfragment = new ShopAddressFragment();
				Bundle mBundle = getArguments();
				mfragment.setArguments(mBundle);
				this.getFragmentManager().beginTransaction()
						.replace(R.id.content, mfragment).commit();	
			} else{
				Intent intent = new Intent(getActivity(),LuckyGetPrizeActivity.class);
				Bundle mBundle = getArguments();
				intent.putExtras(mBundle);
				startActivity(intent);
				getActivity().finish();
			}
			break;
		case R.id.addessLayout:
			// The dialog is titled with the Chinese string and given the stored names plus a
			// callback that records the new selection.
			ShowAreaSelectorFragment mShowAreaSelectorFragment = ShowAreaSelectorFragment
					.getInstance(
							"选择地区",
							mProvName,
							mCityName,
							mDirectName,
							mAreaName,
							new ShowAreaSelectorFragment.OnAreaSelectDialogCallBack() {
								@Override
								public void onAreaSelector(String areaId,
										String directId, String cityId,
										String provId, String provName,
										String cityName, String directName,
										String areaName) {
									// The names are saved before any id is checked, so they change
									// even when the selection is rejected below.
									mProvName = provName;
									mCityName = cityName;
									mDirectName = directName;
									mAreaName = areaName;
									mCurrentCityId = cityId;
									// The deepest non-blank id wins, in the order area, district,
									// city, province. For example, with a blank areaId and
									// directId "12", pareaId becomes "12" and the label shows
									// province/city/district. If all four are blank, a toast is
									// shown and pareaId and the label keep their previous values.
									if (areaId != null
											&& !areaId.trim().equals("")) {
										pareaId=areaId;
										addess.setText(provName + "/" + cityName
												+ "/" + directName + "/"
												+ areaName);
									} else {
										if (directId != null
												&& !directId.trim().equals("")) {
											pareaId=directId;
											addess.setText(provName + "/"
													+ cityName + "/"
													+ directName);
										}  else {
											if (cityId != null
													&& !cityId.trim().equals("")) {
												pareaId=cityId;
												addess.setText(provName + "/"
														+ cityName);
											}  else {
												if (provId != null
														&& !provId.trim().equals("")) {
													pareaId=provId;
													addess.setText(provName);
												} else {
													toast("没有选择省份");
												}
											}
										}
									}
								}
							});
			// Shown with a null fragment tag.
			mShowAreaSelectorFragment.show(getFragmentManager(), null);
			break;
		case R.id.sure:
			// Sends the form with whatever values the fields and pareaId hold at this moment.
			requestInfo();
			break;
		}
	}

}
