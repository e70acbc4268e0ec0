/*
 * Runs a keyword search over goods and shows the results in a paged pull-to-refresh list, starting
 * from the term passed as the "search" extra. Setup puts that extra into the text box, builds the
 * list and adapter, then requests page 1. The search key, the search button and pull-down all
 * restart at page 1 with a cleared list, while pull-up requests the next page. Each request is
 * asynchronous, and its success callback parses the JSON into goodsList, which the adapter
 * displays. Tapping a row opens the detail screen for that goods id.
 */
package com.dranoria.app.activity;

import android.app.Activity;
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
import com.dranoria.app.adapter.GoodsListViewAdapter;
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

public class SearchToGoodsListActivity extends Activity implements OnItemClickListener ,OnRefreshListener2<ListView>{

	private PullToRefreshListView goodsListView;
	private GoodsListViewAdapter adapter;
	private List<Goods> goodsList;
	String keywords = "";
	private RelativeLayout search,emptylayout;
	private EditText edit_searchtext;
	private RelativeLayout backlayout;
	/**
	 * Total row count reported by the server; optInt gives 0 when the key is missing, and
	 * FinishRefresh compares it with the loaded row count.
	 */
	private int total;
	Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_search_to_goods_list);
		initViews();
		initListViews();
	}

	private void initViews() {
		backlayout = (RelativeLayout) findViewById(R.id.backlayout);
		edit_searchtext=(EditText) findViewById(R.id.edit_searchtext);
		search=(RelativeLayout) findViewById(R.id.search);
		emptylayout=(RelativeLayout) findViewById(R.id.emptylayout);
		
		// The keyword must be read before initListViews sends the first request; without extras
		// the search runs with the empty initial keyword.
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			keywords = bundle.getString("search");
			Log.e("==keywords", keywords);
			edit_searchtext.setText(keywords);
		}
		
		edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		edit_searchtext.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		edit_searchtext.setSingleLine(true);
		edit_searchtext.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Starting over at page 1 with an emptied list keeps rows from an earlier
					// keyword out of the new results.
					page = 1;
					goodsList.clear();
					adapter.notifyDataSetChanged();
					getGoodsList(1,edit_searchtext.getText().toString());
					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					// Hides the keyboard using the focused view's window token; returning true
					// consumes only the search action.
					im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					return true;
				}
				return false;
			}
			
		});
		
		search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				page = 1;
				goodsList.clear();
				adapter.notifyDataSetChanged();
				getGoodsList(1 ,edit_searchtext.getText().toString());
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				im.hideSoftInputFromWindow(edit_searchtext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		backlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * The list and adapter must exist before getGoodsList, because its response handler appends to
	 * goodsList and calls adapter.notifyDataSetChanged.
	 */
	private void initListViews() {
		goodsList = new ArrayList<Goods>();
		goodsListView = (PullToRefreshListView) findViewById(R.id.goodsListView);
		adapter= new GoodsListViewAdapter(this,goodsList);
		getGoodsList(1,keywords);
		Log.e("==keywords", keywords);
		goodsListView.setAdapter(adapter);
		// Both ends are pullable: pull-down goes to onPullDownToRefresh and pull-up goes to
		// onPullUpToRefresh via the listener set on the next line.
		goodsListView.setMode(Mode.BOTH);
		goodsListView.setOnRefreshListener(this);
		goodsListView.setOnItemClickListener(this);
		ILoadingLayout startLayout = goodsListView.getLoadingLayoutProxy();
		ILoadingLayout endLayout = goodsListView.getLoadingLayoutProxy();
		startLayout.setPullLabel("放开后刷新");
		startLayout.setReleaseLabel("放开后刷新");
		endLayout.setPullLabel("放开后刷新");
		endLayout.setReleaseLabel("放开后刷新");
	}

	/**
	 * The page parameter hides the field of the same name, so the failure callback adjusts the
	 * field through SearchToGoodsListActivity.this. The no-network check only warns; the request
	 * is sent regardless.
	 */
	private void getGoodsList(int page,String words) {
		int getType = Utils.getNetState(this);
		if (getType == Constants.NO_NETWORK) {
			Toast.makeText(this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
			
		}
		SuccinctProgress.showSuccinctProgress(this, "正在获取商品列表...",
				2, true, true);
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
		params.addQueryStringParameter("page", ""+page);
		params.addQueryStringParameter("pagenum", "10");
		// Fixed filters sent with every request: ten rows per page and store_wholesale "1". The
		// keyword comes from the caller, and pulls read the text box, so they use whatever is
		// typed now rather than the original extra.
		params.addQueryStringParameter("store_wholesale", "1");
		params.addQueryStringParameter("keyword", words);
		Log.e("==words", words);
		
		HttpUtils http = new HttpUtils();
		http.configTimeout(50000);
		http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/goods/list", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				SuccinctProgress.dismiss();
				// Undoes the increment from a failed pull-up so the same page is retried: if page
				// 4 fails, page drops to 3 and the next pull-up asks for 4 again. A failed page 1
				// leaves page at 1.
				if (SearchToGoodsListActivity.this.page > 1) {
					SearchToGoodsListActivity.this.page--;
				}
				Toast.makeText(SearchToGoodsListActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.e("------商品列表",response.result);
				SuccinctProgress.dismiss();
				pullJsonGoodsList(response.result);
			}
		});

	}

	/**
	 * Rows are added only when the intercepted code equals "00". Absent item fields become empty
	 * strings via optString, while a missing code, message, data or lists key throws
	 * JSONException, which is printed and skips the empty-view update.
	 */
	private void pullJsonGoodsList(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String state = jsonObject.getString("code");
			Log.e("---------state", state);
			String mess = jsonObject.getString("message");
			Log.e("------mess", mess);
			if ("00".equals(AppUtils.interceptedStr(state))) {
				JSONObject data = jsonObject.getJSONObject("data");
				total = data.optInt("total");
				JSONArray jsonArray = data.getJSONArray("lists");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					Goods goods = new Goods();
					goods.setGoods_id(jsonObject1.optString("goods_id"));
					goods.setGoods_title(jsonObject1.optString("goods_title"));
					goods.setSingle_price(jsonObject1.optString("single_price"));
					goods.setMarket_price(jsonObject1.optString("market_price"));
					goods.setThumb(jsonObject1.optString("thumb"));
					goodsList.add(goods);
				}
				adapter.notifyDataSetChanged();
				
			}
			Log.e("==商品列表", ""+goodsList.size());
			// Toggles between the list and the empty layout by the current row count, so an empty
			// first result hides the list and a later successful search shows it again.
			if(goodsList.size()>0){
				emptylayout.setVisibility(View.GONE);
				goodsListView.setVisibility(View.VISIBLE);
			}else{
				emptylayout.setVisibility(View.VISIBLE);
				goodsListView.setVisibility(View.GONE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position runs one ahead of the data index, so position 1 opens
		// goodsList.get(0); the detail screen receives channel "1" with the goods id.
		String goods_id = goodsList.get(position-1).getGoods_id();
		Intent intent = new Intent(this, GoodsDescirptionActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("goods_id", goods_id);
		bundle.putString("channel", "1");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Field holding the most recently requested page; only the refresh handlers, the search
	 * actions and the failure callback change it.
	 */
	int page = 1;

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		goodsList.clear();
		adapter.notifyDataSetChanged();
		getGoodsList(1,edit_searchtext.getText().toString());
		// The delay task ends the pull indicator after a fixed second, independent of when the
		// response is parsed.
		new FinishRefresh().execute();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Each pull-up requests the next page of ten, appending to the existing rows; page resets
		// on pull-down and on a new search.
		page++;
		getGoodsList(page,edit_searchtext.getText().toString());
		new FinishRefresh().execute();
	}

	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// With ten rows per page and total 23, the toast appears once the third page brings
			// the list to 23 rows; an empty result with total 0 also shows it.
			if (goodsList.size() == total) {
				Toast.makeText(SearchToGoodsListActivity.this, "暂无更多商品", Toast.LENGTH_SHORT).show();
			}
			adapter.notifyDataSetChanged();
			goodsListView.onRefreshComplete();
		}

	}

}
