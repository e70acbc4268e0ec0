/*
 * Binds news items to one of two row layouts, chosen by each item's getType. Type 0 uses a layout
 * with title, time and a thumbnail loaded from the item's thumb URL; type 1 uses a text-only
 * layout. Because getViewTypeCount reports two types, the list recycles rows per type, so a
 * convertView always has the current item's layout and its cached holder has the fields that
 * branch needs.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.NewsLists;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 新闻列表适配器
 */

public class NewsListAdapter extends BaseAdapter {

    /**
     * Number of row layouts; getType must return 0 or 1 for the list to accept the type and for
     * getView to inflate a view.
     */
    private int count = 2;
    private List<NewsLists> mData;
    private Context mContext;
    private LayoutInflater inflater;

    public NewsListAdapter(Context context, List<NewsLists> data) {
        inflater = LayoutInflater.from(context);
        mData = data;
        mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return count;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        // Inflation and binding switch on the same type, so the holder fields filled when
        // inflating are the ones used when binding below.
        int type = getItemViewType(position);
        NewsLists newsLists = mData.get(position);
        if (convertView == null) {
            mHolder = new ViewHolder();
            switch (type) {
                case 0: // 带图
                    convertView = inflater.inflate(R.layout.news_list_item_one, null);
                    mHolder.news_title_tv = (TextView) convertView.findViewById(R.id.news_title_tv);
                    mHolder.news_time_tv = (TextView) convertView.findViewById(R.id.news_time_tv);
                    mHolder.news_iamge_iv = (ImageView) convertView.findViewById(R.id.news_iamge_iv);
                    break;

                case 1: // 无图
                    convertView = inflater.inflate(R.layout.news_list_item_two, null);
                    mHolder.news_title_tvs = (TextView) convertView.findViewById(R.id.news_title_tvs);
                    mHolder.news_time_tvs = (TextView) convertView.findViewById(R.id.news_time_tvs);
                    break;
            }
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        switch (type) {
            case 0:
                mHolder.news_time_tv.setText(newsLists.getCreated_at());// 时间
                mHolder.news_title_tv.setText(newsLists.getTitle());// 标题
                // The thumb URL is also stored as the image view's tag.
                mHolder.news_iamge_iv.setTag(newsLists.getThumb());// 图片
                // A new BitmapUtils is made on each bind of an image row, and display starts
                // loading the thumb URL into the possibly recycled image view.
                BitmapUtils bitmapUtils = new BitmapUtils(mContext);
                bitmapUtils.display(mHolder.news_iamge_iv, newsLists.getThumb());
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.userbg);
                break;
            case 1:
                mHolder.news_time_tvs.setText(newsLists.getCreated_at());// 时间
                mHolder.news_title_tvs.setText(newsLists.getTitle());// 标题
                break;
        }
        return convertView;
    }

    public class ViewHolder {
        TextView news_time_tv;
        TextView news_title_tv;
        TextView news_time_tvs;
        TextView news_title_tvs;
        ImageView news_iamge_iv;
    }
}
