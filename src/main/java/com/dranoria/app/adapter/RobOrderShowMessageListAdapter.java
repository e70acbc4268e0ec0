/*
 * Shows the messages on an order in read-only form, one row per RobMessageInfo from the list given
 * at construction, reusing the same row layout as the editable message list. Every row shows the
 * accept badge, a rank badge chosen from the group id, the grab message and the price. A row whose
 * message content is "show" has its submit button hidden; on any other row the button opens
 * PersonSubmitOrderShowFragment in the usercontent container. Tapping the company name or the go
 * arrow opens CarCompanyShowActivity with the row's user id.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.activity.CarCompanyShowActivity;
import com.dranoria.app.activity.PersonSubmitOrderShowFragment;
import com.dranoria.app.entity.RobMessageInfo;

import java.util.List;

/**
 * 描述:单个抢单留言的信息列表
 */
public class RobOrderShowMessageListAdapter extends BaseAdapter{
	private List<RobMessageInfo> list;
	private Context context;
	private LayoutInflater inflater;
	private FragmentManager fm;
	/**
	 * Bundle from the caller; the submit listener writes into it in place, or into a new bundle
	 * when it is null, and hands it to the fragment as arguments.
	 */
	private Bundle data;

	public RobOrderShowMessageListAdapter(Context context,FragmentManager fm,
			List<RobMessageInfo> list,Bundle data) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.fm=fm;
		this.data=data;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_my_order_message_list_item, null);
			holder = new ViewHolder();
			holder.liuyan=(TextView) convertView.findViewById(R.id.messageLabel);
			holder.baojia=(TextView) convertView.findViewById(R.id.robPriceLabel);
			holder.mName = (TextView) convertView.findViewById(R.id.companyName);
			holder.mRank = (ImageView) convertView.findViewById(R.id.companyRank);
			holder.mAccept = (ImageView) convertView.findViewById(R.id.accept);
			holder.mMessageContent = (TextView) convertView.findViewById(R.id.messageContent);
			holder.mRobPrice=(TextView)convertView.findViewById(R.id.robPrice);
			holder.mSubmitOrder = (Button) convertView.findViewById(R.id.change);
			holder.go = (ImageView) convertView.findViewById(R.id.go);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的行也要绑定当前位置
		holder.mName.setOnClickListener(new MyCompanyOnClickListener(position));
		holder.go.setOnClickListener(new MyCompanyOnClickListener(position));
		RobMessageInfo info = list.get(position);
		holder.mName.setText(info.getCompany());
        // This list always shows the accept badge, whatever the entry's validated value is.
        holder.mAccept.setBackgroundResource(R.drawable.accept);
        if (!(info.getGroup_id().equals("null"))) {
        	// Same mapping as the editable list: 41 gives golden, 36 diamond, 31 senior, any other
        	// number normal; a non-numeric value other than "null" makes parseInt throw.
        	switch (Integer.parseInt(info.getGroup_id())) {
			case 41:
				holder.mRank.setBackgroundResource(R.drawable.golden);
				break;
			case 36:
				holder.mRank.setBackgroundResource(R.drawable.diamond);
				break;
			case 31:
				holder.mRank.setBackgroundResource(R.drawable.senior);
				break;

			default:
				holder.mRank.setBackgroundResource(R.drawable.normal);
				break;
			}
		}
     
        // The displayed text comes from the grab message, while the message content field only
        // selects the button state below.
        holder.mMessageContent.setText(info.getGrabmessage());
        holder.mRobPrice.setText(info.getPrice());
        // 展示的订单不用提交，直接隐藏按钮
        if("show".equals(info.getMessContent())){
        	holder.mSubmitOrder.setVisibility(View.GONE);
        }else{
        	// Calling "show".equals on the constant means a null message content falls into this
        	// branch instead of throwing.
        	holder.mSubmitOrder.setOnClickListener(new MyOnClickListener(position));
        }
		return convertView;

	}

	/**
	 * Opens the company page for the entry at the position captured at bind time.
	 */
	private class MyCompanyOnClickListener implements View.OnClickListener{
		
		private int pos;

		public MyCompanyOnClickListener(int pos){
			this.pos = pos;
		}
		
		@Override
		public void onClick(View v) {
			RobMessageInfo info = list.get(pos);
			 // Reads getUserid here, whereas the submit handler uses getMessUserId.
			 String userid=info.getUserid();//当前公司的id，用来传入该公司资料界面
             Bundle b=new Bundle();
             b.putString("userid",userid);
             b.putString("from", "MyRobMessageShowFragment");
		     Intent intent =new Intent(context, CarCompanyShowActivity.class);//进入车企展示页面
             // The activity receives "userid" as the only extra on this intent.
             intent.putExtra("userid", userid);
		     context.startActivity(intent);
		}
		
	}
	
    private class MyOnClickListener implements View.OnClickListener{//点击提交时执行
		
		private int pos;

		public MyOnClickListener(int pos){
			this.pos = pos;
		}
		
		@Override
		public void onClick(View v) {
			// The entry is read from the list at click time, using the position captured at bind
			// time.
			RobMessageInfo info = list.get(pos);
			 Bundle b=data;
             if(b==null){
       		  b=new Bundle();
       		 	}
             b.putString("itemid",b.getString("itemid"));//点击这条留言的item的id传入
             b.putString("grabUserId",info.getMessUserId());
             b.putString("grabId",info.getMessId());
             b.putString("grabMessage",info.getGrabmessage());
             b.putString("from", "MyRobMessageShowFragment");//区别是从哪里进入提交订单页面；
             // The fragment receives the shared bundle object itself as its arguments.
             PersonSubmitOrderShowFragment p=new PersonSubmitOrderShowFragment();//新创建的Fragment
		     p.setArguments(b);
		     String userid=info.getMessUserId();
		     // Adds on top of the current fragment and pushes onto the back stack, so Back returns
		     // to this list.
		     fm.beginTransaction().add(R.id.usercontent, p).addToBackStack(null).commit();
		     
		}
	}
	
	/**
	 * Holds the row's views once they are looked up, so recycled rows skip findViewById.
	 */
	public  class ViewHolder {
		TextView mName;
		ImageView mRank;
		ImageView mAccept;
		TextView mMessageContent;
		Button mSubmitOrder;
		TextView mRobPrice;
		ImageView go;
		TextView liuyan;
		TextView baojia;
	}
}
