/*
 * Shows the details of one listing, picked by the "itemid" and "moduleid" arguments. When the view
 * is built it sends two GET requests: one whose reply pullJSON uses to fill the text fields,
 * category rows, contact controls, the HTML body and an image pager, and one that stores the share
 * title and link. Clicks then reveal the contact number, dial it, check a grab through a POST
 * before opening EnOfferPriceFragment, or open the share sheet. The requests share one
 * ProgressDialog, and telMobile is written by pullJSON and viewMobile and read by the dial click.
 * The "from" argument decides whether going back calls the callback or swaps in NoticeFragment.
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
 * The fragment is its own click listener for the header and contact buttons, and its own page
 * listener for the image pager.
 */
@SuppressLint("CutPasteId")
public class EnInfoDetailsShowFragment extends BackHandledFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	
	private Context mContext;
	private FragmentManager fmgr;
	private ImageView share;
	private RelativeLayout back;
	/**
	 * mUserName shows the company name, or the member's true name when there is none, and mMobile
	 * shows the contact number.
	 */
	private TextView mUserName, mMobile;
	/**
	 * queryMoile asks the server for the contact number, enTel dials telMobile, and submitRob is
	 * the grab button.
	 */
	private View submitRob, queryMoile,enTel;
	
	private MyViewPager vPager;
	private List<View> views;
	private LinearLayout ll_point;
	private BitmapUtils bUtils;
	/**
	 * Holds one indicator dot per image. pullJSON replaces this list before initPoint fills it.
	 */
	private ArrayList<ImageView> pointviews = new ArrayList<ImageView>();
	private TextView mTitle, mAddTime, mNums, mCatName, mTrueName, mOverTime, mAddress;
	private WebView contentWebView;
	/**
	 * telMobile is the number the enTel click dials. It starts as an empty string, which that
	 * click reports as "not filled in".
	 */
	private String itemId,moduleid,telMobile = "";
	private OnInfoDetailBackNotify mOnBackNotify; // 返回上一个fragment接口
	/**
	 * The timer is null whenever auto-advance is not running, and startLoop relies on that.
	 */
	private Timer timer;
	private List<String> imageUrls;
	/**
	 * select is the page index the next timer tick posts. The timer thread increments it and
	 * onPageSelected resets it to the current page.
	 */
	private int select = 0;
	/**
	 * sharetitle and shareurl stay null until the share request succeeds with code "00", so
	 * showShare can receive nulls.
	 */
	private String shareurl;
	private String sharetitle;
	/**
	 * The dialog is created lazily by showHttpLoading and reused by every request in this class.
	 */
	private ProgressDialog dialog;
	private RelativeLayout typeLayout;
	private TextView typeText;
	
	/**
	 * A single Toast is reused so a new message replaces the old one. mPendingToastText keeps a
	 * message raised while no activity is attached.
	 */
	private Toast mToast;
	private String mPendingToastText;
	
	private TextView brandName;//品牌名
	private TextView autoName;//汽车
	private TextView thingsName;//物资
	private TextView accessoryName;//零配件
	private TextView equipmentName;//工程机械
	private RelativeLayout brandLayout;
	private RelativeLayout autoLayout;
	private RelativeLayout thingsLayout;
	private RelativeLayout accessoryLayout;
	private RelativeLayout equipmentLayout;
	private RelativeLayout enLayout;
	
	/**
	 * This no-argument constructor leaves mOnBackNotify null.
	 */
	public EnInfoDetailsShowFragment() {	
		
	}
	
	/**
	 * Only this constructor supplies the callback that the "from"="show" back path calls.
	 */
	@SuppressLint("ValidFragment")
	public EnInfoDetailsShowFragment(OnInfoDetailBackNotify onBackNotify) {
		mOnBackNotify = onBackNotify;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext is captured here and later used by the requests, dialogs, toasts and image
		// loader.
		mContext = getActivity();
		fmgr = getFragmentManager();
		bUtils = new BitmapUtils(mContext);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_person_info_details, container, false);
		initViews(view);
		return view;
	}
	
	private void initViews(View view) {
		// The arguments Bundle is read without a null check, so the fragment must be given
		// arguments holding at least itemid and moduleid.
		itemId = this.getArguments().getString("itemid");
		moduleid = this.getArguments().getString("moduleid");
		// Hides the host activity's bottom view while this detail page is shown.
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		getArguments().getString("type");
		
		share = (ImageView) view.findViewById(R.id.share);
		share.setOnClickListener(this);
		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		// When "from" is "show" the back button is hidden. The same key chooses the back behaviour
		// in onClick and onBackPressed.
		String isShow = getArguments().getString("from");
		if ("show".equals(isShow)) {
			back.setVisibility(View.GONE);
		} else {
			back.setVisibility(View.VISIBLE);
		}
		
		mUserName = (TextView) view.findViewById(R.id.company_name);
		mMobile = (TextView) view.findViewById(R.id.company_address);
		submitRob = view.findViewById(R.id.robOrder);
		queryMoile = view.findViewById(R.id.queryUser);
		enTel = view.findViewById(R.id.enTel);
		// The grab button stays hidden unless pullJSON later sees can_grab equal to "Y".
		submitRob.setVisibility(View.GONE);
		
		typeLayout = (RelativeLayout) view.findViewById(R.id.typeLayout);
		typeText = (TextView) view.findViewById(R.id.type);
		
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
		// The contact block stays hidden until the item info reply is parsed.
		enLayout.setVisibility(View.GONE);
		// pullJSON makes each of these category rows visible when its field has non-empty text. It
		// never hides them again.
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
		
		// Both requests start at once and share the dialog, so the callback that runs first
		// dismisses it for both.
		requestData();
		requestShareData();
		
	}

	/**
	 * 请求分享标题和链接
	 */
	private void requestShareData() {
			// When offline this only shows a toast and sends nothing.
			if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
				toast("没有网络连接");
			} else {
					showHttpLoading();
				HttpUtils httpUtils = new HttpUtils();
				// The timeout is 50000 ms. The access token goes in a header, and the module and
				// item ids go as query parameters.
				httpUtils.configTimeout(50000);
				RequestParams params = new RequestParams();
				params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
				params.addQueryStringParameter("module_id", moduleid);
				params.addQueryStringParameter("item_id", itemId);
				httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api/mod/share", params, new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException error, String msg) {
						if(dialog!=null && dialog.isShowing()){
							dialog.dismiss();
						}
						toast("您的网络可能有问题， 无法连接网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if(dialog!=null && dialog.isShowing()){
							dialog.dismiss();
						}
						
						// On success the reply is parsed. A non-"00" code leaves the share fields
						// unchanged.
						pullShareJSON(arg0.result);
					}
					
				});
		
			}
			
		}
	/**
	 * 解析网络返回的分享内容
	 * */
	
	private void pullShareJSON(String result) {
		try {
			JSONObject object =new JSONObject(result);
			
			String code = object.optString("code");
			object.optString("message");
			
			// The code is passed through AppUtils.interceptedStr and then compared with "00".
			if ("00".equals(AppUtils.interceptedStr(code))) {

				// getJSONObject throws if "data" is missing. The catch below then leaves the share
				// fields as they were.
				JSONObject data =object.getJSONObject("data");
				
				sharetitle=data.optString("title");
				shareurl=data.optString("url");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	

		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			String isshow = getArguments().getString("from");
			if ("show".equals(isshow)) {
				// mOnBackNotify is set only by the one-argument constructor.
				mOnBackNotify.onBack();
			} else {
				NoticeFragment noticeFragment = new NoticeFragment();
				// NoticeFragment receives this fragment's own arguments Bundle, so the item ids
				// and "from" travel with it along with is_footer.
				Bundle data = getArguments();
				if (data == null) {
					data = new Bundle();
				}
				data.putString("is_footer",getArguments().getString("is_footer"));
				noticeFragment.setArguments(data);
				// This is a replace with no back stack entry, so back from NoticeFragment does not
				// return here.
				fmgr.beginTransaction().replace(R.id.usercontent,noticeFragment).commit();
			}
			break;
		case R.id.share:
			
			UserInfoView info = AppUtils.getUserInfo(getActivity());
			// Sharing requires stored user info with Is_Login "Y". The title and link may still be
			// null if the share request has not returned.
			if(info!=null&&info.getIs_Login().equals("Y")){
				showShare(sharetitle,shareurl);	
			}else{
				Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.enTel:
			if(!telMobile.equals("")){
				// Pattern "[0-9]*" with matches() accepts only digits over the whole string. For
				// example "12345" passes, while "010-1234" fails on the hyphen.
				Pattern pattern = Pattern.compile("[0-9]*");
				Matcher isNum = pattern.matcher(telMobile);
				if (isNum.matches()) {
					// ACTION_CALL dials directly rather than opening the dialer, which needs the
					// CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ telMobile));
					startActivity(intent);
				} else {
					toast("电话号码不正确");
				}
			}else{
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
	 * Fetches the contact's mobile number. When the code is "00" it shows the number, stores it in
	 * telMobile for dialing, and swaps the query button for the dial button.
	 */
	private void viewMobile() {
		if (Utils.getNetState(mContext)==Constants.NO_NETWORK) {
			toast("没有网络连接");
		} else {			
			AppUtils.getUserInfo(mContext);			
			showHttpLoading();
			// Local copies shadow the fields with the same argument values.
			String itemId = getArguments().getString("itemid");
			String moduleid = getArguments().getString("moduleid");
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id", moduleid);
			params.addQueryStringParameter("item_id", itemId);
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api/mod/view_contact",params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException error, String msg) {
					if(dialog!=null && dialog.isShowing()){
						dialog.dismiss();
					}
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					if(dialog!=null && dialog.isShowing()){
						dialog.dismiss();
					}
					try {
						JSONObject json = new JSONObject(arg0.result);
						// getString throws if code or message is missing, so such replies end in
						// the catch with no UI change.
						String state = json.getString("code");
						String message = json.getString("message");
						if ("00".equals(AppUtils.interceptedStr(state))) {
							String mobile = json.getJSONObject("data").getString("mobile");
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
	}
	
	
	/**
	 * Asks the grab.check endpoint, with a form POST, whether the current user may grab this item.
	 * Success here is state "00000", checked without interceptedStr, unlike the "00" codes of the
	 * other endpoints.
	 */
	private void checkRob() {
		if (Utils.getNetState(mContext)==Constants.NO_NETWORK) {
			toast("没有网络连接");
		} else {
			showHttpLoading();
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("access_token",AppUtils.getAccessToken(mContext));
			//获取userid
			UserInfoView info = AppUtils.getUserInfo(mContext);			
			// With no stored user, an empty user_id is still sent.
			if(info==null){
				requestParams.addBodyParameter("user_id", "");
			}else{
				String userid=info.getUser_id();
				requestParams.addBodyParameter("user_id", userid);
			}
			//模块id
			String moduleid = this.getArguments().getString("moduleid");
			requestParams.addBodyParameter("module_id", moduleid);
			
			requestParams.addBodyParameter("item_id", this.getArguments().getString("itemid"));
			
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.shop.example/app/api.php?method=grab.check", requestParams, new RequestCallBack<String>(){

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					if(dialog!=null && dialog.isShowing()){
						dialog.dismiss();
					}
					toast("您的网络可能有问题， 无法连接网络");
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					if(dialog!=null && dialog.isShowing()){
						dialog.dismiss();
					}
					try {
						
						JSONObject json = new JSONObject(arg0.result);
						String state = json.getString("state");
						String message = json.getString("message");
						
						if ("00000".equals(state)) {	
							
							EnOfferPriceFragment fr = new EnOfferPriceFragment();
							// Because this Bundle is this fragment's own arguments, writing "from"
							// here also changes the value that onClick and onBackPressed read
							// afterward.
							Bundle  data = getArguments();
							if(data ==null){
								data = new Bundle();
							}
						    data.putString("from", "EnInfoDetailsShowFragment");
							fr.setArguments(data);
							// Uses add with addToBackStack, so this fragment stays underneath and
							// back returns to it.
							fmgr.beginTransaction().add(R.id.usercontent,fr).addToBackStack(null).commit();
						} else {
							Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	
	/**
	 * 网络请求
	 */
	private void requestData() {
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("没有网络连接");
		} else {
			showHttpLoading();
			// The info request is sent only when AppUtils.getUserInfo returns non-null user info.
			UserInfoView info = AppUtils.getUserInfo(mContext);
			System.out.println("dddddd:"+itemId);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			if(info !=null){
				params.addQueryStringParameter("module_id", moduleid);
				params.addQueryStringParameter("item_id", itemId);
				httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api/mod/info", params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						if(dialog!=null && dialog.isShowing()){
							dialog.dismiss();
						}
						toast("网络信号不好！");
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if(dialog!=null && dialog.isShowing()){
							dialog.dismiss();
						}
						// Parsing and all view updates run in pullJSON on the callback.
						pullJSON(arg0.result);
					}
				});
			}
			
		}
	}
	/**
	 * 分享
	 */
	
	public void showShare(String title,String url) {
// ShareSDK is initialised on every call. The item title becomes the share text, the link is used
// as both title link and site link, and the image is a fixed logo URL.
ShareSDK.initSDK(mContext);
OnekeyShare oks = new OnekeyShare();
//关闭sso授权
oks.disableSSOWhenAuthorize();

Log.d("test", String.valueOf(url));
// 标题
oks.setTitle(mContext.getString(R.string.share));
// 标题链接
oks.setTitleUrl(url);
// 分享文本
oks.setText(title);
// 分享图片
oks.setImageUrl("http://new.shop.example/image/app/logo/logo@96.png");
// 评论
oks.setComment("我是测试评论文本");
// 网站名称
oks.setSite(mContext.getString(R.string.app_name));
// 网站地址
oks.setSiteUrl(url);

// 启动分享GUI
oks.show(mContext);
}
	/**
	 * Turns the item info reply into view state. When the code is "00", each optional field shows
	 * its row, the contact and grab controls are set from the flags, and the body and images are
	 * loaded. Any other code shows the server message.
	 */
	private void pullJSON(String jsonStr) {
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String code = oJson.getString("code");
			String message = oJson.getString("message");
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				JSONObject obj = oJson.getJSONObject("data");
				
				// has() guards each getString, so a missing key skips its row instead of throwing.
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
				
				// optString returns "" for missing keys, so these values are never null.
				String title = obj.optString("title");// 标题
				String addTime = obj.optString("add_time");// 时间
				String hits = obj.optString("hits");// 点击浏览量
				String catName = obj.optString("cat_id_desc");// 栏目名称
				String trueName = obj.optString("truename");// 会员名称
				String overTime = obj.optString("over_time");// 到期时间
				obj.optString("address"); // 地址
				String content = obj.optString("content");// 描述
				String hideMobile = obj.optString("mobile");//隐藏的手机号
				String showMobile = obj.optString("phone");//显示的手机号
				String area=obj.optString("area_id_desc");//地区
				String company = obj.optString("company"); //公司名称
				
				// "buy" and "sell" map to their labels. Any other non-empty value leaves the type
				// row visible with its existing text.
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
				UserInfoView userInfo = AppUtils.getUserInfo(mContext);
				enLayout.setVisibility(View.VISIBLE);
				// By default the number shown is "mobile", while the number dialed is "phone".
				mMobile.setText(hideMobile);
				telMobile = showMobile;
				// When is_show_contact is "Y", the dial button replaces the query button. A
				// company user whose group_id is not "5" keeps dialing "phone", and any other user
				// dials "mobile".
				if(obj.has("is_show_contact")){
					String showContact = obj.getString("is_show_contact");
					if(showContact.equals("Y")){
						if((userInfo.getIs_company().equals("Y")) && !userInfo.getGroup_id().equals("5")){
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
				// can_grab "Y" shows the grab button and any other value hides it. The contact
				// block is shown in both cases.
				if(obj.has("can_grab")){
					String canGrab = obj.getString("can_grab");
					if(canGrab.equals("Y")){
						submitRob.setVisibility(View.VISIBLE);
						enLayout.setVisibility(View.VISIBLE);
					}else{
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
				
				// overTime comes from optString, so only the empty case matters. An empty value
				// shows the fixed "permanently valid" label.
				if(!"".equals(overTime) && overTime != null){
					mOverTime.setText(overTime);
				}else{
					mOverTime.setText("永久有效");
				}
				mAddress.setText(area);
				
				if(!"".equals(company)){
					mUserName.setText(company);
				}else{
					mUserName.setText(trueName);
				}
				
				// A style block is appended after the body, limiting images to 320px wide with
				// auto height.
				content += "<head><style>img{border:0;margin:0;padding:0;max-width:320px !important; height:auto !important;}</style></head>";
				contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
				// The data is loaded with an empty base URL, as UTF-8 HTML.
				contentWebView.loadDataWithBaseURL("", content, "text/html","utf-8", "");
				contentWebView.setWebViewClient(new WebviewClient());
				if(obj.has("images")){
					JSONArray images = obj.getJSONArray("images");
					// The dot list is replaced before onInit adds new dots.
					pointviews = new ArrayList<ImageView>();
					imageUrls = new ArrayList<String>();
					for (int i = 0; i < images.length(); i++) {
						JSONObject image = images.getJSONObject(i);
						// Backslashes are removed from each URL, so for example "a\/b.jpg" becomes
						// "a/b.jpg".
						String url = image.getString("url").replace("\\", "");
						imageUrls.add(url);
					}
					// The pager is built only when at least one image URL was found.
					if (imageUrls.size() > 0) {
						onInit();
					}
				}
			} else {
				Toast toast = Toast.makeText(mContext, message,Toast.LENGTH_SHORT);
				if (toast != null) {
					toast.show();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters here: the adapter is set first, then one dot per image is created, then dot 0
	 * is highlighted. startLoop is called only from ACTION_UP here, so auto-advance begins after
	 * the first touch.
	 */
	private void onInit() {
		vPager.setOffscreenPageLimit(1);
		vPager.setOnPageChangeListener(this);
		vPager.setAdapter(new MyPagerAdapter(imageUrls));
		initPoint(imageUrls.size());
		draw_Point(0);
		vPager.setCurrentItem(0, false);
		vPager.setOnTouchListener(new View.OnTouchListener() {
            @SuppressWarnings("deprecation")
			@Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        stopLoop();
                        break;
                    case MotionEvent.ACTION_UP:
                        startLoop();
                        break;
                }
                // Returning false lets the pager still handle the swipe.
                return false;
            }

        });
	}
	/**
	 * After 3000 ms, and then every 3000 ms, the timer thread posts message 2 with arg1 set to
	 * select, then increments select. For example, with select 0 it posts 0 and select becomes 1.
	 */
	private void startLoop(){
		if(timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.arg1 = select;
                    handler.sendMessage(msg);
                    select++;
                }
            }, 3000, 3000);
        }
	}
	/**
	 * Cancelling and clearing the timer lets a later startLoop create a fresh one.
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

	@Override
	public void onPageSelected(int arg0) {
		// select is synced to the visible page so the next tick continues from there. The modulo
		// keeps the dot index within the dot count.
		select = vPager.getCurrentItem();
		draw_Point(arg0 % pointviews.size());
	}

	/**
	 * Adds one unfocused dot per image, with 10px margins on each side, to ll_point and to
	 * pointviews.
	 */
	private void initPoint(int size){
		for(int i = 0; i < size; i++){
			ImageView imageView = new ImageView(mContext);
			imageView.setBackgroundResource(R.drawable.indicator);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			ll_point.addView(imageView, layoutParams);
			pointviews.add(imageView);
		}
	}
	
	/**
	 * Resets every dot, then highlights the one at index if it exists. An out-of-range index
	 * leaves all dots plain.
	 */
	private void draw_Point(int index){
		for(int i = 0; i < pointviews.size(); i++){
			pointviews.get(i).setImageResource(R.drawable.indicator);
		}
		if(pointviews.size()>index) {
			pointviews.get(index).setImageResource(R.drawable.indicator_focused);
		}
	}
	
	/**
	 * Runs on the thread that built the fragment, and moves the pager to msg.arg1 for message 2
	 * posted by the timer.
	 */
	private Handler handler = new Handler(){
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
	
	/**
	 * Builds one page per image URL.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private List<String> imageUrls;

		public MyPagerAdapter(List<String> imageUrls) {
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			return (imageUrls != null) ? imageUrls.size() : 0;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever the adapter reports a data
			// change.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.detail_pic_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.pic);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The viewer receives all URLs joined with trailing spaces plus the tapped
					// position. For example, with URLs a and b it receives "a b " and an index of
					// 0 or 1.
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
			// BitmapUtils loads the image into the view asynchronously.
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
	 * Loads clicked links inside this same WebView and returns true, so no other app is asked to
	 * handle them.
	 */
	class WebviewClient extends WebViewClient{ 
		@Override 
		public boolean shouldOverrideUrlLoading(WebView view, String url) { 
			view.loadUrl(url); 
			return true; 
		} 
	}
	
	/**
	 * Creates the spinner dialog once and shows it on every call.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 默认风格
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}
	
	/**
	 * When no activity is attached, only the last message is kept, to be shown by onAttach.
	 */
	public void toast(String str) {
		if (getActivity() != null) {
			if (mToast == null) {
				mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			}
			mToast.setText(str);
			mToast.show();
		} else {
			mPendingToastText = str;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The pending message is shown once as a long toast and then cleared.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG).show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}
	

	@Override
	public void onDestroyView() {
		// Stops the timer and drops queued advance messages, so the handler does not move a pager
		// whose view is gone.
		stopLoop();
		handler.removeMessages(2);
		super.onDestroyView();
	}

	@Override
	public boolean onBackPressed() {
		// Same branching as the back button. Returns true in both branches.
		String isShow = getArguments().getString("from");
		if ("show".equals(isShow)) {
			mOnBackNotify.onBack();
		} else {
			NoticeFragment noticeFragment = new NoticeFragment();
			Bundle data = getArguments();
			if(data==null){
				data = new Bundle();
			}
			data.putString("is_footer",getArguments().getString("is_footer"));
			noticeFragment.setArguments(data);
			fmgr.beginTransaction().replace(R.id.usercontent, noticeFragment).commit();
		}
		return true;
	}
	
	/**
	 * Callback used on the "from"="show" path to return to the previous fragment.
	 */
	interface OnInfoDetailBackNotify {
		void onBack();
	}
	
	
}
