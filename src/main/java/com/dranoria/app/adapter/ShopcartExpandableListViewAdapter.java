/*
 * Feeds an expandable list in which each CardListInfo group is a shop row with a tick box. Each
 * child is a CardInfo cart line with picture, title, spec, price, count, and +, - and delete
 * buttons. Children are found by looking up the group's id in the children map, so every group id
 * must have an entry there or counting and binding fail. The adapter itself changes only the
 * choosed flags; count changes and deletions are left to ModifyCountInterface. Both interfaces
 * must be set before the user taps a row.
 */
package com.dranoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.entity.CardInfo;
import com.dranoria.app.entity.CardListInfo;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shopping cart grouped by shop: a group per shop, its goods (children map keyed by group id) below.
 * A tick sets the entity's flag first, then tells CheckInterface; +, - and delete go to
 * ModifyCountInterface.
 */
public class ShopcartExpandableListViewAdapter extends BaseExpandableListAdapter {
    private List<CardListInfo> groups;
    /**
     * Keyed by CardListInfo.getId(); each list is indexed by child position.
     */
    private Map<String, ArrayList<CardInfo>> children;
    private Context context;
    /**
     * Must be set before any tick, since the click handlers call it without a null check.
     */
    private CheckInterface checkInterface;
    private ModifyCountInterface modifyCountInterface;
    private BitmapUtils bitmapUtils;

    public ShopcartExpandableListViewAdapter(List<CardListInfo> groups, Map<String, ArrayList<CardInfo>> children, Context context) {
        this.groups = groups;
        this.children = children;
        this.context = context;
        bitmapUtils = new BitmapUtils(context);
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    public void setModifyCountInterface(ModifyCountInterface modifyCountInterface) {
        this.modifyCountInterface = modifyCountInterface;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks the list up by the group's id on every call. For example, a group with id "7"
        // counts the entries of children.get("7").
        return children.get(groups.get(groupPosition).getId()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groups.get(groupPosition).getId()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shopcart_group_item, null);
            holder.check = (CheckBox) convertView.findViewById(R.id.group_check);
            holder.shopName = (TextView) convertView.findViewById(R.id.shop_name);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        final CardListInfo group = groups.get(groupPosition);
        holder.shopName.setText(group.getCopany_name());
        // setChecked runs before the new listener is attached, and an OnClickListener fires only
        // on user clicks, so binding never reports a tick.
        holder.check.setChecked(group.isChoosed());
        // A fresh listener is set on each bind, so a recycled row reports the group it now shows,
        // not the one it was built for.
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By click time the CheckBox has already toggled, so isChecked gives the new
                // state.
                boolean checked = ((CheckBox) v).isChecked();
                group.setChoosed(checked);
                checkInterface.checkGroup(groupPosition, checked);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shopcart_child_item, null);
            holder.check = (CheckBox) convertView.findViewById(R.id.child_check);
            holder.thumb = (ImageView) convertView.findViewById(R.id.goods_thumb);
            holder.title = (TextView) convertView.findViewById(R.id.goods_title);
            holder.spec = (TextView) convertView.findViewById(R.id.goods_spec);
            holder.price = (TextView) convertView.findViewById(R.id.goods_price);
            holder.reduce = (TextView) convertView.findViewById(R.id.reduce);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            holder.increase = (TextView) convertView.findViewById(R.id.increase);
            holder.delete = (TextView) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // getChild does the same map lookup as getChildrenCount, so the same id rule applies.
        final CardInfo product = (CardInfo) getChild(groupPosition, childPosition);
        bitmapUtils.display(holder.thumb, product.getThumb());
        holder.title.setText(product.getGoods_title());
        holder.spec.setText(product.getGoods_spec_val());
        // Uses the full-width yen sign before the single price.
        holder.price.setText("￥" + product.getSingle_price());
        holder.count.setText(product.getGoods_num());
        holder.check.setChecked(product.isChoosed());
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                product.setChoosed(checked);
                checkInterface.checkChild(groupPosition, childPosition, checked);
            }
        });
        // The count view is handed over so the callback can write the new number straight into
        // this row. The tick state is read at click time, not at bind time.
        holder.increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyCountInterface.doIncrease(groupPosition, childPosition, holder.count, holder.check.isChecked());
            }
        });
        holder.reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyCountInterface.doDecrease(groupPosition, childPosition, holder.count, holder.check.isChecked());
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only positions are passed; removing the entry and refreshing the list are left
                // to the callback.
                modifyCountInterface.deleteChild(groupPosition, childPosition);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so the list reports no child clicks; taps are handled by
        // the row's own tick box and buttons.
        return false;
    }

    /**
     * Receives tick changes after the new state has already been stored in the matching group or
     * child entity.
     */
    public interface CheckInterface {
        void checkGroup(int groupPosition, boolean isChecked);

        void checkChild(int groupPosition, int childPosition, boolean isChecked);
    }

    /**
     * For + and - it receives the row's positions, its count TextView and its current tick state;
     * for delete, only the positions. The adapter changes no counts itself.
     */
    public interface ModifyCountInterface {
        void doIncrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);

        void doDecrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);

        void deleteChild(int groupPosition, int childPosition);
    }

    class GroupHolder {
        CheckBox check;
        TextView shopName;
    }

    class ChildHolder {
        CheckBox check;
        ImageView thumb;
        TextView title;
        TextView spec;
        TextView price;
        TextView reduce;
        TextView count;
        TextView increase;
        TextView delete;
    }
}
