/*
 * Shows one season's detail screen, keyed by the season_id extra, and lets a logged-in user add
 * entries to a list or buy them directly. onCreate fetches the season detail and the first page of
 * past results in parallel; the detail response fills the header, the square image pager, the
 * progress bar and the current-participation list, and stores prize, cha and content for later
 * use. Three tabs switch between the current-participation list, the paged past-results list and a
 * WebView of the HTML content. Both popups share add_num, prize, cha and popupWindow, so their
 * limits and prices are only meaningful after the detail response has been parsed. A purchase
 * posts an order and hands the order fields and totalPrice to LuckyPayActivity.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.LuckyNowJoinAdapter;
import com.dranoria.app.adapter.LuckyOldPrizeAdapter;
import com.dranoria.app.adapter.PictureAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.LuckyGetPrize;
import com.dranoria.app.entity.LuckyNowJoin;
import com.dranoria.app.entity.NowJoinPeople;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.MyNewViewPager;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 夺宝商品详情
 *
 * */
public class LuckyGoodsDetailsActivity extends Activity implements OnClickListener{

    /**
     * Loads each gallery URL into its ImageView asynchronously while pullJSON builds imageList.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Read once in onCreate and sent with every request: detail, past results, cart and direct
     * purchase.
     */
    private String season_id;
    private RelativeLayout back,iconViewPager;
    private ImageView share;//分享
    private ImageView luck_ten_bai;//十，百倍
    private ImageView buy_luck_ten_bai;//购买弹窗中的十，百倍
    private ImageView add_luck_ten_bai;
    private TextView lucky_goods_name;//商品名字
    private TextView tv_time_numbers;//期号
    private TextView tv_zong;//所需人次
    private TextView tv_cha;//剩余人次
    private ProgressBar processbar;
    private UserInfoView userInfo;
    private LinearLayout dots_layout;
    private MyNewViewPager viewPager;
    private List<ImageView> imageList;
    /**
     * One past the last visible row of the past-results list, written by onScroll and compared
     * with the adapter count when scrolling stops to decide whether to load another page.
     */
    private int lastVisibleItemIdx;
    private LuckyNowJoinAdapter luckyNowJoinAdapter;
    private LuckyOldPrizeAdapter oldPrizeAdapter;
    private ListView duobao_now_list;//本期参与
    private ListView duobao_before_list;//往期揭晓
    private List<LuckyNowJoin> nowJoin;
    /**
     * Temporary holder reassigned for each group in pullJSON; the list entries themselves live in
     * nowJoin.
     */
    private LuckyNowJoin luck;
    private List<NowJoinPeople> peoples;
    private List<LuckyGetPrize> luckyGetPrizes;
    private TextView tv_now,tv_before,tv_details;
    private WebView detailWebview;
    /**
     * HTML body from the detail response; showWebView adds a style block and loads it. Stays null
     * until a detail response with a matching code has been parsed.
     */
    private String content;

    /**
     * Popwindow
     * */
    private int totalPrice;
    private TextView tv_ten;
    private TextView tv_twenty;
    private TextView tv_fifty;
    private TextView tv_hundred;
    private TextView tv_money;
    private TextView tv_dan;
    private ImageView close,sub,add;
    private TextView num;
    private Toast mToast;
    private String mPendingToastText;
    /**
     * Remaining entries, total_person - current_person. Every increment button in both popups
     * refuses a step that would push add_num above this value.
     */
    private int cha;
    private Button bt_add_list,bt_buy;
    private Button popup_bt_buy,popup_bt_add_list;
    private Button buy;
    private int buynum;
    /**
     * Replaced by whichever popup builder ran last, so dismiss calls always act on the popup
     * currently shown.
     */
    private PopupWindow popupWindow;
    /**
     * Entry count chosen in a popup, shared by both popups. Starts at 1 and is set back to 1 by
     * the close button and after each submit.
     */
    int add_num = 1;

    /**
     *倍数
     * */
    private int prize = 1;

    /**
     * Views must be bound before either request starts, because both callbacks write into views
     * and adapters that initViews creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the app's AppManager.
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_lucky_goods_details);
        bitmapUtils = new BitmapUtils(this);

        // The launching intent must carry extras with a season_id string; without extras getExtras
        // returns null and this line throws.
        season_id = getIntent().getExtras().getString("season_id");
        Log.e("test=season_id",season_id);

        // Login state is read once here. Both purchase buttons test this snapshot, so a login made
        // elsewhere is seen only after this activity is recreated.
        userInfo = AppUtils.getUserInfo(this);//初始化用户信息
        initViews();
        // The detail and past-results requests run concurrently, and their callbacks may arrive in
        // either order.
        requestData();//请求网络
        getOldLog(season_id,1);//获取往期揭晓记录
    }

    /**
     * Binds the header, tabs, both lists, the WebView and the two purchase buttons, and installs
     * the paging scroll listener.
     */
    private void initViews() {

        back = (RelativeLayout)findViewById(R.id.backlayout);
        share = (ImageView)findViewById(R.id.share);
        back.setOnClickListener(this);
        share.setOnClickListener(this);

        iconViewPager = (RelativeLayout)findViewById(R.id.iconViewPager);
        luck_ten_bai = (ImageView)findViewById(R.id.luck_ten_bai);

        this.lucky_goods_name = (TextView)findViewById(R.id.lucky_goods_name);
        this.tv_time_numbers = (TextView)findViewById(R.id.tv_time_numbers);
        this.processbar = (ProgressBar)findViewById(R.id.processbar);
        this.tv_zong = (TextView)findViewById(R.id.tv_zong);
        this.tv_cha = (TextView)findViewById(R.id.tv_cha);
        this.tv_now = (TextView)findViewById(R.id.tv_now);
        this.tv_before = (TextView)findViewById(R.id.tv_before);
        this.tv_details = (TextView)findViewById(R.id.tv_details);

        tv_now.setOnClickListener(this);
        tv_before.setOnClickListener(this);
        tv_details.setOnClickListener(this);

        ViewGroup.LayoutParams layoutParams = iconViewPager.getLayoutParams();
        // Sets the gallery container's height to the screen width, so the image area is square on
        // any device.
        layoutParams.height = getWindowManager().getDefaultDisplay().getWidth();
        iconViewPager.setLayoutParams(layoutParams);

        /**
         * 本期参与记录
         * */
        duobao_now_list = (ListView)findViewById(R.id.duobao_now_list);
        // Neither list takes focus. Both lists start empty and are only refilled through their
        // adapters.
        duobao_now_list.setFocusable(false);
        nowJoin = new ArrayList<LuckyNowJoin>();
        // The adapter holds this exact list instance; pullJSON appends into it and calls
        // notifyDataSetChanged, so the field must never be reassigned to a new list.
        luckyNowJoinAdapter = new LuckyNowJoinAdapter(this,nowJoin);
        duobao_now_list.setAdapter(luckyNowJoinAdapter);

        /**
         * 往期揭晓记录
         * */
        duobao_before_list = (ListView)findViewById(R.id.duobao_before_list);
        duobao_before_list.setFocusable(false);
        luckyGetPrizes = new ArrayList<LuckyGetPrize>();

        // Bound to luckyGetPrizes in the same way; pullJSONs appends pages into that list.
        oldPrizeAdapter = new LuckyOldPrizeAdapter(this, luckyGetPrizes);
        duobao_before_list.setAdapter(oldPrizeAdapter);
        /**
         * 加载更多监听器
         * */
        duobao_before_list.setOnScrollListener(new OnScrollListener() {
            //滚动状态改变
            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                // 当不滚动时
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    //判断是否滚到最后一行
                    if (lastVisibleItemIdx == oldPrizeAdapter.getCount()) {
                        // page advances on every idle stop at the bottom, whether or not the
                        // previous page added any rows.
                        page ++;
                        getOldLog(season_id, page);
                    }
                }
            }

            //滚动时
            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {
                // Example: rows 3 to 7 visible gives 3 + 5 = 8, which matches a count of 8 only
                // when the final row is on screen.
                lastVisibleItemIdx = firstVisibleItem + visibleItemCount;//获取目前最后一个可视条目索引
            }
        });

        /**
         * 商品详情web展示
         * */
        detailWebview = (WebView)findViewById(R.id.detailWebview);


        bt_add_list = (Button)findViewById(R.id.bt_add_list);
        bt_buy = (Button)findViewById(R.id.bt_buy);

        bt_add_list.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-null user whose Is_Login is "Y" gets the popup. Anyone else is sent
                // to LoginActivity and this screen is finished, so getting back here needs a new
                // launch with a season_id.
                if (userInfo != null && "Y".equals(userInfo.getIs_Login())) {
                    // Builds a fresh popup view on every click. It must run before showAtLocation
                    // because it assigns popupWindow.
                    initPopwindow();
                    popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                } else {
                    Intent intent = new Intent(LuckyGoodsDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });

        // Same login gate as the add-to-list button, but opens the direct-purchase popup.
        bt_buy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userInfo != null && "Y".equals(userInfo.getIs_Login())) {
                    initBuyPopwindow();
                    popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                }  else {
                    Intent intent = new Intent(LuckyGoodsDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });

    }

    /**
     * Fetches the season detail. With no network it only shows a toast; otherwise it shows a
     * spinner and sends a GET with the access-token header, the season_id query parameter and a 50
     * second timeout.
     */
    private void requestData() {
        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            SuccinctProgress.showSuccinctProgress(this, "正在获取宝贝详情...",
                    1, true, true);
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(LuckyGoodsDetailsActivity.this));
            requestParams.addQueryStringParameter("season_id", season_id);
            Log.e("----请求参数",season_id+"");
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50 * 1000);
            httpUtils.send(HttpRequest.HttpMethod.GET,
                    "https://api.shop.example/api/duobao/season_detail", requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // The spinner is dismissed on both outcomes so it never stays on
                            // screen after the request ends.
                            SuccinctProgress.dismiss();
                            toast("您的网络可能有问题， 无法连接网络");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            SuccinctProgress.dismiss();
                            Log.d("test",responseInfo.result);
                            pullJSON(responseInfo.result);
                            // imageList is still null when the code did not match or parsing
                            // failed before the gallery loop ran; in that case no pager is built.
                            if (imageList != null) {
                                addViewPager();
                            }
                            // Selects the current-participation tab after every successful
                            // response, including responses whose code did not match.
                            showNowLog();
                        }
                    });
        }
    }

    /**
     * Inflates the carousel header, makes its image area square, attaches a MyNewViewPager and
     * adds the header to iconViewPager.
     */
    private void addViewPager() {
        View headerView = LayoutInflater.from(this).inflate(
                R.layout.viewpager_luckround_layout, null);
        LinearLayout images_layout = (LinearLayout) headerView
                .findViewById(R.id.carousel_image_layout);
        dots_layout = (LinearLayout) headerView
                .findViewById(R.id.image_round_layout);
        ViewGroup.LayoutParams layoutParams = images_layout.getLayoutParams();
        layoutParams.height = getWindowManager().getDefaultDisplay().getWidth();
        images_layout.setLayoutParams(layoutParams);

        // The pager must exist before initImageRounds runs, because that method ends by handing
        // the dots to viewPager.
        viewPager = new MyNewViewPager(this);
        initImageRounds();
        viewPager.setImages(imageList);
        viewPager.setAdapter(new PictureAdapter(imageList));
        // Starts at Integer.MAX_VALUE >> 1, which is 1073741823, so the starting position is far
        // from both ends of the int range.
        viewPager.setCurrentItem(Integer.MAX_VALUE >> 1);
        images_layout.addView(viewPager);

        iconViewPager.addView(headerView);
    }

    /**
     * Rebuilds the indicator dots, one per image, with the first one drawn as selected.
     * dots_layout must already be bound by addViewPager.
     */
    private void initImageRounds() {
        List<ImageView> dots = new ArrayList<ImageView>();
        dots_layout.removeAllViews();
        // With zero or one image the dots are hidden with INVISIBLE, which keeps their space in
        // the layout, rather than GONE.
        if (imageList.size() > 1) {
            dots_layout.setVisibility(View.VISIBLE);
        } else {
            dots_layout.setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < imageList.size(); i++) {
            ImageView round = new ImageView(this);
            if (i == 0) {
                round.setImageResource(R.drawable.adv_pressed);// 默认位置在0
            } else {
                round.setImageResource(R.drawable.adv_normal);
            }
            dots.add(round);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margin is in raw pixels, so dot spacing varies with screen density.
            params.leftMargin = 10;
            dots_layout.addView(round, params);
        }
        viewPager.setDots(dots);
    }

    /**
     * Starts at 1 to match the first getOldLog call in onCreate; only the scroll listener
     * increments it.
     */
    int page = 1;
    /**
     * Parses the detail response into the header, gallery, counters, prize badge and
     * current-participation groups. A JSONException from a required field drops out to the outer
     * catch and leaves the remaining views unchanged.
     */
    private void pullJSON(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            String message = jsonObject.optString("message");
            String code = jsonObject.optString("code");
            code = AppUtils.interceptedStr(code);
            // The code is passed through AppUtils.interceptedStr before being compared with "04".
            // Any other result shows the server's message instead.
            if ("04".equals(code)) {
                JSONObject object = jsonObject.getJSONObject("data");
                /**
                 * 头部商品信息
                 * */

                String goods_name = object.optString("goods_title");
                // getJSONArray throws when gallery is absent, which skips the rest of the parse
                // and leaves imageList null.
                JSONArray images = object.getJSONArray("gallery");
                imageList = new ArrayList<>();
                for (int j = 0; j < images.length(); j++) {
                    JSONObject image = images.getJSONObject(j);
                    ImageView imageView = new ImageView(this);
                    // FIT_XY with MATCH_PARENT stretches each image to fill the square page.
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(layoutParams);
                    bitmapUtils.display(imageView, image.optString("url"));
                    imageList.add(imageView);
                }
                Log.e("==imageList.size()",""+imageList.size());
                String season_on =  object.optString("season_sn");
                // optInt yields 0 for a missing or non-numeric field, so a missing total gives an
                // empty bar and a negative or zero cha.
                int total_person =  object.optInt("total_person");
                int current_person =  object.optInt("current_person");
                prize = object.optInt("prize");
                Log.e("==prize",""+prize);
                // For any value other than 1, 10 or 100, the badge keeps whatever the layout
                // defines.
                if (prize==1){
                    luck_ten_bai.setVisibility(View.GONE);
                }else if (prize==10){
                    luck_ten_bai.setImageResource(R.drawable.luck_shi);
                }else if(prize==100){
                    luck_ten_bai.setImageResource(R.drawable.luck_bai);
                }

                content = object.optString("content");

                lucky_goods_name.setText(goods_name);
                tv_time_numbers.setText(season_on);
                tv_zong.setText("总需"+total_person+"人次");
                // Example: total_person 100 and current_person 37 give cha 63, shown as 还差63人次.
                cha = total_person - current_person;
                tv_cha.setText("还差"+cha+"人次");

                // The bar's maximum is the total and its progress is the number already taken, so
                // 37 of 100 fills 37 percent.
                processbar.setMax(Integer.valueOf(total_person));
                processbar.setProgress(Integer.valueOf(current_person));


                /**
                 * 本期参与记录
                 * */
                JSONObject currentJoin = object.getJSONObject("current_join");
                Iterator<String> it = currentJoin.keys();

                    while (it.hasNext()) {

                    String s = String.valueOf(it.next());
                    Log.d("--test jian",s);
                    Log.d("---test getkey",currentJoin.get(s)+"");

                        try {
                        // Each group's value is re-parsed from its string form. A group that is
                        // not an object or has no lists array throws here and is caught per group,
                        // so that group is skipped and the others still load.
                        JSONObject jsonObject1 = new JSONObject(currentJoin.get(s)+"");

                            luck = new LuckyNowJoin();

                            Log.e("--group",jsonObject1.optString("group"));
                            Log.e("--group_title",jsonObject1.optString("group_title"));
                            luck.setGroup(jsonObject1.optString("group"));
                            luck.setGroup_title(jsonObject1.optString("group_title"));
                            JSONArray array = jsonObject1.getJSONArray("lists");

                            Log.d("---array",array+"");

                            // A new list per group, so each LuckyNowJoin keeps its own
                            // participants.
                            peoples = new ArrayList<NowJoinPeople>();

                            for(int i=0;i<array.length();i++){

                                JSONObject jso = array.getJSONObject(i);
                                NowJoinPeople people = new NowJoinPeople();
                                people.setAvatar(jso.optString("avatar"));
                                people.setGet_in_num(jso.optString("get_in_num"));
                                people.setGet_in_time(jso.optString("get_in_time"));
                                people.setIp(jso.optString("ip"));
                                people.setIp_area(jso.optString("ip_area"));
                                people.setUser_name(jso.optString("username"));

                                peoples.add(people);
                            }
                            luck.setmData(peoples);
                            // Groups are appended and never cleared, so nowJoin only holds what
                            // this parse added.
                            nowJoin.add(luck);
                            Log.d("---peples.size",peoples.size()+"");


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }

                // A single refresh after all groups are added.
                luckyNowJoinAdapter.notifyDataSetChanged();

            } else {
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the direct-purchase popup from a freshly inflated layout and rebinds the shared
     * fields (close, sub, add, num, the quick-step views, tv_money, tv_dan) to the new views.
     */
    private void initBuyPopwindow() {
        View v = LayoutInflater.from(this).inflate(R.layout.lucky_buynew_popupwindows, null);
        close = (ImageView)v.findViewById(R.id.close);
        sub = (ImageView)v.findViewById(R.id.sub);
        add = (ImageView)v.findViewById(R.id.add);
        num = (TextView)v.findViewById(R.id.num);
        tv_ten = (TextView)v.findViewById(R.id.tv_ten);
        tv_twenty = (TextView)v.findViewById(R.id.tv_twenty);
        tv_fifty = (TextView)v.findViewById(R.id.tv_fifty);
        tv_hundred = (TextView)v.findViewById(R.id.tv_hundred);
        tv_money = (TextView)v.findViewById(R.id.tv_money);
        tv_dan = (TextView)v.findViewById(R.id.tv_dan);
        popup_bt_buy = (Button)v.findViewById(R.id.popup_bt_buy);
        buy_luck_ten_bai = (ImageView)v.findViewById(R.id.buy_luck_ten_bai);

        num.setText(""+add_num);
        // The displayed price is always add_num * prize. Example: prize 10 and add_num 3 show 30元.
        tv_money.setText(add_num*prize + "元");
        Log.e("test-money",String.valueOf(tv_money));
        if (prize==1){
            tv_dan.setText("1元 / 人次");
        }else if (prize==10){
            tv_dan.setText("10元 / 人次");
        }else if (prize==100){
            tv_dan.setText("100元 / 人次");
        }

        if (prize==1){
            buy_luck_ten_bai.setVisibility(View.GONE);
        }else if (prize==10){
            buy_luck_ten_bai.setImageResource(R.drawable.luck_shi);
        }else if(prize==100){
            buy_luck_ten_bai.setImageResource(R.drawable.luck_bai);
        }

        //>>>>>>>>>>>>>>>减少次数
        sub.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never drops below 1.
                if (add_num > 1) {
                    add_num--;
                    num.setText("" + add_num);
                    tv_money.setText(add_num*prize + "元");
                }
            }
        });
        //>>>>>>>>>>>>>>>>>>>添加次数
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A step is accepted only if the new count stays within cha. Example: cha 63 and
                // add_num 60, so +1 gives 61, while +10 would give 70 and is refused with a toast.
                // When cha is 1 or less, every increase is refused.
                if ((add_num+1) > cha){
                    toast("夺宝人次已达上限！");
                }else {
                    add_num = add_num + 1;
                    num.setText("" + add_num);
                    tv_money.setText(add_num*prize + "元");
                }

            }
        });

        // The quick-step buttons add 10, 20, 50 or 100 to the current count instead of setting it,
        // and they use the same cha limit as the single-step button.
        tv_ten.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((add_num+10) > cha){
                    toast("夺宝人次已达上限！");
                }else {
                    add_num = add_num + 10;
                    num.setText("" + add_num);
                    tv_money.setText(add_num*prize + "元");
                }

            }
        });

        tv_twenty.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((add_num+20) > cha){
                    toast("夺宝人次已达上限！");
                }else {
                    add_num = add_num + 20;
                    num.setText("" + add_num);
                    tv_money.setText(add_num*prize + "元");
                }

            }
        });

        tv_fifty.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((add_num+50) > cha){
                    toast("夺宝人次已达上限！");
                }else {
                    add_num = add_num + 50;
                    num.setText("" + add_num);
                    tv_money.setText(add_num*prize + "元");
                }

            }
        });
        tv_hundred.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((add_num+100) > cha){
                    toast("夺宝人次已达上限！");
                }else {
                    add_num = add_num + 100;
                    num.setText("" + add_num);
                    tv_money.setText(add_num*prize + "元");
                }

            }
        });

        /**
         * >>>>>>>>>>>>>>>>>>>>>>>立即购买
         * */

        popup_bt_buy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Computed before add_num is reset below, so the amount later sent to
                // LuckyPayActivity matches the count that was ordered. Example: 3 entries at prize
                // 10 give 30.
                totalPrice = add_num * prize;
                Log.e("test-totalPrice",String.valueOf(totalPrice));
                // buynow receives add_num by value, so resetting the field right after does not
                // change the request.
                buynow(season_id,add_num);
                popupWindow.dismiss();
                add_num = 1;
            }
        });

        // Full-screen popup. Focusable and outside-touchable are set after construction so it
        // receives key and touch events.
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing discards the chosen count so the next popup starts at 1.
                popupWindow.dismiss();
                add_num = 1;
            }
        });


    }

    /**
     * @param id 商品id
     * @param buynum 次数
     * */
    private void buynow(String id,int buynum){

        if (Utils.getNetState(LuckyGoodsDetailsActivity.this)==Constants.NO_NETWORK){
            Toast.makeText(LuckyGoodsDetailsActivity.this, "没有网络连接", Toast.LENGTH_SHORT).show();
        }else {
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(LuckyGoodsDetailsActivity.this));
            requestParams.addBodyParameter("season_id", id);
            Log.e("test==season_id",id);
            requestParams.addBodyParameter("num", String.valueOf(buynum));
            Log.e("test==num",String.valueOf(buynum));

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50 * 1000);
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    "https://api.shop.example/api/duobao_order/single_submit", requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            toast("您的网络可能有问题， 无法连接网络");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            Log.e("test",response.result);
                            pullsJSON_buy(response.result);
                        }
                    });

        }
    }

    /**
     * Only an exact "0000000" code opens LuckyPayActivity; this code is compared without
     * interceptedStr, unlike the detail and past-results codes. Any other code shows the message.
     */
    private void pullsJSON_buy(String result) {

        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");
            if ("0000000".equals(code)){
                JSONObject data = object.getJSONObject("data");
                // getString throws when id is absent; the catch below then swallows it and no
                // navigation happens.
                String id = data.getString("id");
                String order_no = data.optString("order_no");
                String date = data.optString("create_time");
                Intent intent = new Intent(LuckyGoodsDetailsActivity.this,LuckyPayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id",id);
                Log.e("test==id",id);
                bundle.putString("order_no",order_no);
                Log.e("test==order_no",order_no);
                bundle.putString("date",date);
                Log.e("test==date",date);
                // Carries the amount stored in totalPrice, not the entry count, under the key
                // "num".
                bundle.putString("num",String.valueOf(totalPrice));
                Log.e("test--num",String.valueOf(totalPrice));
                intent.putExtras(bundle);
                startActivity(intent);
            }else {
                Toast.makeText(LuckyGoodsDetailsActivity.this,message, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the add-to-list popup. It works the same way as initBuyPopwindow, with the same
     * steps, the same cha limit and the same pricing, but uses its own layout and badge, and its
     * confirm button sends to the cart.
     */
    private void initPopwindow() {
        View v = LayoutInflater.from(this).inflate(R.layout.lucky_addlist_popupwindows, null);
        close = (ImageView)v.findViewById(R.id.close);
        sub = (ImageView)v.findViewById(R.id.sub);
        add = (ImageView)v.findViewById(R.id.add);
        num = (TextView)v.findViewById(R.id.num);
        tv_ten = (TextView)v.findViewById(R.id.tv_ten);
        tv_twenty = (TextView)v.findViewById(R.id.tv_twenty);
        tv_fifty = (TextView)v.findViewById(R.id.tv_fifty);
        tv_hundred = (TextView)v.findViewById(R.id.tv_hundred);
        tv_money = (TextView)v.findViewById(R.id.tv_money);
        tv_dan = (TextView)v.findViewById(R.id.tv_dan);
        popup_bt_add_list = (Button)v.findViewById(R.id.popup_bt_add_list);
        add_luck_ten_bai = (ImageView)v.findViewById(R.id.add_luck_ten_bai);

        // Opens with the shared add_num, which is 1 after any close or submit.
        num.setText(""+add_num);
        tv_money.setText(add_num*prize + "元");
        if (prize==1){
            tv_dan.setText("1元 / 人次");
        }else if (prize==10){
            tv_dan.setText("10元 / 人次");
        }else if (prize==100){
            tv_dan.setText("100元 / 人次");
        }

        if (prize==1){
            add_luck_ten_bai.setVisibility(View.GONE);
        }else if (prize==10){
            add_luck_ten_bai.setImageResource(R.drawable.luck_shi);
        }else if(prize==100){
            add_luck_ten_bai.setImageResource(R.drawable.luck_bai);
        }

        //>>>>>>>>>>>>>>>减少次数
        sub.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (add_num > 1) {
                    add_num--;
                    num.setText("" + add_num);
                    tv_money.setText(add_num*prize + "元");
                }
            }
        });

        //>>>>>>>>>>>>>>>>>>>添加次数
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((add_num+1) > cha){
                    toast("夺宝人次已达上限！");
                }else {
                    add_num = add_num + 1;
                    num.setText("" + add_num);
                    tv_money.setText(add_num*prize + "元");
                }

            }
        });

        tv_ten.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((add_num+10) > cha){
                    toast("夺宝人次已达上限！");
                }else {
                    add_num = add_num + 10;
                    num.setText("" + add_num);
                    tv_money.setText(add_num*prize + "元");
                }

            }
        });

        tv_twenty.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((add_num+20) > cha){
                    toast("夺宝人次已达上限！");
                }else {
                    add_num = add_num + 20;
                    num.setText("" + add_num);
                    tv_money.setText(add_num*prize + "元");
                }

            }
        });

        tv_fifty.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((add_num+50) > cha){
                    toast("夺宝人次已达上限！");
                }else {
                    add_num = add_num + 50;
                    num.setText("" + add_num);
                    tv_money.setText(add_num*prize + "元");
                }

            }
        });
        tv_hundred.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((add_num+100) > cha){
                    toast("夺宝人次已达上限！");
                }else {
                    add_num = add_num + 100;
                    num.setText("" + add_num);
                    tv_money.setText(add_num*prize + "元");
                }

            }
        });

        popup_bt_add_list.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the chosen count, then dismisses and resets it. The request completes
                // asynchronously.
                addToList(season_id, add_num);
                popupWindow.dismiss();
                add_num = 1;
            }
        });

        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                add_num = 1;
            }
        });
    }

    /**
     * Posts season_id and num to the cart endpoint with the access-token header and a 50 second
     * timeout; the reply is handled by pullsJSON.
     */
    private void addToList(String id, int addnum) {
        if (Utils.getNetState(LuckyGoodsDetailsActivity.this)==Constants.NO_NETWORK){
            Toast.makeText(LuckyGoodsDetailsActivity.this, "没有网络连接", Toast.LENGTH_SHORT).show();
        }else {
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(LuckyGoodsDetailsActivity.this));
            requestParams.addBodyParameter("season_id", id);
            requestParams.addBodyParameter("num", ""+addnum);

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50 * 1000);
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    "https://api.shop.example/api/duobao_order/cart", requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            toast("您的网络可能有问题， 无法连接网络");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            Log.d("test",response.result);
                            pullsJSON(response.result);
                        }
                    });

        }
    }

    /**
     * Both branches show the server's message in the same way, so the returned code changes
     * nothing the user sees.
     */
    private void pullsJSON(String result) {

        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");

            if ("0130200".equals(code)){
                Toast.makeText(LuckyGoodsDetailsActivity.this,message,Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(LuckyGoodsDetailsActivity.this,message,Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared click handler for the back area and the three tabs. The two purchase buttons have
     * their own listeners.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.backlayout:
                // Back opens LuckyIndianaActivity and finishes this screen, matching
                // onBackPressed.
                Intent intent = new Intent(this, LuckyIndianaActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_now://本期参与记录
                showNowLog();
                break;
            case R.id.tv_before://往期揭晓记录
                showBeforeLog();
                break;
            case R.id.tv_details://商品详情展示
                showWebView();
                break;
            default:
                break;
        }

    }

    /**
     * 本期参与记录
     */

    private void showNowLog() {
        duobao_now_list.setVisibility(View.VISIBLE);
        duobao_before_list.setVisibility(View.GONE);
        detailWebview.setVisibility(View.GONE);
        tv_now.setTextColor(Color.parseColor(getString(R.color.white)));
        tv_now.setBackgroundColor(Color.parseColor(getString(R.color.red)));
        tv_before.setTextColor(Color.parseColor(getString(R.color.menu_tab_text)));
        tv_before.setBackgroundColor(Color.parseColor(getString(R.color.white)));
        tv_details.setTextColor(Color.parseColor(getString(R.color.menu_tab_text)));
        tv_details.setBackgroundColor(Color.parseColor(getString(R.color.white)));
    }
    /**
     * 往期揭晓记录
     */

    private void showBeforeLog() {
        duobao_now_list.setVisibility(View.GONE);
        duobao_before_list.setVisibility(View.VISIBLE);
        detailWebview.setVisibility(View.GONE);

        tv_before.setTextColor(Color.parseColor(getString(R.color.white)));
        tv_before.setBackgroundColor(Color.parseColor(getString(R.color.red)));
        tv_now.setTextColor(Color.parseColor(getString(R.color.menu_tab_text)));
        tv_now.setBackgroundColor(Color.parseColor(getString(R.color.white)));
        tv_details.setTextColor(Color.parseColor(getString(R.color.menu_tab_text)));
        tv_details.setBackgroundColor(Color.parseColor(getString(R.color.white)));
    }

    /**
     * Shows only the WebView and loads content as UTF-8 HTML with an empty base URL, after adding
     * a style block that caps images at 320px wide with auto height.
     */
    private void showWebView(){
        duobao_now_list.setVisibility(View.GONE);
        duobao_before_list.setVisibility(View.GONE);
        detailWebview.setVisibility(View.VISIBLE);

        tv_details.setTextColor(Color.parseColor(getString(R.color.white)));
        tv_details.setBackgroundColor(Color.parseColor(getString(R.color.red)));

        tv_now.setTextColor(Color.parseColor(getString(R.color.menu_tab_text)));
        tv_now.setBackgroundColor(Color.parseColor(getString(R.color.white)));
        tv_before.setTextColor(Color.parseColor(getString(R.color.menu_tab_text)));
        tv_before.setBackgroundColor(Color.parseColor(getString(R.color.white)));


        //使用webview显示html代码
        content += "<head><style>img{border:0;margin:0;padding:0;max-width:320px !important; height:auto;}</style></head>";
        detailWebview.getSettings().setDefaultTextEncodingName("UTF-8");
        detailWebview.loadDataWithBaseURL("",content , "text/html", "utf-8", "");

        WebSettings settings = detailWebview.getSettings();
        settings.setSupportZoom(true);
        // Zoom, the link client and the smaller text size are applied after loadDataWithBaseURL,
        // so they govern how the loaded page is shown and navigated.
        detailWebview.setWebViewClient(new WebviewClient());
        settings.setTextSize(WebSettings.TextSize.SMALLER);

    }

    /**
     * Opens every link clicked in the detail page inside the same WebView. Returning true tells
     * the WebView the app has handled the navigation.
     */
    class WebviewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);//当加载参数网页时，不调用系统默认的浏览器，而是调用自己的webview
            return true;
        }
    }

                /**
                 *  往期揭晓交易记录
                 */

    private void getOldLog(String id,int num) {
        if (Utils.getNetState(LuckyGoodsDetailsActivity.this)==Constants.NO_NETWORK){
            Toast.makeText(LuckyGoodsDetailsActivity.this, "没有网络连接", Toast.LENGTH_SHORT).show();
        }else {
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(LuckyGoodsDetailsActivity.this));
            requestParams.addQueryStringParameter("season_id", id);
            requestParams.addQueryStringParameter("page",""+num);
            Log.e("----请求参数",id+"");
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50 * 1000);
            httpUtils.send(HttpRequest.HttpMethod.GET,
                    "https://api.shop.example/api/duobao/season_old", requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            toast("您的网络可能有问题， 无法连接网络");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.d("---往期参与",responseInfo.result);
                            pullJSONs(responseInfo.result);
                        }
                    });
        }

    }

    /**
     * Appends one page of past results when the intercepted code is "06". Other codes are dropped
     * without a message, and a page with an empty lists array adds no rows.
     */
    private void pullJSONs(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString("code");
            code = AppUtils.interceptedStr(code);
            if ("06".equals(code)) {
                JSONObject object = jsonObject.getJSONObject("data");
                JSONArray jsonArray = object.getJSONArray("lists");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    LuckyGetPrize luckyold = new LuckyGetPrize();
                    // Server field names differ from the entity's: thumb becomes the avatar,
                    // login_ip the ip, area_id the ip area, code the prize code and buy_num the
                    // entry count.
                    luckyold.setSeason_sn(obj.optString("season_sn"));
                    luckyold.setPrize_username(obj.optString("username"));
                    luckyold.setPrize_datetime(obj.optString("prize_datetime"));
                    luckyold.setPrize_userid(obj.optString("userid"));
                    luckyold.setAvatar(obj.optString("thumb"));
                    luckyold.setIp(obj.optString("login_ip"));
                    luckyold.setIp_area(obj.optString("area_id"));
                    luckyold.setPrize_code(obj.optString("code"));
                    luckyold.setPrize_in_numl(obj.optString("buy_num"));
                    luckyold.setPrize(obj.optInt("prize"));

                    luckyGetPrizes.add(luckyold);

                }
                // Refreshes once per page after all its rows are added.
                oldPrizeAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses one Toast instance, so a new message replaces the one on screen rather than queuing
     * behind it.
     */
    public void toast(String message) {
        if (this != null) {
            if (mToast == null) {
                // Created on first use with empty text; the message is set on every call.
                mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            mToast.setText(message);
            mToast.show();
        } else {
            mPendingToastText = message;
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; LuckyIndianaActivity is then started explicitly, so Back
        // always leads there rather than to whatever screen launched this one.
        super.onBackPressed();
        Intent intent = new Intent(this, LuckyIndianaActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Tears down the WebView before the activity is destroyed: it is detached from its parent, its
     * child views are removed and it is destroyed, and super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {

        if (detailWebview != null) {
            ViewGroup parent = (ViewGroup) detailWebview.getParent();
            if (parent != null) {
                parent.removeView(detailWebview);
            }

            detailWebview.removeAllViews();

            detailWebview.destroy();
        }
        super.onDestroy();
    }
}
