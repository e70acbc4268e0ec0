/*
 * Shows, as a full-screen dialog, which red packages can and cannot be applied to one order, and
 * lets the user pick a usable one. initViews creates both lists and adapters and fetches the order
 * info once. pullRedPackageJSON fills the lists, writes their counts into the two tab labels and
 * refreshes both adapters. The tabs switch which adapter the single ListView shows, and a tap on
 * the usable list stores the chosen id and amount, which OnNotify receives when the dialog is
 * cancelled or its back view is tapped.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.OrderRedPackageListAdapter;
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

public class MyOrderRedPackageListFragment extends DialogFragment implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private OrderRedPackageListAdapter canAdapter;
	private OrderRedPackageListAdapter unAdapter;
	private ListView redPackageList;
	private RelativeLayout back;
	private List<RedPackage> can;
	private List<RedPackage> un;
	private TextView rule;
	private ProgressDialog dialog;
	private Context mContext;
	private TextView used;
	private TextView unUsed;
	private OnNotify onNotify;
	/**
	 * Null until an item is picked from the usable list, so the listener may receive null.
	 */
	private String redId;
	/**
	 * Starts empty and is set together with redId.
	 */
	private String cutMoney = "";
	private int useCount;
	private FragmentManager frm;
	/**
	 * 1 while the usable list is shown and 2 for the other list; only 1 allows picking.
	 */
	private int canOrno = 1;
	private int unUseCount = 0;

	/**
	 * The system recreates this fragment after a restore through the constructor without an
	 * argument; it then has no listener to report to.
	 */
	public MyOrderRedPackageListFragment() {
	}

	/**
	 * Used by callers that want the choice reported; the listener is held only in this field.
	 */
	public MyOrderRedPackageListFragment(OnNotify onNotify) {
		this.onNotify = onNotify;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_red_packet_list,
				container, false);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		frm = getFragmentManager();
		// setStyle has to run before the dialog is created, which is why it sits in onCreate.
		setCancelable(true);
		setStyle(R.style.DialogStyle,
				android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (onNotify != null) {
			onNotify.onSuccess(redId, cutMoney);
		}
	}

	private void initViews(View view) {
		can = new ArrayList<RedPackage>();
		un = new ArrayList<RedPackage>();
		rule = (TextView) view.findViewById(R.id.rule);
		rule.setVisibility(View.GONE);
		View view1 = view.findViewById(R.id.emptylayout);
		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		unUsed = (TextView) view.findViewById(R.id.unUse);
		used = (TextView) view.findViewById(R.id.used);
		unUsed.setOnClickListener(this);
		used.setOnClickListener(this);
		redPackageList = (ListView) view.findViewById(R.id.redpacketlist);
		redPackageList.setOnItemClickListener(this);
		// Each adapter is bound to its own list once; parsing later adds to those lists in place,
		// and notifyDataSetChanged shows the new rows.
		canAdapter = new OrderRedPackageListAdapter(getActivity(), "canUse");
		canAdapter.setDataList(can, "canUse");
		unAdapter = new OrderRedPackageListAdapter(getActivity(), "unuse");
		unAdapter.setDataList(un, "unuse");
		redPackageList.setEmptyView(view1);
		// The usable list is shown first, matching the starting value of 1 in canOrno.
		redPackageList.setAdapter(canAdapter);
		requestListData();
	}

	private void requestListData() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (null != toast) {
				toast.show();
			}
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			// The order number is read from the arguments, so "orderNo" must be set before the
			// fragment is shown.
			requestParams.addQueryStringParameter("order_no",
					getArguments().getString("orderNo"));
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50 * 1000);

			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.orders.example/api/order/info", requestParams,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String message) {
							// On failure only the spinner is dismissed; both lists stay empty and
							// the labels keep their layout text.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullRedPackageJSON(responseInfo.result);
						}
					});
		}
	}

	private void pullRedPackageJSON(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			String state = json.getString("state");
			String message = json.getString("message");
			// Success is signalled by a state of "00000"; any other value shows the server's
			// message as a toast.
			if ("00000".equals(state)) {
				JSONObject arrs = json.getJSONObject("data");
				JSONArray canUse = arrs.getJSONArray("can_use_package");
				JSONArray unUse = arrs.getJSONArray("cannot_use_package");
				useCount = canUse.length();
				unUseCount = unUse.length();
				// The view held in unUsed shows the usable count and the one in used the unusable
				// count, matching the adapter that onClick attaches for each.
				unUsed.setText("可使用(" + useCount + ")");
				used.setText("不可使用(" + unUseCount + ")");

				for (int i = 0; i < canUse.length(); i++) {
					JSONObject cu = canUse.getJSONObject(i);

					RedPackage entity = new RedPackage();
					entity.setRed_package_id(cu.getString("red_package_id"));
					entity.setName(cu.getString("name"));
					entity.setBegin_time(cu.getString("begin_time"));
					entity.setExpire_time(cu.getString("expire_time"));
					entity.setMin_money(cu.getString("min_money"));
					entity.setMin_number(cu.getString("min_number"));
					entity.setMoney(cu.getString("money"));
					// Entries are appended to the list that canAdapter already holds.
					can.add(entity);
				}

				for (int i = 0; i < unUse.length(); i++) {
					JSONObject uu = unUse.getJSONObject(i);
					RedPackage entity = new RedPackage();
					entity.setName(uu.getString("name"));
					entity.setRed_package_id(uu.getString("red_package_id"));
					entity.setBegin_time(uu.getString("begin_time"));
					entity.setExpire_time(uu.getString("expire_time"));
					entity.setMin_money(uu.getString("min_money"));
					entity.setMin_number(uu.getString("min_number"));
					entity.setMoney(uu.getString("money"));
					un.add(entity);
				}
			} else {
				Toast toast = Toast.makeText(mContext, message,
						Toast.LENGTH_SHORT);
				if (null != toast) {
					toast.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs after success, after an error state and after a JSONException alike, so the
		// list redraws from whatever was parsed.
		unAdapter.notifyDataSetChanged();
		canAdapter.notifyDataSetChanged();

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	public interface OnNotify {
		void onSuccess(String packageId, String money);
	}

	/**
	 * 显示菊花
	 */
	public void showHttpLoading() {
		// The dialog is built once and reused for later requests.
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			if (onNotify != null) {
				onNotify.onSuccess(redId, cutMoney);
			}
			// Reports the choice first, then pops the back stack of the manager taken in onCreate.
			frm.popBackStack();
			break;
		case R.id.unUse:
			canOrno = 1;
			unUsed.setBackgroundResource(R.drawable.textshape01);
			used.setBackgroundResource(R.drawable.textshape02);
			unUsed.setTextColor(Color.WHITE);
			used.setTextColor(Color.parseColor("#0999E2"));
			// canOrno follows the list on screen, so onItemClick knows which list a position
			// belongs to.
			redPackageList.setAdapter(canAdapter);
			break;
		case R.id.used:
			canOrno = 2;
			unUsed.setBackgroundResource(R.drawable.textshape02);
			used.setBackgroundResource(R.drawable.textshape01);
			unUsed.setTextColor(Color.parseColor("#0999E2"));
			used.setTextColor(Color.WHITE);
			redPackageList.setAdapter(unAdapter);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (canOrno == 1) {
			// 子视图下标加上首个可见位置才是列表中的位置
			int first = parent.getFirstVisiblePosition();
			// Every visible row's selected mark is reset, so only the tapped row shows as chosen.
			for (int i = 0; i < parent.getChildCount(); i++) {
				TextView t = (TextView) parent.getChildAt(i).findViewById(
						R.id.selected);
				// If the first visible position is 5, the child at i = 2 is row 7, and can.get(7)
				// supplies the id and the amount.
				if (position == first + i) {

					t.setBackgroundResource(R.drawable.payselect);
					redId = can.get(position).getRed_package_id();
					cutMoney = can.get(position).getMoney();
				} else {
					t.setBackgroundResource(R.drawable.payun);
				}
			}
		}
	}

}
