/*
 * Shows the details of one posted item, picked by the moduleid and itemid arguments, by fetching
 * it from the server and filling text rows, optional category rows, an HTML body in a WebView and
 * an image carousel. initViews starts two GET requests: pullJSON fills the views from the details
 * reply, and pullShareJSON stores the title and link that showShare uses later. Clicks handle back
 * navigation, sharing for logged-in users, dialing the stored number, fetching contact data, and a
 * grab check that opens MyEnOfferPriceFragment on success. For the carousel, a Timer thread posts
 * messages to the main-thread handler, which moves the pager, and each page change updates the dot
 * row and the select counter. All requests share one ProgressDialog.
 */
package com.dranoria.app.activity;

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
 * Handles its own back press through BackHandledFragment and listens both to view clicks and to
 * pager page changes for the carousel indicators.
 */
public class MyInfoDetailsFragment extends BackHandledFragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private Context mContext;
	private RelativeLayout back;
	private TextView mTitle, mAddTime, mNums, mCatName, mTrueName, mOverTime,
			mAddress, mUserName, mPrice;
	private WebView contentWebView;
	private ProgressDialog dialog;
	private RelativeLayout enLayout;
	private View enTel;
	private View queryMoile;
	private TextView mMobile;
	/**
	 * Number dialed by the enTel click. pullJSON sets it from the reply's phone or mobile field,
	 * and viewMobile may replace it later.
	 */
	private String telMobile;
	private LinearLayout ll_point;
	private ArrayList<ImageView> pointviews = new ArrayList<ImageView>();
	private BitmapUtils bUtils;
	private MyViewPager vPager;
	private Timer timer;
	/**
	 * Page index the timer sends next. The timer increments it after each message, and
	 * onPageSelected resets it to the pager's current page.
	 */
	private int select = 0;
	/**
	 * Carousel image URLs, rebuilt from the images array on each details reply and handed to
	 * MyPagerAdapter.
	 */
	private List<String> imageUrls;
	private ImageView share;
	private String moduleid;
	/**
	 * Stays null until the share request succeeds with code 00; showShare receives whatever value
	 * is here at click time.
	 */
	private String shareurl;
	private String itemid;
	private String sharetitle;
	private FragmentManager frgm;
	private RelativeLayout priceLayout;

	/**
	 * Runs on the main thread, so the Timer thread can move the pager only through this handler.
	 * The value 2 in what marks carousel messages, and arg1 holds the target page.
	 */
	private Handler handler = new Handler() {// 定时器发来的消息在此切换轮播图片
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				vPager.setCurrentItem(msg.arg1);
			}
		};
	};
	private View submitRob;
	private RelativeLayout typeLayout;
	private TextView typeText;
	private RelativeLayout brandLayout;
	private RelativeLayout autoLayout;
	private RelativeLayout accessoryLayout;
	private RelativeLayout thingsLayout;
	private RelativeLayout equipmentLayout;
	private TextView brandName;
	private TextView autoName;
	private TextView accessoryName;
	private TextView thingsName;
	private TextView equipmentName;

	/**
	 * Sets up the context, fragment manager and image loader before onCreateView, because
	 * initViews and the network callbacks use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		frgm = getFragmentManager();
		bUtils = new BitmapUtils(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_person_info_details,
				container, false);
		initViews(rootView);
		return rootView;
	}

	/**
	 * Binds every view, wires the click listeners and then starts both requests. The requests must
	 * come after the binding because their callbacks write into these fields.
	 */
	private void initViews(View mView) {
		back = (RelativeLayout) mView.findViewById(R.id.backlayout);
		back.setOnClickListener(this);

		// Hides the host activity's bottom bar while the details are shown.
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		vPager = (MyViewPager) mView.findViewById(R.id.viewpager);
		moduleid = this.getArguments().getString("moduleid");
		itemid = this.getArguments().getString("itemid");
		priceLayout=(RelativeLayout) mView.findViewById(R.id.price_layout);
		mPrice = (TextView) mView.findViewById(R.id.price);
		share = (ImageView) mView.findViewById(R.id.share);
		share.setOnClickListener(this);
		typeLayout = (RelativeLayout) mView.findViewById(R.id.typeLayout);
		typeText = (TextView) mView.findViewById(R.id.type);
		ll_point = (LinearLayout) mView.findViewById(R.id.adddot);
		mTitle = (TextView) mView.findViewById(R.id.detailtitle);
		mAddTime = (TextView) mView.findViewById(R.id.createTime);
		mNums = (TextView) mView.findViewById(R.id.shareNum);
		mCatName = (TextView) mView.findViewById(R.id.catid);
		mTrueName = (TextView) mView.findViewById(R.id.userName);
		mOverTime = (TextView) mView.findViewById(R.id.pastTime);
		mAddress = (TextView) mView.findViewById(R.id.address);
		contentWebView = (WebView) mView.findViewById(R.id.webcontent);
		enLayout = (RelativeLayout) mView.findViewById(R.id.enLayout);
		mUserName = (TextView) mView.findViewById(R.id.company_name);
		mMobile = (TextView) mView.findViewById(R.id.company_address);
		submitRob = (View) mView.findViewById(R.id.robOrder);
		queryMoile = (View) mView.findViewById(R.id.queryUser);
		enTel = (View) mView.findViewById(R.id.enTel);
		brandLayout = (RelativeLayout) mView.findViewById(R.id.brandLayout);
		autoLayout = (RelativeLayout) mView.findViewById(R.id.autoLayout);
		thingsLayout = (RelativeLayout) mView.findViewById(R.id.thingsLayout);
		accessoryLayout = (RelativeLayout) mView
				.findViewById(R.id.accessoryLayout);
		equipmentLayout = (RelativeLayout) mView
				.findViewById(R.id.equipmentLayout);
		brandName = (TextView) mView.findViewById(R.id.brandName);
		autoName = (TextView) mView.findViewById(R.id.autoName);
		thingsName = (TextView) mView.findViewById(R.id.thingsName);
		accessoryName = (TextView) mView.findViewById(R.id.accessoryName);
		equipmentName = (TextView) mView.findViewById(R.id.equipmentName);
		queryMoile.setOnClickListener(this);
		submitRob.setOnClickListener(this);
		enTel.setOnClickListener(this);

		// Starting state: the contact block stays hidden until pullJSON shows it, and the call
		// button is offered instead of the query button.
		enLayout.setVisibility(View.GONE);
		enTel.setVisibility(View.VISIBLE);
		queryMoile.setVisibility(View.GONE);
		// Both requests run at once and call showHttpLoading on the same dialog, so whichever
		// request finishes first dismisses it.
		requestData();
		requestShareData();
	}

	/**
	 * Fetches the share title and link for this item. The result only fills sharetitle and
	 * shareurl and changes no view.
	 */
	private void requestShareData() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			showHttpLoading();
			HttpUtils http = new HttpUtils();
			// Timeout in milliseconds, so 50000 means 50 seconds. The other requests in this class
			// use the same value.
			http.configTimeout(50000);
			RequestParams param = new RequestParams();
			param.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			param.addQueryStringParameter("module_id", moduleid);
			param.addQueryStringParameter("item_id", itemid);
			http.send(HttpRequest.HttpMethod.GET, "http://api.infoapp.example/api/mod/share", param,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast.makeText(mContext, "您的网络可能有问题， 无法连接网络",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// The dialog is dismissed before parsing, so a malformed reply leaves
							// no spinner on screen.
							pullShareJSON(arg0.result);
						}
					});
		}
	}

	/**
	 * Sets the share fields only when the code, after passing through AppUtils.interceptedStr,
	 * equals 00. On any other code, or on a JSON error, the previous values stay.
	 */
	private void pullShareJSON(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			String message = object.optString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONObject shareObject = object.getJSONObject("data");
				sharetitle = shareObject.optString("title");
				shareurl = shareObject.optString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches by view id. Each case sets up its own network call or navigation.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			// Goes back to the list pager with the same arguments when the from argument equals
			// MyInfoDetails, and otherwise to the home fragment. onBackPressed repeats this logic.
			if (this.getArguments().getString("from")
					.equals("MyInfoDetails")) {
				MyInfoListPagerFragment f = new MyInfoListPagerFragment();
				f.setArguments(this.getArguments());
				frgm.beginTransaction().replace(R.id.usercontent, f).commit();
			}else{
				getFragmentManager().beginTransaction().replace(R.id.usercontent, new NewHomeFragment()).commit();
			}
			break;
		case R.id.share:
			// Sharing needs a stored user whose login flag is Y; anyone else only gets a toast.
			UserInfoView userInfo = AppUtils.getUserInfo(getActivity());
			if (userInfo != null && userInfo.getIs_Login().equals("Y")) {
				showShare(sharetitle, shareurl);
			} else {
				Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.enTel:
			// An empty or null number shows a toast instead of dialing.
			if (!TextUtils.isEmpty(telMobile)) {
				// The pattern accepts only ASCII digits across the whole string. For example,
				// 12345 passes and dials tel:12345, while 123-45 or a number with spaces shows the
				// invalid-number toast.
				Pattern mPattern = Pattern.compile("[0-9]*");
				Matcher mMatcher = mPattern.matcher(telMobile);
				if (mMatcher.matches()) {
					Intent phoneIntent = new Intent(
							"android.intent.action.CALL", Uri.parse("tel:"
									+ telMobile));
					startActivity(phoneIntent);
				} else {
					Toast.makeText(mContext, "电话号码不正确", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(mContext, "电话号码未填写", Toast.LENGTH_SHORT)
						.show();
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

	/*
	 * 获取联系方式
	 */
	private void viewMobile() {
		// Asks the view_contact endpoint for the poster's mobile number. On code 00 it shows the
		// number, switches to the call button and stores the number in telMobile for dialing.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast mToast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (mToast != null) {
				mToast.show();
			}
		} else {
			showHttpLoading();
			AppUtils.getUserInfo(mContext);
			String itemId = getArguments().getString("itemid");
			String moduleid = getArguments().getString("moduleid");
			HttpUtils http = new HttpUtils();
			http.configTimeout(50000);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id", moduleid);
			params.addQueryStringParameter("item_id", itemId);
			http.send(HttpRequest.HttpMethod.GET, "http://api.infoapp.example/api/mod/view_contact", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject json = new JSONObject(arg0.result);
								String state = json.getString("code");
								String message = json.getString("message");
								// Uses the same code check as pullJSON. Any other code shows the
								// server's message as a toast.
								if ("00".equals(AppUtils.interceptedStr(state))) {
									JSONObject j2 = json.getJSONObject("data");
									String mobile = j2.getString("mobile");
									enTel.setVisibility(View.VISIBLE);
									queryMoile.setVisibility(View.GONE);
									mMobile.setText(mobile);
									telMobile = mobile;
								} else {
									Toast mToast = Toast.makeText(mContext,
											message, Toast.LENGTH_SHORT);
									if (mToast != null) {
										mToast.show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Placed after the try block, so the dialog closes even when the reply
							// fails to parse.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
		}
	}

	/**
	 * Posts a grab check to a different endpoint as a form body, not as query parameters. The
	 * access token goes in the body instead of the X-ACCESS-TOKEN header the other requests use.
	 */
	private void checkRob() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast mToast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (mToast != null) {
				mToast.show();
			}
		} else {
			showHttpLoading();
			RequestParams params = new RequestParams();
			params.addBodyParameter("access_token",
					AppUtils.getAccessToken(mContext));
			// Without a stored user, an empty user_id is sent rather than leaving the field out.
			UserInfoView user = AppUtils.getUserInfo(mContext);
			if (user == null) {
				params.addBodyParameter("user_id", "");
			} else {
				params.addBodyParameter("user_id", user.getUser_id());
			}
			String moduleid = getArguments().getString("moduleid");
			params.addBodyParameter("module_id", moduleid);
			params.addBodyParameter("item_id", getArguments()
					.getString("itemid"));
			HttpUtils http = new HttpUtils();
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.POST, "http://www.infoapp.example/app/api.php?method=grab.check", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast mToast = Toast.makeText(mContext, "请求服务器失败",
									Toast.LENGTH_SHORT);
							if (mToast != null) {
								mToast.show();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject json = new JSONObject(arg0.result);
								// This endpoint reports its result under state with the
								// five-character code 00000, unlike the code field the other
								// replies use.
								String state = json.getString("state");
								String message = json.getString("message");
								if ("00000".equals(state)) {
									// Adds the offer-price fragment on top of this one and pushes
									// it on the back stack, so a back press returns to these
									// details. It gets the same arguments.
									MyEnOfferPriceFragment fr = new MyEnOfferPriceFragment();
									fr.setArguments(getArguments());
									getFragmentManager().beginTransaction()
											.add(R.id.usercontent, fr)
											.addToBackStack(null).commit();
								} else {
									Toast mToast = Toast.makeText(mContext,
											message, Toast.LENGTH_SHORT);
									if (mToast != null) {
										mToast.show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
		}
	}

	/**
	 * Loads the item details. On success pullJSON fills the screen, and on failure a toast is
	 * shown.
	 */
	private void requestData() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast mToast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (mToast != null) {
				mToast.show();
			}
		} else {
			// The spinner is only created when the network is up, so a no-network toast never
			// leaves a dialog open.
			this.showHttpLoading();

			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			AppUtils.getUserInfo(mContext);

			params.addQueryStringParameter("module_id", moduleid);
			params.addQueryStringParameter("item_id", itemid);
			HttpUtils http = new HttpUtils();
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.GET, "http://api.infoapp.example/api/mod/info", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast mToast = Toast.makeText(mContext, "请求服务器失败",
									Toast.LENGTH_SHORT);
							if (mToast != null) {
								mToast.show();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullJSON(arg0.result);
						}

					});
		}
	}

	/**
	 * Builds a one-key share using the share title as text and the share URL as title link, link
	 * and site address. Both values may still be null if the share request has not returned.
	 * String.valueOf turns a null url into the text null in the log.
	 */
	public void showShare(String sharetxt, String url) {
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		Log.d("test", String.valueOf(url));
		// title标题
		oks.setTitle(mContext.getString(R.string.share));
		// titleUrl跳转链接
		oks.setTitleUrl(url);

		oks.setText(sharetxt);

		// 分享链接
		oks.setUrl(url);

		oks.setImageUrl("http://new.infoapp.example/image/app/logo/logo@96.png");
		// comment是对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(mContext.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(mContext);
	}

	/**
	 * Reads the details reply and updates the views step by step. A JSONException from a required
	 * key stops the remaining steps but keeps what was already set.
	 */
	private void pullJSON(String jsonStr) {
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String code = oJson.getString("code");
			String message = oJson.getString("message");

			// Only a code of 00, after AppUtils.interceptedStr, fills the screen. Any other code
			// shows the message as a toast.
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				JSONObject j2 = oJson.getJSONObject("data");

				// Each optional category row becomes visible only when its key exists and is not
				// an empty string. A row that is left out keeps the visibility set in the layout.
				if(j2.has("brand_name") && !j2.getString("brand_name").equals("")){
					brandLayout.setVisibility(View.VISIBLE);
					brandName.setText(j2.getString("brand_name"));
				}
				if(j2.has("auto_id_desc") && !j2.getString("auto_id_desc").equals("")){
					autoLayout.setVisibility(View.VISIBLE);
					autoName.setText(j2.getString("auto_id_desc"));
				}
				if(j2.has("accessory_id_desc") && !j2.getString("accessory_id_desc").equals("")){
					accessoryLayout.setVisibility(View.VISIBLE);
					accessoryName.setText(j2.getString("accessory_id_desc"));
				}
				if(j2.has("thing_id_desc") && !j2.getString("thing_id_desc").equals("")){
					thingsLayout.setVisibility(View.VISIBLE);
					thingsName.setText(j2.getString("thing_id_desc"));
				}
				if(j2.has("equipment_id_desc") && !j2.getString("equipment_id_desc").equals("")){
					equipmentLayout.setVisibility(View.VISIBLE);
					equipmentName.setText(j2.getString("equipment_id_desc"));
				}
				
				
				String title = j2.optString("title");
				String addTime = j2.optString("add_time");
				String hits = j2.optString("hits");
				String catName = j2.optString("cat_id_desc");
				String trueName = j2.optString("truename");
				String overTime = j2.optString("over_time");
				String overAddress = j2.optString("address");
				String content = j2.optString("content");
				String hideMobile = j2.optString("mobile");
				String showMobile = j2.optString("phone");
				String area = j2.optString("area_id_desc");
				String company = j2.optString("company");
				// The price is shown only for module 113 and only when it is not blank after trim.
				// For example, price 50 in module 113 shows as 50 followed by the currency unit.
				if (j2.has("price")) {
					String price = j2.getString("price");
					if (price != null && !price.trim().equals("")) {
						if ("113".equals(getArguments().getString("moduleid"))) {
							mPrice.setText(price + " 元");
							priceLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				// The type row appears whenever the key exists. buy and sell get their labels, and
				// any other value leaves the text from the layout.
				if (j2.has("type")) {
					typeLayout.setVisibility(View.VISIBLE);
					String type = j2.getString("type");
					if (TextUtils.isEmpty(type)) {

					} else {
						if (type.equals("buy")) {
							typeText.setText("求购");
						} else if (type.equals("sell")) {
							typeText.setText("转让");
						}
					}
				}
				UserInfoView userInfo = AppUtils.getUserInfo(mContext);
				enLayout.setVisibility(View.VISIBLE);
				mMobile.setText(hideMobile);
				// By default the displayed text is the mobile field while dialing uses the phone
				// field. is_show_contact equal to Y switches dialing to mobile as well.
				telMobile = showMobile;
				if (j2.has("is_show_contact")) {
					String show = j2.getString("is_show_contact");
					if (show.equals("Y")) {
						telMobile = hideMobile;
						// Both branches show mobile. Only the second branch, for users who are not
						// company accounts or who are in group 5, also makes the call button
						// visible and hides the query button.
						if (userInfo != null && userInfo.getIs_company().equals("Y")
								&& !userInfo.getGroup_id().equals("5")) {
							mMobile.setText(hideMobile);
						} else {
							telMobile = hideMobile;
							mMobile.setText(hideMobile);
							enTel.setVisibility(View.VISIBLE);
							queryMoile.setVisibility(View.GONE);
						}
					}
				}
				String cangrab = j2.optString("can_grab");
				// can_grab Y shows the grab button and anything else hides it. In both cases the
				// contact block is visible.
				if (j2.has("can_grab")) {
					String show_grab = j2.getString("can_grab");
					if (show_grab.equals("Y")) {
						submitRob.setVisibility(View.VISIBLE);
						enLayout.setVisibility(View.VISIBLE);
					} else {
						String show_canGrgb = j2.optString("cant_grab_desc");
						submitRob.setVisibility(View.GONE);
						enLayout.setVisibility(View.VISIBLE);
					}
				}
				mTitle.setText(title);
				mAddTime.setText(addTime);
				mNums.setText("浏览量  " + hits);
				mCatName.setText(catName);
				mTrueName.setText(trueName);
				// An empty over_time is shown as the permanent-validity label.
				if (!"".equals(overTime) && overTime != null) {
					mOverTime.setText(overTime);
				} else {
					mOverTime.setText("永久有效");
				}
				mAddress.setText(area);
				// Shows the company name when it is not empty, and the poster's real name
				// otherwise.
				if (!"".equals(company)) {
					mUserName.setText(company);
				} else {
					mUserName.setText(trueName);
				}

				// Appends a style block that caps image width at 320px and keeps the aspect ratio,
				// so wide pictures in the body fit the WebView.
				content += "<head><style>img{border:0;margin:0;padding:0;max-width:320px !important; height:auto !important;}</style></head>";
				contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
				// An empty base URL with UTF-8 set on both the settings and the call keeps
				// non-ASCII text in the body readable.
				contentWebView.loadDataWithBaseURL("", content, "text/html",
						"utf-8", "");
				contentWebView.setWebViewClient(new WebviewClient());// 链接在当前WebView中打开，不调用系统的默认浏览器
				// Collects every images entry's url and strips backslashes. For example, a\/b.jpg
				// becomes a/b.jpg. The carousel is built only when at least one URL remains.
				if (j2.has("images")) {
					JSONArray arr = j2.getJSONArray("images");
					pointviews = new ArrayList<ImageView>();
					imageUrls = new ArrayList<String>();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject j3 = arr.getJSONObject(i);
						String url = j3.getString("url");
						url = url.replace("\\", "");
						imageUrls.add(url);
					}
					if (imageUrls.size() > 0) {
						onInit();
					}
				}

			} else {
				Toast mToast = Toast
						.makeText(mContext, message, Toast.LENGTH_SHORT);
				if (mToast != null) {
					mToast.show();
				}
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Attaches the adapter and the dot row, starting on page 0 with its dot selected. The
	 * auto-advance timer starts only after the first touch ends.
	 */
	private void onInit() {
		vPager.setOffscreenPageLimit(1);
		vPager.setOnPageChangeListener(this);
		vPager.setAdapter(new MyPagerAdapter(imageUrls));
		initPoint(imageUrls.size());
		draw_Point(0);// 设置查询后第一个点为选中状态
		vPager.setCurrentItem(0, false);
		// A drag (MOVE) stops the timer and lifting the finger (UP) starts it again. Returning
		// false lets the pager still handle the swipe.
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
	 * Shows one inflated picture page per URL. Tapping a page opens the full-screen viewer on that
	 * index.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private List<String> imageUrls;// 保存每个图片的URL

		public MyPagerAdapter(List<String> imageUrls) {
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			return imageUrls != null ? imageUrls.size() : 0;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever the adapter reports a
			// change, instead of reusing cached pages.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// Inflated without a parent, so the FrameLayout parameters below give the picture full
			// width and height, and FIT_XY stretches it to fill the page.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.detail_pic_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.pic);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			img.setLayoutParams(params);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Passes all URLs as one space-joined string. For example, a and b are sent as
					// "a b " with a trailing space, together with the tapped position.
					StringBuffer buffer = new StringBuffer();
					int size = imageUrls.size();
					for (int i = 0; i < size; i++) {
						buffer.append(imageUrls.get(i));
						buffer.append(" ");
					}
					Intent in = new Intent(getActivity(), ImageViewPager.class);
					in.putExtra("data", buffer.toString());
					in.putExtra("index", position);
					startActivity(in);
				}
			});
			bUtils.display(img, imageUrls.get(position));
			container.addView(view);
			return view;
		}

		/**
		 * 销毁预加载之外的View对象
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes pages that fall outside the offscreen limit of 1 set in onInit.
			container.removeView((View) object);
		}
	}

	/**
	 * 启动图片轮播
	 */
	private void startLoop() {
		// The null check means repeated touch-ups never start a second timer. The first tick comes
		// after 3 seconds and then every 3 seconds.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// Reads select on the Timer thread and increments it after sending, so
					// consecutive ticks ask for pages select, select+1 and so on.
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
	 * Cancelling and clearing the field lets the next startLoop create a fresh Timer, since a
	 * cancelled Timer cannot be scheduled again.
	 */
	private void stopLoop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Stops the timer and drops any queued carousel message, so the handler does not move a pager
	 * whose view has been destroyed.
	 */
	@Override
	public void onDestroyView() {
		stopLoop();
		handler.removeMessages(2);
		super.onDestroyView();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		// Resyncs the timer counter with pages the user swiped to by hand. The modulo keeps the
		// dot index inside pointviews.
		select = vPager.getCurrentItem();
		draw_Point(index % pointviews.size());
	};

	/**
	 * Adds one indicator dot per image to the row, with 10-pixel gaps on each side, and records
	 * each dot in pointviews for draw_Point.
	 */
	private void initPoint(int size) {
		for (int i = 0; i < size; i++) {
			ImageView imgView = new ImageView(mContext);
			imgView.setBackgroundResource(R.drawable.indicator);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			ll_point.addView(imgView, layoutParams);
			pointviews.add(imgView);
		}
	}

	// 绘制小圆点
	private void draw_Point(int index) {
		// Resets every dot and then highlights only the one at the index. An index past the end
		// leaves all dots unhighlighted.
		for (int i = 0; i < pointviews.size(); i++) {
			pointviews.get(i).setImageResource(R.drawable.indicator);
			}
		if (pointviews.size() > index) {
			pointviews.get(index).setImageResource(R.drawable.indicator_focused);
		}
	}

	/**
	 * 显示get加载对话框
	 * 
	 */
	public void showHttpLoading() {
		// Created once and reused, so overlapping requests show the same dialog instead of
		// stacking new ones.
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	@Override
	public boolean onBackPressed() {
		// Same navigation as the back button in onClick. Returning true tells the host activity
		// the press was handled here.
		if (this.getArguments().getString("from")
				.equals("MyInfoDetails")) {
			MyInfoListPagerFragment f = new MyInfoListPagerFragment();
			f.setArguments(this.getArguments());
			frgm.beginTransaction().replace(R.id.usercontent, f).commit();
		}else{
			getFragmentManager().beginTransaction().replace(R.id.usercontent, new NewHomeFragment()).commit();
		}
		return true;
	}

	/**
	 * Loads tapped links inside this WebView, and returning true stops the system from handing
	 * them to another app.
	 */
	class WebviewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
