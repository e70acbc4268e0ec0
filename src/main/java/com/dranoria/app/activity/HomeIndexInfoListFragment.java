/*
 * Shows a scrolling list of items for one module. The items are loaded by a GET request whose
 * query combines the module id from the arguments, a city id, a category id, several filter ids, a
 * keyword and a sort order. initViews reads the arguments and the stored city, wires the search
 * box, filter bars and list, then starts the first load. Each search or dialog choice updates the
 * shared filter fields, clears the list and calls requestData again, and pullJSON parses the
 * response back into the list. Tapping a row opens a details fragment and writes the page and
 * first visible row into this fragment's own arguments, so a later initViews takes the
 * requestDatat/pullJSONt path that restores that position. The back button and onBackPressed pick
 * the screen to return to from the "tag" argument.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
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

/**
 * Serves as its own click listener for the back and filter bars and its own item listener for
 * rows. It also carries the scroll callbacks that track the last visible row.
 */
public class HomeIndexInfoListFragment extends BackHandledFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private Context mContext;
	private View back;
	private FragmentManager frgm;
	private TextView title;
	private ListView mListView;
	private InfoListAdapter adapter;
	private List<Info> list;
	private ProgressDialog dialog;
	private LinearLayout roundlayout, kindlayout, timelayout;
	private View selectItem;
	/**
	 * city_id is the area sent with every request; it starts from the stored preference and either
	 * location dialog can replace it.
	 */
	private String enCategoryid, city_id;
	private String enCategoryName;
	private View searchiv;
	private EditText searchtext;
	private SearchView searchView;
	/**
	 * Becomes page*10 when initViews restores a page, and pullJSONt sets it back to 10.
	 */
	private int pageSize = 10;
	private int currentPage = 1;
	private int lastItem;
	/**
	 * Only read by onScrollStateChanged; while it equals 1, reaching the end of the list does not
	 * advance currentPage.
	 */
	private int isLast;
	private String category_id;
	/**
	 * cate_id through equipment_id start at "0"; the auto, accessory, thing and equipment ids go
	 * out unchanged until the selectItem dialog supplies a non-empty value.
	 */
	private String cate_id = "0";
	private String auto_id = "0";
	private String area_id;
	private String accessory_id = "0";
	private String thing_id = "0";
	private String equipment_id = "0";
	/**
	 * Sent as the "order" query parameter; the time dialog replaces it with the chosen string.
	 */
	private String order = "default";
	private EditText edit_searchtext;


	private ImageView search;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = this.getActivity();
		frgm = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_service_info_list, container, false);

		initViews(rootView);
		return rootView;
	}

	private void initViews(View view) {
		edit_searchtext = (EditText) view.findViewById(R.id.edit_searchtext);// 搜索文本
		searchiv = view.findViewById(R.id.search);
		// Arguments must be present and hold "moduleid": getArguments() is used without a null
		// check, and a null id would make the switch below throw.
		String moduleId = getArguments().getString("moduleid");
		
		searchView = (SearchView) view.findViewById(R.id.searchtext);
		timelayout = (LinearLayout) view.findViewById(R.id.timelayout);
		timelayout.setOnClickListener(this);
		// city_id and, further down, area_id are both read from the same "sp_city"/"city_id"
		// preference.
		city_id = AppUtils.getSharedPreferences(mContext, "sp_city", "city_id");
		category_id = getArguments().getString("catid");
		roundlayout = (LinearLayout) view.findViewById(R.id.roundlayout);
		kindlayout = (LinearLayout) view.findViewById(R.id.kindlayout);
		roundlayout.setOnClickListener(this);
		kindlayout.setOnClickListener(this);
		back = view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		// These three settings make the keyboard show a search key on a single line, so
		// onEditorAction receives IME_ACTION_SEARCH.
		edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		edit_searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
		edit_searchtext.setSingleLine(true);
		edit_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search action is consumed (true) even when the fast-click check blocks it;
				// any other action returns false and keeps its default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH ) {
					// The list is cleared only after the fast-click check, so a blocked repeat tap
					// leaves the rows as they are.
					if (!Utils.isFastClick()) {
						list.clear();
						adapter.notifyDataSetChanged();
						requestData(category_id, edit_searchtext.getText().toString());
					}

					return true;
				}
				return false;
			}
		});
		searchiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	
            // Same sequence as the keyboard search action: clear and request only when the
            // tap did not come too soon.
            if (!Utils.isFastClick()) {
                list.clear();
                adapter.notifyDataSetChanged();
                requestData(category_id, edit_searchtext.getText().toString());
            }
            }
        });

		View emptyView = view.findViewById(R.id.emptylayout);

		title = (TextView) view.findViewById(R.id.title);
		// Picks a title for the module ids listed; any other id leaves the title text from the
		// layout unchanged.
		switch (moduleId) {
		case "8":
			title.setText("采购信息列表");
			break;
		case "11":
			title.setText("合作信息列表");
			break;
		case "15":
			title.setText("汽车信息列表");
			break;
		case "13":
			title.setText("二手信息列表");
			break;
		case "16":
			title.setText("招商信息列表");
			break;
		case "116":
			title.setText("车企动态列表");
			break;
		case "115":
			title.setText("展会信息列表");
			break;
		case "112":
			title.setText("服务信息列表");
			break;
		case "113":
			title.setText("优惠促销信息列表");
			break;
		case "17":
			title.setText("二手车信息列表");
			break;
		case "139":
			title.setText("救援信息列表");
			break;
		case "140":
			title.setText("保养信息列表");
			break;
		case "141":
			title.setText("洗车信息列表");
			break;
		case "142":
			title.setText("年检代办信息列表");
			break;
		case "143":
			title.setText("违章代办信息列表");
			break;
		case "144":
			title.setText("车险信息列表");
			break;
		case "145":
			title.setText("拼车信息列表");
			break;
		case "146":
			title.setText("学车信息列表");

		default:
			break;
		}

		selectItem = view.findViewById(R.id.selectItem);

		selectItem.setOnClickListener(this);
		mListView = (ListView) view.findViewById(R.id.infoList);
		adapter = new InfoListAdapter(mContext);
		mListView.setOnItemClickListener(this);
		// This list is handed to the adapter below; every later clear or parse edits this same
		// object and then calls notifyDataSetChanged.
		list = new ArrayList<Info>();
		mListView.setEmptyView(emptyView);
		adapter.setDataList(list);
		mListView.setAdapter(adapter);
		area_id = AppUtils.getSharedPreferences(mContext, "sp_city", "city_id");
		// Every fresh view starts from page 1; only pullJSONt later overwrites this from the
		// arguments.
		currentPage = 1;
		if (list != null && list.size() > 0) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
		// A "page" argument above 0 is written by onItemClick before opening a details screen. For
		// example, page 3 sets pageSize to 30 and loads through requestDatat, which restores the
		// scroll position.
		if (getArguments() != null && getArguments().getInt("page") > 0) {

			int page = getArguments().getInt("page");

			pageSize = page * 10;

			requestDatat(category_id, "");
		} else {
			requestData(category_id, "");
		}
	}

	/**
	 * With no network, only a toast is shown and the list keeps whatever the caller left in it.
	 */
	private void requestData(String catid, String keyword) {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			// Every request carries the stored access token as a header, read fresh on each call.
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id", getArguments().getString("moduleid"));
			// Sends city_id, which the location choice made in the selectItem dialog also
			// updates along with area_id.
			params.addQueryStringParameter("area_id", city_id);
			params.addQueryStringParameter("cat_id", catid);
			Log.d("test", catid + "dd");
			params.addQueryStringParameter("brand_name", "");
			params.addQueryStringParameter("auto_id", auto_id);
			params.addQueryStringParameter("accessory_id", accessory_id);
			params.addQueryStringParameter("thing_id", thing_id);
			params.addQueryStringParameter("equipment_id", equipment_id);
			// The keyword is empty for filter and first loads; only the search box passes typed
			// text.
			params.addQueryStringParameter("keyword", keyword);
			params.addQueryStringParameter("order", order);
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.carinfo.example/api/mod/list", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							Log.d("yy", response.result);
							pullJSON(response.result);

						}

					});
		}
	}

	/**
	 * Replaces the list contents with rows from a response whose "code", after
	 * AppUtils.interceptedStr, must equal "00". The list is cleared first, so an error code or
	 * malformed JSON leaves it empty. The final notifyDataSetChanged then shows the empty view. A
	 * row missing item_id, title or add_datetime throws JSONException and stops the loop, and the
	 * rows added before it remain.
	 */
	public void pullJSON(String jsonStr) {
		list.clear();
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String state = oJson.getString("code");
			String message = oJson.getString("message");

			// Any other code shows the server's "message" text as a toast instead of rows.
			if ("00".equals(AppUtils.interceptedStr(state))) {

				JSONArray arrs = oJson.getJSONObject("data").getJSONArray("lists");
				for (int i = 0; i < arrs.length(); i++) {
					JSONObject obj = arrs.getJSONObject(i);
					Info info = new Info();
					info.setInfoId(obj.getString("item_id"));
					info.setInfoTitle(obj.getString("title"));
					info.setInfoCreateTime(obj.getString("add_datetime"));
					// A row without "thumb" gets an empty icon URL rather than none.
					if (obj.has("thumb")) {
						info.setInfoIconUrl(obj.optString("thumb"));
					} else {
						info.setInfoIconUrl("");
					}
					list.add(info);
				}
			} else {
				Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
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
	 * Builds the same request as requestData but sends the response to pullJSONt, which also
	 * restores the list position.
	 */
	private void requestDatat(String catid, String keyword) {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id", getArguments().getString("moduleid"));
			params.addQueryStringParameter("area_id", city_id);
			params.addQueryStringParameter("cat_id", catid);
			Log.d("test", catid + "ff");
			params.addQueryStringParameter("brand_name", "");
			params.addQueryStringParameter("auto_id", auto_id);
			params.addQueryStringParameter("accessory_id", accessory_id);
			params.addQueryStringParameter("thing_id", thing_id);
			params.addQueryStringParameter("equipment_id", equipment_id);
			params.addQueryStringParameter("keyword", keyword);
			params.addQueryStringParameter("order", order);
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.carinfo.example/api/mod/list", params,
					new RequestCallBack<String>() {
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

	/**
	 * Parses exactly like pullJSON, with the same clearing and error handling, and then restores
	 * the position saved by onItemClick.
	 */
	public void pullJSONt(String jsonStr) {
		list.clear();
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String state = oJson.getString("code");
			String message = oJson.getString("message");

			if ("00".equals(AppUtils.interceptedStr(state))) {

				JSONArray arrs = oJson.getJSONObject("data").getJSONArray("lists");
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
				Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Scrolls to the saved first visible row; for example, with pos 7 and page 2 the list
		// opens at row 7, currentPage becomes 2 and pageSize returns to 10.
		mListView.setSelection(getArguments().getInt("pos"));
		adapter.notifyDataSetChanged();

		currentPage = getArguments().getInt("page");
		pageSize = 10;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No header views are added to the list, so the position indexes list directly.
		Info info = list.get(position);

		EnEachDetailsFragment detailsFragment = new EnEachDetailsFragment();
		// data is this fragment's own arguments Bundle. The "page" and "pos" written below
		// therefore also reach the next initViews here, which then takes the restore branch.
		Bundle data = getArguments();
		if (data == null) {
			data = new Bundle();
		}
		data.putString("itemid", info.getInfoId());
		data.putString("moduleid", getArguments().getString("moduleid"));
		data.putInt("page", currentPage);
		data.putInt("pos", mListView.getFirstVisiblePosition());
		detailsFragment.setArguments(data);
		// add with addToBackStack keeps this fragment underneath the details fragment rather than
		// replacing it.
		getFragmentManager().beginTransaction().add(R.id.usercontent, detailsFragment).addToBackStack(null).commit();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Counts as reaching the end when the last visible row is the adapter's last row and
		// scrolling has stopped. For example, with 10 rows and lastItem 9, an idle state raises
		// currentPage by one unless isLast is 1.
		if (lastItem == adapter.getCount() - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (isLast != 1) {
				currentPage++;
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index of the last visible row; for example, firstVisibleItem 3 with 7 visible rows gives
		// 9.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * The dialog is created once on the first call and reused afterwards, so its style and message
	 * are set only once.
	 */
	public void showHttpLoading() {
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
			// The "tag" argument decides the target screen; each branch replaces the shared
			// container R.id.usercontent with a new fragment carrying the module id.
			if (("home").equals(getArguments().getString("tag"))) {
				HomePublishFragment publishFragment = new HomePublishFragment();
				Bundle data = new Bundle();
				data.putString("tag", "home");
				data.putString("moduleid", getArguments().getString("moduleid"));
				publishFragment.setArguments(data);
				frgm.beginTransaction().replace(R.id.usercontent, publishFragment).commit();
			} else if (("my").equals(getArguments().getString("tag"))) {
				MyOnlyModuleListFragment publishFragment = new MyOnlyModuleListFragment();
				Bundle data = new Bundle();
				data.putString("from", "home");
				data.putString("tag", "my");
				data.putString("moduleid", getArguments().getString("moduleid"));
				publishFragment.setArguments(data);
				frgm.beginTransaction().replace(R.id.usercontent, publishFragment).commit();
			} else if (("myinfo").equals(getArguments().getString("tag"))) {
				MyInfoModuleListFragment publishFragment = new MyInfoModuleListFragment();
				Bundle data = new Bundle();
				data.putString("tag", "myinfo");
				data.putString("moduleid", getArguments().getString("moduleid"));
				publishFragment.setArguments(data);
				frgm.beginTransaction().replace(R.id.usercontent, publishFragment).commit();
			} else if (("publish").equals(getArguments().getString("tag"))) {
				// For "publish" the next fragment receives this fragment's own arguments, with
				// "from" set to "publish" and "tag" rewritten to "home".
				MyOnlyModuleListFragment publishFragment = new MyOnlyModuleListFragment();
				Bundle data = getArguments();
				data.putString("from", "publish");
				data.putString("tag", "home");
				data.putString("moduleid", getArguments().getString("moduleid"));
				publishFragment.setArguments(data);
				frgm.beginTransaction().replace(R.id.usercontent, publishFragment).commit();
			} else {
				// An unknown or missing tag starts HomeMainActivity instead of swapping fragments.
				Intent intent = new Intent(getActivity(), HomeMainActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.roundlayout:
			// The dialog reports a category and a city id; a null category keeps the current
			// category_id.
			EnShowFilterFragment enCompanyCate = EnShowFilterFragment.getInstance(enCategoryid, enCategoryName,
					new EnShowFilterFragment.OnEnCategorySelector() {

						@Override
						public void selectALL(EnCategoryInfo cateinfo, String cityid) {
							Log.v("city01", cityid);
							if (cateinfo != null) {
								category_id = cateinfo.getCatid();
							}
							// A city id of "0" keeps the current city; for example, "0" leaves
							// city_id unchanged while "12" replaces it.
							if (!cityid.equals("0")) {
								city_id = cityid;
							}
							// currentPage goes back to 1 only when rows were showing; the request
							// below is sent either way.
							if (list != null && list.size() > 0) {
								list.clear();
								adapter.notifyDataSetChanged();
								currentPage = 1;
							}
							requestData(category_id, "");

						}
					});
			Bundle bundle = new Bundle();
			bundle.putString("index", "2");
			bundle.putString("enshowlist", "enshowlist");
			// The dialog is opened with the current city_id so it can start from the area already
			// in use.
			bundle.putString("city_id", city_id);
			enCompanyCate.setArguments(bundle);
			enCompanyCate.show(frgm.beginTransaction().addToBackStack(null), null);
			break;
		case R.id.kindlayout:
			// Of the six values this dialog returns, only catid is used.
			SelectKindFragment selectKindFragment = SelectKindFragment.getInstance("选择分类",
					new SelectKindFragment.OnCitySelectDialogCallBack() {

						@Override
						public void onCitySelector(String catid, String catname, String subid, String subname,
								String threeid, String threename) {
							category_id = catid;
							Log.d("test", category_id + "dd");
							// This path clears the list and reloads but leaves currentPage as it
							// was.
							list.clear();
							adapter.notifyDataSetChanged();
							requestData(category_id, "");
						}
					});
			// The kind dialog receives this fragment's own arguments Bundle, not a copy made here.
			selectKindFragment.setArguments(getArguments());
			selectKindFragment.show(getFragmentManager(), null);
			break;

		case R.id.timelayout:
			TimeSelectFragment timeSelectFragment = TimeSelectFragment.getInstance("选择方式",
					new TimeSelectFragment.OnCitySelectDialogCallBack() {
						@Override
						public void onCitySelector(String cityname) {
							// The string the dialog returns becomes the sort order sent in the
							// next request.
							order = cityname;
							list.clear();
							adapter.notifyDataSetChanged();

							requestData(category_id, "");
						}
					});
			timeSelectFragment.show(getFragmentManager(), null);
			break;
		case R.id.selectItem:
			String moduleId = getArguments().getString("moduleid");
			ShowModuleCategoryFragment fragment = ShowModuleCategoryFragment.getInstance(moduleId,
					new ShowModuleCategoryFragment.OnCategorySelector() {

						@Override
						public void OnCategorySelector(Map<String, String> elist) {
							// Each map key updates its filter only when its value is non-empty.
							// For example, {"category":"5","auto":""} sets both cate_id and
							// category_id to "5" and leaves auto_id as before.
							if (!TextUtils.isEmpty(elist.get("category"))) {
								cate_id = elist.get("category");
								category_id = cate_id;
							}
							if (!TextUtils.isEmpty(elist.get("auto"))) {
								auto_id = elist.get("auto");
							}
							// A location updates both area_id and city_id, and only city_id is
							// sent as area_id in the request.
							if (!TextUtils.isEmpty(elist.get("location"))) {
								area_id = elist.get("location");
								city_id = area_id;
							}
							if (!TextUtils.isEmpty(elist.get("accessory"))) {
								accessory_id = elist.get("accessory");
							}
							if (!TextUtils.isEmpty(elist.get("thing"))) {
								thing_id = elist.get("thing");
							}
							if (!TextUtils.isEmpty(elist.get("equipment"))) {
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
		}

	}

	@Override
	public boolean onBackPressed() {
		// Follows the same routing as the back button, except for "my". Here that case passes this
		// fragment's own arguments with "from" and "tag" both set to "home", instead of a new
		// Bundle tagged "my". Every path returns true.
		if (("home").equals(getArguments().getString("tag"))) {
			HomePublishFragment publishFragment = new HomePublishFragment();
			Bundle data = new Bundle();
			data.putString("tag", "home");
			data.putString("moduleid", getArguments().getString("moduleid"));
			publishFragment.setArguments(data);
			frgm.beginTransaction().replace(R.id.usercontent, publishFragment).commit();
		} else if (("my").equals(getArguments().getString("tag"))) {
			MyOnlyModuleListFragment publishFragment = new MyOnlyModuleListFragment();
			Bundle data = getArguments();
			data.putString("from", "home");
			data.putString("tag", "home");
			data.putString("moduleid", getArguments().getString("moduleid"));
			publishFragment.setArguments(data);
			frgm.beginTransaction().replace(R.id.usercontent, publishFragment).commit();
		} else if (("myinfo").equals(getArguments().getString("tag"))) {
			MyInfoModuleListFragment publishFragment = new MyInfoModuleListFragment();
			Bundle data = new Bundle();
			data.putString("tag", "myinfo");
			data.putString("moduleid", getArguments().getString("moduleid"));
			publishFragment.setArguments(data);
			frgm.beginTransaction().replace(R.id.usercontent, publishFragment).commit();
		} else if (("publish").equals(getArguments().getString("tag"))) {
			MyOnlyModuleListFragment publishFragment = new MyOnlyModuleListFragment();
			Bundle data = getArguments();
			data.putString("from", "publish");
			data.putString("tag", "home");
			data.putString("moduleid", getArguments().getString("moduleid"));
			publishFragment.setArguments(data);
			frgm.beginTransaction().replace(R.id.usercontent, publishFragment).commit();
		} else {
			Intent intent = new Intent(getActivity(), HomeMainActivity.class);
			startActivity(intent);
		}
		return true;
	}
}
