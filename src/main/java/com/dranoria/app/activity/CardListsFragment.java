/*
 * Shows the user's shopping cart as stores with their items in an expandable list, and lets the
 * user check items or whole stores, change quantities, delete an item, clear the cart and pass the
 * checked selection to the order screen. The cart is fetched from a remote API when the view is
 * created. pullJSON fills groups and children, which the adapter reads directly, so changes appear
 * after notifyDataSetChanged. The interface callbacks update the checked flags and the checkout
 * selection held in cardListInfos and childrens, then call calculate to refresh the count and
 * price labels. Delete and clear wait for the server and, on a matching response code, reload the
 * cart by building a new fragment or activity, while quantity changes are applied locally first
 * and the server reply is only shown as a toast.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.ShopcartExpandableListViewAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.CardInfo;
import com.dranoria.app.entity.CardListInfo;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener: the adapter is given this fragment for check and count changes, and
 * clicks on select-all, clear and checkout all arrive in onClick.
 */
public class CardListsFragment extends BackHandledFragment implements ShopcartExpandableListViewAdapter.CheckInterface, ShopcartExpandableListViewAdapter.ModifyCountInterface, View.OnClickListener {
	/**
	 * totalPrice and totalCount are rebuilt from zero on every calculate call, and totalCount
	 * decides whether checkout may proceed.
	 */
	private double totalPrice = 0.00;
	private int totalCount = 0;
	/**
	 * Checkout selection of groups, kept in step with childrens; its size decides whether a user
	 * who is not a company may check out.
	 */
	private ArrayList<CardListInfo> cardListInfos = new ArrayList<CardListInfo>();// 用来匹配checkBox选中的groupuP位置
	private ArrayList<CardListInfo> groups = new ArrayList<CardListInfo>();// group数据列表
	/**
	 * Keyed by the group id, which pullJSON sets to the group's index in the response as a string,
	 * such as "0" or "1".
	 */
	private Map<String, ArrayList<CardInfo>> children = new HashMap<String, ArrayList<CardInfo>>();// 子元素数据列表
	private ExpandableListView exListView; // 可扩展ListView
	private CheckBox cb_check_all; // 全选checkbox
	private TextView tv_delete; // 删除文本
	private TextView tv_total_price; // 总价文本
	private TextView tv_num; // 数量文本
	private ImageView back;
	private UserInfoView info;
	private Context context;
	private Bundle bundle;
	private String tag;
	private Toast mToast;
	private String mPendingToastText;
	private ProgressDialog dialog;
	/**
	 * Formatted total written by calculate and passed as the "price" argument at checkout.
	 */
	String totalPriceText;
	private String channle;
	private LinearLayout bottom;
	private ShopcartExpandableListViewAdapter selva;
	/**
	 * pullJSON leaves id and company_id holding the last item and group it parsed; deleteChild
	 * sets good_id, spec_id and sepc_val before each delete request.
	 */
	private String id, company_id, good_id, sepc_val, spec_id;
	private TextView tv_go_to_pay;
	private View empty;
	private boolean isfirst=true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View ret = inflater.inflate(R.layout.fragment_card_lists, container, false);
		// initView must run first, because initEvents uses the views it looks up.
		initView(ret);
		initEvents();
		return ret;
	}

	private void initView(View ret) {
		bundle = getArguments();
		if (bundle != null) {
			// channel is flipped on back navigation and forwarded unchanged to the order screen.
			channle = bundle.getString("channel");
			tag = bundle.getString("tag");
			from = bundle.getString("where");
		}
		empty=ret.findViewById(R.id.emptylayout);
		context = getActivity();
		info = AppUtils.getUserInfo(getActivity());
		bottom = (LinearLayout) ret.findViewById(R.id.bottoms);
		// When opened with tag "center", the host activity's own bottom bar is hidden while this
		// screen shows.
		if ("center".equals(tag)) {
			getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		}
		back = (ImageView) ret.findViewById(R.id.back);
		exListView = (ExpandableListView) ret.findViewById(R.id.exListView);
		cb_check_all = (CheckBox) ret.findViewById(R.id.all_chekbox);
		tv_total_price = (TextView) ret.findViewById(R.id.allMoney);
		tv_delete = (TextView) ret.findViewById(R.id.tv_delete);
		tv_go_to_pay = (TextView) ret.findViewById(R.id.tv_go_to_pay);
		tv_num = (TextView) ret.findViewById(R.id.num);

		back.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A cart opened from a goods page goes back to the goods description with the same
				// arguments, turning channel "1" into "2" and any other value into "1"; in every
				// other case the personal center replaces this fragment.
				if ("desc".equals(tag)) {
					Intent intent = new Intent(getActivity(),GoodsDescirptionActivity.class);
					Bundle bundle =getArguments();
					// Writes goods_id back with its own value, so that key stays as it was in the
					// arguments.
					bundle.putString("goods_id", bundle.getString("goods_id"));
					if ("1".equals(channle)) {
						bundle.putString("channel", "2");
					}else {
						bundle.putString("channel", "1");
					}
					intent.putExtras(bundle);
					startActivity(intent);
					getActivity().finish();
				} else {
					getFragmentManager().beginTransaction().replace(R.id.usercontent, new PersonalCenterFragment()).commit();
				}
				
			}
		});

	}

	private void initEvents() {
		// The adapter holds the same groups and children objects, so items that pullJSON adds
		// later appear once notifyDataSetChanged is called.
		selva = new ShopcartExpandableListViewAdapter(groups, children,getActivity());
		selva.setCheckInterface(this);
		selva.setModifyCountInterface(this);
		exListView.setAdapter(selva);
		// The cart request answers through a callback, so groups is normally still empty when the
		// lines below run and the bottom bar starts hidden; pullJSON repeats the expansion and
		// visibility steps once the data arrives.
		virtualData();
		for (int i = 0; i < groups.size(); i++) {
			exListView.expandGroup(i);
		}
		Log.d("test", "groups" + groups.size());
		if (groups.size() <= 0) {
			bottom.setVisibility(View.GONE);
		} else {
			bottom.setVisibility(View.VISIBLE);
			tv_delete.setVisibility(View.VISIBLE);
		}

		cb_check_all.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		tv_go_to_pay.setOnClickListener(this);
	}

	/**
	 * 获取购物车信息
	 */
	private void virtualData() {
		// Without a network nothing is requested, only a toast is shown, and the cart stays empty.
		int netstate = Utils.getNetState(getActivity());
		if (netstate == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			SuccinctProgress.showSuccinctProgress(getActivity(), "获取购物车信息...",
					3, true, true);
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(getActivity()));
			// channel is always sent as "1" here, whatever channel argument the fragment received.
			requestParams.addQueryStringParameter("channel", "1");
			requestParams.addQueryStringParameter("is_appoint", "1");
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.cartshop.example/api/cart/index", requestParams,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							SuccinctProgress.dismiss();
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							// The progress indicator is dismissed on both outcomes before anything
							// else runs.
							SuccinctProgress.dismiss();
							Log.d("test", response.result);
							pullJSON(response.result);

						}
					});
		}
	}

	/**
	 * 解析获取购物车信息
	 * 
	 * @param result
	 *            解析的数据
	 */
	private void pullJSON(String result) {
		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			String message = object.optString("message");
			// The data array is read only when the code, passed through AppUtils.interceptedStr,
			// equals "00". Any other code leaves the lists as they are and shows the server's
			// message.
			if (("00").equals(AppUtils.interceptedStr(code))) {
				// A missing data or list array throws JSONException, which stops parsing at that
				// point and is only printed, so any groups already parsed stay in place.
				JSONArray data = object.getJSONArray("data");
				for (int i = 0; i < data.length(); i++) {
					JSONObject obj = data.getJSONObject(i);
					CardListInfo info = new CardListInfo();
					info.setCompany_id(obj.optString("company_id"));
					company_id = obj.optString("company_id");
					info.setCopany_name(obj.optString("company_title"));
					info.setCompany_address(obj.optString("company_address"));
					// The group id is its index in this response, and children is keyed by it.
					// groups.get(i) below reads back this same group only if groups was empty
					// before parsing began.
					info.setId(i + "");
					groups.add(info);
					selva.notifyDataSetChanged();
					ArrayList<CardInfo> cList = new ArrayList<CardInfo>();
					JSONArray arr = obj.getJSONArray("list");

					for (int j = 0; j < arr.length(); j++) {
						JSONObject json = arr.getJSONObject(j);
						CardInfo cInfo = new CardInfo();
						// Item ids restart at "0" in every group, so an item is identified by its
						// group id together with its index.
						cInfo.setId(j + "");
						cInfo.setGoods_id(json.optString("goods_id"));
						id = json.optString("goods_id");
						cInfo.setGoods_title(json.optString("goods_title"));
						cInfo.setGoods_num(json.optString("goods_num"));
						cInfo.setThumb(json.optString("thumb"));
						cInfo.setMarket_price(json.optString("market_price"));
						cInfo.setSingle_price(json.optString("single_price"));
						cInfo.setUpdated_at(json.optString("updated_at"));
						cInfo.setGoods_spec_id(json.optString("goods_spec_id"));
						cInfo.setGoods_spec_val(json
								.optString("goods_spec_val"));
						cInfo.setGoods_special_model_id(json
								.optString("goods_special_model_id"));
						cInfo.setGoods_special_val(json
								.optString("goods_special_val"));
						// Each item takes its group's company_id as its seller id.
						cInfo.setSeller_id(company_id);
						cList.add(cInfo);

					}
					children.put(groups.get(i).getId(), cList);
					selva.notifyDataSetChanged();
				}
				// Shows the bottom bar and hides the empty layout once at least one group exists.
				// An empty data array leaves the bar hidden and does not touch the empty layout.
				if (groups.size() <= 0) {
					bottom.setVisibility(View.GONE);
				} else {
					bottom.setVisibility(View.VISIBLE);
					tv_delete.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
				}
				// Groups are expanded only after the adapter has been told about them, so every
				// store shows its items.
				for (int i = 0; i < groups.size(); i++) {
					exListView.expandGroup(i);
				}

			} else {
				Log.d("test", "groups" + groups.size());
				// When the code does not match and there are no groups, the list is hidden and the
				// empty layout is shown in its place.
				if (groups.size() <= 0) {
					bottom.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
					exListView.setVisibility(View.GONE);
				} else {
					bottom.setVisibility(View.VISIBLE);
					tv_delete.setVisibility(View.VISIBLE);
				}
				toast(message);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除操作 1.不要边遍历边删除，容易出现数组越界的情况 2.把将要删除的对象放进相应的池子，待遍历完毕，用removeAll（）的方法删除
	 */
	protected void doDelete() {
		List<CardListInfo> toBeDeleteGroups = new ArrayList<CardListInfo>(); // 待删除的组元素
		for (int i = 0; i < groups.size(); i++) {
			CardListInfo group = groups.get(i);
			if (group.isChoosed()) {
				toBeDeleteGroups.add(group);
			}
			List<CardInfo> toBeDeleteProducts = new ArrayList<CardInfo>();
																				// 待删除的子元素
			List<CardInfo> childs = children.get(group.getId());
			// Each group must have an entry in children. A missing one leaves childs null, and
			// this loop then throws NullPointerException.
			for (int j = 0; j < childs.size(); j++) {
				if (childs.get(j).isChoosed()) {
					toBeDeleteProducts.add(childs.get(j));
				}
			}
			// A chosen group's checked items are removed first and the group afterwards; the
			// children entry of a removed group stays in the map.
			childs.removeAll(toBeDeleteProducts);
		}

		groups.removeAll(toBeDeleteGroups);

		selva.notifyDataSetChanged();

	}

	/**
	 * 全选和反选
	 */
	private void doCheckAll() {
		// Applies the "select all" box state to every group and child. The checkout selection is
		// rebuilt and holds every group only while the box is checked.
		cardListInfos.clear();
		childrens.clear();
		for (int i = 0; i < groups.size(); i++) {
			groups.get(i).setChoosed(cb_check_all.isChecked());
			CardListInfo group = groups.get(i);
			// childs is the same list that children holds and the adapter reads, so the flags set
			// below show after notifyDataSetChanged, and the selection entry shares that list.
			ArrayList<CardInfo> childs = children.get(group.getId());
			if (cb_check_all.isChecked()) {
				cardListInfos.add(group);
				childrens.put(group.getId(), childs);
			}
			for (int j = 0; j < childs.size(); j++) {
				childs.get(j).setChoosed(cb_check_all.isChecked());
			}
		}
		selva.notifyDataSetChanged();
		calculate();
	}

	@Override
	public boolean onBackPressed() {
		// Same navigation as the back button in initView; the method returns false in every case.
		if ("desc".equals(tag)) {
			Intent intent = new Intent(getActivity(),GoodsDescirptionActivity.class);
			Bundle bundle =getArguments();
			bundle.putString("goods_id", bundle.getString("goods_id"));
			if ("1".equals(channle)) {
				bundle.putString("channel", "2");
			}else {
				bundle.putString("channel", "1");
			}
			intent.putExtras(bundle);
			startActivity(intent);
			getActivity().finish();
		} else {
			getFragmentManager().beginTransaction().replace(R.id.usercontent, new PersonalCenterFragment()).commit();
		}
		return false;
	}

	/**
	 * Checkout selection: group id mapped to the items handed to the order screen. Entries may
	 * point at the same lists as children or at a list of one store's checked items.
	 */
	private Map<String, ArrayList<CardInfo>> childrens = new HashMap<String, ArrayList<CardInfo>>();

	@Override
	public void checkGroup(int groupPosition, boolean isChecked) {

		Log.d("test", "checkgroup" + isChecked);
		// This method never sets the clicked group's own flag. isAllCheck and the uncheck branch
		// read whatever flag the group holds when the callback arrives.
		CardListInfo group = groups.get(groupPosition);
		ArrayList<CardInfo> childs = children.get(group.getId());
		if (isChecked) {
			// Checking a group resets the selection: to all groups if every group is now flagged,
			// otherwise to this group alone with its full item list.
			cardListInfos.clear();
			childrens.clear();
			if (isAllCheck()) {
				doAll();
				cb_check_all.setChecked(true);
			} else {
				cardListInfos.add(group);
				childrens.put(group.getId(), childs);
				cb_check_all.setChecked(false);
			}
		} else {
			// On uncheck, a group that is still flagged replaces the selection by itself. A group
			// whose flag is already cleared is dropped from cardListInfos but keeps its childrens
			// entry.
			if (group.isChoosed() != isChecked) {
				cardListInfos.clear();
				cardListInfos.add(group);
				childrens.put(group.getId(), childs);
			}
			if (group.isChoosed() == isChecked) {
				cardListInfos.remove(group);
			}
		}
		if (isAllCheck()) {
			cb_check_all.setChecked(true);// 全选
		} else {
			cb_check_all.setChecked(false);// 反选
		}
		// Every item in the group takes the group's new state. calculate then counts checked items
		// across all groups, not only those in the selection.
		for (int i = 0; i < childs.size(); i++) {
			childs.get(i).setChoosed(isChecked);
		}
		selva.notifyDataSetChanged();
		calculate();

	}

	/**
	 * CheckBox选择之后，子元素也应该有相应的选择状态
	 */
	@Override
	public void checkChild(int groupPosition, int childPosition,
			boolean isChecked) {
		// The scan includes the clicked item and compares the flag it holds when the callback
		// arrives. For example, with three items, unchecking one while the other two are checked
		// makes allChildSameState false.
		boolean allChildSameState = true; // 判断改组下面的所有子元素是否是同一种状态
		CardListInfo group = groups.get(groupPosition);
		ArrayList<CardInfo> childs = children.get(group.getId());
		for (int i = 0; i < childs.size(); i++) { // 判断子元素状态
			if (childs.get(i).isChoosed() != isChecked) {
				allChildSameState = false;
				break;
			}
		}

		if (isChecked) {
			if (allChildSameState) {
				// When every item is now checked, the group is flagged. Then either the whole cart
				// becomes the selection, or this group moves to the end of cardListInfos with its
				// full list; removing before adding keeps it from appearing twice.
				group.setChoosed(isChecked);
				if (isAllCheck()) {
					doAll();
					cb_check_all.setChecked(true);
				} else {
					cardListInfos.remove(group);
					cardListInfos.add(group);
					childrens.put(group.getId(), childs);
					cb_check_all.setChecked(false);
				}
			} else {
				// This store is only partly checked. Its checked items go into a list of their
				// own, which is stored under this group's id.
				group.setChoosed(false);
				updateSelection(group, childs);
			}
		} else {
			// On uncheck, the group's selection is rebuilt from its items still checked. The
			// group leaves the selection when none remain.
			updateSelection(group, childs);
		}
		// Sets the group flag again from the scan, so the group ends up flagged only when every
		// one of its items is checked.
		if (allChildSameState) {
			group.setChoosed(isChecked);// 如果子元素状态相同，那么对应的组元素也设置为这种状态
		} else {
			group.setChoosed(false);
		}

		if (isAllCheck()) {
			cb_check_all.setChecked(true);// 全选
		} else {
			cb_check_all.setChecked(false);// 反选
		}
		selva.notifyDataSetChanged();
		calculate();
	}

	@Override
	public void deleteChild(int groupPosition, int childPosition) {
		// The item is looked up through the adapter by group and child position.
		CardInfo product = (CardInfo) selva.getChild(groupPosition,
				childPosition);
		good_id = product.getGoods_id();
		// A spec id is sent only when it is non-empty and not "0". Otherwise spec_id and sepc_val
		// are cleared to null.
		if (product.getGoods_spec_id() != null
				&& !"".equals(product.getGoods_spec_id())
				&& !"0".equals(product.getGoods_spec_id())) {
			spec_id = product.getGoods_spec_id();
			sepc_val = product.getGoods_spec_val();
		} else {
			spec_id = null;
			sepc_val = null;
		}

		// The local lists are not changed here. The item disappears only when a matching delete
		// response reloads the cart, so calculate below still counts it.
		requestDeleteInfo(good_id, spec_id, sepc_val);
		Log.e("test", good_id + "   " + spec_id + "  " + sepc_val);
		selva.notifyDataSetChanged();
		calculate();
	}

	/**
	 * 增加操作
	 */
	@Override
	public void doIncrease(int groupPosition, int childPosition,
			View showCountView, boolean isChecked) {
		CardInfo product = (CardInfo) selva.getChild(groupPosition,
				childPosition);
		// goods_num must hold an integer string, or Integer.valueOf throws NumberFormatException.
		// For example, "3" becomes 4, which is shown at once and sent as "4".
		int currentCount = Integer.valueOf(product.getGoods_num());
		currentCount++;
		product.setGoods_num(currentCount + "");
		((TextView) showCountView).setText(currentCount + "");
		// The new count is applied locally before the server answers. The update response is only
		// shown as a toast and does not change the local count.
		requestUpdateInfo(product.getGoods_id(), currentCount + "",
				product.getGoods_spec_id());
		selva.notifyDataSetChanged();
		calculate();

	}

	@Override
	public void doDecrease(int groupPosition, int childPosition,
			View showCountView, boolean isChecked) {
		CardInfo product = (CardInfo) selva.getChild(groupPosition,
				childPosition);
		int currentCount = Integer.valueOf(product.getGoods_num());
		// A count of 1 is the lowest allowed: the call returns without a request and without
		// recalculating.
		if (currentCount == 1) {
			return;
		}
		currentCount--;
		product.setGoods_num(currentCount + "");
		((TextView) showCountView).setText(currentCount + "");
		requestUpdateInfo(product.getGoods_id(), currentCount + "",
				product.getGoods_spec_id());
		selva.notifyDataSetChanged();
		calculate();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The delete text clears the whole cart on the server, not only the checked items.
		case R.id.tv_delete:
			requestClearInfo();
			break;
		case R.id.all_chekbox:
			doCheckAll();
			isfirst=false;
			break;
		case R.id.tv_go_to_pay:

			// totalCount comes from the last calculate run, so checkout needs at least one checked
			// item with a count above zero.
			if (totalCount == 0) {
				Toast.makeText(context, "请选择要支付的商品", Toast.LENGTH_LONG).show();
				return;
			}

			else if (cardListInfos.size() > 1
					&& info.getIs_company().equals("N")) {
				// A user whose is_company is "N" may check out items from one store only, judged
				// by the number of groups in cardListInfos.
				Toast.makeText(context, "您只能结算一家的产品", Toast.LENGTH_LONG)
						.show();
				return;
			}

			ShopOrdersFragment fragment = new ShopOrdersFragment();
			Bundle bundle = new Bundle();
			// totalPriceText is non-null here, because a nonzero totalCount can only come from a
			// calculate pass that formatted the total of a checked item.
			bundle.putString("price", "" + totalPriceText);
			bundle.putString("num", "" + totalCount);
			bundle.putString("channel", channle);
			// The order screen receives the selection collections themselves: list is an ArrayList
			// and map a HashMap, and both are Serializable.
			bundle.putSerializable("list", cardListInfos);
			bundle.putSerializable("map", (Serializable) childrens);
			fragment.setArguments(bundle);
			getFragmentManager().beginTransaction()
					.replace(R.id.usercontent, fragment).commit();
			break;
		}

	}

	/**
	 * Makes every group part of the selection, each with its full item list from children; no
	 * checked flags are changed.
	 */
	private void doAll() {
		cardListInfos.clear();
		childrens.clear();
		for (int i = 0; i < groups.size(); i++) {
			CardListInfo group = groups.get(i);
			cardListInfos.add(group);
			ArrayList<CardInfo> childs = children.get(group.getId());
			childrens.put(group.getId(), childs);
		}
	}

	/**
	 * Example: with items A and C checked and B not, a new list [A, C] is stored under the group
	 * id and the group moves to the end of cardListInfos. With nothing checked, the group is
	 * removed from both.
	 */
	private void updateSelection(CardListInfo group, ArrayList<CardInfo> childs) {
		ArrayList<CardInfo> chosen = new ArrayList<CardInfo>();
		for (int i = 0; i < childs.size(); i++) {
			if (childs.get(i).isChoosed()) {
				chosen.add(childs.get(i));
			}
		}
		cardListInfos.remove(group);
		childrens.remove(group.getId());
		if (!chosen.isEmpty()) {
			cardListInfos.add(group);
			childrens.put(group.getId(), chosen);
		}
	}

	/**
	 * 显示加载
	 */
	public void showHttpLoading() {
		// The dialog is built on the first call and reused on later ones.
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求用户中心数据...");
		}
		dialog.show();
	}

	/**
	 * 显示提示
	 */
	public void toast(String text) {
		// One Toast is reused, so a new message replaces the one on screen. While the fragment has
		// no activity, the text is only stored in mPendingToastText.
		if (getActivity() != null) {
			if (mToast == null) {
				mToast = Toast.makeText(getActivity(), "",
						Toast.LENGTH_SHORT);
			}
			mToast.setText(text);
			mToast.show();
		} else {
			mPendingToastText = text;
		}
	}

	/**
	 * 计算
	 */
	private void calculate() {
		// Totals are recomputed from every checked item in every group, without regard to
		// cardListInfos. A non-numeric goods_num or single_price throws NumberFormatException.
		totalCount = 0;
		totalPrice = 0.00;
		for (int i = 0; i < groups.size(); i++) {
			CardListInfo group = groups.get(i);
			List<CardInfo> childs = children.get(group.getId());
			for (int j = 0; j < childs.size(); j++) {
				CardInfo product = childs.get(j);
				if (product.isChoosed()) {
					totalCount += (int) Integer.valueOf(product
							.getGoods_num());
					// Example: single_price "12.5" with goods_num "3" adds 37.5, and totalPriceText
					// becomes "37.50".
					totalPrice += Double
							.valueOf(product.getSingle_price())
							* Integer.valueOf(product.getGoods_num());
					Log.e("test价格",
							"" + Double.valueOf(product.getSingle_price()));
					Log.e("test数量",
							"" + Integer.valueOf(product.getGoods_num()));
					Log.e("价格", ""
							+ (Double.valueOf(product.getSingle_price()))
							* Integer.valueOf(product.getGoods_num()));
					Log.e("test总价", "" + totalPrice);
					// The pattern prints at least one integer digit and exactly two decimals, so a
					// total of 5 shows as "5.00".
					DecimalFormat df = new DecimalFormat("######0.00");
					totalPriceText = df.format(totalPrice);
					Log.e("testp", totalPriceText);
				}
			}
		}
		// totalPriceText stays null until some item has been checked. Once set, it keeps the last
		// total until a checked item sets it again.
		if (totalPriceText != null) {
			tv_total_price.setText("￥" + totalPriceText);
		}
		// When nothing is checked, this replaces the label text set just above, so an old
		// totalPriceText is not shown.
		if (totalCount == 0)
			tv_total_price.setText("￥0.0");
		tv_num.setText(totalCount + "");

	}

	/**
	 * 判断是否全选
	 */
	private boolean isAllCheck() {
		// With no groups the loop never runs and the result is true, so an empty cart counts as
		// all checked.
		for (CardListInfo group : groups) {
			if (!group.isChoosed())
				return false;
		}
		return true;
	}

	private void requestClearInfo() {

		int netstate = Utils.getNetState(getActivity());
		if (netstate == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			SuccinctProgress.showSuccinctProgress(getActivity(), "正在清空购物车...",
					3, true, true);
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(getActivity()));
			// The clear request carries no item ids, only the token header and channel "1".
			requestParams.addBodyParameter("channel", "1");
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.cartshop.example/api/cart/clear", requestParams,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							SuccinctProgress.dismiss();
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							SuccinctProgress.dismiss();
							Log.d("test", response.result);
							pullClearJSON(response.result);

						}
					});
		}
	}

	/**
	 * 解析获取清空购物车
	 * 
	 * @param result
	 *            解析的数据
	 */
	private void pullClearJSON(String result) {

		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			String message = object.optString("message");
			// Only code "1010107" reloads the cart, by replacing this fragment with a new one
			// built from the same arguments, which fetches the cart again. Any other code only
			// shows the message.
			if ("1010107".equals(code)) {
				toast(message);
				CardListsFragment cardListsFragment = new CardListsFragment();
				Bundle bundle = getArguments();
				cardListsFragment.setArguments(bundle);
				getFragmentManager().beginTransaction().replace(R.id.usercontent, cardListsFragment).commit();
			} else {
				toast(message);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新购物车
	 */
	public void requestUpdateInfo(String id, String num, String sepcid) {

		int netstate = Utils.getNetState(getActivity());
		if (netstate == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			SuccinctProgress.showSuccinctProgress(getActivity(), "购物车更新中...",
					3, true, true);
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(getActivity()));
			// goods_spec_id is sent as stored on the item even when it is empty or "0", whereas
			// deleteChild passes null in those cases.
			requestParams.addBodyParameter("goods_id", id);
			requestParams.addBodyParameter("goods_spec_id", sepcid);
			requestParams.addBodyParameter("goods_num", num);
			requestParams.addBodyParameter("channel", "1");
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.cartshop.example/api/cart/update", requestParams,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							SuccinctProgress.dismiss();
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							SuccinctProgress.dismiss();
							Log.d("test", response.result);
							pullUpdateJSON(response.result);

						}
					});
		}
	}

	/**
	 * 解析获更新购物车
	 * 
	 * @param result
	 *            解析的数据
	 */
	private void pullUpdateJSON(String result) {

		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			String message = object.optString("message");
			// Both branches show the server message, and no local state is changed in either.
			if (("00").equals(AppUtils.interceptedStr(code))) {
				toast(message);
			} else {
				toast(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	String from;

	/**
	 * 从购物车中删除某一商品
	 */
	private void requestDeleteInfo(String id, String sepcid, String spevval) {

		int netstate = Utils.getNetState(getActivity());
		if (netstate == Constants.NO_NETWORK) {
			Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {
			SuccinctProgress.showSuccinctProgress(getActivity(), "删除中...",
					3, true, true);
			RequestParams requestParams = new RequestParams();
			requestParams.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(getActivity()));
			// The item is sent as goods_id with goods_spec_id, plus channel "1".
			requestParams.addBodyParameter("goods_id", id);
			requestParams.addBodyParameter("channel", "1");
			requestParams.addBodyParameter("goods_spec_id", sepcid);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50000);
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.cartshop.example/api/cart/delete", requestParams,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							SuccinctProgress.dismiss();
							toast("您的网络可能有问题， 无法连接网络");
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							SuccinctProgress.dismiss();
							Log.d("test", response.result);
							pullDeleteJSON(response.result);

						}
					});
		}
	}

	/**
	 * 解析获删除购物车某一商品
	 * 
	 * @param result
	 *            解析的数据
	 */
	private void pullDeleteJSON(String result) {

		try {
			JSONObject object = new JSONObject(result);
			String code = object.optString("code");
			String message = object.optString("message");
			// Only code "1010105" reloads. A cart opened from a goods page restarts
			// CardListsActivity with the same arguments and finishes the current activity;
			// otherwise a new CardListsFragment replaces this one. Any other code only shows the
			// message.
			if ("1010105".equals(code)) {
				toast(message);
				if ("desc".equals(tag)) {
					Intent intent = new Intent(getActivity(),
							CardListsActivity.class);
					Bundle bundle = getArguments();
					intent.putExtras(bundle);
					startActivity(intent);
					getActivity().finish();
				} else {
					CardListsFragment cardListsFragment = new CardListsFragment();
					Bundle bundle = getArguments();
					cardListsFragment.setArguments(bundle);
					getFragmentManager().beginTransaction()
							.replace(R.id.usercontent, cardListsFragment)
							.commit();
				}

			} else {
				toast(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
