/*
 * Lists the current user's stored order messages and opens the order detail for a tapped one. Its
 * setup matches the notice list: it hides the host activity's bottom view, and when the
 * "db_message_new" preference flag is set it fills the list shown by MyMessageListAdapter from
 * DBManager. The back button and onBackPressed both return to MessageCenterFragment and pass on
 * "is_footer". A tap reads order_no from the row's JSON extra and adds MyOrderDetailShowFragment
 * over this list in R.id.usercontent.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.MyMessageListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.db.DBManager;
import com.dranoria.app.entity.MessageInfo;
import com.dranoria.app.entity.UserInfoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//订单消息
public class OrderMessageListFragment extends BackHandledFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private FragmentManager frm;

    private List<MessageInfo> list;
    private DBManager dbm;
    private MyMessageListAdapter adapter;

    private TextView title;
    private RelativeLayout back;
    private String mPendingToastText;
    private Toast mToast;
    private ListView listview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbm = new DBManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frm = getFragmentManager();

        View layout = inflater.inflate(R.layout.fragment_mecenter_letter, null);
        initView(layout);
        return layout;
    }

    public void initView(View layout) {
        getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
        back = (RelativeLayout) layout.findViewById(R.id.backlayout);
        back.setOnClickListener(this);
        title = (TextView) layout.findViewById(R.id.title);
        title.setText("订单消息");

        // The ListView shows this view whenever the adapter has no rows.
        View empty = layout.findViewById(R.id.noLogTip);
        list = new ArrayList<MessageInfo>();
        listview = (ListView) layout.findViewById(R.id.mecenter_letter);
        adapter = new MyMessageListAdapter(list, mContext);
        listview.setEmptyView(empty);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        requestData();
    }

    public void requestData() {
        boolean isExist = AppUtils.getBooleanSharedPreferences(mContext, "sp_db", "db_message_new", false);
        if (isExist) {
            UserInfoView uiv = AppUtils.getUserInfo(mContext);
            // Only rows from the single query with argument 2 for the current user are loaded, and
            // they are appended to list.
            list.addAll(dbm.getMessageList_new(2, uiv.getUser_id()));
            // Two cases end in the same "暂无消息" toast: the flag is unset, or the query returned no
            // rows.
            if (list.size() > 0) {

                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(mContext, "暂无消息", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(mContext, "暂无消息", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onBackPressed() {
        // getArguments() must be non-null, since its "is_footer" value is copied into the new
        // MessageCenterFragment that replaces the container.
        MessageCenterFragment messageCenter = new MessageCenterFragment();
        Bundle b = new Bundle();
        b.putString("is_footer", this.getArguments().getString("is_footer"));
        messageCenter.setArguments(b);
        frm.beginTransaction().replace(R.id.usercontent, messageCenter).addToBackStack(null).commit();
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlayout:
                MessageCenterFragment messageCenter = new MessageCenterFragment();
                Bundle b = new Bundle();
                b.putString("is_footer", this.getArguments().getString("is_footer"));
                messageCenter.setArguments(b);
                frm.beginTransaction().replace(R.id.usercontent, messageCenter).addToBackStack(null).commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes list directly, and every row opens the order detail whatever its type.
        MessageInfo iteminfo = list.get(position);
        final MyOrderDetailShowFragment orderDetail = new MyOrderDetailShowFragment();
        String extra = iteminfo.getExtra();
        JSONObject object = null;
        try {
            object = new JSONObject(extra);
            // getString throws JSONException when order_no is missing, which skips setting the
            // arguments; the detail fragment is still added below.
            String order_no = object.getString("order_no");
            // This fragment's own argument Bundle is reused, so "orderNo", "is_footer" and "from"
            // are also written into it before it is handed to the detail fragment.
            Bundle b = this.getArguments();
            if (b == null) {
                b = new Bundle();
            }
            b.putString("orderNo", order_no);
            b.putString("is_footer", this.getArguments().getString("is_footer"));
            b.putString("from", "OrderMessageListFragment");
            orderDetail.setArguments(b);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // add, rather than replace, leaves this list under the detail fragment, and the back-stack
        // entry lets back remove the detail again.
        frm.beginTransaction().add(R.id.usercontent, orderDetail).addToBackStack(null).commit();
    }

    public void toast(String str) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(str);
        mToast.show();
    }

    @Override
    public void onAttach(Activity activity) {
        // Shows any pending text once as a long toast on attach and clears it so it is not shown
        // again.
        if (!TextUtils.isEmpty(mPendingToastText)) {
            Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG).show();
            mPendingToastText = "";
        }
        super.onAttach(activity);
    }

}
