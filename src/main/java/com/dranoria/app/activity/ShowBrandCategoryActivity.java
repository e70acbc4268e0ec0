/*
 * Shows the sub-categories of one brand, whose id, title and logo come from the intent extras. It
 * fetches them with an HTTP GET keyed by brand_id and appends each entry to mList, the list the
 * adapter displays. Tapping a row forwards all extras plus the chosen car_id and title to
 * ShowBrandStyleActivity and finishes this screen. The back button and the back key both return to
 * ShowBrandSelectorActivity with cat_id, name and userid.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.BrandCategorySelectorAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.BrandCategoryInfo;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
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

public class ShowBrandCategoryActivity extends BaseActivity implements View.OnClickListener{
	
	private ListView lv_car_category;
	private RelativeLayout back;	
	private ImageView logo;
	private TextView name;
	/**
	 * These values are copied from the extras in onCreate and passed on to whichever screen opens
	 * next.
	 */
	private String ac_id;
	private String thumb;
	private String ac_name;
	private String userid;
	private String kind_name;
	private String cat_id;
	private Toast mToast;
	private ProgressDialog dialog;
	
	private BitmapUtils bitmapUtils;
	
	private BrandCategorySelectorAdapter brandCategorySelectorAdapter;
	/** 品牌分类列表*/
	private List<BrandCategoryInfo> mList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_car_category_selector);	
		// getExtras() is dereferenced directly, so the launching intent must carry extras.
		ac_id = getIntent().getExtras().getString("ac_id");
		ac_name = getIntent().getExtras().getString("ac_title");
		thumb = getIntent().getExtras().getString("thumb");
		Log.e("品牌_title=thumb", ac_id+ac_name+thumb);
		userid = getIntent().getExtras().getString("userid");
		kind_name = getIntent().getExtras().getString("name");
		cat_id = getIntent().getExtras().getString("cat_id");
		bitmapUtils = new BitmapUtils(this);
		initViews();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		back = (RelativeLayout) findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		lv_car_category = (ListView) findViewById(R.id.lv_car_category);
		logo = (ImageView) findViewById(R.id.logo);
		name = (TextView) findViewById(R.id.name);
		bitmapUtils.display(logo, thumb);
		name.setText(ac_name);
		// The request is sent before mList and the adapter exist; its reply is handled later in a
		// callback, by which time both have been created below.
		requestBrandList();
		mList = new ArrayList<BrandCategoryInfo>();
		brandCategorySelectorAdapter = new BrandCategorySelectorAdapter(this,mList);
		lv_car_category.setAdapter(brandCategorySelectorAdapter);
		lv_car_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mList directly, which holds the same rows the adapter
				// shows.
				String ac_title= mList.get(position).getAc_title();
				Log.e("品牌_title", ac_title);
				String car_id = mList.get(position).getCar_id();
				Intent intent = new Intent(ShowBrandCategoryActivity.this, ShowBrandStyleActivity.class);
				Bundle bundle = null;
				// The Bundle is this activity's own extras, so every incoming extra is carried
				// forward and only the listed keys are replaced; "ac_name" receives the same value
				// that was read from "ac_title".
				bundle = getIntent().getExtras();
				bundle.putString("ac_id", ac_id);
				bundle.putString("car_id", car_id);
				bundle.putString("ac_title", ac_title);
				bundle.putString("thumb", thumb);
				bundle.putString("ac_name", ac_name);
				bundle.putString("userid", userid);
				bundle.putString("name", kind_name);
				bundle.putString("cat_id", cat_id);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}

		});
	}
	
	private void requestBrandList() {
		int netState = Utils.getNetState(ShowBrandCategoryActivity.this);
		// Without a network connection no request is sent and the list stays empty.
		if (netState == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(ShowBrandCategoryActivity.this, "没有网络连接", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		}else{
			// The loading dialog is dismissed in both the failure and the success callback.
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(ShowBrandCategoryActivity.this));
			HttpUtils httpUtils = new HttpUtils();
			// The timeout is 50000 ms.
			httpUtils.configTimeout(50000);
			requestParams.addQueryStringParameter("brand_id", ac_id);
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shop-host.example/api/goods/special",
					requestParams, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException httpException, String arg1) {
					if (dialog!=null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					if (dialog!=null && dialog.isShowing()) {
						dialog.dismiss();
					}
				   pullJSON(response.result);
				}
			});
			
		}
	}
	
	private void pullJSON(String result) {
		try {
			Log.e("品牌brand", result);
			String car_id;
			JSONObject json = new JSONObject(result);
			// The code is normalised with interceptedStr before the "00" comparison; any other
			// code shows the server message as a toast.
			String code = AppUtils.interceptedStr(json.getString("code"));
			String message = json.getString("message");
			if ("00".equals(code)) {
				JSONArray array = json.getJSONArray("data");
				// Rows are appended without clearing mList first, and each row's "ac_id" becomes
				// the item's car_id.
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					BrandCategoryInfo info = new BrandCategoryInfo();
					car_id = obj.getString("ac_id");
					info.setCar_id(car_id);
					info.setAc_title(obj.getString("ac_title"));//title
					mList.add(info);
				}
				brandCategorySelectorAdapter.notifyDataSetChanged();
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
			// Builds the same intent as onBackPressed, so both back paths rebuild the brand
			// selector with the same three extras.
			Intent intent = new Intent(ShowBrandCategoryActivity.this, ShowBrandSelectorActivity.class);
			Bundle bundle = null;
			bundle = getIntent().getExtras();
			bundle.putString("cat_id", cat_id);
			bundle.putString("name", kind_name);
			bundle.putString("userid", userid);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void showHttpLoading() {
		// A single dialog is created lazily and shown again on later requests.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}
	
	@Override
	public void toast(String str) {
		if (this != null) {
			// One Toast is reused, so a new message replaces the current text instead of queueing.
			if (mToast == null) {
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(str);
			mToast.show();
		} 
	}
	
	//点击返回键
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(ShowBrandCategoryActivity.this, ShowBrandSelectorActivity.class);
		Bundle bundle = null;
		bundle = getIntent().getExtras();
		bundle.putString("cat_id", cat_id);
		bundle.putString("name", kind_name);
		bundle.putString("userid", userid);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
		// super.onBackPressed still runs after the new activity has been started and finish() has
		// been called.
		super.onBackPressed();
	}
}
