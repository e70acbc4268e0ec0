/*
 * Shows one listing's details: when the view is created it reads the item and module ids from the
 * fragment arguments, requests the detail and share data over HTTP, and fills text views, optional
 * attribute rows, an HTML web view and an image pager from the JSON replies. The contact number
 * starts behind a query button. The view-contact request, or the detail reply when its flag allows
 * it, reveals the number and swaps in a call button. A grab button opens an offer fragment on the
 * back stack, and back navigation replaces this fragment with the list fragment using the same
 * arguments. The image pager auto-advances from a Timer through a Handler, and a dot row mirrors
 * the selected page.
 */
package com.dranoria.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.commons.MyApp;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.sharesdk.onekeyshare.OnekeyShare;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.MyViewPager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back presses arrive through the onBackPressed override, and this instance itself handles both
 * view clicks and pager page changes.
 */
@SuppressLint("CutPasteId")
public class EnInfoDetailsFragment extends BackHandledFragment implements View.OnClickListener, ViewPager.OnPageChangeListener{
	private android.support.v4.app.FragmentManager fmgr;
	private RelativeLayout back;
	/**
	 * queryMoile and enTel take turns: one is visible while the other is gone, and they swap once
	 * a number is known.
	 */
	private View submitRob, queryMoile, enTel;
	private List<View> views;
	private MyViewPager vPager;
	/**
	 * Filled only when the detail reply has an images array; the pager adapter keeps this same
	 * list.
	 */
	private List<String> imageUrls;
	/**
	 * One indicator dot per image, in pager order; draw_Point highlights a dot by its index in
	 * this list.
	 */
	private ArrayList<ImageView> pointviews = new ArrayList<ImageView>();
	private LinearLayout ll_point;
	private TextView mTitle, mAddTime, mNums, mCatName,
		   mTrueName, mOverTime, mAddress,company_name,company_address;
	private RelativeLayout priceLayout,typeLayout;
	private RelativeLayout enLayout,brandLayout,autoLayout,thingsLayout,accessoryLayout,equipmentLayout;
	private TextView brandName,autoName,thingsName,accessoryName,equipmentName;
	private TextView mPrice,typeText;
	private WebView contentWebView;
	private String mobile;
	private BitmapUtils bUtils;
	private ProgressDialog dialog;
	private Context mContext;
	/**
	 * Number dialled by the call button; the empty string means none is known, and the click
	 * handler reports that instead of dialling.
	 */
	private String telMobile = "";
	private MyApp myApp = new MyApp();
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;
	private String sharetitle;//分享的title
	private String shareurl;//分享的url
	private ImageView share;
	private String itemId,moduleid;//接受的标题的id
	/**
	 * can_grab is the raw flag from the detail reply, where "Y" allows the offer screen; can_desc
	 * holds the server's refusal text and is set only when the flag is something else.
	 */
	private String can_grab,can_desc;
	/**
	 * Non-null exactly while the auto-advance loop runs; startLoop and stopLoop use it as their
	 * guard.
	 */
	private Timer timer;
	/**
	 * Page index the next timer tick will post; it is resynced to the current page whenever the
	 * page changes.
	 */
	private int select = 0;

	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context, fragment manager and image loader are created once and reused by every
		// request and every pager page.
		mContext = getActivity();	
	 	fmgr=getFragmentManager();
		bUtils = new BitmapUtils(mContext);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_person_info_details,
				container, false);
		// initViews also starts both network requests, so all views are bound before any reply can
		// arrive.
		initViews(rootView);
		return rootView;
	}
	
	

	/**
	 * The arguments bundle must be present, because getArguments() is dereferenced directly for
	 * itemid, moduleid and the other keys.
	 */
	private void initViews(View view) {
		getArguments().getString("type");
		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		itemId = getArguments().getString("itemid");
		moduleid = getArguments().getString("moduleid");
		// The bottom bar is looked up in the activity's view hierarchy, not in this fragment's
		// layout, so the host layout must contain it.
		View v = getActivity().findViewById(R.id.bottom);
		v.setVisibility(View.GONE);
		company_name = (TextView) view.findViewById(R.id.company_name);
		company_address=(TextView)view.findViewById(R.id.company_address);
		submitRob = view.findViewById(R.id.robOrder);
		queryMoile = view.findViewById(R.id.queryUser);
		enTel = view.findViewById(R.id.enTel);
		share = (ImageView) view.findViewById(R.id.share);
		share.setOnClickListener(this);
		vPager = (MyViewPager) view.findViewById(R.id.viewpager);
		ll_point = (LinearLayout) view.findViewById(R.id.adddot);
		priceLayout = (RelativeLayout) view.findViewById(R.id.price_layout);
		mPrice = (TextView) view.findViewById(R.id.price);
		
		typeLayout = (RelativeLayout) view.findViewById(R.id.typeLayout);
		typeText= (TextView) view.findViewById(R.id.type);
		mTitle = (TextView) view.findViewById(R.id.detailtitle);
		mAddTime = (TextView) view.findViewById(R.id.createTime);
		mNums = (TextView) view.findViewById(R.id.shareNum);
		mCatName = (TextView) view.findViewById(R.id.catid);
		mTrueName = (TextView) view.findViewById(R.id.userName);
		mOverTime = (TextView) view.findViewById(R.id.pastTime);
		mAddress  = (TextView) view.findViewById(R.id.address);
		contentWebView = (WebView) view.findViewById(R.id.webcontent);
		enLayout = (RelativeLayout)view.findViewById(R.id.enLayout);
		
		brandLayout = (RelativeLayout) view.findViewById(R.id.brandLayout);
		autoLayout = (RelativeLayout) view.findViewById(R.id.autoLayout);
		thingsLayout = (RelativeLayout) view.findViewById(R.id.thingsLayout);
		accessoryLayout = (RelativeLayout) view.findViewById(R.id.accessoryLayout);
		equipmentLayout = (RelativeLayout) view.findViewById(R.id.equipmentLayout);
		brandName = (TextView) view.findViewById(R.id.brandName);
		autoName = (TextView) view.findViewById(R.id.autoName);
		thingsName = (TextView) view.findViewById(R.id.thingsName);
		accessoryName = (TextView) view.findViewById(R.id.accessoryName);
		equipmentName = (TextView) view.findViewById(R.id.equipmentName);
		
		queryMoile.setOnClickListener(this);
		submitRob.setOnClickListener(this);
		// Initial state: the query button is offered and the call button stays hidden until a
		// number is known.
		queryMoile.setVisibility(view.VISIBLE);
		enTel.setVisibility(view.GONE);
		enTel.setOnClickListener(this);
		// Initial contact text; pullJSON overwrites it with the reply's mobile field, and
		// viewMobile does the same on success.
		company_address.setText("135****234");
		// Both requests run at once and fill separate fields, so the order in which their replies
		// arrive does not matter.
		requestData();
		requestShareData();
	}
	
	//访问后天获取分享的数据
	private void requestShareData(){
		// With no network only a toast appears and sharetitle and shareurl stay null, so a later
		// share passes nulls to showShare.
		if(Utils.getNetState(mContext)==Constants.NO_NETWORK){	
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		}else{
			showHttpLoading();
			HttpUtils httpUtils = new HttpUtils();
			// 50 seconds, given in milliseconds.
			httpUtils.configTimeout(50 * 1000);
			RequestParams params = new RequestParams();
			// Every request here sends the stored access token as a header, and module_id with
			// item_id identifies the listing.
			params.addHeader("X-ACCESS-TOKEN",AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id",moduleid);
			params.addQueryStringParameter("item_id",itemId);
			httpUtils.send(HttpRequest.HttpMethod.GET,"http://api.demo.example/api/mod/share",params,new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					// The dialog is shared with viewMobile and is dismissed on both outcomes, so
					// the spinner ends with the request.
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
					Toast.makeText(mContext, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
					pullShareJSON(arg0.result);
				}
			});
			
		}
	}
	
	/**
	 * Share values are set only when AppUtils.interceptedStr(code) yields "00"; any other code
	 * leaves the previous values, and malformed JSON is only printed.
	 */
	private void pullShareJSON(String result){
		try {
			JSONObject object=new JSONObject(result);
			String code=object.optString("code");
			object.optString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONObject dataObject=object.getJSONObject("data");
				sharetitle=dataObject.optString("title");
				shareurl=dataObject.optString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			//點擊返回鍵回到列表界面
			EnInfoListFragment enInfoListFragment = new EnInfoListFragment();
			// This fragment's own arguments bundle is reused, so the list fragment also receives
			// itemid and every other key; the two puts write back values that are already there.
			Bundle bundle = getArguments();
			bundle.putString("catid", getArguments().getString("catid"));
			Log.v("result","帶來的-----"+getArguments().getString("catid"));
			bundle.putString("moduleid", getArguments().getString("moduleid"));
			enInfoListFragment.setArguments(bundle);
			// replace is used without addToBackStack, so this detail fragment is removed rather
			// than kept for back navigation.
			fmgr.beginTransaction().replace(R.id.usercontent, enInfoListFragment).commit();
			break;
			
		case R.id.share:
			UserInfoView usUserInfoView=AppUtils.getUserInfo(getActivity());
			// Sharing needs saved user info whose login flag is "Y"; otherwise only a login toast
			// appears.
			if(usUserInfoView!=null&&usUserInfoView.getIs_Login().equals("Y")){
				showShare(sharetitle,shareurl);
			}else{
				Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
			}
			break;
		
		case R.id.enTel:
			//调用手机拨打电话
			if(!"".equals(telMobile)){
				// [0-9]* accepts digits only; the empty string would also match, but the check
				// above already excludes it. For example, "13800" is dialled and "138-00" is
				// rejected.
				Pattern pattern = Pattern.compile("[0-9]*"); 
				Matcher isNum = pattern.matcher(telMobile);
				if(isNum.matches()){
					// ACTION_CALL dials directly instead of opening the dialer, which needs the
					// call-phone permission.
					Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+telMobile));
				    startActivity(intent);
				}else{
					Toast.makeText(mContext, "电话号码不正确", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(mContext, "电话号码未填写", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.queryUser:// 查看联系方式
			viewMobile();
			break;
		case R.id.robOrder:
			checkRob();
			break;
		}
	}

	/**
	 * On a "00" code the number is stored in mobile and telMobile, shown, and the query button is
	 * swapped for the call button; any other code toasts the server message.
	 */
	private void viewMobile() {
		if(Utils.getNetState(mContext)==Constants.NO_NETWORK){
			Toast t = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
			if (t != null) {
				t.show();
			}
		}else{
			AppUtils.getUserInfo(mContext);
			showHttpLoading();
			// The ids are read again from the same argument keys as the itemId and moduleid
			// fields, and the local moduleid shadows the field.
			String itemid = getArguments().getString("itemid");
			String moduleid = getArguments().getString("moduleid");
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50 * 1000);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("item_id", itemid);
			params.addQueryStringParameter("module_id", moduleid);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.demo.example/api/mod/view_contact", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// A failure only closes the spinner: no message is shown and the
							// buttons stay as they are.
							if(dialog!=null&&dialog.isShowing()){
								dialog.dismiss();
							}
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if(dialog!=null&&dialog.isShowing()){
								dialog.dismiss();
							}
							try {
								JSONObject mJsonObject = new JSONObject(responseInfo.result);
								// getString throws when code or message is missing, which sends
								// control to the catch, where the error is only printed.
								String code = mJsonObject.getString("code");
								String mesage = mJsonObject.getString("message");
							
								String s = AppUtils.interceptedStr(code);
								
								if ("00".equals(s)) {
									JSONObject obj = mJsonObject.getJSONObject("data");
									mobile = obj.getString("mobile");
									enTel.setVisibility(View.VISIBLE);
									queryMoile.setVisibility(View.GONE);
									company_address.setText(mobile);
									telMobile = mobile;
								} else {
									Toast t = Toast.makeText(mContext, mesage, Toast.LENGTH_SHORT);
									if (t != null) {
										t.show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * The offer fragment opens only after the detail reply has set can_grab to "Y"; before that
	 * reply can_grab is null and the refusal toast is shown.
	 */
	private void checkRob() {
		if("Y".equals(can_grab)){
			EnOfferPriceFragment fr = new EnOfferPriceFragment();
			Bundle data = getArguments();
			if (data == null) {
				data = new Bundle();
			}
			// The bundle passed on is this fragment's own arguments, with a from key naming this
			// fragment added beside the ids.
			data.putString("from", "EnInfoDetailsFragment");
			data.putString("itemid", getArguments().getString("itemid"));
			data.putString("moduleid", getArguments().getString("moduleid"));
			fr.setArguments(data);
			// The offer fragment is added on top and put on the back stack, so back returns to
			// this fragment with its view kept.
			fmgr.beginTransaction().add(R.id.usercontent, fr).addToBackStack(null).commit();
		} else{
			Toast.makeText(mContext, "该用户不能抢单 " + can_desc, Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * The detail request is sent only when the network is up and saved user info exists; otherwise
	 * nothing is requested.
	 */
	private void requestData() {
		//通过智能判断是否要访问
		if(Utils.getNetState(mContext)==Constants.NO_NETWORK){
			Toast t = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
			if (t != null) {
				t.show();
			}
		}else{
			UserInfoView userInfo = AppUtils.getUserInfo(mContext);
			Log.v("result", "帶來的--"+itemId+"---"+moduleid);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50 * 1000);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			if(userInfo!=null){
				params.addQueryStringParameter("module_id", moduleid);//模型id
				params.addQueryStringParameter("item_id", itemId);//信息id
				
				httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.demo.example/api/mod/info", params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								// A failure is only logged, so the screen keeps its initial state.
								Log.v("result", "失敗");
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								Log.d("test", responseInfo.result);
								pullJSON(responseInfo.result);
							}
						});
			}
		}
	}

	/**
	 * The given title becomes the share text, and the url serves as both the title link and the
	 * site link; the dialog title and the site name come from string resources. ShareSDK is
	 * initialised on every call before the share is built.
	 */
	public void showShare(String sharetitle, String shareurl) {  
	    ShareSDK.initSDK(mContext);  
	    OnekeyShare oks = new OnekeyShare();     
	    // 关闭sso授权  
	    oks.disableSSOWhenAuthorize();
	    Log.d("test", String.valueOf(shareurl));
	    // title标题  
	    oks.setTitle(mContext.getString(R.string.share));
	    // titleUrl是标题的网络链接  
	    oks.setTitleUrl(shareurl);  
	    // text是分享文本  
	    oks.setText(sharetitle);//接受的  
	    // Every share uses the same fixed logo image.
	    oks.setImageUrl("http://new.demo.example/image/app/logo/logo@96.png");  
	    // comment是我对这条分享的评论  
	    oks.setComment("我是测试评论文本");  
	    // site是分享此内容的网站名称  
	    oks.setSite(mContext.getString(R.string.app_name));  
	    // siteUrl是分享此内容的网站地址  
	    oks.setSiteUrl(shareurl);  
	    
	    // 启动分享GUI  
	    oks.show(mContext);  
	 }
	/**
	 * On any code other than "00" only the message is toasted. A missing required key throws into
	 * the catch, and anything already set before that point stays as it was.
	 */
	private void pullJSON(String jsonStr) {
		Log.v("result", "結果----"+jsonStr);
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String code = oJson.getString("code");
			String message = oJson.getString("message");
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				JSONObject obj = oJson.getJSONObject("data");
				
				// Each attribute row is shown only when its key exists and its value is non-empty;
				// nothing in this method hides these rows again.
				if(obj.has("brand_name")&&!obj.getString("brand_name").equals("")){
					brandLayout.setVisibility(View.VISIBLE);
					brandName.setText(obj.getString("brand_name"));
				}
				if(obj.has("auto_id_desc")&&!obj.getString("auto_id_desc").equals("")){
					autoLayout.setVisibility(View.VISIBLE);
					autoName.setText(obj.getString("auto_id_desc"));
				}
				if(obj.has("accessory_id_desc")&&!obj.getString("accessory_id_desc").equals("")){
					accessoryLayout.setVisibility(View.VISIBLE);
					accessoryName.setText(obj.getString("accessory_id_desc"));
				}
				if(obj.has("thing_id_desc")&&!obj.getString("thing_id_desc").equals("")){
					thingsLayout.setVisibility(View.VISIBLE);
					thingsName.setText(obj.getString("thing_id_desc"));
				}
				if(obj.has("equipment_id_desc")&&!obj.getString("equipment_id_desc").equals("")){
					equipmentLayout.setVisibility(View.VISIBLE);
					equipmentName.setText(obj.getString("equipment_id_desc"));
				}

				// optString returns an empty string for absent keys, so these locals are never
				// null.
				String title = obj.optString("title");
				String addTime = obj.optString("add_time");
				String hits = obj.optString("hits");
				String catName = obj.optString("cat_id_desc");
				String trueName = obj.optString("truename");
				String overTime = obj.optString("over_time");
				obj.optString("address");

				String content = obj.optString("content");
				
				//添加联系电话判断 
				String hideMobile = obj.optString("mobile");
				obj.optString("phone");
				
				
				String area = obj.optString("area_id_desc");//公司地址
				String company = obj.optString("company");//公司名
				// The price row appears only for a non-blank price and only when the argument
				// moduleid is "113". For example, price "500" under module "113" shows "500 元",
				// and under any other module the row stays as it was.
				if(obj.has("price")){//判断信息的价格
					String price = obj.getString("price");//价格
					if(price!=null&&!price.trim().equals("")&&"113".equals(getArguments().getString("moduleid"))){
						mPrice.setText(price+" 元");
						priceLayout.setVisibility(View.VISIBLE);
					}
				}
				// The type row is shown whenever the key exists; "buy" and "sell" map to their
				// labels, and any other value leaves the label's previous text.
				if(obj.has("type")){//判断信息的類型是轉讓還是回收
					typeLayout.setVisibility(View.VISIBLE);
					String type = obj.getString("type");
					if(!TextUtils.isEmpty(type)){
						if(type.equals("buy")){
							typeText.setText("求购");
						}else if(type.equals("sell")){
							typeText.setText("转让");
						}
					}
				}
				
				UserInfoView userInfo = AppUtils.getUserInfo(mContext);
				enLayout.setVisibility(View.VISIBLE);
				//判断信息是否显示联系电话
				company_address.setText(hideMobile);
				telMobile=hideMobile;
				if(obj.has("is_show_contact")){
					String isshow = obj.getString("is_show_contact");
						if(isshow.equals("Y")){
							if(userInfo.getIs_company().equals("Y")&&!userInfo.getGroup_id().equals("5")){
								company_address.setText(hideMobile);
								enTel.setVisibility(View.VISIBLE);
								queryMoile.setVisibility(View.GONE);
							}else{
								telMobile=hideMobile;
								company_address.setText(hideMobile);
								enTel.setVisibility(View.VISIBLE);
								queryMoile.setVisibility(View.GONE);
							}
					}
				}
				// can_grab is stored for checkRob; an absent key gives an empty string, which
				// checkRob treats as not allowed.
				can_grab = obj.optString("can_grab");
				String modid=getArguments().getString("moduleid");
				//Y就是可以抢单   否则显示cant_grab_desc消息
				if(obj.has("can_grab")){
					String show_grab = obj.getString("can_grab");
					if(show_grab.equals("Y")){
						// For the listed module ids the grab button stays hidden even when
						// grabbing is allowed; checkRob itself does not consult this list.
						if("112".equals(modid)||"18".equals(modid)||"17".equals(modid)||"8".equals(modid)||"16".equals(modid)||"11".equals(modid)||"115".equals(modid)||"116".equals(modid)){
							submitRob.setVisibility(View.GONE);
						}else{
							submitRob.setVisibility(View.VISIBLE);
							enLayout.setVisibility(View.VISIBLE);
						}
					}else{
						can_desc = obj.optString("cant_grab_desc");
						submitRob.setVisibility(View.GONE);
						enLayout.setVisibility(View.VISIBLE);
					}
				}
				
				mTitle.setText(title);
				mAddTime.setText(addTime);
				mNums.setText("浏览量  " + hits);
				mCatName.setText(catName);
				mTrueName.setText(trueName);
				// An empty over_time shows the permanent-validity label instead.
				if(!"".equals(overTime) && overTime!=null){
					mOverTime.setText(overTime);
				}else{
					mOverTime.setText("永久有效");
				}
				
				mAddress.setText(area);
				// Falls back to the poster's true name when no company is given.
				if(!"".equals(company)&&company!=null){
					company_name.setText(company);
				}else{
					company_name.setText(trueName);
				}

				// A head with an image style is appended that caps images at 320px wide and scales
				// their height, so inline images fit the web view.
				content = content + "<head><style>img{border:0;margin:0;padding:0;max-width:320px !important; height:auto !important;}</style></head>";
				contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
				// The content is loaded as UTF-8 HTML with an empty base URL and an empty history
				// URL.
				contentWebView.loadDataWithBaseURL("", content, "text/html", "utf-8","");
				contentWebView.setWebViewClient(new WebviewClient());

				if (obj.has("images")) {//json数组images
					JSONArray array = obj.getJSONArray("images");
					// pointviews and imageUrls are rebuilt for each reply so that pages and dots
					// come from the same url list.
					pointviews = new ArrayList<ImageView>();
					imageUrls = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject imageObject = array.getJSONObject(i);
						// Backslashes are stripped from each url; for example, a value containing
						// "\/" becomes "/".
						String url = imageObject.getString("url").replace("\\", "");
						imageUrls.add(url);
					}
					// With no images the pager gets no adapter and no dots are drawn.
					if (imageUrls.size() > 0) {
						//传入图片
						onInit();
					}
				}
			} else {
				Toast t = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
				if (t != null) {
					t.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Auto-advance is not started here: it begins on the first touch release, and any drag stops
	 * it.
	 */
	private void onInit() {
		vPager.setOffscreenPageLimit(1);
		vPager.setOnPageChangeListener(this);
		vPager.setAdapter(new MyPagerAdapter(imageUrls));
		initPoint(imageUrls.size());
		draw_Point(0);
		vPager.setCurrentItem(0, false);
		vPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					stopLoop();
					break;
				case MotionEvent.ACTION_UP:
					startLoop();
					break;
				}
				// Returning false passes the touch on to the pager, so swiping still works.
				return false;
			}

		});
	}

	/**
	 * Created with the fragment and bound to that thread's looper. Timer tasks post their page
	 * changes here because the pager must not be changed from the Timer's own thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				vPager.setCurrentItem(msg.arg1);
				break;
			}
		}
	};

	// 智能播放
	private void startLoop() {
		// The null check keeps repeated touch releases from starting a second timer.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					// Posts the current select, then advances it. For example, with select 1 the
					// pager goes to page 1, and the next tick asks for page 2 unless
					// onPageSelected has reset the counter.
					msg.arg1 = select;
					handler.sendMessage(msg);
					select++;
				}
			}, 3000, 3000);
		}
	}

	private void stopLoop() {
		if (timer != null) {
			// Both the cancel and the null are needed: a cancelled Timer cannot be scheduled
			// again, so startLoop's guard must see null to create a fresh one.
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onDestroyView() {
		// Stops the timer and drops any queued page change, so no tick reaches the pager after its
		// view is gone.
		stopLoop();
		handler.removeMessages(2);
		super.onDestroyView();
	}

	// viewpage滚动监听器
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Resyncs the loop counter so the next timer tick carries on from wherever the user
		// swiped.
		select = vPager.getCurrentItem();
		// The modulo keeps the dot index in range; with 3 dots, page 4 would light dot 1.
		draw_Point(arg0 % pointviews.size());
	}
	
	/**
	 * Dots are appended to the existing row without clearing it, each with 10px side margins.
	 */
	private void initPoint(int length) {
		for (int i = 0; i < length; i++) {
			ImageView imageview = new ImageView(mContext);
			imageview.setBackgroundResource(R.drawable.indicator);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			ll_point.addView(imageview, layoutParams);
			pointviews.add(imageview);
		}
	}

	//这是加载图片的指示器
	private void draw_Point(int index) {
		// Every dot is reset before one is focused; an index past the end leaves all dots
		// unfocused.
		for (int i = 0; i < pointviews.size(); i++) {
			pointviews.get(i).setImageResource(R.drawable.indicator);
		}
		if (pointviews.size() > index)
			pointviews.get(index).setImageResource(R.drawable.indicator_focused);
	}
	
	/**
	 * One dialog instance is built lazily with the fragment's context and reused across requests.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}
	
	//网页对象类
	class WebviewClient extends WebViewClient {
		// 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Pages are inflated per position and removed in destroyItem; POSITION_NONE makes
	 * notifyDataSetChanged rebuild every page.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private List<String> imageUrls;
		public MyPagerAdapter(List<String> imageUrls) {
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return imageUrls != null ? imageUrls.size() : 0;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		// 相当于getview
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.detail_pic_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.pic);
			FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			img.setLayoutParams(ps);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Joins every url followed by a space, so urls a and b become "a b ", and
					// passes that string plus the tapped position to ImageViewPager.
					StringBuffer sb = new StringBuffer();
					int size = imageUrls.size();
					for(int i = 0;i<size;i++){
						sb.append(imageUrls.get(i));
						sb.append(" ");
					}
					Intent in = new Intent(getActivity(),ImageViewPager.class);
					in.putExtra("data", sb.toString());
					in.putExtra("index", position);
					startActivity(in);
				}
			});
		
			// Loads the image at this position's url into the page through the shared BitmapUtils.
			bUtils.display(img, imageUrls.get(position));
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	
	/**
	 * Does the same navigation as the back-layout click, minus the log line, then returns true to
	 * signal that the press was handled here.
	 */
	@Override
	public boolean onBackPressed() {
		//點擊返回鍵回到列表界面
		EnInfoListFragment enInfoListFragment = new EnInfoListFragment();
		Bundle bundle = getArguments();
		bundle.putString("catid", getArguments().getString("catid"));
		bundle.putString("moduleid", getArguments().getString("moduleid"));
		enInfoListFragment.setArguments(bundle);
		fmgr.beginTransaction().replace(R.id.usercontent, enInfoListFragment).commit();
		return true;
	}
}
