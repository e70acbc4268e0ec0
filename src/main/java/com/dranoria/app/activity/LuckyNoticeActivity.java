/*
 * Shows a paged grid of draw results fetched from the server. initView builds an empty list and
 * adapter, then requests page 1. A scroll listener asks for the next page when scrolling stops at
 * the end of the grid. pullJSON appends each reply's entries to the shared noticeLists and
 * notifies the adapter. Tapping an item opens LuckyDescriptionActivity for that entry's season_id.
 * The page field goes up before each next-page request and is stepped back when there is no
 * network or the request fails, so a retry asks for the same page again.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.LuckyNoticeListAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.LuckyNoticeLists;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.SuccinctProgress;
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

/*******
 * 夺宝最新公示
 *******/
public class LuckyNoticeActivity extends Activity implements AdapterView.OnItemClickListener {

	private RelativeLayout backlayout;
	private GridView gridView;
	private View emptyLayout;

	/**
	 * Shared with the adapter: pullJSON appends to this same list and onItemClick indexes it by
	 * grid position.
	 */
	private List<LuckyNoticeLists> noticeLists;
	private LuckyNoticeListAdapter adapter;
	private Toast mToast;
	private String mPendingToastText;
	/**
	 * One past the index of the last visible grid position, refreshed on every scroll; compared
	 * with the adapter count to tell that the end of the grid is showing.
	 */
	private int lastVisibleItemIdx;
	/**
	 * Number of the last requested page; it starts at 1 and is only decremented while above 1, so
	 * it never drops below 1.
	 */
	int page = 1;
	int season_id;

	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_lucky_notice);
		initView();
	}

	private void initView() {
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		backlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyLayout = findViewById(R.id.emptylayout);

		gridView = (GridView) findViewById(R.id.gridview);
		noticeLists = new ArrayList<LuckyNoticeLists>();
		adapter = new LuckyNoticeListAdapter(this, noticeLists);
		// Page 1 is requested before the adapter is attached; the reply arrives later and fills
		// noticeLists in place, so the adapter still sees it.
		requestData(page);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滑动到底部停止时加载下一页
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastVisibleItemIdx == adapter.getCount()) {
					// Example: with 16 items, 10 as the first visible and 6 visible,
					// lastVisibleItemIdx is 16, so stopping there loads the next page.
					page++;
					requestData(page);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastVisibleItemIdx = firstVisibleItem + visibleItemCount;
			}
		});
		gridView.setOnItemClickListener(this);

	}

	/* 请求数据 */
	private void requestData(int page) {

		int netState = Utils.getNetState(this);
		if (netState == Constants.NO_NETWORK) {
			// The page parameter shadows the field, so the field is reached through
			// LuckyNoticeActivity.this when it must be stepped back.
			if (LuckyNoticeActivity.this.page > 1) {
				LuckyNoticeActivity.this.page--;
			}
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			SuccinctProgress.showSuccinctProgress(this, "正在获取夺公示列表...",
					3, true, true);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(LuckyNoticeActivity.this));
			params.addQueryStringParameter("page", page + "");
			HttpUtils http = new HttpUtils();
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api/duobao/prize_lists", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							SuccinctProgress.dismiss();
							if (LuckyNoticeActivity.this.page > 1) {
								LuckyNoticeActivity.this.page--;
							}
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							SuccinctProgress.dismiss();
							Log.d("test", response.result);
							pullJSON(response.result);
						}

					});
		}

	}

	private void pullJSON(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String message = object.optString("message");
			String code = AppUtils.interceptedStr(object.optString("code"));

			if ("00".equals(code)) {
				// getJSONObject and getJSONArray throw JSONException when data or lists is absent;
				// the catch below only prints it and leaves the list unchanged.
				JSONObject object2 = object.getJSONObject("data");
				JSONArray array = object2.getJSONArray("lists");
				// Entries are appended in server order after those of earlier pages; missing
				// fields fall back to 0 or the empty string through optInt and optString.
				for (int i = 0; i < array.length(); i++) {
					JSONObject object3 = array.getJSONObject(i);
					LuckyNoticeLists list = new LuckyNoticeLists();
					list.setGoods_id(object3.optInt("goods_id"));
					list.setGoods_thumb(object3.optString("goods_thumb"));
					list.setSeason_id(object3.optInt("season_id"));
					list.setGoods_title(object3.optString("goods_title"));
					list.setGet_in_num(object3.optInt("get_in_num"));
					list.setPrize_code(object3.optString("prize_code"));
					list.setPrize_datetime(object3.optString("prize_datetime"));
					list.setPrize_datetimedesc(object3
							.optString("prize_datetime_desc"));
					list.setPrize_username(object3.optString("prize_username"));
					list.setSeason_sn(object3.optString("season_sn"));
					list.setPrize(object3.optInt("prize"));
					noticeLists.add(list);
				}
				adapter.notifyDataSetChanged();
			} else {
				// The empty view is toggled only on a reply whose code is not "00": with nothing
				// loaded the grid is hidden, otherwise the pages already loaded stay visible.
				if (noticeLists.size() <= 0) {
					gridView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
				} else {
					gridView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
				}
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The chosen entry's season_id is passed to LuckyDescriptionActivity as an int extra.
		season_id = noticeLists.get(position).getSeason_id();
		Intent intent = new Intent(LuckyNoticeActivity.this,
				LuckyDescriptionActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("season_id", season_id);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void showHttpLoading() {
		// The dialog is built once and reused on later calls.
		if (dialog == null) {
			dialog = new ProgressDialog(LuckyNoticeActivity.this);
			// 设置进度条的形式为圆形转动的进度条
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求夺宝公示数据");
		}
		dialog.show();
	}

	public void toast(String str) {
		if (this != null) {
			// One Toast is kept and its text replaced, so messages in quick succession update a
			// single toast instead of queuing several.
			if (mToast == null) {
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(str);
			mToast.show();

		} else {
			mPendingToastText = str;
		}
	}
}
