/*
 * Lists the car styles for one brand entry and sends the user on to a store screen or back to the
 * category screen. onCreate copies the identifiers from the intent extras into fields. initViews
 * shows the logo, name and category from those fields, then requestBrandList fetches styles for
 * car_id. Its callback hands the body to pullJSON, which appends rows to mList, the list the
 * adapter displays. A row tap forwards the extras plus the chosen style, while the back control
 * and the back key both rebuild the extras for the category screen and finish this one.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.dranoria.app.adapter.BrandStyleAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.BrandStyleInfo;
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

public class ShowBrandStyleActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Filled in place by pullJSON and read by the row click, so row positions and list indexes
	 * always match.
	 */
	private List<BrandStyleInfo> mList;
	private ListView lv_car_style;
	private BrandStyleAdapter brandStyleAdapter;
	private RelativeLayout back;
	private String ac_id;
	private String car_id;
	private String thumb;
	private ImageView logo;
	private TextView name;
	private String ac_name;
	private String ac_title;
	private String userid;
	private String kind_name;
	private String cat_id;
	private BitmapUtils bitmapUtils;
	private TextView tv_car_category;
	private Toast mToast;
	private ProgressDialog dialog;
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_car_style_selector);
		bitmapUtils = new BitmapUtils(this);
		// getExtras() is null when the intent has no extras, so this screen must be started with a
		// bundle. A missing key only leaves its field null.
		ac_id = getIntent().getExtras().getString("ac_id");
		car_id = getIntent().getExtras().getString("car_id");
		ac_name = getIntent().getExtras().getString("ac_name");
		ac_title = getIntent().getExtras().getString("ac_title");
		thumb = getIntent().getExtras().getString("thumb");
		Log.e("品牌_车款", car_id+ac_title+ac_name+thumb);
		userid = getIntent().getExtras().getString("userid"); 
		kind_name = getIntent().getExtras().getString("name");
		cat_id = getIntent().getExtras().getString("cat_id");
		initViews();
	}

	private void initViews() {
		back = (RelativeLayout) findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		logo = (ImageView) findViewById(R.id.logo);
		name = (TextView) findViewById(R.id.name);
		bitmapUtils.display(logo, thumb);
		name.setText(ac_name);
		tv_car_category = (TextView) findViewById(R.id.tv_car_category);
		tv_car_category.setText(ac_title);
		lv_car_style = (ListView) findViewById(R.id.lv_car_style);
		mList = new ArrayList<BrandStyleInfo>();
		// The same list object handed to the adapter is the one pullJSON later appends to, which
		// is why a notifyDataSetChanged is enough to show results.
		brandStyleAdapter = new BrandStyleAdapter(this, mList);
		lv_car_style.setAdapter(brandStyleAdapter);
		lv_car_style.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String ac_style = mList.get(position).getAc_title();
				String model_id = mList.get(position).getModel_id();
				Intent intent = new Intent(ShowBrandStyleActivity.this,CarCompanyStoreToActivity.class);
				Bundle bundle = new Bundle();
				// The fresh Bundle is discarded for this activity's own extras, so every incoming
				// key is forwarded and only the keys put below are added or overwritten.
				bundle = getIntent().getExtras();
				// model_id holds the item's "ac_id" value, as set in pullJSON.
				bundle.putString("model_id", model_id);
				bundle.putString("ac_style", ac_style);
				bundle.putString("ac_title", ac_title);
				bundle.putString("ac_name", ac_name);
				bundle.putString("userid", userid);
				bundle.putString("name", kind_name);
				bundle.putString("cat_id", cat_id);
				Log.e("专车专用",ac_name+"="+ac_title+"="+ac_style);
				intent.putExtras(bundle);
				startActivity(intent);
				// Finishing removes this list from the back stack, so the next screen does not
				// return here.
				finish();
			} 
		});
		// The request is sent only after the adapter is attached, so the callback always has a
		// list to fill.
		requestBrandList();
	}


	private void requestBrandList() {
		// With no network it shows a toast and returns before the spinner appears, so there is
		// nothing to dismiss.
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(ShowBrandStyleActivity.this, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
			return;
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
			HttpUtils httpUtils = new HttpUtils();
			// 50 * 1000 = 50000 milliseconds, a 50-second timeout.
			httpUtils.configTimeout(50*1000);
			requestParams.addQueryStringParameter("car_id", car_id); 
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://api.carshop.example/api/goods/special", requestParams,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							// On failure only the spinner is hidden; the list stays empty and no
							// message is shown.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullJSON(response.result);
						}
					});
			return;
		}
	}

	private void pullJSON(String result) {
		try {
			Log.e("品牌车款", result);
			JSONObject json = new JSONObject(result);
			// getString throws JSONException when "code" or "message" is absent, and the catch
			// below ends parsing, leaving only the rows already added.
			String code = AppUtils.interceptedStr(json.getString("code"));
			String message = json.getString("message");
			// Success is the code "00" after AppUtils.interceptedStr. Any other code shows the
			// server's message through the reused toast.
			if ("00".equals(code)) {
				JSONArray array = json.getJSONArray("data");
				for (int index = 0; index < array.length(); index++) {
					JSONObject obj = array.getJSONObject(index);
					BrandStyleInfo info = new BrandStyleInfo();
					// Each row's model_id comes from the item's "ac_id" field.
					info.setModel_id(obj.getString("ac_id"));
					info.setAc_title(obj.getString("ac_title"));
					mList.add(info);
				}
				// 数据集改变提示适配器更新刷新
				brandStyleAdapter.notifyDataSetChanged();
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
			Intent intent = new Intent(this,ShowBrandCategoryActivity.class);
			Bundle bundle = new Bundle();
			bundle = getIntent().getExtras();
			bundle.putString("ac_id", ac_id);
			bundle.putString("thumb", thumb);
			// The category screen receives ac_name under the key "ac_title".
			bundle.putString("ac_title", ac_name);
			bundle.putString("cat_id", cat_id);
			bundle.putString("name", kind_name);
			bundle.putString("userid", userid);
			Log.e("返回的", cat_id+kind_name+userid);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		}
	}

	public void showHttpLoading() {
		// The dialog is built on first use and reused, so later requests show the same spinner.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}
	
	/**
	 * One Toast is kept in mToast; later calls change its text and show it again instead of
	 * creating another.
	 */
	public void toast(String message) {
		if (this != null) {
			if (mToast == null)
				mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			mToast.setText(message);
			mToast.show();
		}
	}
	@Override
	public void onBackPressed() {
		// Builds the same extras as the back control, so both ways out open the category screen
		// with identical keys.
		Intent intent = new Intent(this,ShowBrandCategoryActivity.class);
		Bundle bundle = new Bundle();
		bundle = getIntent().getExtras();
		bundle.putString("ac_id", ac_id);
		bundle.putString("thumb", thumb);
		bundle.putString("ac_title", ac_name);
		bundle.putString("cat_id", cat_id);
		bundle.putString("name", kind_name);
		bundle.putString("userid", userid);
		Log.e("返回的", cat_id+kind_name+userid);
		intent.putExtras(bundle);
		startActivity(intent);
		finish(); 
		super.onBackPressed();
	}
}
