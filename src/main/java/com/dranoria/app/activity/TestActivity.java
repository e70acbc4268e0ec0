/*
 * Manual check of the cart-add endpoint. A button posts a fixed goods item, quantity and spec with
 * the channel taken from the launching intent, and the reply's message is shown as a toast.
 * requestData builds and sends the request, and pullJSON reads code and message from the reply.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试用例
 */
public class TestActivity extends Activity {


    private Button add;
    /**
     * Taken from the "channel" extra and sent as is; getStringExtra gives null when the caller did
     * not set it.
     */
    private String channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        add = (Button) findViewById(R.id.add);
        channel = getIntent().getStringExtra("channel");
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });
    }

    private void requestData(){
        // Without a network no request is sent and only a toast appears.
        if (Utils.getNetState(TestActivity.this) == Constants.NO_NETWORK) {
            Toast.makeText(TestActivity.this, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
            // Goods id, quantity, spec id and spec value are fixed, so every tap posts the same
            // cart line. Only channel changes, with the launching intent.
            params.addBodyParameter("goods_id", "76");
            params.addBodyParameter("goods_num", "1");
            params.addBodyParameter("goods_spec_id", "109");
            params.addBodyParameter("goods_spec_val", "12寸");
            params.addBodyParameter("channel", channel);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.mall.example/api/cart/add",
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A transport failure shows a generic message. The server's own
                            // message is shown only from pullJSON.
                            Toast.makeText(TestActivity.this, "您的网络可能有问题， " + "无法连接网络",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> result) {
                            Log.d("test", result.result);
                            pullJSON(result.result);
                        }

                    });
        }
    }


    private void pullJSON(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            String code = jobj.optString("code");
            String message = jobj.optString("message");
            // Both branches show the server message. Code "1010101" is checked separately, but
            // this screen takes no extra step for it, while the product screen navigates away on
            // the same code.
            if ("1010101".equals(code)) {
                Toast.makeText(TestActivity.this,message, Toast.LENGTH_SHORT).show();

            } else {

                Toast.makeText(TestActivity.this, message,Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A reply that cannot be parsed is only logged and no toast appears.
            e.printStackTrace();
        }

    }
}
