/*
 * Binds cart rows whose add, subtract, delete and checkbox views run listeners supplied by the
 * caller, not handlers inside the adapter. Since each of those views carries its row position as a
 * tag, one shared listener can read v.getTag() to find which CartInfo to act on. The setters must
 * be called before rows are drawn, because getView attaches whatever listener is held at that
 * moment, null included. Each row also shows a title, a count, a thumbnail, the total and
 * remaining amounts, and a badge chosen from the prize value.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.CartInfo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class DuoBaoCartAdapter extends BaseAdapter {
	private Context context;
	private List<CartInfo> list;
	private CheckBox checkBox;
	private CheckInterface checkInterface;
	private View.OnClickListener deleteClick;
	private View.OnClickListener addClick;
	private View.OnClickListener subClick;

	/**
	 * The caller's listener for each row's checkbox; like the others, it finds its row through the
	 * checkbox's position tag.
	 */
	private View.OnClickListener clicker;

	public void setAddClickListener(View.OnClickListener addClick) {
		this.addClick = addClick;
	}

	public void setCheckInterface(CheckInterface checkInterface) {
		this.checkInterface = checkInterface;
	}

	public void setDeleteClickListener(View.OnClickListener deleteClick) {
		this.deleteClick = deleteClick;
	}

	public void setSubClickListener(View.OnClickListener subClick) {
		this.subClick = subClick;
	}

	public void setClick(View.OnClickListener click) {
		this.clicker = click;
	}

	class ViewHolder {
		public ImageView iv_delete;
		public TextView tv_sub;
		public TextView tv_add;
		public TextView tv_num;
		public TextView tv_name;
		public TextView tv_totalNum;
		public TextView tv_surplusNum;
		public ImageView iv_logo;
		public CheckBox checkBox;
		public ImageView luck_ten_bai;
	}

	private final BitmapUtils bitmapUtils;

	public DuoBaoCartAdapter(Context context, List<CartInfo> list,
			CheckBox checkBox) {
		this.context = context;
		this.list = list;
		this.checkBox = checkBox;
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.duobao_cartlist_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_intro);
			holder.tv_totalNum = (TextView) convertView
					.findViewById(R.id.tv_totalNum);
			holder.tv_surplusNum = (TextView) convertView
					.findViewById(R.id.tv_surplusNum);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
			holder.tv_sub = (TextView) convertView
					.findViewById(R.id.tv_reduce);
			holder.iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			holder.iv_logo = (ImageView) convertView
					.findViewById(R.id.iv_adapter_list_pic);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.check_box);
			holder.luck_ten_bai = (ImageView) convertView
					.findViewById(R.id.luck_ten_bai);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position tags are refreshed on every bind so recycled rows report the right item
		holder.iv_delete.setTag(position);
		holder.tv_sub.setTag(position);
		holder.tv_add.setTag(position);
		holder.checkBox.setTag(position);
		holder.tv_name.setText(list.get(position).getGoods_title());
		holder.tv_num.setText(list.get(position).getNum());
		bitmapUtils.display(holder.iv_logo, list.get(position).getGoods_thumb());
		// Binding runs on every call, so a listener set after rows were drawn reaches those rows
		// only when they are bound again.
		holder.tv_add.setOnClickListener(addClick);
		holder.tv_sub.setOnClickListener(subClick);
		holder.iv_delete.setOnClickListener(deleteClick);
		final CartInfo cartInfo = list.get(position);
		holder.checkBox.setOnClickListener(clicker);
		
		// The total is wrapped in 总需…人次; for example, an all_amount of 100 shows as 总需100人次.
		holder.tv_totalNum.setText("总需"+list.get(position).getAll_amount()+"人次");
		// Remaining is all_amount minus current_amount, so 100 total and 37 current shows 剩余63.
		holder.tv_surplusNum.setText("剩余"+(cartInfo.getAll_amount()-cartInfo.getCurrent_amount()));
		// Prize values 1, 10 and 100 each pick their own badge, and any other value falls back to
		// the same badge as 1.
		if (list.get(position).getPrize() == 1) {
			holder.luck_ten_bai.setImageResource(R.drawable.luck_oneone);
		}else if(list.get(position).getPrize() == 10){
			holder.luck_ten_bai.setImageResource(R.drawable.luck_shishi);
		}else if(list.get(position).getPrize() == 100){
			holder.luck_ten_bai.setImageResource(R.drawable.luck_baibai);
		}else{
			holder.luck_ten_bai.setImageResource(R.drawable.luck_oneone);
		}
		
		
		return convertView;
	}

	public interface CheckInterface {
		/**
		 * 组选框状态改变触发的事件
		 * 
		 * @param position
		 *            元素位置
		 * @param isChecked
		 *            元素选中与否
		 */
		public void check(int position, boolean isChecked);
	}

}
