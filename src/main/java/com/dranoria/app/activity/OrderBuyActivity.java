/*
 * Builds the order confirmation screen for a single product from the Intent extras, then submits
 * the order and passes its number and total on to the payment screen. initView reads the extras
 * (unit price, quantity, serialized CardInfo, coupon, invoice choice, note), fills the views,
 * fetches the address list to pick a shipping address and, for non-company users, fetches the
 * coupon count. Quantity, coupon and shipping changes recompute the displayed total and
 * sendPrices, and encode/feeToJson rebuild the goodsInfo and feeInfo JSON strings. requestOrder
 * reads state that other methods fill first: id from the address reply, goodsInfo from encode, and
 * is_tax, eidt and coupon_ids from the extras or the invoice popup. Leaving for the address or
 * coupon screens finishes this activity and copies the current quantity, note and invoice state
 * into the extras handed onward.
 */
package com.dranoria.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranoria.app.R;
import com.dranoria.app.adapter.OrderAdapter;
import com.dranoria.app.commons.AppManager;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.commons.Constants;
import com.dranoria.app.entity.CardInfo;
import com.dranoria.app.entity.CardListInfo;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.app.utils.Utils;
import com.dranoria.app.widget.SuccinctProgress;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成订单
 *         描述： 生成订单，包括订单时间，收货地址，商品信息，价格，交易信息等等
 */

public class OrderBuyActivity extends FragmentActivity implements View
        .OnClickListener, BackHandledInterface {
    /**
     * 接受从其他界面传递的数据
     */
    private Bundle bundle;
    /**
     * 用户信息
     */
    private UserInfoView info;
    /**
     * 返回
     */
    private ImageView back;
    /**
     * 订单布局
     */
    private LinearLayout buylayout;
    /**
     * 增加商品数量
     */
    private TextView add;
    /**
     * 减少商品数量
     */
    private TextView sub;
    /**
     * 商品数量
     */
    private TextView numTv, tv_num;
    /**
     * Product name line and item-count views. num shows "共N件" and num_tv shows "xN". All of them
     * are rewritten together whenever totalCount changes.
     */
    private TextView num;
    private TextView num_tv;
    /**
     * all_money shows the single unit price. tv_allmoney mirrors the order total that is also
     * written to price.
     */
    private TextView all_money, tv_allmoney;
    /**
     * Total formatted to two decimals with df and sent as "money" to the payment screen. It is
     * recomputed at start-up, on each quantity change and on a successful shipping-fee reply, so
     * it always matches the last total that was displayed.
     */
    String sendPrices;
    /**
     * 收货地址布局
     */
    private LinearLayout addressLayout, ll_address;
    /**
     * 收货人姓名
     */
    private TextView username;
    /**
     * 收货人电话
     */
    private TextView userPhone;
    /**
     * 收货人地址
     */
    private TextView userAddress;
    /**
     * 快递配送布局
     */
    private RelativeLayout expressLayout, lin_fee;
    /**
     * 发票信息布局
     */
    private RelativeLayout invoiceLayout;
    /**
     * 配送方式
     */
    private TextView express, feright;
    /**
     * 商铺头像
     */
    private ImageView company_logo;
    /**
     * 商铺名称
     */
    private TextView shopname;
    /**
     * 商铺订单详情
     */
    private TextView shopdetail;
    /**
     * 消费券布局
     */
    private RelativeLayout couponLayout;
    /**
     * 优惠券数量
     */
    private TextView myCouponTv;
    /**
     * 可用消费券金额
     */
    private TextView subCoupon_tv;
    /**
     * 提交
     */
    private Button pay;

    /**
     * Quantity being ordered, parsed from the "num" extra. The minus button stops at 1, and the
     * plus button has no upper limit.
     */
    private int totalCount;
    /**
     * One-element JSON array string built by encode and sent as goods_info when the order is
     * created. It must be rebuilt after every quantity change.
     */
    private String goodsInfo;
    private StringBuffer sb;
    /**
     * JSON array holding only goods_id and goods_num, built by feeToJson and posted as goods_id to
     * the shipping-fee request.
     */
    private String feeInfo;
    private LinearLayout ll_goAdd;
    private ListView shopList;
    private OrderAdapter adapter1;
    /**
     * Area id of the address chosen from the address list. It is the area_id input of
     * requestShippingFree.
     */
    private String area_id;
    /**
     * JSON数据生成
     */
    private CardInfo cardInfo;
    /**
     * 商铺ID集合
     */
    private List<CardListInfo> list;
    /**
     * 商铺ID
     */
    private CardListInfo cardinfo;
    /**
     * 地址
     */
    private String comAddress;
    /**
     * 弹出框
     */
    private PopupWindow popupWindow;
    /**
     * 用户ID,SELLERID
     */
    private String userid, model_id, model_name, coupon, seller_userid, company_id, coupon_ids;
    /**
     * 发票类型
     */
    private TextView text;
    /**
     * 加载框
     */
    private ProgressDialog dialog;
    /**
     * door and transport are created only when the express popup is inflated, and their click
     * cases in onClick can only fire from that popup.
     */
    private ImageView door, transport;
    private ImageView noInvoice, personInvoice, companyInvoice;
    private Button sureBtn, cancelBtn;

    /*收货方式*/
    private String receive_type = "1";
    /**
     * Invoice flag sent as is_tax: "0" means no invoice and "1" means a company or personal
     * invoice.
     */
    private String is_tax = "0";
    /**
     * Invoice type: "企业" (company), "个人" (personal) or empty for no invoice. It drives the label
     * and the popup preselection, but the text actually sent as tax_header is eidt.
     */
    private String tax_header = "";
    /**
     * Id of the chosen address, sent as address_id. It stays empty until an address-list reply is
     * parsed.
     */
    private String id = "";
    private Button sure;
    private Button cancel;
    /**
     * Channel from the extras. In pullShippingJSON the value "2" leaves the shipping fee out of
     * the total. It is forwarded to the coupon screen, while the order request itself always sends
     * channel "1".
     */
    private String channle;
    /**
     * 图片
     */
    private BitmapUtils bitmapUtils;
    private EditText message;
    /**
     * 价格
     */
    private TextView price;
    /**
     * Shipping fee. It stays 0.0 unless a shipping reply carries a usable fee, and a later reply
     * with "0.00" or "false" keeps the earlier value.
     */
    private Double fees = 0.0d;
    /**
     * Coupon discount subtracted from the personal-user total. It is set from the "coupon" extra
     * and reset to 0.0 whenever the quantity changes.
     */
    private Double subPrice = 0.0d;
    /**
     * Unit price parsed from the "price" extra, used for the start-up total and the coupon amount
     * query.
     */
    private Double prices;
    /**
     * Invoice choice last confirmed with the popup's OK button (or preselected when the popup
     * opens). The cancel button restores the radio state from it.
     */
    String popups;
    private LinearLayout taxLayout;
    private EditText editTaxheader;
    private String messsageTo = "";

    /**
     * 个人展示的收货地址
     */
    private TextView tv_username_new;
    private TextView tv_userPhone_new;
    private RelativeLayout buildAddress_new;
    private TextView tv_address_new;

    /*toast*/
    private Toast mToast;
    /**
     * Holds a message only on the else branch of toast. Nothing in this class reads it back.
     */
    private String mPendingToastText;
    /**
     * 保留两位小数
     */
    private DecimalFormat df;
    /**
     * Raw fee string from the shipping reply, shown as is in feright.
     */
    private String fee;
    /**
     * Invoice header text typed by the user. It travels through the extras to other screens and
     * back, and requestOrder sends it as the tax_header parameter when it is non-empty.
     */
    private String eidt = "";

    /**
     * 引导用户添加地址
     */
    private RelativeLayout buildAddress;


    /**
     * Registers with AppManager, reads the extras and user info, and prepares shared helpers
     * before initView, which depends on bundle, info, df and list being set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.fragment_order_buy);
        bundle = getIntent().getExtras();
        info = AppUtils.getUserInfo(this);
        bitmapUtils = new BitmapUtils(this);
        // Pattern "######0.00" always gives two decimals and at least one integer digit, for
        // example 3 becomes "3.00" and 12.5 becomes "12.50".
        df = new DecimalFormat("######0.00");
        list = new ArrayList<>();
        initView();
    }

    private void initView() {
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_allmoney = (TextView) findViewById(R.id.tv_allmoney);
        lin_fee = (RelativeLayout) findViewById(R.id.lin_fee);
        feright = (TextView) findViewById(R.id.feright);
        couponLayout = (RelativeLayout) findViewById(R.id.couponLayout);
        myCouponTv = (TextView) findViewById(R.id.myCouponTv);
        subCoupon_tv = (TextView) findViewById(R.id.subCoupon_tv);
        // bundle must be non-null here. The string values may be null, and each later use checks
        // for that.
        coupon = bundle.getString("coupon");
        coupon_ids = bundle.getString("coupon_ids");
        model_id = bundle.getString("model_id");
        model_name = bundle.getString("model_name");
        message = (EditText) findViewById(R.id.message);

        // Rejects null, the empty string and the literal text "null". For example coupon "5" makes
        // subPrice 5.0 and shows "-5" in red.
        if (coupon != null && !"".equals(coupon) && !"null".equals(coupon)) {
            Log.e("test", "coupon+" + coupon);
            subPrice = Double.valueOf(coupon);
            subCoupon_tv.setText("-" + coupon);
            subCoupon_tv.setTextColor(Color.parseColor("#cc0000"));
        }
        couponLayout.setOnClickListener(this);
        id1 = bundle.getString("id");
        text = (TextView) findViewById(R.id.text);
        tax_header = bundle.getString("tax_header");
        // A value other than 企业 or 个人 leaves is_tax at "0" and the label unchanged. A missing or
        // empty value shows "不开发票" (no invoice).
        if (!"".equals(tax_header) && tax_header != null) {
            if ("企业".equals(tax_header)) {
                text.setText("企业");
                is_tax = "1";
            } else if ("个人".equals(tax_header)) {
                text.setText("个人");
                is_tax = "1";

            }
        } else {
            text.setText("不开发票");
        }
        // Restores the invoice header text and the buyer's note that were carried through the
        // extras by an earlier trip to another screen.
        eidt = bundle.getString("eidt");
        if (!"".equals(bundle.getString("message"))) {
            message.setText(bundle.getString("message"));
        }

        company_logo = (ImageView) findViewById(R.id.companyLogo_iv);
        shopname = (TextView) findViewById(R.id.shopname_tv);
        shopdetail = (TextView) findViewById(R.id.shopDetail_tv);
        all_money = (TextView) findViewById(R.id.allmoney_tv);
        num_tv = (TextView) findViewById(R.id.num_tv);
        back = (ImageView) findViewById(R.id.back);
        buylayout = (LinearLayout) findViewById(R.id.buylayout);
        add = (TextView) findViewById(R.id.add);
        sub = (TextView) findViewById(R.id.sub);
        numTv = (TextView) findViewById(R.id.num);
        addressLayout = (LinearLayout) findViewById(R.id.addressLayout);
        username = (TextView) findViewById(R.id.username);
        buildAddress = (RelativeLayout) findViewById(R.id.buildAddress);
        userPhone = (TextView) findViewById(R.id.userPhone);
        userAddress = (TextView) findViewById(R.id.userAddress);
        expressLayout = (RelativeLayout) findViewById(R.id.expressLayout);
        invoiceLayout = (RelativeLayout) findViewById(R.id.invoiceLayout);
        express = (TextView) findViewById(R.id.express);
        num = (TextView) findViewById(R.id.shopNum);
        price = (TextView) findViewById(R.id.shopPrice);
        pay = (Button) findViewById(R.id.payBtn);
        ll_goAdd = (LinearLayout) findViewById(R.id.ll_goAdd);
        ll_goAdd.setOnClickListener(this);
        /*个人*/
        tv_username_new = (TextView) findViewById(R.id.tv_username_new);
        tv_userPhone_new = (TextView) findViewById(R.id.tv_userPhone_new);
        buildAddress_new = (RelativeLayout) findViewById(R.id.buildAddress_new);
        tv_address_new = (TextView) findViewById(R.id.tv_Address_new);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        // Both branches set the same visibility and start the same address-list request, so
        // company and personal users see the same address block and the same "add address"
        // fallback.
        if (!info.getIs_company().equals("Y")) {
            buildAddress_new.setVisibility(View.GONE);
            ll_address.setVisibility(View.GONE);
            ll_goAdd.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
            buildAddress.setVisibility(View.GONE);
            requestAddressList();
        } else {
            buildAddress_new.setVisibility(View.GONE);
            ll_address.setVisibility(View.GONE);
            ll_goAdd.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
            buildAddress.setVisibility(View.GONE);
            requestAddressList();
        }

        addressLayout.setOnClickListener(this);
        invoiceLayout.setOnClickListener(this);
        expressLayout.setOnClickListener(this);
        pay.setOnClickListener(this);
        buildAddress.setOnClickListener(this);
        buildAddress_new.setOnClickListener(this);

        // The "price" and "num" extras must be numeric strings. Double.valueOf and Integer.valueOf
        // throw on anything else, and on null.
        prices = Double.valueOf(bundle.getString("price"));
        totalCount = Integer.valueOf(bundle.getString("num"));
        //商品详情界面数量
        num_tv.setText("x" + totalCount);
        Log.e("test prices", "" + prices);
        Log.e("test nums", "" + totalCount);
        //收货地址界面数量
        numTv.setText(totalCount + "");
        num.setText("共" + totalCount + "件");
        tv_num.setText(totalCount + "");

        channle = bundle.getString("channel");
        // The "info" extra must be a CardInfo. Its goods_num is overwritten with the "num" extra
        // so that encode and feeToJson send the current quantity.
        cardInfo = (CardInfo) bundle.getSerializable("info");
        cardInfo.setGoods_num(bundle.getString("num"));
        shopname.setText(cardInfo.getGoods_title());
        comAddress = cardInfo.getAddress();
        Log.e("comAddress", comAddress);
        tv_address_new.setText(comAddress);
        /*商品详情界面*/
        if (cardInfo.getGoods_spec_val() != null && !"".equals(cardInfo.getGoods_spec_val()) && !"0".equals(cardInfo.getGoods_spec_val())) {
            shopdetail.setText(cardInfo.getGoods_spec_val());
        } else {
            shopdetail.setText("");
        }
        all_money.setText("￥" + cardInfo.getSingle_price());
        Log.e("cardInfo", cardInfo.getSingle_price());
        userid = bundle.getString("userid");
        company_id = bundle.getString("company_id");
        // Company users: delivery is set to "2" (express), and the coupon and fee rows are hidden.
        // The total is unit price times quantity, because the added fees are subtracted again, so
        // with prices 20.0 and a count of 3 it reads "60.00".
        if (info.getIs_company().equals("Y")) {
            receive_type = "2";
            price.setText("￥" + df.format(prices * (double) totalCount + fees - fees));
            tv_allmoney.setText("￥" + df.format(prices * (double) totalCount + fees - fees));
            sendPrices = df.format(prices * (double) totalCount + fees - fees);
            couponLayout.setVisibility(View.GONE);
            lin_fee.setVisibility(View.GONE);
            express.setText("快递配送");
        } else {
            receive_type = "2";
            express.setText("快递配送");
            couponLayout.setVisibility(View.VISIBLE);
            price.setText("￥" + df.format(prices * (double) totalCount - subPrice));
            tv_allmoney.setText("￥" + df.format(prices * (double) totalCount - subPrice));
            sendPrices = df.format(prices * (double) totalCount - subPrice);
            Log.e("---test price1", price + "");
            lin_fee.setVisibility(View.GONE);
            requestData(userid, prices * (double) totalCount + "");
        }

        sub.setOnClickListener(this);
        add.setOnClickListener(this);
        back.setOnClickListener(this);

        // Uses a placeholder image while the thumbnail loads, and shows the same image directly
        // when the thumbnail URL is null or empty.
        bitmapUtils.configDefaultLoadingImage(R.drawable.moren);
        if (cardInfo.getThumb() != null && !"".equals(cardInfo.getThumb())) {
            bitmapUtils.display(company_logo, cardInfo.getThumb());
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.moren);
        } else {
            company_logo.setImageResource(R.drawable.moren);
        }

        // Builds both JSON payloads once for the starting quantity. The add and sub handlers
        // rebuild them after each change.
        encode(cardInfo);
        feeToJson(cardInfo);


    }

    /**
     * Serializes the one item into goodsInfo as a one-element array, for example
     * [{"goods_id":"12","goods_num":"2","spec_id":"0","appoint_seller_id":"7"}]. spec_id defaults
     * to "0" when missing. spec_val and special_model_id are added only when non-empty.
     * special_val is added unless model_name is exactly the text "null  null  null". Putting a
     * null value with org.json's put removes the key, so a null company_id or model_name adds no
     * entry. If a JSONException occurs, goodsInfo keeps its previous value.
     */
    private void encode(CardInfo cardInfo) {

        JSONArray array = new JSONArray();
        try {
            JSONObject object = new JSONObject();

            object.put("goods_id", cardInfo.getGoods_id());
            object.put("goods_num", cardInfo.getGoods_num());
            if (cardInfo.getGoods_spec_id() != null && !"".equals(cardInfo.getGoods_spec_id())) {
                object.put("spec_id", cardInfo.getGoods_spec_id());
            } else {
                object.put("spec_id", "0");
            }
            if (cardInfo.getGoods_spec_val() != null && !"".equals(cardInfo.getGoods_spec_val())) {
                object.put("spec_val", cardInfo.getGoods_spec_val());
                Log.e("test-val", "val" + cardInfo.getGoods_spec_val());
            }
            if (!"".equals(model_id) && model_id != null) {
                object.put("special_model_id", model_id);
            }
            if (!"null  null  null".equals(model_name)) {
                object.put("special_val", model_name);
            }

            object.put("appoint_seller_id", company_id);
            array.put(object);
            goodsInfo = array.toString();
            Log.e("test-json", "json" + array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取收货地址列表
     */
    private void requestAddressList() {
        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            /*请求数据*/
            SuccinctProgress.showSuccinctProgress(this, "正在请求订单数据...", 1, true, true);
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
            requestParams.addQueryStringParameter("page", "1");
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.mall.example/api/account/user_address_list",
                    requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            SuccinctProgress.dismiss();
                            toast("您的网络可能有问题， 无法连接网络");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                            SuccinctProgress.dismiss();
                            Log.d("test", stringResponseInfo.result);
                            pullJSON(stringResponseInfo.result);
                        }
                    });
        }

    }

    /**
     * Builds the shipping-fee payload into feeInfo: one object with only goods_id and goods_num,
     * for example [{"goods_id":"12","goods_num":"2"}].
     */
    private void feeToJson(CardInfo cardInfo) {
        JSONArray array = new JSONArray();
        try {
            JSONObject object = new JSONObject();
            object.put("goods_id", cardInfo.getGoods_id());
            object.put("goods_num", cardInfo.getGoods_num());
            array.put(object);
            feeInfo = array.toString();
            Log.e("test", "json--fee" + array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求运费
     */
    private void requestShippingFree(String area_id) {
        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            /*请求数据*/
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken
                    (this));
            requestParams.addBodyParameter("goods_id", feeInfo);
            Log.d("test", "goodsid" + feeInfo);
            requestParams.addBodyParameter("area_id", area_id);
            Log.d("test", "aea" + area_id);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.mall.example/api/mall_order/shipping_fee",
                    requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            toast("您的网络可能有问题， 无法连接网络");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                            Log.d("test", stringResponseInfo.result);
                            pullShippingJSON(stringResponseInfo.result);
                        }
                    });
        }
    }

    /**
     * Success here requires the code to be exactly "0000000", unlike the other parsers, which
     * compare the result of AppUtils.interceptedStr with "00". Any other code shows the server
     * message. A malformed body is only logged, and nothing changes.
     */
    private void pullShippingJSON(String result) {
        JSONObject object;
        try {
            object = new JSONObject(result);
            String code = object.optString("code");
            String message = object.optString("message");
            if ("0000000".equals(code)) {
                JSONObject data = object.getJSONObject("data");
                fee = data.optString("fee");
                // The raw fee text is displayed even when it is "false" or empty, but only a
                // usable value updates fees.
                feright.setText(fee + "");

                if (!"0.00".equals(fee) && !"false".equals(fee) && fee != null && !"".equals(fee)) {
                    fees = Double.valueOf(fee);
                }
                // Channel "2" total: unit price × quantity − coupon. Any other channel adds the
                // fee instead, so prices 20.0, a count of 2 and fee "8.00" give "48.00". Both
                // paths refresh sendPrices as well.
                if ("2".equals(channle)) {
                    price.setText("￥" + df.format(prices * (double) totalCount - subPrice));
                    tv_allmoney.setText("￥" + df.format(prices * (double) totalCount - subPrice));
                    sendPrices = df.format(prices * (double) totalCount - subPrice);

                } else {
                    price.setText("￥" + df.format(prices * (double) totalCount + fees));
                    tv_allmoney.setText("￥" + df.format(prices * (double) totalCount + fees));
                    sendPrices = df.format(prices * (double) totalCount + fees);
                }
                Log.e("--test send", sendPrices);
            } else {
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the spinner dialog on first use and reuses the same instance afterwards.
     */
    public void showHttpLoading() {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("正在请求数据...");
        }
        dialog.show();
    }

    /*显示toast*/
    public void toast(String msg) {
        if (this != null) {
            if (null == mToast) {
                mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            mToast.setText(msg);
            mToast.show();
        } else {
            mPendingToastText = msg;
        }
    }

    /**
     * Copy of the "id" extra taken in initView.
     */
    private String id1;

    /**
     * Handles the address-list reply. When the result of AppUtils.interceptedStr(code) is "00",
     * every entry with is_default "1" writes the address views, id and area_id, so the last
     * default entry wins, and its area_id is appended to mList. The same reply shape is also
     * parsed by pullJSON_personal.
     */
    private void pullJSON(String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            String strNum = AppUtils.interceptedStr(code);
            if ("00".equals(strNum)) {

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String checkNum = object.optString("is_default");
                    if ("1".equals(checkNum)) {
                        area_id = object.optString("area_id");
                        Log.d("test", "area" + area_id);
                        username.setText(object.optString("consignee"));
                        userPhone.setText(object.optString("mobile"));
                        userAddress.setText(object.optString("area") + object.optString("address"));
                        id = object.optString("id");
                        Log.e("test--", object.optString("area") + object.optString("address"));
                        mList.add(area_id);
                    }

                }
                // When mList has no entries, the first address in the array fills the fields. For
                // example, with three addresses and none marked default, entry 0 is shown and its
                // id becomes address_id.
                if (mList.size() == 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jso = jsonArray.getJSONObject(0);
                        area_id = jso.optString("area_id");
                        Log.d("test", "area" + area_id);
                        username.setText(jso.optString("consignee"));
                        userPhone.setText(jso.optString("mobile"));
                        userAddress.setText(jso.optString("area") + jso.optString("address"));
                        id = jso.optString("id");
                        Log.e("test", jso.optString("area") + jso.optString("address"));
                    }
                }
                // An empty list, or a non-"00" code, hides the address block and shows the "add
                // address" prompt, and id stays empty.
                if (jsonArray.length() == 0) {
                    addressLayout.setVisibility(View.GONE);
                    buildAddress.setVisibility(View.VISIBLE);
                }
            } else {
                addressLayout.setVisibility(View.GONE);
                buildAddress.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the area ids of default addresses. Only its size is checked, to decide whether the
     * first-entry fallback runs. It is kept for the life of the activity and shared by both
     * address parsers.
     */
    List<String> mList = new ArrayList<>();

    /**
     * 获取默认收货地址-个人
     */
    private void requestAddress_personal() {
        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            /*请求数据*/
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
            requestParams.addQueryStringParameter("page", "1");
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.mall.example/api/account/user_address_list",
                    requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            toast("您的网络可能有问题， 无法连接网络");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                            Log.d("test", stringResponseInfo.result);
                            pullJSON_personal(stringResponseInfo.result);
                        }
                    });
        }
    }

    /**
     * Applies the same selection rules as pullJSON (last default wins, otherwise entry 0) but
     * fills the personal-layout name and phone views. It shares id, area_id and mList with
     * pullJSON. With no addresses or a non-"00" code it shows only the "add address" prompt.
     */
    private void pullJSON_personal(String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            String strNum = AppUtils.interceptedStr(code);
            if ("00".equals(strNum)) {

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String checkNum = object.optString("is_default");
                    if ("1".equals(checkNum)) {
                        area_id = object.optString("area_id");
                        Log.d("test", "area" + area_id);
                        tv_username_new.setText(object.optString("consignee"));
                        tv_userPhone_new.setText(object.optString("mobile"));
                        id = object.optString("id");
                        Log.e("test", object.optString("area") + object.optString("address"));
                        mList.add(area_id);
                    }

                }
                if (mList.size() == 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jso = jsonArray.getJSONObject(0);
                        area_id = jso.optString("area_id");
                        Log.d("test", "area" + area_id);
                        tv_username_new.setText(jso.optString("consignee"));
                        tv_userPhone_new.setText(jso.optString("mobile"));
                        id = jso.optString("id");
                        Log.e("test", jso.optString("area") + jso.optString("address"));
                    }
                }


                if (jsonArray.length() == 0) {
                    addressLayout.setVisibility(View.GONE);
                    ll_goAdd.setVisibility(View.GONE);
                    buildAddress.setVisibility(View.VISIBLE);
                    buildAddress_new.setVisibility(View.GONE);
                }

            } else {
                addressLayout.setVisibility(View.GONE);
                ll_goAdd.setVisibility(View.GONE);
                buildAddress.setVisibility(View.VISIBLE);
                buildAddress_new.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches clicks for the page and for the express popup's door and transport images. The
     * four address cases copy the current extras, update tag, tax_header, eidt, num and message
     * with the live values, start the target screen and then finish this one.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.buildAddress:
                Intent intent = new Intent(OrderBuyActivity.this, BuildAddressActivity.class);
                Bundle bundles = getIntent().getExtras();
                bundles.putString("tag", "orderbuild");
                bundles.putString("tax_header", tax_header);
                bundles.putString("eidt", eidt);
                bundles.putString("num", totalCount + "");
                bundles.putString("message", message.getText().toString());
                Log.e("==message address", message.getText().toString());
                intent.putExtras(bundles);
                startActivity(intent);
                finish();
                break;
            case R.id.addressLayout:
                Intent intent1 = new Intent(OrderBuyActivity.this, ShopAddressActivity.class);
                Bundle b = getIntent().getExtras();
                b.putString("tag", "orderaddress");
                b.putString("tax_header", tax_header);
                b.putString("eidt", eidt);
                b.putString("message", message.getText().toString());
                b.putString("num", totalCount + "");
                Log.e("==message addresslay", message.getText().toString());
                intent1.putExtras(b);
                startActivity(intent1);
                finish();
                break;
            case R.id.buildAddress_new:
                Intent intent_per = new Intent(OrderBuyActivity.this, BuildAddressActivity.class);
                Bundle bundle_per = getIntent().getExtras();
                bundle_per.putString("tag", "orderbuild");
                bundle_per.putString("tax_header", tax_header);
                bundle_per.putString("eidt", eidt);
                bundle_per.putString("num", totalCount + "");
                bundle_per.putString("message", message.getText().toString());
                Log.e("==message addressnew", message.getText().toString());
                intent_per.putExtras(bundle_per);
                startActivity(intent_per);
                finish();
                break;
            case R.id.ll_goAdd:

                Intent intent_add = new Intent(OrderBuyActivity.this, ShopAddressActivity.class);
                Bundle bun = getIntent().getExtras();
                bun.putString("tag", "orderaddress");
                bun.putString("tax_header", tax_header);
                bun.putString("eidt", eidt);
                bun.putString("num", totalCount + "");
                bun.putString("message", message.getText().toString());
                Log.e("==message goadd", message.getText().toString());
                intent_add.putExtras(bun);
                startActivity(intent_add);
                finish();
                break;
            // The minus button does nothing at quantity 1, so the count never drops below 1.
            case R.id.sub://减少
                if (totalCount > 1) {
                    totalCount--;
                    numTv.setText(totalCount + "");
                    num_tv.setText("x" + totalCount);
                    cardInfo.setGoods_num(totalCount + "");
                    num.setText("共" + totalCount + "件");
                    tv_num.setText(totalCount + "");
                    // Company users: subPrice is cleared, and the total is unit price × quantity +
                    // fees using the CardInfo single price. With "20.00", a count of 2 and fees
                    // 0.0 this gives "40.00".
                    if (info.getIs_company().equals("Y")) {

                        subPrice = 0.0d;
                        price.setText("￥" + df.format(Double.valueOf(cardInfo.getSingle_price()) * (double) totalCount + fees));
                        tv_allmoney.setText("￥" + df.format(Double.valueOf(cardInfo.getSingle_price()) * (double) totalCount + fees));
                        Log.e("----test fees", fees + "");
                        sendPrices = df.format(Double.valueOf(cardInfo.getSingle_price()) * (double) totalCount + fees);
                    } else {

                        // Personal users: any chosen coupon is dropped (discount 0, ids cleared,
                        // label reset to "请选择") and the available-coupon count is re-queried for
                        // the new amount. Because subPrice was just zeroed, the total is unit
                        // price × quantity.
                        subPrice = 0.0d;
                        coupon_ids = "";
                        subCoupon_tv.setText("请选择");
                        requestData(userid, prices * (double) totalCount + "");
                        subCoupon_tv.setTextColor(Color.parseColor("#666666"));
                        price.setText("￥" + df.format(Double.valueOf(cardInfo.getSingle_price()) * (double) totalCount - subPrice));
                        tv_allmoney.setText("￥" + df.format(Double.valueOf(cardInfo.getSingle_price()) * (double) totalCount - subPrice));
                        sendPrices = df.format(Double.valueOf(cardInfo.getSingle_price()) * (double) totalCount - subPrice);
                    }
                    Log.e("----test send2", sendPrices);
                    // Rebuilds goodsInfo and feeInfo so that later order and fee requests carry
                    // the new quantity.
                    encode(cardInfo);
                    feeToJson(cardInfo);
                }
                break;
            case R.id.add://添加
                // The plus button has no upper limit, and it updates the same four count views as
                // the minus button.
                totalCount++;
                numTv.setText(totalCount + "");
                num_tv.setText("x" + totalCount);
                cardInfo.setGoods_num(totalCount + "");
                num.setText("共" + totalCount + "件");
                tv_num.setText(totalCount + "");
                // Company users: fees is added and then subtracted again, so the total is unit
                // price × quantity, for example "20.00" × 4 = "80.00".
                if (info.getIs_company().equals("Y")) {
                    price.setText("￥" + df.format(Double.valueOf(cardInfo.getSingle_price()) * (double) totalCount + fees - fees));
                    tv_allmoney.setText("￥" + df.format(Double.valueOf(cardInfo.getSingle_price()) * (double) totalCount + fees - fees));
                    sendPrices = df.format(Double.valueOf(cardInfo.getSingle_price()) * (double) totalCount + fees - fees);

                } else {
                    // Personal users: as with the minus button, the coupon is reset and
                    // re-queried, and the total is the undiscounted unit price × quantity.
                    subPrice = 0.0d;
                    coupon_ids = "";
                    subCoupon_tv.setText("请选择");
                    requestData(userid, prices * (double) totalCount + "");
                    subCoupon_tv.setTextColor(Color.parseColor("#666666"));
                    price.setText("￥" + df.format(Double.valueOf(cardInfo.getSingle_price()) * (double) totalCount - subPrice));
                    tv_allmoney.setText("￥" + df.format(Double.valueOf(cardInfo.getSingle_price()) * (double) totalCount - subPrice));
                    sendPrices = df.format(Double.valueOf(cardInfo.getSingle_price()) * (double) totalCount - subPrice);
                }
                Log.e("---test send3", sendPrices);

                encode(cardInfo);
                feeToJson(cardInfo);

                break;
            // Each tap inflates a new popup through initPopupWindow, which replaces the
            // popupWindow field, and then shows it centred over the page.
            case R.id.expressLayout://显示快递配送
                initPopupWindow(1);
                popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                break;
            case R.id.invoiceLayout://显示发票

                initPopupWindow(2);
                popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                break;
            // Opens the coupon screen with a new Bundle rather than the incoming extras, passing
            // the original price, the current quantity, CardInfo, the invoice state and the note,
            // and then finishes this screen.
            case R.id.couponLayout:
                Intent intent2 = new Intent(OrderBuyActivity.this, MyNewCouponActivity.class);
                Bundle bund = new Bundle();
                bund.putString("userid", userid);
                bund.putString("channel", channle);
                bund.putString("num", totalCount + "");
                bund.putString("tag", "buy");
                bund.putString("price", bundle.getString("price"));
                bund.putSerializable("info", cardInfo);
                bund.putString("tax_header", tax_header);
                bund.putString("eidt", eidt);
                bund.putString("message", message.getText().toString());
                Log.e("==message coupon", message.getText().toString());
                intent2.putExtras(bund);
                startActivity(intent2);
                finish();
                break;
            case R.id.payBtn:
                requestOrder();
                break;

            // receive_type "1" is pickup and "2" is express. The choice takes effect as soon as
            // the image is tapped, before the popup's OK or cancel button.
            case R.id.door://上门自提
                receive_type = "1";
                door.setImageResource(R.drawable.payselect);
                transport.setImageResource(R.drawable.payun);
                break;

            case R.id.transport://快递配送
                receive_type = "2";
                transport.setImageResource(R.drawable.payselect);
                door.setImageResource(R.drawable.payun);
                break;
        }
    }

    /**
     * 提交订单信息
     */
    private void requestOrder() {
        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            /*请求数据*/
            SuccinctProgress.showSuccinctProgress(this, "确认订单中...", 1, true, true);
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
            requestParams.addBodyParameter("address_id", id);
            requestParams.addBodyParameter("receive_type", receive_type);
            requestParams.addBodyParameter("channel", "1");
            if (coupon_ids != null && !"".equals(coupon_ids) && !"null".equals(coupon_ids)) {
                Log.e("test", "coupon_ids" + coupon_ids);
                requestParams.addBodyParameter("coupon_id", coupon_ids);
            }

            requestParams.addBodyParameter("is_tax", is_tax);
            if (eidt != null && !"".equals(eidt)) {
                requestParams.addBodyParameter("tax_header", eidt);
                Log.e("==eidt", eidt);
            }

            requestParams.addBodyParameter("goods_info", goodsInfo);
            // When the note extra is non-empty and unchanged, that extra is sent, which is the
            // same text as the box. Otherwise the typed text is sent. A missing extra is null, so
            // "".equals fails and the typed text goes out.
            if (!"".equals(bundle.getString("message")) && message.getText().toString().equals(bundle.getString("message"))) {
                requestParams.addBodyParameter("message", bundle.getString("message"));
                Log.e("==message==", bundle.getString("message"));
            } else {
                requestParams.addBodyParameter("message", message.getText().toString());
                Log.e("==message=", message.getText().toString());
            }

            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.mall.example/api/mall_order/create",
                    requestParams, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            SuccinctProgress.dismiss();
                            toast("您的网络可能有问题， 无法连接网络");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                            SuccinctProgress.dismiss();
                            Log.d("test", stringResponseInfo.result);
                            pullOrderJSON(stringResponseInfo.result);
                        }
                    });
        }
    }

    /**
     * Handles the create-order reply. On "00" it opens the payment screen with data.order_no and
     * sendPrices as "money", and this screen stays open. On "01" it shows the top-level message
     * and then data.message. Because toast reuses one Toast, the second text replaces the first.
     * Any other code shows only the top-level message.
     */
    private void pullOrderJSON(String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            String strNum = AppUtils.interceptedStr(code);
            if ("00".equals(strNum)) {
                JSONObject data = jsonObject.optJSONObject("data");
                String order_no = data.optString("order_no");
                Intent intent = new Intent(this, ShoppingPayActivity.class);
                intent.putExtra("order_no", order_no);
                Log.e("order_no", order_no);
                Log.e("sendPrice", sendPrices);
                intent.putExtra("money", sendPrices);
                startActivity(intent);
            } else if ("01".equals(strNum)) {
                toast(message);
                // optJSONObject returns null when "data" is absent or not an object, and the
                // surrounding catch absorbs the exception raised when it is then read.
                JSONObject object = jsonObject.optJSONObject("data");
                try {
                    String messages = object.optString("message");
                    toast(messages);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                toast(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出窗
     *
     * @param type 1:快递窗  2：发票窗
     */
    public void initPopupWindow(int type) {
        if (type == 1) {
            /*加载布局*/
            View v = LayoutInflater.from
                    (OrderBuyActivity.this).inflate(R.layout.express_popwindow, null);
            //初始化控件
            door = (ImageView) v.findViewById(R.id.door);//上门自提
            transport = (ImageView) v.findViewById(R.id.transport);//快递配送
            sure = (Button) v.findViewById(R.id.sureBtn);//确定
            cancel = (Button) v.findViewById(R.id.cancelBtn);//取消
            // The delivery images use the activity's onClick, which handles the door and transport
            // cases.
            door.setOnClickListener(this);
            transport.setOnClickListener(this);

            popupWindow = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

            // OK and cancel on the delivery popup only dismiss it. Neither restores receive_type,
            // which was already set by the image tap.
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

        } else {

            /*加载布局*/
            View v = LayoutInflater.from
                    (OrderBuyActivity.this).inflate(R.layout.invoice_popwindow, null);
            //初始化控件
            noInvoice = (ImageView) v.findViewById(R.id.noInvoice);
            companyInvoice = (ImageView) v.findViewById(R.id.companyInvoice);
            personInvoice = (ImageView) v.findViewById(R.id.personInvoice);
            sureBtn = (Button) v.findViewById(R.id.sureButton);
            cancelBtn = (Button) v.findViewById(R.id.cancelButton);
            taxLayout = (LinearLayout) v.findViewById(R.id.taxLayout);
            editTaxheader = (EditText) v.findViewById(R.id.edit_tax_header);

            popupWindow = new PopupWindow(v, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

            // Preselects the radio images from the current tax_header and records that choice in
            // popups as the baseline for cancel. For a company or personal invoice, the header
            // field is refilled from eidt.
            if (!"".equals(tax_header) && tax_header != null) {
                if ("企业".equals(tax_header)) {
                    companyInvoice.setBackgroundResource(R.drawable.payselect);
                    noInvoice.setBackgroundResource(R.drawable.payun);
                    personInvoice.setBackgroundResource(R.drawable.payun);
                    is_tax = "1";
                    popups = "企业";
                    taxLayout.setVisibility(View.VISIBLE);
                    editTaxheader.setText(eidt);
                } else if ("个人".equals(tax_header)) {
                    personInvoice.setBackgroundResource(R.drawable.payselect);
                    noInvoice.setBackgroundResource(R.drawable.payun);
                    companyInvoice.setBackgroundResource(R.drawable.payun);
                    is_tax = "1";
                    popups = "个人";
                    taxLayout.setVisibility(View.VISIBLE);
                    editTaxheader.setText(eidt);
                }
            } else {
                noInvoice.setBackgroundResource(R.drawable.payselect);
                companyInvoice.setBackgroundResource(R.drawable.payun);
                personInvoice.setBackgroundResource(R.drawable.payun);
                is_tax = "0";
                tax_header = "";
                popups = "不开发票";
                taxLayout.setVisibility(View.GONE);
                editTaxheader.setText("");
            }
            //是否开发票
            noInvoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noInvoice.setBackgroundResource(R.drawable.payselect);
                    companyInvoice.setBackgroundResource(R.drawable.payun);
                    personInvoice.setBackgroundResource(R.drawable.payun);
                    is_tax = "0";
                    tax_header = "";
                    editTaxheader.setText("");
                    taxLayout.setVisibility(View.GONE);
                }
            });

            companyInvoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    companyInvoice.setBackgroundResource(R.drawable.payselect);
                    noInvoice.setBackgroundResource(R.drawable.payun);
                    personInvoice.setBackgroundResource(R.drawable.payun);
                    is_tax = "1";
                    tax_header = "企业";
                    editTaxheader.setText("");
                    taxLayout.setVisibility(View.VISIBLE);
                }
            });

            personInvoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    personInvoice.setBackgroundResource(R.drawable.payselect);
                    noInvoice.setBackgroundResource(R.drawable.payun);
                    companyInvoice.setBackgroundResource(R.drawable.payun);
                    is_tax = "1";
                    tax_header = "个人";
                    editTaxheader.setText("");
                    taxLayout.setVisibility(View.VISIBLE);
                }
            });


            // OK commits the choice to the page label and to popups. For an invoice it also copies
            // the typed header into eidt, which requestOrder sends. When "no invoice" is chosen,
            // eidt keeps its previous text.
            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("0".equals(is_tax)) {
                        text.setText("不开发票");
                        popups = "不开发票";
                    } else if ("1".equals(is_tax)) {
                        if ("企业".equals(tax_header)) {
                            text.setText("企业");
                            popups = "企业";
                        } else if ("个人".equals(tax_header)) {
                            text.setText("个人");
                            popups = "个人";
                        }
                        eidt = editTaxheader.getText().toString();
                        Log.e("==eidteidt", eidt);
                    }

                    popupWindow.dismiss();

                }
            });
            // Cancel restores the radio state, is_tax, tax_header and the header field from
            // popups. For example, if popups is "个人", is_tax returns to "1", tax_header to "个人",
            // and the field is refilled with eidt.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popups.equals("不开发票")) {
                        noInvoice.setBackgroundResource(R.drawable.payselect);
                        companyInvoice.setBackgroundResource(R.drawable.payun);
                        personInvoice.setBackgroundResource(R.drawable.payun);
                        is_tax = "0";
                        tax_header = "";
                        taxLayout.setVisibility(View.GONE);
                        editTaxheader.setText("");
                    } else if (popups.equals("个人")) {
                        personInvoice.setBackgroundResource(R.drawable.payselect);
                        noInvoice.setBackgroundResource(R.drawable.payun);
                        companyInvoice.setBackgroundResource(R.drawable.payun);
                        is_tax = "1";
                        tax_header = "个人";
                        editTaxheader.setText(eidt);
                        taxLayout.setVisibility(View.VISIBLE);

                    } else if (popups.equals("企业")) {
                        companyInvoice.setBackgroundResource(R.drawable.payselect);
                        noInvoice.setBackgroundResource(R.drawable.payun);
                        personInvoice.setBackgroundResource(R.drawable.payun);
                        is_tax = "1";
                        tax_header = "企业";
                        editTaxheader.setText(eidt);
                        taxLayout.setVisibility(View.VISIBLE);
                    }
                    popupWindow.dismiss();
                }

            });
        }
    }


    /**
     * Asks the coupon endpoint how many coupons apply to this shop (userid) at the given amount.
     * The reply updates the "N张可用" label through pullJSONs. The failure callback is empty, so a
     * transport error leaves the label as it was.
     */
    private void requestData(String userid, String amount) {
        if (Utils.getNetState(this) == Constants.NO_NETWORK) {
            Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams requestParams = new RequestParams();
            requestParams.addHeader("X-ACCESS-TOKEN", AppUtils.getAccessToken(this));
            requestParams.addQueryStringParameter("shop_id", userid);
            requestParams.addQueryStringParameter("amount", amount);
            Log.e("test总金额", amount);
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.configTimeout(50000);
            httpUtils.send(HttpRequest.HttpMethod.GET, "https://api.mall.example/api/mall_order/coupon",
                    requestParams, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                            pullJSONs(stringResponseInfo.result);
                            Log.e("---未使用result", stringResponseInfo.result);
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {

                        }
                    });


        }
    }

    /**
     * getString throws when "message" or "code" is missing, and the catch then leaves the label
     * unchanged. On "00" it reads data.statics.available, where optInt gives 0 if the value is
     * missing, so 3 shows "3张可用".
     */
    private void pullJSONs(String result) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            String message = jsonObject.getString("message");
            String code = jsonObject.getString("code");
            String strNum = AppUtils.interceptedStr(code);
            if ("00".equals(strNum)) {
                JSONObject data = jsonObject.getJSONObject("data");
                JSONObject statics = data.getJSONObject("statics");
                int can_use_num = statics.optInt("available");
                myCouponTv.setText(can_use_num + "张可用");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Required by BackHandledInterface. The selected fragment is not stored.
     */
    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {

    }

    /**
     * Finishes the activity before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


}
