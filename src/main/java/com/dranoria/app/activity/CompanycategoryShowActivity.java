/*
 * Displays one company's page: a header with the company's name and badges, two banner images and
 * a grid of categories, each opening that company's store filtered by the tapped category.
 * onCreate runs initViews, which reads the "userid" extra, wires the header clicks and starts the
 * company-info request. It then runs initGridViews, which binds the category list to the adapter
 * and fetches categories, and finally requestAdvertise. Each request is an asynchronous xUtils GET
 * carrying the X-ACCESS-TOKEN header, and its success callback passes the body to a parser. A
 * parser treats a response as successful only when AppUtils.interceptedStr of its "code" equals
 * "00".
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.GoodsCategoryListAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.Category;
import com.dranoria.app.entity.Goods;
import com.dranoria.app.utils.Utils;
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
 * 分类列表
 */

public class CompanycategoryShowActivity extends Activity implements
		AbsListView.OnScrollListener {
	private RelativeLayout backlayout,emptylayout;
	/**
	 * Read once from the launching intent and passed on to every screen opened here; requestData
	 * also sends it as the "userid" query parameter.
	 */
	private String userid;
	/**
	 * Created lazily by toast() and then reused, so repeated messages share one Toast object.
	 */
	private Toast mToast;
	// 网格
	private GridView gv_category;
	// 数据源
	private List<Goods> goodsList;
	/**
	 * The same list instance is handed to the adapter, so appending here and calling
	 * notifyDataSetChanged is what fills the grid; the item click handler indexes it by grid
	 * position.
	 */
	private List<Category> categoryList;
	// 与数据源绑定的适配器
	private GoodsCategoryListAdapter adapter;
	private int lastVisibleItemIdx;
	private String keyword = "", cat_id = "";
	private int page = 1;// 页码
	BitmapUtils bitmapUtils;
	private RelativeLayout search, kind_rel,goDetail_Relay;
	private EditText edit_searchtext;
	private ProgressDialog dialog;
	private int total, tag = 1;
	private RelativeLayout app_g1_Laylout, app_g2_Laylout;
	private ImageView iv_g_1, iv_g_2;
	private View lines;
	/**
	 * After pullListJson runs, these hold only the values of the last category parsed; each
	 * Category keeps its own values through its setters.
	 */
	private String cat_title,cat_id_ca,thumb,parent_id;
	private TextView company_name_tv,already_renzheng;
	private ImageView levelIv,renzhengIv,creditIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are found in initViews and initGridViews before any request can call back, because
		// every callback writes straight into those fields.
		super.onCreate(savedInstanceState);
		// Registers this screen with the shared AppManager; nothing here removes it again.
		AppManager.getAppManager().addActivity(this);
		// Must exist before requestAdvertise, whose parser uses it to load the banner images into
		// iv_g_1 and iv_g_2.
		bitmapUtils = new BitmapUtils(this);
		setContentView(R.layout.activity_company_category);
		initViews();
		initGridViews();
		requestAdvertise();
	}

	private void initViews() {
		Bundle bundle = this.getIntent().getExtras();
		// Requires extras: getExtras() returns null when the intent carries none, and calling
		// getString on it then throws NullPointerException.
		userid = bundle.getString("userid");
		backlayout = (RelativeLayout) super.findViewById(R.id.backlayout);
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edit_searchtext = (EditText) super.findViewById(R.id.edit_searchtext);
		search = (RelativeLayout) super.findViewById(R.id.search);

		kind_rel = (RelativeLayout) super.findViewById(R.id.kind_rel);
		kind_rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the classification screen with "0" for both cat_title and cat_id, the same
				// cat_id that the search paths below send.
				Intent intent = new Intent(CompanycategoryShowActivity.this,
						GoodsClassificationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userid", userid);
				bundle.putString("cat_title", "0");
				bundle.putString("cat_id", "0");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		company_name_tv = (TextView)super.findViewById(R.id.company_name_tv);
		levelIv = (ImageView)super.findViewById(R.id.levelIv);
		renzhengIv = (ImageView)super.findViewById(R.id.renzhengIv);
		already_renzheng = (TextView)super.findViewById(R.id.already_renzheng);
		creditIv = (ImageView)super.findViewById(R.id.creditIv);
		goDetail_Relay = (RelativeLayout)super.findViewById(R.id.goDetail_Relay);
		goDetail_Relay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the company's userid is forwarded; the detail screen receives nothing else
				// from here.
				Intent intent = new Intent(CompanycategoryShowActivity.this, CompanyDetailShowActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userid", userid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Starts before the banner views below are looked up; this works because pullJson only
		// writes to header views already assigned above, and its callback arrives later.
		requestData();

		iv_g_1 = (ImageView) findViewById(R.id.app_g1);
		iv_g_2 = (ImageView) findViewById(R.id.app_g2);
		app_g1_Laylout = (RelativeLayout) findViewById(R.id.app_g1_Laylout);
		app_g2_Laylout = (RelativeLayout) findViewById(R.id.app_g2_Laylout);
		lines = (View) findViewById(R.id.lines);
	}

	private void initGridViews() {
		emptylayout = (RelativeLayout) super
				.findViewById(R.id.emptylayout);
		gv_category = (GridView) super.findViewById(R.id.gv_category);
		goodsList = new ArrayList<Goods>();
		categoryList = new ArrayList<Category>();
		// Bound to categoryList before getCategoryList runs, so categories that arrive later
		// appear through notifyDataSetChanged.
		adapter = new GoodsCategoryListAdapter(
				CompanycategoryShowActivity.this,categoryList);
		gv_category.setAdapter(adapter);
		getCategoryList();
		gv_category.setOnScrollListener(this);
		gv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
				Intent intent = new Intent(CompanycategoryShowActivity.this,CompanyStoreShowActivity.class);
				Bundle bundle = new Bundle();
				// The extra key is "cat_title" but the id goes under "cat_id_ca", and the
				// receiving screen must read those exact keys. Both values come from optString in
				// pullListJson, so they are empty strings rather than null when the server omits
				// them.
				bundle.putString("cat_title", categoryList.get(position).getCat_title());
				Log.e("cat_title==",categoryList.get(position).getCat_title().toString());
				bundle.putString("cat_id_ca", categoryList.get(position).getCat_id());
				Log.e("cat_id_ca==",categoryList.get(position).getCat_id().toString());
				bundle.putString("userid", userid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// 编辑栏监听回车键触发软键盘搜索
		edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// A single-line plain-text field with the search IME action makes the keyboard's action
		// key report IME_ACTION_SEARCH to the listener below.
		edit_searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
		edit_searchtext.setSingleLine(true);
		edit_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
						// Returning true consumes only the search action; any other editor action
						// returns false and gets the default handling.
						boolean result = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							goodsList.clear();
							if (goodsList.size() <= 0) {
								// Navigation is skipped whenever Utils.isFastClick() returns true,
								// which guards against opening the search screen twice from one
								// quick burst of input.
								if (!Utils.isFastClick()) {
									// The soft keyboard is hidden before the next screen starts;
									// the window token comes from whichever view currently holds
									// focus.
									InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									im.hideSoftInputFromWindow(getCurrentFocus()
											.getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);

									Intent intent = new Intent(
											CompanycategoryShowActivity.this,
											SearchToCategoryListActivity.class);
									Bundle bundle = new Bundle();
									// The raw field text, possibly empty, is sent as "search"
									// together with userid and cat_id "0".
									bundle.putString("search", edit_searchtext
											.getText().toString());
									Log.e("==传递关键字", edit_searchtext
											.getText().toString());
									bundle.putString("userid", userid);
									bundle.putString("cat_id", "0");
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}
							result = true;
						}
						return result;
					}
				});

		// 搜索按钮触发软键盘搜索
		search.setOnClickListener(new View.OnClickListener() {
			// Does the same as the keyboard search action above, so the button and the Enter key
			// open the same search screen with the same extras.
			public void onClick(View v) {
				goodsList.clear();
				if (goodsList.size() <= 0) {
					if (!Utils.isFastClick()) {
						InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(getCurrentFocus()
										.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

						Intent intent = new Intent(
								CompanycategoryShowActivity.this,
								SearchToCategoryListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("search", edit_searchtext
								.getText().toString());
						Log.e("==传递关键字", edit_searchtext.getText()
								.toString());
						bundle.putString("userid", userid);
						bundle.putString("cat_id", "0");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
	}

	// 获取广告展示页数据
	private void requestAdvertise() {
		// When offline, a short toast is shown and no request is made, so the banner layouts stay
		// in their layout-defined state.
		if (Utils.getNetState(this) == Constants.NO_NETWORK) { // 检测是否有网络
			Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(CompanycategoryShowActivity.this));
			HttpUtils http = new HttpUtils();
			// The timeout value is in milliseconds, so requests wait up to 50 seconds; the other
			// requests in this class use the same value.
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/homepage", params,
					new RequestCallBack<String>() {
						// A duration of 0 is Toast.LENGTH_SHORT.
						public void onFailure(HttpException error, String msg) {
							// 加载失败
							Toast.makeText(CompanycategoryShowActivity.this,
									"您的网络可能有问题， 无法连接网络", 0).show();
						}

						public void onSuccess(ResponseInfo<String> response) {
							// 加载成功
							Log.e("test==re", response.result);
							pullAdvJSON(response.result);
							// The banner layouts and divider become visible on any successful HTTP
							// response, even when pullAdvJSON finds no "00" code or no thumbs, in
							// which case the images keep whatever the layout gave them.
							app_g1_Laylout.setVisibility(View.VISIBLE);
							app_g2_Laylout.setVisibility(View.VISIBLE);
							lines.setVisibility(View.VISIBLE);
						}
					});
		}
	}

	/**
	 * Reads data.app_p1 and data.app_p2 separately, so either banner can load without the other; a
	 * missing block or an empty "thumb" leaves that ImageView unchanged. BitmapUtils.display loads
	 * the image asynchronously into the view.
	 */
	private void pullAdvJSON(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.optString("code");
			String message = jsonObject.optString("message");
			// Only the code is checked here; message is read but not shown, unlike the other
			// parsers, so a failed banner response stays silent.
			if ("00".equals(AppUtils.interceptedStr(code))) {// json数据状态成功获取
				JSONObject object = jsonObject.optJSONObject("data"); // 获取data
																		// json
				JSONObject json = object.optJSONObject("app_p1");
				if (json != null) {
					if (!(json.optString("thumb") == null)
							&& !("".equals(json.optString("thumb")))) {
						bitmapUtils.display(iv_g_1, json.optString("thumb"));
					}
				}

				JSONObject json2 = object.optJSONObject("app_p2");
				if (json2 != null) {
					if (!(json2.optString("thumb") == null)
							&& !("".equals(json2.optString("thumb")))) {
						bitmapUtils.display(iv_g_2, json2.optString("thumb"));
					}
				}
			}
		} catch (JSONException e) {
			// A malformed body is only printed to the log and no banner is loaded.
			e.printStackTrace();
		}
	}

	private void gotoAdvise(JSONObject json) {
		String type = json.optString("type");
		Log.e("--类型", json.optString("type"));
		if ("url".equals(type)) {
			String url = json.optString("url");
			Intent intent = new Intent(CompanycategoryShowActivity.this,
					AdvertiseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if ("duobao".equals(type)) {
			Intent intent = new Intent(CompanycategoryShowActivity.this,
					LuckyIndianaActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("cat_id", "null");
			intent.putExtras(bundle);
			startActivity(intent);
		} else if ("duobao_cat".equals(type)) {
			String cat_id = json.optJSONObject("url").optString("cat_id");
			Intent intent = new Intent(CompanycategoryShowActivity.this,
					LuckyIndianaActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("cat_id", cat_id);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if ("duobao_detail".equals(type)) {
			String detail_id = json.optJSONObject("url").optString("detail_id");
			Log.e("duobao_detail", detail_id);
			Intent intent = new Intent(CompanycategoryShowActivity.this,
					LuckyGoodsDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("season_id", detail_id);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if ("shop_detail".equals(type)) {
			String detail_id = json.optJSONObject("url").optString("detail_id");
			Intent intent = new Intent(CompanycategoryShowActivity.this,
					GoodsDescirptionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("goods_id", detail_id);
			bundle.putString("channel", "1");
			intent.putExtras(bundle);
			startActivity(intent);
		} else if ("article_module".equals(type)) {
			String module_id = json.optJSONObject("url").optString("module_id");
			Intent intent = new Intent(CompanycategoryShowActivity.this,
					NewsListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("article_id", module_id);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if ("article_detail".equals(type)) {
			JSONObject jsonObject = json.optJSONObject("url");
			String module_id = jsonObject.optString("module_id");
			String detail_id = jsonObject.optString("detail_id");
			Intent intent = new Intent(CompanycategoryShowActivity.this,
					NewsContentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("news_id", detail_id);
			bundle.putString("article_id", module_id);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	// 大商品分类选择
	private void getCategoryList() {
		// Offline, a toast is shown and no request is made, so the grid stays empty for the life
		// of this screen because nothing else calls this method.
		if (Utils.getNetState(this) == Constants.NO_NETWORK) { // 检测是否有网络
			Toast.makeText(CompanycategoryShowActivity.this, "您的网络可能有问题， 无法连接网络",
					0).show();
		} else {
			// The progress indicator is shown before sending and dismissed in both callbacks, so
			// it cannot stay on screen after the request ends either way.
			SuccinctProgress.showSuccinctProgress(
					CompanycategoryShowActivity.this, "正在获取分类列表···",
					1, true, true);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(CompanycategoryShowActivity.this));
			// Asks the category endpoint for entries whose parent_id is "0".
			params.addQueryStringParameter("parent_id", "0");
			HttpUtils http = new HttpUtils();
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/goods/category",
					params, new RequestCallBack<String>() {
						public void onFailure(HttpException error, String msg) {
							// 加载失败
							SuccinctProgress.dismiss();
							toast("您的网络可能有问题， 无法连接网络");
						}

						public void onSuccess(ResponseInfo<String> response) {
							// 加载成功
							SuccinctProgress.dismiss();
							pullListJson(response.result);
						}
					});
		}
	}

	/**
	 * Appends one Category per element of the "data" array, in server order, which is also the
	 * grid order the click handler relies on. The list is not cleared first, so parsing twice
	 * would show each category twice; in this class it is called once per screen.
	 */
	private void pullListJson(String result) {
		// 加载成功
		// 将返回结果转换为json
		try {
			JSONObject json = new JSONObject(result);
			// getString throws JSONException when "code" or "message" is missing; the catch below
			// then leaves the grid untouched.
			String state = json.getString("code");
			String message = json.getString("message");
			if ("00".equals(AppUtils.interceptedStr(state))) {
				JSONArray jsonArray = json.getJSONArray("data");
				Log.e("-----jsonarray", jsonArray.toString());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject job = jsonArray.getJSONObject(i);
					Category category = new Category();
					// optString yields an empty string for an absent key, so a category with no
					// title still gets a cell in the grid.
					cat_title = job.optString("cat_title");
					category.setCat_title(cat_title);
					cat_id_ca = job.optString("cat_id");
					category.setCat_id(cat_id_ca);
					thumb = job.optString("thumb");
					category.setThumb(thumb);
					parent_id = job.optString("parent_id");
					category.setParent_id(parent_id);
					categoryList.add(category);
				}
				Log.e("--------list", "" + goodsList.size());
				// Called once after the loop rather than once per item, so the grid redraws a
				// single time.
				adapter.notifyDataSetChanged();
			} else {
				// Any code other than "00" shows the server's message instead, and the grid stays
				// as it was.
				toast(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 获取商品列表
	private void getGoodsList(int page, String keyword, String cat_id) {
		if (Utils.getNetState(this) == Constants.NO_NETWORK) { // 检测是否有网络
			Toast.makeText(CompanycategoryShowActivity.this, "您的网络可能有问题， 无法连接网络",
					0).show();
		} else {
			if (tag == 1) {
				SuccinctProgress.showSuccinctProgress(
						CompanycategoryShowActivity.this, "商品列表获取中...",
						2, true, true);
			}
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(CompanycategoryShowActivity.this));
			params.addQueryStringParameter("userid", userid);
			Log.d("test", "user" + userid);
			params.addQueryStringParameter("page", page + "");
			params.addQueryStringParameter("store_wholesale", "2");
			params.addQueryStringParameter("cat_id", cat_id + "");
			Log.e("------准备使用的cat_id", cat_id + "");
			params.addQueryStringParameter("keyword", keyword + "");
			Log.e("==keyword==", keyword);
			HttpUtils http = new HttpUtils();
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/goods/list", params,
					new RequestCallBack<String>() {
						public void onFailure(HttpException error, String msg) {
							// 加载失败
							SuccinctProgress.dismiss();
							toast("您的网络可能有问题， 无法连接网络");
						}

						public void onSuccess(ResponseInfo<String> response) {
							// 加载成功
							SuccinctProgress.dismiss();
							Log.e("-------goods_list", response.result);
							pullJsons(response.result);
						}
					});
		}
	}

	private void pullJsons(String result) {
		// 加载成功
		// 将返回结果转换为json
		try {
			JSONObject jsonObject = new JSONObject(result);
			String state = jsonObject.getString("code");
			Log.e("---------商品列表code", state);
			String mess = jsonObject.getString("message");
			Log.e("-----------商品列表message", mess);
			if ("00".equals(AppUtils.interceptedStr(state))) {
				JSONObject data = jsonObject.getJSONObject("data");
				total = data.optInt("total");
				JSONArray jsonArray = data.getJSONArray("lists");
				Log.e("-----jsonarray", jsonArray.toString());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject1 = jsonArray.getJSONObject(i);
					Goods goods = new Goods();
					goods.setGoods_id(jsonObject1.optString("goods_id"));
					goods.setGoods_title((jsonObject1.optString("goods_title")));
					goods.setSingle_price((jsonObject1.optString("single_price")));
					goods.setMarket_price((jsonObject1.optString("market_price")));
					goods.setThumb((jsonObject1.optString("thumb")));
					goodsList.add(goods);
				}
				Log.e("--------list", "" + goodsList.size());
				adapter.notifyDataSetChanged();
			} else {
				if (goodsList.size() == 0) {
					gv_category.setEmptyView(emptylayout);
				}
			}
			Log.e("--------list2", "" + goodsList.size());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other requests, this one sends without a network check; when offline, only the
	 * onFailure toast reports the problem.
	 */
	private void requestData() {
		// 准备自己的数据
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN",
				AppUtils.getAccessToken(CompanycategoryShowActivity.this));
		params.addQueryStringParameter("userid", userid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(50000);
		http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/company/info", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// 加载失败
						toast("您的网络可能有问题， 无法连接网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// 加载成功
						pullJson(response.result);
					}
				});
	}

	/**
	 * Fills the header from data.company and data.user. All four getString reads run before any
	 * view is touched, so a missing field throws JSONException and leaves the header exactly as
	 * the layout defined it rather than half updated.
	 */
	private void pullJson(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String state = json.getString("code");
			String message = json.getString("message");
			if ("00".equals(AppUtils.interceptedStr(state))) {// json数据状态成功获取
				JSONObject jsonObject = json.getJSONObject("data");
				JSONObject object = jsonObject.getJSONObject("company");
				JSONObject userjson = jsonObject.getJSONObject("user");
				String company = object.getString("company");
				// optString is used here, so a missing credit_status becomes an empty string; ""
				// is not "0", so the credit badge is shown in that case.
				String create_status = object.optString("credit_status");
				String validate = object.getString("is_validate");
				String group_title = userjson.getString("group_title");
				// Five known member titles map to three drawables: two to gaojinew, one to
				// zuanshinew and two to putongnew. Any other title leaves levelIv with the image
				// the layout gave it.
				if (group_title.equals("金钻会员")){
					levelIv.setImageResource(R.drawable.gaojinew);
				}else if(group_title.equals("钻石会员")){
					levelIv.setImageResource(R.drawable.zuanshinew);
				}else if(group_title.equals("企业会员")){
					levelIv.setImageResource(R.drawable.putongnew);
				}else if(group_title.equals("普通会员")){
					levelIv.setImageResource(R.drawable.putongnew);
				}else if(group_title.equals("高级会员")){
					levelIv.setImageResource(R.drawable.gaojinew);
				}
				if("0".equals(create_status)){
					creditIv.setVisibility(View.GONE);
				}else{
					creditIv.setVisibility(View.VISIBLE);
				}
				// Only the exact value "Y" shows the verified text and icon; any other value,
				// including lowercase "y", hides both views.
				if ("Y".equals(validate)){
					already_renzheng.setText("商家已认证");
					renzhengIv.setVisibility(View.VISIBLE);
				}else{
					already_renzheng.setVisibility(View.GONE);
					renzhengIv.setVisibility(View.GONE);
				}
				// The company name is set last, after the badges, and is shown whatever the member
				// title or verification state.
				company_name_tv.setText(company);
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only one Toast is ever built here; it starts with empty text, and every later call replaces
	 * that text before showing it again.
	 */
	public void toast(String str) {
		if (mToast == null) {
			mToast = Toast.makeText(CompanycategoryShowActivity.this, "",
					Toast.LENGTH_SHORT);
		}
		mToast.setText(str);
		mToast.show();
	}

	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(CompanycategoryShowActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("请求商品列表数据");
		}
		dialog.show();
	}

	// 滑动状态变化
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE //停止滚动
				&& (lastVisibleItemIdx == adapter.getCount()) /*再是最后一个视图*/) {
		}
	}

	// 滑动距离
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		lastVisibleItemIdx = goodsList.size();
	}
}
