/*
 * Shows the details of one drawn round. onCreate reads season_id from the launching Intent,
 * initViews binds the views and hooks an empty join list to its adapter, and requestData fetches
 * the round detail over HTTP. On success, pullJSON fills the text fields, builds one ImageView per
 * gallery image into imageList and appends one LuckyNowJoin per current_join entry to the list the
 * adapter already holds. addViewPager then builds the image carousel and its dots from imageList.
 * Clicks open the rules page, the calculation details or past records, passing season_id and
 * fields that pullJSON stored, so those hold defaults until a response has been parsed.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.LuckyNowJoinAdapter;
import com.dranoria.app.adapter.PictureAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.LuckyNowJoin;
import com.dranoria.app.entity.NowJoinPeople;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.MyNewViewPager;
import com.dranoria.app.widget.RoundedImageView1;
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
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckyDescriptionActivity extends Activity implements View.OnClickListener {

    private ImageView back, share,luck_ten_bai;
    private TextView goodName, tv_renci, tv_lucky_number,
            tv_calculation, tv_date, tv_time, tv_name, tv_id, tv_number;
    /**
     * Holds the content string from the response; it is passed to LuckyLearnActivity under the key
     * "pic_url" and stays null until a response has been parsed.
     */
    private String cont;
    /**
     * Stays null until a successful parse reaches the gallery array; addViewPager and
     * initImageRounds read it.
     */
    private List<ImageView> imageList;
    private List<NowJoinPeople> peoples;
    /**
     * The same list instance the adapter was built with, so pullJSON only has to append and
     * notify; it appends and never clears it.
     */
    private List<LuckyNowJoin> nowJoin;
    private LuckyNowJoin luck;
    ListView lv_note;
    private Timer timer;
    private BitmapUtils bitmapUtils;
    private RoundedImageView1 icon;
    private LinearLayout dots_layout;
    private MyNewViewPager viewPager;
    private Toast mToast;
    private String mPendingToastText;
    private RelativeLayout before_relay, selectLayout, iconViewPager;
    private int season_id;
    /**
     * Taken from prize_content in the response and forwarded as "lucky_number" when the
     * calculation page opens; it is null before parsing.
     */
    private String prize_code;
    private LuckyNowJoinAdapter allJoinAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_lucky_description);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt yields 0 when the key is absent, so a launch without season_id requests
        // round 0.
        season_id = bundle.getInt("season_id");
        bitmapUtils = new BitmapUtils(this);
        // initViews must run before requestData, because the response callbacks write into these
        // views and into the adapter created there.
        initViews();
        requestData(season_id);
    }

    private void initViews() {
        back = (ImageView) findViewById(R.id.back);
        share = (ImageView) findViewById(R.id.share);
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        lv_note = (ListView) findViewById(R.id.lv_note);
        lv_note.setFocusable(false);
        iconViewPager = (RelativeLayout) findViewById(R.id.iconViewPager);
        luck_ten_bai = (ImageView) findViewById(R.id.luck_ten_bai);
        goodName = (TextView) findViewById(R.id.goodName);
        icon = (RoundedImageView1) findViewById(R.id.icon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_renci = (TextView) findViewById(R.id.tv_renci);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_lucky_number = (TextView) findViewById(R.id.tv_lucky_number);
        tv_calculation = (TextView) findViewById(R.id.tv_calculation);
        tv_calculation.setOnClickListener(this);
        selectLayout = (RelativeLayout) findViewById(R.id.selectLayout);
        selectLayout.setOnClickListener(this);
        before_relay = (RelativeLayout) findViewById(R.id.before_relay);
        before_relay.setOnClickListener(this);
        lv_note = (ListView) findViewById(R.id.lv_note);
        // The adapter is given nowJoin itself, so later appends show up after notifyDataSetChanged
        // without creating a new adapter.
        nowJoin = new ArrayList<>();
        allJoinAdapter = new LuckyNowJoinAdapter(this, nowJoin);
        lv_note.setAdapter(allJoinAdapter);
        // Sets the image area's height to the display width to make it square; on a 720 px wide
        // screen it becomes 720 px tall.
        ViewGroup.LayoutParams params = iconViewPager.getLayoutParams();
        params.height = getWindowManager().getDefaultDisplay().getWidth();
        iconViewPager.setLayoutParams(params);
    }


    /**
     * Sends one GET for the round detail, with the access token as a header and the id as a query
     * parameter; the callbacks then dismiss the progress dialog and hand the body to pullJSON.
     */
    private void requestData(int id) {
        int netState = Utils.getNetState(this);
        // Without a network, only a message is shown: no request is sent, no progress dialog
        // appears and the views keep their layout defaults.
        if (netState == Constants.NO_NETWORK) {
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            SuccinctProgress.showSuccinctProgress(this, "正在获取夺宝详情...", 2, true, true);
            RequestParams params=new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
            params.addQueryStringParameter("season_id",""+id);
            HttpUtils http=new HttpUtils();
            // The timeout is 50000 ms, that is 50 seconds, before onFailure is reached.
            http.configTimeout(50000);
            http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/duobao/season_detail",params,
                    new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    SuccinctProgress.dismiss();
                    toast("您的网络可能有问题， 无法连接网络");
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    SuccinctProgress.dismiss();
                    Log.d("test",arg0.result);
                    pullJSON(arg0.result);
                    // Must run after pullJSON, because addViewPager and initImageRounds read
                    // imageList; if the code check fails or the JSON throws before imageList is
                    // assigned, imageList is still null here and the carousel is skipped.
                    if (imageList != null) {
                        addViewPager();
                    }
                }
            });
        }
    }

    /**
     * Parses the detail response and fills the views directly. A JSONException anywhere outside
     * the per-group loop aborts the rest of the parse, and the outer catch only prints it.
     */
    private void pullJSON(String st) {
            try {
                JSONObject jso=new JSONObject(st);
                String msg = jso.optString("message");
                String code = AppUtils.interceptedStr(jso.optString("code"));
                // Only a code equal to "04" after interceptedStr is treated as success; any other
                // code shows the response's message field instead.
                if ("04".equals(code)) {
                    JSONObject data=jso.getJSONObject("data");
                    String goods_name = data.optString("goods_title");
                    tv_date.setText("(自"+AppUtils.toChineseDateTime(data.optString("start_datetime"))+"开始)");
                    goodName.setText(goods_name);
                    cont = data.optString("content");
                    // getJSONArray throws when gallery is missing, jumping to the outer catch
                    // before imageList is assigned.
                    JSONArray gallery=data.getJSONArray("gallery");
                    imageList = new ArrayList<>();
                    for (int i = 0; i < gallery.length(); i++) {
                        JSONObject image = gallery.getJSONObject(i);

                        ImageView iv = new ImageView(this);
                        iv.setScaleType(ImageView.ScaleType.FIT_XY);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        iv.setLayoutParams(params);
                        // The URL is handed to bitmapUtils, which fills each ImageView; the list
                        // holds the views, not the bitmaps.
                        bitmapUtils.display(iv, image.optString("url"));
                        imageList.add(iv);
                    }
                    // optInt gives 0 for a missing prize. Only 1, 10 and 100 are handled: 1 hides
                    // the badge, 10 and 100 pick an image, and any other value leaves the badge as
                    // the layout defines it.
                    int prize = data.optInt("prize");
                    if (prize==1){
                        luck_ten_bai.setVisibility(View.GONE);
                    }else if (prize==10){
                        luck_ten_bai.setImageResource(R.drawable.luck_shi);
                    }else if (prize==100){
                        luck_ten_bai.setImageResource(R.drawable.luck_bai);
                    }

                    // If prize_content is missing, this throws after imageList is already set, so
                    // the carousel is still built but the winner fields and the join list stay
                    // unfilled.
                    JSONObject obj=data.getJSONObject("prize_content");
                    Log.d("test",obj.toString());
                    prize_code = obj.optString("prize_code");
                    tv_name.setText("获得者：" + obj.optString("prize_username"));
                    tv_id.setText("用户ID：" + obj.optInt("prize_userid"));
                    tv_number.setText(obj.optString("season_sn"));
                    tv_renci.setText(obj.optString("prize_in_num"));
                    tv_time.setText("揭晓时间：" + obj.optString("prize_datetime_desc"));
                    tv_lucky_number.setText("幸运号码：" + obj.optString("prize_code"));
                    String prize_avatar = obj.optString("prize_avatar");
                    // optString returns an empty string for a missing key, so the empty check is
                    // what sends a round without an avatar to the default image.
                    if (prize_avatar != null && !"".equals(prize_avatar)) {
                        bitmapUtils.display(icon, prize_avatar);
                        bitmapUtils.configDefaultLoadFailedImage(R.drawable.endefault);
                    } else {
                        icon.setImageResource(R.drawable.endefault);
                    }
                    // Each key of current_join becomes one LuckyNowJoin group, in the order the
                    // iterator yields the keys, with its lists array turned into NowJoinPeople.
                    JSONObject current_join=data.getJSONObject("current_join");
                    @SuppressWarnings("unchecked")
                    Iterator<String> iterator = current_join.keys();
                    while (iterator.hasNext()){
                        String next = iterator.next();
                        Log.d("--test jian", next);
                        try {
                            // Each value is re-parsed from its string form; a malformed group is
                            // caught here and skipped while the remaining groups are still added.
                            JSONObject json = new JSONObject(""+current_join.get(next));
                            luck = new LuckyNowJoin();
                            luck.setGroup(json.optString("group"));
                            luck.setGroup_title(json.optString("group_title"));
                            JSONArray arr=json.getJSONArray("lists");
                            peoples = new ArrayList<>();
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj2 = arr.getJSONObject(i);
                                NowJoinPeople people = new NowJoinPeople();
                                people.setAvatar(obj2.optString("avatar"));
                                people.setGet_in_num(obj2.optString("get_in_num"));
                                people.setGet_in_time(obj2.optString("get_in_time"));
                                people.setIp(obj2.optString("ip"));
                                people.setIp_area(obj2.optString("ip_area"));
                                people.setUser_name(obj2.optString("username"));
                                peoples.add(people);
                            }
                            luck.setmData(peoples);
                            nowJoin.add(luck);
                            Log.d("---peples.size",""+peoples.size());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Notifies once, after all groups are appended, so the list refreshes in a
                    // single pass.
                    allJoinAdapter.notifyDataSetChanged();
                } else {
                    toast(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

    /**
     * Inflates the carousel layout, makes the image strip square like the outer area, and then
     * adds the pager to it. initImageRounds must run after viewPager and dots_layout exist,
     * because it hands the dots to the pager.
     */
    private void addViewPager() {
        View view = LayoutInflater.from(this).inflate(R.layout.viewpager_luckround_layout, null);
        LinearLayout images_layout = (LinearLayout) view
                .findViewById(R.id.carousel_image_layout);
        dots_layout = (LinearLayout) view.findViewById(R.id.image_round_layout);
        ViewGroup.LayoutParams params = images_layout.getLayoutParams();
        params.height = getWindowManager().getDefaultDisplay().getWidth();
        images_layout.setLayoutParams(params);
        viewPager = new MyNewViewPager(this);
        initImageRounds();
        viewPager.setImages(imageList);
        viewPager.setAdapter(new PictureAdapter(imageList));
        viewPager.setCurrentItem(1073741823);
        images_layout.addView(viewPager);
        iconViewPager.addView(view);
    }

    /**
     * 初始化轮播图小圆点
     */
    private void initImageRounds() {
        List<ImageView> dots = new ArrayList<>();
        dots_layout.removeAllViews();
        // Dots are shown only for two or more images; with one image or none the dot row is
        // invisible, and with none no dots are added.
        if (imageList.size() > 1)
            dots_layout.setVisibility(View.VISIBLE);
        else
            dots_layout.setVisibility(View.INVISIBLE);
        for (int i = 0; i < imageList.size(); i++) {
            ImageView iv2 = new ImageView(this);
            // The first dot starts highlighted; the pager receives the dot list through setDots.
            if (i == 0)
                iv2.setImageResource(R.drawable.adv_pressed);
            else
                iv2.setImageResource(R.drawable.adv_normal);
            dots.add(iv2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 10;
            dots_layout.addView(iv2, params);
        }

        viewPager.setDots(dots);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                LuckyDescriptionActivity.this.finish();
                break;
            case R.id.selectLayout:
                Intent select=new Intent(this, LuckyLearnActivity.class);
                Bundle selectB = new Bundle();
                selectB.putString("pic_url", cont);
                selectB.putInt("type", 1);
                select.putExtras(selectB);
                startActivity(select);
                break;
            case R.id.tv_calculation:
                Intent intent=new Intent(this, LuckyCalculationDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("season_id",season_id);
                // prize_code is null here if the page is clicked before a successful response.
                bundle.putString("lucky_number",prize_code);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.before_relay:
                Intent intent2=new Intent(this, LuckyBeforeJoinActivity.class);
                Bundle bundle2 = new Bundle();
                // The past-records page receives the id under "season_ids", not "season_id".
                bundle2.putInt("season_ids",season_id);
                Log.e("--传递到往期记录的id",""+season_id);
                intent2.putExtras(bundle2);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Reuses a single Toast, so a new message replaces the text on screen instead of queueing
     * behind earlier ones.
     */
    public void toast(String text) {
        if (this != null) {
            if (mToast == null) {
                mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            mToast.setText(text);
            mToast.show();

        } else {
            mPendingToastText = text;
        }
    }
}
