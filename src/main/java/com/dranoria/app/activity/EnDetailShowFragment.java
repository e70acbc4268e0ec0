/*
 * Shows one company's directory entry. initView reads "userid" from the arguments, wires the views
 * and sends a GET carrying the access-token header; pullJson then fills the name, contact, phone,
 * address, rank badge, logo and an HTML introduction in a WebView. Comma-separated "thumb" URLs
 * feed an image carousel that pages without end, with one dot per image. A Timer posts page
 * numbers to a main-thread Handler every 3 s, and the shared field select holds the next page; a
 * touch move stops the timer and lifting the finger starts it. The back button and the back key
 * both open HomeMainActivity.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名录详情页面
 */
public class EnDetailShowFragment extends BackHandledFragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private TextView enName;
	private Context mContext;
	private WebView enContent;
	private TextView addr;
	private TextView linkman;
	private TextView phone;
	private ImageView rank;
	private ImageView logo;
	private Toast mToast;
	private TextView validated;
	private FragmentManager fmgr;

	private String mPendingToastText;
	private ImageView back;
	private TextView service;
	private TextView promotion;
	/**
	 * Null while the carousel is not looping; startLoop and stopLoop use null as the flag, so at
	 * most one Timer exists at a time.
	 */
	private Timer timer;

	/**
	 * Only the non-empty entries of the comma-separated "thumb" value, in server order.
	 */
	private List<String> imageUrls;
	private BitmapUtils bUtils;
	private LinearLayout ll_point;
	/**
	 * One dot per image, so a dot's index matches the image index in imageUrls.
	 */
	private ArrayList<ImageView> pointviews = new ArrayList<ImageView>();
	private MyViewPager vPager;

	/**
	 * The adapter position the next timer tick will ask for; the timer thread increments it and
	 * onPageSelected overwrites it with the visible page.
	 */
	private int select = 0;

	private String userid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		fmgr = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_en_show_detail,
				container, false);

		initView(view);

		return view;
	}

	private void initView(View view) {

		ll_point = (LinearLayout) view.findViewById(R.id.adddot);

		validated = (TextView) view.findViewById(R.id.validated);

		service = (TextView) view.findViewById(R.id.serviceInfo);
		promotion = (TextView) view.findViewById(R.id.promotionInfo);
		service.setVisibility(View.INVISIBLE);
		promotion.setVisibility(View.INVISIBLE);

		logo = (ImageView) view.findViewById(R.id.logo);
		back = (ImageView) view.findViewById(R.id.back);

		// getArguments() must be non-null here, so this fragment has to be created with a Bundle
		// holding "userid".
		userid = getArguments().getString("userid");

		enName = (TextView) view.findViewById(R.id.enterprise_name);
		enContent = (WebView) view.findViewById(R.id.enContent);
		linkman = (TextView) view.findViewById(R.id.linkman);
		phone = (TextView) view.findViewById(R.id.phone);
		addr = (TextView) view.findViewById(R.id.addr);
		vPager = (MyViewPager) view.findViewById(R.id.viewpager);

		back.setOnClickListener(this);

		rank = (ImageView) view.findViewById(R.id.rank);

		// The request is sent only after every view is looked up, because pullJson writes straight
		// into these fields.
		getEnDetail();
	}

	/**
	 * 获取企业详情
	 */
	private void getEnDetail() {
		RequestParams requestParams = new RequestParams();
		requestParams.addHeader("X-ACCESS-TOKEN",
				AppUtils.getAccessToken(mContext));
		requestParams.addQueryStringParameter("userid", userid);

		HttpUtils httpUtils = new HttpUtils();
		// xUtils takes this value in milliseconds, so the request gives up after 50 seconds.
		httpUtils.configTimeout(50000);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://api.directory-app.example/api/company/info", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						// On failure the views keep their layout defaults; only the toast tells
						// the user.
						toast("您的网络可能有问题， 无法连接网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						pullJson(arg0.result);
					}
				});
	}

	private void pullJson(String result) {
		try {
			JSONObject json = new JSONObject(result);
			// getString throws JSONException when a key is missing; the catch below then stops
			// parsing, leaving any views set so far as they are.
			String state = json.getString("code");
			String message = json.getString("message");

			// Only code "00" (after AppUtils.interceptedStr) fills the page; any other code shows
			// the server's message instead.
			if ("00".equals(AppUtils.interceptedStr(state))) {
				JSONObject object = json.getJSONObject("data");
				JSONObject jsonObject = object.getJSONObject("company");

				String logoimage = jsonObject.getString("logo");
				String company = jsonObject.getString("company");
				String content = jsonObject.getString("content");
				String address = jsonObject.getString("address");
				String area = jsonObject.getString("area_full");

				String telephone = jsonObject.getString("mobile");
				String link = jsonObject.getString("contact");
				String validate = jsonObject.getString("is_validate");

				JSONObject user = object.getJSONObject("user");
				String groupid = user.getString("group_id");
				// group_id 31, 36 and 41 pick the senior, diamond and golden badges, and any other
				// number gets the normal badge.
				switch (Integer.parseInt(groupid)) {
				case 31:
					rank.setBackgroundResource(R.drawable.senior);
					break;
				case 36:
					rank.setBackgroundResource(R.drawable.diamond);
					break;
				case 41:
					rank.setBackgroundResource(R.drawable.golden);
					break;
				default:
					rank.setBackgroundResource(R.drawable.normal);
					break;
				}

				// Only the exact value "N" changes this text; any other value keeps the layout's
				// text.
				if ("N".equals(validate)) {
					validated.setText("商家未认证");
				}

				// "thumb" is optional; without it the pager is left untouched. Splitting on commas
				// and dropping empty pieces turns "a.jpg,,b.jpg" into [a.jpg, b.jpg], and an
				// all-empty value hides the pager.
				if (jsonObject.has("thumb")) {
					String url = jsonObject.optString("thumb");
					String[] urls = url.split(",");
					imageUrls = new ArrayList<String>();
					for (int i = 0; i < urls.length; i++) {
						if (!TextUtils.isEmpty(urls[i])) {
							imageUrls.add(urls[i]);
						}
					}

					if (imageUrls.size() > 0) {
						onInit();
					} else {
						vPager.setVisibility(View.GONE);
					}
				}

				// An empty logo URL hides the image view, so no blank box is left; otherwise
				// BitmapUtils loads the image into it.
				if (TextUtils.isEmpty(logoimage)) {
					logo.setVisibility(View.GONE);
				} else {
					logo.setVisibility(View.VISIBLE);
					BitmapUtils util = new BitmapUtils(mContext);
					util.display(logo, logoimage);
				}

				enName.setText(company);
				linkman.setText(link);

				// An empty introduction shows a fixed placeholder text in place of blank HTML.
				if (content.equals("")) {
					enContent.getSettings().setDefaultTextEncodingName("UTF-8");
					enContent.loadDataWithBaseURL("", "暂无企业介绍",
							"text/html", "utf-8", "");

					// Clicked links load inside this same WebView, because the override loads the
					// URL itself and returns true.
					enContent.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading( WebView view, String url) {
							view.loadUrl(url);
							return true;
						}
					});

				} else {
					// The appended style caps images at 320px wide with proportional height, so
					// large pictures in the server HTML fit the screen.
					String content1 = content
							+ "<head>"
							+ "<style>img{border:0;margin:0;padding:0;max-width:320px !important; height:auto !important;}</style>"
							+ "</head>";
					
					enContent.getSettings().setDefaultTextEncodingName("UTF-8");
					enContent.loadDataWithBaseURL("", content1, "text/html","utf-8", "");

					enContent.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading( WebView view, String url) {
							view.loadUrl(url);
							return true;
						}
					});
				}
				// Joined with no separator, so area_full "X" and address "Y" show as "XY".
				addr.setText(area + address);
				phone.setText(telephone);
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @method
	 * @description: 初始化viewpager
	 */
	private void onInit() {
		// Sets up the carousel: adapter, dots with the first one lit, a start page and a touch
		// listener that pauses and resumes auto-advance.
		vPager.setOffscreenPageLimit(1);
		vPager.setOnPageChangeListener(this);
		MyPagerAdapter ad = new MyPagerAdapter(imageUrls);
		vPager.setAdapter(ad);
		
		initPoint(imageUrls.size());
		draw_Point(0);

		// With several images the pager starts deep in its endless range so the user can also
		// swipe left: 3 images give page 300, and 300 % 3 = 0 is the first image. select is synced
		// so the timer continues from there. A single image stays at page 0.
		if (imageUrls.size() > 1) {
			vPager.setCurrentItem(imageUrls.size() * 100, false);
			select = imageUrls.size() * 100;
		} else {
			vPager.setCurrentItem(0, false);
		}
		
		// The auto-advance timer starts only here, on the first finger lift, and this listener
		// returns false so the pager still handles the swipe.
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
	 * Created on the main thread, so setCurrentItem runs on the UI thread even though the Timer
	 * fires on its own thread; what == 2 is the only message used.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				vPager.setCurrentItem(msg.arg1);
			}
		}
	};
	
	private void startLoop() {
		if (timer == null) {
			timer = new Timer();
			// The first tick comes after 3 s and then every 3 s; each tick posts the current
			// select and then increments it.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = handler.obtainMessage();
					message.what = 2;
					message.arg1 = select;
					handler.sendMessage(message);
					
					select ++;
				}
			}, 3000, 3000);
		}
	}

	private void stopLoop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Cancels the timer and drops queued page messages, so no setCurrentItem reaches the pager
	 * after its view is gone.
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
	public void onPageSelected(int arg0) {
		
		// Keeps select on the page actually shown, so after a manual swipe the timer continues
		// from where the user left off.
		select = vPager.getCurrentItem();
		
		// Maps the endless position onto a dot, e.g. position 301 with 3 images lights dot 1;
		// pointviews is non-empty here because pages exist only after onInit.
		draw_Point(arg0 % pointviews.size());
	}

	/**
	 * @method
	 * @description:初始化小圈圈
	 * @param size
	 */
	private void initPoint(int size) {
		// Each dot starts unselected and gets 10-pixel left and right margins.
		for (int i = 0; i < size; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setBackgroundResource(R.drawable.indicator);// 初始化基本点都是未选中
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10; // 左右间隔
			layoutParams.rightMargin = 10;
			ll_point.addView(imageView, layoutParams); // 往LinearLayout里面添加数据
			pointviews.add(imageView); // 集合也添加这些控件
		}
	}

	/**
	 * @method
	 * @description: 更改小圈圈颜色
	 * @param index
	 */
	private void draw_Point(int index) {
		// Resets every dot and then lights only the one at index; an index past the last dot
		// leaves all dots unlit.
		for (int i = 0; i < pointviews.size(); i++) {
			pointviews.get(i).setImageResource(R.drawable.indicator);// 初始化基本点都是未选中
		}
		if (pointviews.size() > index) {
			pointviews.get(index).setImageResource(R.drawable.indicator_focused);// 设置选中的点
		}
	}

	/**
	 * getCount returns Integer.MAX_VALUE so paging never reaches an end, and each position wraps
	 * onto the image list by modulo.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private List<String> imageUrls;

		public MyPagerAdapter(List<String> imageUrls) {
			super();
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page whenever the data set changes.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Each page is inflated fresh and fills the container with a center-cropped image;
			// position 301 with 3 URLs loads imageUrls[1].
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.detail_pic_item, null);
			ImageView imageview = (ImageView) view.findViewById(R.id.pic);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
			imageview.setLayoutParams(layoutParams);
			imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 动态加载网络图片
			bUtils = new BitmapUtils(mContext);
			bUtils.display(imageview, imageUrls.get(position
					% imageUrls.size()));
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * back opens HomeMainActivity. The serviceInfo and promotionInfo branches highlight their own
	 * tab, reset the other one and add a list fragment into R.id.usercontent on the back stack.
	 * They pass on this fragment's own arguments Bundle, or a new one holding userid.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getArguments();
			Intent gohome = new Intent(getActivity(), HomeMainActivity.class);
			startActivity(gohome);
			break;
		case R.id.serviceInfo:
			service.setBackgroundColor(Color.parseColor("#008EEE"));
			service.setTextColor(Color.WHITE);
			promotion.setBackgroundResource(R.drawable.textview_border);
			promotion.setTextColor(Color.BLACK);

			FragmentTransaction transaction = fmgr.beginTransaction();
			Bundle b = null;
			EnServiceListFragment servicefragment = new EnServiceListFragment();
			if (getArguments() != null) {
				b = getArguments();
			} else {
				b = new Bundle();
				b.putString("userid", userid);
			}
			servicefragment.setArguments(b);
			transaction.add(R.id.usercontent, servicefragment).addToBackStack(
					null).commit();
			break;

		case R.id.promotionInfo:
			promotion.setBackgroundColor(Color.parseColor("#008EEE"));
			promotion.setTextColor(Color.WHITE);
			service.setBackgroundResource(R.drawable.textview_border);
			service.setTextColor(Color.BLACK);

			FragmentTransaction transactions = fmgr.beginTransaction();
			Bundle bundle = null;
			EnPromotionListFragment promotionfragment = new EnPromotionListFragment();
			if (getArguments() != null) {
				bundle = getArguments();
			} else {
				bundle = new Bundle();
				bundle.putString("userid", userid);
			}
			promotionfragment.setArguments(bundle);
			transactions.add(R.id.usercontent, promotionfragment)
					.addToBackStack(null).commit();
			break;

		default:
			break;
		}
	}

	/**
	 * A single Toast is reused, so a new message replaces the text on screen instead of queuing
	 * behind it.
	 */
	public void toast(String str) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(str);
		mToast.show();
	}

	@Override
	public void onAttach(Activity activity) {
		// A pending message is shown once, when the fragment attaches, and then cleared.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG)
					.show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}

	@Override
	public boolean onBackPressed() {
		// Each back press opens HomeMainActivity as a new start.
		Intent gohome = new Intent(getActivity(), HomeMainActivity.class);
		startActivity(gohome);
		return false;
	}
}
