/*
 * Runs the sign-in screen. It fills the name and password fields from saved preferences and sends
 * them as query parameters of an HTTP GET. When the reply's code reduces to "00", it stores the
 * returned profile, connects to RongIM with the returned token, registers push alias and tags, and
 * opens the home screen. A WeChat button instead sends an authorization request through the WeChat
 * SDK. The push agent set up in onCreate is shared by the alias and tag code, and each background
 * task dismisses the progress dialog it was shown with.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.k;
import com.umeng.message.tag.TagManager;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录activity
 */
public class LoginActivity extends Activity {

    private RelativeLayout back;
    private View login;
    private View register;
    private CheckBox isRemember;
    private EditText userName;
    private EditText userPwd;
    private Button btn_login_wx;

    Bundle bundle;

    private String TAG;

    /**
     * Single reused Toast, created lazily by toast(), so a new message replaces the visible text
     * instead of queuing another toast.
     */
    private Toast mToast;
    private String mPendingToastText;


    /**
     * Set in onCreate and used later by addAlias, setTag and the tag and alias tasks, so it must
     * exist before any login reply arrives.
     */
    private PushAgent mPushAgent;

    // IWXAPI 是第三方app和微信通信的openapi接口
    IWXAPI msgApi;

    /**
     * 微信登录：第三方授权请求
     */
    SendAuth.Req req;

    /**
     * Tag list that setTag rebuilds on each call and hands to AddTagTask.
     */
    private List<String> tempTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.fragment_login);
        mPushAgent = PushAgent.getInstance(this);
        // The push service is started and enabled at screen creation, so registration has time to
        // finish before login calls isRegistered().
        mPushAgent.onAppStart();
        mPushAgent.enable();
        mPushAgent.getMessageHandler();

        // 微信登录：注册应用并准备授权请求
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // sendReq in the WeChat button handler relies on this registration having been made first.
        msgApi.registerApp("YOUR_WX_APP_ID");
        // One request object serves every WeChat button press; its scope and state are set just
        // before each send.
        req = new SendAuth.Req();
        initViews();
    }


    private void initViews() {
        back = (RelativeLayout) findViewById(R.id.backlayout);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        login = findViewById(R.id.login);
        register = findViewById(R.id.register);
        isRemember = (CheckBox) findViewById(R.id.remember);
        // Starts checked, so unless the user unticks it, pullJson saves the password after a
        // successful login.
        isRemember.setChecked(true);

        userName = (EditText) findViewById(R.id.userName);
        userPwd = (EditText) findViewById(R.id.userPwd);
        btn_login_wx = (Button) findViewById(R.id.btn_login_wx);
        btn_login_wx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both checks must pass, meaning WeChat is installed and supports the open API;
                // otherwise only a toast appears.
                if ( msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI()) {
                    // snsapi_userinfo asks for the user's profile rather than only an openid; the
                    // state string is returned unchanged with the authorization response.
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    msgApi.sendReq(req);
                }else{
                    Toast.makeText(LoginActivity.this, "抱歉，您尚未安装微信", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Pre-fills the name of the last stored user; with no stored user the field stays empty.
        UserInfoView user = AppUtils.getUserInfo(this);
        if (user != null) {
            userName.setText(user.getUser_name());
        }
        // Reads the password that pullJson stored: either the typed password or an empty string,
        // depending on the checkbox at the last login.
        userPwd.setText(AppUtils.getSharedPreferences(this, "sp_remember", "password"));
        // The watcher is added after the fields are pre-filled, so the setText calls above do not
        // clear anything. After that, any edit to the name empties the password, so a remembered
        // password is not sent with a different name.
        userName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                userPwd.setText("");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login();
            }
        });
        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                // Finishing here means Back from registration does not return to this screen.
                finish();
            }
        });
    }

    /**
     * Reads both fields and sends an asynchronous GET only when neither is empty. The reply body
     * goes to pullJson once the dialog is dismissed; a network failure just dismisses the dialog
     * and shows a message.
     */
    private void login() {
        String username = userName.getText().toString();
        String password = userPwd.getText().toString();
        Utils.getNetState(this);
            //判断用户名和密码是否为空
            if (username.length() != 0 && password.length() != 0) {
                SuccinctProgress.showSuccinctProgress(LoginActivity.this, "正在登录...", 2, true, true);
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("account_name", username);
                params.addQueryStringParameter("password", password);
                // The access token header is read from stored app data each time a login is sent.
                params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
                HttpUtils httpUtils = new HttpUtils();
                // 50000 ms timeout. Cache expiry 0 keeps a login reply from being served out of
                // the xUtils HTTP cache.
                httpUtils.configTimeout(50000);
                httpUtils.configDefaultHttpCacheExpiry(0);
                httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.tradeapp.example/api/account/login", params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        SuccinctProgress.dismiss();
                        toast("您的网络可能有问题， 无法连接网络");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        SuccinctProgress.dismiss();
                        pullJson(responseInfo.result);
                    }
                });
                //如果用户名和密码为空
            } else {
                // An empty name or password makes no request and only shows a short message.
                Toast toast = Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_SHORT);
                if (toast != null) {
                    toast.show();
                }
            }
    }

    /**
     * RongIM token taken from the latest successful login reply and passed to the connect call in
     * pullJson.
     */
    private String token;

    /**
     * Parses the login reply. A code that does not reduce to "00" shows the reply's message and
     * leaves the user here. Malformed JSON, or a missing data object (getJSONObject throws), only
     * prints the stack trace, and no screen change happens.
     */
    private void pullJson(String json) {
        System.out.println("用户登录" + json);
        try {
            JSONObject jso = new JSONObject(json);
            String code = jso.optString("code");
            String message = jso.optString("message");
            String co = AppUtils.interceptedStr(code);
            // Putting the literal first sends a null from interceptedStr to the error branch
            // rather than throwing.
            if ("00".equals(co)) {
                JSONObject jsonObject = jso.getJSONObject("data");
                UserInfoView user = new UserInfoView();
                user.setUser_id(jsonObject.optString("userid"));
                user.setUser_name(jsonObject.optString("username"));
                user.setGroup_id(jsonObject.optString("group_id"));
                user.setMoney(jsonObject.optString("money"));
                user.setMobile(jsonObject.optString("mobile"));
                user.setCoupon(jsonObject.optString("coupon"));
                user.setContact(jsonObject.optString("contact"));
                user.setIs_company(jsonObject.optString("is_company"));
                user.setMessage_num(jsonObject.optString("message"));
                // Strips every backslash from the avatar value; for example, a parsed value of
                // img\/a.png becomes img/a.png.
                user.setIcon(jsonObject.optString("avatar").replace("\\", ""));

                token = jsonObject.optString("rongyun_token");

                user.setRongyun_token(jsonObject.optString("rongyun_token"));
                user.setIs_Login("Y");
                // The password is re-read from the field when the reply arrives, not taken from
                // the request, and the checkbox is likewise read at reply time.
                String password = userPwd.getText().toString();
                if (isRemember.isChecked()) {
                    AppUtils.setSharedPreferences(this, "sp_remember", "is_remember", "1");
                    AppUtils.setSharedPreferences(this, "sp_remember", "password", password);
                } else {
                    AppUtils.setSharedPreferences(this, "sp_remember", "is_remember", "0");
                    AppUtils.setSharedPreferences(this, "sp_remember", "password", "");
                }

                // The user record is saved before HomeMainActivity is started below.
                AppUtils.setUserInfo(this, user);


                //进行融云连接操作
                RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
                RongIM.setOnReceivePushMessageListener(new MyReceivePushMessageListener());
                RongIM.setConversationListBehaviorListener(new MyConversationListBehaviorListener());

                // The listeners above are installed before connecting, so events after connection
                // reach them. The connect outcome is only logged: a wrong token or an error does
                // not stop this method from going on to the home screen.
                RongIM.connect(token, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onTokenIncorrect() {
                        Log.d("test", "onTokenIncorrect");
                    }

                    @Override
                    public void onSuccess(String s) {
                        Log.d("test", "success" + s);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Log.d("test", "erro" + errorCode);
                    }
                });


                // The send listener is attached only when RongIM returns an instance.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().setSendMessageListener(new MySendMessageListener());
                }

                //用户登录后设置标签
                setTag(user);
                Intent intent = new Intent(this, HomeMainActivity.class);
                startActivity(intent);
                // Finishing removes the login screen from the back stack once login has succeeded.
                finish();
                toast("登录成功");

            } else {
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * onSend passes each outgoing message through unchanged. onSent only logs the content
     * according to its type (text, image URI, voice URI or rich content) and returns false.
     */
    private class MySendMessageListener implements RongIM.OnSendMessageListener {
        @Override
        public Message onSend(Message message) {

            return message;
        }

        @Override
        public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
            MessageContent messageContent = message.getContent();
            if (messageContent instanceof TextMessage) {//文本消息
                TextMessage textMessage = (TextMessage) messageContent;
                Log.d(TAG, "onSent-TextMessage:" + textMessage.getContent());
            } else if (messageContent instanceof ImageMessage) {//图片消息
                ImageMessage imageMessage = (ImageMessage) messageContent;
                Log.d(TAG, "onSent-ImageMessage:" + imageMessage.getRemoteUri());
            } else if (messageContent instanceof VoiceMessage) {//语音消息
                VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                Log.d(TAG, "onSent-voiceMessage:" + voiceMessage.getUri().toString());
            } else if (messageContent instanceof RichContentMessage) {//图文消息
                RichContentMessage richContentMessage = (RichContentMessage) messageContent;
                Log.d(TAG, "onSent-RichContentMessage:" + richContentMessage.getContent());
            } else {
                Log.d(TAG, "onSent-其他消息，自己来判断处理");
            }
            return false;
        }
    }

    /**
     * 融云连接的接收用户信息 的监听类
     */
    private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

        /**
         * 收到消息的处理。
         *
         * @param message 收到的消息实体。
         * @param left    剩余的未接收的消息数。
         */
        @Override
        public boolean onReceived(Message message, int left) {

            // Receives each incoming message together with the count still pending, and returns
            // false without acting on it.
            return false;
        }
    }

    /**
     * Returns false for each push notification message without acting on it.
     */
    private class MyReceivePushMessageListener implements RongIMClient.OnReceivePushMessageListener {

        @Override
        public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {
            return false;
        }
    }

    /**
     * Each conversation-list callback returns false without doing anything else; clone only defers
     * to Object.clone.
     */
    private class MyConversationListBehaviorListener implements RongIM.ConversationListBehaviorListener {

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {

            return false;
        }

        @Override
        public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {

            return false;
        }

        @Override
        public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
            return false;
        }

        @Override
        public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
            return false;
        }

    }


    /**
     * For a non-null user, always requests the push alias first. When the push agent is
     * registered, it then queues a task that resets all tags, followed by a task that adds the new
     * list. Both sides are logged only, and any exception is printed and swallowed.
     */
    private void setTag(final UserInfoView user) {
        Log.d("test", "come  in");
        if (user != null) {
            Log.d("test", "come     in");
            // For example, user id 42 gives the alias "userid-42" of type dranoria_android;
            // addAlias itself skips the task when the agent is not registered.
            addAlias("userid" + "-" + user.getUser_id(), "dranoria_android");

            try {
                Log.d("test", mPushAgent.isRegistered() + "cc");
                if (!mPushAgent.isRegistered()) {
                    Log.d("test", "come     on");
                } else {
                    Log.d("test", "come     ons");
                    SuccinctProgress.showSuccinctProgress(LoginActivity.this, "Loading", 2, true, true);
                    new RemoveTagTask().execute();
                    hideInputKeyboard();
                    // add tag
                    SuccinctProgress.showSuccinctProgress(LoginActivity.this, "Loading", 2, true, true);
                    tempTag = new ArrayList<String>();
                    // For group 3, stored city 10 and a company user, the list becomes group-3,
                    // city-10, city-10-group-3, member-company and member-company-city-10.
                    tempTag.add("group" + "-" + user.getGroup_id());
                    if (user.getCity_id() == null || user.getCity_id().equals("0")) {
                        // The city id comes from the sp_city preferences, not from the user
                        // object.
                        tempTag.add("city" + "-" + AppUtils.getSharedPreferences(this, "sp_city", "city_id"));
                        tempTag.add("city" + "-" + AppUtils.getSharedPreferences(this, "sp_city", "city_id") + "-" + "group" + "-" + user.getGroup_id());
                    } else {
                        tempTag.add("city" + "-" + AppUtils.getSharedPreferences(this, "sp_city", "city_id"));
                        tempTag.add("city" + "-" + AppUtils.getSharedPreferences(this, "sp_city", "city_id") + "-" + "group" + "-" + user.getGroup_id());
                    }
                    // isEmpty runs before equals, so a null or empty company flag adds no company
                    // tags.
                    if (!TextUtils.isEmpty(user.getIs_company()) && user.getIs_company().equals("Y")) {
                        tempTag.add("member" + "-" + "company");
                        tempTag.add("member" + "-" + "company" + "-" + "city" + "-" + AppUtils.getSharedPreferences(this, "sp_city", "city_id"));
                    }
                    new AddTagTask(tempTag).execute();
                    Log.d("test", "temp=" + tempTag.toString());
                    hideInputKeyboard();
                }

            } catch (k.e e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the list to an array and adds it through the push agent's tag manager off the main
     * thread. It returns the result's text, or null if any exception occurs; onPostExecute only
     * dismisses the dialog either way.
     */
    class AddTagTask extends AsyncTask<Void, Void, String> {

        List<String> tags;
        String tagString;

        public AddTagTask(List<String> tag) {
            tags = tag;
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d("test", "in");
            try {
                String[] tagsArrs = new String[tags.size()];
                tags.toArray(tagsArrs);

                TagManager.Result result = mPushAgent.getTagManager().add(tagsArrs);
                Log.d("test", "arr" + result.toString());
                return result.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            SuccinctProgress.dismiss();
        }

    }

    /**
     * Resets the device's push tags off the main thread and returns the result's text, or "Fail"
     * on an exception. The value is ignored apart from dismissing the dialog.
     */
    class RemoveTagTask extends AsyncTask<Void, Void, String> {

        public RemoveTagTask() {
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d("test", "remove");
            try {
                TagManager.Result result = mPushAgent.getTagManager().reset();
                return result.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Fail";
        }

        @Override
        protected void onPostExecute(String result) {
            SuccinctProgress.dismiss();
        }

    }

    /**
     * When the push agent is not yet registered, it shows a message and returns without starting a
     * task. Otherwise it shows the progress dialog, starts AddAliasTask and hides the keyboard.
     */
    private void addAlias(String alias, String aliasType) {

        if (!mPushAgent.isRegistered()) {
            toast("友盟抱歉，还未注册");
            return;
        }
        // add alias
        SuccinctProgress.showSuccinctProgress(LoginActivity.this, "Loading", 2, true, true);
        new AddAliasTask(alias, aliasType).execute();
        hideInputKeyboard();
    }


    /**
     * Adds the alias through the push agent off the main thread. The boolean result, false on an
     * exception, only leads to dismissing the dialog.
     */
    class AddAliasTask extends AsyncTask<Void, Void, Boolean> {

        String alias;

        String aliasType;

        public AddAliasTask(String aliasString, String aliasTypeString) {
            this.alias = aliasString;
            this.aliasType = aliasTypeString;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                boolean addResult = mPushAgent.addAlias(this.alias, this.aliasType);
                return addResult;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            SuccinctProgress.dismiss();
        }

    }

    public void toast(String str) {

        if (this == null) {
            mPendingToastText = str;
        } else {
            if (mToast == null) {
                // The toast is created with empty text once; later calls only change its text and
                // show it again.
                mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            mToast.setText(str);
            mToast.show();
        }
    }

    public void hideInputKeyboard() {
        // peekDecorView returns null when the window has no decor view yet, in which case nothing
        // is hidden; otherwise the keyboard is closed using that view's window token.
        View view = this.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
