/*
 * Lists the current user's locally stored system messages and opens the one the user taps.
 * Messages are loaded from DBManager in one pass when the view is built. Each item's extra JSON
 * decides where a tap leads: type 1 opens AnnounceDetailFragment and type 7 opens
 * StoresHelpFragment, both added on top with a back stack entry. The back row and the back key
 * replace usercontent with MessageCenterFragment, passing is_footer through.
 */
package com.dranoria.app.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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

//系统消息：本地保存的公告(announce, 类型1)和帮助通知(notice_help, 类型7)
public class AnnounceFragment extends BackHandledFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private FragmentManager frm;

    private List<MessageInfo> list;
    private DBManager dbm;
    private MyMessageListAdapter adapter;

    private TextView title;
    private RelativeLayout back;
    private Toast mToast;
    private ListView listview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so that the database helper exists before initView calls
        // requestData.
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
        title.setText("系统消息");
        list = new ArrayList<MessageInfo>();
        View empty = layout.findViewById(R.id.noLogTip);
        listview = (ListView) layout.findViewById(R.id.mecenter_letter);
        adapter = new MyMessageListAdapter(list, mContext);
        // With the empty view set, the noLogTip view shows in place of the list whenever the
        // adapter has no items.
        listview.setEmptyView(empty);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        requestData();
    }

    public void requestData() {
        UserInfoView uiv = AppUtils.getUserInfo(mContext);
        // 公告和帮助通知都存在新表xd_message_new
        if (AppUtils.getBooleanSharedPreferences(mContext, "sp_db", "db_message_new", false)) {
            // Passes message types 1 and 7 together with the user id. uiv is dereferenced without
            // a check, so a stored user is required here.
            list.addAll(dbm.getMessageList_new(1, 7, uiv.getUser_id()));
        }
        if (list.isEmpty()) {
            toast("暂无消息");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        backToMessageCenter();
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlayout:
                backToMessageCenter();
                break;
            default:
                break;
        }
    }

    private void backToMessageCenter() {
        MessageCenterFragment messageCenter = new MessageCenterFragment();
        Bundle b = new Bundle();
        b.putString("is_footer", this.getArguments().getString("is_footer"));
        messageCenter.setArguments(b);
        // This uses replace, unlike the message taps, so the list view is removed while the
        // transaction is still kept on the back stack.
        frm.beginTransaction().replace(R.id.usercontent, messageCenter).addToBackStack(null).commit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageInfo iteminfo = list.get(position);
        JSONObject object;
        try {
            //extra是推送的extra（json）
            object = new JSONObject(iteminfo.getExtra());
        } catch (JSONException e) {
            e.printStackTrace();
            // An extra that is not valid JSON makes the tap do nothing beyond logging the error.
            return;
        }
        Bundle b = new Bundle();
        b.putString("is_footer", this.getArguments().getString("is_footer"));
        if (iteminfo.getType() == 1) {//公告
            AnnounceDetailFragment detail = new AnnounceDetailFragment();
            b.putString("from", "list");
            // optString returns an empty string for a missing key, so an empty linkurl makes the
            // detail page fetch the announcement by itemid instead.
            b.putString("itemid", object.optString("item_id"));
            b.putString("linkurl", object.optString("linkurl"));
            detail.setArguments(b);
            // Using add rather than replace keeps this list fragment underneath the detail. The
            // from=list value sends the detail's own back action to a fresh AnnounceFragment.
            frm.beginTransaction().add(R.id.usercontent, detail).addToBackStack(null).commit();
        } else if (iteminfo.getType() == 7) {//帮助
            StoresHelpFragment help = new StoresHelpFragment();
            // The help page reads link_url, which is a different key from the announcement's
            // linkurl.
            b.putString("link_url", object.optString("link_url"));
            help.setArguments(b);
            frm.beginTransaction().add(R.id.usercontent, help).addToBackStack(null).commit();
        }
    }

    public void toast(String str) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(str);
        mToast.show();
    }
}
