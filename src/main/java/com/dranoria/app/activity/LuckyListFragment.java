/*
 * Shows the user's cart of lucky-draw entries fetched from a server, and lets the user tick
 * entries, change counts, delete one entry, clear the whole cart or go on to an order screen.
 * initView builds the list and adapter and starts the first GET. Each request callback hands its
 * response body to a matching pull*JSON method. That method either fills the shared list or, after
 * a successful change, replaces this fragment with a fresh instance so the cart is fetched again.
 * The totals at the bottom come either from the server's total fields or from doAll, which
 * multiplies each entry's count by its prize.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.DuoBaoCartAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.CartInfo;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the adapter's add, subtract, delete and check views, for the
 * select-all box and for the pay button. onClick tells these apart by view id.
 */
public class LuckyListFragment extends BackHandledFragment implements View.OnClickListener, DuoBaoCartAdapter.CheckInterface {
    private ListView listView;
    /**
     * The same ArrayList instance is handed to the adapter, so any change to its entries must be
     * followed by notifyDataSetChanged. It is filled only by pullJSON, and the whole list is
     * passed to the order screen.
     */
    private ArrayList<CartInfo> list;
    private DuoBaoCartAdapter adapter;
    private int totalCount = 0;
    private ImageView iv_duobao_list, iv_duobao_center;

    private TextView tv_home, tv_list, tv_center;
    private TextView tv_num, tv_clear;

    private CheckBox all_check; //全选
    private TextView goodNum,tv_pay,starNum; //合计
    private String total_price;
    /**
     * Count shown in goodNum; rewritten by the row check box, by select-all and by doAll.
     */
    private int num;
    /**
     * Item count reported by the server; it drives the tab badge and decides whether the pay
     * button proceeds.
     */
    private int total_num;
    /**
     * Sum of prize times count over all entries, computed by doAll.
     */
    private int allprie;
    private int prize;
    private int position;
    private boolean isFirst = true;
    private Toast mToast;
    private String mPendingToastText;
    private ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_lucky_list, container, false);
        initView(ret);
        return ret;
    }

    /**
     * Called from onCreateView with the inflated root. It wires the adapter and listeners before
     * requestData, so the response has an adapter to notify.
     */
    private void initView(View ret) {
        View back = ret.findViewById(R.id.backlayout);
        View emptyLayout = ret.findViewById(R.id.emptylayout);
        list = new ArrayList<>();
        // This view belongs to the host activity, so this line needs the fragment to be attached,
        // which holds during onCreateView.
        getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
        listView = (ListView) ret.findViewById(R.id.exListView);//购物车
        all_check = (CheckBox) ret.findViewById(R.id.all_chekbox);
        goodNum = (TextView) ret.findViewById(R.id.num);
        starNum = (TextView) ret.findViewById(R.id.allMoney);
        tv_pay = (TextView) ret.findViewById(R.id.tv_go_to_pay);

        adapter = new DuoBaoCartAdapter(getActivity(), list, all_check);
        // The empty layout is shown while the list has no rows, for example before the first
        // response arrives or when the server returns an empty lists array.
        listView.setEmptyView(emptyLayout);
        listView.setAdapter(adapter);
        // This fragment is registered for the add, subtract and delete clicks and for the check
        // callback, so all row actions arrive in onClick or check below.
        adapter.setAddClickListener(this);
        adapter.setSubClickListener(this);
        adapter.setDeleteClickListener(this);
        adapter.setClick(this);
        all_check.setOnClickListener(this);
        menuView();

        tv_clear = (TextView) ret.findViewById(R.id.tv_clear);
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestClearList();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving the cart swaps the container's content for the home fragment rather than
                // popping a back stack.
                getFragmentManager().beginTransaction().replace(R.id.fragmelayout, new LuckNewHomeFragment()).commit();
            }
        });
        requestData();
        tv_pay.setOnClickListener(this);
    }

    /**
     * Does the same replace as the back view. The false result goes back to whatever
     * BackHandledFragment code called this.
     */
    @Override
    public boolean onBackPressed() {
        getFragmentManager().beginTransaction().replace(R.id.fragmelayout, new LuckNewHomeFragment()).commit();
        return false;
    }

    /**
     * The tab icons and labels live in the activity layout, not in this fragment's view. This
     * method styles the list tab's label in the highlight colour and the other two labels in grey.
     */
    private void menuView() {
        ImageView iv_duobao_home = (ImageView) getActivity().findViewById(R.id.iv_duobao_home);
        tv_num = (TextView) getActivity().findViewById(R.id.tv_list_num);
        iv_duobao_list = (ImageView) getActivity().findViewById(R.id.iv_duobao_list);
        iv_duobao_center = (ImageView) getActivity().findViewById(R.id.iv_duobao_center);

        tv_home = (TextView) getActivity().findViewById(R.id.tv_home);
        tv_list = (TextView) getActivity().findViewById(R.id.tv_list);
        tv_center = (TextView) getActivity().findViewById(R.id.tv_center);

        iv_duobao_home.setImageResource(R.drawable.lucky_home_noselect);
        iv_duobao_center.setImageResource(R.drawable.lucky_center_pressed);
        iv_duobao_list.setImageResource(R.drawable.duobao_list);

        tv_home.setTextColor(Color.parseColor("#333333"));
        tv_list.setTextColor(Color.parseColor("#cc0000"));
        tv_center.setTextColor(Color.parseColor("#333333"));

    }

    /**
     * Skips the request with a toast when Utils reports no network. Otherwise it sends a GET
     * carrying the access token header and a 50000 ms timeout.
     */
    private void requestData() {
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            SuccinctProgress.showSuccinctProgress(getActivity(), "正在获取夺宝清单...", 2, true, true);
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            // Both callbacks dismiss the progress indicator first. Failure goes through toast(),
            // which keeps the text when the fragment is detached.
            httpUtils.send(HttpRequest.HttpMethod.GET,
                    "https://api.app.example/api/duobao_order/cart",
                    requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            SuccinctProgress.dismiss();
                            toast("您的网络可能有问题， 无法连接网络");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            SuccinctProgress.dismiss();
                            Log.d("test", response.result);
                            pullJSON(response.result);
                        }
                    });
        }
    }

    /**
     * Expects code, message and a data object holding total_num, total_price and a lists array.
     * Success means AppUtils.interceptedStr(code) equals "00". Missing scalar fields fall back to
     * opt defaults (0 or an empty string). A missing data or lists key throws JSONException, which
     * is caught here, so no rows are added and the adapter is not notified.
     */
    private void pullJSON(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");
            if("00".equals(AppUtils.interceptedStr(code))){
                JSONObject data = object.getJSONObject("data");
                total_num = data.optInt("total_num");
                total_price = data.optString("total_price");
                Log.e("test--total_price",total_price.toString());
                // For example, total_num 3 shows a badge reading "3", while 0 hides the badge.
                if(total_num > 0){
                    tv_num.setVisibility(View.VISIBLE);
                    tv_num.setText(""+total_num);
                }else{
                    tv_num.setVisibility(View.GONE);
                }

                starNum.setText(" "+total_price+"个幸运星");
                goodNum.setText(""+total_num);

                JSONArray aray = data.getJSONArray("lists");
                // Rows are appended without clearing. This works because each successful change
                // replaces the fragment, and the new initView starts with an empty list.
                for (int i=0; i<aray.length(); i++){
                    JSONObject obj = aray.getJSONObject(i);
                    CartInfo cartInfo = new CartInfo();
                    cartInfo.setGoods_id(obj.optString("goods_id"));
                    cartInfo.setSeason_id(obj.optString("season_id"));
                    cartInfo.setGoods_title(obj.optString("goods_title"));
                    cartInfo.setGoods_thumb(obj.optString("goods_thumb"));
                    cartInfo.setNum(obj.optString("num"));
                    cartInfo.setAll_amount(obj.optInt("all_amount"));
                    cartInfo.setCurrent_amount(obj.optInt("current_amount"));
                    cartInfo.setPrize(obj.optInt("prize"));
                    list.add(cartInfo);
                }
            }else{
                toast(message);
            }

            // Runs on both the success branch and the error-code branch.
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * The dialog is created once, on first use, and reused on later calls.
     */
    public void showHttpLoading() {
        if (null == dialog) {
            dialog = new ProgressDialog(getActivity());
            dialog.setProgressStyle(dialog.STYLE_SPINNER); //风火轮形式 旋转
            dialog.setMessage("");
        }
        dialog.show();
    }

    public void toast(String text) {
        // The text is shown only while attached to an activity; otherwise it goes to
        // mPendingToastText.
        if (getActivity() != null) {
            if (mToast == null) {
                mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
            }
            mToast.setText(text);
            mToast.show();
        } else {
            mPendingToastText = text;
        }
    }

    /**
     * Copies the select-all box's state into every entry's chosen flag, then recomputes the totals
     * with doAll.
     */
    private void doCheckAll() {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setIsChoosed(all_check.isChecked()); // 赋值
        }
        doAll();// 统计操作
    }

    @Override
    public void onClick(View v) {
        // When the tag is an Integer, it is used as the row index into list.
        Object tag = v.getTag();// 获取此标签用来操作数据
        switch (v.getId()) {
            // Replaces the totals with the clicked row's count alone. For example, checking a row
            // whose num is "4" shows 4 and "4个幸运星", and unchecking it shows 0. If the tag is not
            // an Integer, the previous num is shown again.
            case R.id.check_box://多选框
                CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_box);
                if(tag != null && tag instanceof Integer){
                    int position = (int)tag;
                    if(checkBox.isChecked()){
                        // Integer.valueOf throws NumberFormatException when the count is not
                        // numeric, for example the empty string that optString returns when num is
                        // missing.
                        num = Integer.valueOf(list.get(position).getNum());
                    }else{
                        num = 0;
                    }
                }
                goodNum.setText(""+num);
                starNum.setText(num+"个幸运星");
                adapter.notifyDataSetChanged();
                break;
            case R.id.iv_delete://删除
                if(tag != null && tag instanceof Integer){
                    int position = (int)tag;
                    requestDeleteInfo(position);
                }
                break;
            // A decrement is sent only when the count is above 0. So "1" sends 0, but a row
            // already at 0 sends nothing.
            case R.id.tv_reduce://减
                if(tag != null && tag instanceof Integer){
                    int position = (int)tag;
                    int num = Integer.valueOf(list.get(position).getNum());
                    if(num > 0){
                        num -= 1;
                        requestUpdateInfo(num,position,2);
                    }
                }
                break;
            // Has no upper limit; "3" sends a request for 4.
            case R.id.tv_add://加
                if(tag != null && tag instanceof Integer){
                    int position = (int)tag;
                    int num = Integer.valueOf(list.get(position).getNum());
                    num += 1;
                    requestUpdateInfo(num,position,1);
                }
                break;
            // Unchecking select-all zeroes the displayed totals but leaves each entry's chosen
            // flag as it was.
            case R.id.all_chekbox://全选
                if (all_check.isChecked()) {
                    doCheckAll();
                } else {
                    num = 0;
                    goodNum.setText(""+num);
                    starNum.setText(num+"个幸运星");
                }
                break;
            // Proceeds based on the server's total_num, not on which rows are ticked. It passes
            // that count as a string, the whole list, and total_price under the key "prize".
            case R.id.tv_go_to_pay:
                if(total_num == 0){
                    Toast.makeText(getActivity(),"请选择要支付的商品",Toast.LENGTH_LONG).show();
                }else{
                    Intent intent = new Intent(getActivity(),LuckyOrderActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("num", String.valueOf(total_num));
                    bundle.putSerializable("list",list);
                    bundle.putString("prize",total_price);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the row's season_id and the new absolute count. num and posi are final so the callback
     * can pass them to pullUpdateJSON. posi must be a valid index into list when this is called.
     */
    public void requestUpdateInfo(final int num, final int posi,int type) {
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            SuccinctProgress.showSuccinctProgress(getActivity(), "正在更新数据...", 2, true, true);
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            requestParams.addBodyParameter("season_id", list.get(posi).getSeason_id());
            requestParams.addBodyParameter("num",""+num);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    "https://api.app.example/api/duobao_order/update_cart_goods_num",
                    requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            SuccinctProgress.dismiss();
                            toast("您的网络可能有问题， 无法连接网络");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            SuccinctProgress.dismiss();
                            Log.d("test", response.result);
                            pullUpdateJSON(response.result,posi,num);

                        }
                    });
        }
    }

    /**
     * Unlike the update request, this sends the season_id as a query parameter on a GET.
     */
    public void requestDeleteInfo(int posi) {
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            SuccinctProgress.showSuccinctProgress(getActivity(), "正在删除...", 2, true, true);
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            requestParams.addQueryStringParameter("season_id", list.get(posi).getSeason_id());
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.GET,
                    "https://api.app.example/api/duobao_order/del_a_goods",
                    requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            SuccinctProgress.dismiss();
                            toast("您的网络可能有问题， 无法连接网络");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            SuccinctProgress.dismiss();
                            Log.d("test", response.result);
                            pullDeleteJSON(response.result);
                        }
                    });
        }
    }

    /**
     * Success here means an exact match of code with "0131004", without the interceptedStr step
     * used for "00". The server message is toasted in both branches.
     */
    private void pullDeleteJSON(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");
            if("0131004".equals(code)){
                toast(message);
                // The callback can arrive after the fragment was removed, and then there is no
                // fragment manager to use. commitAllowingStateLoss lets the replace go through
                // even after state was saved, where commit would throw IllegalStateException. The
                // new instance runs initView and reloads the cart.
                if (isAdded()) {
                    getFragmentManager().beginTransaction().replace(R.id.fragmelayout, new LuckyListFragment()).commitAllowingStateLoss();
                }
            }else{
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as requestDeleteInfo, but with no row parameter; the server empties the whole
     * cart.
     */
    public void requestClearList(){
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            SuccinctProgress.showSuccinctProgress(getActivity(), "正在清空...", 2, true, true);
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.GET,
                    "https://api.app.example/api/duobao_order/post_empty_cart",
                    requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            SuccinctProgress.dismiss();
                            toast("您的网络可能有问题， 无法连接网络");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            SuccinctProgress.dismiss();
                            Log.d("test", response.result);
                            pullClearJSON(response.result);
                        }
                    });
        }
    }

    /**
     * Uses the same success code and the same reload by replacement as pullDeleteJSON.
     */
    private void pullClearJSON(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");
            if("0131004".equals(code)){
                toast(message);
                if (isAdded()) {
                    getFragmentManager().beginTransaction().replace(R.id.fragmelayout, new LuckyListFragment()).commitAllowingStateLoss();
                }
            }else{
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * On success it writes the new count into the row, recomputes the totals and notifies the
     * adapter. It then replaces the fragment, so the server's cart soon overrides these local
     * values.
     */
    private void pullUpdateJSON(String result, int posi, int num) {
        try {
            JSONObject object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");

            if("00".equals(AppUtils.interceptedStr(code))){
                toast(message);
                list.get(posi).setNum(""+num);

                // For example, with select-all ticked and rows of counts 2 and 3 with prizes 10
                // and 5, doAll shows 5 items and 35 stars.
                if (all_check.isChecked()) {
                    doCheckAll();
                } else {
                    int  i = 0;
                    goodNum.setText(""+i);
                    starNum.setText(i+"个幸运星");
                }
                adapter.notifyDataSetChanged();
                if (isAdded()) {
                    getFragmentManager().beginTransaction().replace(R.id.fragmelayout, new LuckyListFragment()).commitAllowingStateLoss();
                }
            }else{
                toast(message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is empty, so the adapter's check callback changes nothing; check-box clicks are
     * handled in onClick instead.
     */
    @Override
    public void check(int position, boolean isChecked) {

    }

    /**
     * Sums every entry whatever its chosen flag. Counts "2" and "3" with prizes 10 and 5 give num
     * 5 and allprie 20 + 15 = 35. An empty list shows 0 and 0. A non-numeric count throws
     * NumberFormatException.
     */
    public void doAll() {
        num = 0;
        prize = 0;
        allprie = 0;
        for (int i = 0; i < list.size(); i++) {
            num += Integer.valueOf(list.get(i).getNum());
            int numnum = Integer.valueOf(list.get(i).getNum());
            // The prize field is overwritten on each pass, so after the loop it holds the last
            // entry's prize.
            prize = list.get(i).getPrize();
            allprie += prize * numnum;
        }
        goodNum.setText(""+num);
        starNum.setText(allprie+"个幸运星");
    }





}
