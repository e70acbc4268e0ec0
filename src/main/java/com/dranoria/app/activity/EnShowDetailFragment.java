/*
 * Shows one company's detail page: it fetches the record for the "userid" argument over HTTP, then
 * fills the title, verification label, category grid, HTML description, address and an image
 * carousel. Control runs from onCreateView to initView to getEnDetail, and the asynchronous
 * success callback hands the body to pullJson, which calls onInit only when thumbnail URLs exist.
 * The carousel fakes endless paging: the adapter reports Integer.MAX_VALUE pages and maps each
 * position to an image modulo the list size. A Timer advances the shared page counter select
 * through the Handler, while touches stop and restart that timer. The back button and the back key
 * both replace this fragment with the list fragment, passing the same arguments.
 */
package com.dranoria.app.activity;

import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EnShowDetailFragment extends BackHandledFragment implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private LinearLayout ll_point;
	private Context mContext;
	/**
	 * Holds one indicator dot per image, in image order; onPageSelected divides by its size, so it
	 * must be filled before any page is selected.
	 */
	private ArrayList<ImageView> pointviews = new ArrayList<ImageView>();
	private BitmapUtils bUtils;
	private MyViewPager vPager;
	/**
	 * Holds the next page index the timer will post; the timer thread increments it and
	 * onPageSelected overwrites it on the main thread.
	 */
	private int select = 0;
	/**
	 * company, address and telephone stay null until pullJson succeeds, so click handlers may see
	 * null before the data arrives.
	 */
	private String userid, company, address, telephone;
	private TextView title, validated, valited, phone, service, promotion,
			phone_contact, linkman, contenttext, grouptitle, map_location;
	private TextView enName, addr;
	private ImageView logo, rank, back;
	private WebView enContent;
	private List<String> imageUrls;
	private GridView gridView;
	private Button share;

	/**
	 * TimerTask runs on a background thread, so page changes are posted here as what == 2 with the
	 * target page in arg1 and applied on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (msg.what == 2) {
				vPager.setCurrentItem(msg.arg1);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Captured once so that onClick and onBackPressed perform the same fragment replacement.
		fmgr = getFragmentManager();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.car_company_show_detail, container, false);
		initView(view);
		return view;
	}

	/**
	 * Binds every view before getEnDetail sends the request, so the response callback never finds
	 * an unbound field; the arguments must carry "userid".
	 */
	private void initView(View view) {
		ll_point = (LinearLayout) view.findViewById(R.id.adddot);
		validated = (TextView) view.findViewById(R.id.validated);
		valited = (TextView) view.findViewById(R.id.validated);
		back = (ImageView) view.findViewById(R.id.back);
		title = (TextView) view.findViewById(R.id.title);
		map_location = (TextView) view.findViewById(R.id.map_location);
		map_location.setOnClickListener(this);

		userid = getArguments().getString("userid");

		share = (Button) view.findViewById(R.id.share);


		phone_contact = (TextView) view.findViewById(R.id.phone_contact);
		phone_contact.setOnClickListener(this);
		enName = (TextView) view.findViewById(R.id.enterprise_name);
		enContent = (WebView) view.findViewById(R.id.enContent);
		addr = (TextView) view.findViewById(R.id.addr);
		vPager = (MyViewPager) view.findViewById(R.id.viewpager);
		contenttext = (TextView) view.findViewById(R.id.content);
		grouptitle = (TextView) view.findViewById(R.id.grouptitle);
		gridView = (GridView) view.findViewById(R.id.gridView);

		back.setOnClickListener(this);
		share.setOnClickListener(this);

		getEnDetail();

	}

	/**
	 * Sends a GET with the access-token header and userid as a query parameter, using a 50000 ms
	 * timeout; a failure only shows a toast, and the success body goes to pullJson.
	 */
	private void getEnDetail() {
		RequestParams params = new RequestParams();
		params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
		params.addQueryStringParameter("userid", userid);
		HttpUtils http = new HttpUtils();
		http.configTimeout(50000);
		http.send(HttpRequest.HttpMethod.GET, "https://api.carservice.example/api/company/info", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String s) {
						toast("您的网络可能有问题， 无法连接网络");

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result = response.result;

						pullJson(result);
					}

				});
	}

	/**
	 * Expects code, message, data.company and data.user; any getString or getJSONObject on a
	 * missing key throws JSONException, which is only printed, so fields set before that point
	 * stay filled and the rest stay empty.
	 */
	private void pullJson(String result) {

		try {
			JSONObject json = new JSONObject(result);
			String state = json.getString("code");
			String message = json.getString("message");
			if ("00".equals(AppUtils.interceptedStr(state))) {
				JSONObject jsonObject = json.getJSONObject("data");
				JSONObject object = jsonObject.getJSONObject("company");
				JSONObject userjson = jsonObject.getJSONObject("user");

				object.getString("logo");
				company = object.getString("company");
				String content = object.getString("content");
				address = object.getString("address");
				telephone = object.getString("mobile");
				object.getString("contact");
				String validate = object.getString("is_validate");
				userjson.getString("group_id");
				String catid_name = object.optString("catid_name");
				object.optString("cat_ids");
				String group_title = userjson.optString("group_title");
				object.optString("content_editable");

				if ("Y".equals(validate)) {
					valited.setText("商家已认证");
				} else {
					valited.setText("商家未认证");

				}

				grouptitle.setText(group_title);
				title.setText(company);

				// optString returns an empty string when the key is absent, and splitting it gives
				// one empty cell; "A,B" gives the two cells A and B.
				String[] strarr = catid_name.split(",");
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext,
						R.layout.gridview_list_item, R.id.tv, strarr);

				gridView.setAdapter(arrayAdapter);

				// thumb is a comma-separated URL list, for example "a.jpg,b.jpg" gives two pages.
				// A value of only commas splits into zero entries and hides the pager, while an
				// absent or empty value leaves the pager untouched.
				if(object.has("thumb")){
					String image = object.optString("thumb");
					imageUrls = new ArrayList<String>();
					if (image != null && !"".equals(image)) {

						String[] imageArr = image.split(",");
						for (int i = 0; i < imageArr.length; i++) {
							imageUrls.add(imageArr[i]);
						}

						if(imageUrls.size() > 0){
							onInit();
						} else {
							vPager.setVisibility(View.GONE);
						}

					}
				}



				enName.setText(company);
				contenttext.setVisibility(View.GONE);
				enContent.setVisibility(View.VISIBLE);


				// An empty description shows placeholder text; otherwise a style block caps images
				// at 320px wide with proportional height. Both branches use WebviewClient so that
				// links open inside the WebView.
				if(content.equals("")){

					enContent.getSettings().setDefaultTextEncodingName("UTF-8") ;
					enContent.loadDataWithBaseURL("", "暂无企业介绍", "text/html", "utf-8", "");
					enContent.setWebViewClient(new WebviewClient());

				}else{
					String content1=content+"<head><style>img{border:0;margin:0;padding:0;max-width:320px !important; height:auto;}</style></head>";
					enContent.getSettings().setDefaultTextEncodingName("UTF-8") ;
					enContent.loadDataWithBaseURL("", content1, "text/html", "utf-8", "");
					enContent.setWebViewClient(new WebviewClient());
				}


				addr.setText(address);

			} else {
				toast(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}


	}

	/**
	 * Starts at size * 100 so the user can swipe left from the first image, for example 3 images
	 * give page 300, and 300 % 3 = 0. A single image stays at page 0. The auto-advance timer
	 * starts only after a touch ends, and the listener returns false so the pager still handles
	 * the touch itself.
	 */
	private void onInit() {
		vPager.setOffscreenPageLimit(1);
		vPager.setOnPageChangeListener(this);
		MyPagerAdapter ad = new MyPagerAdapter(imageUrls);
		vPager.setAdapter(ad);

		initPoint(imageUrls.size());
		draw_Point(0);

		if (imageUrls.size() > 1) {
			vPager.setCurrentItem(imageUrls.size() * 100, false);
			select = imageUrls.size() * 100;
		} else {
			vPager.setCurrentItem(0, false);
		}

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
				return false;
			}
		});
	}

	/**
	 * Provides effectively endless pages over a finite URL list; position 301 with 3 URLs shows
	 * the image at index 1. POSITION_NONE makes the pager rebuild every page when the data set
	 * changes.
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
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * The inflated page view is both added to the container and returned as the key, which
		 * matches the identity check in isViewFromObject.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.detail_pic_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.pic);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bUtils = new BitmapUtils(mContext);
			bUtils.display(iv, imageUrls.get(position % imageUrls.size()));
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	/**
	 * A null check keeps a single timer running. After 3000 ms, and every 3000 ms after that, it
	 * posts select and then increments it. Because onPageSelected has already set select to the
	 * current page, the first tick stays on the current page and later ticks advance one page at a
	 * time, for example 300, then 301, then 302.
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
					select = select + 1;
				}
			}, 3000, 3000);
		}
	}

	/**
	 * The timer is nulled after it is cancelled so that the next startLoop can create a fresh one,
	 * since a cancelled Timer cannot be rescheduled.
	 */
	private void stopLoop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Already queued what == 2 messages are removed so that setCurrentItem never runs after the
	 * views are gone.
	 */
	@Override
	public void onDestroyView() {
		stopLoop();
		handler.removeMessages(2);
		super.onDestroyView();
	}

	private Timer timer;

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Syncing select lets the timer continue from a page the user swiped to; with 3 dots, page 302
	 * highlights dot 2.
	 */
	@Override
	public void onPageSelected(int arg0) {
		select = vPager.getCurrentItem();
		draw_Point(arg0 % pointviews.size());
	}

	/**
	 * Adds one dot per image, with 10-pixel left and right margins.
	 */
	private void initPoint(int size) {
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
	 * Every dot is reset and then only the one at the given index is focused; an index that is out
	 * of range leaves all dots plain.
	 */
	private void draw_Point(int index) {
		for (int i = 0; i < pointviews.size(); i++) {
			pointviews.get(i).setImageResource(R.drawable.indicator);
		}
		if (pointviews.size() > index)
			pointviews.get(index).setImageResource(R.drawable.indicator_focused);
	}

	/**
	 * Back replaces the usercontent container with the list fragment and reuses this fragment's
	 * arguments. The map click forwards company, address, userid and distance, which may be null
	 * before loading finishes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				FragmentTransaction transaction1 = fmgr.beginTransaction();
				EnShowListFragment enShowListFragment = new EnShowListFragment();
				enShowListFragment.setArguments(getArguments());
				transaction1.replace(R.id.usercontent, enShowListFragment);
				transaction1.commit();
				break;
			case R.id.phone_contact:
				// telephone stays null until the details have loaded
				if (!TextUtils.isEmpty(telephone)) {

					// The pattern must match the whole string, so the number is dialled only when
					// it is all digits; ACTION_CALL places the call directly and needs the
					// CALL_PHONE permission.
					Pattern pattern = Pattern.compile("[0-9]*");
					Matcher matcher = pattern.matcher(telephone);
					if (matcher.matches()) {
						Intent intent = new Intent("android.intent.action.CALL",
								Uri.parse("tel:" + telephone));
						startActivity(intent);
					} else {
						Toast.makeText(mContext, "电话号码不正确", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, "电话号码未填写", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.map_location:
				Intent intent = new Intent(getActivity(), CarCompanyLocationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title", company);
				bundle.putString("address", address);
				bundle.putString("userid", userid);
				bundle.putString("distance",getArguments().getString("distance"));
				intent.putExtras(bundle);
				startActivity(intent);

				break;
			case R.id.share:
				AppUtils.showShare(getActivity());
				break;


		}
	}

	private Toast mToast;

	/**
	 * Reuses one Toast so that a new message replaces the visible text instead of queueing another
	 * toast.
	 */
	public void toast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(text);
		mToast.show();
	}

	/**
	 * 当Fragment被加载到activity时调用
	 */
	@Override
	public void onAttach(Activity activity) {
		// Any pending text is shown once and then cleared so it does not appear again on a later
		// attach.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG).show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}

	private String mPendingToastText;

	/**
	 * Performs the same replacement with the list fragment as the back button.
	 */
	@Override
	public boolean onBackPressed() {
		FragmentTransaction transaction1 = fmgr.beginTransaction();
		EnShowListFragment enShowListFragment = new EnShowListFragment();
		enShowListFragment.setArguments(getArguments());
		transaction1.replace(R.id.usercontent, enShowListFragment);
		transaction1.commit();
	return false;
	}
	private FragmentManager fmgr;
	/**
	 * Loads each clicked URL in the same WebView and returns true so that the system does not hand
	 * the link to another app.
	 */
	class WebviewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
