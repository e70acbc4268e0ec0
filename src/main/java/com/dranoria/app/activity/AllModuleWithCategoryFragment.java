/*
 * Loads a list of modules, each with its categories, through a POST request and shows them with
 * ModuleListAdapter. The title and the request "type" depend on whether the stored user is a
 * logged-in company. When a category is picked, the adapter calls onCategorySelected, which stacks
 * AllModuleWithCategoryInfoListFragment on top of this fragment. Back goes to NewHomeFragment.
 * Messages go through one reused Toast, or wait until onAttach when there is no context.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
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

public class AllModuleWithCategoryFragment extends BackHandledFragment
		implements View.OnClickListener, ModuleListAdapter.OnCategorySelected {
	private Context mContext;
	private FragmentManager fmgr;
	private List<ModuleInfo> list;
	private ModuleListAdapter listAdapter;
	private View back;
	private TextView title;
	private ProgressDialog dialog;
	private ListView mListView;
	private String mPendingToastText;
	private Toast mToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		fmgr = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_info_module_list,
				container, false);
		initView(rootView);
		return rootView;
	}

	private void initView(View view) {
		back = view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		title = (TextView) view.findViewById(R.id.title);
		UserInfoView userInfoView = AppUtils.getUserInfo(mContext);
		// A null user falls through to the else branch, as does any value other than "Y".
		if (userInfoView != null && userInfoView.getIs_company().equals("Y")
				&& userInfoView.getIs_Login().equals("Y")) {
			title.setText("汽车消费信息");
		} else {
			title.setText("企业信息");
		}
		// A new list is made on each view creation and shared with the adapter. pullJSON appends
		// to this same instance, so the adapter sees the items and a recreated view does not
		// repeat old rows.
		list = new ArrayList<ModuleInfo>();
		mListView = (ListView) view.findViewById(R.id.infoList);
		listAdapter = new ModuleListAdapter(mContext, list, this);
		// The request is sent from onCreateView, so it runs again each time the view is rebuilt.
		requestModuleList();
	}

	private void requestModuleList() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {// 判断网络是否可用
			toast("没有网络连接");
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			requestParams.addBodyParameter("access_token",
					AppUtils.getAccessToken(mContext));
			UserInfoView userInfoView = AppUtils.getUserInfo(mContext);
			// The login and company checks match the title logic. A logged-in company asks for
			// type "person"; everyone else asks for "company" with action "company_scan".
			if (userInfoView != null
					&& userInfoView.getIs_Login().equals("Y")
					&& userInfoView.getIs_company().equals("Y")) {
				requestParams.addBodyParameter("type", "person");
			} else {
				requestParams.addBodyParameter("type", "company");
				requestParams.addBodyParameter("action", "company_scan");
			}
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"https://www.carinfo.example/app/api.php?method=module.module_cate", requestParams,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							toast("您的网络可能有问题， 无法连接网络");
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
	 * Success needs state "00000" and a "data" array. Each module needs moduleid, module,
	 * module_name, image_url and cate_list, and each category needs catid, catname, parentid and
	 * thumb. A missing key throws partway through: modules already parsed stay in the list, but
	 * the adapter is never attached.
	 */
	private void pullJSON(String jsonStr) {
		JSONObject json;
		try {
			json = new JSONObject(jsonStr);
			String state = json.getString("state");
			String message = json.getString("message");
			if ("00000".equals(state)) {
				if (json.has("data")) {
					JSONArray arrs = json.getJSONArray("data");
					for (int i = 0; i < arrs.length(); i++) {
						JSONObject obj = arrs.getJSONObject(i);
						ModuleInfo info = new ModuleInfo();
						info.setModuleid(obj.getString("moduleid"));
						info.setModule(obj.getString("module"));
						info.setModule_name(obj.getString("module_name"));
						info.setImage_url(obj.getString("image_url"));
						JSONArray carrs = obj.getJSONArray("cate_list");
						List<CategoryInfo> cList = new ArrayList<CategoryInfo>();
						for (int j = 0; j < carrs.length(); j++) {
							JSONObject cajson = carrs.getJSONObject(j);
							CategoryInfo cinfo = new CategoryInfo();
							cinfo.setCatid(cajson.getString("catid"));
							cinfo.setCatname(cajson.getString("catname"));
							cinfo.setParentId(cajson.getString("parentid"));
							cinfo.setThumb(cajson.getString("thumb"));
							cList.add(cinfo);
						}
						info.setClist(cList);
						list.add(info);
					}
					// The adapter is attached to the ListView only after the whole array has been
					// parsed.
					listAdapter.notifyDataSetChanged();
					mListView.setAdapter(listAdapter);
				} else {
					toast(message);
				}
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			// Replacing without the back stack means that system back will not return to this
			// list.
			fmgr.beginTransaction()
					.replace(R.id.usercontent, new NewHomeFragment()).commit();
			break;

		default:
			break;
		}
	}

	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	/**
	 * One Toast is reused, so quick messages change its text instead of queuing up. Without a
	 * context, the text is kept for onAttach.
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
		// Pending text is shown once as a long toast and then cleared.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG)
					.show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}

	@Override
	public boolean onBackPressed() {
		getFragmentManager().beginTransaction()
				.replace(R.id.usercontent, new NewHomeFragment()).commit();
		return false;
	}

	@Override
	public void onCategorySelected(ModuleInfo moduleInfo,
			CategoryInfo categoryInfo) {

		// The arguments Bundle is changed in place and handed on, so this fragment's own arguments
		// also gain the four keys.
		Bundle bundle = getArguments();
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("moduleid", moduleInfo.getModuleid());
		bundle.putString("modulename", moduleInfo.getModule_name());
		bundle.putString("catid", categoryInfo.getCatid());
		bundle.putString("catname", categoryInfo.getCatname());

		AllModuleWithCategoryInfoListFragment allModuleWithCategoryInfoListFragment = new AllModuleWithCategoryInfoListFragment();
		allModuleWithCategoryInfoListFragment.setArguments(bundle);
		// Using add with addToBackStack keeps this fragment underneath the new one, so popping the
		// back stack returns here.
		fmgr.beginTransaction()
				.add(R.id.usercontent, allModuleWithCategoryInfoListFragment)
				.addToBackStack(null).commit();
	}
}
