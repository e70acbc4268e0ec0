/*
 * Shows the signed-in user's shipping addresses fetched from the server and lets each one be
 * deleted by tapping the "删除" label on its row. The view is created, then initView wires the
 * widgets and calls requestAddressList, and pullJSON appends the parsed entries to list, which
 * MyAdapter draws. A delete tap reaches onClick, then requestDeleteInfo, then pullDeleteJSON,
 * which removes the same index from list. Leaving the screen puts a ShopAddressFragment, given
 * this fragment's own arguments, into a container picked from the "tag" argument.
 */
package com.dranoria.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.AddressInfo;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one handler serves the delete label of every row, with
 * the row index read from the label's tag.
 */
public class ManagerAddressFragment extends  BackHandledFragment  implements View.OnClickListener{
	private  ImageView back;
	private  ListView  addressList;
	/**
	 * Backs MyAdapter directly; pullJSON appends to it, and requestDeleteInfo and pullDeleteJSON
	 * index it with the clicked row position.
	 */
	private  ArrayList<AddressInfo> list;
	private  MyAdapter adapter;
	private  Bundle bundle;
	/**
	 * Copied from the "tag" argument; "centeraddress" sends navigation to R.id.usercontent, and
	 * "orderaddress", any other value or null sends it to R.id.content.
	 */
	private  String  tag;
	private  View  emptyLayout;      
	private  ProgressDialog dialog;
	private  TextView manager;            //修改按钮
	private  RelativeLayout manager_rel;  //修改按钮
	private  Button  newAddress;              //新增地址按钮
	private  RelativeLayout backlayout;  //返回键
    /**
     * Index of the row whose delete label was tapped most recently.
     */
    private  int  pos;
    private  Toast mToast;
    /**
     * Holds the text of a toast asked for while no activity is attached.
     */
    private String mPendingToastText;
	@Override
	public boolean onBackPressed() {

		// Back swaps in ShopAddressFragment with the same arguments and returns false whichever
		// container the tag selects.
		if("orderaddress".equals(tag)){
			ShopAddressFragment  newFragment  =  new ShopAddressFragment();
			Bundle  bundle=getArguments();
			newFragment.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.content, newFragment).commit();
		}else if("centeraddress".equals(tag)){
			ShopAddressFragment  newFragment  =  new ShopAddressFragment();
			Bundle  bundle=getArguments();
			newFragment.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.usercontent, newFragment).commit();
		}else{
			ShopAddressFragment  newFragment  =  new ShopAddressFragment();
	    	Bundle  bundle=getArguments();
	    	newFragment.setArguments(bundle);
	    	getFragmentManager().beginTransaction().replace(R.id.content, newFragment).commit();
		}
		return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root layout params are not applied against the
		// container.
		View rootview=inflater.inflate(R.layout.activity_manager_address, null);
		// initView runs before tag is assigned, but its click listeners read tag only when
		// clicked, so they see the value set below.
		initView(rootview);
		bundle=getArguments();
		if(bundle!=null){
		  tag=bundle.getString("tag");
		 }
		 // String.valueOf logs "null" when the fragment had no arguments.
		 Log.d("test",String.valueOf(tag));
		 return rootview;
	  }

	private void initView(View v) {
		back=(ImageView)v.findViewById(R.id.back);
	    // A fresh list is made on every view creation, so a recreated view does not keep entries
	    // from an earlier load.
	    list=new ArrayList<AddressInfo>();
	    addressList=(ListView) v.findViewById(R.id.address_ListView);
		emptyLayout = v.findViewById(R.id.noLogTip);
		manager=(TextView) v.findViewById(R.id.manager);
		manager_rel=(RelativeLayout) v.findViewById(R.id.manager_rel);
		backlayout=(RelativeLayout) v.findViewById(R.id.backlayout);
		// The manager button navigates exactly as onBackPressed does.
		manager_rel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				//第二个参数为容器        
				if("orderaddress".equals(tag)){
					ShopAddressFragment  newFragment  =  new ShopAddressFragment();
					Bundle  bundle=getArguments();
					newFragment.setArguments(bundle);
					getFragmentManager().beginTransaction().replace(R.id.content, newFragment).commit();
				}else if("centeraddress".equals(tag)){
					ShopAddressFragment  newFragment  =  new ShopAddressFragment();
					Bundle  bundle=getArguments();
					newFragment.setArguments(bundle);
					getFragmentManager().beginTransaction().replace(R.id.usercontent, newFragment).commit();
				}else{
					ShopAddressFragment  newFragment  =  new ShopAddressFragment();
			    	Bundle  bundle=getArguments();
			    	newFragment.setArguments(bundle);
			    	getFragmentManager().beginTransaction().replace(R.id.content, newFragment).commit();
				}
			}
		});
		adapter=new MyAdapter();
		addressList.setAdapter(adapter);
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//第二个参数为容器        
				if("orderaddress".equals(tag)){
					ShopAddressFragment  newFragment  =  new ShopAddressFragment();
					Bundle  bundle=getArguments();
					newFragment.setArguments(bundle);
					getFragmentManager().beginTransaction().replace(R.id.content, newFragment).commit();
				}else if("centeraddress".equals(tag)){
					ShopAddressFragment  newFragment  =  new ShopAddressFragment();
					Bundle  bundle=getArguments();
					newFragment.setArguments(bundle);
					getFragmentManager().beginTransaction().replace(R.id.usercontent, newFragment).commit();
				}
			}
		});
		// Loading starts from initView, so it runs once each time the view is created.
		requestAddressList();
	}
	private void requestAddressList() {
		// 没有网路
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// The progress indicator is dismissed in both callbacks, on failure and on success.
			SuccinctProgress.showSuccinctProgress(getActivity(), "获取收货地址列表...",
					3, true, true);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
			// Only the first page is requested, so only the entries the server returns for page 1
			// are listed.
			params.addQueryStringParameter("page", "1");
			HttpUtils httpUtils = new HttpUtils();
			// Timeout of 50000 ms, i.e. 50 seconds.
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api/account/user_address_list", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							SuccinctProgress.dismiss();
							toast("您的网络可能有问题， 无法连接网络");
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							SuccinctProgress.dismiss();
							Log.d("test", responseInfo.result);
						  	pullJSON(responseInfo.result);
						}
					  });
			}
	}
	/**
	 * Succeeds only when the "code" value, after AppUtils.interceptedStr, equals "00"; otherwise
	 * the server's "message" is toasted. JSON that fails to parse, or a missing "data" array, only
	 * prints a stack trace.
	 */
	private void pullJSON(String result) {
		try {
			JSONObject json=new JSONObject(result);
			String state=json.optString("code");
			String message=json.optString("message");
			if("00".equals(AppUtils.interceptedStr(state))){
				JSONArray array=json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object=array.getJSONObject(i);
					AddressInfo  info=new AddressInfo();
					info.setId(object.optString("id"));
					info.setConsignee(object.optString("consignee"));
					info.setArea(object.optString("area"));
					info.setAddress(object.optString("address"));
					info.setMobile(object.optString("mobile"));
					// The server's "zipcode" field is stored as the entry's code.
					info.setCode(object.optString("zipcode"));	
					info.setIs_default(object.optString("is_default"));
					// Entries are appended, so a second successful response would add to the rows
					// already shown.
					list.add(info);
				}
				adapter.notifyDataSetChanged();
			}else{
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
     }
	/**
	 * The dialog is built once on first use and reused by later calls.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求用户中心数据...");
		}
		dialog.show();
	}
	/**
	 * Reuses a single Toast, so rapid calls replace the shown text instead of queueing several
	 * toasts.
	 */
	public void toast(String text) {
		if (getActivity() != null) {
			 
			if (mToast == null) {
				mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			}
			mToast.setText(text);
			mToast.show();
		} else {
			mPendingToastText = text;
		}
	}

	/**
	 * Reads list directly, so list must be changed only on the main thread and followed by
	 * notifyDataSetChanged; item IDs are simply positions.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard view-holder reuse: the child lookups run only when a row view is first
			// inflated.
			if(convertView==null){
				convertView=LayoutInflater.from(getActivity()).inflate(R.layout.address_list_item, null);
				holder=new ViewHolder();
				holder.username=(TextView) convertView.findViewById(R.id.user);
				holder.phone=(TextView) convertView.findViewById(R.id.phone);
				holder.code=(TextView) convertView.findViewById(R.id.code);
				holder.is_default=(TextView) convertView.findViewById(R.id.defaults);
				holder.address=(TextView) convertView.findViewById(R.id.address);
				convertView.setTag(holder);
				}else{
				holder=(ViewHolder) convertView.getTag();
				}
			// 每次绑定都更新位置，复用的条目才会删除正确的地址
			holder.is_default.setTag(position);
			holder.username.setText(list.get(position).getConsignee());
			holder.phone.setText(list.get(position).getMobile());
			// Area and street address are joined with no separator between them.
			holder.address.setText(list.get(position).getArea()+list.get(position).getAddress());
			holder.code.setText(list.get(position).getCode());
			// The is_default view is used as the delete label and never shows the server's
			// is_default value.
			holder.is_default.setText("删除");
			holder.is_default.setOnClickListener(ManagerAddressFragment.this);
			return convertView;	
			}
	
		}
	class ViewHolder{
		TextView  username;
		TextView  phone;
		TextView  address;
		TextView  code;
		TextView is_default;
		}
	@Override
	public void onClick(View v) {
		// This local tag hides the fragment's tag field within this method.
		Object tag = v.getTag();
		switch (v.getId()) {
		case R.id.defaults:
			// Only a row's delete label has an Integer tag; the null and type checks skip any
			// other view.
			if (tag != null && tag instanceof Integer) {
				pos=(Integer) tag;
				requestDeleteInfo(pos);
			}
			break;
		}
	}
	//删除地址
	private  void requestDeleteInfo(final int pos) {
	
		// Deletion sends the id of the entry at pos; the same pos is carried to pullDeleteJSON
		// through the final parameter captured by the callback.
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			SuccinctProgress.showSuccinctProgress(getActivity(), "删除收获地址...",
					3, true, true);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(getActivity()));
			// The id is read when the request is sent, from the entry currently at pos.
			params.addBodyParameter("id", list.get(pos).getId());
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.shop.example/api/account/delete_user_address", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							SuccinctProgress.dismiss();
							toast("您的网络可能有问题， 无法连接网络");
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							SuccinctProgress.dismiss();
							Log.d("test", responseInfo.result);
						  	pullDeleteJSON(responseInfo.result,pos);
						}
					});
			}
	}
	/**
	 * Success is the raw code "1020107", compared without interceptedStr. For example, with three
	 * rows and pos 1, the middle entry is removed, and the rebind gives the former third row tag
	 * 1.
	 */
	private void pullDeleteJSON(String result, int pos) {
		try {
			JSONObject json=new JSONObject(result);
			String state=json.optString("code");
			String message=json.optString("message");
			if(state.equals("1020107")){
					toast(message);
					list.remove(pos);
					adapter.notifyDataSetChanged();
			}else{
				toast(message);
			}
		} catch (JSONException e) {
			 e.printStackTrace();
		  }
	  }
		
}
