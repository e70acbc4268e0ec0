/*
 * Shows the logged-in user's grab records in one list, choosing the endpoint, parser and adapter
 * by the user's company flag. In initViews, company users ("Y") get EnRobOrderListAdapter over
 * robList, filled by requestRobListData and pullJSON. Other logged-in users get
 * RobOrderListAdapter over list, filled by requestPersonRobListData and pullPersonJSON, and their
 * row clicks open a detail fragment after a read-mark request. When a network is available, each
 * request shows the shared ProgressDialog and dismisses it in both callbacks. The back button and
 * onBackPressed both launch PersonalCenterMainActivity.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.dranoria.app.adapter.EnRobOrderListAdapter;
import com.dranoria.app.adapter.RobOrderListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.Info;
import com.dranoria.app.entity.RobMessageInfo;
import com.dranoria.app.entity.UserInfoView;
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

public class MyGrabFragment extends BackHandledFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Backing list for the personal adapter; pullPersonJSON only appends to it, so each page
	 * fetched adds rows after the earlier ones.
	 */
	private List<Info> list;
	private View empty;
	private TextView text;
	/**
	 * Only one of these two adapters is created, depending on the company flag, and the other
	 * stays null, so each parse method must only run on the path that created its adapter.
	 */
	private RobOrderListAdapter robOrderListAdapter;
	private EnRobOrderListAdapter enRobOrderListAdapter;
	private UserInfoView userInfo;
	private ListView mRobOrderListView;
	private RelativeLayout back;
	private Context mContext;
	private List<RobMessageInfo> robList;
	/**
	 * Index of the last visible row, written by onScroll and read by onScrollStateChanged.
	 */
	private int lastItem;
	private int pageSize = 10; // 每一页显示的数量
	/**
	 * Sent as the "page" query parameter by requestPersonRobListData, starting at 1 and raised
	 * only in onScrollStateChanged.
	 */
	private int currentPage = 1;
	private int isLast;
	private TextView title;
	/**
	 * These fields are overwritten for every parsed row, so after a parse they hold the last row's
	 * values; each row also gets its own values through its setters.
	 */
	private String userid;
	private String grabMessage;
	private String grab_id;
	private String grab_username;
	/**
	 * Created lazily by showHttpLoading and reused by every request in this fragment.
	 */
	private ProgressDialog dialog;
	private String price;
	private String time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Context is captured here because all requests, toasts and the dialog use it, and
		// views are only built later in onCreateView.
		mContext = getActivity();
		fmgr = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_my_rob_order_list,
				container, false);
		userInfo = AppUtils.getUserInfo(getActivity());
		initViews(rootView);
		return rootView;
	}

	FragmentManager fmgr;

	// 初始化UI
	private void initViews(View view) {
		empty = view.findViewById(R.id.emptylayout);
		text = (TextView) view.findViewById(R.id.text);
		// A logged-in personal user sees the first empty text; a null user, a logged-out user or a
		// company user sees the second.
		if (userInfo != null && "Y".equals(userInfo.getIs_Login())
				&& userInfo.getIs_company().equals("N")) { // 个人用户
			text.setText("暂无抢单信息");
		} else {
			text.setText("您还没有抢单信息 快去抢单吧");
		}
		list = new ArrayList<Info>();
		robList = new ArrayList<RobMessageInfo>();
		this.title = (TextView) view.findViewById(R.id.title); // 标题
		this.title.setText("抢单管理");
		// This local copy hides the field, and the adapter choice below reads from this fresh
		// copy.
		UserInfoView userInfo = AppUtils.getUserInfo(mContext);
		this.back = (RelativeLayout) view.findViewById(R.id.backlayout);
		this.back.setOnClickListener(this);
		mRobOrderListView = (ListView) view.findViewById(R.id.robOrderList);
		// The empty layout is shown while the adapter has zero rows, for example before the first
		// response arrives or after a failed request.
		mRobOrderListView.setEmptyView(empty);
		mRobOrderListView.setOnScrollListener(this);
		// If there is no user, or Is_Login is not "Y", no adapter is set and no request is sent,
		// so only the empty view appears.
		if (userInfo != null) {
			if (userInfo.getIs_Login().equals("Y")) {
				if (userInfo.is_company.equals("Y")) { // 认证用户
					enRobOrderListAdapter = new EnRobOrderListAdapter(mContext,
							robList);
					mRobOrderListView.setAdapter(enRobOrderListAdapter);
					requestRobListData();
				} else {
					robOrderListAdapter = new RobOrderListAdapter(mContext,
							list);
					mRobOrderListView.setAdapter(robOrderListAdapter);
					requestPersonRobListData();
					// Item clicks are registered only on the personal path, because onItemClick
					// reads rows from list.
					mRobOrderListView.setOnItemClickListener(this);
				}
			}
		}
	}

	/**
	 * 个人接口 请求谁抢了我的单子数据
	 */
	private void requestPersonRobListData() {
		AppUtils.getUserInfo(mContext);
		// Without a network, only a toast is shown: no request is sent and the list keeps its
		// current rows.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			requestParams.addQueryStringParameter("page",
					String.valueOf(currentPage));
			HttpUtils httpUtils = new HttpUtils();
			// 50 * 1000 gives a 50000 ms timeout for this request.
			httpUtils.configTimeout(50 * 1000);
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://api.orders.example/api/account/grab_my",
					requestParams, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullPersonJSON(responseInfo.result);
						}
					});
		}
	}

	/**
	 * 点击抢单人信息已读状态
	 */
	public void isRead(String grabid) {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			requestParams.addQueryStringParameter("grab_id", grabid);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50 * 1000);
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://api.orders.example/api/account/grab_my_read",
					requestParams, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullReadJSON(responseInfo.result);
						}
					});
		}
	}

	/**
	 * 解析是否已读的json数据
	 */
	@SuppressWarnings("unused")
	private void pullReadJSON(String result) {
		try {
			JSONObject oJson = new JSONObject(result);
			String code = oJson.getString("code");
			String message = oJson.getString("message");
			String co = AppUtils.interceptedStr(code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 认证用户我的抢单消息 请求数据 /api/account/my_grab
	 */
	private void requestRobListData() {
		AppUtils.getUserInfo(mContext);
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			// Unlike the personal request, no page parameter is sent.
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50 * 1000);
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://api.orders.example/api/account/my_grab",
					requestParams, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullJSON(responseInfo.result);
						}
					});
		}
	}

	/**
	 * 谁抢了我的单子数据
	 */
	public void pullPersonJSON(String jsonStr) {
		System.out.print("谁抢了我的单子---" + jsonStr);
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String code = oJson.getString("code");
			String message = oJson.getString("message");
			String co = AppUtils.interceptedStr(code);
			// Rows are read only when the normalised code equals "00"; otherwise nothing is added
			// and, unlike pullJSON, no message is shown.
			if ("00".equals(co)) {
				// getString and getJSONObject throw when a key is missing, so data, lists,
				// item_id, grab_message and add_datetime are required; optString returns "" for
				// the optional keys. If a row throws, the rows before it stay in list.
				JSONArray arrs = oJson.getJSONObject("data")
						.getJSONArray("lists");
				for (int i = 0; i < arrs.length(); i++) {
					JSONObject obj = arrs.getJSONObject(i);
					Info info = new Info();
					info.setInfoId(obj.getString("item_id"));
					info.setInfoTitle(obj.getString("grab_message"));
					info.setInfoCreateTime(obj.getString("add_datetime"));
					info.setIs_read(obj.optString("is_read"));
					this.userid = obj.optString("grab_userid");
					info.setUserid(userid);
					this.grabMessage = obj.getString("grab_message");
					info.setGrabmessage(grabMessage);
					this.grab_id = obj.optString("grab_id");
					info.setGrab_id(grab_id);
					this.grab_username = obj.optString("grab_username");
					info.setUsername(grab_username);
					this.price = obj.optString("price");
					info.setPrice(price);
					list.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs even after a JSONException, so any rows parsed before the error are still
		// displayed.
		robOrderListAdapter.notifyDataSetChanged();
	}

	/**
	 * 解析获取到的json数据
	 * */
	public void pullJSON(String jsonStr) {
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String code = oJson.getString("code");
			String message = oJson.getString("message");
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {

				JSONArray arrs = oJson.getJSONObject("data")
						.getJSONArray("lists");
				for (int i = 0; i < arrs.length(); i++) {
					JSONObject obj = arrs.getJSONObject(i);
					RobMessageInfo info = new RobMessageInfo();
					info.setItemId(obj.getString("item_id"));
					// The title shown for a company row comes from item_username, not from a title
					// field.
					info.setItemTitle(obj.getString("item_username"));
					info.setAddTime(obj.getString("add_datetime"));
					info.setMessContent(obj.getString("grab_message"));
					this.userid = obj.optString("grab_userid");
					info.setUserid(userid);
					this.grabMessage = obj.getString("grab_message");
					info.setGrabmessage(grabMessage);
					this.grab_id = obj.optString("grab_id");
					info.setGrab_id(grab_id);
					this.grab_username = obj.optString("grab_username");
					info.setUsername(grab_username);
					this.price = obj.optString("price");
					robList.add(info);
				}
			} else {
				// A non-"00" code shows the server's message text as a toast.
				Toast toast = Toast.makeText(mContext, message,
						Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// As in pullPersonJSON, the adapter is refreshed even after a parse error, so a partial
		// robList still shows.
		enRobOrderListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			// The back layout goes back by starting PersonalCenterMainActivity with a plain
			// Intent; no fragment is popped.
			Intent intent = new Intent(getActivity(),
					PersonalCenterMainActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		UserInfoView userInfo = AppUtils.getUserInfo(mContext);
		if (userInfo != null && userInfo.getIs_Login().equals("Y")
				&& userInfo.is_company.equals("Y")
				&& !userInfo.is_company.equals("Y")
				&& this.lastItem == robOrderListAdapter.getCount() - 1
				&& scrollState == SCROLL_STATE_IDLE && this.isLast != 1) {
			// currentPage is raised before the request so that the query asks for the next page,
			// and pullPersonJSON appends those rows to list.
			currentPage++;
			requestPersonRobListData(); // 调用请求数据
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With firstVisibleItem 5 and visibleItemCount 4, lastItem is 8; when the adapter holds 9
		// rows, that equals getCount() - 1.
		this.lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes list directly, because the adapter on this path was built over
		// list.
		Info info = list.get(position);
		MyRobOrderMessageListFragment fragment = new MyRobOrderMessageListFragment();
		Bundle b = new Bundle();
		// The read request is not awaited, so the detail fragment opens whether or not it
		// succeeds.
		isRead(info.getGrab_id());
		b.putString("itemid", info.getInfoId());
		b.putString("userid", info.getUserid());
		b.putString("message", info.getGrabmessage());
		b.putString("price", info.getPrice());
		b.putString("grab_id", info.getGrab_id());
		b.putString("grab_name", info.getUsername());
		fragment.setArguments(b);
		// The fragment is added on top rather than replacing this one, so this view stays
		// underneath; the back stack entry lets back remove the detail.
		getFragmentManager().beginTransaction().add(R.id.usercontent, fragment)
				.addToBackStack(null).commit();
	}

	/**
	 * 网络loading
	 */
	public void showHttpLoading() {
		// The dialog is built once and then shown again for each later request.
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	@Override
	public boolean onBackPressed() {
		Intent intent = new Intent(getActivity(),
				PersonalCenterMainActivity.class);
		startActivity(intent);
		return true;
	}
}
