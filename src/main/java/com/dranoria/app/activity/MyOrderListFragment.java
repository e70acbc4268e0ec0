/*
 * Shows a paged list of the signed-in user's orders, filtered by a state string, and loads more
 * when the list is scrolled to its end. newInstance stores the type and state in the arguments,
 * and onCreateView builds the list only for TYPE_ORDERLIST before fetching page 1. orderList sends
 * a GET request, pullOrderJSON appends the parsed orders to the shared list and refreshes the
 * adapter, and onScroll asks for the next page once the last row is visible. The loadfinish flag
 * keeps requests from overlapping, and taps on items are passed to an OnItemClickCallback.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.MyOrderListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.OrderInfo;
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

/**
 * 订单列表
 */
public class MyOrderListFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	/**
	 * 信息
	 */
	public static final int TYPE_INFOLIST = 0;
	/**
	 * 管理信息
	 */
	public static final int TYPE_MYLIST = 1;
	/**
	 * 管理订单
	 */
	public static final int TYPE_ORDERLIST = 2;

	private static final String ARG_TYPE = "type";
	private static final String ARG_STATE = "state";
	private List<OrderInfo> list;
	private ListView mListView;
	private Context mContext;

	private int pageSize = 10;
	private int currentPage = 1;
	private ProgressDialog dialog;
	private MyOrderListAdapter orderadapter;
	/**
	 * True while a request is in flight or after an empty page has come back; false lets onScroll
	 * start another request.
	 */
	private boolean loadfinish = false;// 是否加载完成(默认没有)
	/**
	 * Static, so every instance shares it: each call of the four-argument newInstance replaces it,
	 * and the three-argument one keeps the manager stored last, which initViews passes to the
	 * adapter.
	 */
	static FragmentManager fm;
	/**
	 * Held per instance, so each fragment sends its item clicks to the callback it was created with.
	 */
	private OnItemClickCallback mcallback;
	static String itemid;

	public static MyOrderListFragment newInstance(int type, String state,
			OnItemClickCallback callback) {
		MyOrderListFragment f = new MyOrderListFragment();
		f.mcallback = callback;
		Bundle b = new Bundle();
		b.putString(ARG_STATE, state);
		b.putInt(ARG_TYPE, type);
		f.setArguments(b);
		return f;
	}

	public static MyOrderListFragment newInstance(FragmentManager fmgr,
			int type, String state, OnItemClickCallback callback) {

		MyOrderListFragment f = new MyOrderListFragment();
		f.mcallback = callback;
		Bundle b = new Bundle();
		b.putString(ARG_STATE, state);
		b.putInt(ARG_TYPE, type);
		f.setArguments(b);
		fm = fmgr;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_my_order_info_list, container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View view) {
		mListView = (ListView) view.findViewById(R.id.infoList);
		// Only TYPE_ORDERLIST sets up an adapter and listeners; for any other type, list and
		// orderadapter stay null and no request is sent.
		int type = getArguments().getInt(ARG_TYPE);
		View emptyView = view.findViewById(R.id.emptylayout);
		mListView.setEmptyView(emptyView);

		switch (type) {

		case TYPE_ORDERLIST:
			list = new ArrayList<OrderInfo>();
			orderadapter = new MyOrderListAdapter(mContext, list, getArguments()
					.getString(ARG_STATE), fm);
			mListView.setAdapter(orderadapter);
			mListView.setOnItemClickListener(this);
			mListView.setOnScrollListener(this);
			// Reset so that building the view always starts from page 1.
			currentPage = 1;
			orderList();
			break;

		default:
			break;
		}

	}

	private void orderList() {
		UserInfoView info = AppUtils.getUserInfo(mContext);
		String url;
		// The user's is_company flag picks the endpoint: "Y" uses the first one, any other value
		// the second.
		if (info.getIs_company().equals("Y")) {
			url = "https://api.orders.example/api/order/my";
		} else {
			url = "https://api.orders.example/api/order/my_create";
		}
		// With no network only a toast is shown and the loading flag is cleared so a later scroll can retry.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			loadfinish = false;
			Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
			if (null != toast) {
				toast.show();
			}
		} else {
			showHttpLoading();
			String state = getArguments().getString(ARG_STATE);
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			requestParams.addQueryStringParameter("page",
					String.valueOf(currentPage));// 请求服务器的页数
			// The state maps to query filters: "1" sends both empty, "2" sends active/none, "3"
			// sends active/lock, and any other value sends finish/finish.
			if (state.equals("1")) {
				requestParams.addQueryStringParameter("status", "");
				requestParams.addQueryStringParameter("pay_status", "");
			} else if (state.equals("2")) {
				requestParams.addQueryStringParameter("status", "active");
				requestParams.addQueryStringParameter("pay_status", "none");
			} else if (state.equals("3")) {
				requestParams.addQueryStringParameter("status", "active");
				requestParams.addQueryStringParameter("pay_status", "lock");
			} else {
				requestParams.addQueryStringParameter("status", "finish");
				requestParams.addQueryStringParameter("pay_status", "finish");
			}
			HttpUtils httpUtils = new HttpUtils();
			// The timeout is 50 seconds, and xUtils may answer a repeated identical GET from its
			// cache for up to 5 seconds.
			httpUtils.configTimeout(50 * 1000);
			httpUtils.configCurrentHttpCacheExpiry(5 * 1000);
			httpUtils.send(HttpRequest.HttpMethod.GET, url, requestParams,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String message) {

							// A failure dismisses the spinner and clears the loading flag; nothing is added to the list.
							loadfinish = false;
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}

							pullOrderJSON(responseInfo.result);

						}
					});
		}
	}

	private void pullOrderJSON(String jsonStr) {
		System.out.println(getArguments().getString(ARG_STATE) + "---" + "订单列表：?------->?"+jsonStr);
		try {
			JSONObject json = new JSONObject(jsonStr);
			String code = json.getString("code");
			json.getString("message");
			// The code field goes through AppUtils.interceptedStr, and only a result of "00" is
			// treated as success.
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				JSONArray arrs = json.getJSONObject("data").getJSONArray(
						"lists");
				for (int i = 0; i < arrs.length(); i++) {
					JSONObject obj = arrs.getJSONObject(i);

					OrderInfo orderinfo = new OrderInfo();
					orderinfo.setOrderNo(obj.getString("order_no"));
					orderinfo.setItemTitle(obj.getString("info_title"));
					orderinfo.setOrderTotalPrice(obj.getString("order_amount"));
					orderinfo.setComplaint_id(obj.getString("complaint_id"));//投诉id
					orderinfo.setFromUserName(obj.getString("from_username"));
					// Rows are appended, so each page adds to those already shown; nothing here
					// clears the list between pages.
					list.add(orderinfo);
				}
				// An empty page leaves loadfinish true, so onScroll stops asking for more; a
				// non-empty page clears it for the next request.
				loadfinish = arrs.length() == 0;
				orderadapter.notifyDataSetChanged();
			} else {
				orderadapter.notifyDataSetChanged();
			}
			// This runs after either branch, so the toast appears whenever no orders have been
			// loaded at all.
			if(list.size()==0)
			{
				Toast.makeText(mContext, " 暂无此类订单", Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		OrderInfo info = orderadapter.getItem(position);
		// The callback given to newInstance comes first; without one, the parent fragment is used
		// if it implements the interface, and otherwise the activity; if neither fits, the tap is
		// ignored.
		OnItemClickCallback callback = mcallback;
		if (callback == null && getParentFragment() instanceof OnItemClickCallback) {
			callback = (OnItemClickCallback) getParentFragment();
		} else if (callback == null && getActivity() instanceof OnItemClickCallback) {
			callback = (OnItemClickCallback) getActivity();
		}
		if (callback != null) {
			callback.OnItemClick(info);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastItemid = mListView.getLastVisiblePosition(); // 当前页面的最后一项的位置
		// This fires while the last row is visible. The next page is derived from the rows already
		// loaded: 10 rows give 10 % 10 == 0, so 1, then incremented to 2; 15 rows give 15 / 10 + 1
		// = 2, then incremented to 3.
		if (lastItemid + 1 == totalItemCount) {
			if (totalItemCount > 0) {
				currentPage = totalItemCount % pageSize == 0 ? totalItemCount
						/ pageSize : (totalItemCount / pageSize) + 1;
				currentPage++;
				// loadfinish is set here and cleared when the request ends, unless an empty page
				// shows there is nothing more to load.
				if (!loadfinish) {
					loadfinish = true;// 如果加载完成
					orderList();
				}
			}
		}

	}

	public interface OnItemClickCallback {
		void OnItemClick(OrderInfo info);
	}

	/**
	 * 显示菊花
	 */
	public void showHttpLoading() {
		// The dialog is built once and shown again for each later request.
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

}
