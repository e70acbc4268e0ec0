/*
 * Shows how the lucky number of one season was calculated. season_id and lucky_number come from
 * the launching intent. The lucky number is shown directly, and a GET for that season returns a
 * total ("all_num") and a "lists" array. pullJSON turns the array into DuoBaoJiSuan rows for the
 * list and writes the total into record_code. onClick handles the back button, a refresh that
 * clears the rows and requests them again, and a toggle that shows or hides the description panel.
 * The success code here is "00".
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.CalculationOpenAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.DuoBaoJiSuan;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.ListViewForScrollView;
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
 * 计算详情
 */
public class LuckyCalculationDetailsActivity extends Activity implements View.OnClickListener {

    private RelativeLayout back, descp;
    private LinearLayout openList;
    private ImageButton refresh;
    private ListViewForScrollView listViewForScrollView;
    private CalculationOpenAdapter adapter;
    /**
     * Rows backing the adapter; pullJSON appends to it and only the refresh button clears it.
     */
    private List<DuoBaoJiSuan> mList;
    private TextView starNumber;
    private TextView calculation_tv;
    private ImageView calculation_image;
    private TextView record_code;
    private TextView record;

    private ProgressDialog dialog;
    private Toast mToast;

    private String mPendingToastText;

    private int season_id;
    /**
     * Taken from the intent and shown unchanged in starNumber; the reply never updates it.
     */
    private String lucky_number;
    /**
     * Total from the reply's "all_num"; stays null until a "00" reply is parsed.
     */
    private String all_num;

    private int num;

    /**
     * True while the description panel is hidden; each tap on openList flips it together with the
     * panel visibility, label and arrow icon.
     */
    boolean ret = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_calculation_details);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras is null when the intent has no extras, so the launcher must supply a bundle; a
        // missing season_id reads as 0.
        season_id = bundle.getInt("season_id");
        Log.e("----传递过来的期号", "" + season_id);
        lucky_number = bundle.getString("lucky_number");
        Log.e("----传递过来的幸运号码", "" + lucky_number);
        initViews();
        // Runs after initViews so the adapter, mList and record_code exist before any reply is
        // parsed.
        requestData();
    }

    private void initViews() {
        back = (RelativeLayout) findViewById(R.id.backlayout);
        refresh = (ImageButton) findViewById(R.id.refresh);
        record = (TextView) findViewById(R.id.record);
        record_code = (TextView) findViewById(R.id.record_code);
        openList = (LinearLayout) findViewById(R.id.openList);
        calculation_tv = (TextView) findViewById(R.id.calculation_tv);
        calculation_image = (ImageView) findViewById(R.id.calculation_image);
        descp = (RelativeLayout) findViewById(R.id.descp);
        starNumber = (TextView) findViewById(R.id.starNumber);
        starNumber.setText(lucky_number);
        back.setOnClickListener(this);
        refresh.setOnClickListener(this);
        openList.setOnClickListener(this);
        listViewForScrollView = (ListViewForScrollView) findViewById(R.id.listView);
        mList = new ArrayList<DuoBaoJiSuan>();
        adapter = new CalculationOpenAdapter(this, mList);
        listViewForScrollView.setAdapter(adapter);
    }

    private void requestData() {
        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            SuccinctProgress.showSuccinctProgress(this, "计算详情获取中...", 1, true, true);
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
            // Only the season id is sent; the result is not paged.
            params.addQueryStringParameter("season_id", "" + season_id);
            Log.e("----用的期号", "" + season_id);


            HttpUtils http = new HttpUtils();
            http.configTimeout(50000);
            http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/duobao/season_calc", params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    // Dismissed on both outcomes before any other work.
                    SuccinctProgress.dismiss();
                    toast("您的网络可能有问题， 无法连接网络");
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    SuccinctProgress.dismiss();
                    Log.d("test", arg0.result);

                    pullJSON(arg0.result);
                }
            });

        }
    }

    /**
     * Parses one reply: with the normalized code "00" it stores all_num and appends one row per
     * "lists" element; otherwise it toasts the reply's "message". A missing "data" or "lists"
     * throws JSONException, which is only printed and also skips the record_code update.
     */
    private void pullJSON(String result) {
        JSONObject obj;
        try {
            obj = new JSONObject(result);
            String msg = obj.optString("message");
            String code = obj.optString("code");
            code = AppUtils.interceptedStr(code);//解析判断

            if ("00".equals(code)) {

                JSONObject json = obj.getJSONObject("data");
                all_num = json.optString("all_num");
                Log.d("---test num", all_num);
                JSONArray jsonArray = json.getJSONArray("lists");
                Log.d("--test array", jsonArray.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    DuoBaoJiSuan jiSuan = new DuoBaoJiSuan();
                    // optString yields an empty string for any absent field, so a sparse element
                    // still adds a row.
                    jiSuan.setPrize_get_in_format(jsonObject.optString("prize_get_in_format"));
                    jiSuan.setUserName(jsonObject.optString("username"));
                    jiSuan.setPrize_get_in_time(jsonObject.optString("prize_get_in_time"));
                    jiSuan.setUseid(jsonObject.optString("userid"));

                    mList.add(jiSuan);
                }

                Log.d("---test size", "" + mList.size());
                // One notification after the whole batch.
                adapter.notifyDataSetChanged();
            } else {
                toast(msg);
            }
            // Runs for both branches, so a non-"00" reply shows the total from an earlier load, or
            // the text "null" if none has succeeded, because string concatenation prints a null
            // reference that way.
            record_code.setText("" + all_num);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the spinner dialog once and shows the same instance on later calls.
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
     * One reused Toast, so a newer message replaces the visible one instead of queueing.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlayout:
                finish();
                break;
            case R.id.refresh:
                // Rows are cleared and the view notified before the new request because pullJSON
                // only appends; without the clear, a refresh would show every row twice.
                mList.clear();
                adapter.notifyDataSetChanged();
                num = 0;
                requestData();
                break;
            case R.id.openList:
                // e.g. the first tap, with ret true, shows descp, sets the close icon and flips
                // ret to false; the next tap reverses all three.
                if (ret) {
                    descp.setVisibility(View.VISIBLE);

                    calculation_tv.setText("收起");
                    calculation_image.setImageResource(R.drawable.calculation_close);
                    ret = false;

                } else {
                    descp.setVisibility(View.GONE);
                    calculation_tv.setText("展开");
                    calculation_image.setImageResource(R.drawable.calculation_open);
                    ret = true;
                }
                break;
        }
    }
}
