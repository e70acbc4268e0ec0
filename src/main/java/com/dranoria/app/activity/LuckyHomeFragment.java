/*
 * Shows a paged grid of lucky-draw seasons from the server, with a category popup and progress or
 * price sort tabs that change the query. onCreateView builds the grid and starts two requests: the
 * cart count for the host's badge and page 1 of the seasons. It also builds the popup, which
 * fetches the category list. The fields list, cat_id, order and page hold the current query and
 * its results. Every filter or sort change clears list, resets page to 1 and refetches, while
 * scrolling to the end bumps page and appends. Each network callback parses its JSON and then
 * notifies the matching adapter.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.DuoBaoKindPupupAdapter;
import com.dranoria.app.adapter.LuckyHomeAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.DuoBaoKind;
import com.dranoria.app.entity.SeaSonInfo;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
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
 * 幸运夺宝Homefragment
 */
public class LuckyHomeFragment extends BackHandledFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener{

    private GridView gridView;
    /**
     * Backs the grid adapter. pullJSON appends each page to it, filter changes clear it, and grid
     * clicks index into it by position.
     */
    private List<SeaSonInfo> list;
    private ImageView back;
    private LuckyHomeAdapter adapter;

    private PopupWindow popupWindow;
    private ListView listView;
    private UserInfoView userInfo;
    /**
     * Created lazily by showHttpLoading and reused. Both the season-list callbacks and the
     * category callbacks dismiss it.
     */
    private ProgressDialog dialog;
    /**
     * A single Toast reused by toast(), so a new message replaces the shown text instead of
     * queuing another toast.
     */
    private Toast mToast;
    /**
     * Holds the text passed to toast() while no activity is attached.
     */
    private String mPendingToastText;
    /**
     * The cart-count badge, found in the host activity's layout rather than this fragment's view.
     */
    private TextView tv_num;

    private LinearLayout linear_charge,linear_notice,linear_learn,linear_kind,linear_process,linear_price;
    private TextView tv_kind,tv_process,tv_price;

    /**
     * num is the cart total from the last successful cart response; a response with another code
     * leaves it unchanged.
     */
    private int num,current;
    private DuoBaoKindPupupAdapter popupAdapter;
    /**
     * Category filter sent as a string; 0 matches the "全部" entry that pullJsons puts first.
     */
    int cat_id = 0;
    /**
     * Sort key, empty until a tab is clicked; set to "progress_desc", "price_asc" or "price_desc".
     */
    String order = "";

    private ImageView iv_duobao_list,iv_duobao_center,iv_share,iv_coin;
    private TextView tv_home,tv_list,tv_center;
    /**
     * Page number starting at 1. It is reset to 1 on a filter change, raised at scroll end and
     * lowered again when a load fails.
     */
    int page = 1;

    /**
     * Category entries shared with popupAdapter; the popup's item click reads the category id from
     * this list by position.
     */
    private List<DuoBaoKind> duoBaoKindList = new ArrayList<DuoBaoKind>();

    /**
     * Price sort direction for the next click: true gives ascending, false gives descending.
     */
    boolean ret = true;
    /**
     * 1 after an ascending price sort, 2 after a descending one; the progress tab picks its icon
     * from this.
     */
    int rets = 1;

    /**
     * lastVisibleItemIdx is one past the last visible grid position, written by onScroll and read
     * when scrolling stops.
     */
    private int total,lastVisibleItemIdx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // User info is read before inflation; initView and initPopupWindow then each start network
        // requests.
        userInfo = AppUtils.getUserInfo(getActivity());
        View view = inflater.inflate(R.layout.fragment_lucky_home, container, false);
        initView(view);
        initPopupWindow();
        return view;
    }

    /**
     * 初始化控件
     * @param view
     */
    private void initView(View view) {
        // The list must exist before the adapter is built over it and before any response appends
        // to it.
        list = new ArrayList<>();
        View emptyView = view.findViewById(R.id.emptylayout);

        back = (ImageView)view.findViewById(R.id.back);
        gridView = (GridView)view.findViewById(R.id.gridview);

        // Makes the host activity's bottom bar visible; VISIBLE is read through the view instance
        // but is the static View constant.
        getActivity().findViewById(R.id.bottom).setVisibility(view.VISIBLE);

        linear_charge = (LinearLayout)view.findViewById(R.id.linear_charge);
        linear_notice = (LinearLayout)view.findViewById(R.id.linear_notice);
        linear_learn = (LinearLayout)view.findViewById(R.id.linear_learn);
        linear_kind = (LinearLayout)view.findViewById(R.id.linear_kind);
        linear_process = (LinearLayout)view.findViewById(R.id.linear_process);
        linear_price = (LinearLayout)view.findViewById(R.id.linear_price);

        iv_share = (ImageView)view.findViewById(R.id.iv_share);

        tv_kind = (TextView)view.findViewById(R.id.tv_kind);
        tv_process = (TextView)view.findViewById(R.id.tv_process);
        tv_price = (TextView)view.findViewById(R.id.tv_price);

        iv_coin = (ImageView)view.findViewById(R.id.iv_icon);

        linear_charge.setOnClickListener(this);
        linear_notice.setOnClickListener(this);
        linear_learn.setOnClickListener(this);
        linear_kind.setOnClickListener(this);
        linear_process.setOnClickListener(this);
        linear_price.setOnClickListener(this);
        back.setOnClickListener(this);

        // The badge lives in the host activity, so it is looked up there; pullCartJSON and the
        // adapter both use it.
        tv_num = (TextView) getActivity().findViewById(R.id.tv_list_num);

        iv_share.setOnClickListener(this);

        //请求网络数据，清单数量
        requestData();
        //menu头部样式
        menuView();

        // The adapter gets the season list and the badge view. Later clears and appends in this
        // fragment show up after notifyDataSetChanged.
        adapter = new LuckyHomeAdapter(getActivity(), list, tv_num);

        // The adapter reports a season id as a string; addToList posts that season to the cart
        // with a count of 1.
        adapter.setListener(new LuckyHomeAdapter.onAddDuoBaoListener() {
            @Override
            public void onAddDuoBVaoChanged(String seaSonInfo) {
                Log.d("----添加清单的期号id", seaSonInfo);
                addToList(seaSonInfo);
            }
        });

        gridView.setAdapter(adapter);
        // The GridView shows emptyView while the adapter count is zero, for example before page 1
        // arrives or right after a filter clears the list.
        gridView.setEmptyView(emptyView);

        // Paging depends on two callbacks: onScroll records the last visible index, and
        // onScrollStateChanged loads the next page when it equals the count.
        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(this);

        //网络请求热门商品列表
        requestData(cat_id+"" , order , page);
    }

    /**
     * 请求清单数量数据
     */
    private void requestData() {
        // Network state is checked once before sending; with no connection only a toast is shown
        // and nothing is retried.
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            // Each request in this fragment sends the access token in the X-ACCESS-TOKEN header.
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            HttpUtils http = new HttpUtils();
            // Timeout is 50000 ms.
            http.configTimeout(50000);
            http.send(HttpRequest.HttpMethod.GET, "https://api.mall.example/api/duobao_order/cart", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            toast("您的网络可能有问题， 无法连接网络");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            Log.d("test", arg0.result);
                            // Only a successful response reaches the parser; a failed request just
                            // shows a message through toast().
                            pullCartJSON(arg0.result);
                        }
                    });
        }
    }

    /**
     * 解析Json
     */
    private void pullCartJSON(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");
            // The code is passed through AppUtils.interceptedStr and counts as success only if the
            // result equals "00".
            if ("00".equals(AppUtils.interceptedStr(code))) {
                // getJSONObject throws when "data" is missing; the catch below then leaves the
                // badge as it was.
                JSONObject jsonObject = object.getJSONObject("data");
                // optInt returns 0 when total_num is absent, which hides the badge.
                num = jsonObject.optInt("total_num");

                // For example, total_num 3 shows "3" and total_num 0 hides the badge.
                if (num > 0){
                    tv_num.setVisibility(View.VISIBLE);
                    tv_num.setText(""+num);
                } else{
                    tv_num.setVisibility(View.GONE);
                }


            } else {
                // On a non-success code the badge is redrawn from the previous num. On first load
                // num is still 0, so the badge is hidden.
                if (num > 0){
                    tv_num.setVisibility(View.VISIBLE);
                    tv_num.setText(""+num);
                }else{
                    tv_num.setVisibility(View.GONE);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * menu样式设置方法
     */
    private void menuView() {

        ((ImageView)getActivity().findViewById(R.id.iv_duobao_home)).setImageResource(R.drawable.duobao_home);
        // Marks the home tab in the host's bottom bar as active. The home icon and red text
        // (#cc0000) are set, and the list and center tabs get their normal icons and #333333 text.
        iv_duobao_list  = (ImageView)getActivity().findViewById(R.id.iv_duobao_list);
        iv_duobao_center = (ImageView)getActivity().findViewById(R.id.iv_duobao_center);

        tv_home = (TextView)getActivity().findViewById(R.id.tv_home);
        tv_list = (TextView)getActivity().findViewById(R.id.tv_list);
        tv_center = (TextView)getActivity().findViewById(R.id.tv_center);

        iv_duobao_center.setImageResource(R.drawable.duobao_center);
        iv_duobao_list.setImageResource(R.drawable.duobao_list);
        tv_home.setTextColor(Color.parseColor("#cc0000"));
        tv_list.setTextColor(Color.parseColor("#333333"));
        tv_center.setTextColor(Color.parseColor("#333333"));

    }

    /**
     * 初始化分类popupWindow
     */
    private void initPopupWindow() {

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.lucky_popupwindow, null);
        // A full-screen popup with focus, so it takes touches and the back key while it is shown.
        popupWindow = new PopupWindow(v, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // Android versions, and outside touch is enabled next.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        ImageView imageView = (ImageView)v.findViewById(R.id.iv_lucky_filtrate);
        imageView.setImageResource(R.drawable.lucky_filtrate);

        /**
         * 网络获取夺宝分类数据列表
         */
        getPopupList();

        listView = (ListView)v.findViewById(R.id.popupLv);
        // getPopupList has already started, and pullJsons notifies popupAdapter. The adapter
        // therefore has to be assigned here before that response is handled.
        popupAdapter = new DuoBaoKindPupupAdapter(getActivity(), duoBaoKindList);
        listView.setAdapter(popupAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Highlights the tapped row, then takes its category id, which is 0 for "全部".
                popupAdapter.setSelectItemPosition(position);
                cat_id = duoBaoKindList.get(position).getDuobao_cat_id();
                popupAdapter.notifyDataSetChanged();

                // Clearing the list and resetting page makes the new category's results replace
                // the old grid instead of being appended.
                list.clear();
                page = 1;
                requestData(cat_id+"" , order , page);
                // Notifying here empties the grid at once; the new items appear when pullJSON
                // notifies again.
                adapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 各种点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches clicks from the tab bar, the shortcut rows, the back button and the share
        // icon; ids without a case do nothing.
        switch (v.getId()){
            case R.id.back:
                // Back opens HomeMainActivity and finishes the host, the same as onBackPressed.
                Intent intentss = new Intent(getActivity(), HomeMainActivity.class);
                startActivity(intentss);
                getActivity().finish();
                break;
            case R.id.linear_charge:
                Intent charge = new Intent(getActivity(), DuoBaoChargeActivity.class);
                startActivity(charge);
                break;
            case R.id.linear_notice:
                Intent notice = new Intent(getActivity(), LuckyNoticeActivity.class);
                startActivity(notice);
                break;
            case R.id.linear_learn:
                Intent intent = new Intent(getActivity(), LuckyLearnActivity.class);
                Bundle bundle = new Bundle();
                // The learn screen is opened with type 2 in its extras.
                bundle.putInt("type", 2);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.linear_kind:
                // getString on a color resource yields its hex text, which Color.parseColor turns
                // into a color. The chosen tab is red and the other two use the menu text color.
                tv_kind.setTextColor(Color.parseColor(getString(R.color.red)));
                tv_process.setTextColor(Color.parseColor(getString(R.color.menu_tab_text)));
                tv_price.setTextColor(Color.parseColor(getString(R.color.menu_tab_text)));
                showPopupWindow();
                break;
            case R.id.linear_process:
                tv_process.setTextColor(Color.parseColor(getString(R.color.red)));
                tv_kind.setTextColor(Color.parseColor(getString(R.color.menu_tab_text)));
                tv_price.setTextColor(Color.parseColor(getString(R.color.menu_tab_text)));
                // Progress always sorts descending. Only the icon depends on rets, the direction
                // of the last price sort.
                order = "progress_desc";
                if (rets == 1){
                    iv_coin.setImageResource(R.drawable.shangsheng);
                }else{
                    iv_coin.setImageResource(R.drawable.duobaoxiajiang);
                }
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                requestData(cat_id+"" , order , page);
                break;
            case R.id.linear_price:
                tv_price.setTextColor(Color.parseColor(getString(R.color.red)));
                tv_process.setTextColor(Color.parseColor(getString(R.color.menu_tab_text)));
                tv_kind.setTextColor(Color.parseColor(getString(R.color.menu_tab_text)));
                // Each price click flips direction, starting ascending because ret starts true.
                // For example, clicks give asc, then desc, then asc, with rets 1, 2, 1.
                if(ret) {
                    order = "price_asc";
                    iv_coin.setImageResource(R.drawable.sheng);
                    ret = false;
                    rets = 1;
                } else {
                    order = "price_desc";
                    iv_coin.setImageResource(R.drawable.jiang);
                    ret = true;
                    rets = 2;
                }
                // Same reset as a category change: clear, notify, go back to page 1, refetch with
                // the new order.
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                requestData(cat_id + "", order, page);
                break;
        }
    }

    /**
     * 网络获取热门商品列表信息
     */
    private void requestData(String catid , String orders , int page) {
        // The page parameter shadows the field, so the field is reached as
        // LuckyHomeFragment.this.page.
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            // Lowering the page lets the next scroll-end load ask for the same page again. For
            // example, a failed page 3 returns the field to 2, and the next idle at the end
            // requests 3.
            if (LuckyHomeFragment.this.page > 1) {
                LuckyHomeFragment.this.page--;
            }
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {

            // The spinner is shown before sending and dismissed in either callback.
            showHttpLoading();
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            params.addQueryStringParameter("cat_id", catid);
            Log.e("-----cat_id", catid);
            params.addQueryStringParameter("order", orders);
            // Status is sent as the fixed value "1"; page goes as text.
            params.addQueryStringParameter("status", "1");
            params.addQueryStringParameter("page", page+"");
            HttpUtils http = new HttpUtils();
            http.configTimeout(50000);
            http.send(HttpRequest.HttpMethod.GET, "https://api.mall.example/api/duobao/season_lists", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // The same page rollback as the no-network branch, so a failed page
                            // can be requested again.
                            if (LuckyHomeFragment.this.page > 1) {
                                LuckyHomeFragment.this.page--;
                            }
                            toast("您的网络可能有问题， 无法连接网络");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Log.d("test", arg0.result);
                            // pullJSON appends this page's items to the list and refreshes the
                            // grid.
                            pullJSON(arg0.result);
                        }
                    });
        }
    }

    /**
     * 解析热门商品JSON
     */
    private void pullJSON(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");
            // As with the cart request, success means the code, after AppUtils.interceptedStr,
            // equals "00".
            if ("00".equals(AppUtils.interceptedStr(code))) {
                JSONObject jsonObject = object.getJSONObject("data");
                // Each object in data.lists becomes one SeaSonInfo with goods, season, thumbnail,
                // title, person counts and progress.
                JSONArray array = jsonObject.getJSONArray("lists");
                for (int i=0;i<array.length();i++){
                    JSONObject jsonObject1 = array.getJSONObject(i);
                    SeaSonInfo seasonInfo = new SeaSonInfo();
                    seasonInfo.setGoods_id(jsonObject1.optString("goods_id"));
                    seasonInfo.setSeason_id(jsonObject1.optString("season_id"));
                    seasonInfo.setGoods_thumb(jsonObject1.optString("goods_thumb"));
                    seasonInfo.setGoods_title(jsonObject1.optString("goods_title"));

                    String totalPerson = jsonObject1.optString("total_person");
                    seasonInfo.setTotal_person(totalPerson);
                    String currentPerson = jsonObject1.optString("current_person");
                    seasonInfo.setCurrent_person(currentPerson);
                    String progressText = jsonObject1.optString("progress");
                    //进度为小数，转换成百分比整数
                    Float progressValue = Float.parseFloat(progressText);
                    Float percent =  progressValue * 100;
                    int progress = percent.intValue();
                    seasonInfo.setProgress(progress+"");
                    // Items are appended, so pages build up in the list until a filter change
                    // clears it.
                    list.add(seasonInfo);
                }

            }else{
                // On a non-success code the server's message is shown as a toast.
                toast(message);
            }
            // The grid is notified even when nothing was added, such as on an error code or an
            // empty page.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取分类列表数据
     */
    private void getPopupList() {
        // Called once, from initPopupWindow, so categories load when the fragment's view is
        // created.
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {

            // This shares the spinner with the season request; whichever response arrives first
            // dismisses it.
            showHttpLoading();
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            HttpUtils http = new HttpUtils();
            http.configTimeout(50000);
            http.send(HttpRequest.HttpMethod.GET, "https://api.mall.example/api/duobao/goods_category", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            toast("您的网络可能有问题， 无法连接网络");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Log.e("------------popup", arg0.result);
                            pullJsons(arg0.result);
                        }
                    });
        }
    }

    /**
     * 解析分类列表JSON
     */
    private void pullJsons(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString throws if code or message is missing, and then no entry is added, not even
            // "全部".
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");

            // The "全部" entry with id 0 is added before the code check, so it is added whatever the
            // code says.
            DuoBaoKind info = new DuoBaoKind();
            info.setDuobao_cat_id(0);
            info.setDuobao_cat_title("全部");
            duoBaoKindList.add(info);

            // This endpoint's success code is "02", not the "00" used by the season and cart
            // endpoints.
            if ("02".equals(AppUtils.interceptedStr(code))){
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0;i<jsonArray.length();i++){
                    JSONObject object = jsonArray.getJSONObject(i);
                    DuoBaoKind kindInfo = new DuoBaoKind();
                    kindInfo.setDuobao_cat_title(object.optString("cat_title"));
                    // optInt gives 0 when cat_id is absent, the same id as "全部".
                    kindInfo.setDuobao_cat_id(object.optInt("cat_id"));
                    duoBaoKindList.add(kindInfo);
                }
                // The popup list is notified only in the success branch.
                popupAdapter.notifyDataSetChanged();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加清单数据
     */
    private void addToList(String id) {
        // Posts one unit of the given season to the cart.
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            // The body carries season_id and num, with num fixed at "1".
            params.addBodyParameter("season_id", id);
            params.addBodyParameter("num", "1");
            HttpUtils http = new HttpUtils();
            http.configTimeout(50000);
            http.send(HttpRequest.HttpMethod.POST, "https://api.mall.example/api/duobao_order/cart", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            // The fragment may have detached before the response arrives; without
                            // an activity there is no context for the Toast.
                            if (getActivity() == null) {
                                return;
                            }
                            Toast.makeText(getActivity(), "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            Log.d("test", arg0.result);
                            if (getActivity() == null) {
                                return;
                            }
                            // pullsJSON shows the server's reply; the cart badge is not refreshed
                            // here.
                            pullsJSON(arg0.result);
                        }
                    });
        }
    }

    /**
     * 解析JSON
     */
    private void pullsJSON(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");
            // Both branches show the server's message, so "0130200" and any other code give the
            // same result.
            if ("0130200".equals(code)){
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            } else{
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示popupWindow
     */
    private void showPopupWindow() {
        // The popup opens below the category tab, offset 17 px right and 10 px down.
        popupWindow.showAsDropDown(linear_kind, 17, 10);
    }

    /**
     * Back always returns to HomeMainActivity and finishes the host. Returning true reports the
     * back press as handled.
     */
    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent(getActivity(), HomeMainActivity.class);
        startActivity(intent);
        getActivity().finish();
        return true;
    }

    /**
     * 显示ProgressDialog
     */
    public void showHttpLoading() {
        // The dialog is built once with a spinner and fixed message; later calls only show it
        // again.
        if (dialog == null) {
            dialog = new ProgressDialog(getActivity());
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求用户中心数据...");
        }
        dialog.show();
    }

    /**
     * 方法名称: toast<br>
     * 内容摘要: Toast提示<br>
     * 输入参数: str 提示文字<br>
     */
    public void toast(String str) {
        // When the fragment is detached (getActivity() is null), the text goes to
        // mPendingToastText instead of a toast.
        if (getActivity() != null) {
            // The single Toast is created on first use with empty text; setText then swaps in each
            // message.
            if (mToast == null) {
                mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
            }
            mToast.setText(str);
            mToast.show();
        } else {
            mPendingToastText = str;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The position indexes the shared list, and the season id is passed to the detail screen
        // under "season_id".
        String season_is = list.get(position).getSeason_id();
        Intent intent = new Intent(getActivity(), LuckyGoodsDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("season_id",season_is);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page loads only when scrolling stops with the last item visible. For example,
        // with 20 items, first visible 14 and 6 visible, the index is 20, which equals the count,
        // so page goes up and is fetched.
        if(scrollState == SCROLL_STATE_IDLE && lastVisibleItemIdx==adapter.getCount()){
            page++;
            requestData(cat_id+"" , order , page);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored for onScrollStateChanged, which gets no positions of its own.
        this.lastVisibleItemIdx = firstVisibleItem + visibleItemCount;
    }
}
