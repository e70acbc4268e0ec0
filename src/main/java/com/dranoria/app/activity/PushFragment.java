/*
 * Shows a company user's push-subscription categories as a two-level tree and lets the user toggle
 * each category on the server. initview reads the stored user, and only a logged-in company user
 * gets the settings row, its click listener and the GET to my_attention. pullTreeJSON turns that
 * response into treelist, with modules at level 1 and their categories as level-2 leaves, and
 * gathers the already-subscribed categories into selectedList, whose size sets the status label.
 * Clicking the row toggles the list, rebuilding the adapter from treelist each time it is shown.
 * Clicking a leaf calls setChecked, which POSTs the change and, on success, flips the node and
 * updates selectedList.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.MultiExpandableAdapter;
import com.dranoria.app.adapter.TreeEntity;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.ListViewForScrollView;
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

public class PushFragment extends BackHandledFragment implements View.OnClickListener
{

	private ListViewForScrollView cateList;
	private MultiExpandableAdapter cateAdapter;
	private ProgressDialog dialog;
	/**
	 * Category nodes currently subscribed, filled while parsing and changed by setChecked. Its
	 * size picks the status label text and triggers the 12-category warning toasts.
	 */
	private ArrayList<TreeEntity> selectedList;
	/**
	 * Top-level module nodes, each holding its category children. It is null until the first
	 * successful parse, and the row and item click handlers read it without a null check, so it
	 * must have been built first.
	 */
	private ArrayList<TreeEntity> treelist;
	private UserInfoView userinfo;
	private RelativeLayout myMsgSetting;
	private TextView onOffBtn;
	/**
	 * Flips on every settings-row click, and true means cateList is currently hidden.
	 */
	private boolean isChecked = false;

	private String mPendingToastText;
	/**
	 * One Toast reused by toast(), so a new message replaces the text of the one on screen instead
	 * of queuing another toast.
	 */
	private Toast mToast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_push, container, false);
		initview(rootView);	
		return rootView;
	}

	private void initview(View root){
		cateList = (ListViewForScrollView) root.findViewById(R.id.catList);
		// Hides the host activity's bottom view while this screen is up. It is looked up on the
		// activity, not on this fragment's root.
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		
		onOffBtn = (TextView) root.findViewById(R.id.slidBtn);
		userinfo = AppUtils.getUserInfo(getActivity());
		selectedList = new ArrayList<TreeEntity>();
		View back = root.findViewById(R.id.backlayout);
		myMsgSetting = (RelativeLayout) root.findViewById(R.id.myMsgSetting);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same navigation as onBackPressed: a new PersonalCenterFragment replaces this one
				// in usercontent.
				getFragmentManager().beginTransaction().replace(R.id.usercontent, new PersonalCenterFragment()).commit();
			}
		});
		// With no stored user, nothing here runs, so the settings row keeps whatever visibility
		// the layout gives it.
		if (null != userinfo) {
			if (userinfo.getIs_Login().equals("Y")) { // 已登录
				if (userinfo.getIs_company().equals(
						"Y")) { // 企业用户
					myMsgSetting.setVisibility(View.VISIBLE);
					myMsgSetting.setOnClickListener(this);
					// Only company users trigger the category fetch, so treelist stays null for
					// personal and logged-out users.
					getCategoryOrProterty();
				} else { // 个人用户
					myMsgSetting.setVisibility(View.GONE);
				}
			} else { // 未登录
				myMsgSetting.setVisibility(View.GONE);
			}
		}
	}
	

	/*
	 * 获取分类
	 */
	private void getCategoryOrProterty()
	{
		int network = Utils.getNetState(getActivity());
		if (network == Constants.NO_NETWORK)
		{
			// With no network the request is skipped entirely and treelist is left as it was.
			toast("网络不好");
		}
		else
		{
			HttpUtils httpUtils = new HttpUtils();
		    RequestParams params = new RequestParams();
		    // The stored access token goes in a header, not in the query.
		    params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));	// 获取access_token
		    showLoading("正在读取可关注分类...");
			// The callbacks run after the request completes, so each one first dismisses the
			// loading dialog shown just above before handling the outcome.
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"https://api.vendor.example/api/company/my_attention",
					params,
					new RequestCallBack<String>()
					{

						@Override
						public void onFailure(HttpException error, String msg)
						{
							if (dialog != null && dialog.isShowing())
							{
								dialog.dismiss();
							}
							toast("网络条件不好");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response)
						{
							if (dialog != null && dialog.isShowing())
							{
								dialog.dismiss();
							}
							// The raw body string is passed on, and all checks on the code field
							// happen in pullTreeJSON.
							pullTreeJSON(response.result);
						}

					});
		}
	}
	
	private void pullTreeJSON(String jsonStr)
	{		
		System.out.println("设置："+jsonStr);
		// A fresh list is built on each parse, but selectedList is the one created in initview and
		// is only appended to here.
		treelist = new ArrayList<TreeEntity>();
		try
		{
			JSONObject oJson = new JSONObject(jsonStr);
			String code = oJson.getString("code");
			String message = oJson.getString("message");
			// Only "00" after AppUtils.interceptedStr counts as success, and any other code toasts
			// the server's message. A "00" reply without a data key builds nothing, leaving
			// treelist empty and the label unchanged.
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				if (oJson.has("data"))
				{
					JSONArray moduleListJson = oJson.getJSONArray("data");
					for (int i = 0; i < moduleListJson.length(); i++)
					{
						// Example: a data entry whose cat_lists holds two categories, one with
						// is_subscribe "Y", yields one level-1 node with two leaf children, and
						// only the "Y" child is selected and added to selectedList.
						JSONObject moduleObj = moduleListJson.getJSONObject(i);
						TreeEntity moduleNode = new TreeEntity();
						moduleNode.setItemId(moduleObj.getString("module_id"));
						moduleNode.setItemTitle(moduleObj.getString("module_title"));
						moduleNode.setLevel(1);//设置等级
						List<TreeEntity> childList = new ArrayList<TreeEntity>();
						
						// getJSONArray throws when cat_lists is absent, and the catch below ends
						// the whole parse. Modules added before that point stay in treelist.
						JSONArray caListArr = moduleObj.getJSONArray("cat_lists");
						for (int j = 0; j < caListArr.length(); j++)
						{
							JSONObject catObj = caListArr.getJSONObject(j);
							TreeEntity catNode = new TreeEntity();
							catNode.setItemId(catObj.getString("cat_id"));
							catNode.setItemTitle(catObj.getString("cat_title"));
							// The module id stored as parent is what setChecked later sends as
							// module_id.
							catNode.setParentId(moduleNode.getItemId());
							catNode.setLast(true);//设置是否为末节点
							String checked = catObj.getString("is_subscribe");
							catNode.setLevel(2);//设置等级
							// Only the exact string "Y" counts as subscribed; any other value
							// leaves the category unselected.
							if(checked.equals("Y")){//默认情况下设置为Y的为选中状态否则不选中
								catNode.setSelected(true);
								selectedList.add(catNode);
							}else{
								catNode.setSelected(false);
							}
							childList.add(catNode);
						}					
						moduleNode.setChildList(childList);
						treelist.add(moduleNode);
					}
					// The label reflects whether at least one category came back subscribed.
					if (selectedList.size() > 0)
					{
						onOffBtn.setText("已定制");
					}
					else
					{
						onOffBtn.setText("未定制");
					}
					
				}
			}
			else
			{
				toast(message);
			}
		}
		catch (JSONException e)
		{
			// A malformed response is only printed, so no toast appears and the screen keeps its
			// previous state.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 显示Loading
	 */
	public void showLoading(String str)
	{
		// The dialog is created once on mContext and reused, and each call only replaces its
		// message before showing it again.
		if (dialog == null)
		{
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dialog.setMessage(str);
		dialog.show();
	}
	

	@Override
	public boolean onBackPressed() {
		getFragmentManager().beginTransaction().replace(R.id.usercontent, new PersonalCenterFragment()).commit();
		// Navigation happens here, and the false result is returned after the replace is
		// committed.
		return false;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myMsgSetting:
			// isChecked starts false, so the first click hides the (still empty) list and the next
			// shows it; each show rebuilds the adapter from treelist.
			if (isChecked) {
				isChecked = false;
				// A new adapter is made from treelist on every show, so it reflects any selection
				// changes made since the last show.
				cateAdapter = new MultiExpandableAdapter(getActivity(), treelist);
				if (treelist.size() > 0) {
					// The first module's expanded flag is cleared, then its children are handed to
					// the adapter at position 0.
					treelist.get(0).setExpanded(false);
					cateAdapter.addChildListData (treelist.get(0).getChildList(),0);
				}
				cateList.setAdapter(cateAdapter);
				// Item clicks are routed to MyOnItemClickListener, which expands, collapses or
				// toggles by node type.
				cateList.setOnItemClickListener(new MyOnItemClickListener());
				cateList.setVisibility(View.VISIBLE);
			}
			else
			{			
				isChecked = true;
				cateList.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	//处理勾选
	private void setChecked(final TreeEntity node, final int position) {
		int network = Utils.getNetState(getActivity());
		if (network == Constants.NO_NETWORK) {
			toast("网络不好");
		} else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity())); // 获取access_token

			// The server identifies the category by the parent module id plus the category id.
			params.addBodyParameter("module_id", node.getParentId());
			params.addBodyParameter("cat_id", node.getItemId());
			showLoading("正在关注...");
			// The same endpoint as the GET, now with POST. The body does not say subscribe or
			// unsubscribe; the local flip below assumes the server toggled the category.
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"https://api.vendor.example/api/company/my_attention",
					params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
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
							try {
								JSONObject oJson = new JSONObject(response.result);
								String state = oJson.getString("code");
								String message = oJson.getString("message");
								String code = AppUtils.interceptedStr(state);								
								if ("00".equals(code)) {
									toast(message);	
									// This size test runs before the toggle below, so it sees the
									// count from before this click. Example: with 13 selected it
									// warns and still applies the toggle.
									if (selectedList.size() > 12) {
										toast("最多只能关注12个分类");
									}
									// Selection and selectedList are changed together so that the
									// list's size stays equal to the number of selected nodes.
									if (node.isSelected()) {
										node.setSelected(false);
										selectedList.remove(node);
									} else {
										node.setSelected(true);
										selectedList.add(node);		
									}
									
									// The clicked position is used as a treelist index to write
									// the node back before the adapter is refreshed.
									treelist.set(position, node);
									cateAdapter.notifyDataSetChanged();
								} else {
									toast(message);	
									// On a rejected request the warning shows once 12 or more
									// categories are already selected.
									if (selectedList.size() >= 12) {
										toast("最多只能关注12个分类");
									}
								}															
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			// This refresh runs as soon as the request is queued, before any reply, and again in
			// onSuccess once the node has changed.
			cateAdapter.notifyDataSetChanged();

		}
	}
	
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener
	{	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			 // The list position is used directly as an index into treelist.
			 final TreeEntity node = treelist.get(position);			
			 boolean isExpanded = node.isExpanded();
			 // A collapsed module expands its children, a collapsed leaf sends a subscription
			 // toggle, and any expanded node collapses.
			 if(!isExpanded){
				 if(!node.isLast()){
					 cateAdapter.addChildListData(node.getChildList(), position);
				 }else{
					 setChecked(node, position);
				 }
				
			 }else{
				 cateAdapter.removeChildListData(position);
			 }	     
		}
	}
	
	   public void toast(final String message) {
	        // Without a context the text is stored in mPendingToastText rather than shown.
	        if (mContext != null) {
	            if (mToast == null) {
	                mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
	            }
	            mToast.setText(message);
	            mToast.show();
	        } else {
	            mPendingToastText = message;
	        }
	    }
}
