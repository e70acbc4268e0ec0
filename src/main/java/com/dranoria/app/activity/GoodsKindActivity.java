/*
 * Shows a two-level goods category picker and hands the chosen category to GoodsListActivity. On
 * creation it fetches the top-level categories (parent_id 0) into the left list, puts an "all" row
 * with id 0 first, and preselects each row whose title contains the "tag" extra, which requests
 * that row's subcategories. Tapping a left row loads its subcategories, or hides the right list
 * for the id-0 row. The fields selected_id and style hold the current choice, are overwritten by
 * every tap and every response, and are sent with kind when okTv is tapped.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.FirstKindAdapter;
import com.dranoria.app.adapter.SecondKindAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.FirstGoodsKind;
import com.dranoria.app.entity.SecondGoodsKind;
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
*商品分类列表
**/
public class GoodsKindActivity extends Activity implements View.OnClickListener {
	private RelativeLayout back;
	private TextView okTv;
	private List<FirstGoodsKind> firstGoodsKindList;
	private List<SecondGoodsKind> secondGoodsKindList;
	/**
	 * 0 when the right list shows real subcategories, 1 when it is hidden; sent to
	 * GoodsListActivity as "style".
	 */
	private int style;
	private FirstKindAdapter firstKindAdapter;
	private SecondKindAdapter secondKindAdapter;
	private ProgressDialog dialog;
	private ListView firstLv,secondLv;
	int checked_id;
	/**
	 * selected_id is the id sent on confirm; cate_id is the parent id that pullJsons gives to the
	 * right list's "all" row.
	 */
	private int selected_id,cate_id;	
	/**
	 * Never changed in this class, so "true" is always sent as "kind".
	 */
	String kind="true";
	  private String tag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_goods_kind);
		Intent intent = getIntent();
		tag = intent.getStringExtra("tag");
		Log.e("----传来的一级类",tag);
		initViews();
		initListViews();				
	}
	private void initViews() {
		back = (RelativeLayout) findViewById(R.id.backlayout);
		okTv = (TextView) findViewById(R.id.okTv);
		back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		okTv.setOnClickListener(this);
	}
	
	private void initListViews() {
		firstLv =(ListView) findViewById(R.id.firstListview);
		secondLv = (ListView) findViewById(R.id.secondkindListview);
		firstGoodsKindList = new ArrayList<FirstGoodsKind>();
		secondGoodsKindList = new ArrayList<SecondGoodsKind>();
        // The adapter wraps the same list instance that pullJson fills later, so the list must be
        // filled in place and not replaced for notifyDataSetChanged to show the data.
        firstKindAdapter  = new FirstKindAdapter(GoodsKindActivity.this, firstGoodsKindList);
		// The request is asynchronous, so the adapter set below stays empty until the response is
		// parsed.
		getCategory(); 
		firstLv.setAdapter(firstKindAdapter);
		firstLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				firstKindAdapter.setSelectItemPosition(position);
				firstKindAdapter.notifyDataSetChanged();	
				checked_id=firstGoodsKindList.get(position).getCat_id();
				selected_id=firstGoodsKindList.get(position).getCat_id();
				// cate_id must be set here because pullJsons reads it when this click's
				// subcategory response arrives.
				cate_id=firstGoodsKindList.get(position).getCat_id();		
				Log.e("---test", checked_id+"");			
				// Id 0 is the "all" row added by pullJson: no request is sent, and confirming then
				// passes cat_id 0 with style 1.
				if(checked_id!=0){
					getNextCategory(checked_id);
				}else{
					secondGoodsKindList.clear();
					secondLv.setVisibility(View.GONE);
					selected_id=0;
					style=1;
				}
			}
		});
	}
	
	private void getCategory() {
		// Being offline only shows a toast; the request is still sent and its failure is reported
		// again by onFailure.
		if(Utils.getNetState(GoodsKindActivity.this) == Constants.NO_NETWORK)
		{
			Toast.makeText(GoodsKindActivity.this,"您的网络可能有问题， 无法连接网络",Toast.LENGTH_SHORT).show();
		}
		// Each callback below dismisses this shared dialog whether the request succeeds or fails.
		showHttpLoading();
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(GoodsKindActivity.this));
		params.addQueryStringParameter("parent_id", 0+"");
		HttpUtils http = new HttpUtils();
		// Timeout in milliseconds, i.e. 50 seconds.
		http.configTimeout(50000);
		http.send(HttpRequest.HttpMethod.GET, "https://api.goods-catalog.example/api/goods/category", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				Toast.makeText(GoodsKindActivity.this,"您的网络可能有问题， 无法连接网络",Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				String result = response.result;
				pullJson(result);
				Log.e("-----test", result);	
			}
		});
	}

	/**
	 * Same request as getCategory but with the given parent id; the response replaces the right
	 * list through pullJsons.
	 */
	private void getNextCategory(int _id) {
		if(Utils.getNetState(GoodsKindActivity.this) == Constants.NO_NETWORK)
		{
			Toast.makeText(GoodsKindActivity.this,"您的网络可能有问题， 无法连接网络",Toast.LENGTH_SHORT).show();
		}

		showHttpLoading();
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(GoodsKindActivity.this));
		params.addQueryStringParameter("parent_id", _id+"");
		Log.e("---使用的id", _id+"");
		HttpUtils http = new HttpUtils();
		http.configTimeout(50000);
		http.send(HttpRequest.HttpMethod.GET, "https://api.goods-catalog.example/api/goods/category", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				Toast.makeText(GoodsKindActivity.this,"您的网络可能有问题， 无法连接网络",Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
				String result = response.result;
				pullJsons(result);
				Log.e("-----test2", result);	
			}
		});
	}
	
	/**
	 * Fills the left list only when the code, after AppUtils.interceptedStr, equals "00"; any
	 * other code leaves the list empty apart from nothing being shown.
	 */
	private void pullJson(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.optString("code");
			jsonObject.optString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				Log.e("----00", jsonArray.toString());
				// This id-0 row is what the left click handler treats as "all categories".
				FirstGoodsKind firstGoodsKinds = new FirstGoodsKind();
				firstGoodsKinds.setCat_id(0);
				firstGoodsKinds.setCat_title("全部");
				firstGoodsKindList.add(firstGoodsKinds);
				for (int i = 0; i < jsonArray.length(); i++) {					
					JSONObject jsobj = jsonArray.getJSONObject(i);						
					String cat_title=jsobj.optString("cat_title");
					// optInt yields 0 when cat_id is absent, which the click handler would treat
					// like the "all" row.
					int cat_id=jsobj.optInt("cat_id");
					FirstGoodsKind derInfo = new FirstGoodsKind();
					derInfo.setCat_title(cat_title);
					derInfo.setCat_id(cat_id);
					firstGoodsKindList.add(derInfo);
				}
				// Each matching row is highlighted and requests its subcategories, so with several
				// matches the last one stays highlighted and several responses may arrive; style
				// is set to 1 here either way and pullJsons sets its final value.
				for(int i=0;i<firstGoodsKindList.size();i++)
				{
					if(firstGoodsKindList.get(i).getCat_title().contains(tag))
					{
						firstKindAdapter.setSelectItemPosition(i);
						firstKindAdapter.notifyDataSetChanged();
						// The request is asynchronous, so selected_id and cate_id below are set
						// before its response reaches pullJsons.
						getNextCategory(firstGoodsKindList.get(i).getCat_id());
						
						selected_id=firstGoodsKindList.get(i).getCat_id();
						cate_id=firstGoodsKindList.get(i).getCat_id();
						Log.d("-----catid",cate_id+"");	
						style = 1;
					}else{
					    style=1;
					}
				}
				firstKindAdapter.notifyDataSetChanged();																											
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	private void pullJsons(String result){
		// Clearing first makes every response replace the previous subcategories instead of
		// appending to them.
		secondGoodsKindList.clear();
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.optString("code");
			jsonObject.optString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				Log.e("----11", jsonArray.toString());
				SecondGoodsKind secondGoodsKinds = new SecondGoodsKind();
				// The "all" row carries the parent id, so choosing it selects the whole parent
				// category.
				secondGoodsKinds.setCat_id(cate_id);
				secondGoodsKinds.setCat_title("全部");
				secondGoodsKindList.add(secondGoodsKinds);
				for (int i = 0; i < jsonArray.length(); i++) {					
					JSONObject jsobj = jsonArray.getJSONObject(i);						
					String cat_title=jsobj.optString("cat_title");
					int cat_id=jsobj.optInt("cat_id");
					SecondGoodsKind secordInfo = new SecondGoodsKind();
					secordInfo.setCat_title(cat_title);
					secordInfo.setCat_id(cat_id);
					secondGoodsKindList.add(secordInfo);
				}
				// More than one row means at least one real subcategory besides "all"; e.g. parent
				// 12 with two children gives 3 rows, selected_id 12 and style 0.
				if(secondGoodsKindList.size()>1)
				{
					selected_id=secondGoodsKindList.get(0).getCat_id();
					style=0;
					secondLv.setVisibility(View.VISIBLE);
					// A new adapter and listener are created for every response that has
					// subcategories.
					secondKindAdapter  = new SecondKindAdapter(GoodsKindActivity.this, secondGoodsKindList);
					secondLv.setAdapter(secondKindAdapter);
					secondLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							secondKindAdapter.setSelectItemPosition(position);
							selected_id=secondGoodsKindList.get(position).getCat_id();
							secondKindAdapter.notifyDataSetChanged();
							style=0;
							Log.e("----要传的id", selected_id+"");
						}
					});
				}else{
					// Only the "all" row exists, so the list is hidden and selected_id keeps the
					// parent id set by the click or by pullJson.
					secondLv.setVisibility(View.GONE);
					style=1;
				}
				
				// the adapter only exists once a category with subcategories has been loaded
				if (secondKindAdapter != null) {
					secondKindAdapter.notifyDataSetChanged();
				}
				Log.e("----二级列表", secondGoodsKindList.size()+"");				
			}
			else{
				// A code other than "00" hides the right list but leaves selected_id and style as
				// they were.
				secondLv.setVisibility(View.GONE);
			}
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Only okTv is routed here; the back layout has its own listener that finishes the
		// activity.
		switch (v.getId()) {
		case R.id.okTv:
            Intent intent = new Intent(GoodsKindActivity.this, GoodsListActivity.class);
            Bundle bundle = new Bundle();
            // The receiving activity gets the current selected_id, kind and style as of this tap.
            bundle.putInt("cat_id", selected_id);
            Log.e("----------要传递的cat_id", "" + selected_id);
            bundle.putString("kind", kind);
            Log.e("---------要传递的标志", kind);
            bundle.putInt("style", style);
            Log.e("style", "" + style);
            intent.putExtras(bundle);
            startActivity(intent);
            break;
		default:
			break;
		}
	}
	
	/**
	 * Creates the dialog once and reuses it for every request; with overlapping requests the first
	 * callback to arrive dismisses it for both.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dialog.show();
	}	
}
