/*
 * Shows buy orders as three tabs over a ViewPager, with one ShopOrderFragment per tab. Each
 * fragment gets its tab index and the intent's "type" extra. The tab text views in tvs match the
 * fragments by index. Tapping a tab moves the pager to the index stored in its tag, selecting a
 * page recolors the tabs, and scrolling slides an underline one third of the screen wide. The
 * activity registers itself with AppManager on creation.
 */
package com.dranoria.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.UserInfoView;

import java.util.ArrayList;

public class MyBuyOrderActivity extends FragmentActivity {
	private View back;
	private TextView paymentTv, receiveTv, beihuoTv, lineTv;
	private LinearLayout.LayoutParams params;
	private ViewPager orderPager;
	private ArrayList<Fragment> fragments;
	private UserInfoView info;
	private MyViewPagerAdapter adapter;
	private ArrayList<TextView> tvs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_my_shop_order);
		// This may return null, and the label check below guards for that.
		info = AppUtils.getUserInfo(this);
		initView();
	}

	private void initView() {
		tvs = new ArrayList<TextView>();
		back = findViewById(R.id.backlayout);

		paymentTv = (TextView) findViewById(R.id.payment);
		receiveTv = (TextView) findViewById(R.id.receive);
		beihuoTv = (TextView) findViewById(R.id.beihuo);
		lineTv = (TextView) findViewById(R.id.line);
		orderPager = (ViewPager) findViewById(R.id.orderViewPager);

		params = (LinearLayout.LayoutParams) lineTv.getLayoutParams();
		WindowManager wm = this.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// There is one underline slot per tab across three tabs, so on a 1080-pixel-wide screen
		// the underline is 360 wide.
		params.width = width / 3;
		lineTv.setLayoutParams(params);

		receiveTv.setText("待收货");
		if (info != null && info.getIs_Login().equals("Y")) {
			if ("Y".equals(info.getIs_company())) {
				beihuoTv.setText("待发货");
			} else {
				beihuoTv.setText("待发货");
			}
		}

		// The order of adds fixes the tab indexes: 0 is receive, 1 is payment and 2 is beihuo.
		// Fragment i gets the same index.
		tvs.add(receiveTv);
		tvs.add(paymentTv);
		tvs.add(beihuoTv);
		// 初始化Fragment
		initFragment();
		adapter = new MyViewPagerAdapter(getSupportFragmentManager());
		orderPager.setAdapter(adapter);
		for (int i = 0; i < tvs.size(); i++) {
			TextView tv = tvs.get(i);
			tv.setTextColor(Color.parseColor("#333333"));
			// The tag holds the index read back in the click handler to choose the pager item.
			tv.setTag(i);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					orderPager.setCurrentItem(index);
				}
			});
		}
		// The first tab is highlighted at the start, matching the pager's initial page 0.
		tvs.get(0).setTextColor(Color.parseColor("#cc0000"));

		orderPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < tvs.size(); i++) {
					tvs.get(i).setTextColor(Color.parseColor("#333333"));
				}
				tvs.get(position).setTextColor(Color.parseColor("#cc0000"));
			}

			@Override
			public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lineTv
						.getLayoutParams();
				if (params != null && positionOffset != 0) {
					// The margin is set only while mid-scroll, when the offset is non-zero. For
					// example, index 1 with offset 0.5 and width 360 gives 540.
					params.leftMargin = (int) (((float) (index) + positionOffset) * params.width);// 画下滑线
					lineTv.setLayoutParams(params);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void initFragment() {
		fragments = new ArrayList<Fragment>();
		for (int i = 0; i < tvs.size(); i++) {
			ShopOrderFragment fragment = new ShopOrderFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("index", i);
			// The same "type" extra, possibly null, goes to every page.
			bundle.putString("type", getIntent().getStringExtra("type"));
			fragment.setArguments(bundle);
	
			fragments.add(fragment);
		}
	}

	class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			// Pages come from the prebuilt list, so the count is the number of tabs.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}
