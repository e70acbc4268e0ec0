package com.dranoria.app.activity;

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
import com.dranoria.app.commons.NEWURLs;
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
 * 锁定资金明细：分页读取锁定日志，滑到底部时加载下一页
 */
public class BlockListFragment extends BackHandledFragment implements View.OnClickListener, AbsListView.OnScrollListener {

	private List<CouponInfo> list;
	private CouponListAdapter adapter;
	private Context mContext;
	private ListView blockList;
	private RelativeLayout noLogTip;
	private LinearLayout couponListLayout;
	private View back;
	private FragmentManager frgm;

	// 分页
	private int pageSize = 10;
	private int currentPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		frgm = getFragmentManager();
		View rootView = inflater.inflate(R.layout.fragment_my_coupon_list, container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View view) {
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);

		back = view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);

		noLogTip = (RelativeLayout) view.findViewById(R.id.noLogTip);
		couponListLayout = (LinearLayout) view.findViewById(R.id.couponListLayout);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("锁定资金");
		list = new ArrayList<CouponInfo>();
		adapter = new CouponListAdapter(mContext, list);
		blockList = (ListView) view.findViewById(R.id.couponList);
		blockList.setEmptyView(noLogTip);
		blockList.setAdapter(adapter);

		blockList.setOnScrollListener(this);

		queryBlockList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			MyAccountMangerFragment accountMangeFragment = new MyAccountMangerFragment();
			frgm.beginTransaction().replace(R.id.usercontent, accountMangeFragment).commit();
			break;
		}
	}

	private void queryBlockList() {
		if (Utils.getNetState(mContext) == 0) {
			Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			requestParams.addQueryStringParameter("page", String.valueOf(currentPage));
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, NEWURLs.LOCK_LOG, requestParams, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String msg) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					pullBlockJSON(response.result);
				}
			});
		}
	}

	private void pullBlockJSON(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			String code = json.getString("code");
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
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
					list.add(info);
				}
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
		// 最后一行可见且上一页是满页时才请求下一页
		int lastItemid = blockList.getLastVisiblePosition();
		if ((lastItemid + 1) == totalItemCount && totalItemCount > 0
				&& totalItemCount == currentPage * pageSize) {
			currentPage++;
			queryBlockList();
		}
	}

	@Override
	public boolean onBackPressed() {
		MyAccountMangerFragment accountMangeFragment = new MyAccountMangerFragment();
		frgm.beginTransaction().replace(R.id.usercontent, accountMangeFragment).commit();
		return false;
	}

}
