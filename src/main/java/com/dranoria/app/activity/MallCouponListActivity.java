/*
 * Shows a three-tab screen of the user's mall coupons: a row of three labels above a ViewPager
 * that holds one MallCouponListFragment per label, plus an underline view that slides under the
 * current label. onCreate binds the labels and starts an asynchronous GET whose JSON reply
 * rewrites each label with its count, then builds the pager straight away without waiting for that
 * reply. The order of labels in tvs fixes three things at once: the index given to each fragment,
 * the page each label opens, and the label highlighted for each page.
 */
package com.dranoria.app.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的商城优惠券页面
 */
public class MallCouponListActivity extends FragmentActivity {


    private RelativeLayout back; // 返回按钮
    private TextView no_use_tv; //未使用
    private TextView over_time_tv; //已过期
    private TextView already_user_tv; //已使用
    private ViewPager viewPager;

    /**
     * Tab labels in page order; entry i is the label for page i and for the fragment built with
     * index i.
     */
    private List<TextView> tvs;
    private List<Fragment> fragments;
    private MyViewPagerAdapter adapter;
    private TextView lines_tv;

    /**
     * Layout params of the underline view; its width is set to one third of the screen so it spans
     * exactly one tab.
     */
    private LinearLayout.LayoutParams params;

    /**
     * 未使用、已过期、已使用的优惠券数目
     */
    int no_ues_num = 0;
    int overtime_user_num = 0;
    int already_num = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_coupon_list);
        // The labels must be bound before requstData and initViews run, because initViews copies
        // these fields into tvs and the response callback writes to them.
        no_use_tv = (TextView) findViewById(R.id.no_use_tv);
        over_time_tv = (TextView) findViewById(R.id.over_time_tv);
        already_user_tv = (TextView) findViewById(R.id.already_user_tv);
        // The request returns later through its callback, so initViews runs first and the labels
        // keep their layout text until the counts arrive.
        requstData();
        initViews();


    }

    /**
     * 请求三种状态的优惠券数目
     */
    private void requstData() {
        // With no network only a toast is shown and the counts are never requested.
        int state = Utils.getNetState(this);
        if (state == Constants.NO_NETWORK) {
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
            params.addQueryStringParameter("status", "0");
            HttpUtils http = new HttpUtils();
            // Timeout in milliseconds, 50 seconds.
            http.configTimeout(50000);
            http.send(HttpRequest.HttpMethod.GET, "https://api.coupons.example/api/mall_coupon/my", params, new RequestCallBack<String>() {
                // On failure nothing changes; the labels keep the text from the layout.
                @Override
                public void onFailure(HttpException e, String s) {
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    pullJSON(responseInfo.result);
                    Log.e("---result", responseInfo.result);
                }

            });
        }
    }

    /**
     * Reads only data.statics from the reply and writes each count into its label; optInt gives 0
     * for a missing key, so {"avaliable":3} shows (3) on the first label and (0) on the other two.
     * A missing data or statics object throws JSONException, which is caught and leaves the labels
     * unchanged.
     */
    private void pullJSON(String result) {

        try {
            JSONObject object = new JSONObject(result);

            JSONObject jsonObject = object.getJSONObject("data");
            JSONObject statics = jsonObject.getJSONObject("statics");
            no_ues_num = statics.optInt("avaliable");
            overtime_user_num = statics.optInt("outdated");
            already_num = statics.optInt("used");
            Log.e("---wei", no_ues_num + "");
            no_use_tv.setText("未使用" + "(" + no_ues_num + ")");
            over_time_tv.setText("已过期" + "(" + overtime_user_num + ")");
            already_user_tv.setText("已使用" + "(" + already_num + ")");

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    // 初始化本页面的控件
    private void initViews() {

        tvs = new ArrayList<>();
        back = (RelativeLayout) findViewById(R.id.backlayout);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        lines_tv = (TextView) findViewById(R.id.lines_tv);
        // The cast requires the underline's parent to be a LinearLayout.
        params = (LinearLayout.LayoutParams) lines_tv.getLayoutParams();
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();


        // Each tab takes a third of the screen, e.g. a width of 1080 px gives 360 px.
        params.width = width / 3;
        lines_tv.setLayoutParams(params);

        tvs.add(no_use_tv);
        tvs.add(over_time_tv);//已过期
        tvs.add(already_user_tv);
        // Must run after tvs is filled, because the number of fragments comes from tvs.size().
        initFragment();

        adapter = new MyViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Each label's tag holds its index, so one listener body can map any click to its page.
        for (int i = 0; i < tvs.size(); i++) {
            final TextView tv = tvs.get(i);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setTag(i);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem((Integer) v.getTag());

                }
            });
        }
        // Page 0 is shown first, so its label starts highlighted while the others use the default
        // color.
        tvs.get(0).setTextColor(Color.parseColor("#cc0000"));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lines_tv.getLayoutParams();
                if (params != null) {
                    // An offset of 0 means the pager is settled, so the margin is left where the
                    // last scroll put it. For example, position 1 with offset 0.5 and a width of
                    // 360 gives leftMargin (1 + 0.5) * 360 = 540.
                    if (positionOffset != 0) {
                        params.leftMargin = (int) ((position + positionOffset) * params.width);
                        lines_tv.setLayoutParams(params);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

                // Resets every label to the default color, then highlights only the selected one.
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


    /**
     * Serves the prebuilt fragments list; getCount and getItem both index that list, so it must
     * exist before setAdapter is called.
     */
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
    }

    /**
     * Builds one fragment per label and passes it its index (0 to 2) as the "index" argument; the
     * fragment uses that index to choose which coupon status it requests.
     */
    private void initFragment() {

        fragments = new ArrayList<>();
        for (int i = 0; i < tvs.size(); i++) {
            MallCouponListFragment fragment = new MallCouponListFragment();

            Bundle b = new Bundle();
            b.putInt("index", i);
            fragment.setArguments(b);

            fragments.add(fragment);
        }

    }

}
