/*
 * A publish form for one service module that reuses the form from UpdateMyPublishFragment and
 * changes only the title, the list button and where navigation leads. onViewCreated runs the
 * parent setup first, so title, see and moduleid are ready before it uses them. It then names the
 * page after the module id and shows the list button. The list button and published() both replace
 * the usercontent container with that module's HomeIndexInfoListFragment, and back replaces it
 * with NewHomeFragment.
 */
package com.dranoria.app.activity;

import android.os.Bundle;
import android.view.View;

import com.dranoria.app.R;

/**
 * 类名：HomePublishFragment
 * 功能：NewHomeFragment 服务栏目(救援、保养、洗车…)的发布页，参数 tag=home、index、moduleid(、catid)；
 * 表单同 UpdateMyPublishFragment(分类由 mod/category 取得)，"查看列表"与发布成功都打开该模块的 HomeIndexInfoListFragment(tag=home)
 */
public class HomePublishFragment extends UpdateMyPublishFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		title.setText(moduleName(moduleid) + "信息发布");
		see.setVisibility(View.VISIBLE);
		see.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				published();
			}
		});
	}

	/**
	 * Looks up a display name by module id. An id that is not listed returns an empty name, so the
	 * title reads just "信息发布". A null id throws NullPointerException, because Java switches on a
	 * String by calling hashCode.
	 */
	private String moduleName(String id) {
		switch (id) {
			case "8":
				return "采购";
			case "11":
				return "合作";
			case "16":
				return "招商";
			case "17":
				return "二手车";
			case "18":
				return "二手";
			case "112":
				return "服务";
			case "113":
				return "优惠促销";
			case "115":
				return "展会";
			case "116":
				return "车企动态";
			case "139":
				return "救援";
			case "140":
				return "保养";
			case "141":
				return "洗车";
			case "142":
				return "年检代办";
			case "143":
				return "违章代办";
			case "144":
				return "车险";
			case "145":
				return "拼车";
			case "146":
				return "学车";
			case "148":
				return "车贷";
			case "149":
				return "代驾";
			default:
				return "";
		}
	}

	/**
	 * Only tag=home and moduleid go to the list fragment. Any catid this page received is not
	 * passed on.
	 */
	@Override
	protected void published() {
		HomeIndexInfoListFragment fragment = new HomeIndexInfoListFragment();
		Bundle data = new Bundle();
		data.putString("tag", "home");
		data.putString("moduleid", moduleid);
		fragment.setArguments(data);
		getFragmentManager().beginTransaction().replace(R.id.usercontent, fragment).commit();
	}

	/**
	 * This replaces the container instead of popping the back stack, so back always shows a new
	 * NewHomeFragment, however this page was reached.
	 */
	@Override
	public boolean onBackPressed() {
		getFragmentManager().beginTransaction().replace(R.id.usercontent, new NewHomeFragment()).commit();
		return false;
	}
}
