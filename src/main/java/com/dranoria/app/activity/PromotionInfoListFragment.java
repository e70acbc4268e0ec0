/*
 * Shows a list of items for one module in a ListView, fetched by a GET to a list endpoint. The
 * request carries the current city, category, filter ids, keyword and sort order as query
 * parameters. The search box, search icon and four filter dialogs each update those fields, clear
 * the shared list and call requestData, which hands the response to pullJSON to refill the list
 * shown by the adapter. Opening an item writes the page and first visible position into the
 * arguments Bundle passed to the detail fragment. When this fragment is created again with a page
 * above zero, requestDatat runs instead and pullJSONt restores that position.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.InfoListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.EnCategoryInfo;
import com.dranoria.app.entity.Info;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionInfoListFragment extends BackHandledFragment implements View.OnClickListener,AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private ListView mListView;
	private InfoListAdapter adapter;
	/**
	 * Set to page times 10 before a restoring request and back to 10 in pullJSONt; for page 3 it
	 * becomes 30.
	 */
	private int pageSize = 10;
	/**
	 * Starts at 1. It is advanced in onScrollStateChanged, reset to 1 when a filter is applied to
	 * a non-empty list, and saved as "page" when an item is opened.
	 */
	private int currentPage = 1;
	private LinearLayout timelayout;
	private SearchView searchView;
	private LinearLayout roundlayout, kindlayout;
	private View back;
	private Context mContext;
	private View searchiv;
	private EditText edit_searchtext;
	private List<Info> list;
	private ProgressDialog dialog;
	private String category_id;
	private String city_id;
	private String enCategoryName;
	private String enCategoryid;
	private FragmentManager frgm;
	private TextView title;
	private View selectItem;
	/**
	 * Checked against 1 in onScrollStateChanged to stop currentPage from advancing.
	 */
	private int isLast;
	/**
	 * Filter ids, each starting at "0" and replaced only by non-empty values from the selectItem
	 * dialog. cate_id reaches requests through category_id, while the other four are sent directly
	 * as query parameters.
	 */
	private String cate_id = "0";
	private String auto_id = "0";
	private String accessory_id = "0";
	private String thing_id = "0";
	private String equipment_id = "0";
	/**
	 * Index of the last visible row, updated in onScroll and compared in onScrollStateChanged.
	 */
	private int lastItem;
	private String area_id;
	private EditText searchtext;
	/**
	 * Sort value sent as the order parameter; replaced by the name chosen in TimeSelectFragment.
	 */
	private String order = "default";
	private ImageView search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity, kept for preference reads, toasts, the adapter and the progress
		// dialog.
		mContext = getActivity();
		frgm = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_service_info_list,
				container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View view) {
		edit_searchtext = (EditText) view.findViewById(R.id.edit_searchtext);
		searchiv = view.findViewById(R.id.search);
		back = view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		timelayout = (LinearLayout) view.findViewById(R.id.timelayout);
		timelayout.setOnClickListener(this);
		searchView = (SearchView) view.findViewById(R.id.searchtext);
		// city_id is sent as area_id on every request; a filter dialog can replace it later.
		city_id = AppUtils.getSharedPreferences(mContext, "sp_city", "city_id");
		// getArguments() must be non-null here because getString is called on it directly; catid
		// becomes the first cat_id value.
		category_id = getArguments().getString("catid");
		roundlayout = (LinearLayout) view.findViewById(R.id.roundlayout);
		kindlayout = (LinearLayout) view.findViewById(R.id.kindlayout);
		roundlayout.setOnClickListener(this);
		kindlayout.setOnClickListener(this);
		title = (TextView) view.findViewById(R.id.title);
		title.setText("优惠促销列表");
		selectItem = view.findViewById(R.id.selectItem);
		selectItem.setOnClickListener(this);
		mListView = (ListView) view.findViewById(R.id.infoList);
		adapter = new InfoListAdapter( mContext);
		mListView.setOnItemClickListener(this);
		list = new ArrayList<>();
		// The list is handed to the adapter once. Later code only mutates it and calls
		// notifyDataSetChanged.
		adapter.setDataList(list);
		mListView.setAdapter(adapter);

		area_id = AppUtils.getSharedPreferences(mContext, "sp_city", "city_id");
		currentPage = 1;


		// Search action with single-line text input, so the keyboard's search key reaches the
		// listener below as IME_ACTION_SEARCH.
		edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		edit_searchtext.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		edit_searchtext.setSingleLine(true);
		edit_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// The search action is consumed even when isFastClick blocks the request, and by
				// then the list is already cleared. Any other action returns false, so default
				// handling continues.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					list.clear();
					adapter.notifyDataSetChanged();
					if (!Utils.isFastClick()) {
						requestData(category_id, edit_searchtext
								.getText().toString());
					}
					return true;

				}
				return false;
			}
		});
		searchiv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				list.clear();
				adapter.notifyDataSetChanged();
				if (!Utils.isFastClick()) {
					requestData(category_id, edit_searchtext
							.getText().toString());
				}
			}
		});

		if (list != null && list.size() > 0) {
			list.clear();
			adapter.notifyDataSetChanged();
		}

		// Coming back from a detail page reloads the pages seen so far and restores the position
		if (getArguments() != null && getArguments().getInt("page") > 0) {
			int page = getArguments().getInt("page");
			pageSize = page * 10;
			// pageSize is raised before this call and set back to 10 once pullJSONt handles the
			// reply.
			requestDatat(category_id, "");
		} else {
			requestData(category_id, "");

		}
	}

	/**
	 * With no network, it shows a toast and sends nothing. Otherwise it sends a GET with the
	 * access token header and the current filter fields, and on success passes the body to
	 * pullJSON. cat_id is taken from the category_id field.
	 */
	private void requestData(String catid, String keyword) {

		int net = Utils.getNetState(mContext);
		if (net == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "您的网络可能有问题， 无法连接网络",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id", "113");
			params.addQueryStringParameter("area_id", city_id);
			params.addQueryStringParameter("cat_id", category_id);
			params.addQueryStringParameter("brand_name", "");
			params.addQueryStringParameter("auto_id", auto_id);
			params.addQueryStringParameter("accessory_id", accessory_id);
			params.addQueryStringParameter("thing_id", thing_id);
			params.addQueryStringParameter("equipment_id", equipment_id);
			params.addQueryStringParameter("keyword", keyword);
			params.addQueryStringParameter("order", order);
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shopapp.example/api/mod/list",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							pullJSON(response.result);

						}
					});
		}
	}

	/**
	 * Clears the list first, so each response replaces the rows rather than appending to them.
	 * Each row needs item_id, title and add_datetime, while thumb falls back to an empty string. A
	 * missing required key throws JSONException, which ends the loop but keeps the rows already
	 * added: with three items where the second lacks title, one row is shown. If the code is not
	 * "00" after interceptedStr, the server message is shown instead. notifyDataSetChanged runs in
	 * every case.
	 */
	public void pullJSON(String jsonStr) {
		list.clear();
		JSONObject oJson;
		try {
			oJson = new JSONObject(jsonStr);
			String state = oJson.getString("code");
			String message = oJson.getString("message");
			if ("00".equals(AppUtils.interceptedStr(state))) {
				JSONArray arrs = oJson.getJSONObject("data").getJSONArray(
						"lists");
				for (int i = 0; i < arrs.length(); i++) {
					JSONObject obj = arrs.getJSONObject(i);
					Info info = new Info();
					info.setInfoId(obj.getString("item_id"));
					info.setInfoTitle(obj.getString("title"));
					info.setInfoCreateTime(obj.getString("add_datetime"));
					if (obj.has("thumb")) {
						info.setInfoIconUrl(obj.optString("thumb"));
					} else {
						info.setInfoIconUrl("");
					}
					list.add(info);
				}

			} else {
				Toast toast = Toast.makeText(mContext, message,
						Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Same request as requestData, except that cat_id comes from the catid argument and the result
	 * goes to pullJSONt.
	 */
	private void requestDatat(String catid, String keyword) {
		int net = Utils.getNetState(mContext);
		if (net == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "您的网络可能有问题， 无法连接网络",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id", "113");
			params.addQueryStringParameter("area_id", city_id);
			params.addQueryStringParameter("cat_id", catid);
			params.addQueryStringParameter("brand_name", "");
			params.addQueryStringParameter("auto_id", auto_id);
			params.addQueryStringParameter("accessory_id", accessory_id);
			params.addQueryStringParameter("thing_id", thing_id);
			params.addQueryStringParameter("equipment_id", equipment_id);
			params.addQueryStringParameter("keyword", keyword);
			params.addQueryStringParameter("order", order);
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shopapp.example/api/mod/list",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							pullJSONt(response.result);

						}
					});
		}
	}

	public void pullJSONt(String jsonStr) {
		list.clear();
		JSONObject oJson;
		try {
			oJson = new JSONObject(jsonStr);
			String state = oJson.getString("code");
			String message = oJson.getString("message");
			if ("00".equals(AppUtils.interceptedStr(state))) {
				JSONArray arrs = oJson.getJSONObject("data").getJSONArray(
						"lists");
				for (int i = 0; i < arrs.length(); i++) {
					JSONObject obj = arrs.getJSONObject(i);
					Info info = new Info();
					info.setInfoId(obj.getString("item_id"));
					info.setInfoTitle(obj.getString("title"));
					info.setInfoCreateTime(obj.getString("add_datetime"));
					if (obj.has("thumb")) {
						info.setInfoIconUrl(obj.optString("thumb"));
					} else {
						info.setInfoIconUrl("");
					}
					list.add(info);
				}

			} else {
				Toast toast = Toast.makeText(mContext, message,
						Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Restores state from the arguments written by onItemClick. It scrolls to the saved first
		// visible position, sets currentPage to the saved page and sets pageSize back to 10. A
		// missing key reads as 0 from the Bundle.
		if (getArguments() != null) {
			mListView.setSelection(getArguments().getInt("pos"));
			currentPage = getArguments().getInt("page");
			pageSize = 10;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used directly as an index into list.
		Info info = list.get(position);
		PromotionInfoDetailsFragment infoDetailsFragment = new PromotionInfoDetailsFragment();

		// Reuses this fragment's own arguments Bundle when there is one, so the page and pos
		// written below also appear in this fragment's getArguments().
		Bundle data = getArguments();
		if (data == null) {
			data = new Bundle();
		}
		data.putString("itemid", info.getInfoId());
		data.putString("moduleid", "113");
		data.putInt("page", currentPage);
		data.putInt("pos", mListView.getFirstVisiblePosition());
		infoDetailsFragment.setArguments(data);
		// The detail fragment is added on top with a back-stack entry, so this fragment stays
		// beneath it.
		this.getFragmentManager().beginTransaction()
				.add(R.id.usercontent, infoDetailsFragment)
				.addToBackStack(null).commit();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When the row at getCount() - 1 is the last visible one and scrolling has stopped,
		// currentPage goes up by one unless isLast is 1. For example, with 10 rows and lastItem 9,
		// the page goes from 1 to 2. No request is sent here; the new value is what onItemClick
		// saves.
		if (lastItem == adapter.getCount() - 1
				&& scrollState == SCROLL_STATE_IDLE) {
			if (isLast != 1) {
				currentPage++;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With firstVisibleItem 5 and 4 visible rows, lastItem is 8.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	public void showHttpLoading() {
		// The spinner dialog is built on the first call and reused on later ones.
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			// Replaces the whole content area with NewHomeFragment rather than popping the back
			// stack.
			frgm.beginTransaction().replace(R.id.usercontent, new NewHomeFragment()).commit();
			break;
		case R.id.roundlayout:
			EnShowFilterFragment enCompanyCate = EnShowFilterFragment
					.getInstance(enCategoryid, enCategoryName,
							new EnShowFilterFragment.OnEnCategorySelector() {

								@Override
								public void selectALL(EnCategoryInfo info,String cityid) {
									Log.v("city01", cityid);
									if (info != null) {
										category_id = info.getCatid();
									}
									if(!cityid.equals("0")){
										city_id=cityid;
									}
									if (list != null && list.size() > 0) {
										list.clear();
										currentPage = 1;
									}
									requestData(category_id, "");

								}
							});
			// The dialog receives the current city_id along with the index and enshowlist keys.
			Bundle bundle=new Bundle();
			bundle.putString("index", "2");
			bundle.putString("enshowlist", "enshowlist");
			bundle.putString("city_id", city_id);
			
			enCompanyCate.setArguments(bundle);
			enCompanyCate.show(frgm.beginTransaction().addToBackStack(null),
					null);
			break;
		case R.id.kindlayout:
			SelectKindFragment selectKindFragment = SelectKindFragment
					.getInstance("选择分类",
							new SelectKindFragment.OnCitySelectDialogCallBack() {

								@Override
								public void onCitySelector(String catid,
														   String catname, String catid2,
														   String catname2, String catid3,
														   String catname3) {
									// Of the three levels returned, only catid is applied.
									category_id = catid;
									list.clear();
									adapter.notifyDataSetChanged();
									requestData(category_id, "");

								}
							});
			// The dialog shares this fragment's arguments Bundle.
			selectKindFragment.setArguments(getArguments());
			selectKindFragment.show(getFragmentManager(), null);
			break;
		case R.id.timelayout:
			TimeSelectFragment timeSelectFragment = TimeSelectFragment
					.getInstance("选择方式",
							new TimeSelectFragment.OnCitySelectDialogCallBack() {

								@Override
								public void onCitySelector(String name) {
									// The chosen name becomes the order parameter for this request
									// and all later ones.
									order = name;
									list.clear();
									adapter.notifyDataSetChanged();
									requestData(category_id, "");
								}
							});

			timeSelectFragment.show(getFragmentManager(), null);
			break;
		case R.id.selectItem:
			ShowModuleCategoryFragment fragment = ShowModuleCategoryFragment
					.getInstance("113",
							new ShowModuleCategoryFragment.OnCategorySelector() {
								@Override
								public void OnCategorySelector(
										Map<String, String> elist) {
									// Each filter is applied only when the dialog returns a
									// non-empty value, so earlier choices carry over. Category and
									// location end up in cate_id and area_id and are also copied
									// into category_id and city_id, which requestData sends.
									if (!TextUtils.isEmpty(elist.get("category"))) {
										cate_id = elist.get("category");
										category_id = cate_id;
									}
									if (!TextUtils.isEmpty(elist.get("auto"))) {
										auto_id = elist.get("auto");

									}
									if (!TextUtils.isEmpty(elist.get("location"))) {
										area_id = elist.get("location");
										city_id = area_id;

									}
									if (!TextUtils
											.isEmpty(elist.get("accessory"))) {
										accessory_id = elist.get("accessory");

									}
									if (!TextUtils.isEmpty(elist.get("thing"))) {
										thing_id = elist.get("thing");

									}
									if (!TextUtils
											.isEmpty(elist.get("equipment"))) {
										equipment_id = elist.get("equipment");

									}
									if (list != null && list.size() > 0) {
										list.clear();
										currentPage = 1;
										adapter.notifyDataSetChanged();
									}
									requestData(category_id, "");
								}
							});
			fragment.show(getFragmentManager(), "selectorlist");
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		// Returns true after putting NewHomeFragment in the content area, the same as the back
		// layout does.
		frgm.beginTransaction().replace(R.id.usercontent, new NewHomeFragment()).commit();
		return true;
	}
}
