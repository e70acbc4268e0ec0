/*
 * Shows three order tabs backed by a ViewPager of WholesaleFragment pages, one page per label in
 * tvs. initView wires the labels, an underline one third of the screen wide and the pager. Each
 * label's tag is its page index, so tapping a label selects that page, while paging recolours the
 * labels and slides the underline. Both the system back key and the on-screen back button leave by
 * starting another activity and then finishing this one.
 */
package com.dranoria.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.UserInfoView;

import java.util.ArrayList;
import java.util.List;

public class WholesaleActivity extends FragmentActivity{
	/**
	 * Layout params of the underline view, whose width is set once in initView to a third of the
	 * display width.
	 */
	private  LinearLayout.LayoutParams params;
	private View back;
	private TextView allTv,paymentTv,receiveTv,lineTv,title;
	private ViewPager orderPager;
	/**
	 * Tab labels in page order; its size decides how many fragments initFragment creates and so
	 * how many pages the pager has.
	 */
	private List<TextView> tvs;
	private List<Fragment> fragments;
	private MyViewPagerAdapter adapter;
	private TextView payTv,goodsTv,doorTv,beihuoTv;

	private UserInfoView info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_wholesale);
		info=AppUtils.getUserInfo(this);
		initView();
	}
	/**
	 * The system back key always goes to NewOrderActivity, whatever the is_footer extra says,
	 * unlike the on-screen back button.
	 */
	@Override
	public void onBackPressed() {
		Intent intent=new Intent(WholesaleActivity.this,NewOrderActivity.class);
		startActivity(intent);
		finish();
	}
	
	//初始化控件
	private void initView() {
		tvs=new ArrayList<TextView>();
		
		//返回按钮
		back=findViewById(R.id.backlayout);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intents;
				// An is_footer extra of "3" returns to NewOrderActivity; any other value, or no
				// extra at all, goes to PersonalCenterMainActivity.
				if ("3".equals(getIntent().getStringExtra("is_footer"))) {
					 intents =new Intent(WholesaleActivity.this, NewOrderActivity.class);
					 startActivity(intents);
				}else {
					 intents = new Intent(WholesaleActivity.this,PersonalCenterMainActivity.class);
					 startActivity(intents);
				}
				finish();
			}
		});
		
		allTv=(TextView) findViewById(R.id.all);
		paymentTv=(TextView) findViewById(R.id.payment);
		receiveTv=(TextView) findViewById(R.id.receive);
		lineTv=(TextView) findViewById(R.id.line);
		title=(TextView) findViewById(R.id.title);
		orderPager=(ViewPager) findViewById(R.id.orderViewPager);
		params=(LinearLayout.LayoutParams) lineTv.getLayoutParams();
		Display dis=getWindowManager().getDefaultDisplay();
		int width=dis.getWidth();
		// One third per tab: on a 1080-pixel-wide display the underline becomes 360 pixels wide.
		params.width=width/3;
		lineTv.setLayoutParams(params);
		// The order of these adds fixes each label's page index: first label 0, second 1, third 2.
		tvs.add(allTv);
		tvs.add(paymentTv);
		tvs.add(receiveTv);

		// initFragment must run after tvs is filled, since it creates one fragment per label, and
		// before the adapter is set, because getCount reads the fragments list.
		initFragment();
		adapter=new MyViewPagerAdapter(getSupportFragmentManager());
		orderPager.setAdapter(adapter);
		for(int i=0;i<tvs.size();i++){
			final TextView tv=tvs.get(i);
			tv.setTextColor(Color.parseColor("#333333"));
			// The tag stores the page index that the click listener reads back to select the
			// matching page.
			tv.setTag(i);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					orderPager.setCurrentItem((Integer)v.getTag());
				}
			});
		}
		// Page 0 is shown first, so its label starts red while the others stay grey.
		tvs.get(0).setTextColor(Color.parseColor("#cc0000"));
		orderPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) lineTv.getLayoutParams();
				if(params!=null){
					// Callbacks with a zero offset are skipped; otherwise the margin follows the
					// drag, e.g. position 1 with offset 0.5 and a 360-pixel line gives a 540-pixel
					// left margin.
					if(positionOffset!=0){
						params.leftMargin=(int) ((positionOffset+position)*params.width);
						lineTv.setLayoutParams(params);
					}
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			@Override
			public void onPageSelected(int position) {
				// Every label returns to grey before the selected one turns red, so exactly one
				// label is highlighted; position indexes tvs because there is one page per label.
				for(int i=0;i<tvs.size();i++)
					tvs.get(i).setTextColor(Color.parseColor("#333333"));
				tvs.get(position).setTextColor(Color.parseColor("#cc0000"));
			}
		});
	}
	

	class MyViewPagerAdapter extends FragmentPagerAdapter{

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever
			// notifyDataSetChanged is called, so it rebuilds them.
			return POSITION_NONE;
		}
	}

	//初始化fragment
	private void initFragment() {
		// One fragment per tab label, each given its position through the "index" argument, which
		// WholesaleFragment maps to an order status.
		fragments=new ArrayList<Fragment>();
		for(int i=0;i<tvs.size();i++){
			WholesaleFragment fragment=new WholesaleFragment();
			Bundle b=new Bundle();
			b.putInt("index", i);
			fragment.setArguments(b);
			fragments.add(fragment);
		}
	}
}
