/*
 * Builds a publish form from its arguments: it either fetches the module's categories and picks
 * one, or uses the given catname and catid, and then loadProperty decides which of four property
 * rows appear. The four rows use parallel arrays indexed 0 to 3 in TYPES order. Each dialog choice
 * writes into propIds, and publish sends all four values. Choosing a category calls loadProperty
 * again, which can reset the property choices. A successful publish leaves the form through
 * published(), and back leaves through onBackPressed; both route by the "from" and "tag"
 * arguments.
 */
package com.dranoria.app.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.commons.NEWURLs;
import com.dranoria.app.entity.Category;
import com.dranoria.app.entity.PropertyInfo;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：UpdateMyPublishFragment
 * 功能：发布信息表单。参数 moduleid、modulename、catid、catname 由 PublishKindFragment(from=publish)、
 * MyInfoModuleListFragment(tag=myinfo) 传入；分类带车型/配件/用品/设备属性时(mod/category_property)显示对应的选择行，
 * 提交到 mod/publish。UpdatePublishFragment、HomePublishFragment 沿用同一表单。
 */
public class UpdateMyPublishFragment extends BackHandledFragment implements View.OnClickListener {
	// 属性类型：与 category_property 的 auto/accessory/thing/equipment 标志、*_cp 列表和发布参数 *_id 一一对应
	private static final String[] TYPES = {"auto", "accessory", "thing", "equipment"};
	/**
	 * LAYOUT_IDS, TEXT_IDS, propLayouts, propTexts, props and propIds all follow TYPES order, and
	 * onClick hard-codes indexes 0 to 3 in that same order, so reordering one array means
	 * reordering all of them.
	 */
	private static final int[] LAYOUT_IDS = {R.id.p_layout_auto_property, R.id.p_layout_accessory_property,
			R.id.p_layout_thing_property, R.id.p_layout_equipment_property};
	private static final int[] TEXT_IDS = {R.id.autoText, R.id.accessoryText, R.id.thingText, R.id.equipmentText};

	protected TextView title, see;
	/**
	 * catid starts from the arguments and is replaced by selectCategory; it stays null when none
	 * was passed and no category list arrives, which makes publish stop at its first check.
	 */
	protected String moduleid, catid;
	private TextView kindText;
	private EditText titleET, priceET, contentET, nameET, mobileET, addressET;
	private View[] propLayouts = new View[4];
	private TextView[] propTexts = new TextView[4];
	/**
	 * initView fills this with four empty lists; pullPropertyJSON and showPropertyDialog index it
	 * directly, so they depend on initView having run first.
	 */
	private List<List<PropertyInfo>> props = new ArrayList<List<PropertyInfo>>();
	/**
	 * "0" marks a slot with no selection and is sent to the server as is.
	 */
	private String[] propIds = {"0", "0", "0", "0"};
	/**
	 * Filled by pullCategoryJSON; while it is empty, the category dialog does not open.
	 */
	private List<Category> catList = new ArrayList<Category>();
	private ProgressDialog dialog;
	private Toast mToast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_update_publish, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// The host Activity's layout must contain R.id.bottom; that view is hidden while this form
		// is shown.
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		view.findViewById(R.id.backlayout).setOnClickListener(this);
		view.findViewById(R.id.p_layout_kind).setOnClickListener(this);
		view.findViewById(R.id.publish).setOnClickListener(this);
		title = (TextView) view.findViewById(R.id.title);
		see = (TextView) view.findViewById(R.id.see);
		kindText = (TextView) view.findViewById(R.id.kindText);
		titleET = (EditText) view.findViewById(R.id.titleET);
		priceET = (EditText) view.findViewById(R.id.priceET);
		contentET = (EditText) view.findViewById(R.id.contentET);
		nameET = (EditText) view.findViewById(R.id.nameET);
		mobileET = (EditText) view.findViewById(R.id.mobileET);
		addressET = (EditText) view.findViewById(R.id.addressET);
		for (int i = 0; i < TYPES.length; i++) {
			propLayouts[i] = view.findViewById(LAYOUT_IDS[i]);
			propLayouts[i].setOnClickListener(this);
			propTexts[i] = (TextView) view.findViewById(TEXT_IDS[i]);
			props.add(new ArrayList<PropertyInfo>());
		}

		// getArguments() must be non-null here and in published() and onBackPressed.
		moduleid = getArguments().getString("moduleid");
		catid = getArguments().getString("catid");
		if (getArguments().getString("modulename") != null) {
			title.setText(getArguments().getString("modulename"));
		}
		// 优惠促销(113)的信息详情显示价格
		if ("113".equals(moduleid)) {
			priceET.setVisibility(View.VISIBLE);
		}
		// 首页进入时只有模块(和年检代办的catid)，分类由 mod/category 取得
		if (getArguments().getString("catname") == null) {
			requestCategory();
		} else {
			kindText.setText(getArguments().getString("catname"));
			loadProperty();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backlayout:
				onBackPressed();
				break;
			case R.id.p_layout_kind:
				showCategoryDialog();
				break;
			// Each property row passes its own index into the parallel arrays: auto 0, accessory
			// 1, thing 2, equipment 3.
			case R.id.p_layout_auto_property:
				showPropertyDialog(0);
				break;
			case R.id.p_layout_accessory_property:
				showPropertyDialog(1);
				break;
			case R.id.p_layout_thing_property:
				showPropertyDialog(2);
				break;
			case R.id.p_layout_equipment_property:
				showPropertyDialog(3);
				break;
			case R.id.publish:
				publish();
				break;
			default:
				break;
		}
	}

	/**
	 * 156/157/158 的分类本身就是车型/配件/用品属性(PublishKindFragment 取自 mod/property)，其余模块按分类取属性
	 */
	private void loadProperty() {
		// No request is made for these modules, and row visibility is left untouched; only the
		// matching slot of propIds receives the category id.
		if ("156".equals(moduleid)) {
			propIds[0] = catid;
		} else if ("157".equals(moduleid)) {
			propIds[1] = catid;
		} else if ("158".equals(moduleid)) {
			propIds[2] = catid;
		} else {
			requestProperty();
		}
	}

	/**
	 * 模块的分类列表：catid 已给出时选中它，否则选第一个
	 */
	private void requestCategory() {
		// Without a network the form stays without a category and no retry is scheduled.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("没有网络连接");
		} else {
			showHttpLoading();
			RequestParams params = new RequestParams();
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id", moduleid);
			httpUtils.send(HttpRequest.HttpMethod.GET, NEWURLs.CATEGORY, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String error) {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					toast("您的网络可能有问题， 无法连接网络！");
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					pullCategoryJSON(response.result);
				}
			});
		}
	}

	private void pullCategoryJSON(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			String message = object.optString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONArray data = object.getJSONArray("data");
				// Example: with catid "12" and "12" at index 3 of data, item 3 is selected. With
				// no match, or with a null catid, index 0 is selected. If the id occurs twice, the
				// last match wins.
				int selected = 0;
				for (int i = 0; i < data.length(); i++) {
					JSONObject json = data.getJSONObject(i);
					Category info = new Category();
					info.setCat_id(json.optString("cat_id"));
					info.setCat_title(json.optString("cat_title"));
					info.setParent_id(json.optString("parent_id"));
					if (info.getCat_id().equals(catid)) {
						selected = i;
					}
					catList.add(info);
				}
				// An empty data array selects nothing, so catid keeps its argument value.
				if (!catList.isEmpty()) {
					selectCategory(catList.get(selected));
				}
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns silently while categories are missing, so tapping the row before the list arrives
	 * does nothing.
	 */
	private void showCategoryDialog() {
		if (catList.isEmpty()) {
			return;
		}
		String[] items = new String[catList.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = catList.get(i).getCat_title();
		}
		new AlertDialog.Builder(mContext).setTitle("选择分类").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectCategory(catList.get(which));
			}
		}).show();
	}

	/**
	 * Each selection calls loadProperty again; for other modules this triggers a new property
	 * request that clears the earlier property choices.
	 */
	private void selectCategory(Category category) {
		catid = category.getCat_id();
		kindText.setText(category.getCat_title());
		loadProperty();
	}

	/**
	 * 分类属性：data{auto,accessory,thing,equipment:"Y"/"N", auto_cp[],accessory_cp[],thing_cp[],equipment_cp[]{prop_id,prop_title}}
	 */
	private void requestProperty() {
		// Shows no loading dialog, and a failed request changes nothing and shows no message, so
		// the rows keep their previous state.
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("没有网络连接");
		} else {
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			params.addQueryStringParameter("module_id", moduleid);
			params.addQueryStringParameter("cat_id", catid);
			httpUtils.send(HttpRequest.HttpMethod.GET, NEWURLs.CATEGORY_PROPERTY, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String error) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					pullPropertyJSON(response.result);
				}
			});
		}
	}

	private void pullPropertyJSON(String result) {
		try {
			JSONObject oJson = new JSONObject(result);
			String code = oJson.getString("code");
			String message = oJson.getString("message");
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONObject obj = oJson.getJSONObject("data");
				// Every slot is cleared and reset to "0" / "请选择" before it is refilled, so choices
				// from the previous category never carry over. Example: auto "Y" with the others
				// "N" shows only the auto row, filled from auto_cp. A "Y" flag without its *_cp
				// array throws and leaves the later slots unprocessed.
				for (int i = 0; i < TYPES.length; i++) {
					List<PropertyInfo> list = props.get(i);
					list.clear();
					propIds[i] = "0";
					propTexts[i].setText("请选择");
					if ("Y".equals(obj.optString(TYPES[i]))) {
						JSONArray arrs = obj.getJSONArray(TYPES[i] + "_cp");
						for (int j = 0; j < arrs.length(); j++) {
							JSONObject json = arrs.getJSONObject(j);
							PropertyInfo pInfo = new PropertyInfo();
							pInfo.setProp_id(json.getString("prop_id"));
							pInfo.setProp_name(json.getString("prop_title"));
							list.add(pInfo);
						}
						propLayouts[i].setVisibility(View.VISIBLE);
					} else {
						propLayouts[i].setVisibility(View.GONE);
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
	 * With an empty list the dialog opens with no items; a tap stores both the id that will be
	 * sent and the name that is displayed.
	 */
	private void showPropertyDialog(final int index) {
		final List<PropertyInfo> list = props.get(index);
		String[] items = new String[list.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = list.get(i).getProp_name();
		}
		new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				propIds[index] = list.get(which).getProp_id();
				propTexts[index].setText(list.get(which).getProp_name());
			}
		}).show();
	}

	/**
	 * 提交发布：POST mod/publish，成功(code 后两位 00)后转到 published()
	 */
	private void publish() {
		// Checks run in this order: category, title, contact name and mobile, then network; the
		// first one that fails stops publishing with a toast.
		String titleStr = titleET.getText().toString().trim();
		String name = nameET.getText().toString().trim();
		String mobile = mobileET.getText().toString().trim();
		if (TextUtils.isEmpty(catid)) {
			toast("请选择分类");
			return;
		}
		if (TextUtils.isEmpty(titleStr)) {
			toast("标题不能为空");
			return;
		}
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(mobile)) {
			toast("联系人/手机号不能为空");
			return;
		}
		if (Utils.getNetState(mContext) == Constants.NO_NETWORK) {
			toast("没有网络连接");
		} else {
			showHttpLoading();
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
			params.addBodyParameter("module_id", moduleid);
			params.addBodyParameter("cat_id", catid);
			params.addBodyParameter("title", titleStr);
			// Content is sent untrimmed and may be empty, while the other text fields are trimmed.
			params.addBodyParameter("content", contentET.getText().toString());
			if ("113".equals(moduleid)) {
				params.addBodyParameter("price", priceET.getText().toString().trim());
			}
			// All four *_id fields are always sent, with "0" for any slot that has no selection.
			for (int i = 0; i < TYPES.length; i++) {
				params.addBodyParameter(TYPES[i] + "_id", propIds[i]);
			}
			// The area comes from the "city_id" value saved under the "sp_city" preferences, not
			// from the form.
			params.addBodyParameter("area_id", AppUtils.getSharedPreferences(mContext, "sp_city", "city_id"));
			params.addBodyParameter("address", addressET.getText().toString().trim());
			params.addBodyParameter("truename", name);
			params.addBodyParameter("mobile", mobile);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.POST, NEWURLs.MOD_PUBLISH, params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String error) {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					toast("您的网络可能有问题， 无法连接网络！");
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					try {
						JSONObject oJson = new JSONObject(response.result);
						String code = oJson.getString("code");
						String message = oJson.optString("message");
						// The server message is toasted on every parsed reply, but only a "00"
						// code leaves the form.
						toast(message);
						if ("00".equals(AppUtils.interceptedStr(code))) {
							published();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 发布成功后：从"我的信息"来的回到 MyInfoListPagerFragment；老首页模块列表来的回到 PersonInfoModuleListFragment；
	 * 其余打开该模块的信息列表，列表的返回按 tag 回到进入发布前的页面(my → MyOnlyModuleListFragment，myinfo → MyInfoModuleListFragment)
	 */
	protected void published() {
		// Example: from=home with no matching tag opens the list with tag "my". No "from" and
		// tag=myinfo opens it with tag "myinfo". from=publish is checked first, so it wins even
		// when tag=module.
		Bundle data = getArguments();
		if ("publish".equals(data.getString("from"))) {
			MyInfoListPagerFragment fragment = new MyInfoListPagerFragment();
			fragment.setArguments(data);
			getFragmentManager().beginTransaction().replace(R.id.usercontent, fragment).commit();
		} else if ("module".equals(data.getString("tag"))) {
			getFragmentManager().beginTransaction().replace(R.id.usercontent, new PersonInfoModuleListFragment()).commit();
		} else {
			HomeIndexInfoListFragment fragment = new HomeIndexInfoListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("moduleid", moduleid);
			bundle.putString("catid", catid);
			bundle.putString("tag", "home".equals(data.getString("from")) ? "my" : "myinfo");
			fragment.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.usercontent, fragment).commit();
		}
	}

	/**
	 * 返回打开本页的页面：分类选择(from=home/publish)、MyInfoModuleListFragment(tag=myinfo)、PersonInfoModuleListFragment(tag=module)
	 */
	@Override
	public boolean onBackPressed() {
		// "from" is checked before "tag", so from=home or from=publish returns to
		// PublishKindFragment with the same arguments whatever the tag is; false is returned on
		// every path.
		Bundle data = getArguments();
		if ("home".equals(data.getString("from")) || "publish".equals(data.getString("from"))) {
			PublishKindFragment fragment = new PublishKindFragment();
			fragment.setArguments(data);
			getFragmentManager().beginTransaction().replace(R.id.usercontent, fragment).commit();
		} else if ("myinfo".equals(data.getString("tag"))) {
			MyInfoModuleListFragment fragment = new MyInfoModuleListFragment();
			fragment.setArguments(data);
			getFragmentManager().beginTransaction().replace(R.id.usercontent, fragment).commit();
		} else {
			getFragmentManager().beginTransaction().replace(R.id.usercontent, new PersonInfoModuleListFragment()).commit();
		}
		return false;
	}

	/**
	 * One ProgressDialog is created lazily and reused by the category and publish requests.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求...");
		}
		dialog.show();
	}

	/**
	 * One Toast is reused, so each new message replaces the current text instead of queuing
	 * another toast.
	 */
	public void toast(String message) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		}
		mToast.setText(message);
		mToast.show();
	}
}
