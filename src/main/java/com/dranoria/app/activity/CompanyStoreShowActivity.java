/*
 * Shows one company's goods for a category in a paged grid and lets the user search within it.
 * onCreate reads the category title and id from the intent extras and sets the category header and
 * icon. initGridViews then binds an adapter over goodsList and loads page 1. getGoodsList sends a
 * GET request with the user id, page, page size 10, category id and keyword, and pullJsons appends
 * the parsed goods to goodsList before refreshing the adapter. A search clears the list and
 * restarts at page 1, while stopping a scroll at the bottom asks for the next page until the list
 * size reaches the server's total.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.GoodsStoreListAdapter;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyStoreShowActivity extends Activity implements OnScrollListener{
	private GridView goodsGv;
	private RelativeLayout search, backlayout, emptylayout, goDetail_Relay;
	private RelativeLayout kind_rel;
	private Bundle bundle;
	private EditText edit_searchtext;
	private TextView company_name_tv, already_renzheng,tv_category;
	private ProgressDialog dialog;
	private GoodsStoreListAdapter adapter;
	private List<Goods> goodsList;
	private Toast mToast;
	private ImageView creditIv, levelIv, renzhengIv,iv_category;
	private String userid,cat_id_ca,cat_title;
	private String cat_id = "";
	/**
	 * Last page requested; it is incremented before a load-more request and stepped back when that
	 * request cannot be sent or fails.
	 */
	private int page = 1;
	private String keyword = "";
	/**
	 * Set to 1 before every load shown here, which makes getGoodsList show the progress indicator.
	 */
	private int tag = 1;
	private boolean scrollFlag = false;
	private int lastVisibleItemIdx;
	/**
	 * Set by onScroll while the last grid item is visible, and read when scrolling stops.
	 */
	private boolean isLastRow = false;
	/**
	 * Taken from the response's "total" field and compared with goodsList's size to decide whether
	 * more pages exist.
	 */
	private int total;// 总数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_company_store_show);
		// The extras must carry cat_title and cat_id_ca, because initViews compares cat_id_ca by
		// value right away.
		bundle = this.getIntent().getExtras();
		cat_title = bundle.getString("cat_title");
		cat_id_ca = bundle.getString("cat_id_ca");
		initViews();
		initGridViews();
	}

	private void initViews() {
		
		userid = this.getIntent().getExtras().getString("userid");
		backlayout = (RelativeLayout) super.findViewById(R.id.backlayout);
		backlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CompanyStoreShowActivity.this.finish();			
			}
		});
		edit_searchtext = (EditText) super.findViewById(R.id.edit_searchtext);
		search = (RelativeLayout) super.findViewById(R.id.search);
		kind_rel = (RelativeLayout) super.findViewById(R.id.kind_rel);
		//汽车商品分类
		kind_rel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CompanyStoreShowActivity.this,
						GoodsClassificationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userid", userid);
				bundle.putString("cat_title", cat_title);
				// The classification screen receives this category id under the key "cat_id", not
				// "cat_id_ca".
				bundle.putString("cat_id", cat_id_ca);
				intent.putExtras(bundle);
				CompanyStoreShowActivity.this.startActivity(intent);				
			}
		});
		tv_category = (TextView) findViewById(R.id.tv_category);
		iv_category = (ImageView) findViewById(R.id.iv_category);
		tv_category.setText(cat_title);		
		// Picks the header icon by category id; any id not listed falls back to the same icon as
		// "4".
		if (cat_id_ca.equals("4")) {
			iv_category.setImageResource(R.drawable.category_car);
		} else if (cat_id_ca.equals("129")) {
			iv_category.setImageResource(R.drawable.category_pj);
		} else if (cat_id_ca.equals("808")) {
			iv_category.setImageResource(R.drawable.category_sb);
		} else if (cat_id_ca.equals("892")) {
			iv_category.setImageResource(R.drawable.category_ql);
		} else if (cat_id_ca.equals("926")) {
			iv_category.setImageResource(R.drawable.category_kp);
		} else if (cat_id_ca.equals("927")) {
			iv_category.setImageResource(R.drawable.category_fs);
		} else if (cat_id_ca.equals("931")) {
			iv_category.setImageResource(R.drawable.category_hw);
		} else if (cat_id_ca.equals("934")) {
			iv_category.setImageResource(R.drawable.category_yd);
		} else {
			iv_category.setImageResource(R.drawable.category_car);
		}
	}

	private void initGridViews() {
		goodsGv = (GridView) findViewById(R.id.goodsGv);
		emptylayout = (RelativeLayout) findViewById(R.id.emptylayout);
		goodsList = new ArrayList<Goods>();
		adapter = new GoodsStoreListAdapter(this, goodsList);
		goodsGv.setAdapter(adapter);
		// The first load uses the empty keyword, so it lists the whole category.
		getGoodsList(1, keyword, cat_id_ca);
		goodsGv.setOnScrollListener(this);
		goodsGv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes goodsList directly because the adapter was built over this
				// same list object.
				String goodsId = goodsList.get(position).getGoods_id();
				Intent intent = new Intent(CompanyStoreShowActivity.this, GoodsDescirptionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("goods_id", goodsId);
				Log.e("goodsId==", goodsId);
				bundle.putString("channel", "2");
				bundle.putString("company_id", userid);
				intent.putExtras(bundle);
				CompanyStoreShowActivity.this.startActivity(intent);
			}
		});
	    edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		edit_searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
		edit_searchtext.setSingleLine(true);
		edit_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// The list is emptied and the grid refreshed before the check, so the
							// size test is false here and only Utils.isFastClick can stop the
							// search. A rejected fast tap still leaves the grid cleared.
							goodsList.clear();
							adapter.notifyDataSetChanged();
							if(goodsList.size()>0 || Utils.isFastClick()){
								return true;
							}
							tag = 1; 
							page = 1;
							getGoodsList(1, edit_searchtext.getText().toString(), cat_id_ca);
							// Attached so the empty layout appears if this search returns no
							// goods.
							goodsGv.setEmptyView(emptylayout);
							InputMethodManager im = (InputMethodManager) 
									getSystemService(Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							return true;
						}
						// Returning false leaves other editor actions to the default handling.
						return false;
					}
				});
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same steps as the keyboard search action, except the keyboard is hidden using
				// the search box's window token.
				goodsList.clear();
				adapter.notifyDataSetChanged();
				if(goodsList.size()>0 || Utils.isFastClick()){
					return ;
				}
				tag = 1; 
				page = 1;
				getGoodsList(1, edit_searchtext.getText().toString(),cat_id_ca );
				goodsGv.setEmptyView(emptylayout);
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(edit_searchtext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

	}

	private void getGoodsList(int page, String keyword,String cat_id_ca) {
		// 网络若连接不上
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			if (CompanyStoreShowActivity.this.page > 1) {
				CompanyStoreShowActivity.this.page--;
			}
			Toast.makeText(this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
		} else {
			if (tag == 1) {
				SuccinctProgress
						.showSuccinctProgress(this, "商品列表获取中...", 2, true, true);
			}
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
			params.addQueryStringParameter("userid", userid);
			Log.d("test", "user" + userid);
			params.addQueryStringParameter("page", "" + page);
			params.addQueryStringParameter("store_wholesale", "2");
			params.addQueryStringParameter("pagesize", "10");
			params.addQueryStringParameter("cat_id", ""+cat_id_ca);
			Log.e("------准备使用的cat_id",""+cat_id_ca);
			params.addQueryStringParameter("keyword", ""+keyword);
			Log.e("==keyword==", keyword);
			// The requested page is captured so the callback can tell whether this request is
			// still the latest one.
			final int requestPage = page;
			HttpUtils http = new HttpUtils();
			// Timeout of 50000 milliseconds for this request.
			http.configTimeout(50000);
			http.send(HttpMethod.GET, "https://api.storefront.example/api/goods/list", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String errorMsg) {
							SuccinctProgress.dismiss();
							// Rolls back only when the failed request is still the latest page.
							// For example, if page 3 fails after page has already moved to 4, page
							// stays 4. A failed first page is never rolled back.
							if (requestPage > 1 && requestPage == CompanyStoreShowActivity.this.page) {
								CompanyStoreShowActivity.this.page--;
							}
							toast("您的网络可能有问题， 无法连接网络");
							
						}
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							SuccinctProgress.dismiss();
							Log.e("-------goods_list", response.result);
							pullJsons(response.result);
						}
					});
		}
	}

	/**
	 * 解析商品列表
	 * @param result
	 */
	private void pullJsons(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String state = jsonObject.getString("code");
			Log.e("---------商品列表code", state);
			String mess = jsonObject.getString("message");
			Log.e("-----------商品列表message", mess);
			// Only a code that AppUtils.interceptedStr turns into "00" counts as success.
			if ("00".equals(AppUtils.interceptedStr(state))) {
				JSONObject data = jsonObject.getJSONObject("data");
				// optInt yields 0 when "total" is missing.
				total=data.optInt("total");
				JSONArray jsonArray = data.getJSONArray("lists");
				Log.e("-----jsonarray", jsonArray.toString());
				// Goods are appended, so earlier pages stay in the grid. Only a new search empties
				// the list first.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject goodsObject = jsonArray.getJSONObject(i);
					Goods goods = new Goods();
					goods.setGoods_id(goodsObject.optString("goods_id"));
					goods.setGoods_title(goodsObject.optString("goods_title"));
					goods.setSingle_price(goodsObject.optString("single_price"));
					goods.setMarket_price(goodsObject.optString("market_price")); 
					goods.setThumb(goodsObject.optString("thumb"));
					goodsList.add(goods);
				}
				Log.e("--------list", ""+goodsList.size());
				adapter.notifyDataSetChanged();
			}else{//没有数据时
				// Other codes show the empty layout only when nothing has been loaded yet, so a
				// later page that fails this way keeps the goods already shown.
				if(goodsList.size() == 0){
					goodsGv.setEmptyView(emptylayout);
				}
			}
			Log.e("--------list2", ""+goodsList.size());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void requestData() {
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
		params.addQueryStringParameter("userid", userid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(50000);
		http.send(HttpMethod.GET, "https://api.storefront.example/api/company/info", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String errorMsg) {
						toast("您的网络可能有问题， 无法连接网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						pullJson(result.result);
					}
				});
	}
	private void pullJson(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String state = json.getString("code");
			String message = json.getString("message");
			if ("00".equals(AppUtils.interceptedStr(state))) {
				JSONObject jsonObject = json.getJSONObject("data");
				JSONObject object = jsonObject.getJSONObject("company");
				JSONObject userjson = jsonObject.getJSONObject("user");
				String company = object.getString("company");
				String create_status = object.optString("credit_status");
				String validate = object.getString("is_validate");
				String group_title = userjson.getString("group_title");
				if (group_title.equals("金钻会员")) {
					levelIv.setImageResource(R.drawable.gaojinew);
				} else if (group_title.equals("钻石会员")) {
					levelIv.setImageResource(R.drawable.zuanshinew);
				} else if (group_title.equals("企业会员") || group_title.equals("普通会员")) {
					levelIv.setImageResource(R.drawable.putongnew);
				} else if(group_title.equals("高级会员")){
					levelIv.setImageResource(R.drawable.gaojinew);
				}
				if ("0".equals(create_status)) {
					creditIv.setVisibility(View.GONE);
				} else {
					creditIv.setVisibility(View.VISIBLE);
				}
				if ("Y".equals(validate)) {
					already_renzheng.setText("商家已认证");
					renzhengIv.setVisibility(View.VISIBLE);
				} else {
					already_renzheng.setVisibility(View.GONE);
					renzhengIv.setVisibility(View.GONE);
				}
				company_name_tv.setText(company);
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses one Toast, so a new message replaces the text on screen instead of queueing behind
	 * the previous one.
	 */
	public void toast(String message) {
		if (mToast == null) {
			mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(message);
		mToast.show();
	}

	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("请求商品列表数据");
		}
		dialog.show();
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// scrollFlag only records whether the user is dragging the grid.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			scrollFlag = true;
		} else {
			scrollFlag = false;
		}

		// More goods are requested only when the last row is visible and the scroll has come to
		// rest.
		if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// Example: with total 23 and pages of 10, the third page brings the size to 23, and
			// the next bottom stop shows the no-more-goods message instead of loading.
			if (goodsList.size() == total) {
				toast("暂无更多商品");
			} else {
				tag = 1;
				// The pre-increment advances the field first, so getGoodsList receives the new
				// page number. The keyword is whatever is in the search box now, not the text of
				// the last search.
				getGoodsList(++page, edit_searchtext.getText().toString(), cat_id_ca);
				Log.d("test", "page" + page);
				Log.e("==keyword", keyword);
				// Cleared so that another idle event makes no second request until onScroll sees
				// the bottom again.
				isLastRow = false;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible item 8 plus 4 visible items equals 12 total items, so the last
		// item is on screen. The totalItemCount > 0 check keeps an empty grid from counting as the
		// last row.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0) {
			isLastRow = true;
		} else {
			isLastRow = false;
		}
	}
}
