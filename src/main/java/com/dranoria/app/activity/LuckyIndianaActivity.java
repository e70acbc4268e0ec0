/*
 * Hosts a three-tab screen (home, cart list, personal center) whose content area is a single
 * fragment container, and tab clicks swap the fragment and recolor the tab icons and labels. On
 * creation it fetches the cart item count over HTTP with the stored access token and shows it as a
 * badge. Back presses go first to whichever fragment registered itself through
 * setSelectedFragment; otherwise the default back behavior runs and the main home screen is
 * opened. The cart and center tabs open only when the cached user info shows the user as logged
 * in; otherwise they open the login screen.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.UserInfoView;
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
 * 夺宝主界面
 * The type Lucky indiana activity.
 */
public class LuckyIndianaActivity extends FragmentActivity implements View.OnClickListener, BackHandledInterface {
	/**
	 * Set by fragments through setSelectedFragment; while non-null it takes every back press in
	 * place of the activity's own handling.
	 */
	private BackHandledFragment mBackHandledFragment;
	private LinearLayout			duobao_home,duobao_list,duobao_center;
	private ImageView				iv_duobao_home,iv_duobao_list,iv_duobao_center;
	private TextView				tv_home,tv_list,tv_center,tv_num;
	private UserInfoView			userInfo;
	private Toast					mToast;
	private String					mPendingToastText;
	private ProgressDialog dialog;
	/**
	 * Last cart total_num parsed from the server response; it drives the badge in tv_num.
	 */
	private int		num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(LuckyIndianaActivity.this);
		setContentView(R.layout.activity_lucky_indiana);
		initView();
	}

	private void initView() {
		View view= findViewById(R.id.bottom);
		// An alpha of 220 out of 255 leaves the bottom bar background slightly translucent.
		view.getBackground().setAlpha(220);
		// User info is read once here and not reread in this class, so the login checks in onClick
		// use this snapshot.
		userInfo= AppUtils.getUserInfo(LuckyIndianaActivity.this);
		duobao_home= (LinearLayout) findViewById(R.id.linear_duobao_home);
		duobao_list= (LinearLayout) findViewById(R.id.linear_duobao_list);
		duobao_center= (LinearLayout) findViewById(R.id.linear_duobao_center);
		iv_duobao_home= (ImageView) findViewById(R.id.iv_duobao_home);
		iv_duobao_list= (ImageView) findViewById(R.id.iv_duobao_list);
		iv_duobao_center= (ImageView) findViewById(R.id.iv_duobao_center);
		tv_num= (TextView) findViewById(R.id.tv_list_num);
		duobao_home.setOnClickListener(this);
		duobao_center.setOnClickListener(this);
		duobao_list.setOnClickListener(this);
		tv_home= (TextView) findViewById(R.id.tv_home);
		tv_list= (TextView) findViewById(R.id.tv_list);
		tv_center= (TextView) findViewById(R.id.tv_center);
		// The request runs asynchronously, so the badge updates only when the response arrives,
		// after the first fragment is already shown.
		requestData();

		LuckNewHomeFragment fragment=new LuckNewHomeFragment();
		// Intent extras reach only this first home fragment; fragments created later by tab clicks
		// get no arguments.
		Bundle bundle=getIntent().getExtras();
		fragment.setArguments(bundle);
		// Uses add rather than replace because the container is still empty here; the transaction
		// still goes on the back stack.
		setContentLayout(fragment);
	}

	@Override
	public void onClick(View v) {
		// Each case selects one tab: its icon switches to the pressed drawable and its label to
		// #cc0000, while the other two get the unselected look and #333333.
		switch (v.getId()){
			case R.id.linear_duobao_home://首页
				iv_duobao_home.setImageResource(R.drawable.duobao_home);
				iv_duobao_center.setImageResource(R.drawable.duobao_center);
				iv_duobao_list.setImageResource(R.drawable.duobao_list);
				tv_home.setTextColor(Color.parseColor("#cc0000"));
				tv_list.setTextColor(Color.parseColor("#333333"));
				tv_center.setTextColor(Color.parseColor("#333333"));
				replaceContentLayout(new LuckNewHomeFragment());
				break;
			case R.id.linear_duobao_list://购物车
				iv_duobao_home.setImageResource(R.drawable.lucky_home_noselect);
				iv_duobao_center.setImageResource(R.drawable.duobao_center);
				iv_duobao_list.setImageResource(R.drawable.lucky_list_pressed);
				tv_home.setTextColor(Color.parseColor("#333333"));
				tv_list.setTextColor(Color.parseColor("#cc0000"));
				tv_center.setTextColor(Color.parseColor("#333333"));
				// The tab highlight is applied before this check, so a logged-out user sees the
				// cart tab selected while LoginActivity opens.
				if (userInfo!=null&&"Y".equals(userInfo.getIs_Login())) {
					replaceContentLayout(new LuckyListFragment());
				}else {
					Intent i= new Intent(LuckyIndianaActivity.this,LoginActivity.class);
					startActivity(i);
				}
				break;
			case R.id.linear_duobao_center://个人中心
				iv_duobao_home.setImageResource(R.drawable.lucky_home_noselect);
				iv_duobao_list.setImageResource(R.drawable.duobao_list);
				iv_duobao_center.setImageResource(R.drawable.lucky_center_pressed);
				tv_home.setTextColor(Color.parseColor("#333333"));
				tv_list.setTextColor(Color.parseColor("#333333"));
				tv_center.setTextColor(Color.parseColor("#cc0000"));
				if (userInfo!=null&&"Y".equals(userInfo.getIs_Login())) {
					replaceContentLayout(new LuckyCenterFragment());
				}else {
					Intent i= new Intent(LuckyIndianaActivity.this,LoginActivity.class);
					startActivity(i);
				}
				break;
		}
	}
	private void requestData() {

		// Without a network only a toast is shown, and the badge keeps its layout state.
		if (Utils.getNetState(LuckyIndianaActivity.this) == Constants.NO_NETWORK) {//判断网络是否连接
			Toast.makeText(LuckyIndianaActivity.this, "没有网络连接",Toast.LENGTH_SHORT).show();
		}else {
			RequestParams params = new RequestParams();
			// The token header identifies the user to the cart endpoint.
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(LuckyIndianaActivity.this));
			HttpUtils http = new HttpUtils();
			// Timeout of 50000 ms, i.e. 50 seconds.
			http.configTimeout(50000);
			// GET请求到服务器
			http.send(HttpRequest.HttpMethod.GET,
					"https://api.store.example/api/duobao_order/cart",
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String info){
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response){
							Log.d("test",response.result);
							pullJSON(response.result);
						}
					});

		}
	}

	private void pullJSON(String result) {
		try {
			JSONObject jsonObject1 = new JSONObject(result);
			String code = jsonObject1.optString("code");
			jsonObject1.optString("message");
			// The code is passed through AppUtils.interceptedStr before being compared with "00";
			// any other code leaves the badge untouched. For example, total_num 3 shows "3", and 0
			// or a missing field (optInt gives 0) hides the badge. A missing "data" object throws
			// a JSONException, which is caught below.
			if ("00".equals(AppUtils.interceptedStr(code))) {
				num=jsonObject1.getJSONObject("data").optInt("total_num");
				if (num>0) {
					tv_num.setVisibility(View.VISIBLE);
					tv_num.setText(num+"");
				}else {
					tv_num.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 进度条显示
	 */
	public void showHttpLoading(){
		//声明一个ProgressDialog对象
		if (dialog == null)
		{
			//实例化
			dialog = new ProgressDialog(LuckyIndianaActivity.this);
			//设置进度条风格，风格为圆形，旋转的
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			//设置ProgressDialog 提示信息
			dialog.setMessage("");
		}
		//显示
		dialog.show();
	}
	/**
	 * Reuses one Toast so that a new message replaces the text of the current one rather than
	 * queuing behind it.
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
	public void onBackPressed() {
		// The registered fragment handles the back press entirely, and nothing else runs.
		if (mBackHandledFragment != null) {
			mBackHandledFragment.onBackPressed();
		} else {
			// Because every fragment transaction is added to the back stack, super may pop a
			// fragment rather than finish; HomeMainActivity is started in either case.
			super.onBackPressed();
			Intent i= new Intent(LuckyIndianaActivity.this,HomeMainActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Adds on top of whatever is in the container; it is called only for the first fragment.
	 */
	public void setContentLayout(BackHandledFragment fragment) {
		getSupportFragmentManager().beginTransaction()
			.add(R.id.fragmelayout, fragment)
			.addToBackStack(null).commit();
	}

	/**
	 * Replace removes the current fragment from the container, and the back stack entry lets a
	 * back press restore it.
	 */
	public void replaceContentLayout(BackHandledFragment fragment) {
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmelayout, fragment)
				.addToBackStack(null).commit();
	}
	@Override
	public void setSelectedFragment(BackHandledFragment backHandledFragment) {
		// Called by fragments through BackHandledInterface to claim back-press handling.
		this.mBackHandledFragment = backHandledFragment;
	}
}
