/*
 * Shows a dialog for picking a vehicle model in two levels. A left list of top-level models is
 * loaded once from the category-property endpoint, and tapping a row loads its sub-kinds into a
 * right list from the property endpoint. The current choice lives in four string fields (catid,
 * cat_name, cat_id1, cat_name1), which the "see" button passes to a static callback before
 * dismissing. getInstance must store that callback before the dialog is used, and onDestroy clears
 * it. Each list begins with a synthetic row whose id is "0", meaning no restriction.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.KindAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.PropertyInfo;
import com.dranoria.app.entity.UserInfoView;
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

public class CarSelectFragment extends DialogFragment implements
		View.OnClickListener {

	/**
	 * Static, so it is shared by every instance: getInstance overwrites it and onDestroy of any
	 * instance sets it back to null.
	 */
	private static OnCitySelectDialogCallBack citySelectorCallBack;

	private TextView title;
	/**
	 * tempList backs the left list through MyAdapter and secondList backs the right list through
	 * KindAdapter. Both are filled or cleared in place, followed by notifyDataSetChanged, rather
	 * than being reassigned.
	 */
	private List<PropertyInfo> secondList, tempList;
	private ListView kindList, list01;
	private KindAdapter kindAdapter;
	/**
	 * Selected top-level id stays empty until pullJSON copies it from the first left row.
	 */
	private String catid = "";
	private String cat_name = "";
	/**
	 * "0" with "不限" means no sub-kind is chosen; every left-row tap resets to this pair.
	 */
	private String cat_id1 = "0";
	private String cat_name1 = "不限";
	private Toast mToast;
	private MyAdapter adapter;
	private ProgressDialog dialog;
	private TextView over;
	private UserInfoView userInfo; // 当前用户信息
	private View back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		setStyle(R.style.DialogStyle, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		citySelectorCallBack = null;
	}

	/**
	 * The title argument is not read; only the callback is kept, in the static field the done
	 * button later calls.
	 */
	public static CarSelectFragment getInstance(String title,
			OnCitySelectDialogCallBack callback) {
		citySelectorCallBack = callback;

		CarSelectFragment fragment = new CarSelectFragment();

		return fragment;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.fragment_publish_kind, container,
				false);
		initView(ret);
		return ret;
	}

	private void initView(View ret) {
		title = (TextView) ret.findViewById(R.id.title);
		title.setText("适用车型");
		tempList = new ArrayList<PropertyInfo>();
		secondList = new ArrayList<PropertyInfo>();

		back = ret.findViewById(R.id.backlayout);
		ImageView imageView = (ImageView) ret.findViewById(R.id.back);
		imageView.setVisibility(View.GONE);

		over = (TextView) ret.findViewById(R.id.see);
		over.setVisibility(View.VISIBLE);

		kindList = (ListView) ret.findViewById(R.id.kindListview);
		list01 = (ListView) ret.findViewById(R.id.subkindListview);
		userInfo = AppUtils.getUserInfo(getActivity());
		kindAdapter = new KindAdapter(getActivity(), secondList);
		adapter = new MyAdapter();
		kindList.setAdapter(adapter);
		list01.setAdapter(kindAdapter);

		// Starts the asynchronous load of the left list. The two values are passed through
		// unchanged as module_id and cat_id.
		requestProperty("15", "7002");
		over.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the four selection fields at tap time. If this runs before pullJSON has
				// filled them, catid is still the empty string.
				citySelectorCallBack.onCitySelector(
						catid,cat_name,cat_id1,cat_name1);
				dismiss();
			}
		});

		// Sets an initial label: logged-in company users get "全部", everyone else "不限". pullJSON
		// later overwrites it with the first row's label, so a logged-out user ends up with "全部".
		if (userInfo != null && userInfo.getIs_Login().equals("Y")
				&& userInfo.getIs_company().equals("N")) {
			cat_name = "不限";
		} else if (userInfo != null && userInfo.getIs_Login().equals("Y")
				&& userInfo.getIs_company().equals("Y")) {
			cat_name = "全部";
		} else {
			cat_name = "不限";
		}

		kindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The highlight is driven by the adapter's stored position, so the whole list is
				// rebound to move it.
				adapter.setSelectItemPosition(position);
				adapter.notifyDataSetChanged();
				catid = tempList.get(position).getProp_id();
				cat_name = tempList.get(position).getProp_name();
				// Clears the sub-kind so a choice made under the previous parent is not sent with
				// the new one.
				cat_id1 = "0";
				cat_name1 = "不限";
				// The synthetic "0" row has no sub-kinds, so no request is made and the right list
				// is hidden.
				if ("0".equals(tempList.get(position).getProp_id())) {
					list01.setVisibility(View.GONE);
				} else {
					// requestKind empties secondList at once; the new rows arrive later in
					// pullListJSON.
					requestKind("auto", tempList.get(position).getProp_id());
					Log.d("test", tempList.get(position).getProp_id());
					list01.setVisibility(View.VISIBLE);
				}
			}
		});

		list01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Position 0 here is the synthetic "0"/"不限" row that pullListJSON prepends.
				cat_id1 = secondList.get(position).getProp_id();
				cat_name1 = secondList.get(position).getProp_name();

				// child indexes are relative to the first visible row
				int first = parent.getFirstVisiblePosition();
				// Only attached row views are recoloured. For example, with first = 3 and a tap at
				// position 5, child index 2 turns orange and every other child turns grey.
				for (int i = 0; i < parent.getChildCount(); i++) {
					TextView t = (TextView) parent.getChildAt(i).findViewById(
							R.id.kindtext);
					if (first + i == position) {
						t.setTextColor(Color.parseColor("#FF6600"));
					} else {
						t.setTextColor(Color.parseColor("#333333"));
					}
				}
			}
		});
	}

	/**
	 * The ProgressDialog is created on first use and reused for later requests.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	/**
	 * A single Toast is reused, so a new message replaces the text of the one on screen instead of
	 * queueing behind it.
	 */
	public void toast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), "",
					Toast.LENGTH_SHORT);
		}
		mToast.setText(text);
		mToast.show();
	}

	/**
	 * 请求二级商品分类
	 *
	 * @param parentid
	 *            父类商品ID
	 */
	private void requestKind(String type, final String parentid) {
		// Clearing happens before the network check, so the old sub-kinds disappear even when no
		// request is sent.
		secondList.clear();
		kindAdapter.notifyDataSetChanged();

		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			toast("没有网络连接");
			return;
		}

		showHttpLoading();

		RequestParams params = new RequestParams();
		HttpUtils httpUtils = new HttpUtils();
		// Timeout is 50000 ms.
		httpUtils.configTimeout(50000);
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
		String url = "http://api.shop.example/api/mod/property";
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("parent_id", parentid);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
										  String message) {
						// The spinner is closed only if it is still showing, both on failure here
						// and on success below.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						toast("您的网络可能有问题， 无法连接网络！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						pullListJSON(response.result);
					}

				});
	}

	/**
	 * Parses the sub-kind response and appends the synthetic row plus one row per element of
	 * "data". A code other than "00", after AppUtils.interceptedStr, leaves the list untouched.
	 */
	private void pullListJSON(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			String message = object.optString("message");

			if ("00".equals(AppUtils.interceptedStr(code))) {
				// getJSONArray throws if "data" is missing. The catch below then leaves secondList
				// empty, because the synthetic row has not been added yet.
				JSONArray data = object.getJSONArray("data");
				PropertyInfo info = new PropertyInfo();
				info.setProp_id("0");
				info.setProp_name("不限");

				secondList.add(info);
				for (int i = 0; i < data.length(); i++) {
					JSONObject json = data.getJSONObject(i);
					PropertyInfo propertyInfo = new PropertyInfo();
					propertyInfo.setProp_id(json.optString("prop_id"));
					// The display name comes from the "prop_title" key, not "prop_name".
					propertyInfo.setProp_name(json.optString("prop_title"));
					propertyInfo.setParent_id(json.optString("parent_id"));
					secondList.add(propertyInfo);
				}

				if (secondList != null && secondList.size() > 0) {
					list01.setVisibility(View.VISIBLE);
				} else {
					list01.setVisibility(View.GONE);
				}
				kindAdapter.notifyDataSetChanged();

			}


		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike requestKind, this shows no spinner and makes a new Toast each time.
	 */
	private void requestProperty(String module_id, String cat_id) {

		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
			return;
		}

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50000);
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
		params.addQueryStringParameter("module_id", module_id);
		params.addQueryStringParameter("cat_id", cat_id);
		String url = "http://api.shop.example/api/mod/category_property";
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pullJSON(response.result);
					}
				});
	}

	/**
	 * Parses the top-level response. getString throws on a missing "code" or "message", and the
	 * catch only logs. Rows are built only when data.auto equals "Y".
	 */
	private void pullJSON(String result) {
		try {
			JSONObject oJson = new JSONObject(result);
			String code = oJson.getString("code");
			String message = oJson.getString("message");
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				if (oJson.has("data")) {
					JSONObject obj = oJson.getJSONObject("data");
					if (obj.getString("auto").equals("Y")) {
						JSONArray arrs01 = obj.getJSONArray("auto_cp");
						PropertyInfo pInfo1 = new PropertyInfo();
						// For the first row, only logged-in non-company users get "不限"; company
						// users and users who are not logged in get "全部". The id is always "0".
						if (userInfo != null
								&& userInfo.getIs_Login().equals("Y")
								&& userInfo.getIs_company().equals("N")) {
							pInfo1.setProp_id("0");
							pInfo1.setProp_name("不限");
						} else if (userInfo != null
								&& userInfo.getIs_Login().equals("Y")
								&& userInfo.getIs_company().equals("Y")) {
							pInfo1.setProp_id("0");
							pInfo1.setProp_name("全部");
						} else {
							pInfo1.setProp_id("0");
							pInfo1.setProp_name("全部");
						}
						tempList.add(pInfo1);

						// Makes the first row the default, so tapping done without touching the
						// list sends "0" with that row's label.
						catid = tempList.get(0).getProp_id();
						cat_name = tempList.get(0).getProp_name();

						// If an element lacks prop_id or prop_title, getString throws. Rows added
						// before it stay in tempList, but the adapter is not notified.
						for (int i = 0; i < arrs01.length(); i++) {
							JSONObject autoobj = arrs01.getJSONObject(i);
							PropertyInfo pInfo = new PropertyInfo();
							pInfo.setProp_id(autoobj.getString("prop_id"));
							pInfo.setProp_name(autoobj.getString("prop_title"));
							tempList.add(pInfo);
						}
						adapter.notifyDataSetChanged();

					}
				}
			} else if (getActivity() != null) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * catId and catName come from the left list; subCatId and subCatName come from the right list.
	 */
	public interface OnCitySelectDialogCallBack {
		public void onCitySelector(String catId,String catName,String subCatId, String subCatName);
	}

	/**
	 * pos starts at 0, so the first row is highlighted before any tap.
	 */
	class MyAdapter extends BaseAdapter {

		private int pos;

		public void setSelectItemPosition(int position) {
			this.pos = position;
		}

		@Override
		public int getCount() {
			return tempList.size();
		}

		@Override
		public Object getItem(int position) {
			return tempList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = LayoutInflater
						.from(getActivity())
						.inflate(R.layout.a_publishkind_item,
								null);
				holder.kindText = (TextView) convertView
						.findViewById(R.id.kindtext);
				holder.go = (ImageView) convertView.findViewById(R.id.go);
				if (position == 0) {
					holder.go.setVisibility(View.VISIBLE);
				} else {
					holder.go.setVisibility(View.GONE);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.kindText.setText(tempList.get(position).getProp_name());
			// Each bind sets the arrow and colour from pos, so a recycled view never keeps the
			// highlight of an earlier row.
			if (position == pos) {
				holder.go.setVisibility(View.VISIBLE);
				holder.kindText.setTextColor(Color.parseColor("#FF6600"));
			} else {
				holder.go.setVisibility(View.GONE);
				holder.kindText.setTextColor(Color.parseColor("#333333"));
			}
			return convertView;
		}

		class ViewHolder {
			TextView kindText;
			ImageView go;
		}
	}
}
