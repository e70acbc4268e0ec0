/*
 * Shows one company's detail screen. When the view is created it posts the access token and the
 * "userid" argument to a company-info endpoint, then fills the name, contact, address, rank badge,
 * logo, HTML introduction and an image carousel from the JSON reply. The carousel adapter reports
 * Integer.MAX_VALUE pages and picks each image by modulo, so swiping never reaches an end. A Timer
 * posts page numbers to a Handler every three seconds, and the select counter is shared between
 * the timer, the handler and onPageSelected; the loop first starts when a finger lifts off the
 * pager. The service and promotion tabs stack list fragments for the same user id, while the back
 * icon and the back key replace the container with the home fragment.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.content.Context;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeEnShowDetailFragment extends BackHandledFragment implements
		View.OnClickListener,ViewPager.OnPageChangeListener
{
	private ImageView back,rank,logo;
	private FragmentManager fmgr;
	private TextView phone, linkman,addr,service,promotion;
	private BitmapUtils bUtils;
	private TextView enName, validated;
	private List<String> imageUrls;
	private MyViewPager vPager;
	private Context mContext;
	private WebView enContent;
	private LinearLayout ll_point;
	/**
	 * Holds one indicator dot per image, in the same order as imageUrls.
	 */
	private ArrayList<ImageView> pointviews = new ArrayList<ImageView>();
	/**
	 * A single reused Toast, so a new message replaces the text of the one on screen instead of
	 * queueing behind it.
	 */
	private Toast						mToast;
	/**
	 * Shown and then cleared in onAttach whenever it is not empty.
	 */
	private String						mPendingToastText;

	/**
	 * Null whenever the carousel loop is stopped; startLoop and stopLoop use that as the running
	 * flag.
	 */
	private Timer timer;
	private String userid;
	/**
	 * The page index the next timer tick will post. It starts at size*100 when there are several
	 * images and is copied back from the pager after every page change.
	 */
	private int select = 0;
	/**
	 * Carries what==2 messages from the Timer thread and moves the pager to arg1 on this handler's
	 * thread, because the timer thread only posts messages and never touches the view.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what==2)
			{
				vPager.setCurrentItem(msg.arg1);
			}

		}

	};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext=getActivity();
		fmgr = getFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_en_show_detail,
				container, false);
		initView(view);
		return view;
	}

	private void initView(View view)
	{
		ll_point=(LinearLayout) view.findViewById(R.id.adddot);
		validated = (TextView) view.findViewById(R.id.validated);
		service=(TextView) view.findViewById(R.id.serviceInfo);
		promotion=(TextView) view.findViewById(R.id.promotionInfo);
		back = (ImageView) view.findViewById(R.id.back);
		logo=(ImageView) view.findViewById(R.id.logo);
		// The fragment must be created with arguments holding "userid"; without any arguments
		// getArguments() returns null and this line throws.
		userid=getArguments().getString("userid");
		enName = (TextView) view.findViewById(R.id.enterprise_name);
		enContent = (WebView) view.findViewById(R.id.enContent);
		linkman = (TextView) view.findViewById(R.id.linkman);
		phone = (TextView) view.findViewById(R.id.phone);
		addr = (TextView) view.findViewById(R.id.addr);
		vPager = (MyViewPager) view.findViewById(R.id.viewpager);
		rank = (ImageView) view.findViewById(R.id.rank);
		back.setOnClickListener(this);
		service.setOnClickListener(this);
		promotion.setOnClickListener(this);
		// The request runs asynchronously, so the views keep their inflated content until the
		// callback fills them.
		getEnDetail();
	}

	private void getEnDetail()
	{

		RequestParams params = new RequestParams();
		params.addBodyParameter("access_token",
				AppUtils.getAccessToken(mContext));
		params.addBodyParameter("user_id", userid);
		HttpUtils http = new HttpUtils();
		// Timeout in milliseconds, here 50 seconds.
		http.configTimeout(50000);
		http.send(HttpRequest.HttpMethod.POST,
				"http://www.trade-portal.example/app/api.php?method=company.info", params,
				new RequestCallBack<String>()
				{
					@Override
					public void onFailure(HttpException arg0,
							String arg1)
					{
						toast("您的网络可能有问题， 无法连接网络");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0)
					{
						pullJson(arg0.result);
					}

				});
	}

	private void pullJson(String result)
	{
		try
		{
			// The reply is expected to hold state, message and data. Any missing key throws
			// JSONException, which the catch below only prints, leaving the views as inflated.
			JSONObject json = new JSONObject(result);
			String state = json.getString("state");
			String message = json.getString("message");
			// "00000" is the only state treated as success; any other state shows the server's
			// message instead.
			if ("00000".equals(state))
			{
				JSONObject object = json.getJSONObject("data");
				String logoimage=object.getString("logo");
				String company = object.getString("company");
				String introduce = object.getString("introduce");
				String address = object.getString("address");
				String area = object.getString("area");
				String telephone = object.getString("mobile");
				String link = object.getString("linkman");
				String validate = object.getString("validated");
				String groupid=object.getString("groupid");
			// groupid selects the badge: 41 gives golden, 31 senior and 36 diamond, and every
			// other number gives normal.
			switch (Integer.parseInt(groupid))
			{
				case 41:
					rank.setBackgroundResource(R.drawable.golden);
					break;
				case 31:
					rank.setBackgroundResource(R.drawable.senior);
					break;
				case 36:
					rank.setBackgroundResource(R.drawable.diamond);
					break;
					default:
						rank.setBackgroundResource(R.drawable.normal);
						break;
				}
				// 0 means unverified; any other integer counts as verified.
				if(Integer.valueOf(validate)==0)
					validated.setText("商家未认证");
				else
					validated.setText("商家已认证");
				// image_list is optional. If it is absent the pager stays as inflated, while an
				// empty list hides it.
				if (object.has("image_list"))
				{
					JSONArray image = object.getJSONArray("image_list");
					imageUrls = new ArrayList<String>();
					for (int i = 0; i < image.length(); i++)
					{
						// Removes every backslash still present after JSON unescaping from each
						// image URL.
						String surl = image.getJSONObject(i).getString("image")
								.replace("\\", "");
						imageUrls.add(surl);
					}
					if(imageUrls.size()>0)
					{
						onInit();
					}
					else
					{
						vPager.setVisibility(View.GONE);
					}
				}
				// An empty logo URL hides the logo view. Otherwise BitmapUtils loads the image
				// into it asynchronously.
				if (TextUtils.isEmpty(logoimage))
				{
					logo.setVisibility(View.GONE);
				} else
				{
					logo.setVisibility(View.VISIBLE);
					BitmapUtils util = new BitmapUtils(mContext);
					util.display(logo, logoimage);
				}
				enName.setText(company);
				linkman.setText(link);
				// The introduction is HTML. An empty one is replaced by a placeholder text so the
				// WebView is never blank.
				if (introduce.equals(""))
				{
					enContent.getSettings().setDefaultTextEncodingName("UTF-8");
					enContent.loadDataWithBaseURL("", "企业暂无介绍", "text/html", "utf-8", "");
				} else
				{
					enContent.getSettings().setDefaultTextEncodingName("UTF-8");
					enContent.loadDataWithBaseURL("", introduce, "text/html", "utf-8", "");

				}
				// Area and address are joined with no separator.
				addr.setText(area + address);
				phone.setText(telephone);
			} else
			{
				toast(message);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void onInit()
	{
		// Only called when imageUrls has at least one entry. A limit of 1 keeps one page built on
		// each side of the current page.
		vPager.setOffscreenPageLimit(1);
		vPager.setOnPageChangeListener(this);
		MyPagerAdapter ad = new MyPagerAdapter(imageUrls);
		vPager.setAdapter(ad);
		initPoint(imageUrls.size());
		draw_Point(0);
		// With several images, paging starts far from 0 so the user can swipe backwards as well.
		// For example, with 3 images it starts at 300, and 300 % 3 = 0 is the first image, which
		// matches draw_Point(0). A single image stays at 0.
		if (imageUrls.size() > 1)
		{
			vPager.setCurrentItem(imageUrls.size() * 100, false);
			select = imageUrls.size() * 100;
		} else
		{
			vPager.setCurrentItem(0, false);
		}
		// Returning false lets the pager still handle the touch. A move pauses auto-paging and a
		// finger lift resumes it.
		vPager.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_MOVE:
						stopLoop();
						break;
					case MotionEvent.ACTION_UP:
						startLoop();
						break;
					default:
						break;
				}
				return false;
			}
		});

	}

	private void startLoop()
	{
		// Prevents a second Timer from running when ACTION_UP arrives while the loop is already
		// running.
		if (timer == null)
		{
			timer = new Timer();
			// The first tick comes after 3 s and then one every 3 s. Each tick posts the current
			// select and then increments it.
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					Message message = handler.obtainMessage();
					message.what = 2;
					message.arg1 = select;
					handler.sendMessage(message);
					select++;
				}
			}, 3000, 3000);
		}
	}

	private void stopLoop()
	{
		if (timer != null)
		{
			// A cancelled Timer cannot be rescheduled, so clearing the field lets startLoop create
			// a new one.
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onDestroyView()
	{
		// Cancels the timer and drops queued page messages before the views go away, so the
		// handler never moves a pager that has been destroyed.
		stopLoop();
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		// Lets the timer continue from the page the user swiped to, not from its own count.
		select = vPager.getCurrentItem();
		// Maps the virtual position to a dot. For example, with 3 dots, position 301 lights dot 1.
		draw_Point(position % pointviews.size());
	}


	private class MyPagerAdapter extends PagerAdapter
	{
		private List<String> imageUrls;
		public MyPagerAdapter(List<String> imageUrls)
		{
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount()
		{
			// The virtual page count that makes endless swiping possible. Real images repeat
			// through the modulo in instantiateItem.
			return Integer.MAX_VALUE;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Makes the pager rebuild every page when the data set is reported as changed.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.detail_pic_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.pic);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Overwrites the field for each page built, so it only ever refers to the most recent
			// loader.
			bUtils = new BitmapUtils(mContext);
			// For example, with 3 URLs page 302 shows the URL at index 2.
			bUtils.display(imageView,imageUrls.get(position
					% imageUrls.size()));
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Called for pages that leave the offscreen limit, so only a few page views exist at
			// any time.
			container.removeView((View) object);
		}
	}
	private void initPoint(int size)
	{
		// Adds one dot per image with 10 px margins on each side. The dots are added to any that
		// ll_point already holds.
		for (int i = 0; i < size; i++)
		{
			ImageView imageView = new ImageView(mContext);
			imageView.setBackgroundResource(R.drawable.indicator);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			ll_point.addView(imageView, layoutParams);
			pointviews.add(imageView);
		}
	}
	private void draw_Point(int index)
	{// 高亮当前页对应的指示点
		// Resets every dot, then highlights the index if it is in range, so an out-of-range index
		// leaves all dots unfocused.
		for (int i = 0; i < pointviews.size(); i++)
		{
			pointviews.get(i).setImageResource(R.drawable.indicator);
		}
		if(pointviews.size()>index)
			pointviews.get(index).setImageResource(R.drawable.indicator_focused);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back:
				// Replaces the container content without a back-stack entry, so this screen cannot
				// be returned to with back.
				HomeFragment homeFragment = new HomeFragment();
				fmgr.beginTransaction().replace(R.id.usercontent, homeFragment)
						.commit();
				break;
			case R.id.serviceInfo:
				// Highlights the tapped tab in blue and resets the other tab to its bordered
				// style.
				service.setBackgroundColor(Color.parseColor("#008EEE"));
				service.setTextColor(Color.WHITE);
				promotion.setBackgroundResource(R.drawable.textview_border);
				promotion.setTextColor(Color.BLACK);
				FragmentTransaction transaction=fmgr.beginTransaction();
				EnServiceListFragment servicefragment=new EnServiceListFragment();
				Bundle b=new Bundle();
				b.putString("userid",userid);
				servicefragment.setArguments(b);
		// add rather than replace keeps this fragment underneath, and the back-stack entry lets
		// back pop the list off again.
		transaction.add(R.id.usercontent,servicefragment)
			.addToBackStack(null)
				.commit();
				break;
			case R.id.promotionInfo:
				promotion.setBackgroundColor(Color.parseColor("#008EEE"));
				promotion.setTextColor(Color.WHITE);
				service.setBackgroundResource(R.drawable.textview_border);
				service.setTextColor(Color.BLACK);
				FragmentTransaction transactions=fmgr.beginTransaction();
				EnPromotionListFragment promotionfragment=new EnPromotionListFragment();
				Bundle bundle=new Bundle();
				bundle.putString("userid",userid);
				promotionfragment.setArguments(bundle);
				transactions.add(R.id.usercontent,promotionfragment)
						.addToBackStack(null)
						.commit();
				break;
			default:
				break;
		}
	}

	public void toast(String str)
	{
		if (mToast == null)
		{
			// Created once with empty text, then given new text on every call.
			mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(str);
		mToast.show();
	}

	@Override
	public void onAttach(Activity activity)
	{
		// Shows the pending text as a long toast before attaching, then clears it so it is shown
		// only once.
		if (!TextUtils.isEmpty(mPendingToastText))
		{
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG).show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}

	@Override
	public boolean onBackPressed()
	{
		// The back key does the same as the back icon.
		HomeFragment homeFragment = new HomeFragment();
		fmgr.beginTransaction()
				.replace(R.id.usercontent, homeFragment)
				.commit();
		return false;
	}

}
