/*
 * Resolves the content of a scanned code into a product page and lets the user add that product to
 * the cart. onCreate takes the scanned content from the "url" extra, initView binds the views, and
 * requstData sends the content as qr_content in a GET. pullJson fills in the name, shop, image and
 * price from the reply and collects the spec options into slist. initParameter turns these into
 * the quantity stepper, the spec buttons and the buy handler. Buy posts goods_id, num1, spec_id
 * and val to the cart endpoint, and pullsJSON either opens the cart list or shows the server
 * message.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.PropAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.CardInfo;
import com.dranoria.app.entity.QrcodeBuyInfo;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.GoodsViewGroup;
import com.dranoria.app.widget.SuccinctProgress;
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

public class SweepBuyActivity extends FragmentActivity implements View.OnClickListener {

	private ProgressDialog dialog;
	private String mobile;
	private BitmapUtils bitmapUtils;
	private UserInfoView userInfo;
	private String groupid;
	private RelativeLayout backlayout;
	private GridView fgridView,pgridView;
	private TextView goodName, marketPrice, singlePrice,mall_name;
	private ImageView add, sub,linex,icon,back,back_mall;
	private TextView num;
	private Button buy;
	private RelativeLayout mall;
	private PropAdapter propAdapter;
	private GoodsViewGroup<TextView> viewGroup;
	/**
	 * goods_id, spec_id and val are the values the cart request sends. pullJson sets goods_id, and
	 * the spec click listener sets spec_id and val; spec_id starts as "" so the buy check can tell
	 * that no spec was picked.
	 */
	private String url, goods_id, goods_title, goods_single,dataurl,
			id, val, spec_id="";
	/**
	 * Parallel lists filled from slist in initParameter. Index i of each list describes the same
	 * spec, and the spec click listener reads all three with the clicked position.
	 */
	private ArrayList<String> viewtexts=new ArrayList<String>();
	private ArrayList<String> viewid=new ArrayList<String>();
	private ArrayList<String> viewprice=new ArrayList<String>();
	/**
	 * Quantity shown in num and sent as goods_num. The sub button never takes it below 1, and
	 * every spec choice resets it to 1.
	 */
	private int num1 = 1;
	private TextView tv_function,tv_parmater;
	private String thumb,content,range_price,user_id,money;
	/**
	 * Specs whose title is not empty, taken from the qrcode reply. When no spec is kept, the spec
	 * area is hidden and buy is allowed without a spec.
	 */
	private List<QrcodeBuyInfo> slist;
	/**
	 * Collects the chosen price, spec id, spec value and quantity text. The cart request itself is
	 * built from the fields, not from this object.
	 */
	private CardInfo info;
	private String unitPrice;
    private Toast mToast;
    private String mPendingToastText;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.sweep_buy);
		bitmapUtils = new BitmapUtils(SweepBuyActivity.this);
		userInfo = AppUtils.getUserInfo(SweepBuyActivity.this);
		// groupid is read only when the login flag is exactly "Y"; a null userInfo leaves it null.
		if (userInfo != null && userInfo.getIs_Login().equals("Y")) {
			groupid = userInfo.getGroup_id();
		}
        info=new CardInfo();
		// Scanned content passed in by the caller, sent unchanged as the qr_content query
		// parameter.
		dataurl=this.getIntent().getStringExtra("url");
		initView();
	}

	private void initView() {
		back=(ImageView)findViewById(R.id.back);
		backlayout=(RelativeLayout)findViewById(R.id.backlayout);
		backlayout.setOnClickListener(this);
		back_mall=(ImageView)findViewById(R.id.back_mall);
		mall=(RelativeLayout)findViewById(R.id.mall);
		mall_name=(TextView)findViewById(R.id.mall_name);
		mall.setOnClickListener(this);
		icon=(ImageView) findViewById(R.id.icon);
		goodName = (TextView) findViewById(R.id.goodName);
		singlePrice = (TextView) findViewById(R.id.singprice);
		marketPrice = (TextView) findViewById(R.id.marketPrice);
		linex=(ImageView) findViewById(R.id.linex);
		add = (ImageView) findViewById(R.id.add);
		sub = (ImageView) findViewById(R.id.sub);
		num = (TextView) findViewById(R.id.num);
		buy = (Button) findViewById(R.id.buy);
		fgridView = (GridView) findViewById(R.id.functionGrid);
		tv_function = (TextView) findViewById(R.id.tv_function);
		viewGroup = (GoodsViewGroup<TextView>) findViewById(R.id.viewGroup);
		slist=new ArrayList<QrcodeBuyInfo>();
		// The request is sent only after every view is bound, because pullJson writes straight
		// into these views.
		requstData();
	}
	
	
	//连网
	private void requstData(){
		// With no network, only a toast is shown and no request is made, so the page stays empty.
		if (Utils.getNetState(SweepBuyActivity.this) == Constants.NO_NETWORK) {
			Toast.makeText(SweepBuyActivity.this, "没有网络连接", Toast.LENGTH_SHORT)
					.show();
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
			params.addQueryStringParameter("qr_content", dataurl);
			HttpUtils utils = new HttpUtils();
			utils.configTimeout(50000);
			utils.send(HttpRequest.HttpMethod.GET, "https://api.mall.example/api/qrcode", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							SuccinctProgress.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							SuccinctProgress.dismiss();
							Log.e("test=sweep",arg0.result);
							pullJson(arg0.result);
						}
					});
		}
	}

	@SuppressWarnings("deprecation")
	public void pullJson(String json) {
		try {
			JSONObject  jobj=new JSONObject(json);
			String code= jobj.optString("code");
			String message= jobj.optString("message");
			// Only a code that AppUtils.interceptedStr reduces to "00" counts as success. Any
			// other code shows the server message through toast.
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONObject  sjobj = jobj.getJSONObject("data");
				Log.e("test==sweep",sjobj.toString());
				goodName.setText(sjobj.optString("goods_title"));
				thumb = sjobj.optString("image");
				Log.e("test",thumb+"---"+sjobj.optString("image").toString());
				mall_name.setText(sjobj.optString("company"));
				Log.e("test", mall_name+"---"+sjobj.optString("company").toString());
				// optString gives "" rather than null for a missing key, so this empty check sends
				// goods without an image to the default drawable.
				if (thumb!=null && !"".equals(thumb)) {
					bitmapUtils.display(icon, thumb);
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.endefault);
				}else{
					icon.setImageResource(R.drawable.endefault);
				}
				user_id = sjobj.optString("userid");
				Log.e("test", user_id+"---"+sjobj.optString("userid").toString());
				goods_id=sjobj.optString("goods_id");
				Log.e("test", goods_id+"---"+sjobj.optString("goods_id").toString());
				// has_spec "0" means one fixed price, and both the market and single prices are
				// shown. Any other value shows only range_price, or no price at all when
				// range_price is empty, and then reads the specs array.
				if (sjobj.optString("has_spec").equals("0")) {
					 marketPrice.setText("￥"+sjobj.optString("market_price"));
					 singlePrice.setText("￥"+sjobj.optString("single_price"));
				}else{
					 range_price=sjobj.optString("range_price");
					 if (range_price.equals("")) {
						 singlePrice.setVisibility(View.GONE);
						 marketPrice.setVisibility(View.GONE);
						 linex.setVisibility(View.GONE);
					 }else{
						 singlePrice.setText("￥"+sjobj.optString("range_price"));
						 marketPrice.setVisibility(View.GONE);
						 linex.setVisibility(View.GONE);
					 }
					 // getJSONArray throws when specs is missing. The catch below then skips
					 // initParameter, so the stepper and buy get no listeners.
					 JSONArray  spec = sjobj.getJSONArray("specs");
						for(int k=0;k<spec.length();k++){
							JSONObject obj = spec.getJSONObject(k);
							QrcodeBuyInfo  QrcodeBuyInfo = new QrcodeBuyInfo();
								// Entries with an empty spec_title are dropped. For example, three
								// specs with one blank title give two buttons.
								if(!"".equals(obj.optString("spec_title"))){
									QrcodeBuyInfo.setSpec_id(obj.optString("spec_id"));
									QrcodeBuyInfo.setSpec_price(obj.optString("spec_price"));
									QrcodeBuyInfo.setSpec_title(obj.optString("spec_title"));
									slist.add(QrcodeBuyInfo);
								}
						}
					}
				// Reached only on a successful reply, after slist is complete.
				initParameter();//规格参数
			} else {
			    toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initParameter() {
        // Example: tapping add twice from 1 gives 3, while sub at 1 does nothing, so the quantity
        // never goes below 1.
        num1 = 1;
        num.setText("" + num1);
		add.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				num1++;
				num.setText("" + num1);
			}
		});
		sub.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (num1 > 1) {
					num1--;
					num.setText("" + num1);
				}
			}
		});
		
		
		Log.e("slist-size", String.valueOf(slist.size()));
		// With specs, GoodsViewGroup gets one button per title. Clicking a button selects that
		// index in all three lists.
		if (slist.size()>0) {
			for (int i = 0; i < slist.size(); i++) {
				viewtexts.add(slist.get(i).getSpec_title());
				viewid.add(slist.get(i).getSpec_id());
				viewprice.add(slist.get(i).getSpec_price());
			}
			viewGroup.addItemViews(viewtexts,"TEVMODE");
			viewGroup.setGroupClickListener(new GoodsViewGroup.OnGroupItemClickListener() {

				@SuppressWarnings("static-access")
				@Override
				public void onGroupItemClick(int position) {
					// Example: clicking position 1 takes viewid[1], viewprice[1] and viewtexts[1].
					// A null or "0.00" price hides singlePrice and sets money to "". Any other
					// price replaces the range text shown earlier.
					spec_id=viewid.get(position);
					String prices=viewprice.get(position);
					if (prices == null || "0.00".equals(prices)) {
						singlePrice.setVisibility(View.GONE);
						money="";
					}else{
						singlePrice.setVisibility(View.VISIBLE);
						singlePrice.setText(prices);
						money=prices;
					}
					val=viewtexts.get(position);
					
					num1=1;
					info.setSingle_price(prices);
					info.setGoods_spec_id(spec_id);
					info.setGoods_spec_val(val);
					num.setText("" + num1);
					Log.e("==spec_id", spec_id);
					Log.e("==prices",prices);
					Log.e("==val", val);
				}
			});
		}else{
			tv_function.setVisibility(View.GONE);
			viewGroup.setVisibility(View.GONE);
		}
		// Read once, here, while num still shows "1"; later stepper taps change only num1.
		info.setGoods_num(num.getText().toString());
		buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// With specs, buying needs a chosen spec_id and val. Without specs the request
				// goes out with the initial spec values.
				if (slist.size()>0 && !"".equals(val) && !"".equals(spec_id)) {
					requestData();
				}else if(slist.size()==0){
					requestData();
				}else{
				   toast("规格或价格为空，不允许购买");
				}
				Log.e("test==", "加入购物车");
			}
		});
		
	}
	
	
	private void requestData() {

		if (Utils.getNetState(SweepBuyActivity.this) == Constants.NO_NETWORK) {
			Toast.makeText(SweepBuyActivity.this, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
			// Sends num1, the live quantity, not the text in num. channel is always "1" on this
			// screen.
			params.addBodyParameter("goods_id", goods_id);
			Log.e("goods_id", goods_id);
			params.addBodyParameter("goods_num", num1+"");
			Log.e("goods_num", num1+"");
			params.addBodyParameter("goods_spec_id", spec_id);
			Log.e("goods_spec_id", spec_id+""); 
			params.addBodyParameter("goods_spec_val", val);           
			Log.e("goods_spec_val", val+"");
			params.addBodyParameter("channel", "1");
			Log.e("channel", "1");
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000 );
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.mall.example/api/cart/add",
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							// On failure a toast is shown and the screen stays open, so buy can be
							// tapped again.
							Toast.makeText(SweepBuyActivity.this, "您的网络可能有问题， " + "无法连接网络",Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> result) {
							Log.d("test", result.result);
							pullsJSON(result.result);
						}

					});
		}

	}
	
	
	private void pullsJSON(String json) {
		try {
			JSONObject jobj = new JSONObject(json);
			String code = jobj.optString("code");
			String message = jobj.optString("message");
			// Only code "1010101" closes this screen and opens CardListsActivity with channel "1",
			// the goods_id and tag "desc". Both branches toast the server message.
			if ("1010101".equals(code)) {
				Toast.makeText(SweepBuyActivity.this,message, Toast.LENGTH_SHORT).show();
				finish();
				Intent intent=new Intent(this,CardListsActivity.class);
				Bundle bund=new Bundle();
				bund.putString("channel", "1");
				bund.putString("goods_id",goods_id);
				bund.putString("tag","desc");
				intent.putExtras(bund);
				startActivity(intent);
			} else {
		
			Toast.makeText(SweepBuyActivity.this, message,Toast.LENGTH_SHORT).show();
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onClick(View v) {
		// The mall row opens the seller page with user_id and closes this screen. user_id is set
		// only after pullJson has handled a successful reply.
		switch (v.getId()) {
		case R.id.backlayout:
			finish();
			break;
		case R.id.mall:
			Intent in=new Intent(this,CompanyDetailShowActivity.class);
			in.putExtra("userid", user_id);
			startActivity(in);
			finish();
			break;
		default:
			break;
		}

	}
	
	 /**
	  * One Toast is reused, so a new message replaces the one on screen.
	  */
	 public void toast(String msg){
	        if (SweepBuyActivity.this != null) {
	            if (mToast == null) {
	                mToast = Toast.makeText(SweepBuyActivity.this, "", Toast.LENGTH_SHORT);
	            }
	            mToast.setText(msg);
	            mToast.show();
	        } else {
	            mPendingToastText = msg;
	        }
	    }
	
	  /**
	   * Creates the spinner dialog on the first call and reuses it on later calls.
	   */
	  public void showHttpLoading(){
	        if (dialog == null) {
	            dialog = new ProgressDialog(this);
	            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        }
	        dialog.show();
	    }


}
