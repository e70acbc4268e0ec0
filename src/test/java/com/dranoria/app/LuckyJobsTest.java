/*
 * Robolectric tests drive the app's lucky-draw screens against an in-process backend and check
 * both what the screens show and what the backend's tables hold afterwards. Each test builds its
 * own backend into the server field, logs a seeded user in through Host, and walks from screen to
 * screen, taking each newly started activity from Host.follow. Host.runUntil polls a condition for
 * a number of milliseconds so that asynchronous loads can finish before the asserts run. The
 * helpers at the end find cards in the grid, flatten list rows into |-joined text, pick carousel
 * ads by pixel colour and call the backend's HTTP API directly to act as a second user.
 * stopBackend undoes each test's shared settings so that the next test starts clean.
 */
package com.dranoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dranoria.app.activity.HomeMainActivity;
import com.dranoria.app.activity.LoginActivity;
import com.dranoria.app.activity.LuckNewHomeFragment;
import com.dranoria.app.activity.LuckyGoodsDetailsActivity;
import com.dranoria.app.activity.LuckyIndianaActivity;
import com.dranoria.app.commons.AppUtils;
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
import org.robolectric.shadows.ShadowToast;

/** The lucky draw's jobs against the in-process backend, and the draw's rules. */
@RunWith(RobolectricTestRunner.class)
public class LuckyJobsTest {

    /**
     * JUnit builds a new instance for every test, so this field is null until the test's first
     * line assigns it. That is why stopBackend checks for null before closing.
     */
    private BackendServer server;

    /**
     * Runs after every test, whether it passed or failed. It closes the backend, drops the
     * app.server property and sets the WeChat pay answer back to -2, so a test that set the answer
     * to 0 does not pass it on to the next test.
     */
    @After
    public void stopBackend() {
        if (server != null) {
            server.close();
        }
        System.clearProperty("app.server");
        com.tencent.mm.sdk.openapi.WXAPIFactory.setPayAnswer(-2);
    }

    // ---- browse open seasons ----

    @Test
    public void theDuobaoAdOpensTheOpenSeasonsByCategoryProgressAndPriceAndPages() throws Exception {
        // A fresh backend with the same seeded data every time. The numbers asserted below depend
        // on that seed, for example zhangsan's 100 stars and season 41's 5 sold shares out of 20.
        server = Host.backend();
        // The rows the app writes for zhangsan carry user_id 101, as the cart and order asserts in
        // later tests show.
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        // The ad is chosen by the colour of its picture, not by its slot, so the search still
        // finds it if the carousel's order changes. clickAd waits up to 10 s for the carousel to
        // load.
        clickAd(home.get(), R.id.PicturePlay, 0xff5cb85c);
        // The draw's home is the activity that the ad tap started. Host.follow waits up to 5000 ms
        // for it.
        ActivityController<? extends Activity> draw = Host.follow(home, 5000);
        assertTrue(draw.get() instanceof LuckyIndianaActivity);
        AbsListView grid = grid(draw.get());
        // All categories, newest season first, 10 a page: the 11th comes with the next page.
        assertTrue(Host.runUntil(() -> cards(grid).size() == 10, 5000));
        Host.show(draw.get(), "lucky-1-home");
        assertEquals(10, cards(grid).size());
        // The fragment in fragmelayout is itself the grid's scroll listener, so the test drives
        // paging by calling it directly instead of scrolling the view.
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) ((FragmentActivity) draw.get()).getSupportFragmentManager().findFragmentById(R.id.fragmelayout);
        // Reports rows 0 to 3 as visible out of the adapter's full count, which includes header
        // slots, and then an idle state. After these two calls the 11th card, from page two, is
        // expected.
        scroll.onScroll(grid, 0, 4, grid.getAdapter().getCount());
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(Host.runUntil(() -> cards(grid).size() == 11, 5000));
        // By progress: 智能手表 has 64 of 80.
        draw.get().findViewById(R.id.linear_process).performClick();
        // 64 sold of 80 shows as 80%, so the card's progress text is sold over total as a whole
        // percentage, and sorting by progress puts that card first on page one.
        assertTrue(Host.runUntil(() -> cards(grid).size() == 10 && cards(grid).get(0).startsWith("智能手表|80%"), 5000));
        // By price up, then down: 充电宝 (15) is the cheapest, 平板电脑 (3 × 100) the dearest.
        draw.get().findViewById(R.id.linear_price).performClick();
        assertTrue(Host.runUntil(() -> cards(grid).size() == 10 && cards(grid).get(0).startsWith("充电宝"), 5000));
        draw.get().findViewById(R.id.linear_price).performClick();
        assertTrue(Host.runUntil(() -> cards(grid).size() == 10 && cards(grid).get(0).startsWith("平板电脑"), 5000));
        // A category from the popup: 手机数码 holds 5 open seasons.
        draw.get().findViewById(R.id.linear_kind).performClick();
        // popupList reads the popup window opened last, so it has to run right after the category
        // tap and before anything else opens a popup.
        AdapterView<?> kinds = popupList();
        // The popup lists four categories. Position 1 is 手机数码 and position 3 is 保养服务, as the
        // clicks below rely on.
        assertTrue(Host.runUntil(() -> kinds.getAdapter().getCount() == 4, 5000));
        // With a null view, the popup's item listener receives only the position and id given
        // here.
        kinds.performItemClick(null, 1, 1);
        assertTrue(Host.runUntil(() -> cards(grid).size() == 5, 5000));
        assertEquals("手机数码", ((TextView) draw.get().findViewById(R.id.tv_kind)).getText().toString());
        Host.show(draw.get(), "lucky-1-category");
        // 保养服务 has none.
        ShadowToast.reset();
        draw.get().findViewById(R.id.linear_kind).performClick();
        popupList().performItemClick(null, 3, 3);
        assertTrue(Host.runUntil(() -> "暂无数据!".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // An empty category clears the grid instead of leaving the previous category's five cards
        // in place.
        assertEquals(0, cards(grid).size());
    }

    @Test
    public void theDuobaoCatAdOpensThatCategory() throws Exception {
        // kuaixiu's home has a second carousel, PicturePlay2. One of its ads opens category 2 and
        // another opens a season's details.
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "kuaixiu", "123456");
        clickAd(home.get(), R.id.PicturePlay2, 0xffe74c3c);
        ActivityController<? extends Activity> draw = Host.follow(home, 5000);
        AbsListView grid = grid(draw.get());
        // Category 2 has 6 open seasons, fewer than the 10 of a page, so all of them arrive with
        // the first load.
        assertTrue(Host.runUntil(() -> cards(grid).size() == 6, 5000));
        for (String card : cards(grid)) {
            // The title is the part of the card before |. Its goods row in duobao_goods must have
            // cat_id "2" for every card shown.
            assertEquals("2", server.row("duobao_goods", "goods_title", card.split("\\|")[0]).get("cat_id").getAsString());
        }
    }

    // ---- quick add ----

    @Test
    public void thePlusOnACardAddsOneShareToTheListAndTheBadgeCountsUp() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> draw = openDraw(Host.login(server, "zhangsan", "123456"));
        AbsListView grid = grid(draw.get());
        TextView badge = (TextView) draw.get().findViewById(R.id.tv_list_num);
        // The badge stays hidden while the list is empty.
        assertEquals(View.GONE, badge.getVisibility());
        plus(grid, "蓝牙耳机");
        // The badge counts shares rather than lines. A second "+" on the same goods takes it to 2
        // while the cart keeps one row.
        assertTrue(Host.runUntil(() -> "1".equals(badge.getText().toString()) && badge.isShown(), 5000));
        assertTrue(Host.runUntil(() -> "已加入夺宝清单".equals(ShadowToast.getTextOfLatestToast()), 5000));
        plus(grid, "蓝牙耳机");
        assertTrue(Host.runUntil(() -> "2".equals(badge.getText().toString()), 5000));
        // Season 41 is 蓝牙耳机's open season. The two adds leave a single row with num 2, so a
        // repeated add raises num instead of adding a row.
        JsonObject line = server.row("duobao_cart", "season_id", "41");
        assertEquals("101", line.get("user_id").getAsString());
        assertEquals(2, line.get("num").getAsInt());
    }

    @Test
    public void thePlusLoggedOutLogsInAndOnAFullSeasonSaysTheBackendsMessage() throws Exception {
        server = Host.backend();
        // Logged out: the draw from the home tab, "+" leads to the login.
        AppUtils.setAccessToken(RuntimeEnvironment.getApplication(), server.newToken());
        ActivityController<? extends Activity> home = Host.loaded(Robolectric.buildActivity(HomeMainActivity.class).setup());
        clickAd(home.get(), R.id.PicturePlay, 0xff5cb85c);
        ActivityController<? extends Activity> draw = Host.follow(home, 5000);
        plus(grid(draw.get()), "平板电脑");
        // For this user, "+" starts LoginActivity instead of adding anything, and the cart table
        // stays empty.
        assertTrue(shadowOf(draw.get()).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
        assertTrue(server.table("duobao_cart").isEmpty());
        // Logged in: the card is shown, then another user takes the season's last shares.
        draw = openDraw(Host.login(server, "zhangsan", "123456"));
        AbsListView grid = grid(draw.get());
        assertTrue(Host.runUntil(() -> cards(grid).size() == 10, 5000));
        ShadowToast.reset();
        // lisi takes season 62's last 3 shares through the API after the card is already on
        // screen. The screen still offers 平板电脑, but the backend refuses the add, and the app shows
        // the backend's own message.
        buyAs("lisi", 62, 3);
        plus(grid, "平板电脑");
        assertTrue(Host.runUntil(() -> "本期已满员，请参与最新一期".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(server.table("duobao_cart").isEmpty());
    }

    // ---- a season's details ----

    @Test
    public void aCardOpensItsSeasonWithGalleryProgressWhoJoinedPastWinnersAndDetails() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> draw = openDraw(Host.login(server, "zhangsan", "123456"));
        openCard(grid(draw.get()), "米其林轮胎");
        ActivityController<? extends Activity> details = Host.follow(draw, 5000);
        Activity d = details.get();
        assertTrue(d instanceof LuckyGoodsDetailsActivity);
        // 还差4人次 is the sign that the season has loaded: 5 shares are needed and 1 has been taken.
        assertTrue(Host.runUntil(() -> text(d, R.id.tv_cha).equals("还差4人次"), 5000));
        assertEquals("米其林轮胎", text(d, R.id.lucky_goods_name));
        assertEquals("100202", text(d, R.id.tv_time_numbers));
        assertEquals("总需5人次", text(d, R.id.tv_zong));
        // The progress is 1, the count of shares sold out of 5, not the 20 that a percentage would
        // give.
        assertEquals(1, ((android.widget.ProgressBar) d.findViewById(R.id.processbar)).getProgress());
        // The gallery: the goods' two pictures, a dot each.
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.iconViewPager).findViewById(R.id.image_round_layout)).getChildCount());
        // 本期参与: lisi's one share, under its day.
        assertEquals("2026-12-10|lisi|济南  IP 60.216.102.20|参与1人次|2026-12-10 21:10:00", rows((AdapterView<?>) d.findViewById(R.id.duobao_now_list)));
        Host.show(d, "lucky-3-details");
        // 往期揭晓: season 100201, drawn to zhangsan, who held all five shares.
        d.findViewById(R.id.tv_before).performClick();
        // Season 21 is 100201, the goods' earlier drawn season. Its prize_code is read from the
        // backend rather than written here, because the draw computes it.
        JsonObject old = server.row("duobao_seasons", "season_id", "21");
        assertTrue(Host.runUntil(() -> rows((AdapterView<?>) d.findViewById(R.id.duobao_before_list)).contains("幸运夺宝：zhangsan"), 5000));
        assertTrue(rows((AdapterView<?>) d.findViewById(R.id.duobao_before_list)).contains("幸运号码：" + old.get("prize_code").getAsString()));
        assertTrue(rows((AdapterView<?>) d.findViewById(R.id.duobao_before_list)).contains("参与夺宝：5人次"));
        Host.show(d, "lucky-3-before");
        // 详情: the goods' page.
        d.findViewById(R.id.tv_details).performClick();
        android.webkit.WebView web = (android.webkit.WebView) d.findViewById(R.id.detailWebview);
        assertTrue(web.isShown());
        // The goods page is loaded as HTML data with a base URL, not from a URL, so the check
        // looks inside the loaded data.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("米其林轮胎，正品行货"));
    }

    @Test
    public void theDuobaoDetailAdOpensThatSeason() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "kuaixiu", "123456");
        // Another colour on the same second carousel picks the ad that opens one season's details
        // directly, skipping the draw's home.
        clickAd(home.get(), R.id.PicturePlay2, 0xfff1c40f);
        ActivityController<? extends Activity> details = Host.follow(home, 5000);
        assertTrue(details.get() instanceof LuckyGoodsDetailsActivity);
        // 还差15人次 marks season 41 as loaded, with 5 of its 20 shares sold.
        assertTrue(Host.runUntil(() -> text(details.get(), R.id.tv_cha).equals("还差15人次"), 5000));
        assertEquals("蓝牙耳机", text(details.get(), R.id.lucky_goods_name));
    }

    // ---- buy now ----

    @Test
    public void buyNowOrdersTheCountedSharesAndOpensThePayScreen() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> details = openDetails("蓝牙耳机");
        Activity d = details.get();
        d.findViewById(R.id.bt_buy).performClick();
        // The latest popup window is the quantity popup that 立即夺宝 just opened.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // − at 1 is ignored; +10 gives 11; another +10 would pass the 15 left.
        popup.findViewById(R.id.sub).performClick();
        assertEquals("1", ((TextView) popup.findViewById(R.id.num)).getText().toString());
        popup.findViewById(R.id.tv_ten).performClick();
        popup.findViewById(R.id.tv_ten).performClick();
        assertEquals("夺宝人次已达上限！", ShadowToast.getTextOfLatestToast());
        assertEquals("11", ((TextView) popup.findViewById(R.id.num)).getText().toString());
        // One share costs 1, so 11 shares show as 11元.
        assertEquals("11元", ((TextView) popup.findViewById(R.id.tv_money)).getText().toString());
        Host.show(d, "lucky-4-popup");
        popup.findViewById(R.id.popup_bt_buy).performClick();
        ActivityController<? extends Activity> pay = Host.follow(details, 5000);
        assertTrue(pay.get() instanceof com.dranoria.app.activity.LuckyPayActivity);
        // This is the first and only order in the table, placed by the popup's buy button.
        JsonObject order = server.table("duobao_orders").get(0).getAsJsonObject();
        assertEquals("101", order.get("user_id").getAsString());
        assertEquals(11, order.get("amount").getAsInt());
        assertEquals("41", order.getAsJsonArray("lines").get(0).getAsJsonObject().get("season_id").getAsString());
        assertEquals(11, order.getAsJsonArray("lines").get(0).getAsJsonObject().get("num").getAsInt());
        // The order is created unpaid, and nothing is sold until it is paid.
        assertFalse(order.get("paid").getAsBoolean());
        assertEquals("订单号：" + order.get("order_no").getAsString(), text(pay.get(), R.id.orderNo));
        assertEquals("需支付：11个幸运星", text(pay.get(), R.id.payNum));
        // The star balance loads on the pay screen after it opens, hence the wait. The needed
        // amount above is known at once.
        assertTrue(Host.runUntil(() -> text(pay.get(), R.id.luckyNum).equals("幸运星余额：100个"), 5000));
        Host.show(pay.get(), "lucky-4-pay");
        // Nothing is sold before the order is paid.
        assertEquals(5, server.row("duobao_seasons", "season_id", "41").get("current_person").getAsInt());
    }

    // ---- add to the list from the details ----

    @Test
    public void addToListFromTheDetailsAddsTheCountedShares() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> details = openDetails("蓝牙耳机");
        Activity d = details.get();
        d.findViewById(R.id.bt_add_list).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Two taps on "+" from the starting count of 1 give 3 shares, shown as 3元.
        popup.findViewById(R.id.add).performClick();
        popup.findViewById(R.id.add).performClick();
        assertEquals("3元", ((TextView) popup.findViewById(R.id.tv_money)).getText().toString());
        Host.show(d, "lucky-5-popup");
        popup.findViewById(R.id.popup_bt_add_list).performClick();
        assertTrue(Host.runUntil(() -> "已加入夺宝清单".equals(ShadowToast.getTextOfLatestToast()), 5000));
        JsonObject line = server.row("duobao_cart", "season_id", "41");
        assertEquals("101", line.get("user_id").getAsString());
        // All three shares land in one cart row for season 41.
        assertEquals(3, line.get("num").getAsInt());
    }

    // ---- the 清单 tab and its order ----

    @Test
    public void theListTabChangesLinesAndOrdersTheWholeList() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> draw = openDraw(Host.login(server, "zhangsan", "123456"));
        AbsListView grid = grid(draw.get());
        TextView badge = (TextView) draw.get().findViewById(R.id.tv_list_num);
        plus(grid, "蓝牙耳机");
        assertTrue(Host.runUntil(() -> "1".equals(badge.getText().toString()), 5000));
        plus(grid, "充电宝");
        assertTrue(Host.runUntil(() -> "2".equals(badge.getText().toString()), 5000));
        plus(grid, "智能手表");
        assertTrue(Host.runUntil(() -> "3".equals(badge.getText().toString()), 5000));
        // Opening the 清单 tab puts the list fragment in place. cartRows is then polled because that
        // fragment replaces itself after each change.
        draw.get().findViewById(R.id.linear_duobao_list).performClick();
        Activity a = draw.get();
        // With limit -1, split keeps trailing empty pieces, so a length of 4 means the three
        // titles appear three times in all. The total of 3 stars is one share each.
        assertTrue(Host.runUntil(() -> cartRows(a).split("蓝牙耳机|充电宝|智能手表", -1).length == 4
                && " 3个幸运星".equals(text(a, R.id.allMoney)), 5000));
        Host.show(a, "lucky-6-list");
        // + on 蓝牙耳机: 2; − on 充电宝: 0, the line goes; delete 智能手表.
        cartButton(a, "蓝牙耳机", R.id.tv_add);
        assertTrue(Host.runUntil(() -> server.row("duobao_cart", "season_id", "41").get("num").getAsInt() == 2 && text(a, R.id.allMoney).equals(" 4个幸运星"), 5000));
        // "−" on a line at 1 removes the line entirely. Season 111 is 充电宝's, and its cart row is
        // gone.
        cartButton(a, "充电宝", R.id.tv_reduce);
        assertTrue(Host.runUntil(() -> !cartRows(a).contains("充电宝") && cartRows(a).contains("智能手表"), 5000));
        assertNull(server.row("duobao_cart", "season_id", "111"));
        // Deleting 智能手表 leaves only 蓝牙耳机's 2 shares, so the total falls to 2.
        cartButton(a, "智能手表", R.id.iv_delete);
        assertTrue(Host.runUntil(() -> !cartRows(a).contains("智能手表") && "删除成功".equals(ShadowToast.getTextOfLatestToast())
                && " 2个幸运星".equals(text(a, R.id.allMoney)), 5000));
        assertEquals(1, server.table("duobao_cart").size());
        // 去结算 → the order screen → 提交 → pay.
        a.findViewById(R.id.tv_go_to_pay).performClick();
        ActivityController<? extends Activity> order = Host.follow(draw, 5000);
        assertEquals("共2件商品", text(order.get(), R.id.tv_num));
        assertEquals("2个", text(order.get(), R.id.tv_star_num));
        Host.show(order.get(), "lucky-6-order");
        order.get().findViewById(R.id.submit).performClick();
        ActivityController<? extends Activity> pay = Host.follow(order, 5000);
        assertTrue(pay.get() instanceof com.dranoria.app.activity.LuckyPayActivity);
        assertEquals("需支付：2个幸运星", text(pay.get(), R.id.payNum));
        JsonObject placed = server.table("duobao_orders").get(0).getAsJsonObject();
        assertEquals(2, placed.get("amount").getAsInt());
        // The whole cart becomes one order whose lines carry season_id, prize and num, serialized
        // exactly as shown.
        assertEquals("[{\"season_id\":41,\"prize\":1,\"num\":2}]", placed.getAsJsonArray("lines").toString());
        // Submitting the order empties the cart table.
        assertTrue(server.table("duobao_cart").isEmpty());
    }

    @Test
    public void theListAndMyTabsLoggedOutLogInAndAnEmptiedListHasNothingToPay() throws Exception {
        server = Host.backend();
        // The same token-only set-up as the logged-out "+" test above.
        AppUtils.setAccessToken(RuntimeEnvironment.getApplication(), server.newToken());
        ActivityController<? extends Activity> home = Host.loaded(Robolectric.buildActivity(HomeMainActivity.class).setup());
        clickAd(home.get(), R.id.PicturePlay, 0xff5cb85c);
        ActivityController<? extends Activity> out = Host.follow(home, 5000);
        out.get().findViewById(R.id.linear_duobao_list).performClick();
        // getNextStartedActivity removes the intent it returns from the queue, so the 我的 check
        // below sees only its own intent.
        assertTrue(shadowOf(out.get()).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
        // 我的 likewise.
        out.get().findViewById(R.id.linear_duobao_center).performClick();
        assertTrue(shadowOf(out.get()).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
        // Logged in: one line, 清空, then 去结算.
        ActivityController<? extends Activity> draw = openDraw(Host.login(server, "zhangsan", "123456"));
        plus(grid(draw.get()), "蓝牙耳机");
        // The wait is on the backend row rather than the badge, because the list is read from the
        // server next.
        assertTrue(Host.runUntil(() -> server.row("duobao_cart", "season_id", "41") != null, 5000));
        draw.get().findViewById(R.id.linear_duobao_list).performClick();
        Activity a = draw.get();
        assertTrue(Host.runUntil(() -> cartRows(a).contains("蓝牙耳机"), 5000));
        a.findViewById(R.id.tv_clear).performClick();
        // 清空 empties both the list on screen and the cart table.
        assertTrue(Host.runUntil(() -> cartRows(a).isEmpty() && "清单已清空".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(server.table("duobao_cart").isEmpty());
        // With nothing in the list, 去结算 only shows a toast and starts no activity.
        a.findViewById(R.id.tv_go_to_pay).performClick();
        assertEquals("请选择要支付的商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A line deleted as the draw screen closes goes, and its reply finds the list closed.
        call(AppUtils.getAccessToken(a), "POST", "/api/duobao_order/cart?season_id=41&num=1");
        a.findViewById(R.id.linear_duobao_list).performClick();
        assertTrue(Host.runUntil(() -> cartRows(a).contains("蓝牙耳机"), 5000));
        // The delete is tapped and the draw screen is destroyed at once. The delete still reaches
        // the backend.
        cartButton(a, "蓝牙耳机", R.id.iv_delete);
        draw.pause().stop().destroy();
        assertTrue(Host.runUntil(() -> server.table("duobao_cart").isEmpty(), 5000));
        // This wait never succeeds and only gives the late reply 500 ms to arrive at the destroyed
        // screen, where it must not throw.
        Host.runUntil(() -> false, 500);
    }

    // ---- pay a draw order ----

    @Test
    public void payingWithStarsMakesTheSharesAndTheirCodesTheUsers() throws Exception {
        server = Host.backend();
        // Two "+" taps from a count of 1 order 3 shares of season 41.
        ActivityController<? extends Activity> pay = buyNow("蓝牙耳机", 2);
        // Star pay becomes enabled once the balance has loaded and covers the order.
        assertTrue(Host.runUntil(() -> pay.get().findViewById(R.id.starPay).isEnabled(), 5000));
        pay.get().findViewById(R.id.starPay).performClick();
        // After a star payment the app returns to the draw's home.
        ActivityController<? extends Activity> back = Host.follow(pay, 5000);
        assertTrue(back.get() instanceof LuckyIndianaActivity);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // 100 − 3 = 97, at one star per share.
        assertEquals("97", server.row("users", "userid", "101").get("lucky").getAsString());
        // 5 sold plus 3 gives 8.
        assertEquals(8, server.row("duobao_seasons", "season_id", "41").get("current_person").getAsInt());
        // Codes run on from the season's first code, 10000001. With 5 already given, the three new
        // shares get 10000006 to 10000008, in table order.
        assertEquals("[10000006, 10000007, 10000008]", codes("101", 41).toString());
        assertTrue(server.table("duobao_orders").get(0).getAsJsonObject().get("paid").getAsBoolean());
    }

    @Test
    public void payingByWeChatHoldsTheSharesOnlyOnceTheTradeIsPaid() throws Exception {
        server = Host.backend();
        // The pay answer is set before the pay screen opens. stopBackend puts it back afterwards.
        com.tencent.mm.sdk.openapi.WXAPIFactory.setPayAnswer(0);
        ActivityController<? extends Activity> pay = buyNow("蓝牙耳机", 2);
        pay.get().findViewById(R.id.weixinPay).performClick();
        assertTrue(Host.runUntil(() -> server.table("weixin_trades").size() == 1, 5000));
        JsonObject trade = server.table("weixin_trades").get(0).getAsJsonObject();
        // total_fee 300 for 3 shares is 100 per share, which the result screen shows as ￥3.00.
        assertEquals(300, trade.get("total_fee").getAsInt());
        // Unpaid, nothing is sold.
        assertEquals(5, server.row("duobao_seasons", "season_id", "41").get("current_person").getAsInt());
        // Marking the trade paid on the backend is what sells the shares. Until then
        // current_person stays at 5.
        server.markPaid(trade.get("out_trade_no").getAsString());
        ActivityController<? extends Activity> result = Host.follow(pay, 5000);
        assertTrue(Host.runUntil(() -> result.get().findViewById(R.id.weixinSuccessLayout).getVisibility() == View.VISIBLE, 5000));
        assertEquals("恭喜您订单支付成功，支付金额为：", text(result.get(), R.id.payText));
        assertEquals("￥3.00", text(result.get(), R.id.payPrice));
        Host.show(result.get(), "lucky-7-weixin");
        // A WeChat payment gives the same codes as a star payment and leaves the star balance at
        // 100.
        assertEquals("[10000006, 10000007, 10000008]", codes("101", 41).toString());
        assertEquals("100", server.row("users", "userid", "101").get("lucky").getAsString());
        result.get().findViewById(R.id.finishPay).performClick();
        assertTrue(Host.follow(result, 5000).get() instanceof LuckyIndianaActivity);
    }

    @Test
    public void tooFewStarsOfferATopUpInsteadOfTheStarPay() throws Exception {
        server = Host.backend();
        // lisi starts with no stars, as the 0个 balance below confirms.
        ActivityController<? extends Activity> draw = openDraw(Host.login(server, "lisi", "123456"));
        openCard(grid(draw.get()), "蓝牙耳机");
        ActivityController<? extends Activity> details = Host.follow(draw, 5000);
        assertTrue(Host.runUntil(() -> text(details.get(), R.id.tv_cha).equals("还差15人次"), 5000));
        details.get().findViewById(R.id.bt_buy).performClick();
        // Buying without changing the count orders 1 share.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_bt_buy).performClick();
        ActivityController<? extends Activity> pay = Host.follow(details, 5000);
        assertTrue(Host.runUntil(() -> text(pay.get(), R.id.luckyNum).equals("幸运星余额：0个"), 5000));
        assertTrue(pay.get().findViewById(R.id.toCharge).isShown());
        assertEquals("幸运星不足，去充值", text(pay.get(), R.id.toCharge));
        // With too few stars, star pay is disabled and the top-up link is shown instead.
        assertFalse(pay.get().findViewById(R.id.starPay).isEnabled());
        Host.show(pay.get(), "lucky-7-few-stars");
        pay.get().findViewById(R.id.toCharge).performClick();
        assertTrue(Host.follow(pay, 5000).get() instanceof com.dranoria.app.activity.DuoBaoChargeActivity);
        // Going to top up leaves the order unpaid, and nothing is sold.
        assertFalse(server.table("duobao_orders").get(0).getAsJsonObject().get("paid").getAsBoolean());
        assertEquals(5, server.row("duobao_seasons", "season_id", "41").get("current_person").getAsInt());
    }

    // ---- top up stars ----

    @Test
    public void topUpByWeChatGrowsTheStarsOnceThePaymentIsPaid() throws Exception {
        server = Host.backend();
        com.tencent.mm.sdk.openapi.WXAPIFactory.setPayAnswer(0);
        ActivityController<? extends Activity> draw = openDraw(Host.login(server, "zhangsan", "123456"));
        draw.get().findViewById(R.id.linear_charge).performClick();
        ActivityController<? extends Activity> charge = Host.follow(draw, 5000);
        android.widget.EditText amount = (android.widget.EditText) charge.get().findViewById(R.id.chargeAmount);
        // 0 or blank: refused on the screen, nothing asked.
        charge.get().findViewById(R.id.weixinCharge).performClick();
        assertEquals("请输入正确的充值数量", ShadowToast.getTextOfLatestToast());
        amount.setText("0");
        ShadowToast.reset();
        charge.get().findViewById(R.id.weixinCharge).performClick();
        assertEquals("请输入正确的充值数量", ShadowToast.getTextOfLatestToast());
        // This wait never succeeds. It lets 300 ms of queued work run before the check that no
        // trade was made.
        Host.runUntil(() -> false, 300);
        assertTrue(server.table("weixin_trades").isEmpty());
        amount.setText("50");
        Host.show(charge.get(), "lucky-8-charge");
        charge.get().findViewById(R.id.weixinCharge).performClick();
        assertTrue(Host.runUntil(() -> server.table("weixin_trades").size() == 1, 5000));
        // The balance stays at 100 until the trade is paid.
        assertEquals("100", server.row("users", "userid", "101").get("lucky").getAsString());
        server.markPaid(server.table("weixin_trades").get(0).getAsJsonObject().get("out_trade_no").getAsString());
        ActivityController<? extends Activity> result = Host.follow(charge, 5000);
        assertTrue(Host.runUntil(() -> result.get().findViewById(R.id.weixinSuccessLayout).getVisibility() == View.VISIBLE, 5000));
        assertEquals("￥50.00", text(result.get(), R.id.payPrice));
        Host.show(result.get(), "lucky-8-paid");
        // 100 + 50 = 150 once the trade is paid.
        assertEquals("150", server.row("users", "userid", "101").get("lucky").getAsString());
        // The seeded log already held one top-up, the one the history test lists, so this top-up
        // is entry 1.
        assertEquals(2, server.table("star_log").size());
        JsonObject log = server.table("star_log").get(1).getAsJsonObject();
        assertEquals("101", log.get("user_id").getAsString());
        assertEquals("50", log.get("amount").getAsString());
        assertEquals("微信充值50个幸运星", log.get("charge_title").getAsString());
    }

    // ---- 我的 of the draw ----

    @Test
    public void myTabShowsTheStarsAndTheUnclaimedPrizes() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> draw = center("zhangsan");
        View center = centerView(draw.get());
        // The 我的 tab's balance loads asynchronously.
        assertTrue(Host.runUntil(() -> ((TextView) center.findViewById(R.id.money)).getText().toString().equals("100个"), 5000));
        TextView badge = (TextView) center.findViewById(R.id.tv_list_num);
        // The badge text carries a trailing space. 1 counts zhangsan's unclaimed prize, season
        // 100201, which the claim test below claims.
        assertTrue(Host.runUntil(() -> badge.isShown() && badge.getText().toString().equals("1 "), 5000));
        Host.show(draw.get(), "lucky-9-center");
    }

    // ---- top-up history ----

    @Test
    public void theTopUpHistoryListsTheUsersTopUps() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> draw = center("zhangsan");
        centerView(draw.get()).findViewById(R.id.chareLayout).performClick();
        ActivityController<? extends Activity> log = Host.follow(draw, 5000);
        // find returns the first AdapterView in a depth-first walk of the window's views.
        AdapterView<?> list = find(log.get().getWindow().getDecorView(), AdapterView.class);
        // Exactly one row is shown: title, time and amount.
        assertTrue(Host.runUntil(() -> rows(list).equals("微信充值100个幸运星|2026-11-28 20:15:00|100"), 5000));
        Host.show(log.get(), "lucky-10-charges");
    }

    // ---- my records, my codes, buy again ----

    @Test
    public void myRecordsShowMyCodesAndBuyAgainOpensTheOpenSeason() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> draw = center("zhangsan");
        centerView(draw.get()).findViewById(R.id.duobaoLayout).performClick();
        ActivityController<? extends Activity> records = Host.follow(draw, 5000);
        AdapterView<?> list = find(records.get().getWindow().getDecorView(), AdapterView.class);
        // The seasons zhangsan bought into, his last purchase first.
        assertTrue(Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 5000));
        assertEquals("幸运夺宝:行车记录仪|幸运夺宝:苹果手机|幸运夺宝:机油保养套装|幸运夺宝:米其林轮胎", titles(list, R.id.tv_name));
        Host.show(records.get(), "lucky-11-records");
        // 机油保养套装 is sold no more: the 再次购买 of its drawn row (layout_end) hides. 米其林轮胎's opens its open season.
        View oil = list.getAdapter().getView(2, null, (ViewGroup) list).findViewById(R.id.layout_end);
        View tyre = list.getAdapter().getView(3, null, (ViewGroup) list).findViewById(R.id.layout_end);
        assertEquals(View.VISIBLE, oil.getVisibility());
        assertTrue(Host.runUntil(() -> oil.findViewById(R.id.tv_sure).getVisibility() == View.GONE, 5000));
        // This wait never succeeds. The extra 300 ms lets the tyre row finish the same check
        // before asserting that its button stays visible.
        Host.runUntil(() -> false, 300);
        assertEquals(View.VISIBLE, tyre.findViewById(R.id.tv_sure).getVisibility());
        // 查看号码 on 苹果手机: his two codes.
        list.getAdapter().getView(1, null, (ViewGroup) list).findViewById(R.id.tv_go).performClick();
        ActivityController<? extends Activity> codes = Host.follow(records, 5000);
        AdapterView<?> grid = find(codes.get().getWindow().getDecorView(), AdapterView.class);
        // Two shares give the two codes 10000001 and 10000002.
        assertTrue(Host.runUntil(() -> rows(grid).equals("10000001|10000002"), 5000));
        assertTrue(text(codes.get(), R.id.tv_number).contains("您已参与2人次"));
        Host.show(codes.get(), "lucky-11-codes");
        // The tyre row's 再次购买 opens the details of the goods' open season, 22, shown as 100202.
        tyre.findViewById(R.id.tv_sure).performClick();
        ActivityController<? extends Activity> again = Host.follow(records, 5000);
        assertTrue(again.get() instanceof LuckyGoodsDetailsActivity);
        assertTrue(Host.runUntil(() -> text(again.get(), R.id.tv_time_numbers).equals("100202"), 5000));
        assertEquals("22", again.get().getIntent().getStringExtra("season_id"));
    }

    // ---- my prizes and a claim ----

    @Test
    public void aPrizeIsClaimedToTheDefaultAddress() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> draw = center("zhangsan");
        centerView(draw.get()).findViewById(R.id.prizeLayout).performClick();
        ActivityController<? extends Activity> prizes = Host.follow(draw, 5000);
        AdapterView<?> list = find(prizes.get().getWindow().getDecorView(), AdapterView.class);
        // The wait ensures that a row with season 100201 exists, so the unbounded scan below finds
        // it.
        assertTrue(Host.runUntil(() -> rows(list).contains("100201"), 5000));
        Host.show(prizes.get(), "lucky-12-prizes");
        int row = 0;
        while (!((TextView) list.getAdapter().getView(row, null, (ViewGroup) list).findViewById(R.id.tv_season)).getText().toString().equals("100201")) {
            row++;
        }
        list.getAdapter().getView(row, null, (ViewGroup) list).findViewById(R.id.tv_sure).performClick();
        ActivityController<? extends Activity> claim = Host.follow(prizes, 5000);
        Activity c = claim.get();
        // The claim screen fills in the default address, which is on 泉城路100号.
        assertTrue(Host.runUntil(() -> text(c, R.id.tv_name).equals("米其林轮胎") && text(c, R.id.userAddress).contains("泉城路100号"), 5000));
        assertEquals("参与期号：100201", text(c, R.id.tv_number));
        // zhangsan held all 5 shares of 100201.
        assertEquals("5", text(c, R.id.tv_num));
        Host.show(c, "lucky-12-claim");
        // The address row opens the address picker, whose back returns to this claim.
        c.findViewById(R.id.addressLayout).performClick();
        ActivityController<? extends Activity> picker = Host.follow(claim, 5000);
        assertTrue(picker.get() instanceof com.dranoria.app.activity.ShopAddressActivity);
        AdapterView<?> addresses = (AdapterView<?>) picker.get().findViewById(R.id.address_ListView);
        assertTrue(Host.runUntil(() -> addresses.getAdapter() != null && addresses.getAdapter().getCount() == 2, 5000));
        Host.show(picker.get(), "lucky-12-addresses");
        // An address opened for editing and left: back to the list, and its back still claims this prize.
        addresses.getAdapter().getView(0, null, (ViewGroup) addresses).findViewById(R.id.defaults_Rel).performClick();
        android.support.v4.app.FragmentManager pickerFragments = ((FragmentActivity) picker.get()).getSupportFragmentManager();
        assertTrue(Host.runUntil(() -> pickerFragments.findFragmentById(R.id.content) instanceof com.dranoria.app.activity.EditAddressFragment, 5000));
        // The edit fragment's back returns to the address list fragment instead of leaving the
        // picker.
        pickerFragments.findFragmentById(R.id.content).getView().findViewById(R.id.back).performClick();
        assertTrue(Host.runUntil(() -> pickerFragments.findFragmentById(R.id.content) instanceof com.dranoria.app.activity.ShopAddressFragment, 5000));
        // The picker's own back leaves it, and the claim screen comes back with the same prize and
        // address.
        picker.get().findViewById(R.id.backlayout).performClick();
        ActivityController<? extends Activity> claimed = Host.follow(picker, 5000);
        Activity c2 = claimed.get();
        assertTrue(Host.runUntil(() -> text(c2, R.id.tv_name).equals("米其林轮胎") && text(c2, R.id.userAddress).contains("泉城路100号"), 5000));
        c2.findViewById(R.id.submit).performClick();
        ActivityController<? extends Activity> after = Host.follow(claimed, 5000);
        assertEquals("确认成功，奖品将尽快发出", ShadowToast.getTextOfLatestToast());
        // Submitting stores claim_address "1" on season 21.
        assertEquals("1", server.row("duobao_seasons", "season_id", "21").get("claim_address").getAsString());
        AdapterView<?> list2 = find(after.get().getWindow().getDecorView(), AdapterView.class);
        // Back on the prize list, 100201 now shows 已领奖.
        assertTrue(Host.runUntil(() -> rows(list2).contains("100201") && rows(list2).contains("已领奖"), 5000));
    }

    @Test
    public void aClaimWithoutAnAddressGetsTheBackendsMessage() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> draw = center("lisi");
        centerView(draw.get()).findViewById(R.id.prizeLayout).performClick();
        ActivityController<? extends Activity> prizes = Host.follow(draw, 5000);
        AdapterView<?> list = find(prizes.get().getWindow().getDecorView(), AdapterView.class);
        assertTrue(Host.runUntil(() -> rows(list).contains("100601"), 5000));
        int row = 0;
        while (!((TextView) list.getAdapter().getView(row, null, (ViewGroup) list).findViewById(R.id.tv_season)).getText().toString().equals("100601")) {
            row++;
        }
        list.getAdapter().getView(row, null, (ViewGroup) list).findViewById(R.id.tv_sure).performClick();
        ActivityController<? extends Activity> claim = Host.follow(prizes, 5000);
        Activity c = claim.get();
        // lisi has no address, so buildAddress is shown in place of an address.
        assertTrue(Host.runUntil(() -> text(c, R.id.tv_name).equals("平板电脑") && c.findViewById(R.id.buildAddress).isShown(), 5000));
        c.findViewById(R.id.submit).performClick();
        // The backend's message is shown as a toast. No claim_address is written, and the claim
        // screen stays open.
        assertTrue(Host.runUntil(() -> "请选择收货地址".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(server.row("duobao_seasons", "season_id", "61").has("claim_address"));
        assertFalse(c.isFinishing());
    }

    // ---- announcements and the draw's calculation ----

    @Test
    public void anAnnouncementShowsItsWinnerTheCalculationItsPastSeasonsAndTheGoodsPage() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> draw = openDraw(Host.login(server, "zhangsan", "123456"));
        draw.get().findViewById(R.id.linear_notice).performClick();
        ActivityController<? extends Activity> notice = Host.follow(draw, 5000);
        AdapterView<?> list = find(notice.get().getWindow().getDecorView(), AdapterView.class);
        // The announced seasons, the last drawn first.
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 3, 5000));
        // The assert message is rows itself, so a failure shows the whole list. The newest draw is
        // 100601, won by lisi with 3 shares.
        assertTrue(rows(list), rows(list).startsWith("平板电脑|期号：|100601|获得者：|lisi|参与人次：|3|"));
        Host.show(notice.get(), "lucky-13-notice");
        // Position 1 is season 121, 机油保养套装's drawn season.
        list.performItemClick(null, 1, 1);
        ActivityController<? extends Activity> described = Host.follow(notice, 5000);
        Activity d = described.get();
        JsonObject season = server.row("duobao_seasons", "season_id", "121");
        // The winner's name is looked up from the season's prize_userid rather than written here.
        String winner = server.row("users", "userid", season.get("prize_userid").getAsString()).get("username").getAsString();
        assertTrue(Host.runUntil(() -> text(d, R.id.tv_name).equals("获得者：" + winner), 5000));
        assertEquals("幸运号码：" + season.get("prize_code").getAsString(), text(d, R.id.tv_lucky_number));
        assertEquals("机油保养套装", text(d, R.id.goodName));
        Host.show(d, "lucky-13-description");
        checkCalculation(described, 121);
        // 往期揭晓: this goods had no earlier season.
        d.findViewById(R.id.before_relay).performClick();
        ActivityController<? extends Activity> before = Host.follow(described, 5000);
        assertTrue(before.get() instanceof com.dranoria.app.activity.LuckyBeforeJoinActivity);
        Host.runUntil(() -> false, 500);
        assertEquals(0, ((AdapterView<?>) before.get().findViewById(R.id.listView)).getAdapter().getCount());
        // 商品详情: the goods' page.
        d.findViewById(R.id.selectLayout).performClick();
        ActivityController<? extends Activity> page = Host.follow(described, 5000);
        android.webkit.WebView web = (android.webkit.WebView) page.get().findViewById(R.id.helpContent);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("机油保养套装，正品行货"));
    }

    // ---- learn how the draw works ----

    @Test
    public void learnOpensTheDrawsHelpPage() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> draw = openDraw(Host.login(server, "zhangsan", "123456"));
        draw.get().findViewById(R.id.linear_learn).performClick();
        ActivityController<? extends Activity> learn = Host.follow(draw, 5000);
        android.webkit.WebView web = (android.webkit.WebView) learn.get().findViewById(R.id.helpContent);
        // The help page is loaded by URL, unlike the goods pages, which are loaded as data.
        assertEquals(com.dranoria.app.commons.NEWURLs.DUOBAO_HELP, shadowOf(web).getLastLoadedUrl());
    }

    // ---- the draw's rules ----

    @Test
    public void aSeasonIsNeverOversold() throws Exception {
        server = Host.backend();
        // zhangsan orders 11 of the 15 left; lisi buys 10 first; zhangsan's pay is refused.
        ActivityController<? extends Activity> pay = buyNow("蓝牙耳机", 10);
        // lisi buys 10 first, leaving 5, so zhangsan's 11 no longer fit.
        buyAs("lisi", 41, 10);
        assertTrue(Host.runUntil(() -> pay.get().findViewById(R.id.starPay).isEnabled(), 5000));
        pay.get().findViewById(R.id.starPay).performClick();
        // Pay is refused at the moment of payment, with a message that names the goods and the 5
        // left.
        assertTrue(Host.runUntil(() -> "蓝牙耳机本期仅剩5人次，请重新下单".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The refusal takes no stars, sells nothing and gives no codes.
        assertEquals("100", server.row("users", "userid", "101").get("lucky").getAsString());
        assertEquals(15, server.row("duobao_seasons", "season_id", "41").get("current_person").getAsInt());
        assertTrue(codes("101", 41).isEmpty());
        // More than remain is refused when ordered and when put in the list.
        String token = server.newToken();
        call(token, "GET", "/api/account/login?account_name=zhangsan&password=123456");
        // A direct order of 6 with 5 left is refused with the title-prefixed message. An add to
        // the cart is refused with the shorter message.
        assertEquals("蓝牙耳机本期仅剩5人次", call(token, "POST", "/api/duobao_order/single_submit?season_id=41&num=6").get("message").getAsString());
        assertEquals("本期仅剩5人次", call(token, "POST", "/api/duobao_order/cart?season_id=41&num=6").get("message").getAsString());
        // A WeChat order paid after others took the rest: only what was left is sold, the rest comes back as stars.
        JsonObject order = call(token, "POST", "/api/duobao_order/single_submit?season_id=41&num=5").getAsJsonObject("data");
        String trade = call(token, "POST", "/api/order/duobao_weixin_order?id=" + order.get("id").getAsString()).getAsJsonObject("data").get("out_trade_no").getAsString();
        // lisi then takes 3, leaving 2 before the trade is paid.
        buyAs("lisi", 41, 3);
        server.markPaid(trade);
        // Paying sells only the 2 left, so 18 + 2 = 20. The 3 unsold shares come back as stars:
        // 100 + 3 = 103.
        assertEquals(20, server.row("duobao_seasons", "season_id", "41").get("current_person").getAsInt());
        assertEquals(2, codes("101", 41).size());
        assertEquals("103", server.row("users", "userid", "101").get("lucky").getAsString());
        // Every code of the season is given once.
        java.util.Set<String> given = new java.util.HashSet<>();
        for (JsonElement e : server.table("duobao_codes")) {
            if (e.getAsJsonObject().get("season_id").getAsInt() == 41) {
                // Set.add returns false on a repeat, so any code given twice in season 41 fails
                // here.
                assertTrue(given.add(e.getAsJsonObject().get("code").getAsString()));
            }
        }
        // 20 distinct codes, one for every share of the season.
        assertEquals(20, given.size());
    }

    @Test
    public void aFilledSeasonIsDrawnToTheOwnerOfItsCalculatedCodeAnnouncedAndFollowedByTheNext() throws Exception {
        server = Host.backend();
        // zhangsan buys the last 4 shares of 米其林轮胎's season 100202 with stars.
        ActivityController<? extends Activity> pay = buyNow("米其林轮胎", 3);
        assertTrue(Host.runUntil(() -> pay.get().findViewById(R.id.starPay).isEnabled(), 5000));
        pay.get().findViewById(R.id.starPay).performClick();
        ActivityController<? extends Activity> draw = Host.follow(pay, 5000);
        // 100 − 60 = 40 stars for 4 shares, 10 per share for this goods.
        assertEquals("60", server.row("users", "userid", "101").get("lucky").getAsString());
        JsonObject season = server.row("duobao_seasons", "season_id", "22");
        // A filled season is drawn at once and gets status -1.
        assertEquals(-1, season.get("status").getAsInt());
        // The next season of the goods is open and listed.
        JsonObject next = server.row("duobao_seasons", "season_sn", "100203");
        // The goods' next season, 100203, opens with status 1 and nothing sold, and appears as a
        // 0% card.
        assertEquals(1, next.get("status").getAsInt());
        assertEquals(0, next.get("current_person").getAsInt());
        AbsListView grid = grid(draw.get());
        assertTrue(Host.runUntil(() -> cards(grid).contains("米其林轮胎|0%"), 5000));
        // Announced first, with the winner the calculation gives.
        draw.get().findViewById(R.id.linear_notice).performClick();
        ActivityController<? extends Activity> notice = Host.follow(draw, 5000);
        AdapterView<?> list = find(notice.get().getWindow().getDecorView(), AdapterView.class);
        // The new draw makes 4 announced seasons, newest first.
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 4, 5000));
        assertTrue(rows(list), rows(list).startsWith("米其林轮胎|期号：|100202|"));
        list.performItemClick(null, 0, 0);
        ActivityController<? extends Activity> described = Host.follow(notice, 5000);
        // season was read after the payment, so it already holds the computed prize_code.
        assertTrue(Host.runUntil(() -> text(described.get(), R.id.tv_lucky_number).equals("幸运号码：" + season.get("prize_code").getAsString()), 5000));
        checkCalculation(described, 22);
        // Its 往期揭晓: season 100201.
        described.get().findViewById(R.id.before_relay).performClick();
        ActivityController<? extends Activity> before = Host.follow(described, 5000);
        AdapterView<?> old = (AdapterView<?>) before.get().findViewById(R.id.listView);
        assertTrue(Host.runUntil(() -> old.getAdapter().getCount() == 1, 5000));
        // The 往期揭晓 of 100202 lists only 100201, won by zhangsan.
        assertTrue(rows(old), rows(old).startsWith("期号：|100201|幸运夺宝：zhangsan|"));
        Host.show(before.get(), "lucky-rule-before");
    }

    // ---- helpers ----

    /**
     * 计算详情 of the described season: the records shown sum to the A shown, 10000001 + A mod the
     * season's shares is the announced code, and its owner is the winner.
     */
    private void checkCalculation(ActivityController<? extends Activity> described, int seasonId) throws Exception {
        // The season row supplies total_person and prize_code to check against.
        JsonObject season = server.row("duobao_seasons", "season_id", String.valueOf(seasonId));
        described.get().findViewById(R.id.tv_calculation).performClick();
        ActivityController<? extends Activity> calc = Host.follow(described, 5000);
        Activity c = calc.get();
        // record_code shows "null" or nothing until the records have loaded.
        assertTrue(Host.runUntil(() -> !text(c, R.id.record_code).equals("null") && !text(c, R.id.record_code).isEmpty(), 5000));
        AdapterView<?> records = find(c.getWindow().getDecorView(), AdapterView.class);
        assertTrue(Host.runUntil(() -> records.getAdapter().getCount() > 0, 5000));
        long sum = 0;
        for (int i = 0; i < records.getAdapter().getCount(); i++) {
            View row = records.getAdapter().getView(i, null, (ViewGroup) records);
            String time = ((TextView) row.findViewById(R.id.tv_time)).getText().toString();
            long value = Long.parseLong(((TextView) row.findViewById(R.id.tv_number)).getText().toString());
            // Each row's number is its time with the date and the : and . removed. For example, a
            // time of 2026-12-10 21:10:00.123 gives 211000123.
            assertEquals(Long.parseLong(time.substring(11).replaceAll("[:.]", "")), value);
            sum += value;
        }
        assertEquals(String.valueOf(sum), text(c, R.id.record_code));
        // For example, a sum of 1234567 over 5 shares gives 1234567 % 5 = 2, so the code is
        // 10000003.
        String code = String.valueOf(10000001L + sum % season.get("total_person").getAsLong());
        assertEquals(code, text(c, R.id.starNumber));
        assertEquals(code, season.get("prize_code").getAsString());
        String owner = null;
        // owner stays null if no code in the season matches, and then the assert below fails.
        for (JsonElement e : server.table("duobao_codes")) {
            JsonObject given = e.getAsJsonObject();
            if (given.get("season_id").getAsInt() == seasonId && given.get("code").getAsString().equals(code)) {
                owner = given.get("user_id").getAsString();
            }
        }
        assertEquals(owner, season.get("prize_userid").getAsString());
        Host.show(c, "lucky-calc-" + seasonId);
    }

    /** The user from the home tab to the draw's 我的 tab. */
    private ActivityController<? extends Activity> center(String user) throws Exception {
        ActivityController<? extends Activity> draw = openDraw(Host.login(server, user, "123456"));
        draw.get().findViewById(R.id.linear_duobao_center).performClick();
        // centerView is null until fragmelayout holds the center fragment, so it works as the poll
        // condition.
        assertTrue(Host.runUntil(() -> centerView(draw.get()) != null, 5000));
        return draw;
    }

    /**
     * Returns null while another fragment occupies fragmelayout.
     */
    private static View centerView(Activity draw) {
        android.support.v4.app.Fragment f = ((FragmentActivity) draw).getSupportFragmentManager().findFragmentById(R.id.fragmelayout);
        return f instanceof com.dranoria.app.activity.LuckyCenterFragment ? f.getView() : null;
    }

    /** The text of that view in each row, joined by |. */
    private static String titles(AdapterView<?> list, int id) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is a fresh view from getView. Only the view with the given id is read.
            out.append(i > 0 ? "|" : "").append(((TextView) list.getAdapter().getView(i, null, (ViewGroup) list).findViewById(id)).getText());
        }
        return out.toString();
    }

    /** zhangsan's 立即夺宝 on that goods with "+" tapped that often, to the pay screen. */
    private ActivityController<? extends Activity> buyNow(String title, int plus) throws Exception {
        // Always zhangsan. The popup count starts at 1, so the shares ordered are plus + 1.
        ActivityController<? extends Activity> details = openDetails(title);
        details.get().findViewById(R.id.bt_buy).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < plus; i++) {
            popup.findViewById(R.id.add).performClick();
        }
        popup.findViewById(R.id.popup_bt_buy).performClick();
        return Host.follow(details, 5000);
    }

    /** The user's codes in the season, in order. */
    private java.util.List<Long> codes(String user, int season) {
        // Codes come in the order of the codes table, which the asserts compare against.
        java.util.List<Long> out = new java.util.ArrayList<>();
        for (JsonElement e : server.table("duobao_codes")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("user_id").getAsString().equals(user) && c.get("season_id").getAsInt() == season) {
                out.add(c.get("code").getAsLong());
            }
        }
        return out;
    }

    /** The rows of the 清单 tab as shown now (the fragment replaces itself after each change). */
    private static String cartRows(Activity draw) {
        // The list view is absent while the fragment replaces itself, and "" is returned then.
        View list = draw.findViewById(R.id.exListView);
        return list == null ? "" : rows((AdapterView<?>) list);
    }

    /** Taps a button (+, −, delete) on the 清单 row of that goods. */
    private static void cartButton(Activity draw, String title, int button) {
        // Rows are matched on tv_intro. If no row matches, an AssertionError names the title.
        AdapterView<?> list = (AdapterView<?>) draw.findViewById(R.id.exListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            if (((TextView) row.findViewById(R.id.tv_intro)).getText().toString().equals(title)) {
                row.findViewById(button).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** zhangsan from the home tab to the details of that goods' open season, loaded. */
    private ActivityController<? extends Activity> openDetails(String title) throws Exception {
        ActivityController<? extends Activity> draw = openDraw(Host.login(server, "zhangsan", "123456"));
        openCard(grid(draw.get()), title);
        ActivityController<? extends Activity> details = Host.follow(draw, 5000);
        assertTrue(Host.runUntil(() -> text(details.get(), R.id.lucky_goods_name).equals(title), 5000));
        return details;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of a list's rows as its adapter draws them, joined by |. */
    private static String rows(AdapterView<?> list) {
        // A fresh view is drawn for each row with no view to reuse, so the texts come straight
        // from the adapter.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, (ViewGroup) list), out);
        }
        return out.toString();
    }

    /**
     * Walks depth first. A TextView counts only if it is itself visible and not empty; its
     * parents' visibility is not checked.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        // A nested list adds its own rows as one piece. Its children are not walked, since its
        // rows come from its adapter.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            out.append(out.length() > 0 ? "|" : "").append(rows((AdapterView<?>) view));
        }
        for (int i = 0; view instanceof ViewGroup && !(view instanceof AdapterView) && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** From the home tab through its duobao ad to the draw's home, its first page loaded. */
    private ActivityController<? extends Activity> openDraw(ActivityController<? extends Activity> home) throws Exception {
        // The draw's home is returned only once its first 10-card page has loaded.
        clickAd(home.get(), R.id.PicturePlay, 0xff5cb85c);
        ActivityController<? extends Activity> draw = Host.follow(home, 5000);
        AbsListView grid = grid(draw.get());
        assertTrue(Host.runUntil(() -> cards(grid).size() == 10, 5000));
        return draw;
    }

    /** Taps the ad of the home carousel whose picture has that colour. */
    private static void clickAd(Activity home, int carousel, int color) throws Exception {
        // The pager can still be null while the carousel is being built. The poll below looks it
        // up again each time.
        ViewPager pager = find(home.findViewById(carousel), ViewPager.class);
        // A one-element array, because the lambda can only capture effectively final locals.
        ImageView[] ad = new ImageView[1];
        assertTrue("no ad of colour " + Integer.toHexString(color), Host.runUntil(() -> {
            ViewPager p = pager != null ? pager : find(home.findViewById(carousel), ViewPager.class);
            if (p == null || p.getAdapter() == null || p.getAdapter().getCount() == 0) {
                return false;
            }
            // Only the first 6 pages are tried. instantiateItem asks the adapter for each page's
            // view.
            for (int i = 0; i < 6; i++) {
                ImageView v = (ImageView) p.getAdapter().instantiateItem(p, i);
                // Pixel (1, 1) is compared with the full ARGB colour, alpha included.
                if (v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(1, 1) == color) {
                    ad[0] = v;
                    return true;
                }
            }
            return false;
        }, 10000));
        // ad[0] is set whenever the wait above succeeded.
        ad[0].performClick();
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View view, Class<T> type) {
        // The walk checks the view itself first, then its children in order, and returns the first
        // match, or null if there is none.
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AbsListView grid(Activity draw) {
        return (AbsListView) draw.findViewById(R.id.gridViewWithHeaderAndFooter);
    }

    /** The cards of the draw's home: title|progress each. */
    private static java.util.List<String> cards(AbsListView grid) {
        java.util.List<String> out = new java.util.ArrayList<>();
        ListAdapter a = grid.getAdapter();
        // Cards start after the header slots. With two header rows, the first card is at adapter
        // position 2.
        for (int i = headerSlots(grid); i < a.getCount(); i++) {
            View v = a.getView(i, null, grid);
            out.add(((TextView) v.findViewById(R.id.tv_goodName)).getText() + "|" + ((TextView) v.findViewById(R.id.tv_process)).getText());
        }
        return out;
    }

    private static int headerSlots(AbsListView grid) {
        int slots = 0;
        // Counts only the leading header slots. It stops at the first card type or at the end.
        while (slots < grid.getAdapter().getCount() && grid.getAdapter().getItemViewType(slots) == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
            slots++;
        }
        return slots;
    }

    /** Taps "+" on the card of that goods. */
    private static void plus(AbsListView grid, String title) throws Exception {
        // Waits for the card first, because the grid may still be loading or paging.
        assertTrue(Host.runUntil(() -> cards(grid).stream().anyMatch(c -> c.startsWith(title + "|")), 5000));
        java.util.List<String> cards = cards(grid);
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).startsWith(title + "|")) {
                // The adapter position is the header slots plus the card's index. getView builds a
                // row whose "+" carries the adapter's click listener.
                grid.getAdapter().getView(headerSlots(grid) + i, null, grid).findViewById(R.id.tv_add).performClick();
                return;
            }
        }
    }

    /** Taps the card of that goods. */
    private static void openCard(AbsListView grid, String title) throws Exception {
        assertTrue(Host.runUntil(() -> cards(grid).stream().anyMatch(c -> c.startsWith(title + "|")), 5000));
        int i = 0;
        while (!cards(grid).get(i).startsWith(title + "|")) {
            i++;
        }
        // The click goes to the grid's item listener with the adapter position and the card's
        // index as id.
        grid.performItemClick(null, headerSlots(grid) + i, i);
    }

    /** The list of the popup window shown last (the category popup). */
    private static AdapterView<?> popupList() {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        return (AdapterView<?>) popup.getContentView().findViewById(R.id.popupLv);
    }

    /** Another user's purchase straight through the backend's API: an order of num shares paid with stars. */
    private void buyAs(String username, int season, int num) throws Exception {
        // A separate token logged in as that user through the API, so the app's own session is
        // untouched.
        String token = server.newToken();
        call(token, "GET", "/api/account/login?account_name=" + username + "&password=123456");
        JsonObject user = server.row("users", "username", username);
        // Adds 1000 to the lucky value in the returned row, stored as a string like the other
        // lucky values.
        user.addProperty("lucky", String.valueOf(user.get("lucky").getAsInt() + 1000));
        JsonObject order = call(token, "POST", "/api/duobao_order/single_submit?season_id=" + season + "&num=" + num);
        // The order call must answer code 0000000 and the pay call 0130500. Otherwise the whole
        // reply becomes the failure message.
        assertEquals(order.toString(), "0000000", order.get("code").getAsString());
        JsonObject paid = call(token, "POST", "/api/duobao_order/order_pay?id=" + order.getAsJsonObject("data").get("id").getAsString());
        assertEquals(paid.toString(), "0130500", paid.get("code").getAsString());
    }

    private JsonObject call(String token, String method, String path) throws Exception {
        // The path is appended to the backend's base URL, with the token sent in the
        // X-ACCESS-TOKEN header.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-ACCESS-TOKEN", token);
        // getInputStream throws for an error status, so a refusal has to come back as a readable
        // JSON reply. The reader is closed by try-with-resources.
        try (java.io.InputStreamReader in = new java.io.InputStreamReader(c.getInputStream(), "UTF-8")) {
            return com.google.gson.JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
