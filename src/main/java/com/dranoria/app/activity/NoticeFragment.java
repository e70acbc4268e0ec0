/*
 * Shows the current user's stored notices in a list and opens a detail fragment for a tapped one.
 * When its view is created it hides the host activity's bottom view and, if a preference flag is
 * set, loads rows from DBManager into the list shown by MyMessageListAdapter. A tap decodes the
 * row's JSON extra into a Bundle and adds either a grab-message detail (type 3) or an info detail
 * (type 5) over this fragment in R.id.usercontent. The back button and onBackPressed both replace
 * the container with MessageCenterFragment and pass along this fragment's "is_footer" argument.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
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
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.db.DBManager;
import com.dranoria.app.entity.MessageInfo;
import com.dranoria.app.entity.UserInfoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//消息通知
public class NoticeFragment extends BackHandledFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private FragmentManager frm;

    /**
     * Rows shown by the adapter; only requestData fills it, and it appends, so calling requestData
     * again without clearing would duplicate rows.
     */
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
        // Created once per fragment instance from the host activity and used by requestData.
        dbm = new DBManager(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frm = getFragmentManager();
        // Uses the same layout as the order-message list; only the title text differs.
        View layout = inflater.inflate(R.layout.fragment_mecenter_letter, null);
        initView(layout);
        return layout;
    }

    public void initView(View layout) {
        // Looks up R.id.bottom in the host activity rather than in this layout, so the activity
        // must contain that view when this fragment's view is created.
        getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
        back = (RelativeLayout) layout.findViewById(R.id.backlayout);
        back.setOnClickListener(this);
        title = (TextView) layout.findViewById(R.id.title);
        title.setText("消息通知");
        list = new ArrayList<MessageInfo>();
        View empty = layout.findViewById(R.id.noLogTip);
        listview = (ListView) layout.findViewById(R.id.mecenter_letter);
        // The adapter is given the list that requestData fills before it calls
        // notifyDataSetChanged.
        adapter = new MyMessageListAdapter(list, mContext);
        listview.setEmptyView(empty);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        requestData();

    }

    public void requestData() {
        // The "db_message_new" flag in the "sp_db" preferences defaults to false; when it is false
        // nothing is read and only the "暂无消息" toast appears.
        boolean isExist = AppUtils.getBooleanSharedPreferences(mContext, "sp_db", "db_message_new", false);
        if (isExist) {
            UserInfoView uiv = AppUtils.getUserInfo(mContext);
            // Rows from the first query come before rows from the second; onItemClick acts only on
            // rows whose type is 3 or 5.
            list.addAll(dbm.getMessageList_new(3, 7, uiv.getUser_id()));
            list.addAll(dbm.getMessageList_new(5, uiv.getUser_id()));
            Log.d("test",list.size()+"");
            adapter.notifyDataSetChanged();

        } else {
            Toast.makeText(mContext, "暂无消息", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Builds a new MessageCenterFragment, replaces the whole container with it and adds the
        // transaction to the back stack; getArguments() must be non-null here because its
        // "is_footer" value is copied across.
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
                // Same navigation as onBackPressed, started from the backlayout view in this
                // layout.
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
        // The tapped row's type selects the detail fragment; rows of any other type are ignored.
        MessageInfo iteminfo = list.get(position);
        if (iteminfo.getType() == 3) {//抢单消息
            MyRobMessageShowFragment grabOrderDetail = new MyRobMessageShowFragment(new MyRobMessageShowFragment.OnBackNotify() {
                @Override
                public void onBack() {
                    // The callback starts HomeMainActivity only when AppManager reports an
                    // existing activity, and otherwise does nothing.
                    boolean isExist = AppManager.getAppManager().isExistActivity();
                    if (isExist) {
                        Intent intentBtEval = new Intent(getActivity(), HomeMainActivity.class);
                        startActivity(intentBtEval);
                    }

                }
            });
            // getArguments() returns this fragment's own Bundle, so the keys put below are also
            // written into it, and that same Bundle becomes the detail fragment's arguments.
            Bundle b = this.getArguments();
            if (b == null) {
                b = new Bundle();
            }
            b.putString("from", "list");
            b.putString("is_footer", this.getArguments().getString("is_footer"));
            String extra = iteminfo.getExtra(); //在消息列表中存储了一个extra这个字段，它是一个String类型，是json的格式
            Log.d("test","extra"+extra);
            JSONObject object = null;
            try {
                // item_id and module_id are read with getString, which throws JSONException when
                // either is missing; the other fields use optString and become "" when absent.
                object = new JSONObject(extra);
                String item_id=object.getString("item_id");
                Log.d("test",object.getString("item_id"));
                String module_id = object.getString("module_id");
                String message = object.optString("message");
                String price = object.optString("price");
                b.putString("itemid", item_id);
                b.putString("moduleid", module_id);
                b.putString("message", message);
                b.putString("price", price);
                b.putString("userid", object.optString("company_userid"));
                b.putString("grab_id", object.optString("grab_id"));
                // setArguments runs only if parsing succeeds; after a JSONException the detail
                // fragment is still added below, but without these arguments.
                grabOrderDetail.setArguments(b);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // add keeps this list in the container beneath the detail fragment, and the back-stack
            // entry lets a back press remove the detail and show the list again.
            frm.beginTransaction().add(R.id.usercontent, grabOrderDetail).addToBackStack(null).commit();
        } else if (iteminfo.getType() == 5) {
            // Same steps as the type 3 branch, with a different detail fragment and the order
            // number passed as "orderno" in place of price, message, user id and grab id.
            EnInfoDetailsShowFragment messageShow = new EnInfoDetailsShowFragment(new EnInfoDetailsShowFragment.OnInfoDetailBackNotify() {
                @Override
                public void onBack() {
                    boolean isExist = AppManager.getAppManager().isExistActivity();
                    if (isExist) {
                        Intent intentBtEval = new Intent(getActivity(), HomeMainActivity.class);
                        startActivity(intentBtEval);
                    }

                }
            });
            Bundle b=this.getArguments();
            if (b==null){
                b=new Bundle();
            }
            b.putString("from","list");
            b.putString("is_footer", this.getArguments().getString("is_footer"));
            String extra = iteminfo.getExtra(); //在消息列表中存储了一个extra这个字段，它是一个String类型，是json的格式
            Log.d("test","extra"+extra);
            JSONObject object = null;
            try {
                // A missing item_id or module_id skips setArguments, as in the type 3 branch.
                object = new JSONObject(extra);
                String item_id=object.getString("item_id");
                String module_id=object.getString("module_id");
                b.putString("itemid", item_id);
                b.putString("moduleid", module_id);
                b.putString("orderno", object.optString("order_no"));
                messageShow.setArguments(b);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            frm.beginTransaction().add(R.id.usercontent, messageShow).addToBackStack(null).commit();

        }
    }

    /**
     * Reuses one Toast created from mContext, so new text replaces a toast still showing instead
     * of queueing another.
     */
    public void toast(String str) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(str);
        mToast.show();
    }

    @Override
    public void onAttach(Activity activity) {
        // Pending text is shown once as a long toast on attach and then cleared, so a later attach
        // does not repeat it.
        if (!TextUtils.isEmpty(mPendingToastText)) {
            Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG).show();
            mPendingToastText = "";
        }
        super.onAttach(activity);
    }
}
