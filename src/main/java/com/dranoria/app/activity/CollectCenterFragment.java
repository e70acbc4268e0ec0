/*
 * Shows the user's collected items as a paged list. initView gives the adapter an empty list and
 * calls collectRequest for currentPage. The success callback passes the response to pullJson,
 * which appends the parsed entries and refreshes the adapter. When the list comes to rest on its
 * last row, currentPage goes up and another request is sent, unless lastpage is set. A failed or
 * skipped request lowers currentPage again, so the next scroll retries the same page. Tapping a
 * row opens OwnerDetailFragment as a dialog, and both the back button and system back swap the
 * content area to PersonalCenterFragment.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.CollectListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.OwnerEntity;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectCenterFragment extends BackHandledFragment implements
		AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Index of the last visible row, written by onScroll and compared against the adapter's last
	 * index in onScrollStateChanged.
	 */
	private int lastItem;
	private ListView coListView;// 收藏的listView
	private CollectListAdapter adapter;
	private ProgressDialog dialog;
	private int currentPage = 1;// 用于查询服务器的页码
	private boolean lastpage = false;// 用于判断是否还有数据
	/**
	 * Passed to the adapter through setData; pullJson only appends to this list, so pages pile up
	 * in the order their responses arrive.
	 */
	private List<OwnerEntity> list;
	private FragmentManager fmgr;
	private String mPendingToastText;
	private Toast mToast;
	private TextView back;
	private RelativeLayout noCellectTip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cached at creation and used by both back paths to replace R.id.usercontent.
		fmgr = getFragmentManager();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.a_fragment_collect_center,
				container, false);
		initView(view);

		return view;
	}

	private void initView(View view) {
		// Hides the host activity's bottom view while this screen shows, so the host layout must
		// contain R.id.bottom.
		getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
		back = (TextView) view.findViewById(R.id.back);
		coListView = (ListView) view.findViewById(R.id.collectList);
		noCellectTip = (RelativeLayout) view.findViewById(R.id.noCellectTip);
		list = new ArrayList<OwnerEntity>();
		adapter = new CollectListAdapter(mContext);
		adapter.setData(list);
		// The ListView shows noCellectTip while the adapter count is zero, for example before the
		// first page arrives or when the server returns no entries.
		coListView.setEmptyView(noCellectTip);
		coListView.setAdapter(adapter);
		coListView.setOnItemClickListener(this);
		coListView.setOnScrollListener(this);
		back.setOnClickListener(this);
		collectRequest();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			PersonalCenterFragment personalFragment = new PersonalCenterFragment();
			fmgr.beginTransaction().replace(R.id.usercontent, personalFragment)
					.commit();
			break;

		default:
			break;
		}
	}

	/**
	 * Expects currentPage to already hold the page to fetch. The decrement on no network undoes
	 * the increment from onScrollStateChanged: at page 2 a scroll raises it to 3, no network drops
	 * it back to 2, and the next scroll tries 3 again. On the first load it becomes 0, so the next
	 * scroll asks for page 1.
	 */
	public void collectRequest() {
		if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
			currentPage--;
			toast("网络不好");
		} else {
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(getActivity()));
			params.addQueryStringParameter("page", String.valueOf(currentPage));
			HttpUtils http = new HttpUtils();
			// The timeout is given in milliseconds, so this is 50 seconds.
			http.configTimeout(50000);
			// The dialog is built once and reused for later pages.
			showLoading("正在加载...");
			Log.v("result", "序列的長度--" + list.size());
			http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/account/collection", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// Same rollback as the no-network branch, so the failed page is
							// requested again on the next qualifying scroll.
							currentPage--;
							toast("网络不好");
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							pullJson(response.result);
						}
					});
		}
	}

	/**
	 * 请求收藏列表数据的解析
	 * 
	 * @param result
	 */
	private void pullJson(String result) {
		Log.v("result", "序列的長度--" + list.size());
		try {
			// Entries are added inside the loop, so a JSONException partway through the array
			// keeps the items parsed before it. module_id uses optString and may be absent; every
			// other field uses getString and throws if missing. Any code other than "00" adds
			// nothing.
			JSONObject json = new JSONObject(result);
			String code = json.getString("code");
			String message = json.getString("message");
			String co = AppUtils.interceptedStr(code);
			if ("00".equals(co)) {
				JSONArray array = json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject oj = array.getJSONObject(i);
					OwnerEntity entity = new OwnerEntity();
					entity.setItem_id(oj.getString("item_id"));
					entity.setThumb(oj.getString("thumb_url"));
					entity.setAdd_time(oj.getString("collect_datetime"));
					entity.setTitle(oj.getString("title"));
					entity.setModule_id(oj.optString("module_id"));
					entity.setLinkurl(oj.getString("link_url"));
					list.add(entity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a parse failure, so the adapter always reflects what was added.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 重写返回按钮，这时候要回到个人中心
	 */
	@Override
	public boolean onBackPressed() {

		// Same navigation as the back button in onClick.
		PersonalCenterFragment personalFragment = new PersonalCenterFragment();
		fmgr.beginTransaction().replace(R.id.usercontent, personalFragment)
				.commit();
		return true;
	}

	/**
	 * A single Toast is reused, so quick messages replace each other instead of queuing. Without
	 * mContext the text is only stored in mPendingToastText.
	 */
	public void toast(String message) {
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes list directly, because no header rows are added to the ListView
		// here.
		OwnerEntity entity = list.get(position);
		String over_time = entity.getOver_time();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String crrentTime = formatter.format(curDate);
		OwnerDetailFragment detail = new OwnerDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", entity.getTitle());
		bundle.putString("item_id", entity.getItem_id());
		bundle.putString("url", entity.getLinkurl());
		bundle.putString("from", "CollectCenter");
		bundle.putString("tag", "1");
		detail.setArguments(bundle);
		// Shown as a dialog over this screen instead of replacing it, so the loaded pages and the
		// scroll position stay in place.
		detail.show(getFragmentManager(), null);
	}

	/**
	 * The message is set only when the dialog is first created; later calls reuse the first text.
	 */
	public void showLoading(String messge) {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(messge);
		}
		dialog.show();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 10 items, where the first visible row is 6 and 4 rows are visible,
		// lastItem is 9, which equals 10 − 1, so once scrolling goes idle the next page is
		// requested.
		if (lastItem == adapter.getCount() - 1
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (lastpage) {
				toast("数据已经加载完毕！");
			} else {
				currentPage++;
                collectRequest();
            }
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last row that is at least partly visible.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

}
