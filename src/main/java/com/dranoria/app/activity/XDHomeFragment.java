/*
 * Runs the home screen as a fragment: a pull-to-refresh news list whose header holds two image
 * carousels, ad images and category shortcuts. The header is laid out for a company user when the
 * stored user info says both logged in and company, otherwise for a personal user. onCreateView
 * reads the user info, then runs initViews (city label, login-dependent popups and location, first
 * news page) and then initHeadView (header views, the role flag ret, the homepage ad request).
 * Every network call uses an xUtils HttpUtils callback that parses JSON and updates views. City
 * choice lives in the "sp_city" shared preferences and is pushed to the server, and the Baidu
 * location listener may offer a city switch when the app's first-run flag is set.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dranoria.app.R;
import com.dranoria.app.adapter.NewsListAdapter;
import com.dranoria.app.adapter.PictureAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.commons.MyApp;
import com.dranoria.app.entity.NewsLists;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.MyNewViewPager;
import com.dranoria.app.widget.MyNewbViewPager;
import com.dranoria.app.widget.SuccinctProgress;
import com.dranoria.app.zxing.activity.CaptureActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页主要界面
 */

public class XDHomeFragment extends BackHandledFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    /*
    头部栏目
     */
    TextView newCar_Tv;//新车
    /**
     * Shortcut labels of the personal header; setOnCilckListener registers them all with this
     * fragment, and onClick maps each one to a news module id.
     */
    TextView tryDriver_Tv;//试驾
    TextView useCar_tv;//用车
    TextView fixCar_Tv;//修车
    TextView zhaoshang_tv;//招商加盟
    TextView zhanhui_Tv;//展会商务
    TextView jishu_Tv;//动力技术

    /*
    个人端头部栏目
     */
    TextView mySelef_Tv;//自驾游

    TextView jiaotong_Tv;//交通文明
    TextView qiwen_Tv;//汽车文化


    /*
    企业端 头部栏目
     */
    TextView ccheqi_Tv;//车企要闻
    /**
     * Shortcut labels of the company header. The last three are found and registered for clicks,
     * but onClick has no case for them.
     */
    TextView czhaoshang_Tv;//招商
    TextView cZhanhi_tv;//展会
    TextView cshuju_Tv;//数据
    TextView cjishu_Tv;//技术
    TextView cfangtan_Tv;//访谈
    TextView cjiaotong_Tv;//交通文明
    TextView ccaigou_tv;
    TextView crencai_Tv;
    TextView cshebei_Tv;

    /**
     * The inner ListView of mListView. It receives the header view and is scrolled by the app_2_2
     * ad click.
     */
    private ListView listView;

    private String url;
    /**
     * Backing list shared with adapter. Pull-down clears it, and pullNewsJSON appends each parsed
     * page to it.
     */
    private List<NewsLists> newsListses;
    private NewsListAdapter adapter;
    /*
    个人端 车企假投放图片
     */

    private RelativeLayout hot_head;
    /**
     * Pinned bar outside the list, together with hot_listview_line. The app_2_2 click shows it and
     * hides hot_head in the header; onScroll reverses that when the first visible item is 1.
     */
    private RelativeLayout hot_listview;
    private View hot_listview_line;

    private ImageView open_list;
    RelativeLayout publishLayout;
    LinearLayout penrsonal_layout;
    LinearLayout onlyGeren;
    private ImageView personal_u2_1;     //中间上方 运动版 图片（一张）
    private ImageView penrsonal_u6_1;       //中间下方 banner（一张）
    private ImageView penrsonal_u6_2;       //中间下方 banner（一张）
    /**
     * Divider that is shown only in the personal layout.
     */
    private View lines4;

    private ImageView app_2_2;  //横版小广告栏
    private ImageView app_5;    //中部图片广告

    LinearLayout company_layout;
    private ImageView company_c2_1;
    /**
     * Containers in the header that receive the two carousels. addHeadera and addHeaderb empty
     * them before adding new content, so a reload replaces the old carousel.
     */
    private RelativeLayout layout;
    private RelativeLayout layoutb;


    private LinearLayout dots_layout;
    private LinearLayout dots_layoutb;
    /*
    侧滑页的那两个栏目
     */
    private RelativeLayout my_help_RelLay;
    private RelativeLayout my_sweep_pay_RelLay;
    private RelativeLayout my_sweep_getpay_RelLay;


    private LinearLayout updateCityLayout;
    private TextView updateCity;
    private ImageView sweep_code;
    private RelativeLayout layout_title;

    /*
     * SharedPreference 用户信息
     */
    private boolean isLocation;          //定位状态
    /**
     * Start from the stored "sp_city" values or the defaults set in initActionBar. The city
     * selector, pullLocJSON and the location prompt overwrite them.
     */
    private String mCityId = "";            //城市ID
    private String mCityName = "";   //城市

    /*
     * 用户信息
     */
    private UserInfoView userInfo;
    /**
     * Total item count from the latest news response. FinishRefresh compares it with the list size
     * to decide whether to say there is nothing more.
     */
    private boolean login;
    private int total;
    /*
    公共组件
     */
    private PullToRefreshListView mListView;
    private BitmapUtils bitmapUtils;
    View views;
    /**
     * Set only by initEnBaiduMap; no other code here reads it.
     */
    private String moduleId;
    private BDLocation mlocation;
    /**
     * True when initHeadView chose the company layout. pullViewpagerJSON uses it to read the
     * app_c* keys instead of the app_u* keys.
     */
    boolean ret;//区分个人端或企业端
    /**
     * Application object whose isFirst flag is cleared when the user opens the city selector.
     * showLocJSON acts on a located city only while that flag is still true.
     */
    MyApp app;

    /*
     * 百度地图
     */

    public LocationClient mLocationClient;
    private MyLocationListener mMyLocationListener;
    private PopupWindow popupWindow;
    private ImageView logo;
    private TextView company_name;
    private TextView company_address;
    private ImageView close;
    private TextView is_sure;
    private ImageView codeicon;
    /**
     * Drop-down menu opened from open_list; its rows are set up in initRightPopWindow and made
     * visible or hidden in isLogins.
     */
    private PopupWindow sweeppopupWindow;
    /**
     * Text passed to toast() while mContext was null; onAttach shows it once and clears it.
     */
    private String mPendingToastText;
    private Toast mToast;
    /**
     * Spinner created lazily by showHttpLoading. setCity's callbacks and the location listener
     * both dismiss it if it is showing.
     */
    private ProgressDialog dialog;
    /**
     * Carousel item arrays read from the homepage response: array fills the first carousel
     * (listA), arrayB the second (listB).
     */
    private JSONArray arrayB;
    private JSONArray array;

    /**
     * The user info must be read before initHeadView, because it picks the company or personal
     * header. mListView, hot_listview and hot_listview_line are found before initViews and
     * initHeadView, which both use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userInfo = AppUtils.getUserInfo(mContext);
        View view = inflater.inflate(R.layout.fragment_xdhome, container, false);
        mListView = (PullToRefreshListView) view.findViewById(R.id.mListView);
        hot_listview = (RelativeLayout) view.findViewById(R.id.hot_listview);
        hot_listview_line = view.findViewById(R.id.hot_listview_line);
        initViews(view);
        initHeadView();
        app = (MyApp) getActivity().getApplication();
        bitmapUtils = new BitmapUtils(getActivity());
        return view;
    }

    private void initViews(View view) {

        // The host activity's bottom bar is made visible whenever the home view is created.
        getActivity().findViewById(R.id.bottom).setVisibility(View.VISIBLE);

        layout_title = (RelativeLayout) view.findViewById(R.id.layout_title);
        updateCityLayout = (LinearLayout) view.findViewById(R.id.updateCityLayout);
        updateCity = (TextView) view.findViewById(R.id.updateCity);
        sweep_code = (ImageView) view.findViewById(R.id.sweep_code);
        open_list = (ImageView) view.findViewById(R.id.open_list);

        // The stored city is loaded first, so the label and mCityId are set before any request
        // logs or uses them.
        initActionBar();
        // The menu popup must exist before isLogins, because isLogins changes the visibility of
        // the menu rows created here.
        initRightPopWindow();    //侧滑布局
        isLogins();             //判断用户是否登录决定地图、弹出框等等
        // Picking a city stores its id and name in "sp_city". It also sets an "updated by hand"
        // flag, city_is_update_en for a logged-in company user or city_is_update_person otherwise,
        // then updates the fields and posts the choice to the server through setCity.
        updateCityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowCitySelectorFragment fragment = ShowCitySelectorFragment.getInstance("选择城市", new ShowCitySelectorFragment
                        .OnCitySelectDialogCallBack() {
                    @Override
                    public void onCitySelector(String cityid, String cityName) {
                        updateCity.setText(cityName);

                        AppUtils.setSharedPreferences(mContext, "sp_city", "city_id", cityid);
                        AppUtils.setSharedPreferences(mContext, "sp_city", "city_name", cityName);
                        UserInfoView userInfo = AppUtils.getUserInfo(mContext);
                        if (userInfo != null && userInfo.getIs_Login().equals("Y") && userInfo.getIs_company().equals("Y")) {

                            // pullJSON reads this flag; once it is true, the company's registered
                            // address no longer overrides the city the user chose.
                            AppUtils.setBooleanSharedPreferences(mContext, "sp_city", "city_is_update_en", true);
                        } else {
                            AppUtils.setBooleanSharedPreferences(mContext, "sp_city", "city_is_update_person", true);
                        }
                        mCityId = cityid;
                        mCityName = cityName;
                        setCity(cityid);
                        Log.e("mCityId==", mCityId);
                    }
                });
                fragment.show(getFragmentManager(), null);

                // Opening the selector clears the app-wide first-run flag, so showLocJSON will not
                // later prompt to switch to the located city.
                app.isFirst = false;
            }
        });
        newsListses = new ArrayList<>();
        // Loads page 1 with style 1, which also shows the loading spinner. The response is parsed
        // in a callback that appends to newsListses and notifies adapter.
        requestNewsData(page, 1);
        adapter = new NewsListAdapter(getActivity(), newsListses);
        mListView.setAdapter(adapter);
        // BOTH enables pull-down (reload from page 1) and pull-up (load the next page).
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets page and empties the list, so the fresh page 1 replaces the old
                // items instead of being appended.
                page = 1;
                newsListses.clear();
                adapter.notifyDataSetChanged();
                requestNewsData(page, 1);
                // FinishRefresh ends the refresh indicator after a fixed one-second delay, whether
                // or not the page request has returned by then.
                new XDHomeFragment.FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up advances the shared page counter; pullNewsJSON appends that page after
                // the items already loaded.
                page++;
                requestNewsData(page, 1);
                new XDHomeFragment.FinishRefresh().execute();
            }
        });
        mListView.setOnScrollListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions also count the rows in front of the news items, so 2 is
                // subtracted to get the list index: position 2 maps to newsListses index 0. The
                // same news_id and article_id extras are sent by gotoAdvise for "article_detail".
                String news_id = newsListses.get(position - 2).getId();
                String article_id = newsListses.get(position - 2).getArticle_id();
                Intent intent = new Intent(getActivity(), NewsContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("news_id", news_id);
                bundle.putString("article_id", article_id);
                Log.e("--到详情", news_id + "  " + article_id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // The display width is used as the x offset of the drop-down menu relative to the title
        // bar. On a 1080-pixel-wide screen the offset is 1072 to the right and 20 pixels up.
        final WindowManager wm = (WindowManager) getActivity().getSystemService(getActivity().WINDOW_SERVICE);
        final int width = wm.getDefaultDisplay().getWidth();

        open_list.setOnClickListener(new View.OnClickListener() {    //首页侧滑
            @Override
            public void onClick(View v) {
                sweeppopupWindow.showAsDropDown(layout_title, width - 8, -20);//下拉汉堡弹框商家
            }
        });
    }

    /**
     * Builds the drop-down menu once per view creation. isLogins later decides which of its rows
     * are visible: the receive-code row for a logged-in company user, the pay row otherwise.
     */
    private void initRightPopWindow() {   //侧滑布局 各个按钮点击和布局的加载

        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.homgpagesweep_code_popupwindpw, null);
        my_sweep_pay_RelLay = (RelativeLayout) view.findViewById(R.id.my_sweep_pay_RelLay);//未登录时按钮
        my_sweep_getpay_RelLay = (RelativeLayout) view.findViewById(R.id.my_sweep_getpay_RelLay);//登录时按钮
        my_help_RelLay = (RelativeLayout) view.findViewById(R.id.my_help_RelLay);

        // The menu wraps its content. Being focusable and outside-touchable with a background
        // drawable lets a touch outside it close it.
        sweeppopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        sweeppopupWindow.setFocusable(true);
        sweeppopupWindow.setOutsideTouchable(true);
        sweeppopupWindow.setBackgroundDrawable(new BitmapDrawable());
        my_sweep_pay_RelLay.setOnClickListener(new View.OnClickListener() {  //点击去登录按钮
            @Override
            public void onClick(View v) {

            }
        });
        // Closes the menu and shows the QR-code popup. That popup is built only by initPopWindow
        // in the company branch of isLogins, which is also the only branch that makes this row
        // visible.
        my_sweep_getpay_RelLay.setOnClickListener(new View.OnClickListener() {  //收款码按钮  弹出收款码
            @Override
            public void onClick(View v) {
                sweeppopupWindow.dismiss();
                popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Runs on every scroll event. Once the list is scrolled so that item 1 is first on screen, the
     * header's hot_head comes back and the pinned bar outside the list is hidden again.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem == 1) {
            hot_head.setVisibility(View.VISIBLE);
            hot_listview.setVisibility(View.GONE);
            hot_listview_line.setVisibility(View.GONE);
        }
    }

    private void initHeadView() {
        // The header is attached to the inner ListView, not the pull-to-refresh wrapper, and the
        // carousels and ads inside it are filled later by the homepage request.
        listView = mListView.getRefreshableView();

        views = LayoutInflater.from(getActivity()).inflate(R.layout.xd_home_head_layout, null);

        /*
        中间6个按钮
         */
        publishLayout = (RelativeLayout) views.findViewById(R.id.publishLayout);//有个人和有企业公用的
        onlyGeren = (LinearLayout) views.findViewById(R.id.onlyGeren);//只有个人
        penrsonal_layout = (LinearLayout) views.findViewById(R.id.penrsonal_layout);//只有个人

        /*
        个人端 头部栏目
         */
        newCar_Tv = (TextView) views.findViewById(R.id.newCar_Tv);//新车
        tryDriver_Tv = (TextView) views.findViewById(R.id.tryDriver_Tv);//试驾
        useCar_tv = (TextView) views.findViewById(R.id.useCar_tv);//用车
        fixCar_Tv = (TextView) views.findViewById(R.id.fixCar_Tv);//修车
        mySelef_Tv = (TextView) views.findViewById(R.id.mySelef_Tv);//自驾游

        jiaotong_Tv = (TextView) views.findViewById(R.id.jiaotong_Tv);//交通文明
        qiwen_Tv = (TextView) views.findViewById(R.id.qiwen_Tv);//汽车文化

        zhaoshang_tv = (TextView) views.findViewById(R.id.zhaoshang_tv);//招商
        zhanhui_Tv = (TextView) views.findViewById(R.id.zhanhui_Tv);//展会
        jishu_Tv = (TextView) views.findViewById(R.id.jishu_Tv);//技术

        /*
        个人端中间 Banner
         */
        personal_u2_1 = (ImageView) views.findViewById(R.id.personal_u2_1);//个人版 一张的大广告
        penrsonal_u6_1 = (ImageView) views.findViewById(R.id.penrsonal_u6_1);    //banner（两张小得）
        penrsonal_u6_2 = (ImageView) views.findViewById(R.id.penrsonal_u6_2);    //banner（两张小得）
        lines4 = views.findViewById(R.id.lines4);

        /*
        企业端中间栏目
         */
        company_layout = (LinearLayout) views.findViewById(R.id.company_layout);//只有企业
        ccheqi_Tv = (TextView) views.findViewById(R.id.ccheqi_Tv);
        czhaoshang_Tv = (TextView) views.findViewById(R.id.czhaoshang_Tv);
        cZhanhi_tv = (TextView) views.findViewById(R.id.cZhanhi_tv);
        cshuju_Tv = (TextView) views.findViewById(R.id.cshuju_Tv);
        cjishu_Tv = (TextView) views.findViewById(R.id.cjishu_Tv);
        cfangtan_Tv = (TextView) views.findViewById(R.id.cfangtan_Tv);
        cjiaotong_Tv = (TextView) views.findViewById(R.id.cjiaotong_Tv);
        ccaigou_tv = (TextView) views.findViewById(R.id.ccaigou_tv);
        crencai_Tv = (TextView) views.findViewById(R.id.crencai_Tv);
        cshebei_Tv = (TextView) views.findViewById(R.id.cshebei_Tv);
        company_c2_1 = (ImageView) views.findViewById(R.id.company_c2_1);
        /*
        商城轮播图
         */
        layout = (RelativeLayout) views.findViewById(R.id.PicturePlay);
        layoutb = (RelativeLayout) views.findViewById(R.id.PicturePlay2);
        /*
        header下的小广告
         */

        app_2_2 = (ImageView) views.findViewById(R.id.app_2_2);
        app_5 = (ImageView) views.findViewById(R.id.app_5);

        hot_head = (RelativeLayout) views.findViewById(R.id.hot_head);


        setOnCilckListener();         //设置点击

        // Same role test as isLogins: only a logged-in company user gets the company header.
        // Personal users and anyone not logged in get the personal header.
        if (userInfo != null && userInfo.getIs_Login().equals("Y") && userInfo.getIs_company().equals("Y")) {
            personal_u2_1.setVisibility(View.GONE);
            penrsonal_layout.setVisibility(View.GONE);//个人隐藏
            onlyGeren.setVisibility(View.GONE);
            company_c2_1.setVisibility(View.VISIBLE);
            company_layout.setVisibility(View.VISIBLE);
            lines4.setVisibility(View.GONE);
            // ret must be set before requestViewpagerData below, because its response handler uses
            // ret to choose which JSON keys to read.
            ret = true;

        } else {      //否则是个人端头部展示
            personal_u2_1.setVisibility(View.VISIBLE);
            penrsonal_layout.setVisibility(View.VISIBLE);
            onlyGeren.setVisibility(View.VISIBLE);

            company_layout.setVisibility(View.GONE);
            company_c2_1.setVisibility(View.GONE);
            lines4.setVisibility(View.VISIBLE);
            ret = false;

        }
        Log.e("ret==", ret + "");
        // Starts the homepage ad request; its callback fills listA and listB and then rebuilds
        // both carousels.
        requestViewpagerData();
        listView.addHeaderView(views);
    }

    /**
     * Current news page, starting at 1. Pull-down resets it and pull-up increments it before
     * calling requestNewsData.
     */
    int page = 1;

    /**
     * Fetches one page of the latest news with a GET request. It sends the access token header and
     * the page number as a query parameter, and uses a 50-second timeout. With no network it only
     * shows a toast and returns, without a spinner or a request. style 1 shows the spinner, which
     * is dismissed in both callbacks. A failure reported after the fragment has left its activity
     * shows no toast.
     */
    private void requestNewsData(int page, int style) {
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
            return;
        } else {
            Log.e("test==style", style + "");
            if (style == 1) {
                SuccinctProgress.showSuccinctProgress(getActivity(), "正在加载...", 2, true, true);

            }

            final RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            params.addQueryStringParameter("page", "" + page);  //页码

            HttpUtils loginHttp = new HttpUtils();
            loginHttp.configTimeout(50000);
            loginHttp.send(HttpRequest.HttpMethod.GET, "http://api.carnews.example/api/article/latest", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    SuccinctProgress.dismiss();
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    SuccinctProgress.dismiss();
                    pullNewsJSON(response.result);
                }
            });
        }
    }

    /**
     * Holds the item most recently built by pullNewsJSON; each loop iteration replaces it.
     */
    private NewsLists news;

    /**
     * Parses a news page into newsListses. The code field, after AppUtils.interceptedStr, must
     * equal "00"; any other code adds nothing and shows nothing.
     */
    private void pullNewsJSON(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString("code");
            String newceod = AppUtils.interceptedStr(code);
            if ("00".equals(newceod)) {
                JSONObject object = jsonObject.optJSONObject("data");
                // Stored for FinishRefresh, which compares it with the number of items loaded so
                // far.
                total = object.optInt("total");
                // getJSONArray throws if "lists" is missing. The catch below then just prints the
                // trace, so the page adds no items.
                JSONArray array = object.getJSONArray("lists");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    news = new NewsLists();
                    news.setId(json.optString("id"));
                    news.setTitle(json.optString("title"));
                    news.setCreated_at(AppUtils.toChineseDateTime(json.optString("created_at")));
                    news.setArticle_id(json.optString("article_id"));
                    String thumb = json.optString("thumb");
                    // Items with a non-empty thumbnail URL get type 0 and items without one get
                    // type 1, and the thumbnail string is stored either way.
                    if (thumb != null && !"".equals(thumb)) {
                        news.setType(0);//有图
                    } else {
                        news.setType(1);//没图

                    }
                    news.setThumb(thumb);
                    newsListses.add(news);
                }
                // One notify after the whole page is appended, rather than one per item.
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the city id and name saved under "sp_city". Each falls back to a fixed default on its
     * own when empty, so a stored id with no stored name still gets the default name. The result
     * is shown in the title bar.
     */
    private void initActionBar() {
        mCityId = AppUtils.getSharedPreferences(mContext, "sp_city", "city_id");
        mCityName = AppUtils.getSharedPreferences(mContext, "sp_city", "city_name");
        if (TextUtils.isEmpty(mCityId)) {
            mCityId = "166";   //默认值
        }
        if (TextUtils.isEmpty(mCityName)) {
            mCityName = "济南";
        }
        updateCity.setText(mCityName);
    }

    /*
    新车试驾用车修车自驾游等按钮  id
     个人
     newcardid=166
     试驾   168
    用车 169
    修车 167
    产业自驾游 170
   车企
    车企要闻 177
    招商加盟 174
    展会商务 175
    数据enjoy 183    数据
     动力技术 180
    汽车访谈 176
     */
    private void setOnCilckListener() {                       //个人短按钮
        // Every header shortcut shares this fragment as its listener; onClick switches on the view
        // id. publishLayout and the last three company labels are registered, but onClick has no
        // case for them.
        newCar_Tv.setOnClickListener(this);
        tryDriver_Tv.setOnClickListener(this);
        useCar_tv.setOnClickListener(this);
        fixCar_Tv.setOnClickListener(this);
        mySelef_Tv.setOnClickListener(this);
        jiaotong_Tv.setOnClickListener(this);
        qiwen_Tv.setOnClickListener(this);
        /*
        车企短的
         */
        zhaoshang_tv.setOnClickListener(this);
        zhanhui_Tv.setOnClickListener(this);
        jishu_Tv.setOnClickListener(this);

        publishLayout.setOnClickListener(this);

        ccheqi_Tv.setOnClickListener(this);
        czhaoshang_Tv.setOnClickListener(this);
        cZhanhi_tv.setOnClickListener(this);
        cshuju_Tv.setOnClickListener(this);
        cjishu_Tv.setOnClickListener(this);
        cfangtan_Tv.setOnClickListener(this);
        cjiaotong_Tv.setOnClickListener(this);
        ccaigou_tv.setOnClickListener(this);
        crencai_Tv.setOnClickListener(this);
        cshebei_Tv.setOnClickListener(this);
    }


    /**
     * Sets up the login-dependent parts of the title bar and the menu. A logged-in company user
     * gets personal location, a company-info lookup, the QR-code popup, the receive-code row and a
     * help row. Everyone else gets the pay row, a scan icon in place of the menu button, and
     * personal location only.
     */
    private void isLogins() {
        UserInfoView userInfo = AppUtils.getUserInfo(mContext);

        if (userInfo != null && userInfo.getIs_Login().equals("Y") && userInfo.getIs_company().equals("Y")) //如果登录了显示侧滑三个按钮
        {

            // Both location setups run here: initPersonBaiduMap starts the location client, and
            // initEnBaiduMap asks the server for the company's address to derive its city.
            initPersonBaiduMap();              //个人地图
            initEnBaiduMap();                  //企业地图

            initPopWindow();

            my_sweep_pay_RelLay.setVisibility(View.GONE);
            my_sweep_getpay_RelLay.setVisibility(View.VISIBLE);

            // The help row closes the menu and opens LuckyLearnActivity with type 3. It is given a
            // listener only in this branch.
            my_help_RelLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sweeppopupWindow.dismiss();

                    Intent intent = new Intent(getActivity(), LuckyLearnActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 3);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            });

        } else {
            my_sweep_pay_RelLay.setVisibility(View.VISIBLE);
            my_sweep_getpay_RelLay.setVisibility(View.GONE);
            // The menu button is hidden here, so the drop-down cannot be opened in this branch.
            open_list.setVisibility(View.GONE);
            sweep_code.setVisibility(View.VISIBLE);
            sweep_code.setImageResource(R.drawable.sweep);

            initPersonBaiduMap();
            sweep_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Login is checked again at tap time from stored user info, so a user who
                    // logged in after the view was built goes to the scanner, not the login
                    // screen.
                    if (AppUtils.getUserInfo(getActivity()) != null && AppUtils.getUserInfo(getActivity()).getIs_Login().equals("Y")) {

                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }

                }
            });
        }
    }

    /**
     * Requests the homepage content. The city id is only logged; the request carries just the
     * access token header. On success the JSON is parsed into listA and listB first, then both
     * carousels are rebuilt from those lists, so the order of the three calls matters. setCity's
     * success path calls this again to refresh the header.
     */
    private void requestViewpagerData() {
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
            return;
        } else {
            final RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            Log.e("==选择分站id", mCityId);
            HttpUtils loginHttp = new HttpUtils();
            loginHttp.configTimeout(50000);
            loginHttp.send(HttpRequest.HttpMethod.GET, "http://api.carnews.example/api/homepage", params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    Toast.makeText(getActivity(), "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {

                    pullViewpagerJSON(response.result);
                    addHeadera();
                    addHeaderb();

                }
            });
        }
    }


    /**
     * Fills the header ads and the two carousel lists from the homepage response. The lists are
     * replaced with empty ones before the code is checked, so a non-"00" code leaves both
     * carousels empty. getJSONObject throws on a missing key, which skips the rest of the parse,
     * including the carousel loops. app_u2_1 is read with optJSONObject, so that key alone may be
     * missing.
     */
    private void pullViewpagerJSON(String result) {
        try {

            JSONObject obj = new JSONObject(result);
            String code = obj.optString("code");
            listA = new ArrayList<>();
            listB = new ArrayList<>();
            Log.e("code===", code);

            if ("00".equals(AppUtils.interceptedStr(code))) {

                JSONObject object = obj.getJSONObject("data");
                Log.e("object==", object.toString());
                Log.e("ret++是个啥", ret + "");

                if (ret) //是企业用户
                {
                    array = object.getJSONArray("app_c1");
                    /*
                    企业端中间4个小图
                     */
                    arrayB = object.getJSONArray("app_c4");
                    /*
                    企业端大广告
                     */
                    final JSONObject jsonObject = object.getJSONObject("app_c2_1");
                    // An ad slot is filled only when its thumb is non-empty, and its click is
                    // routed through gotoAdvise by the slot's "type". An empty thumb leaves the
                    // image and any earlier listener as they were.
                    if (jsonObject != null && jsonObject.optString("thumb") != null && !"".equals(jsonObject.optString("thumb"))) {
                        bitmapUtils.display(company_c2_1, jsonObject.optString("thumb"));
                        company_c2_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoAdvise(jsonObject);
                            }
                        });
                    }

                    /*
                   中间广告
                    */
                    final JSONObject jsonObject1 = object.getJSONObject("app_c2_2");
                    if (jsonObject1 != null && jsonObject1.optString("thumb") != null && !"".equals(jsonObject1.optString("thumb"))) {
                        bitmapUtils.display(app_2_2, jsonObject1.optString("thumb"));
                        app_2_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This ad does not open anything: it jumps the list to position 2,
                                // the first news row given the header offset used in the item
                                // click handler, and swaps hot_head for the pinned bar. onScroll
                                // swaps them back.
                                listView.setSelection(2);
                                hot_head.setVisibility(View.GONE);
                                hot_listview.setVisibility(View.VISIBLE);
                                hot_listview_line.setVisibility(View.VISIBLE);
                            }
                        });
                    }


                    final JSONObject jsonObject2 = object.getJSONObject("app_c5");
                    if (jsonObject2 != null && jsonObject2.optString("thumb") != null && !"".equals(jsonObject2.optString("thumb"))) {
                        bitmapUtils.display(app_5, jsonObject2.optString("thumb"));
                        app_5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoAdvise(jsonObject2);
                            }
                        });
                    }


                    Log.e("test===", "企业用户==");

                } else {                       //个人用户
                    // Personal users read the app_u* keys: app_u1 and app_u4 feed the two
                    // carousels, and the remaining objects feed the single images below.
                    array = object.getJSONArray("app_u1");
                    /*
                    个人端中间4个小图
                     */
                    arrayB = object.getJSONArray("app_u4");
                    /*
                    个人端中间的大图广告
                     */
                    final JSONObject jsonObject = object.optJSONObject("app_u2_1");
                    if (jsonObject != null && jsonObject.optString("thumb") != null && !"".equals(jsonObject.optString("thumb"))) {
                        bitmapUtils.display(personal_u2_1, jsonObject.optString("thumb"));
                        personal_u2_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoAdvise(jsonObject);
                            }
                        });
                    }
                    /*
                   小广告
                    */
                    final JSONObject jsonObject1 = object.getJSONObject("app_u2_2");
                    if (jsonObject1 != null && jsonObject1.optString("thumb") != null && !"".equals(jsonObject1.optString("thumb"))) {
                        bitmapUtils.display(app_2_2, jsonObject1.optString("thumb"));
                        app_2_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listView.setSelection(2);
                                hot_head.setVisibility(View.GONE);
                                hot_listview.setVisibility(View.VISIBLE);
                                hot_listview_line.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    /*
                    中间大大大广告  只有一张
                     */

                    final JSONObject jsonObject2 = object.getJSONObject("app_u5");
                    if (jsonObject2 != null && jsonObject2.optString("thumb") != null && !"".equals(jsonObject2.optString("thumb"))) {
                        bitmapUtils.display(app_5, jsonObject2.optString("thumb"));
                        app_5.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoAdvise(jsonObject2);
                            }
                        });
                    }
                    /*
                    两个小banner
                     */
                    final JSONObject jsonObject3 = object.getJSONObject("app_u6_1");
                    if (jsonObject3 != null && jsonObject3.optString("thumb") != null && !"".equals(jsonObject3.optString("thumb"))) {
                        bitmapUtils.display(penrsonal_u6_1, jsonObject3.optString("thumb"));
                        penrsonal_u6_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoAdvise(jsonObject3);
                            }
                        });
                    }
                    final JSONObject jsonObject4 = object.getJSONObject("app_u6_2");
                    if (jsonObject4 != null && jsonObject4.optString("thumb") != null && !"".equals(jsonObject4.optString("thumb"))) {
                        bitmapUtils.display(penrsonal_u6_2, jsonObject4.optString("thumb"));
                        penrsonal_u6_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gotoAdvise(jsonObject4);
                            }
                        });
                    }


                    Log.e("test===", "个人用户==");
                }

                Log.e("--头部广告数量", array.length() + "");
                // Each carousel entry becomes a stretched, clickable ImageView. listA ends up with
                // one view per element of array, and listB one per element of arrayB.
                for (int i = 0; i < array.length(); i++) {           //配置图片集合
                    JSONObject json = array.getJSONObject(i);
                    ImageView imageView = new ImageView(getActivity());
                    forImageView(imageView, json);
                    listA.add(imageView);
                }
                /*
                中间4个小图
                 */
                for (int i = 0; i < arrayB.length(); i++) {           //配置图片集合
                    JSONObject json = arrayB.getJSONObject(i);
                    ImageView imageView = new ImageView(getActivity());
                    forImageView(imageView, json);
                    listB.add(imageView);
                }

                Log.e("la==size", listA.size() + "");
                Log.e("lb==size", listB.size() + "");


            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Prepares one carousel image: it stretches to fill its parent and ignores aspect ratio, sends
     * clicks through gotoAdvise with the entry's JSON, and loads the entry's "thumb" URL through
     * bitmapUtils.
     */
    private void forImageView(ImageView image, final JSONObject json) {
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        image.setLayoutParams(layoutParams);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoAdvise(json);
            }
        });
        bitmapUtils.display(image, json.optString("thumb"));
    }

    /**
     * Routes an ad or carousel tap by its "type" field. "url" opens AdvertiseActivity. The shop
     * types push a list fragment. The detail and category types read ids from a nested "url"
     * object. "shop_detail" is login-gated through gotoCarCompany. Any unlisted type, or a missing
     * type (empty string), does nothing.
     */
    private void gotoAdvise(JSONObject json) {
        String type = json.optString("type");
        Log.e("--类型", json.optString("type"));
        if ("url".equals(type)) {
            String url = json.optString("url");
            Intent intent = new Intent(getActivity(), AdvertiseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if ("shop".equals(type)) {  //商城
            // The shop list is added over R.id.usercontent rather than replacing it, and put on
            // the back stack so Back returns to this home screen.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            EnShowListFragment enShow = new EnShowListFragment();
            Bundle ebundle = new Bundle();
            ebundle.putInt("pos", 1);
            ebundle.putInt("page", 1);
            // "shop" and "shop_mall" differ only in these arguments: type " " with tag "2" here,
            // type "shop" with tag "1" below. Both pass the literal string "null" as shop_cat,
            // whereas "shop_cat" passes the real cat_id.
            ebundle.putString("type", " ");
            ebundle.putString("tag", "2");
            ebundle.putString("shop_cat", "null");

            enShow.setArguments(ebundle);
            transaction.add(R.id.usercontent, enShow).addToBackStack(null);
            transaction.commit();

        } else if ("shop_mall".equals(type)) {  //商城
            FragmentTransaction transactionshop = getFragmentManager().beginTransaction();
            EnShowListFragment enShowshop = new EnShowListFragment();
            Bundle ebundleshop = new Bundle();
            ebundleshop.putInt("pos", 1);
            ebundleshop.putInt("page", 1);
            ebundleshop.putString("type", "shop");
            ebundleshop.putString("tag", "1");
            ebundleshop.putString("shop_cat", "null");

            enShowshop.setArguments(ebundleshop);
            transactionshop.add(R.id.usercontent, enShowshop).addToBackStack(null);
            transactionshop.commit();

        } else if ("shop_cat".equals(type)) { //分类
            // The category types carry an object under "url" instead of a string; its cat_id or
            // detail_id is read from there.
            JSONObject jsonObject = json.optJSONObject("url");
            String shop_cat = jsonObject.optString("cat_id");

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            EnShowListFragment enShow = new EnShowListFragment();
            Bundle ebundle = new Bundle();
            ebundle.putInt("pos", 1);
            ebundle.putInt("page", 1);
            ebundle.putString("type", " ");
            ebundle.putString("tag", "2");
            ebundle.putString("shop_cat", shop_cat);
            enShow.setArguments(ebundle);
            transaction.add(R.id.usercontent, enShow).addToBackStack(null);
            transaction.commit();
        } else if ("shop_detail".equals(type)) {  // 详情
            JSONObject jsonObject = json.optJSONObject("url");
            String shop_detail = jsonObject.optString("detail_id");
            gotoCarCompany(shop_detail);
        } else if ("duobao".equals(type)) {  //夺宝
            Intent intent = new Intent(getActivity(), LuckyIndianaActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cat_id", "null");

            intent.putExtras(bundle);
            startActivity(intent);
        } else if ("duobao_cat".equals(type)) {  //分类
            JSONObject jsonObject = json.optJSONObject("url");
            String cat_id = jsonObject.optString("cat_id");

            Intent intent = new Intent(getActivity(), LuckyIndianaActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cat_id", cat_id);

            intent.putExtras(bundle);
            startActivity(intent);
        } else if ("duobao_detail".equals(type)) {  //详情
            JSONObject jsonObject = json.optJSONObject("url");
            String detail_id = jsonObject.optString("detail_id");

            Log.e("duobao_detail", detail_id);
            Intent intent = new Intent(getActivity(), LuckyGoodsDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("season_id", detail_id);

            intent.putExtras(bundle);
            startActivity(intent);
        } else if ("mall".equals(type)) {
            Intent intent = new Intent(getActivity(), XDWholeSaleActivity.class);
            startActivity(intent);
        } else if ("mall_cat".equals(type)) {
            JSONObject jsonObject = json.optJSONObject("url");
            String cat_id = jsonObject.optString("cat_id");
            Intent intent = new Intent(getActivity(), GoodsListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cat_id", cat_id);

            Log.e("-------cat_id", cat_id + "");
            bundle.putString("kind", "true");
            intent.putExtras(bundle);
            startActivity(intent);
        } else if ("mall_detail".equals(type)) {
            JSONObject jsonObject = json.optJSONObject("url");
            String detail_id = jsonObject.optString("detail_id");

            Intent intent = new Intent(getActivity(), GoodsDescirptionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("goods_id", detail_id);
            bundle.putString("channel", "1");
            intent.putExtras(bundle);
            startActivity(intent);
        } else if ("article_module".equals(type)) {
            JSONObject jsonObject = json.optJSONObject("url");
            String module_id = jsonObject.optString("module_id");
            Intent intent = new Intent(getActivity(), NewsListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("article_id", module_id);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if ("article_detail".equals(type)) {
            JSONObject jsonObject = json.optJSONObject("url");
            String module_id = jsonObject.optString("module_id");
            String detail_id = jsonObject.optString("detail_id");
            Intent intent = new Intent(getActivity(), NewsContentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("news_id", detail_id);
            bundle.putString("article_id", module_id);
            intent.putExtras(bundle);
            Log.e("==detail_id", detail_id);
            Log.e("==module_id", module_id);
            startActivity(intent);
        }
    }

    /**
     * Carousel views built by pullViewpagerJSON. They are read by addHeadera and addHeaderb and
     * sized against by initImageRounds and initImageRoundsb.
     */
    private List<ImageView> listA;
    private List<ImageView> listB;

    /*
    嵌套商城轮播图的两张图，
     */
    private void addHeadera() {
        // Builds the first carousel from listA in a fresh layout and a new pager on every homepage
        // load. initImageRounds must run after viewPager is assigned, because it hands the dots to
        // viewPager.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_round_layout, null);
        LinearLayout images_layout = (LinearLayout) headerView.findViewById(R.id.carousel_image_layout);
        dots_layout = (LinearLayout) headerView.findViewById(R.id.image_round_layout);
        viewPager = new MyNewViewPager(getActivity());
        initImageRounds();     //轮播指示小点
        viewPager.setImages(listA);

        // The pager is given listA twice, through setImages and through the adapter, and then
        // moved to a fixed large starting index.
        viewPager.setAdapter(new PictureAdapter(listA));
        viewPager.setCurrentItem(1073741823);
        images_layout.addView(viewPager);
        // Clearing the container first means that reloads after setCity replace the old carousel
        // instead of adding a second one.
        layout.removeAllViews();
        layout.addView(headerView);

    }

    /**
     * Same construction as addHeadera, but for listB, its own dot row and the second container.
     */
    private void addHeaderb() {
        //界面加资源
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.viewpagerb_round_layout, null);
        LinearLayout images_layout = (LinearLayout) headerView.findViewById(R.id.carousel_image_layout);
        dots_layoutb = (LinearLayout) headerView.findViewById(R.id.image_round_layout);
        viewPagerb = new MyNewbViewPager(getActivity());
        initImageRoundsb();     //轮播指示小点
        viewPagerb.setImages(listB);
        viewPagerb.setAdapter(new PictureAdapter(listB));
        viewPagerb.setCurrentItem(1073741823);
        images_layout.addView(viewPagerb);
        layoutb.removeAllViews();
        layoutb.addView(headerView);

    }

    /**
     * Recreated on every homepage load by addHeadera and addHeaderb, so each field refers to the
     * pager currently on screen.
     */
    private MyNewViewPager viewPager;               //嵌套商城轮播图
    private MyNewbViewPager viewPagerb;               //嵌套汽车商城轮播图

    /**
     * 点击车商进入到用户展示入口
     *
     * @param uesr_id
     */
    private void gotoCarCompany(String uesr_id) {

        // Opens the shop's public page only for a logged-in user (company or personal); anyone
        // else is sent to the login screen.
        UserInfoView info = AppUtils.getUserInfo(getActivity());
        if (info != null && info.getIs_Login().equals("Y")) {
            Intent intent = new Intent(getActivity(), CompanyDetailShowActivity.class);
            Bundle budle = new Bundle();
            budle.putString("userid", uesr_id);
            intent.putExtras(budle);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }

    }


    /**
     * Builds the full-screen QR-code popup and starts the request that fills it. It is called only
     * for a logged-in company user, from isLogins. The close icon is the explicit way out; being
     * focusable with a background drawable also lets outside touches dismiss it. With no network
     * the popup still exists, but its fields stay empty.
     */
    private void initPopWindow() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.sweep_code_popwindow, null);
        close = (ImageView) view.findViewById(R.id.close);
        company_name = (TextView) view.findViewById(R.id.company_name);
        company_address = (TextView) view.findViewById(R.id.company_address);
        logo = (ImageView) view.findViewById(R.id.company_logo);
        is_sure = (TextView) view.findViewById(R.id.is_authentication);
        codeicon = (ImageView) view.findViewById(R.id.code);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            httpUtils.configTimeout(50000);          //超时
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.carnews.example/api/company/my_info", requestParams, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    pullPopWindowJson(responseInfo.result);
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Toast.makeText(getActivity(), "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Fills the popup from data.company: the name, the logo, the QR image, "已认证" when is_validate
     * is "Y", and the address. The address falls back to area_full when address is empty.
     * getString throws when logo or qrcode_url is missing, which skips every field after that
     * point.
     */
    private void pullPopWindowJson(String result) {
        try {
            JSONObject json = new JSONObject(result);
            String code = json.optString("code");
            String message = json.optString("message");

            if ("00".equals(AppUtils.interceptedStr(code))) {
                JSONObject object = json.getJSONObject("data").getJSONObject("company");

                company_name.setText(object.optString("company"));
                BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
                bitmapUtils.display(logo, object.getString("logo"));
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.userbg);//加载图片

                BitmapUtils bitmapUtils1 = new BitmapUtils(getActivity());
                bitmapUtils1.display(codeicon, object.getString("qrcode_url"));
                bitmapUtils1.configDefaultLoadFailedImage(R.drawable.ic_launcher);//加载图片

                String is_validate = object.optString("is_validate");
                if ("Y".equals(is_validate)) {
                    is_sure.setText("已认证");
                }
                String address = object.optString("address");
                String area_full = object.optString("area_full");
                if (!"".equals(address) && address != null) {
                    company_address.setText(address);
                } else {
                    company_address.setText(area_full);
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 企业调用
     */
    public void initEnBaiduMap() {
        // Marks the company path with moduleId and starts the company-info request. Its response
        // may set the city from the company's registered address.
        moduleId = "15";
        requestCompanyInfo();
    }

    /**
     * 获取商铺信息，主要拿到地址，判断是否归属该分站
     */
    private void requestCompanyInfo() {
        // Looks up the logged-in user's company record with a userid query parameter taken from
        // the stored user info. The response is handled by pullJSON.
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {

            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
            requestParams.addQueryStringParameter("userid", AppUtils.getUserInfo(mContext).getUser_id());

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);          //超时
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.carnews.example/api/company/info", requestParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(com.lidroid.xutils.exception.HttpException arg0, String arg1) {
                    Toast.makeText(getActivity(), "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    pullJSON(response.result);
                }
            });
        }
    }

    /**
     * 解析拿到的商铺信息  需要地址
     *
     * @param jsonStr
     */
    private void pullJSON(String jsonStr) {
        // Takes the company's area_desc and, unless the company user has picked a city by hand
        // (city_is_update_en), resolves its second "/" segment to a city. For example, "A/B/C"
        // yields "B"; a value with fewer than two segments changes nothing. A non-"00" code shows
        // the server's message.
        try {
            JSONObject oJson = new JSONObject(jsonStr);
            String code = oJson.getString("code");
            String message = oJson.getString("message");
            String co = AppUtils.interceptedStr(code);
            if ("00".equals(co)) {
                JSONObject object = oJson.getJSONObject("data").getJSONObject("user");
                final String address = object.getString("area_desc");
                boolean flag = AppUtils.getBooleanSharedPreferences(mContext, "sp_city", "city_is_update_en", false);
                if (!flag) {
                    //没有自主更新，则按照企业商家地址更新
                    if (!TextUtils.isEmpty(address)) {
                        String[] ss = address.split("/");
                        if (ss.length >= 2) {
                            requestLocData(ss[1]);
                        }
                    }
                } else {
                    //有自主更新则从SP中取出城市名称
                    String cityName = AppUtils.getSharedPreferences(mContext, "sp_city", "city_name");
                }
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }


    /**
     * 商铺信息下获取城市
     *
     * @param localCity
     */
    private void requestLocData(String localCity) {
        // Posts the access token and a city name as form fields to a separate endpoint; the
        // response is parsed by pullLocJSON.
        if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络", Toast.LENGTH_SHORT).show();
        } else {

            final RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("access_token", AppUtils.getAccessToken(mContext));
            requestParams.addBodyParameter("city", localCity);
            final HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);          //超时
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.carnews.example/app/api.php?method=core.gps_city", requestParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(com.lidroid.xutils.exception.HttpException arg0, String arg1) {
                    Toast.makeText(getActivity(), "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> response) {
                    pullLocJSON(response.result);
                }
            });
        }
    }

    /**
     * 解析城市JSON
     *
     * @param jsonStr
     */
    private void pullLocJSON(String jsonStr) {
        // Applies the resolved city. On "00000" the areaid and name become the current city, are
        // saved in "sp_city" and are shown in the title. On "-10000" the server's message is shown
        // and isLocation is cleared, but the returned city is still applied the same way. Any
        // other state only shows the message.
        try {
            JSONObject oJson = new JSONObject(jsonStr);
            String state = oJson.getString("state");
            String message = oJson.getString("message");
            if ("00000".equals(state)) {
                JSONObject arrs = oJson.getJSONObject("data");
                mCityId = arrs.getString("areaid");
                mCityName = arrs.getString("name");

                AppUtils.setSharedPreferences(mContext, "sp_city", "city_id", mCityId);
                AppUtils.setSharedPreferences(mContext, "sp_city", "city_name", mCityName);
                AppUtils.setBooleanSharedPreferences(mContext, "sp_city", "isLocation", isLocation);

                updateCity.setText(mCityName);
            } else if ("-10000".equals(state)) {//定位有问题

                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                isLocation = false;
                JSONObject arrs = oJson.getJSONObject("data");
                mCityId = arrs.getString("areaid");
                mCityName = arrs.getString("name");
                updateCity.setText(mCityName);
                AppUtils.setSharedPreferences(mContext, "sp_city", "city_id", mCityId);
                AppUtils.setSharedPreferences(mContext, "sp_city", "city_name", mCityName);
                AppUtils.setBooleanSharedPreferences(mContext, "sp_city", "isLocation", isLocation);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 个人用户进入首页时，百度地图初始化
     */
    public void initPersonBaiduMap() {
        // Creates a new location client on each call and registers MyLocationListener. It requests
        // results with address details, in bd09ll coordinates, with GPS enabled, then starts the
        // client. The company path in isLogins also calls this, so both roles go through the
        // first-run city check.
        Log.i("首页", "初始化个人地图首页");
        mLocationClient = new LocationClient(mContext);
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);// 设置为true 表示带有地址信息
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(true);
        option.setOpenGps(true);                    //设置为true为开启GPS
        option.setCoorType("bd09ll");               //设置返回经纬度的坐标系类型
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }


    //设置分站网络请求
    private void setCity(String city_id) {
        // Posts the chosen city id, with the token header, and shows a spinner while it runs. Both
        // callbacks dismiss the spinner. On success pullJson reloads the homepage ads for the new
        // city.
        Utils.getNetState(mContext);

        showHttpLoading("设置分站");
        RequestParams params = new RequestParams();
        params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));

        params.addBodyParameter("city_id", city_id);
        HttpUtils loginHttp = new HttpUtils();
        loginHttp.configTimeout(50000);          //超时
        loginHttp.configDefaultHttpCacheExpiry(0);
        loginHttp.send(HttpRequest.HttpMethod.POST, "http://api.carnews.example/api/city", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException arg0, String arg1) {
                        if (dialog != null && dialog.isShowing()) {

                            dialog.dismiss();
                        }
                        Toast.makeText(mContext, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        pullJson(response.result);  //解析结果
                    }
                });
    }

    /**
     * A "00" code confirms the city change with a toast and reloads the header ads and carousels.
     * Any other code is ignored without a message.
     */
    private void pullJson(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");

            if ("00".equals(AppUtils.interceptedStr(code))) {

                Toast.makeText(mContext, "分站设置成功", Toast.LENGTH_SHORT).show();
                requestViewpagerData();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Opens the news list for the module id tied to the tapped shortcut. Several personal and
        // company shortcuts share an id (174, 175, 180, 171). Views with no case here do nothing.
        switch (v.getId()) {
            /*
            个人端的相应的跳转，新车试驾等
             */
            case R.id.newCar_Tv:
                gotoNewsList("166");
                break;
            case R.id.tryDriver_Tv:
                gotoNewsList("168");
                break;
            case R.id.useCar_tv:
                gotoNewsList("169");
                break;
            case R.id.fixCar_Tv:
                gotoNewsList("167");
                break;
            case R.id.mySelef_Tv:
                gotoNewsList("170");
                break;
            case R.id.jiaotong_Tv:
                gotoNewsList("171");
                break;
            case R.id.qiwen_Tv:
                gotoNewsList("181");
                break;
            /*
            车企端相应的跳转
             */
            case R.id.zhaoshang_tv:
                gotoNewsList("174");
                break;
            case R.id.zhanhui_Tv:
                gotoNewsList("175");
                break;
            case R.id.jishu_Tv:
                gotoNewsList("180");
                break;
            case R.id.ccheqi_Tv:
                gotoNewsList("177");
                break;
            case R.id.czhaoshang_Tv:
                gotoNewsList("174");
                break;
            case R.id.cZhanhi_tv:
                gotoNewsList("175");
                break;
            case R.id.cshuju_Tv:
                gotoNewsList("183");
                break;
            case R.id.cjishu_Tv:
                gotoNewsList("180");
                break;
            case R.id.cfangtan_Tv:
                gotoNewsList("176");
                break;
            case R.id.cjiaotong_Tv:
                gotoNewsList("171");
                break;
        }
    }

    /**
     * Opens the news list, passing the module id under the "article_id" key.
     */
    private void gotoNewsList(String article_id) {
        Intent gotos = new Intent(getActivity(), NewsListActivity.class);
        Bundle bun = new Bundle();
        bun.putString("article_id", article_id);
        Log.e("--chuandi", article_id);
        gotos.putExtras(bun);
        startActivity(gotos);
    }


    /**
     * The dialog is created once and reused, so later calls only change its message and show it
     * again.
     */
    public void showHttpLoading(String msg) {
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//圆形
        }
        dialog.setMessage(msg);
        dialog.show();
    }

    /**
     * One Toast instance is reused, so a new message replaces the one on screen instead of queuing
     * behind it. Without a context the text is kept for onAttach.
     */
    public void toast(String str) {
        if (mContext != null) {
            if (mToast == null)
                mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
            mToast.setText(str);
            mToast.show();
        } else {
            mPendingToastText = str;
        }
    }

    /**
     * A message queued by toast() while there was no context is shown as a long toast with the
     * activity being attached, then cleared so it shows only once.
     */
    @Override
    public void onAttach(Activity activity) {
        if (!TextUtils.isEmpty(mPendingToastText)) {
            Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG).show();
            mPendingToastText = "";
        }
        super.onAttach(activity);
    }

    /**
     * Back on the home screen asks the host to exit. The cast requires that host to be
     * HomeMainActivity; the method returns false.
     */
    @Override
    public boolean onBackPressed() {
        HomeMainActivity activity = (HomeMainActivity) getActivity();
        activity.exit();
        return false;
    }


    // 初始化小圆点作为轮播图片的指示图

    private void initImageRounds() {
        // Builds one indicator dot per carousel image, highlighting the first and spacing them 10
        // pixels apart. For example, three images give three dots with the first one pressed. With
        // one image or none the row is INVISIBLE, so it keeps its space. The dots are handed to
        // the pager, which must already exist.
        List<ImageView> dots = new ArrayList<ImageView>();
        dots_layout.removeAllViews();
        if (listA.size() > 1)
            dots_layout.setVisibility(View.VISIBLE);
        else
            dots_layout.setVisibility(View.INVISIBLE);

        for (int i = 0; i < listA.size(); i++) {
            ImageView round = new ImageView(getActivity());
            if (i == 0)
                round.setImageResource(R.drawable.adv_pressed);
            else
                round.setImageResource(R.drawable.adv_normal);
            dots.add(round);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                    .LayoutParams.WRAP_CONTENT);
            params.leftMargin = 10;
            dots_layout.addView(round, params);
        }
        viewPager.setDots(dots);
    }

    /**
     * Same as initImageRounds, but for listB, its dot row and viewPagerb.
     */
    private void initImageRoundsb() {
        List<ImageView> dots = new ArrayList<ImageView>();
        dots_layoutb.removeAllViews();
        if (listB.size() > 1)
            dots_layoutb.setVisibility(View.VISIBLE);
        else
            dots_layoutb.setVisibility(View.INVISIBLE);

        for (int i = 0; i < listB.size(); i++) {
            ImageView round = new ImageView(getActivity());
            if (i == 0)
                round.setImageResource(R.drawable.adv_pressed);
            else
                round.setImageResource(R.drawable.adv_normal);
            dots.add(round);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                    .LayoutParams.WRAP_CONTENT);
            params.leftMargin = 10;
            dots_layoutb.addView(round, params);
        }
        viewPagerb.setDots(dots);
    }


    /**
     * Receives location fixes from the client started in initPersonBaiduMap. It saves them and, on
     * the app's first run, asks the server which city the fix falls in.
     */
    public class MyLocationListener implements BDLocationListener {
        private LatLng pt;

        /**
         * Each fix dismisses any spinner, is kept in mlocation, and saves the address, coordinates
         * and city under "sp_location". It also sets isFirstLoc to false. Only when
         * AppUtils.isFirst reports a first run does it look up the city and then call
         * AppUtils.setIsNotFirst.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            mlocation = location;        //个人端位置
            String addreDetail = mlocation.getAddrStr();
            System.out.println("首次定位：" + addreDetail);
            AppUtils.setSharedPreferences(mContext, "sp_location", "loc_addr", addreDetail);
            AppUtils.setBooleanSharedPreferences(mContext, "sp_location", "isFirstLoc", false);
            AppUtils.setSharedPreferences(mContext, "sp_location", "longitude", String.valueOf(location.getLongitude()));
            AppUtils.setSharedPreferences(mContext, "sp_location", "latitude", String.valueOf(location.getLatitude()));
            AppUtils.setSharedPreferences(mContext, "sp_location", "loc_city", location.getCity());

            if (AppUtils.isFirst(getActivity())) {     //第一次进入程序
                showLocData();                         //第一次进入程序自动定位
                AppUtils.setIsNotFirst(getActivity(), false);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {

        }

        /**
         * Copies longitude, latitude and address for each listed location type; every branch
         * copies the same three values. Any other type leaves the coordinates at 0, so the lookup
         * is sent with longitude 0.0 and latitude 0.0.
         */
        private void showLocData() {
            double longtui = 0;
            double lat = 0;
            String addr = null;

            if (mlocation.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
                longtui = mlocation.getLongitude();
                lat = mlocation.getLatitude();
                addr = mlocation.getAddrStr();       // 获取当前详细地址信息

            } else if (mlocation.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
                longtui = mlocation.getLongitude();
                lat = mlocation.getLatitude();
                addr = mlocation.getAddrStr();

            } else if (mlocation.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
                longtui = mlocation.getLongitude();
                lat = mlocation.getLatitude();
                addr = mlocation.getAddrStr();

            } else if (mlocation.getLocType() == BDLocation.TypeServerError) {// 服务端网络定位失败
                longtui = mlocation.getLongitude();
                lat = mlocation.getLatitude();
                addr = mlocation.getAddrStr();
            } else if (mlocation.getLocType() == BDLocation.TypeCriteriaException) {// 无法获取有效定位
                longtui = mlocation.getLongitude();
                lat = mlocation.getLatitude();
                addr = mlocation.getAddrStr();

            } else if (mlocation.getLocType() == BDLocation.TypeNetWorkException) {// 网络连接失败时，查找本地离线定位时
                longtui = mlocation.getLongitude();
                lat = mlocation.getLatitude();
                addr = mlocation.getAddrStr();
            }
            Log.d("test", "" + lat + longtui);
            if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
                toast("没有网络");
            } else {
                RequestParams requestParams = new RequestParams();
                requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
                requestParams.addQueryStringParameter("longitude", longtui + "");
                requestParams.addQueryStringParameter("latitude", lat + "");

                HttpUtils httpUtils = new HttpUtils();
                // This lookup uses a 100-second timeout, twice that of the other requests. Its
                // errors go through toast(), so they are deferred if there is no context.
                httpUtils.configTimeout(100000);

                httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.carnews.example/api/lng_lat_city", requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException arg0, String arg1) {
                        toast("您的网络可能有问题， 无法连接网络！");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        Log.d("test1", response.result);
                        showLocJSON(response.result);
                    }

                });
            }
        }

        /**
         * Saves the server's city for the fix under "sp_location". It continues only while
         * app.isFirst is true, which opening the city selector clears. If the located city is the
         * current one, the title is refreshed and the location client is stopped. Otherwise a
         * dialog offers to switch. Other codes only show the message.
         */
        private void showLocJSON(String jsonStr) {
            try {
                JSONObject oJson = new JSONObject(jsonStr);
                String state = oJson.getString("code");
                String message = oJson.getString("message");
                if ("00".equals(AppUtils.interceptedStr(state))) {
                    JSONObject arrs = oJson.getJSONObject("data");
                    final String locCityId = arrs.getString("city_id");
                    final String locCityName = arrs.getString("city_title");
                    Log.d("test", locCityName);
                    AppUtils.setSharedPreferences(mContext, "sp_location", "loc_city_id", locCityId);
                    AppUtils.setSharedPreferences(mContext, "sp_location", "loc_city_name", locCityName);
                    if (app.isFirst) {
                        if (locCityName.equals(mCityName)) {
                            updateCity.setText(mCityName);
                            if (mlocation.hasAddr()) {
                                String addreDetail = mlocation.getAddrStr();
                                String detail[] = addreDetail.split("市");
                                View view = LayoutInflater.from(mContext).inflate(R.layout.person_info_window_layout, null);
                                view.findViewById(R.id.personLoc);
                                pt = new LatLng(mlocation.getLatitude(), mlocation.getLongitude());
                            }
                            MyLocationData locData = new MyLocationData.Builder()
                                    .accuracy(mlocation.getRadius())
                                    .direction(0).latitude(mlocation.getLatitude())
                                    .longitude(mlocation.getLongitude()).build();

                            // Stopping the client here ends further fixes once the located city
                            // has been checked.
                            if (mLocationClient.isStarted()) {
                                mLocationClient.stop();
                                Log.i("首页", "取消定位");

                            }

                            Log.i("首页", "保存当前定位经纬度");
                            MapStatusUpdateFactory.newLatLng(new LatLng(mlocation.getLatitude(), mlocation.getLongitude()));
                        } else {
                            // The switch action is on the negative button labelled "切换"; the
                            // neutral "取消" button only closes the dialog and changes nothing.
                            new AlertDialog.Builder(mContext).setTitle("您当前选择的城市为" + mCityName + "， 是否切换至" + locCityName)
                                    .setNegativeButton("切换", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                            dialog.dismiss();
                                            // Switching sets city_is_update_en even for personal
                                            // users. pullJSON then no longer overrides the city
                                            // with a company address.
                                            AppUtils.setBooleanSharedPreferences(mContext, "sp_city", "city_is_update_en", true);
                                            updateCity.setText(locCityName);
                                            AppUtils.setSharedPreferences(mContext, "sp_city", "city_id", locCityId);
                                            AppUtils.setSharedPreferences(mContext, "sp_city", "city_name", locCityName);
                                            // Reads back the id just written, equal to locCityId,
                                            // and posts it to the server; on success the homepage
                                            // ads reload.
                                            String city_id = AppUtils.getSharedPreferences(mContext, "sp_city", "city_id");
                                            setCity(city_id);
                                            if (mlocation.hasAddr()) {
                                                String addreDetail = mlocation.getAddrStr();
                                                String detail[] = addreDetail.split("市");
                                                View view = LayoutInflater.from(mContext).inflate(R.layout.person_info_window_layout, null);
                                                TextView locText = (TextView) view.findViewById(R.id.personLoc);
                                                // Takes the part of the address after its first "市".
                                                // For example, "AB市CD路" gives "我在CD路"; an address
                                                // without "市" is used whole.
                                                locText.setText("我在" + (detail.length > 1 ? detail[1] : addreDetail));
                                                pt = new LatLng(mlocation.getLatitude(), mlocation.getLongitude());
                                            }
                                            MyLocationData locData = new MyLocationData.Builder()
                                                    .accuracy(mlocation.getRadius())
                                                    .direction(0).latitude(mlocation.getLatitude())
                                                    .longitude(mlocation.getLongitude()).build();
                                            if (mLocationClient.isStarted()) {
                                                mLocationClient.stop();
                                                Log.i("首页", "取消定位");
                                            }
                                            Log.i("首页", "保存当前定位经纬度");
                                            LatLng ll = new LatLng(mlocation.getLatitude(), mlocation.getLongitude());
                                            MapStatusUpdateFactory.newLatLng(ll);


                                        }
                                    }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                                //系统提示框按钮事件
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();       //关闭dialog
                                }
                            }).create().show();
                        }
                    }
                } else if ("-10000".equals(state)) {
                    toast(message);
                } else {
                    toast(message);
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Ends a pull refresh one second after it starts. It sleeps off the main thread, then updates
     * the list and its indicator on it.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // An interrupted sleep is ignored, and onPostExecute still runs.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // When the loaded count equals the server's total, the user is told there is nothing
            // more. For example, a total of 25 with 25 items loaded shows the message; this check
            // runs after every pull, down or up.
            if (newsListses.size() == total) {
                toast("暂无更多信息");
            }
            adapter.notifyDataSetChanged();
            mListView.onRefreshComplete();
        }
    }
}
