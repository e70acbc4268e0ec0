/*
 * Shows a row of category tabs above a frame that holds one list fragment at a time. onCreate
 * registers with AppManager, builds the views, requests the categories, and adds OwnerAllFragment
 * as the first content. pullJson puts a made-up "all" entry first and then the server categories.
 * Tab position 0 therefore opens OwnerAllFragment, and positions 1 to 3 open fragments that get
 * that category's cat_id. The back key opens HomeMainActivity and finishes this one.
 */
package com.dranoria.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.LifeCategoryViewAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.OwnerCategoryEntity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerLifeActivity extends FragmentActivity implements
		View.OnClickListener {

	private GridView categoryTab;
	private LifeCategoryViewAdapter adapter;
	private FrameLayout lifeListLayout;
	private RelativeLayout back;
	/**
	 * A raw List that holds OwnerCategoryEntity items, so reads need a cast.
	 */
	private List categoryList;

	private Toast mToast;
	private List<String> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers with AppManager even before super.onCreate runs.
		AppManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_house);
		initView();
		requestCategoryData();
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = new OwnerAllFragment();
		// The first content. Each tab click replaces it and also adds the change to the back
		// stack.
		fm.beginTransaction().add(R.id.lifeLayout, fragment).addToBackStack(null).commit();
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	public void initView() {
		categoryList = new ArrayList<OwnerCategoryEntity>();
		back = (RelativeLayout) this.findViewById(R.id.backlayout);
		lifeListLayout = (FrameLayout) this.findViewById(R.id.lifeLayout);
		categoryTab = (GridView) this.findViewById(R.id.categoryTab);
		adapter = new LifeCategoryViewAdapter(this, categoryList);
		categoryTab.setAdapter(adapter);
		categoryTab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getChildAt counts only visible cells, so this sets menu_bg on the first visible
				// tab on every click, whichever tab was tapped.
				TextView tv = (TextView) parent.getChildAt(0).findViewById(
						R.id.tabItem);
				tv.setBackgroundResource(R.drawable.menu_bg);
				// position matches the categoryList index because the adapter is backed by that
				// list. Index 0 is the made-up entry with no catid, and case 0 never reads it.
				OwnerCategoryEntity oce = (OwnerCategoryEntity) categoryList
						.get(position);
				FragmentManager fm = getSupportFragmentManager();
				// Positions above 3 match no case, so with more than three server categories the
				// extra tabs do nothing.
				switch (position) {
				case 0:
					Fragment fragment = new OwnerAllFragment();
					fm.beginTransaction().replace(R.id.lifeLayout, fragment).addToBackStack(null).commit();
					break;
				case 1:
					OwnerProFragment pro = new OwnerProFragment();
					Bundle bundle = new Bundle();
					bundle.putString("cate_id", oce.getCatid());
					pro.setArguments(bundle);
					fm.beginTransaction().replace(R.id.lifeLayout, pro).addToBackStack(null).commit();
					break;
				case 2:
					OwnerPlayFragment pla = new OwnerPlayFragment();
					Bundle bundle1 = new Bundle();
					bundle1.putString("cate_id", oce.getCatid());
					pla.setArguments(bundle1);
					fm.beginTransaction().replace(R.id.lifeLayout, pla).addToBackStack(null).commit();
					break;
				case 3:
					OwnerLivingFragment liv = new OwnerLivingFragment();
					Bundle bundle2 = new Bundle();
					bundle2.putString("cate_id", oce.getCatid());
					liv.setArguments(bundle2);
					fm.beginTransaction().replace(R.id.lifeLayout, liv).addToBackStack(null).commit();
					break;
				}
			}
		});
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			finish();
			break;
		default:
			break;
		}
	}

	public void requestCategoryData() {
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils
				.getAccessToken(OwnerLifeActivity.this));
		// The same fixed module_id that OwnerDetailFragment.collectRequest sends.
		params.addQueryStringParameter("module_id", "117");
		HttpUtils http = new HttpUtils();
		http.configTimeout(50000);
		http.send(HttpRequest.HttpMethod.GET, "http://api.carlife.example/api/mod/category", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only a failed connection shows this message; a non-success code is
						// reported in pullJson.
						toast("您的网络可能有问题， 无法连接网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String json = response.result;
						pullJson(json);
					}
				});

	}

	private void pullJson(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String code = json.getString("code");
			String message = json.getString("message");
			String mess = AppUtils.interceptedStr(code);
			if ("00".equals(mess)) {
				JSONArray array = json.getJSONArray("data");
				// One column for each category plus one for the "all" tab; for example, 3
				// categories give 4 columns.
				categoryTab.setNumColumns(array.length() + 1);
				// 数据的第一个元素是全部， 方便获取全部生活的列表
				OwnerCategoryEntity entity = new OwnerCategoryEntity();
				String allLife = "全部";
				entity.setCatname(allLife);
				categoryList.add(entity);
				for (int i = 0; i < array.length(); i++) {
					OwnerCategoryEntity ocity = new OwnerCategoryEntity();
					JSONObject oj = array.getJSONObject(i);
					String catname = oj.getString("cat_title");
					String catid = oj.getString("cat_id");
					ocity.setCatname(catname);
					ocity.setCatid(catid);
					categoryList.add(ocity);
				}
			} else {
				// Shows the server's message when the derived code is not "00"; the list then
				// stays empty.
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a JSONException, so categories parsed before the error still appear as
		// tabs.
		adapter.notifyDataSetChanged();
	}

	

	public void toast(String message) {
		if (mToast == null) {
			mToast = Toast.makeText(OwnerLifeActivity.this, "",
					Toast.LENGTH_SHORT);
		}
		mToast.setText(message);
		mToast.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens HomeMainActivity and finishes this activity, and super.onKeyDown still runs
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(OwnerLifeActivity.this,
					HomeMainActivity.class);
			startActivity(intent);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics session follows the activity's
		// visible lifetime.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	
}
