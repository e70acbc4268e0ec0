/*
 * Shows the details of one listing. On view creation it sends two GET requests keyed by the item
 * and module ids in the fragment arguments: one for the item and one for share data. pullJSON
 * fills the text fields, the optional rows, an HTML body in a WebView, and an image pager with dot
 * indicators. Buttons reveal the contact number, dial it, run a grab check that opens
 * EnOfferPriceFragment, or share the stored title and URL through OnekeyShare. A Timer, a Handler
 * and the page listener share the select index to auto-scroll the images. Back navigation swaps in
 * NewHomeFragment.
 */
package com.dranoria.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

@SuppressLint("CutPasteId")
public class HomePersonInfoDetailsFragment extends BackHandledFragment implements View.OnClickListener,ViewPager.OnPageChangeListener{
	private BitmapUtils bUtils;
	private RelativeLayout back;
	/**
	 * mMobile shows the contact number, even though it is bound to the company_address view.
	 */
	private TextView mTitle,mAddTime,mNums,mCatName,mTrueName,mAddress,mOverTime,mMobile,mPrice,company_name,typeText;
	/**
	 * These three views are toggled by the server responses: queryMoile fetches the number, enTel
	 * dials it, and submitRob starts the grab check.
	 */
	private View queryMoile,submitRob,enTel;
	private WebView contentWebView;
	private MyViewPager vPager;
	private List<String> imageUrls;
	private LinearLayout ll_point;
	private ArrayList<ImageView> pointviews = new ArrayList<ImageView>();
	/**
	 * Number dialed by enTel, and empty until pullJSON or viewMobile sets it. The dial handler
	 * treats an empty value as "no number entered".
	 */
	private String telMobile = "";
	private ProgressDialog dialog;
	/**
	 * moduleid and itemId come from the arguments in initViews. shareurl and sharetitle stay null
	 * until pullShareJSON parses a successful share response.
	 */
	private String moduleid, itemId,shareurl,sharetitle;
	/**
	 * Current pager index. The page listener writes it on the main thread; the timer thread reads
	 * it and increments it.
	 */
	private int select = 0;
	/**
	 * Non-null only while auto-scroll runs, which lets startLoop and stopLoop tell whether a timer
	 * exists.
	 */
	private Timer timer;
	private RelativeLayout enLayout, typeLayout, priceLayout, brandLayout, autoLayout, accessoryLayout, thingsLayout, equipmentLayout;
	private TextView brandName, autoName, accessoryName, thingsName, equipmentName;
    private FragmentManager frgm;
	private ImageView share;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Kept for the back-navigation transactions in onClick and onBackPressed.
        frgm = getFragmentManager();
		// Loads the pager images asynchronously in MyPagerAdapter.instantiateItem.
		bUtils = new BitmapUtils(mContext);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_person_info_details, container,false);
		initViews(view);
		return view;
	}
	private void initViews(View view) {
		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		// The arguments must already be set with "itemid" and "moduleid". Both requests started
		// below read these fields.
		itemId = getArguments().getString("itemid");
		moduleid = getArguments().getString("moduleid");

		company_name = (TextView) view.findViewById(R.id.company_name);
		mMobile = (TextView) view.findViewById(R.id.company_address);
		submitRob =  view.findViewById(R.id.robOrder);
		queryMoile = view.findViewById(R.id.queryUser);
		enTel = view.findViewById(R.id.enTel);
		share = (ImageView) view.findViewById(R.id.share);
		share.setOnClickListener(this);
		vPager = (MyViewPager) view.findViewById(R.id.viewpager);
		ll_point = (LinearLayout) view.findViewById(R.id.adddot);
		priceLayout = (RelativeLayout) view.findViewById(R.id.price_layout);
		mPrice = (TextView) view.findViewById(R.id.price);
		typeLayout = (RelativeLayout) view.findViewById(R.id.typeLayout);
		typeText = (TextView) view.findViewById(R.id.type);
		mTitle = (TextView) view.findViewById(R.id.detailtitle);
		mAddTime = (TextView) view.findViewById(R.id.createTime);
		mNums = (TextView) view.findViewById(R.id.shareNum);
		mCatName = (TextView) view.findViewById(R.id.catid);
		mTrueName = (TextView) view.findViewById(R.id.userName);
		mOverTime = (TextView) view.findViewById(R.id.pastTime);
		mAddress = (TextView) view.findViewById(R.id.address);
		contentWebView= (WebView) view.findViewById(R.id.webcontent);
		enLayout = (RelativeLayout) view.findViewById(R.id.enLayout);
		// Kept hidden until pullJSON has parsed a successful item response.
		enLayout.setVisibility(View.GONE);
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
		enTel.setOnClickListener(this);
		// Both requests run concurrently and share one ProgressDialog, so whichever finishes first
		// dismisses it for both.
		requestData();
		requestShareData();
	}
	private void requestShareData() {
		// With no network, only a toast is shown and no request is sent.
		if(Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			showHttpLoading();
			HttpUtils httpUtils = new HttpUtils();
			// Timeout of 50000 ms, i.e. 50 seconds; every request in this fragment uses the same
			// value.
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id", moduleid);
			params.addQueryStringParameter("item_id", itemId);
			httpUtils.send(
					HttpRequest.HttpMethod.GET,
					"http://api.sample-trade.example/api/mod/share",
					params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
							Toast.makeText(getActivity(), "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
							// On success the share fields are filled, but only if the response
							// code passes the check in pullShareJSON.
							pullShareJSON(response.result);
						}
					});
		}
	}

	private void pullShareJSON(String result) {
		try {
			JSONObject object = new JSONObject(result);
			// The code string goes through AppUtils.interceptedStr and only a result of "00"
			// counts as success. Any other code leaves sharetitle and shareurl unchanged.
			String code = object.optString("code");
			object.optString("message");
			String co = AppUtils.interceptedStr(code);
			if("00".equals(co)){
				JSONObject data = object.getJSONObject("data");
				sharetitle= data.optString("title");
				shareurl= data.optString("url");
			}
		} catch (JSONException e) {
			// A malformed body is only logged, so sharing later proceeds with whatever values the
			// fields already hold.
			e.printStackTrace();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backlayout:
                // The fragment in the usercontent container is replaced with a new NewHomeFragment
                // that receives the same arguments. The transaction is not added to the back
                // stack.
                NewHomeFragment homeFragment = new NewHomeFragment();
                homeFragment.setArguments(getArguments());
                FragmentTransaction ftr = frgm.beginTransaction();
                ftr.replace(R.id.usercontent, homeFragment);
                ftr.commit();
				break;
			case R.id.share:
				UserInfoView info = AppUtils.getUserInfo(getActivity());
				// Sharing requires a stored user whose login flag is exactly "Y". A null user or
				// any other flag value shows a toast instead.
				if (info != null && info.getIs_Login().equals("Y")) {
					showShare(sharetitle, shareurl);
				} else {
					Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.enTel:
				// The number must be non-empty and contain only digits. For example, a number with
				// a hyphen or a plus sign fails the match and shows a toast instead of dialing.
				// ACTION_CALL dials directly, which needs the CALL_PHONE permission.
				if (!telMobile.equals("")) {
					Pattern pattern = Pattern.compile("[0-9]*");
					Matcher matcher = pattern.matcher(telMobile);
					if (matcher.matches()) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ telMobile));
						startActivity(intent);
					}else {
						Toast.makeText(mContext, "电话号码不正确", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(mContext, "电话号码未填写", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.queryUser:
				viewMobile();
				break;
			case R.id.robOrder:
				checkRob();
				break;
			default:
				break;
		}
	}
	private void viewMobile() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		}else {
			// The user info returned here is not used.
			AppUtils.getUserInfo(mContext);
			showHttpLoading();
			// These locals shadow the fields but read the same argument keys, so the request
			// targets the same item.
			String itemId = getArguments().getString("itemid");
			String moduleid = getArguments().getString("moduleid");
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id", moduleid);
			params.addQueryStringParameter("item_id", itemId);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.sample-trade.example/api/mod/view_contact", params,
					new RequestCallBack<String>() {
						// On failure the dialog is dismissed without any toast.
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
							try {
								JSONObject json = new JSONObject(response.result);
								String state = json.getString("code");
								String message = json.getString("message");
								String co = AppUtils.interceptedStr(state);
								// On success the returned mobile number is shown, the query button
								// is replaced by the dial button, and telMobile is updated so
								// enTel dials the new number.
								if ("00".equals(co)) {
									JSONObject data = json.getJSONObject("data");
									String mobile = data.getString("mobile");
									enTel.setVisibility(View.VISIBLE);
									queryMoile.setVisibility(View.GONE);
									mMobile.setText(mobile);
									telMobile = mobile;
								}else {
									Toast toast = Toast.makeText(mContext, message,Toast.LENGTH_SHORT);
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
	private void checkRob() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		}else {
			showHttpLoading();
			RequestParams params = new RequestParams();
			// This request sends the token as a POST body field, unlike the other requests, which
			// send it in the X-ACCESS-TOKEN header.
			params.addBodyParameter("access_token", AppUtils.getAccessToken(mContext));
			UserInfoView userInfo = AppUtils.getUserInfo(mContext);
			// When no user is stored, user_id is sent as an empty string rather than left out.
			if (userInfo ==null) {
				params.addBodyParameter("user_id", "");
			}else {
				params.addBodyParameter("user_id", userInfo.getUser_id());
			}
			String moduleid = getArguments().getString("moduleid");
			params.addBodyParameter("module_id", moduleid);
			String item_id = getArguments().getString("itemid");
			params.addBodyParameter("item_id", item_id);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			// This endpoint reports success in a "state" field equal to "00000", not in the "code"
			// field that the other handlers check for "00".
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.sample-trade.example/app/api.php?method=grab.check",
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
							Toast.makeText(mContext, "请求服务器失败", Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
							try {
								JSONObject json = new JSONObject(response.result);
								String state = json.getString("state");
								String message = json.getString("message");
								if ("00000".equals(state)) {
									EnOfferPriceFragment fr = new EnOfferPriceFragment();
									// The same Bundle that this fragment holds is reused, so the
									// added "from" entry also appears in this fragment's own
									// arguments.
									Bundle data = HomePersonInfoDetailsFragment.this.getArguments();
									if(data==null){
										data = new Bundle();
									}
									data.putString("from", "HomePersonInfoDetailsFragment");
									fr.setArguments(data);
									// The offer fragment is added on top of this one and pushed to
									// the back stack, so pressing back returns here.
									// commitAllowingStateLoss avoids an exception if the callback
									// arrives after the activity state has been saved.
									getFragmentManager().beginTransaction().add(R.id.usercontent, fr).addToBackStack(null).commitAllowingStateLoss();
								}else {
									Toast toast = Toast.makeText(mContext, message,Toast.LENGTH_SHORT);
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
	private void requestData() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		}else {
			// No loading dialog is shown for this request, but its callbacks still dismiss the
			// shared dialog if the share request opened it.
			UserInfoView userInfo = AppUtils.getUserInfo(mContext);
			RequestParams params = new RequestParams();
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			if(userInfo!=null){
				// user_id is attached only for a stored user, and it is added as a body parameter
				// on a GET request.
				params.addBodyParameter("user_id", userInfo.getUser_id());
			}

			params.addQueryStringParameter("module_id", moduleid);
			params.addQueryStringParameter("item_id", itemId);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.sample-trade.example/api/mod/info",params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
						}
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
							// All view updates for the item happen in pullJSON on the callback
							// thread.
							pullJSON(response.result);
						}
					});
		}
	}

	public void showShare(String text, String url) {

		// The SDK is initialised again on every share.
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		Log.d("test",String.valueOf(url));
		oks.setTitle(mContext.getString(R.string.share));
		oks.setTitleUrl(url);
		oks.setText(text);
		oks.setUrl(url);
		// The image is a fixed logo rather than an image of the item. The comment text on the next
		// line is also fixed.
		oks.setImageUrl("http://new.sample-trade.example/image/app/logo/logo@96.png");
		oks.setComment("我是测试评论文本");
		oks.setSite(mContext.getString(R.string.app_name));
		oks.setSiteUrl(url);

		oks.show(mContext);
	}
	private void pullJSON(String jsonStr) {
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String code = oJson.getString("code");
			String message = oJson.getString("message");
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				JSONObject obj = oJson.getJSONObject("data");
				// Each of these five optional rows becomes visible only when its key is present
				// and non-empty. Otherwise the row keeps the visibility set in the layout.
				if (obj.has("brand_name") && !obj.getString("brand_name").equals("")) {
					brandLayout.setVisibility(View.VISIBLE);
					brandName.setText(obj.getString("brand_name"));
				}
				if (obj.has("auto_id_desc") && !obj.getString("auto_id_desc").equals("")) {
					autoLayout.setVisibility(View.VISIBLE);
					autoName.setText(obj.getString("auto_id_desc"));
				}
				if (obj.has("accessory_id_desc") && !obj.getString("accessory_id_desc").equals("")) {
					accessoryLayout.setVisibility(View.VISIBLE);
					accessoryName.setText(obj.getString("accessory_id_desc"));
				}
				if (obj.has("thing_id_desc") && !obj.getString("thing_id_desc").equals("")) {
					thingsLayout.setVisibility(View.VISIBLE);
					thingsName.setText(obj.getString("thing_id_desc"));
				}
				if (obj.has("equipment_id_desc") && !obj.getString("equipment_id_desc").equals("")) {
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
				String hide_mobile = obj.optString("mobile");
				String show_mobile = obj.optString("phone");
				String area_id_desc = obj.optString("area_id_desc");
				String company = obj.optString("company");
				// The price row appears only for module id "113" and only for a non-blank price.
				// For example, a price of "200" is shown as "200" followed by the currency suffix.
				if (obj.has("price")) {
					String price = obj.getString("price");
					if (price !=null && !price.trim().equals("")) {
						if ("113".equals(getArguments().getString("moduleid"))) {
							mPrice.setText(price + " 元");
							priceLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				// The type row is shown whenever the key exists. The text changes only for "buy"
				// or "sell"; any other value leaves the layout's default text.
				if (obj.has("type")) {
					typeLayout.setVisibility(View.VISIBLE);
					String type = obj.getString("type");
					if (!TextUtils.isEmpty(type)) {
						if (type.equals("buy")) {
							typeText.setText("求购");
						}else if (type.equals("sell")) {
							typeText.setText("转让");
						}
					}
				}
				UserInfoView userInfo = AppUtils.getUserInfo(mContext);
				// By default the label shows "mobile" while telMobile holds "phone", so the number
				// displayed and the number dialed can differ.
				enLayout.setVisibility(View.VISIBLE);
				mMobile.setText(hide_mobile);
				telMobile = show_mobile;
				// When is_show_contact is "Y", both branches show the dial button and hide the
				// query button. A company user whose group is not "5" keeps dialing "phone". Every
				// other user dials "mobile", the same number the label shows. This branch reads
				// the stored user without a null check.
				if (obj.has("is_show_contact")) {
					String show_contact = obj.getString("is_show_contact");
					if (show_contact.equals("Y")) {
						if (userInfo.getIs_company().equals("Y") && !userInfo.getGroup_id().equals("5")) {
							mMobile.setText(hide_mobile);
							enTel.setVisibility(View.VISIBLE);
							queryMoile.setVisibility(View.GONE);
						}else {
							telMobile = hide_mobile;
							mMobile.setText(hide_mobile);
							enTel.setVisibility(View.VISIBLE);
							queryMoile.setVisibility(View.GONE);
						}
					}
				}

				obj.optString("can_grab");
				// can_grab only decides whether the grab button is visible; the contact layout is
				// made visible either way.
				if(obj.has("can_grab")){
					String show_grab = obj.getString("can_grab");
					if (show_grab.equals("Y")) {
						submitRob.setVisibility(View.VISIBLE);
						enLayout.setVisibility(View.VISIBLE);
					}else {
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
				// optString returns an empty string for a missing key, so a missing over_time also
				// shows the permanent-validity text.
				if ("".equals(overTime) || overTime==null) {
					mOverTime.setText("永久有效");
				} else{
					mOverTime.setText(overTime);
				}
				mAddress.setText(area_id_desc);
				// When company is empty, the contact's real name is used as the display name.
				if (!"".equals(company)) {
					company_name.setText(company);
				} else {
					company_name.setText(trueName);
				}
				// limit embedded images to the screen width
				  content += "<head><style>img{border:0;margin:0;padding:0;max-width:320px !important; height:auto !important;}</style></head>";
			    contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");  
			    // The HTML is loaded from a string with an empty base URL. The style block sits
			    // after the body content.
			    contentWebView.loadDataWithBaseURL("", content, "text/html", "utf-8", "");  
			    // The client keeps link clicks inside this WebView; see WebviewClient.
			    contentWebView.setWebViewClient(new WebviewClient());
			    if (obj.has("images")) {
			    	JSONArray images = obj.getJSONArray("images");
			    	// pointviews is replaced with a new list here, while initPoint still appends
			    	// dots to the existing ll_point container.
			    	pointviews = new ArrayList<ImageView>();
			    	imageUrls = new ArrayList<String>();
			    	for (int i = 0; i < images.length(); i++) {
				    	JSONObject image = images.getJSONObject(i);
				    	// Backslashes are removed from each URL; for example "a\/b.jpg" becomes
				    	// "a/b.jpg".
				    	String url =image.getString("url").replace("\\", "");
				    	imageUrls.add(url);
			    	}
			    	// The pager and the dots are set up only when at least one image URL was
			    	// parsed.
			    	if (imageUrls.size() > 0) {
						onInit();
					}
				}
			}else {
				Toast toast = Toast.makeText(mContext, message,Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void onInit() {
		vPager.setOffscreenPageLimit(1);
		// The listener is attached before the adapter. The dots are created before draw_Point(0)
		// so that index 0 exists to highlight.
		vPager.setOnPageChangeListener(this);
		vPager.setAdapter(new MyPagerAdapter(imageUrls));
		initPoint(imageUrls .size());
		draw_Point(0);
		vPager.setCurrentItem(0, false);
		// Dragging stops auto-scroll and lifting the finger restarts it, so auto-scroll begins
		// only after the first touch is released. Returning false lets the pager still handle the
		// swipe.
		vPager.setOnTouchListener(new View.OnTouchListener() {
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
				return false;
			}
		});
	}

	private void startLoop() {
		// The null check ensures that at most one timer runs at a time.
		if (timer == null) {
			timer = new Timer();
			// After a 3000 ms delay and then every 3000 ms, it posts a what=2 message carrying
			// select and then increments select. The Handler performs the page change on the main
			// thread, because the timer thread must not touch views.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = handler.obtainMessage();
					message.what = 2;
					message.arg1 = select;
					handler.sendMessage(message);
					select++;
				}
			}, 3000, 3000);
		}
	}
	private void stopLoop() {
		if (timer != null) {
			// A cancelled Timer cannot be scheduled again, so the field is cleared and startLoop
			// builds a new one.
			timer.cancel();
			timer = null;
		}
	}
	@Override
	public void onDestroyView() {
		// The timer is stopped and queued what=2 messages are dropped, so nothing moves the pager
		// after its view is gone.
		stopLoop();
		handler.removeMessages(2);
		super.onDestroyView();
	}
		// what == 2: auto-scroll the image pager to arg1
		private Handler handler = new Handler() {
	         // The Handler is created during fragment construction, so these messages run on the
	         // main thread.
	         public void handleMessage(android.os.Message msg) {
	             super.handleMessage(msg);
	             if (msg.what == 2) {
	                 vPager.setCurrentItem(msg.arg1);
	             }
	         };
	     };
	     
	     private class MyPagerAdapter extends PagerAdapter {

	    	 /**
	    	  * Holds the same list object as the fragment's imageUrls field.
	    	  */
	    	 private List<String> imageUrls;
	 		public MyPagerAdapter(List<String> imageUrls) {
	 			this.imageUrls = imageUrls;
	 		}
	 		@Override
	 		public int getCount() {
	 			return this.imageUrls != null ? this.imageUrls.size() : 0 ;
	 		}
	 		@Override
	 		public int getItemPosition(Object object) {
	 			// POSITION_NONE makes the pager recreate every page whenever the data set is
	 			// reported as changed.
	 			return POSITION_NONE;
	 		}
	 		@Override
	 		public boolean isViewFromObject(View arg0, Object arg1) {
	 			return arg0 == arg1;
	 		}
	 		@Override
	 		public Object instantiateItem(ViewGroup container, final int position) {
	 			// The page is inflated without a parent and then added to the container by hand.
	 			// destroyItem removes it the same way.
	 			View view = LayoutInflater.from(mContext).inflate(R.layout.detail_pic_item,null);
	 			ImageView iv = (ImageView) view.findViewById(R.id.pic);
	 			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	 			iv.setLayoutParams(lp);
	 			iv.setScaleType(ImageView.ScaleType.FIT_XY);
	 			iv.setOnClickListener(new View.OnClickListener() {
	 				public void onClick(View v) {
	 					// All URLs are joined with a space after each one, for example "u1 u2 ".
	 					// The result goes to ImageViewPager together with the clicked position as
	 					// the starting index.
	 					StringBuffer sb = new StringBuffer();
	 					int size = imageUrls.size();
	 					for (int i = 0; i < size; i++) {
	 						sb.append(imageUrls.get(i)).append(" ");
	 					}
	 					Intent in = new Intent(getActivity(),ImageViewPager.class);
	 					in.putExtra("data", sb.toString());
	 					in.putExtra("index", position);
	 					startActivity(in);
	 				}
	 			});
	 			bUtils.display(iv, imageUrls.get(position));
	 			container.addView(view);
	 			return view;
	 		}
	 		@Override
	 		public void destroyItem(ViewGroup container, int position, Object object) {
	 			container.removeView((View) object);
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
    	 // select is synced to the page the user chose, so the timer resumes auto-scroll from
    	 // there.
    	 select = vPager.getCurrentItem();
    	 // The modulo keeps the dot index within the number of dots.
    	 draw_Point( arg0 % pointviews.size());
	    }

		private void initPoint(int size) {
			// Creates one dot per image with 10 px side margins. Each dot goes into both the
			// layout and pointviews, and draw_Point later walks pointviews.
			for (int i = 0; i < size; i++) {
				ImageView imageView = new ImageView(mContext);
				imageView.setBackgroundResource(R.drawable.indicator);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				layoutParams.leftMargin = 10;
				layoutParams.rightMargin = 10;
				ll_point.addView(imageView, layoutParams);
				pointviews.add(imageView);
			}
		}

		private void draw_Point(int index) {
			// Every dot is reset, then the one at index is focused. An index past the last dot
			// leaves all dots unfocused.
			for (int i = 0; i < pointviews.size(); i++) {
				pointviews.get(i).setImageResource(R.drawable.indicator);
			}
			if (pointviews.size() > index) {
				pointviews.get(index).setImageResource(R.drawable.indicator_focused);
			}
		}
		public void showHttpLoading(){
			// The dialog is created once and then reused, so every request shows and dismisses the
			// same instance.
			if (dialog == null) {
				dialog=new ProgressDialog(mContext);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage("正在请求...");
			}
			dialog.show();
		}
	@Override
	public boolean onBackPressed() {
		// Performs the same replacement as the back layout button. Returning true tells the caller
		// that the back press was handled here.
		NewHomeFragment homeFragment = new NewHomeFragment();
		homeFragment.setArguments(getArguments());
		FragmentTransaction ftr = frgm.beginTransaction();
		ftr.replace(R.id.usercontent, homeFragment);
		ftr.commit();
		return true;
	}
	class WebviewClient extends WebViewClient{
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
	    }
	 }
	
}
