package com.dranoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoria.app.activity.AllOrderFragment;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The cart area's jobs (issue 10 jobs 5-10, issue 11 jobs 2-7) against the in-process backend. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

    private BackendServer server;

    @After
    public void stopBackend() {
        if (server != null) {
            server.close();
        }
        System.clearProperty("app.server");
    }

    // ---- issue 11: mall orders ----

    /** Issue 11 job 2: 订单 → 商品订单 → the tabs by status → a goods row → the detail → 去付款; an empty tab shows its layout. */
    @Test
    public void myMallOrdersListByStatusAndOpenTheDetailToPay() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> list = goodsOrders(Host.login(server, "zhangsan", "123456"), R.id.goodsOrder);
        assertEquals("我的商品订单", text(list.get(), R.id.title));
        // 全部: the newest five of zhangsan's eight orders, each with its shop and goods.
        ListView all = tabList(list, 0);
        assertTrue(Host.runUntil(() -> rows(all).contains("济南快修汽车服务有限公司"), 10000));
        assertEquals(5, all.getAdapter().getCount());
        assertTrue(rows(all).startsWith("泉城汽配商行|已支付|博世刹车片 前轮"));
        Host.show(list.get(), "cart-orders-all");

        // 待付款: orders 2 and 1.
        list.get().findViewById(R.id.payment).performClick();
        ListView unpaid = tabList(list, 1);
        assertTrue(Host.runUntil(() -> unpaid.getAdapter().getCount() == 2, 10000));
        assertTrue(rows(unpaid).startsWith("泉城汽配商行|待付款|美孚1号全合成机油 4L"));
        assertTrue(rows(unpaid).contains("济南快修汽车服务有限公司|待付款|博世刹车片 前轮"));
        Host.show(list.get(), "cart-orders-unpaid");

        ActivityController<? extends Activity> detail = openGoods(list, unpaid, 1, 0);
        assertTrue(detail.get() instanceof ShopDetailActivity);
        assertTrue(Host.runUntil(() -> "￥200.00".equals(text(detail.get(), R.id.money_tv)), 10000));
        assertEquals("待付款", text(detail.get(), R.id.statusTv));
        assertEquals("济南快修汽车服务有限公司", text(detail.get(), R.id.company_tv));
        assertEquals("未支付", text(detail.get(), R.id.paymethod_tv));
        assertEquals("快递配送", text(detail.get(), R.id.receive_type_tv));
        assertEquals("订单编号：M2026120001", text(detail.get(), R.id.orderCode_tv));
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.payorder).getVisibility());
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.cancleOrder).getVisibility());
        assertEquals(View.GONE, detail.get().findViewById(R.id.finishorder).getVisibility());
        Host.show(detail.get(), "cart-order-detail");

        detail.get().findViewById(R.id.payorder).performClick();
        ActivityController<? extends Activity> pay = Host.follow(detail, 5000);
        assertTrue(pay.get() instanceof ShoppingPayActivity);
        assertEquals("订单号：M2026120001", text(pay.get(), R.id.orderNo));
        assertEquals("支付金额：￥200.00", text(pay.get(), R.id.payMoney));
    }

    @Test
    public void anEmptyOrderTabShowsTheEmptyLayout() throws Exception {
        server = Host.backend();
        // lisi has an unpaid and a shipped order, none paid and waiting to be shipped.
        ActivityController<? extends Activity> list = goodsOrders(Host.login(server, "lisi", "123456"), R.id.goodsOrder);
        list.get().findViewById(R.id.beihuo).performClick();
        ListView waiting = tabList(list, 2);
        View page = (View) waiting.getParent();
        assertTrue(Host.runUntil(() -> page.findViewById(R.id.emptylayout).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, waiting.getVisibility());
        Host.show(list.get(), "cart-orders-empty");
    }

    /** Issue 11 job 3: 待付款 → the detail → 取消订单: the order leaves 待付款; a paid order is refused. */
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
        ActivityController<? extends Activity> orders = Host.follow(detail, 10000);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(orders.get() instanceof NewOrderActivity);
        assertEquals("cancelled", server.row("mall_orders", "order_no", "M2026120001").get("state").getAsString());

        // It shows no more under 待付款: only order 2 is left there.
        ActivityController<? extends Activity> again = goodsOrdersFrom(orders, R.id.goodsOrder);
        again.get().findViewById(R.id.payment).performClick();
        ListView left = tabList(again, 1);
        assertTrue(Host.runUntil(() -> left.getAdapter().getCount() == 1, 10000));
        assertFalse(rows(left).contains("博世刹车片"));
    }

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
        assertTrue(Host.runUntil(() -> "订单待发货，不能取消".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(detail.get()).getNextStartedActivity());
        assertEquals("paid", server.row("mall_orders", "order_no", "M2026120001").get("state").getAsString());
    }

    /** Issue 11 job 4: 待收货 → the detail → 确认收货: the order is finished and leaves 待收货; the seller is paid. */
    @Test
    public void confirmReceiptOfAShippedOrder() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> list = goodsOrders(Host.login(server, "zhangsan", "123456"), R.id.goodsOrder);
        list.get().findViewById(R.id.receive).performClick();
        ListView shipped = tabList(list, 3);
        assertTrue(Host.runUntil(() -> shipped.getAdapter().getCount() == 2, 10000));
        // The older one, order 5: 美孚 oil from 济南快修.
        ActivityController<? extends Activity> detail = openGoods(list, shipped, 1, 0);
        assertTrue(Host.runUntil(() -> "待收货".equals(text(detail.get(), R.id.statusTv)), 10000));
        assertEquals("SF1000000001", text(detail.get(), R.id.transportCode_tv));
        assertEquals("顺丰速运", text(detail.get(), R.id.transport_tv));
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.finishorder).getVisibility());
        assertEquals(View.GONE, detail.get().findViewById(R.id.payorder).getVisibility());
        Host.show(detail.get(), "cart-order-shipped");
        detail.get().findViewById(R.id.finishorder).performClick();
        assertTrue(Host.runUntil(() -> detail.get().isFinishing(), 10000));
        assertEquals("已确认收货", ShadowToast.getTextOfLatestToast());
        assertEquals("finished", server.row("mall_orders", "order_no", "M2026120005").get("state").getAsString());
        assertEquals("2360.00", server.row("users", "userid", "201").get("money").getAsString());

        // Back on the list, its refresh reloads the tab.
        list.restart().resume();
        list.get().findViewById(R.id.refresh).performClick();
        ListView reloaded = tabList(list, 3);
        assertTrue(Host.runUntil(() -> reloaded.getAdapter() != null && reloaded.getAdapter().getCount() == 1, 10000));
        assertFalse(rows(reloaded).contains("美孚"));
    }

    /** Issue 11 job 5: 待收货 → the detail → 投诉 → CardComplaintActivity → submit; 取消投诉 on the row withdraws it. */
    @Test
    public void complainAboutAGoodsAndWithdrawIt() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> list = goodsOrders(Host.login(server, "zhangsan", "123456"), R.id.goodsOrder);
        list.get().findViewById(R.id.receive).performClick();
        ListView shipped = tabList(list, 3);
        assertTrue(Host.runUntil(() -> shipped.getAdapter().getCount() == 2, 10000));
        ActivityController<? extends Activity> detail = openGoods(list, shipped, 1, 0);
        ListView goods = (ListView) detail.get().findViewById(R.id.orderList);
        assertTrue(Host.runUntil(() -> goods.getChildCount() == 1, 10000));
        View complain = goods.getChildAt(0).findViewById(R.id.complaint);
        assertTrue(complain.isShown());
        complain.performClick();
        ActivityController<? extends Activity> form = Host.follow(detail, 5000);
        assertTrue(form.get() instanceof CardComplaintActivity);

        // Empty text: the backend's message, no complaint.
        form.get().findViewById(R.id.comButton).performClick();
        assertTrue(Host.runUntil(() -> "请填写投诉内容".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(server.row("mall_orders", "order_no", "M2026120005").getAsJsonArray("goods").get(0).getAsJsonObject().has("complaint_info"));

        ((EditText) form.get().findViewById(R.id.inputContent)).setText("机油瓶漏了");
        form.get().findViewById(R.id.comButton).performClick();
        ActivityController<? extends Activity> back = Host.follow(form, 10000);
        assertEquals("投诉已提交", ShadowToast.getTextOfLatestToast());
        JsonObject complaint = server.row("mall_orders", "order_no", "M2026120005").getAsJsonArray("goods").get(0).getAsJsonObject()
                .getAsJsonObject("complaint_info");
        assertEquals("机油瓶漏了", complaint.get("reason").getAsString());
        assertEquals("0", complaint.get("status").getAsString());

        // The detail again: the goods row says 等待审核 and offers 取消投诉.
        assertTrue(back.get() instanceof ShopDetailActivity);
        ListView again = (ListView) back.get().findViewById(R.id.orderList);
        assertTrue(Host.runUntil(() -> again.getChildCount() == 1 && again.getChildAt(0).findViewById(R.id.cancleComplaint).isShown(), 10000));
        assertEquals("等待审核", text(again.getChildAt(0), R.id.status));
        Host.show(back.get(), "cart-order-complained");
        again.getChildAt(0).findViewById(R.id.cancleComplaint).performClick();
        assertTrue(Host.runUntil(() -> "投诉已取消".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("2", complaint.get("status").getAsString());
    }

    /** Issue 11 job 6: a company's sold orders (我的卖单, type 2) and its wholesale orders. */
    @Test
    public void sellerAndWholesaleOrdersOfACompany() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "kuaixiu", "123456");
        ActivityController<? extends Activity> sold = goodsOrders(home, R.id.sellOrder);
        assertEquals("我的卖单", text(sold.get(), R.id.title));
        ListView all = tabList(sold, 0);
        // Orders placed with 济南快修 (201): 5 on page 1 of its 6, buyers' names shown.
        assertTrue(Host.runUntil(() -> all.getAdapter().getCount() == 5, 10000));
        assertTrue(rows(all).startsWith("lisi|已支付|美孚1号全合成机油 4L"));
        assertFalse(rows(all).contains("美孚1号全合成机油 4L|规格"));
        sold.get().findViewById(R.id.payment).performClick();
        ListView unpaid = tabList(sold, 1);
        assertTrue(Host.runUntil(() -> unpaid.getAdapter().getCount() == 2, 10000));
        assertTrue(rows(unpaid).startsWith("lisi|待付款|米其林轮胎 205/55R16"));
        Host.show(sold.get(), "cart-orders-sold");
        // A seller's detail offers no pay, cancel or receipt.
        ActivityController<? extends Activity> detail = openGoods(sold, unpaid, 0, 0);
        assertTrue(Host.runUntil(() -> "待付款".equals(text(detail.get(), R.id.statusTv)), 10000));
        assertEquals(View.GONE, detail.get().findViewById(R.id.payorder).getVisibility());
        assertEquals(View.GONE, detail.get().findViewById(R.id.cancleOrder).getVisibility());

        // 批发订单 (济南快修 is a wholesaler): 全部, 待付款, 待收货.
        ActivityController<? extends Activity> wholesale = goodsOrders(Host.login(server, "kuaixiu", "123456"), R.id.wholesaleOrder);
        assertTrue(wholesale.get() instanceof WholesaleActivity);
        ListView whole = tabList(wholesale, 0);
        assertTrue(Host.runUntil(() -> whole.getAdapter().getCount() == 5, 10000));
        assertTrue(rows(whole).startsWith("lisi|已支付|美孚1号全合成机油 4L"));
        wholesale.get().findViewById(R.id.receive).performClick();
        ListView toReceive = tabList(wholesale, 2);
        assertTrue(Host.runUntil(() -> toReceive.getAdapter().getCount() == 2, 10000));
        assertTrue(rows(toReceive).startsWith("lisi|已支付|美孚1号全合成机油 4L"));
        assertTrue(rows(toReceive).contains("zhangsan|已支付|美孚1号全合成机油 4L"));
        Host.show(wholesale.get(), "cart-orders-wholesale");
    }

    // ---- helpers ----

    /** From the home tab: the tab bar's 订单 → AllOrderFragment's row → its order screen. */
    private static ActivityController<? extends Activity> goodsOrders(ActivityController<? extends Activity> home, int row) throws Exception {
        home.get().findViewById(R.id.new_orderLayout).performClick();
        return goodsOrdersFrom(Host.follow(home, 5000), row);
    }

    private static ActivityController<? extends Activity> goodsOrdersFrom(ActivityController<? extends Activity> orders, int row)
            throws Exception {
        assertTrue(orders.get() instanceof NewOrderActivity);
        assertTrue(Host.runUntil(() -> fragment(orders.get()) instanceof AllOrderFragment
                && orders.get().findViewById(row) != null && orders.get().findViewById(row).isShown(), 10000));
        orders.get().findViewById(row).performClick();
        ActivityController<? extends Activity> next = Host.follow(orders, 5000);
        assertNotNull(next);
        return next;
    }

    private static Fragment fragment(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.usercontent);
    }

    /** The order list of the tab at that index of MyShopOrderActivity's pager. */
    private static ListView tabList(ActivityController<? extends Activity> orders, int index) throws InterruptedException {
        ViewPager pager = (ViewPager) orders.get().findViewById(R.id.orderViewPager);
        Host.runUntil(() -> pager.getCurrentItem() == index, 2000);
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
        assertTrue(Host.runUntil(() -> orders.getChildCount() > order, 5000));
        ListView inner = (ListView) orders.getChildAt(order).findViewById(R.id.listview);
        assertTrue(Host.runUntil(() -> inner.getChildCount() > goods, 5000));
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
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            for (int i = 0; i < ((ListView) view).getAdapter().getCount(); i++) {
                texts(((ListView) view).getAdapter().getView(i, null, (ListView) view), out);
            }
        }
        for (int i = 0; view instanceof ViewGroup && !(view instanceof ListView) && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
