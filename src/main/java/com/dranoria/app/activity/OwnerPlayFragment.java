/*
 * Shows one category of items from the auto_life endpoint, filtered by the "cate_id" argument.
 * onCreateView binds lifeList to the adapter and sends the request. The callback hands the
 * response body to pullJson, which appends entries and refreshes the adapter. A spinner covers the
 * request. Rows open OwnerDetailFragment with module id "3".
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

public class OwnerPlayFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	private ListView listView;
	/**
	 * Shared with the adapter from onCreateView on; pullJson only appends to it.
	 */
	private List<OwnerEntity> lifeList; 
	private OwnerListAdapter adapter;
	private ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_owner_list, null);
		listView = (ListView) root.findViewById(R.id.ownerLifeList);
		lifeList = new ArrayList<OwnerEntity>();
		adapter = new OwnerListAdapter(getActivity());
		View emptyview = root.findViewById(R.id.emptylayout);
		listView.setEmptyView(emptyview);
		adapter.setData(lifeList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		requestCategoryData();
		return root;
	}
	
	
	//分类列表数据请求
	public void requestCategoryData(){
    	// With no network only a toast is shown, and the dialog is not opened.
    	if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
    		toast("网络不好");
		}else{
			
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
			// Throws if the fragment was created without arguments; "cate_id" selects the
			// category.
			params.addQueryStringParameter("cat_id", getArguments().getString("cate_id"));
		    //默认是异步请求
		    HttpUtils http = new HttpUtils();
		    //更改超时时长为50秒.
		    http.configTimeout(50000); 
		    //GET方式
		    showLoading("正在加载...");
		    http.send(HttpRequest.HttpMethod.GET, 
		    		"http://api.service.example/api/notice/auto_life",
					params,
					new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String arg1) {
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseinfo) {
					 // The spinner is dismissed before parsing, so it closes before any rows are
					 // added.
					 if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
					 pullJson(responseinfo.result);
				}
			   
			});
		}
	}
	
	private void pullJson(String responseinfo) {
		try {
			JSONObject json = new JSONObject(responseinfo);
			String state = json.getString("code");
			json.getString("message");
            // Only the exact code "0050400" fills the list from data.lists; any other code hides
            // the ListView and leaves lifeList as it was.
            if("0050400".equals(state)){
            	listView.setVisibility(View.VISIBLE);
            	JSONObject oj01 = json.getJSONObject("data");
        		JSONArray array = oj01.getJSONArray("lists");
    			// A missing field throws inside the loop: with five entries and the fourth lacking
    			// "link_url", three are kept.
    			for (int i = 0; i < array.length(); i++) {
    				JSONObject oj = array.getJSONObject(i);
    				OwnerEntity entity = new OwnerEntity();
    				entity.setThumb(oj.getString("thumb_url"));
    				entity.setItem_id(oj.getString("item_id"));
    				entity.setAdd_time(oj.getString("add_datetime"));
    				entity.setTitle(oj.getString("title"));
    				entity.setLinkurl(oj.getString("link_url"));
    				entity.setCollect(oj.getString("is_collect"));
    				// Appends, so a second response would add to the rows already shown.
    				lifeList.add(entity);
    			}
            }else{
            	listView.setVisibility(View.GONE);
            }
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after the try, so the adapter refreshes with whatever was parsed, including
		// nothing.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OwnerEntity entity = lifeList.get(position);
		OwnerDetailFragment detail = new OwnerDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", entity.getTitle());
		bundle.putString("url", entity.getLinkurl());
		bundle.putString("item_id", entity.getItem_id());
		bundle.putString("isCollect", entity.getCollect());
		// Module id "3" is the only bundle value not taken from the tapped row; the other lists
		// pass "4" and "2".
		bundle.putString("module_id", "3");
		detail.setArguments(bundle);
		detail.show(getChildFragmentManager(), null);
	}
	
		
	//加载提示
	public void showLoading(String msg){
		// Built once; the message from the first call stays for all later shows.
		if(dialog == null){
			dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(msg);
		}
		dialog.show();
	}
		
	private String mPendingToastText;
	private Toast mToast;
	/**
	 * One Toast is reused so new text replaces the old; with no activity attached, the text is
	 * only stored.
	 */
	public void toast(String text) {
		if (getActivity() != null) {
			if(mToast == null){
				mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			}
			mToast.setText(text);
			mToast.show();
		}else{
			mPendingToastText = text;
		}
	}


}
