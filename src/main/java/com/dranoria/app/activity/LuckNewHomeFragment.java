/*
 * Shows a paged grid of season items under a header of shortcut and filter buttons, and keeps a
 * cart-count badge in the hosting activity up to date. Each list request sends cat_id, order, a
 * fixed status and pagesize 10 with the page number, and pullJSON appends the parsed SeaSonInfo
 * entries to the list that LuckyHomeAdapter draws. Choosing a category in the popup, or the
 * progress or price sort, clears the list and resets page to 1. When scrolling stops with the
 * loaded count matching the adapter count, the next page is requested. Adding an item through the
 * adapter posts it to the cart and, on the success code, re-reads the cart count; every request is
 * an asynchronous xUtils call carrying the access-token header and is skipped with a toast when
 * Utils reports no network.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.DuoBaoKindPupupAdapter;
import com.dranoria.app.adapter.LuckyHomeAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.DuoBaoKind;
import com.dranoria.app.entity.SeaSonInfo;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.GridViewWithHeaderAndFooter;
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
 * Must be hosted by an activity whose layout holds the bottom bar views and tv_list_num, because
 * initViews and menuView look them up through getActivity().
 */
public class LuckNewHomeFragment extends BackHandledFragment implements View.OnClickListener,
		AbsListView.OnScrollListener {
	private RelativeLayout back;

	private GridViewWithHeaderAndFooter gridView;
	private LuckyHomeAdapter adapter;
	// gridview中item的总数量
	private int total;
	private int current;
	// 清单中的商品数量
	private int num;
	// 查询条件
	int cat_id = 0;
	/**
	 * Sort key sent as the order query parameter: empty until the progress or price header button
	 * sets progress_desc, price_asc or price_desc, and kept when the category changes.
	 */
	String order = "";
	/**
	 * Last requested page, starting at 1; it is incremented before a scroll-triggered request and
	 * decremented again, never below 1, when that request fails or there is no network, so the
	 * next attempt asks for the same page.
	 */
	int page = 1;
	private int lastVisibleItemIdx;// 滑到最后时最后一个可看见item的索引
	/**
	 * Passed to LuckyHomeAdapter at construction; pullJSON appends to it and filter changes clear
	 * it, each followed by adapter.notifyDataSetChanged().
	 */
	private List<SeaSonInfo> list;
	/**
	 * Created only by showHttpLoading; every response callback checks for null before dismissing
	 * it.
	 */
	private ProgressDialog dialog;

	private UserInfoView userInfo;
	private Bundle bundle;
	/**
	 * Badge found in the activity's layout, not the fragment's; pullCartJSON shows it with the
	 * count when positive and hides it otherwise, and it is also handed to LuckyHomeAdapter.
	 */
	private TextView tv_num;

	private LinearLayout linear_charge, linear_notice, linear_learn, linear_kind, linear_process, linear_price;
	// 三个按钮的文本
	private TextView tv_kind, tv_process, tv_price;
	// 底部三个按钮的图标
	private ImageView iv_duobao_list, iv_duobao_center;
	// 底部三个按钮的文本
	private TextView tv_home, tv_list, tv_center;

	// -------------popupwindow-----------------
	private DuoBaoKindPupupAdapter popupAdapter;
	private PopupWindow popupWindow;
	/**
	 * Filled by pullJsons: first an entry with id 0 titled 全部, then the server's categories.
	 */
	private List<DuoBaoKind> duoBaoKindList = new ArrayList<DuoBaoKind>();
	// 价格的点击事件控制 true代表下次点击按升序排列
	boolean ret = true;
	// 图片的状态--1代表升序排列状态
	int rets = 1;
	private ListView listView;
	/**
	 * Sort-direction icon beside the price button; the kind and progress clicks pick it from rets,
	 * and the price click sets it directly.
	 */
	private ImageView iv_coin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_luck_new_home,
				container, false);
		initViews(view);
		// Builds the category popup, which is only shown from the kind header button through
		// showPopupWindow.
		initPopupWindow();
		return view;
	}

	// 初始化控件
	private void initViews(View view) {
		bundle = getArguments();
		list = new ArrayList<SeaSonInfo>();
		back = (RelativeLayout) view.findViewById(R.id.backlayout);
		gridView = (GridViewWithHeaderAndFooter) view
				.findViewById(R.id.gridViewWithHeaderAndFooter);
		// Makes the activity's bottom navigation bar visible while this fragment is shown.
		getActivity().findViewById(R.id.bottom).setVisibility(View.VISIBLE);
		// The header is inflated without a parent and added to the grid with addHeaderView before
		// setAdapter is called.
		LinearLayout linLay = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.duobao_newhome_head, null);
		initHeadView(linLay);
		tv_num = (TextView) getActivity().findViewById(R.id.tv_list_num);

		// Fetches the cart count for the badge, independently of the list request below.
		requestData();
		// A cat_id argument equal to the literal string "null" means no category and is stored as
		// 0; any other string is parsed as an integer, so "5" gives cat_id 5.
		if (bundle != null) {
			String catds = bundle.getString("cat_id");
			if (!"null".equals(catds)) {
				cat_id = Integer.valueOf(catds);
			} else {
				cat_id = 0;
			}
		} else {
			cat_id = 0;
		}
		Log.e("cat_id==", cat_id + "");
		// Requests page 1 before adapter is created; the response comes back through an
		// asynchronous callback, by which time adapter exists for pullJSON to notify.
		requestData(cat_id + "", order, page);
		menuView();
		back.setOnClickListener(this);

		adapter = new LuckyHomeAdapter(getActivity(), list, tv_num);
		gridView.addHeaderView(linLay);
		// The adapter reports a season id when its add control is used, and addToList posts it to
		// the cart with quantity 1.
		adapter.setListener(new LuckyHomeAdapter.onAddDuoBaoListener() {

			@Override
			public void onAddDuoBVaoChanged(String seaSonInfo) {
				Log.d("----添加清单的期号id", seaSonInfo);
				addToList(seaSonInfo);
			}
		});

		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String season_id = list.get(position).getSeason_id();
				Intent intent = new Intent(getActivity(),
						LuckyGoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("season_id", season_id);
				intent.putExtras(bundle);
				startActivity(intent);
				// When no user info is stored or is_Login is "N", the hosting activity is finished
				// right after the details screen is started.
				if (AppUtils.getUserInfo(getActivity()) == null
						|| AppUtils.getUserInfo(getActivity()).is_Login
								.equals("N")) {
					getActivity().finish();
				}

			}

		});
	}

	// 初始化listHead
	private void initHeadView(LinearLayout linLay) {
		linear_charge = (LinearLayout) linLay.findViewById(R.id.linear_charge);
		linear_notice = (LinearLayout) linLay.findViewById(R.id.linear_notice);
		linear_learn = (LinearLayout) linLay.findViewById(R.id.linear_learn);
		linear_kind = (LinearLayout) linLay.findViewById(R.id.linear_kind);
		linear_process = (LinearLayout) linLay
				.findViewById(R.id.linear_process);
		linear_price = (LinearLayout) linLay.findViewById(R.id.linear_price);

		tv_kind = (TextView) linLay.findViewById(R.id.tv_kind);
		tv_process = (TextView) linLay.findViewById(R.id.tv_process);
		tv_price = (TextView) linLay.findViewById(R.id.tv_price);
		iv_coin = (ImageView) linLay.findViewById(R.id.iv_icon);

		// All six header buttons are dispatched by onClick through their view ids.
		linear_charge.setOnClickListener(this);
		linear_notice.setOnClickListener(this);
		linear_learn.setOnClickListener(this);
		linear_kind.setOnClickListener(this);
		linear_process.setOnClickListener(this);
		linear_price.setOnClickListener(this);

	}

	// 初始化提示框
	private void initPopupWindow() {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.car_popupwindow, null);
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 获取焦点，点击屏幕时PopupWindow消失，点击PopupWindow内部的view控件，返回true消费点击事件，PopupWindow不会消失
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 加上这句点击外面空白处才会消失
		popupWindow.setOutsideTouchable(true);
		// The category request goes out before popupAdapter is created; its result arrives through
		// an asynchronous callback, after which pullJsons calls
		// popupAdapter.notifyDataSetChanged().
		getPopupList();
		listView = (ListView) v.findViewById(R.id.popupLv);
		popupAdapter = new DuoBaoKindPupupAdapter(getActivity(), duoBaoKindList);
		listView.setAdapter(popupAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the chosen row, then swaps the category and restarts from page 1 with the
				// current order; list is cleared and the grid refreshed at once, so it stays empty
				// until pullJSON appends the new page.
				popupAdapter.setSelectItemPosition(position);
				// 选取后刷新商品列表
				cat_id = duoBaoKindList.get(position).getDuobao_cat_id();
				tv_kind.setText(duoBaoKindList.get(position)
						.getDuobao_cat_title());
				popupAdapter.notifyDataSetChanged();
				list.clear();
				page = 1;
				requestData(cat_id + "", order, page);
				adapter.notifyDataSetChanged();
				popupWindow.dismiss();

			}
		});
	}

	// 请求清单数量
	private void requestData() {
		// GET to the cart endpoint: on success pullCartJSON updates num and the badge, on failure
		// only a toast is shown.
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(getActivity()));

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.app.example/api/duobao_order/cart",
					requestParams, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException e, String s) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Log.d("test", response.result);
							pullCartJSON(response.result);
						}
					});
		}

	}

	private void pullCartJSON(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			object.optString("message");
			// A success code sets num from data.total_num; any other code keeps num at its last
			// value, and both branches show the badge for num > 0, so total_num 3 shows "3" and 0
			// hides it. A missing data object throws, is caught, and leaves the badge as it was.
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONObject obj = object.getJSONObject("data");
				num = obj.optInt("total_num");
				if (num > 0) {
					tv_num.setVisibility(View.VISIBLE);
					tv_num.setText(num + "");
				} else {
					tv_num.setVisibility(View.GONE);
				}

			} else {
				if (num > 0) {
					tv_num.setVisibility(View.VISIBLE);
					tv_num.setText(num + "");
				} else {
					tv_num.setVisibility(View.GONE);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 请求数据
	private void requestData(String catid, String orders, int page) {
		// The page parameter shadows the page field, hence the qualified
		// LuckNewHomeFragment.this.page when rolling the counter back here and in onFailure.
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			if (LuckNewHomeFragment.this.page > 1) {
				LuckNewHomeFragment.this.page--;
			}
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(getActivity()));
			requestParams.addQueryStringParameter("cat_id", catid);
			Log.e("-----cat_id", catid);
			requestParams.addQueryStringParameter("order", orders);
			// Fixed filters: status 1 and ten items per page; only cat_id, order and page vary
			// between calls.
			requestParams.addQueryStringParameter("status", "1");
			requestParams.addQueryStringParameter("pagesize", "10");
			requestParams.addQueryStringParameter("page", page + "");
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"https://api.app.example/api/duobao/season_lists", requestParams,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException e, String s) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							if (LuckNewHomeFragment.this.page > 1) {
								LuckNewHomeFragment.this.page--;
							}
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Log.d("test", response.result);
							pullJSON(response.result);
						}
					});
		}

	}

	// 解析JSONObject
	private void pullJSON(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			String message = object.optString("message");
			// Only the "00" code appends items, and new entries go after the existing ones, so
			// pages accumulate in the order their responses arrive.
			if ("00".equals(AppUtils.interceptedStr(code))) {
				JSONObject obj = object.getJSONObject("data");
				JSONArray array = obj.getJSONArray("lists");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj1 = array.getJSONObject(i);
					SeaSonInfo info = new SeaSonInfo();
					info.setGoods_id(obj1.optString("goods_id"));
					info.setSeason_id(obj1.optString("season_id"));
					info.setGoods_thumb(obj1.optString("goods_thumb"));
					info.setGoods_title(obj1.optString("goods_title"));
					String total_person = obj1.optString("total_person");
					info.setTotal_person(total_person);
					String current_person = obj1.optString("current_person");
					info.setCurrent_person(current_person);
					// progress is a fraction scaled to a whole percent by truncation: "0.257"
					// becomes 25.7 and then 25, and "1" becomes 100.
					String proce = obj1.optString("progress");
					Float pro = Float.parseFloat(proce);
					Float process = (pro) * 100;
					int progress = process.intValue();
					info.setProgress(progress + "");
					// optInt yields 0 when prize is absent or not numeric.
					info.setPrize(obj1.optInt("prize"));

					list.add(info);
				}

				// Checked after appending, so the message appears only when the whole list is
				// still empty, not when a later page brings no items.
				if (list.size() == 0) {
					toast("暂无数据!");
				}
			} else {
				// On any other code the server message is shown and nothing is appended; the
				// adapter is notified in both branches.
				toast(message);
			}
			adapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 请求弹出框的列表
	private void getPopupList() {
		// Without network, or when the request fails, pullJsons never runs and duoBaoKindList
		// stays empty, so the popup has no rows, not even 全部.
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(getActivity()));
			// 创建httpUtils对象
			HttpUtils http = new HttpUtils();
			http.configTimeout(50000);
			/* 发送请求 */
			http.send(HttpRequest.HttpMethod.GET, "https://api.app.example/api/duobao/goods_category",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							Log.e("------------popup", response.result);
							pullJsons(response.result);
						}
					});
		}
	}

	// 解析弹出框的JSONObject
	private void pullJsons(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// getString throws when code or message is missing; the exception is caught below
			// before anything is added to the list.
			String code = jsonObject.getString("code");
			jsonObject.getString("message");
			// The 全部 entry with id 0 is added whenever code and message are present, before the
			// code check, so picking it requests cat_id 0.
			DuoBaoKind info = new DuoBaoKind();
			info.setDuobao_cat_id(0);
			info.setDuobao_cat_title("全部");
			duoBaoKindList.add(info);
			// Categories are read only for code "02", unlike the "00" used by the list and cart
			// responses; each becomes a DuoBaoKind with cat_title and cat_id.
			if ("02".equals(AppUtils.interceptedStr(code))) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					DuoBaoKind kindInfo = new DuoBaoKind();
					kindInfo.setDuobao_cat_title(obj.optString("cat_title"));
					kindInfo.setDuobao_cat_id(obj.optInt("cat_id"));
					duoBaoKindList.add(kindInfo);
				}
				popupAdapter.notifyDataSetChanged();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 加入清单的接口
	private void addToList(String id) {
		// Posts the season id with num 1 to the cart endpoint; pullsJSON handles the response.
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(getActivity()));
			requestParams.addBodyParameter("season_id", id);
			requestParams.addBodyParameter("num", "1");

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.app.example/api/duobao_order/cart",
					requestParams, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException e, String s) {
							Toast.makeText(getActivity(), "您的网络可能有问题， 无法连接网络",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							Log.d("test", response.result);
							pullsJSON(response.result);
						}
					});
		}
	}

	// 解析清单信息
	private void pullsJSON(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			String message = object.optString("message");
			// The raw code, not passed through AppUtils.interceptedStr, must equal "0130200"; then
			// the message is shown and the cart count re-requested so the badge matches, while any
			// other code only shows the message.
			if ("0130200".equals(code)) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
						.show();
				requestData();
			} else {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
						.show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 初始化底部菜单的图标和文字颜色
	private void menuView() {
		// Marks the home tab in the activity's bottom bar: home icon and #cc0000 text, with the
		// list and center tabs reset to their normal icons and #333333 text.
		ImageView img = (ImageView) getActivity().findViewById(R.id.iv_duobao_home);
		img.setImageResource(R.drawable.duobao_home);
		iv_duobao_list = (ImageView) getActivity().findViewById(
				R.id.iv_duobao_list);
		iv_duobao_center = (ImageView) getActivity().findViewById(
				R.id.iv_duobao_center);
		
		tv_home=(TextView) getActivity().findViewById(R.id.tv_home);
		tv_list=(TextView) getActivity().findViewById(R.id.tv_list);
		tv_center=(TextView) getActivity().findViewById(R.id.tv_center);
		
		iv_duobao_center.setImageResource(R.drawable.duobao_center);
		iv_duobao_list.setImageResource(R.drawable.duobao_list);
		
		tv_home.setTextColor(Color.parseColor("#cc0000"));
		tv_list.setTextColor(Color.parseColor("#333333"));
		tv_center.setTextColor(Color.parseColor("#333333"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			// Opens HomeMainActivity without finishing the host activity, unlike onBackPressed.
			Intent intentss = new Intent(getActivity(), HomeMainActivity.class);
			startActivity(intentss);
			break;

		case R.id.linear_charge:

			// Opens the charge screen only when stored user info exists and is_Login is "Y";
			// otherwise opens the login screen.
			if (AppUtils.getUserInfo(getActivity()) != null
					&& AppUtils.getUserInfo(getActivity()).is_Login.equals("Y")) {
				Intent charge = new Intent(getActivity(),
						DuoBaoChargeActivity.class);
				startActivity(charge);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.linear_notice:
			// 公告
			Intent notice = new Intent(getActivity(), LuckyNoticeActivity.class);
			startActivity(notice);
			break;
		case R.id.linear_learn:
			Intent intent = new Intent(getActivity(), LuckyLearnActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		// 筛选项部分
		case R.id.linear_kind: // 分类
			// Highlights the kind button and keeps the icon matching the last price direction; the
			// listing reloads only when a popup row is chosen.
			tv_kind.setTextColor(Color.parseColor("#cc0000"));
			tv_process.setTextColor(Color.parseColor("#333333"));
			tv_price.setTextColor(Color.parseColor("#333333"));
			if (rets == 1) {
				iv_coin.setImageResource(R.drawable.shangsheng);
			} else {
				iv_coin.setImageResource(R.drawable.duobaoxiajiang);
			}
			showPopupWindow();
			break;

		case R.id.linear_process:

			tv_process.setTextColor(Color.parseColor("#cc0000"));
			tv_kind.setTextColor(Color.parseColor("#333333"));
			tv_price.setTextColor(Color.parseColor("#333333"));
			// progress_desc replaces any price order, and the listing restarts from page 1 in the
			// current category.
			order = "progress_desc";
			if (rets == 1) {
				iv_coin.setImageResource(R.drawable.shangsheng);
			} else {
				iv_coin.setImageResource(R.drawable.duobaoxiajiang);
			}
			list.clear();
			page = 1;
			requestData(cat_id + "", order, page);
			break;

		case R.id.linear_price: // 价格
			tv_price.setTextColor(Color.parseColor("#cc0000"));
			tv_process.setTextColor(Color.parseColor("#333333"));
			tv_kind.setTextColor(Color.parseColor("#333333"));
			// Alternates on each click: the first gives price_asc with rets 1, the next price_desc
			// with rets 2, then price_asc again, so the kind and progress buttons can show the
			// matching icon.
			if (ret) {
				order = "price_asc";
				iv_coin.setImageResource(R.drawable.sheng);
				ret = false;
				rets = 1;
			} else {
				order = "price_desc";
				iv_coin.setImageResource(R.drawable.jiang);
				ret = true;
				rets = 2;
			}
			list.clear();
			page = 1;
			requestData(cat_id + "", order, page);
			break;
		default:
			break;
		}
	}

	// 显示popupwindow
	private void showPopupWindow() {
		// 显示PopupWindow
		// 相对某个控件的位置（正左下方）;xoff>0: 控件的右边缘 + xoff;xoff<0:
		// 控件的左边缘 + xoff;yoff>0: 控件的下边缘 + yoff;yoff<0: 控件的上边缘 + yoff
		popupWindow.showAsDropDown(linear_kind, 17, 10);
	}

	/**
	 * Creates the spinner dialog once and reuses it on later calls.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		dialog.show();
	}

	/**
	 * Reuses one Toast so a new message replaces the previous text instead of queueing another;
	 * with no activity attached the text is only kept in mPendingToastText.
	 */
	public void toast(String str) {
		if (getActivity() != null) {
			if (mToast == null) {
				mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			}
			mToast.setText(str);
			mToast.show();
		} else {
			// 否则，mPendingToastText为提示内容
			mPendingToastText = str;
		}
	}

	private Toast mToast;
	private String mPendingToastText;

	/**
	 * 滚动状态改变时调用
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling stops and lastVisibleItemIdx, which onScroll sets to list.size(),
		// equals adapter.getCount(); page is incremented first, so with two pages loaded the call
		// asks for page 3.
		if (scrollState == SCROLL_STATE_IDLE
				&& lastVisibleItemIdx == adapter.getCount()) {

			requestData(cat_id + "", order, ++page);

			Log.d("test", "page" + page);
		}
	}

	/**
	 * 滚动时一直回调
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Records the loaded item count on each scroll callback, ignoring the visible-range
		// arguments.
		lastVisibleItemIdx = list.size();

	}

	@Override
	public boolean onBackPressed() {
		// Opens HomeMainActivity and finishes the host activity, returning true in every case.
		Intent intent = new Intent(getActivity(), HomeMainActivity.class);
		startActivity(intent);
		getActivity().finish();
		return true;
	}

}
