/*
 * Shows the details of one listed item, chosen by the "itemid" and "moduleid" arguments, and lets
 * the user call the poster, reveal their contact, share the item or start a grab request. When the
 * view is built, two GET requests start at once. The info response fills the text rows, optional
 * rows, HTML body and image carousel. The share response stores a title and link for the share
 * button. All requests share one ProgressDialog and one reused Toast; the carousel auto-advances
 * through a Timer that posts message 2 to the handler, and onDestroy stops it.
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

/**
 * 找人信息详情
 */
@SuppressLint("CutPasteId")
public class PersonInfoDetailsFragment extends BackHandledFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Host activity, captured in onCreate and used for network checks, dialogs, toasts and
	 * inflation; toast() keeps text for later while this is null.
	 */
	private Context mContext;
	private WebView contentWebView;

	private MyViewPager vPager;

	private LinearLayout ll_point;

	private RelativeLayout back;

	private String itemId;

	private TextView mUserName, mMobile, mTitle, mAddTime, mNums, mAddress,
			mCatName, mTrueName, mOverTime;

	private RelativeLayout enLayout;

	private RelativeLayout priceLayout;

	private RelativeLayout typeLayout;

	private TextView typeText;

	/**
	 * Number dialled by the enTel button; stays empty until pullJSON or viewMobile assigns it, and
	 * empty produces the "not filled in" toast.
	 */
	private String telMobile = "";

	private View enTel;

	private View queryMoile;

	private View submitRob;

	private ImageView share;

	private TextView mPrice;

	private RelativeLayout brandLayout;
	private RelativeLayout autoLayout;
	private RelativeLayout thingsLayout;
	private RelativeLayout accessoryLayout;
	private RelativeLayout equipmentLayout;

	private TextView brandName;
	private TextView autoName;
	private TextView thingsName;
	private TextView accessoryName;
	private TextView equipmentName;

	/**
	 * Both stay null until a share response with code "00" arrives, so showShare can be given
	 * nulls if the user taps share before then.
	 */
	private String sharetitle;
	private String shareurl;

	/**
	 * Non-null only while auto-advance runs; startLoop and stopLoop use null as the flag, so at
	 * most one timer exists at a time.
	 */
	private Timer timer;
	/**
	 * Next page index the timer posts; onPageSelected resets it to the current item, so
	 * auto-advance resumes from wherever the user swiped to.
	 */
	private int select = 0;
	/**
	 * Created with no looper argument, so it runs on the thread that builds the fragment; the
	 * Timer thread cannot touch views and hands page changes over through message 2.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				vPager.setCurrentItem(msg.arg1);
			}
		}
	};

	private String moduleid;
	private FragmentManager frgm;

	/**
	 * Text kept when toast() is called with no context; onAttach shows it as a long toast and then
	 * clears it.
	 */
	private String mPendingToastText;
	private Toast mToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context and fragment manager are captured once here; frgm is what the back button
		// and onBackPressed use to swap fragments.
		mContext = getActivity();
		frgm = getFragmentManager();
		// Created before onCreateView so the pager adapter can load images as soon as pullJSON
		// builds it.
		bUtils = new BitmapUtils(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_person_info_details,
				container, false);
		initViews(rootView);
		return rootView;
	}

	private List<String> imageUrls;

	private void initViews(View view) {
		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);

		// Arguments must be present with these keys; both values become query parameters of the
		// info and share requests.
		itemId = getArguments().getString("itemid");
		moduleid = this.getArguments().getString("moduleid");

		mUserName = (TextView) view.findViewById(R.id.company_name);
		mMobile = (TextView) view.findViewById(R.id.company_address);

		submitRob = (View) view.findViewById(R.id.robOrder);
		queryMoile = (View) view.findViewById(R.id.queryUser);

		enTel = (View) view.findViewById(R.id.enTel);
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

		contentWebView = (WebView) view.findViewById(R.id.webcontent);

		enLayout = (RelativeLayout) view.findViewById(R.id.enLayout);
		// Kept hidden until an info response with code "00" arrives, and pullJSON shows it again.
		enLayout.setVisibility(View.GONE);

		brandLayout = (RelativeLayout) view.findViewById(R.id.brandLayout);
		autoLayout = (RelativeLayout) view.findViewById(R.id.autoLayout);
		thingsLayout = (RelativeLayout) view.findViewById(R.id.thingsLayout);
		accessoryLayout = (RelativeLayout) view
				.findViewById(R.id.accessoryLayout);
		equipmentLayout = (RelativeLayout) view
				.findViewById(R.id.equipmentLayout);

		brandName = (TextView) view.findViewById(R.id.brandName);
		autoName = (TextView) view.findViewById(R.id.autoName);
		thingsName = (TextView) view.findViewById(R.id.thingsName);
		accessoryName = (TextView) view.findViewById(R.id.accessoryName);
		equipmentName = (TextView) view.findViewById(R.id.equipmentName);
		queryMoile.setOnClickListener(this);

		submitRob.setOnClickListener(this);
		enTel.setOnClickListener(this);
		// Starting state is dial button shown, contact-query button hidden; a successful
		// viewMobile response sets the same state.
		enTel.setVisibility(View.VISIBLE);
		queryMoile.setVisibility(View.GONE);

		// Both requests run in parallel each time the view is created, so their callbacks may
		// update the screen and the shared dialog in either order.
		requestData();

		requestShareData();
	}

	private void requestShareData() {

		// Without a network, the method only shows a toast and sends no request, so the share
		// fields stay null.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("没有网络连接");
			return;
		}

		// The dialog is shared, so whichever request finishes first dismisses it for both.
		showHttpLoading();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50000);
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
		params.addQueryStringParameter("module_id", moduleid);
		params.addQueryStringParameter("item_id", itemId);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api/mod/share", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String arg1) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						toast("您的网络可能有问题， 无法连接网络");

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// The body is parsed only on HTTP success; a failure leaves the previous
						// share title and link unchanged.
						pullShareJSON(response.result);
					}
				});
	}

	/**
	 * Takes the response "code", normalises it through AppUtils.interceptedStr and stores title
	 * and url only when the result is "00"; a missing "data" object throws JSONException, which is
	 * only logged.
	 */
	private void pullShareJSON(String result) {
		JSONObject object;
		try {
			object = new JSONObject(result);
			String code = object.optString("code");
			object.optString("message");
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				JSONObject data = object.getJSONObject("data");
				sharetitle = data.optString("title");
				shareurl = data.optString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Replaces this fragment with NewHomeFragment under the same arguments instead of
			// popping the back stack, so the detail screen is not kept.
			case R.id.backlayout: {
				NewHomeFragment personInfoListFragment = new NewHomeFragment();
				personInfoListFragment.setArguments(getArguments());
				FragmentTransaction ftr = frgm.beginTransaction();
				ftr.replace(R.id.usercontent, personInfoListFragment);
				ftr.commit();
			}
			break;
			case R.id.share:
				// Sharing needs a stored user whose login flag is exactly "Y"; otherwise a login
				// prompt appears and nothing is shared.
				UserInfoView info = AppUtils.getUserInfo(getActivity());
				if (info == null || !info.getIs_Login().equals("Y")) {
					Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
					return;
				}

				showShare(sharetitle, shareurl);
				break;
			case R.id.enTel:

				// matches() needs the whole string to be digits, so a number like "13800000000" is
				// dialled, while a masked one such as "138****0000" gets the hidden-contact toast;
				// ACTION_CALL dials directly and needs the call-phone permission.
				if (!telMobile.equals("")) {

					Pattern pattern = Pattern.compile("[0-9]*");

					Matcher matcher = pattern.matcher(telMobile);

					if (matcher.matches()) {
						Intent intent1 = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + telMobile));
						startActivity(intent1);

					} else {
						toast("电话号码不正确或者该用户联系方式隐藏，不允许拨打电话");
					}
				} else {
					toast("电话号码未填写");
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

	/**
	 * Fetches the poster's contact for the same item and, on code "00", puts the number on screen,
	 * stores it in telMobile for dialling and swaps the query button for the dial button; any
	 * other code shows the server message.
	 */
	private void viewMobile() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("没有网络连接");
			return;
		}

		AppUtils.getUserInfo(mContext);
		showHttpLoading();
		// These locals shadow the fields but read the same argument keys, so both hold the same
		// values.
		String itemId = this.getArguments().getString("itemid");

		String moduleid = this.getArguments().getString("moduleid");

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50000);
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));

		params.addQueryStringParameter("module_id", moduleid);
		params.addQueryStringParameter("item_id", itemId);

		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api/mod/view_contact", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						JSONObject json;
						try {
							json = new JSONObject(response.result);
							String state = json.getString("code");
							String message = json.getString("message");
							String co = AppUtils.interceptedStr(state);
							if ("00".equals(co)) {
								JSONObject data = json.getJSONObject("data");
								String mobile = data.getString("mobile");
								enTel.setVisibility(View.VISIBLE);
								queryMoile.setVisibility(View.GONE);
								mMobile.setText(mobile);
								telMobile = mobile;

							} else {
								toast(message);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Asks the server whether the user may grab this item. The token, user id, module and item go
	 * in the POST body, and a missing user sends an empty user_id. This endpoint signals success
	 * with "state" equal to "00000", unlike the "code"/"00" check of the other requests.
	 */
	private void checkRob() {

		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("没有网络连接");
			return;
		}
		showHttpLoading();

		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("access_token",
				AppUtils.getAccessToken(mContext));

		UserInfoView userInfo = AppUtils.getUserInfo(mContext);
		if (null == userInfo) {
			requestParams.addBodyParameter("user_id", "");

		} else {
			requestParams.addBodyParameter("user_id", userInfo.getUser_id());
		}

		String moduleid = this.getArguments().getString("moduleid");
		requestParams.addBodyParameter("module_id", moduleid);
		requestParams.addBodyParameter("item_id",
				this.getArguments().getString("itemid"));

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50000);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/app/api.php?method=grab.check",
				requestParams, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String arg1) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						toast("请求服务器失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						JSONObject json;
						try {
							json = new JSONObject(response.result);
							String state = json.getString("state");
							String message = json.getString("message");

							if ("00000".equals(state)) {
								EnOfferPriceFragment fr = new EnOfferPriceFragment();
								// getArguments returns this fragment's own Bundle, so the "from"
								// key put here is also visible in this fragment's arguments.
								Bundle data = getArguments();
								if (data == null) {
									data = new Bundle();
								}
								data.putString("from", "PersonInfoDetailsFragment");
								fr.setArguments(data);
								FragmentManager fm = PersonInfoDetailsFragment.this.getFragmentManager();
								// The manager is null if the fragment was detached before the
								// response came back; in that case nothing opens.
								if (fm != null) {
									// Added on top with a back-stack entry rather than replacing,
									// so pressing back in the offer screen returns to this detail
									// view.
									fm.beginTransaction().add(R.id.usercontent, fr)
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

	/**
	 * Fetches the item details; the user id is attached only when a user is stored, and the JSON
	 * is handed to pullJSON on HTTP success.
	 */
	private void requestData() {

		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("没有网络连接");
			return;
		}

		UserInfoView userInfo = AppUtils.getUserInfo(mContext);

		RequestParams params = new RequestParams();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configTimeout(50000);
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));

		if (userInfo != null) {
			params.addBodyParameter("user_id", userInfo.getUser_id());
		}

		params.addQueryStringParameter("module_id", moduleid);
		params.addQueryStringParameter("item_id", itemId);

		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api/mod/info",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String arg1) {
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
	}

	/**
	 * Initialises the share SDK on every call, then builds a one-key share whose title comes from
	 * a string resource, whose text is shareText and whose title, page and site links are all
	 * shareUrl, with a fixed logo image.
	 */
	public void showShare(String shareText, String shareUrl) {

		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		Log.d("test", String.valueOf(shareUrl));

		oks.setTitle(mContext.getString(R.string.share));
		oks.setTitleUrl(shareUrl);

		oks.setText(shareText);
		oks.setUrl(shareUrl);

		oks.setImageUrl("http://new.shop.example/image/app/logo/app@96.png");

		oks.setComment("我是测试评论文本");

		oks.setSite(mContext.getString(R.string.app_name));
		oks.setSiteUrl(shareUrl);

		oks.show(mContext);
	}

	/**
	 * On code "00", fills the screen from "data"; any other code shows the server message in a
	 * fresh Toast rather than the shared one. Malformed JSON or a missing required key is only
	 * logged, leaving the screen partly filled.
	 */
	private void pullJSON(String jsonStr) {

		try {
			JSONObject oJson = new JSONObject(jsonStr);

			String code = oJson.getString("code");
			String message = oJson.getString("message");

			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {

				JSONObject obj = oJson.getJSONObject("data");

				// Each optional row is made visible only when its key exists and is non-empty;
				// otherwise the row keeps its layout visibility.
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
				String hideMobile = obj.optString("mobile");
				obj.optString("phone");
				String area = obj.optString("area_id_desc");
				String company = obj.optString("company");

				// Price appears only for module "113" with a non-blank value, e.g. "2500" becomes
				// "2500 元"; other modules never show the price row.
				if (obj.has("price")) {
					String price = obj.getString("price");
					if (null != price && !price.trim().equals("")) {
						if ("113".equals(getArguments().getString("moduleid"))) {
							mPrice.setText(price + " 元");
							priceLayout.setVisibility(View.VISIBLE);
						}
					}
				}

				// The row is shown whenever the key exists, but text is set only for "buy" or
				// "sell"; any other value leaves the layout's text.
				if (obj.has("type")) {
					typeLayout.setVisibility(View.VISIBLE);
					String type = obj.getString("type");
					if (!TextUtils.isEmpty(type)) {
						if (type.equals("buy")) {
							typeText.setText("求购");
						} else if (type.equals("sell")) {
							typeText.setText("转让");
						}

					}
				}
				AppUtils.getUserInfo(mContext);

				enLayout.setVisibility(View.VISIBLE);
				mMobile.setText(hideMobile);

				if (obj.has("is_show_contact")) {
					String showContact = obj.getString("is_show_contact");
					if (showContact.equals("Y")) {
						telMobile = hideMobile;
					} else {
						telMobile = hideMobile;
					}
				}
				// "Y" shows the grab button and any other value hides it; when the key is absent
				// the button keeps its layout visibility.
				String show_grab = obj.optString("can_grab");
				if (obj.has("can_grab")) {
					show_grab = obj.getString("can_grab");
					if (show_grab.equals("Y")) {
						submitRob.setVisibility(View.VISIBLE);

						enLayout.setVisibility(View.VISIBLE);
					} else {
						show_grab = obj.optString("cant_grab_desc");
						submitRob.setVisibility(View.GONE);
						enLayout.setVisibility(View.VISIBLE);
					}
				}
				mTitle.setText(title);
				mAddTime.setText(addTime);
				mNums.setText("浏览量" + "  " + hits);
				mCatName.setText(catName);
				mTrueName.setText(trueName);
				// optString never returns null, so an empty or missing over_time shows the
				// "permanent" label instead.
				if (!"".equals(overTime) && overTime != null) {
					mOverTime.setText(overTime);
				} else {
					mOverTime.setText("永久有效");
				}
				mAddress.setText(area);

				// Falls back to the person's real name when the company field is empty.
				if (!"".equals(company)) {
					mUserName.setText(company);
				} else {
					mUserName.setText(trueName);
				}

				// The style block is appended so that images in the HTML scale to at most 320px
				// wide with proportional height.
				content = content
						+ "<head><style>img{border:0;margin:0;padding:0;max-width:320px !important; height:auto !important;}</style></head>";

				contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
				contentWebView.loadDataWithBaseURL("", content, "text/html",
						"utf-8", "");
				// Keeps link taps inside this WebView instead of handing them to another app.
				contentWebView.setWebViewClient(new WebviewClient());

				if (obj.has("images")) {
					JSONArray images = obj.getJSONArray("images");

					pointviews = new ArrayList<ImageView>();
					imageUrls = new ArrayList<String>();
					for (int i = 0; i < images.length(); i++) {
						JSONObject image = images.getJSONObject(i);
						// Every backslash character is stripped from each URL before it is stored.
						String url = image.getString("url").replace("\\", "");
						imageUrls.add(url);
					}

					// The pager and dots are built only when there is at least one image, so an
					// empty array leaves the carousel untouched.
					if (imageUrls.size() > 0) {
						onInit();
					}

				}

			} else {
				Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);

				if (null != toast)
					toast.show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private BitmapUtils bUtils;

	private ArrayList<ImageView> pointviews = new ArrayList<ImageView>();

	/**
	 * Wires the adapter, one dot per image and the first highlighted page. The touch listener
	 * returns false so the pager still handles swipes; auto-advance starts only after the first
	 * finger lift, not on load.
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

	/**
	 * First tick after 3 s, then every 3 s; each tick posts the current select and then increments
	 * it from the timer thread.
	 */
	private void startLoop() {
		if (timer == null) {
			timer = new Timer();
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

	/**
	 * Cancels and clears the timer, because a cancelled Timer cannot be rescheduled and startLoop
	 * needs null to create a new one.
	 */
	private void stopLoop() {
		if (timer != null) {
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

	/**
	 * Syncs select with the page now showing and highlights its dot; the modulo maps a page index
	 * to a dot index, e.g. page 4 with 3 dots gives dot 1.
	 */
	@Override
	public void onPageSelected(int arg0) {
		select = vPager.getCurrentItem();
		draw_Point(arg0 % pointviews.size());
	}

	/**
	 * Appends one unfocused dot per image to ll_point with 10-pixel side margins and records it in
	 * pointviews for draw_Point.
	 */
	private void initPoint(int imagsize) {
		for (int i = 0; i < imagsize; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setBackgroundResource(R.drawable.indicator);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));

			params.leftMargin = 10;
			params.rightMargin = 10;
			ll_point.addView(imageView, params);
			pointviews.add(imageView);
		}
	}

	/**
	 * 绘制指示点，高亮当前页
	 */
	private void draw_Point(int index) {
		// Resets every dot to the plain drawable, then focuses the one at index; an index past the
		// end leaves all dots unfocused.
		for (int i = 0; i < pointviews.size(); i++) {
			pointviews.get(i).setImageResource(R.drawable.indicator);
		}
		if (pointviews.size() > index)
			pointviews.get(index).setImageResource(R.drawable.indicator_focused);
	}

	/**
	 * Loads every clicked URL in the same view and returns true to mark the navigation as handled.
	 */
	class WebviewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Shows one image per URL; returning POSITION_NONE makes the pager rebuild every page whenever
	 * the adapter reports a data change.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private List<String> imageUrls;

		public MyPagerAdapter(List<String> imageUrls) {
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			return imageUrls != null ? imageUrls.size() : 0;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Inflated without a parent and added to the container; the view itself is returned as
			// the page key, matching isViewFromObject.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.detail_pic_item, null);

			ImageView imageView = (ImageView) view.findViewById(R.id.pic);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setLayoutParams(params);

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Joins all URLs with a trailing space each, e.g. two URLs give "u1 u2 ", and
					// passes it with the tapped position to ImageViewPager.
					StringBuffer sb = new StringBuffer();
					int size = imageUrls.size();
					for (int i = 0; i < size; i++) {
						sb.append(imageUrls.get(i));
						sb.append(" ");
					}

					Intent in = new Intent(getActivity(), ImageViewPager.class);
					in.putExtra("data", sb.toString());
					in.putExtra("index", position);
					startActivity(in);
				}
			});
			// bUtils, created in onCreate, loads the URL at this position into the image view.
			bUtils.display(imageView, imageUrls.get(position));
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * Single dialog shared by all requests, created lazily by showHttpLoading and dismissed by
	 * their callbacks.
	 */
	private ProgressDialog dialog;

	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	/**
	 * Reuses one Toast so a new message replaces the one showing rather than queueing behind it.
	 */
	public void toast(String str) {
		if (mContext != null) {

			if (mToast == null) {
				mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(str);
			mToast.show();
		} else {

			mPendingToastText = str;
		}

	}

	@Override
	public void onAttach(Activity activity) {

		// Shows text held while there was no context, then clears it so it appears only once.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG)
					.show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		// Stops the timer and drops any queued page messages so none reach the pager after the
		// fragment is destroyed.
		stopLoop();
		handler.removeMessages(2);
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed() {
		// Same navigation as the back button; returning true tells the caller the back press was
		// consumed.
		NewHomeFragment personInfoListFragment = new NewHomeFragment();
		personInfoListFragment.setArguments(getArguments());
		FragmentTransaction ftr = frgm.beginTransaction();
		ftr.replace(R.id.usercontent, personInfoListFragment);
		ftr.commit();
		return true;
	}

}
