/*
 * Host activity for the bottom menu pages. The arrays are parallel, with one column per tab:
 * TAB_INDEX holds the number that menuView matches, the id arrays find each tab's views, and
 * TAB_HOST names the activity that a tap opens. Content goes into usercontent either as a fragment
 * or as an inflated layout. The activity also offers a shared toast, a loading dialog and app
 * exit.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.MyApp;

/**
 * 底部菜单的宿主：内容放在usercontent，底部菜单bottom
 * 菜单序号：1首页 6订单 7消息 8(View.GONE)我的
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	private static final int[] TAB_INDEX = { 1, 6, 7, View.GONE };
	private static final int[] TAB_LAYOUT = { R.id.homeLayout, R.id.new_orderLayout, R.id.messageLayout, R.id.new_personCenterLayout };
	private static final int[] TAB_ICON = { R.id.homeIcon, R.id.new_orderIcon, R.id.messageIcon, R.id.new_personCenterIcon };
	private static final int[] TAB_TEXT = { R.id.homeText, R.id.new_orderText, R.id.messageText, R.id.new_personCenterText };
	private static final int[] ICON = { R.drawable.xundouicon, R.drawable.dingdanicon, R.drawable.xiaoxiicon, R.drawable.wodeicon };
	private static final int[] ICON_PRESSED = { R.drawable.xunduhover, R.drawable.dingdanhover, R.drawable.xiaoxihover, R.drawable.wodehover };
	/**
	 * Position i in every array describes the same tab, so adding a tab means extending all seven
	 * arrays together.
	 */
	private static final Class<?>[] TAB_HOST = { HomeMainActivity.class, NewOrderActivity.class, MessageCenterActivity.class, PersonalCenterMainActivity.class };

	private Toast mToast;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		for (int id : TAB_LAYOUT) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_LAYOUT.length; i++) {
			// Tapping the tab whose host class this activity already is does nothing. Tapping any
			// other tab starts that activity with no transition animation and finishes this one.
			if (v.getId() == TAB_LAYOUT[i] && !TAB_HOST[i].isInstance(this)) {
				startActivity(new Intent(this, TAB_HOST[i]));
				overridePendingTransition(0, 0);
				finish();
			}
		}
	}

	public void setContentLayout(Fragment fragment) {
		// commitAllowingStateLoss lets this run even after the activity state has been saved,
		// where a plain commit would throw.
		getSupportFragmentManager().beginTransaction().replace(R.id.usercontent, fragment).commitAllowingStateLoss();
	}

	public void setContentLayout(int layoutResID) {
		ViewGroup content = (ViewGroup) findViewById(R.id.usercontent);
		// The old views are cleared first, so the new layout replaces the previous content instead
		// of stacking on top of it.
		content.removeAllViews();
		LayoutInflater.from(this).inflate(layoutResID, content);
	}

	/**
	 * 选中底部菜单的第index项，不认识的序号只清除选中
	 */
	public void menuView(int index) {
		for (int i = 0; i < TAB_INDEX.length; i++) {
			ImageView icon = (ImageView) findViewById(TAB_ICON[i]);
			TextView text = (TextView) findViewById(TAB_TEXT[i]);
			// A layout that lacks a given tab's views is skipped for that tab instead of failing
			// on a null view.
			if (icon == null || text == null) {
				continue;
			}
			// Example: menuView(6) marks only the order tab as pressed, while menuView(3) matches
			// no entry and resets all four tabs.
			boolean selected = TAB_INDEX[i] == index;
			icon.setImageResource(selected ? ICON_PRESSED[i] : ICON[i]);
			text.setTextColor(getResources().getColor(selected ? R.color.menu_tab_text_pressed : R.color.menu_tab_text));
		}
	}

	public void toast(String str) {
		if (mToast == null) {
			mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(str);
		mToast.show();
	}

	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	/**
	 * 从菜单的根页面退出程序
	 */
	public void exit() {
		MyApp.appExit(this);
	}
}
