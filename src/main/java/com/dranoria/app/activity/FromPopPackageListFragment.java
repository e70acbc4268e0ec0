/*
 * Shows the account's red packages in two tabs, unused and used, with each tab label carrying a
 * count. When the view is created, two count requests fill the tab labels, and a list request
 * loads the current tab's rows into the adapter's shared list. Switching tabs recolours the
 * labels, swaps the underline, clears the list, updates the type field and requests again. All
 * three requests hit the same endpoint; the type field records the active tab, and a list reply
 * for any other tab is discarded. Both the back row and the back press start the personal center
 * activity.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.RedPackageListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.RedPackage;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FromPopPackageListFragment extends BackHandledFragment implements View.OnClickListener,
		AbsListView.OnScrollListener {
	private RedPackageListAdapter adapter;
	private List<RedPackage> list;
	private JSONArray arrs;
	private ListView redPackageList;
	private TextView rule;

	private TextView unUsed, used, line1, line2;
	private RelativeLayout back;
	/**
	 * Either "unuse" or "used"; it names the selected tab and is compared with the type captured
	 * by each list request.
	 */
	private String type = "unuse";
	private ProgressDialog dialog;
	private int unUseCount = 0, usedCount = 0;
	/**
	 * Kept so the rule click can add its fragment to this manager's back stack.
	 */
	private FragmentManager frm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		frm = getFragmentManager();
		View rootView = inflater.inflate(R.layout.fragment_red_packet_list, container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View view) {
		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		// The count callbacks run later on the main thread, after unUsed and used below have been
		// assigned, so these requests can start before the lookups.
		requestCount("unuse");
		requestCount("used");
		unUsed = (TextView) view.findViewById(R.id.unUse);
		used = (TextView) view.findViewById(R.id.used);
		line1 = (TextView) view.findViewById(R.id.line1);
		line2 = (TextView) view.findViewById(R.id.line2);
		unUsed.setOnClickListener(this);
		used.setOnClickListener(this);

		View emptyView = view.findViewById(R.id.emptylayout);
		rule = (TextView) view.findViewById(R.id.rule);
		rule.setVisibility(View.GONE);
		rule.setOnClickListener(this);
		redPackageList = (ListView) view.findViewById(R.id.redpacketlist);
		list = new ArrayList<RedPackage>();
		adapter = new RedPackageListAdapter(getActivity());
		adapter.setDataList(list);
		// The empty layout is shown whenever the adapter's list has no rows.
		redPackageList.setEmptyView(emptyView);
		redPackageList.setAdapter(adapter);
		requestListData(type);
	}

	/**
	 * The parameter shadows the field and is captured by the callback, so the reply carries the
	 * tab that asked for it.
	 */
	private void requestListData(String type) {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/account/red_package",
					requestParams, new RequestCallBack<String>() {

						// A failure only closes the dialog; no message is shown and the list stays
						// as it was.
						@Override
						public void onFailure(HttpException e, String s) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullRedPackageJSON(info.result, type);
						}
					});

		}

	}

	private void pullRedPackageJSON(String jsonStr, String type) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			String state = json.getString("code");
			String message = json.getString("message");
			if ("00".equals(AppUtils.interceptedStr(state))) {
				JSONObject obj = json.getJSONObject("data");
				// Example: tapping "used" while an "unuse" request is pending sets this.type to
				// "used", so the late reply sees "unuse" != "used" and returns before touching the
				// list.
				if (!type.equals(this.type)) {
					return;
				}
				if ("unuse".equals(type)) {
					// Each tab reads its own array key from the top level of the reply.
					arrs = json.getJSONArray("avaliable_list");
				} else if ("used".equals(type)) {
					arrs = json.getJSONArray("expired_list");
				}
				// Rows are appended, never replaced. A response for the old tab arriving after a
				// tab switch is dropped above, so its rows never reach the new tab's list.
				for (int i = 0; i < arrs.length(); i++) {
					JSONObject obj2 = arrs.getJSONObject(i);
					RedPackage info = new RedPackage();
					// getString throws on a missing key, which ends the loop in the catch below.
					// package_title fills both the name and the category name.
					info.setName(obj2.getString("package_title"));
					info.setMoney(obj2.getString("money"));
					info.setMin_money(obj2.getString("min_money"));
					info.setCat_name(obj2.getString("package_title"));
					info.setExpire_time(obj2.getString("expired_datetime"));
					info.setSource(obj2.getString("from"));
					info.setExpires(obj2.getString("expires"));
					list.add(info);
				}
				adapter.notifyDataSetChanged();
			} else {
				Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same endpoint as the list but reads only the count fields. Both startup calls show
	 * the one shared dialog, so the first reply to arrive closes it.
	 */
	private void requestCount(String type) {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/account/red_package",
					requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException e, String s) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}

							try {
								JSONObject json = new JSONObject(info.result);
								String state = json.getString("code");
								String message = json.getString("message");
								if ("00".equals(AppUtils.interceptedStr(state))) {
									if (json.has("data")) {
										JSONObject arrs = json.getJSONObject("data");
										// Any type other than "unuse" updates the used label.
										// optInt yields 0 when a count is missing, so
										// "avaliable_num": 3 shows "未使用(3)", and a reply without
										// it shows "未使用(0)".
										if (type.equals("unuse")) {
											unUseCount = arrs.optInt("avaliable_num");
											unUsed.setText("未使用(" + unUseCount + ")");
										} else {
											usedCount = arrs.optInt("expired_num");
											used.setText("已使用(" + usedCount + ")");
										}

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
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			Intent intent4 = new Intent(getActivity(), PersonalCenterMainActivity.class);
			startActivity(intent4);
			break;
		case R.id.used:
			unUsed.setTextColor(Color.parseColor("#333333"));
			used.setTextColor(Color.parseColor("#cc0000"));
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.VISIBLE);
			// The old tab's rows are cleared before the new request, because pullRedPackageJSON
			// appends to this list instead of replacing it.
			if (list.size() > 0) {
				list.clear();
				adapter.notifyDataSetChanged();
			}
			// The field is set before the request so the reply's captured type matches it and is
			// not discarded.
			type = "used";
			requestListData(type);
			break;

		case R.id.unUse:
			unUsed.setTextColor(Color.parseColor("#cc0000"));
			used.setTextColor(Color.parseColor("#333333"));
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.GONE);
			if (list.size() > 0) {
				list.clear();
				adapter.notifyDataSetChanged();
			}
			type = "unuse";
			requestListData(type);
			break;

		case R.id.rule:

			MyRedPackageRuleFragment rule = new MyRedPackageRuleFragment();
			// The rule fragment is added over the usercontent container and pushed on the back
			// stack, so it can be popped to return here.
			frm.beginTransaction().add(R.id.usercontent, rule).addToBackStack(null).commit();
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		// A back press opens the personal center activity, the same as the back row.
		Intent intent4 = new Intent(getActivity(), PersonalCenterMainActivity.class);
		startActivity(intent4);
		return true;
	}

}
