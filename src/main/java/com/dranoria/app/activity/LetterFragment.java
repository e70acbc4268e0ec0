/*
 * Shows the user's message list. On view creation it hides the host's bottom bar, binds an adapter
 * to a list, and fetches messages over HTTP with an access-token header. The JSON response is
 * parsed into LetterItemInfo objects, which are appended to the shared list before the adapter is
 * refreshed. Tapping an item pushes a detail fragment onto the back stack with that item's id. The
 * back key and the back layout route by the "from" argument to a callback, a MessageCenterFragment
 * or HomeMainActivity, and network failures are reported through one reused Toast.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.MeCenterLetterAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.LetterItemInfo;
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

public class LetterFragment extends BackHandledFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	
	private RelativeLayout back;
	private ListView listview;
	private MeCenterLetterAdapter adapter;
	/**
	 * Backing list shared with the adapter; pullData appends to it and onItemClick indexes it by
	 * row position, so both rely on the same instance created in initView.
	 */
	private List<LetterItemInfo> list;
	private FragmentManager frm;
	private Toast mToast;
	private String mPendingToastText;
	
	//返回时的回调接口
	interface OnLetterListBack{
		/**
		 * Called by back navigation when the "from" argument is "show" and a listener was given.
		 */
		void onBack();
	}
	private OnLetterListBack mOnLetteListBack;
	public LetterFragment(OnLetterListBack mOnLetteListBack){
		this.mOnLetteListBack = mOnLetteListBack;
	}
	
	private String content;

	public LetterFragment() {
		super();
	}

	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflate, ViewGroup container,Bundle savedInstanceState) {
		
		frm = getFragmentManager();
		
		// Inflating with a null root means the layout root's own layout params are not resolved
		// against a parent.
		View view = inflate.inflate(R.layout.fragment_mecenter_letter, null);
		initView(view);
		return view;
	}
	
	public void initView(View view){
		//隐藏底部栏
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		
		back = (RelativeLayout)view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		
		// A fresh list on each view creation, so a rebuilt view starts empty until the request
		// refills it.
		list = new ArrayList<LetterItemInfo>();
		
		listview = (ListView) view.findViewById(R.id.mecenter_letter);
		
		adapter = new MeCenterLetterAdapter(list,mContext);
		
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		
		// The request is asynchronous; the list stays empty until onSuccess hands the body to
		// pullData.
		requestData();
	}
	
	public void requestData(){
		
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "https://api.app.example/api/notice/my_message", 
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						toast("您的网络可能有问题， 无法连接网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						pullData(arg0.result);
						Log.d("test", arg0.result);
					}
			
		});
		
	}
	
	/**
	 * 处理返回的消息列表数据
	 */
	private void pullData(String json){
		
		// Expects an object whose "data" holds a "lists" array; each entry needs all six string
		// keys read below, or getString throws.
		try {
			JSONObject jsonObject = new JSONObject(json);
			String code = jsonObject.getString("code");
			String message = jsonObject.getString("message");
			JSONObject data = jsonObject.getJSONObject("data");
			JSONArray lists = data.getJSONArray("lists");
			
			for(int i = 0;i<lists.length();i++){
				JSONObject object = lists.getJSONObject(i);
				
				LetterItemInfo iteminfo = new LetterItemInfo();
				
				String itemid = object.getString("item_id");
				String title = object.getString("title");
				String fromuser = object.getString("from_user");
				String touser = object.getString("to_user");
				String addtime = object.getString("add_datetime");
				String isread = object.getString("is_read");
				
				iteminfo.setItemid(itemid);
				iteminfo.setTitle(title);
				iteminfo.setFromuser(fromuser);
				iteminfo.setIsread(isread);
				iteminfo.setTouser(touser);
				iteminfo.setAddtime(addtime);
				
				list.add(iteminfo);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after the catch, so entries parsed before a JSONException stay in the list and are
		// still shown.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onBackPressed() {
		MessageCenterFragment messageCenterFragment = new MessageCenterFragment();
		
		Bundle args = this.getArguments();
		// Routing by "from": "show" with a listener calls it back, "MessageCenterFragment" swaps
		// in that fragment with the same arguments, and any other value, or no arguments at all,
		// starts HomeMainActivity.
		if(args != null){
			String from = getArguments().getString("from");
			if("show".equals(from) && mOnLetteListBack != null){
				// mOnLetteListBack is set only by the one-argument constructor; with the
				// no-argument constructor it stays null, and going back opens HomeMainActivity.
				mOnLetteListBack.onBack();
			}
			else if("MessageCenterFragment".equals(from)){
				// Re-puts is_footer under the same key in the same bundle, so the new
				// MessageCenterFragment receives it along with every other argument.
				args.putString("is_footer", getArguments().getString("is_footer"));
				messageCenterFragment.setArguments(args);
				frm.beginTransaction().replace(R.id.usercontent, messageCenterFragment).commit();
			}else{
				Intent intent = new Intent(getActivity(), HomeMainActivity.class);
				startActivity(intent);
			}
		}else{
			Intent intent = new Intent(getActivity(), HomeMainActivity.class);
			startActivity(intent);
		}
		
		// Returns false in every branch, after the navigation above.
		return false;
	}

	@SuppressWarnings("static-access")
	@Override
	public void onClick(View arg0) {
		
		// The back layout repeats the routing of onBackPressed; a change to one should be made to
		// both.
		switch (arg0.getId()) {
		case R.id.backlayout:
			
			MessageCenterFragment messageCenterFragment = new MessageCenterFragment();
			
			Bundle args = this.getArguments();
			if(args != null){
				String from = getArguments().getString("from");
				
				if("show".equals(from) && mOnLetteListBack != null){
					mOnLetteListBack.onBack();
				}
				else if("MessageCenterFragment".equals(from)){
					args.putString("is_footer", getArguments().getString("is_footer"));
					messageCenterFragment.setArguments(args);
					frm.beginTransaction().replace(R.id.usercontent, messageCenterFragment).commit();
				}else{
					Intent intent = new Intent(getActivity(), HomeMainActivity.class);
					startActivity(intent);
				}
			}else{
				Intent intent = new Intent(getActivity(), HomeMainActivity.class);
				startActivity(intent);
			}
			
			break;

		default:
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		//获取点击的item
		LetterItemInfo iteminfo = list.get(position);
		
		LetterDetailFragment letter_detail = new LetterDetailFragment();
		
		Bundle args = this.getArguments();
		// Without arguments a new Bundle is made; otherwise this fragment's own arguments Bundle
		// is handed on, so itemid is also written into it.
		if(args == null){
			args = new Bundle();
		}
		
		String itemid = iteminfo.getItemid();
		args.putString("itemid", itemid);
		//获取来自消息中心的状态
		args.putString("is_footer", args.getString("is_footer"));
		letter_detail.setArguments(args);
	
		// Using add with addToBackStack keeps this list underneath, so popping the stack returns
		// to it.
		frm.beginTransaction().add(R.id.usercontent, letter_detail).addToBackStack(null).commit();
	}
	
	/**
	 * 将该消息标记为已读
	 * @param item_id
	 */
	public void setIsRead(String item_id) {
		// Sends the token, user id and item id as form body fields, unlike requestData, which
		// sends the token in a header.
		RequestParams params = new RequestParams();
		params.addBodyParameter("access_token", AppUtils.getAccessToken(mContext));
		params.addBodyParameter("user_id", AppUtils.getUserInfo(mContext).getUser_id());
		params.addBodyParameter("item_id", item_id);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://www.app.example/app/api.php?method=message.read", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						toast("您的网络可能有问题， 无法连接网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						
						try {
							JSONObject json = new JSONObject(arg0.result);
							
							String state = json.getString("state");
							String message = json.getString("message");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

				});

	}
	
	public void toast(String text) {

		// One Toast is created lazily and reused, so a new message replaces the current text
		// instead of queuing another toast.
		if (mToast == null) {
			mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		}

		mToast.setText(text);
		mToast.show();
	}

	@Override
	public void onAttach(Activity activity) {
		// Shows a pending text once, using the attaching activity, and clears it to empty so a
		// later attach does not repeat it.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG)
					.show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}

}
