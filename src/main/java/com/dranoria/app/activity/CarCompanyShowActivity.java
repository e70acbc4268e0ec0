/*
 * Shows a company's detail page. It reads the "userid" extra, fetches that company's record over
 * HTTP and fills the title, certification label, category grid, image carousel, HTML introduction
 * and address from the JSON reply. The carousel pairs a ViewPager adapter with a row of indicator
 * dots. A Timer posts page indices to a Handler, and touches on the pager stop the timer while
 * dragging and restart it on release. The back, phone, map and share buttons share one click
 * switch, and the chat button opens a RongIM private chat with the same user id.
 */
package com.dranoria.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.sharesdk.onekeyshare.OnekeyShare;
import com.dranoria.app.widget.MyViewPager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;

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
 * Acts as its own click and page-change listener, and receives the current back-handling fragment
 * through BackHandledInterface.
 */
public class CarCompanyShowActivity extends BaseActivity implements BackHandledInterface,
        View.OnClickListener, ViewPager.OnPageChangeListener{

    private static final String TAG = "CarCompanyShowActivity";

    private RelativeLayout back; // 返回键
    private TextView title; //标题
    private TextView map_location; // 地图定位
    private Button share; //分享
    private TextView phone_contact; // 拨打电话
    private TextView enName; //企业名
    private TextView valited; // 是否认证
    private ImageView logo; // 图标
    private TextView addr; // 地址
    private TextView phone; // 电话
    private ArrayAdapter<String> arrayAdapter; // 适配器
    /**
     * Category names split from the comma-separated "cat_id_title" value; these back the grid
     * adapter.
     */
    private String[] strarr;
    private WebView enContent; // 企业简介
    private TextView validated; // 是否认证
    private ImageButton chat; // 聊天按钮
    private TextView grouptitle; // 组名
    private ImageView rank;
    private TextView linkman; // 联系人
    private GridView gridView; // 分类
    private TextView promotion;
    private TextView contenttext; // 企业简介text文本
    private TextView service; // 服务保障


    private BackHandledFragment backHandledFragment;



    private BitmapUtils bUtils;
    private FragmentManager fmgr;
    private MyViewPager vPager;
    private String telephone;
    private String address;
    private List<String> imageUrls;
    /**
     * One dot per carousel image, in the same order as the pager pages, so a page index is also a
     * dot index.
     */
    private ArrayList<ImageView> pointviews = new ArrayList<ImageView>();
    private Timer timer;
    /**
     * Page index the timer posts next; onPageSelected overwrites it so auto-play continues from
     * the page the user left.
     */
    private int select = 0;
    private LinearLayout ll_point;
    private String company;
    private Toast mToast;
    private String mPendingToastText;
    private String userid;

    /**
     * The timer thread never touches views; it sends what == 2 messages with the target page in
     * arg1, and this handler applies them through handleMessage.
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



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);

        setContentView(R.layout.car_company_show_detail);

        fmgr = getSupportFragmentManager();

        initView();
    }



    private void initView() {
        ll_point = (LinearLayout) findViewById(R.id.adddot);
        validated = (TextView) findViewById(R.id.validated);
        // Both fields are bound to the same view; pullJson writes the certification text through
        // valited.
        valited =(TextView) findViewById(R.id.validated);
        back = (RelativeLayout)findViewById(R.id.backlayout);
        title = (TextView)findViewById(R.id.title);
        map_location = (TextView) findViewById(R.id.map_location);
        map_location.setOnClickListener(this);
        // The launching intent must carry extras with "userid"; without extras getExtras() returns
        // null and this line throws.
        userid = getIntent().getExtras().getString("userid");

        share = (Button) findViewById(R.id.share);
        phone_contact = (TextView) findViewById(R.id.phone_contact);
        phone_contact.setOnClickListener(this);
        enName = (TextView) findViewById(R.id.enterprise_name);
        enContent = (WebView) findViewById(R.id.enContent);
        addr = (TextView)findViewById(R.id.addr);

        vPager = (MyViewPager) findViewById(R.id.viewpager);
        contenttext = (TextView) findViewById(R.id.content);
        grouptitle = (TextView) findViewById(R.id.grouptitle);
        gridView = (GridView) findViewById(R.id.gridView);

        back.setOnClickListener(this);
        share.setOnClickListener(this);

        // Starts the asynchronous request; the views are filled later, from the response callback.
        getEnDetail();
        chat = (ImageButton) findViewById(R.id.chat);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(RongIM.getInstance() != null) {
                    // Uses the company user id as the chat target and the company name as the
                    // title; company stays null until pullJson has parsed a reply.
                    RongIM.getInstance().startPrivateChat(CarCompanyShowActivity.this,userid,company);
                }

            }
        });
    }

    private void getEnDetail() {

        RequestParams params = new RequestParams();
        // Every request carries the stored access token in this header.
        params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
        params.addQueryStringParameter("userid",userid);
        HttpUtils http = new HttpUtils();
        // 50000 ms, so a stalled request waits 50 seconds before onFailure runs.
        http.configTimeout(50000);
        http.send(HttpRequest.HttpMethod.GET, "http://api.carshow.example/api/company/info",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String s) {
                        // Any transport failure shows the same generic network message; the page
                        // stays unfilled.
                        toast("您的网络可能有问题， 无法连接网络");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        pullJson(responseInfo.result);
                    }
                });

    }

    /**
     * Expects a reply shaped like {code, message, data:{company:{...}, user:{...}, images?}}. Any
     * getString or getJSONObject on a missing key throws JSONException, which ends the method at
     * the catch, leaves the views set so far as they are and only prints the trace.
     */
    private void pullJson(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String state = json.getString("code");
            String message = json.getString("message");
            // Only a code that AppUtils.interceptedStr turns into "00" counts as success; any
            // other code shows the server's message as a toast.
            if ("00".equals(AppUtils.interceptedStr(state))) {
                JSONObject jsonObject = json.getJSONObject("data");
                JSONObject object = jsonObject.getJSONObject("company");
                JSONObject userjson = jsonObject.getJSONObject("user");

                // The value is discarded, but getString still throws if the key is absent, which
                // stops parsing at this point.
                object.getString("logo");
                company = object.getString("company");
                String content = object.getString("content");
                address = object.getString("address");
                telephone = object.getString("mobile");
                object.getString("contact");
                String validate = object.getString("is_validate");
                userjson.getString("group_id");
                // optString returns "" for a missing key, so the category and group title are
                // optional while the fields read with getString are required.
                String catid_name = object.optString("cat_id_title");
                object.optString("cat_ids");
                String group_title = userjson.optString("group_title");

                // Only the exact string "Y" shows the certified label; any other value, including
                // "y", shows uncertified.
                if ("Y".equals(validate)){
                    valited.setText("商家已认证");
                }else {
                    valited.setText("商家未认证");
                }
                grouptitle.setText(group_title);
                title.setText(company);

                // An empty category string hides the grid, and no adapter is built here.
                if("".equals(catid_name) || catid_name == null) {
                    gridView.setVisibility(View.GONE);
                } else {
                    strarr = catid_name.split(",");
                    // The check matters: "a,b" splits into two cells, but "," splits into a
                    // zero-length array and gets no adapter.
                    if(strarr.length >0) {
                        arrayAdapter = new ArrayAdapter<String>(this, R.layout.gridview_list_item,
                                R.id.tv, strarr);
                    }
                }

                gridView.setAdapter(arrayAdapter);

                if(jsonObject.has("images")) {
                    JSONArray image = jsonObject.getJSONArray("images");
                    imageUrls = new ArrayList<String>();
                    for (int i = 0; i < image.length(); i++) {
                        JSONObject imgobj = image.getJSONObject(i);
                        String surl = imgobj.getString("image_src").replace("\\", "");
                        Log.d("test","url  "+surl);
                        imageUrls.add(surl);
                    }
                    // The carousel is set up only when at least one image exists; an empty
                    // "images" array leaves the pager visible with no adapter.
                    if(imageUrls.size() > 0) {
                        // 设置图片数据
                        onInit();
                    }


                } else {
                    vPager.setVisibility(View.GONE);
                }


                enName.setText(company); //企业名称
                // The plain text view is hidden and the WebView takes its place to render the HTML
                // introduction.
                contenttext.setVisibility(View.GONE);
                enContent.setVisibility(View.VISIBLE);
                // content comes from getString, so it is never null here; an empty introduction
                // shows a fixed placeholder instead.
                if (content.equals("")) {
                    //设置 WebView 支持编码
                    enContent.getSettings().setDefaultTextEncodingName("UTF-8");
                    enContent.loadDataWithBaseURL("", "暂无企业介绍", "text/html", "utf-8", "");
                    enContent.setWebViewClient(new WebviewClient());
                } else {
                    // Appends a style block that caps images at 320px wide with proportional
                    // height, so large pictures fit the page.
                    String content1 = content + "<head><style>img{border:0;margin:0;padding:0;max-width:320px !important; height:auto;}</style></head>";
                    //设置 WebView 支持编码
                    enContent.getSettings().setDefaultTextEncodingName("UTF-8");

                    //这里没有baseURL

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
     * Order matters: the dots must exist (initPoint) before draw_Point highlights dot 0, and the
     * adapter must be set before setCurrentItem.
     */
    private void onInit() {
        vPager.setOffscreenPageLimit(1);
        vPager.setOnPageChangeListener(this);
        vPager.setAdapter(new MyPagerAdapter(imageUrls));

        initPoint(imageUrls.size());
        draw_Point(0);

        // false jumps to the first page without a scroll animation.
        vPager.setCurrentItem(0, false);

        // Auto-play does not start when the page loads; the first timer starts on the first
        // ACTION_UP. Dragging (ACTION_MOVE) stops it. Returning false lets the pager still handle
        // the swipe itself.
        vPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        startLoop();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        stopLoop();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    default:
                        break;
                }
                return false;
            }
        });


    }

    /**
     * At most one timer runs, because a new one is created only when the field is null. The first
     * tick comes after 3 s and then one every 3 s. Example: with select 0, the tick posts page 0,
     * then select becomes 1.
     */
    private void startLoop() { // 图片区域滑动事件(轮播)
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    Message message = CarCompanyShowActivity.this.handler.obtainMessage();
                    message.what = 2;
                    message.arg1 = CarCompanyShowActivity.this.select;
                    CarCompanyShowActivity.this.handler.sendMessage(message);
                    CarCompanyShowActivity.this.select++;
                }
            },  3000, 3000);
        }
    }

    private void stopLoop() { //停止轮播
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
            // startLoop builds a fresh one.
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        stopLoop();
        // Drops page messages already queued so none reach the pager after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPageScrollStateChanged(int state) { //页面滚动状态改变

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { //页面正在滑动

    }

    @Override
    public void onPageSelected(int position) { //页面滑动结束

        // Syncs the auto-play index with the page the user landed on. Example: after a swipe to
        // page 2, select is 2, so the next tick posts 2 (no move) and then sets select to 3.
        select = vPager.getCurrentItem();
        // Maps the page position to a dot index; for example, position 5 with 3 dots lights dot 2.
        draw_Point(position % pointviews.size());

    }



    /**
     * Adds one unselected dot per image, with 10 px margins on each side, to the dot row and to
     * pointviews.
     */
    private void initPoint(int size) {
        for (int i = 0; i < size; i++) { // 每张图对应一个指示点

            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.drawable.indicator);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            ll_point.addView(imageView, layoutParams);
            pointviews.add(imageView);

        }
    }

    /**
     * Resets every dot to the plain indicator, then highlights the one at index. An index past the
     * end leaves all dots plain instead of throwing.
     */
    private void draw_Point(int index) { // 控件效果


        for (int i = 0; i < pointviews.size(); i++) { // 每次用到此方法在没有选中时为同一背景
            pointviews.get(i).setImageResource(R.drawable.indicator);
        }
        if (pointviews.size() > index){
            pointviews.get(index).setImageResource(R.drawable.indicator_focused);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backlayout:
                finish();
                break;
            case R.id.phone_contact:
                // A null or empty number shows the "not filled in" toast and no call is started.
                if(telephone != null && !(telephone.equals(""))) {
                    // With matches(), the whole number must be digits, so "0123" passes while
                    // "010-1234" or one with spaces or a leading + is rejected.
                    String regEx="[0-9]*";
                    Pattern pa=Pattern.compile(regEx);
                    Matcher ma=pa.matcher(telephone);
                    if(ma.matches()) {
                        // ACTION_CALL dials at once, without showing the dialer, and needs the
                        // CALL_PHONE permission.
                        Intent phoneIntent = new Intent("android.intent.action.CALL",
                                Uri.parse("tel:"+telephone));
                        startActivity(phoneIntent);
                    } else {

                        Toast.makeText(this, "电话号码不正确",Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(this, "电话号码未填写",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.map_location:

                Intent intent = new Intent(this, CarCompanyLocationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title",company);
                bundle.putString("address",address);
                bundle.putString("userid",userid);
                // Forwards the "distance" and "tag" extras from the launching intent unchanged;
                // company and address are null if the detail reply has not been parsed yet.
                bundle.putString("distance",getIntent().getExtras().getString("distance"));
                bundle.putString("tag",getIntent().getExtras().getString("tag"));
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.share:
                showShare();
                break;
        }
    }


    // 分享
    public void showShare(){
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();

        oks.disableSSOWhenAuthorize();

        // title标题

        oks.setTitle("分享");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://www.carshow.example/mobile/index.php?do=extend&view=app&op=download");
        // text是分享文本
        oks.setText("我发现一款牛逼的APP");
        // url是分享链接
        oks.setUrl("http://www.carshow.example/mobile/index.php?do=extend&view=app&op=download");
        // comment是对这条分享的评论
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://www.carshow.example/mobile/index.php?do=extend&view=app&op=download");
        // 启动分享GUI
        oks.show(this);
    }



    @Override
    public void toast(String str) {
        if (mToast == null) {
            mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(str);
        mToast.show();
    }

    /**
     * Loads every clicked link inside the same WebView; returning true stops the system from
     * handing the URL to another app.
     */
    class WebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) { // fragment改变的判断
        this.backHandledFragment = selectedFragment;
    }

    //ViewPager
    private class MyPagerAdapter extends PagerAdapter {
        private List<String> imageUrls;

        public MyPagerAdapter(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its root view, so identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(CarCompanyShowActivity.this)
                    .inflate(R.layout.detail_pic_item, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.pic);
            bUtils = new BitmapUtils(CarCompanyShowActivity.this);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setLayoutParams(layoutParams);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Joins all URLs into one space-separated string with a trailing space, so
                    // ["a","b"] becomes "a b ", sent with the tapped index.
                    StringBuffer sb = new StringBuffer();
                    int size = imageUrls.size();
                    for(int i =0; i< size; i++) {
                        sb.append(imageUrls.get(i));
                        sb.append(" ");
                    }
                    Intent in = new Intent(CarCompanyShowActivity.this, ImageViewPager.class);
                    in.putExtra("data",sb.toString());
                    in.putExtra("index",position);
                    startActivity(in);
                }
            });

            // BitmapUtils loads the image by URL and puts it into the view.
            bUtils.display(imageView, imageUrls.get(position));

            // The added view is also the returned key, which destroyItem later removes from the
            // container.
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
