/*
 * Hosts four order tabs: the tab labels sit in a list whose index matches a ShopOrderFragment page
 * in the ViewPager. Each page gets its index plus the intent's "type", "channel" and "flag"
 * extras. Tapping a label or swiping selects a page, turns that label red and slides an underline
 * one quarter of the screen wide. The "type" and "tag" extras also pick the title text. The tab
 * list must be filled before the pages are built, because the page count is taken from it. Both
 * back paths open NewOrderActivity and finish this one.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.UserInfoView;

import java.util.ArrayList;
import java.util.List;

public class MyShopOrderActivity extends FragmentActivity {

    private TextView allTv, paymentTv, receiveTv, beihuoTv, lineTv;
    private TextView title;
    private TextView goodsTv;
    private TextView doorTv;
    private TextView payTv;
    private View back;
    private ViewPager orderPager;
    private LinearLayout.LayoutParams params;
    private List<Fragment> fragments;
    private List<TextView> tvs;
    private MyViewPagerAdapter adapter;

    private UserInfoView info;
    private String tag;
    private ImageView refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the app-wide activity tracker before the layout is set and the user info
        // is loaded for initView.
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_my_shop_order);

        info = AppUtils.getUserInfo(this);
        initView();
    }

    @Override
    public void onBackPressed() {
        Intent intents = new Intent(MyShopOrderActivity.this,NewOrderActivity.class);
        startActivity(intents);
        finish();
        super.onBackPressed();
    }

    private void initView() {
        tvs = new ArrayList<>();

        back = findViewById(R.id.backlayout);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intents = new Intent(MyShopOrderActivity.this,NewOrderActivity.class);
                startActivity(intents);
                finish();
            }
        });
        allTv = (TextView) findViewById(R.id.all);
        paymentTv = (TextView) findViewById(R.id.payment);
        receiveTv = (TextView) findViewById(R.id.receive);
        beihuoTv = (TextView) findViewById(R.id.beihuo);
        lineTv = (TextView) findViewById(R.id.line);
        title = (TextView) findViewById(R.id.title);
        refresh = (ImageView) findViewById(R.id.refresh);
        orderPager = (ViewPager) findViewById(R.id.orderViewPager);

        // The underline is one quarter of the screen wide, one slot per tab; on a 1080 px screen
        // it is 270 px.
        params = (LinearLayout.LayoutParams) lineTv.getLayoutParams();
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();//屏幕宽度
        params.width = width / 4;
        lineTv.setLayoutParams(params);
        tag = getIntent().getStringExtra("tag");
        // Only "type" values "1" and "2" change the labels; for any other value the layout's own
        // title and tab texts stay.
        if ("1".equals(getIntent().getStringExtra("type"))) {
            if ("1".equals(tag)) {
                title.setText("我的商品订单");
            } else {
                title.setText("我的买单");
            }
            if (info != null && info.getIs_Login().equals("Y")) {
                if ("Y".equals(info.getIs_company())) {
                    beihuoTv.setText("待发货");
                } else {
                    beihuoTv.setText("待发货");
                }
            }
            receiveTv.setText("待收货");
        } else if ("2".equals(getIntent().getStringExtra("type"))) {
            title.setText("我的卖单");
            if (info != null && info.getIs_Login().equals("Y")) {
                if ("Y".equals(info.getIs_company())) {
                    beihuoTv.setText("待发货");
                } else {
                    beihuoTv.setText("待发货");
                }
            }
            receiveTv.setText("待收货");
        }

        // The order added here is the page order: index 0 is all, 1 payment, 2 beihuo, 3 receive,
        // and each fragment gets the same index in its "index" argument.
        tvs.add(allTv);
        tvs.add(paymentTv);
        tvs.add(beihuoTv);
        tvs.add(receiveTv);
        // Must run after the four labels are added, since it builds one fragment per entry in tvs.
        initFragment();

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the adapter reports every item as POSITION_NONE, this makes the pager
                // rebuild all of its pages.
                adapter.notifyDataSetChanged();
            }
        });
        adapter = new MyViewPagerAdapter(getSupportFragmentManager());
        orderPager.setAdapter(adapter);

        for (int i = 0; i < tvs.size(); i++) {
            TextView tv = tvs.get(i);
            tv.setTextColor(Color.parseColor("#333333"));
            // The tab's list index is kept as its tag so one listener shape can tell the pager
            // which page to show; the Integer tag is unboxed by the cast.
            tv.setTag(i);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderPager.setCurrentItem((int) v.getTag());
                }
            });
        }
        tvs.get(0).setTextColor(Color.parseColor("#cc0000"));

        orderPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lineTv.getLayoutParams();
                // A zero offset is skipped, so the margin keeps its last in-scroll value.
                if (params == null || positionOffset == 0) return;
                // Moves the underline by whole slots plus the scroll fraction; with a 270 px line,
                // position 1 and offset 0.5 give a left margin of 405 px.
                params.leftMargin = (int) ((position + positionOffset) * params.width);
                lineTv.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                // Every label is reset to grey first so only the selected page's label ends up
                // red.
                for (int i = 0; i < tvs.size(); i++) {
                    tvs.get(i).setTextColor(Color.parseColor("#333333"));
                }
                tvs.get(position).setTextColor(Color.parseColor("#cc0000"));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initFragment() {
        fragments = new ArrayList<>();
        for (int i = 0; i < tvs.size(); i++) {
            ShopOrderFragment fragment = new ShopOrderFragment();
            Bundle b = new Bundle();
            // Missing intent extras are stored as null strings; each fragment reads the same
            // extras and differs only by index.
            b.putInt("index", i);
            b.putString("type", getIntent().getStringExtra("type"));
            b.putString("channel", getIntent().getStringExtra("channel"));
            b.putString("flag", getIntent().getStringExtra("flag"));
            fragment.setArguments(b);
            fragments.add(fragment);
        }
    }

    class MyViewPagerAdapter extends FragmentPagerAdapter {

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
            // POSITION_NONE makes notifyDataSetChanged remove and re-add every page;
            // FragmentPagerAdapter then detaches and reattaches the same fragment objects, so
            // their views are recreated.
            return POSITION_NONE;
        }
    }
}
