/*
 * Shows the user's collected items and lets each row remove its item with a POST, after which page
 * one is fetched again with a GET. The list passed to setData is cleared and refilled in place, so
 * the caller's list and the adapter share one object throughout. A delete tap goes through
 * cancelRequest. On an accepted reply it clears the list, calls collectRequest and refreshes, and
 * collectRequest shows the shared progress dialog while pullJson appends the parsed rows. The
 * ProgressDialog and Toast are each made on first use and then reused.
 */
package com.dranoria.app.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.OwnerEntity;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectListAdapter extends BaseAdapter {
	private Context context;
	private List<OwnerEntity> list;
	private BitmapUtils bitmap;
	/**
	 * Created by the first showLoading and reused after that; both GET handlers dismiss it only
	 * while it is showing.
	 */
	private ProgressDialog dialog;
	/**
	 * A single toast is reused, so a new message replaces the text of the previous one instead of
	 * queueing behind it.
	 */
	private Toast mToast;
	private String mPendingToastText;

	public CollectListAdapter(Context context) {
		this.context = context;
		bitmap = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		// setData must have run, or list is still null here.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	public void setData(List<OwnerEntity> list) {
		this.list = list;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView hold;
		if (convertView == null) {
			hold = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_collect_ad, null);
			hold.adText = (TextView) convertView.findViewById(R.id.adText);
			hold.date = (TextView) convertView.findViewById(R.id.dateAd);
			hold.adImage = (ImageView) convertView.findViewById(R.id.adImage);
			hold.delete = (TextView) convertView.findViewById(R.id.deleteCollect);
			hold.mImage = (ImageView) convertView.findViewById(R.id.mengImage);
			convertView.setTag(hold);
		} else {
			hold = (HolderView) convertView.getTag();
		}

		OwnerEntity entity = list.get(position);
		hold.adText.setText(entity.getTitle());
		hold.date.setText(entity.getAdd_time());
		hold.delete.setVisibility(View.VISIBLE);
		// The listener keeps the item id and position read at bind time, so a tap acts on the
		// entry this row showed when it was bound.
		hold.delete.setOnClickListener(new DeleteOnClickListener(list
				.get(position).getItem_id(), position, "117"));
		bitmap.display(hold.adImage, entity.getThumb());

		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String str = formatter.format(curDate);
			Date startTime = formatter.parse(entity.getAdd_time());
			Date endTime = formatter.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class DeleteOnClickListener implements View.OnClickListener {
		String id;
		int position;
		String module_id;

		public DeleteOnClickListener(String id, int pos, String module_id) {
			this.id = id;
			this.position = pos;
			this.module_id = module_id;
		}

		@Override
		public void onClick(View paramView) {
			cancelRequest(id, position, module_id);
		}

	};

	public void cancelRequest(String item, int pos, String module_id) {
		// With no network only a short toast is shown and no request is sent.
		if (Utils.getNetState(context) == Constants.NO_NETWORK) {
			Toast.makeText(context, "网络不好", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			// Both requests carry the token from AppUtils in the X-ACCESS-TOKEN header.
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(context));
			params.addBodyParameter("module_id", "117");
			params.addBodyParameter("item_id", item);
			Log.d("test", "item" + item);
			HttpUtils http = new HttpUtils();
			// The timeout is 50000 milliseconds.
			http.configTimeout(50000);
			http.send(HttpRequest.HttpMethod.POST,
					"https://api.shop.example/api/account/collection", params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							JSONObject oj;
							try {
								oj = new JSONObject(response.result);
								String state = oj.getString("code");
								oj.getString("message");
								// The list reloads only when interceptedStr of the code equals
								// "00". The exact codes 0010700 and 0010600 then choose which
								// toast appears, and any other accepted code reloads without a
								// toast.
								if ("00".equals(AppUtils.interceptedStr(state))) {
									if (state.equals("0010700")) {
										toast("收藏成功");
									} else if (state.equals("0010600")) {
										toast("取消收藏");
									}
									// Clearing comes first because pullJson only appends; without
									// it the page-one rows would be added again after the old
									// ones.
									list.clear();
									collectRequest();
									notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	public void collectRequest() {
		// With no network nothing is requested and the dialog is not shown.
		if (Utils.getNetState(context) == Constants.NO_NETWORK) {

		} else {
			RequestParams params = new RequestParams();
			params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(context));
			// Only page 1 is requested, so a reload never shows later pages.
			params.addQueryStringParameter("page", "1");

			HttpUtils http = new HttpUtils();
			http.configTimeout(50000);
			// The message is set only when the dialog is first created, so later calls keep the
			// first text.
			showLoading("");
			http.send(HttpRequest.HttpMethod.GET,
					"https://api.shop.example/api/account/collection", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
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
	 * Parses a list response. When the code passes the same "00" check, each element of data
	 * becomes an OwnerEntity appended to list. A missing key throws JSONException and ends the
	 * loop, so entries parsed before it stay in the list. notifyDataSetChanged runs in every case,
	 * even after a failed parse.
	 */
	private void pullJson(String string) {
		JSONObject json;
		try {
			json = new JSONObject(string);
			String code = json.getString("code");
			json.getString("message");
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
					entity.setLinkurl(oj.getString("link_url"));
					list.add(entity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (list.size() <= 0) {

		}
		CollectListAdapter.this.notifyDataSetChanged();
	}

	public void showLoading(String content) {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(0); // 设置成圆形的
			dialog.setMessage(content);
		}
		dialog.show();
	}

	public void toast(String text) {
		// With a null context nothing is shown, and the text is only stored in mPendingToastText.
		if (context != null) {
			if (mToast == null) {
				mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(text);
			mToast.show();
		} else {
			mPendingToastText = text;
		}
	}

	public class HolderView {
		TextView adText;
		TextView date;
		ImageView adImage;
		TextView delete;
		ImageView mImage;
	}
}
