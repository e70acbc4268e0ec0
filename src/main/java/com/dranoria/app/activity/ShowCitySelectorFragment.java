/*
 * Shows a dialog listing cities fetched from the server, lets the user jump to them by first
 * letter, and records the chosen city. initViews attaches the adapter to mList and calls
 * requestCityList. Its success callback passes the body to pullJSON, which fills mList, sorts it
 * by index letter and builds alphaIndexer, and the letter strip uses that index to scroll. A row
 * tap reports the id and name to the callback that getInstance stored statically, dismisses the
 * dialog, and posts the city id in setCity, whose reply pullJson reads. mContext comes from the
 * host activity in onCreate and is used by every toast, dialog and request.
 */
package com.dranoria.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.CitySelectorAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.db.DBManager;
import com.dranoria.app.entity.CityInfo;
import com.dranoria.app.utils.StringUtils;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.LetterListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShowCitySelectorFragment extends DialogFragment implements View.OnClickListener{
	private View back;
	private ListView mListView;
	private DBManager dbm;
	private CitySelectorAdapter csAdapter;
	private Context mContext;
	private LetterListView mLetterListView; 
	private List<CityInfo> mList;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Same length as mList. Only the first position of each letter run gets a value; the other
	 * slots stay null.
	 */
	private String[] sections;
	private String mPendingToastText;
	/**
	 * Static, so it is shared by all instances, and each getInstance call replaces it; selections
	 * go to the most recent caller.
	 */
	private static OnCitySelectDialogCallBack citySelectorCallBack;
	private Toast mToast;
	private ProgressDialog dialog;
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show(); 
	}
	public static ShowCitySelectorFragment getInstance(String title, OnCitySelectDialogCallBack cb) {
		// The callback is stored before the fragment exists, so a fragment created some other way
		// reports to whatever was stored last.
		citySelectorCallBack = cb;
		ShowCitySelectorFragment fragment = new ShowCitySelectorFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, which runs before onCreateView, so every later toast, dialog and
		// request has a context.
		mContext = getActivity();
		dbm = new DBManager(mContext);
		setCancelable(true);
		setStyle(R.style.DialogStyle, android.R.style.Theme_Light_NoTitleBar); //设置样式：DialogStyle是自定义的样式
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_info_city_selector,
				container, false);
		initViews(rootView);

		return rootView;
	}

	private void initViews(View rootView) {
		back = (View) rootView.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		mListView = (ListView) rootView.findViewById(R.id.cityList);
		mLetterListView = (LetterListView) rootView.findViewById(R.id.my_list_view);
        mLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		mList = new ArrayList<CityInfo>();
		csAdapter = new CitySelectorAdapter(mContext, mList);
		mListView.setAdapter(csAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The callback runs first with the row's id and name, then the dialog is
				// dismissed, then the same id is posted by setCity.
				citySelectorCallBack.onCitySelector(mList.get(position).getId(), mList.get(position)
						.getName());
				dismiss();
				setCity(mList.get(position)
						.getId());
			}
		});
		requestCityList();
	}
	
	private void setCity(String city_id) {
		Utils.getNetState(mContext);
		showHttpLoading();
		RequestParams requestParams = new RequestParams();
		requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
		// The city id goes in the form body of a POST to the same URL that requestCityList reads
		// with GET.
		requestParams.addBodyParameter("city_id",city_id);
		HttpUtils loginHttp = new HttpUtils();
		loginHttp.configTimeout(50 * 1000);
		loginHttp.configDefaultHttpCacheExpiry(0);

		loginHttp.send(HttpRequest.HttpMethod.POST, "http://api.carshop.example/api/city",
				requestParams, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String msg) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// Unlike the list request, a failure here shows a network error toast.
						Toast.makeText(mContext,
								"您的网络可能有问题， 无法连接网络",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						pullJson(response.result);
					}
				});
	}

	private void pullJson(String result) {
		try {
			JSONObject object = new JSONObject(result);
			// optString gives "" for a missing key, so a reply without "code" raises nothing and
			// simply shows no toast.
			String code = object.optString("code"); 
			String message = object.optString("message");  
			// Only "0000400" shows the success toast; any other code shows nothing.
			if ("0000400".equals(code)) {
				Toast.makeText(mContext, "分站设置成功",Toast.LENGTH_SHORT).show();
			}
 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void initIndexListData() {
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[mList.size()];
		// For sorted letters A, A, B the loop gives alphaIndexer {A=0, B=2}, sections[0]="A",
		// sections[2]="B", and sections[1] stays null.
		for (int i = 0; i < mList.size(); i++) {

			String currentStr = StringUtils.getAlpha(mList.get(i).getIndexName());
			// Row 0 is compared against a single space, so the first row starts a new letter run.
			String previewStr = (i - 1) >= 0 ? StringUtils.getAlpha(mList.get(i - 1).getIndexName()) : " ";
			if (!previewStr.equals(currentStr)) {
				String name = StringUtils.getAlpha(mList.get(i).getIndexName());
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}
	}

	private class LetterListViewListener implements
	LetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s, float y, float x) {
			// Before pullJSON has built the index, or when it built an empty one, touching a
			// letter only asks the user to wait.
			if (alphaIndexer != null && alphaIndexer.size() > 0) {
				// A letter with no cities leaves the list where it is.
				if (alphaIndexer.get(s) != null) {
					int position = alphaIndexer.get(s);
					mListView.setSelection(position);
				}
			} else {
				toast("数据正在加载，请稍后重新选择");
			}
		}

		public void onTouchingLetterEnd() {

		}
	}
	public interface OnCitySelectDialogCallBack {
		void onCitySelector(String cighway_id, String city_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			dismiss();
			break;
		}
		
		
	}

	private void requestCityList() {
		// With no network it toasts and returns before the spinner appears.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
			return;
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			HttpUtils httpUtils = new HttpUtils();
			// 50 * 1000 = 50000 milliseconds, a 50-second timeout.
			httpUtils.configTimeout(50*1000);
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://api.carshop.example/api/city", requestParams,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							// A failed fetch only hides the spinner; the list stays empty and no
							// message is shown.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullJSON(response.result);
						}
					});
			return;
		}
	}

	private void pullJSON(String jsonStr) {
		try {
			Log.v("city",jsonStr);
			JSONObject json = new JSONObject(jsonStr);
			// A missing "code", "message", "data" or item field throws JSONException, which is
			// caught below. Rows added before that point stay in mList, but no sort or refresh
			// happens.
			String code = AppUtils.interceptedStr(json.getString("code"));
			String message = json.getString("message");
			if ("00".equals(code)) {
				Log.v("city","state成功");
				JSONArray array = json.getJSONArray("data");
				for (int index = 0; index < array.length(); index++) {
					JSONObject obj = array.getJSONObject(index);
					CityInfo info = new CityInfo();
					info.setId(obj.getString("city_id"));
					info.setName(obj.getString("city_title"));
					// The "letter" field becomes indexName, the only key that sorting and the
					// letter index use.
					info.setIndexName(obj.getString("letter"));
					mList.add(info);
				}
				// Case-insensitive sorting keeps each letter's cities next to each other.
				// initIndexListData needs this, because it records only where each run starts, and
				// a letter split into two runs would point at the later one.
				Collections.sort(mList,
						new Comparator<CityInfo>() {

					@Override
					public int compare(CityInfo lhs, CityInfo rhs) {
						return lhs.getIndexName().compareToIgnoreCase(rhs.getIndexName());
					}
				});
				// The index must be built after sorting, because the positions it records are
				// those of the sorted list.
				initIndexListData();
				csAdapter.notifyDataSetChanged();
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One Toast is reused; each call replaces its text and shows it again.
	 */
	public void toast(String message) {
		if (mToast == null)
			mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		mToast.setText(message);
		mToast.show();
	}
 
}
