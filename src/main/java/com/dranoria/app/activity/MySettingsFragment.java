/*
 * Settings screen fragment: it hides the host activity's bottom bar, shows the cache size and
 * sends each row tap to cache clearing, the about, help or feedback screens, logout, or a category
 * subscription list. Logout makes a token-authenticated GET, then marks the stored user offline,
 * removes push tags and alias, opens the login screen, resets saved location and disconnects
 * RongIM. The category tree is parsed from JSON into treelist and selectedList, which the item
 * click listener and setChecked then read and change as each subscription is toggled on the
 * server. One ProgressDialog and one Toast are reused by every request; a toast asked for before
 * mContext is set is held until onAttach.
 */
package com.dranoria.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.MultiExpandableAdapter;
import com.dranoria.app.adapter.TreeEntity;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.commons.DataCleanManager;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.ListViewForScrollView;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.tag.TagManager;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "NewApi" })
public class MySettingsFragment extends BackHandledFragment implements View.OnClickListener {

	// Set in onCreateView, so it is null before the view is built; toast() checks this to decide
	// whether to show a message now or hold it.
	private Context mContext;
	private FragmentManager fmgr;
	private View back;
	private UserInfoView userInfo;
	private TextView clearData, onOffBtn;
	private RelativeLayout myMsgSetting, refresh, suggestion, about, version, exit, help;
	private ListViewForScrollView cateList;
	private ProgressDialog dialog;
	// Toggled on each tap of myMsgSetting; it starts false, so the first tap hides the category
	// list and the second builds and shows it.
	private boolean isChecked = false;
	private MultiExpandableAdapter cateAdapter;
	// treelist stays null until pullTreeJSON runs, and the myMsgSetting click and the item
	// listener both index into it. selectedList holds the leaf nodes currently subscribed.
	private List<TreeEntity> treelist, selectedList;

    //umeng推送服务使用
	private PushAgent mPushAgent;
    private Toast mToast;
    // Filled by toast() while mContext is null and shown then reset to "" by onAttach.
    private String mPendingToastText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//umeng推送使用，初始化推送实例
		mPushAgent = PushAgent.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		fmgr = getFragmentManager();

		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View view) {
		// Looks the bar up in the activity's layout, not this fragment's view, so the host must
		// contain R.id.bottom.
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		back = view.findViewById(R.id.backlayout);
		back.setOnClickListener(this);

		userInfo = AppUtils.getUserInfo(mContext);

		clearData = (TextView) view.findViewById(R.id.clearData);//清除的缓存多少
		myMsgSetting = (RelativeLayout) view.findViewById(R.id.myMsgSetting);
		refresh = (RelativeLayout) view.findViewById(R.id.refresh);
		suggestion = (RelativeLayout) view.findViewById(R.id.suggestion);
		about = (RelativeLayout) view.findViewById(R.id.about);
		version = (RelativeLayout) view.findViewById(R.id.version);
		exit = (RelativeLayout) view.findViewById(R.id.exit);
		help = (RelativeLayout) view.findViewById(R.id.help);

		onOffBtn = (TextView) view.findViewById(R.id.slidBtn);//滑动按钮状态
		cateList = (ListViewForScrollView) view.findViewById(R.id.catList);

		// The label shows whatever string DataCleanManager returns; "0k" is the marker the refresh
		// click compares against.
		if (mContext.getCacheDir() != null) {
			clearData.setText("" + DataCleanManager.getTotalCacheSize(getActivity()));
		} else {
			clearData.setText("0k");
		}

		selectedList = new ArrayList<TreeEntity>();

		//根据登录类型和登录状态显示隐藏切换按钮
		if(userInfo == null){
			exit.setVisibility(View.GONE);
			myMsgSetting.setVisibility(View.GONE);
		}else if(userInfo.getIs_Login().equals("Y")){
			exit.setVisibility(View.VISIBLE);
			if(userInfo.getIs_company().equals("Y")){
				myMsgSetting.setVisibility(View.GONE);//这里控制选择列表
				myMsgSetting.setOnClickListener(this);
			}else{
				myMsgSetting.setVisibility(View.GONE);
			}
		}else{
			myMsgSetting.setVisibility(View.GONE);//这里控制选择列表
			exit.setVisibility(View.GONE);
		}

		refresh.setOnClickListener(this);
		suggestion.setOnClickListener(this);
		about.setOnClickListener(this);
		version.setOnClickListener(this);
		exit.setOnClickListener(this);
		help.setOnClickListener(this);//帮助功能
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.myMsgSetting:
				// The list must have been filled by pullTreeJSON before the second tap, because
				// that branch reads treelist.size(). A new adapter is built on each open, and the
				// first module's children are passed to addChildListData at position 0.
				if (!isChecked) {
					isChecked = true;
					cateList.setVisibility(View.GONE);
				} else {
					isChecked = false;
					cateAdapter = new MultiExpandableAdapter(getActivity(), treelist);
					if (treelist.size() > 0) {
						treelist.get(0).setExpanded(false);
						cateAdapter.addChildListData(treelist.get(0).getChildList(), 0);
					}
					cateList.setAdapter(cateAdapter);
					cateList.setOnItemClickListener(new MyOnItemClickListener());
					cateList.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.backlayout:
				PersonalCenterFragment personalFragment = new PersonalCenterFragment();
				// Uses replace with no back stack entry, the same as onBackPressed, so going back
				// always rebuilds the personal center.
				fmgr.beginTransaction().replace(R.id.usercontent, personalFragment).commit();
				break;
			case R.id.refresh:
				// Only the exact label "0k" counts as nothing to clean. The second test compares
				// the fresh size string with "" and "0K", and the label is set to "0k" either way,
				// so a second tap reports nothing to clean.
				if(clearData.getText().toString().equals("0k")){
					Toast.makeText(mContext, "未发现清理项", Toast.LENGTH_SHORT).show();
				}else{
					showLoading("正在清理...");
					if (!"".equals(DataCleanManager.getTotalCacheSize(getActivity())) && !"0K".equals(DataCleanManager.getTotalCacheSize(getActivity()))) {
						DataCleanManager.clearAllCache(mContext);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Toast toast = Toast.makeText(mContext, "清理成功", Toast.LENGTH_SHORT);
						if (toast != null) {
							toast.show();
						}
					}
					clearData.setText("0k");
				}
				break;
			case R.id.about:
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ftr = fm.beginTransaction();
				// Unlike back and help, this adds AboutFragment on top and records it on the back
				// stack, so Back returns to this settings screen.
				ftr.add(R.id.usercontent, new AboutFragment());
				ftr.addToBackStack(null);
				ftr.commit();
				break;
			case R.id.suggestion:
				FeedbackAgent agent = new FeedbackAgent(mContext);
				agent.startFeedbackActivity();
				break;
			case R.id.help:
				fmgr.beginTransaction().replace(R.id.usercontent, new HelpFragment()).commit();
				break;
			case R.id.exit:
				//退出登录
				logout();
				break;
		}
	}

	//退出登录时清空所有定位资料
	private void clearShared() {
		// Removes the saved city and location keys from both preference files, then writes a
		// default city_id and city_name pair so a city is still stored after logout.
		AppUtils.clearSharedPreferences(mContext, "sp_city", "city_id");
		AppUtils.clearSharedPreferences(mContext, "sp_city", "city_name");
		AppUtils.clearSharedPreferences(mContext, "sp_city", "city_is_update_en");
		AppUtils.clearSharedPreferences(mContext, "sp_city", "city_is_update_person");
		AppUtils.clearSharedPreferences(mContext, "sp_city", "en_loc_lat");
		AppUtils.clearSharedPreferences(mContext, "sp_city", "en_loc_long");

		AppUtils.clearSharedPreferences(mContext, "sp_location", "latitude");
		AppUtils.clearSharedPreferences(mContext, "sp_location", "longitude");
		AppUtils.clearSharedPreferences(mContext, "sp_location", "loc_addr");
		//设置默认定位城市
		AppUtils.setSharedPreferences(mContext, "sp_city", "city_id", "166");
		AppUtils.setSharedPreferences(mContext, "sp_city", "city_name", "济南");
	}

	private void logout() {
		// With no network nothing is sent and the stored login state is left unchanged.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("没有网络连接");
		} else {
			SuccinctProgress.showSuccinctProgress(getActivity(), "正在退出，请稍等...", 1, true, true);
			RequestParams lg_out = new RequestParams();
			lg_out.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));// 头部添加token
			HttpUtils outUtils = new HttpUtils();
			// The timeout is in milliseconds, so 50000 is 50 seconds.
			outUtils.configTimeout(50000);//设置网络连接的超时时间
			outUtils.send(HttpRequest.HttpMethod.GET, "http://api.appsite.example/api/account/logout", lg_out, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String message) {
					SuccinctProgress.dismiss();
					toast("您的网络可能有问题， 无法连接网络");
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					// The result body is printed but not checked, so any successful HTTP response
					// is treated as a completed logout.
					SuccinctProgress.dismiss();
					loginOutForJson(response);
				}

				/**
				 * 退出的结果处理
				 * 1.标记为离线
				 * 2.tag移除
				 * 3.跳转到登录界面
				 * 4.清空定位信息
				 * 5.融云断开连接
				 */
				private void loginOutForJson(ResponseInfo<String> response) {
					System.out.print("退出结果---" + response.result);
					// Reads the stored user again instead of the field set in initViews, and saves
					// it with Is_Login set to "N".
					UserInfoView userInfo = AppUtils.getUserInfo(mContext);
					userInfo.setIs_Login("N");//退出状态为离线
					AppUtils.setUserInfo(mContext, userInfo);
					//移除标签
					removeTag(userInfo);
					//退出跳转到登录界面
					LoginFragment loginFragment = new LoginFragment();
					Bundle b = new Bundle();
					b.putString("from", "personCenter_from");
					loginFragment.setArguments(b);
					FragmentManager manager = getFragmentManager();
					// getFragmentManager() can return null if the fragment has been detached by
					// the time the response arrives; the screen switch is skipped then, but the
					// cleanup steps below still run.
					if (manager != null) {
						manager.beginTransaction().replace(R.id.usercontent, loginFragment).commit();
					}
					//清空定位信息
					clearShared();
					//融云断开连接
					RongIM.getInstance().disconnect();
				}
			});
		}
	}

	private void getCategoryOrProterty() {
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			toast("网络不好");
		} else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
			showLoading("正在读取可关注分类...");
			// GET returns the module and category tree with each category's subscribe state; the
			// same address with POST is used by setChecked to toggle one category.
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.appsite.example/api/company/my_attention", params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String message) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					toast("网络条件不好");
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					pullTreeJSON(response.result);
				}
			});
		}
	}

	// Builds a two-level tree: level 1 is a module and level 2 its categories, each marked last
	// and given the module id as parent. For example, one module with three categories, one of
	// them is_subscribe "Y", gives a treelist of size 1 with three children, adds that one child
	// to selectedList, and sets the label to "已定制".
	private void pullTreeJSON(String jsonStr) {
		System.out.println("设置：" + jsonStr);
		treelist = new ArrayList<TreeEntity>();
		try {
			JSONObject oJson = new JSONObject(jsonStr);
			String code = oJson.getString("code");
			String message = oJson.getString("message");
			// The code is passed through AppUtils.interceptedStr before being compared with "00";
			// any other value shows the server message and leaves treelist empty.
			String co = AppUtils.interceptedStr(code);

			if ("00".equals(co)) {
				if (oJson.has("data")) {
					JSONArray moduleListJson = oJson.getJSONArray("data");
					for (int i = 0; i < moduleListJson.length(); i++) {
						JSONObject moduleObj = moduleListJson.getJSONObject(i);
						TreeEntity m01 = new TreeEntity();
						m01.setItemId(moduleObj.getString("module_id"));
						m01.setItemTitle(moduleObj.getString("module_title"));
						m01.setLevel(1);

						List<TreeEntity> tepList = new ArrayList<TreeEntity>();
						JSONArray caListArr = moduleObj.getJSONArray("cat_lists");
						for (int j = 0; j < caListArr.length(); j++) {
							JSONObject catObj = caListArr.getJSONObject(j);
							TreeEntity m02 = new TreeEntity();
							m02.setItemId(catObj.getString("cat_id"));
							m02.setItemTitle(catObj.getString("cat_title"));
							m02.setParentId(m01.getItemId());
							m02.setLast(true);
							String checked = catObj.getString("is_subscribe");
							m02.setLevel(2);
							if (checked.equals("Y")) {//圆圈是否选中
								m02.setSelected(true);
								selectedList.add(m02);//如果被选中数组存储起来
							} else {
								m02.setSelected(false);
							}
							tepList.add(m02);
						}
						m01.setChildList(tepList);
						treelist.add(m01);
					}

					// Runs only when "data" is present, so a success response without data leaves
					// the label as it was.
					if (selectedList.size() > 0) {
						onOffBtn.setText("已定制");
					} else {
						onOffBtn.setText("未定制");
					}
				}
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 定制，多选
	 * 设置
	 */
	private void setChecked(TreeEntity node, final int position) {
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			toast("网络不好");
		} else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
			// The parent id of a leaf is its module id, set in pullTreeJSON, so a leaf node must
			// be passed here.
			params.addBodyParameter("module_id", node.getParentId());
			params.addBodyParameter("cat_id", node.getItemId());

			final TreeEntity ent = node;
			showLoading("正在关注...");
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.appsite.example/api/company/my_attention", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					try {
						JSONObject oJson = new JSONObject(response.result);
						String state = oJson.getString("code");
						String message = oJson.getString("message");
						String co = AppUtils.interceptedStr(state);

						// Local state changes only when the server answers "00": the node's
						// selected flag is flipped and selectedList is updated to match. The
						// 12-category limit message is shown on success when more than 12 were
						// already selected before the flip, and on any other code when 12 or more
						// are.
						if ("00".equals(co)) {
							toast(message);
							if (selectedList.size() > 12) {
								toast("最多只能关注12个分类");
							}
							if (ent.isSelected()) {
								ent.setSelected(false);
								selectedList.remove(ent);
							} else {
								ent.setSelected(true);
								selectedList.add(ent);
							}
							// position is the list row that was tapped, as passed in by the item
							// listener.
							treelist.set(position, ent);
							//更新列表视图
							cateAdapter.notifyDataSetChanged();
						} else {
							toast(message);
							if (selectedList.size() >= 12) {
								toast("最多只能关注12个分类");
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException exception, String message) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					toast("网络不好");
				}
			});
			// Runs right after the request is queued, before any response, so the list redraws
			// with the state it had before the toggle.
			cateAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 取消指定类型分类的选中状态
	 */
	private void clear(String type) {
		for (int i = 0; i < treelist.size(); i++) {
			TreeEntity bean = treelist.get(i);
			// Matches on getType(), which pullTreeJSON never sets on the nodes it builds.
			if (bean.getType().equals(type)) {
				bean.setSelected(false);
			}
		}
	}

	//分类树的点击：展开、收起或关注
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Looks the row up in treelist by its list position, so treelist and the adapter's
			// rows must stay in the same order.
			TreeEntity node = treelist.get(position);
			boolean expanded = node.isExpanded();
			// A collapsed module is expanded, a collapsed leaf sends a subscription toggle, and
			// any expanded row is collapsed.
			if (!expanded) {
				if (!node.isLast()) {
					//加载新数据
					cateAdapter.addChildListData(node.getChildList(), position);
				} else {
					setChecked(node, position);
				}
			} else {
				cateAdapter.removeChildListData(position);
			}
		}
	}

	private void removeTag(UserInfoView userInfo) {
		// Nothing is sent when the push agent is not registered. Both calls to showLoading show
		// the same shared dialog, so whichever task finishes first dismisses it.
		if (mPushAgent.isRegistered()) {
			showLoading();
			new RemoveTagTask().execute();
			showLoading();
			new RemoveAliasTask(userInfo.getUser_id()).execute();
		}
    }

	class RemoveTagTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Resets the tags on this device through the push agent. The network call runs in
				// doInBackground, off the main thread, and any exception returns "Fail", which
				// onPostExecute ignores.
				TagManager.Result result = mPushAgent.getTagManager().reset();
				return result.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "Fail";
		}

		@Override
		protected void onPostExecute(String s) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	class RemoveAliasTask extends AsyncTask<Void, Void, String> {

        private String userId;

        public RemoveAliasTask(String userId) {
            this.userId = userId;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The alias is built as "userid-" plus the user id, with a fixed alias type. A
                // null user id gives "userid-null".
                boolean result = mPushAgent.removeAlias("userid-" + userId, "dranoria_android");
                return String.valueOf(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "Fail";
        }

        @Override
        protected void onPostExecute(String s) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	// Both overloads reuse one ProgressDialog, and its message is set only when it is first
	// created, so later calls show the first message again. For example, showLoading("正在清理...")
	// followed by showLoading() still shows "正在清理...".
	public void showLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("Loading");
		}
		dialog.show();
	}

	/**
	 * 隐藏手机系统键盘
	 */
	public void hideInputKeyboard() {
		// peekDecorView returns null if the window has no decor view yet, and then nothing is
		// hidden.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void showLoading(String message) {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(message);
		}
		dialog.show();
	}

	/**
	 * 返回个人中心
	 *
	 * @return
	 */
	@Override
	public boolean onBackPressed() {
		PersonalCenterFragment personalFragment = new PersonalCenterFragment();
		fmgr.beginTransaction().replace(R.id.usercontent, personalFragment).commit();
		// Returns true after replacing the screen with the personal center, the same step the back
		// row performs.
		return true;
	}

	// Reuses one Toast so a new message replaces the one showing instead of queuing behind it.
	public void toast(final String message) {
		if (mContext != null) {
			if (mToast == null) {
				mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(message);
			mToast.show();
		} else {
			mPendingToastText = message;
		}
	}
	@Override
	public void onAttach(Activity activity) {
		// Uses the activity passed in because mContext is only set later in onCreateView. The
		// pending text is reset so it is shown once.
		if (!TextUtils.isEmpty(mPendingToastText))
		{
			Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG).show();
			mPendingToastText = "";
		}
		super.onAttach(activity);
	}

}
