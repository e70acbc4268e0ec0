/*
 * Shows the user's delivery addresses in a list and routes navigation by the "tag" argument.
 * onCreateView loads the user info, then initView reads the tag, wires the back, new-address and
 * manage buttons, attaches MyAdapter and starts requestAddressList. The request's success callback
 * dismisses the spinner and passes the body to pullJSON, which appends parsed AddressInfo entries
 * to the shared list and refreshes the adapter. The tag picks the screen that back returns to, the
 * container that new fragments go into, and whether rows show the full address.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.AddressInfo;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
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

/**
 * 收货人地址
 *
 */
public class ShopAddressFragment extends BackHandledFragment {
    private ImageView back;
    private MyAdapter adapter;
    private RelativeLayout backlayout;
    private ListView addressList;
    private View emptyLayout;
    private Button newAddress;
    private RelativeLayout manager_rel;
    private TextView manager;
    /**
     * Read once from the arguments in initView; the handlers compare it with "orderaddress",
     * "prize" and "centeraddress", and a null tag falls through to each else branch.
     */
    private String tag;
    private ProgressDialog dialog;
    /**
     * Shared by pullJSON, which appends to it, and MyAdapter, which reads it by position; initView
     * recreates it, so each new view starts empty.
     */
    List<AddressInfo> list;
    /**
     * Read in getView, where its company flag decides whether rows show the postal code and
     * address.
     */
    UserInfoView userInfoView;
    /**
     * Toast提示
     */
    private Toast mToast;
    /**
     * 无法展示Toast时保存的文本
     */
    private String mPendingToastText;

    /**
     * Matches the back-button handler in initView: "orderaddress" and "prize" restart their
     * activity with this fragment's arguments as extras and finish the current one; any other tag
     * adds ShopOrdersFragment into R.id.usercontent.
     */
    @Override
    public boolean onBackPressed() {
        if ("orderaddress".equals(tag)) {
            Intent intent = new Intent(getActivity(), OrderBuyActivity.class);
            Bundle bundle = getArguments();
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().finish();
        } else if ("prize".equals(tag)) {
            Intent intent = new Intent(getActivity(), LuckyGetPrizeActivity.class);
            Bundle bundle = getArguments();
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().finish();
        } else {
            ShopOrdersFragment fragment_form_browser = new ShopOrdersFragment();
            fragment_form_browser.setArguments(getArguments());
            getFragmentManager().beginTransaction().add(R.id.usercontent, fragment_form_browser).commit();
        }
        // Returns false after navigating on every branch.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shopping_address_list, null);
        // Fetched before initView because getView reads it for every row.
        userInfoView = AppUtils.getUserInfo(getActivity());
        initView(rootView);
        return rootView;
    }

    private void initView(View v) {
        back = (ImageView) v.findViewById(R.id.back);
        backlayout = (RelativeLayout)v.findViewById(R.id.backlayout);
        manager_rel = (RelativeLayout)v.findViewById(R.id.manager_rel);
        // Without arguments, tag stays null and every tag check takes its else branch.
        Bundle bundle = getArguments();
        if (bundle != null) {
            tag = bundle.getString("tag");
        }
        list = new ArrayList<AddressInfo>();
        addressList = (ListView) v.findViewById(R.id.address_ListView);
        emptyLayout = v.findViewById(R.id.noLogTip);
        newAddress = (Button) v.findViewById(R.id.newAddess);
        manager = (TextView) v.findViewById(R.id.manager);

        //返回
        backlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same routing as onBackPressed, so the on-screen back button and the system back
                // key end up on the same screen.
                if ("orderaddress".equals(tag)) {
                    Intent intent = new Intent(getActivity(), OrderBuyActivity.class);
                    Bundle bundle = getArguments();
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();
                } else if ("prize".equals(tag)) {
                    Intent intent = new Intent(getActivity(), LuckyGetPrizeActivity.class);
                    Bundle bundle = getArguments();
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    ShopOrdersFragment fragment_form_browser = new ShopOrdersFragment();
                    fragment_form_browser.setArguments(getArguments());
                    getFragmentManager().beginTransaction().add(R.id.usercontent, fragment_form_browser).commit();
                }
            }
        });

        //添加新地址
        newAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getArguments returns this fragment's own Bundle, so writing "tag" into it also
                // rewrites this fragment's arguments before passing the same object to the child.
                if ("centeraddress".equals(tag)) {
                    BuildAddressFragment buildAddress = new BuildAddressFragment();
                    Bundle bundle = getArguments();
                    bundle.putString("tag", "centeraddress");
                    buildAddress.setArguments(bundle);
                    getFragmentManager().beginTransaction().add(R.id.usercontent, buildAddress).commit();
                } else if ("orderaddress".equals(tag)) {
                    BuildAddressFragment buildAddress = new BuildAddressFragment();
                    Bundle bundle = getArguments();
                    bundle.putString("tag", "orderaddress");
                    buildAddress.setArguments(bundle);
                    getFragmentManager().beginTransaction().add(R.id.content, buildAddress).commit();
                } else {
                    BuildAddressFragment buildAddress = new BuildAddressFragment();
                    Bundle bundle = getArguments();
                    bundle.putString("tag", "prize");
                    buildAddress.setArguments(bundle);
                    getFragmentManager().beginTransaction().add(R.id.content, buildAddress).commit();
                }
            }
        });

        //地址管理
        manager_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Screens opened for "centeraddress" go into R.id.usercontent, those for the order
                // and prize flows into R.id.content; add stacks the new fragment rather than
                // replacing this one.
                if ("orderaddress".equals(tag)) {
                    ManagerAddressFragment managerAddress = new ManagerAddressFragment();
                    Bundle bundle = getArguments();
                    bundle.putString("tag", "orderaddress");
                    managerAddress.setArguments(bundle);
                    getFragmentManager().beginTransaction().add(R.id.content, managerAddress).commit();
                } else if ("prize".equals(tag)) {
                    ManagerAddressFragment managerAddress = new ManagerAddressFragment();
                    Bundle bundle = getArguments();
                    bundle.putString("tag", "prize");
                    managerAddress.setArguments(bundle);
                    getFragmentManager().beginTransaction().add(R.id.content, managerAddress).commit();
                } else {
                    ManagerAddressFragment managerAddress = new ManagerAddressFragment();
                    Bundle bundle = getArguments();
                    bundle.putString("tag", "centeraddress");
                    managerAddress.setArguments(bundle);
                    getFragmentManager().beginTransaction().add(R.id.usercontent, managerAddress).commit();
                }
            }
        });
        // The adapter is attached while the list is still empty; the request runs asynchronously
        // and fills it later.
        adapter = new MyAdapter();
        addressList.setAdapter(adapter);
        requestAddressList();

    }

    /**
     * 网络请求，获取收货地址列表
     */
    private void requestAddressList() {
        // With no network, only a short toast is shown and no request is sent, so the list stays
        // empty.
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            showHttpLoading();
            RequestParams params = new RequestParams();
            // The access token goes in a request header; only page 1 is asked for, so later pages
            // are never loaded.
            params.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(getActivity()));
            params.addQueryStringParameter("page", "1");
            HttpUtils http = new HttpUtils();
            // Timeout in milliseconds, so 50000 is 50 seconds.
            http.configTimeout(50000);
            http.send(HttpRequest.HttpMethod.GET, "https://api.shop.example/api/account/user_address_list", params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    // The dialog may be null or already hidden, so it is dismissed only when it is
                    // showing.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    toast("您的网络可能有问题， 无法连接网络");
                }
                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The raw response body is logged under "test" before parsing.
                    Log.d("test", arg0.result);
                    pullJSON(arg0.result);
                }

            });
        }
    }

    private void pullJSON(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            String code = obj.optString("code");
            String msg = obj.optString("message");
            // Success is only when the intercepted code equals "00"; otherwise the server's
            // message is toasted and the list is left as it was.
            if ("00".equals(AppUtils.interceptedStr(code))) {
                // getJSONArray throws JSONException when "data" is missing or not an array; the
                // catch below logs it and skips the refresh.
                JSONArray array = obj.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    AddressInfo addressInfo = new AddressInfo();
                    // optString returns an empty string for a missing key, so absent fields show
                    // as blank text rather than failing.
                    addressInfo.setId(object.optString("id"));
                    addressInfo.setConsignee(object.optString("consignee"));
                    addressInfo.setArea(object.optString("area"));
                    addressInfo.setAddress(object.optString("address"));
                    addressInfo.setMobile(object.optString("mobile"));
                    addressInfo.setCode(object.optString("zipcode"));
                    addressInfo.setIs_default(object.optString("is_default"));
                    // Entries are appended, not replaced; a second successful call in the same
                    // view would list each address twice.
                    list.add(addressInfo);
                }
                // Runs only after the whole array parsed, so a malformed element stops the loop
                // before the adapter is told about the partial list.
                adapter.notifyDataSetChanged();
            } else {
                toast(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showHttpLoading() {
        // The dialog is built once and reused, so repeated calls show the same spinner.
        if(dialog == null) {
            dialog = new ProgressDialog(getActivity());
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("获取收货地址...");
        }
        dialog.show();
    }

    /**
     * Reads straight from the fragment's list; getView also reads tag, userInfoView and
     * getArguments from the enclosing fragment.
     */
    class MyAdapter extends BaseAdapter {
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
            // The row position serves as the id, so ids are not tied to AddressInfo ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled row already holds its ViewHolder in its tag, so lookups run only for
            // newly inflated rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.address_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.username = (TextView) convertView.findViewById(R.id.user);
                viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
                viewHolder.code = (TextView) convertView.findViewById(R.id.code);
                viewHolder.is_default = (TextView) convertView.findViewById(R.id.defaults);
                viewHolder.defaults_Rel = (RelativeLayout) convertView.findViewById(R.id.defaults_Rel);
                viewHolder.address = (TextView) convertView.findViewById(R.id.address);
                viewHolder.mail = (LinearLayout) convertView.findViewById(R.id.mail);
                viewHolder.adresslin = (LinearLayout) convertView.findViewById(R.id.adresslin);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.username.setText(list.get(position).getConsignee());
            viewHolder.phone.setText(list.get(position).getMobile());
            // Non-company users in the "centeraddress" or "orderaddress" flows get no address
            // line; for example, is_company "N" with tag "orderaddress" hides it, while the same
            // user with tag "prize" sees it.
            if (!userInfoView.getIs_company().equals("Y") && ("centeraddress".equals(tag) || "orderaddress".equals(tag))) {
                viewHolder.mail.setVisibility(View.GONE);
                viewHolder.adresslin.setVisibility(View.GONE);
            } else {
                // The mail block is hidden on both branches; only the address line differs.
                viewHolder.mail.setVisibility(View.GONE);
                viewHolder.code.setText(list.get(position).getCode());
                viewHolder.adresslin.setVisibility(View.VISIBLE);
                // Area and address are joined with no separator.
                viewHolder.address.setText(list.get(position).getArea() + list.get(position).getAddress());
            }
            // A new listener is set on every bind, so a recycled row opens the address at its
            // current position, not the one it first showed.
            viewHolder.defaults_Rel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("centeraddress".equals(tag)) {
                        EditAddressFragment editAddress = new EditAddressFragment();
                        Bundle bundle = getArguments();
                        bundle.putString("tag", "centeraddress");
                        // The address id lets the edit screen know which entry to change; the tag
                        // and container follow the same rules as the new-address button.
                        bundle.putString("id", list.get(position).getId());
                        editAddress.setArguments(bundle);
                        getFragmentManager().beginTransaction().add(R.id.usercontent, editAddress).commit();
                    } else if ("orderaddress".equals(tag)) {
                        EditAddressFragment editAddress = new EditAddressFragment();
                        Bundle bundle = getArguments();
                        bundle.putString("tag", "orderaddress");
                        bundle.putString("id", list.get(position).getId());
                        editAddress.setArguments(bundle);
                        getFragmentManager().beginTransaction().add(R.id.content, editAddress).commit();
                    } else {
                        EditAddressFragment editAddress = new EditAddressFragment();
                        Bundle bundle = getArguments();
                        bundle.putString("tag", "prize");
                        bundle.putString("id", list.get(position).getId());
                        editAddress.setArguments(bundle);
                        getFragmentManager().beginTransaction().add(R.id.content, editAddress).commit();
                    }
                }
            });

            //选择是否是为默认地址
            if ("1".equals(list.get(position).getIs_default())) {
                // An is_default of "1" labels the row as the default address; any other value, an
                // empty string included, shows the edit label.
                viewHolder.is_default.setText("默认地址");
            } else {
                viewHolder.is_default.setText("编辑");
            }
            return convertView;
        }
    }
    /**
     * Holds each row's child views, found once and kept in the row's tag.
     */
    class ViewHolder {
        TextView username;
        TextView phone;
        TextView code;
        TextView address;
        TextView is_default;
        LinearLayout mail;
        LinearLayout adresslin;
        RelativeLayout defaults_Rel;
    }

    public void toast(String str) {
        if (getActivity() != null) {
            // One Toast is built lazily and reused, so a new message replaces the text on screen
            // instead of queuing another toast.
            if (mToast == null) {
                mToast = Toast.makeText(this.getActivity(), "", Toast.LENGTH_SHORT);
            }
            mToast.setText(str);
            mToast.show();
        } else {
            // When the fragment has no activity, the text is only stored here and nothing is
            // shown.
            mPendingToastText = str;
        }
    }
}
