/*
 * Shows the details of one trade listing, identified by the "itemid" and "moduleid" fragment
 * arguments. initViews binds the views and sends two GET requests: one for the listing, which
 * pullJSON renders into text rows, a phone number, an HTML body and an image carousel, and one for
 * share text, which pullShareJSON stores for the share button. The carousel is a ViewPager with
 * one indicator dot per image. A Timer thread posts page indices to a Handler, which changes the
 * page on the thread that built the fragment; touching the pager starts or stops the timer, and
 * onDestroyView stops it. Back, both from the back layout and from onBackPressed, replaces this
 * fragment with a HomeIndexInfoListFragment that gets the same arguments.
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
 * 对个人交易详情进行显示
 */

@SuppressLint("CutPasteId")
public class EnEachDetailsFragment extends BackHandledFragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Text views filled by pullJSON; mMobile is also rewritten by the contact request in
	 * viewMobile.
	 */
	private TextView mTitle, mAddTime, mNums, mCatName, mTrueName, mOverTime,
			mAddress, mMobile, mUserName, mPrice, typeText;
	private LinearLayout ll_point;
	private ImageView share;
	private RelativeLayout priceLayout, enLayout, typeLayout, back,
			brandLayout, autoLayout, thingsLayout, accessoryLayout,
			equipmentLayout;
	private MyViewPager vPager;
	private Timer timer;
	private BitmapUtils bUtils;
	private WebView contentWebView;
	/**
	 * itemId and moduleid are read from the arguments in initViews and sent by the share and
	 * contact requests; can_grab and can_desc are stored by pullJSON.
	 */
	private String itemId, moduleid, can_grab, can_desc;
	/**
	 * Grab button, contact-query view and call button; pullJSON and viewMobile switch their
	 * visibility.
	 */
	private View submitRob, queryMoile, enTel;
	private Context mContext;
	/**
	 * Created lazily by showHttpLoading and reused by every request; callbacks dismiss it only if
	 * it is showing.
	 */
	private ProgressDialog dialog;
	/**
	 * One indicator dot per carousel image; onPageSelected divides by its size, so it must hold at
	 * least one dot once pages can be selected.
	 */
	private ArrayList<ImageView> pointviews = new ArrayList<ImageView>();
	private List<String> imageUrls;
	private FragmentManager fmgr;
	/**
	 * Number dialled by the call button; the initial empty string makes a tap before data arrives
	 * show the "not filled in" toast instead of dialling.
	 */
	private String telMobile = "";
	private TextView brandName, autoName, thingsName, accessoryName,
			equipmentName;
	/**
	 * Page index the timer posts next; each tick increments it, and onPageSelected resets it to
	 * the page now shown.
	 */
	private int select = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is cached as the Context used for toasts, dialogs, image loading and
		// requests.
		mContext = getActivity();
		bUtils = new BitmapUtils(mContext);
		fmgr = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; the fragment manager adds the view to the container.
		View rootView = inflater.inflate(R.layout.fragment_person_info_details, container, false);
		initViews(rootView);
		return rootView;
	}

	/**
	 * Needs non-null arguments, because getString is called on them directly; the price row and
	 * grab button start hidden and are shown later only if pullJSON allows it.
	 */
	private void initViews(View view) {
		getArguments().getString("type");

		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);

		// 个人交易价格
		priceLayout = (RelativeLayout) view.findViewById(R.id.price_layout);
		mPrice = (TextView) view.findViewById(R.id.price);
		// 个人交易类型
		typeLayout = (RelativeLayout) view.findViewById(R.id.typeLayout);
		typeText = (TextView) view.findViewById(R.id.type);
		priceLayout.setVisibility(View.GONE);

		// 个人发塑交易(含个人交易 有供求信息)
		mUserName = (TextView) view.findViewById(R.id.company_name);
		mMobile = (TextView) view.findViewById(R.id.company_address);

		// 点击抢单
		submitRob = view.findViewById(R.id.robOrder);
		submitRob.setVisibility(View.GONE);
		queryMoile = view.findViewById(R.id.queryUser);
		enTel = view.findViewById(R.id.enTel);

		itemId = getArguments().getString("itemid");
		moduleid = getArguments().getString("moduleid");
		// 轮播图
		vPager = (MyViewPager) view.findViewById(R.id.viewpager);
		ll_point = (LinearLayout) view.findViewById(R.id.adddot);
		share = (ImageView) view.findViewById(R.id.share);
		share.setOnClickListener(this);

		// 页面详情
		mTitle = (TextView) view.findViewById(R.id.detailtitle); // 标题
		mAddTime = (TextView) view.findViewById(R.id.createTime); // 信息发布与操作时间
		mNums = (TextView) view.findViewById(R.id.shareNum); // 浏览量
		mCatName = (TextView) view.findViewById(R.id.catid); // 信息分类
		mTrueName = (TextView) view.findViewById(R.id.userName); // 联系人
		mOverTime = (TextView) view.findViewById(R.id.pastTime); // 信息过期时间
		mAddress = (TextView) view.findViewById(R.id.address); // 信息地址
		contentWebView = (WebView) view.findViewById(R.id.webcontent); // 详情

		enLayout = (RelativeLayout) view.findViewById(R.id.enLayout);

		brandLayout = (RelativeLayout) view.findViewById(R.id.brandLayout);
		autoLayout = (RelativeLayout) view.findViewById(R.id.autoLayout);
		thingsLayout = (RelativeLayout) view.findViewById(R.id.thingsLayout);
		accessoryLayout = (RelativeLayout) view
				.findViewById(R.id.accessoryLayout);
		equipmentLayout = (RelativeLayout) view
				.findViewById(R.id.equipmentLayout);
		// Looked up in the host activity's view tree, not this fragment's, so the activity layout
		// must contain R.id.bottom or this call throws.
		View bottom = this.getActivity().findViewById(R.id.bottom);
		bottom.setVisibility(view.GONE);

		brandName = (TextView) view.findViewById(R.id.brandName); // 品牌
		autoName = (TextView) view.findViewById(R.id.autoName); // 车
		thingsName = (TextView) view.findViewById(R.id.thingsName);
		accessoryName = (TextView) view.findViewById(R.id.accessoryName);
		equipmentName = (TextView) view.findViewById(R.id.equipmentName);

		submitRob.setOnClickListener(this);
		enTel.setOnClickListener(this);

		// Both requests are sent back to back and finish independently; a share tap before the
		// share reply arrives passes null title and url to showShare.
		requestData();
		
		requestShareData();
	}
	
	private void requestShareData() {
		// With no network only a toast is shown; otherwise a spinner is shown and the reply goes
		// to pullShareJSON.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			showHttpLoading();
			HttpUtils httpUtils = new HttpUtils();
			// Timeout in milliseconds: 50000 ms is 50 seconds.
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id", moduleid);
			params.addQueryStringParameter("item_id", itemId);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.trade-info.example/api/mod/share", params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast.makeText(mContext, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullShareJSON(arg0.result);
						}
					});
		}
	}

	/**
	 * The code is passed through AppUtils.interceptedStr and must equal "00"; on any other code,
	 * or on a parse error, sharetitle and shareurl keep their earlier values.
	 */
	private void pullShareJSON(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			object.optString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONObject data = object.getJSONObject("data");
				sharetitle = data.optString("title");
				shareurl = data.optString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Written by pullShareJSON and read when the share icon is tapped.
	 */
	private String sharetitle,shareurl;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			// Does the same thing as onBackPressed: the list fragment is given this fragment's
			// arguments, so it knows which module to list.
			HomeIndexInfoListFragment indexFragment = new HomeIndexInfoListFragment();
			indexFragment.setArguments(getArguments());
			fmgr.beginTransaction().replace(R.id.usercontent, indexFragment)
					.commit();
			break;
		case R.id.share:
			UserInfoView info = AppUtils.getUserInfo(getActivity());
			// Sharing needs a stored user whose login flag is "Y"; otherwise only a "please log
			// in" toast is shown.
			if (info != null && info.getIs_Login().equals("Y")) {
				this.showShare(sharetitle, shareurl);
			} else {
				Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.enTel:
			// 拨打电话
			if (!telMobile.equals("")) {
				// matches() needs the whole number to be digits, so "12345678" dials but a masked
				// "123****8" gets the "incorrect or hidden" toast; the empty case is caught one
				// level up.
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher matcher = pattern.matcher(telMobile);
				if (matcher.matches()) {
					// ACTION_CALL dials at once, without the dialer confirming, and needs the
					// CALL_PHONE permission.
					Intent intoToTel = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + telMobile));
					startActivity(intoToTel);
				} else {
					Toast.makeText(mContext, "电话号码不正确或者隐藏，不允许拨打",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "电话号码未填写", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the contact endpoint for the full number of this listing; on code "00" the number
	 * replaces mMobile, the call button is shown and the query view is hidden, and on any other
	 * code the server message is toasted.
	 */
	private void viewMobile() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			AppUtils.getUserInfo(mContext);

			showHttpLoading();
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("item_id", itemId);
			params.addQueryStringParameter("module_id", moduleid);

			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://api.trade-info.example/api/mod/view_contact", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							// The raw reply is logged under the "test" tag before parsing.
							Log.d("test", arg0.result);
							try {
								JSONObject json = new JSONObject(arg0.result);
								String state = json.getString("code");
								String message = json.getString("message");
								if ("00".equals(AppUtils
										.interceptedStr(state))) {
									JSONObject obj = json
											.getJSONObject("data");
									String mobile = obj.getString("mobile");
									enTel.setVisibility(View.VISIBLE);
									queryMoile.setVisibility(View.GONE);
									mMobile.setText(mobile);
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

	// 检查抢单状态
	private void checkRob() {
		// Checks whether the current user may grab this order, using a POST with form fields
		// rather than the header token used by the other requests.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("access_token",
					AppUtils.getAccessToken(mContext));
			UserInfoView userInfo = AppUtils.getUserInfo(mContext);
			// With no stored user the user_id field is sent as an empty string, not left out.
			if (userInfo == null) {
				requestParams.addBodyParameter("user_id", "");
			} else {
				requestParams.addBodyParameter("user_id",
						userInfo.getUser_id());
			}
			// Read again from the arguments; this local shadows the field of the same name.
			String moduleid = getArguments().getString("moduleid");
			requestParams.addBodyParameter("module_id", moduleid);
			requestParams.addBodyParameter("item_id", getArguments().getString("itemid"));

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://www.trade-info.example/app/api.php?method=grab.check", requestParams,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast.makeText(mContext, "请求服务器失败",
									Toast.LENGTH_SHORT).show();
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
								// This endpoint reports success as state "00000" and does not go
								// through interceptedStr, unlike the "00" code checks elsewhere.
								if ("00000".equals(state)) {
									// 如果可以抢 则转向报价界面
									EnOfferPriceFragment fr = new EnOfferPriceFragment();
									// This is the same Bundle object as this fragment's arguments,
									// so the "from" key is added to them as well.
									Bundle data = getArguments();
									if (data == null)
										data = new Bundle();
									data.putString("from",
											"EnEachDetailsFragment");
									fr.setArguments(data);

									// add with addToBackStack puts the offer fragment over this
									// one, so pressing back pops it and shows this view again.
									getFragmentManager().beginTransaction()
											.add(R.id.usercontent, fr)
											.addToBackStack(null).commit();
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

	/**
	 * Loads the listing and hands the reply to pullJSON; without stored user info no request is
	 * sent and the views keep their layout defaults. A failed request is ignored silently.
	 */
	private void requestData() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			UserInfoView userInfo = AppUtils.getUserInfo(mContext);

			// Locals read again from the arguments; they shadow the fields set in initViews.
			String itemId= getArguments().getString("itemid");
			String moduleid= getArguments().getString("moduleid");
			
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			if (userInfo != null) {
				params.addQueryStringParameter("module_id", moduleid);
				params.addQueryStringParameter("item_id", itemId);
				httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.trade-info.example/api/mod/info",
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								Log.d("test", "DD" + arg0.result);
								pullJSON(arg0.result);
							}
						});
			}
		}
	}

	/**
	 * Sets up ShareSDK and opens its share panel. text and url come from the share endpoint; the
	 * title and site name come from string resources, and the image is a fixed logo address.
	 */
	public void showShare(String text, String url) {
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(mContext.getString(R.string.share));
		// titleUrl是标题的链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(text);
		// imageUrl是图片的网络地址
		oks.setImageUrl("http://img.trade-info.example/image/app/logo/logo@96.png");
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
	 * Fills the page from the listing JSON. A missing "code" or "message", or a code other than
	 * "00", stops rendering: the former logs the stack trace, the latter toasts the server
	 * message.
	 */
	private void pullJSON(String jsonStr) {
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String code = oJson.getString("code");
			String message = oJson.getString("message");

			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				JSONObject obj = oJson.getJSONObject("data");
				// 分解参数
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
						accessoryName.setText(obj
								.getString("accessory_id_desc"));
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
						equipmentName
								.setText(obj.getString("equipment_id_desc"));
					}
				}
				// optString returns "" for a missing key, so these strings are never null.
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
				// 个人交易价格
				if (obj.has("price")) {
					String price = obj.getString("price");
					if (price != null && !price.trim().equals("")) {
						if ("113".equals(getArguments().getString("moduleid"))) {
							mPrice.setText(price + " 元");
							priceLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				// 个人交易类型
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

				// The "mobile" value is shown and stored in telMobile here; both branches of
				// is_show_contact then leave the call button visible and the query view hidden.
				enLayout.setVisibility(View.VISIBLE);
				mMobile.setText(hideMobile);
				telMobile = hideMobile;
				if (obj.has("is_show_contact")) {
					String showContact = obj.getString("is_show_contact");
					if (showContact.equals("Y")) {
						enTel.setVisibility(View.VISIBLE);
						queryMoile.setVisibility(View.GONE);
						telMobile = hideMobile;
					} else {
						telMobile = hideMobile;
						mMobile.setText(hideMobile);
						enTel.setVisibility(View.VISIBLE);
						queryMoile.setVisibility(View.GONE);
						telMobile = hideMobile;
					}
				}
				// 判断是否可以抢单
				can_grab = obj.optString("can_grab");

				if (obj.has("can_grab")) {
					String show_grab = obj.getString("can_grab");
					if (show_grab.equals("Y")) {
						submitRob.setVisibility(View.GONE);
						enLayout.setVisibility(View.VISIBLE);
					} else {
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

				// overTime comes from optString, so an absent key means empty, and empty shows the
				// "permanently valid" text.
				if (!"".equals(overTime) && overTime != null) {
					mOverTime.setText(overTime);
				} else {
					mOverTime.setText("永久有效");
				}
				
				mAddress.setText(area);
				
				// The company name is preferred for the name line; when it is empty the contact's
				// real name is shown.
				if (!"".equals(company)) {
					mUserName.setText(company);
				} else {
					mUserName.setText(trueName);
				}

				// Appends a style block that caps images at 320px wide with height scaled to
				// match, so body pictures fit the screen.
				content += "<head><style>img{border:0;margin:0;padding:0;max-width:320px !important; height:auto !important;}</style></head>";
				contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
				// Empty base URL; the markup is loaded as UTF-8 HTML.
				contentWebView.loadDataWithBaseURL("", content, "text/html",
						"utf-8", "");
				contentWebView.setWebViewClient(new WebviewClient());

				// Literal backslashes are removed from each image URL. pointviews is replaced with
				// an empty list so onInit builds a fresh set of dots, and the carousel is set up
				// only when at least one URL exists.
				if (obj.has("images")) {
					JSONArray images = obj.getJSONArray("images");
					pointviews = new ArrayList<ImageView>();
					imageUrls = new ArrayList<String>();
					for (int i = 0; i < images.length(); i++) {
						JSONObject image = images.getJSONObject(i);
						String url = image.getString("url").replace("\\", "");
						imageUrls.add(url);
					}
					if (imageUrls.size() > 0) {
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

	/**
	 * Shows page 0 without animation, with the first dot focused. Auto-scroll starts only after a
	 * touch is released and stops while dragging; onTouch returns false so the pager still scrolls
	 * by hand.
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
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_UP:
					startLoop();
					break;
				case MotionEvent.ACTION_MOVE:
					stopLoop();
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Built when the fragment is constructed, so it runs on that thread's looper; timer ticks send
	 * what=2 with the target page in arg1, and the page change happens here rather than on the
	 * Timer thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				vPager.setCurrentItem(msg.arg1);
			}
		}
	};

	// viewPaper适配器
	private class MyPagerAdapter extends PagerAdapter {
		/**
		 * Holds the adapter's own reference to the list passed in by onInit.
		 */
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
			// POSITION_NONE makes every page be rebuilt when the data set changes.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page is inflated and stretched with FIT_XY to fill the pager; the image itself
			// is loaded asynchronously by BitmapUtils.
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
				public void onClick(View v) {
					// All URLs are joined with a trailing space each, so urls a and b become "a b
					// ", and the tapped index goes with them to ImageViewPager.
					StringBuffer sb = new StringBuffer();
					int size = imageUrls.size();
					for (int i = 0; i < size; i++) {
						sb.append(imageUrls.get(i));
						sb.append(" ");
					}
					Intent in = new Intent(getActivity(),
							ImageViewPager.class);
					in.putExtra("data", sb.toString());
					in.putExtra("index", position);
					startActivity(in);
				}
			});
			bUtils.display(imageView, imageUrls.get(position));
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object returned by instantiateItem is the page view, so it can be removed
			// directly.
			container.removeView((View) object);
		}
	}

	/**
	 * Runs only when no timer exists, so repeated touches do not stack timers; the first tick
	 * comes after 3000 ms and then every 3000 ms. Each tick posts the current select and then
	 * increments it.
	 */
	private void startLoop() {
		if (timer == null) {
			timer = new Timer();
			// 3秒后开始，每3秒切换一页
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
	 * A cancelled Timer can't be scheduled again, so the field is cleared to let startLoop create
	 * a new one.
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

	// 轮播监听
	@Override
	public void onPageSelected(int position) {
		// Resyncs the timer's next target with the shown page; the modulo keeps the dot index in
		// range, so with 3 dots position 4 focuses dot 1.
		select = vPager.getCurrentItem();
		draw_Point(position % pointviews.size());
	}

	// 初始化轮播指示点
	private void initPoint(int size) {
		// Appends one dot per image to ll_point with 10px side margins and records each one in
		// pointviews in the same order.
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setBackgroundResource(R.drawable.indicator);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			ll_point.addView(imageView, layoutParams);
			pointviews.add(imageView);
		}
	}

	/**
	 * Resets every dot, then focuses index only if it is in range; an out-of-range index leaves
	 * all dots unfocused.
	 */
	private void draw_Point(int index) {
		for (int i = 0; i < pointviews.size(); i++) {
			pointviews.get(i).setImageResource(R.drawable.indicator);
		}
		if (pointviews.size() > index) {
			pointviews.get(index).setImageResource(R.drawable.indicator_focused);
		}
	}

	// WebViewClient内部类
	class WebviewClient extends WebViewClient {
		/**
		 * Loads each followed link inside this same WebView instead of an external browser;
		 * returning true tells WebView the load was handled here.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	public void showHttpLoading() {
		// The dialog is created once and reused; later calls only show it again.
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	@Override
	public boolean onBackPressed() {
		// The list fragment replaces this one with the same arguments, and true reports the press
		// as handled.
		HomeIndexInfoListFragment indexFragment = new HomeIndexInfoListFragment();
		indexFragment.setArguments(getArguments());
		fmgr.beginTransaction().replace(R.id.usercontent, indexFragment)
				.commit();
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		// Stops the timer and drops queued page messages so that no tick touches vPager after its
		// view is gone.
		stopLoop();
		handler.removeMessages(2);
		super.onDestroyView();
	}
}
