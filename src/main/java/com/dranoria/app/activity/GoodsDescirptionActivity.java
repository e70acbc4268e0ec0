/*
 * Shows one product's detail screen and turns its actions into cart, order, chat, call and share
 * requests. onCreate reads the goods and company ids from the intent extras, optionally fetches
 * the cart badge count, builds the QR-code popup and then initView, which sends the detail
 * request. pullJSON fills the price texts, the parameter list, the spec list, the image carousel
 * and the HTML description from that response, and stores what later steps need in fields such as
 * slist, goods_single, range_price, thumb and info. The buy popup, the order screen and the
 * cart-add request all read those fields.
 */
package com.dranoria.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dranoria.app.R;
import com.dranoria.app.adapter.PropAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.CardInfo;
import com.dranoria.app.entity.PropInfo;
import com.dranoria.app.entity.SpecInfo;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.GoodsViewGroup;
import com.dranoria.app.widget.SharePopupWin;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for most views on the screen, as the page listener for the image
 * carousel and as the result listener for ShareSDK share calls, so callbacks from all three
 * sources land in this one object.
 */
public class GoodsDescirptionActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,PlatformActionListener{
    private ScrollView myscroll;// 滚动条
    private RelativeLayout parent_lin;//界面主内容显示区
    private RelativeLayout gosharelayout;//进入分享页面按钮布局
    private RelativeLayout backlayout;//后退返回页面按钮布局
    private String qrcode_url;//二维码图片
    private RelativeLayout goCarlayout;//进入购物车按钮布局
    private ImageView share;//分享按钮
    private ImageView goCar;//购物车按钮
    private ImageView goCar2;//购物车及背景图
    private Button pay1;//底部支付按钮
    private TextView tv_function;//规格
    private RelativeLayout head;// 头部栏
    private String fromTag;//上级页面穿过来的对象
    private String channle;//频道（商城、车企店）
    private TextView pictureDetail;//图文详情按钮
    private TextView parameter;//参数按钮
    private WebView detailWebview;//图文webview
    private ListView parameterList;//参数列表
    private TextView detail;//商品简介
    private LinearLayout paylin;//支付栏
    private LinearLayout shopcarLin;//购物车
    private LinearLayout phonelin;//电话打开布局
    private String mobile;//手机号
    private LinearLayout pay_linLay;//底部按钮布局
    private ProgressDialog dialog;
    private LinearLayout ll_point;//圆点
    private ArrayList<ImageView> pointviews;
    private ImageView icon;
    private TextView  shoname;
    private TextView  singleMoney;
    private ImageView add;
    private ImageView sub;
    private TextView num;
    private TextView tv_list_num;//购物车数量
    private TextView tv_list_num2;//购物车数量
    /**
     * Quantity chosen in the buy popup, reset to 1 each time the popup is built or a spec is
     * tapped, and sent as goods_num and as the "num" extra.
     */
    private int num1=1;
    /**
     * Unit price used by the buy checks: goods_single when the popup is built, the tapped spec's
     * price after a spec tap, or an empty string when no usable price exists.
     */
    private String money;
    private Button car;
    private Button buy;
    private LinearLayout layout;
    /**
     * Title of the spec last tapped in the popup; it is sent as goods_spec_val and stored in info.
     */
    private String val;
    private String address;
    private String id;
    private RelativeLayout xiajia_relLay;//下架线性布局
    BitmapUtils bitmapUtils;
    int max;
    private String model_name;
    private String model_id;
    private String groupid;
    private String id1;
    private String user_id;
    private Bundle bundle;
    private LinearLayout zixunLin;//咨讯
    private String detail_text;
    private String company_id;
    /**
     * Starts empty, so when the goods has specs the cart and buy checks fail until the user taps
     * one of them.
     */
    private String spec_id="";
    private List<String> imageList;
    private String goods_title;
    private String goods_single;
    private RelativeLayout selectLayout;
    private ImageView sweep_code;
    private ImageView codeicon;
    private TextView marketPrice;
    private TextView singlePrice;
    private TextView goodName;
    private BitmapUtils bUtils;
    /**
     * Carries the goods fields collected in pullJSON and the spec choice from the popup; it is
     * passed to the order screen as the serializable "info" extra.
     */
    private CardInfo info;
    private String thumb;
    private SharePopupWin sharePopup;
    private ImageView linex;//中划线
    private List<PropInfo> plist;
    private PropAdapter propAdapter;
    /**
     * Spec entries from the last detail response, with empty-titled entries left out; its size
     * decides whether the popup shows spec chips and whether a spec must be picked.
     */
    private List<SpecInfo> slist = new ArrayList<SpecInfo>();
    /**
     * The order of the calls below matters: login state and groupid must be known before the
     * detail response arrives, and the QR popup must exist before initView starts the request that
     * loads its image.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_goods_descirption);
        ShareSDK.initSDK(this);
        bitmapUtils = new BitmapUtils(this);
        // groupid is set only for a logged-in user, so for guests it stays null and the group-6
        // checks do not match.
        userInfo= AppUtils.getUserInfo(this);
        bundle = GoodsDescirptionActivity.this.getIntent().getExtras();
        company_id=bundle.getString("company_id");
        id1 = bundle.getString("goods_id");
        model_id=bundle.getString("model_id");
        model_name=bundle.getString("model_name");
        Log.e("test = id1", id1);
        channle = bundle.getString("channel");
        Log.e("==channel", channle);
        Log.e("1是商城，2是车企店", channle);
        if (userInfo!=null&&userInfo.getIs_Login().equals("Y")) {
            groupid = userInfo.getGroup_id();
            // The badge view is bound only here, inside the login branch, and the count request
            // that writes to it is also made only in this branch.
            tv_list_num=(TextView)findViewById(R.id.tv_list_num);
            requetGoodsCarNums(channle);
        }
        fromTag = bundle.getString("tag");
        info = new CardInfo();
        // Creates codeicon, which pullJSON later fills with the QR image, so it has to run before
        // initView sends the detail request.
        initGoodsPopwindows();
        initView();
    }
    /**
     * Binds the views and their listeners, sizes the carousel and sends the detail request, whose
     * callback fills these views.
     */
    private void initView(){
        backlayout=(RelativeLayout)findViewById(R.id.backlayout);
        backlayout.setOnClickListener(this);
        share=(ImageView)findViewById(R.id.share);
        goCar=(ImageView)findViewById(R.id.goCar);
        goCar2=(ImageView)findViewById(R.id.goCar2);
        parent_lin=(RelativeLayout)findViewById(R.id.parent_lin);
        goCarlayout=(RelativeLayout)findViewById(R.id.goCarlayout);
        gosharelayout=(RelativeLayout)findViewById(R.id.gosharelayout);
        pay_linLay=(LinearLayout)findViewById(R.id.pay_linLay);
        btn_back=(Button)findViewById(R.id.btn_back);
        head =(RelativeLayout) findViewById(R.id.head);
        myscroll=(ScrollView)findViewById(R.id.myscroll);
        zixunLin=(LinearLayout)findViewById(R.id.zixunLin);
        phonelin=(LinearLayout)findViewById(R.id.phonelin);
        shopcarLin=(LinearLayout)findViewById(R.id.shopcarLin);
        paylin=(LinearLayout)findViewById(R.id.paylin);
        zixunLin.setOnClickListener(this);
        phonelin.setOnClickListener(this);
        shopcarLin.setOnClickListener(this);
        paylin.setOnClickListener(this);
        viewPager = (ViewPager)this.findViewById(R.id.iconViewPager);
        selectLayout=(RelativeLayout)findViewById(R.id.selectLayout);
        goodName=(TextView)findViewById(R.id.goodName);
        singlePrice=(TextView)findViewById(R.id.singprice);
        marketPrice=(TextView)findViewById(R.id.marketPrice);
        pictureDetail=(TextView)findViewById(R.id.pictureDetail);
        parameter=(TextView)findViewById(R.id.parameter);
        detailWebview=(WebView)findViewById(R.id.detailWebview);
        parameterList=(ListView)findViewById(R.id.parameterList);
        ll_point = (LinearLayout) findViewById(R.id.dotLayout);
        detail=(TextView)findViewById(R.id.detail);
        linex=(ImageView)findViewById(R.id.linex);
        sweep_code=(ImageView)findViewById(R.id.sweep_code);
        parameter.setOnClickListener(this);
        pictureDetail.setOnClickListener(this);
        sweep_code.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        // Sets the pager height to the display width, which makes the image area square; on a
        // 1080-pixel-wide screen the pager becomes 1080 by 1080.
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        layoutParams.height = getWindowManager().getDefaultDisplay().getWidth();
        viewPager.setLayoutParams(layoutParams);
        xiajia_relLay = (RelativeLayout) findViewById(R.id.xiajia_relLay);
        // The request is sent after every view it fills has been bound, because the callback
        // writes to them without null checks.
        requestDetail();
        goCarlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored user again instead of the userInfo field, so a login that
                // changed while this screen was open is taken into account here.
                if (AppUtils.getUserInfo(GoodsDescirptionActivity.this) != null&&AppUtils.getUserInfo(GoodsDescirptionActivity.this).getIs_Login().equals("Y")){
                    Intent intent=new Intent(GoodsDescirptionActivity.this,CardListsActivity.class);
                    Bundle bund = new Bundle();
                    bund = GoodsDescirptionActivity.this.getIntent().getExtras();
                    // Swaps the channel for the cart screen: an incoming "1" is sent as "2", and
                    // any other value, including null, is sent as "1". This screen then finishes.
                    if ("1".equals(channle)) {
                        bund.putString("channel","2");
                    }else{
                        bund.putString("channel","1");
                    }
                    bund.putString("goods_id", id1);
                    bund.putString("tag","desc");
                    intent.putExtras(bund);
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent=new Intent(GoodsDescirptionActivity.this,LoginActivity.class);
                    startActivity(intent);
                    GoodsDescirptionActivity.this.finish();
                }
            }
        });
        gosharelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new share popup is built on each tap, and sharePopup keeps the newest one so
                // the share handlers below can dismiss it.
                sharePopup = new SharePopupWin(GoodsDescirptionActivity.this,onClickListener);
                sharePopup.showAtLocation((View) findViewById(R.id.parent_lin), Gravity.CENTER, 0, 0);
            }
        });
    }
    /**
     * Handles the two buttons inside the share popup. Both build web-page share parameters from
     * the title, thumbnail and h5_url saved by pullJSON, so sharing before the detail response
     * arrives sends null values.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.wx_frends_share:// 分享到微信好友
                    Wechat.ShareParams sp = new Wechat.ShareParams();
                    // 微信分享Type设置为WXMediaMessage.TYPE_WEBPAGE
                    sp.setShareType (4);
                    sp.setTitle(goods_title);
                    sp.setText("");
                    sp.setImageUrl(thumb);
                    sp.setUrl(url);
                    Platform friends = ShareSDK.getPlatform(Wechat.NAME);
                    // isClientValid tells whether the WeChat client can be used; without it no
                    // share is attempted and only a notice is shown.
                    if (friends.isClientValid()) {
                        friends.setPlatformActionListener(GoodsDescirptionActivity.this);
                        friends.share(sp);
                    } else {
                        toast("抱歉，您尚未安装微信");
                    }
                    // The popup is dismissed whether or not the share was started.
                    sharePopup.dismiss();
                    break;

                case R.id.wx_quan_share:// 分享到朋友圈

                    WechatMoments.ShareParams spa = new WechatMoments.ShareParams();
                    spa.setShareType(4);
                    spa.setTitle(goods_title);
                    spa.setText("");
                    spa.setImageUrl(thumb);
                    spa.setUrl(url);
                    Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
                    if (moments.isClientValid()) {
                        moments.setPlatformActionListener(GoodsDescirptionActivity.this);
                        moments.share(spa);
                    } else {
                        toast("抱歉，您尚未安装微信");
                    }
                    sharePopup.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Login snapshot taken in onCreate; the gates in onClick read this field rather than loading
     * the user again.
     */
    UserInfoView userInfo;
    //请求购物车数量
    private void requetGoodsCarNums(String channle){
        Log.e("test","请求数据  ");
        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN",AppUtils.getAccessToken(this));
            // The count query sends channel "1" no matter which channle argument is passed in.
            params.addQueryStringParameter("channel","1");
            HttpUtils http = new HttpUtils();
            // The timeout is given in milliseconds, so 50000 is fifty seconds.
            http.configTimeout(50000);
            http.send(HttpRequest.HttpMethod.GET, "https://api.mall.example/api/cart/total_num",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                        }
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.d("test", responseInfo.result);
                            // 解析json数据
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                String message=jsonObject.optString("message");
                                String code=AppUtils.interceptedStr(jsonObject.optString("code"));
                                // The badge changes only when the normalized code equals "20"; any
                                // other code leaves it as it is.
                                if ("20".equals(code)){
                                    JSONObject jsonObject1=jsonObject.optJSONObject("data");
                                    int total_num =jsonObject1.optInt("total_num");
                                    // A count of zero or less hides the badge, and a positive
                                    // count such as 3 shows "3".
                                    if (total_num>0){
                                        tv_list_num.setText(total_num+"");
                                        tv_list_num.setVisibility(View.VISIBLE);
                                    } else{
                                        tv_list_num.setVisibility(View.GONE);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
    /**
     * Loads the goods detail for id1 while showing a progress indicator, and hands the raw
     * response to pullJSON.
     */
    private void requestDetail() {
        Log.e("test","请求数据  ");
        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            // Both callbacks below dismiss this indicator, so it does not stay on screen after a
            // failed request.
            SuccinctProgress.showSuccinctProgress(this, "商品详情加载中...", 1, true, true);
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN",AppUtils.getAccessToken(this));
            params.addQueryStringParameter("goods_id",id1);
            HttpUtils http = new HttpUtils();
            http.configTimeout(50000);
            http.send(HttpRequest.HttpMethod.GET, "https://api.mall.example/api/goods/info", params,new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    SuccinctProgress.dismiss();
                    toast("您的网络可能有问题， 无法连接网络");
                }

                @Override
                public void onSuccess(final ResponseInfo<String> arg0) {
                    SuccinctProgress.dismiss();
                    Log.d("test", arg0.result);
                    pullJSON(arg0.result);
                }
            });
        }
    }
    private String url;
    /**
     * Parses the detail response. On code "00" it fills the screen and the fields the popup reads;
     * on any other code it either switches to the unavailable layout or shows the server message.
     */
    private void  pullJSON(String result) {
        try {
            final JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");
            // code is passed through AppUtils.interceptedStr before it is compared with "00".
            if ("00".equals(AppUtils.interceptedStr(code))){
                JSONObject obj = object.getJSONObject("data");
                id = obj.optString("goods_id");
                url =obj.optString("h5_url");
                goods_title =obj.optString("goods_title");
                goods_single =obj.optString("single_price");
                range_price = obj.optString("range_price");
                thumb =obj.optString("thumb");
                goodName.setText(obj.optString("goods_title"));
                address=obj.optString("company_address");
                qrcode_url=obj.optString("qrcode_url");
                Log.e("company_address",address.toString());
                // Users in group "6" see a placeholder price and a red prompt instead of the real
                // prices, and the strike-through line is hidden.
                if("6".equals(groupid)){
                    marketPrice.setText("升级查看价格");
                    marketPrice.setTextColor(Color.parseColor("#cc0000"));
                    singlePrice.setText("\u00a5 ***.00");
                    linex.setVisibility(View.GONE);
                }else{
                    String market=obj.optString("market_price");
                    String single =obj.optString("single_price");
                    // optString never returns null, so a missing single_price arrives as an empty
                    // string and takes the else branch, which hides both price views.
                    if ((single !=null)&&!("".equals(single ))&&!("0.00".equals(single ))){
                        if (market !=null&&!("".equals(market))&&!("0.00".equals(market))&&!("0".equals(market))&&!("null".equals(market))){
                            marketPrice.setText("\uffe5"+obj.optString("market_price"));
                        }else{
                            // With no usable market price, the code shows the single price plus 3
                            // percent with the cents cut off. For 100.00: 100 × 1.03 × 100 =
                            // 10300, and 10300 / 100 = 103, shown as "￥103.00". For 99.90: 10289.7
                            // is cast to 10289, and integer division gives 102, shown as
                            // "￥102.00".
                            Double  dcsingle =Double.valueOf(single );
                            marketPrice.setText("\uffe5"+(int) ((dcsingle +dcsingle*0.03)*100)/100+".00");
                        }
                        // A range price that is non-empty and not "0.00" is shown in place of the
                        // single price.
                        if (!"".equals(range_price)&&range_price!=null&&!"0.00".equals(range_price)){
                            singlePrice.setText("\uffe5"+obj.optString("range_price"));
                        }else{
                            singlePrice.setText("\uffe5"+obj.optString("single_price"));
                        }
                    }else{
                        singlePrice.setVisibility(View.GONE);
                        marketPrice.setVisibility(View.GONE);
                    }
                }
                // Fills the order payload with the goods data now. The spec id, spec value and
                // count are added later from the popup.
                info.setGoods_id(id);
                info.setGoods_title(goods_title);
                info.setSingle_price(goods_single);
                info.setThumb(thumb);
                info.setAddress(address);
                info.setQrcode_url(qrcode_url);
                BitmapUtils bitmapUtils = new BitmapUtils(this);
                // codeicon was created by initGoodsPopwindows, so the QR image loads in the
                // background even though its popup is not yet visible.
                bitmapUtils.display(codeicon, qrcode_url);
                detail.setText(obj.optString("intro"));
                content=obj.optString("content");
                Log.e("test","content ==  "+obj.optString("content"));
                mobile=obj.optString("mobile");
                user_id=obj.optString("userid");
                // getJSONArray throws when "prop" is missing or not an array. The catch below then
                // stops the parsing, so specs, images and the description are not filled either.
                JSONArray prop = obj.getJSONArray("prop");
                plist = new ArrayList<PropInfo>();
                for (int j = 0; j < prop.length(); j++) {
                    JSONObject json = prop.getJSONObject(j);
                    PropInfo propInfo = new PropInfo();
                    propInfo.setProp_id(json.optString("prop_id"));
                    propInfo.setProp_name(json.optString("prop_title"));
                    propInfo.setProp_value(json.getString("prop_value"));
                    plist.add(propInfo);
                }
                // The adapter is set only when at least one property came back; otherwise the list
                // keeps no adapter.
                if (plist.size()>0){
                    propAdapter = new PropAdapter(this, plist);
                    parameterList.setAdapter(propAdapter);
                    propAdapter.notifyDataSetChanged();
                }
                JSONArray spec = obj.getJSONArray("spec");
                slist = new ArrayList<SpecInfo>();
                for (int k = 0; k < spec.length(); k++) {
                    JSONObject o = spec.getJSONObject(k);
                    SpecInfo specInfo = new SpecInfo();
                    // Spec entries with an empty title are skipped, so slist can be shorter than
                    // the "spec" array.
                    if (!"".equals(o.optString("spec_title"))){
                        specInfo.setSpec_id(o.optString("spec_id"));
                        specInfo.setSpec_price(o.optString("spec_price"));
                        specInfo.setSpec_title(o.optString("spec_title"));
                        specInfo.setSpec_stock(o.optString("spec_stock"));
                        specInfo.setSpec_thumb(o.optString("spec_thumb"));
                        slist.add(specInfo);}
                }
                JSONArray images = obj.getJSONArray("images");
                imageList=new ArrayList<String>();
                pointviews = new ArrayList<ImageView>();
                for (int j = 0; j < images.length(); j++) {
                    JSONObject image = images.getJSONObject(j);
                    imageList.add(image.optString("image_src"));
                }
                // The carousel, its dots and its touch handling are set up only when at least one
                // image came back.
                if (imageList.size()>0){
                    onInit();
                }
                // Without HTML content, the plain intro text is shown in place of the WebView.
                if (content.equals("")) {
                    detail.setVisibility(View.VISIBLE);
                    detailWebview.setVisibility(View.GONE);
                }else{
                    // The appended style keeps images and tables within the WebView's width, so
                    // wide pictures in the description do not scroll sideways.
                    content=content+"<head><style>img{border:0;margin:0;padding:0;max-width:100% !important; height:auto;}table{width:100% !important;}</style></head>";
                    detailWebview.getSettings().setDefaultTextEncodingName("UTF-8");
                    // The HTML is loaded as data with an empty base URL and UTF-8 encoding; links
                    // tapped inside it are handled by WebviewClient.
                    detailWebview.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
                    settings = detailWebview.getSettings();
                    settings.setSupportZoom(true);
                    detailWebview.setWebViewClient(new WebviewClient());
                    settings.setTextSize(WebSettings.TextSize.SMALLER);
                }
            } else {
                // Only when the caller passed the tag "detail" does a failed lookup hide the whole
                // screen and show the unavailable layout, whose back button just finishes this
                // screen; any other caller just gets the server message as a toast.
                if ("detail".equals(fromTag)){
                    myscroll.setVisibility(View.GONE);
                    pay_linLay.setVisibility(View.GONE);
                    xiajia_relLay.setVisibility(View.VISIBLE);
                    goCarlayout.setVisibility(View.GONE);
                    gosharelayout.setVisibility(View.GONE);
                    head.setVisibility(View.GONE);
                    btn_back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GoodsDescirptionActivity.this.finish();
                        }
                    });
                }else{
                    toast(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the spinner dialog on the first call and reuses it on later calls.
     */
    public void showHttpLoading() {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        dialog.show();
    }
    /**
     * One shared Toast, so quick successive messages replace its text instead of queueing behind
     * each other.
     */
    private Toast mToast;
    /**
     * Shows str through the shared Toast, creating it on the first use.
     */
    public void toast(String str){
        if(this != null){
            if(mToast == null){
                mToast = Toast.makeText(this,"",Toast.LENGTH_SHORT);
            }
            mToast.setText(str);
            mToast.show();
        }else{
            mPendingToastText = str;
        }
    }
    private String mPendingToastText;
    private PopupWindow popupWindow;
    private PopupWindow goodsPopupWindow;
    private ViewPager viewPager;
    /**
     * Created on the main thread when this activity is constructed, so it runs the timer's
     * page-change messages on the UI thread; only what == 2 moves the pager, to the index in arg1.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if(msg.what==2)
                viewPager.setCurrentItem(msg.arg1);
        };
    };
    private Timer timer;
    String content;
    /**
     * Virtual pager index that the next auto-play tick goes to; it is set by onInit and
     * onPageSelected and raised by one after each tick.
     */
    private int select = 0;
    /**
     * Routes taps on the back area, QR icon, tab headers, chat, call and the three purchase
     * entries. The purchase entries send a guest to login and group "6" to the upgrade dialog, and
     * otherwise open the buy popup in the mode set by type.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backlayout:
                finish();
                break;
            case R.id.sweep_code:
                // Shows the QR popup built in onCreate; its image may still be loading.
                goodsPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                break;
            case R.id.selectLayout:
                if (userInfo!=null&&"Y".equals(userInfo.getIs_Login())){
                    if ("6".equals(groupid)){
                        showDialog();
                    }else{
                        // Mode "3" shows both the add-to-cart and buy buttons; shopcarLin uses "1"
                        // (confirm adds to the cart) and paylin uses "2" (confirm goes to the
                        // order screen).
                        type="3";
                        initPopwindow();
                        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                    }
                }else{
                    Intent intent=new Intent(this,LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.pictureDetail:
                pictureDetail();
                break;
            case R.id.parameter:
                parameter();
                break;
            case R.id.zixunLin:
                if (userInfo!=null&&"Y".equals(userInfo.getIs_Login())){
                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().startPrivateChat(this, user_id, "hello");
                    }
                }else{
                    Intent intent=new Intent(this,LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.phonelin:
                // mobile comes from the detail response; an empty value shows a "not filled in"
                // notice instead of starting a call.
                if (!"".equals(mobile)){
                    // The pattern accepts digits only, so a number such as "0571-888" with a dash
                    // is rejected with a notice; an empty string would match, but the check above
                    // already handles it.
                    Pattern pattern = Pattern.compile("[0-9]*");
                    Matcher isNum = pattern.matcher(mobile);
                    if (isNum.matches()) {
                        Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mobile));
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, "电话号码不正确", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this,"电话号码未填写",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.shopcarLin:
                if (userInfo!=null&&"Y".equals(userInfo.getIs_Login())){
                    if ("6".equals(groupid)){
                        showDialog();
                    }else{
                        // Mode "1" shows a single confirm button that adds the chosen spec and
                        // count to the cart.
                        type="1";
                        initPopwindow();
                        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                    }
                }else{
                    Intent intent=new Intent(this,LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.paylin:
                if (userInfo!=null&&"Y".equals(userInfo.getIs_Login())){
                    if ("6".equals(groupid)){
                        showDialog();
                    }else{
                        // Mode "2" shows a single pay-now button that opens the order screen.
                        type="2";
                        initPopwindow();
                        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                    }
                }else{
                    Intent intent=new Intent(this,LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
    //参数
    private void parameter(){
        // Shows the parameter list, hides both the intro and the WebView, and swaps the red
        // highlight onto the parameter tab.
        detail.setVisibility(View.GONE);
        parameterList.setVisibility(View.VISIBLE);
        detailWebview.setVisibility(View.GONE);
        pictureDetail.setTextColor(Color.parseColor("#333333"));
        pictureDetail.setBackgroundColor(Color.parseColor("#ffffff"));
        parameter.setTextColor(Color.parseColor("#ffffff"));
        parameter.setBackgroundColor(Color.parseColor("#cc0000"));
    }
    //点击图文详情
    private void pictureDetail(){
        // The WebView is shown first and then hidden again when there is no content, so an empty
        // description falls back to the intro text.
        detailWebview.setVisibility(View.VISIBLE);
        if("".equals(content)||content==null){
            Log.d("test","com");
            detail.setVisibility(View.VISIBLE);
            detailWebview.setVisibility(View.GONE);
        }
        parameterList.setVisibility(View.GONE);
        pictureDetail.setBackgroundColor(Color.parseColor("#cc0000"));
        pictureDetail.setTextColor(Color.parseColor("#ffffff"));
        parameter.setBackgroundColor(Color.parseColor("#ffffff"));
        parameter.setTextColor(Color.parseColor("#333333"));
    }
    //扫二维码
    private void  initGoodsPopwindows(){
        // Builds the QR popup once, fills the codeicon field, and lets it be closed either by its
        // close icon or by a touch outside it.
        View view = LayoutInflater.from(this).inflate(R.layout.sweep_goods_popwindow, null);
        ImageView close = (ImageView) view.findViewById(R.id.close);
        codeicon = (ImageView) view.findViewById(R.id.code);
        // The popup is not focusable, so the activity keeps key events such as back while it is
        // open.
        goodsPopupWindow=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,false);
        goodsPopupWindow.setFocusable(false);
        goodsPopupWindow.setTouchable(true);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goodsPopupWindow.dismiss();
            }
        });
        goodsPopupWindow.setOutsideTouchable(true);
        // A background drawable is set because PopupWindow reacts to outside touches only when it
        // has one.
        goodsPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // ACTION_OUTSIDE is delivered because outside-touchable is set above; the interceptor
        // consumes that event and passes every other event to the popup.
        goodsPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                    goodsPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Parallel lists built from slist each time the popup is made, so index i of the tapped chip
     * picks the title, id and price at the same index; viewtexts is cleared whenever the popup
     * closes through its buttons.
     */
    private ArrayList<String> viewtexts=new ArrayList<String>();
    private ArrayList<String> viewid=new ArrayList<String>();
    private ArrayList<String> viewprice=new ArrayList<String>();
    /**
     * Purchase mode set by onClick before initPopwindow: "1" add to cart, "2" pay now, "3" both.
     * initPopwindow reads it to choose which buttons to show.
     */
    private String type;
    private String range_price;
    private GoodsViewGroup<TextView> viewGroup;
    /**
     * Inflates a new buy popup on each call and wires its buttons according to type; the caller
     * shows it right after.
     */
    private void initPopwindow(){
        View v = LayoutInflater.from(this).inflate(R.layout.buy_popupwindow, null);
        viewGroup = (GoodsViewGroup<TextView>) v.findViewById(R.id.viewGroup);
        icon = (ImageView) v.findViewById(R.id.icon);
        shoname=(TextView)v.findViewById(R.id.shopname);
        singleMoney=(TextView)v.findViewById(R.id.Singlemoney);
        add=(ImageView)v.findViewById(R.id.add);
        sub=(ImageView)v.findViewById(R.id.sub);
        num=(TextView)v.findViewById(R.id.num);
        layout=(LinearLayout)v.findViewById(R.id.layout);
        car=(Button)v.findViewById(R.id.car);
        buy=(Button)v.findViewById(R.id.buy);
        shoname.setText(goods_title);
        // A zero or empty single price hides the price line and clears money, so the buy checks
        // refuse until a priced spec is tapped.
        if(("0.00".equals(goods_single))||"".equals(goods_single)){
            money="";
            singleMoney.setVisibility(View.GONE);
        }else{
            if(!"".equals(range_price)&&!"0.00".equals(range_price)){
                singleMoney.setText(range_price);
            }else{
                singleMoney.setText(goods_single);
            }
            money=goods_single;
        }
        // The fail image is configured after display is called, so it applies to later loads
        // through bitmapUtils.
        if(!(thumb==null)&&!("".equals(thumb))){
            bitmapUtils.display(icon, thumb);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.endefault);
        }else{
            icon.setImageResource(R.drawable.endefault);
        }
        // The quantity starts again at 1 in each new popup.
        num1=1;
        num.setText(""+num1);
        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                num1++;
                num.setText("" + num1);
            }
        });
        // The quantity never drops below 1; add has no upper limit.
        sub.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (num1 > 1) {
                    num1--;
                    num.setText("" + num1);
                }
            }
        });
        pay1=(Button)v.findViewById(R.id.pay);
        tv_function=(TextView)v.findViewById(R.id.tv_function);
        RelativeLayout close_Rel = (RelativeLayout) v.findViewById(R.id.close_Rel);
        Log.e("slist-size",String.valueOf(slist.size()));
        // Without specs, the spec heading and chip group are hidden, and the slist.size() == 0
        // branches below allow purchase without a spec choice.
        if(slist.size()>0) {
            for (int i = 0; i < slist.size(); i++) {
                viewtexts.add(slist.get(i).getSpec_title());
                viewid.add(slist.get(i).getSpec_id());
                viewprice.add(slist.get(i).getSpec_price());
            }
            viewGroup.addItemViews(viewtexts, "TEVMODE");
            viewGroup.setGroupClickListener(new GoodsViewGroup.OnGroupItemClickListener() {
                @Override
                public void onGroupItemClick(int i) {
                    // A spec tap resets the quantity to 1 and swaps in that spec's price. A null
                    // or "0.00" price hides the price line and clears money, which makes the buy
                    // checks fail.
                    spec_id=viewid.get(i);
                    String  prices=viewprice.get(i);
                    if(prices!=null&&!"0.00".equals(prices)){
                        singleMoney.setVisibility(View.VISIBLE);
                        singleMoney.setText(prices);
                        money=prices;
                    }else{
                        singleMoney.setVisibility(View.GONE);
                        money="";
                    }
                    val=viewtexts.get(i);
                    num1=1;
                    // The chosen spec id, title and price are stored in info right away, so the
                    // order screen receives them.
                    info.setSingle_price(prices);
                    info.setGoods_spec_id(spec_id);
                    info.setGoods_spec_val(val);
                    num.setText(""+num1);
                    Log.e("==spec_id",spec_id);
                    Log.e("==prices",prices);
                    Log.e("==val",val);
                }
            });
        }else{
            tv_function.setVisibility(View.GONE);
            viewGroup.setVisibility(View.GONE);
        }
        // This records the count shown when the popup is built, which is "1"; changes made later
        // with add and sub reach the order screen through the "num" extra instead.
        info.setGoods_num(num.getText().toString());
        // In mode "1", the confirm button adds to the cart when a spec is picked or when the goods
        // has no specs, and closes the popup either way.
        if("1".equals(type)){
            pay1.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
            pay1.setText("确定");
            pay1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With specs, the cart request needs a tapped spec because spec_id starts
                    // empty; without specs it goes out with the empty spec_id.
                    if(slist.size()>0&&!"".equals(val)&&!"".equals(spec_id)){
                        requestData();
                    }else if(slist.size()==0){
                        requestData();
                    }else{
                        toast("规格或价格为空，不允许购买");
                    }
                    viewtexts.clear();
                    popupWindow.dismiss();
                }
            });
        }else if("3".equals(type)){
            // Mode "3" uses the two-button layout: car adds to the cart and buy opens the order
            // screen.
            pay1.setVisibility(View.GONE);
            layout.setVisibility(View.VISIBLE);
            car.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(slist.size()>0&&!"".equals(val)&&!"".equals(spec_id)){
                        requestData();
                    }else if(slist.size()==0){
                        requestData();
                    }else{
                        toast("规格或价格为空，不允许购买");
                    }
                    viewtexts.clear();
                    popupWindow.dismiss();
                }
            });
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Buying needs a non-zero price and, when specs exist, a tapped spec; a price
                    // of "0.00", "0" or empty blocks the order.
                    if(!(money==null)&&!"0.00".equals(money)&&!"0".equals(money)&&!"".equals(money)&&slist.size()> 0&&!"".equals(val)&&!"".equals(spec_id)){
                        Intent intent=new Intent(GoodsDescirptionActivity.this,OrderBuyActivity.class);
                        Bundle bundle=new Bundle();
                        // The incoming extras are reused, so keys such as goods_id, model_id and
                        // tag reach the order screen together with the ones added below.
                        bundle=GoodsDescirptionActivity.this.getIntent().getExtras();
                        bundle.putString("num",""+num1);
                        bundle.putString("userid",user_id);
                        bundle.putString("company_id",company_id);
                        bundle.putString("id",id);
                        bundle.putString("price",singleMoney.getText().toString());
                        bundle.putString("channel",""+channle);
                        bundle.putSerializable("info",info);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Only this with-spec branch of mode "3" finishes the detail screen after
                        // starting the order; the other order branches leave it open.
                        finish();
                    }else if(!(money==null)&&!"0.00".equals(money)&&!"0".equals(money)&&!"".equals(money)&&slist.size()==0){
                        Intent intent=new Intent(GoodsDescirptionActivity.this,OrderBuyActivity.class);
                        Bundle bundle=new Bundle();
                        bundle=GoodsDescirptionActivity.this.getIntent().getExtras();
                        bundle.putString("num",""+num1);
                        bundle.putString("userid",user_id);
                        bundle.putString("company_id",company_id);
                        bundle.putString("id",id);
                        bundle.putString("price",singleMoney.getText().toString());
                        bundle.putString("channel",""+channle);
                        bundle.putSerializable("info",info);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else{
                        toast("规格或价格为空，不允许购买");
                    }
                    viewtexts.clear();
                    popupWindow.dismiss();
                }
            });
        }else{
            // Mode "2": the pay-now button runs the same price and spec checks as buy above.
            pay1.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
            pay1.setText("立即付款");
            pay1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!(money==null)&&!"0.00".equals(money)&&!"0".equals(money)&&!"".equals(money)&&slist.size()> 0&&!"".equals(val)&&!"".equals(spec_id)){
                        Intent intent=new Intent(GoodsDescirptionActivity.this,OrderBuyActivity.class);
                        Bundle bundle=new Bundle();
                        bundle=GoodsDescirptionActivity.this.getIntent().getExtras();
                        bundle.putString("num",""+num1);
                        bundle.putString("userid",user_id);
                        bundle.putString("company_id",company_id);
                        bundle.putString("id",id);
                        bundle.putString("price",singleMoney.getText().toString());
                        bundle.putString("channel",""+channle);
                        bundle.putSerializable("info",info);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else if(!(money==null)&&!"0.00".equals(money)&&!"0".equals(money)&&!"".equals(money)&&slist.size()==0){
                        Intent intent=new Intent(GoodsDescirptionActivity.this,OrderBuyActivity.class);
                        Bundle bundle=new Bundle();
                        bundle=GoodsDescirptionActivity.this.getIntent().getExtras();
                        bundle.putString("num",""+num1);
                        bundle.putString("userid",user_id);
                        bundle.putString("company_id",company_id);
                        bundle.putString("id",id);
                        bundle.putString("price",singleMoney.getText().toString());
                        bundle.putString("channel",""+channle);
                        bundle.putSerializable("info",info);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else{
                        toast("规格或价格为空，不允许购买");
                    }
                    viewtexts.clear();
                    popupWindow.dismiss();
                }
            });
        }
        // The PopupWindow is created after the listeners are wired; they read the popupWindow
        // field only when tapped, so by then it holds this window.
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,false);
        // Focusable, so the popup takes key events and the back key dismisses it.
        popupWindow.setFocusable(true);
        close_Rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewtexts.clear();
                popupWindow.dismiss();
            }
        });
    }
    private Button btn_back;
    //大图片
    private void onInit() {
        // Sets up the image carousel: a looping adapter, one dot per image and an auto-play that
        // is paused while the user drags.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(this);
        MyPagerAdapter ad = new MyPagerAdapter(imageList);
        viewPager.setAdapter(ad);
        initPoint(imageList.size());
        draw_Point(0);
        if (imageList.size() > 1){
            // Starting at images × 100 leaves room to swipe left on the virtual index; with 3
            // images it starts at 300, and 300 % 3 = 0 shows the first image. A single image
            // starts at 0 and select stays at its old value.
            viewPager.setCurrentItem((imageList.size()) * 100,false);
            select = (imageList.size()) * 100;}else{
            viewPager.setCurrentItem(0,false);
        }
        // Dragging stops the timer and lifting the finger starts it again, so auto-play begins
        // only after the first touch is released. Returning false lets the pager still handle the
        // swipe.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        stopLoop();
                        break;
                    case MotionEvent.ACTION_UP:
                        startLoop();
                        break;
                }
                return false;
            }
        });
    }
    private WebSettings settings;
    /**
     * Handles the cart-add response. On code "1010101" it shows the message, refreshes the cart
     * badge and closes the popup; on any other code it shows only the message.
     */
    private void pullsJSON(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");
            if ("1010101".equals(code)) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                viewtexts.clear();
                requetGoodsCarNums(channle);
                popupWindow.dismiss();
            }else{
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 分享结果提示
    Handler popupHandle = new Handler() {
        // Share callbacks pass their results here as what codes: 1 friend share done, 2 moments
        // share done, 3 cancelled, 4 failed with the error text in obj. The handler, made on the
        // main thread, shows the matching toast.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(getApplicationContext(), "微信分享成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "朋友圈分享成功", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
                    Log.e("--shibai", msg.obj + "");
                    break;
            }
        }
    };
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Completions from any other platform send no message and show nothing.
        if(platform.getName().equals(Wechat.NAME)){
            popupHandle.sendEmptyMessage(1);
        }else if(platform.getName().equals(WechatMoments.NAME)){
            popupHandle.sendEmptyMessage(2);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        // The throwable's message is sent along in obj so that case 4 can log it.
        Message msg = new Message();
        msg.what = 4;
        msg.obj = throwable.getMessage();
        popupHandle.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        popupHandle.sendEmptyMessage(3);
    }
    /**
     * Looping adapter. Virtual positions are mapped to real images with position % size, and each
     * page is inflated when it is needed and removed when it is destroyed.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private List<String> imageUrls;
        public MyPagerAdapter(List<String> imageUrls){
            this.imageUrls = imageUrls;
        }
        public  int getCount() {
            // Reporting Integer.MAX_VALUE pages lets the user keep swiping in either direction
            // from the start index set in onInit.
            return  Integer.MAX_VALUE; //ViewPager 无限滑动核心方法
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild its pages whenever the adapter reports a data
            // change.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(GoodsDescirptionActivity.this).inflate(R.layout.detail_pic_item, null);
            ImageView imageView= (ImageView) view.findViewById(R.id.pic);
            //设置图片控件的宽高
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setLayoutParams(layoutParams);
            // A new BitmapUtils is made for each page, and bUtils keeps only the one made last.
            bUtils = new BitmapUtils(GoodsDescirptionActivity.this);
            // Position 7 with 3 images shows image 7 % 3 = 1, the second image.
            bUtils.display(imageView,imageUrls.get(position%imageUrls.size()));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object returned by instantiateItem is the page view itself, so removing it here
            // matches the isViewFromObject check.
            container.removeView((View)object);
        }
    }
    @Override
    public void onPageScrolled(int i, float v, int i2) {
        final View popuView = LayoutInflater.from(this).inflate(R.layout.sweep_goods_popwindow, null);
    }

    @Override
    public void onPageSelected(int i) {
        // Copies the current virtual index into select so that auto-play continues from the page
        // the user swiped to; the dot shown is that index modulo the dot count.
        select=viewPager.getCurrentItem();
        draw_Point(i%pointviews.size());
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
    /**
     * Adds one dot to the indicator row for each image and keeps it in pointviews, which
     * draw_Point and onPageSelected read; the dot count equals the image count.
     */
    private void initPoint(int size) {
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(R.drawable.indicator);
            // 设置每个圆点距离左边圆点的距离
            // 单位是像素：px
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            // 把view控件添加到线性布局中
            ll_point.addView(imageView, layoutParams);
            pointviews.add(imageView);
        }
    }

    // 开始轮播图切换
    private void startLoop() {
        // Starts the timer only when none is running, so repeated finger lifts do not stack
        // timers. The first tick comes after 3 seconds, and one comes every 3 seconds after that.
        if (timer==null){
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // 通知切换到下一张图片
                    android.os.Message msg = handler.obtainMessage();
                    msg.what = 2;
                    // Runs on the timer thread, so it only posts the index and lets handler change
                    // the page on the UI thread; select is then raised by one for the next tick.
                    msg.arg1 = select;
                    handler.sendMessage(msg);
                    select++;
                }
            }, 3000, 3000);
        }
    }
    // 停止轮播图切换
    private void stopLoop() {
        // Cancels the timer and clears the field so that startLoop can make a new one.
        if (timer!=null){
            timer.cancel();
            timer=null;
        }
    }
    // 切换小圆点切换
    private void draw_Point(int position) {
        // 所有圆点设为普通状态
        for (int i = 0; i < pointviews.size(); i++) {
            // Resets every dot and then marks the one at position; the size check skips marking
            // when the index falls outside the list.
            pointviews.get(i).setImageResource(R.drawable.adv_normal);
        }
        // 对应索引位置的圆点设为选中状态
        if (pointviews.size()>position){
            pointviews.get(position).setImageResource(R.drawable.adv_pressed);
        }
    }
    /**
     * Posts the chosen goods, count, spec, model and seller to the cart endpoint and passes the
     * reply to pullsJSON.
     */
    private void requestData(){
        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN",AppUtils.getAccessToken(this));
            // id1 is the goods id from the intent, not the id read back from the detail response.
            params.addBodyParameter("goods_id",id1);
            Log.e("goods_id",id1);
            params.addBodyParameter("goods_num",""+num1);
            Log.e("goods_num",""+num1);
            params.addBodyParameter("goods_spec_id",spec_id);
            Log.e("goods_spec_id",""+spec_id);
            params.addBodyParameter("goods_spec_val",val);
            Log.e("goods_spec_val",""+val);
            params.addBodyParameter("channel", "1");
            params.addBodyParameter("goods_spec_val",val);
            // The model id and name come unchanged from the intent extras that opened this screen.
            params.addBodyParameter("goods_special_model_id",model_id);
            params.addBodyParameter("goods_special_val",model_name);
            params.addBodyParameter("seller_id",company_id);
            HttpUtils http = new HttpUtils();
            http.configTimeout(50000);
            http.send(HttpRequest.HttpMethod.POST,"https://api.mall.example/api/cart/add",
                    params,new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {

                            Toast.makeText(GoodsDescirptionActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onSuccess(final ResponseInfo<String> arg0) {
                            Log.d("test", arg0.result);
                            pullsJSON(arg0.result);
                        }
                    });
        }
    }
    private void showDialog() {

        // Offers group-"6" users an upgrade: confirming opens the group list screen, and
        // cancelling just closes the dialog.
        Dialog dialog = new AlertDialog.Builder(this).setTitle("升级后可以购买").setMessage("确认升级吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent in=new Intent(GoodsDescirptionActivity.this,EnGroupListActivity.class);
                        startActivity(in);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();// 创建
        // 显示对话框
        dialog.show();

    }
    /**
     * Opens tapped links inside the description WebView rather than handing them to another app.
     */
    class WebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before it is destroyed, so the layout no longer
        // holds a destroyed view.
        if (detailWebview != null) {
            ViewGroup parent = (ViewGroup) detailWebview.getParent();
            if (parent != null) {
                parent.removeView(detailWebview);
            }

            detailWebview.removeAllViews();
            detailWebview.destroy();
        }
        // Stops the auto-play timer and drops pending auto-play messages so no page switch is
        // handled after the activity is gone.
        stopLoop();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        Log.e("--测试", "onDestroy");

    }
}
