/*
 * Provides a personal-account registration screen that checks the username, password, confirmation
 * and email locally and then POSTs them to a register endpoint. A terms toggle enables or disables
 * the register button, and tapping the terms text opens a popup WebView. When the response code
 * reduces to "00", the returned profile is saved, the chat client connects with the returned
 * token, a push alias and push tags are set, the password is remembered, and the OnPersonRegister
 * listener is told. One progress dialog and one toast are shared by the request and the background
 * tasks.
 */
package com.dranoria.app.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.NEWUserInfo;
import com.dranoria.app.entity.Register;
import com.dranoria.app.entity.UserInfoView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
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

/*******************************************************************************
 * 个人注册
 *******************************************************************************/
@SuppressLint("NewApi")
public class PersonRegisterFragment extends Fragment implements View.OnClickListener {

	private View register;
	private EditText userName, userPwd, userRePwd, userEmail;
	private TextView termContent;
	private ImageView agreeButton;
	private RelativeLayout layout;
	/**
	 * 1 means the terms are accepted and 0 means they are not; it starts at 1, so the register
	 * button is usable before the toggle is ever tapped.
	 */
	private int tag = 1;// 是否提交注册申请标志位
	private Register registerInfo;
	private FragmentManager frgm;
	/**
	 * Rebuilt on each tap of the terms text; the back-arrow handler dismisses whichever instance
	 * was built last.
	 */
	PopupWindow popupwindow;
	private Context mContext;
	private Toast mToast;
	/**
	 * Set from the registration response and passed to RongIM.connect and the stored user info.
	 */
	private String token;
	private static final String TAG = "personregister";

	/**
	 * Lets the host react once registration has succeeded; pullJSON calls it last, after the user
	 * data and password are stored.
	 */
	public interface OnPersonRegister {
		void onPersonRegisterSuccess();
	}

	private OnPersonRegister onPersonRegister;

	public PersonRegisterFragment() {
		super();
	}

	public PersonRegisterFragment(OnPersonRegister onPersonRegister) {
		super();
		this.onPersonRegister = onPersonRegister;
	}

	/**
	 * Shares the dialog field with showLoading but resets the message on every call, so a later
	 * showLoading that reuses this dialog still shows this request message.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dialog.setMessage("正在请求...");
		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Precedence is the listener passed to the constructor, then a parent fragment that
		// implements the interface, then the host activity.
		if (onPersonRegister == null && getParentFragment() instanceof OnPersonRegister) {
			onPersonRegister = (OnPersonRegister) getParentFragment();
		} else if (onPersonRegister == null && getActivity() instanceof OnPersonRegister) {
			onPersonRegister = (OnPersonRegister) getActivity();
		}
		frgm = getFragmentManager();
		// Must be set here, before any click, because setTag, addAlias and the tag tasks all call
		// methods on it.
		mPushAgent = PushAgent.getInstance(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_person_register,
				container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View view) {
		register = view.findViewById(R.id.pregister);
		userName = (EditText) view.findViewById(R.id.puserName);
		userPwd = (EditText) view.findViewById(R.id.puserPwd);
		userRePwd = (EditText) view.findViewById(R.id.puserRePwd);
		userEmail = (EditText) view.findViewById(R.id.puserEmail);
		layout = (RelativeLayout) view.findViewById(R.id.IsAgree);
		termContent = (TextView) view.findViewById(R.id.termsContent);
		agreeButton = (ImageView) view.findViewById(R.id.IsAgreeSrc);

		// Only these three views get clicks from the inflated layout; the back arrow is wired
		// later, inside the popup.
		termContent.setOnClickListener(this);
		layout.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.IsAgree:
			// Each tap flips the flag, the check image and whether register is enabled, so the
			// three always agree.
			if (tag == 0) {
				agreeButton.setBackgroundResource(R.drawable.agree);
				register.setEnabled(true);
				tag = 1;
			} else {
				agreeButton.setBackgroundResource(R.drawable.unagree);
				register.setEnabled(false);
				tag = 0;
			}
			break;

		// Reached only from the popup's back arrow, whose listener is set after popupwindow is
		// built, so the field is not null here.
		case R.id.termback:
			popupwindow.dismiss();
			break;

		// The fragment's TextView and the popup's WebView share this id, but only the TextView has
		// this listener, so only it opens the popup.
		case R.id.termsContent:
			View popupWindow_view = LayoutInflater.from(mContext).inflate(
					R.layout.pop_terms, null, false);
			WebView webView = (WebView) popupWindow_view
					.findViewById(R.id.termsContent);
			ImageView termBack = (ImageView) popupWindow_view
					.findViewById(R.id.termback);
			termBack.setOnClickListener(this);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.loadUrl("http://api.shop.example/m/extend/serve");
			// Without this client, links tapped in the terms page would open outside the popup
			// instead of in the same WebView.
			webView.setWebViewClient(new WebviewClient());
			popupwindow = new PopupWindow(popupWindow_view,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// 设置PopupWindow获得焦点
			popupwindow.setFocusable(true);
			popupwindow.setOutsideTouchable(true);
			// 设置背景透明
			popupwindow.setBackgroundDrawable(new BitmapDrawable());
			popupwindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			break;
		case R.id.pregister: {
			View view = getActivity().getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			// 避免双击注册
			register.setEnabled(false);
			if (tag == 1)
				userRegister();
			else
				toast("同意注册条目");
			break;
		}
		default:
			break;
		}
	}

	// 注册user
	private void userRegister() {
		// checkEdit also fills registerInfo, so the parameters below are read only after it
		// returns true.
		if (checkEdit()) {
			showHttpLoading();
			HttpUtils regist = new HttpUtils();
			// 设置超时时间
			regist.configTimeout(50000);
			RequestParams reg_params = new RequestParams();
			// Every field goes into the query string, not a form body, even though the method is
			// POST.
			reg_params
					.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			reg_params
					.addQueryStringParameter("username", registerInfo.getUserName());
			reg_params
					.addQueryStringParameter("password", registerInfo.getUserPwd());
			reg_params.addQueryStringParameter("password_confirmation",
					registerInfo.getUserRePwd());
			reg_params.addQueryStringParameter("email", registerInfo.getUserEmail());
			reg_params.addQueryStringParameter("area_id", AppUtils.getSharedPreferences(getActivity(), "sp_city", "city_id"));
			regist.send(HttpRequest.HttpMethod.POST, "http://api.shop.example/api/account/register",reg_params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							if (dialog != null && dialog.isShowing())
								dialog.dismiss();
							// Re-enabled so the user can retry after a network error.
							register.setEnabled(true);
							toast("网络不好");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing())
								dialog.dismiss();
							// Runs before register is re-enabled, so all success handling,
							// including the listener callback, happens while the button is still
							// disabled.
							pullJSON(response.result);
							// 避免双击注册
							register.setEnabled(true);
						}

					});
		} else
			register.setEnabled(true);
	}

	private boolean checkEdit() {
		boolean flag = false;
		// Each check compares trimmed text, but the values stored below are untrimmed: a password
		// of " abc" and a confirmation of "abc " both trim to "abc" and pass, while the stored
		// password stays " abc". The first failing check shows its toast and the rest are skipped.
		if (("").equals(userName.getText().toString().trim())
				|| ("").equals(userPwd.getText().toString().trim())) {
			Toast.makeText(mContext, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
		}

		else if (!userPwd.getText().toString().trim()
				.equals(userRePwd.getText().toString().trim())) {
			Toast.makeText(mContext, "请确认密码！", Toast.LENGTH_SHORT).show();
		} else if (("").equals(userEmail.getText().toString().trim())) {
			Toast.makeText(mContext, "邮箱不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
			registerInfo = new Register();
			registerInfo.setUserName(userName.getText().toString());
			registerInfo.setUserPwd(userPwd.getText().toString());
			registerInfo.setUserRePwd(userRePwd.getText().toString());
			registerInfo.setUserEmail(userEmail.getText().toString());
		}
		return flag;
	}

	private void pullJSON(String jsonStr) {
		System.out.println("个人注册返回：" + jsonStr);
		Gson loginGson = new Gson();
		// The response is parsed straight into NEWUserInfo; success is decided only by the code
		// after AppUtils.interceptedStr, not by the HTTP status.
		NEWUserInfo userData = loginGson.fromJson(jsonStr, NEWUserInfo.class);
		String code = userData.getCode();
		String message = userData.getMessage();
		String co = AppUtils.interceptedStr(code);
		if ("00".equals(co)) {
			System.out.println("个人注册返回：" + jsonStr);
			String userName = userData.getData().getUsername();
			String userId = userData.getData().getUserid();
			String groupId = userData.getData().getGroup_id();
			String messageNum = userData.getData().getMessage_num();
			String moneyNum = userData.getData().getMoney();
			String chatNum = userData.getData().getContact_num();
			String isCompany = userData.getData().getIs_company();
			String groupName = userData.getData().getGroup_title();
			userData.getData().getMobile();
			userData.getData().getCoupon();
			token = userData.getData().getRongyun_token();
			//设置用户信息model
			UserInfoView userInfo = new UserInfoView();
			userInfo.setUser_id(userId);
			userInfo.setUser_name(userName);
			userInfo.setGroup_id(groupId);
			userInfo.setIs_company(isCompany);
			userInfo.setMessage_num(messageNum);
			userInfo.setMoney(moneyNum);
			userInfo.setChat_num(chatNum);
			userInfo.setGroup_name(groupName);
			userInfo.setIs_Login("Y");
			userInfo.setRongyun_token(token);
			AppUtils.setUserInfo(mContext, userInfo);
			/**
			 * 融云聊天初始化====================
			 */
			RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
			RongIM.setOnReceivePushMessageListener(new MyReceivePushMessageListener());
			RongIM.setConversationListBehaviorListener(new MyConversationListBehaviorListener());
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					Log.d("test", "token");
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
			// The send listener is attached only if RongIM already has an instance at this point;
			// otherwise no send logging happens.
			if (RongIM.getInstance() != null) {
				RongIM.getInstance().setSendMessageListener(
						new MySendMessageListener());
			}
			// Push alias and tags are keyed on the new user id and group.
			setTag(userInfo);
			Toast.makeText(mContext, "个人用户注册成功", Toast.LENGTH_SHORT).show();
			// 记住密码
			AppUtils.setSharedPreferences(mContext, "sp_remember",
					"password", registerInfo.getUserPwd());
			System.out.println("个人注册返回：" + jsonStr);
			onPersonRegister.onPersonRegisterSuccess();
		} else {
			// On any other code the server's message is shown as is, and the button is re-enabled
			// by the caller.
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
		}
	}

	// --------------------------------------------------------------------------------------------

	@SuppressWarnings("unused")
	private void setTag(UserInfoView user) {
		if (user == null) {
		} else {
			// The alias is requested even when the push agent is not yet registered; addAlias then
			// only shows a toast.
			addAlias("userid-" + user.getUser_id(), "dranoria_android");
			try {
				// 判断操作时，是否根据初始化
				if (mPushAgent.isRegistered()) {
					showLoading();
					// The reset task is queued before the add task below, so the old tags are
					// meant to be cleared first. Each task's onPostExecute dismisses the shared
					// dialog, so whichever finishes first hides the spinner.
					new RemoveTagTask().execute();
					hideInputKeyboard();
					showLoading();
					List<String> tempTag = new ArrayList<String>();
					// 添加用户组
					tempTag.add("group-" + user.getGroup_id());
					Log.d("person", user.getGroup_id());
					// 获取用户所在城市确定标记
					if (user.getCity_id() == null
							|| user.getCity_id().equals("0")) {
						tempTag.add("city-"
								+ AppUtils.getSharedPreferences(getActivity(),
										"sp_city", "city_id"));
						tempTag.add("city-"
								+ AppUtils.getSharedPreferences(getActivity(),
										"sp_city", "city_id")
								+ "-group-" + user.getGroup_id());
					} else {
						tempTag.add("city-"
								+ AppUtils.getSharedPreferences(getActivity(),
										"sp_city", "city_id"));
						tempTag.add("city-"
								+ AppUtils.getSharedPreferences(getActivity(),
										"sp_city", "city_id")
								+ "-group-" + user.getGroup_id());
					}
					// 再添加对应tag
					new AddTagTask(tempTag).execute();
					hideInputKeyboard();
				}
			} catch (k.e e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/***************************************************************************
	 * 注册别名（alias）
	 * 
	 * @param alias
	 *            别名
	 * @param aliasType
	 *            别名类型
	 **************************************************************************/
	private void addAlias(String alias, String aliasType) {
		// 判断操作时，是否根据初始化
		if (!mPushAgent.isRegistered()) {
			toast("友盟抱歉，还未注册");
		} else {
			showLoading();
			new AddAliasTask(alias, aliasType).execute();
			hideInputKeyboard();
		}
	}

	/**
	 * Runs mPushAgent.addAlias on a background thread; the boolean result, false on any exception,
	 * is not used after the dialog is dismissed.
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
			Boolean b = false;
			try {
				b = mPushAgent.addAlias(alias, aliasType);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/***************************************************************************
	 * 添加标记（tag）
	 * 
	 * @param tag
	 *            标记
	 **************************************************************************/

	class AddTagTask extends AsyncTask<Void, Void, String> {

		String tagString;
		List<String> tags;

		public AddTagTask(List<String> tag) {
			this.tags = tag;
		}

		@Override
		protected String doInBackground(Void... params) {
			String s;
			try {
				// The list is copied into an array of the same size because TagManager.add takes
				// an array.
				String[] tagsArrs = new String[tags.size()];
				tags.toArray(tagsArrs);
				TagManager.Result result = mPushAgent.getTagManager().add(tagsArrs);
				s = result.toString();
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception becomes the string "Fail"; onPostExecute ignores the result either
				// way and only closes the dialog.
				return "Fail";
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

	/***************************************************************************
	 * 清除全部标记（tag）
	 * 
	 **************************************************************************/
	class RemoveTagTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String s;
			try {
				// reset clears every tag on this device before AddTagTask adds the new ones.
				TagManager.Result result = mPushAgent.getTagManager().reset();
				s = result.toString();
			} catch (Exception e) {
				e.printStackTrace();
				return "Fail";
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

	class WebviewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL keeps all navigation inside this WebView.
			view.loadUrl(url);
			return true;
		}
	}

	private class MyReceiveMessageListener implements
			RongIMClient.OnReceiveMessageListener {

		@Override
		public boolean onReceived(Message message, int left) {

			// Nothing is handled here; each call returns false.
			return false;
		}
	}

	private class MyReceivePushMessageListener implements
			RongIMClient.OnReceivePushMessageListener {

		@Override
		public boolean onReceivePushMessage(
				PushNotificationMessage pushNotificationMessage) {
			// Returns false for every push notification without looking at it.
			return false;
		}
	}

	/**
	 * Each click callback returns false without handling the event, and clone only delegates to
	 * Object.clone.
	 */
	private class MyConversationListBehaviorListener implements
			RongIM.ConversationListBehaviorListener {

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		@Override
		public boolean onConversationPortraitClick(Context context,
				Conversation.ConversationType conversationType, String s) {
			return false;
		}

		@Override
		public boolean onConversationPortraitLongClick(Context context,
				Conversation.ConversationType conversationType, String s) {
			return false;
		}

		@Override
		public boolean onConversationLongClick(Context context, View view,
				UIConversation uiConversation) {
			return false;
		}

		@Override
		public boolean onConversationClick(Context context, View view,
				UIConversation uiConversation) {
			return false;
		}
	}

	private class MySendMessageListener implements RongIM.OnSendMessageListener {
		@Override
		public Message onSend(Message message) {
			// Messages pass through unchanged, so sending is not modified.
			return message;
		}

		@Override
		public boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode) {
			// Logs one line per sent message according to its content type: text content, image
			// remote URI, voice local URI or rich content text, with a generic line for any other
			// type; it always returns false.
			MessageContent messageContent = message.getContent();
			if (messageContent instanceof TextMessage) {
				TextMessage textMessage = (TextMessage) messageContent;
				Log.d(TAG, "onSent-TextMessage:" + textMessage.getContent());

			} else if (messageContent instanceof ImageMessage) {
				ImageMessage imageMessage = (ImageMessage) messageContent;
				Log.d(TAG, "onSent-ImageMessage:"
						+ imageMessage.getRemoteUri());
			} else if (messageContent instanceof VoiceMessage) {
				VoiceMessage voiceMessage = (VoiceMessage) messageContent;
				Log.d(TAG,
						"onSent-voiceMessage:" + voiceMessage.getUri().toString());
			} else if (messageContent instanceof RichContentMessage) {
				RichContentMessage richContentMessage = (RichContentMessage) messageContent;
				Log.d(TAG, "onSent-RichContentMessage:"
						+ richContentMessage.getContent());
			} else {
				Log.d(TAG, "onSent-其他消息，自己来判断处理");
			}
			return false;
		}
	}

	private PushAgent mPushAgent;
	private ProgressDialog dialog;

	/**
	 * Reuses one Toast, so quick calls replace the shown text instead of queuing several toasts.
	 */
	public void toast(String str) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(str);
		mToast.show();
	}

	public void hideInputKeyboard() {
		// peekDecorView can return null before the window has a decor view, in which case nothing
		// is hidden.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void showLoading() {
		// The "Loading" message is set only when this method creates the dialog; if
		// showHttpLoading made it first, its request message stays.
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("Loading");
		}
		dialog.show();
	}
}
