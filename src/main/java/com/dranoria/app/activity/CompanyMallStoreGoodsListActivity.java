/*
 * Shows a paged, searchable list of one company store's goods, fetched as JSON over GET and
 * filtered by category, user id and an optional keyword. onCreate reads the launch extras,
 * initView wires the back, search and category controls, and initListViews creates the shared
 * goodsList and its adapter and requests page 1. getGoodsList sends the request and
 * pullJsonGoodsList appends the parsed items to goodsList, then switches between the list and the
 * empty layout. Pull-down clears the list and restarts at page 1, while pull-up requests the next
 * page. FinishRefresh ends the pull animation after a fixed delay that does not depend on when the
 * request returns.
 */
package com.dranoria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dranoria.app.R;
import com.dranoria.app.adapter.CompanyMallGoodsListAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.Goods;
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

public class CompanyMallStoreGoodsListActivity extends BaseActivity implements OnRefreshListener2<ListView> {

	CompanyMallGoodsListAdapter adapter;
	/**
	 * Current page number. getGoodsList sets it, pull-up increments it, and a failed request steps
	 * it back when it is above 1.
	 */
	private int page;
	private RelativeLayout search;
	private EditText editsearchtext;
	private RelativeLayout backlayout;
	private RelativeLayout kindrel;
	/**
	 * Replaced in onCreate by the intent extras, which initView reads for cat_id, cat_title and
	 * userid, so the activity must be launched with extras.
	 */
	Bundle bundle = new Bundle();

	private String user_id, goods_id;
	private PullToRefreshListView goodLv;
	private List<Goods> goodsList;
	/**
	 * Total item count reported by the server, read with optInt, so it is 0 when absent.
	 * FinishRefresh compares the list size against it.
	 */
	private int total;
	private String cat_id = "", cat_title = "";
	private RelativeLayout emptylayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_company_mall_store_goods_list);
		bundle = this.getIntent().getExtras();
		initView();
		initListViews();
	}

	private void initView() {
		cat_id = bundle.getString("cat_id");
		cat_title = bundle.getString("cat_title");
		user_id = bundle.getString("userid");
		kindrel = (RelativeLayout) findViewById(R.id.kind_rel);
		search = (RelativeLayout) findViewById(R.id.search);
		editsearchtext = (EditText) findViewById(R.id.edit_searchtext);

		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		backlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CompanyMallStoreGoodsListActivity.this.finish();
			}
		});

		// 软键盘搜索监听
		editsearchtext.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled here. Returning false for other actions leaves
				// them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// Results are appended to goodsList, so a new search clears it first to start
					// again from page 1.
					goodsList.clear();
					adapter.notifyDataSetChanged();
					getGoodsList(1);
					return true;
				}
				return false;
			}
		});

		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is cleared on every click, but the request is sent only when
				// Utils.isFastClick returns false.
				goodsList.clear();
				adapter.notifyDataSetChanged();
				if (!Utils.isFastClick()) {
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(editsearchtext.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					getGoodsList(1);

				}
			}
		});
		// Opens the category picker with request code 0. The chosen category comes back through
		// onActivityResult.
		kindrel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CompanyMallStoreGoodsListActivity.this,
						CompanyMallGoodsClassificationToActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userid", user_id);
				bundle.putString("cat_id", cat_id);
				bundle.putString("cat_title", cat_title);
				intent.putExtras(bundle);
				CompanyMallStoreGoodsListActivity.this.startActivityForResult(intent, 0);
			}
		});
	}
	/**
	 * 在返回上一个分类标题的传值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with result code 0 is handled. The new category is read from a
		// nested Bundle stored under "bundle".
		if (requestCode == 0 && resultCode == 0) {
			Bundle bundle = data.getBundleExtra("bundle");
			cat_id = bundle.getString("RESULT_CAT_ID");
			cat_title = bundle.getString("RESULT_CAT_TITLE");
			// cat_id and cat_title are overwritten before this check, so a null or empty id leaves
			// the list unreloaded but still changes the next request's category.
			if(cat_id!=null&&!"".equals(cat_id)){
				Log.e("----传来的cat_id", cat_id);
				goodsList.clear();
				getGoodsList(1);
				adapter.notifyDataSetChanged();
			}
		}

	}

	private void initListViews() {
		emptylayout = (RelativeLayout) findViewById(R.id.emptylayout);
		goodLv = (PullToRefreshListView) findViewById(R.id.goodLv);
		goodsList = new ArrayList<Goods>();
		getGoodsList(1);
		adapter = new CompanyMallGoodsListAdapter(this, goodsList);
		goodLv.setAdapter(adapter);
		// 设置上啦，下拉
		goodLv.setMode(Mode.BOTH);
		goodLv.setOnRefreshListener(this);
		// Both names hold the same no-argument proxy, so the labels apply to the header and footer
		// loading layouts alike.
		ILoadingLayout startLabels = goodLv.getLoadingLayoutProxy();
		ILoadingLayout endLabels = goodLv.getLoadingLayoutProxy();
		startLabels.setPullLabel("放开后刷新");
		startLabels.setReleaseLabel("放开后刷新");
		endLabels.setPullLabel("放开后刷新");
		endLabels.setReleaseLabel("放开后刷新");

		goodLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list puts its header view at position 0, so the row position
				// is shifted down by one to index goodsList.
				goods_id = goodsList.get(position - 1).getGoods_id();
				Intent intent = new Intent(CompanyMallStoreGoodsListActivity.this, GoodsDescirptionActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("goods_id", goods_id);
				bundle2.putString("channel", "2");
				bundle2.putString("company_id", user_id);
				intent.putExtras(bundle2);
				startActivity(intent);
			}
		});
	}

	/**
	 * Sets page to requestedPage before the request, so a later pull-up continues from the page
	 * asked for here. Results are appended to goodsList, so callers starting over clear the list
	 * first.
	 */
	private void getGoodsList(int requestedPage) {
		// 记录当前页码，下拉刷新或新搜索时回到第一页
		page = requestedPage;
		// With no network only a toast is shown. The request below is still sent.
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			Toast.makeText(this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
		}
		SuccinctProgress.showSuccinctProgress(this, "正在加载商品列表...", 2, true, true);
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
		// 参数
		params.addQueryStringParameter("page", requestedPage + "");
		params.addQueryStringParameter("userid", user_id);
		// Pages hold 12 items.
		params.addQueryStringParameter("pagenum", 12 + "");
		params.addQueryStringParameter("cat_id", cat_id + "");
		params.addQueryStringParameter("store_wholesale", "2");
		// The keyword parameter is added only when the search box is non-empty.
		if (!"".equals(editsearchtext.getText().toString()) && editsearchtext.getText().toString() != null)
			params.addQueryStringParameter("keyword", editsearchtext.getText().toString());
		HttpUtils http = new HttpUtils();
		http.configTimeout(50000);
		http.send(HttpRequest.HttpMethod.GET, "https://api.mall.example/api/goods/list", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						SuccinctProgress.dismiss();
						// Rolls back the increment made by pull-up so the next pull-up asks for
						// the same page again. For example, a failed page 3 sets page to 2, and
						// the next pull-up requests 3 again. Page 1 is never lowered.
						if (page > 1) {
							page--;
						}
						toast("您的网络可能有问题， 无法连接网络......");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						SuccinctProgress.dismiss();
						pullJsonGoodsList(response.result);
					}
				});
	}

	private void pullJsonGoodsList(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String state = jsonObject.getString("code");
			jsonObject.getString("message");
			// 判断返回数据正确性
			if ("00".equals(AppUtils.interceptedStr(state))) {
				JSONObject data = jsonObject.getJSONObject("data");
				total = data.optInt("total");
				JSONArray jsonArray = data.getJSONArray("lists");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject goodsJson = jsonArray.getJSONObject(i);
					Goods goods = new Goods();
					goods.setGoods_id(goodsJson.optString("goods_id"));
					goods.setGoods_title(goodsJson.optString("goods_title"));
					goods.setSingle_price(goodsJson.optString("single_price"));
					goods.setMarket_price(goodsJson.optString("market_price"));
					goods.setThumb(goodsJson.optString("thumb"));
					// The server field enter_price is stored through setIn_prices.
					goods.setIn_prices(goodsJson.optString("enter_price"));
					goodsList.add(goods);
				}
				if (!goodsList.isEmpty()) {
					Log.e("----------goodsList", "" + goodsList.get(0).getGoods_title());
				}
				adapter.notifyDataSetChanged();

			}
			// Runs for every response that parses, including non-success codes, so an empty list
			// always shows the empty layout.
			if (goodsList.size() <= 0) {
				emptylayout.setVisibility(View.VISIBLE);
				goodLv.setVisibility(View.GONE);
			} else {
				emptylayout.setVisibility(View.GONE);
				goodLv.setVisibility(View.VISIBLE);
			}

		} catch (JSONException e) {
			// Malformed JSON is only printed. The list and its visibility stay as they were.
			e.printStackTrace();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing here means page 1 replaces the old items instead of being appended to them.
		goodsList.clear();
		adapter.notifyDataSetChanged();
		getGoodsList(1);
		new FinishRefresh().execute();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		// The page is advanced before the request, and onFailure undoes the step if the request
		// fails.
		page++;
		getGoodsList(page);
		new FinishRefresh().execute();

	}

	/**
	 * Sleeps one second in the background, then updates the UI on the main thread. If the response
	 * takes longer, the check and notify below run before the new items arrive.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		};

		@Override
		protected void onPostExecute(Void result) {
			// Exact equality with the server total. With a total of 30 and 12 per page, the list
			// grows 12, 24, 30, and the toast appears once it reaches 30. It also appears when
			// both the total and the list are 0.
			if (goodsList.size() == total) {
				Toast.makeText(CompanyMallStoreGoodsListActivity.this, "暂无更多商品", Toast.LENGTH_SHORT).show();
			}

			adapter.notifyDataSetChanged();
			// Stops the pull-to-refresh indicator, whichever end triggered it.
			goodLv.onRefreshComplete();
		}

	}
}
