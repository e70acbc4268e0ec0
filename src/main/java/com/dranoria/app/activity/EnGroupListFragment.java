/*
 * Shows the membership groups a user can upgrade to and routes a tap to either an upgrade screen
 * or a renewal prompt. When the view is built, two GET requests start together: one stores the
 * company's expiry time in to_datatime, and the other fills list through pullJson and then binds
 * it to the ListView. onItemClick chooses between adding EnUpdateFragment, showing the renewal
 * dialog, or showing a toast. Back navigation swaps in PersonalCenterFragment. toast defers its
 * text while no context exists.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.EnGroupListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.EnGroupInfo;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnGroupListFragment extends BackHandledFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Context mContext;
	private EnGroupListAdapter adapter;
	private ListView enGroupList;
	/**
	 * Replaced with a new list by each successful pullJson; it stays null until the first reply
	 * whose code passes the "00" check.
	 */
	private List<EnGroupInfo> list;
	/**
	 * Holds a message raised while mContext was null; onAttach shows it and resets it to "".
	 */
	private String mPendingToastText;
	/**
	 * A single Toast is reused, so a new message replaces the text of one still on screen rather
	 * than queueing behind it.
	 */
	private Toast mToast;
    private ProgressDialog dialog;
	private UserInfoView userInfo;
	/**
	 * Set only by the company-info callback, and read by showDialog for the expiry text.
	 */
	private String to_datatime;

	private FragmentManager fmgr;

	public EnGroupListFragment() {

	}

	/**
	 * Creates the ProgressDialog on the first call and reuses it afterwards; mContext must already
	 * be set by onCreate.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initViews and toast depend on mContext, and every screen switch uses fmgr, so both must
		// be set before the view is created.
		this.mContext = getActivity();
		fmgr = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_en_group_list,
				container, false);
		initViews(rootView);
		return rootView;
	}

	private View back;

	public void initViews(View view) {

		// Hides the host activity's bottom bar; this assumes the activity layout has a view with
		// that id.
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		userInfo = AppUtils.getUserInfo(mContext);
		Log.e("testuserid", userInfo.getUser_id());
		// Both requests are asynchronous and run independently, so either callback may arrive
		// first.
		requestData();
		back = (View) view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		enGroupList = (ListView) view.findViewById(R.id.enGroupList);
		enGroupList.setOnItemClickListener(this);
		adapter = new EnGroupListAdapter(mContext);
		requestGetData();

	}

	/**
	 * With no network this does nothing: it shows no message and leaves to_datatime unchanged.
	 */
	private void requestData() {
		if (Utils.getNetState(getActivity()) != Constants.NO_NETWORK) {

			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(getActivity()));
			params.addQueryStringParameter("userid", userInfo.getUser_id());
			Log.e("id", userInfo.getUser_id());
			HttpUtils http = new HttpUtils();
			// 50000 ms, that is 50 seconds.
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.GET,
					"http://api.portal.example/api/company/info", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {

							toast("网络链接错误");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {

							Log.e("result", response.toString());
							try {
								JSONObject jsonObject = new JSONObject(
										response.result);
								String message = jsonObject
										.optString("message");
								String code = jsonObject.optString("code");
								Log.e("code", code);
								Log.e("message", message);
								// The reply code is normalised by AppUtils.interceptedStr before
								// the comparison; only "00" counts as success, and any other code
								// shows the server's message.
								String str = AppUtils.interceptedStr(code);
								if ("00".equals(str)) {
									Log.e("code", code);

									JSONObject data_obj = jsonObject
											.getJSONObject("data");
									Log.e("data", data_obj.toString());
									JSONObject data2_obj = data_obj
											.getJSONObject("company");
									Log.e("company", data2_obj.toString());
									// optString yields an empty string if the field is absent, but
									// getJSONObject above throws JSONException when data or
									// company is missing, and that is only logged.
									to_datatime = data2_obj
											.optString("to_datetime");
									Log.e("to_datatime==", to_datatime);

								} else {

									toast(message);
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}

					});
		}
	}

	/**
	 * Only the back layout is registered with this listener; the back key does the same swap in
	 * onBackPressed.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			PersonalCenterFragment usercenter = new PersonalCenterFragment();
			fmgr.beginTransaction().replace(R.id.usercontent, usercenter)
					.commit();
			break;

		default:
			break;
		}
	}

	/**
	 * Unlike requestData, this tells the user when there is no network.
	 */
	public void requestGetData() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "您的网络可能有问题， 无法连接网络",
					Toast.LENGTH_SHORT);
			if (null != toast) {
				toast.show();
			}
		} else {
			SuccinctProgress.showSuccinctProgress(this.getActivity(),
					"正在请求...", 3, true, true);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			HttpUtils http = new HttpUtils();
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.GET,
					"http://api.portal.example/api/account/upgrade_groups", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							SuccinctProgress.dismiss();
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							SuccinctProgress.dismiss();
							pullJson(responseInfo.result);

							// A failed parse or a non-"00" code leaves list as it was, so the
							// adapter is either not set at all or keeps its previous rows.
							if (list != null) {
								adapter.setData(list);
								enGroupList.setAdapter(adapter);
							}
						}

					});
		}
	}

	/**
	 * Parses the reply synchronously on the callback thread; errors are reported through toast or
	 * printed, never thrown.
	 */
	public void pullJson(String str) {
		try {
			JSONObject obj = new JSONObject(str);
			String state = obj.getString("code");
			String message = obj.getString("message");
			if (AppUtils.interceptedStr(state).equals("00")) {
				JSONArray data2_obj = obj.getJSONArray("data");
				// list is assigned before the loop, so a missing field partway through leaves the
				// rows parsed so far in list.
				list = new ArrayList<EnGroupInfo>();
				// getString throws when a field is absent, which stops the loop at that row.
				for (int i = 0; i < data2_obj.length(); i++) {
					JSONObject jobj = data2_obj.getJSONObject(i);
					EnGroupInfo info = new EnGroupInfo();
					info.setGroupId(jobj.getString("group_id"));
					info.setGroupName(jobj.getString("group_title"));
					info.setFee(jobj.getString("price"));
					info.setPub_mod_limit(jobj.getString("pub_mod_limit"));
					info.setContact_limit(jobj.getString("contact_limit"));
					info.setEnable(jobj.getString("is_enable"));
					list.add(info);
				}

			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String formatl;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		final EnGroupInfo eninfo = adapter.getItem(pos);
		// Groups flagged "Y" open the upgrade screen with tag "1". Otherwise, the user's current
		// group gets the renewal dialog, and any other group gets a toast.
		if (eninfo.getEnable().equals("Y")) {
			EnUpdateFragment usercall = new EnUpdateFragment();
			final Bundle b = new Bundle();
			b.putString("group_id", eninfo.getGroupId());
			b.putString("group_name", eninfo.getGroupName());
			b.putString("fee", eninfo.getFee());
			b.putString("tag", "1");
			usercall.setArguments(b);
			FragmentTransaction ftr = fmgr.beginTransaction();
			// The fragment is added on top of this one, not swapped in, and goes on the back stack
			// so that back returns here.
			ftr.add(R.id.usercontent, usercall);
			ftr.addToBackStack(null);
			ftr.commit();
		} else if (eninfo.getGroupId().equals(userInfo.getGroup_id())) {
			showDialog(eninfo.getGroupId(), eninfo.getGroupName(),
					eninfo.getFee());
		} else {
			Toast toast = Toast.makeText(mContext, "用户已经是"
					+ eninfo.getGroupName(), Toast.LENGTH_SHORT);
			if (null != toast) {
				toast.show();
			}
		}
	}

	/**
	 * The dialog text is built from to_datatime at call time, so it reflects whatever the company
	 * request has stored so far.
	 */
	private void showDialog(final String groupid, final String name,
			final String fee) {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage(
						"您的会员到 " + AppUtils.toChineseDate(to_datatime) + " 到期，是否选择续费？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same navigation as an enabled group, but with tag "2" so
						// EnUpdateFragment can tell a renewal from an upgrade.
						EnUpdateFragment usercall = new EnUpdateFragment();
						final Bundle b = new Bundle();

						b.putString("group_id", groupid);
						b.putString("group_name", name);
						b.putString("fee", fee);
						b.putString("tag", "2");

						usercall.setArguments(b);
						FragmentTransaction ftr = fmgr.beginTransaction();
						ftr.add(R.id.usercontent, usercall);
						ftr.addToBackStack(null);
						ftr.commit();
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	public void toast(String str) {
		if (mContext != null) {
			// Created lazily with empty text; setText then changes its message on every call.
			if (mToast == null) {
				mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(str);
			mToast.show();
		} else {
			// Only the latest message is kept; earlier pending text is overwritten.
			mPendingToastText = str;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// mContext is only assigned in onCreate, after attachment, so pending text is shown here
		// using the activity passed in.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG)
					.show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}

	/**
	 * Replaces this fragment with the personal centre instead of popping the back stack, then
	 * returns false to BackHandledFragment.
	 */
	@Override
	public boolean onBackPressed() {
		PersonalCenterFragment usercenter = new PersonalCenterFragment();
		fmgr.beginTransaction().replace(R.id.usercontent, usercenter).commit();
		return false;
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string in the default time zone and returns milliseconds
	 * since the epoch.
	 */
	public static long formatDate(String dateStr) {
		java.util.Date d = null;
		try {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// This calls the static helper below, not a constructor, because methods and types are
			// resolved in separate namespaces.
			d = Date((sf.parse(dateStr)));

		} catch (Exception e) {
		}

		return d.getTime();
	}

	// Wraps the parsed date in a java.sql.Date
	private static java.util.Date Date(java.util.Date date) {
		// Here Date names the imported java.sql.Date type, so the result keeps the same
		// millisecond value as the parsed date.
		java.util.Date dateTime = new Date((date).getTime());
		return dateTime;

	}
}
