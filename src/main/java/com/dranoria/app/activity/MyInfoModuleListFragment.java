/*
 * Loads the publishable modules and their categories from the server and shows them in a list,
 * with a back button and system back that both navigate by the "from" argument. onCreateView
 * builds the view through initView, which resets the list and starts requestModuleList. A
 * successful GET response goes to pullJSON, which fills the shared list and attaches the adapter.
 * Tapping a category reaches onCategorySelected through the adapter, which opens
 * UpdateMyPublishFragment with the module and category ids added to this fragment's arguments.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.ModuleListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.CategoryInfo;
import com.dranoria.app.entity.ModuleInfo;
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

public class MyInfoModuleListFragment extends BackHandledFragment implements
		View.OnClickListener, ModuleListAdapter.OnCategorySelected {
	private TextView title;
	/**
	 * Backing list shared with listAdapter; pullJSON appends one entry per module, and initView
	 * replaces it with an empty list on each view creation.
	 */
	private List<ModuleInfo> list;
	private ListView mListView;
	private ModuleListAdapter listAdapter;
	private Context mContext;
	private View back;
	/**
	 * Created lazily by showHttpLoading and reused; dismissed by the failure callback or by
	 * pullJSON.
	 */
	private ProgressDialog dialog;
	private FragmentManager frgm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured here because the request callbacks, toasts and dialog all need a context after
		// onCreate.
		mContext = getActivity();
		frgm = getFragmentManager();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_info_module_list, container, false);
		initView(rootView);
		return rootView;
	}

	private void initView(View view) {
		back = view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		// The bottom view belongs to the hosting activity, so it is looked up there, not in this
		// fragment's view.
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		back.setVisibility(View.VISIBLE);
		title = (TextView) view.findViewById(R.id.title);
		UserInfoView infoView = AppUtils.getUserInfo(mContext);
		// A null stored user falls to the else branch, as does any company flag other than "Y".
		if (infoView != null && infoView.getIs_company().equals("Y")) {
			title.setText("企业信息");
		} else {
			title.setText("汽车消费信息");
		}
		list = new ArrayList<ModuleInfo>();
		mListView = (ListView) view.findViewById(R.id.infoList);
		// The adapter gets this fragment as its OnCategorySelected listener, so category taps come
		// back to onCategorySelected.
		listAdapter = new ModuleListAdapter(mContext,
				list, this);
		requestModuleList();
	}

	private void requestModuleList() {
		// With no network nothing is sent and the dialog is never shown.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			@SuppressWarnings("static-access")
			Toast toast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			// The dialog opens only once the login check passes and the request is sent.
			UserInfoView infoView = AppUtils.getUserInfo(mContext);
			RequestParams params = new RequestParams();
			HttpUtils httpUtils = new HttpUtils();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			// A null user and a user whose login flag is not "Y" both get only a toast; no request
			// is sent.
			if (infoView == null) {
				Toast toast = Toast.makeText(mContext, "用户没有登录",
						Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
			} else if (infoView.getIs_Login().equals("Y")) {
				showHttpLoading();
				httpUtils.send(HttpRequest.HttpMethod.GET,
						"https://api.app.example/api/mod/publish_list", params,
						new RequestCallBack<String>() {
							// A failed request dismisses the loading dialog and tells the user.
							@Override
							public void onFailure(HttpException error, String msg) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								Toast.makeText(mContext, "网络请求失败",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								// The raw body goes to pullJSON, which also dismisses the loading
								// dialog.
								String result = response.result;
								pullJSON(result);
							}
						});
			} else {
				Toast toast = Toast.makeText(mContext, "用户没有登录",
						Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
			}
		}
	}

	/**
	 * Expects an object with "code", "message" and a "data" array of modules, each holding a
	 * "category" array. The code goes through AppUtils.interceptedStr and must equal "00"; any
	 * other code, or a missing "data", shows the server message as a toast. A JSONException is
	 * only printed, so the list keeps whatever modules were added before it.
	 */
	private void pullJSON(String result) {
		Log.v("result", result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			// getString throws if "code" or "message" is absent, which skips both toasts and lands
			// in the catch.
			String code = jsonObject.getString("code");
			String message = jsonObject.getString("message");
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				Boolean hasData = jsonObject.has("data");
				if (hasData) {
					JSONArray arrs = jsonObject.getJSONArray("data");
					for (int i = 0; i < arrs.length(); i++) {
						ModuleInfo info = null;
						JSONObject object = null;
						object = arrs.getJSONObject(i);
						info = new ModuleInfo();
						info.setModuleid(object.getString("module_id"));
						info.setModule(object.getString("module_name"));
						info.setModule_name(object.getString("module_title"));
						info.setImage_url(object.getString("image_url"));
						JSONArray arr = object.getJSONArray("category");
						List<CategoryInfo> cList = new ArrayList<CategoryInfo>();
						for (int j = 0; j < arr.length(); j++) {
							JSONObject jo = arr.getJSONObject(j);
							CategoryInfo cinfo = new CategoryInfo();
							cinfo.setCatid(jo.getString("cat_id"));
							cinfo.setCatname(jo.getString("cat_title"));
							// Each category records its module's id as its parent id.
							cinfo.setParentId(object.getString("module_id"));
							cList.add(cinfo);
						}
						info.setClist(cList);
						list.add(info);
						Log.v("size02", list.size() + "");
						// The adapter is refreshed and attached again after each module, so the
						// list shows rows while parsing continues.
						listAdapter.notifyDataSetChanged();
						mListView.setAdapter(listAdapter);
						// The dialog is dismissed once the first module has been added; later
						// passes find it already hidden.
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}
					Log.v("size03", list.size() + "");
				} else {
					@SuppressWarnings("static-access")
					Toast toast = Toast.makeText(mContext, message,
							Toast.LENGTH_SHORT);
					if (toast != null) {
						toast.show();
					}
				}

			} else {
				@SuppressWarnings("static-access")
				Toast toast = Toast.makeText(mContext, message,
						Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			Bundle bundle = getArguments();
			// "homeFragment", an unknown value or no value replaces the content with
			// NewHomeFragment; "MyInfoListPager" adds MyInfoListPagerFragment on top and records a
			// back stack entry.
			String from = bundle.getString("from");
			if (from != null) {
				switch (from) {
					case "homeFragment":
						getFragmentManager().beginTransaction()
								.replace(R.id.usercontent, new NewHomeFragment())
								.commit();
						break;
					case "MyInfoListPager":
						MyInfoListPagerFragment listPagerFragment = new MyInfoListPagerFragment();
						Bundle b = getArguments();
						// The same arguments bundle is passed on, so the pager receives "from" and
						// every other key unchanged.
						listPagerFragment.setArguments(b);
						frgm.beginTransaction()
								.add(R.id.usercontent, listPagerFragment)
								.addToBackStack(null)
								.commit();
						break;
					default:
						getFragmentManager()
								.beginTransaction()
								.replace(R.id.usercontent, new NewHomeFragment())
								.commit();
						break;
				}
			} else {
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.usercontent, new NewHomeFragment())
						.commit();
			}
			break;
		}
	}

	/**
	 * Creates the spinner dialog on first use only; later calls show the same instance again.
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
	public boolean onBackPressed() {
		Bundle bundle = getArguments();
		String from = bundle.getString("from");
		if (from != null) {
			switch (from) {
				case "homeFragment":
					getFragmentManager()
							.beginTransaction()
							.replace(R.id.usercontent, new NewHomeFragment())
							.commit();
					break;
				case "MyInfoListPager":
					MyInfoListPagerFragment listPagerFragment = new MyInfoListPagerFragment();
					Bundle b = getArguments();
					listPagerFragment.setArguments(b);
					frgm.beginTransaction()
							.add(R.id.usercontent, listPagerFragment)
							.addToBackStack(null).commit();
					break;
				default:
					getFragmentManager()
							.beginTransaction()
							.replace(R.id.usercontent, new NewHomeFragment())
							.commit();
					break;
			}
		} else {
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.usercontent, new NewHomeFragment())
					.commit();
		}
		// Always returns false after navigating; MyKindActivity ignores the returned value.
		return false;
	}

	@Override
	public void onCategorySelected(ModuleInfo moduleInfo, CategoryInfo categoryInfo) {
		// Reuses this fragment's own arguments, so "from" and any other keys reach
		// UpdateMyPublishFragment; a new bundle is made only when there are none.
		Bundle data = getArguments();
		if (data == null) {
			data = new Bundle();
		}
		data.putString("moduleid", moduleInfo.getModuleid());
		data.putString("modulename", moduleInfo.getModule_name());
		data.putString("catid", categoryInfo.getCatid());
		data.putString("catname", categoryInfo.getCatname());
		UpdateMyPublishFragment publishFragment = new UpdateMyPublishFragment();
		publishFragment.setArguments(data);
		// Adding with a back stack entry keeps this fragment underneath, so going back returns to
		// the list.
		getFragmentManager().beginTransaction()
				.add(R.id.usercontent, publishFragment)
				.addToBackStack(null)
				.commit();
	}
}
