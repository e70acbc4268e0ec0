/*
 * Shows a paged list of shops fetched over HTTP and filtered by category, area and search keyword,
 * and opens a detail screen or filter dialogs from taps. onCreate reads the arguments type, tag
 * and an optional shop_cat into fields. onCreateView then wires the views, posts the stored city
 * to one endpoint and sends the first list request. Each list request goes through requstData, and
 * its asynchronous reply reaches pullGson, which appends rows to the list shared with the adapter.
 * Paging state lives in currentPage, pages and lastpage: a search or filter change clears the list
 * and restarts at page 1, and scrolling to the bottom asks for the next page.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.EnShowListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.EnCategoryInfo;
import com.dranoria.app.entity.EnShowListInfo;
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

/**
 * Acts as its own scroll, item-click and click listener, so all these handlers read and change the
 * same paging and filter fields.
 */
public class EnShowListFragment extends BackHandledFragment implements
		OnScrollListener, OnItemClickListener, OnClickListener {
	/**
	 * 列表
	 */
	private ListView showlist;
	/**
	 * 真实数据
	 */
	private List<EnShowListInfo.Data> list;
	/**
	 * Adapter
	 */
	private EnShowListAdapter adapter;

	/**
	 * Index of the last visible row, kept current by onScroll and compared with the adapter's last
	 * index in onScrollStateChanged to detect the bottom of the list.
	 */
	private int lastItem;
	/**
	 * 分中心选择
	 */
	private RelativeLayout select_other;
	private int y;
	private LinearLayout emptylayout;

	private int x;
	private RelativeLayout back;
	/** 每页条数 */
	private int pageSize = 10;
	/** 当前页码 */
	private int currentPage = 1;

	/**
	 * Set only in onCreate; toast checks it for null and defers its message until the fragment has
	 * a context.
	 */
	private Context mContext;
	private FragmentManager fmgr;
	/**
	 * 地图获取
	 */
	private ImageView map_exit;
	/** 获取通过分类跳转获取的分类分数据 */
	private String type = "";
	/** 获取通过分类跳转获取的分类分数据 */
	private String tag, pages;
	/** 判断加载状态 重新进入初始化 */
	private boolean lastpage = false;

	/** 区域id判断默认选择定位的城市 */
	private String city_id;
	/**
	 * Read from the same preference as city_id, but unlike city_id the filter callbacks never
	 * change it; only the roundlayout filter dialog receives it.
	 */
	private String city_ids;
	private String farfrom;

	/**
	 * One Toast is reused so quick successive messages replace each other's text;
	 * mPendingToastText holds a message raised while mContext is null, for onAttach to show.
	 */
	private Toast mToast;
	private String mPendingToastText;
	/**
	 * 加载进度框
	 */
	private ProgressDialog dialog;
	private LinearLayout roundlayout;
	/**
	 * 时间点击
	 */
	private LinearLayout timelayout;
	/**
	 * 搜索关键字
	 */
	private EditText edit_searchtext;
	/**
	 * 搜索ico
	 */
	private View searchiv;
	/**
	 * 蒙板
	 */
	private LinearLayout leader;
	private LinearLayout kindlayout;
	private ImageView select;

	// 记录的是原分类id
	private String enCategoryid = "";
	// 记录的是原名称
	private String enCategoryName = "";

	/**
	 * 当前分类id
	 */
	private String category_id = "";

	/**
	 * getArguments() is dereferenced directly, so this fragment must be created with an arguments
	 * Bundle carrying "type" and "tag".
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		fmgr = getFragmentManager();

		type = getArguments().getString("type");
		Log.e("--type类型", type);
		tag = getArguments().getString("tag");

		// Only for tag "2" does the category come from shop_cat; the literal text "null" is
		// treated the same as no category, and every other tag starts unfiltered.
		if ("2".equals(tag)) {// 扩展服务的点击跳转由category_id来控制

			String shop_cat = getArguments().getString("shop_cat");

			if (!"null".equals(shop_cat)) {

				category_id = shop_cat;

			} else {

				category_id = "";
			}

		} else {

			category_id = "";
		}

		Log.e("--tag类型", tag);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without attaching, since the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.car_company_show, container,
				false);

		initView(view);

		return view;
	}

	/**
	 * Order matters here: list and adapter are created before requstData runs, because its reply
	 * appends to list and notifies adapter.
	 */
	public void initView(View view) {
		timelayout = (LinearLayout) view.findViewById(R.id.timelayout);
		edit_searchtext = (EditText) view.findViewById(R.id.edit_searchtext);
		searchiv = (View) view.findViewById(R.id.search);
		emptylayout = (LinearLayout) view.findViewById(R.id.emptylayout);
		// city_id is the area_id sent with every list request and the value the filter callbacks
		// may replace.
		city_id = AppUtils
				.getSharedPreferences(mContext, "sp_city", "city_id");
		city_ids = AppUtils
				.getSharedPreferences(mContext, "sp_city", "city_id"); // 区域id
		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		leader = (LinearLayout) view.findViewById(R.id.leader);

		select_other = (RelativeLayout) view.findViewById(R.id.select_other);

		select_other.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});

		// The leader overlay is hidden for tag "1" and shown for every other tag.
		if ("1".equals(tag)) {
			leader.setVisibility(View.GONE);
		} else {
			leader.setVisibility(View.VISIBLE);
		}

		back.setOnClickListener(this);
		timelayout.setOnClickListener(this);
		showlist = (ListView) view.findViewById(R.id.en_show_list);
		map_exit = (ImageView) view.findViewById(R.id.map_exit);
		roundlayout = (LinearLayout) view.findViewById(R.id.roundlayout);
		kindlayout = (LinearLayout) view.findViewById(R.id.kindlayout);
		// The adapter keeps this exact list instance, so the code clears and appends in place and
		// calls notifyDataSetChanged; assigning a new list would detach it from the adapter.
		list = new ArrayList<EnShowListInfo.Data>();
		adapter = new EnShowListAdapter(mContext, list);

		showlist.setAdapter(adapter);
		showlist.setOnScrollListener(this);

		showlist.setOnItemClickListener(this);
		roundlayout.setOnClickListener(this);
		kindlayout.setOnClickListener(this);
		map_exit.setOnClickListener(this);

		// Sends the stored city to the server and shows a progress popup while waiting.
		String citys = AppUtils.getSharedPreferences(mContext, "sp_city",
				"city_id");
		setCity(citys);

		/** 搜索键盘设置 */
		edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		edit_searchtext.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		edit_searchtext.setSingleLine(true);

		// Returns true only for the search action, so other editor actions fall through to their
		// default handling.
		edit_searchtext.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean flag = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// The list is emptied first, so the size check below always passes and
							// the request depends only on Utils.isFastClick.
							list.clear();
							adapter.notifyDataSetChanged();
                            if(list.size()<=0){
                                if (Utils.isFastClick()) {
                                }else{
                                    // Resetting to page 1 also makes requstData clear lastpage, so
                                    // a new search can page again after an earlier search ran out
                                    // of pages.
                                    currentPage = 1;
                                    requstData(category_id, edit_searchtext.getText()
                                            .toString());
                                }
                            }
							flag = true;
						}

						return flag;
					}
				});

		// First load with no keyword; when category_id is empty, both branches send the same empty
		// cat_id.
		if (!"".equals(category_id)) {
			requstData(category_id, "");

		} else {

			requstData("", "");
		}

		// The search icon repeats the keyboard search action: it clears the list, restarts at page
		// 1 and sends the typed keyword.
		searchiv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				list.clear();
				adapter.notifyDataSetChanged();
                if(list.size()<=0){
                    if (Utils.isFastClick()) {
                    }else{
                        currentPage = 1;
                        requstData(category_id,
                                edit_searchtext.getText().toString());
                    }
                }
			}
		});

	}

	/**
	 * Progress popup text; setCity replaces it according to tag.
	 */
	String messages = "商城店列表获取中...";

	/**
	 * Posts city_id with the access token header; both callbacks dismiss the progress popup that
	 * is shown before the request, and only a success reply is parsed.
	 */
	private void setCity(final String city_id) {

        Utils.getNetState(mContext);

        if ("1".equals(tag)) {
			messages = "商城店列表获取中...";
		} else {
			messages = "服务店列表获取中...";
		}
		SuccinctProgress.showSuccinctProgress(getActivity(), messages,
				2, true, true);

		RequestParams loginParams = new RequestParams();
		loginParams.addHeader("X-ACCESS-TOKEN",
				AppUtils.getAccessToken(mContext));
		loginParams.addBodyParameter("city_id", city_id);
		HttpUtils loginHttp = new HttpUtils();
		// The timeout is 50000 ms, and the cache expiry of zero keeps this POST from being
		// answered from the HttpUtils cache.
		loginHttp.configTimeout(50000);
		loginHttp.configDefaultHttpCacheExpiry(0);
		loginHttp.send(HttpRequest.HttpMethod.POST,
				"https://api.shop-directory.example/api/city", loginParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						SuccinctProgress.dismiss();

                        Toast.makeText(mContext, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						SuccinctProgress.dismiss();// 隐藏提示框
						pullJson1(response.result);
					}

				});
	}

	/**
	 * 加载动画显示
	 */
	public void showHttpLoading() {
		// The dialog is created once on first use and reused by later calls.
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dialog.show();
	}

	/**
	 * Only the code "0000400" produces a confirmation toast; any other code stays silent, and
	 * malformed JSON only prints a stack trace.
	 */
	private void pullJson1(String result) {
		JSONObject job;
		// optString 没有值不报错·,返回值为空
		try {
			job = new JSONObject(result);
			String code = job.optString("code");
			job.optString("message");

			if ("0000400".equals(code)) {
				Toast.makeText(mContext, "分站设置成功", Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 数据请求
	 */
	private void requstData(String categoryid, String keyword) {
		// Sends one GET page request with the token header plus longitude and latitude from the
		// sp_location preferences. Its reply is handled asynchronously by pullGson, which appends
		// rather than replaces, so callers clear list and set currentPage before a fresh query.
		RequestParams enParams = new RequestParams();

		enParams.addHeader("X-ACCESS-TOKEN",
				AppUtils.getAccessToken(mContext));

		// 经度
		enParams.addQueryStringParameter("longitude",
				AppUtils.getSharedPreferences(mContext, "sp_location",
						"longitude"));
		// 纬度
		enParams.addQueryStringParameter("latitude",
				AppUtils.getSharedPreferences(mContext, "sp_location",
						"latitude"));
		Log.e("---weidu", AppUtils.getSharedPreferences(mContext,
				"sp_location", "latitude"));
		Log.e("---jingdu", AppUtils.getSharedPreferences(mContext,
				"sp_location", "longitude"));
		// 分类
		enParams.addQueryStringParameter("cat_id", categoryid);
		if (!"".equals(categoryid)) {
			Log.e("test", categoryid);
		} else {
			Log.e("test", " ");
		}
		// 当前网页的条数
		enParams.addQueryStringParameter("pagesize", String.valueOf(pageSize));
		// 区域ID
		enParams.addQueryStringParameter("area_id", city_id);
		Log.e("---city_id", city_id);
		// 搜索字段
		enParams.addQueryStringParameter("keyword", keyword);
		// The page number comes from currentPage; for example, two bottom scrolls after a fresh
		// search send page=3.
		enParams.addQueryStringParameter("page", "" + currentPage);
		// Only a first-page request clears lastpage, so the end-of-data flag persists across later
		// pages of the same query.
		if (currentPage == 1) {
			lastpage = false;
		}

		// The type parameter is added only when the "type" argument is "shop"; any other value
		// sends none.
		if ("shop".equals(type)) {
			enParams.addQueryStringParameter("type", "shop");
		}

		HttpUtils enHttpUtils = new HttpUtils();
		enHttpUtils.configTimeout(50000);
		enHttpUtils.send(HttpRequest.HttpMethod.GET,
				"https://api.shop-directory.example/api/company", enParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {

						// A failed request only shows a toast; list, lastpage and currentPage keep
						// their values.
						toast("服务器加载失败!");// 服务器加载失败
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						Log.d("test", response.result);
						pullGson(response.result);

					}

				});
	}

	/**
	 * 解析json
	 */
	private void pullGson(String response) {
		Log.v("test", response);

		// code and message are read with getString, so a reply missing either throws and skips
		// straight to the adapter refresh.
		try {
			JSONObject oJson = new JSONObject(response);
			String state = oJson.getString("code");
			String message = oJson.getString("message");

			// "0030006" is the only code treated as a page of rows; rows are appended in the order
			// the server sends them.
			if ("0030006".equals(state)) {
				JSONObject object = oJson.getJSONObject("data");

				// pages is kept as a string and parsed only when the user scrolls to the bottom. A
				// missing field gives "" from optString, and then no further page is requested.
				pages = object.optString("pages");
				JSONArray array = object.getJSONArray("lists");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					EnShowListInfo.Data data = new EnShowListInfo.Data();
					// Each field read with getString must be present; the first missing one throws
					// and ends the loop, while rows appended before it stay in the list.
					// group_title and far_from_km use optString and give "" when absent.
					data.setCompany(obj.getString("company")); // 公司名称
					data.setAddress(obj.getString("address")); // 公司地址
					data.setMobile(obj.getString("mobile")); // 手机号码
					data.setGroupname(obj.optString("group_title")); // 分组名
					data.setFar_from_km(obj.optString("far_from_km")); // 距离
					data.setLogo(obj.getString("logo")); // 图片
					data.setTelephone(obj.getString("telephone")); // 电话
					data.setValidated(obj.getString("is_validated")); // 是否验证
					data.setGroupid(obj.getString("group_id")); // 分组id
					data.setUserid(obj.getString("userid")); // 用户id
					list.add(data);

				}
			} else {
				// lastpage stays set until a new first-page request. After any non-success reply,
				// scrolling only shows the "loaded" toast.
				lastpage = true;

				// An empty result shows the empty layout in place of the list; otherwise the
				// server's message is shown as a toast.
				if (list.size() == 0) {
					showlist.setEmptyView(emptylayout);
				} else {
					toast(message); // 过滤提示列表数据加载完毕
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs after the catch as well, so rows parsed before an exception are still displayed.
		adapter.notifyDataSetChanged();

	}

	/**
	 * Parses the reply the same way as pullGson, but always toasts on a non-success code.
	 * Afterwards it sets currentPage to the "page" argument (0 when the key is absent, per
	 * Bundle.getInt) and resets pageSize to 10.
	 */
	private void pullGsont(String response) {
		try {
			JSONObject oJson = new JSONObject(response);
			String state = oJson.getString("code");
			String message = oJson.getString("message");

			if ("0030006".equals(state)) {
				JSONObject object = oJson.getJSONObject("data");

				pages = object.optString("pages");
				JSONArray array = object.getJSONArray("lists");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					EnShowListInfo.Data data = new EnShowListInfo.Data();
					data.setCompany(obj.getString("company")); // 公司名称
					Log.d("test", obj.optString("company"));
					data.setAddress(obj.getString("address")); // 公司地址
					data.setMobile(obj.getString("mobile")); // 手机号码
					data.setGroupname(obj.optString("group_title")); // 分组名
					data.setFar_from_km(obj.optString("far_from_km")); // 距离
					data.setLogo(obj.getString("logo")); // 图片
					data.setTelephone(obj.getString("telephone")); // 电话
					data.setValidated(obj.getString("is_validated")); // 是否验证
					data.setGroupid(obj.getString("group_id")); // 分组id
					data.setUserid(obj.getString("userid")); // 用户id
					list.add(data);
				}
			} else {
				lastpage = true;
				toast(message); // 过滤提示列表数据加载完毕
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		currentPage = getArguments().getInt("page");
		pageSize = 10;

		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示土司
	 *
	 * @param str
	 *            将要显示的字符串
	 */
	public void toast(String str) {
		// When a context exists, the shared Toast gets the new text and is shown; otherwise the
		// text waits for onAttach.
		if (mContext != null) {
			if (mToast == null) {
				mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(str);
			mToast.show();
		} else {
			mPendingToastText = str;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// A deferred message is shown once with the long duration and then cleared, so it does not
		// show again on a later attach.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG)
					.show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}

	/** 滚动监听 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当最后一条数据显示并且滚轮停止时出发加载
		if (lastItem == (adapter.getCount() - 1)
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// Worked example: with pages "3", idle scrolls at the bottom move currentPage from 1
			// to 2 and then to 3. At 3 the test 3 < 3 fails, so nothing is requested. pages must
			// hold numeric text, or Integer.valueOf throws.
			if (lastpage) {
				toast("数据已经加载完毕！");// 过滤提示 数据不足提示
			} else if (!TextUtils.isEmpty(pages) && currentPage < Integer.valueOf(pages)) {
				currentPage++;
				// The keyword is read from the field as it stands now, so text typed after the
				// last search also applies to the next page.
				if (edit_searchtext.getText().toString() == null
						|| "".equals(edit_searchtext.getText().toString())) {
					requstData(category_id, ""); // 分页请求数据
				} else {
					requstData(category_id, edit_searchtext.getText()
							.toString());
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: firstVisibleItem 5 with 6 rows visible gives 10, which matches the last index
		// when the adapter holds 11 rows.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// No header view is added to this ListView, so position indexes list directly; a null
		// userid shows a toast instead of opening the detail screen.
		if ("1".equals(tag)) {
			Intent intent = new Intent(getActivity(),
					CompanycategoryShowActivity.class);
			Bundle budle = new Bundle();
			budle.putString("userid", list.get(position).getUserid());
			if (list.get(position).getUserid() == null) {
				toast("车企店信息不完整，不可查看！");
			} else {
				intent.putExtras(budle);
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent(getActivity(),
					CompanycategoryShowActivity.class);
			Bundle budle = new Bundle();
			budle.putString("userid", list.get(position).getUserid());
			if (list.get(position).getUserid() == null) {
				toast("车企店信息不完整，不可查看！");
			} else {
				intent.putExtras(budle);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			// Back starts HomeMainActivity as a new activity; this fragment's own activity is not
			// finished here.
			Intent intents = new Intent(getActivity(), HomeMainActivity.class);
			startActivity(intents);
			break;

		case R.id.map_exit:

			// Hands the current page size, category and area to the map screen as string extras.
			Intent intent = new Intent(getActivity(),
					RoundCompanyActivity.class);
			intent.putExtra("pagesize", String.valueOf(pageSize));
			intent.putExtra("catid", category_id);
			intent.putExtra("area_id", city_id);
			startActivity(intent);

			break;
		case R.id.roundlayout:

			// Filter dialog opened with index "2" and both city ids. Its callback replaces
			// category_id only when info is non-null, then clears the list, returns to page 1 and
			// requests again without a keyword.
			EnShowFilterFragment enCompanyCate = EnShowFilterFragment
					.getInstance(enCategoryid, enCategoryName,
							new EnShowFilterFragment.OnEnCategorySelector() {

								@Override
								public void selectALL(EnCategoryInfo info,
										String cityid) {
									Log.v("city01", cityid);
									if (info != null) {
										// 获取名称于id

										category_id = info.getCatid();
									}

									// A cityid of "0" keeps the current area; any other value
									// becomes the area for later requests.
									if (cityid.equals("0")) {

									} else {
										city_id = cityid;
									}

									list.clear();
									adapter.notifyDataSetChanged();
									currentPage = 1;

									requstData(category_id, "");

								}
							});
			Bundle b = new Bundle();
			b.putString("index", "2");
			b.putString("enshowlist", "enshowlist");
			b.putString("city_id", city_id);
			b.putString("city_ids", city_ids);
			enCompanyCate.setArguments(b);
			enCompanyCate.show(fmgr.beginTransaction().addToBackStack(null),
					null);
			break;
		case R.id.kindlayout:

			// Same filter dialog opened with index "1" and without city_ids; the callback handles
			// category and area the same way.
			EnShowFilterFragment enCompanyCate1 = EnShowFilterFragment
					.getInstance(enCategoryid, enCategoryName,
							new EnShowFilterFragment.OnEnCategorySelector() {

								@Override
								public void selectALL(EnCategoryInfo info,
										String cityid) {
									Log.d("city", cityid);
									if (info != null) {
										// 获取名称于id

										category_id = info.getCatid();
									}

									if (cityid.equals("0")) {

									} else {
										city_id = cityid;
									}

									// currentPage is reset only when the list already had rows; if
									// it was empty, the next request uses whatever page
									// currentPage holds.
									if (list != null && list.size() > 0) {
										list.clear();
										currentPage = 1;

									}

									list.clear();
									adapter.notifyDataSetChanged();
									requstData(category_id, "");
								}
							});

			Bundle bundle = new Bundle();
			bundle.putString("enshowlist", "enshowlist");
			bundle.putString("index", "1");
			bundle.putString("city_id", city_id);
			enCompanyCate1.setArguments(bundle);
			enCompanyCate1.show(
					fmgr.beginTransaction().addToBackStack(null), null);
			break;
			case R.id.timelayout:
				// The callback does nothing with the chosen id, so picking a value in this dialog
				// does not change the list.
				TimeSelectFragment timeSelectFragment=TimeSelectFragment.getInstance("选择分类", new TimeSelectFragment.OnCitySelectDialogCallBack() {
					@Override
					public void onCitySelector(String id) {

					}
				});
				timeSelectFragment.show(fmgr.beginTransaction().addToBackStack(null),
						null);
				break;
		default:
			break;
		}
	}

	/**
	 * Every back press starts HomeMainActivity and returns false to BackHandledFragment.
	 */
	@Override
	public boolean onBackPressed() {
		Intent intents = new Intent(getActivity(), HomeMainActivity.class);
		startActivity(intents);
		return false;
	}
}
