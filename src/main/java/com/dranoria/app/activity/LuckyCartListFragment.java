/*
 * Cart screen fragment. It inflates its layout and hides the host activity's bottom view. It then
 * attaches a ShopcartExpandableListViewAdapter over the groups list and the children map and
 * expands every group. The bottom bar is shown only when there are groups; otherwise the empty
 * layout takes the list's place. The adapter's check and count callbacks, the delete, pay and
 * check-all clicks, and onBackPressed all land on this fragment.
 */
package com.dranoria.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranoria.app.R;
import com.dranoria.app.adapter.ShopcartExpandableListViewAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.CardInfo;
import com.dranoria.app.entity.CardListInfo;
import com.dranoria.app.entity.UserInfoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LuckyCartListFragment extends BackHandledFragment implements ShopcartExpandableListViewAdapter.CheckInterface,
        ShopcartExpandableListViewAdapter.ModifyCountInterface, View.OnClickListener {

    private TextView tv_total_price, tv_delete;
    private TextView tv_go_to_pay;
    private ExpandableListView exListView;
    private CheckBox cb_check_all;
    private ShopcartExpandableListViewAdapter selva;
    private ImageView back;
    private Context context;
    private View empty;
    private LinearLayout bottom;
    private UserInfoView info;
    private String sepc_val;
    private double totalPrice = 0.00;// 购买的商品总价
    private int totalCount = 0;// 购买的商品总数量
    private ArrayList<CardListInfo> cardListInfos = new ArrayList<CardListInfo>();//存放购物车组数据
    private ArrayList<CardInfo> cardInfos = new ArrayList<CardInfo>();//存放购物车小项数据
    private TextView tv_num;
    private String id, good_id, spec_id;
    private String channle;

    private CardInfo cardInfo;
    private String mPendingToastText;

    /**
     * Group rows and, keyed by String, each group's child rows; both are given to the adapter in
     * initEvents.
     */
    private ArrayList<CardListInfo> groups = new ArrayList<CardListInfo>();
    private Map<String, ArrayList<CardInfo>> children = new HashMap<String, ArrayList<CardInfo>>();
    private Map<String, ArrayList<CardInfo>> childrens = new HashMap<String, ArrayList<CardInfo>>();
    private Bundle bundle;

    private boolean isfirst = true;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lucky_cart_list,
                container, false);
        initView(view);
        initEvents();
        return view;
    }

    private void initEvents() {

        // The adapter reports checkbox and quantity changes back through this fragment's
        // CheckInterface and ModifyCountInterface methods.
        selva = new ShopcartExpandableListViewAdapter(groups, children, getActivity());
        selva.setCheckInterface(this);
        selva.setModifyCountInterface(this);
        exListView.setAdapter(selva);
        virtualData();
        // Expansion has to follow setAdapter and virtualData, since expandGroup needs the adapter
        // to know the groups; e.g. with 3 groups, indices 0 to 2 are expanded.
        for (int i = 0; i < groups.size(); i++) {
            exListView.expandGroup(i);
        }
        Log.d("test", "groups" + groups.size());
        // With no groups the bottom bar is hidden, leaving only the empty view; otherwise the bar
        // and the delete button are shown.
        if (groups.size() <= 0) {
            bottom.setVisibility(View.GONE);
        } else {
            bottom.setVisibility(View.VISIBLE);
            tv_delete.setVisibility(View.VISIBLE);
        }
        cb_check_all.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_go_to_pay.setOnClickListener(this);
    }

    private void virtualData() {


    }

    private void initView(View view) {
        empty = (View) view.findViewById(R.id.emptylayout);

        context = getActivity();
        info = AppUtils.getUserInfo(getActivity());
        bottom = (LinearLayout) view.findViewById(R.id.bottoms);
        // Needs an attached host activity whose layout contains R.id.bottom; otherwise
        // findViewById returns null and this line throws.
        getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
        back = (ImageView) view.findViewById(R.id.back);

        exListView = (ExpandableListView) view.findViewById(R.id.exListView);
        // The list hides itself and shows this layout whenever the adapter reports no groups.
        exListView.setEmptyView(empty);
        cb_check_all = (CheckBox) view.findViewById(R.id.all_chekbox);
        tv_total_price = (TextView) view.findViewById(R.id.allMoney);
        tv_delete = (TextView) view.findViewById(R.id.tv_delete);
        tv_go_to_pay = (TextView) view.findViewById(R.id.tv_go_to_pay);
        tv_num = (TextView) view.findViewById(R.id.num);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the cart by swapping PersonalCenterFragment into the host's
                // R.id.usercontent container.
                getFragmentManager().beginTransaction().replace(R.id.usercontent, new PersonalCenterFragment()).commit();
            }
        });


    }


    @Override
    public void checkGroup(int groupPosition, boolean isChecked) {

    }

    @Override
    public void checkChild(int groupPosition, int childPosition, boolean isChecked) {

    }

    @Override
    public void deleteChild(int groupPosition, int childPosition) {

    }

    @Override
    public void doIncrease(int groupPosition, int childPosition,
                           View showCountView, boolean isChecked) {

    }

    @Override
    public void doDecrease(int groupPosition, int childPosition,
                           View showCountView, boolean isChecked) {

    }


    @Override
    public void onClick(View v) {

    }


    @Override
    public boolean onBackPressed() {

        return false;
    }
}
