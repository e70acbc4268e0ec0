/*
 * Lets the user type a complaint about an order item and posts it together with the order_id and
 * goods_id taken from the launching intent. A tap on submit runs requestData, and the response
 * goes to pullJSON. When the response code is "1020310", it opens ShopDetailActivity for the
 * order, passing on the type, index and tag extras from its own intent, and then finishes. Any
 * other code only shows the server's message.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

// 投诉界面
public class CardComplaintActivity extends Activity {

    private EditText complaintText; // 输入框
    private Button subButton;       // 提交按钮
    private TextView back;          // 返回按钮

    private ProgressDialog dialog;
    private Toast mToast;
    private String order_id;        // 订单号 用于接口提交
    private String goods_id;        // 商品ID号 用于接口提交

    private String mPendingToastText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(CardComplaintActivity.this);
        this.setContentView(R.layout.fragment_card_complaint);

        // getStringExtra returns null when an extra is absent. These values are posted as read.
        order_id = this.getIntent().getStringExtra("order_id");
        goods_id = this.getIntent().getStringExtra("goods_id");

        initView();

    }

    private void initView() {

        complaintText = (EditText) findViewById(R.id.inputContent);
        subButton = (Button) findViewById(R.id.comButton);

        back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardComplaintActivity.this.finish();
            }
        });

        // 提交投诉，将数据提交到后台
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });

    }

    /**
     * 请求投诉数据
     */
    private void requestData() {

        // With no network, a toast is shown and nothing is posted.
        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The progress indicator is shown before the request and dismissed in both callbacks.
            SuccinctProgress.showSuccinctProgress(CardComplaintActivity.this, "投诉进行中...",
                    3, true, true);
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
            requestParams.addBodyParameter("order_id", order_id);
            requestParams.addBodyParameter("goods_id", goods_id);
            // The text is read when submit is tapped and sent as typed, including when it is
            // empty.
            requestParams.addBodyParameter("content", complaintText.getText().toString());
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.shop.example/api/mall_order/complaint", requestParams,
                    new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            SuccinctProgress.dismiss();
                            toast("您的网络可能有问题， 无法连接网络");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            SuccinctProgress.dismiss();
                            Log.d("test", responseInfo.result);
                            pullJSON(responseInfo.result);
                        }
                    });
        }
    }

    private void pullJSON(String responseInfo) {
        try {
            JSONObject object = new JSONObject(responseInfo);
            String code = object.optString("code");
            String message = object.optString("message");
            // Only this exact code leads to the detail screen; every other code, success or not,
            // just shows the message.
            if ("1020310".equals(code)) {
                toast(message);

                Intent i = new Intent(this, ShopDetailActivity.class);
                // The detail screen receives the order id under the "id" key. The other three
                // extras are copied from this activity's own intent.
                i.putExtra("id", order_id);
                i.putExtra("type", this.getIntent().getStringExtra("type"));
                i.putExtra("index", this.getIntent().getStringExtra("index"));
                i.putExtra("tag", this.getIntent().getStringExtra("tag"));
                startActivity(i);
                // Finishing removes the complaint form, so leaving the detail screen does not
                // return to it.
                finish();
            } else {
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showHttpLoading() {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求用户中心数据...");
        }
        dialog.show();
    }

    public void toast(String text) {
        if (this != null) {
            // The Toast is created once with empty text, then reused with new text for each
            // message.
            if (mToast == null) {
                mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            mToast.setText(text);
            mToast.show();
        } else {
            this.mPendingToastText = text;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
