/*
 * Shows a paged, pull-to-refresh list of news items for the article whose id arrives in the
 * launching Intent, and opens NewsContentActivity for a tapped item. requestData sends an
 * authenticated GET for one page. pullNewsJSON appends the parsed items to newsListses, which
 * NewsListAdapter displays, and sets the title. FinishRefresh ends the pull gesture one second
 * later. The page counter, the total from the last response and the list are state shared by the
 * refresh listeners, the parser and FinishRefresh. Tapping the title twice quickly, or pressing
 * backToTop, scrolls to the first row.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dranoria.app.R;
import com.dranoria.app.adapter.NewsListAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.NewsLists;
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

public class NewsListActivity extends Activity {

    private PullToRefreshListView listView;
    /**
     * Backing list handed to NewsListAdapter; it is changed in place, cleared on pull-down and
     * appended to by pullNewsJSON, and the adapter is notified afterwards, so assigning a new list
     * would leave the adapter showing the old one.
     */
    private List<NewsLists> newsListses;
    private NewsListAdapter adapter;
    private NewsLists news;

    private int news_id;
    private String article_id;
    /**
     * page is the 1-based page last requested; pages is copied from each successful response.
     */
    private int page = 1, pages;
    private RelativeLayout backlayout, emptylayout;
    private RelativeLayout titlelayout;
    private TextView title;
    private ImageButton backToTop;
    /**
     * Total item count from the last successful response; FinishRefresh compares it with
     * newsListses.size() to decide that everything is loaded.
     */
    private int total;

    private ProgressDialog dialog;
    private String mPendingToastText;
    private Toast mToast;
    private Handler mHandler = new Handler();
    /**
     * firstClick is the time of the first tap of a possible double tap and is 0 until the title is
     * first tapped; count is the number of taps seen in the current 300 ms window.
     */
    private long firstClick = 0;
    private long lastClick;
    //连击次数
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_news_list);
        // getExtras() returns null when the Intent has no extras, so callers must put "article_id"
        // into the Intent's extras before starting this activity.
        Bundle bundle = this.getIntent().getExtras();
        article_id = bundle.getString("article_id");
        // initViews looks up views such as title, which pullNewsJSON writes, before initListViews
        // starts the first request.
        initViews();
        initListViews();
    }

    private void initViews() {
        title = (TextView) findViewById(R.id.title);

        backlayout = (RelativeLayout) findViewById(R.id.backlayout);
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backToTop = (ImageButton) findViewById(R.id.backToTop);
        backToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRefreshableView() is the ListView inside the pull-to-refresh wrapper;
                // selecting 0 jumps to its first row.
                listView.getRefreshableView().setSelection(0);
            }
        });

        //双击标题返回顶部
        titlelayout = (RelativeLayout) findViewById(R.id.titlelayout);
        titlelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** 在限定时间内实现双击效果*/
                if (firstClick != 0 && System.currentTimeMillis() - firstClick > 300) {
                    count = 0;
                }
                count++;
                if (count == 1) {
                    firstClick = System.currentTimeMillis();
                } else if (count == 2) {
                    lastClick = System.currentTimeMillis();
                    //两次连击的时间差
                    if (lastClick - firstClick < 300) {
                        //双击后的代码执行段
                        listView.getRefreshableView().setSelection(0);
                    }
                }
            }
        });

    }

    private void initListViews() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);

        emptylayout = (RelativeLayout) findViewById(R.id.emptylayout);

        newsListses = new ArrayList<NewsLists>();
        // The request is asynchronous, so this only starts loading page 1; the adapter below is
        // built on the same empty list that pullNewsJSON later fills and notifies.
        requestData(page);
        adapter = new NewsListAdapter(this, newsListses);
        listView.setAdapter(adapter);

        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting page and clearing the list before the request makes a reload replace
                // the contents instead of appending to them.
                page = 1;
                newsListses.clear();
                requestData(page);
                // FinishRefresh does not wait for the HTTP response; it ends the refresh indicator
                // after a fixed delay, and the response calls notifyDataSetChanged itself when it
                // arrives.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is advanced before the request, and it stays advanced even when requestData
                // sends nothing or the request fails.
                page += 1;
                requestData(page);
                new FinishRefresh().execute();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one maps the list position back to an index in newsListses, so the
                // first news row, reported at position 1, reads index 0.
                String news_id = newsListses.get(position - 1).getId();

                // Passes both the tapped item's id and this list's article_id to the detail
                // screen.
                Intent intent0202 = new Intent(NewsListActivity.this, NewsContentActivity.class);
                Bundle bundle0202 = new Bundle();
                bundle0202.putString("news_id", news_id);
                bundle0202.putString("article_id", article_id);
                intent0202.putExtras(bundle0202);
                startActivity(intent0202);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                backToTop.setVisibility(View.GONE);
                if (firstVisibleItem == 0) {
                    backToTop.setVisibility(View.GONE);
                }
            }
        });
        // The ListView shows emptylayout while the adapter has no rows, for example before the
        // first page arrives.
        listView.getRefreshableView().setEmptyView(emptylayout);
    }

    //请求数据
    private void requestData(int page) {
        // With no network the method only shows a toast; no request is sent and no progress
        // indicator appears.
        int net_state = Utils.getNetState(this);
        if (net_state == Constants.NO_NETWORK) {
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            SuccinctProgress.showSuccinctProgress(NewsListActivity.this, "资讯列表加载中···", 0, true, true);
            RequestParams params = new RequestParams();
            // The access token from AppUtils goes in a header, and article_id and the requested
            // page number go in the query string.
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
            params.addQueryStringParameter("article_id", article_id);
            params.addQueryStringParameter("page", page + "");
            HttpUtils http = new HttpUtils();
            // The timeout is given in milliseconds, so this is 50 seconds.
            http.configTimeout(50000);
            http.send(HttpRequest.HttpMethod.GET,
                    "http://api.portal.example/api/article/list", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Both callbacks dismiss the progress indicator shown above before
                            // doing anything else.
                            SuccinctProgress.dismiss();
                            Toast.makeText(NewsListActivity.this, "您的网络可能有问题， 无法连接网络", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            SuccinctProgress.dismiss();
                            // response.result is the body as a String, which pullNewsJSON parses
                            // and appends.
                            pullNewsJSON(response.result);
                        }
                    });
        }
    }

    //加载数据
    private void pullNewsJSON(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String code = json.optString("code");
            json.optString("message");
            // The code is passed through AppUtils.interceptedStr before the comparison; only "00"
            // is handled, and any other code leaves the list and title unchanged without notice.
            String codeStr = AppUtils.interceptedStr(code);
            if ("00".equals(codeStr)) {
                JSONObject data = json.optJSONObject("data");
                pages = data.optInt("pages");
                total = data.optInt("total");
                // getJSONObject and getJSONArray throw JSONException when "article" or "lists" is
                // missing, which skips adding the page; optString and optInt instead fall back to
                // "" and 0.
                JSONObject article = data.getJSONObject("article");
                title.setText(article.optString("title"));
                JSONArray array = data.getJSONArray("lists");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json1 = array.getJSONObject(i);

                    // Each item gets a new NewsLists object; the news field only refers to the
                    // last one built.
                    news = new NewsLists();
                    news.setId(json1.optString("id"));
                    news.setTitle(json1.optString("title"));
                    news.setCreated_at(AppUtils.toChineseDateTime(json1.optString("created_at")));
                    String thumb = json1.optString("thumb");
                    // Items with a non-empty thumb string get type 0, and all others get type 1.
                    if (thumb != null && !"".equals(thumb)) {
                        news.setType(0);
                    } else {
                        news.setType(1);
                    }
                    news.setThumb(thumb);
                    // Items are appended, so a page loaded by pull-up follows the earlier pages.
                    newsListses.add(news);
                }
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the spinner dialog on first use and reuses it afterwards, changing only its message.
     */
    public void showHttpLoading(String desc) {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        dialog.setMessage(desc);
        dialog.show();
    }

    /**
     * Sleeps one second off the main thread, then on the main thread refreshes the adapter and
     * ends the pull gesture.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The "no more" toast appears only when the loaded count equals total, e.g. 25 of 25;
            // it reads whatever the list holds after the one-second delay.
            if (newsListses.size() == total) {
                toast("暂无更多信息");
            }
            adapter.notifyDataSetChanged();
            // onRefreshComplete hides the pull indicator so the list can be pulled again.
            listView.onRefreshComplete();
        }
    }

    /**
     * Reuses one Toast, so a new message replaces the text of one still showing instead of
     * queueing a second toast.
     */
    public void toast(String str) {
        if (this == null) {
            mPendingToastText = str;
            return;
        }
        if (mToast == null) {
            mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(str);
        mToast.show();
    }

}
