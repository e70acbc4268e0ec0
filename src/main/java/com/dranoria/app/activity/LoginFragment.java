/*
 * Runs the login screen: it pre-fills the remembered account name and password, sends the typed
 * credentials as a GET request through xUtils, and on a success code stores the returned user
 * data. After a successful login it connects RongIM with the returned token, registers a push
 * alias and tags with the Umeng PushAgent, and then routes to a screen chosen by the "from"
 * argument. onCreate must run before initViews, because the WeChat button and the tag and alias
 * helpers use msgApi, req and mPushAgent created there. The AsyncTasks and the loading helpers
 * share one ProgressDialog, and toast() holds back its text in mPendingToastText until onAttach
 * when no context is available.
 */
package com.dranoria.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranoria.app.R;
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
 * Back handling happens in two places with the same "from" check: the back layout click and
 * onBackPressed. mContext is not declared here, so it comes from BackHandledFragment; it is used
 * for preferences, toasts, dialogs and the keyboard service.
 */
@SuppressLint("NewApi")
public class LoginFragment extends BackHandledFragment implements View.OnClickListener {

	/**
	 * Only MySendMessageListener logs with this tag; the rest of the file logs under the literal
	 * "test".
	 */
	private String TAG = "LoginActivity";

	/**
	 * showLoading or showHttpLoading creates this dialog lazily. Each of the three AsyncTasks
	 * dismisses it in onPostExecute if it is showing, so the first task to finish hides it for all
	 * of them.
	 */
	private ProgressDialog dialog;

	private RelativeLayout back;

	private FragmentManager fmgr;
	private EditText userName, userPwd;
	private View login, register;
	private CheckBox isRemember;
	private Button btn_login_wx;

	private PushAgent mPushAgent;
	/**
	 * Rebuilt from scratch on every setTag call that reaches the registered branch.
	 */
	private List<String> tempTag;
	/**
	 * Holds text that toast() could not show because mContext was null; onAttach shows it once and
	 * resets it to "". Only the most recent such text is kept.
	 */
	private String mPendingToastText;
	/**
	 * Reused so that a new toast() call replaces the text of the current toast instead of queuing
	 * another one.
	 */
	private Toast mToast;

	/**
	 * Both are created once in onCreate; the WeChat button reuses the same req and sets its fields
	 * again on each click.
	 */
	IWXAPI msgApi;
	SendAuth.Req req ;

	/**
	 * Set from "rongyun_token" in the login response and passed straight to RongIM.connect.
	 */
	private String token;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used later to push RegisterFragment and to replace the usercontent container after a
		// successful login.
		fmgr = getFragmentManager();

		/* 消息推送 */
		mPushAgent = PushAgent.getInstance(mContext);
		// The agent is started and enabled here, early, because addAlias and setTag later branch
		// on mPushAgent.isRegistered().
		mPushAgent.onAppStart();
		mPushAgent.enable();
		mPushAgent.getMessageHandler();

		/* 微信登录 */
		msgApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", true);
		// The app id is registered with the WeChat API object before any sendReq call from the
		// login button.
		msgApi.registerApp("YOUR_WX_APP_ID");

		req = new SendAuth.Req();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_login, container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View view) {
		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);
		// This acts on the host activity's layout, not the fragment's, and makes its bottom view
		// visible while login is shown.
		getActivity().findViewById(R.id.bottom).setVisibility(View.VISIBLE);

		login = view.findViewById(R.id.login);
		register = view.findViewById(R.id.register);
		isRemember = (CheckBox) view.findViewById(R.id.remember);
		// Checked by default, so a successful login stores the password unless the user unchecks
		// the box first.
		isRemember.setChecked(true);

		userName = (EditText) view.findViewById(R.id.userName);
		userPwd = (EditText) view.findViewById(R.id.userPwd);


		btn_login_wx = (Button) view.findViewById(R.id.btn_login_wx);
		btn_login_wx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is sent only when WeChat is installed and supports the API; in every
				// other case a short toast says WeChat is not installed.
				if(msgApi.isWXAppInstalled()&&msgApi.isWXAppSupportAPI()){
					req.scope = "snsapi_userinfo";
					req.state = "wechat_sdk_demo_test";
					msgApi.sendReq(req);
				}else {
					Toast.makeText(getActivity(),"抱歉，您尚未安装微信",Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 记住密码
		UserInfoView userInfo = AppUtils.getUserInfo(mContext);
		// With no stored user info, the account field stays empty.
		if (null != userInfo) {
			userName.setText(userInfo.getUser_name());
		}
		// After a login with "remember" unchecked, this key holds "", so the password field starts
		// empty.
		String sp_Pwd = AppUtils.getSharedPreferences(mContext, "sp_remember", "password");
		userPwd.setText(sp_Pwd);
		// Any edit to the account name clears the password, so a remembered password is not sent
		// for a different account. The listener is added after the prefill, so the setText calls
		// above do not trigger it.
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

		login.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 隐藏软件键盘
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		switch (v.getId()) {
			case R.id.backlayout:
				// 接收首页跳转过来的参数
				Bundle data1 = getArguments();
				// With "from" equal to "home_from", HomeMainActivity starts without the host being
				// closed. For any other value, or with no arguments, the host is cast to
				// BaseActivity and exit() is called.
				if (data1 != null) {
					String dataFrom = data1.getString("from");
					if ("home_from".equals(dataFrom)) {
						Intent intent = new Intent(getActivity(), HomeMainActivity.class);
						startActivity(intent);
					} else {
						BaseActivity a = (BaseActivity) getActivity();
						a.exit();
					}
				} else {
					BaseActivity a = (BaseActivity) getActivity();
					a.exit();
				}
				break;

			case R.id.login:
				login();
				break;

			case R.id.register:
				// The register fragment gets this fragment's arguments, so "from" carries over. It
				// is added over usercontent on the back stack, so back returns to this screen.
				RegisterFragment register = new RegisterFragment();
				register.setArguments(getArguments());
				fmgr.beginTransaction().add(R.id.usercontent, register).addToBackStack(null).commit();
				break;

			default:
				break;
		}
	}

	private void login() {
		String username = userName.getText().toString();
		String password = userPwd.getText().toString();
		Utils.getNetState(mContext);
		// Both fields must be non-empty; otherwise only a "username or password cannot be empty"
		// toast is shown and no request is sent.
		if (username.length() != 0 && password.length() != 0) {
			// Both request callbacks dismiss this progress indicator before doing anything else.
			SuccinctProgress.showSuccinctProgress(getActivity(), "正在登录，请等待..", 0, true, true);
			RequestParams loginParams = new RequestParams();
			// The credentials travel as query-string parameters of a GET request, together with
			// the access-token header added below.
			loginParams.addQueryStringParameter("account_name", username);
			loginParams.addQueryStringParameter("password", password);

			System.out.println("用户名和密码--" + username);
			loginParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			HttpUtils loginHttp = new HttpUtils();
			// The timeout is 50000 ms. A default cache expiry of 0 keeps a new login attempt from
			// being answered by an earlier cached GET response.
			loginHttp.configTimeout(50000);
			loginHttp.configDefaultHttpCacheExpiry(0);
			loginHttp.send(HttpRequest.HttpMethod.GET, "http://api.app.example/api/account/login", loginParams, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String message) {
					SuccinctProgress.dismiss();
					toast("您的网络可能有问题， 无法连接网络");
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					SuccinctProgress.dismiss();
					pullJson(response.result);
				}
			});
		} else {
			Toast toast = Toast.makeText(mContext, "用户名或密码不能为空", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.show();
			}
		}
	}

	private void pullJson(final String jsonStr) {
		System.out.println("用户登录" + jsonStr);
		try {
			// A JSONException, whether from malformed text or a missing "data" object, is only
			// printed, so the user sees no message after the progress indicator closes.
			JSONObject jso = new JSONObject(jsonStr);
			String code = jso.optString("code");
			String message = jso.optString("message");
			// The raw code goes through AppUtils.interceptedStr; only a result equal to "00"
			// counts as success. For any other code, the server's top-level "message" is toasted.
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				JSONObject jsonObject = jso.getJSONObject("data");
				UserInfoView userInfo = new UserInfoView();
				userInfo.setUser_id(jsonObject.optString("userid"));
				userInfo.setUser_name(jsonObject.optString("username"));
				userInfo.setGroup_id(jsonObject.optString("group_id"));
				userInfo.setMoney(jsonObject.optString("money"));
				userInfo.setMobile(jsonObject.optString("mobile"));
				userInfo.setCoupon(jsonObject.optString("coupon"));
				userInfo.setContact(jsonObject.optString("contact"));
				userInfo.setIs_company(jsonObject.optString("is_company"));
				// This "message" is read from the data object and stored as the message count; it
				// is separate from the top-level "message" used for errors.
				userInfo.setMessage_num(jsonObject.optString("message"));
				// Every backslash character is removed from the avatar string before it is stored.
				userInfo.setIcon(jsonObject.optString("avatar").replace("\\", ""));// 头像

				token = jsonObject.optString("rongyun_token");
				Log.d("test", "token received");

				userInfo.setRongyun_token(jsonObject.optString("rongyun_token"));
				userInfo.setIs_Login("Y");
				// 保存记住密码
				String password = userPwd.getText().toString();
				// With the box checked, "is_remember" becomes "1" and the password is saved.
				// Unchecked, the flag becomes "0" and the saved password is cleared, which leaves
				// the field empty on the next visit.
				if (isRemember.isChecked()) {
					AppUtils.setSharedPreferences(mContext, "sp_remember", "is_remember", "1");
					AppUtils.setSharedPreferences(mContext, "sp_remember", "password", password);
				} else {
					AppUtils.setSharedPreferences(mContext, "sp_remember", "is_remember", "0");
					AppUtils.setSharedPreferences(mContext, "sp_remember", "password", "");
				}
				// The user info is stored before IM setup, tagging and navigation, so the screens
				// opened below can read it.
				AppUtils.setUserInfo(mContext, userInfo);

				/* 融云IM */
				// 设置接收消息的监听器。
				RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
				// 设置接收 push 消息的监听器
				RongIM.setOnReceivePushMessageListener(new MyReceivePushMessageListener());
				// 设置会话列表界面操作的监听器
				RongIM.setConversationListBehaviorListener(new MyConversationListBehaviorListener());
				/**
				 * 建立与服务器的连接
				 */
				RongIM.connect(token, new RongIMClient.ConnectCallback() {
					@Override
					public void onTokenIncorrect() {
						// All three connect callbacks only log. The code after connect runs as
						// soon as the call returns, without waiting for any of them.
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
				// The send listener is set only when RongIM.getInstance() returns an instance.
				if (RongIM.getInstance() != null)
					RongIM.getInstance().setSendMessageListener(new MySendMessageListener());

				// 标签在登录后才能拿到userid，才能上传标签
				setTag(userInfo);

				// 接收转入该页面携带的参数
				Bundle b = getArguments();
				// With no arguments, the screen stays on login and only the success toast appears.
				// Four "from" values replace usercontent with a fragment, three start an activity
				// and finish the host, and any other value does nothing.
				if (null != b) {
					String from = b.getString("from");
					switch (from) {
						case "home_from":
							fmgr.beginTransaction().replace(R.id.usercontent, new XDHomeFragment()).commit();
							break;
						case "personCenter_from":
							fmgr.beginTransaction().replace(R.id.usercontent, new PersonalCenterFragment()).commit();
							break;
						case "publish_from":
							fmgr.beginTransaction().replace(R.id.usercontent, new MyOnlyModuleListFragment()).commit();
							break;
						case "order_from":
							fmgr.beginTransaction().replace(R.id.usercontent, new MyOrderListPagerFragment()).commit();
							break;
						case "dingdan_from":
							Intent intents = new Intent(getActivity(), NewOrderActivity.class);
							startActivity(intents);
							getActivity().finish();

							break;
						case "message_from":
							Intent intentl = new Intent(getActivity(), MessageCenterActivity.class);
							startActivity(intentl);
							getActivity().finish();
							break;
						case "duobao":
							Intent intent = new Intent(getActivity(), LuckyIndianaActivity.class);
							startActivity(intent);
							getActivity().finish();
							break;
						default:
							break;
					}
				}

				toast("登录成功");
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 标签
	 *
	 * @param user
	 */
	private void setTag(UserInfoView user) {
		Log.d("test", "come  in");
		// A null user skips both the alias and the tags.
		if (null != user) {
			Log.d("test", "come     in");
			// 添加alias
			addAlias("userid-" + user.getUser_id(), "dranoria_android");
			try {
				Log.d("test", mPushAgent.isRegistered() + "cc");

				// When the agent is not registered, no tags are reset or added.
				if (!mPushAgent.isRegistered()) {// 未注册成功
					Log.d("test", "come     on");
				} else {
					Log.d("test", "come     ons");
					showLoading();
					// AsyncTask.execute runs tasks one at a time in submission order on Android
					// 3.0 and later, so this reset runs before the AddTagTask started below. The
					// second showLoading call only shows the same dialog again.
					new RemoveTagTask().execute();
					hideInputKeyboard();
					showLoading();
					/*
					 * 所有人：1. group 2. city 3. city-group
					 * 企业：member-company
					 */
					tempTag = new ArrayList<String>();
					// Example: group 3 with city id 10 gives "group-3", "city-10" and
					// "city-10-group-3". Both branches of the city check add the same two tags,
					// and the city id always comes from the "sp_city" preferences.
					tempTag.add("group-" + user.getGroup_id());
					if (null != user.getCity_id() && !user.getCity_id().equals("0")) {
						tempTag.add("city-"
								+ AppUtils.getSharedPreferences(getActivity(), "sp_city", "city_id"));
						tempTag.add("city-"
								+ AppUtils.getSharedPreferences(getActivity(), "sp_city", "city_id")
								+ "-group-" + user.getGroup_id());
					} else {
						tempTag.add("city-"
								+ AppUtils.getSharedPreferences(getActivity(), "sp_city", "city_id"));
						tempTag.add("city-"
								+ AppUtils.getSharedPreferences(getActivity(), "sp_city", "city_id")
								+ "-group-" + user.getGroup_id());
					}

					// The company tags are added only when is_company is exactly "Y"; with city id
					// 10 they are "member-company" and "member-company-city-10".
					if (!TextUtils.isEmpty(user.getIs_company()) && user.getIs_company().equals("Y")) {
						tempTag.add("member-company");
						tempTag.add("member-company-city-"
								+ AppUtils.getSharedPreferences(getActivity(), "sp_city", "city_id"));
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
	 * Copies the tag list into an array and adds it through the TagManager on a background thread.
	 * It returns the result text, or null if an exception is thrown.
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
			String s = null;
			try {
				String[] tagsArrs = new String[tags.size()];
				tags.toArray(tagsArrs);
				TagManager.Result result = mPushAgent.getTagManager().add(tagsArrs);
				Log.d("test", "arr" + result.toString() + "");
				s = result.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Resets the device's tags on a background thread and returns the result text, or "Fail" when
	 * an exception is thrown.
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
				return "Fail";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Returns the result of PushAgent.addAlias, or false when it throws; onPostExecute ignores
	 * that value and only closes the shared dialog.
	 */
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {
		String alias;
		String aliasType;

		public AddAliasTask(String aliasString, String aliasTypeString) {
			alias = aliasString;
			aliasType = aliasTypeString;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean success = false;
			try {
				success = mPushAgent.addAlias(alias, aliasType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Every click and long-click callback returns false, so RongIM keeps its default
	 * conversation-list behaviour; clone only delegates to super.
	 */
	private class MyConversationListBehaviorListener
			implements RongIM.ConversationListBehaviorListener {

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		// 会话头像点击事件
		@Override
		public boolean onConversationPortraitClick(Context context,
												   Conversation.ConversationType conversationType, String s) {

			return false;
		}

		// 会话头像长按事件
		@Override
		public boolean onConversationPortraitLongClick(Context context,
													   Conversation.ConversationType conversationType, String s) {

			return false;
		}

		// 会话item长按事件
		@Override
		public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {

			return false;
		}

		// 会话item点击事件
		@Override
		public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {

			return false;
		}
	}

	/**
	 * 消息接收的监听器
	 */
	private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

		/**
		 * 收到消息的处理。
		 *
		 * @param message 收到的消息实体。
		 * @param i       剩余未拉取消息数目。
		 * @return 收到消息是否处理完成，true 表示自己处理铃声和后台通知，false 走融云默认处理方式。
		 */
		@Override
		public boolean onReceived(Message message, int i) {
			return false;
		}
	}

	/**
	 * Push 消息接收的监听器。
	 */
	private class MyReceivePushMessageListener implements RongIMClient.OnReceivePushMessageListener {

		/**
		 * 收到 push 的处理。
		 *
		 * @param pushNotificationMessage 收到的 push 消息实体。
		 * @return 收到 push 消息是否处理完成，true 表示自己处理铃声和后台通知，false 走融云默认处理方式。
		 */
		@Override
		public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {

			return false;
		}
	}

	private class MySendMessageListener implements RongIM.OnSendMessageListener {
		/**
		 * 消息发送前监听器处理接口。
		 *
		 * @param message 发送的消息实例。
		 * @return 处理后的消息实例。
		 */
		@Override
		public Message onSend(Message message) {
			// The message is returned unchanged, so the listener has no effect on outgoing
			// content.
			return message;
		}

		/**
		 * 消息发送后监听器处理接口。
		 *
		 * @param message      发送的消息实例。
		 * @param errorMessage 发送的错误码。
		 */
		@Override
		public boolean onSent(Message message, RongIM.SentMessageErrorCode errorMessage) {
			// Logs a type-specific field for text, image, voice and rich-content messages; any
			// other content type gets a generic log line.
			MessageContent messageContent = message.getContent();

			if (messageContent instanceof TextMessage) {
				TextMessage textMessage = (TextMessage) messageContent;
				Log.d(TAG, "onSent-TextMessage:" + textMessage.getContent());
			} else if (messageContent instanceof ImageMessage) {
				ImageMessage imageMessage = (ImageMessage) messageContent;
				Log.d(TAG, "onSent-ImageMessage:" + imageMessage.getRemoteUri());
			} else if (messageContent instanceof VoiceMessage) {
				VoiceMessage voiceMessage = (VoiceMessage) messageContent;
				Log.d(TAG, "onSent-voiceMessage:" + voiceMessage.getUri().toString());
			} else if (messageContent instanceof RichContentMessage) {
				RichContentMessage richContentMessage = (RichContentMessage) messageContent;
				Log.d(TAG, "onSent-RichContentMessage:" + richContentMessage.getContent());
			} else {
				Log.d(TAG, "onSent-其他消息，自己来判断处理");
			}
			return false;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// Text stored by toast() while mContext was null is shown here through the activity being
		// attached, then cleared so it shows only once.
		if (!TextUtils.isEmpty(mPendingToastText)) {
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG).show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}

	private void addAlias(String alias, String aliasType) {
		// When the agent is not registered, the user gets a toast and no alias task starts.
		if (!mPushAgent.isRegistered()) {
			toast("友盟抱歉，还未注册");
		} else {
			showLoading();
			new AddAliasTask(alias, aliasType).execute();
			hideInputKeyboard();
		}
	}

	public void toast(String str) {
		// Without a context, the text is stored for onAttach instead of being shown.
		if (null != mContext) {
			if (null == mToast) {
				mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(str);
			mToast.show();
		} else {
			mPendingToastText = str;
		}
	}

	public void showLoading() {
		// showLoading and showHttpLoading share one dialog. Whichever call creates it sets its
		// look, the "Loading" message or the spinner style; later calls just show the existing
		// dialog.
		if (null == dialog) {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("Loading");
		}
		dialog.show();
	}

	public void showHttpLoading() {
		if (null == dialog) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dialog.show();
	}

	public void hideInputKeyboard() {
		// This is the same keyboard-hiding step that onClick runs before each click.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onBackPressed() {
		Bundle data1 = getArguments();
		if (data1 != null) {
			String dataFrom = data1.getString("from");
			if ("home_from".equals(dataFrom)) {
				Intent intent = new Intent(getActivity(), HomeMainActivity.class);
				startActivity(intent);
			} else {
				BaseActivity a = (BaseActivity) getActivity();
				a.exit();
			}
		} else {
			BaseActivity a = (BaseActivity) getActivity();
			a.exit();
		}
		return false;
	}
}
