/*
 * Shows a list of service items fetched from a remote endpoint, filtered by city, category,
 * keyword and sort order, and opens a detail screen when a row is tapped. initView wires the views
 * and starts the first load. getServiceInfo sends the GET request, and pullJson replaces the
 * contents of the shared list and refreshes the adapter. The filter dialogs update city_id,
 * category_id or order, clear the list and reload. The adapter holds the same list instance, so
 * every clear or add is followed by notifyDataSetChanged.
 */
package com.dranoria.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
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
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.InfoListAdapter;
import com.dranoria.app.commons.AppUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own item-click, click and scroll listener. Its view fields are set in
 * initView, so the handlers below assume onCreateView has run.
 */
public class EnServiceListFragment extends BackHandledFragment implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
	private LinearLayout timelayout, roundlayout, kindlayout;
	private ListView listview;
	private RelativeLayout back;
	private List<Info> list;
	private InfoListAdapter adapter;
	private int pageSize = 10;
	/**
	 * Starts at 1, resets to 1 when the area filter changes, and advances in onScrollStateChanged.
	 */
	private int currentPage = 1;
	private View searchiv;
	private Toast mToast;
	private Context mContext;
	/**
	 * city_id starts from preferences, category_id from the "catid" argument, and enCategoryid is
	 * handed to the area filter dialog.
	 */
	private String city_id, category_id,enCategoryid;
	private SearchView searchView;
	/**
	 * Sent as the "order" query parameter and replaced by the name picked in TimeSelectFragment.
	 */
	private String order = "default";
    private int isLast;
    /**
     * Index of the last visible row, computed in onScroll and compared in onScrollStateChanged.
     */
    private int lastItem;
	private EditText edit_searchtext;

	private FragmentManager fmgr;
	private String userid,enCategoryName;
	private EditText searchtext;
	private ImageView search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured here so getServiceInfo and toast have a context.
		mContext = getActivity();
		fmgr = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_service_list, container, false);
		initView(view);
		return view;
	}

	private void initView(View v) {
		edit_searchtext=(EditText) v.findViewById(R.id.edit_searchtext);
		searchiv=v.findViewById(R.id.search);
		// initView needs non-null arguments, since it reads both "userid" and "catid" from them.
		userid=getArguments().getString("userid");
		back=(RelativeLayout)v.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		// Created before setDataList so the fragment and the adapter share one list.
		list = new ArrayList<Info>();
		timelayout = (LinearLayout)v.findViewById(R.id.timelayout);
		timelayout.setOnClickListener(this);
		searchView = (SearchView)v.findViewById(R.id.searchtext);
		city_id = AppUtils.getSharedPreferences(mContext, "sp_city", "city_id");
		category_id = getArguments().getString("catid");
		roundlayout = (LinearLayout) v.findViewById(R.id.roundlayout);
		kindlayout = (LinearLayout) v.findViewById(R.id.kindlayout);
		roundlayout.setOnClickListener(this);
		kindlayout.setOnClickListener(this);
		listview = (ListView) v.findViewById(R.id.serviceOrpromotionList);
		listview.setOnItemClickListener(EnServiceListFragment.this);
		adapter = new InfoListAdapter(mContext);
		adapter.setDataList(list);
		listview.setAdapter(adapter);
		// The first load sends an empty keyword, so it returns the unfiltered category results.
		getServiceInfo(category_id, "");
		// Single-line text with a search IME action, so the keyboard's search key reaches
		// onEditorAction as IME_ACTION_SEARCH.
		edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		edit_searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
		edit_searchtext.setSingleLine(true);
		edit_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					list.clear();
					adapter.notifyDataSetChanged();
					// The list is cleared before the throttle check. A suppressed fast repeat
					// still empties the list, and the screen shows no rows until the next
					// response.
					if (!Utils.isFastClick()) {
						getServiceInfo(category_id, edit_searchtext.getText().toString());
					}
					// Consumes the search action, while other actions return false and get default
					// handling.
					return true;
				}
				return false;
			}
		});
		searchiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same path as the keyboard search: clear, throttle, then reload with the typed
				// keyword.
				list.clear();
				adapter.notifyDataSetChanged();
				if (!Utils.isFastClick()) {
					getServiceInfo(category_id, edit_searchtext.getText().toString());
				}
			}
		});
	}

	/**
	 * The request runs asynchronously and does not clear the list itself; pullJson does that when
	 * a response arrives. module_id "112" matches the "moduleid" that onItemClick passes on.
	 */
	public void getServiceInfo(String catid, String keyword) {
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
		params.addQueryStringParameter("module_id", "112");
		params.addQueryStringParameter("area_id", city_id);
		params.addQueryStringParameter("cat_id", catid);
		params.addQueryStringParameter("brand_name", "");
		params.addQueryStringParameter("keyword", keyword);
		// "type" goes in as a body parameter while the others are query strings.
		params.addBodyParameter("type", "list");
		params.addQueryStringParameter("order", order);
		HttpUtils loginHttp = new HttpUtils();
		// Timeout of 50000 milliseconds.
		loginHttp.configTimeout(50000);
		loginHttp.send(HttpRequest.HttpMethod.GET, "https://api.service.example/api/mod/list",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String arg1) {
						// A failure only shows a toast, so the list keeps whatever the caller left
						// in it.
						toast("您的网络可能有问题， 无法连接网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						pullJson(arg0.result);
					}

				});

	}

	/**
	 * Clears first, so each response replaces the rows. On a JSONException the rows parsed before
	 * the error stay, and notifyDataSetChanged still runs. For example, if the third item lacks
	 * "title", the first two items remain shown.
	 */
	private void pullJson(String result) {
		list.clear();
		try {
			JSONObject oJson = new JSONObject(result);
			String state = oJson.getString("code");
			String message = oJson.getString("message");

			// Only a code that reads "00" after interceptedStr counts as success; any other code
			// shows the server message and leaves the list empty.
			if ("00".equals(AppUtils.interceptedStr(state))) {
				JSONArray arrs = oJson.getJSONObject("data").getJSONArray("lists");
				for (int i = 0; i < arrs.length(); i++) {
					JSONObject obj = arrs.getJSONObject(i);
					Info info = new Info();
					info.setInfoId(obj.getString("item_id"));
					info.setInfoTitle(obj.getString("title"));
					info.setInfoCreateTime(obj.getString("add_datetime"));
					// A missing "thumb" is stored as an empty icon URL.
					if (obj.has("thumb")) {
						info.setInfoIconUrl(obj.optString("thumb"));
					} else {
						info.setInfoIconUrl("");
					}
					list.add(info);
				}
			} else {
				toast(message);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the shared list directly, matching the adapter's rows.
		Info info = list.get(position);
		EnSerDetailsFragment infoDetailsFragment = new EnSerDetailsFragment();
		// Reuses this fragment's own arguments Bundle, so "itemid" and "moduleid" are also written
		// into it.
		Bundle data = getArguments();
		if (data == null) {
			data = new Bundle();
		}
		data.putString("itemid", info.getInfoId());
		data.putString("moduleid", "112");
		data.putString("userid", getArguments().getString("userid"));
		infoDetailsFragment.setArguments(data);
		// Added rather than replaced, and put on the back stack, so popping it returns to this
		// list.
		fmgr.beginTransaction().add(R.id.usercontent, infoDetailsFragment).addToBackStack(null).commit();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Advances only when the last visible row is the adapter's last row, scrolling is idle and
		// isLast is not 1.
		if(lastItem == adapter.getCount() -1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLast != 1 ){
              currentPage++;
          }

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With 10 rows, first visible 6 and 4 visible, lastItem = 6 + 4 - 1 = 9 = count - 1.
		lastItem = firstVisibleItem+visibleItemCount -1;
	}

	public void toast(String text) {
		// One Toast is reused, so a new message replaces the text instead of queueing behind the
		// last one.
		if (mToast == null) {
			mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(text);
		mToast.show();
	}

	@Override
	public boolean onBackPressed() {
		// Back replaces the container with EnShowDetailFragment carrying "userid", then returns
		// false.
		EnShowDetailFragment enShowDetailFragment=new EnShowDetailFragment();
		Bundle bundle=new Bundle();
		bundle.putString("userid", getArguments().getString("userid"));
		enShowDetailFragment.setArguments(bundle);
		fmgr.beginTransaction().replace(R.id.usercontent,enShowDetailFragment).commit();
		return false;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.roundlayout:
			EnShowFilterFragment enCompanyCate = EnShowFilterFragment
					.getInstance(enCategoryid, enCategoryName,new EnShowFilterFragment.OnEnCategorySelector() {
						@Override
						public void selectALL(EnCategoryInfo info,String city) {
							Log.v("city01",city);
							// A null info keeps the current category, and a city of "0" keeps the
							// current city. The list is cleared and the page reset only when it
							// holds rows, then the list reloads with an empty keyword.
							if (info != null) {
								category_id = info.getCatid();
							}
							if(!city.equals("0")){
								city_id=city;
							}
							if (list != null && list.size() > 0) {

								list.clear();
								adapter.notifyDataSetChanged();
								currentPage = 1;
							}
							getServiceInfo(category_id, "");
						}
					});
			Bundle data = new Bundle();
			data.putString("index", "2");
			data.putString("enshowlist", "enshowlist");
			data.putString("city_id", city_id);
			enCompanyCate.setArguments(data);
			// Shown through a transaction added to the back stack.
			enCompanyCate.show(fmgr.beginTransaction().addToBackStack(null),null);
			break;
			case R.id.kindlayout:
				SelectKindFragment selectKindFragment=SelectKindFragment.getInstance("选择分类", new SelectKindFragment.OnCitySelectDialogCallBack() {
					@Override
					public void onCitySelector(String activeId, String activeName, String provinceId, String provinceName, String cityId, String cityName) {
					  category_id=activeId;
						list.clear();
						adapter.notifyDataSetChanged();
					 getServiceInfo(category_id, "");
					}
				});
				// The kind picker receives this fragment's own arguments.
				selectKindFragment.setArguments(getArguments());
				selectKindFragment.show(getFragmentManager(),null);
				break;
			case R.id.timelayout:
				TimeSelectFragment timeSelectFragment=TimeSelectFragment.getInstance("选择方式", new TimeSelectFragment.OnCitySelectDialogCallBack() {
					@Override
					public void onCitySelector(String name) {
						// The chosen name becomes the "order" sent with the reload.
						order=name;
						list.clear();
						adapter.notifyDataSetChanged();
						getServiceInfo(category_id, "");
					}
				});
				timeSelectFragment.show(getFragmentManager(),null);
				break;
		// Any other registered click, such as backlayout, navigates the same way as onBackPressed.
		default:
			EnShowDetailFragment enShowDetailFragment=new EnShowDetailFragment();
			Bundle bundle=new Bundle();
			bundle.putString("userid", getArguments().getString("userid"));
			enShowDetailFragment.setArguments(bundle);
			fmgr.beginTransaction().replace(R.id.usercontent,enShowDetailFragment).commit();
			break;
		}
	}
}
