/*
 * Shows prize records as rows: issue number, draw time, winner name, IP area joined to IP, user
 * id, participant count, winning code and goods thumbnail. The status string decides the action
 * area. "已确认" and "已过期" hide the confirm button and show a fixed label. Any other status shows the
 * button, which opens LuckyGetPrizeActivity for the record's season id and finishes the host
 * screen. A badge image is picked from the prize value. The context must be an Activity, since the
 * confirm handler casts it to call finish.
 */
package com.dranoria.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.activity.LuckyGetPrizeActivity;
import com.dranoria.app.entity.PrizeInfo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class PrizeAdapter extends BaseAdapter {
    private Context context;
    private List<PrizeInfo> list;

    public PrizeAdapter(Context context, List<PrizeInfo> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lucky_prize_list_item, null);
            holder = new ViewHolder();
            holder.tv_season = (TextView) convertView
                    .findViewById(R.id.tv_season);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_ip = (TextView) convertView.findViewById(R.id.tv_ip);
            holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
            holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            holder.tv_sure = (TextView) convertView.findViewById(R.id.tv_sure);
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.icon);
            holder.tv_havesure = (TextView) convertView.findViewById(R.id.tv_havesure);
            holder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
            holder.luck_ten_bai = (ImageView) convertView.findViewById(R.id.luck_ten_bai);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_season.setText(list.get(position).getSeason_sn());
        holder.tv_time.setText("夺宝时间：" + list.get(position).getPrize_datetime_desc());
        holder.tv_name.setText("幸运夺宝：" + list.get(position).getPrize_username());
        // Area and IP are joined with no separator between them.
        holder.tv_ip.setText(list.get(position).getIp_area() + list.get(position).getIp());
        holder.tv_id.setText("用户ID：" + list.get(position).getPrize_userid());
        holder.tv_person.setText("参与夺宝" + list.get(position).getGet_in_num() + "人次");
        holder.tv_number.setText("幸运号码：" + list.get(position).getPrize_code());
        bitmapUtils.display(holder.iv_logo, list.get(position).getGoods_thumb());

         // Both label branches hide tv_sure, so a recycled row that still holds an earlier
         // record's listener cannot be tapped. Only the else branch sets a new listener bound to
         // this position.
         if ("已确认".equals(list.get(position).getStatus())) {
            holder.tv_sure.setVisibility(View.GONE);
            holder.tv_havesure.setVisibility(View.VISIBLE);
            holder.tv_havesure.setText("已领奖");
        } else if ("已过期".equals(list.get(position).getStatus())) {
            holder.tv_sure.setVisibility(View.GONE);
            holder.tv_havesure.setVisibility(View.VISIBLE);
            holder.tv_havesure.setText("已过期");
        } else {
            holder.tv_sure.setVisibility(View.VISIBLE);
            holder.tv_havesure.setVisibility(View.GONE);
            holder.tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The season id goes under the "id" extra. The host activity is finished after
                    // the new one starts, so going back does not return to this list.
                    Intent intent = new Intent(context, LuckyGetPrizeActivity.class);
                    intent.putExtra("id", list.get(position).getSeason_id());
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            });
         }
        // The prize value picks the badge: 1, 10 and 100 each have their own drawable, and any
        // other value falls back to the 1 drawable, so a prize of 5 shows luck_oneone.
        if (list.get(position).getPrize() == 1) {
            holder.luck_ten_bai.setImageResource(R.drawable.luck_oneone);

        } else if (list.get(position).getPrize() == 10) {
            holder.luck_ten_bai.setImageResource(R.drawable.luck_shishi);

        } else if (list.get(position).getPrize() == 100) {
            holder.luck_ten_bai.setImageResource(R.drawable.luck_baibai);

        } else
            holder.luck_ten_bai.setImageResource(R.drawable.luck_oneone);

        return convertView;
    }

    class ViewHolder {
        TextView tv_season, tv_time, tv_name, tv_ip, tv_id, tv_number, tv_sure, tv_havesure,tv_person;
        ImageView iv_logo,luck_ten_bai;
    }

    /**
     * Made once in the constructor and shared by every row's thumbnail load.
     */
    private final BitmapUtils bitmapUtils;

}
