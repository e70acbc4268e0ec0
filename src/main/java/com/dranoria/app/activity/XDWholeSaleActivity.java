/*
 * Shows the wholesale shopping page: two advert images, category and vehicle-type shortcuts, a
 * keyword search box and a paged grid of wholesale goods. onCreate builds the views, then starts
 * two independent GET requests: one for the adverts and one for the first page of goods. Goods
 * from each page are appended to goodsList, a list shared with the grid adapter. Scrolling to the
 * bottom requests the next page, and a search restarts paging from page 1. Advert taps, grid taps
 * and shortcut clicks each open another activity, with ids or labels passed as intent extras.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.GoodsListAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.Goods;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.MyGridView;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.BitmapUtils;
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
 * 批发页面
 */
public class XDWholeSaleActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener {
	private RelativeLayout backLayout;
	private Button share;
	private ImageView iv_g_1, iv_g_2;
	private RelativeLayout app_g1_Laylout, app_g2_Laylout;
	private View ad_lines;
	private LinearLayout peijianLinLay, yongpinLinLay, qiliaoLinLay,
			gongjuLinLay;// 配件区、用品、漆料、工具
	private MyGridView hotGoodsGv;
	private TextView chengyongTv, kecheTv, kacheTv, diandongTv, zhuanyongTv,
			fangcheTv, nongyongTv, qitaTv;
	private EditText edit_searchtext;
	private View searchiv;
	private ProgressDialog dialog;

	/**
	 * Wraps goodsList itself, so every change to that list needs notifyDataSetChanged() before the
	 * grid shows it.
	 */
	private GoodsListAdapter goodsListAdapter;
	/**
	 * Holds every goods item loaded so far, across all pages, in server order. Only a search
	 * clears it.
	 */
	private List<Goods> goodsList = new ArrayList<Goods>();
	Goods goods;

	int cat_id;
	String cat_title;
	int parent_id;
	String thumb;
	/**
	 * Number of the last page requested, starting at 1. A scroll to the bottom raises it before
	 * the request is sent, and a failed request lowers it again.
	 */
	int page = 1;

	/**
	 * Created on first use by toast() and reused after that.
	 */
	private Toast mToast;

	private String goodsId;
	private String groupid, keyword;
	private UserInfoView info;
	BitmapUtils bitmapUtils;

	/**
	 * initView() must run before the two requests, because their callbacks write to the advert
	 * views and to goodsListAdapter, and getGoodsList reads the search box.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_xdwhole_sale);
		info = AppUtils.getUserInfo(this);
		// groupid is set only for a user marked "Y" as logged in; otherwise it stays null.
		if (info != null && info.getIs_Login().equals("Y")) {
			groupid = info.getGroup_id();
		}
		bitmapUtils = new BitmapUtils(this);
		initView();
		requestAdvertise();
		getGoodsList(page);

	}

	/**
	 * Finds the page's views and connects their listeners. The shortcut areas, vehicle labels,
	 * back area and share button all go to onClick(View).
	 */
	private void initView() {
		backLayout = (RelativeLayout) findViewById(R.id.backlayout);
		share = (Button) findViewById(R.id.share);

		iv_g_1 = (ImageView) findViewById(R.id.app_g1);
		iv_g_2 = (ImageView) findViewById(R.id.app_g2);
		peijianLinLay = (LinearLayout) findViewById(R.id.peijianquLinLay);
		yongpinLinLay = (LinearLayout) findViewById(R.id.yongpinLinLay);
		qiliaoLinLay = (LinearLayout) findViewById(R.id.qiliaoLinLay);
		gongjuLinLay = (LinearLayout) findViewById(R.id.gongjuLinLay);
		chengyongTv = (TextView) findViewById(R.id.chengyongTv);
		kecheTv = (TextView) findViewById(R.id.kecheTv);
		kacheTv = (TextView) findViewById(R.id.kacheTv);
		diandongTv = (TextView) findViewById(R.id.diandongTv);
		zhuanyongTv = (TextView) findViewById(R.id.zhuanyongTv);
		fangcheTv = (TextView) findViewById(R.id.fangcheTv);
		nongyongTv = (TextView) findViewById(R.id.nongyongTv);
		qitaTv = (TextView) findViewById(R.id.qitaTv);
		edit_searchtext = (EditText) findViewById(R.id.edit_searchtext);
		searchiv = findViewById(R.id.search);

		peijianLinLay.setOnClickListener(this);
		yongpinLinLay.setOnClickListener(this);
		qiliaoLinLay.setOnClickListener(this);
		gongjuLinLay.setOnClickListener(this);
		chengyongTv.setOnClickListener(this);
		kecheTv.setOnClickListener(this);
		kacheTv.setOnClickListener(this);
		diandongTv.setOnClickListener(this);
		zhuanyongTv.setOnClickListener(this);
		fangcheTv.setOnClickListener(this);
		nongyongTv.setOnClickListener(this);
		qitaTv.setOnClickListener(this);
		share.setOnClickListener(this);

		// Makes the keyboard show a search key, which is the only editor action the listener below
		// handles.
		edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);// 设置软键盘的搜索按钮
		edit_searchtext.setInputType(InputType.TYPE_CLASS_TEXT);// 设置输入类型
		edit_searchtext.setSingleLine(true);
		edit_searchtext
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean flag = false;
						// Returning true marks the search action as consumed; any other action
						// returns false and gets the default behaviour.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// Clears the grid and starts again from page 1, so the reloaded list
							// holds only goods that match the keyword now in the box.
							goodsList.clear();
							goodsListAdapter.notifyDataSetChanged();
							page = 1;
							getGoodsList(page);
							// When Utils.isFastClick() is true nothing more happens. Otherwise the
							// keyboard is hidden and SearchToGoodsListActivity opens with the
							// keyword under "search".
							if (Utils.isFastClick()) {
                            
                            } else {
							InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							Intent intent = new Intent(XDWholeSaleActivity.this,
									SearchToGoodsListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("search", edit_searchtext.getText()
									.toString());
							Log.e("==传递关键字", edit_searchtext.getText()
									.toString());
							intent.putExtras(bundle);
							startActivity(intent);
							}

							flag = true;
						}
						return flag;
					}
				});
		// Search icon: runs the same reset-and-reload as the keyboard search key. It hides the
		// keyboard using the search box's window token rather than the focused view's.
		searchiv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goodsList.clear();
				goodsListAdapter.notifyDataSetChanged();
				page = 1;
				getGoodsList(page);
				if (Utils.isFastClick()) {                         
				} else {

					InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(edit_searchtext
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					Intent intent = new Intent(XDWholeSaleActivity.this,
							SearchToGoodsListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("search", edit_searchtext.getText()
							.toString());
					Log.e("==传递关键字", edit_searchtext.getText().toString());
					intent.putExtras(bundle);
					startActivity(intent);

				}
			}
		});

		hotGoodsGv = (MyGridView) findViewById(R.id.hotGoodsGv);

		goodsListAdapter = new GoodsListAdapter(XDWholeSaleActivity.this,
				goodsList);
		hotGoodsGv.setAdapter(goodsListAdapter);
		hotGoodsGv.setOnScrollListener(this);
		hotGoodsGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes goodsList directly, because the adapter is backed by that same
				// list; channel "1" goes with the goods id.
				Intent intent = new Intent(XDWholeSaleActivity.this, GoodsDescirptionActivity.class);
				intent.putExtra("goods_id", goodsList.get(position).getGoods_id());
				intent.putExtra("channel", "1");
				startActivity(intent);

			}
		});

		backLayout.setOnClickListener(this);
		// The advert containers are made visible only after the advert request succeeds.
		app_g1_Laylout = (RelativeLayout) findViewById(R.id.app_g1_Laylout);
		app_g2_Laylout = (RelativeLayout) findViewById(R.id.app_g2_Laylout);
		ad_lines = (View) findViewById(R.id.ad_lines);
	}

	/**
	 * 获取广告图片
	 */
	private void requestAdvertise() {
		// With no network this only shows a toast, and no advert request is sent.
		int netWorkState = Utils.getNetState(XDWholeSaleActivity.this);
		if (netWorkState == Constants.NO_NETWORK) {
			Toast.makeText(XDWholeSaleActivity.this, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// The progress indicator is dismissed in both callbacks, so it closes whether the
			// request fails or succeeds.
			SuccinctProgress.showSuccinctProgress2(XDWholeSaleActivity.this, 3,
					true, true);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(XDWholeSaleActivity.this));

			HttpUtils http = new HttpUtils();
			// Timeout of 50000 ms, that is 50 seconds.
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.GET,
					"https://api.shop.example/api/homepage", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String errorMessage) {
							SuccinctProgress.dismiss();
							Toast.makeText(XDWholeSaleActivity.this,
									"您的网络可能有问题， 无法连接网络", 0).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							SuccinctProgress.dismiss();
							pullAdvJSON(response.result);

							// 显示广告区域
							app_g1_Laylout.setVisibility(View.VISIBLE);
							app_g2_Laylout.setVisibility(View.VISIBLE);
							ad_lines.setVisibility(View.VISIBLE);
						}
					});
		}
	}

	/**
	 * Parses the homepage response. Only a code that AppUtils.interceptedStr turns into "00" fills
	 * the advert slots. Each slot loads its thumb image and becomes clickable only when "thumb" is
	 * non-empty. Any JSONException is printed and the rest of the parse is skipped.
	 */
	private void pullAdvJSON(String result) {
		JSONObject dataObj;
		try {
			JSONObject obj = new JSONObject(result);
			String state = obj.optString("code");
			String mess = obj.optString("message");
			if ("00".equals(AppUtils.interceptedStr(state))) {
				dataObj = obj.getJSONObject("data");
				// app_g1 is read with optJSONObject, so a missing entry just skips slot 1.
				JSONObject app_g1 = dataObj.optJSONObject("app_g1");
				// optString returns "" rather than null for a missing key, so in practice this
				// tests for a non-empty thumb.
				if (app_g1 != null && app_g1.optString("thumb") != null
						&& !"".equals(app_g1.optString("thumb"))) {

					bitmapUtils.display(iv_g_1, app_g1.optString("thumb"));
					iv_g_1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The listener keeps this advert's JSON object and passes it to
							// gotoAdvise on each tap.
							gotoAdvise(app_g1);
						}
					});
				}

				// getJSONObject throws when "app_g2" is absent. Slot 1 is already filled by then;
				// slot 2 is left unset and the exception is caught below.
				JSONObject app_g2 = dataObj.getJSONObject("app_g2");
				if (app_g2 != null && app_g2.optString("thumb") != null
						&& !"".equals(app_g2.optString("thumb"))) {

					bitmapUtils.display(iv_g_2, app_g2.optString("thumb"));
					iv_g_2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							gotoAdvise(app_g2);
						}
					});
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 广告跳转
	 */
	private void gotoAdvise(JSONObject json) {
		// Picks the screen to open from the advert's "type". For "url" the "url" field is a plain
		// string; for the other types it is a nested object holding the ids. An unknown type does
		// nothing.
		String type = json.optString("type");
		Log.e("--类型", json.optString("type"));
		if ("url".equals(type)) {
			String url = json.optString("url");
			Intent intent = new Intent(XDWholeSaleActivity.this,
					AdvertiseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if ("duobao".equals(type)) {
			Intent intent = new Intent(XDWholeSaleActivity.this,
					LuckyIndianaActivity.class);
			Bundle bundle = new Bundle();
			// Passes the literal text "null" as cat_id, unlike "duobao_cat", which passes a real
			// category id.
			bundle.putString("cat_id", "null");
			intent.putExtras(bundle);
			startActivity(intent);
		} else if ("duobao_cat".equals(type)) {
			JSONObject ur = json.optJSONObject("url");
			String cat_id = ur.optString("cat_id");
			Intent intent = new Intent(XDWholeSaleActivity.this,
					LuckyIndianaActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("cat_id", cat_id);
			intent.putExtras(bundle);
			startActivity(intent);

		} else if ("duobao_detail".equals(type)) {
			JSONObject ur = json.optJSONObject("url");
			String detail_id = ur.optString("detail_id");
			Log.e("duobao_detail", detail_id);
			Intent intent = new Intent(XDWholeSaleActivity.this,
					LuckyGoodsDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("season_id", detail_id);
			intent.putExtras(bundle);
			startActivity(intent);

		} else if ("mall".equals(type)) {
			// Opens a new instance of this same wholesale page on top of the current one.
			Intent intent = new Intent(XDWholeSaleActivity.this,
					XDWholeSaleActivity.class);
			startActivity(intent);

		} else if ("mall_cat".equals(type)) {

			JSONObject ur = json.optJSONObject("url");
			String cat_id = ur.optString("cat_id");
			Intent intent = new Intent(XDWholeSaleActivity.this,
					GoodsListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("cat_id", cat_id);
			Log.e("-------cat_id", cat_id + "");
			// "kind" is the string "true", not a boolean extra.
			bundle.putString("kind", "true");
			intent.putExtras(bundle);
			startActivity(intent);

		} else if ("mall_detail".equals(type)) {
			JSONObject ur = json.optJSONObject("url");
			String detail_id = ur.optString("detail_id");
			Intent intent = new Intent(XDWholeSaleActivity.this,
					GoodsDescirptionActivity.class);
			Bundle bundle = new Bundle();
			// Uses the same extras, goods_id and channel "1", as a tap on a grid item.
			bundle.putString("goods_id", detail_id);
			bundle.putString("channel", "1");
			intent.putExtras(bundle);
			startActivity(intent);

		} else if ("article_module".equals(type)) {
			JSONObject ur = json.optJSONObject("url");
			String module_id = ur.optString("module_id");
			Intent intent = new Intent(XDWholeSaleActivity.this,
					NewsListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("article_id", module_id);
			intent.putExtras(bundle);
			startActivity(intent);

		} else if ("article_detail".equals(type)) {
			JSONObject ur = json.optJSONObject("url");
			String module_id = ur.optString("module_id");
			String detail_id = ur.optString("detail_id");
			Intent intent = new Intent(XDWholeSaleActivity.this,
					NewsContentActivity.class);
			Bundle bundle = new Bundle();
			// The detail id is sent as news_id and the module id as article_id.
			bundle.putString("news_id", detail_id);
			bundle.putString("article_id", module_id);
			intent.putExtras(bundle);
			Log.e("==detail_id", detail_id);
			Log.e("==module_id", module_id);
			startActivity(intent);

		}
	}

	/**
	 * Requests one page of wholesale goods, with store_wholesale=1 and 16 items per page. Results
	 * are appended by pullJsonGoodsList, so callers reset goodsList and page first when they want
	 * a fresh list.
	 */
	private void getGoodsList(int currentPage) {

		int netWorkState = Utils.getNetState(XDWholeSaleActivity.this);
		// Unlike requestAdvertise, a missing network only shows a warning, and the request below
		// is still sent.
		if (netWorkState == Constants.NO_NETWORK) {
			Toast.makeText(XDWholeSaleActivity.this, "您的网络可能有问题， 无法连接网络",
					Toast.LENGTH_SHORT).show();
		}
		SuccinctProgress.showSuccinctProgress(XDWholeSaleActivity.this,
				"正在加载热门商品...", 2, true, true);
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN",
				AppUtils.getAccessToken(XDWholeSaleActivity.this));
		params.addQueryStringParameter("page", currentPage + "");
		params.addQueryStringParameter("pagesize", "16");
		params.addQueryStringParameter("store_wholesale", "1");
		// A keyword is sent only when the search box is non-empty, so scrolling after a search
		// keeps paging through the filtered results.
		if(!"".equals(edit_searchtext.getText().toString())&&edit_searchtext.getText().toString()!=null ){
			Log.e("-----走这里", "有keyWord");
			params.addQueryStringParameter("keyword", edit_searchtext.getText().toString());
		}
		HttpUtils http = new HttpUtils();
		http.configTimeout(50000);
		
		
		http.send(HttpRequest.HttpMethod.GET,
				"https://api.shop.example/api/goods/list", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String errorMessage) {
						SuccinctProgress.dismiss();
						// Undoes the increment from onScrollStateChanged, so the next scroll to
						// the bottom asks for the same page again. For example, page 3 fails, page
						// goes back to 2, and the next bottom scroll requests 3 again.
						if (page > 1) {
							page--;
						}
						toast("您的网络可能有问题， 无法连接网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						SuccinctProgress.dismiss();
						Log.e("--------商品列表", response.result);
						pullJsonGoodsList(response.result);

						
					}

				});
	}

	/**
	 * Appends each entry of data.lists to goodsList as a new Goods. If the code is not "00", the
	 * server's message is shown instead. A missing "code" or "message" throws before the adapter
	 * is notified.
	 */
	private void pullJsonGoodsList(String backData) {
		try {
			JSONObject data;
			JSONObject jsonObject = new JSONObject(backData);
			String state = jsonObject.getString("code");
			Log.e("-----state", state);
			String mess = jsonObject.getString("message");
			Log.e("-----mess", mess);
			if ("00".equals(AppUtils.interceptedStr(state))) {
				data = jsonObject.getJSONObject("data");
				JSONArray jsonArray = data.getJSONArray("lists");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					goods = new Goods();
					goods.setGoods_id(jsonObject1.optString("goods_id"));
					goods.setGoods_title(jsonObject1.optString("goods_title"));
					goods.setSingle_price(jsonObject1.optString("single_price"));
					goods.setMarket_price(jsonObject1.optString("market_price"));
					goods.setThumb(jsonObject1.optString("thumb"));

					goodsList.add(goods);
				}
				Log.e("----------goodsList", goodsList.size() + "");
			} else {
				Toast.makeText(XDWholeSaleActivity.this, mess,
						Toast.LENGTH_SHORT).show();
			}
			// Runs on both the success and error branches, so the grid is redrawn either way.
			goodsListAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles taps by view id. Back finishes the page, share screenshots the full display and then
	 * starts sharing, and the other ids map to a fixed category or vehicle label.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			finish();
			break;
		case R.id.share:
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int w = display.getWidth();
			int h = display.getHeight();
			// The screenshot is taken first so that doShare comes after it.
			AppUtils.ScreenShot(w, h, this);
			AppUtils.doShare(this);
			break;
		// The four shortcut areas open the category page; the eight vehicle labels below go to
		// goCarKind.
		case R.id.peijianquLinLay:
			goKind("配件");
			break;
		case R.id.yongpinLinLay:
			goKind("用品");
			break;
		case R.id.qiliaoLinLay:
			goKind("漆料");
			break;
		case R.id.gongjuLinLay:
			goKind("工具");
			break;
		case R.id.chengyongTv:
			goCarKind("乘用车");
			break;
		case R.id.kecheTv:
			goCarKind("客车");
			break;
		case R.id.kacheTv:
			goCarKind("卡车");
			break;
		case R.id.diandongTv:
			goCarKind("电动车");
			break;
		case R.id.zhuanyongTv:
			goCarKind("专用车");
			break;
		case R.id.fangcheTv:
			goCarKind("房车");
			break;
		case R.id.nongyongTv:
			goCarKind("农用车");
			break;
		case R.id.qitaTv:
			goCarKind("其他");
			break;
		}
	}

	/**
	 * 跳转到商品分类页面
	 * 
	 * @param tag 传给分类页面的标签
	 */
	private void goKind(String tag) {
		Intent intent = new Intent(XDWholeSaleActivity.this,
				MallGoodsClassificationActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("tag", tag);
		Log.e("test==tag", tag);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Sends the vehicle label under the same "tag" key as goKind, but sets it directly on the
	 * intent instead of through a separate Bundle.
	 */
	private void goCarKind(String tag) {
		Intent intent = new Intent(XDWholeSaleActivity.this,
				SelectCarActivity.class);
		intent.putExtra("tag", tag);
		startActivity(intent);
	}

	/**
	 * 避免toast不間断的显示
	 * 
	 * @param str 显示的内容
	 */
	public void toast(String str) {
		// A single Toast is reused, so calls made in quick succession replace its text instead of
		// queuing new toasts.
		if (mToast == null) {
			mToast = Toast.makeText(XDWholeSaleActivity.this, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(str);
		mToast.show();
	}

	/**
	 * firstVisibleItem plus visibleItemCount, that is, one past the index of the last visible
	 * item. It equals the item count only when the last item is on screen.
	 */
	private int lastVisibleItemIdx;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停止且已到列表底部时加载下一页
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleItemIdx == goodsListAdapter.getCount()) {

			getGoodsList(++page);

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Updated on every scroll callback, so onScrollStateChanged sees the position at the
		// moment scrolling stops.
		lastVisibleItemIdx = firstVisibleItem + visibleItemCount;
	}

}
