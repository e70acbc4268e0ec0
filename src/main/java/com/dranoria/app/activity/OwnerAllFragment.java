/*
 * Shows server-fetched entries in a ListView and opens a detail dialog for the tapped entry.
 * onCreateView binds the adapter to lifeList and keeps sharing that list, then calls
 * requestCategoryData. The GET response goes to pullJson, which appends entries to the same list
 * and notifies the adapter. onItemClick reads the entry at the tapped position and passes its
 * fields as arguments to OwnerDetailFragment. The progress dialog and the toast are each created
 * on first use and then reused.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.OwnerListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.OwnerEntity;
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

public class OwnerAllFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * The adapter holds this same list, and pullJson changes it in place, so new rows appear only
	 * after notifyDataSetChanged.
	 */
	private List<OwnerEntity> lifeList;
	private OwnerListAdapter adapter;
	/**
	 * Created on the first showLoading call and kept; both request callbacks dismiss it if it is
	 * still showing.
	 */
	private ProgressDialog dialog;
	private Toast mToast;
	/**
	 * Keeps the last message passed to toast while no activity is attached.
	 */
	private String mPendingToastText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_owner_list, null);
		listView = (ListView) root.findViewById(R.id.ownerLifeList);
		lifeList = new ArrayList<OwnerEntity>();
		adapter = new OwnerListAdapter(getActivity());
		adapter.setData(lifeList);
		View view = root.findViewById(R.id.emptylayout);
		// The empty layout is visible while lifeList has no rows, for example before the response
		// arrives or when the response code does not match.
		listView.setEmptyView(view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The request starts only after the adapter is bound, so the notify in pullJson reaches a
		// list the ListView already shows.
		requestCategoryData();
		return root;
	}

	public void requestCategoryData() {
		
		// Returns before showLoading, so no dialog is left open when there is no network.
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			toast("网络不好");
			return;
		}
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN",
				AppUtils.getAccessToken(getActivity()));
		HttpUtils http = new HttpUtils();
		// xUtils takes this timeout in milliseconds, so 50000 is 50 seconds.
		http.configTimeout(50000);
		showLoading("正在加载...");
		// Only onSuccess passes the body to pullJson; a failed request just closes the dialog and
		// leaves the list unchanged.
		http.send(HttpRequest.HttpMethod.GET, "http://api.carlife.example/api/notice/auto_life", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						String json = response.result;
						pullJson(json);
					}
				});

	}

	private void pullJson(String result) {
		// city_id is only written to the log line below; it is not sent with any request.
		String city_id = AppUtils.getSharedPreferences(getActivity(), "sp_city", "city_id");
		System.out.println("城市--"+city_id+"车主生活--"+result.toString());
		try {
			JSONObject json = new JSONObject(result);
			String code = json.getString("code");
			String mes = json.getString("message");
			// Only this exact code fills the list. Any other code hides the ListView and adds no
			// rows.
			if("0050400".equals(code)){
				listView.setVisibility(View.VISIBLE);
				// Each element must have all six keys. getString throws JSONException on a missing
				// key, which ends the loop but keeps the rows already added.
				JSONArray array = json.getJSONObject("data").getJSONArray("lists");
				for (int i = 0; i < array.length(); i++) {
					JSONObject oj = array.getJSONObject(i);
					OwnerEntity ocity = new OwnerEntity();
					ocity.setThumb(oj.getString("thumb_url"));
					ocity.setItem_id(oj.getString("item_id"));
					ocity.setAdd_time(oj.getString("add_datetime"));
					ocity.setTitle(oj.getString("title"));
					ocity.setLinkurl(oj.getString("link_url"));
					ocity.setCollect(oj.getString("is_collect"));
					lifeList.add(ocity);
				}

			}else{
				listView.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a JSONException, so rows parsed before the error are still shown.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes lifeList directly, which works because the adapter is backed by this
		// list and no header views are added.
		OwnerEntity ole = lifeList.get(position);
		OwnerDetailFragment dialog = new OwnerDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", ole.getTitle());
		bundle.putString("item_id", ole.getItem_id());
		bundle.putString("url", ole.getLinkurl());
		bundle.putString("isCollect", ole.getCollect());
		bundle.putString("module_id", "1");
		// No "tag" is put in the bundle, so the detail dialog picks its icon from isCollect alone.
		dialog.setArguments(bundle);
		// Shown through the child fragment manager, which ties the dialog to this fragment.
		dialog.show(getChildFragmentManager(), null);
	}

	public void showLoading(String msg) {
		// Only the message from the first call is applied; later calls show the same dialog with
		// its original text.
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(msg);
		}
		dialog.show();
	}
	
	public void toast(String message) {
		if (getActivity() != null) {
			// Reuses one Toast, so a new message replaces the one showing instead of queueing
			// after it.
			if (mToast == null) {
                mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
            }
            mToast.setText(message);
            mToast.show();
		} else {
			mPendingToastText = message;
		}
	}

}
