/*
 * Lets the user pick a car area and a goods category, then opens GoodsListActivity with that
 * choice. Two GET requests fill the lists: car_category fills the left list, and category_list
 * fills the middle one. The right list shows the sub-categories of a middle row whose child flag
 * is 1. Each adapter wraps the same List object the activity appends to, so parsing adds rows and
 * then calls notifyDataSetChanged. Click handlers and parsers write the shared fields car_cate_id,
 * special_cat_title and cat_ids, which the OK button reads when it builds the Intent.
 */
package com.dranoria.app.activity;

import android.app.Activity;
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
import com.dranoria.app.adapter.ThirdKindAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.FirstGoodsKind;
import com.dranoria.app.entity.SecondGoodsKind;
import com.dranoria.app.entity.ThirdGoodsKind;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.SuccinctProgress;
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

public class SelectCarActivity extends Activity implements View.OnClickListener {

	private List<FirstGoodsKind>  firstGoodsKindList = new ArrayList<FirstGoodsKind>();
	private FirstKindAdapter firstKindAdapter;
	private ListView kindListview,subkindListview,thirdkindListview;


	private RelativeLayout back;
	private TextView ok;
	private List<SecondGoodsKind> secondKindList = new ArrayList<SecondGoodsKind>();
	private List<ThirdGoodsKind> thirdKindList = new ArrayList<ThirdGoodsKind>();
	private List<SecondGoodsKind> secondGoodsKindList;
	private SecondKindAdapter secondKindAdapter;
	private List<ThirdGoodsKind> kindLists;
	private   String tag;
	private ThirdKindAdapter thirdKindAdapter;
	/**
	 * cat_ids is the category id sent on OK: a middle-row id, or a right-hand row id once one is
	 * clicked. car_cate_id is the chosen car area id, which is 0 for the "全部" row.
	 */
	int special_cat_ids,cat_ids,car_cate_id,parent1;
	/**
	 * cat_id holds the id of the last clicked middle row. pullJsonLeibie copies it into cat_ids,
	 * so it is 0 there unless a middle row was clicked first.
	 */
	private int cat_id;
	String special_cat_title;
	String kind="car";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_selecte_kind);
		// tag is a car area title to preselect; pullJsonchequ compares it with each row title.
		tag = getIntent().getStringExtra("tag");
		initViews();
		initListView();
	}

	private void initViews() {
		back = (RelativeLayout) findViewById(R.id.backlayout);
		ok = (TextView) findViewById(R.id.okTv);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
	}

	private void initListView() {
		kindListview = (ListView) findViewById(R.id.kindListview);
		subkindListview = (ListView) findViewById(R.id.subkindListview);
		thirdkindListview =(ListView) findViewById(R.id.thirdkindListview);
		// The list must be created before the adapter, because the adapter keeps this object and
		// later additions in pullJsonchequ appear only through it.
		firstGoodsKindList = new ArrayList<FirstGoodsKind>();
		firstKindAdapter = new FirstKindAdapter(this, firstGoodsKindList);

		getChequ();
		kindListview.setAdapter(firstKindAdapter);
		kindListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//当前设置了adapter是选择dapter
				firstKindAdapter.setSelectItemPosition(position);
				firstKindAdapter.notifyDataSetChanged();
				 // Clicking a row only stores its id and title; nothing is reloaded, and the
				 // values wait for the OK button.
				 car_cate_id = firstGoodsKindList.get(position).getSpecial_cat_id();
				special_cat_title = firstGoodsKindList.get(position).getCat_title();
				Log.e("------car_cata_id",""+car_cate_id);
				Log.e("------special_cat_title",""+special_cat_title);
			}
		});


		secondGoodsKindList=new ArrayList<SecondGoodsKind>();
		secondKindAdapter = new SecondKindAdapter(this, secondGoodsKindList);
		getLeibie();
		subkindListview.setAdapter(secondKindAdapter);
		subkindListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				//当前设置了adapter是选择dapter
				secondKindAdapter.setSelectItemPosition(position);
				cat_id=secondGoodsKindList.get(position).getCat_id();
				Log.d("-----", "cat" + cat_id);
				// child is 1 when the row carries a sub-category list, as set in pullJsonLeibie.
				int child=secondGoodsKindList.get(position).getChild();

				if(child==1){
				thirdkindListview.setVisibility(View.VISIBLE);
				 // Until a right-hand row is clicked, the middle row's own id is sent. For
				 // example, clicking a row with cat_id 12 gives cat_ids 12, and the right list's
				 // "全部" row also carries 12.
				 cat_ids=cat_id;
					Log.e("--------默认的第三级cat_id",""+cat_ids);
				// A new adapter is built on each click over the clicked row's list, and
				// thirdKindList points at that same list, so the right-hand handler reads the rows
				// that are shown.
				thirdKindAdapter = new ThirdKindAdapter(SelectCarActivity.this,secondGoodsKindList.get(position).getList());
				thirdkindListview.setAdapter(thirdKindAdapter);
				thirdKindList=secondGoodsKindList.get(position).getList();
				thirdKindAdapter.notifyDataSetChanged();
				 // The handler is set again on each middle click and reads thirdKindList at click
				 // time, so it uses the list last shown.
				 thirdkindListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					 @Override
					 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						 thirdKindAdapter.setSelectItemPosition(position);
						 thirdKindAdapter.notifyDataSetChanged();
						cat_ids=thirdKindList.get(position).getCat_id();
						Log.e("------要传的llllcat_ids",""+cat_ids);
					}
				});
				secondKindAdapter.notifyDataSetChanged();
				}else{
					secondKindAdapter.setSelectItemPosition(position);
					secondKindAdapter.notifyDataSetChanged();
					// Rows without children hide the right list and send their own id; the leading
					// "全部" row sends 0.
					thirdkindListview.setVisibility(View.GONE);
					cat_ids=secondGoodsKindList.get(position).getCat_id();
					Log.e("------要传的cat_ids",""+cat_ids);
				}
		    }
	 });
	}
	private void getChequ() {
		// The warning toast does not return from the method, so the request below is still sent.
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			Toast.makeText(this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();

		}
		// This progress dialog is dismissed in both callbacks of this request; getLeibie shows
		// none.
		SuccinctProgress.showSuccinctProgress(this, "正在加载分类...", 2, true, true);

		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
		// Parent id "0" asks the endpoint for the top-level car areas.
		params.addQueryStringParameter("special_cat_parent_id", "0");

		HttpUtils http = new HttpUtils();
		// The timeout is 1000 * 50 = 50,000 ms.
		http.configTimeout(1000 * 50);
		http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/goods/car_category", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				SuccinctProgress.dismiss();
				toast("您的网络可能有问题， 无法连接网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.e("---------chequlog", responseInfo.result);
				SuccinctProgress.dismiss();
				// The raw body is passed on, and any JSONException is caught and printed inside
				// pullJsonchequ.
				SelectCarActivity.this.pullJsonchequ(responseInfo.result);

			}
		});
	}
	private void pullJsonchequ(String str) {
		try {
			JSONObject object = new JSONObject(str);
			String code = object.getString("code");
			Log.e("------车区code", code);
			String message = object.getString("message");
			Log.e("-----车区message", message);
			// The "全部" row with id 0 is added before the code check, so it is the first row even
			// when the code is not "00".
			FirstGoodsKind info = new FirstGoodsKind();
			info.setSpecial_cat_id(0);
			info.setCat_title("全部");
			firstGoodsKindList.add(info);

			// Rows from data are read only when interceptedStr(code) equals "00"; otherwise the
			// list keeps just the "全部" row.
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONArray jsonArray = object.getJSONArray("data");//data为valuse的key

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);
					FirstGoodsKind infos = new FirstGoodsKind();
					// optInt and optString give 0 and "" for a missing key instead of throwing, so
					// one incomplete entry does not stop the loop.
					infos.setSpecial_cat_id(jsonObject.optInt("special_cat_id"));
					infos.setCat_title(jsonObject.optString("special_cat_title"));
					firstGoodsKindList.add(infos);

				}
				List<String> strs = new ArrayList<String>();
				for (int j =0; j < firstGoodsKindList.size(); j++) {
					strs.add(firstGoodsKindList.get(j).getCat_title());
					// Every row whose title equals tag is marked, so with duplicate titles the
					// last match wins. For example, a tag matching row 2 sets car_cate_id to row
					// 2's special_cat_id.
					if (tag.equals(firstGoodsKindList.get(j).getCat_title())) {
						firstKindAdapter.setSelectItemPosition(j);
						car_cate_id = firstGoodsKindList.get(j).getSpecial_cat_id();
						special_cat_title = firstGoodsKindList.get(j).getCat_title();
						firstKindAdapter.notifyDataSetChanged();
					}
				}
				// When tag matches no title, the "全部" row at index 0 supplies the defaults, so
				// car_cate_id becomes 0.
				if(!strs.contains(tag)){
					car_cate_id=firstGoodsKindList.get(0).getSpecial_cat_id();
					special_cat_title = firstGoodsKindList.get(0).getCat_title();

				}
				Log.e("----默认的",car_cate_id+special_cat_title);
				Log.e("-------车区的size",""+firstGoodsKindList.size());
				firstKindAdapter.notifyDataSetChanged();
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void getLeibie() {
		if (Utils.getNetState(this) == Constants.NO_NETWORK) {
			Toast.makeText(this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();

		}

		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));

		HttpUtils http = new HttpUtils();
		http.configTimeout(1000 * 50);
		http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/goods/category_list", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {

				toast("您的网络可能有问题， 无法连接网络");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pullJsonLeibie(responseInfo.result);

			}
		});
	}



		/**
		 * Builds the middle list. It starts with a "全部" row that has cat_id 0 and child 0, then
		 * adds one SecondGoodsKind per data entry. This method reads cat_id, cat_title, child and
		 * sub_category with the throwing getters, so a missing key jumps to the catch and drops
		 * every later entry.
		 */
		private void pullJsonLeibie(String str) {
			try {
				JSONObject jsonObject = new JSONObject(str);

				String code = jsonObject.getString("code");
				jsonObject.getString("message");

				List<ThirdGoodsKind> thirdGoodsKindLists=new ArrayList<ThirdGoodsKind>();
				if ("00".equals(AppUtils.interceptedStr(code))) {

					//先在Adapter添加一个"全部"分类
					SecondGoodsKind secondGoodsKinds = new SecondGoodsKind();
					secondGoodsKinds.setCat_id(0);
					secondGoodsKinds.setCat_title("全部");
					secondGoodsKinds.setChild(0);

					// The middle "全部" row gets a list with one empty right-hand row; it is not
					// shown, because clicks on a row with child 0 hide the right list.
					ThirdGoodsKind  thirdGoodsKinds=new ThirdGoodsKind();
					thirdGoodsKindLists.add(thirdGoodsKinds);
					   secondGoodsKinds.setList(thirdGoodsKindLists);
					secondGoodsKindList.add(secondGoodsKinds);

					JSONArray jsonArray = jsonObject.getJSONArray("data");

					Log.e("--------jsonArry",jsonArray.toString());
					for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							int child = jsonObject2.getInt("child");
							SecondGoodsKind secondGoodsKind = new SecondGoodsKind();

							secondGoodsKind.setCat_id(jsonObject2.getInt("cat_id"));
							secondGoodsKind.setCat_title(jsonObject2.getString("cat_title"));
							secondGoodsKind.setChild(child);
							if(child==1){
								Log.e("------child",child+"");
								thirdkindListview.setVisibility(View.VISIBLE);
								List<ThirdGoodsKind> thirdGoodsKindList=new ArrayList<ThirdGoodsKind>();

								JSONArray array=jsonObject2.getJSONArray("sub_category");
								Log.e("-------array",array.toString());

								// Each sub-list opens with its own "全部" row carrying the parent's
								// cat_id, so choosing it sends the same id as the middle row.
								ThirdGoodsKind kind = new ThirdGoodsKind();
								// This third-level "全部" row takes the cat_id of its own
								// second-level category.
								kind.setCat_id(secondGoodsKind.getCat_id());
								Log.d("---", cat_id + "cat");
								kind.setCat_title("全部");
								thirdGoodsKindList.add(kind);
								for (int l=0;l<array.length();l++){
									JSONObject object=array.getJSONObject(l);
									ThirdGoodsKind thirdGoodsKind=new ThirdGoodsKind();
									thirdGoodsKind.setCat_id(object.optInt("cat_id"));
									thirdGoodsKind.setCat_title(object.optString("cat_title"));
									thirdGoodsKindList.add(thirdGoodsKind);
									secondGoodsKind.setList(thirdGoodsKindList);
								}
							}else{
								// secondGoodsKindList.get(0) is the "全部" row added above, so this
								// sets cat_ids to 0.
								cat_ids=secondGoodsKindList.get(0).getCat_id();
								thirdkindListview.setVisibility(View.GONE);
								Log.e("--------默认的第二级cat_id",cat_ids+"");
							}
							secondGoodsKindList.add(secondGoodsKind);
							// Whatever the branches did, the right list ends hidden here, and
							// cat_ids is overwritten with cat_id. After loading, cat_ids is
							// therefore 0 unless a middle row was clicked before the response
							// arrived.
							thirdkindListview.setVisibility(View.GONE);
							cat_ids=cat_id;
							Log.e("--------默认的第三级cat_id",""+cat_ids);
					}
					// A single notify after the loop shows all middle rows at once.
					secondKindAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.backlayout:
				finish();
					break;
			case R.id.okTv:
				// OK passes the current selection to GoodsListActivity, and kind is always "car".
				// For example, area 5 and middle row 12 with no right-hand click give
				// special_cat_ids 5 and cat_ids 12.
				Intent intent=new Intent(SelectCarActivity.this,GoodsListActivity.class);
				Bundle bundle=new Bundle();
				bundle.putInt("cat_ids",cat_ids);
				Log.e("----传递过去的cat_id",""+cat_ids);
				bundle.putInt("special_cat_ids",car_cate_id);
				Log.e("----要传递的车区编号",""+car_cate_id);
				bundle.putString("special_cat_title",special_cat_title);
				Log.e("---要传递的车区名字",""+special_cat_title);
				bundle.putString("kind",kind);
				Log.e("---要传递的标志",kind);
				intent.putExtras(bundle);

				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * One Toast is kept and its text is replaced, so a new message replaces the one on screen
	 * instead of queuing behind it.
	 */
	private Toast mToast;
	public void toast(String str) {
		if (mToast == null) {
			mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(str);
		mToast.show();
	}

}
