/*
 * Shows the user's shopping cart as a list of shops, each with a nested list of goods, and keeps
 * it in step with a remote cart service over HTTP. initView wires the views and the adapter, then
 * requestCardInfo fetches the cart, and pullJSON rebuilds the shared list before refreshing
 * MyCardAdapter. MyCardAdapter builds one CardAdapter per shop row, and the add, sub and select
 * clicks from those rows come back to this fragment's onClick, which first works out which shop
 * row was touched. Every request shows the shared progress dialog, dismisses it in both callbacks,
 * and passes the response body to a matching pull*JSON parser. The num and allMoney views are
 * shared by three selection modes: per shop, all goods, and single goods.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.CardAdapter;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.CardInfo;
import com.dranoria.app.entity.CardListInfo;
import com.dranoria.app.utils.Utils;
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
 * Serves as the click listener for its own header and footer views and also for views inside every
 * CardAdapter row, because each inner adapter receives this fragment through addOnClick,
 * subOnClick and SetOnClick.
 */
public class MyShopCarFragment extends BackHandledFragment implements View.OnClickListener{

    private ImageView back,selectIcon,allSelecticon;
    private ListView shopList;
    private MyCardAdapter myCardAdapter;
    private ProgressDialog dialog;
    private String mPendingToastText;
    private Toast mToast;
    /**
     * Cart contents as last parsed, one CardListInfo per shop; pullJSON clears and refills this
     * same instance, so the adapter never needs a new reference.
     */
    private ArrayList<CardListInfo> list;
    /**
     * Reassigned for each shop while parsing, so after pullJSON it only refers to the last shop's
     * goods.
     */
    private ArrayList<CardInfo> goodsList;
    /**
     * shopPosition indexes a shop in list and position indexes a goods entry inside that shop;
     * goodsNum is the quantity that requestUpdateInfo sends; shopNumber is the running count for
     * per-shop selection.
     */
    private int position,allNum,selectNum,goodsNum,shopPosition,deletePosition,pos,shopNumber;
    private TextView empty,num,allMoney;
    private String s,payMoney;
    private TextView jiesuan;
    /**
     * allPrice holds the running total for the all-select mode and selectPrice holds it for the
     * single-goods mode; each is kept separately from shopPrice.
     */
    private double allPrice,selectPrice;
    /**
     * shopPrice starts at 0.0 so the += and -= in the shop listener never unbox null.
     */
    private Double price,shopPrice=0.0;
    /**
     * True means the next tap on allSelecticon selects everything; false means it clears the
     * totals.
     */
    private boolean isFlag = true;
    /**
     * Goods toggled one at a time; contains and remove rely on CardInfo equality.
     */
    private ArrayList<CardInfo> selectedGoods = new ArrayList<>();
    /**
     * Shops whose select icon is currently on; checkout passes this list and checks its size on
     * channel "1".
     */
    private ArrayList<CardListInfo> cardListInfos;
    /**
     * Read from the "channle" argument; "1" limits checkout to one shop and is also sent as the
     * channel on update.
     */
    private String channle;
    private Bundle arguments;

    /**
     * Same transaction as the back button in onClick: the container is swapped to
     * PersonalCenterFragment and false is returned.
     */
    @Override
    public boolean onBackPressed() {
        getFragmentManager().beginTransaction().replace(R.id.usercontent,new PersonalCenterFragment()).commit();
        return false;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so root layout attributes that depend on the container are not
        // applied.
        View view= inflater.inflate(R.layout.my_productcar_list,null);
        initView(view);
        return view;
    }

    private void initView(View view) {

            // The collections are created before the adapter is set, because getCount reads list
            // straight away.
            cardListInfos = new ArrayList<>();
            back= (ImageView) view.findViewById(R.id.back);
            list = new ArrayList<>();
            empty = (TextView) view.findViewById(R.id.empty);
            empty.setOnClickListener(this);
            shopList = (ListView) view.findViewById(R.id.carListView);

            num = (TextView) view.findViewById(R.id.num);
            allMoney = (TextView) view.findViewById(R.id.allMoney);

            allSelecticon = (ImageView) view.findViewById(R.id.allSelecticon);
            allSelecticon.setOnClickListener(this);
            jiesuan = (TextView) view.findViewById(R.id.jiesuan);


            empty.setOnClickListener(this);
            jiesuan.setOnClickListener(this);
            back.setOnClickListener(this);
            // Hides the host activity's bottom view while the cart is on screen; the activity must
            // contain R.id.bottom.
            getActivity().findViewById(R.id.bottom).setVisibility(View.GONE);
            // This callback only stores the tapped shop index in shopPosition, and it fires when a
            // shop's own select icon is clicked.
            myCardAdapter = new MyCardAdapter(new OptionNotify() {
                public void onClick(int pos) {
                    shopPosition = pos;
                }
            });
            // When no arguments are passed, channle stays null, so checkout takes the multi-shop
            // branch.
            arguments = getArguments();
            if (arguments!=null){
                channle = arguments.getString("channle");
            }

            // The adapter is attached before the request is sent, so the list is empty until
            // pullJSON notifies it.
            shopList.setAdapter(myCardAdapter);
            requestCardInfo();

    }

    private void requestCardInfo() {

        // When offline, no dialog is shown and no request is made; only a toast appears.
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            showHttpLoading();
            final RequestParams requestParams = new RequestParams();
            // Every cart call in this class sends the access token in this header.
            requestParams.addHeader("X-ACCESS-TOKEN" , AppUtils.getAccessToken(getActivity()));
            // This GET sends channel "2" as a query parameter, while clear and delete post "1" and
            // update posts channle.
            requestParams.addQueryStringParameter("channel","2");

            HttpUtils httpUtils = new HttpUtils();
            // The timeout is 50000 ms, and the same value is used by every request here.
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shopcart.example/api/cart/index", requestParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    // The dialog is created lazily and shared, so it is dismissed only if it
                    // exists and is showing.
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    toast("您的网络可能有问题， 无法连接网络");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Log.d("test", responseInfo.result);
                    // The body is logged and then parsed; pullJSON updates list and the adapter
                    // directly from this callback.
                    pullJSON(responseInfo.result);
                }
            });
        }


    }

    private void pullJSON(String jsonStr) {
        // list is cleared before parsing; on a non-success code the message is toasted and the
        // adapter is not notified.
        list.clear();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            // The code goes through AppUtils.interceptedStr and is compared with "00"; any other
            // result counts as failure.
            if ("00".equals(AppUtils.interceptedStr(code))) {
                // getJSONArray throws if "data" or a shop's "list" is missing; the catch below
                // only prints it, which can leave list partly filled. Example: data
                // [{"company_name":"A","list":[{"goods_id":"3","goods_num":"2"}]}] gives one
                // CardListInfo holding one CardInfo.
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    CardListInfo listInfo = new CardListInfo();
                    goodsList = new ArrayList<>();
                    listInfo.setCompany_id(object.optString("company_id"));
                    listInfo.setCopany_name(object.optString("company_name"));
                    JSONArray jsonArray1 = object.getJSONArray("list");
                    for (int j = 0; j < jsonArray1.length(); j++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                        CardInfo info = new CardInfo();
                        // optString yields "" for missing keys; an empty goods_num or single_price
                        // later makes Integer.valueOf or Double.valueOf in the click handlers
                        // throw NumberFormatException.
                        info.setGoods_id(jsonObject1.optString("goods_id"));
                        info.setGoods_title(jsonObject1.optString("goods_title"));
                        info.setGoods_num(jsonObject1.optString("goods_num"));
                        info.setThumb(jsonObject1.optString("thumb"));
                        info.setMarket_price(jsonObject1.optString("market_price"));
                        info.setSingle_price(jsonObject1.optString("single_price"));
                        info.setUpdated_at(jsonObject1.optString("updated_at"));
                        info.setGoods_spec_id(jsonObject1.optString("goods_spec_id"));
                        info.setGoods_spec_val(jsonObject1.optString("goods_spec_val"));
                        goodsList.add(info);
                    }
                    listInfo.setList(goodsList);
                    list.add(listInfo);
                }
                // Notified once, after all shops have been parsed.
                myCardAdapter.notifyDataSetChanged();
            } else
                toast(message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Outer adapter with one row per shop; it reads the fragment's list directly instead of
     * keeping its own copy.
     */
    class  MyCardAdapter extends BaseAdapter{
        /**
         * Holds only the CardAdapter from the most recent getView call, and that is the one
         * onClick and pullDeleteJSON notify.
         */
        private CardAdapter adapter;
        private OptionNotify mOptionsNotify;
        public MyCardAdapter(OptionNotify optionsNotify){
            this.mOptionsNotify = optionsNotify;
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            // Each bind overwrites shopPosition with the row being drawn, so without
            // findShopPosition it would point at the last rendered row.
            shopPosition = position;
            ViewHolder holder ;
            if (convertView == null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.shopcar_list_item,null);
                holder = new ViewHolder();
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectIcon);
                holder.shopname = (TextView) convertView.findViewById(R.id.shopname);
                holder.shopList = (ListView) convertView.findViewById(R.id.shopCarListview);
                // The inner ListView carries the shop index as its tag, which findShopPosition
                // reads; it is reset on every bind below because recycled rows change position.
                holder.shopList.setTag(Integer.valueOf(position));
                holder.selectIcon.setTag(Integer.valueOf(position));
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.shopList.setTag(Integer.valueOf(position));

            holder.shopname.setText(list.get(position).getCopany_name());
            // A new CardAdapter is made on every bind over the shop's own goods list, so removals
            // made in pullDeleteJSON are visible to it.
            adapter = new CardAdapter(getActivity(),list.get(position).getList(), new CardAdapter.OptionsNotify() {
                public void onDeleteClick(int pos) {

                    deletePosition = pos;
                    Log.d("test", "dete" + pos);
                    // Uses the captured row index rather than the shared field, so the delete
                    // targets this shop even if other rows were drawn since.
                    shopPosition = position;
                    requestDeleteInfo(pos);
                }
            });
            // A fresh listener per bind carries this row's index and icon, so recycled views
            // toggle the right shop.
            holder.selectIcon.setOnClickListener(new MyInfoOnClickListener(position,holder.selectIcon));
            holder.shopList.setAdapter(adapter);
            // The fragment handles add, sub and select for the goods rows and tells them apart by
            // view id in onClick.
            adapter.addOnClick(MyShopCarFragment.this);
            adapter.subOnClick(MyShopCarFragment.this);
            adapter.SetOnClick(MyShopCarFragment.this);
            adapter.notifyDataSetChanged();

            return convertView;
        }

        /**
         * Toggles a whole shop in or out of the selection and keeps the per-shop totals in step.
         */
        private class MyInfoOnClickListener implements View.OnClickListener{

            private int pos;
            private ImageView imageView;
            public MyInfoOnClickListener(int pos,ImageView imageView){
                this.pos = pos;
                this.imageView = imageView;
            }
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.selectIcon:
                        // The OptionNotify callback sets shopPosition to this shop before the
                        // totals change.
                        mOptionsNotify.onClick(pos);
                        // The first tap adds the shop and its goods, and the next tap subtracts
                        // them again; membership uses CardListInfo equality.
                        if (!cardListInfos.contains(list.get(pos))) {
                            for (int j = 0; j < list.get(pos).getList().size(); j++) {
                                // Example: a shop with goods 2 × 10.5 and 1 × 3.0 adds 3 to
                                // shopNumber and 24.0 to shopPrice; tapping again subtracts the
                                // same amounts.
                                int num = Integer.valueOf(list.get(pos).getList().get(j).getGoods_num());
                                shopNumber += Integer.valueOf(list.get(pos).getList().get(j).getGoods_num());
                                shopPrice += Double.valueOf(list.get(pos).getList().get(j).getSingle_price()) * num;

                            }
                            imageView.setImageResource(R.drawable.payselect);
                            cardListInfos.add(list.get(pos));
                        }else{
                            for (int j = 0; j < list.get(pos).getList().size(); j++) {
                                int num = Integer.valueOf(list.get(pos).getList().get(j).getGoods_num());
                                shopNumber -= num;
                                shopPrice -= Double.valueOf(list.get(pos).getList().get(j).getSingle_price()) * num;
                            }
                            imageView.setImageResource(R.drawable.payun);
                            cardListInfos.remove(list.get(pos));
                        }
                        // Outside the loop, num again means the fragment's TextView, not the int
                        // declared inside the loop.
                        num.setText(""+shopNumber);
                        // String.valueOf on the double gives text such as "24.0", shown as
                        // "￥24.0"; payMoney keeps the number without the sign.
                        allMoney.setText("￥" + String.valueOf(shopPrice));
                        payMoney = ""+String.valueOf(shopPrice);






                        break;
                }
            }
        }


    }

    /**
     * Caches the three views of a shop row so findViewById runs only when a row is first inflated.
     */
    class ViewHolder{

        ImageView selectIcon;
        TextView shopname;
        ListView shopList;

    }

    /**
     * Creates one dialog lazily and reuses it for every request; show is called again for each new
     * request.
     */
    public void showHttpLoading() {// 显示正在请求网络的提示
        if (dialog == null) {
            dialog = new ProgressDialog(getActivity());
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求用户中心数据...");
        }
        dialog.show();
    }

    /**
     * Reuses a single Toast so a new message replaces the previous one; while detached, the text
     * is only stored in mPendingToastText.
     */
    public void toast(String text) {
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

    public void onClick(View v) {

        // Resolved before anything else, so add, sub, select and checkout act on the shop row that
        // contains v.
        shopPosition = findShopPosition(v);
        // item views of the goods list carry their index as tag
        Object tag = v.getTag();
        // An Integer tag marks a view from a goods row; its goods index, quantity and price are
        // taken from the resolved shop.
        if (tag!=null&&tag instanceof Integer){
            position = (Integer) tag;
            goodsNum = Integer.valueOf(list.get(shopPosition).getList().get(position).getGoods_num());
            price = Double.valueOf(list.get(shopPosition).getList().get(position).getSingle_price());

        }

        // View.findViewById also checks the view itself, so this returns v when v is the goods
        // select icon.
        selectIcon = (ImageView) v.findViewById(R.id.selecticon);
        Log.d("test", "pos" + shopPosition);
        switch (v.getId()){
            case R.id.back:
                getFragmentManager().beginTransaction().replace(R.id.usercontent,new PersonalCenterFragment()).commit();
                break;
            // Decreases only while the quantity is above 0, so 1 goes to 0 and 0 stays at 0.
            case R.id.sub:
                if (tag!=null&&tag instanceof Integer){
                    int position = (Integer) tag;
                    int num = Integer.valueOf(list.get(shopPosition).getList().get(position).getGoods_num());
                    if (num>0){
                        num--;
                        list.get(shopPosition).getList().get(position).setGoods_num(""+num);
                        goodsNum = num;
                        // The local quantity changes before the request; pullUpdateJSON only shows
                        // a toast and does not roll it back.
                        requestUpdateInfo(position);
                        myCardAdapter.notifyDataSetChanged();
                        // Only the last created inner adapter is notified here; the outer notify
                        // rebuilds the rows and their inner adapters.
                        myCardAdapter.adapter.notifyDataSetChanged();
                    }
                }

                break;
            // Increases with no upper bound and follows the same update-then-refresh path as sub.
            case R.id.add:
                if (tag!=null&&tag instanceof Integer){
                    int position = (Integer) tag;
                    int num = Integer.valueOf(list.get(shopPosition).getList().get(position).getGoods_num());
                    num++;
                    list.get(shopPosition).getList().get(position).setGoods_num(""+num);
                    goodsNum = num;
                    requestUpdateInfo(position);
                    myCardAdapter.notifyDataSetChanged();
                    myCardAdapter.adapter.notifyDataSetChanged();
                }

                break;
            case R.id.empty:

                requestClearInfo();

                break;
            case R.id.allSelecticon:

                // Adds every goods entry in every shop to the running totals. Example: two shops
                // with 2 × 10.5 and 1 × 3.0 give allNum 3 and allPrice 24.0; the next tap resets
                // both to 0.
                if (isFlag){
                    for (int i = 0; i <list.size() ; i++) {
                        for (int j = 0; j <list.get(i).getList().size() ; j++) {
                            allNum = allNum + Integer.valueOf(list.get(i).getList().get(j).getGoods_num());
                            allPrice += Double.valueOf(list.get(i).getList().get(j).getSingle_price()) * Integer.valueOf(list.get(i).getList().get(j).getGoods_num());
                        }
                    }
                    allSelecticon.setImageResource(R.drawable.payselect);
                    isFlag =false;
                }else{
                    allNum = 0;
                    allPrice = 0;
                    allSelecticon.setImageResource(R.drawable.payun);
                    isFlag = true;
                }
                // All selection modes write to the same num and allMoney views, so this replaces
                // any per-shop or per-item totals shown before.
                num.setText(""+allNum);
                allMoney.setText("￥"+allPrice);
                payMoney = ""+allPrice;
                break;
            case R.id.jiesuan:
                // On channel "1", more than one selected shop blocks checkout; otherwise only the
                // shop at shopPosition is passed on.
                if ("1".equals(channle)){
                    if (cardListInfos.size()>1){
                        Toast.makeText(getActivity(), "您只能结算一家店的商品", Toast.LENGTH_SHORT).show();
                    }else {
                        ShopOrdersFragment shopOrdersFragment = new ShopOrdersFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("num",num.getText().toString());
                        bundle.putString("price",allMoney.getText().toString());
                        bundle.putString("money",payMoney);
                        bundle.putString("channle","1");
                        // shopPosition here is the value from findShopPosition, or the last value
                        // set by a row callback.
                        bundle.putSerializable("list",list.get(shopPosition));
                        shopOrdersFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().replace(R.id.usercontent,shopOrdersFragment).commit();
                    }
                }else{
                    // Any other channel, including a null one, passes every selected shop; "price"
                    // carries the displayed text with ￥ and "money" the bare number.
                    ShopOrdersFragment shopOrdersFragment = new ShopOrdersFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("channle","2");
                    bundle.putString("num",num.getText().toString());
                    bundle.putString("price",allMoney.getText().toString());
                    bundle.putString("money",payMoney);
                    bundle.putSerializable("list",cardListInfos);
                    shopOrdersFragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().replace(R.id.usercontent,shopOrdersFragment).commit();
                }
                break;
            case R.id.selecticon:
                // position comes from the goods row's tag read above.
                CardInfo selectInfo = list.get(shopPosition).getList().get(position);
                int itemNum = Integer.valueOf(selectInfo.getGoods_num());
                // Example: single_price "4.5" and goods_num "2" give itemNum 2 and itemPrice 9.0.
                double itemPrice = Double.valueOf(selectInfo.getSingle_price()) * itemNum;
                if (!selectedGoods.contains(selectInfo)){
                    selectNum += itemNum;
                    selectPrice += itemPrice;
                    selectedGoods.add(selectInfo);
                    selectIcon.setImageResource(R.drawable.payselect);
                } else{
                    selectPrice -= itemPrice;
                    selectNum -= itemNum;
                    selectedGoods.remove(selectInfo);
                    selectIcon.setImageResource(R.drawable.payun);
                }
                num.setText(""+selectNum);
                payMoney = ""+selectPrice;
                allMoney.setText("￥"+selectPrice);

                break;
        }
    }

    /**
     * Walks up the parents until it reaches an inner shop ListView tagged with an Integer; for
     * views outside any shop row, such as the header and footer buttons, it returns the current
     * shopPosition.
     */
    private int findShopPosition(View v) {
        View p = v;
        while (p != null) {
            if (p.getId() == R.id.shopCarListview && p.getTag() instanceof Integer) {
                return (Integer) p.getTag();
            }
            p = p.getParent() instanceof View ? (View) p.getParent() : null;
        }
        return shopPosition;
    }

    /**
     * Single callback that passes a shop index out of MyCardAdapter.
     */
    public interface OptionNotify{
        abstract  void onClick(int pos);
    }

    /**
     * Same offline check and header as the fetch, but this posts channel "1" in the body.
     */
    private void requestClearInfo() {

        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            showHttpLoading();
            final RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN" , AppUtils.getAccessToken(getActivity()));
            requestParams.addBodyParameter("channel","1");

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.shopcart.example/api/cart/clear", requestParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    toast("您的网络可能有问题， 无法连接网络");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Log.d("test", responseInfo.result);
                    pullClearJSON(responseInfo.result);
                }
            });
        }

    }

    private void pullClearJSON(String s) {

        try {
            JSONObject jsonObject = new JSONObject(s);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            // Success here is the literal code "1010108", compared without interceptedStr; only
            // then is the local list emptied.
            if ("1010108".equals(code)){
                list.clear();
                myCardAdapter.notifyDataSetChanged();
                toast(message);
            }
            else{
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * goods_id is looked up when the call is made; shop keeps the shop index so onSuccess can
     * restore it, since getView may change shopPosition while the request is pending.
     */
    private void requestDeleteInfo(final int pos) {

        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            showHttpLoading();
            final RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN" , AppUtils.getAccessToken(getActivity()));
            requestParams.addBodyParameter("goods_id",list.get(shopPosition).getList().get(pos).getGoods_id());
            requestParams.addBodyParameter("channel","1");
            final int shop = shopPosition;

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.shopcart.example/api/cart/delete", requestParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    toast("您的网络可能有问题， 无法连接网络");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Log.d("test", responseInfo.result);
                    shopPosition = shop;
                    pullDeleteJSON(responseInfo.result, pos);
                }
            });
        }

    }

    /**
     * On code "1010105", the goods entry is removed by index from the restored shop; the index
     * assumes that shop's list did not change during the request.
     */
    private void pullDeleteJSON(String result, int pos) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            if ("1010105".equals(code)){
                list.get(shopPosition).getList().remove(pos);
                myCardAdapter.adapter.notifyDataSetChanged();
                myCardAdapter.notifyDataSetChanged();

            }else{
                toast(message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *更新购物车数据
     */
    public void requestUpdateInfo(final int pos) {

        // goodsNum must already hold the new quantity; the add and sub branches set it just before
        // calling this method.
        if (Utils.getNetState(getActivity()) == Constants.NO_NETWORK) {
            Toast.makeText(getActivity(), "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            showHttpLoading();
            final RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN" , AppUtils.getAccessToken(getActivity()));
            requestParams.addBodyParameter("goods_id",list.get(shopPosition).getList().get(pos).getGoods_id());
            requestParams.addBodyParameter("goods_num",goodsNum+"");
            // Sends channle as it is, so the value comes from the fragment arguments.
            requestParams.addBodyParameter("channel",channle);

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.shopcart.example/api/cart/update", requestParams, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    toast("您的网络可能有问题， 无法连接网络");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Log.d("test", responseInfo.result);
                    pullUpdateJSON(responseInfo.result);
                }
            });
        }


    }

    /**
     * Shows the server message whether the update succeeded or not; the local quantity is left
     * unchanged either way.
     */
    private void pullUpdateJSON(String s) {

        try {
            JSONObject jsonObject = new JSONObject(s);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            if ("00".equals(AppUtils.interceptedStr(code))){

                toast(message);
            }else{
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
