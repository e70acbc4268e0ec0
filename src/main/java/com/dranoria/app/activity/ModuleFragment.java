/*
 * Shows a list of modules fetched from the server and opens a module's info list when a row is
 * tapped. initView binds an empty list to the adapter and then starts the request. On success,
 * pullModuleListJSON refills that same list in place and notifies the adapter. A tap on a row
 * reads the entry at that position and replaces the shared content container with an
 * EnInfoListFragment. The on-screen back row starts HomeMainActivity, while the system back key is
 * passed to the host activity's exit.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.OnlyModuleListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.ModuleInfo;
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

public class ModuleFragment extends BackHandledFragment implements View.OnClickListener,AdapterView.OnItemClickListener{

	private Context mContext;
	
	private View back;
	private TextView title;
	private  OnlyModuleListAdapter listAdapter;
	/**
	 * The adapter holds this same instance, so it must only be cleared and refilled in place;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private List<ModuleInfo> list;
	private ListView mListView;
	/**
	 * A single Toast is reused, so a new message replaces the one on screen instead of queueing
	 * behind it.
	 */
	private Toast mToast;
	/**
	 * Created on first use by showHttpLoading; both request callbacks dismiss it if it is showing.
	 */
	private ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity serves as the context for the adapter, network check, dialog and
		// toasts, and onBackPressed casts it to MyKindActivity.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_info_module_list, container,
				false);
		initView(rootView);
		return rootView;
	}

	private void initView(View view) {
		back = view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		
		title = (TextView) view.findViewById(R.id.title);
		title.setText("信息列表");
		
		list =  new ArrayList<ModuleInfo>();
		
		mListView = (ListView) view.findViewById(R.id.infoList);
		mListView.setOnItemClickListener(this);
		// The list must exist before the adapter is built, because the adapter is given this
		// reference.
		listAdapter = new OnlyModuleListAdapter(mContext, list);
		mListView.setAdapter(listAdapter);
		
		// Other screens, such as the account and bill fragments, hide the host's bottom bar, so
		// this screen turns it back on.
		getActivity().findViewById(R.id.bottom).setVisibility(View.VISIBLE);
		
		requestModuleList("https://api.shop.example/api/mod/view_list");
	}
	private void requestModuleList(String commureQueryUrl) {
		// When offline, only a toast is shown; no dialog appears and no request is sent.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			this.toast("没有网络连接");
		} else {
			
			showHttpLoading();
			RequestParams params = new RequestParams();
			HttpUtils httpUtils = new HttpUtils();	
			// The timeout is 50000 ms.
			httpUtils.configTimeout(50000);
			params.addHeader("X-ACCESS-TOKEN",AppUtils.getAccessToken(mContext));
			httpUtils.send(HttpRequest.HttpMethod.GET,commureQueryUrl,
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							if(dialog!=null && dialog.isShowing()){
								dialog.dismiss();
							}
							toast("您的网络可能有问题， 无法连接网络！");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if(dialog!=null && dialog.isShowing()){
								dialog.dismiss();
							}
							// response.result is the raw body string, parsed by
							// pullModuleListJSON.
							pullModuleListJSON(response.result);
						}

					});

		}
		
	}
	private void pullModuleListJSON(String jsonStr) {
		// Clearing first makes a reload replace the rows rather than append to them. It also means
		// the list stays empty when the code is not "00", when data is absent, or when parsing
		// fails.
		if (list!= null && list.size() > 0) {
			list.clear();
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			String code = json.getString("code");
			String message = json.getString("message");
			// The code is passed through AppUtils.interceptedStr, and only a result equal to "00"
			// counts as success.
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				if(json.has("data")){
					JSONArray arrs = json.getJSONArray("data");
					for (int i = 0; i < arrs.length(); i++) {
						JSONObject obj = arrs.getJSONObject(i);
						ModuleInfo info = new ModuleInfo();
						info.setModuleid(obj.getString("module_id"));
						info.setModule(obj.getString("module_name"));
						// module_title is stored with setModule_name, and onItemClick passes that
						// value on as "modulename".
						info.setModule_name(obj.getString("module_title"));
						info.setImage_url(obj.getString("image_url"));
						list.add(info);
					}
				}else{
					this.toast(message);
				}

			}else {
				this.toast(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// This runs on every path, including after a JSONException, so the list view always
		// reflects the cleared or refilled list.
		listAdapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backlayout:
			Intent intent = new Intent(getActivity(),HomeMainActivity.class);
			startActivity(intent);
			break;
			
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// pos indexes the list directly, which holds because this ListView has no header rows
		// added.
		ModuleInfo info = list.get(pos);
		Bundle data = new Bundle();
		data.putString("moduleid", info.getModuleid());
		data.putString("modulename", info.getModule_name());
		// The category id is fixed at "0" and the source at "kind" for every row.
		data.putString("catid", "0");
		data.putString("from", "kind");
		EnInfoListFragment publishFragment = new EnInfoListFragment();
		publishFragment.setArguments(data);
		// replace is used without addToBackStack, so this fragment is not kept beneath the new
		// one.
		getFragmentManager().beginTransaction()
				.replace(R.id.usercontent, publishFragment)
				.commit();
	}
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
		// If the host is not a MyKindActivity, this cast throws ClassCastException.
		MyKindActivity activity = (MyKindActivity) mContext;
		activity.exit();
		return false;
	}


	public void toast(String str) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(str);
		mToast.show();

	}
}
