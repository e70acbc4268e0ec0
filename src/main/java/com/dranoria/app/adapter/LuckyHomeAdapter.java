/*
 * Binds each SeaSonInfo to a luck_home_item row. Each row shows a title, a percent text, a
 * participant progress bar, a badge for prize levels 10 and 100, and a thumbnail. The row's add
 * button acts only when a listener is set. For a logged-in user it calls the listener with the
 * season id, sends a cart request and plays a fly-off animation on the thumbnail; anyone else is
 * sent to LoginActivity and the hosting Activity is finished. The cart reply's total updates the
 * tv_num view passed into the constructor. The dialog field exists only after showHttpLoading and
 * is dismissed when a request ends.
 */
package com.dranoria.app.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.activity.LoginActivity;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.SeaSonInfo;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.MyBitmapUtils;
import com.dranoria.app.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyHomeAdapter extends BaseAdapter{
	private List<SeaSonInfo> list;
	private Context context;
	/**
	 * Count view owned by the host screen; every row's cart request writes to this one view,
	 * showing the total or hiding it.
	 */
	private TextView tv_num;
	/**
	 * Last cart total parsed from a successful server reply.
	 */
	private int num;
	private onAddDuoBaoListener listener;
	private MyBitmapUtils bitmapUtils;
	private ProgressDialog dialog;
	/**
	 * Read once in the constructor, so the click check sees the login state as it was when the
	 * adapter was built.
	 */
	private UserInfoView userInfo;
	public interface onAddDuoBaoListener{
		/**
		 * Receives the clicked row's season id just before the cart request is sent.
		 */
		void onAddDuoBVaoChanged(String id);
	}
	public void setListener(onAddDuoBaoListener listener){
		this.listener = listener;
	}
	public LuckyHomeAdapter(Context context,List<SeaSonInfo> list,TextView tv_num){
		this.context = context;
		this.list  = list;
		this.tv_num = tv_num;
		userInfo = AppUtils.getUserInfo(context);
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
		final ViewHolder holder ;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.luck_home_item, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_goodIcon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_goodName);
			holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.processbar);
			holder.tv_progress = (TextView) convertView.findViewById(R.id.tv_process);
			holder.luck_ten_bai = (ImageView) convertView.findViewById(R.id.luck_ten_bai);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(list.get(position).getGoods_title());
		holder.tv_progress.setText(list.get(position).getProgress()+"%");
		// Total and current participant counts arrive as strings and are parsed here; a
		// non-numeric value throws NumberFormatException. With total "200" and current "50" the
		// bar is a quarter full, while tv_progress shows the separate progress field.
		holder.progressBar.setMax(Integer.valueOf(list.get(position).getTotal_person()).intValue());
		holder.progressBar.setProgress(Integer.valueOf(list.get(position).getCurrent_person()).intValue());
		Log.e("==prize", list.get(position).getPrize()+"");
		// Prize 10 shows the luck_shi badge, 100 shows luck_bai, and every other value hides it,
		// so a recycled row never keeps a stale badge.
		if(list.get(position).getPrize() == 10){
			holder.luck_ten_bai.setVisibility(View.VISIBLE);
			holder.luck_ten_bai.setBackgroundResource(R.drawable.luck_shi);
		}else if(list.get(position).getPrize() == 100){
			holder.luck_ten_bai.setVisibility(View.VISIBLE);
			holder.luck_ten_bai.setBackgroundResource(R.drawable.luck_bai);
		}else{
			holder.luck_ten_bai.setVisibility(View.GONE);
		}
		holder.iv_icon.setTag(list.get(position).getGoods_thumb());
		// A new MyBitmapUtils is made for each bound row and kept in the field, which the click
		// handler below reads when it displays the thumbnail again.
		bitmapUtils = new MyBitmapUtils();
		bitmapUtils.display(holder.iv_icon, list.get(position).getGoods_thumb());
		// Even-row animation: the icon squashes to 30% height around a pivot at its right edge,
		// 30% down, while it fades out and slides half a parent width right and a full parent
		// height down. AnimationSet(true) shares one interpolator, and the set's 1000 ms duration
		// is applied to every child.
		AnimationSet animatorSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.0f);
		alphaAnimation.setDuration(1000);
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_PARENT, 1f);
		translateAnimation.setDuration(1000);
		
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f,1.0f,1.0f,0.3f,
				Animation.RELATIVE_TO_SELF,1.0f, Animation.RELATIVE_TO_SELF,0.3f);
		scaleAnimation.setDuration(1000);
		animatorSet.addAnimation(scaleAnimation);
		animatorSet.addAnimation(alphaAnimation);
		animatorSet.addAnimation(translateAnimation);
		animatorSet.setDuration(1000);
		
		// Odd-row variant with the same fade and squash, sliding a full parent width left instead;
		// it reuses the alpha and scale objects from the first set.
		TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_PARENT, 1f);
		translateAnimation.setDuration(1000);
		
		
		AnimationSet animationSets = new AnimationSet(true);
		animationSets.addAnimation(alphaAnimation);
		animationSets.addAnimation(translateAnimation2);
		animationSets.addAnimation(scaleAnimation);
		animationSets.setDuration(1000);
		final ViewHolder holder1 = holder;
		holder.tv_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					// With no stored user, or is_Login not "Y", the click opens LoginActivity. The
					// cast requires the adapter's context to be an Activity, which is then
					// finished.
					if(userInfo!=null&&"Y".equals(userInfo.getIs_Login())){
						listener.onAddDuoBVaoChanged(list.get(position).getSeason_id());
						requestData();
						// Row parity picks the direction, so neighbouring rows fly off to opposite
						// sides.
						if(position%2==0){
							holder1.iv_icon.startAnimation(animatorSet);
						}else{
							holder1.iv_icon.startAnimation(animationSets);
						}
						bitmapUtils.display(holder1.iv_icon, list.get(position).getGoods_thumb());
					 }else{
						 Intent intent = new Intent(context,LoginActivity.class);
						 context.startActivity(intent);
						 Activity mActivity = (Activity)context;
						 mActivity.finish();
					 }
				}
			}
		});
	
	
		return convertView;
	}
	class ViewHolder{
		TextView tv_name;
		ImageView iv_icon;
		TextView tv_add;
		ProgressBar progressBar;
		TextView tv_progress;
		ImageView luck_ten_bai;
	}
	private void requestData(){
		// With no network a toast is shown and no request is made, so the count view keeps its
		// last value.
		if(Utils.getNetState(context)==Constants.NO_NETWORK){
			Toast.makeText(context, "没有网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams requestParams = new RequestParams();
		requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(context));
		HttpUtils httpUtils = new HttpUtils();
		// Timeout in milliseconds, that is 50 seconds.
		httpUtils.configTimeout(50000);
		httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/duobao_order/cart", requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A dialog exists to dismiss only if showHttpLoading was called; otherwise the
				// request runs without one.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				toast("您的网络可能有问题， 无法连接网络");
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.d("test", arg0.result);
				pullCartJSON(arg0.result);
			}
		});
	}
	/**
	 * The count view changes only when the code reads "00" after AppUtils.interceptedStr. A
	 * missing data object raises JSONException, which is caught and printed, and the view is left
	 * unchanged. An absent total_num reads as 0, which hides the view.
	 */
	private void pullCartJSON(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.optString("code");
			String message = jsonObject.optString("message");
			if("00".equals(AppUtils.interceptedStr(code))){
				JSONObject object = jsonObject.getJSONObject("data");
				num = object.optInt("total_num");
			    if(num>0){
			    	tv_num.setVisibility(View.VISIBLE);
			    	tv_num.setText(num+"");
			    }else{
			    	tv_num.setVisibility(View.GONE);
			    }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds the spinner dialog on the first call and reuses it on later ones.
	 */
	public void showHttpLoading() {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("正在请求用户中心数据..."); 
		}
		dialog.show();
	}
	private String mPendingToastText;

	private Toast mToast;
	/**
	 * toast指定内容
	 * 
	 * @param text
	 */
	public void toast(String text) {
		if (this != null){
			// One Toast is created lazily and reused, so a new message replaces the one on screen
			// instead of queuing behind it.
			if (mToast == null) {
				mToast = Toast.makeText(this.context, "", Toast.LENGTH_SHORT);
			}
			mToast.setText(text);
			mToast.show();
		} else {
			mPendingToastText = text;
		}
	}

}
