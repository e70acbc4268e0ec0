/*
 * Shows a searchable, filterable list of items for module 112, fetched from a remote list
 * endpoint. initViews wires the views and fires the first request. Search, the region, kind, sort
 * and multi-filter dialogs each update shared filter fields (category_id, city_id, the
 * auto/accessory/thing/equipment ids, order) and then call requestData. Its callback passes the
 * JSON to pullJSON, which refills the shared list shown by the adapter. Tapping a row opens a
 * detail fragment and records the page and scroll position in the arguments; when the arguments
 * carry a page above zero, requestDatat and pullJSONt load the list and jump back to that
 * position.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

public class ServiceInfoListFragment extends BackHandledFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
	
	private EditText edit_searchtext;
	private View searchiv;
	private View back;
	private TextView title;
	/**
	 * Set to page*10 in initViews when the arguments carry a page, and reset to 10 in pullJSONt.
	 */
	private int pageSize = 10;
	/**
	 * One-based page counter. It is written into the detail fragment's arguments as "page",
	 * restored from them in pullJSONt, and reset to 1 by some filter changes.
	 */
	private int currentPage = 1;
	/**
	 * When this is 1, onScrollStateChanged stops advancing currentPage at the end of the list.
	 */
	private int isLast = 0;
	/**
	 * Index of the last visible row, recomputed on every onScroll.
	 */
	private int lastItem;
	/**
	 * Handed to the adapter in initViews. Every parse callback clears and refills it, then calls
	 * notifyDataSetChanged.
	 */
	private List<Info> list;
	private InfoListAdapter adapter;
	private Context mContext;
	private LinearLayout timelayout;
	private SearchView searchView;
	/**
	 * Sent as area_id. It starts from the sp_city/city_id preference and changes through the
	 * region and multi-filter dialogs.
	 */
	private String city_id;
	/**
	 * Sent as cat_id; it is set to "0" in initViews until a dialog picks a category.
	 */
	private String category_id;
	private LinearLayout kindlayout;
	private LinearLayout roundlayout;
	private ListView mListView;
	private ImageView search;
	private EditText searchtext;
	
	private String enCategoryid;
	private String enCategoryName;
	/**
	 * These ids default to "0". The multi-filter dialog overwrites one only when its map entry is
	 * non-empty, so an earlier choice survives a later empty one.
	 */
	private String cate_id="0";
	private String auto_id="0";
	private String accessory_id="0";
	private String thing_id="0";
	private String equipment_id="0";
	
	private String areaid="";
	/**
	 * Sent as order; replaced by the name picked in the sort dialog.
	 */
	private String order="default";
	
	private FragmentManager fmgr;
	/**
	 * Created lazily by showHttpLoading, reused across requests, and dismissed in both request
	 * callbacks.
	 */
	private ProgressDialog dialog ;
	
	private View selectItem;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		 fmgr = getFragmentManager();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_service_info_list, container, false);
		initViews(rootView);
		return rootView;
	}
	
	/**
	 * Builds the list and adapter before any request, so a callback can never find list or adapter
	 * null. The first request is sent only at the end.
	 */
	private void initViews(View view) {
		edit_searchtext = (EditText)view.findViewById(R.id.edit_searchtext);
		searchiv = view.findViewById(R.id.search);
		back = view.findViewById(R.id.backlayout);
		back.setOnClickListener(ServiceInfoListFragment.this);
		View emptyview = view.findViewById(R.id.emptylayout);
		title = (TextView) view.findViewById(R.id.title);
		title.setText("服务信息列表");
		timelayout = (LinearLayout)view.findViewById(R.id.timelayout);
		timelayout.setOnClickListener(ServiceInfoListFragment.this);
		searchView = (SearchView)view.findViewById(R.id.searchtext);
		// city_id and areaid both start from the same saved preference.
		city_id=AppUtils.getSharedPreferences(mContext, "sp_city", "city_id");
		category_id="0";
		roundlayout = (LinearLayout)view.findViewById(R.id.roundlayout);
		kindlayout = (LinearLayout)view.findViewById(R.id.kindlayout);
		roundlayout.setOnClickListener(ServiceInfoListFragment.this);
		kindlayout.setOnClickListener(ServiceInfoListFragment.this);
		selectItem = view.findViewById(R.id.selectItem);
		selectItem.setOnClickListener(ServiceInfoListFragment.this);
		mListView = (ListView)view.findViewById(R.id.infoList);
		adapter = new InfoListAdapter(mContext);
		mListView.setOnItemClickListener(ServiceInfoListFragment.this);
		list = new ArrayList<Info>();
		mListView.setEmptyView(emptyview);
		adapter.setDataList(list);
		mListView.setAdapter(adapter);
		areaid=AppUtils.getSharedPreferences(mContext, "sp_city", "city_id");
		currentPage = 1;
		if(list != null && list.size() > 0){
			list.clear();
			adapter.notifyDataSetChanged();
		}
		// Makes the keyboard show a search action on a single-line text field, so Enter triggers
		// the listener below.
		edit_searchtext.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		edit_searchtext.setInputType(InputType.TYPE_CLASS_TEXT);
		edit_searchtext.setSingleLine(true);
		edit_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Only the search action is consumed (returns true); other actions return
						// false and keep default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// The old results are cleared before the request. When
							// Utils.isFastClick returns true, no request goes out and the list
							// stays empty.
							list.clear();
							adapter.notifyDataSetChanged();
							if(!Utils.isFastClick()){
								requestData(category_id,edit_searchtext.getText().toString());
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
				if(!Utils.isFastClick()){
					requestData(category_id,edit_searchtext.getText().toString());
				}
			}
		});

		// Restore path. For example, page 3 sets pageSize to 30 and loads through requestDatat,
		// whose parser then applies the saved "pos" and "page".
		if(getArguments()!=null&&getArguments().getInt("page")>0){
			int page = getArguments().getInt("page");
			pageSize = page*10;
			requestDatat(category_id,"");
		}else{
			requestData(category_id,"");
		}
		
	}
	/**
	 * 请求数据
	 */
	private void requestData(String catid, String keyword) {
		if(Utils.getNetState(mContext) == Constants.NO_NETWORK){
			Toast toast = Toast.makeText(mContext, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT);
			if(toast != null){
				toast.show();
			}
		}else{
			showHttpLoading();
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id", "112");
			params.addQueryStringParameter("area_id", city_id);
			params.addQueryStringParameter("cat_id", category_id);
			params.addQueryStringParameter("brand_name", "");
			params.addQueryStringParameter("auto_id", auto_id);
			params.addQueryStringParameter("accessory_id", accessory_id);
			params.addQueryStringParameter("thing_id", thing_id);
			params.addQueryStringParameter("equipment_id", equipment_id);
			params.addQueryStringParameter("keyword", keyword);
			params.addQueryStringParameter("order", order);
			// Both callbacks dismiss the spinner first, so it never stays up after a response or a
			// failure. On failure only a toast is shown and the list is not touched.
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.service.example/api/mod/list", params, new  RequestCallBack<String>() {
				@Override
				public void onFailure(com.lidroid.xutils.exception.HttpException arg0,
				                      String arg1) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					toast("网络不好");
				}
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					pullJSON(response.result);
				}
			});
		}
	}
	
	/**
	 * Always empties the list first. When code (after AppUtils.interceptedStr) equals "00", each
	 * element of data.lists becomes an Info from item_id, title, add_datetime and an optional
	 * thumb. Any other code shows the server message as a toast.
	 */
	public void pullJSON(String jsonStr) {
		list.clear();
		System.out.println("服务信息列表："+jsonStr);
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String state = oJson.getString("code");
			String message= oJson.getString("message");
			if("00".equals(AppUtils.interceptedStr(state))) {
				JSONArray arrs=oJson.getJSONObject("data").getJSONArray("lists");
				
				for(int i=0;i<arrs.length();i++){
					JSONObject obj = arrs.getJSONObject(i);
					Info info = new Info();
					info.setInfoId(obj.getString("item_id"));
					info.setInfoTitle(obj.getString("title"));
					info.setInfoCreateTime(obj.getString("add_datetime"));
					// A missing thumb becomes an empty string rather than null.
					if (obj.has("thumb")) {
						info.setInfoIconUrl(obj.optString("thumb"));
					}else{
						info.setInfoIconUrl("");
					}
					list.add(info);
				}
				
			}else {
				toast(message);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs on success, on an error code and after a parse error, so the view always reflects
		// the list.
		adapter.notifyDataSetChanged();
	}
	
	
	
	/**
	 * 请求数据
	 */
	private void requestDatat(String catid, String keyword) {
		if(Utils.getNetState(mContext) == Constants.NO_NETWORK){
			Toast toast = Toast.makeText(mContext, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT);
			if(toast != null){
				toast.show();
			}
		}else{
			showHttpLoading();
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id", "112");
			params.addQueryStringParameter("area_id", city_id);
			params.addQueryStringParameter("cat_id", category_id);
			params.addQueryStringParameter("brand_name", "");
			params.addQueryStringParameter("auto_id", auto_id);
			params.addQueryStringParameter("accessory_id", accessory_id);
			params.addQueryStringParameter("thing_id", thing_id);
			params.addQueryStringParameter("equipment_id", equipment_id);
			params.addQueryStringParameter("keyword", keyword);
			params.addQueryStringParameter("order", order);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.service.example/api/mod/list", params, new  RequestCallBack<String>() {
				@Override
				public void onFailure(com.lidroid.xutils.exception.HttpException arg0,
				                      String arg1) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					toast("网络不好");
				}
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					pullJSONt(response.result);
				}
			});
		}
	}
	
	/**
	 * Same parsing as pullJSON. Afterwards it applies the saved position; for example, arguments
	 * pos=24 and page=3 select row 24, set currentPage to 3 and return pageSize to 10.
	 */
	public void pullJSONt(String jsonStr) {
		list.clear();
		System.out.println("服务信息列表："+jsonStr);
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String state = oJson.getString("code");
			String message= oJson.getString("message");
			if("00".equals(AppUtils.interceptedStr(state))) {
				JSONArray arrs=oJson.getJSONObject("data").getJSONArray("lists");
				
				for(int i=0;i<arrs.length();i++){
					JSONObject obj = arrs.getJSONObject(i);
					Info info = new Info();
					info.setInfoId(obj.getString("item_id"));
					info.setInfoTitle(obj.getString("title"));
					info.setInfoCreateTime(obj.getString("add_datetime"));
					if (obj.has("thumb")) {
						info.setInfoIconUrl(obj.optString("thumb"));
					}else{
						info.setInfoIconUrl("");
					}
					list.add(info);
				}
				
			}else {
				toast(message);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(getArguments()!=null){
			mListView.setSelection(getArguments().getInt("pos"));
			currentPage = getArguments().getInt("page");
			pageSize = 10;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
		// Writes itemid, moduleid, page and the first visible position into the bundle returned by
		// getArguments, or into a new one, and gives it to the detail fragment. add with
		// addToBackStack keeps this fragment underneath, so back returns here.
		Info info = list.get(position);
		ServiceInfoDetailsFragment infoDetailsFragment = new ServiceInfoDetailsFragment();
		Bundle data = getArguments();
		if(data == null){
			data = new Bundle();
		}
		data.putString("itemid", info.getInfoId());
		data.putString("moduleid", "112");
		data.putInt("page", currentPage);
		data.putInt("pos", mListView.getFirstVisiblePosition());
		infoDetailsFragment.setArguments(data);
		fmgr.beginTransaction().add(R.id.usercontent, infoDetailsFragment).addToBackStack(null).commit();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops with the last adapter row visible, currentPage advances unless
		// isLast is 1. For example, with 10 rows and lastItem 9, currentPage goes from 1 to 2.
		if(lastItem == adapter.getCount()-1 && scrollState == SCROLL_STATE_IDLE){
			if(isLast != 1){
				currentPage = currentPage + 1;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// For example, firstVisibleItem 5 with 6 visible rows gives lastItem 10.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}
	
	/**
	 * Only one dialog instance is ever created; later calls just show it again.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			// Replaces the content area with the home fragment without adding to the back stack.
			fmgr.beginTransaction().replace(R.id.usercontent, new NewHomeFragment()).commit();
			break;
		case R.id.roundlayout:
			// In the region dialog callback, a null info keeps the current category and a cityid
			// of "0" keeps the current city. The page resets to 1 only when there were rows to
			// clear.
			EnShowFilterFragment enCompanyCate = EnShowFilterFragment.
					getInstance(enCategoryid, enCategoryName,
							new EnShowFilterFragment.OnEnCategorySelector() {

								@Override
								public void selectALL(EnCategoryInfo info,String cityid) {
									Log.v("city01",cityid);
									if(info!=null){
										category_id = info.getCatid();
									}
									if (!cityid.equals("0")) {
										city_id=cityid;
									}
									if (list != null && list.size()>0) {
										list.clear();
										adapter.notifyDataSetChanged();
										currentPage=1;
									}
										requestData(category_id,"");
								}
							});
			// Passes the current city_id so the dialog opens on it.
			Bundle bundle = new Bundle();
			bundle.putString("index", "2");
			bundle.putString("enshowlist", "enshowlist");
			bundle.putString("city_id", city_id);
			enCompanyCate.setArguments(bundle);
			enCompanyCate.show(fmgr.beginTransaction().addToBackStack(null), null);
			break;
		case R.id.kindlayout:
			// The kind dialog passes this fragment's arguments; only the first category id from
			// its callback is used, and the page counter is not reset.
			SelectKindFragment selectKindFragment=SelectKindFragment.getInstance("选择分类",
					new SelectKindFragment.OnCitySelectDialogCallBack() {
						@Override
						public void onCitySelector(String catid, String catname, String catid1, String catname1,
						                           String catid2, String catname2) {
							category_id=catid;
							list.clear();
							adapter.notifyDataSetChanged();
							requestData(category_id,"");
						}});
			selectKindFragment.setArguments(getArguments());
			selectKindFragment.show(getFragmentManager(), null);
			break;
		case R.id.timelayout:
			// The chosen name becomes the order parameter, and the list reloads with the current
			// filters.
			TimeSelectFragment timeSelectFragment=TimeSelectFragment.getInstance("选择方式",
					new TimeSelectFragment.OnCitySelectDialogCallBack() {
						
						@Override
						public void onCitySelector(String name) {
							order=name;
							list.clear();
							adapter.notifyDataSetChanged();
							requestData(category_id,"");
						}
					});
			timeSelectFragment.show(getFragmentManager(), null);
			break;
		case R.id.selectItem:
			// The callback ignores a null or empty map entirely, so no request is sent. Otherwise
			// each non-empty entry overwrites its filter before reloading.
			ShowModuleCategoryFragment fragment = ShowModuleCategoryFragment.getInstance("112", new ShowModuleCategoryFragment.OnCategorySelector() {

				@Override
				public void OnCategorySelector(Map<String, String> elist) {
					if(elist != null && elist.size() > 0){
						if(!TextUtils.isEmpty(elist.get("category"))){
							cate_id = elist.get("category");
							category_id = cate_id;
						}
						if(!TextUtils.isEmpty(elist.get("auto"))){
							auto_id = elist.get("auto");
						}
						if(!TextUtils.isEmpty(elist.get("location"))){
							// A chosen location updates both areaid and city_id; only city_id is
							// sent.
							areaid = elist.get("location");
							city_id = areaid;
						}
						if(!TextUtils.isEmpty(elist.get("accessory"))){
							accessory_id = elist.get("accessory");
						}
						if(!TextUtils.isEmpty(elist.get("thing"))){
							thing_id = elist.get("thing");
						}
						if(!TextUtils.isEmpty(elist.get("equipment"))){
							equipment_id = elist.get("equipment");
						}
						if(list.size()>0 && list != null){
							list.clear();
							currentPage = 1;
							adapter.notifyDataSetChanged();
						}
						requestData(category_id,"");
					}
				}
			});
			fragment.show(getFragmentManager(),"selectorlist");
			break;
			default:
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		fmgr.beginTransaction().replace(R.id.usercontent, new NewHomeFragment()).commit();
		return false;
	}
	
	private String mPendingToastText;
	private Toast mToast;
	/**
	 * Reuses one Toast, so quick messages replace its text instead of queueing. Without a context
	 * the text is stored and shown later by onAttach.
	 */
	public void toast(String str) {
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
		// A stored message is shown once as a long toast and then cleared, before the superclass
		// attach runs.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG).show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}
}
