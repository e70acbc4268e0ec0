/*
 * Lists the message categories fetched from the notice endpoint and opens a sub-screen for the
 * tapped row. onCreate captures the context, onCreateView wires the list through initView, and
 * requestData's response is parsed by pullData into the list shared with MeCenterListAdapter. The
 * is_footer argument decides whether the bottom menu is shown, where back leads, and it is
 * forwarded to each child fragment.
 */
package com.dranoria.app.activity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.MeCenterListAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.MeCenterInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterFragment extends BackHandledFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context mContext;
    private MeCenterListAdapter adapter;

    private ListView listview;
    private RelativeLayout back;

    private List<MeCenterInfo> list;
    private FragmentManager frm;
    private Toast mToast;
    private String mPendingToastText;
    private String is_footer;    //用于判断是否从底部菜单（值为1）导航而来。


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_center, null);
        frm = getFragmentManager();
        initView(view);
        return view;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is captured in onCreate, which runs before onCreateView, so the adapter and
        // toast can use it.
        mContext = getActivity();

    }

    public void initView(View view) {
        // Arguments must be present here; getArguments() is dereferenced without a check.
        is_footer = getArguments().getString("is_footer");
        listview = (ListView) view.findViewById(R.id.MCList);
        back = (RelativeLayout) view.findViewById(R.id.backlayout);
        // Coming from the bottom menu, the back button is hidden and the host's bottom bar shown;
        // otherwise the bar is hidden.
        if(is_footer != null && "1".equals(is_footer)){
            back.setVisibility(View.GONE);
            getActivity().findViewById(R.id.bottom).setVisibility(View.VISIBLE);
        }else{
            getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
        }

        back.setOnClickListener(this);
        //生成动态数组，并且转载数据
        list = new ArrayList<MeCenterInfo>();
        // The adapter holds this same list, so pullData only appends and then notifies it.
        adapter = new MeCenterListAdapter(list, mContext);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        requestData();
    }

    public void requestData() {
        RequestParams params = new RequestParams();
        params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(mContext));
        HttpUtils httpUtils = new HttpUtils();
        // No timeout is set and the failure callback does nothing, so on error the list simply
        // stays empty.
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example/api/notice", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        pullData(responseInfo.result);
                    }

                });
    }

    public void pullData(String result) {


        JSONObject json;
        try {
            json = new JSONObject(result);
            // getString throws when "code" is missing, and the catch below then skips every row;
            // "message" is read only for that same presence check.
            String state = json.getString("code");
            json.getString("message");
            String co = AppUtils.interceptedStr(state);
            if ("00".equals(co)) {

                JSONArray jsonArray = json.getJSONArray("data");

                for (int i = 0; i < jsonArray.length() - 1; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    MeCenterInfo info = new MeCenterInfo();
                    info.setIcon(object.optString("icon_url"));
                    info.setTitle(object.optString("title"));
                    info.setList_order(object.optString("list_order"));
                    info.setDesc(object.optString("desc"));
                    // getString("desc") throws when an entry has no "desc", which ends the loop at
                    // that entry, keeping the rows added before it.
                    Log.v("result",object.getString("desc"));
                    try {
                        info.setUnread_num(object.optString("unread_num"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    list.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs whether or not parsing succeeded, so the list is redrawn even after an error.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        if(is_footer != null && "1".equals(is_footer)){
            // The cast requires the host to be MessageCenterActivity whenever is_footer is "1".
            MessageCenterActivity activity = (MessageCenterActivity)getActivity();
            activity.exit();
        }else{
            Intent intent1 = new Intent(getActivity(), PersonalCenterMainActivity.class);
            startActivity(intent1);
        }

        // Returns false on both paths.
        return false;
    }


    /**
     * With no context yet, the text is kept for onAttach instead of being shown.
     */
    public void toast(String text) {
        if (mContext != null) {
            if (mToast == null) {
                mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
            }
            mToast.setText(text);
            mToast.show();
        } else {
            mPendingToastText = text;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // A pending text is shown once as a long toast when the fragment attaches, then cleared to
        // "".
        if (!TextUtils.isEmpty(mPendingToastText)) {
            Toast.makeText(activity, mPendingToastText, Toast.LENGTH_LONG)
                    .show();
            mPendingToastText = "";
        }
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backlayout:
                Intent intent1 = new Intent(getActivity(), PersonalCenterMainActivity.class);
                startActivity(intent1);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Row position picks the screen. Cases 0 to 3 add a fragment into R.id.usercontent on the
        // back stack, so this list stays underneath it, and each passes is_footer on.
        switch (position) {
            case 0:  //系统消息
                AnnounceFragment announce = new AnnounceFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putString("is_footer", is_footer);
                announce.setArguments(bundle2);
                frm.beginTransaction().add(R.id.usercontent, announce).addToBackStack(null).commit();
                break;
            case 1: // 订单消息
                OrderMessageListFragment orderList = new OrderMessageListFragment();
                Bundle bundles = new Bundle();
                bundles.putString("is_footer", is_footer);
                orderList.setArguments(bundles);
                frm.beginTransaction().add(R.id.usercontent, orderList).addToBackStack(null).commit();
                break;
            case 2: //系统通知
                NoticeFragment notice = new NoticeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("is_footer", is_footer);
                notice.setArguments(bundle);
                frm.beginTransaction().add(R.id.usercontent, notice).addToBackStack(null).commit();
                break;
            case 3: //信箱
                LetterFragment letter = new LetterFragment();
                // The letter screen gets this fragment's own argument bundle when one exists, so
                // "from" and "is_footer" are written into that bundle too.
                Bundle data = getArguments();
                if(data == null){
                    data = new Bundle();
                }
                data.putString("from", "MessageCenterFragment");
                data.putString("is_footer", is_footer);
                letter.setArguments(data);
                frm.beginTransaction().add(R.id.usercontent, letter).addToBackStack(null).commit();
                break;
            case 4:
                // Position 4 opens a separate activity instead of adding a fragment.
                Intent intent = new Intent(getActivity(), OwnerLifeActivity.class);
                startActivity(intent);
                break;
        }
    }
}
