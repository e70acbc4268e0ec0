/*
 * Drives the app's mall screens under Robolectric against an in-process BackendServer. The tests
 * cover the buyer's goods-order tabs and the detail's pay, cancel, receipt and complaint actions,
 * the seller and wholesale lists, mall coupons, the cart, check-out, and the balance and WeChat
 * pay paths. Each test starts its own server and logs in a user the backend already holds. It then
 * clicks real views, waits with Host.runUntil for asynchronous loads, and checks both the screen
 * and the server's JSON rows. Navigation helpers pass from one activity controller to the next
 * through Host.follow, and lookups such as tabList, cartRow and rows read what the adapters draw.
 * The server field holds the running backend so stopBackend can close it after every test.
 */
package com.dranoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoria.app.activity.AllOrderFragment;
import com.dranoria.app.activity.GoodsDescirptionActivity;
import com.dranoria.app.activity.LoginActivity;
import com.dranoria.app.activity.MyNewCouponActivity;
import com.dranoria.app.activity.OrderBuyActivity;
import com.dranoria.app.activity.CardListsActivity;
import com.dranoria.app.activity.CardListsFragment;
import com.dranoria.app.activity.MallCouponListActivity;
import com.dranoria.app.activity.MallCouponListFragment;
import com.dranoria.app.activity.MyNewCouponFragment;
import com.dranoria.app.activity.ShopOrdersFragment;
import com.dranoria.app.activity.ShoppingPayResultActivity;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dranoria.app.activity.CardComplaintActivity;
import com.dranoria.app.activity.MyShopOrderActivity;
import com.dranoria.app.activity.NewOrderActivity;
import com.dranoria.app.activity.ShopDetailActivity;
import com.dranoria.app.activity.ShopOrderFragment;
import com.dranoria.app.activity.ShoppingPayActivity;
import com.dranoria.app.activity.WholesaleActivity;
import com.dranoria.app.activity.WholesaleFragment;
import com.dranoria.server.BackendServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart area's jobs and the mall orders' jobs against the in-process backend. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

    /**
     * The backend of the running test; each test assigns it as its first step. cartLine reads the
     * cart table through it, which is why cartLine is an instance method while most other helpers
     * are static.
     */
    private BackendServer server;

    /**
     * Runs after every test, whether it passed or failed, so one test's server, system property or
     * WeChat pay answer does not carry into the next test in the same JVM.
     */
    @After
    public void stopBackend() {
        // Null when a test failed before Host.backend returned, in which case there is nothing to
        // close.
        if (server != null) {
            server.close();
        }
        // A system property lives as long as the JVM, so one left set here would still be seen by
        // the next test.
        System.clearProperty("app.server");
        // payAMallOrderByWeChat switches the answer to 0 partway through; putting -2 back keeps
        // that 0 from reaching a later test.
        WXAPIFactory.setPayAnswer(-2);
    }

    // ---- mall orders ----

    /** 订单 → 商品订单 → the tabs by status → a goods row → the detail → 去付款; an empty tab shows its layout. */
    @Test
    public void myMallOrdersListByStatusAndOpenTheDetailToPay() throws Exception {
        // Each test starts its own backend, and the counts asserted below (seven orders, six cart
        // lines, ten mall orders) assume its initial data, untouched by other tests.
        server = Host.backend();
        // Host.login returns the home tab's controller; goodsOrders taps the tab bar's 订单 and then
        // the goodsOrder row of AllOrderFragment, giving the buyer's order screen.
        ActivityController<? extends Activity> list = goodsOrders(Host.login(server, "zhangsan", "123456"), R.id.goodsOrder);
        assertEquals("我的商品订单", text(list.get(), R.id.title));
        // 全部: zhangsan's seven orders but the cancelled one, the latest first, each with its shop and goods.
        ListView all = tabList(list, 0);
        // Waits up to 10 s until a shop name shows among the drawn rows, which means the tab's
        // data has arrived; only after that is the adapter's count read directly.
        assertTrue(Host.runUntil(() -> rows(all).contains("济南快修汽车服务有限公司"), 10000));
        assertEquals(7, all.getAdapter().getCount());
        // rows joins every row's texts with | in adapter order, so startsWith checks the first
        // row, the latest order: shop, then status, then goods name.
        assertTrue(rows(all).startsWith("泉城汽配商行|已支付|博世刹车片 前轮"));
        Host.show(list.get(), "cart-orders-all");

        // 待付款: orders 2 and 1.
        list.get().findViewById(R.id.payment).performClick();
        ListView unpaid = tabList(list, 1);
        assertTrue(Host.runUntil(() -> unpaid.getAdapter().getCount() == 2, 10000));
        assertTrue(rows(unpaid).startsWith("泉城汽配商行|待付款|美孚1号全合成机油 4L"));
        assertTrue(rows(unpaid).contains("济南快修汽车服务有限公司|待付款|博世刹车片 前轮"));
        Host.show(list.get(), "cart-orders-unpaid");

        // Row 1 of the visible unpaid list, its first goods. With the latest first, row 0 is
        // 泉城汽配商行's order and row 1 is 济南快修's brake pads at ￥200.00.
        ActivityController<? extends Activity> detail = openGoods(list, unpaid, 1, 0);
        assertTrue(detail.get() instanceof ShopDetailActivity);
        // The detail fills asynchronously; once the amount reads ￥200.00 the order has arrived and
        // the other fields can be read without waiting.
        assertTrue(Host.runUntil(() -> "￥200.00".equals(text(detail.get(), R.id.money_tv)), 10000));
        assertEquals("待付款", text(detail.get(), R.id.statusTv));
        assertEquals("济南快修汽车服务有限公司", text(detail.get(), R.id.company_tv));
        assertEquals("未支付", text(detail.get(), R.id.paymethod_tv));
        assertEquals("快递配送", text(detail.get(), R.id.receive_type_tv));
        assertEquals("订单编号：M2026120001", text(detail.get(), R.id.orderCode_tv));
        // For a buyer's unpaid order the detail offers pay and cancel but hides the receipt
        // button; the seller test below checks that pay and cancel are hidden on the seller side.
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.payorder).getVisibility());
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.cancleOrder).getVisibility());
        assertEquals(View.GONE, detail.get().findViewById(R.id.finishorder).getVisibility());
        Host.show(detail.get(), "cart-order-detail");

        // Host.follow returns a controller for the activity the detail started, waiting up to 5 s;
        // the pay screen repeats the order number and the amount with their label prefixes.
        detail.get().findViewById(R.id.payorder).performClick();
        ActivityController<? extends Activity> pay = Host.follow(detail, 5000);
        assertTrue(pay.get() instanceof ShoppingPayActivity);
        assertEquals("订单号：M2026120001", text(pay.get(), R.id.orderNo));
        assertEquals("支付金额：￥200.00", text(pay.get(), R.id.payMoney));
    }

    /**
     * lisi's 待发货 tab, pager index 2 reached through the beihuo header, has no order, so the page
     * swaps its list for the empty layout.
     */
    @Test
    public void anEmptyOrderTabShowsTheEmptyLayout() throws Exception {
        server = Host.backend();
        // lisi has an unpaid and a shipped order, none paid and waiting to be shipped.
        ActivityController<? extends Activity> list = goodsOrders(Host.login(server, "lisi", "123456"), R.id.goodsOrder);
        list.get().findViewById(R.id.beihuo).performClick();
        ListView waiting = tabList(list, 2);
        // The empty layout is looked up from the list's parent, the tab page, rather than from the
        // activity, since the activity holds several pages built from the same ids.
        View page = (View) waiting.getParent();
        assertTrue(Host.runUntil(() -> page.findViewById(R.id.emptylayout).getVisibility() == View.VISIBLE, 10000));
        // The list itself is hidden, not merely left with no rows.
        assertEquals(View.GONE, waiting.getVisibility());
        Host.show(list.get(), "cart-orders-empty");
    }

    /** 待付款 → the detail → 取消订单: the order leaves 待付款; a paid order is refused. */
    @Test
    public void cancelAnUnpaidMallOrder() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> list = goodsOrders(Host.login(server, "zhangsan", "123456"), R.id.goodsOrder);
        list.get().findViewById(R.id.payment).performClick();
        ListView unpaid = tabList(list, 1);
        assertTrue(Host.runUntil(() -> unpaid.getAdapter().getCount() == 2, 10000));
        ActivityController<? extends Activity> detail = openGoods(list, unpaid, 1, 0);
        assertTrue(Host.runUntil(() -> "待付款".equals(text(detail.get(), R.id.statusTv)), 10000));
        detail.get().findViewById(R.id.cancleOrder).performClick();
        // A successful cancel shows a toast and opens NewOrderActivity, and the server row's state
        // becomes cancelled.
        ActivityController<? extends Activity> orders = Host.follow(detail, 10000);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(orders.get() instanceof NewOrderActivity);
        assertEquals("cancelled", server.row("mall_orders", "order_no", "M2026120001").get("state").getAsString());

        // It shows no more under 待付款: only order 2 is left there.
        ActivityController<? extends Activity> again = goodsOrdersFrom(orders, R.id.goodsOrder);
        again.get().findViewById(R.id.payment).performClick();
        ListView left = tabList(again, 1);
        // One row left, 泉城汽配商行's order; the brake pads of the cancelled order no longer appear
        // anywhere in the drawn rows.
        assertTrue(Host.runUntil(() -> left.getAdapter().getCount() == 1, 10000));
        assertFalse(rows(left).contains("博世刹车片"));
    }

    /**
     * The server row is switched to paid after the detail already showed 待付款, so the screen still
     * offers cancel and the refusal text must come from the backend.
     */
    @Test
    public void cancellingAPaidOrderIsRefusedWithTheBackendsMessage() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> list = goodsOrders(Host.login(server, "zhangsan", "123456"), R.id.goodsOrder);
        list.get().findViewById(R.id.payment).performClick();
        ListView unpaid = tabList(list, 1);
        assertTrue(Host.runUntil(() -> unpaid.getAdapter().getCount() == 2, 10000));
        ActivityController<? extends Activity> detail = openGoods(list, unpaid, 1, 0);
        assertTrue(Host.runUntil(() -> "待付款".equals(text(detail.get(), R.id.statusTv)), 10000));
        // Paid meanwhile (e.g. on another device): the cancel comes too late.
        server.row("mall_orders", "order_no", "M2026120001").addProperty("state", "paid");
        detail.get().findViewById(R.id.cancleOrder).performClick();
        // The toast carries the backend's refusal message word for word.
        assertTrue(Host.runUntil(() -> "订单待发货，不能取消".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // getNextStartedActivity returns null when the detail started nothing, so a refused cancel
        // neither leaves the screen nor opens the order list.
        assertNull(shadowOf(detail.get()).getNextStartedActivity());
        // The state stays paid: the refused cancel wrote nothing.
        assertEquals("paid", server.row("mall_orders", "order_no", "M2026120001").get("state").getAsString());
    }

    /** 待收货 → the detail → 确认收货: the order is finished and leaves 待收货; the seller is paid. */
    @Test
    public void confirmReceiptOfAShippedOrder() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> list = goodsOrders(Host.login(server, "zhangsan", "123456"), R.id.goodsOrder);
        // The receive header moves the pager to index 3, the 待收货 tab, which holds two shipped
        // orders for zhangsan.
        list.get().findViewById(R.id.receive).performClick();
        ListView shipped = tabList(list, 3);
        assertTrue(Host.runUntil(() -> shipped.getAdapter().getCount() == 2, 10000));
        // The older one, order 5: 美孚 oil from 济南快修.
        ActivityController<? extends Activity> detail = openGoods(list, shipped, 1, 0);
        assertTrue(Host.runUntil(() -> "待收货".equals(text(detail.get(), R.id.statusTv)), 10000));
        // A shipped order's detail carries the carrier and its tracking number and swaps the pay
        // button for the receipt button.
        assertEquals("SF1000000001", text(detail.get(), R.id.transportCode_tv));
        assertEquals("顺丰速运", text(detail.get(), R.id.transport_tv));
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.finishorder).getVisibility());
        assertEquals(View.GONE, detail.get().findViewById(R.id.payorder).getVisibility());
        Host.show(detail.get(), "cart-order-shipped");
        detail.get().findViewById(R.id.finishorder).performClick();
        // A confirmed receipt finishes the detail instead of starting another screen, so the test
        // waits for isFinishing rather than following an intent.
        assertTrue(Host.runUntil(() -> detail.get().isFinishing(), 10000));
        assertEquals("已确认收货", ShadowToast.getTextOfLatestToast());
        assertEquals("finished", server.row("mall_orders", "order_no", "M2026120005").get("state").getAsString());
        // Confirming receipt also pays the seller, user 201, whose stored balance becomes 2360.00.
        assertEquals("2360.00", server.row("users", "userid", "201").get("money").getAsString());

        // Back on the list, its refresh reloads the tab.
        list.restart().resume();
        // The list activity was restarted and resumed above, as on returning from the detail;
        // tapping refresh then reloads the current tab from the server.
        list.get().findViewById(R.id.refresh).performClick();
        ListView reloaded = tabList(list, 3);
        // The adapter is null-checked because the reloaded tab may not have set one yet; one
        // shipped order remains and it is not the oil order.
        assertTrue(Host.runUntil(() -> reloaded.getAdapter() != null && reloaded.getAdapter().getCount() == 1, 10000));
        assertFalse(rows(reloaded).contains("美孚"));
    }

    /** 待收货 → the detail → 投诉 → CardComplaintActivity → submit; 取消投诉 on the row withdraws it. */
    @Test
    public void complainAboutAGoodsAndWithdrawIt() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> list = goodsOrders(Host.login(server, "zhangsan", "123456"), R.id.goodsOrder);
        list.get().findViewById(R.id.receive).performClick();
        ListView shipped = tabList(list, 3);
        assertTrue(Host.runUntil(() -> shipped.getAdapter().getCount() == 2, 10000));
        ActivityController<? extends Activity> detail = openGoods(list, shipped, 1, 0);
        // The detail's goods list has a single row for this order, and its 投诉 view is shown for
        // this shipped goods.
        ListView goods = (ListView) detail.get().findViewById(R.id.orderList);
        assertTrue(Host.runUntil(() -> goods.getChildCount() == 1, 10000));
        View complain = goods.getChildAt(0).findViewById(R.id.complaint);
        assertTrue(complain.isShown());
        complain.performClick();
        // The complaint view opens CardComplaintActivity, which follow returns within 5 s.
        ActivityController<? extends Activity> form = Host.follow(detail, 5000);
        assertTrue(form.get() instanceof CardComplaintActivity);

        // Empty text: the backend's message, no complaint.
        form.get().findViewById(R.id.comButton).performClick();
        // With no text the backend answers 请填写投诉内容, and that message is what the toast shows.
        assertTrue(Host.runUntil(() -> "请填写投诉内容".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Reads the order's first goods straight from the server's JSON row; the absence of
        // complaint_info means nothing was stored by the empty submit.
        assertFalse(server.row("mall_orders", "order_no", "M2026120005").getAsJsonArray("goods").get(0).getAsJsonObject().has("complaint_info"));

        ((EditText) form.get().findViewById(R.id.inputContent)).setText("机油瓶漏了");
        form.get().findViewById(R.id.comButton).performClick();
        // After a submit the form leads back to a ShopDetailActivity, which follow returns.
        ActivityController<? extends Activity> back = Host.follow(form, 10000);
        assertEquals("投诉已提交", ShadowToast.getTextOfLatestToast());
        JsonObject complaint = server.row("mall_orders", "order_no", "M2026120005").getAsJsonArray("goods").get(0).getAsJsonObject()
                .getAsJsonObject("complaint_info");
        assertEquals("机油瓶漏了", complaint.get("reason").getAsString());
        // A new complaint starts with status "0", shown on the detail's goods row as 等待审核.
        assertEquals("0", complaint.get("status").getAsString());

        // The detail again: the goods row says 等待审核 and offers 取消投诉.
        assertTrue(back.get() instanceof ShopDetailActivity);
        ListView again = (ListView) back.get().findViewById(R.id.orderList);
        // Waits until the reloaded detail draws its goods row with the 取消投诉 view shown.
        assertTrue(Host.runUntil(() -> again.getChildCount() == 1 && again.getChildAt(0).findViewById(R.id.cancleComplaint).isShown(), 10000));
        assertEquals("等待审核", text(again.getChildAt(0), R.id.status));
        Host.show(back.get(), "cart-order-complained");
        again.getChildAt(0).findViewById(R.id.cancleComplaint).performClick();
        assertTrue(Host.runUntil(() -> "投诉已取消".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // complaint is the JsonObject read before the withdrawal; server.row hands back the live
        // row, as the addProperty call in the cancel test also relies on, so the withdrawal's
        // status "2" is seen through that old reference.
        assertEquals("2", complaint.get("status").getAsString());
    }

    /** A company's sold orders (我的卖单, type 2) and its wholesale orders. */
    @Test
    public void sellerAndWholesaleOrdersOfACompany() throws Exception {
        // kuaixiu logs in as the shop 济南快修, user 201; the sellOrder row opens the orders placed
        // with it.
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "kuaixiu", "123456");
        ActivityController<? extends Activity> sold = goodsOrders(home, R.id.sellOrder);
        assertEquals("我的卖单", text(sold.get(), R.id.title));
        ListView all = tabList(sold, 0);
        // Orders placed with 济南快修 (201) but the cancelled one, buyers' names shown.
        assertTrue(Host.runUntil(() -> all.getAdapter().getCount() == 6, 10000));
        // Seller rows start with the buyer's name instead of the shop's name.
        assertTrue(rows(all).startsWith("lisi|已支付|美孚1号全合成机油 4L"));
        // No 规格 text follows the goods name, so seller rows draw no spec line after the goods.
        assertFalse(rows(all).contains("美孚1号全合成机油 4L|规格"));
        sold.get().findViewById(R.id.payment).performClick();
        ListView unpaid = tabList(sold, 1);
        assertTrue(Host.runUntil(() -> unpaid.getAdapter().getCount() == 2, 10000));
        assertTrue(rows(unpaid).startsWith("lisi|待付款|米其林轮胎 205/55R16"));
        Host.show(sold.get(), "cart-orders-sold");
        // A seller's detail offers no pay, cancel or receipt.
        ActivityController<? extends Activity> detail = openGoods(sold, unpaid, 0, 0);
        assertTrue(Host.runUntil(() -> "待付款".equals(text(detail.get(), R.id.statusTv)), 10000));
        // A seller's detail hides pay and cancel even for an unpaid order.
        assertEquals(View.GONE, detail.get().findViewById(R.id.payorder).getVisibility());
        assertEquals(View.GONE, detail.get().findViewById(R.id.cancleOrder).getVisibility());

        // 批发订单 (济南快修 is a wholesaler): 全部, 待付款, 待收货.
        ActivityController<? extends Activity> wholesale = goodsOrders(Host.login(server, "kuaixiu", "123456"), R.id.wholesaleOrder);
        // The wholesale row opens WholesaleActivity, whose tabs are WholesaleFragment pages;
        // tabList accepts those as well.
        assertTrue(wholesale.get() instanceof WholesaleActivity);
        ListView whole = tabList(wholesale, 0);
        assertTrue(Host.runUntil(() -> whole.getAdapter().getCount() == 6, 10000));
        assertTrue(rows(whole).startsWith("lisi|已支付|美孚1号全合成机油 4L"));
        // Wholesale tabs are 全部, 待付款 and 待收货, so the receive header here is pager index 2, not 3
        // as on the buyer's screen.
        wholesale.get().findViewById(R.id.receive).performClick();
        ListView toReceive = tabList(wholesale, 2);
        assertTrue(Host.runUntil(() -> toReceive.getAdapter().getCount() == 2, 10000));
        assertTrue(rows(toReceive).startsWith("lisi|已支付|美孚1号全合成机油 4L"));
        // Both shipped oil orders appear, each led by its buyer's name, lisi's first.
        assertTrue(rows(toReceive).contains("zhangsan|已支付|美孚1号全合成机油 4L"));
        Host.show(wholesale.get(), "cart-orders-wholesale");
    }


    /** 我的 → 我的优惠券 → the three tabs with their counts and coupons. */
    @Test
    public void myMallCouponsInThreeTabs() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> me = personalCenter(Host.login(server, "zhangsan", "123456"));
        // mallCoupon is the personal center's 我的优惠券 entry, which opens MallCouponListActivity.
        me.get().findViewById(R.id.mallCoupon).performClick();
        ActivityController<? extends Activity> coupons = Host.follow(me, 5000);
        assertTrue(coupons.get() instanceof MallCouponListActivity);
        // The tab headers carry the counts once the coupons load: five unused, two expired, one
        // used.
        assertTrue(Host.runUntil(() -> "未使用(5)".equals(text(coupons.get(), R.id.no_use_tv)), 10000));
        assertEquals("已过期(2)", text(coupons.get(), R.id.over_time_tv));
        assertEquals("已使用(1)", text(coupons.get(), R.id.already_user_tv));
        // couponTab finds the MallCouponListFragment whose index argument is 0.
        ListView unused = couponTab(coupons, 0);
        assertTrue(Host.runUntil(() -> unused.getAdapter().getCount() == 5, 10000));
        // One unused coupon row drawn as texts joined by |: amount 60, its threshold, the shop,
        // the expiry label and the date.
        assertTrue(rows(unused).contains("60|满120元可用|济南快修汽车服务有限公司|有效期至：|2030年12月31日"));
        Host.show(coupons.get(), "cart-coupons-mine");
        // Tapping a header moves the pager; couponTab waits for that page before reading its list.
        coupons.get().findViewById(R.id.over_time_tv).performClick();
        ListView outdated = couponTab(coupons, 1);
        assertTrue(Host.runUntil(() -> outdated.getAdapter().getCount() == 2, 10000));
        assertTrue(rows(outdated).contains("15"));
        coupons.get().findViewById(R.id.already_user_tv).performClick();
        ListView used = couponTab(coupons, 2);
        assertTrue(Host.runUntil(() -> used.getAdapter().getCount() == 1, 10000));
        assertTrue(rows(used).contains("30"));
    }

    /** A goods detail → 加入购物车 → a spec and a count → 确定: the cart line, the badge counts up. */
    @Test
    public void addAGoodsToTheCart() throws Exception {
        server = Host.backend();
        // Opens the oil filter's detail through zhangsan's home tab and the mall's hot goods.
        ActivityController<? extends Activity> detail = goodsDetail(Host.login(server, "zhangsan", "123456"), "博世机油滤清器 0986AF0089");
        TextView badge = (TextView) detail.get().findViewById(R.id.tv_list_num);
        // zhangsan's cart starts with four items; the badge fills after the screen opens, so it is
        // waited on.
        assertTrue(Host.runUntil(() -> "4".equals(badge.getText().toString()) && badge.isShown(), 10000));
        // shopcarLin opens the buy popup in add-to-cart mode; popup reads it from the detail's
        // popupWindow field.
        detail.get().findViewById(R.id.shopcarLin).performClick();
        View popup = popup(detail.get());
        ((ViewGroup) popup.findViewById(R.id.viewGroup)).getChildAt(1).performClick();
        // Child 1 of the spec group is the second spec, 加强型; picking it sets the unit price to
        // 48.00.
        assertEquals("48.00", text(popup, R.id.Singlemoney));
        // The popup's + raises the count from 1 to 2.
        popup.findViewById(R.id.add).performClick();
        assertEquals("2", text(popup, R.id.num));
        Host.show(detail.get(), "cart-add-popup");
        popup.findViewById(R.id.pay).performClick();
        // The badge counts quantities: the 4 before plus the 2 just added is 6.
        assertTrue(Host.runUntil(() -> "6".equals(badge.getText().toString()), 10000));
        assertTrue(ShadowToast.showedToast("已加入购物车"));
        Host.show(detail.get(), "cart-add-badge");
        // cartLine matches on goods_id, so the new line is found here by user 101 and
        // goods_spec_id 30012 instead; if several match, the last one is kept.
        JsonObject line = null;
        for (com.google.gson.JsonElement e : server.table("cart")) {
            JsonObject l = e.getAsJsonObject();
            if ("101".equals(l.get("user_id").getAsString()) && "30012".equals(l.get("goods_spec_id").getAsString())) {
                line = l;
            }
        }
        // A different spec makes a line of its own holding the popup's count of 2 and the spec's
        // name.
        assertEquals(2, line.get("goods_num").getAsInt());
        assertEquals("加强型", line.get("goods_spec_val").getAsString());
        // The standard spec's line is a line of its own, unchanged.
        assertEquals(2, cartLine("101", "3001").get("goods_num").getAsInt());

        // The detail's cart icon: the cart with both lines of the filter.
        detail.get().findViewById(R.id.goCarlayout).performClick();
        // The detail's cart icon opens CardListsActivity, which holds the cart list fragment that
        // cartList waits for.
        ActivityController<? extends Activity> cartScreen = Host.follow(detail, 5000);
        assertTrue(cartScreen.get() instanceof CardListsActivity);
        ExpandableListView cart = cartList(cartScreen);
        // The spark plug's row is waited on as the sign that the cart has drawn.
        assertTrue(Host.runUntil(() -> cartRow(cart, "NGK铱金火花塞 ILZKR7B11") != null, 10000));
        // Counts the drawn cart rows whose spec reads 加强型 or 标准型; the filter's two lines must both
        // show, one for each spec.
        int specs = 0;
        for (int i = 0; i < cart.getChildCount(); i++) {
            View spec = cart.getChildAt(i).findViewById(R.id.goods_spec);
            specs += spec != null && ("加强型".equals(((TextView) spec).getText().toString())
                    || "标准型".equals(((TextView) spec).getText().toString())) ? 1 : 0;
        }
        assertEquals(2, specs);
        Host.show(cartScreen.get(), "cart-from-detail");
    }

    /** Rules: no spec picked for a goods with specs → the toast, nothing added; logged out → LoginActivity. */
    @Test
    public void addingToTheCartNeedsASpecAndALogin() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> detail = goodsDetail(Host.login(server, "zhangsan", "123456"), "博世机油滤清器 0986AF0089");
        detail.get().findViewById(R.id.shopcarLin).performClick();
        // Pay pressed with no spec picked; the toast is read right away, with no wait.
        popup(detail.get()).findViewById(R.id.pay).performClick();
        assertEquals("规格或价格为空，不允许购买", ShadowToast.getTextOfLatestToast());
        // A condition that never holds turns runUntil into a 300 ms pause, giving any stray
        // request time to land before the six cart lines are counted.
        Host.runUntil(() -> false, 300);
        assertEquals(6, server.table("cart").size());

        // A guest on the home tab: the same goods, 加入购物车 opens the login.
        AppUtils.editUserInfoClear(RuntimeEnvironment.getApplication());
        // AppUtils.editUserInfoClear drops the saved user, so a fresh HomeMainActivity is a
        // guest's; the same cart button then opens LoginActivity.
        ActivityController<? extends Activity> home = Robolectric.buildActivity(com.dranoria.app.activity.HomeMainActivity.class).setup();
        ActivityController<? extends Activity> guest = goodsDetail(home, "博世机油滤清器 0986AF0089");
        guest.get().findViewById(R.id.shopcarLin).performClick();
        ActivityController<? extends Activity> login = Host.follow(guest, 5000);
        assertTrue(login.get() instanceof LoginActivity);
        // Still six lines: the guest's attempt added nothing.
        assertEquals(6, server.table("cart").size());
    }

    /** 立即购买 → OrderBuyActivity (count, address, coupon via MyNewCouponActivity) → 提交 → ShoppingPayActivity. */
    @Test
    public void buyAGoodsNow() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> buy = buyNow();
        // The order form shows zhangsan's default address and the goods picked on the detail.
        assertEquals("山东省 济南 历下区泉城路100号", text(buy.get(), R.id.userAddress));
        assertEquals("NGK铱金火花塞 ILZKR7B11", text(buy.get(), R.id.shopname_tv));
        buy.get().findViewById(R.id.add).performClick();
        // + raises the count from 1 to 2 at 68.00 each, ￥136.00.
        assertEquals("共2件", text(buy.get(), R.id.shopNum));
        assertEquals("￥136.00", text(buy.get(), R.id.tv_allmoney));
        // The usable-coupon count is refreshed for the new total: three at 136 where buyNow saw
        // one at 68.
        assertTrue(Host.runUntil(() -> "3张可用".equals(text(buy.get(), R.id.myCouponTv)), 10000));
        Host.show(buy.get(), "cart-buy-now");

        // The coupon row: MyNewCouponActivity with the shop's coupons; 10 off.
        buy.get().findViewById(R.id.couponLayout).performClick();
        // The coupon row opens MyNewCouponActivity here, where the cart's form swaps in a fragment
        // instead.
        ActivityController<? extends Activity> pick = Host.follow(buy, 5000);
        assertTrue(pick.get() instanceof MyNewCouponActivity);
        ListView coupons = (ListView) pick.get().findViewById(R.id.my_coupon_lv);
        // Three rows drawn and the 可用优惠券 header filled; textOrNull lets the wait poll before the
        // header exists.
        assertTrue(Host.runUntil(() -> coupons.getChildCount() == 3 && "可用优惠券(3)".equals(textOrNull(pick.get(), R.id.canUse)), 10000));
        // couponRow picks the drawn row whose amount reads exactly 10 and ticks its check box.
        couponRow(coupons, "10").findViewById(R.id.mall_checkBox_cb).performClick();
        // payBtns confirms the pick and leads back to an OrderBuyActivity.
        pick.get().findViewById(R.id.payBtns).performClick();
        ActivityController<? extends Activity> back = Host.follow(pick, 5000);
        assertTrue(back.get() instanceof OrderBuyActivity);
        // The returned form loads its address again, so the name is waited on before the amounts
        // are read.
        assertTrue(Host.runUntil(() -> "张三".equals(text(back.get(), R.id.username)), 10000));
        assertEquals("-10", text(back.get(), R.id.subCoupon_tv));
        // 136.00 less the 10 coupon is 126.00.
        assertEquals("￥126.00", text(back.get(), R.id.tv_allmoney));

        back.get().findViewById(R.id.payBtn).performClick();
        ActivityController<? extends Activity> pay = Host.follow(back, 10000);
        assertTrue(pay.get() instanceof ShoppingPayActivity);
        assertEquals("支付金额：￥126.00", text(pay.get(), R.id.payMoney));
        // The order number is the pay screen's label with its 订单号： prefix cut off, and keys the
        // server's order row.
        JsonObject order = server.row("mall_orders", "order_no", text(pay.get(), R.id.orderNo).substring("订单号：".length()));
        assertEquals("201", order.get("seller_id").getAsString());
        assertEquals("2", order.get("goods_num").getAsString());
        assertEquals("10.00", order.get("promotion_amount").getAsString());
        assertEquals("126.00", order.get("amount").getAsString());
        // Placing the order marks the chosen coupon, id 1, as used.
        assertEquals("Y", server.row("mall_coupons", "id", "1").get("used").getAsString());
    }

    /** A coupon picked, then + clears it: the order is placed without it and the coupon stays unused. */
    @Test
    public void changingTheCountAfterACouponOrdersWithoutIt() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> buy = buyNow();
        buy.get().findViewById(R.id.couponLayout).performClick();
        ActivityController<? extends Activity> pick = Host.follow(buy, 5000);
        ListView coupons = (ListView) pick.get().findViewById(R.id.my_coupon_lv);
        // At one item only one coupon is listed, the 10.
        assertTrue(Host.runUntil(() -> coupons.getChildCount() == 1, 10000));
        couponRow(coupons, "10").findViewById(R.id.mall_checkBox_cb).performClick();
        pick.get().findViewById(R.id.payBtns).performClick();
        ActivityController<? extends Activity> back = Host.follow(pick, 5000);
        // Back on the form, both the name and the one-coupon count are waited on before the
        // deduction is read.
        assertTrue(Host.runUntil(() -> "张三".equals(text(back.get(), R.id.username)) && "1张可用".equals(text(back.get(), R.id.myCouponTv)), 10000));
        assertEquals("-10", text(back.get(), R.id.subCoupon_tv));

        // + drops the coupon: the screen shows the full price of two.
        back.get().findViewById(R.id.add).performClick();
        // + clears the picked coupon: the deduction goes back to 请选择 and the total to 2 × 68 =
        // 136.00.
        assertEquals("请选择", text(back.get(), R.id.subCoupon_tv));
        assertEquals("￥136.00", text(back.get(), R.id.tv_allmoney));
        // The usable count reloads for the new price, three again.
        assertTrue(Host.runUntil(() -> "3张可用".equals(text(back.get(), R.id.myCouponTv)), 10000));
        back.get().findViewById(R.id.payBtn).performClick();
        ActivityController<? extends Activity> pay = Host.follow(back, 10000);
        assertEquals("支付金额：￥136.00", text(pay.get(), R.id.payMoney));
        JsonObject order = server.row("mall_orders", "order_no", text(pay.get(), R.id.orderNo).substring("订单号：".length()));
        // The order carries no promotion, so its amount is the full 136.00.
        assertEquals("0.00", order.get("promotion_amount").getAsString());
        assertEquals("136.00", order.get("amount").getAsString());
        // The coupon dropped before the submit stays N.
        assertEquals("N", server.row("mall_coupons", "id", "1").get("used").getAsString());
    }

    /** zhangsan's 立即购买 of the spark plug: the buy screen with his address and one usable coupon. */
    private ActivityController<? extends Activity> buyNow() throws Exception {
        // Opens the spark plug's detail through zhangsan's home tab.
        ActivityController<? extends Activity> detail = goodsDetail(Host.login(server, "zhangsan", "123456"), "NGK铱金火花塞 ILZKR7B11");
        // paylin is 立即购买; the popup's pay button then leads to OrderBuyActivity with no spec
        // picked, which this goods allows.
        detail.get().findViewById(R.id.paylin).performClick();
        popup(detail.get()).findViewById(R.id.pay).performClick();
        ActivityController<? extends Activity> buy = Host.follow(detail, 5000);
        assertTrue(buy.get() instanceof OrderBuyActivity);
        // Waits for the address name and the coupon count at one item, both loaded after the form
        // opens.
        assertTrue(Host.runUntil(() -> "张三".equals(text(buy.get(), R.id.username)) && "1张可用".equals(text(buy.get(), R.id.myCouponTv)), 10000));
        return buy;
    }

    /** 我的 → 购物车: the lines by shop; tick, +, delete a line, clear. */
    @Test
    public void manageTheCart() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> me = personalCenter(Host.login(server, "zhangsan", "123456"));
        // mybuycar shows the cart as a fragment inside the personal-center activity rather than a
        // new activity; cartList waits for it.
        me.get().findViewById(R.id.mybuycar).performClick();
        ExpandableListView cart = cartList(me);
        // cartRow reads only the list's drawn children, so rows of both shops and of the brake
        // pads must be laid out before they are looked up.
        assertTrue(Host.runUntil(() -> cartRow(cart, "泉城汽配商行") != null && cartRow(cart, "布雷博陶瓷刹车片") != null, 10000));
        assertNotNull(cartRow(cart, "济南快修汽车服务有限公司"));
        // The filter line shows its spec, unit price and count of 2.
        assertEquals("标准型", text(cartRow(cart, "博世机油滤清器 0986AF0089"), R.id.goods_spec));
        assertEquals("￥35.00", text(cartRow(cart, "博世机油滤清器 0986AF0089"), R.id.goods_price));
        assertEquals("2", text(cartRow(cart, "博世机油滤清器 0986AF0089"), R.id.count));
        Host.show(me.get(), "cart-list");

        // Tick 济南快修: 2 × 35 + 68.
        cartRow(cart, "济南快修汽车服务有限公司").findViewById(R.id.group_check).performClick();
        // The footer sums only the ticked lines; the item count adds quantities, 2 + 1 = 3.
        assertEquals("￥138.00", text(me.get(), R.id.allMoney));
        assertEquals("3", text(me.get(), R.id.num));
        // + on the spark plug: 2 of them, held by the backend.
        cartRow(cart, "NGK铱金火花塞 ILZKR7B11").findViewById(R.id.increase).performClick();
        // The changed count is sent to the backend, whose confirmation arrives as the 购物车已更新
        // toast.
        assertTrue(Host.runUntil(() -> "购物车已更新".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("2", text(cartRow(cart, "NGK铱金火花塞 ILZKR7B11"), R.id.count));
        // With two plugs the ticked total is 2 × 35 + 2 × 68 = 206.
        assertEquals("￥206.00", text(me.get(), R.id.allMoney));
        assertEquals(2, cartLine("101", "3002").get("goods_num").getAsInt());

        // Delete the brake pads: the cart reloads without them.
        Fragment before = fragment(me.get());
        cartRow(cart, "布雷博陶瓷刹车片").findViewById(R.id.delete).performClick();
        // Both the toast and a new fragment object are needed before the cart is read again.
        assertTrue(Host.runUntil(() -> ShadowToast.showedToast("已从购物车删除") && fragment(me.get()) != before, 10000));
        assertNull(cartLine("101", "3003"));
        // The old list belongs to the replaced fragment, so the new fragment's list is looked up.
        ExpandableListView reloaded = cartList(me);
        assertTrue(Host.runUntil(() -> cartRow(reloaded, "NGK铱金火花塞 ILZKR7B11") != null, 10000));
        // With the brake pads gone, 泉城汽配商行 has no line left and so no group row.
        assertNull(cartRow(reloaded, "泉城汽配商行"));

        // Clear: the backend holds no line of zhangsan's, the empty layout shows.
        me.get().findViewById(R.id.tv_delete).performClick();
        assertTrue(Host.runUntil(() -> ShadowToast.showedToast("购物车已清空"), 10000));
        assertNull(cartLine("101", "3001"));
        assertNull(cartLine("101", "3002"));
        // The empty layout is looked up through the activity each time, since it belongs to the
        // fragment drawn after the clear.
        assertTrue(Host.runUntil(() -> me.get().findViewById(R.id.emptylayout) != null && me.get().findViewById(R.id.emptylayout).isShown(), 10000));
        // Of the six lines at the start, zhangsan's three are gone, one deleted and two cleared,
        // and the other users' three remain.
        assertEquals(3, server.table("cart").size());
    }

    /** Rules: − at 1 changes nothing; 结算 with nothing ticked; a person ticking two shops. */
    @Test
    public void theCartsRulesOnCountAndCheckout() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> me = personalCenter(Host.login(server, "zhangsan", "123456"));
        me.get().findViewById(R.id.mybuycar).performClick();
        ExpandableListView cart = cartList(me);
        assertTrue(Host.runUntil(() -> cartRow(cart, "NGK铱金火花塞 ILZKR7B11") != null, 10000));
        // − on the plug while its count is 1.
        cartRow(cart, "NGK铱金火花塞 ILZKR7B11").findViewById(R.id.reduce).performClick();
        // A 300 ms pause lets any request land before the count is checked unchanged at 1, on
        // screen and in the server.
        Host.runUntil(() -> false, 300);
        assertEquals("1", text(cartRow(cart, "NGK铱金火花塞 ILZKR7B11"), R.id.count));
        assertEquals(1, cartLine("101", "3002").get("goods_num").getAsInt());

        me.get().findViewById(R.id.tv_go_to_pay).performClick();
        // With nothing ticked, 结算 only shows a toast.
        assertEquals("请选择要支付的商品", ShadowToast.getTextOfLatestToast());
        cartRow(cart, "济南快修汽车服务有限公司").findViewById(R.id.group_check).performClick();
        cartRow(cart, "泉城汽配商行").findViewById(R.id.group_check).performClick();
        me.get().findViewById(R.id.tv_go_to_pay).performClick();
        // Two shops ticked: the check-out is refused with a toast and the cart fragment stays in
        // usercontent.
        assertEquals("您只能结算一家的产品", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment(me.get()) instanceof CardListsFragment);
    }

    /** Select all on and off, then one shop's goods ticked one by one: 结算 goes on to the order form. */
    @Test
    public void tickingOneShopsGoodsOneByOneChecksOut() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> me = personalCenter(Host.login(server, "zhangsan", "123456"));
        me.get().findViewById(R.id.mybuycar).performClick();
        ExpandableListView cart = cartList(me);
        assertTrue(Host.runUntil(() -> cartRow(cart, "NGK铱金火花塞 ILZKR7B11") != null && cartRow(cart, "泉城汽配商行") != null, 10000));
        // Select all, tapped on and then off, leaves nothing ticked before the two lines are
        // ticked by hand.
        me.get().findViewById(R.id.all_chekbox).performClick();
        me.get().findViewById(R.id.all_chekbox).performClick();
        cartRow(cart, "博世机油滤清器 0986AF0089").findViewById(R.id.child_check).performClick();
        cartRow(cart, "NGK铱金火花塞 ILZKR7B11").findViewById(R.id.child_check).performClick();
        // Ticking both of 济南快修's lines by hand gives the same ￥138.00 as ticking the shop.
        assertEquals("￥138.00", text(me.get(), R.id.allMoney));
        me.get().findViewById(R.id.tv_go_to_pay).performClick();
        // Both lines come from one shop, so the one-shop rule is not raised and the order form
        // takes over usercontent.
        assertFalse(ShadowToast.showedToast("您只能结算一家的产品"));
        assertTrue(Host.runUntil(() -> fragment(me.get()) instanceof ShopOrdersFragment
                && "张三".equals(textOrNull(me.get(), R.id.username)), 10000));
        // The form counts three items, 2 filters plus 1 plug.
        assertEquals("共3件", text(me.get(), R.id.shopNum));
    }

    /** Tick a shop → 结算 → the default address → 提交: the order of those lines; they leave the cart. */
    @Test
    public void checkOutTheCart() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> me = personalCenter(Host.login(server, "zhangsan", "123456"));
        // checkOut picks a company invoice with this taxpayer id and writes a message to the
        // seller before submitting.
        ActivityController<? extends Activity> pay = checkOut(me, "91370100MA3C5X");
        // The pay screen shows 138.0 with one decimal, while the server row stores 138.00.
        assertEquals("支付金额：￥138.0", text(pay.get(), R.id.payMoney));
        String no = text(pay.get(), R.id.orderNo).substring("订单号：".length());
        JsonObject order = server.row("mall_orders", "order_no", no);
        assertEquals("unpaid", order.get("state").getAsString());
        assertEquals("101", order.get("buyer_id").getAsString());
        assertEquals("201", order.get("seller_id").getAsString());
        assertEquals("138.00", order.get("amount").getAsString());
        // The address is stored without the province and city that the form shows ahead of it.
        assertEquals("泉城路100号", order.get("address").getAsString());
        // is_tax "1" and tax_header record the company invoice chosen in the popup.
        assertEquals("1", order.get("is_tax").getAsString());
        assertEquals("91370100MA3C5X", order.get("tax_header").getAsString());
        assertEquals("请尽快发货", order.get("message").getAsString());
        assertEquals(2, order.getAsJsonArray("goods").size());
        // The first goods of the order is the filter line with its spec value.
        assertEquals("标准型", order.getAsJsonArray("goods").get(0).getAsJsonObject().get("goods_spec_val").getAsString());
        // The two ordered lines leave the cart, while the 泉城汽配商行 line, goods 3003, stays.
        assertNull(cartLine("101", "3001"));
        assertNull(cartLine("101", "3002"));
        assertNotNull(cartLine("101", "3003"));
    }

    /**
     * lisi has no address, so the submit is refused by the backend and nothing is ordered.
     */
    @Test
    public void checkingOutWithoutAnAddressShowsTheBackendsMessage() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> me = personalCenter(Host.login(server, "lisi", "123456"));
        // toOrderForm ticks 济南快修 in lisi's cart and presses 结算.
        toOrderForm(me);
        // With no address the form shows buildAddress, the prompt to add one.
        assertTrue(Host.runUntil(() -> me.get().findViewById(R.id.buildAddress) != null && me.get().findViewById(R.id.buildAddress).isShown(), 10000));
        me.get().findViewById(R.id.payBtn).performClick();
        // The backend's message arrives as the toast, and no pay screen is started.
        assertTrue(Host.runUntil(() -> "请先填写收货地址".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(me.get()).getNextStartedActivity());
        // The ten orders the backend started with, none added; lisi's cart line is kept.
        assertEquals(10, server.table("mall_orders").size());
        assertNotNull(cartLine("102", "3002"));
    }

    /** The coupon row → the shop's coupons → tick → 确定: the total drops; above can_deduct → the dialog. */
    @Test
    public void couponsOnACartOrder() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> me = personalCenter(Host.login(server, "zhangsan", "123456"));
        toOrderForm(me);
        // At 138, three coupons are usable.
        assertTrue(Host.runUntil(() -> "3张可用".equals(textOrNull(me.get(), R.id.myCouponTv)), 10000));
        me.get().findViewById(R.id.couponLayout).performClick();
        // On the cart's form the coupon row swaps MyNewCouponFragment into usercontent instead of
        // opening an activity as 立即购买 does.
        assertTrue(Host.runUntil(() -> fragment(me.get()) instanceof MyNewCouponFragment, 5000));
        ListView coupons = (ListView) me.get().findViewById(R.id.my_coupon_lv);
        assertTrue(Host.runUntil(() -> coupons.getChildCount() == 3 && "可用优惠券(3)".equals(text(me.get(), R.id.canUse)), 10000));
        // Two more of zhangsan's coupons are listed as not usable for this order.
        assertEquals("不可用优惠券(2)", text(me.get(), R.id.unUse));
        Host.show(me.get(), "cart-coupons-order");

        // 10 + 60 is above half of 138.
        couponRow(coupons, "10").findViewById(R.id.mall_checkBox_cb).performClick();
        couponRow(coupons, "60").findViewById(R.id.mall_checkBox_cb).performClick();
        me.get().findViewById(R.id.payBtns).performClick();
        // The dialog is the one most recently shown; its message gives the cap, 69.00, half of
        // 138, which 10 + 60 = 70 exceeds.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("本单最高可优惠69.00元,请重新选择优惠券使用", shadowOf(dialog).getMessage().toString());
        // The positive button closes the dialog and leaves the coupon list with its picks as they
        // were.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Unticking 60 and ticking 20 gives 10 + 20 = 30, within the 69 cap.
        couponRow(coupons, "60").findViewById(R.id.mall_checkBox_cb).performClick();
        couponRow(coupons, "20").findViewById(R.id.mall_checkBox_cb).performClick();
        me.get().findViewById(R.id.payBtns).performClick();
        // Confirming returns usercontent to the order form, which reloads its address before the
        // amounts are read.
        assertTrue(Host.runUntil(() -> fragment(me.get()) instanceof ShopOrdersFragment && "张三".equals(textOrNull(me.get(), R.id.username)), 5000));
        assertEquals("-30", text(me.get(), R.id.subCoupon_tv));
        // 138 − 30 = 108; this form shows ¥ with one decimal.
        assertEquals("¥108.0", text(me.get(), R.id.tv_allmoney));
        Host.show(me.get(), "cart-checkout-coupons");
        me.get().findViewById(R.id.payBtn).performClick();
        ActivityController<? extends Activity> pay = Host.follow(me, 10000);
        assertEquals("支付金额：￥108.0", text(pay.get(), R.id.payMoney));
        JsonObject order = server.row("mall_orders", "order_no", text(pay.get(), R.id.orderNo).substring("订单号：".length()));
        // The order stores the two coupons together as one promotion of 30.00.
        assertEquals("30.00", order.get("promotion_amount").getAsString());
        assertEquals("108.00", order.get("amount").getAsString());
        assertEquals("Y", server.row("mall_coupons", "id", "1").get("used").getAsString());
        assertEquals("Y", server.row("mall_coupons", "id", "2").get("used").getAsString());
        // The two picked coupons are marked used; coupon 3 is not.
        assertEquals("N", server.row("mall_coupons", "id", "3").get("used").getAsString());
    }

    /** Pay from the balance: the order becomes paid, the balance drops, the log has the row. */
    @Test
    public void payAMallOrderFromTheBalance() throws Exception {
        server = Host.backend();
        // null skips the invoice and the message, leaving the defaults.
        ActivityController<? extends Activity> pay = checkOut(personalCenter(Host.login(server, "zhangsan", "123456")), null);
        String no = text(pay.get(), R.id.orderNo).substring("订单号：".length());
        // balancePay pays the order straight from zhangsan's balance and leads to the result
        // screen.
        pay.get().findViewById(R.id.balancePay).performClick();
        ActivityController<? extends Activity> result = Host.follow(pay, 10000);
        assertTrue(result.get() instanceof ShoppingPayResultActivity);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(result.get().findViewById(R.id.pay_sucess_linlay).isShown());
        Host.show(result.get(), "cart-pay-balance");
        assertEquals("paid", server.row("mall_orders", "order_no", no).get("state").getAsString());
        // 500.00 − 138.00 = 362.00; the WeChat test shows the same balance at 500.00 when it is
        // not used.
        assertEquals("362.00", server.row("users", "userid", "101").get("money").getAsString());
        // The last row of money_log is the newest entry, the debit of this payment: −138.00 for
        // user 101.
        JsonObject log = server.table("money_log").get(server.table("money_log").size() - 1).getAsJsonObject();
        assertEquals("-138.00", log.get("amount").getAsString());
        assertEquals("101", log.get("user_id").getAsString());
    }

    /**
     * lisi's balance of 0 cannot cover his unpaid order, and the backend's refusal reaches the
     * result screen.
     */
    @Test
    public void payingFromAShortBalanceShowsTheBackendsMessage() throws Exception {
        server = Host.backend();
        // lisi (balance 0) pays his unpaid order from 订单 → 商品订单 → 待付款 → 去付款.
        ActivityController<? extends Activity> list = goodsOrders(Host.login(server, "lisi", "123456"), R.id.goodsOrder);
        list.get().findViewById(R.id.payment).performClick();
        ListView unpaid = tabList(list, 1);
        assertTrue(Host.runUntil(() -> unpaid.getAdapter().getCount() == 1, 10000));
        ActivityController<? extends Activity> detail = openGoods(list, unpaid, 0, 0);
        // lisi's one unpaid order, ￥560.00, against a balance of 0.
        assertTrue(Host.runUntil(() -> "￥560.00".equals(text(detail.get(), R.id.money_tv)), 10000));
        detail.get().findViewById(R.id.payorder).performClick();
        ActivityController<? extends Activity> pay = Host.follow(detail, 5000);
        pay.get().findViewById(R.id.balancePay).performClick();
        // A refused payment still leads to ShoppingPayResultActivity, which then shows its fail
        // layout.
        ActivityController<? extends Activity> result = Host.follow(pay, 10000);
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        assertTrue(result.get().findViewById(R.id.pay_fail_linlay).isShown());
        // The order stays unpaid and lisi's balance stays 0.00.
        assertEquals("unpaid", server.row("mall_orders", "order_no", "M2026120009").get("state").getAsString());
        assertEquals("0.00", server.row("users", "userid", "102").get("money").getAsString());
    }

    /** WeChat: cancelled inside WeChat → closed, unpaid; unpaid answer → 待付款; paid (test's own call) → paid, 完成 → 订单. */
    @Test
    public void payAMallOrderByWeChat() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> pay = checkOut(personalCenter(Host.login(server, "zhangsan", "123456")), null);
        String no = text(pay.get(), R.id.orderNo).substring("订单号：".length());

        // The stand-in's own answer: cancelled in WeChat; the screen closes, the order stays unpaid.
        pay.get().findViewById(R.id.weixinPay).performClick();
        // wechat waits for WXPayEntryActivity to be started and builds it from that intent; with
        // the answer in force at this point it finishes at once.
        ActivityController<? extends Activity> wx = wechat(10000);
        assertTrue(wx.get().isFinishing());
        assertEquals("unpaid", server.row("mall_orders", "order_no", no).get("state").getAsString());

        // Paid in WeChat but the trade not yet paid: the backend says so, the order stays unpaid.
        WXAPIFactory.setPayAnswer(0);
        pay.get().findViewById(R.id.weixinPay).performClick();
        ActivityController<? extends Activity> notPaid = wechat(10000);
        // Either result layout may show; what the test needs is that the success layout is hidden
        // once one of them is drawn.
        assertTrue(Host.runUntil(() -> notPaid.get().findViewById(R.id.weixinCancelLayout).isShown()
                || notPaid.get().findViewById(R.id.weixinSuccessLayout).isShown(), 10000));
        Host.show(notPaid.get(), "cart-pay-weixin-unpaid");
        assertFalse(notPaid.get().findViewById(R.id.weixinSuccessLayout).isShown());
        assertEquals("unpaid", server.row("mall_orders", "order_no", no).get("state").getAsString());

        // The trade paid (the test's own call): the order is paid, 完成 leads to the 订单 tab.
        String unpaid = AppUtils.getSharedPreferences(pay.get(), "sp_payinfo", "out_trade_no");
        // A new pay call saves a new trade number under sp_payinfo/out_trade_no; the wait compares
        // against the previous number so the fresh one is read.
        pay.get().findViewById(R.id.weixinPay).performClick();
        assertTrue(Host.runUntil(() -> !unpaid.equals(AppUtils.getSharedPreferences(pay.get(), "sp_payinfo", "out_trade_no")), 10000));
        String trade = AppUtils.getSharedPreferences(pay.get(), "sp_payinfo", "out_trade_no");
        // markPaid settles that trade on the server before WXPayEntryActivity is built, so its
        // query finds the trade paid.
        server.markPaid(trade);
        ActivityController<? extends Activity> paid = wechat(10000);
        assertTrue(Host.runUntil(() -> paid.get().findViewById(R.id.weixinSuccessLayout).isShown(), 10000));
        // The success layout shows the paid price with two decimals.
        assertEquals("￥138.00", text(paid.get(), R.id.payPrice));
        Host.show(paid.get(), "cart-pay-weixin-paid");
        assertEquals("paid", server.row("mall_orders", "order_no", no).get("state").getAsString());
        assertEquals("微信支付", server.row("mall_orders", "order_no", no).get("pay_type").getAsString());
        // Paying by WeChat leaves zhangsan's balance at 500.00, untouched.
        assertEquals("500.00", server.row("users", "userid", "101").get("money").getAsString());
        paid.get().findViewById(R.id.finishPay).performClick();
        // 完成 finishes the result and leads to NewOrderActivity, the 订单 tab.
        assertTrue(Host.follow(paid, 5000).get() instanceof NewOrderActivity);
    }

    // ---- helpers ----

    /** From the home tab: the mall ad → the mall's hot goods → that goods' detail, loaded. */
    private static ActivityController<? extends Activity> goodsDetail(ActivityController<? extends Activity> home, String title)
            throws Exception {
        // app_5 is the mall ad; waiting for a click listener makes sure the ad is wired before it
        // is clicked.
        View mallAd = home.get().findViewById(R.id.app_5);
        assertTrue(Host.runUntil(mallAd::hasOnClickListeners, 10000));
        mallAd.performClick();
        ActivityController<? extends Activity> mall = Host.follow(home, 5000);
        android.widget.AdapterView<?> hot = (android.widget.AdapterView<?>) mall.get().findViewById(R.id.hotGoodsGv);
        // A one-element array lets the lambda record the matching index; -1 means none found yet,
        // and with several matches the last one wins.
        int[] at = {-1};
        assertTrue(Host.runUntil(() -> {
            // getView(i, null, hot) draws each item afresh from the adapter, so items outside the
            // visible grid are searched too.
            for (int i = 0; hot.getAdapter() != null && i < hot.getAdapter().getCount(); i++) {
                if (rowText(hot.getAdapter().getView(i, null, hot)).contains(title)) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        }, 10000));
        // performItemClick with a freshly drawn view, the position and the adapter's item id, as a
        // tap on that cell would give.
        hot.performItemClick(hot.getAdapter().getView(at[0], null, hot), at[0], hot.getAdapter().getItemId(at[0]));
        ActivityController<? extends Activity> detail = Host.follow(mall, 5000);
        assertTrue(detail.get() instanceof GoodsDescirptionActivity);
        // Waits until the title shows anywhere among the detail window's visible texts.
        assertTrue(Host.runUntil(() -> rowText(detail.get().getWindow().getDecorView()).contains(title), 10000));
        return detail;
    }

    /** The popup the screen shows (its PopupWindow's view): the detail's buy popup, the check-out's invoice popup. */
    private static View popup(Object screen) throws Exception {
        // getDeclaredField looks only at the screen's own class, so the field must be declared
        // there under that name, or NoSuchFieldException is thrown.
        java.lang.reflect.Field f = screen.getClass().getDeclaredField("popupWindow");
        f.setAccessible(true);
        android.widget.PopupWindow window = (android.widget.PopupWindow) f.get(screen);
        // The test fails unless the popup is on screen.
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    /**
     * All visible texts of a view tree in drawing order, joined by |, as texts collects them; used
     * to find a title anywhere on a screen.
     */
    private static String rowText(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    /** From the home tab: the tab bar's 我的. */
    private static ActivityController<? extends Activity> personalCenter(ActivityController<? extends Activity> home) throws Exception {
        // new_personCenterLayout is the tab bar's 我的.
        home.get().findViewById(R.id.new_personCenterLayout).performClick();
        ActivityController<? extends Activity> me = Host.follow(home, 5000);
        // mybuycar, the cart entry, is waited on as the sign that the personal center has drawn.
        assertTrue(Host.runUntil(() -> me.get().findViewById(R.id.mybuycar) != null, 5000));
        return me;
    }

    /** 我的 → 购物车 → tick the shop of 济南快修 → 结算. */
    private static void toOrderForm(ActivityController<? extends Activity> me) throws Exception {
        me.get().findViewById(R.id.mybuycar).performClick();
        ExpandableListView cart = cartList(me);
        // The shop's group row is waited on before it is ticked, since cartRow finds only drawn
        // rows.
        assertTrue(Host.runUntil(() -> cartRow(cart, "济南快修汽车服务有限公司") != null, 10000));
        cartRow(cart, "济南快修汽车服务有限公司").findViewById(R.id.group_check).performClick();
        // tv_go_to_pay is 结算; with one shop ticked it replaces the cart fragment with the order
        // form.
        me.get().findViewById(R.id.tv_go_to_pay).performClick();
    }

    /** 我的 → 购物车 → tick the shop → 结算 → 提交 → the pay screen. */
    private ActivityController<? extends Activity> checkOut(ActivityController<? extends Activity> me, String taxId) throws Exception {
        toOrderForm(me);
        // The form is ready once ShopOrdersFragment holds usercontent and the address's name has
        // loaded.
        assertTrue(Host.runUntil(() -> fragment(me.get()) instanceof ShopOrdersFragment
                && "张三".equals(textOrNull(me.get(), R.id.username)), 10000));
        // zhangsan's default address, with the three items of 济南快修's two lines.
        assertEquals("山东省 济南 历下区泉城路100号", text(me.get(), R.id.userAddress));
        assertEquals("共3件", text(me.get(), R.id.shopNum));
        // Both goods of the shop show on the form.
        assertEquals(2, ((ListView) me.get().findViewById(R.id.orderListView)).getChildCount());
        // A null taxId leaves the invoice and the message at their defaults.
        if (taxId != null) {
            // An invoice for a company with its taxpayer id, and a message to the seller.
            me.get().findViewById(R.id.invoiceLayout).performClick();
            // The invoice popup belongs to the fragment, not the activity, so popup reads the
            // fragment's popupWindow field.
            View invoice = popup(fragment(me.get()));
            invoice.findViewById(R.id.companyInvoice).performClick();
            ((EditText) invoice.findViewById(R.id.edit_tax_header)).setText(taxId);
            // sureButton applies the company invoice, and the form's invoice row then reads 企业.
            invoice.findViewById(R.id.sureButton).performClick();
            assertEquals("企业", text(me.get(), R.id.invoicetext));
            ((EditText) me.get().findViewById(R.id.message)).setText("请尽快发货");
        }
        Host.show(me.get(), "cart-checkout");
        // payBtn submits the order; the pay screen follows within 10 s.
        me.get().findViewById(R.id.payBtn).performClick();
        ActivityController<? extends Activity> pay = Host.follow(me, 10000);
        assertTrue(pay.get() instanceof ShoppingPayActivity);
        return pay;
    }

    /** The WeChat stand-in's answer: the WXPayEntryActivity it started through the application. */
    private static ActivityController<? extends Activity> wechat(long millis) throws Exception {
        // A one-element array lets the lambda keep the intent it took.
        android.content.Intent[] next = new android.content.Intent[1];
        // getNextStartedActivity consumes the intent it returns, so each poll takes one started
        // intent and any that is not WXPayEntryActivity is dropped.
        assertTrue(Host.runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().endsWith("WXPayEntryActivity"), millis));
        // setup takes the activity through create, start and resume, so it handles the intent
        // before it is returned.
        ActivityController<? extends Activity> wx = Robolectric.buildActivity(WXPayEntryActivity.class, next[0]).setup();
        return wx;
    }

    private static ExpandableListView cartList(ActivityController<? extends Activity> me) throws InterruptedException {
        // Waits for CardListsFragment to hold usercontent with its view created, then returns that
        // view's ExpandableListView.
        assertTrue(Host.runUntil(() -> fragment(me.get()) instanceof CardListsFragment && fragment(me.get()).getView() != null, 5000));
        return (ExpandableListView) fragment(me.get()).getView().findViewById(R.id.exListView);
    }

    /** The shown row (a shop's or a goods') of the cart that shows that text; null when none. */
    private static View cartRow(ExpandableListView cart, String title) {
        // Only the list's current children are searched, so a row scrolled out of view is not
        // found.
        for (int i = 0; i < cart.getChildCount(); i++) {
            View row = cart.getChildAt(i);
            // A shop row has shop_name and a goods row goods_title; when a row has both, the shop
            // name is compared.
            TextView t = (TextView) (row.findViewById(R.id.shop_name) != null ? row.findViewById(R.id.shop_name) : row.findViewById(R.id.goods_title));
            if (t != null && title.equals(t.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Returns the first drawn row whose amount_tv reads exactly that amount, e.g. "10"; no match
     * fails the test with an AssertionError.
     */
    private View couponRow(ListView coupons, String amount) {
        for (int i = 0; i < coupons.getChildCount(); i++) {
            if (amount.equals(text(coupons.getChildAt(i), R.id.amount_tv))) {
                return coupons.getChildAt(i);
            }
        }
        throw new AssertionError("no coupon of " + amount);
    }

    /**
     * The first cart line in the server whose user_id and goods_id match, or null once it has been
     * deleted or cleared.
     */
    private JsonObject cartLine(String user, String goods) {
        for (com.google.gson.JsonElement e : server.table("cart")) {
            JsonObject line = e.getAsJsonObject();
            if (line.get("user_id").getAsString().equals(user) && line.get("goods_id").getAsString().equals(goods)) {
                return line;
            }
        }
        return null;
    }

    /**
     * Waits up to 2 s for the pager to rest on that page, scrolled to index × width, but ignores
     * the result, since a page already built can be read either way.
     */
    private static ListView couponTab(ActivityController<? extends Activity> coupons, int index) throws InterruptedException {
        ViewPager pager = (ViewPager) coupons.get().findViewById(R.id.viewPager);
        Host.runUntil(() -> pager.getCurrentItem() == index && pager.getScrollX() == index * pager.getWidth(), 2000);
        for (Fragment f : ((FragmentActivity) coupons.get()).getSupportFragmentManager().getFragments()) {
            // Each tab fragment carries its position in the index argument; one whose view is not
            // created yet is skipped.
            if (f instanceof MallCouponListFragment && f.getArguments().getInt("index") == index && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.mall_coupon_lv);
            }
        }
        throw new AssertionError("no tab " + index);
    }

    /**
     * Null when the view is missing or not a TextView, so a wait can poll a form that has not
     * drawn yet without failing.
     */
    private static String textOrNull(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }


    /** From the home tab: the tab bar's 订单 → AllOrderFragment's row → its order screen. */
    private static ActivityController<? extends Activity> goodsOrders(ActivityController<? extends Activity> home, int row) throws Exception {
        // new_orderLayout is the tab bar's 订单, which opens NewOrderActivity.
        home.get().findViewById(R.id.new_orderLayout).performClick();
        return goodsOrdersFrom(Host.follow(home, 5000), row);
    }

    private static ActivityController<? extends Activity> goodsOrdersFrom(ActivityController<? extends Activity> orders, int row)
            throws Exception {
        assertTrue(orders.get() instanceof NewOrderActivity);
        // The row is clicked only once AllOrderFragment holds usercontent and the row is shown.
        assertTrue(Host.runUntil(() -> fragment(orders.get()) instanceof AllOrderFragment
                && orders.get().findViewById(row) != null && orders.get().findViewById(row).isShown(), 10000));
        orders.get().findViewById(row).performClick();
        ActivityController<? extends Activity> next = Host.follow(orders, 5000);
        assertNotNull(next);
        return next;
    }

    private static Fragment fragment(Activity activity) {
        // The fragment currently in the usercontent container, which the personal center and the
        // order screen swap as the user moves on.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.usercontent);
    }

    /** The order list of the tab at that index of MyShopOrderActivity's pager. */
    private static ListView tabList(ActivityController<? extends Activity> orders, int index) throws InterruptedException {
        // Works like couponTab, but over ShopOrderFragment and WholesaleFragment pages, so it
        // serves the buyer's, seller's and wholesale screens.
        ViewPager pager = (ViewPager) orders.get().findViewById(R.id.orderViewPager);
        Host.runUntil(() -> pager.getCurrentItem() == index && pager.getScrollX() == index * pager.getWidth(), 2000);
        for (Fragment f : ((FragmentActivity) orders.get()).getSupportFragmentManager().getFragments()) {
            if ((f instanceof ShopOrderFragment || f instanceof WholesaleFragment) && f.getArguments().getInt("index") == index
                    && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.orderListView);
            }
        }
        throw new AssertionError("no tab " + index);
    }

    /** Taps the goods of the order row (its goods row) and follows to the detail. */
    private static ActivityController<? extends Activity> openGoods(ActivityController<? extends Activity> from, ListView orders, int order,
            int goods) throws Exception {
        // order indexes the outer list's drawn children; each order row holds an inner ListView of
        // its goods, which goods indexes.
        assertTrue(Host.runUntil(() -> orders.getChildCount() > order, 5000));
        ListView inner = (ListView) orders.getChildAt(order).findViewById(R.id.listview);
        assertTrue(Host.runUntil(() -> inner.getChildCount() > goods, 5000));
        // desc_linLay is the goods row's description area, the tap target that opens the detail.
        inner.getChildAt(goods).findViewById(R.id.desc_linLay).performClick();
        ActivityController<? extends Activity> next = Host.follow(from, 5000);
        assertNotNull(next);
        return next;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of the list's rows as its adapter draws them, each row's shown texts joined by |. */
    private static String rows(ListView list) {
        // Each row is drawn through the adapter rather than read from the children, so rows off
        // screen count too; all rows go into one builder, so rows are also separated by |.
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is invisible or gone adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped, so a blank field leaves no doubled |.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        // A nested ListView is expanded through its adapter, the way rows expands the outer list,
        // so the goods inside an order row are included.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            for (int i = 0; i < ((ListView) view).getAdapter().getCount(); i++) {
                texts(((ListView) view).getAdapter().getView(i, null, (ListView) view), out);
            }
        }
        // Other view groups are walked child by child in order; a ListView's children are not
        // walked, since its adapter has already given every row once.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof ListView) && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
