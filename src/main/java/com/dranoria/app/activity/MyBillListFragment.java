/*
 * Shows a paged list of account money-log entries that loads more as the user scrolls to the end.
 * initViews builds the list and adapter, sets an empty-view tip and requests page currentPage from
 * logUrl() using the access-token header. pullCouponJSON appends each entry of data.lists and
 * marks loading finished when a page comes back shorter than pageSize. onScroll works out the next
 * page number from the row count and requests it only while loadfinish is false. title() and
 * logUrl() are protected, so a subclass can change the heading and the endpoint. Back on screen or
 * by key replaces the container with MyAccountMangerFragment.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.CouponListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.CouponInfo;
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

public class MyBillListFragment extends BackHandledFragment implements View.OnClickListener,AbsListView.OnScrollListener{

	private List<CouponInfo> list;
	private CouponListAdapter adapter;
	private Context mContext;
	private ListView couponList;
	/**
	 * Set as the list's empty view, so it shows while the adapter has no rows.
	 */
	private RelativeLayout  noLogTip;
	private LinearLayout  couponListLayout;
	private View back;
	private ProgressDialog dialog;
	private FragmentManager frgm;
	
	// 分页
	private int pageSize = 10;
	/**
	 * The first request uses 1. onScroll overwrites this from the row count before each later
	 * request.
	 */
	private int currentPage = 1;
	/**
	 * True blocks further page requests. It is set while a request is in flight and after a short
	 * page, and reset to false when there is no network or a request fails.
	 */
	private boolean loadfinish = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The context and manager are taken here, in onCreateView, rather than in onCreate.
		mContext =getActivity();
		frgm = getFragmentManager();
		View rootView = inflater.inflate(R.layout.fragment_my_coupon_list, container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View view) {
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		
		back = view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		
		noLogTip =  (RelativeLayout) view.findViewById(R.id.noLogTip);
		couponListLayout = (LinearLayout) view.findViewById(R.id.couponListLayout);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(title());
		list =  new ArrayList<CouponInfo>();
		adapter = new CouponListAdapter(mContext,list);
		couponList = (ListView) view.findViewById(R.id.couponList);
		couponList.setEmptyView(noLogTip);
		couponList.setAdapter(adapter);
		
		couponList.setOnScrollListener(this);
		
		queryCouponList();
	}

	protected String title() {
		return "交易明细";
	}

	protected String logUrl() {
		return "https://api.shop.example/api/account/money_log";
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backlayout:
			MyAccountMangerFragment accountMangeFragment = new MyAccountMangerFragment();
            frgm.beginTransaction().replace(R.id.usercontent, accountMangeFragment).commit();
			break;
		}
	}
	private void queryCouponList() {
		
		if(Utils.getNetState(mContext)==Constants.NO_NETWORK){
			Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT).show();
			loadfinish = false;
		}else{
			RequestParams requestParams =  new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			// The page number travels as the "page" query parameter.
			requestParams.addQueryStringParameter("page", String.valueOf(currentPage));
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, logUrl(), requestParams,new RequestCallBack<String>() {
				
				// No message is shown and the list keeps what it already has; the next scroll to
				// the bottom asks again.
				@Override
				public void onFailure(HttpException exception, String msg) {
					loadfinish = false;
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					pullCouponJSON(response.result);
				}
			});
		}
		
	}
	private void pullCouponJSON(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			String code = json.getString("code");
			json.getString("message");
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				// A successful response swaps the empty tip out and the list layout in, even when
				// lists is empty.
				noLogTip.setVisibility(View.GONE);
				couponListLayout.setVisibility(View.VISIBLE);
				JSONObject data = json.getJSONObject("data");
				JSONArray arrs = data.getJSONArray("lists");
				for (int i = 0; i < arrs.length(); i++) {
					JSONObject obj = arrs.getJSONObject(i);
					CouponInfo info = new CouponInfo();
					info.setReason(obj.getString("reason"));
					info.setAddtime(obj.getString("add_datetime"));
					info.setAmount(obj.getString("amount"));
					// Entries are only ever appended, never cleared, so successive pages build up
					// in order.
					list.add(info);
				}
				// With pageSize 10, a full page of 10 sets false so the next scroll may load
				// again, while a page of 7 sets true and stops loading. On a non-"00" code or a
				// JSONException it stays true from onScroll, so no more pages are asked for.
				loadfinish = arrs.length() < pageSize;
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires on every scroll callback while the last row is visible; loadfinish holds further
		// requests until a page comes back full.
		int lastItemid = couponList.getLastVisiblePosition();
		// The last visible position plus one equals the row count only when the final row is on
		// screen.
		if ((lastItemid + 1) == totalItemCount) {
			if (totalItemCount > 0) {

				// The row count divided by pageSize, rounded up, gives the pages loaded so far,
				// and the increment gives the next one. For example, 20 rows give 2 then page 3.
				currentPage = totalItemCount % pageSize == 0 ? totalItemCount / pageSize : totalItemCount / pageSize + 1;
				currentPage++;
				if (loadfinish == false) {
					loadfinish = true;
					queryCouponList();
				}
			}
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
	public boolean onBackPressed() {
		// Returns false after putting a new account manager fragment in place.
		MyAccountMangerFragment accountMangeFragment = new MyAccountMangerFragment();
        frgm.beginTransaction().replace(R.id.usercontent, accountMangeFragment).commit();
		return false;
	}

}
