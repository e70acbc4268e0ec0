/*
 * Shows the winners of past rounds for the season id passed in the launching intent. It loads page
 * 1 on start, then loads and appends further pages as the user scrolls to the bottom. requestData
 * sends a GET carrying the access token, season_id and page. Its callback hands the reply to
 * pullJSON, which turns the "lists" array into LuckyGetPrize rows. Those rows go into the list the
 * adapter wraps, and the adapter is then notified. Failures and non-success codes appear as
 * toasts.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.LuckyOldPrizeAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.LuckyGetPrize;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.SuccinctProgress;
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
 * 往期夺宝中奖纪录
 */
public class LuckyBeforeJoinActivity extends Activity {


    private RelativeLayout backl;

    private ListView listView;

    /**
     * Backing list shared with oldPrizeAdapter; pullJSON appends each page's rows and nothing
     * clears it, so pages accumulate in load order.
     */
    private List<LuckyGetPrize> luckyGetPrizes;

    private LuckyOldPrizeAdapter oldPrizeAdapter;

    /**
     * Read from the intent's "season_ids" extra and sent as season_id on every page request.
     */
    private int season_ids;
    /**
     * One past the index of the last visible row, refreshed by onScroll; e.g. first row 15 plus 5
     * visible rows gives 20, which equals getCount of a 20-row adapter when the bottom is on
     * screen.
     */
    private int lastVisibleItemIdx;

    /**
     * Next page to load; starts at 1 and is only ever incremented.
     */
    int page = 1;

    private ProgressDialog dialog;
    private Toast mToast;

    private String mPendingToastText;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_lucky_before_join);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras returns null when the intent has no extras, so the launcher must supply a
        // bundle; a bundle without the key yields 0.
        season_ids = bundle.getInt("season_ids");
        initViews();
    }

    private void initViews() {
        backl = (RelativeLayout) findViewById(R.id.backlayout);
        backl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        luckyGetPrizes = new ArrayList<LuckyGetPrize>();
        oldPrizeAdapter = new LuckyOldPrizeAdapter(this, luckyGetPrizes);
        // The first page is requested before the adapter is attached; rows arrive later through
        // the callback and go into the same list the adapter wraps.
        requestData(season_ids, page);
        listView.setAdapter(oldPrizeAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // The index from onScroll equals the count only when the last row is on screen.
                // Every stop at the bottom with a network connection advances the page and appends another batch.
                if (scrollState == SCROLL_STATE_IDLE && lastVisibleItemIdx == oldPrizeAdapter.getCount()) {
                    // With no network the page is not advanced and requestData only shows a toast,
                    // so the next stop at the bottom asks for the same page again. An empty reply
                    // is not detected, so later bottom stops keep advancing the page.
                    if (Utils.getNetState(LuckyBeforeJoinActivity.this) != Constants.NO_NETWORK) {
                        page++;
                    }
                    requestData(season_ids, page);

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleItemIdx = firstVisibleItem + visibleItemCount;
            }
        });
    }

    /**
     * With no network, this only shows a toast and sends nothing.
     */
    private void requestData(int id, int page) {
        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            SuccinctProgress.showSuccinctProgress(this, "正在获取往期夺宝记录...", 2, true, true);
            RequestParams params = new RequestParams();
            // The token goes in a header; season_id and page go as decimal-string query
            // parameters.
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
            params.addQueryStringParameter("season_id", "" + id);
            params.addQueryStringParameter("page", "" + page);
            Log.e("----请求参数", "" + id);

            HttpUtils http = new HttpUtils();
            // Timeout in milliseconds, i.e. 50 seconds.
            http.configTimeout(50000);
            http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/duobao/season_old", params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    // The progress indicator is dismissed first on both outcomes, so neither a
                    // failure nor a parse error leaves it on screen.
                    SuccinctProgress.dismiss();
                    toast("您的网络可能有问题， 无法连接网络");
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    SuccinctProgress.dismiss();
                    Log.d("---往期参与", arg0.result);

                    pullJSON(arg0.result);
                }
            });

        }
    }

    /**
     * Appends rows only when the normalized code equals "06"; any other code shows the reply's
     * "message". A missing "data" or "lists" throws JSONException, which is only printed, so the
     * list keeps its earlier rows.
     */
    private void pullJSON(String result) {
        JSONObject obj;
        try {
            obj = new JSONObject(result);
            String msg = obj.optString("message");
            String code = obj.optString("code");
            code = AppUtils.interceptedStr(code);

            if ("06".equals(code)) {

                JSONObject json = obj.getJSONObject("data");
                JSONArray jsonArray = json.getJSONArray("lists");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Absent string fields become empty strings and an absent prize becomes 0
                    // through optString and optInt, so a sparse row still produces an entry.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    LuckyGetPrize luckyold = new LuckyGetPrize();
                    luckyold.setSeason_sn(jsonObject.optString("season_sn"));
                    luckyold.setPrize_username(jsonObject.optString("username"));
                    luckyold.setPrize_datetime(jsonObject.optString("prize_datetime"));
                    luckyold.setPrize_userid(jsonObject.optString("userid"));
                    luckyold.setAvatar(jsonObject.optString("thumb"));
                    luckyold.setIp(jsonObject.optString("login_ip"));
                    luckyold.setIp_area(jsonObject.optString("area_id"));
                    luckyold.setPrize_code(jsonObject.optString("code"));
                    luckyold.setPrize_in_numl(jsonObject.optString("buy_num"));
                    luckyold.setPrize(jsonObject.optInt("prize"));

                    luckyGetPrizes.add(luckyold);
                }

                // One notification after the whole batch instead of one per row.
                oldPrizeAdapter.notifyDataSetChanged();
            } else {
                toast(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the spinner dialog on the first call and shows that same instance on later calls.
     */
    public void showHttpLoading() {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求用户中心数据...");
        }
        dialog.show();
    }

    /**
     * Reuses one Toast, so a new message replaces the text of the one showing instead of queueing
     * behind it.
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
