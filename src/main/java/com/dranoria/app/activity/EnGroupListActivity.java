/*
 * Lists the membership groups the user can upgrade to. initViews wires the back button and list
 * and calls requestGetData, which checks the network, shows a spinner and sends a GET with the
 * access-token header. On success pullJson rebuilds list from the "data" array and the callback
 * binds it through the adapter. Tapping an enabled group opens EnUpdateActivity with its id, name
 * and fee; tapping any other group shows a toast naming that group.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.EnGroupListAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.EnGroupInfo;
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

/**
 * 会员升级名称列表
 *
 */
public class EnGroupListActivity extends Activity implements AdapterView.OnItemClickListener{
    private ImageView back;
    
    /**
     * Created on first use and then reused, so repeated requests show the same dialog.
     */
    private ProgressDialog dialog;
	
	private ListView enGroupList;
	
	private UserInfoView userInfo;
	private EnGroupListAdapter adapter;
	/**
	 * Stays null until a reply with code "00" is parsed; each such reply replaces it with a new
	 * list.
	 */
	private List<EnGroupInfo> list;

	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}

		dialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppManager.getAppManager().addActivity(this);
		
		setContentView(R.layout.activity_en_group_list);
		initViews();
	}
	
	private void initViews(){
		back = (ImageView) findViewById(R.id.back);
		
		userInfo = AppUtils.getUserInfo(EnGroupListActivity.this);
		
		enGroupList = (ListView) findViewById(R.id.enGroupList);
		enGroupList.setOnItemClickListener(this);
		adapter = new EnGroupListAdapter(EnGroupListActivity.this);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		requestGetData();
	}
	
    public void requestGetData() {
		// Without a network no request is sent and no dialog is shown, so the list stays empty.
		if (Utils.getNetState(EnGroupListActivity.this) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(EnGroupListActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(EnGroupListActivity.this));
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.directory-app.example/api/account/upgrade_groups",requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
						// Both callbacks close the spinner first, so it never stays up after the
						// request ends.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						
						Toast.makeText(EnGroupListActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						
						pullJson(arg0.result);
						
						// If the code was not "00", list keeps its previous value (null on the
						// first load) and the adapter is not attached.
						if(list != null){
							adapter.setData(list);
							enGroupList.setAdapter(adapter);
						}
					}
				});
		}
	}
    
    public void pullJson(String jsonStr){
		try {
			JSONObject obj = new JSONObject(jsonStr);
			String state = obj.getString("code");
			String message = obj.getString("message");
			
			if (AppUtils.interceptedStr(state).equals("00")) {
				JSONArray arrs = obj.getJSONArray("data");
				// The list is assigned before the loop, so a JSONException part way leaves only
				// the groups parsed so far.
				list = new ArrayList<EnGroupInfo>();
				
				for(int i = 0; i < arrs.length(); i++){
		        	JSONObject jobj = arrs.getJSONObject(i);
		        	
		        	EnGroupInfo info = new EnGroupInfo();
		        	
		        	// Every field is read with getString, so one missing key in any group ends the
		        	// whole loop.
		        	info.setGroupId(jobj.getString("group_id"));
		        	info.setGroupName(jobj.getString("group_title"));
		        	info.setFee(jobj.getString("price"));
		        	info.setPub_mod_limit(jobj.getString("pub_mod_limit"));
		        	info.setContact_limit(jobj.getString("contact_limit"));
		        	info.setEnable(jobj.getString("is_enable"));
		        	
		        	list.add(info);
		        }
			} else {
				Toast.makeText(EnGroupListActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
		EnGroupInfo eninfo = adapter.getItem(position);
		
		// Only the exact value "Y" leads to the upgrade screen; any other is_enable value shows
		// the "用户已经是" message with that group's name.
		if(eninfo.getEnable().equals("Y")){
			Intent intent = new Intent(EnGroupListActivity.this, EnUpdateActivity.class);
			Bundle b = new Bundle();
			b.putString("group_id", eninfo.getGroupId());
			b.putString("group_name", eninfo.getGroupName());
			b.putString("fee", eninfo.getFee());
			
			intent.putExtras(b);
			startActivity(intent);
		} else {
			Toast toast = Toast.makeText(EnGroupListActivity.this, "用户已经是" + eninfo.getGroupName(), Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		}
	}
}
