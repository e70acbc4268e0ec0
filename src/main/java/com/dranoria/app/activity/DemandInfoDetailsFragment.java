/*
 * Shows one demand entry, fetched by the "itemid" and "moduleid" arguments, and lets the user
 * share it, reveal or call its contact number, or try to take the order. initViews binds the views
 * and starts two GET requests: pullJSON fills the detail rows, HTML body and image carousel, and
 * pullShareJSON stores the share title and link. Click handlers read state that those responses
 * leave behind: telMobile for calling, and sharetitle and shareurl for sharing, which stay null
 * until the share response has been parsed. All requests share one lazily created progress dialog.
 * A Timer posts through a main-thread Handler to auto-advance the carousel, and onDestroyView
 * stops both.
 */
package com.dranoria.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
 * Fragment that shows one demand and handles all of its buttons; back navigation always swaps in a
 * new DemandListFragment built from this fragment's arguments instead of popping the back stack.
 */
@SuppressLint("CutPasteId")
public class DemandInfoDetailsFragment extends BackHandledFragment implements View.OnClickListener,ViewPager.OnPageChangeListener {
	/**
	 * Set to the host activity in onCreate and used for toasts, dialogs and network-state checks.
	 */
	private Context mContext;
	private LinearLayout ll_point;
	private BitmapUtils bUtils;
	private TextView mUserName, mMobile, mTitle, mAddTime, mNums, mCatName,
			mTrueName, mOverTime, mAddress,mPrice,typeText;
	private WebView contentWebView;
	private RelativeLayout back,typeLayout,priceLayout;
	private View queryMoile, submitRob, enTel;
	/**
	 * Spinner shared by every request that calls showHttpLoading; whichever callback finishes
	 * first dismisses it.
	 */
	private ProgressDialog dialog;
	private FragmentManager fmgr;
	private MyViewPager vPager; 
	/**
	 * Carousel image URLs from the "images" array, rebuilt on each parse and also handed to
	 * MyPagerAdapter.
	 */
	private List<String> imageUrls;
	/**
	 * One indicator dot per carousel page, kept parallel to imageUrls so a page index can pick its
	 * dot.
	 */
	private ArrayList<ImageView> pointviews = new ArrayList<ImageView>();
	/**
	 * Non-null only while auto-scrolling runs; startLoop and stopLoop use that null check to avoid
	 * starting a second timer.
	 */
	private Timer timer;
	/**
	 * itemId and moduleid are read from the arguments in initViews before requestData and
	 * requestShareData use them as query parameters.
	 */
	private String itemId;
	private String moduleid;	
	private RelativeLayout autoLayout,brandLayout,thingsLayout,accessoryLayout,equipmentLayout,enLayout;
	private TextView autoName,brandName,thingsName,accessoryName,equipmentName;
	/**
	 * Filled by pullShareJSON; they remain null if the share request fails or has not returned
	 * yet.
	 */
	private String sharetitle,shareurl;
	private ImageView share;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		bUtils = new BitmapUtils(mContext);
		fmgr=getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_person_info_details,
				container, false);
		initViews(rootView);
		return rootView;
	}

	/**
	 * Binds the views to fields, hides the price and contact rows until data arrives, and starts
	 * both requests, so every view must be bound before requestData runs.
	 */
	private void initViews(View rootView) {
		getArguments().getString("type");
		share=(ImageView) rootView.findViewById(R.id.share);
		share.setOnClickListener(this);
		back=(RelativeLayout) rootView.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		
		itemId = getArguments().getString("itemid");
		moduleid = getArguments().getString("moduleid");	
		
		priceLayout=(RelativeLayout) rootView.findViewById(R.id.price_layout);
		mPrice =(TextView) rootView.findViewById(R.id.price);
		priceLayout.setVisibility(View.GONE);

		typeLayout=(RelativeLayout) rootView.findViewById(R.id.typeLayout);
		typeText=(TextView) rootView.findViewById(R.id.type);
		
		mUserName = (TextView) rootView.findViewById(R.id.company_name);
		mMobile = (TextView) rootView.findViewById(R.id.company_address);
		submitRob = rootView.findViewById(R.id.robOrder);
		queryMoile = rootView.findViewById(R.id.queryUser);
		enTel = rootView.findViewById(R.id.enTel);
		vPager = (MyViewPager) rootView.findViewById(R.id.viewpager);
		ll_point = (LinearLayout) rootView.findViewById(R.id.adddot);
		mTitle = (TextView) rootView.findViewById(R.id.detailtitle);
		mAddTime = (TextView) rootView.findViewById(R.id.createTime);
		mNums = (TextView) rootView.findViewById(R.id.shareNum);
		mCatName = (TextView) rootView.findViewById(R.id.catid);
		mTrueName = (TextView) rootView.findViewById(R.id.userName);
		mOverTime = (TextView) rootView.findViewById(R.id.pastTime);
		mAddress = (TextView) rootView.findViewById(R.id.address);
		contentWebView = (WebView) rootView.findViewById(R.id.webcontent);
		enLayout=(RelativeLayout) rootView.findViewById(R.id.enLayout);
		enLayout.setVisibility(View.GONE);
		brandLayout=(RelativeLayout) rootView.findViewById(R.id.brandLayout);
		autoLayout=(RelativeLayout) rootView.findViewById(R.id.autoLayout);
		thingsLayout=(RelativeLayout) rootView.findViewById(R.id.thingsLayout);
		accessoryLayout=(RelativeLayout) rootView.findViewById(R.id.accessoryLayout);
		equipmentLayout=(RelativeLayout) rootView.findViewById(R.id.equipmentLayout);
		brandName=(TextView) rootView.findViewById(R.id.brandName);
		autoName=(TextView) rootView.findViewById(R.id.autoName);
		thingsName=(TextView) rootView.findViewById(R.id.thingsName);
		accessoryName=(TextView) rootView.findViewById(R.id.accessoryName);
		equipmentName=(TextView) rootView.findViewById(R.id.equipmentName);
		
		 
		queryMoile.setOnClickListener(this);
		submitRob.setOnClickListener(this);
		enTel.setOnClickListener(this);
		// The two requests are independent and may complete in either order.
		requestData();
		requestShareData();
	}

	// 分享
	private void requestShareData(){
		// With no network, the request is skipped and only a toast is shown, so the share fields
		// stay null.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接",Toast.LENGTH_SHORT).show();
		} else {
			showHttpLoading();
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params =new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id", moduleid);
			params.addQueryStringParameter("item_id", itemId);
			// Both callbacks close the shared dialog first, so a failure here also hides the
			// spinner started by another request.
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example/api/mod/share", params, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					
					pullShareJSON(responseInfo.result);
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(mContext, "您的网络可能有问题， 无法连接网络",
							Toast.LENGTH_SHORT).show();
				}
			});
			
		}
	}
	// 解析数据
	private void pullShareJSON(String jsonStr) {
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String code = oJson.optString("code");
			oJson.optString("message");
			String co = AppUtils.interceptedStr(code);
			// The share title and URL are stored only when the processed code equals "00"; other
			// codes leave them unchanged, and malformed JSON is only logged.
			if ("00".equals(co)) {
				JSONObject obj = oJson.getJSONObject("data");
				sharetitle = obj.optString("title");
				shareurl = obj.optString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//点击事件
	@Override
	public void onClick(View v) {
		// Dispatches by view id; ids that no case matches are ignored.
		switch (v.getId()) {
		// Replaces this fragment with the list and passes on the same argument bundle, or an empty
		// one if there are no arguments.
		case R.id.backlayout:
			DemandListFragment listFragment=new DemandListFragment();
			Bundle data = getArguments();
			if (data == null) {
				data = new Bundle();
			}
			listFragment.setArguments(data);
			fmgr.beginTransaction().replace(R.id.usercontent, listFragment).commit();
			break;
		case R.id.share:
			// Sharing requires stored user info whose login flag is "Y"; otherwise a login toast
			// is shown.
			UserInfoView info = AppUtils.getUserInfo(getActivity());
			if(info!=null&&info.getIs_Login().equals("Y")){
				showShare(sharetitle,shareurl);
			}else{
				Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT)
				.show();
			}
			break;
		case R.id.enTel:
			// telMobile starts as "" and is set by pullJSON, so a tap before the detail data
			// arrives shows the "not filled in" toast.
			if (!"".equals(telMobile)) {
			     // The pattern allows only ASCII digits: "12345" places a call, but "010-1234"
			     // fails on the hyphen and shows the invalid-number toast.
			     Pattern pattern = Pattern.compile("[0-9]*"); 
		        Matcher isNum = pattern.matcher(telMobile);
			        
			        if (isNum.matches()){
			        	// ACTION_CALL places the call directly instead of opening the dialer,
			        	// which Android allows only with the CALL_PHONE permission.
			        	Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ telMobile));
			        	startActivity(intent);
			        }else{
			        	Toast.makeText(mContext, "电话号码不正确", Toast.LENGTH_SHORT).show();
			        	
			        }
			
			} else {
				Toast.makeText(mContext, "电话号码未填写", Toast.LENGTH_SHORT).show();
			}			
			break;
		case R.id.queryUser:
			viewMobile();
			break;
		case R.id.robOrder:
			checkRob();
			break;			
		}
	}
	//点击查看电话号码事件
	private void viewMobile() {
		// Requests the contact number on demand, using the item and module ids read from the
		// arguments again, not from the fields.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast
					.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			AppUtils.getUserInfo(mContext);
			showHttpLoading();
			String itemId = getArguments().getString("itemid");	
			String moduleid = getArguments().getString("moduleid");
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params =new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("item_id", itemId);
			params.addQueryStringParameter("module_id", moduleid);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example/api/mod/view_contact", params, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						String state = json.getString("code");
						String message = json.getString("message");
						String sta = AppUtils.interceptedStr(state);
						// On "00", the returned mobile replaces the text of mMobile and swaps the
						// query button for the call button; telMobile keeps the value pullJSON
						// set.
						if ("00".equals(sta)) {
							JSONObject object = json.getJSONObject("data");
							String mobile = object.getString("mobile");
							enTel.setVisibility(View.VISIBLE);
							queryMoile.setVisibility(View.GONE);
							mMobile.setText(mobile);
						} else {
							Toast toast = Toast.makeText(mContext, message,
									Toast.LENGTH_SHORT);
							if (toast != null) {
								toast.show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					
					
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(mContext, "您的网络可能有问题， 无法连接网络",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	//分享方法
	public void showShare(String text,String url) {
		// Sends text and url through OnekeyShare as given, so if this is called before
		// pullShareJSON has run, both are null.
		ShareSDK.initSDK(mContext);
		 OnekeyShare oks = new OnekeyShare();
	        //关闭sso授权
	        oks.disableSSOWhenAuthorize();

	        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
	        Log.d("test", String.valueOf(url));
	        oks.setTitle(mContext.getString(R.string.share));
	        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
	        oks.setTitleUrl(url);
	        // text是分享文本，所有平台都需要这个字段
	        oks.setText(text);
	         oks.setImageUrl("http://new.example/image/app/logo/logo@96.png");
	        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
	        oks.setComment("我是测试评论文本");
	        // site是分享此内容的网站名称，仅在QQ空间使用
	        oks.setSite(mContext.getString(R.string.app_name));
	        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
	        oks.setSiteUrl(url);

	        // 启动分享GUI
	        oks.show(mContext);
	}

	/**
	 * Number that the call button dials; pullJSON sets it from "phone" or "mobile" depending on
	 * the contact rules.
	 */
	private String telMobile = "";

	// 点击抢单接口
	private void checkRob() {
		// Asks the server whether this user may take the order, and on success opens the
		// offer-price screen.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("access_token",
					AppUtils.getAccessToken(mContext));
			// Without stored user info, an empty user_id is sent rather than skipping the request.
			UserInfoView uView = AppUtils.getUserInfo(mContext);
			if (uView == null) {
				requestParams.addBodyParameter("user_id", "");
			} else {
				requestParams.addBodyParameter("user_id", uView.getUser_id());
			}
			String moduleid = getArguments().getString("moduleid");
			requestParams.addBodyParameter("module_id", moduleid);
			requestParams.addBodyParameter("item_id", getArguments().getString("itemid"));
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://www.example/app/api.php?method=grab.check", requestParams,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast toast = Toast.makeText(mContext, "请求服务器失败",
									Toast.LENGTH_SHORT);
							if (toast != null) {
								toast.show();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							try {
								JSONObject json = new JSONObject(arg0.result);
								String state = json.getString("state");
								String message = json.getString("message");
								// This endpoint reports success in "state" as "00000", unlike the
								// "00" in "code" that the other endpoints return.
								if ("00000".equals(state)) {
									HomeEnOfferPriceFragment fr=new HomeEnOfferPriceFragment();
									// Puts "from" into this fragment's own argument bundle and
									// passes that same bundle to the new fragment.
									Bundle data = getArguments();
									if (data == null) {
										data = new Bundle();
									}
									data.putString("from", "DemandInfoDetailsFragment");
									fr.setArguments(data);
									// The offer fragment is added on top and pushed to the back
									// stack, so this detail view remains underneath.
									// commitAllowingStateLoss keeps the transaction from throwing
									// if the response arrives after the activity has saved its
									// state.
									getFragmentManager().beginTransaction().add(R.id.usercontent, fr).addToBackStack(null).commitAllowingStateLoss();
								} else {
									Toast toast = Toast.makeText(mContext,
											message, Toast.LENGTH_SHORT);
									if (toast != null) {
										toast.show();
									}
								}
							} catch (JSONException e) {
              					e.printStackTrace();
							}				
						}
					});
		}
	}

	// 请求需求详情数据
	private void requestData() {
		// Loads the detail data without the progress dialog; a failed request is silently ignored,
		// so the views keep their layout defaults.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast
					.makeText(mContext, "没有网络连接", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			AppUtils.getUserInfo(mContext);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params =new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id", moduleid);
			params.addQueryStringParameter("item_id", itemId);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example/api/mod/info", params, new RequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					pullJSON(responseInfo.result);
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					
					
				}
			});
			
		}
	}

	// 解析数据
	private void pullJSON(String jsonStr) {
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String code = oJson.getString("code");
			String message = oJson.getString("message");
			String co = AppUtils.interceptedStr(code);
			// Only a processed code of "00" fills the views; any other code shows the server's
			// message as a toast.
			if ("00".equals(co)) {
             	JSONObject obj = oJson.getJSONObject("data");
             	
             	// Each optional row becomes visible only when its key exists with a non-empty
             	// value; otherwise its layout visibility is left as it was.
             	if(obj.has("brand_name") && !obj.getString("brand_name").equals("")){
             		brandLayout.setVisibility(View.VISIBLE);
             		brandName.setText(obj.getString("brand_name"));
             	}
             	if(obj.has("auto_id_desc") && !obj.getString("auto_id_desc").equals("")){
             		autoLayout.setVisibility(View.VISIBLE);
             		autoName.setText(obj.getString("auto_id_desc"));
             	}
             	if(obj.has("accessory_id_desc") && !obj.getString("accessory_id_desc").equals("")){
             		accessoryLayout.setVisibility(View.VISIBLE);
             		accessoryName.setText(obj.getString("accessory_id_desc"));
             	}
             	if(obj.has("thing_id_desc") && !obj.getString("thing_id_desc").equals("")){
             		thingsLayout.setVisibility(View.VISIBLE);
             		thingsName.setText(obj.getString("thing_id_desc"));
             	}
             	if(obj.has("equipment_id_desc") && !obj.getString("equipment_id_desc").equals("")){
             		equipmentLayout.setVisibility(View.VISIBLE);
             		equipmentName.setText(obj.getString("equipment_id_desc"));
             	}
				String title = obj.optString("title");
				String addTime = obj.optString("add_time");
				String hits = obj.optString("hits");
				String catName = obj.optString("cat_id_desc");
				String trueName = obj.optString("truename");
				String overTime = obj.optString("over_time");
				obj.optString("address");
				String content = obj.optString("content");
				String hideMobile = obj.optString("mobile");
				String showMobile = obj.optString("phone");
				String area = obj.optString("area_id_desc");
				String company = obj.optString("company");
				// The price row is shown only when the price is non-blank and the module id
				// argument is "113"; for example, price "50" appears as "50 元".
				if (obj.has("price")) {
					String price =obj.getString("price");
					if(!(price==null ||price.trim().equals("")) && "113".equals(getArguments().getString("moduleid"))){
						mPrice.setText(price + " 元");
						priceLayout.setVisibility(View.VISIBLE);
					}
				}
				// The type row is shown whenever the key exists, but text is set only for "buy" or
				// "sell"; any other value leaves the label unchanged.
				if(obj.has("type")){
					typeLayout.setVisibility(View.VISIBLE);
					String type =obj.getString("type");
					if(!TextUtils.isEmpty(type)){
						if (type.equals("buy")) {
							typeText.setText("求购");
						}else if (type.equals("sell")) {
							typeText.setText("转让");
						}
					}
				}
				// By default the visible number is "mobile" and the dialed number is "phone"; the
				// contact block below may change which one the call button uses.
				UserInfoView userInfo = AppUtils.getUserInfo(mContext);
				enLayout.setVisibility(View.VISIBLE);
				mMobile.setText(hideMobile);
				telMobile = showMobile;
				// When contacts may be shown, the call button replaces the query button. A company
				// user whose group id is not "5" keeps dialing "phone"; anyone else dials the
				// displayed "mobile" value.
				if (obj.has("is_show_contact")) {
					String showContact=obj.getString("is_show_contact");
				if (showContact.equals("Y")) {
					if(userInfo.getIs_company().equals("Y")&&(!userInfo.getGroup_id().equals("5"))){
						mMobile.setText(hideMobile);
						enTel.setVisibility(View.VISIBLE);
						queryMoile.setVisibility(View.GONE);
					}else{
						telMobile = hideMobile;
						mMobile.setText(hideMobile);
						enTel.setVisibility(View.VISIBLE);
						queryMoile.setVisibility(View.GONE);
					}
				}
              }
				obj.optString("can_grab");
				// "can_grab" controls only the order button; the contact row is made visible in
				// both branches.
				if(obj.has("can_grab")){
				String show_grab=obj.getString("can_grab");
				if (show_grab.equals("Y")) {
					submitRob.setVisibility(View.VISIBLE);
					enLayout.setVisibility(View.VISIBLE);
				} else {
					obj.optString("cant_grab_desc");
					submitRob.setVisibility(View.GONE);
					enLayout.setVisibility(View.VISIBLE);
				}
			}
				mTitle.setText(title);
				mAddTime.setText(addTime);
				mNums.setText("浏览量  "+hits);
				mCatName.setText(catName);
				mTrueName.setText(trueName);
				// optString returns "" for a missing key, so a missing or empty expiry both show
				// the permanent-validity text.
				if ("".equals(overTime) || overTime==null) {
					mOverTime.setText("永久有效");
				} else {
					mOverTime.setText(overTime);
				}
				mAddress.setText(area);
				// The display name is the company name, and falls back to the person's real name
				// when the company is empty.
				if (!"".equals(company)) {
					mUserName.setText(company);	
				} else {
					mUserName.setText(trueName);
				}

				// The appended style caps image width at 320px with auto height, so large pictures
				// in the body do not overflow the WebView.
				content = content
						+ "<head><style>img{border:0;margin:0;padding:0;"
						+ "max-width:320px !important; height:auto !important;}" + "</style></head>";
				contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
				contentWebView.loadDataWithBaseURL("", content, "text/html",
						"utf-8", "");
				// Links tapped in the body then open inside this WebView.
				contentWebView.setWebViewClient(new WebviewClient());
				if(obj.has("images")){
					// pointviews and imageUrls are replaced on each parse, while dots already
					// added to ll_point are not removed.
					JSONArray images = obj.getJSONArray("images");
					pointviews =new ArrayList<ImageView>();
					imageUrls=new ArrayList<String>();
					for (int i = 0; i < images.length(); i++) {
						JSONObject image =images.getJSONObject(i);
						// Removes every remaining backslash from each URL before it is stored.
						String url =image.getString("url").replace("\\", "");
						imageUrls.add(url);	
					}
					// The carousel is built only when there is at least one image, which also
					// keeps pointviews non-empty for the modulo in onPageSelected.
					if(imageUrls.size()>0){
						onInit();
					} 
				}
				
			} else {
				Toast toast = Toast.makeText(mContext, message,
						Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	// 初始化图片
	private void onInit() {
		// viewPager最多允许存放3张图片
		vPager.setOffscreenPageLimit(1);
		// Auto-scrolling does not start here; it begins only after the user's first touch release
		// on the pager.
		vPager.setOnPageChangeListener(this);
		vPager.setAdapter(new MyPagerAdapter(imageUrls));
		//轮播图点数
		initPoint(imageUrls.size());
		//点的变化事件
		draw_Point(0);
		// 调整 viewPager显示第一张图片
		vPager.setCurrentItem(0, false);
		// viewpager的触摸事件处理
		vPager.setOnTouchListener(new View.OnTouchListener() {
			// Moving a finger stops the timer, and lifting it restarts the timer, so the carousel
			// does not advance during a manual swipe.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					startLoop();
					break;
				case MotionEvent.ACTION_MOVE:
					stopLoop();
					break;
				}
				// Returning false leaves the touch events to the ViewPager so swiping still works.
				return false;
			}
		});
	}
	
	/**
	 * Next page index for the timer; onPageSelected resets it to the page on screen, so
	 * auto-scrolling continues from where the user swiped.
	 */
	private int select = 0;

	/**
	 * The Handler is created on the main thread, so timer ticks from the background Timer thread
	 * reach the pager on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only messages with what 2 move the pager; arg1 carries the target page.
			if (msg.what == 2) {
				vPager.setCurrentItem(msg.arg1);
			}
		}
	};

	private void startLoop() {
		if (null == timer) {
			timer = new Timer(); // 开启定时器,轮播
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					// Sends the current value and then increments it; since the page change resets
					// select, a tick that targets the page already shown leaves the pager where it
					// is.
					msg.arg1 = select++;
					handler.sendMessage(msg);
				}
			}, 3000, 3000);
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels the timer and drops queued page messages, so no tick reaches vPager after the
		// view is destroyed.
		stopLoop();
		handler.removeMessages(2);
		super.onDestroyView();
	}

	private void stopLoop() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps the timer's counter in step with the page the user is viewing.
		select =vPager.getCurrentItem();
		// The modulo keeps the dot index in range; pointviews cannot be empty here because this
		// listener is registered only after at least one dot has been added.
		draw_Point(arg0 % pointviews.size());		
	}

	/**
	 * Adds one indicator dot per image to ll_point and to pointviews, in page order.
	 */
	private void initPoint(int size) {
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setBackgroundResource(R.drawable.indicator);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			// These margins are raw pixels, so the dot spacing changes with screen density.
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			ll_point.addView(imageView, layoutParams);

			pointviews.add(imageView);
		}
	}

	/**
	 * Resets every dot to the plain indicator, then highlights the given index if it is in range;
	 * an index outside the range leaves all dots plain.
	 */
	private void draw_Point(int arg0) {
		for (int i = 0; i < pointviews.size(); i++) {
			pointviews.get(i).setImageResource(R.drawable.indicator);
		}
		if (pointviews.size() > arg0) {
			pointviews.get(arg0).setImageResource(
					R.drawable.indicator_focused);
		} 
	}

	// viewpager视图管理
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
			// POSITION_NONE makes the pager rebuild every page whenever the adapter reports a data
			// change.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated page view itself as the key, so an identity
			// check matches a page to its view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.detail_pic_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.pic);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT));
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes all URLs as one space-separated string plus the tapped index; for
					// example, images "a" and "b" produce "a b " with a trailing space.
					StringBuffer sb=new StringBuffer();
					int size=imageUrls.size();
					for (int i = 0; i < size; i++) {				
						sb.append(imageUrls.get(i));
						sb.append(" ");
					}
					Intent in =new Intent(getActivity(), ImageViewPager.class);
					in.putExtra("data", sb.toString());
					in.putExtra("index", position);
					startActivity(in);
				}
			});
			// BitmapUtils loads the image into the view by URL.
			bUtils.display(imageView, imageUrls.get(position));
			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	// 加载动画
	public void showHttpLoading() {
		// The dialog is created on first use and reused, so its message and style are set only
		// once.
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	@Override
	public boolean onBackPressed() {		
		// Does the same list replacement as the back button and returns true.
		DemandListFragment listFragment=new DemandListFragment();
		Bundle data = getArguments();
		if (data == null) {
			data = new Bundle();
		}
		listFragment.setArguments(data);
		fmgr.beginTransaction().replace(R.id.usercontent, listFragment).commit();	
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity); 
	}
	
	// 在WebView内部打开链接
	class WebviewClient extends WebViewClient {

		/**
		 * Loads every clicked link in this same WebView and returns true, so the link is not
		 * passed to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}  
}
