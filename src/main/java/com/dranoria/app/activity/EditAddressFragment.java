/*
 * Edits one saved shipping address. initView reads "id" and "tag" from the fragment arguments and
 * calls requestData, which GETs the address detail. pullJSON then fills the form, the default
 * switch and pareaId. The switch handler and the area selector change isDefault, isFirst and
 * pareaId, and requestUpdateInfo POSTs every field together with those values. After a successful
 * update, or on back, the fragment replaces itself with a ShopAddressFragment, in R.id.usercontent
 * when tag is "centeraddress" and in R.id.content otherwise.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * 编辑收货地址
 * 
 * 
 */
public class EditAddressFragment extends BackHandledFragment implements
		View.OnClickListener {
	private EditText editName, editPhone, editCode, editAddress,email;
	private ImageView back, switchon;
	/**
	 * Tracks the switch in reverse: true while the address is not the default, so the next tap
	 * turns it on. Both onClick and pullJSON keep it matched to isDefault, with "1" pairing with
	 * false.
	 */
	private boolean isFirst = true;
	private Button sure;
	private TextView addess;
	private ProgressDialog dialog;
	/**
	 * pareaId starts as "166"; the loaded address's area_id replaces it, and the area selector
	 * replaces that.
	 */
	private String id, tag, pareaId = "166", isDefault;
	private RelativeLayout addressLayout;
	/**
	 * Names from the last area selection, passed back into ShowAreaSelectorFragment.getInstance
	 * each time the selector is reopened.
	 */
	private String mProvName = "", mCityName = "", mDirectName = "",
			mAreaName = "", mCurrentCityId = "";
	private Toast mToast;
	private String mPendingToastText;

	/**
	 * Behaves the same as the back icon: a fresh ShopAddressFragment with the same arguments
	 * replaces this one in the container picked by tag, and false is returned.
	 */
	@Override
	public boolean onBackPressed() {
		if ("centeraddress".equals(tag)) {
			ShopAddressFragment fragment = new ShopAddressFragment();
			fragment.setArguments(getArguments());
			getFragmentManager().beginTransaction()
					.replace(R.id.usercontent, fragment).commit();
		} else {
			ShopAddressFragment fragment = new ShopAddressFragment();
			fragment.setArguments(getArguments());
			getFragmentManager().beginTransaction()
					.replace(R.id.content, fragment).commit();
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootview = inflater
				.inflate(R.layout.activity_edit_address, null);
		initView(rootview);
		return rootview;
	}

	private void initView(View v) {
		back = (ImageView) v.findViewById(R.id.back);
		editName = (EditText) v.findViewById(R.id.editName);
		editName.addTextChangedListener(new MagicTextLengthWatcher(20));
		editPhone = (EditText) v.findViewById(R.id.editPhone);
		editCode = (EditText) v.findViewById(R.id.editCode);
		editAddress = (EditText) v.findViewById(R.id.editAddress);
		switchon = (ImageView) v.findViewById(R.id.switchon);
		email = (EditText) v.findViewById(R.id.editEmail);
		addressLayout = (RelativeLayout) v.findViewById(R.id.addessLayout);
		addess = (TextView) v.findViewById(R.id.select);
		sure = (Button) v.findViewById(R.id.sure);
		sure.setOnClickListener(this);
		switchon.setOnClickListener(this);
		addressLayout.setOnClickListener(this);

		// The fragment must be created with arguments holding "id" and "tag". The id is sent to
		// both the detail and update endpoints, and the tag chooses which container the address
		// list returns to.
		id = getArguments().getString("id");
		Log.d("test", "id" + id);
		tag = getArguments().getString("tag");
		back.setOnClickListener(this);
		// Loading starts at once, so the form shows blanks until pullJSON fills it.
		requestData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switchon:
			// A tap while isFirst is true sets is_default to "1" and shows the on image. The next
			// tap sets "0" and the off image.
			if (isFirst) {
				isDefault = "1";
				isFirst = false;
				switchon.setImageResource(R.drawable.addressopen);
			} else {
				isDefault = "0";
				isFirst = true;
				switchon.setImageResource(R.drawable.noopen);
			}
			break;
		case R.id.back:
			if ("centeraddress".equals(tag)) {
				ShopAddressFragment fragment = new ShopAddressFragment();
				fragment.setArguments(getArguments());
				getFragmentManager().beginTransaction()
						.replace(R.id.usercontent, fragment).commit();
			} else {
				ShopAddressFragment fragment = new ShopAddressFragment();
				fragment.setArguments(getArguments());
				getFragmentManager().beginTransaction()
						.replace(R.id.content, fragment).commit();
			}
			break;
		case R.id.addessLayout:
			ShowAreaSelectorFragment areaSelector = ShowAreaSelectorFragment
					.getInstance("选择地区", mProvName, mCityName, mDirectName,
							mAreaName,
							new ShowAreaSelectorFragment.OnAreaSelectDialogCallBack() {
								// Stores the chosen names for the next opening, then sets pareaId
								// and a label ending at the chosen level. Example: with areaId
								// blank and directId "D", pareaId becomes "D" and the label
								// becomes "prov/city/direct". If every id is blank, pareaId and
								// the label stay unchanged and the no-province toast is shown.
								@Override
								public void onAreaSelector(String areaId,
										String directId, String cityId,
										String provId, String provName,
										String cityName, String directName,
										String areaName) {
									mProvName = provName;
									mCityName = cityName;
									mDirectName = directName;
									mAreaName = areaName;
									mCurrentCityId = cityId;
									// Use the most specific level that was selected
									if (areaId != null
											&& !areaId.trim().equals("")) {
										pareaId = areaId;
										addess.setText(provName
												+ "/"
												+ cityName
												+ "/"
												+ directName
												+ "/" + areaName);
									} else if (directId != null
											&& !directId.trim().equals("")) {
										pareaId = directId;
										addess.setText(provName + "/"
												+ cityName + "/" + directName);
									} else if (cityId != null
											&& !cityId.trim().equals("")) {
										pareaId = cityId;
										addess.setText(provName + "/"
												+ cityName);
									} else if (provId != null
											&& !provId.trim().equals("")) {
										pareaId = provId;
										addess.setText(provName);
									} else {
										toast("没有选择省份");
									}

								}
							});
			areaSelector.show(getFragmentManager(), null);
			break;
		case R.id.sure:
			requestUpdateInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the form as a POST body with the access-token header. The text fields go as currently
	 * typed, while area_id and is_default come from pareaId and isDefault rather than from any
	 * view.
	 */
	private void requestUpdateInfo() {
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		SuccinctProgress.showSuccinctProgress(getActivity(), "正在更新地址...",
				3, true, true);
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
		params.addBodyParameter("id", id);
		params.addBodyParameter("consignee", editName.getText().toString());
		params.addBodyParameter("email", email.getText().toString());
		params.addBodyParameter("zipcode", editCode.getText().toString());
		// The loaded address's area until the selector is used.
		params.addBodyParameter("area_id", pareaId);
		params.addBodyParameter("address", editAddress.getText().toString());
		params.addBodyParameter("mobile", editPhone.getText().toString());
		params.addBodyParameter("is_default", isDefault);
		params.addBodyParameter("remark", "zly");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50 * 1000);
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.mall.example/api/account/update_user_address",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						SuccinctProgress.dismiss();
						toast("您的网络可能有问题， 无法连接网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						SuccinctProgress.dismiss();
						Log.d("test", arg0.result);
						// The parse step below uses getFragmentManager and getArguments, so a
						// reply that arrives after the fragment has left its activity is dropped
						// here.
						if (getActivity() == null) {
							return;
						}
						pullUpdateJSON(arg0.result);
					}
				});
	}

	private void pullUpdateJSON(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String code = jsonObject.optString("code");
			String message = jsonObject.optString("message");
			// "1020103" is treated as the update-success code: the message is shown and the
			// address list replaces this form. Any other code only shows the message and leaves
			// the form open for another try.
			if ("1020103".equals(code)) {
				toast(message);
				if ("centeraddress".equals(tag)) {
					ShopAddressFragment fragment = new ShopAddressFragment();
					fragment.setArguments(getArguments());
					getFragmentManager().beginTransaction()
							.replace(R.id.usercontent, fragment).commit();
				} else {
					ShopAddressFragment fragment = new ShopAddressFragment();
					fragment.setArguments(getArguments());
					getFragmentManager().beginTransaction()
							.replace(R.id.content, fragment).commit();
				}
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the address with the argument id as a query parameter. The reply goes to pullJSON,
	 * which fills the form only on code "1020109".
	 */
	private void requestData() {
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		SuccinctProgress.showSuccinctProgress(getActivity(), "获取地址详情...",
				3, true, true);
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
		params.addQueryStringParameter("id", id);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50 * 1000);
		httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.mall.example/api/account/user_address_detail",
				params, new RequestCallBack<String>() {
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

	private void pullJSON(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String code = jsonObject.optString("code");
			String message = jsonObject.optString("message");
			if ("1020109".equals(code)) {
				JSONObject object = jsonObject.getJSONObject("data");
				editName.setText(object.optString("consignee"));
				// A blank zipcode leaves the field as it is instead of overwriting it with "".
				if (!object.optString("zipcode").equals("")) {
					editCode.setText(object.optString("zipcode"));
				}
				editPhone.setText(object.optString("mobile"));
				editAddress.setText(object.optString("address"));
				addess.setText(object.optString("area"));
				// The two-argument optString falls back to the current pareaId, "166" at first,
				// when area_id is absent.
				pareaId = object.optString("area_id", pareaId);
				email.setText(object.optString("email"));
				// isDefault is stored as sent. Only the exact string "1" counts as default; any
				// other value, including "", shows the off switch and sets isFirst so the next tap
				// turns it on.
				isDefault = object.optString("is_default");
				if ("1".equals(isDefault)) {
					isFirst = false;
					switchon.setImageResource(R.drawable.addressopen);
				} else {
					isFirst = true;
					switchon.setImageResource(R.drawable.noopen);
				}
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求数据框
	 */
	public void showHttpLoading() {
		// The dialog is created once on first use and then reused, so repeated calls show the same
		// spinner.
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求用户中心数据...");
		}
		dialog.show();
	}
	
	public void toast(String text) {
		// getActivity() can be null after the fragment detaches; a late response's text is then
		// kept instead of shown.
		if (getActivity() != null) {
			if (mToast == null)
				mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			mToast.setText(text);
			mToast.show();
		} else {
			mPendingToastText = text;
		}
	}
}
