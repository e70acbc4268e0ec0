/*
 * Loads promotion items (module 113) from the list endpoint, filtered by city, category, keyword
 * and sort order, and shows them in a ListView. The adapter is given the same list object that
 * pullJson fills, so clearing or filling the list followed by notifyDataSetChanged updates the
 * screen. Searching by keyboard action or by the search icon, and each of the area, category and
 * order dialogs, changes the filter fields city_id, category_id or order and then calls
 * getPromotinInfo again. Tapping an item adds EnProDetailsFragment on the back stack. The back
 * button and back key both replace the content with EnShowDetailFragment.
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

public class EnPromotionListFragment extends BackHandledFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener,AbsListView.OnScrollListener{
	
	private Context mContext;
	private ListView mListView;
	private LinearLayout kindlayout,roundlayout,timelayout;
	private View back, searchiv;
	private TextView title;
	private EditText searchtext;
	private SearchView searchView;
	private int pageSize = 10;
	private int currentPage = 1;
	private int isLast;
	/**
	 * Index of the last visible row, updated in onScroll and compared in onScrollStateChanged.
	 */
	private int lastItem;
	private List<Info> list;
	private EditText edit_searchtext;
	private InfoListAdapter adapter;
	private Toast mToast;
	private FragmentManager fmgr;
	/**
	 * city_id starts from the "sp_city" shared preference and category_id from the "catid"
	 * argument; the dialogs overwrite both later.
	 */
	private String city_id, category_id, enCategoryid,enCategoryName, userid;
	private ImageView search;
	/**
	 * Sent as the "order" query parameter; TimeSelectFragment replaces it with the chosen name.
	 */
	private String order = "default";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		fmgr = getFragmentManager();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_service_list,
				container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		edit_searchtext = (EditText) view.findViewById(R.id.edit_searchtext);
		searchiv = view.findViewById(R.id.search);
		title = (TextView) view.findViewById(R.id.title);
		title.setText("优惠促销列表");
		timelayout= (LinearLayout)view.findViewById(R.id.timelayout);
		timelayout.setOnClickListener(this);
		// getArguments must be non-null here, since it is dereferenced directly.
		userid=getArguments().getString("userid");
		searchView = (SearchView) view.findViewById(R.id.searchtext);
		city_id = AppUtils.getSharedPreferences(mContext, "sp_city", "city_id");
		category_id = getArguments().getString("catid");
		roundlayout = (LinearLayout) view.findViewById(R.id.roundlayout);
		kindlayout = (LinearLayout) view.findViewById(R.id.kindlayout);
		roundlayout.setOnClickListener(this);
		kindlayout.setOnClickListener(this);
		back = view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		mListView = (ListView) view.findViewById(R.id.serviceOrpromotionList);
		adapter = new InfoListAdapter(mContext);
		mListView.setOnItemClickListener(this);
		list = new ArrayList<>();
		// The adapter holds this very list, so the later clear and add calls show up after
		// notifyDataSetChanged.
		adapter.setDataList(list);
		mListView.setAdapter(adapter);
		// 为搜索框设置显示api
		edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// 为搜索框设置显示输入文本格式
		edit_searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
		// 为搜索框设置显示为单行
		edit_searchtext.setSingleLine(true);
		edit_searchtext
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean ret = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// Old results are cleared before the request starts, so the list stays
							// empty until the reply arrives.
							list.clear();
							adapter.notifyDataSetChanged();
							// 提交的操作
							if (!Utils.isFastClick()) {
								getPromotinInfo(category_id, edit_searchtext
										.getText().toString());
							}
							ret = true;
						}
						return ret;
					}
				});
		// 搜索按钮的点击事件
		searchiv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.clear();
				adapter.notifyDataSetChanged();
				if (!Utils.isFastClick()) {
					 getPromotinInfo(category_id,edit_searchtext.getText().toString());
				}
			}
		});
		// First load with an empty keyword.
		getPromotinInfo(category_id,"");
		
	}

	// 优惠优惠列表
	public void getPromotinInfo(String catid,String keyword) {
		RequestParams params = new RequestParams();
		String access_token = AppUtils.getAccessToken(mContext);
		params.addHeader("X-ACCESS-TOKEN", access_token);
		// Fixed module id, the same value onItemClick passes on as "moduleid".
		params.addQueryStringParameter("module_id", 113 + "");
		params.addQueryStringParameter("area_id", city_id);
		params.addQueryStringParameter("cat_id", catid);
		params.addQueryStringParameter("brand_name", "");
		params.addBodyParameter("type", "list");
		params.addQueryStringParameter("keyword", keyword);
		params.addQueryStringParameter("order", order);
		HttpUtils loginHttp = new HttpUtils();
		loginHttp.configTimeout(50000);
		loginHttp.send(HttpRequest.HttpMethod.GET,
				"http://api.app.example/api/mod/list", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure only a toast appears; the list keeps whatever state it was
						// in.
						toast("您的网络可能有问题， 无法连接网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pullJson(response.result);
					}

				});

	}
	
	/**
	 * Clears the list again so each reply replaces the results instead of appending to them. The
	 * reply needs "code" and "message", and with code "00" it needs data.lists. Each entry must
	 * have item_id, title and add_datetime; if entry 4 of 10 lacks one, a JSONException ends the
	 * loop and entries 0 to 3 stay shown.
	 */
	private void pullJson(String result){
		list.clear();
		JSONObject oJson;
		try {
			oJson = new JSONObject(result);
			String state = oJson.getString("code");
			String message = oJson.getString("message");
			if ("00".equals(AppUtils.interceptedStr(state))) {
				JSONObject datas = oJson.getJSONObject("data");
				JSONArray arrs = datas.getJSONArray("lists");
				for (int i = 0; i < arrs.length(); i++) {
					JSONObject obj = arrs.getJSONObject(i);
					Info info = new Info();
					info.setInfoId(obj.getString("item_id"));
					info.setInfoTitle(obj.getString("title"));
					info.setInfoCreateTime(obj.getString("add_datetime"));
					if (obj.has("thumb")) {
						// An entry with no thumb gets an empty icon URL instead.
						info.setInfoIconUrl(obj.optString("thumb"));
					}else {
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
		// Runs after the catch as well, so the adapter refreshes even when parsing stops early.
		adapter.notifyDataSetChanged();		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes the shared list directly, because the adapter shows rows in list order.
		Info info = list.get(position);
		EnProDetailsFragment infoDetailsFragment = new EnProDetailsFragment();
		Bundle data=getArguments();
		if (data==null) {
			data=new Bundle();
		}
		// These keys are put into the bundle returned by getArguments, and that same bundle goes
		// to the details screen.
		data.putString("itemid", info.getInfoId());
		data.putString("moduleid",113+"");
		data.putString("userid",getArguments().getString("userid"));
		infoDetailsFragment.setArguments(data);
		// add plus addToBackStack keeps this list underneath, so popping returns to it, unlike the
		// back button, which replaces.
		fmgr.beginTransaction().add(R.id.usercontent, infoDetailsFragment).addToBackStack(null).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			EnShowDetailFragment enShowDetailFragment = new EnShowDetailFragment();
			Bundle data=getArguments();
			if (data==null) {
				data=new Bundle();
			}
			// Copies "userid" into the bundle EnShowDetailFragment will receive.
			data.putString("userid",getArguments().getString("userid"));
			enShowDetailFragment.setArguments(data);
			fmgr.beginTransaction().replace(R.id.usercontent, enShowDetailFragment).commit();
			break;
		case R.id.roundlayout:
			// Area and category filter: a null info keeps the current category, and cityid "0"
			// keeps the current city; any other value replaces it before reloading.
			EnShowFilterFragment enCompanyCate = EnShowFilterFragment.getInstance(enCategoryid, enCategoryName,new EnShowFilterFragment.OnEnCategorySelector() {
				
				@Override
				public void selectALL(EnCategoryInfo info,String cityid) {
					Log.v("city01", cityid);
					if (info != null) {
						category_id = info.getCatid();
					}
					if (!cityid.equals("0")) {
						city_id = cityid;
					}
					if (list != null && list.size() > 0) {
						list.clear();
						adapter.notifyDataSetChanged();
						// Resets the page counter only when there were rows to clear.
						currentPage = 1;
					}
					getPromotinInfo(category_id, "");
				}
			});
			Bundle bundle = new Bundle();
			// Arguments read by EnShowFilterFragment, including the current city.
			bundle.putString("index", "2");
			bundle.putString("enshowlist", "enshowlist");
			bundle.putString("city_id", city_id);
			enCompanyCate.setArguments(bundle);
			// Shown in a transaction added to the back stack.
			enCompanyCate.show(fmgr.beginTransaction().addToBackStack(null),null);
			break;
		case R.id.kindlayout:
			SelectKindFragment selectKindFragment = SelectKindFragment.getInstance("选择分类", new SelectKindFragment.OnCitySelectDialogCallBack() {

				@Override
				public void onCitySelector(String cat_id, String cat_name,
						String cat_id1, String cat_name1, String cat_id2,
						String cat_name2) {
					// Only the first-level category id is used; the other two levels are ignored.
					category_id = cat_id;
					list.clear();
					adapter.notifyDataSetChanged();
					getPromotinInfo(category_id, "");
				}
			});
			// The category chooser receives this fragment's own arguments.
			selectKindFragment.setArguments(getArguments());
			selectKindFragment.show(getFragmentManager(), null);
			break;
		case R.id.timelayout:
			TimeSelectFragment timeSelectFragment = TimeSelectFragment.getInstance("选择方式", new TimeSelectFragment.OnCitySelectDialogCallBack() {
				
				@Override
				public void onCitySelector(String name) {
					// The chosen name becomes the sort order for this and later requests.
					order = name;
					list.clear();
					adapter.notifyDataSetChanged();
					getPromotinInfo(category_id, "");
				}
			});
			timeSelectFragment.show(getFragmentManager(), null);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 10 rows, lastItem 9 equals 10 - 1, so when scrolling stops on the last row
		// currentPage increments, unless isLast is 1.
		if (lastItem == adapter.getCount() - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (isLast != 1) {
				currentPage++;
			}
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 4 and visibleItemCount 6 give lastItem 9.
		lastItem = firstVisibleItem + visibleItemCount - 1;
		
	}
	
	/**
	 * Reuses a single Toast, so a new message replaces the text of the one already showing.
	 */
	public void toast(String str) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(str);
		mToast.show();
	}

	/**
	 * Same navigation as the back button; returns false.
	 */
	@Override
	public boolean onBackPressed() {
		EnShowDetailFragment enShowDetailFragment = new EnShowDetailFragment();
		Bundle data=getArguments();
		if (data==null) {
			data=new Bundle();
		}
		data.putString("userid",getArguments().getString("userid"));
		enShowDetailFragment.setArguments(data);
		fmgr.beginTransaction().replace(R.id.usercontent, enShowDetailFragment).commit();
		return false;
	}

}
