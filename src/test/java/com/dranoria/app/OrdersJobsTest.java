/*
 * Drives the app's order screens end to end under Robolectric against an in-process BackendServer.
 * Each test starts a fresh backend, logs a seeded user in through Host, taps through real
 * activities and fragments, then checks both the widgets and the backend's tables (orders, users,
 * money_log, red_packages, xun_pay_orders and others). Navigation helpers such as ordersTab,
 * serviceOrders, tab, openRow and payScreen chain together, and each waits with Host.runUntil for
 * the next screen or list to settle before returning it. Rows are found by order number through
 * indexOf and row rather than by position. The server and ordersController fields carry state from
 * a test to its helpers, so ordersTab must run before payActivity or any step that follows
 * ordersController.
 */
package com.dranoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoria.app.activity.AllOrderFragment;
import com.dranoria.app.activity.CompalintFragment;
import com.dranoria.app.activity.ComplaintFragment;
import com.dranoria.app.activity.CompanyDetailShowActivity;
import com.dranoria.app.activity.HomeMainActivity;
import com.dranoria.app.activity.LoginFragment;
import com.dranoria.app.activity.MyAccountMangerFragment;
import com.dranoria.app.activity.MyBillListFragment;
import com.dranoria.app.activity.MyCouponListFragment;
import com.dranoria.app.activity.MyCouponMangerFragment;
import com.dranoria.app.activity.MyOrderDetailFragment;
import com.dranoria.app.activity.MyOrderListPagerFragment;
import com.dranoria.app.activity.MyOrderRedPackageListFragment;
import com.dranoria.app.activity.MyOrderToPayShowFragment;
import com.dranoria.app.activity.MyPayInfoActivity;
import com.dranoria.app.activity.MyRedPackageListFragment;
import com.dranoria.app.activity.MyRedPackageRuleFragment;
import com.dranoria.app.activity.MyXunFragment;
import com.dranoria.app.activity.NewOrderActivity;
import com.dranoria.app.activity.PayActivity;
import com.dranoria.app.activity.XunFuDetailFragment;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.OrderInfo;
import com.dranoria.app.entity.XunPayInfo;
import com.dranoria.server.BackendServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The order jobs: the 订单 tab, service and xun-pay orders, cash coupons, red packages, the money log, and paying a merchant. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersJobsTest {

    /**
     * Upper bound for the waits that expect the app to reach a state; the short fixed pauses below
     * pass their own smaller literals to the same Host.runUntil, so all these values are on one
     * scale.
     */
    private static final long WAIT = 8000;

    /**
     * Backend for the current test only: each test assigns it first, the helpers read rows and
     * tables from it, and stopBackend closes it.
     */
    private BackendServer server;

    @After
    public void stopBackend() {
        // JUnit makes a new instance for each test, so server is still null here when a test
        // failed before starting its backend; the null check keeps close from throwing over the
        // real failure.
        if (server != null) {
            server.close();
        }
        // Clears the app.server system property so the next test does not inherit a value left by
        // this one.
        System.clearProperty("app.server");
    }

    // ---- the 订单 tab ----

    @Test
    public void theOrdersTabAsksALoggedOutUserToLogInAndThenShowsTheOrderRows() throws Exception {
        // Here the access token is stored straight from the backend instead of through Host.login,
        // and the orders tab still comes up on its login form, which is the state this test
        // checks.
        server = Host.backend();
        AppUtils.setAccessToken(RuntimeEnvironment.getApplication(), server.newToken());
        // Host.loaded wraps a freshly set-up home activity; tapping its 订单 button starts another
        // activity, which Host.follow picks up.
        ActivityController<? extends Activity> home = Host.loaded(Robolectric.buildActivity(HomeMainActivity.class).setup());
        home.get().findViewById(R.id.new_orderLayout).performClick();
        ActivityController<? extends Activity> tab = Host.follow(home, WAIT);
        FragmentActivity orders = (FragmentActivity) tab.get();
        assertTrue(orders instanceof NewOrderActivity);
        // The condition never holds, so runUntil only lets queued work and replies run for the
        // short bound before the fragment check; its false result is ignored.
        Host.runUntil(() -> false, 200);
        assertTrue(content(orders) instanceof LoginFragment);
        Host.show(orders, "orders-1-login");
        ((EditText) orders.findViewById(R.id.userName)).setText("kuaixiu");
        ((EditText) orders.findViewById(R.id.userPwd)).setText("123456");
        // Logging in starts another activity instead of swapping the fragment in place, so the
        // test follows tab to a second NewOrderActivity and checks the rows there.
        orders.findViewById(R.id.login).performClick();
        ActivityController<? extends Activity> back = Host.follow(tab, WAIT);
        FragmentActivity again = (FragmentActivity) back.get();
        assertTrue(again instanceof NewOrderActivity);
        assertTrue(Host.runUntil(() -> content(again) instanceof AllOrderFragment, WAIT));
        Host.runUntil(() -> false, 200);
        Host.show(again, "orders-1-rows");
        View rows = content(again).getView();
        // A company account such as kuaixiu sees all three rows; in the next test peijian lacks
        // the wholesale row and a person sees neither seller row.
        assertEquals(View.VISIBLE, rows.findViewById(R.id.serviceOrder).getVisibility());
        assertEquals(View.VISIBLE, rows.findViewById(R.id.sellOrder).getVisibility());
        assertEquals(View.VISIBLE, rows.findViewById(R.id.wholesaleOrder).getVisibility());
    }

    @Test
    public void theWholesaleRowFollowsTheCompanysFlagAndPersonsSeeNoSellerRows() throws Exception {
        server = Host.backend();
        // Each ordersTab call logs in afresh, so the second call for peijian reads the wholesale
        // flag the backend holds at that moment for company userid 202.
        View peijian = content(ordersTab("peijian")).getView();
        assertEquals(View.VISIBLE, peijian.findViewById(R.id.sellOrder).getVisibility());
        assertEquals(View.GONE, peijian.findViewById(R.id.wholesaleOrder).getVisibility());
        // Edits the seeded company row in place on the backend; nothing on the device changes
        // until the tab is loaded again.
        server.row("companies", "userid", "202").addProperty("is_wholesale", "Y");
        View again = content(ordersTab("peijian")).getView();
        assertEquals(View.VISIBLE, again.findViewById(R.id.wholesaleOrder).getVisibility());
        // zhangsan is a person account, so both seller rows are hidden.
        View zhangsan = content(ordersTab("zhangsan")).getView();
        assertEquals(View.GONE, zhangsan.findViewById(R.id.sellOrder).getVisibility());
        assertEquals(View.GONE, zhangsan.findViewById(R.id.wholesaleOrder).getVisibility());
    }

    // ---- service orders, detail, finish; the money log ----

    @Test
    public void aServiceOrderIsListedOpenedAndFinishedAndTheSellerIsPaid() throws Exception {
        server = Host.backend();
        FragmentActivity orders = ordersTab("zhangsan");
        Fragment pager = serviceOrders(orders);
        // Tab 0 lists all of zhangsan's service orders: seven rows, none of them S201612130008,
        // which the kuaixiu test finds among the orders placed with that company.
        ListView all = tab(pager, 0, 7);
        assertEquals(-1, indexOf(all, "S201612130008"));
        Host.show(orders, "orders-10-list");
        // Tab 2 holds the two paid orders.
        ListView paid = tab(pager, 2, 2);
        assertEquals("四轮定位", text(row(paid, "S201612130003"), R.id.orderTitle));
        Fragment detail = openRow(orders, paid, "S201612130003");
        View d = detail.getView();
        // orderBalancePay shows 500.00, the figure users row 101 holds in the pay tests, so both
        // fields together mark the detail as filled from its reply.
        assertTrue(Host.runUntil(() -> "四轮定位".equals(text(d, R.id.orderInfo)) && "500.00".equals(text(d, R.id.orderBalancePay)), WAIT));
        assertEquals("济南快修汽车服务有限公司", text(d, R.id.enAddress));
        assertEquals("已支付", text(d, R.id.orderPayState));
        assertEquals(View.VISIBLE, d.findViewById(R.id.finishOrder).getVisibility());
        Host.show(orders, "orders-10-detail");
        // Finishing moves order_status and pay_status to finish and credits the seller: users 201
        // reaches 2260.00, which is 260.00 above its previous 2000.00, with a matching +260.00
        // money_log entry.
        d.findViewById(R.id.finishOrder).performClick();
        assertTrue(Host.runUntil(() -> "已完成".equals(text(d, R.id.orderState)), WAIT));
        assertEquals("交易完成", ShadowToast.getTextOfLatestToast());
        // After the finish the button is hidden, so the order cannot be finished a second time
        // from this screen.
        assertEquals(View.GONE, d.findViewById(R.id.finishOrder).getVisibility());
        JsonObject order = server.row("orders", "order_no", "S201612130003");
        assertEquals("finish", order.get("order_status").getAsString());
        assertEquals("finish", order.get("pay_status").getAsString());
        assertEquals("2260.00", server.row("users", "userid", "201").get("money").getAsString());
        // lastLog returns the latest money_log entry for user 201, which is the credit just
        // written.
        JsonObject log = lastLog("201");
        assertEquals("+260.00", log.get("amount").getAsString());
        assertEquals("服务订单收款 S201612130003", log.get("reason").getAsString());
    }

    @Test
    public void aCompanySeesTheServiceOrdersPlacedWithItWithoutTheBuyersButtons() throws Exception {
        server = Host.backend();
        FragmentActivity orders = ordersTab("kuaixiu");
        Fragment pager = serviceOrders(orders);
        // kuaixiu sees the five orders placed with it, S201612130008 among them, but not
        // zhangsan's S201612130002.
        ListView all = tab(pager, 0, 5);
        assertTrue(indexOf(all, "S201612130008") >= 0);
        assertEquals(-1, indexOf(all, "S201612130002"));
        ListView unpaid = tab(pager, 1, 2);
        // Cancelling is left to the buyer: the company's unpaid row hides cancel, and the detail
        // below hides goPay.
        assertEquals(View.GONE, row(unpaid, "S201612130001").findViewById(R.id.cancel).getVisibility());
        View d = openRow(orders, unpaid, "S201612130008").getView();
        assertTrue(Host.runUntil(() -> "补胎".equals(text(d, R.id.orderInfo)), WAIT));
        // On the company side userName shows the buyer, 李四.
        assertEquals("李四", text(d, R.id.userName));
        assertEquals(View.GONE, d.findViewById(R.id.goPay).getVisibility());
    }

    /** A wholesaler back from a service order's detail and its tabs still sees 批发订单. */
    @Test
    public void theWholesaleRowStaysAfterAServiceOrderDetailIsClosed() throws Exception {
        server = Host.backend();
        FragmentActivity orders = ordersTab("kuaixiu");
        View d = openRow(orders, tab(serviceOrders(orders), 0, 5), "S201612130008").getView();
        assertTrue(Host.runUntil(() -> "补胎".equals(text(d, R.id.orderInfo)), WAIT));
        // Two back taps unwind first the detail and then the tab pager, returning to the order
        // rows.
        d.findViewById(R.id.backlayout).performClick();
        assertTrue(Host.runUntil(() -> content(orders) instanceof MyOrderListPagerFragment, WAIT));
        content(orders).getView().findViewById(R.id.backlayout).performClick();
        // Also waits for the fragment's view, since the visibility check below reads from it.
        assertTrue(Host.runUntil(() -> content(orders) instanceof AllOrderFragment && content(orders).getView() != null, WAIT));
        assertEquals(View.VISIBLE, content(orders).getView().findViewById(R.id.wholesaleOrder).getVisibility());
    }

    @Test
    public void anEmptyServiceOrderTabSaysSo() throws Exception {
        server = Host.backend();
        FragmentActivity orders = ordersTab("lisi");
        Fragment pager = serviceOrders(orders);
        // lisi's unpaid tab holds one row; tab 3 is then checked for zero.
        tab(pager, 1, 1);
        ListView done = tab(pager, 3, 0);
        // The toast text starts with a space and is compared exactly.
        assertTrue(Host.runUntil(() -> " 暂无此类订单".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertEquals(0, done.getAdapter().getCount());
    }

    @Test
    public void theFinishButtonIsHiddenWhileAComplaintStands() throws Exception {
        server = Host.backend();
        FragmentActivity orders = ordersTab("zhangsan");
        Fragment pager = serviceOrders(orders);
        // Set on the backend before the detail opens, so the reply carries the active complaint
        // and the finish button stays hidden although the order is paid.
        server.row("orders", "order_no", "S201612130003").addProperty("complaint_status", "active");
        Fragment detail = openRow(orders, tab(pager, 2, 2), "S201612130003");
        View d = detail.getView();
        assertTrue(Host.runUntil(() -> "四轮定位".equals(text(d, R.id.orderInfo)), WAIT));
        assertEquals(View.GONE, d.findViewById(R.id.finishOrder).getVisibility());
    }

    // ---- pay a service order from the balance ----

    @Test
    public void aServiceOrderIsPaidFromTheBalanceWithARedPackage() throws Exception {
        server = Host.backend();
        FragmentActivity orders = ordersTab("zhangsan");
        Fragment pay = payScreen(orders, "S201612130001");
        View p = pay.getView();
        // Before any discount the pay screen shows ¥300.00 and one usable red package, and payBtn
        // is enabled.
        assertEquals("¥300.00", text(p, R.id.realPay));
        assertEquals("1张可用", text(p, R.id.canUseCount));
        assertTrue(p.findViewById(R.id.payBtn).isEnabled());
        Host.show(orders, "orders-11-pay");
        // redPackages opens the picker, a DialogFragment that top finds ahead of the usercontent
        // fragment.
        ListView packages = redPackages(orders, p);
        Fragment picker = top(orders);
        assertEquals("可使用(1)", text(picker.getView(), R.id.unUse));
        assertEquals("不可使用(3)", text(picker.getView(), R.id.used));
        // The dialog has its own window, so its decor view is drawn through picture.
        picture(((android.support.v4.app.DialogFragment) picker).getDialog().getWindow().getDecorView(), "orders-11-packages");
        // Picking the only usable package, worth 20.00 per redWorth, and closing the picker brings
        // realPay from 300.00 to 280.00.
        packages.performItemClick(packages.getChildAt(0), 0, 0);
        picker.getView().findViewById(R.id.backlayout).performClick();
        assertTrue(Host.runUntil(() -> "¥280.00".equals(text(p, R.id.realPay)), WAIT));
        assertEquals("-¥20.00", text(p, R.id.redWorth));
        p.findViewById(R.id.payBtn).performClick();
        // After paying, pay_status is lock rather than finish, money_amount is 280.00, package 1
        // is used, and the balance is 500.00 − 280.00 = 220.00 with a -280.00 log entry; the
        // seller is credited only by the finish step in the first service-order test.
        assertTrue(Host.runUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        JsonObject order = server.row("orders", "order_no", "S201612130001");
        assertEquals("lock", order.get("pay_status").getAsString());
        assertEquals("280.00", order.get("money_amount").getAsString());
        assertEquals("used", server.row("red_packages", "red_package_id", "1").get("status").getAsString());
        assertEquals("220.00", server.row("users", "userid", "101").get("money").getAsString());
        assertEquals("-280.00", lastLog("101").get("amount").getAsString());
        // the detail shows the order paid
        View d = top(orders).getView();
        // The detail is back on top after the pay and shows the paid state and the amount actually
        // paid, ¥280.00.
        assertTrue(Host.runUntil(() -> "已支付".equals(text(d, R.id.orderPayState)), WAIT));
        assertEquals("¥280.00", text(d, R.id.pay1));
    }

    @Test
    public void theCashCouponPaysItsPartOfAServiceOrder() throws Exception {
        server = Host.backend();
        FragmentActivity orders = ordersTab("zhangsan");
        View p = payScreen(orders, "S201612130001").getView();
        // couponCut offers 30.00 of zhangsan's 50.00 cash coupon balance.
        assertTrue(Host.runUntil(() -> "可抵用30.00元".equals(text(p, R.id.couponCut)), WAIT));
        // A red package first, then the cash coupon instead: the package is let go.
        ListView packages = redPackages(orders, p);
        // The picker's only child is the one usable package; closing the picker applies it.
        packages.performItemClick(packages.getChildAt(0), 0, 0);
        top(orders).getView().findViewById(R.id.backlayout).performClick();
        assertTrue(Host.runUntil(() -> "¥280.00".equals(text(p, R.id.realPay)), WAIT));
        // Choosing the coupon drops the package: realPay goes from 280.00 to 300.00 less the 30.00
        // coupon, ¥270.00.
        p.findViewById(R.id.couponRadio).performClick();
        assertTrue(Host.runUntil(() -> "¥270.00".equals(text(p, R.id.realPay)), WAIT));
        p.findViewById(R.id.payBtn).performClick();
        assertTrue(Host.runUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // The balance falls by 270.00 to 230.00 and the coupon balance by 30.00 to 20.00, while
        // red package 1 keeps its avaliable status.
        JsonObject zhangsan = server.row("users", "userid", "101");
        assertEquals("230.00", zhangsan.get("money").getAsString());
        assertEquals("20.00", zhangsan.get("coupon").getAsString());
        assertEquals("30.00", server.row("orders", "order_no", "S201612130001").get("coupon_amount").getAsString());
        assertEquals("avaliable", server.row("red_packages", "red_package_id", "1").get("status").getAsString());
        // coupon_log is read by position: its last element is the entry written by this pay.
        JsonElement last = server.table("coupon_log").get(server.table("coupon_log").size() - 1);
        assertEquals("-30.00", last.getAsJsonObject().get("amount").getAsString());
    }

    /** A red package picked and then deselected is not used by the pay. */
    @Test
    public void aDeselectedRedPackageIsNotUsed() throws Exception {
        server = Host.backend();
        FragmentActivity orders = ordersTab("zhangsan");
        View p = payScreen(orders, "S201612130001").getView();
        ListView packages = redPackages(orders, p);
        packages.performItemClick(packages.getChildAt(0), 0, 0);
        top(orders).getView().findViewById(R.id.backlayout).performClick();
        assertTrue(Host.runUntil(() -> "¥280.00".equals(text(p, R.id.realPay)), WAIT));
        // Tapping redRadio again deselects the package, and realPay returns to ¥300.00 at once,
        // without waiting for a reply.
        p.findViewById(R.id.redRadio).performClick();
        assertEquals("¥300.00", text(p, R.id.realPay));
        p.findViewById(R.id.payBtn).performClick();
        assertTrue(Host.runUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertEquals("avaliable", server.row("red_packages", "red_package_id", "1").get("status").getAsString());
        assertEquals("300.00", server.row("orders", "order_no", "S201612130001").get("money_amount").getAsString());
        // The full price is taken: 500.00 − 300.00 = 200.00, and the package keeps its avaliable
        // status.
        assertEquals("200.00", server.row("users", "userid", "101").get("money").getAsString());
    }

    @Test
    public void payIsDisabledWhenTheBalanceIsShortOrTheTermsAreUnticked() throws Exception {
        server = Host.backend();
        FragmentActivity orders = ordersTab("zhangsan");
        // For S201612130002 the pay screen starts with payBtn disabled and toRecharge shown, the
        // short-balance case this test names.
        View p = payScreen(orders, "S201612130002").getView();
        assertFalse(p.findViewById(R.id.payBtn).isEnabled());
        assertEquals(View.VISIBLE, p.findViewById(R.id.toRecharge).getVisibility());
        Host.show(orders, "orders-11-short");
        p.findViewById(R.id.toRecharge).performClick();
        // toRecharge starts MyPayInfoActivity; shadowOf reads the started intent without running
        // that activity.
        Intent recharge = shadowOf(orders).getNextStartedActivity();
        assertEquals(MyPayInfoActivity.class.getName(), recharge.getComponent().getClassName());
        p.findViewById(R.id.backlayout).performClick();
        // Back from the pay screen lands on the order detail, which the next payScreen call
        // unwinds to the pager.
        assertTrue(Host.runUntil(() -> content(orders) instanceof MyOrderDetailFragment, WAIT));

        View q = payScreen(orders, "S201612130001").getView();
        assertTrue(q.findViewById(R.id.payBtn).isEnabled());
        // Unticking IsAgree disables payBtn on a screen where the balance suffices, and toRecharge
        // stays hidden.
        q.findViewById(R.id.IsAgree).performClick();
        assertFalse(q.findViewById(R.id.payBtn).isEnabled());
        assertEquals(View.GONE, q.findViewById(R.id.toRecharge).getVisibility());
        // Neither case reached the backend: the order's pay_status is still none and the balance
        // still 500.00.
        assertEquals("none", server.row("orders", "order_no", "S201612130001").get("pay_status").getAsString());
        assertEquals("500.00", server.row("users", "userid", "101").get("money").getAsString());
    }

    // ---- cancel a service order ----

    @Test
    public void anUnpaidServiceOrderIsCancelled() throws Exception {
        server = Host.backend();
        FragmentActivity orders = ordersTab("zhangsan");
        Fragment pager = serviceOrders(orders);
        ListView unpaid = tab(pager, 1, 2);
        // The cancel button sits on the list row itself, so no detail is opened.
        View row = row(unpaid, "S201612130001");
        assertEquals(View.VISIBLE, row.findViewById(R.id.cancel).getVisibility());
        Host.show(orders, "orders-12-unpaid");
        row.findViewById(R.id.cancel).performClick();
        assertTrue(Host.runUntil(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertEquals("cancel", server.row("orders", "order_no", "S201612130001").get("order_status").getAsString());
        // The unpaid tab reloads after the cancel and keeps only S201612130002.
        assertTrue(Host.runUntil(() -> unpaid.getAdapter().getCount() == 1, WAIT));
        assertEquals("S201612130002", ((OrderInfo) unpaid.getAdapter().getItem(0)).getOrderNo());
    }

    // ---- complain about a service order ----

    @Test
    public void aComplaintAboutAPaidServiceOrderIsFiled() throws Exception {
        server = Host.backend();
        FragmentActivity orders = ordersTab("zhangsan");
        Fragment pager = serviceOrders(orders);
        ListView paid = tab(pager, 2, 2);
        // In the paid tab only S201612130003 offers complaint; S201612130004 hides it.
        assertEquals(View.GONE, row(paid, "S201612130004").findViewById(R.id.complaint).getVisibility());
        View row = row(paid, "S201612130003");
        assertEquals(View.VISIBLE, row.findViewById(R.id.complaint).getVisibility());
        row.findViewById(R.id.complaint).performClick();
        assertTrue(Host.runUntil(() -> top(orders) instanceof ComplaintFragment, WAIT));
        View c = top(orders).getView();
        // An empty complaint is refused on the device with a toast; the short pause then confirms
        // the screen does not move and complaint_id stays 0.
        c.findViewById(R.id.comButton).performClick();
        assertEquals("请输入投诉内容！", ShadowToast.getTextOfLatestToast());
        Host.runUntil(() -> false, 300);
        assertTrue(top(orders) instanceof ComplaintFragment);
        assertEquals("0", server.row("orders", "order_no", "S201612130003").get("complaint_id").getAsString());
        ((EditText) c.findViewById(R.id.inputContent)).setText("定位后方向盘仍然跑偏");
        // The screen is drawn with the text filled in, before it is sent.
        Host.show(orders, "orders-13-complaint");
        c.findViewById(R.id.comButton).performClick();
        // The message carries the latest toast and the top fragment, so a timeout shows where the
        // flow stopped.
        assertTrue(ShadowToast.getTextOfLatestToast() + " " + top(orders),
                Host.runUntil(() -> top(orders) instanceof MyOrderListPagerFragment, WAIT));
        assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
        JsonObject order = server.row("orders", "order_no", "S201612130003");
        assertEquals("active", order.get("complaint_status").getAsString());
        assertEquals("定位后方向盘仍然跑偏", order.get("complaint_content").getAsString());
        // A filed complaint sets complaint_status to active, stores the text, and replaces the 0
        // complaint_id with another value.
        assertFalse("0".equals(order.get("complaint_id").getAsString()));
    }

    // ---- xun-pay orders ----

    @Test
    public void aXunPayOrderIsPaidOpenedComplainedAboutAndTheComplaintWithdrawn() throws Exception {
        server = Host.backend();
        FragmentActivity orders = ordersTab("zhangsan");
        // xunOrder opens the xun-pay list; zhangsan has four such orders.
        content(orders).getView().findViewById(R.id.xunOrder).performClick();
        ListView list = xunList(orders, 4);
        Host.show(orders, "orders-14-xun");
        // Kept so the later xunList call waits for a different MyXunFragment, the list rebuilt
        // after paying.
        Fragment first = content(orders);
        View waiting = row(list, "X202612020000");
        // X202612020000 is unpaid: its row reads 订单待付款 and shows pay.
        assertEquals("订单待付款", text(waiting, R.id.shuoming));
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.pay).getVisibility());
        waiting.findViewById(R.id.pay).performClick();
        assertTrue(Host.runUntil(() -> "付款成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // Paying from the balance locks the order and takes 120.00: 500.00 − 120.00 = 380.00 for
        // user 101.
        assertEquals("lock", server.row("xun_pay_orders", "order_no", "X202612020000").get("pay_status").getAsString());
        assertEquals("380.00", server.row("users", "userid", "101").get("money").getAsString());
        assertEquals("-120.00", lastLog("101").get("amount").getAsString());

        ListView again = xunList(orders, 4, first);
        assertEquals("支付成功", text(row(again, "X202612020000"), R.id.title));
        // X202612010000 is paid; from the buyer's side its detail shows -88.00 and waits for the
        // company to confirm.
        row(again, "X202612010000").findViewById(R.id.pay_detail).performClick();
        assertTrue(Host.runUntil(() -> top(orders) instanceof XunFuDetailFragment, WAIT));
        View d = top(orders).getView();
        assertTrue(Host.runUntil(() -> "济南快修汽车服务有限公司".equals(text(d, R.id.enterprise_name)), WAIT));
        assertEquals("-88.00", text(d, R.id.pay_money));
        assertEquals("已付款，等待商家确认", text(d, R.id.pay_title));
        Host.show(orders, "orders-14-detail");
        // tousu opens CompalintFragment, a class separate from the ComplaintFragment used for
        // service orders.
        d.findViewById(R.id.tousu).performClick();
        assertTrue(Host.runUntil(() -> top(orders) instanceof CompalintFragment, WAIT));
        View c = top(orders).getView();
        ((EditText) c.findViewById(R.id.inputContent)).setText("只洗了一次");
        Host.show(orders, "orders-14-complaint");
        c.findViewById(R.id.comButton).performClick();
        // After sending, the app returns to the detail, which then shows 投诉处理中 and a cancle
        // button.
        assertTrue(Host.runUntil(() -> top(orders) instanceof XunFuDetailFragment, WAIT));
        assertEquals("active", server.row("xun_pay_orders", "order_no", "X202612010000").get("complaint_status").getAsString());
        View d2 = top(orders).getView();
        assertTrue(Host.runUntil(() -> d2.findViewById(R.id.cancle).getVisibility() == View.VISIBLE, WAIT));
        assertEquals("投诉处理中", text(d2, R.id.pay_title));
        // Withdrawing sets complaint_status to cancel on the backend and brings tousu back.
        d2.findViewById(R.id.cancle).performClick();
        assertTrue(Host.runUntil(() -> "投诉已取消".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertEquals(View.VISIBLE, d2.findViewById(R.id.tousu).getVisibility());
        assertEquals("cancel", server.row("xun_pay_orders", "order_no", "X202612010000").get("complaint_status").getAsString());
        // Left before the reply: the complaint is made, and the detail that Back opened stays.
        d2.findViewById(R.id.tousu).performClick();
        assertTrue(Host.runUntil(() -> top(orders) instanceof CompalintFragment, WAIT));
        View c2 = top(orders).getView();
        ((EditText) c2.findViewById(R.id.inputContent)).setText("还是只洗了一次");
        // Send and back follow with no wait between them, so the reply is handled after the
        // complaint screen has closed; the 投诉成功 toast is the sign that it was handled.
        c2.findViewById(R.id.comButton).performClick();
        c2.findViewById(R.id.backlayout).performClick();
        assertTrue(Host.runUntil(() -> "投诉成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertTrue(top(orders) instanceof XunFuDetailFragment);
    }

    /** An unpaid xun-pay order's detail offers no complaint. */
    @Test
    public void anUnpaidXunPayOrdersDetailOffersNoComplaint() throws Exception {
        server = Host.backend();
        FragmentActivity orders = ordersTab("zhangsan");
        content(orders).getView().findViewById(R.id.xunOrder).performClick();
        // The detail is opened straight from the unpaid row's pay_detail button.
        row(xunList(orders, 4), "X202612020000").findViewById(R.id.pay_detail).performClick();
        assertTrue(Host.runUntil(() -> top(orders) instanceof XunFuDetailFragment, WAIT));
        View d = top(orders).getView();
        // 待付款 marks the detail as loaded; for an unpaid order tousu stays hidden.
        assertTrue(Host.runUntil(() -> "待付款".equals(text(d, R.id.pay_title)), WAIT));
        assertEquals(View.GONE, d.findViewById(R.id.tousu).getVisibility());
    }

    /** A xun-pay row scrolled into a recycled view shows its own order's state. */
    @Test
    public void aRecycledXunPayRowShowsOnlyItsOwnOrdersPayButton() throws Exception {
        server = Host.backend();
        FragmentActivity orders = ordersTab("zhangsan");
        content(orders).getView().findViewById(R.id.xunOrder).performClick();
        ListView list = xunList(orders, 4);
        // Scrolling one pixel past the first row's height moves that row out of view, so ListView
        // reuses its view for a row further down; the finished row must not keep a pay button from
        // another order.
        list.scrollListBy(list.getChildAt(0).getHeight() + 1);
        View finished = row(list, "X202612030000");
        assertEquals("订单完成", text(finished, R.id.title));
        assertEquals(View.GONE, finished.findViewById(R.id.pay).getVisibility());
        // The finished order shows statuslayout while pay stays hidden.
        assertEquals(View.VISIBLE, finished.findViewById(R.id.statuslayout).getVisibility());
    }

    @Test
    public void theCompanyConfirmsAPaidXunPayOrderAndIsPaid() throws Exception {
        server = Host.backend();
        FragmentActivity orders = ordersTab("kuaixiu");
        content(orders).getView().findViewById(R.id.xunOrder).performClick();
        // The company sees three xun-pay orders; from its side X202612010000 shows +88.00.
        ListView list = xunList(orders, 3);
        Fragment first = content(orders);
        View paid = row(list, "X202612010000");
        assertEquals("+88.00", text(paid, R.id.money));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.pay).getVisibility());
        // On the company side pay confirms the order: pay_status becomes finish and user 201 goes
        // from 2000.00 to 2088.00, logged as 寻付收款.
        paid.findViewById(R.id.pay).performClick();
        assertTrue(Host.runUntil(() -> "确认成功，款项已入账".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        JsonObject order = server.row("xun_pay_orders", "order_no", "X202612010000");
        assertEquals("finish", order.get("pay_status").getAsString());
        assertEquals("2088.00", server.row("users", "userid", "201").get("money").getAsString());
        assertEquals("寻付收款 X202612010000", lastLog("201").get("reason").getAsString());
        ListView again = xunList(orders, 3, first);
        assertEquals("订单完成", text(row(again, "X202612010000"), R.id.title));
    }

    @Test
    public void withdrawingAComplaintThatNoLongerStandsShowsTheBackendsMessage() throws Exception {
        server = Host.backend();
        FragmentActivity orders = ordersTab("zhangsan");
        content(orders).getView().findViewById(R.id.xunOrder).performClick();
        row(xunList(orders, 4), "X202612040000").findViewById(R.id.pay_detail).performClick();
        assertTrue(Host.runUntil(() -> top(orders) instanceof XunFuDetailFragment, WAIT));
        View d = top(orders).getView();
        assertTrue(Host.runUntil(() -> d.findViewById(R.id.cancle).getVisibility() == View.VISIBLE, WAIT));
        // Finished on the backend after the detail loaded, so the screen still offers cancle when
        // the withdrawal is sent.
        server.row("xun_pay_orders", "order_no", "X202612040000").addProperty("complaint_status", "finish");
        d.findViewById(R.id.cancle).performClick();
        // The backend's refusal text is shown as the toast, and the screen keeps its cancle button
        // after the failed withdrawal.
        assertTrue(Host.runUntil(() -> "该订单没有待处理的投诉".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertEquals(View.VISIBLE, d.findViewById(R.id.cancle).getVisibility());
    }

    // ---- pay a merchant ----

    @Test
    public void aMerchantIsPaidFromTheBalanceAndTheOrderShowsInTheXunPayList() throws Exception {
        server = Host.backend();
        FragmentActivity orders = ordersTab("zhangsan");
        // payActivity reaches PayActivity for company user 201 from a xun-pay order's company
        // page.
        ActivityController<? extends Activity> pay = payActivity(orders);
        Host.show(pay.get(), "orders-pay-merchant");
        ((EditText) pay.get().findViewById(R.id.payAmount)).setText("100");
        ((EditText) pay.get().findViewById(R.id.payNote)).setText("换雨刮");
        // balancePay with 100 finishes the activity and writes a new xun-pay order for user 201:
        // 100.00, lock, with the note.
        pay.get().findViewById(R.id.balancePay).performClick();
        assertTrue(Host.runUntil(() -> pay.get().isFinishing(), WAIT));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // 500.00 − 100.00 = 400.00.
        assertEquals("400.00", server.row("users", "userid", "101").get("money").getAsString());
        // The newest xun_pay_orders element is the order just made; its order_no is used below to
        // find its row.
        JsonObject made = (JsonObject) server.table("xun_pay_orders").get(server.table("xun_pay_orders").size() - 1);
        assertEquals("201", made.get("to_userid").getAsString());
        assertEquals("100.00", made.get("order_amount").getAsString());
        assertEquals("lock", made.get("pay_status").getAsString());
        assertEquals("换雨刮", made.get("order_note").getAsString());
        // Restarting and resuming the orders activity brings it back after PayActivity finished;
        // the detail is then on top, and its back tap shows a reloaded list of five rows, the four
        // seeded plus the new one.
        ordersController.restart().resume();
        top(orders).getView().findViewById(R.id.backlayout).performClick();
        ListView list = xunList(orders, 5);
        assertEquals("-100.00", text(row(list, made.get("order_no").getAsString()), R.id.money));
    }

    @Test
    public void payingAMerchantRefusesAnEmptyAmountAndAShortBalanceAndLeavesAWeixinOrderUnpaid() throws Exception {
        server = Host.backend();
        FragmentActivity orders = ordersTab("zhangsan");
        ActivityController<? extends Activity> pay = payActivity(orders);
        Activity p = pay.get();
        // The amount field is still empty, so the app refuses with a toast before any request.
        p.findViewById(R.id.balancePay).performClick();
        assertEquals("请输入正确的支付金额", ShadowToast.getTextOfLatestToast());
        // The pause leaves room for a stray request; the table still holds only the four seeded
        // orders.
        Host.runUntil(() -> false, 300);
        assertEquals(4, server.table("xun_pay_orders").size());
        ((EditText) p.findViewById(R.id.payAmount)).setText("1000");
        // 1000 is more than the 500.00 balance, so the pay is refused with 余额不足 and neither the
        // table nor the balance changes.
        p.findViewById(R.id.balancePay).performClick();
        assertTrue(Host.runUntil(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertEquals(4, server.table("xun_pay_orders").size());
        assertEquals("500.00", server.row("users", "userid", "101").get("money").getAsString());
        ((EditText) p.findViewById(R.id.payAmount)).setText("60");
        // Weixin pay writes the fifth order, index 4, in create status, plus an unpaid
        // weixin_trades row; its total_fee 6000 is the 60 entered times 100.
        p.findViewById(R.id.weixinPay).performClick();
        assertTrue(Host.runUntil(() -> p.isFinishing(), WAIT));
        JsonObject made = (JsonObject) server.table("xun_pay_orders").get(4);
        assertEquals("create", made.get("pay_status").getAsString());
        JsonObject trade = (JsonObject) server.table("weixin_trades").get(0);
        assertEquals(6000, trade.get("total_fee").getAsInt());
        assertFalse(trade.get("paid").getAsBoolean());
        // The trade's out_trade_no is kept in the sp_payinfo preferences, and the balance stays
        // 500.00 since nothing was paid from it.
        assertEquals(trade.get("out_trade_no").getAsString(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("sp_payinfo", 0).getString("out_trade_no", null));
        assertEquals("500.00", server.row("users", "userid", "101").get("money").getAsString());
    }

    // ---- the transaction log ----

    @Test
    public void theTransactionLogShowsAPayAndTheSellersTakingsFromAFinish() throws Exception {
        server = Host.backend();
        FragmentActivity orders = ordersTab("zhangsan");
        // Paid with neither package nor coupon, so zhangsan's log gets -300.00 and the paid tab
        // grows from two rows to three.
        payScreen(orders, "S201612130001").getView().findViewById(R.id.payBtn).performClick();
        assertTrue(Host.runUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // payScreenBack unwinds the detail left by the pay back to the tab pager.
        Fragment pager = payScreenBack(orders);
        View d = openRow(orders, tab(pager, 2, 3), "S201612130003").getView();
        assertTrue(Host.runUntil(() -> d.findViewById(R.id.finishOrder).getVisibility() == View.VISIBLE, WAIT));
        d.findViewById(R.id.finishOrder).performClick();
        assertTrue(Host.runUntil(() -> "交易完成".equals(ShadowToast.getTextOfLatestToast()), WAIT));

        // 我的 starts another activity, which is followed from ordersController.
        orders.findViewById(R.id.new_personCenterLayout).performClick();
        FragmentActivity me = (FragmentActivity) Host.follow(ordersController, WAIT).get();
        // zhangsan's log now holds three rows.
        ListView zhangsan = bill(me, 3);
        Host.show(me, "orders-15-bill");
        // texts ends every TextView's text with |, so a row reads its reason first and its amount
        // last; endsWith checks the amount shown for that reason.
        assertTrue(rowWith(zhangsan, "支付服务订单 S201612130001|").endsWith("|-300.00|"));

        // A fresh login as kuaixiu, whose log holds two rows, one of them the +260.00 credit from
        // the finish.
        ListView kuaixiu = bill(meTab("kuaixiu"), 2);
        assertTrue(rowWith(kuaixiu, "服务订单收款 S201612130003|").endsWith("|+260.00|"));
    }

    @Test
    public void theTransactionLogAsksForItsNextPageOnce() throws Exception {
        server = Host.backend();
        // Ten extra +1.00 entries for user 101, each a minute apart, so the first page fills.
        for (int i = 0; i < 10; i++) {
            JsonObject log = new JsonObject();
            log.addProperty("user_id", "101");
            log.addProperty("reason", "微信充值");
            log.addProperty("amount", "+1.00");
            log.addProperty("add_datetime", "2026-12-01 10:0" + i + ":00");
            server.table("money_log").add(log);
        }
        // tradeLog returns as soon as the list opens; the wait below requires the first page of
        // ten rows with children laid out.
        ListView log = tradeLog(meTab("zhangsan"));
        assertTrue(Host.runUntil(() -> log.getAdapter().getCount() == 10 && log.getChildCount() > 0, WAIT));
        // Scrolled to the end, the list calls back twice before the next page's reply is in.
        for (int i = 0; i < 2; i++) {
            // Selecting the last row and forcing a measure and layout make the list report
            // reaching its end; doing it twice before the reply arrives tests that the second
            // report does not ask again.
            log.setSelection(9);
            log.measure(MeasureSpec.makeMeasureSpec(log.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(log.getHeight(), MeasureSpec.EXACTLY));
            log.layout(log.getLeft(), log.getTop(), log.getRight(), log.getBottom());
        }
        // Twelve rows are the first page of ten plus a next page of two; the pause lets a
        // duplicate request land, which would append those rows again and push the count past
        // twelve.
        assertTrue(Host.runUntil(() -> log.getAdapter().getCount() >= 12, WAIT));
        Host.runUntil(() -> false, 500);
        assertEquals(12, log.getAdapter().getCount());
    }

    // ---- cash coupons ----

    @Test
    public void theCashCouponBalanceAndItsLogAreShown() throws Exception {
        server = Host.backend();
        FragmentActivity me = meTab("zhangsan");
        // myCoupon opens the coupon manager as the top fragment.
        me.findViewById(R.id.myCoupon).performClick();
        assertTrue(Host.runUntil(() -> top(me) instanceof MyCouponMangerFragment, WAIT));
        View m = top(me).getView();
        // couponBalance shows the seeded 50.00 cash coupon balance.
        assertTrue(Host.runUntil(() -> "50.00元".equals(text(m, R.id.couponBalance)), WAIT));
        Host.show(me, "orders-8-coupon");
        m.findViewById(R.id.goList).performClick();
        assertTrue(Host.runUntil(() -> top(me) instanceof MyCouponListFragment, WAIT));
        ListView log = (ListView) top(me).getView().findViewById(R.id.couponList);
        // Both log rows must be laid out, since the checks read children 0 and 1.
        assertTrue(Host.runUntil(() -> log.getAdapter() != null && log.getAdapter().getCount() == 2 && log.getChildCount() == 2, WAIT));
        Host.show(me, "orders-8-log");
        assertTrue(texts(log.getChildAt(0)).contains("服务订单 S201612130006 抵用"));
        assertTrue(texts(log.getChildAt(1)).contains("注册赠送现金券"));
    }

    // ---- red packages ----

    @Test
    public void theRedPackagesAreListedByStateAndTheRulesPageLoads() throws Exception {
        server = Host.backend();
        FragmentActivity me = meTab("zhangsan");
        me.findViewById(R.id.myRPackge).performClick();
        assertTrue(Host.runUntil(() -> top(me) instanceof MyRedPackageListFragment, WAIT));
        View r = top(me).getView();
        ListView list = (ListView) r.findViewById(R.id.redpacketlist);
        // The tab headings count two unused and two used packages; the unused list shows first,
        // with 新用户红包 on top.
        assertTrue(Host.runUntil(() -> list.getChildCount() == 2 && "已使用(2)".equals(text(r, R.id.used))
                && "未使用(2)".equals(text(r, R.id.unUse)), WAIT));
        assertTrue(texts(list.getChildAt(0)).contains("新用户红包"));
        Host.show(me, "orders-9-red");
        // used switches the list to the used packages, 洗车红包 and then 国庆红包.
        r.findViewById(R.id.used).performClick();
        assertTrue(Host.runUntil(() -> list.getChildCount() == 2 && texts(list.getChildAt(0)).contains("洗车红包"), WAIT));
        assertTrue(texts(list.getChildAt(1)).contains("国庆红包"));
        r.findViewById(R.id.rule).performClick();
        assertTrue(Host.runUntil(() -> top(me) instanceof MyRedPackageRuleFragment, WAIT));
        Host.show(me, "orders-9-rules");
        // The rules page is a WebView; shadowOf records the URL it was asked to load, so no page
        // is fetched.
        WebView page = (WebView) top(me).getView().findViewById(R.id.ruleText);
        assertEquals("http://www.appserver.example/mobile/index.php?do=extend&view=red_package&op=rule&no_nav=1",
                shadowOf(page).getLastLoadedUrl());
    }

    // ---- helpers ----

    /** The user logged in on the home tab taps 订单: the order rows. */
    private FragmentActivity ordersTab(String user) throws Exception {
        // Host.login signs the user in with the password all these seeded users share and returns
        // the home activity.
        ActivityController<? extends Activity> home = Host.login(server, user, "123456");
        home.get().findViewById(R.id.new_orderLayout).performClick();
        // Stored in the field so later steps, such as payActivity and the 我的 tap, can follow
        // activities the orders tab starts.
        ordersController = Host.follow(home, WAIT);
        FragmentActivity orders = (FragmentActivity) ordersController.get();
        // Waits for the order rows, then a short pause lets their replies settle.
        assertTrue(Host.runUntil(() -> content(orders) instanceof AllOrderFragment, WAIT));
        Host.runUntil(() -> false, 100);
        return orders;
    }

    /** 我的 → 账户管理 → 交易明细: the money log's list, once it holds rows rows. */
    private ListView bill(FragmentActivity me, int rows) throws InterruptedException {
        ListView list = tradeLog(me);
        // Both the adapter count and the laid-out child count must equal rows, so every row has a
        // view for rowWith.
        assertTrue(Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() == rows, WAIT));
        return list;
    }

    /** 我的 → 账户管理 → 交易明细: the money log's list, as it opens. */
    private ListView tradeLog(FragmentActivity me) throws InterruptedException {
        // myAccount is looked up only once the 我的 content has it.
        assertTrue(Host.runUntil(() -> me.findViewById(R.id.myAccount) != null, WAIT));
        me.findViewById(R.id.myAccount).performClick();
        assertTrue(Host.runUntil(() -> content(me) instanceof MyAccountMangerFragment, WAIT));
        content(me).getView().findViewById(R.id.tradeLog).performClick();
        assertTrue(Host.runUntil(() -> content(me) instanceof MyBillListFragment, WAIT));
        // The bill list uses the couponList id.
        return (ListView) content(me).getView().findViewById(R.id.couponList);
    }

    /** From the detail the pay screen leaves, back to the service order tabs. */
    private Fragment payScreenBack(FragmentActivity orders) throws InterruptedException {
        // The pay leaves the order detail as the content fragment.
        assertTrue(Host.runUntil(() -> content(orders) instanceof MyOrderDetailFragment, WAIT));
        content(orders).getView().findViewById(R.id.backlayout).performClick();
        assertTrue(Host.runUntil(() -> content(orders) instanceof MyOrderListPagerFragment, WAIT));
        return content(orders);
    }

    /** The user logged in on the home tab taps 我的. */
    private FragmentActivity meTab(String user) throws Exception {
        ActivityController<? extends Activity> home = Host.login(server, user, "123456");
        home.get().findViewById(R.id.new_personCenterLayout).performClick();
        FragmentActivity me = (FragmentActivity) Host.follow(home, WAIT).get();
        // myCoupon being present marks the 我的 content as loaded.
        assertTrue(Host.runUntil(() -> me.findViewById(R.id.myCoupon) != null, WAIT));
        return me;
    }

    private Fragment serviceOrders(FragmentActivity orders) throws InterruptedException {
        // serviceOrder opens the tab pager of service orders.
        content(orders).getView().findViewById(R.id.serviceOrder).performClick();
        assertTrue(Host.runUntil(() -> content(orders) instanceof MyOrderListPagerFragment, WAIT));
        return content(orders);
    }

    /** The list of the pager's tab, once it holds rows rows. */
    private ListView tab(Fragment pager, int index, int rows) throws InterruptedException {
        ((ViewPager) pager.getView().findViewById(R.id.view_pager)).setCurrentItem(index);
        // FragmentPagerAdapter tags each page's fragment android:switcher:<pager id>:<position>,
        // so the tab's fragment is found by that tag in the pager's child manager.
        String tag = "android:switcher:" + R.id.view_pager + ":" + index;
        assertTrue(Host.runUntil(() -> pager.getChildFragmentManager().findFragmentByTag(tag) != null
                && pager.getChildFragmentManager().findFragmentByTag(tag).getView() != null, WAIT));
        ListView list = (ListView) pager.getChildFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.infoList);
        // Only the visible part has children: with 7 rows and the last visible at 4 the wait needs
        // 5 children; with 0 rows min(0, 0) needs none.
        assertTrue("rows " + list.getAdapter().getCount(), Host.runUntil(() -> list.getAdapter().getCount() == rows
                && list.getChildCount() == Math.min(rows, list.getLastVisiblePosition() + 1), WAIT));
        // After a short pause the count is checked again, so a late reply that changes the rows
        // fails the test.
        Host.runUntil(() -> false, 100);
        assertEquals(rows, list.getAdapter().getCount());
        return list;
    }

    private static int indexOf(ListView list, String orderNo) {
        // Items are OrderInfo in the service-order tabs and XunPayInfo in the xun-pay list; any
        // other type throws ClassCastException.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String no = item instanceof OrderInfo ? ((OrderInfo) item).getOrderNo() : ((XunPayInfo) item).getOrder_no();
            if (orderNo.equals(no)) {
                return i;
            }
        }
        // -1 when absent, which tests assert directly to show an order is not listed.
        return -1;
    }

    /** The row's view, the list scrolled to it. */
    private static View row(ListView list, String orderNo) throws InterruptedException {
        int i = indexOf(list, orderNo);
        assertTrue(orderNo + " listed", i >= 0);
        // Only visible rows have views, so an off-screen row is first selected and the wait lets
        // layout bring it into range.
        if (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition()) {
            list.setSelection(i);
            Host.runUntil(() -> i >= list.getFirstVisiblePosition() && i <= list.getLastVisiblePosition(), WAIT);
        }
        // Children are counted from the first visible position: row 5 with first visible 3 is
        // child 2.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private Fragment openRow(FragmentActivity orders, ListView list, String orderNo) throws InterruptedException {
        int i = indexOf(list, orderNo);
        // The row index is passed both as position and as id.
        list.performItemClick(row(list, orderNo), i, i);
        assertTrue(Host.runUntil(() -> top(orders) instanceof MyOrderDetailFragment, WAIT));
        return top(orders);
    }

    /** 服务订单 → 待付款 → the order → 去付款: the pay screen. */
    private Fragment payScreen(FragmentActivity orders, String orderNo) throws InterruptedException {
        // When a detail is showing, for example after a pay screen's back tap, the helper first
        // returns to the pager.
        if (content(orders) instanceof MyOrderDetailFragment) {
            content(orders).getView().findViewById(R.id.backlayout).performClick();
            assertTrue(Host.runUntil(() -> content(orders) instanceof MyOrderListPagerFragment, WAIT));
        }
        // Reuses the pager already shown, else opens service orders.
        Fragment pager = content(orders) instanceof MyOrderListPagerFragment ? content(orders) : serviceOrders(orders);
        View d = openRow(orders, tab(pager, 1, 2), orderNo).getView();
        // Tab 1 is the unpaid tab with its two orders; the wait needs the order number, a visible
        // goPay and the 500.00 balance before tapping.
        assertTrue(Host.runUntil(() -> orderNo.equals(text(d, R.id.orderNo)) && d.findViewById(R.id.goPay).getVisibility() == View.VISIBLE
                && "500.00".equals(text(d, R.id.orderBalancePay)), WAIT));
        d.findViewById(R.id.goPay).performClick();
        assertTrue(Host.runUntil(() -> top(orders) instanceof MyOrderToPayShowFragment, WAIT));
        // A short pause lets the pay screen's replies fill realPay and canUseCount.
        Host.runUntil(() -> false, 300);
        return top(orders);
    }

    /** The xun-pay list in the orders tab (a fragment other than before, when given), once it holds rows rows. */
    private ListView xunList(FragmentActivity orders, int rows, Fragment... before) throws InterruptedException {
        // One-element array because the lambda cannot assign a local variable; it carries the list
        // out of the condition.
        ListView[] list = new ListView[1];
        assertTrue(Host.runUntil(() -> {
            Fragment f = content(orders);
            // && binds tighter than ||, so the before check applies only when a fragment was
            // passed; a MyXunFragment whose view is not yet made is also skipped.
            if (!(f instanceof MyXunFragment) || before.length > 0 && f == before[0] || f.getView() == null) {
                return false;
            }
            list[0] = (ListView) f.getView().findViewById(R.id.xunfuListview);
            // The adapter must hold exactly rows items and at least one row must be laid out.
            return list[0].getAdapter().getCount() == rows && list[0].getChildCount() > 0;
        }, WAIT));
        Host.runUntil(() -> false, 100);
        return list[0];
    }

    /** 寻付订单 → 查看详情 → 商家详情 → the service icon: PayActivity for that company. */
    private ActivityController<? extends Activity> payActivity(FragmentActivity orders) throws Exception {
        content(orders).getView().findViewById(R.id.xunOrder).performClick();
        // X202612010000's detail leads to its company, user 201.
        row(xunList(orders, 4), "X202612010000").findViewById(R.id.pay_detail).performClick();
        assertTrue(Host.runUntil(() -> top(orders) instanceof XunFuDetailFragment, WAIT));
        // A non-empty enterprise_name marks the detail as loaded, so the detail button has a
        // company to open.
        assertTrue(Host.runUntil(() -> !text(top(orders).getView(), R.id.enterprise_name).isEmpty(), WAIT));
        top(orders).getView().findViewById(R.id.detail).performClick();
        // The company page is a new activity started from the orders activity.
        ActivityController<? extends Activity> company = Host.follow(ordersController, WAIT);
        assertTrue(company.get() instanceof CompanyDetailShowActivity);
        Host.runUntil(() -> false, 300);
        Host.show(company.get(), "orders-pay-company");
        company.get().findViewById(R.id.service_iv).performClick();
        ActivityController<? extends Activity> pay = Host.follow(company, WAIT);
        assertTrue(pay.get() instanceof PayActivity);
        // PayActivity receives the company's user_id, 201, as an intent extra.
        assertEquals("201", pay.get().getIntent().getStringExtra("user_id"));
        return pay;
    }

    /** The orders tab's activity, as ordersTab followed it. */
    private ActivityController<? extends Activity> ordersController;

    private static Fragment content(FragmentActivity a) {
        // usercontent holds the fragment of the current screen.
        return a.getSupportFragmentManager().findFragmentById(R.id.usercontent);
    }

    /** The topmost fragment: a dialog fragment shown, else the last one added to usercontent. */
    private static Fragment top(FragmentActivity a) {
        // Dialog fragments are not in usercontent, so all fragments are scanned for one that is
        // added; the first found is returned.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment && f.isAdded()) {
                return f;
            }
        }
        return content(a);
    }

    private JsonObject lastLog(String userId) {
        // Scans the whole table and keeps the last match, so the newest entry by table order wins;
        // assertNotNull fails the test when the user has none.
        JsonObject last = null;
        for (JsonElement e : server.table("money_log")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(userId)) {
                last = e.getAsJsonObject();
            }
        }
        assertNotNull(last);
        return last;
    }

    private static String text(View root, int id) {
        // Throws ClassCastException when the id is not a TextView and NullPointerException when
        // the view is absent.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Writes the picture of a dialog's window to target/screens/name.png (Host.show draws the activity's). */
    private static void picture(View root, String name) throws java.io.IOException {
        // The bitmap is sized from the laid-out view; a width or height of zero makes createBitmap
        // throw.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        // The target/screens directory must already exist; FileOutputStream does not create it.
        try (java.io.OutputStream out = new java.io.FileOutputStream("target/screens/" + name + ".png")) {
            // PNG is lossless, so quality 100 does not change the output.
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the list's row that shows the given text. */
    private static String rowWith(ListView list, String shown) {
        // Only rows with views are searched, so the wanted row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(shown)) {
                return texts(list.getChildAt(i));
            }
        }
        // The failure message lists the texts of the whole list, row after row.
        throw new AssertionError("no row shows " + shown + " in " + texts(list));
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Buttons and EditTexts are TextViews too, so their text is included; children follow in
        // index order, depth first.
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** 红包 → the picker, its one usable package listed. */
    private static ListView redPackages(FragmentActivity orders, View pay) throws InterruptedException {
        // meGo opens the red package picker from the pay screen.
        pay.findViewById(R.id.meGo).performClick();
        assertTrue(Host.runUntil(() -> top(orders) instanceof MyOrderRedPackageListFragment, WAIT));
        ListView packages = (ListView) top(orders).getView().findViewById(R.id.redpacketlist);
        // The picker is ready once exactly one usable package is laid out.
        assertTrue(Host.runUntil(() -> packages.getChildCount() == 1, WAIT));
        return packages;
    }
}
