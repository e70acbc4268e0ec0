/*
 * Shows a dialog for picking company categories from two lists: top-level categories on the left
 * and the children of the tapped one on the right. The list of chosen categories starts from the
 * comma-separated ids and names passed to getInstance. Every child adapter is built on that same
 * list, and the completed view hands it to the static callback before dismissing. Categories come
 * from a GET request carrying the access token header. The JSON is parsed into the shared
 * top-level list, and the first entry's children are shown straight away. setUpData must create
 * both lists before initSelector and the request touch them.
 */
package com.dranoria.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.ChildCompanyCategoryAdapter;
import com.dranoria.app.adapter.EnCategoryAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.EnCategoryInfo;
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
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShowCompanyCategoryFragment extends DialogFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Static, so each getInstance call replaces it and whichever instance finishes reports to the
	 * most recently supplied callback.
	 */
	private static OnEnCategorySelector mCategorySelector;
	private Context mContext;
	private List<EnCategoryInfo> list;
	/**
	 * Chosen categories: filled from the arguments, then passed by reference to every
	 * ChildCompanyCategoryAdapter, so whatever the adapters change is what onClick delivers.
	 */
	private List<EnCategoryInfo> selector;
	private EnCategoryAdapter adapter;
	private ChildCompanyCategoryAdapter cadapter;
	private ListView list01;
	private ListView list02;
	private TextView completed;

	/**
	 * The ids and names travel as parallel comma-separated strings, e.g. catid "3,7" with catname
	 * "Cars,Parts".
	 */
	public static ShowCompanyCategoryFragment getInstance(String catid,
			String catname, OnEnCategorySelector categorySelector) {
		ShowCompanyCategoryFragment fragment = new ShowCompanyCategoryFragment();
		Bundle data = new Bundle();
		data.putString("catid", catid);
		data.putString("catname", catname);
		fragment.setArguments(data);
		mCategorySelector = categorySelector;
		return fragment;
	}

	private void initSelector() {
		String catid = getArguments().getString("catid");
		String catname = getArguments().getString("catname");
		// An empty or whitespace-only catid means nothing is preselected.
		if (catid != null && !catid.trim().equals("")) {
			String[] ids = catid.split(",");
			String[] names = catname.split(",");
			// Ids and names pair up by position only when the counts match; "3,7" with "Cars"
			// gives no preselection at all rather than a partial one.
			if (ids.length == names.length) {
				for (int i = 0; i < ids.length; i++) {
					EnCategoryInfo info = new EnCategoryInfo();
					info.setCatid(ids[i]);
					info.setCatname(names[i]);
					// Preselected entries are always recorded as level "2" without children,
					// whatever level the server reports for them.
					info.setLevel("2");
					info.setHasChild(false);
					selector.add(info);
				}
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		setCancelable(true);
		setStyle(R.style.DialogStyle, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_company_category_selector, container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View rootView) {
		setUpViews(rootView);
		setUpListener();
		setUpData();
	}

	private void setUpViews(View view) {
		completed = (TextView) view.findViewById(R.id.completed);
		list01 = (ListView) view.findViewById(R.id.list01);
		list02 = (ListView) view.findViewById(R.id.list02);
		completed.setOnClickListener(this);

	}

	private void setUpListener() {
		list01.setOnItemClickListener(this);
	}

	/**
	 * The adapter is bound to the same list object that pullJSON later appends to, so
	 * notifyDataSetChanged is enough to show parsed rows.
	 */
	private void setUpData() {
		list = new ArrayList<EnCategoryInfo>();
		selector = new ArrayList<EnCategoryInfo>();
		adapter = new EnCategoryAdapter(mContext);
		initSelector();
		adapter.setData(list);
		list01.setAdapter(adapter);
		list01.setOnItemClickListener(this);
		// Transparent selector drawable hides the ListView's default press highlight.
		list01.setSelector(new ColorDrawable(Color.TRANSPARENT));
		requestCategoryData();
	}

	private void requestCategoryData() {
		// With no network only a toast is shown; no request is sent and both lists stay empty.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			AppUtils.getUserInfo(mContext);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			HttpUtils httpUtils = new HttpUtils();
			// xUtils timeouts are in milliseconds, so this allows 50 seconds.
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://api.marketplace.example/api/company/category", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							pullJSON(info.result);
						}
					});
		}

	}
	
	/**
	 * Expects an object with "code", "message" and a "data" array whose items carry cat_id,
	 * cat_title, level and an optional "children" array of the same shape. Any exception is
	 * caught, so items parsed before a malformed one stay in the list.
	 */
	private void pullJSON(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			String state = json.getString("code");
			String message = json.getString("message");
			// A code other than "00" (after interceptedStr) is treated as a server error and its
			// message is shown.
			if ("00".equals(AppUtils.interceptedStr(state))) {
				JSONArray obj = json.getJSONArray("data");
				for (int i = 0; i < obj.length(); i++) {
					JSONObject cobj = obj.getJSONObject(i);
					EnCategoryInfo info = new EnCategoryInfo();
					info.setCatid(cobj.getString("cat_id"));
					info.setCatname(cobj.getString("cat_title"));
					info.setLevel(cobj.getString("level"));
					// A present but empty "children" array still marks the item as having
					// children, just with an empty child list.
					if (cobj.has("children")) {
						List<EnCategoryInfo> tempList = new ArrayList<EnCategoryInfo>();
						JSONArray chobj = cobj.getJSONArray("children");
						for (int j = 0; j < chobj.length(); j++) {
							JSONObject ch = chobj.getJSONObject(j);
							EnCategoryInfo cinfo = new EnCategoryInfo();
							cinfo.setCatid(ch.getString("cat_id"));
							cinfo.setCatname(ch.getString("cat_title"));
							cinfo.setLevel(ch.getString("level"));
							tempList.add(cinfo);
						}
						info.setHasChild(true);
						info.setChildList(tempList);
					} else {
						info.setHasChild(false);
					}
					list.add(info);
				}
			} else {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Nothing to show when the request failed or returned no categories
		if (list.isEmpty()) {
			return;
		}
		adapter.notifyDataSetChanged();
		// Preloads the right-hand list with the first category's children. If that category has
		// none, the right list stays empty until another row is tapped.
		EnCategoryInfo info = list.get(0);
		if (info.isHasChild()) {
			cadapter = new ChildCompanyCategoryAdapter(mContext, selector,
					new ChildCompanyCategoryAdapter.OnToast() {

						@Override
						public void onToast() {
							Toast.makeText(mContext, "最多选择6个类别",
									Toast.LENGTH_SHORT).show();
						}
					});
			cadapter.setData(info.getChildList());
			list02.setAdapter(cadapter);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Receives the shared selector list itself, not a separate copy.
	 */
	public interface OnEnCategorySelector {
		void OnCategorySelector(List<EnCategoryInfo> categories);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.completed:
			mCategorySelector.OnCategorySelector(selector);
			dismiss();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		switch (parent.getId()) {
		case R.id.list01:
			adapter.setSelectItemPosition(pos);
			EnCategoryInfo info = list.get(pos);
			// Tapping a category without children leaves the right list showing the previous
			// category's children.
			if (info.isHasChild()) {
				// A fresh adapter per tap, but over the same selector list, so choices made under
				// other parents are kept.
				cadapter = new ChildCompanyCategoryAdapter(mContext, selector,
						new ChildCompanyCategoryAdapter.OnToast() {

							@Override
							public void onToast() {
								Toast.makeText(mContext, "最多选择6个类别",
										Toast.LENGTH_SHORT).show();
							}

						});
				cadapter.setData(info.getChildList());
				list02.setAdapter(cadapter);
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.list02:
			cadapter.setSelectItemPosition(pos);
			cadapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}

}
