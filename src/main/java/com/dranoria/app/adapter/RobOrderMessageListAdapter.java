/*
 * Shows the messages left on one order, one row per RobMessageInfo from the list given at
 * construction. Each bind fills the company name, message text and price, and picks a validation
 * badge and a rank badge from string codes. Tapping the name or the go arrow opens
 * CarCompanyShowActivity for the message's user. Tapping the submit button pushes a
 * PersonSubmitOrderFragment into the usercontent container. Both click handlers write into the
 * Bundle passed to the constructor when it is not null, so keys they put stay in that bundle for
 * later clicks, and the fragment receives that same bundle object as its arguments.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.activity.CarCompanyShowActivity;
import com.dranoria.app.activity.PersonSubmitOrderFragment;
import com.dranoria.app.entity.RobMessageInfo;

import java.util.List;

/**
 * 描述:单个抢单留言的信息列表
 */
public class RobOrderMessageListAdapter extends BaseAdapter{
	private List<RobMessageInfo> list;
	private Context context;
	private LayoutInflater inflater;
	private FragmentManager fm;
	/**
	 * Bundle from the caller; the click listeners use it in place and create a new one only when
	 * it is null, so any "itemid" the caller put here carries through to the submit fragment.
	 */
	private Bundle data;

	public RobOrderMessageListAdapter(Context context,FragmentManager fm,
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
			holder.mName = (TextView) convertView.findViewById(R.id.companyName);
			holder.mRank = (ImageView) convertView.findViewById(R.id.companyRank);
			holder.mAccept = (ImageView) convertView.findViewById(R.id.accept);
			holder.mMessageContent = (TextView) convertView.findViewById(R.id.messageContent);
			holder.mRobPrice=(TextView)convertView.findViewById(R.id.robPrice);
			holder.mSubmitOrder = (Button) convertView.findViewById(R.id.change);
			holder.go =(ImageView)convertView.findViewById(R.id.go);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的行也要绑定当前位置
		holder.mName.setOnClickListener(new MyCompanyOnClickListener(position));
		holder.go.setOnClickListener(new MyCompanyOnClickListener(position));
		RobMessageInfo info = list.get(position);
		holder.mName.setText(info.getCompany());
        // Validated codes arrive as strings, with the literal text "null" for no value; "Y"
        // selects the accept badge, "N" the unaccept badge, and any other value leaves the badge
        // as it is.
        if (!(info.getValidated().equals("null"))) {
        	if (info.getValidated().equals("Y")) {
        		holder.mAccept.setBackgroundResource(R.drawable.accept);
			}else if (info.getValidated().equals("N")) {
				holder.mAccept.setBackgroundResource(R.drawable.unaccept);
			}
			
		}
        if (!(info.getGroup_id().equals("null"))) {
        	// The group id is parsed as an int: 41 gives the golden badge, 36 diamond, 31 senior,
        	// and any other number the normal badge; a non-numeric value other than "null" makes
        	// parseInt throw NumberFormatException.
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
     
        holder.mMessageContent.setText(info.getMessContent());
        holder.mRobPrice.setText(info.getPrice());
        // A new listener is set on every bind, so a recycled button acts on the row it now shows.
        holder.mSubmitOrder.setOnClickListener(new MyOnClickListener(position));
		return convertView;

	}

	/**
	 * Holds the position from bind time and looks the entry up only on click, so the click uses
	 * whatever entry is at that index in the list at that moment.
	 */
	private class MyCompanyOnClickListener implements View.OnClickListener{
		
		private int pos;

		public MyCompanyOnClickListener(int pos){
			this.pos = pos;
		}
		
		@Override
		public void onClick(View v) {
			RobMessageInfo info = list.get(pos);
			 String userid=info.getMessUserId();//当前公司的id，用来传入该公司资料界面
		     // b is the adapter's shared bundle when one was given, so the "userid" and "from" put
		     // here remain in it afterwards.
		     Bundle b=data;
             if(b==null){
       		  b=new Bundle();
       		 	}
             b.putString("userid",userid);
             b.putString("from", "MyRobOrderMessageListFragment");
		     new CarCompanyShowActivity();
		     // putExtras copies the bundle's entries into the intent, so CarCompanyShowActivity
		     // reads "userid" and "from" as intent extras.
		     Intent intent =new Intent(context, CarCompanyShowActivity.class);//进入车企展示页面
             intent.putExtras(b);
		     context.startActivity(intent);
		}
		
	}

    /**
     * Handles the submit button: adds the chosen message's user id, message id and text to the
     * bundle and opens the submit-order fragment with it.
     */
    private class MyOnClickListener implements View.OnClickListener{
		
		private int pos;

		public MyOnClickListener(int pos){
			this.pos = pos;
		}
		
		@Override
		public void onClick(View v) {
			RobMessageInfo info = list.get(pos);
			 Bundle b=data;
             if(b==null){
       		  b=new Bundle();
       		 	}
             // Puts "itemid" back with its current value, so the key keeps whatever the caller
             // set, or maps to null when it was absent.
             b.putString("itemid",b.getString("itemid"));
             b.putString("grabUserId",info.getMessUserId());
             Log.d("test",info.getMessUserId());
             b.putString("grabId",info.getMessId());
             b.putString("grabMessage",info.getMessContent());

             // The fragment receives the same bundle object as its arguments, not a copy.
             PersonSubmitOrderFragment p=new PersonSubmitOrderFragment();//新创建的Fragment
		     p.setArguments(b);
		     String userid=info.getMessUserId();//返回没有用上
		     // add rather than replace keeps the current fragment underneath, and addToBackStack
		     // lets Back remove the new fragment and show this list again; commit runs the
		     // transaction asynchronously.
		     fm.beginTransaction().add(R.id.usercontent, p).addToBackStack(null).commit();//从一个Fragment到另一个Fragment的跳转
            
		     
		    
		}
		
	}
	
	/**
	 * Caches the row's views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView mName;
		ImageView mRank;
		ImageView mAccept;
		TextView mMessageContent;
		Button mSubmitOrder;
		TextView mRobPrice;
		ImageView go;
	}
}
