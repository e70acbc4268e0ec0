/*
 * Shows the detail page for one listed item, chosen by the "itemid" and "moduleid" fragment
 * arguments. Building the view starts two GET requests: one fills the detail screen and one stores
 * the share title and URL. One ProgressDialog is shared by these and the later calls, and each
 * response dismisses it. Button clicks can fetch the hidden contact number, dial it, share the
 * item or check whether the item can be grabbed; that check opens an offer fragment on success.
 * When the item has images, a ViewPager slideshow with indicator dots is built, and a Timer
 * advances it through a Handler once the user has touched it.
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
 * Most UI fields are bound once in initViews and then filled from the JSON in pullJSON. The Timer,
 * the Handler and the select index together drive the image slideshow.
 */
@SuppressLint("CutPasteId")
public class AllInfoDetailsFragment extends BackHandledFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private RelativeLayout back, typeLayout, enLayout;

	private TextView mAddress, mMobile, mUserName;

	private TextView mTitle;
	
	private TextView brandName;

	private TextView typeText;

	private TextView mAddTime;

	private TextView mNums;

	private TextView mCatName;

	private TextView mTrueName;

	private TextView mOverTime;

	private MyViewPager vPager;

	private WebView contentWebView;

	/**
	 * Image URLs parsed from the detail response; the same list instance is handed to the pager
	 * adapter.
	 */
	private List<String> imageUrls;

	private String icon;

	private LinearLayout ll_point;

	/**
	 * One dot ImageView per image, in page order, so dot i marks page i.
	 */
	private ArrayList<ImageView> pointviews = new ArrayList<ImageView>();

	/**
	 * Non-null only while the slideshow is running; startLoop and stopLoop use the null check to
	 * avoid a second timer.
	 */
	private Timer timer;

	private BitmapUtils bUtils;

	private View submitRob;
	
	private View queryMoile;
	
	private TextView autoName;
	
	private TextView equipmentName;
	
	private TextView thingsName;
	
	private TextView accessoryName;

	private Context mContext;

	private String itemId;

	private View enTel;

	/**
	 * Number dialled by the call button. It starts empty so that a click before any data arrives
	 * shows the "not filled in" toast instead of failing.
	 */
	private String telMobile = "";

	private String moduleid;

	private ImageView share;

	private String shardDesc;
	/**
	 * Both stay null until pullShareJSON succeeds, and they are passed to showShare as they are.
	 */
	private String shareurl;
	private String sharetitle;
	/**
	 * Page index the timer posts next. onPageSelected resets it so the auto-advance continues from
	 * wherever the user swiped to.
	 */
	private int select = 0;
	private FragmentManager fmgr;

	/**
	 * Holds a toast message requested while no Context was set; onAttach shows it later.
	 */
	private String mPendingToastText;

	/**
	 * One Toast reused for every message, so a new message replaces the text of the one on screen
	 * instead of queueing behind it.
	 */
	private Toast mToast;
	
	private RelativeLayout priceLayout;
	
	private TextView mPrice;
	
	private RelativeLayout brandLayout;
	
	private RelativeLayout autoLayout;
	
	private RelativeLayout equipmentLayout;
	
	private RelativeLayout thingsLayout;

	private RelativeLayout accessoryLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached because the network callbacks and the adapter need a Context long after onCreate.
		mContext = getActivity();

		bUtils = new BitmapUtils(mContext);
		fmgr = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_person_info_details, container, false);

		initViews(rootView);

		return rootView;
	}

	private void initViews(View view) {
		// Expects the fragment to have been created with arguments holding "itemid" and
		// "moduleid"; getArguments() is used without a null check here.
		itemId = getArguments().getString("itemid");
		// 模块ID
		moduleid = getArguments().getString("moduleid");

		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		
//		share

		share = (ImageView) view.findViewById(R.id.share);
		share.setOnClickListener(this);

		// company

		mUserName = (TextView) view.findViewById(R.id.company_name);
		mMobile = (TextView) view.findViewById(R.id.company_address);
		submitRob = (View) view.findViewById(R.id.robOrder);
		queryMoile = (View) view.findViewById(R.id.queryUser);
		enTel = (View) view.findViewById(R.id.enTel);
		// 图片
		vPager = (MyViewPager) view.findViewById(R.id.viewpager);
		vPager.setOnClickListener(this);
		ll_point = (LinearLayout) view.findViewById(R.id.adddot);

		// title
		mTitle = (TextView) view.findViewById(R.id.detailtitle);
		mAddTime = (TextView) view.findViewById(R.id.createTime);
		mNums = (TextView) view.findViewById(R.id.shareNum);

		// catname
		mCatName = (TextView) view.findViewById(R.id.catid);

		// truename
		mTrueName = (TextView) view.findViewById(R.id.userName);

		// overtime
		mOverTime = (TextView) view.findViewById(R.id.pastTime);

		// address

		mAddress = (TextView) view.findViewById(R.id.address);

		// content

		contentWebView = (WebView) view.findViewById(R.id.webcontent);
		enLayout = (RelativeLayout) view.findViewById(R.id.enLayout);
		// Stays hidden until pullJSON receives a successful response, so a failed load shows no
		// contact row.
		enLayout.setVisibility(View.GONE);
		
//		priceLayout
		priceLayout = (RelativeLayout) view.findViewById(R.id.price_layout);
		mPrice = (TextView) view.findViewById(R.id.price);
		
//		typeLayout
		
		typeLayout = (RelativeLayout) view
				.findViewById(R.id.typeLayout);
		
		typeText = (TextView) view
				.findViewById(R.id.type);
		
//		brand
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
		// Both requests run at once and share one dialog, so whichever answers first dismisses the
		// spinner for both.
		requestData();
		requestShareData();
	}

	private void requestShareData() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("没有网络连接");
		} else {
			// Reuses the single dialog field; see showHttpLoading.
			showHttpLoading();
			String ACCESS_TOKEN = AppUtils.getAccessToken(mContext);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			// The access token goes in a header here, while checkRob sends it as a body parameter.
			params.addHeader("X-ACCESS-TOKEN", ACCESS_TOKEN);
			params.addQueryStringParameter("module_id", moduleid);
			params.addQueryStringParameter("item_id", itemId);
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://api.infoplatform.example/api/mod/share", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// The dialog is null-checked because a network state check can lead to
							// a toast without the dialog ever being created.
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
							String json = arg0.result;
							pullShareJSON(json);
						}

					});
		}
	}

	private void pullShareJSON(String json) {

		try {
			JSONObject oJson = new JSONObject(json);
			String code = oJson.optString("code");
			String message = oJson.optString("message");
			// The code is passed through AppUtils.interceptedStr before it is compared, and "00"
			// means success; any other code leaves the share fields unchanged.
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				// getJSONObject throws if "data" is missing, and the catch below ends up logging
				// it. optString turns absent title or url into empty strings.
				JSONObject obj = oJson.getJSONObject("data");
				sharetitle = obj.optString("title");
				shareurl = obj.optString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			AllModuleWithCategoryInfoListFragment listFragment = new AllModuleWithCategoryInfoListFragment();

			// The same arguments (itemid, moduleid and any others) are passed on, so the list
			// fragment can rebuild the same listing.
			Bundle data = getArguments();
			if (null == data) {
				data = new Bundle();
			}
			listFragment.setArguments(data);
			fmgr.beginTransaction()
					.replace(R.id.usercontent, listFragment).commit();
			break;
		case R.id.share:
			UserInfoView shareuser = AppUtils.getUserInfo(getActivity());
			if (shareuser != null) {
				// Sharing needs a saved user whose login flag is exactly "Y"; with no user or any
				// other flag, a login prompt is shown.
				if (shareuser.getIs_Login().equals("Y")) {
					// If the share request has not returned yet, both values are still null here.
					showShare(sharetitle, shareurl);
				} else {
					toast("请登录");
				}
			} else {
				toast("请登录");
			}
			break;
		case R.id.viewpager:
			Intent intent = new Intent(getActivity(), ImageViewPager.class);
			startActivity(intent);
			break;
		case R.id.enTel:
			if (!telMobile.equals("")) {
				// "[0-9]*" has to match the whole string, so only plain digits pass. For example
				// "010-1234" fails on the hyphen and shows the invalid-number toast.
				Pattern p = Pattern.compile("[0-9]*");
				Matcher m = p.matcher(telMobile);
				if (m.matches()) {
					// ACTION_CALL dials at once without the dialer confirmation step, which needs
					// the CALL_PHONE permission on Android.
					Intent ertel = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + telMobile));
					startActivity(ertel);
				} else {
					Toast.makeText(mContext, "电话号码不正确", Toast.LENGTH_SHORT)
							.show();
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

	private void viewMobile() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("没有网络连接");
		} else {
			UserInfoView info = AppUtils.getUserInfo(mContext);
			showHttpLoading();

			// These locals hide the fields of the same name but read the same argument values.
			String itemId = getArguments().getString("itemid");
			String moduleid = getArguments().getString("moduleid");

			HttpUtils httpUtils = new HttpUtils();
			// Unlike the other requests, this one retries up to three times before onFailure runs.
			httpUtils.configRequestRetryCount(3);
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			String ACCESS_TOKEN = AppUtils.getAccessToken(mContext);
			params.addHeader("X-ACCESS-TOKEN", ACCESS_TOKEN);
			params.addQueryStringParameter("item_id", itemId);
			params.addQueryStringParameter("module_id", moduleid);
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://api.infoplatform.example/api/mod/view_contact", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// 关闭对话框
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
							String json = arg0.result;
							try {
								JSONObject jsonJ = new JSONObject(json);
								String state = jsonJ.getString("code");
								String message = jsonJ.getString("message");
								if ("00".equals(AppUtils.interceptedStr(state))) {
									JSONObject data = jsonJ
											.getJSONObject("data");
									String mobile = data.getString("mobile");
									// After success the call button is shown and the query button
									// hidden, so the contact is fetched once per view.
									enTel.setVisibility(View.VISIBLE);
									queryMoile.setVisibility(View.GONE);
									// Only the displayed text changes; telMobile, which the call
									// button dials, keeps the value pullJSON set.
									mMobile.setText(mobile);
								} else {
									toast(message);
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
			toast("没有网络连接");
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			String ACCESS_TOKEN = AppUtils.getAccessToken(mContext);
			// This endpoint takes POST body fields, including the token, instead of a header and
			// query string.
			requestParams.addBodyParameter("access_token", ACCESS_TOKEN);
			UserInfoView robinfo = AppUtils.getUserInfo(mContext);
			// With no saved user an empty user_id is sent, and the server decides the outcome.
			if (robinfo == null) {
				requestParams.addBodyParameter("user_id", "");
			} else {
				requestParams.addBodyParameter("user_id", robinfo.getUser_id());
			}
			String moduleid = getArguments().getString("moduleid");
			requestParams.addBodyParameter("module_id", moduleid);
			requestParams.addBodyParameter("item_id",
					getArguments().getString("itemid"));

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://www.infoplatform.example/app/api.php?method=grab.check", requestParams,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// 关闭对话框
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
							String json = arg0.result;
							try {
								JSONObject jsonJ = new JSONObject(json);
								// This endpoint reports success as "state" equal to "00000", not
								// the "code"/"00" pair used by the other calls.
								String state = jsonJ.getString("state");
								String message = jsonJ.getString("message");
								if ("00000".equals(state)) {
									AllEnOfferPriceFragment fr = new AllEnOfferPriceFragment();
									Bundle data = getArguments();
									if (data == null) {
										data = new Bundle();
									}
									fr.setArguments(data);
									// The offer fragment is added on top and pushed to the back
									// stack, so Back returns to this detail view. The null check
									// covers a response arriving after the fragment was detached.
									if (getFragmentManager() != null) {
										getFragmentManager()
												.beginTransaction()
												.add(R.id.usercontent, fr)
												.addToBackStack(null).commit();
									}
								} else {
									toast(message);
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
			toast("没有网络连接");
		} else {
			showHttpLoading();
			String ACCESS_TOKEN = AppUtils.getAccessToken(mContext);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", ACCESS_TOKEN);
			params.addQueryStringParameter("module_id", moduleid);
			params.addQueryStringParameter("item_id", itemId);
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://api.infoplatform.example/api/mod/info", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// 关闭对话框
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
							String json = arg0.result;
							pullJSON(json);
						}

					});
		}
	}

	// 分享接口
	public void showShare(String text, String url) {
		// The SDK is initialised before each share, because building OnekeyShare relies on it.
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		Log.d("test", String.valueOf(url));
		oks.setTitle(mContext.getString(R.string.share));
		// One URL serves as both the title link and the site link. The text argument, the share
		// title, becomes the body text.
		oks.setTitleUrl(url);
		// 分享文本
		oks.setText(text);
		oks.setImageUrl("http://new.infoplatform.example/image/app/logo/logo@96.png");
		oks.setComment("我是测试评论文本");
		// 分享此内容的网站名称和地址
		oks.setSite(mContext.getString(R.string.app_name));
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(mContext);
	}

	private void pullJSON(String json) {
		Log.i("信息详情：", json);
		try {
			JSONObject oJson = new JSONObject(json);
			String code = oJson.getString("code");
			String message = oJson.getString("message");
			String co = AppUtils.interceptedStr(code);
			// Any code other than "00" skips every view update and only shows the server message.
			if ("00".equals(co)) {
				JSONObject obj = oJson.getJSONObject("data");
				
				// Each of these five optional rows becomes visible only when its key is present
				// and not an empty string; otherwise it keeps its layout-defined visibility.
				if (obj.has("brand_name")) {
					if (!obj.getString("brand_name").equals("")) {
						brandLayout.setVisibility(View.VISIBLE);
						brandName.setText(obj.getString("brand_name"));
					}
				}
				if (obj.has("auto_id_desc")) {
					if (!obj.getString("auto_id_desc").equals("")) {
						autoLayout.setVisibility(View.VISIBLE);
						autoName.setText(obj.getString("auto_id_desc"));
					}
				}
				if (obj.has("accessory_id_desc")) {
					if (!obj.getString("accessory_id_desc").equals("")) {
						accessoryLayout.setVisibility(View.VISIBLE);
						accessoryName.setText(obj.getString("accessory_id_desc"));
					}
				}
				if (obj.has("thing_id_desc")) {
					if (!obj.getString("thing_id_desc").equals("")) {
						thingsLayout.setVisibility(View.VISIBLE);
						thingsName.setText(obj.getString("thing_id_desc"));
					}
				}
				if (obj.has("equipment_id_desc")) {
					if (!obj.getString("equipment_id_desc").equals("")) {
						equipmentLayout.setVisibility(View.VISIBLE);
						equipmentName.setText(obj.getString("equipment_id_desc"));
					}
				}
				
//				brand auto accessory thing equipment
				
				String title = obj.optString("title");
				String addTime = obj.optString("add_time");
				String hits = obj.optString("hits");
				String catName = obj.optString("cat_id_desc");
				String trueName = obj.optString("truename");
				String overTime = obj.optString("over_time");// overtime
				String address = obj.optString("address");

				String content = obj.optString("content");

				String hideMobile = obj.optString("mobile");

				String showMobile = obj.optString("phone");

				String area = obj.optString("area_id_desc");

				String company = obj.optString("company");
				
				// The price row is used only for module "113". For example, price "2500" there
				// shows as "2500 元", and in any other module it stays hidden.
				if (obj.has("price")) {
					String price = obj.getString("price");
					if (price != null && !price.trim().equals("")) {
						if ("113".equals(getArguments().getString("moduleid"))) {
							mPrice.setText(price+" 元");
							priceLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				
				// The row appears whenever the key exists. Only "buy" and "sell" set text, so any
				// other value leaves whatever text the layout had.
				if (obj.has("type")) {
					typeLayout.setVisibility(View.VISIBLE);
					String type = obj.getString("type");
					if (!TextUtils.isEmpty(type)) {
						if (type.equals("buy")) {
							typeText.setText("求购");
						}else if(type.equals("sell")){
							typeText.setText("转让");
						}
					
					}
				}

				UserInfoView userInfo = AppUtils.getUserInfo(mContext);
				
				// By default the masked "mobile" is shown and the full "phone" is what gets
				// dialled.
				enLayout.setVisibility(View.VISIBLE);
				mMobile.setText(hideMobile);
				telMobile = showMobile;
				// When contact display is allowed, both branches show the call button. Only a
				// company user whose group is not "5" keeps dialling "phone"; everyone else dials
				// the masked "mobile" value.
				if (obj.has("is_show_contact")) {
					String showContact = obj.getString("is_show_contact");
					if (showContact.equals("Y")) {
						if (userInfo != null && userInfo.getIs_company().equals("Y")
								&& !userInfo.getGroup_id().equals("5")) {
							mMobile.setText(hideMobile);
							enTel.setVisibility(View.VISIBLE);
							queryMoile.setVisibility(View.GONE);
						} else {
							telMobile = hideMobile;
							mMobile.setText(hideMobile);
							enTel.setVisibility(View.VISIBLE);
							queryMoile.setVisibility(View.GONE);
						}
					}
				}
				obj.optString("can_grab");
				// can_grab "Y" shows the grab button and any other value hides it; the contact row
				// stays visible in both cases.
				if (obj.has("can_grab")) {
					String show_grab = obj.getString("can_grab");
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

				mNums.setText("浏览量  " + hits);

				mCatName.setText(catName);

				mTrueName.setText(trueName);

				// An empty expiry means the listing never expires, so the permanent-validity text
				// is shown.
				if (!"".equals(overTime) && overTime != null) {
					mOverTime.setText(overTime);
				} else {
					mOverTime.setText("永久有效");
				}

				mAddress.setText(area);

				// The header shows the company name, and falls back to the person's name when
				// company is empty.
				if (!"".equals(company)) {
					mUserName.setText(company);
				} else {
					mUserName.setText(trueName);
				}

				// A style block is appended that caps images at 320px wide with auto height, so
				// large inline images do not overflow the WebView.
				content += "<head><style>img{border:0;margin:0;"
						+ "padding:0;max-width:320px !important; " + "height:auto !important;}"
						+ "</style></head>";
				contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
				// An empty base URL means relative links in the content have no host to resolve
				// against.
				contentWebView.loadDataWithBaseURL("", content, "text/html",
						"utf-8", "");
				// Installs the client that keeps clicked links inside this WebView.
				contentWebView.setWebViewClient(new WebviewClient());
				if (obj.has("images")) {
					JSONArray images = obj.getJSONArray("images");
					// Both lists are replaced so a reload does not add new URLs or dots after old
					// ones.
					pointviews = new ArrayList<ImageView>();
					imageUrls = new ArrayList<String>();
					for (int j = 0; j < images.length(); j++) {
						JSONObject imageSon = images.getJSONObject(j);
						String imageUrl = imageSon.getString("url");
						// Backslashes are stripped from each URL; for example "a\/b.jpg" becomes
						// "a/b.jpg".
						imageUrl = imageUrl.replace("\\", "");
						imageUrls.add(imageUrl);
					}
					// The slideshow is built only for at least one image. onPageSelected relies on
					// this, since it takes a modulo by the dot count.
					if (imageUrls.size() > 0) {
						onInit();
					}

				}
			} else {
				// Shows the server's message for a non-success code, with a fresh Toast instead of
				// the shared one.
				Toast toast = Toast.makeText(mContext, message,
						Toast.LENGTH_SHORT);
				if (null != toast) {
					toast.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onInit() {
		// Keeps one page on each side of the current page alive.
		vPager.setOffscreenPageLimit(1);
		vPager.setOnPageChangeListener(this);

		// The adapter gets the same list instance, so its count and its click handler read the
		// URLs parsed above.
		vPager.setAdapter(new MyPagerAdapter(imageUrls));
		initPoint(imageUrls.size());
		draw_Point(0); // 初始化显示第0页
		vPager.setCurrentItem(0, false);
		// The slideshow does not start on its own. Lifting a finger starts or keeps the timer, and
		// a drag stops it so auto-advance does not fight a swipe.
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
				default:
					break;
				}
				// Returning false lets the ViewPager still handle the touch, so swiping keeps
				// working.
				return false;
			}
		});
	}

	/**
	 * 开始轮播
	 * 
	 */
	private void startLoop() {
		// Delay and period are both 3000 ms. The TimerTask runs on a background thread, so it only
		// posts a message and leaves the page change to the Handler on the UI thread.
		if (timer == null) {
			timer = new Timer();
			// 每隔3秒执行
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Message what 2 carries the target page in arg1; the Handler acts only on
					// that code.
					Message message = handler.obtainMessage();
					message.what = 2;
					message.arg1 = select;
					handler.sendMessage(message);
					// With three images, the first ticks post pages 0, 1, 2 and so on, unless
					// onPageSelected resets select in between.
					select++;
				}
			}, 3 * 1000, 3 * 1000);
		}
	}

	/**
	 * 停止轮播
	 * 
	 */
	private void stopLoop() {
		if (null != timer) {
			// A cancelled Timer cannot be rescheduled, so the field is cleared and startLoop
			// builds a new one.
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 图片轮播适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private List<String> imageUrls;

		public MyPagerAdapter(List<String> imageUrls) {
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the ViewPager that every page may be stale, so
			// notifyDataSetChanged rebuilds all pages instead of reusing them.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.detail_pic_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.pic);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The URLs are joined with spaces for the viewer. For example ["a.jpg",
					// "b.jpg"] becomes "a.jpg b.jpg " with a trailing space, and "index" gives the
					// tapped page.
					StringBuffer sb = new StringBuffer();
					int size = imageUrls.size();
					for (int j = 0; j < size; j++) {
						sb.append(imageUrls.get(j));
						sb.append(" ");
					}
					Intent in = new Intent(getActivity(), ImageViewPager.class);
					in.putExtra("data", sb.toString());
					in.putExtra("index", position);
					startActivity(in);
				}
			});
			// BitmapUtils loads the image asynchronously into the view; the page is added to the
			// container before the load finishes.
			bUtils.display(imageView, imageUrls.get(position));
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the timer's next page in step with manual swipes.
		select = vPager.getCurrentItem();
		// The adapter count equals the dot count, so the modulo leaves the position unchanged; it
		// assumes at least one dot exists.
		draw_Point(position % pointviews.size()); // 改变点
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * 初始化点
	 * 
	 * @param len
	 */
	private void initPoint(int len) {
		for (int i = 0; i < len; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setBackgroundResource(R.drawable.indicator);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			// Dots are appended to ll_point in page order, 10 px apart on each side.
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			ll_point.addView(imageView, layoutParams);

			pointviews.add(imageView);
		}
	}

	/**
	 * 绘制点
	 * 
	 * @param index
	 */
	private void draw_Point(int index) {
		// Every dot is reset first so only one shows as focused. An index beyond the dots leaves
		// all of them unfocused.
		for (int i = 0; i < pointviews.size(); i++) {
			pointviews.get(i).setImageResource(R.drawable.indicator);
		}
		if (pointviews.size() > index) {
			pointviews.get(index).setImageResource(R.drawable.indicator_focused);
		}

	}

	private ProgressDialog dialog;

	/**
	 * 请求时显示dialog
	 */
	public void showHttpLoading() {
		// Created lazily once and reused, so several requests in flight show one spinner, and the
		// first callback to finish dismisses it.
		if (null == dialog) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	@Override
	public boolean onBackPressed() {
		// Goes back to the list fragment with the same arguments, the same as the on-screen back
		// button.
		AllModuleWithCategoryInfoListFragment listFragment = new AllModuleWithCategoryInfoListFragment();
		Bundle data = getArguments();
		if (null == data) {
			data = new Bundle();
		}
		listFragment.setArguments(data);
		fmgr.beginTransaction()
				.replace(R.id.usercontent, listFragment).commit();
		return false;
	}

	// 立即显示Toast

	public void toast(String str) {

		if (mContext != null) {

			// Created once with empty text and then updated, so quick successive messages replace
			// each other.
			if (mToast == null) {

				mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);

			}

			mToast.setText(str);

			mToast.show();

		} else {

			// With no Context the text is held until onAttach instead of being lost.
			mPendingToastText = str;

		}

	}

	@Override
	public void onAttach(Activity activity) {
		// Shows a held message once, for the long duration, then clears it so it is not shown
		// again.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG)
					.show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		// The timer is stopped and queued page-change messages removed, so nothing tries to move a
		// ViewPager whose view is destroyed.
		stopLoop();
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	/**
	 * 轮播翻页
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the slideshow code 2 is handled; arg1 is the page index the timer computed.
			if (msg.what == 2) {
				vPager.setCurrentItem(msg.arg1);
			}
		}
	};

	/**
	 * Sends clicked links in the content back into the same WebView instead of an external
	 * browser.
	 */
	class WebviewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true marks the URL as handled here, after loading it manually in this
			// view.
			view.loadUrl(url);
			// 如果不需要其他对点击链接事件的处理返回true，否则返回false
			return true;
		}
	}

}
