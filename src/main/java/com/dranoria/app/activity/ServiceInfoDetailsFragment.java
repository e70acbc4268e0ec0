/*
 * Shows one listed item's detail screen inside the host activity's usercontent container. On view
 * creation it reads "itemid" and "moduleid" from the fragment arguments and sends two GET
 * requests: one for share title and url, one for the item details, whose JSON fills the text
 * views, optional rows, HTML body and image carousel. Buttons start further work: revealing the
 * contact number, a grab check that on success pushes HomeEnOfferPriceFragment, a dial intent, and
 * a share sheet through OnekeyShare. The carousel uses a java.util.Timer whose task posts what=2
 * messages to the handler, with select as the page counter both sides share. Back, from the button
 * or onBackPressed, replaces this fragment with ServiceInfoListFragment carrying the same
 * arguments.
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
 * 供应服务联动详情
 */
@SuppressLint("CutPasteId")
public class ServiceInfoDetailsFragment extends BackHandledFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	/**
	 * Set from getActivity() in onCreate, and used afterwards for toasts, the access token, view
	 * inflation and the progress dialog.
	 */
	private Context mContext;
	/**
	 * 查看电话以及抢单独按钮
	 */
	private View queryMoile,submitRob,enTel;
	
	/**
	 * Opens the share sheet, but only for a user whose stored login flag is "Y".
	 */
	private ImageView share;
	/**
	 * 轮播图指示点的线性布局
	 */
	private LinearLayout ll_point;
	/**
	 * 图片列表
	 */
	private MyViewPager vPager;
	/**
	 * 网络下载快速图文混编工具类
	 */
	private BitmapUtils bUtils;
	/**
	 * 存放点的数组
	 */
	private ArrayList<ImageView> pointviews = new ArrayList<ImageView>();
	/**
	 * 供应服务详情字段
	 */
	private TextView mTitle, mAddTime, mNums, mCatName, mTrueName, mOverTime,
			mAddress;
	/**
	 * Read from the "itemid" argument in initViews and sent as item_id by the share and info
	 * requests; viewMobile and checkRob read the argument again instead of using this field.
	 */
	private String itemId;
	private String moduleid;
	private WebView contentWebView;
	/**
	 * Filled by pullJSON with backslashes removed, and handed by reference to MyPagerAdapter, so
	 * the adapter and the click handler see the same list.
	 */
	private List<String> imageUrls;
	private TextView mPrice;
	private TextView mUserName;
	private TextView mMobile;
	private RelativeLayout back;
	/**
	 * Hidden in initViews and shown only when the details carry a non-blank price for module
	 * "113".
	 */
	private RelativeLayout priceLayout;
	private RelativeLayout typeLayout;
	/**
	 * Hidden until the detail response arrives; pullJSON then always shows it.
	 */
	private RelativeLayout enLayout;
	private TextView typeText;
	
	/**
	 * 汽车题挂你详情项
	 */
	private RelativeLayout brandLayout, autoLayout, thingsLayout,
			accessoryLayout, equipmentLayout;
	private TextView brandName, autoName, thingsName, accessoryName,
			equipmentName;
	/**
	 * Starts as an empty string so the dial button reports a missing number until a response fills
	 * it; set by pullJSON from "mobile" or by a successful viewMobile.
	 */
	private String telMobile="";

	/**
	 * Created once by showHttpLoading and reused by every request; callbacks dismiss it only when
	 * it exists and is showing.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Non-null only while autoplay runs; startLoop checks this, so repeated touch releases never
	 * stack several timers.
	 */
	private Timer timer; 
	/**
	 * Page index the next timer tick will post. The timer task posts it and then increments it on
	 * the timer thread, and onPageSelected resets it to the visible page. Example: on page 0, the
	 * first tick after 3 s posts 0, then select becomes 1, and the next tick moves to page 1.
	 */
	private int select = 0	;
	/**
	 * handler 更新轮播图
	 */
	private Handler handler = new Handler(){
		// The Handler was built without an explicit Looper, so this runs on the looper of the
		// thread that constructed the fragment, not on the Timer thread; only what==2 is handled,
		// and arg1 is the target page.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 2){
				vPager.setCurrentItem(msg.arg1);
			}
		}
	};
	/**
	 * 分享需要的信息和链接
	 */
	private String sharetitle,shareurl;
	/**
	 * Captured in onCreate and used for both back paths; checkRob calls getFragmentManager() again
	 * instead.
	 */
	private FragmentManager fmgr;
	private boolean isFragmentManager = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getActivity();
		bUtils = new BitmapUtils(mContext);
		fmgr = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(
				R.layout.fragment_person_info_details, container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View view) {
		// Requires an arguments bundle; both ids must be read before the two requests at the end
		// of this method use them.
		itemId = getArguments().getString("itemid");
		moduleid = getArguments().getString("moduleid");
		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		// Hides a view in the host activity; nothing in this fragment shows it again.
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		priceLayout = (RelativeLayout) view.findViewById(R.id.price_layout);
		mPrice = (TextView) view.findViewById(R.id.price);
		// Hidden by default; pullJSON decides whether the price applies.
		priceLayout.setVisibility(View.GONE);
		
		typeLayout = (RelativeLayout) view.findViewById(R.id.typeLayout);
		typeText = (TextView) view.findViewById(R.id.type);
		mUserName = (TextView) view.findViewById(R.id.company_name);
		mMobile = (TextView) view.findViewById(R.id.company_address);
		
		/*设置按钮*/
		submitRob = view.findViewById(R.id.robOrder);
		queryMoile = view.findViewById(R.id.queryUser);
		enTel = view.findViewById(R.id.enTel);
		
		/*右上角分享按钮*/
		share = (ImageView) view.findViewById(R.id.share);
		share.setOnClickListener(this);
		vPager = (MyViewPager) view.findViewById(R.id.viewpager);
		ll_point = (LinearLayout) view.findViewById(R.id.adddot);
		mTitle = (TextView) view.findViewById(R.id.detailtitle);
		mAddTime = (TextView) view.findViewById(R.id.createTime);
		mNums = (TextView) view.findViewById(R.id.shareNum);
		mCatName = (TextView) view.findViewById(R.id.catid);
		mTrueName = (TextView) view.findViewById(R.id.userName);
		mOverTime = (TextView) view.findViewById(R.id.pastTime);
		mAddress = (TextView) view.findViewById(R.id.address);
		contentWebView = (WebView) view.findViewById(R.id.webcontent);
		enLayout = (RelativeLayout) view.findViewById(R.id.enLayout);
		enLayout.setVisibility(View.GONE);
		/**
		 * 初始化汽配题,配件题等详情
		 */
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
			/**
			 * 打开界面时显示拨打电话按钮, 隐藏查看电话按钮
			 */
		enTel.setVisibility(View.VISIBLE);
		queryMoile.setVisibility(View.GONE);
		queryMoile.setOnClickListener(this);
		submitRob.setOnClickListener(this);
		enTel.setOnClickListener(this);
		
		// Both requests run last, after every view is bound, because their callbacks write into
		// these views; sharetitle and shareurl stay null until the share response is parsed.
		requestShareData();
		requestData();
	}
	
	/**
	 * 请求分享数据
	 */
	private void requestShareData() {
		Log.d("test", "inin");
		// With no network this only shows a toast; nothing retries the request later.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			// Only this request shows the spinner during initViews; requestData sends its request
			// without it.
			showHttpLoading();
			HttpUtils httpUtils = new HttpUtils();
			// Every request in this fragment uses the same 50000 ms timeout.
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			// The token travels as the X-ACCESS-TOKEN header, and the module and item ids as query
			// parameters.
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id", moduleid);
			params.addQueryStringParameter("item_id", itemId);

			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://api.vendor.example/api/mod/share", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// Guarded because the shared dialog may be null or already dismissed
							// by another request's callback.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast.makeText(getActivity(), "您的网络可能有问题， 无法连接网络",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Log.d("test", response.result);
							pullShareJSON(response.result);
						}
					});
		}
	}
	
	/**
	 * Stores the share title and url only when the code, after AppUtils.interceptedStr, equals
	 * "00"; on any other code or malformed JSON the fields keep their previous values, which start
	 * as null.
	 */
	private void pullShareJSON(String result){
		Log.d("test", "inin");
		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			String message = object.optString("message");
			String conti = AppUtils.interceptedStr(code);
			if("00".equals(conti)){
				// getJSONObject throws when "data" is missing, and the catch below then leaves
				// both share fields unchanged.
				JSONObject descObject = object.getJSONObject("data");
				sharetitle = descObject.optString("title");
				shareurl = descObject.optString("url");
				Log.d("test", shareurl);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids not listed are ignored.
		switch (v.getId()) {
		case R.id.backlayout:
			// Reuses this fragment's arguments so the list opens in the same module; replace is
			// not added to the back stack.
			ServiceInfoListFragment server = new ServiceInfoListFragment();
			server.setArguments(getArguments());
			fmgr.beginTransaction().replace(R.id.usercontent, server).commit();	
			break;

		case R.id.share:
			// A null user record and a login flag other than "Y" both count as logged out.
			UserInfoView infoView = AppUtils.getUserInfo(getActivity());
			if(infoView!=null){
				if(infoView.getIs_Login().equals("Y")){//判断是否登陆
					showShare(sharetitle,shareurl);
				}else{
					Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.enTel:
			// The number must be non-empty and made only of digits. Example: "0123456789" dials,
			// while "012****789" matches nothing in [0-9]* and gets the refusal toast.
			if(!telMobile.equals("")){
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher matcher = pattern.matcher(telMobile);
				if(matcher.matches()){
					// ACTION_CALL dials straight away rather than opening the dialer, which
					// Android allows only with the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + telMobile));
					startActivity(intent);
				}else {
					Toast.makeText(mContext, "电话号码不正确或者电话号码隐藏，不允许拨打",
							Toast.LENGTH_SHORT).show();
				}
			} else{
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
		}
	}
	
	/**
	 * 查看电话接口
	 */
	private void viewMobile() {

		// 查看是否联网
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			AppUtils.getUserInfo(mContext);
			showHttpLoading();
			/**
			 * 获取参数:
			 */
			String itemId = getArguments().getString("itemid");
			String moduleid = getArguments().getString("moduleid");

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id", moduleid);
			params.addQueryStringParameter("item_id", itemId);

			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://api.vendor.example/api/mod/view_contact", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							// Dismisses the spinner before parsing, so a parse failure still
							// clears it.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							try {
								JSONObject json = new JSONObject(response.result);

								// getString throws when code or message is missing; the catch then
								// skips both the success and the error toast.
								String state = json.getString("code");
								String message = json.getString("message");
								String conti = AppUtils.interceptedStr(state);
								// On success, swaps the buttons, shows the revealed number and
								// stores it in telMobile so the dial button calls it.
								if ("00".equals(conti)) {
									JSONObject obj = json.getJSONObject("data");
									String mobile = obj.getString("mobile");
									enTel.setVisibility(View.VISIBLE);
									queryMoile.setVisibility(View.GONE);
									mMobile.setText(mobile);
									telMobile=mobile;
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
	 * 抢单验证
	 */
	private void checkRob(){
		// 查看是否联网
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			// Unlike the other requests, the token goes in the POST body as access_token; user_id
			// is an empty string when no user record is stored.
			requestParams.addBodyParameter("access_token",
					AppUtils.getAccessToken(mContext));
			UserInfoView userInfo = AppUtils.getUserInfo(mContext);
			if(userInfo == null){
				requestParams.addBodyParameter("user_id", "");			
			}
			else{
				requestParams.addBodyParameter("user_id", userInfo.getUser_id());
			}
			
			
			String moduleid = getArguments().getString("moduleid");
			requestParams.addBodyParameter("module_id", moduleid);
			requestParams.addBodyParameter("item_id", getArguments()
					.getString("itemid"));
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://www.vendor.example/app/api.php?method=grab.check", requestParams,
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
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							try {
								JSONObject json = new JSONObject(
										response.result);
								// Success here means "state" equal to exactly "00000", not the
								// interceptedStr check the other responses use.
								String state = json.getString("state");
								String message = json.getString("message");
								if ("00000".equals(state)) {
									HomeEnOfferPriceFragment fr = new HomeEnOfferPriceFragment();
									// Puts "from" into the bundle returned by getArguments, or
									// into a new bundle when there is none, and passes it on to
									// the offer fragment.
									Bundle data = getArguments();
									if(data == null){
										data = new Bundle();
									}
									data.putString("from", "ServiceInfoDetailsFragment");
									fr.setArguments(data);
									
									// add plus addToBackStack keeps this fragment underneath, so
									// back returns to it; commitAllowingStateLoss lets the commit
									// go through even after the activity has saved its state.
									getFragmentManager()
											.beginTransaction()
											.add(R.id.usercontent,
													fr).addToBackStack(null)
											.commitAllowingStateLoss();
								}else{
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
	 * 调起分享
	 * 
	 * @param text
	 * @param url
	 */
	public void showShare(String text, String url) {
		// Initialises ShareSDK on every share tap, before OnekeyShare is built.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setTitle(getActivity().getString(R.string.share));
		// titleUrl是标题的网络链接，仅在Linked-in,QQ和QQ空间使用
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(text);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(url);
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-in支持此字段
		oks.setImageUrl("http://new.vendor.example/image/app/logo/app@96.png");
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getActivity().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(shareurl);
		// 启动分享GUI
		oks.show(mContext);
	}

	/**
	 * Loads the item details without showing the spinner.
	 */
	private void requestData() {
		System.out.println("链接");
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			Toast toast = Toast.makeText(mContext, "没有网络连接",
					Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		}else{
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id", moduleid);
			params.addQueryStringParameter("item_id", itemId);
			// The response body goes to pullJSON, which fills the screen.
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.vendor.example/api/mod/info", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							pullJSON(response.result);
						}
					});
		}
	}

	private void pullJSON(String jsonStr) {
		System.out.println("信息返回:" + jsonStr);
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			// getString throws when code or message is absent, so the whole screen update is
			// skipped and the exception is printed.
			String code = oJson.getString("code");
			String message = oJson.getString("message");
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				// Each of the five optional rows is shown only when its key exists with a
				// non-empty value; nothing here hides them, so their default state comes from the
				// layout.
				JSONObject obj = oJson.getJSONObject("data");
				/**
				 * 判断是否有相应值，并且值不为空
				 */
				if (obj.has("brand_name")
						&& !obj.getString("brand_name").equals("")) {
					brandLayout.setVisibility(View.VISIBLE);
					brandName.setText(obj.getString("brand_name"));
				}
				if (obj.has("auto_id_desc")
						&& !obj.getString("auto_id_desc").equals("")) {
					autoLayout.setVisibility(View.VISIBLE);
					autoName.setText(obj.getString("auto_id_desc"));
				}
				if (obj.has("accessory_id_desc")
						&& !obj.getString("accessory_id_desc").equals("")) {
					accessoryLayout.setVisibility(View.VISIBLE);
					accessoryName.setText(obj.getString("accessory_id_desc"));
				}
				if (obj.has("thing_id_desc")
						&& !obj.getString("thing_id_desc").equals("")) {
					thingsLayout.setVisibility(View.VISIBLE);
					thingsName.setText(obj.getString("thing_id_desc"));
				}
				if (obj.has("equipment_id_desc")
						&& !obj.getString("equipment_id_desc").equals("")) {
					equipmentLayout.setVisibility(View.VISIBLE);
					equipmentName.setText(obj.getString("equipment_id_desc"));
				}

				// optString returns "" for missing keys, so these views get empty text rather than
				// null.
				String title = obj.optString("title");
				String addTime = obj.optString("add_time");
				String hits = obj.optString("hits");
				String catName = obj.optString("cat_id_desc");
				String trueName = obj.optString("truename");
				String overTime = obj.optString("over_time");
				String address = obj.optString("address");
				String content = obj.optString("content");
				// Shown in mMobile right away and copied into telMobile whenever the
				// is_show_contact key exists.
				final String hideMobile = obj.optString("mobile");
				String phone = obj.optString("phone");
				String area = obj.optString("area_id_desc");
				String company = obj.optString("company");
				// Needs the key, a non-blank trimmed value and module argument "113". Example:
				// price "250" in module "113" shows "250 元"; in any other module the row stays
				// hidden.
				if(obj.has("price")){
					String price = obj.getString("price");
					if(price!=null && !price.trim().equals("")){
						if("113".equals(getArguments().getString("moduleid"))){
							mPrice.setText(price + " 元");
							priceLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				// The row is shown whenever the key exists; "buy" and "sell" get labels, and any
				// other value keeps the layout's default text.
				if(obj.has("type")){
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
					
				AppUtils.getUserInfo(mContext);
				
					// The contact section becomes visible once any successful detail response
					// arrives.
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
					
					// "Y" shows the grab button and any other value hides it; without the key the
					// button keeps its layout state.
					if (obj.has("can_grab")) {
						String show_grab = obj.getString("can_grab");
						if (show_grab.equals("Y")) {
							submitRob.setVisibility(View.VISIBLE);
							enLayout.setVisibility(View.VISIBLE);
						}else{
							String desc = obj.optString("cant_grab_desc");
							// 不显示抢单按钮
							submitRob.setVisibility(View.GONE);
							enLayout.setVisibility(View.VISIBLE);
						}
					}
				
				mTitle.setText(title);
				mAddTime.setText(addTime);
				mNums.setText("浏览量  " + hits);
				mCatName.setText(catName);
				mTrueName.setText(trueName);
				// overTime comes from optString, so it is never null here; an empty value shows
				// the permanent-validity label.
				if ("".equals(overTime) || overTime == null) {
					mOverTime.setText("永久有效");
				} else {
					mOverTime.setText(overTime);
				}
				mAddress.setText(area);

				// The company name is preferred, and truename is the fallback when company is
				// empty.
				if (!"".equals(company) ) {
					mUserName.setText(company);
				}else{
					mUserName.setText(trueName);
				}
				
				
				// Appends a head block whose style caps images at 320px wide with automatic
				// height, so inline pictures fit the WebView.
				content += "<head>"
						+ "<style>img{border:0;margin:0;padding:0;max-width:320px !important; height:auto !important;}"
						+ "</style>" + "</head>";
				contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
				// An empty base URL means relative links in the content have no base to resolve
				// against.
				contentWebView
						.loadDataWithBaseURL("", content, "text/html", "utf-8", ""); // 重新载入内容
				// Installed after the load call; it handles link clicks made afterwards, so they
				// stay inside this WebView.
				contentWebView.setWebViewClient(new WebviewClient());
				// Both lists are replaced on each parse; the carousel is set up only when at least
				// one image URL was found.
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
				Toast toast = Toast
						.makeText(mContext, message, Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads every clicked link in the same WebView and returns true, so no external browser opens.
	 */
	class WebviewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * 图片轮播器配属
	 */
	private void onInit() {
		// Keeps one page on each side of the current one alive.
		vPager.setOffscreenPageLimit(1);
		vPager.setOnPageChangeListener(this);
		vPager.setAdapter(new MyPagerAdapter(imageUrls));
		// Creates one dot per image and highlights the first, matching setCurrentItem(0) below.
		initPoint(imageUrls.size());
		draw_Point(0);
		vPager.setCurrentItem(0, false);
		// A drag stops autoplay and a release restarts it; returning false lets the pager still
		// handle the swipe. Autoplay does not start here, only on the first touch release.
		vPager.setOnTouchListener(new View.OnTouchListener() {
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
				return false;
			}
		});
	}

	/**
	 * 开始轮播
	 */
	private void startLoop() {
		// First tick after 3000 ms, then one every 3000 ms, until stopLoop cancels the timer.
		if(timer == null){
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
			}, 3000,3000);
		}
		
	}
	
	/**
	 * 停止轮播
	 */
	private void stopLoop() {
		// A cancelled Timer cannot be scheduled again, so it is dropped to let startLoop build a
		// new one.
		if(timer!=null){
			timer.cancel();
			timer=null;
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
		// Syncs the counter with the visible page: after a swipe to page 2, the next tick posts 2
		// and the one after posts 3.
		select = vPager.getCurrentItem();
		// pointviews holds one dot per image, so the modulo maps the page index onto a dot index.
		draw_Point(arg0 % pointviews.size()); // 更新底部指示点
	}

	/**
	 * 初始化小图标栏目
	 * 
	 * @param count
	 */
	private void initPoint(int count) {
		// Adds count dots with 10px side margins, appending them after any dots already in
		// ll_point.
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setBackgroundResource(R.drawable.indicator);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.leftMargin = 10;
			layout.rightMargin = 10;
			ll_point.addView(imageView, layout);
			pointviews.add(imageView);
		}
	}

	/**
	 * 高亮当前页对应的指示点
	 * 
	 * @param click
	 */
	private void draw_Point(int click) {
		// Resets every dot, then focuses one; an index outside the list leaves every dot
		// unfocused.
		for (int j = 0; j < pointviews.size(); j++) {
			pointviews.get(j).setImageResource(R.drawable.indicator);
		}
		if (pointviews.size() > click) {
			pointviews.get(click).setImageResource(R.drawable.indicator_focused);
		}
	}

	/**
	 * 图片轮播器的实现类
	 */
	private class MyPagerAdapter extends PagerAdapter {
		/**
		 * The same list reference the fragment filled, not a copy.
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
			// POSITION_NONE makes the pager rebuild every page after a data change instead of
			// keeping old views.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so the key and the view are compared
			// by identity.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Inflated with no parent; container.addView below attaches it.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.detail_pic_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.pic);
			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setLayoutParams(fl);
			// FIT_XY stretches each picture to the page's size, ignoring its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 查看大图：传入全部图片地址（空格分隔）和当前位置
					StringBuffer sb = new StringBuffer();
					// Each URL is followed by one space, so the list [a, b] becomes "a b " with a
					// trailing space.
					int size = imageUrls.size();
					for (int i = 0; i < size; i++) {
						sb.append(imageUrls.get(i));
						sb.append(" ");
					}

					Intent in = new Intent(getActivity(),
							ImageViewPager.class);
					in.putExtra("data", sb.toString());
					// position is the page this image belongs to, captured when the page was
					// created.
					in.putExtra("index", position);
					startActivity(in);
				}
			});
			// bUtils fetches the image for this position and sets it on the view.
			bUtils.display(imageView, imageUrls.get(position));
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view instantiateItem returned as this page's key.
			container.removeView((View) object);
		}
	}

	public void showHttpLoading() {
		// One dialog serves every request; later calls just show it again.
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	@Override
	public boolean onBackPressed() {
		// Does the same replace as the back button, returning to the list with the same arguments.
		ServiceInfoListFragment server = new ServiceInfoListFragment();
		server.setArguments(getArguments());
		fmgr.beginTransaction().replace(R.id.usercontent, server).commit();
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		// Stops the timer and drops any queued what=2 messages before the views go, so no page
		// change reaches a pager that is being torn down.
		stopLoop();
		handler.removeMessages(2);
		super.onDestroyView();
	}
}
