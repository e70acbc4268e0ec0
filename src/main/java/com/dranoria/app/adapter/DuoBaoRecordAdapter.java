/*
 * Binds a list of PrizeInfo lucky-draw records to lucky_duobao_list_item rows and reuses inflated
 * rows through a ViewHolder kept in each row's tag. On each bind it fills the texts and the
 * progress bar and picks the ended or not-started layout from the status. It also sends an
 * again_buy GET for the row's season id, and the reply hides the row's tv_sure button unless the
 * code is "0123001". Clicks on tv_sure or tv_again send the same request through the one-argument
 * requestData, and a "0123001" reply opens LuckyGoodsDetailsActivity for the season id the server
 * returns. tv_go opens DuoBaoCodeActivity with the row's title, season number, participation count
 * and season id.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.activity.DuoBaoCodeActivity;
import com.dranoria.app.activity.LuckyGoodsDetailsActivity;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.PrizeInfo;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DuoBaoRecordAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept by reference. getCount, getView and the network callbacks all read
	 * it by position, so changes the caller makes show up on the next bind.
	 */
	private List<PrizeInfo> list;
	/**
	 * One BitmapUtils per adapter loads each row's thumbnail into iv_logo.
	 */
	private final BitmapUtils bitmapUtils;

	public DuoBaoRecordAdapter(Context context, List<PrizeInfo> list) {
		this.context = context;
		this.list = list;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lucky_duobao_list_item, null);
			holder.tv_season = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_prize_num = (TextView) convertView
					.findViewById(R.id.tv_prize_num);
			holder.tv_ip = (TextView) convertView.findViewById(R.id.tv_ip);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			holder.tv_number = (TextView) convertView
					.findViewById(R.id.tv_number);
			holder.tv_person = (TextView) convertView
					.findViewById(R.id.tv_person);
			holder.tv_person_num = (TextView) convertView.findViewById(R.id.tv_person_num);
			holder.tv_sure = (TextView) convertView.findViewById(R.id.tv_sure);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.icon);
			holder.iv_prizeicon = (ImageView) convertView
					.findViewById(R.id.iv_prizeicon);
			holder.layout_end = (RelativeLayout) convertView
					.findViewById(R.id.layout_end);
			holder.layout_noSrart = (LinearLayout) convertView
					.findViewById(R.id.layout_noSrart);
			holder.layout_number = (LinearLayout) convertView
					.findViewById(R.id.layout_number);
			holder.tv_total = (TextView) convertView
					.findViewById(R.id.tv_total);
			holder.tv_current = (TextView) convertView.findViewById(R.id.tv_current);
			holder.tv_go = (TextView) convertView.findViewById(R.id.tv_go);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.processbar);
			holder.tv_again = (TextView) convertView.findViewById(R.id.tv_again);
			holder.luck_ten_bai = (ImageView) convertView.findViewById(R.id.luck_ten_bai);
			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// recycled rows must point at the item they currently show
		holder.tv_sure.setTag(position);
		holder.tv_again.setTag(position);
		holder.tv_season.setText(list.get(position).getSeason_sn());
		holder.tv_time
				.setText("夺宝时间：" + list.get(position).getDate_time());
		holder.tv_name
				.setText("幸运夺宝:"
						+ list.get(position).getGood_title());
		// Status "-1" shows the ended layout with the winner details and the winning-code row. "1"
		// and any other value, including null, show the not-started layout and hide the
		// winning-code row.
		if("1".equals(list.get(position).getStatus())){
			holder.layout_end.setVisibility(View.GONE);
			holder.layout_noSrart.setVisibility(View.VISIBLE);
			holder.layout_number.setVisibility(View.GONE);
		}else if("-1".equals(list.get(position).getStatus())){
			holder.layout_end.setVisibility(View.VISIBLE);
			holder.layout_noSrart.setVisibility(View.GONE);
			holder.tv_person_num.setText(list.get(position).getPrize_in_num());
			holder.tv_prize_num
			.setText(list.get(position).getPrize_username());
			holder.layout_number.setVisibility(View.VISIBLE);
			// The winner icon shows only when the winning user id equals this record's user id.
			// prize_userid must be non-null here because equals is called on it.
			if(list.get(position).getPrize_userid().equals(list.get(position).getUserid())){
				holder.iv_prizeicon.setVisibility(View.VISIBLE);
			}else{
				holder.iv_prizeicon.setVisibility(View.GONE);
			}
		}else{
			holder.layout_end.setVisibility(View.GONE);
			holder.layout_noSrart.setVisibility(View.VISIBLE);
			holder.layout_number.setVisibility(View.GONE);
		}
		holder.tv_number
				.setText(list.get(position).getPrize_code());
		// The button is turned back on at every bind because pullJSONs may have hidden it for the
		// item this recycled row showed before. The request sent below decides again for the
		// current item.
		holder.tv_sure.setVisibility(View.VISIBLE);
		holder.tv_total.setText("总需" + list.get(position).getAll_amount() + "人次");
		// Remaining is the total minus the amount bought. For example, all_amount 100 and
		// current_amount 37 give "剩余63人次", and the bar below shows 37 out of a max of 100.
		holder.tv_current.setText("剩余" + (list.get(position).getAll_amount() - list.get(position).getCurrent_amount()) + "人次");
		holder.tv_person.setText("参与夺宝：" + list.get(position).getGet_in_num() + "人次"); 
		holder.progressBar.setMax(list.get(position).getAll_amount());
		holder.progressBar.setProgress(list.get(position).getCurrent_amount());
		holder.tv_ip.setText(list.get(position).getIp_area() + " IP " + list.get(position).getIp());
		holder.tv_id.setText("用户ID：" + list.get(position).getUserid());
		// A prize tier of 1, 10 or 100 picks the matching badge. Any other value falls back to the
		// tier-1 badge.
		if(list.get(position).getPrize() == 1){
			holder.luck_ten_bai.setImageResource(R.drawable.luck_oneone);
		}else if(list.get(position).getPrize() == 10){
			holder.luck_ten_bai.setImageResource(R.drawable.luck_shishi);
		}else if(list.get(position).getPrize() == 100){
			holder.luck_ten_bai.setImageResource(R.drawable.luck_baibai);
		}else{
			holder.luck_ten_bai.setImageResource(R.drawable.luck_oneone);
		}
		
		// This request is sent at every bind, so scrolling a row back into view queries the server
		// again for its season.
		requestData(list.get(position).getSeason_id(),holder.tv_sure);
		bitmapUtils.display(holder.iv_logo, list.get(position).getThumb());
		holder.tv_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position comes from the button's tag and not from the captured parameter, so
				// the click acts on the item the row shows now.
				int pos = (Integer) holder.tv_sure.getTag();
				requestData(
						list.get(pos).getSeason_id());
			}
		});
		
		holder.tv_again.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (Integer) holder.tv_again.getTag();
				requestData(
						list.get(pos).getSeason_id());
			}
		});
		holder.tv_go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This listener uses the captured position. A new listener is set at every bind,
				// so it matches the item just bound.
				Intent intent = new Intent(context,DuoBaoCodeActivity.class);
				intent.putExtra("name", list.get(position).getGood_title());
				intent.putExtra("season", list.get(position).getSeason_sn());
				intent.putExtra("num", list.get(position).getGet_in_num());
				intent.putExtra("id", list.get(position).getSeason_id());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_season;
		TextView tv_time;
		TextView tv_name;
		TextView tv_prize_num;
		TextView tv_ip;
		TextView tv_id;
		TextView tv_number;
		TextView tv_person;
		TextView tv_person_num;
		TextView tv_sure;
		TextView tv_total;
		TextView tv_current;
		TextView tv_go;
		TextView tv_again;
		ProgressBar progressBar;
		ImageView luck_ten_bai;
		ImageView iv_logo;
		ImageView iv_prizeicon;
		RelativeLayout layout_end;
		LinearLayout layout_noSrart;
		LinearLayout layout_number;

	}


	/**
	 * This is the variant used while binding. It takes tv_sure so the reply can change that
	 * button. With no network it only shows a toast and sends nothing.
	 */
	private void requestData(final String season_id, final TextView tv_sure) {
		if (Utils.getNetState(context) == Constants.NO_NETWORK) {
			Toast.makeText(context, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {

			RequestParams params = new RequestParams();
			final String Url = "https://api.shop.example/api/duobao/again_buy";
			// Each again_buy request carries the stored access token as a header and the season id
			// as the current_season_id query parameter.
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(context));
			params.addQueryStringParameter("current_season_id", season_id);
			HttpUtils httpUtils = new HttpUtils();
			// The timeout is in milliseconds, so 50 * 1000 is 50 seconds.
			httpUtils.configTimeout(50 * 1000);
			httpUtils.send(HttpRequest.HttpMethod.GET, Url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							// A failed request only shows a toast and leaves the button visible,
							// as it was set during binding.
							Toast.makeText(context, "您的网络可能有问题， 无法连接网络",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							Log.d("test", response.result);
							// The button may have been recycled for another row while the request
							// was in flight. The reply is applied only if the tag is still a valid
							// position whose season id matches the one requested.
							Object pos = tv_sure.getTag();
							if (pos instanceof Integer && (Integer) pos < list.size()
									&& TextUtils.equals(season_id, list.get((Integer) pos).getSeason_id())) {
								pullJSONs(response.result, tv_sure);
							}
						}
					});
		}
	}

	// hides the button when the season cannot be bought again
	private void pullJSONs(String result, TextView tv_sure2) {
		try {
			JSONObject json = new JSONObject(result);
			String code = json.optString("code");
			json.optString("message");
			// Any code other than "0123001" hides the button, including a missing code, which
			// optString turns into an empty string. Unparsable JSON is caught and leaves the
			// button visible.
			if (!"0123001".equals(code)) {
				tv_sure2.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is the click variant. It checks no view, and a successful reply goes to pullJSON, which
	 * may start a new activity.
	 */
	private void requestData(String season_id) {
		if (Utils.getNetState(context) == Constants.NO_NETWORK) {
			Toast.makeText(context, "没有网络连接", Toast.LENGTH_SHORT).show();
		} else {

			RequestParams params = new RequestParams();
			final String Url = "https://api.shop.example/api/duobao/again_buy";
			params.addHeader("X-ACCESS-TOKEN",
					AppUtils.getAccessToken(context));
			params.addQueryStringParameter("current_season_id", season_id);
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.configTimeout(50 * 1000);
			httpUtils.send(HttpRequest.HttpMethod.GET, Url, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {
							Toast.makeText(context, "您的网络可能有问题， 无法连接网络",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							Log.d("test", response.result);
							pullJSON(response.result);
						}
					});
		}
	}

	// opens the details of the new season on success
	private void pullJSON(String result) {
		try {
			JSONObject json = new JSONObject(result);
			String code = json.optString("code");
			json.optString("message");
			if ("0123001".equals(code)) {
				// getJSONObject throws if "data" is missing or is not an object; the catch below
				// then prints the stack trace and nothing is opened. A missing season_id inside it
				// is passed on as an empty string.
				JSONObject data= json.getJSONObject("data");
				String season_id = data.optString("season_id");
				Intent intent = new Intent(context,LuckyGoodsDetailsActivity.class);
				intent.putExtra("season_id", season_id);
				context.startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
