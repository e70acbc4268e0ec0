/*
 * Shows a paged list of coupon usage records fetched from the server, and asks for the next page
 * when the list is scrolled to its last row. initViews builds the adapter over a shared list and
 * sends the first request. onScroll works out the next page number and calls queryCouponList
 * again, whose callback parses the JSON into that same list and refreshes the adapter. The
 * loadfinish flag, shared by onScroll and the request callbacks, holds back new requests while one
 * is running or after a short page, and is cleared when a request fails.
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

/**
 * 现金券使用详单
 */
public class MyCouponListFragment extends BackHandledFragment implements View.OnClickListener,AbsListView.OnScrollListener{
	private View back;
	private RelativeLayout backlayout;
	private RelativeLayout noCouponLog;
	private ProgressDialog dialog;
	private ListView couponList;
	private CouponListAdapter adapter;
	private List<CouponInfo> list;
	private LinearLayout couponLogList;
	private Context mContext;
	FragmentManager fmgr;
	
	/**
	 * A page holding fewer rows than this is taken as the last one, and onScroll divides the row
	 * count by it to find the next page.
	 */
	private int pageSize = 10;
	private int currentPage = 1;
	/**
	 * True while a request started from onScroll is running or after the last page arrived; false
	 * lets onScroll start another request.
	 */
	private boolean loadfinish = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		fmgr = getFragmentManager();
		View rootView = inflater.inflate(
				R.layout.a_fragment_my_coupon_list, container, false);
		initViews(rootView);
		return rootView;
	}
	
	private void initViews(View view){
		// Hides the host activity's bottom view while this screen shows; the activity must contain
		// that id or this line throws a NullPointerException.
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		back = view.findViewById(R.id.back);
		back.setOnClickListener(this);
		
		backlayout = (RelativeLayout) view.findViewById(R.id.backlayout);
		backlayout.setOnClickListener(this);
		noCouponLog = (RelativeLayout) view.findViewById(R.id.noCouponLog);
		couponLogList = (LinearLayout) view.findViewById(R.id.couponLogList);
		
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText("使用详单");
		
		// The adapter wraps this same list, so pullCouponJSON only has to add rows and call
		// notifyDataSetChanged.
		list = new ArrayList<CouponInfo>();
		adapter = new CouponListAdapter(mContext, list);
		couponList = (ListView) view.findViewById(R.id.couponList);
		couponList.setAdapter(adapter);
		couponList.setOnScrollListener(this);
		
		// First request, for currentPage 1.
		queryCouponList();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			MyCouponMangerFragment couponMangerFragment = new MyCouponMangerFragment();
			fmgr.beginTransaction().replace(R.id.usercontent, couponMangerFragment).commit();
			break;
		case R.id.backlayout:
			MyCouponMangerFragment couponMangerFragment1 = new MyCouponMangerFragment();
			fmgr.beginTransaction().replace(R.id.usercontent, couponMangerFragment1).commit();
			break;
		}
	}
	
	private void queryCouponList(){
		if(Utils.getNetState(mContext) == Constants.NO_NETWORK){
			Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
			if(toast != null)
				toast.show();
			// Cleared so that a later scroll to the bottom can try again.
			loadfinish = false;
		}else{
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			requestParams.addQueryStringParameter("page", String.valueOf(currentPage));
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.appserver.example/api/account/coupon_log", requestParams, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
					// Clearing the flag lets the next scroll to the bottom request the same page
					// again.
					loadfinish = false;
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					if(dialog != null && dialog.isShowing())
						dialog.dismiss();
					pullCouponJSON(arg0.result);
				}
			});
		}
	}
	
	private void pullCouponJSON(String jsonStr){
		try{
			JSONObject json = new JSONObject(jsonStr);
			String code = json.getString("code");
			String message = json.getString("message");
			
			// Rows are read only when the code equals this string; any other code leaves the list
			// and the flag as they were.
			if("0000000".equals(code)){
				JSONObject obj = json.getJSONObject("data");
				JSONArray arrs = obj.getJSONArray("lists");
				for(int i=0 ; i<arrs.length() ; i++){
					JSONObject cjson = arrs.getJSONObject(i);
					CouponInfo coupon = new CouponInfo();
					coupon.setReason(cjson.getString("reason"));
					coupon.setAddtime(cjson.getString("add_datetime"));
					coupon.setAmount(cjson.getString("amount"));
					
					list.add(coupon);
				}
				// With pageSize 10, a full page of 10 rows keeps paging on, while 7 rows marks the
				// last page and blocks further requests.
				loadfinish = arrs.length() < pageSize;
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		// The placeholder also shows when parsing fails on the first page; nothing here hides it
		// again.
		if(list.size() <= 0){
			noCouponLog.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int lastItemid = couponList.getLastVisiblePosition();
		// onScroll fires often, so this fires repeatedly while the last row stays visible; the
		// loadfinish check below stops duplicate requests.
		if ((lastItemid + 1) == totalItemCount) {
			if (totalItemCount > 0) {
				// Rounds the row count up to whole pages, then adds one: 20 rows gives 2 pages, so
				// page 3 is requested; 25 rows gives 3, but that short page has already set
				// loadfinish.
				currentPage = (totalItemCount % pageSize == 0) ? totalItemCount / pageSize : totalItemCount / pageSize + 1;
				currentPage = currentPage + 1;
				if (!loadfinish) {
					loadfinish = true;
					queryCouponList();
				}
			}
		}
	}
	
	/**
	 * The dialog is created once and reused by later requests.
	 */
	public void showHttpLoading(){
		 if(dialog == null){
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		 }
		 dialog.show();
	}

	@Override
	public boolean onBackPressed() {
		MyCouponMangerFragment couponMangerFragment = new MyCouponMangerFragment();
		fmgr.beginTransaction().replace(R.id.usercontent, couponMangerFragment).commit();
		return false;
	}
}
