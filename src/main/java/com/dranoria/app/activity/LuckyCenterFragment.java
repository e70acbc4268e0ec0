/*
 * Shows the user's lucky count and a badge with the current prize count, and offers four rows that
 * each open a separate activity. When the view is created, the fragment inflates its layout, wires
 * the click rows, restyles the host activity's bottom menu, and starts two GET requests, one for
 * user info and one for the prize log. Both requests send the access token header and the user id.
 * Their success callbacks parse the JSON and write into `tv_money` and `tv_num`. Pressing back
 * swaps the container to `LuckNewHomeFragment`.
 */
package com.dranoria.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyCenterFragment extends BackHandledFragment implements
		View.OnClickListener {

	private RelativeLayout chargeLayout, prizeLayout, duobaoLayout;
	private RelativeLayout duobaochargeLayout;
	private TextView tv_money;
	private TextView tv_num;
	private Toast mToast;
	/**
	 * Last prize count parsed from a successful reply. It starts at 0 and is kept as the fallback
	 * when a later reply carries a non-"00" code.
	 */
	private int num;
	private String mPendingToastText;

	private TextView tv_home;
	private ImageView iv_duobao_list;
	private TextView tv_list;
	private ImageView iv_duobao_center;
	private TextView tv_center;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.fragment_lucky_center, container,
				false);
		initView(ret);
		return ret;
	}

	/**
	 * Binds the rows before the requests start, so the callbacks always find `tv_money` and
	 * `tv_num` set.
	 */
	private void initView(View ret) {
		chargeLayout = (RelativeLayout) ret.findViewById(R.id.chareLayout);
		prizeLayout = (RelativeLayout) ret.findViewById(R.id.prizeLayout);
		duobaoLayout = (RelativeLayout) ret.findViewById(R.id.duobaoLayout);
		duobaochargeLayout = (RelativeLayout) ret
				.findViewById(R.id.duobaochargeLayout);
		chargeLayout.setOnClickListener(this);
		prizeLayout.setOnClickListener(this);
		duobaoLayout.setOnClickListener(this);
		tv_num = (TextView) ret.findViewById(R.id.tv_list_num);
		duobaochargeLayout.setOnClickListener(this);

		tv_money = (TextView) ret.findViewById(R.id.money);
		requestInfo();
		// Styles views that belong to the host activity rather than to `ret`, so those views must
		// already exist when `onCreateView` runs.
		menuView();
		requestPrizeNum();
	}

	@Override
	public boolean onBackPressed() {
		// Puts the home fragment into the activity's `fragmelayout` container in place of this
		// one.
		getFragmentManager().beginTransaction()
				.replace(R.id.fragmelayout, new LuckNewHomeFragment()).commit();
		return false;
	}

	/**
	 * Each of the four rows sets the target activity class on a fresh `Intent`, and the activity
	 * is started after the switch.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.chareLayout:
			intent.setClass(getActivity(), LuckyChargeActivity.class);
			break;
		case R.id.prizeLayout:
			intent.setClass(getActivity(), LuckyPrizeActivity.class);
			break;
		case R.id.duobaoLayout:
			intent.setClass(getActivity(), DuobaoRecordActivity.class);
			break;
		case R.id.duobaochargeLayout:
			intent.setClass(getActivity(), DuoBaoChargeActivity.class);
			break;
		}
		startActivity(intent);

	}

	/**
	 * Fetches the user's account info. Only a success reply is acted on; a failure leaves the text
	 * unchanged.
	 */
	private void requestInfo() {
		Utils.getNetState(getActivity());
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN",
				AppUtils.getAccessToken(getActivity()));
		params.addQueryStringParameter("userid",
				AppUtils.getUserInfo(getActivity()).getUser_id());
		HttpUtils loginHttp = new HttpUtils();
		loginHttp.configTimeout(50000);
		// An expiry of 0 keeps xUtils from reusing a cached GET reply, so each visit shows fresh
		// numbers.
		loginHttp.configDefaultHttpCacheExpiry(0);
		loginHttp.send(HttpRequest.HttpMethod.GET,
				"http://api.app-host.example/api/account/userinfo", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						pullInfoJson(info.result);
					}
				});

	}

	/**
	 * Accepts the reply only when the trimmed code equals "00". For example, a data.lucky value of
	 * "12" is shown as "12个". A missing data object throws `JSONException`, which is caught and
	 * leaves the view as it was.
	 */
	private void pullInfoJson(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			String msg = object.optString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONObject jsonObject = object.getJSONObject("data");
				String money = jsonObject.optString("money");
				String lucky = jsonObject.optString("lucky");
				tv_money.setText(lucky + "个");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void requestPrizeNum() {
		Utils.getNetState(getActivity());
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN",
				AppUtils.getAccessToken(getActivity()));
		params.addQueryStringParameter("userid",
				AppUtils.getUserInfo(getActivity()).getUser_id());
		HttpUtils loginHttp = new HttpUtils();
		loginHttp.configTimeout(50000);
		loginHttp.configDefaultHttpCacheExpiry(0);
		loginHttp.send(HttpRequest.HttpMethod.GET,
				"http://api.app-host.example/api/duobao/my_prize_log", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						Log.e("test--PrizeNum", info.result);
						pullPrizeNumJson(info.result);
					}
				});

	}

	/**
	 * Shows the badge only for a positive `current_num`. For example, 3 becomes the text "3 ",
	 * while a missing field reads as 0 through `optInt` and hides the badge. For a non-"00" code,
	 * the badge is drawn from the `num` value kept from an earlier reply instead.
	 */
	private void pullPrizeNumJson(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			String msg = object.optString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONObject jsobj = object.getJSONObject("data");
				num = jsobj.optInt("current_num");
				if (num > 0) {
					tv_num.setVisibility(View.VISIBLE);
					tv_num.setText(num + " ");
				} else {
					tv_num.setVisibility(View.GONE);
				}
			} else {
				if (num > 0) {
					tv_num.setVisibility(View.VISIBLE);
					tv_num.setText(num + " ");
				} else {
					tv_num.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reuses one `Toast` so that a new message replaces the one on screen instead of queuing
	 * behind it.
	 */
	public void toast(final String text) {

		if (this != null) {
			if (mToast == null) {
				mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			}
			mToast.setText(text);
			mToast.show();
		} else {
			mPendingToastText = text;
		}
	}

	/**
	 * Marks the center tab as selected: its icon is the pressed drawable and its label is red,
	 * while the other two tabs get grey labels and unselected icons.
	 */
	private void menuView() {
		ImageView iv_duobao_home = (ImageView) getActivity().findViewById(
				R.id.iv_duobao_home);
		iv_duobao_list = (ImageView) getActivity().findViewById(
				R.id.iv_duobao_list);
		iv_duobao_center = (ImageView) getActivity().findViewById(
				R.id.iv_duobao_center);
		tv_home = (TextView) getActivity().findViewById(R.id.tv_home);
		tv_list = (TextView) getActivity().findViewById(R.id.tv_list);
		tv_center = (TextView) getActivity().findViewById(R.id.tv_center);

		iv_duobao_home.setImageResource(R.drawable.lucky_home_noselect);
		iv_duobao_list.setImageResource(R.drawable.duobao_list);
		iv_duobao_center.setImageResource(R.drawable.lucky_center_pressed);
		tv_home.setTextColor(Color.parseColor("#333333"));
		tv_list.setTextColor(Color.parseColor("#333333"));
		tv_center.setTextColor(Color.parseColor("#cc0000"));
	}
}
