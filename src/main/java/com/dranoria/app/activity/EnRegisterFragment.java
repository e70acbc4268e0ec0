/*
 * Shows a company registration form, checks it, and posts it to a registration endpoint; on a
 * success code it saves the returned user profile, sets push alias and tags, connects the IM
 * client and tells an OnEnRegister listener. Every click goes through onClick: the agree row sets
 * the tag field and enables or disables the register button, the region row opens an area picker
 * that fills areaid and enRegionEt, and the register button runs enRegister. enRegister calls
 * checkEdit to build registerInfo and then sends the request, and pullJSON reads registerInfo and
 * currentCityId when the response arrives. One ProgressDialog field is shared by the request
 * spinner and the push tasks, and each of them dismisses it when done.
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
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

/**
 * Holds the form views, the chosen region (areaid, currentCityId) and the checked Register; the
 * listener comes from the constructor or is looked up in onCreate.
 */
@SuppressLint("NewApi")
public class EnRegisterFragment extends Fragment implements View.OnClickListener {
	private FragmentManager fmgr;
	private String token;
	/**
	 * Gets the new user after a successful registration; when null, the profile is still saved but
	 * no success toast is shown and no one is called back.
	 */
	private OnEnRegister onRegisterNotify;
	private PushAgent mPushAgent;
	private Toast mToast;
	private String TAG = "Enregister";
	/**
	 * Shared by showHttpLoading and showLoading: whichever runs first creates it and sets its
	 * message, and later calls reuse it with that message.
	 */
	private ProgressDialog dialog;
	private Context mContext;
	private View register;
	private EditText userName, userPwd, userRePwd;
	private EditText userEmail;
	private EditText enName, enUser, enMobile, enTel, enAddress;
	// -----------------------地区-----------
	private TextView enRegion;
	/***
	 * 省市街道选择
	 */
	private RelativeLayout enRegionLayout;
	private TextView enRegionEt;

	// ------------------------------------
	private Register registerInfo;
	private CheckBox lookPassWord, lookRePassWord;
	private ImageView agreeButton;
	/**
	 * onClick flips it between 1 and 0 and enables or disables the register button to match, so
	 * the two never disagree.
	 */
	private int tag = 1;// 默认同意注册
	private TextView termsText;
	private PopupWindow popupwindow;
	private RelativeLayout layout;
	/**
	 * City id from the last area pick, copied into the user profile after registration; it stays
	 * null if no area was picked.
	 */
	private String currentCityId;
	/**
	 * Id of the most specific level picked (area, then district, city, province); stays empty
	 * until a pick and is sent as area_id.
	 */
	private String areaid = "";
	// ------------------------------------------

	public EnRegisterFragment() {
		super();
	}

	/**
	 * Takes the listener directly; when the system re-creates the fragment it uses the no-argument
	 * constructor, so onCreate looks the listener up again.
	 */
	@SuppressLint("ValidFragment")
	public EnRegisterFragment(OnEnRegister onRegisterNotify) {
		super();
		this.onRegisterNotify = onRegisterNotify;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Only when no listener came through the constructor: try the parent fragment first, then
		// the host activity.
		if (onRegisterNotify == null && getParentFragment() instanceof OnEnRegister) {
			onRegisterNotify = (OnEnRegister) getParentFragment();
		} else if (onRegisterNotify == null && getActivity() instanceof OnEnRegister) {
			onRegisterNotify = (OnEnRegister) getActivity();
		}
		// Used later to show the area picker dialog.
		fmgr = getFragmentManager();
		mPushAgent = PushAgent.getInstance(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_en_register,
				container, false);
		initViews(rootView);
		return rootView;
	}

	/**
	 * Binds every form view and sends clicks on the region row, the agree row, the terms text and
	 * the register button to this fragment's onClick.
	 */
	private void initViews(View view) {
		// 设置密码和再次输入密码是否可见
		lookPassWord = (CheckBox) view.findViewById(R.id.lookPassWord);
		lookRePassWord = (CheckBox) view.findViewById(R.id.lookRePassWord);

		register = view.findViewById(R.id.eregister);

		userName = (EditText) view.findViewById(R.id.userName);
		userPwd = (EditText) view.findViewById(R.id.userPwd);
		userRePwd = (EditText) view.findViewById(R.id.userRePwd);
		userEmail = (EditText) view.findViewById(R.id.userEmail);

		enName = (EditText) view.findViewById(R.id.enName);
		enUser = (EditText) view.findViewById(R.id.enUser);
		enAddress = (EditText) view.findViewById(R.id.enAddress);
		enMobile = (EditText) view.findViewById(R.id.enMobile);
		enRegion = (TextView) view.findViewById(R.id.enRegion);
		enTel = (EditText) view.findViewById(R.id.enTel);

		/***
		 * 所在地区选择省市街道
		 */
		enRegionEt = (TextView) view.findViewById(R.id.enRegionEt);
		enRegionLayout = (RelativeLayout) view
				.findViewById(R.id.enRegionLayout);
		enRegionLayout.setOnClickListener(this);

		// 同意注册
		layout = (RelativeLayout) view.findViewById(R.id.IsAgree);
		termsText = (TextView) view.findViewById(R.id.termsContent);
		agreeButton = (ImageView) view.findViewById(R.id.IsAgreeSrc);
		termsText.setOnClickListener(this);
		layout.setOnClickListener(this);
		register.setOnClickListener(this);
		// 添加选中和未选中的监听
		lookPassWord
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Switching between the two transformation methods changes only how the
						// text is shown; the text itself is untouched.
						if (isChecked) {
							// 显示为普通文本
							userPwd.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
						} else {
							// 显示为密码
							userPwd.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
						}
					}
				});

		// Same masking toggle for the confirmation field.
		lookRePassWord
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// 显示为普通文本
							userRePwd.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
						} else {
							// 显示为密码
							userRePwd.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Every click first hides the soft keyboard; peekDecorView returns null if the window has
		// no decor view yet, so the check avoids a crash.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		switch (v.getId()) {
		case R.id.eregister:
			// tag is 1 only while the terms are agreed; otherwise a reminder toast is shown
			// instead of registering.
			if (tag == 1) {
				enRegister();
			} else {
				toast("同意注册条目");
			}

			break;
		// 是否同意注册协议
		case R.id.IsAgree:
			// Agreeing restores the agree image and re-enables the register button; disagreeing
			// disables it, so its clicks stop reaching the eregister case.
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
		// 条款弹出
		case R.id.termsContent:
			// A new popup is built on each tap; its back image uses this fragment as listener, so
			// the termback case below closes it.
			View popupWindow_view = LayoutInflater.from(mContext).inflate(
					R.layout.pop_terms, null, false);
			WebView webView = (WebView) popupWindow_view
					.findViewById(R.id.termsContent);
			ImageView termBack = (ImageView) popupWindow_view
					.findViewById(R.id.termback);
			termBack.setOnClickListener(this);
			webView.getSettings().setDefaultTextEncodingName("UTF-8");
			webView.loadUrl("http://api.registry.example/m/extend/serve");
			// Keeps link navigation inside this WebView.
			webView.setWebViewClient(new WebviewClient());
			popupwindow = new PopupWindow(popupWindow_view,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupwindow.setFocusable(true);
			popupwindow.setOutsideTouchable(true);
			// A background drawable is set so that outside touches and the back key can dismiss
			// the popup on older platform versions.
			popupwindow.setBackgroundDrawable(new BitmapDrawable());
			popupwindow.showAtLocation(getActivity().getWindow()
					.getDecorView(), Gravity.CENTER, 0, 0); // 设置layout在
															// PopupWindow中显示的位置
			break;
		case R.id.termback:
			// popupwindow holds the popup last shown by the termsContent case.
			popupwindow.dismiss();
			break;
		// -----------------------------------地区------------
		case R.id.enRegionLayout:
			// The callback picks the most specific non-blank id; for example province, city and
			// district set with a blank area id gives areaid = district id and the label
			// Prov-City-District.
			ShowAreaSelectorFragment fragment = ShowAreaSelectorFragment
					.getInstance("选择地区",
							new ShowAreaSelectorFragment.OnAreaSelectDialogCallBack() {
								@Override
								public void onAreaSelector(String mAreaId,
										String mDirectId, String mCityId,
										String mProvId, String mProvName,
										String mCityName, String mDirectName,
										String mAreaName) {
									// Stored whatever level was chosen, even when the city id is
									// blank or null.
									currentCityId = mCityId;
									if (mAreaId != null
											&& !mAreaId.trim().equals("")) {
										areaid = mAreaId;
										enRegionEt.setText(mProvName + "-"
												+ mCityName + "-"
												+ mDirectName + "-"
												+ mAreaName);
									} else if (mDirectId != null
											&& !mDirectId.trim().equals("")) {
										areaid = mDirectId;
										enRegionEt.setText(mProvName + "-"
												+ mCityName + "-"
												+ mDirectName);
									} else if (mCityId != null
											&& !mCityId.trim().equals("")) {
										areaid = mCityId;
										enRegionEt.setText(mProvName + "-"
												+ mCityName);
									} else if (mProvId != null
											&& !mProvId.trim().equals("")) {
										areaid = mProvId;
										enRegionEt.setText(mProvName);
									} else {
										// Nothing chosen: areaid and the label keep their earlier
										// values.
										toast("没有选择省份");
									}
								}
							});
			fragment.show(fmgr, null);
			break;

		default:
			break;
		}
	}

	/**
	 * 企业注册
	 */
	private void enRegister() {
		// Disabled first so repeat taps cannot send a second request; each way out below (failed
		// check, network failure, response) enables it again.
		register.setEnabled(false);
		if (checkEdit()) {
			showHttpLoading();
			HttpUtils regist = new HttpUtils();
			// 50 * 1000 = 50000 ms.
			regist.configTimeout(50 * 1000);// 设置超时为50*1000
			RequestParams reg_params = new RequestParams();
			// Every field goes as a query-string parameter on a POST, with the stored access token
			// as a header; the values come from registerInfo, which checkEdit has just filled.
			reg_params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(mContext));
			reg_params.addQueryStringParameter("username",
					registerInfo.getUserName());
			reg_params.addQueryStringParameter("password",
					registerInfo.getUserPwd());
			reg_params.addQueryStringParameter("password_confirmation",
					registerInfo.getUserRePwd());
			reg_params.addQueryStringParameter("email",
					registerInfo.getUserEmail());
			reg_params.addQueryStringParameter("type", registerInfo.getType());
			reg_params.addQueryStringParameter("company",
					registerInfo.getCompany());
			reg_params.addQueryStringParameter("contact",
					registerInfo.getContact());
			reg_params.addQueryStringParameter("address",
					registerInfo.getAddress());
			reg_params.addQueryStringParameter("area_id",
					registerInfo.getAreaid());
			reg_params.addQueryStringParameter("telephone",
					registerInfo.getTelephone());
			reg_params.addQueryStringParameter("mobile",
					registerInfo.getMoblie());
			regist.send(HttpRequest.HttpMethod.POST,
					"http://api.registry.example/api/account/register",
					reg_params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							// dialog may be null, or already hidden if a push task dismissed it.
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast toast = Toast
									.makeText(
											mContext,
											"您的网络可能有问题， "
													+ "无法连接网络", Toast.LENGTH_SHORT);
							if (toast != null)
								toast.show();
							register.setEnabled(true);

						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (null != dialog && dialog.isShowing()) {
								dialog.dismiss();
							}
							register.setEnabled(true);
							// The button is enabled again before parsing, so a parse failure still
							// leaves the form usable.
							pullJSON(response.result);
						}

					});
		} else {
			register.setEnabled(true);
		}
	}

	/**
	 * Parses the response with Gson into NEWUserInfo, passes the code through
	 * AppUtils.interceptedStr and compares it with "00". Any exception, such as malformed JSON or
	 * a null data object, is only printed, so the user sees no message then.
	 */
	private void pullJSON(String jsonStr) {
		try {
			Gson loginGson = new Gson();
			NEWUserInfo userData = loginGson.fromJson(jsonStr,
					NEWUserInfo.class);
			String code = userData.getCode();
			String message = userData.getMessage();
			String co = AppUtils.interceptedStr(code);
			// Success: copy the returned fields into a UserInfoView, with the city taken from the
			// area picker, not from the response.
			if ("00".equals(co)) {
				String userName = userData.getData().getUsername();
				String userId = userData.getData().getUserid();
				String groupId = userData.getData().getGroup_id();
				String messageNum = userData.getData().getMessage_num();
				String moneyNum = userData.getData().getMoney();
				String chatNum = userData.getData().getContact_num();
				String isCompany = userData.getData().getIs_company();
				String groupName = userData.getData().getGroup_title();
				// 融云接口
				token = userData.getData().getRongyun_token();
				// end
				UserInfoView userInfo = new UserInfoView();
				userInfo.setUser_id(userId);
				userInfo.setUser_name(userName);
				userInfo.setGroup_id(groupId);
				userInfo.setIs_company(isCompany);
				userInfo.setMessage_num(messageNum);
				userInfo.setMoney(moneyNum);
				userInfo.setChat_num(chatNum);
				userInfo.setCity_id(currentCityId);
				// 融云接口
				userInfo.setRongyun_token(token);
				userInfo.setGroup_name(groupName);
				userInfo.setIs_Login("Y");
				// end
				AppUtils.setUserInfo(mContext, userInfo);
				// Stores the password from registerInfo in the sp_remember preferences under the
				// key password.
				AppUtils.setSharedPreferences(mContext, "sp_remember",
						"password", registerInfo.getUserPwd());
				// Alias and tags are set only after the profile is saved.
				setTag(userInfo);

				// ----------------------------------------------------
				// 融云接口
				RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());

				RongIM.setOnReceivePushMessageListener(new MyReceivePushMessageListener());

				RongIM.setConversationListBehaviorListener(new MyConversationListBehaviorListener());

				// 连接融云服务器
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

				// 设置消息发送监听
				if (RongIM.getInstance() != null) {
					RongIM.getInstance().setSendMessageListener(
							new MySendMessageListener());
				}
				// end
				// ----------------------------------------------------
				if (onRegisterNotify != null) {
					toast("企业注册成功，返回用户中心");
					onRegisterNotify.onEnRegisterSuccess(userInfo);
				}

			} else {
				// Non-success code: show the server's message as is.
				toast(message);
			}

		} catch (Exception e1) {

			e1.printStackTrace();
		}
	}

	/**
	 * 注册接口回调
	 * 
	 */
	public interface OnEnRegister {
		/**
		 * Called once on a success code, with the profile that was just saved.
		 */
		public void onEnRegisterSuccess(UserInfoView userInfo);
	}

	/**
	 * 检查文本框信息
	 */
	private boolean checkEdit() {
		// Checks the fields in a fixed order and shows one toast for the first that fails; only
		// when all pass does it build a new registerInfo and return true. Fields are compared
		// after trimming, but registerInfo stores the untrimmed text.
		boolean flag = false;
		if (!"".equals(userName.getText().toString().trim())
				&& !"".equals(userPwd.getText().toString().trim())) {
			// Password and confirmation must match after trimming; for example "abc " and "abc"
			// count as equal.
			if (userPwd.getText().toString().trim()
					.equals(userRePwd.getText().toString().trim())) {
				if (!"".equals(userEmail.getText().toString().trim())) {
					if (!"".equals(enName.getText().toString().trim())) {
						if (!"".equals(enUser.getText().toString().trim())) {
							// The region is checked through the picker's label, not through
							// areaid.
							if (!"".equals(enRegionEt.getText().toString()
									.trim())) {
								if (!"".equals(enAddress
										.getText().toString().trim())) {
									// -----------------------------------手机号判断
									if (!"".equals(enMobile.getText().toString().trim())
											&& enMobile.getText().toString().trim().length() >= 11) {
										registerInfo = new Register();
										registerInfo.setUserName(userName.getText().toString());
										registerInfo.setUserPwd(userPwd.getText().toString());
										registerInfo.setUserRePwd(userRePwd.getText().toString());
										registerInfo.setUserEmail(userEmail.getText().toString());
										// Type is fixed to company for this form.
										registerInfo.setType("company");
										registerInfo.setAreaid(areaid);
										registerInfo.setCompany(enName.getText().toString());
										registerInfo.setAddress(enAddress.getText().toString());
										registerInfo.setContact(enUser.getText().toString());
										registerInfo.setMoblie(enMobile.getText().toString());
										// Telephone is not checked and may be empty.
										registerInfo.setTelephone(enTel.getText().toString());
										flag = true;
									} else {
										Toast.makeText(mContext, "企业移动电话不正确请确认！",Toast.LENGTH_SHORT).show();
									}
									// -----------------------------------------------------
								} else {
									Toast.makeText(mContext, "企业详细地址不能为空！",Toast.LENGTH_SHORT).show();
								}

							} else {
								Toast.makeText(mContext, "所在地址不能为空！",
										Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(mContext, "企业联系人不能为空！",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(mContext, "企业名称不能为空！",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(mContext, "邮箱不能为空！",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(mContext, "请确认密码！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext, "用户名或密码不能为空", Toast.LENGTH_SHORT)
					.show();
		}
		return flag;
	}

	// 显示请求中的加载框
	public void showHttpLoading() {
		// Created once and reused, so the spinner style and message are set only if this method
		// runs before showLoading.
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	// --------------------------------------------------------------------------------
	/**
	 * 设置标签
	 */
	private void setTag(UserInfoView user) {
		// A null user does nothing. The alias is the user id with a prefix; for example id 42
		// gives userid-42.
		if (user != null) {
			addAlias("userid-" + user.getUser_id(), "dranoria_android");
			try {
				// When push is registered, a tag reset task is queued before the add task;
				// AsyncTask.execute runs tasks one at a time from API 11 on, so the reset ends
				// before the new tags are added.
				if (!mPushAgent.isRegistered()) {
					System.out.println("抱歉，还未注册");

				} else {
					showLoading();
					new RemoveTagTask().execute();
					hideInputKeyboard();
					showLoading();
					List<String> tempTag = new ArrayList<String>();

					// For example group 3 with a saved city_id of 12 gives group-3, city-12 and
					// city-12-group-3; a company user also gets member-company and
					// member-company-city-12.
					tempTag.add("group-" + user.getGroup_id());
					if (user.getCity_id() == null || user.getCity_id().equals("0")) {
						tempTag.add("city-"
								+ AppUtils.getSharedPreferences(getActivity(),
										"sp_city", "city_id"));
						// city-city_id-group-group_id
						tempTag.add("city-"
								+ AppUtils.getSharedPreferences(getActivity(),
										"sp_city", "city_id")
								+ "-"
								+ "group-" + user.getGroup_id());
					} else {
						tempTag.add("city-"
								+ AppUtils.getSharedPreferences(getActivity(),
										"sp_city", "city_id"));
						// city-city_id-group-group_id
						tempTag.add("city-"
								+ AppUtils.getSharedPreferences(getActivity(),
										"sp_city", "city_id")
								+ "-"
								+ "group-" + user.getGroup_id());
					}
					// member-company
					// member-company-city-CITY_ID
					// 是否是企业
					if (!TextUtils.isEmpty(user.getIs_company())
							&& user.getIs_company().equals("Y")) {
						// Added only when is_company is exactly "Y".
						tempTag.add("member-company");
						tempTag.add("member-company-city-"
								+ AppUtils.getSharedPreferences(getActivity(),
										"sp_city", "city_id"));
					}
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

	/**
	 * 设置别名
	 */
	private void addAlias(String alias, String aliasType) {
		// Shows the spinner, then queues the alias task, which dismisses it when it finishes.
		if (!mPushAgent.isRegistered()) {
			toast("友盟抱歉，还未注册");
		} else {
			showLoading();
			new AddAliasTask(alias, aliasType).execute();
			hideInputKeyboard();
		}
	}

	/**
	 * 弹框
	 * 
	 * @param str
	 */
	public void toast(String str) {
		// One Toast is reused, so a new message replaces the one on screen instead of queuing
		// behind it.
		if (mToast == null) {
			mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(str);
		mToast.show();
	}

	/**
	 * 显示加载框
	 */
	public void showLoading() {
		// Reuses the shared dialog; if showHttpLoading created it, its message stays as set there.
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("Loading");
		}
		dialog.show();
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideInputKeyboard() {
		// Same keyboard hiding as at the start of onClick.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	}

	/**
	 * 添加别名
	 * 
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
			// Stays false when the push call throws.
			Boolean b = false;
			try {
				b = mPushAgent.addAlias(alias, aliasType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only dismisses the dialog; the result is not used.
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}

	/**
	 * 添加标签
	 * 
	 */
	class AddTagTask extends AsyncTask<Void, Void, String> {
		String tagString;
		List<String> tags;

		public AddTagTask(List<String> tag) {
			tags = tag;
		}

		@Override
		protected String doInBackground(Void... params) {
			String s = null;
			try {
				// TagManager.add takes an array, so the list is copied into one of the same size.
				String[] tagsArrs = new String[tags.size()];
				tags.toArray(tagsArrs);
				TagManager.Result result = mPushAgent.getTagManager().add(
						tagsArrs);
				s = result.toString();
			} catch (Exception e) {
				e.printStackTrace();
				// "Fail" marks an exception; onPostExecute only dismisses the dialog, whatever the
				// string is.
				s = "Fail";
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}

	/**
	 * 移除标签
	 * 
	 */
	class RemoveTagTask extends AsyncTask<Void, Void, String> {

		public RemoveTagTask() {
		}

		@Override
		protected String doInBackground(Void... params) {
			String s = null;
			try {
				TagManager.Result result;
				// reset clears the device's existing tags before the new ones are added.
				result = mPushAgent.getTagManager().reset();
				s = result.toString();
			} catch (Exception e) {
				e.printStackTrace();
				s = "Fail";
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}

	// ----------------------------融云接口-----------------------------------

	/**
	 * OnReceiveMessageListener监听
	 * 
	 */
	private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
		@Override
		public boolean onReceived(Message message, int i) {
			// Returns false for every received message.
			return false;
		}
	}

	/**
	 * 当已经连接成功，收到消息时的监听。
	 * 
	 */
	private class MyReceivePushMessageListener implements
			RongIMClient.OnReceivePushMessageListener {
		@Override
		public boolean onReceivePushMessage(PushNotificationMessage message) {
			// Returns false for every push notification message.
			return false;
		}
	}

	/**
	 * 会话列表界面操作的监听器。
	 * 
	 */
	private class MyConversationListBehaviorListener implements
			RongIM.ConversationListBehaviorListener {
		@Override
		public boolean onConversationPortraitClick(Context context,
				Conversation.ConversationType conversationType, String s) {
			// All four click handlers return false.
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

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	private class MySendMessageListener implements
			RongIM.OnSendMessageListener {
		@Override
		public Message onSend(Message message) {
			// Returns the message unchanged, so the send goes ahead as is.
			return message;
		}

		@Override
		public boolean onSent(Message message,
				RongIM.SentMessageErrorCode sentMessageErrorCode) {
			// Logs the sent content by its type: the text for text and rich messages, the URI for
			// images and voice.
			MessageContent messageContent = message.getContent();
			if (messageContent instanceof TextMessage) {
				TextMessage textMessage = (TextMessage) messageContent;
				Log.d(TAG, "onSent-TextMessage:" + textMessage.getContent());
			} else if (messageContent instanceof ImageMessage) {
				ImageMessage imageMessage = (ImageMessage) messageContent;
				Log.d(TAG,
						"onSent-ImageMessage:"
								+ imageMessage.getRemoteUri());
			} else if (messageContent instanceof VoiceMessage) {
				VoiceMessage voiceMessage = (VoiceMessage) messageContent;
				Log.d(TAG,
						"onSent-voiceMessage:"
								+ voiceMessage.getUri().toString());
			} else if (messageContent instanceof RichContentMessage) {
				RichContentMessage richContentMessage = (RichContentMessage) messageContent;
				Log.d(TAG,
						"onSent-RichContentMessage:"
								+ richContentMessage.getContent());
			} else {
				Log.d(TAG, "onSent-其他消息，自己来判断处理");
			}
			// Returns false after logging, whatever the type.
			return false;
		}
	}
	/**
	 * 网页监听
	 * 
	 */
	class WebviewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the link in the same WebView and returns true, so no outside browser is
			// opened.
			view.loadUrl(url);
			return true;
		}

	}
}
