/*
 * Robolectric tests that drive the message area against a BackendServer from Host.backend(). Each
 * test logs in through Host, feeds pushes into PushAgent with push(), then opens the 消息 tab or
 * taps the posted notification. It then checks the screens shown, the fragment arguments, the
 * started intents and the row texts. The helpers find the top fragment with top(), tap a list row
 * with open() and wait for the fragment it adds, and flatten a view tree into |-joined text with
 * texts(), so expected values read as strings like "title|text". The server field is shared
 * between a test and the @After method, which closes it.
 */
package com.dranoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoria.app.activity.AnnounceDetailFragment;
import com.dranoria.app.activity.AnnounceFragment;
import com.dranoria.app.activity.BackHandledFragment;
import com.dranoria.app.activity.CarCompanyShowActivity;
import com.dranoria.app.activity.ConversationActivity;
import com.dranoria.app.activity.EnInfoDetailsShowFragment;
import com.dranoria.app.activity.GoodsDescirptionActivity;
import com.dranoria.app.activity.LetterDetailFragment;
import com.dranoria.app.activity.MyRobMessageShowFragment;
import com.dranoria.app.activity.MyShopOrderActivity;
import com.dranoria.app.activity.NewMyXunFragment;
import com.dranoria.app.activity.NewShopDetailActivity;
import com.dranoria.app.activity.NoticeFragment;
import com.dranoria.app.activity.OwnerMessageDetailFragment;
import com.dranoria.app.activity.ShowMessageActivity;
import com.dranoria.app.activity.StoresHelpFragment;
import com.dranoria.app.db.DBManager;
import com.dranoria.app.activity.HomeMainActivity;
import com.dranoria.app.activity.LetterFragment;
import com.dranoria.app.activity.LoginFragment;
import com.dranoria.app.activity.MessageCenterActivity;
import com.dranoria.app.activity.MessageCenterFragment;
import com.dranoria.app.activity.OwnerLifeActivity;
import com.dranoria.app.activity.PersonalCenterMainActivity;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.activity.MyOrderDetailShowFragment;
import com.dranoria.app.activity.OrderMessageListFragment;
import com.dranoria.server.BackendServer;
import com.umeng.message.PushAgent;
import io.rong.imkit.RongIM;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The messages area's jobs: the 消息 tab, order messages, notices, announcements, letters, pushes, chat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesJobsTest {

    /**
     * Each test sets this from Host.backend(). It stays null if a test fails before that, which
     * stopBackend checks.
     */
    private BackendServer server;

    /**
     * Runs after every test, passed or failed, so no backend or app.server property is left over
     * for the next test.
     */
    @After
    public void stopBackend() {
        if (server != null) {
            server.close();
        }
        // Clears the app.server system property so its value cannot reach a later test.
        System.clearProperty("app.server");
    }

    /**
     * The tab shows five rows, the icons arrive later, and each row opens its own screen and
     * returns to a full centre.
     */
    @Test
    public void theMessageTabShowsTheCentreRowsAndEachOpensItsList() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        // Stores a grab so that the 系统通知 row has a newest title to show. The trailing strings are
        // key/value pairs of the push's extra map.
        push("grab", "有商家抢单", "济南快修报价200元", "item_id", "7", "module_id", "101", "price", "200");
        FragmentActivity centre = messageTab(home);
        ListView rows = list(centre, R.id.MCList);
        // Row icons load after the list is shown. pixel() returns 0 until a bitmap is set, so
        // waiting for non-zero pixels in rows 0 and 4 means both pictures are in place before the
        // snapshot and the colour checks.
        assertTrue(Host.runUntil(() -> pixel(icon(rows, 0)) != 0 && pixel(icon(rows, 4)) != 0, 10000));
        Host.show(centre, "message-centre");
        // Five rows (the reply's sixth, 在线聊天, is not one this app shows); 系统消息 shows the newest
        // announcement, 系统通知 the newest stored grab, 信箱 the unread letters.
        assertEquals("[系统消息|平台服务协议更新, 订单消息|, 系统通知|有商家抢单, 信箱|您有2封未读信件, 车主生活|]", rows(rows).toString());
        // The ARGB value at pixel (1,1) of each row's icon shows which picture that row received.
        assertEquals(0xff2980b9, pixel(icon(rows, 0)));
        assertEquals(0xffc0392b, pixel(icon(rows, 4)));
        // Opened from the tab bar, the centre hides its back area and keeps the bottom bar. The
        // second test checks the reverse when the centre is opened from 我的.
        assertEquals(View.GONE, centre.findViewById(R.id.backlayout).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.bottom).getVisibility());
        // The rows open 系统消息, 订单消息, 系统通知, 信箱 and 车主生活.
        String[] titles = {"系统消息", "订单消息", "消息通知"};
        for (int i = 0; i < 3; i++) {
            Fragment f = open(centre, rows, i, BackHandledFragment.class);
            assertEquals(titles[i], ((TextView) f.getView().findViewById(R.id.title)).getText().toString());
            // After each back, the wait needs MessageCenterFragment on top with all five rows
            // again before the next row is tapped.
            centre.onBackPressed();
            assertTrue(Host.runUntil(() -> top(centre) instanceof MessageCenterFragment && list(centre, R.id.MCList).getAdapter().getCount() == 5, 5000));
        }
        // Row 3 opens LetterFragment, whose title is not checked here.
        open(centre, list(centre, R.id.MCList), 3, LetterFragment.class);
        centre.onBackPressed();
        assertTrue(Host.runUntil(() -> top(centre) instanceof MessageCenterFragment && list(centre, R.id.MCList).getAdapter().getCount() == 5, 5000));
        // The list is looked up again after the back rather than reusing rows. performItemClick
        // gets the row view from the adapter and passes 4 as both position and id.
        ListView again = list(centre, R.id.MCList);
        again.performItemClick(again.getAdapter().getView(4, null, again), 4, 4);
        // 车主生活 starts OwnerLifeActivity instead of adding a fragment, so it is read from the
        // activity's started intents.
        assertEquals(OwnerLifeActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Logged out, the tab asks for the login and comes back to the centre. Reached from 我的, the
     * centre has a back to 我的.
     */
    @Test
    public void loggedOutTheTabAsksForTheLoginAndComesBackAndFromMineTheCentreGoesBackToMine() throws Exception {
        server = Host.backend();
        // Only an access token from server.newToken() is stored and no login is done through Host.
        // The tab then shows LoginFragment inside MessageCenterActivity.
        AppUtils.setAccessToken(RuntimeEnvironment.getApplication(), server.newToken());
        ActivityController<? extends Activity> home = Host.loaded(Robolectric.buildActivity(HomeMainActivity.class).setup());
        home.get().findViewById(R.id.messageLayout).performClick();
        ActivityController<? extends Activity> tab = Host.follow(home, 5000);
        assertTrue(tab.get() instanceof MessageCenterActivity);
        assertTrue(top((FragmentActivity) tab.get()) instanceof LoginFragment);
        ((EditText) tab.get().findViewById(R.id.userName)).setText("zhangsan");
        ((EditText) tab.get().findViewById(R.id.userPwd)).setText("123456");
        tab.get().findViewById(R.id.login).performClick();
        // A successful login starts a new MessageCenterActivity. The activity holding the login
        // form is then finishing, as the check after the wait confirms.
        ActivityController<? extends Activity> back = Host.follow(tab, 10000);
        assertTrue(back.get() instanceof MessageCenterActivity);
        FragmentActivity centre = (FragmentActivity) back.get();
        assertTrue(Host.runUntil(() -> top(centre) instanceof MessageCenterFragment && list(centre, R.id.MCList).getAdapter().getCount() == 5, 10000));
        assertTrue(tab.get().isFinishing());

        // 我的 → 我的消息: the same centre, with a back to 我的.
        centre.findViewById(R.id.new_personCenterLayout).performClick();
        ActivityController<? extends Activity> mine = Host.follow(back, 5000);
        assertTrue(mine.get() instanceof PersonalCenterMainActivity);
        mine.get().findViewById(R.id.mychat).performClick();
        FragmentActivity mineCentre = (FragmentActivity) mine.get();
        assertTrue(Host.runUntil(() -> top(mineCentre) instanceof MessageCenterFragment && list(mineCentre, R.id.MCList).getAdapter().getCount() == 5, 10000));
        Host.show(mineCentre, "message-centre-from-mine");
        assertEquals(View.VISIBLE, mineCentre.findViewById(R.id.backlayout).getVisibility());
        assertEquals(View.GONE, mineCentre.findViewById(R.id.bottom).getVisibility());
        mineCentre.findViewById(R.id.backlayout).performClick();
        // The back area starts PersonalCenterMainActivity again rather than only finishing.
        assertEquals(PersonalCenterMainActivity.class.getName(), shadowOf(mineCentre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOrderPushIsListedInOrderMessagesAndOpensItsOrder() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        // An order push carries order_no, which later becomes the detail fragment's orderNo
        // argument.
        push("order", "订单已接单", "您的订单SO20261201已被商家接单", "order_no", "SO20261201");
        FragmentActivity centre = messageTab(home);
        // The 订单消息 row, at index 1, shows the stored order push's title as its second visible
        // text.
        assertEquals("订单已接单", rows(list(centre, R.id.MCList)).get(1).split("\\|")[1]);
        ListView messages = open(centre, 1, OrderMessageListFragment.class);
        Host.show(centre, "order-messages");
        assertEquals("[订单已接单|您的订单SO20261201已被商家接单]", rows(messages).toString());
        // The detail fragment gets the order number and the name of the list it came from as
        // arguments.
        Fragment detail = open(centre, messages, 0, MyOrderDetailShowFragment.class);
        assertEquals("SO20261201", detail.getArguments().getString("orderNo"));
        assertEquals("OrderMessageListFragment", detail.getArguments().getString("from"));
    }

    @Test
    public void noOrderMessagesSaysSo() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        FragmentActivity centre = messageTab(home);
        ListView messages = open(centre, 1, OrderMessageListFragment.class);
        // With no order push stored, opening the list shows the toast 暂无消息 and the adapter stays
        // empty.
        assertEquals("暂无消息", ShadowToast.getTextOfLatestToast());
        assertEquals(0, messages.getAdapter().getCount());
    }

    @Test
    public void grabNoticeAndHelpPushesAreListedInNoticesAndOpenTheirScreens() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        // The grab's extra fields are the ones MyRobMessageShowFragment later reads as arguments.
        push("grab", "有商家抢单", "济南快修报价200元", "item_id", "7", "module_id", "101", "price", "200",
                "message", "当天可修", "company_userid", "201", "grab_id", "31");
        push("notice", "信息审核通过", "您发布的求购信息已通过审核", "item_id", "8", "module_id", "113", "order_no", "SO1");
        push("notice_help", "帮忙提醒", "有人请您帮忙", "link_url", "http://www.partsmall.example/m/help/5");
        // Checks that delivery stored the three pushes in DBManager before any screen reads them.
        // The two getMessageList_new queries, with the arguments shown and module 101, must hold
        // three rows between them.
        assertEquals(3, new DBManager(RuntimeEnvironment.getApplication()).getMessageList_new(3, 5, "101").size()
                + new DBManager(RuntimeEnvironment.getApplication()).getMessageList_new(7, "101").size());
        FragmentActivity centre = messageTab(home);
        ListView notices = open(centre, 2, NoticeFragment.class);
        Host.show(centre, "notices");
        // The notices list holds all three pushes in this order, as title|text.
        assertEquals("[帮忙提醒|有人请您帮忙, 有商家抢单|济南快修报价200元, 信息审核通过|您发布的求购信息已通过审核]", rows(notices).toString());
        Fragment grab = open(centre, notices, 1, MyRobMessageShowFragment.class);
        // Push extras map to differently named arguments: item_id→itemid, module_id→moduleid,
        // company_userid→userid.
        assertEquals("7|101|200|当天可修|201|31", args(grab, "itemid", "moduleid", "price", "message", "userid", "grab_id"));
        // popBackStackImmediate returns straight to NoticeFragment without waiting, so row 2 can
        // be tapped on the same ListView.
        centre.getSupportFragmentManager().popBackStackImmediate();
        Fragment notice = open(centre, notices, 2, EnInfoDetailsShowFragment.class);
        // from is list when the screen is opened from the list, whereas a tapped push gives show.
        assertEquals("8|113|SO1|list", args(notice, "itemid", "moduleid", "orderno", "from"));
    }

    @Test
    public void announcementsAndHelpOpenTheirPagesAndComeBackToTheList() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        // Announcements carry their address under linkurl, while the help push uses link_url.
        push("announce", "平台服务协议更新", "新协议12月15日生效", "item_id", "2", "linkurl", "http://www.partsmall.example/m/announce/2");
        push("notice_help", "帮忙提醒", "有人请您帮忙", "link_url", "http://www.partsmall.example/m/help/5");
        push("announce", "春节期间服务安排", "商城照常发货", "item_id", "1");
        FragmentActivity centre = messageTab(home);
        ListView announces = open(centre, 0, AnnounceFragment.class);
        Host.show(centre, "announcements");
        assertEquals("[春节期间服务安排|商城照常发货, 帮忙提醒|有人请您帮忙, 平台服务协议更新|新协议12月15日生效]", rows(announces).toString());
        for (int i = 0; i < 3; i++) {
            // Every row starts unread, so each shows its message_dot.
            assertEquals("unread dot of row " + i, View.VISIBLE, announces.getChildAt(i).findViewById(R.id.message_dot).getVisibility());
        }
        Fragment page = open(centre, announces, 2, AnnounceDetailFragment.class);
        // An announcement with linkurl loads that address into help_webview.
        assertEquals("http://www.partsmall.example/m/announce/2", shadowOf(webView(page, R.id.help_webview)).getLastLoadedUrl());
        // The page's own back area, not onBackPressed, returns to the list. back() waits for
        // AnnounceFragment and returns its newly made list.
        page.getView().findViewById(R.id.backlayout).performClick();
        announces = back(centre, AnnounceFragment.class);
        Fragment help = open(centre, announces, 1, StoresHelpFragment.class);
        assertEquals("http://www.partsmall.example/m/help/5", shadowOf(webView(help, R.id.help_webview)).getLastLoadedUrl());
        centre.onBackPressed();
        announces = back(centre, AnnounceFragment.class);
        assertEquals(3, announces.getAdapter().getCount());
        // An announcement without a page address shows the one the backend keeps.
        Fragment kept = open(centre, announces, 0, AnnounceDetailFragment.class);
        assertTrue(Host.runUntil(() -> shadowOf(webView(kept, R.id.help_webview)).getLastLoadDataWithBaseURL() != null, 5000));
        assertEquals(server.row("announces", "item_id", "1").get("content").getAsString(),
                shadowOf(webView(kept, R.id.help_webview)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void lettersListTheUsersLettersAndReadingOneMarksItRead() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        FragmentActivity centre = messageTab(home);
        ListView letters = open(centre, 3, LetterFragment.class);
        // Letters come from the backend, not from pushes, so the adapter fills after the fragment
        // is shown.
        assertTrue(Host.runUntil(() -> letters.getAdapter().getCount() > 0, 5000));
        Host.show(centre, "letters");
        // Rows show title and time. The three letters are listed from the latest time to the
        // earliest.
        assertEquals("[代金券到账提醒|2026-12-10 11:00:00, 您的保养预约已确认|2026-12-09 15:30:00, 欢迎加入汽车服务平台|2026-12-02 08:00:00]",
                rows(letters).toString());
        // Row 1 is the letter with item_id 2. Reading it sets that row's is_read to Y on the
        // backend, while item_id 3 stays N.
        Fragment letter = open(centre, letters, 1, LetterDetailFragment.class);
        WebView body = webView(letter, R.id.letter_content);
        assertTrue(Host.runUntil(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null, 5000));
        assertEquals("<p>您预约的<b>12月12日</b>保养已确认，请按时到店。</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
        assertEquals("Y", server.row("letters", "item_id", "2").get("is_read").getAsString());
        assertEquals("N", server.row("letters", "item_id", "3").get("is_read").getAsString());
        // Back to the list, back to the centre: one unread letter left.
        centre.onBackPressed();
        ListView again = back(centre, LetterFragment.class);
        assertTrue(Host.runUntil(() -> again.getAdapter().getCount() == 3, 5000));
        centre.onBackPressed();
        back(centre, MessageCenterFragment.class);
        assertTrue(Host.runUntil(() -> list(centre, R.id.MCList).getAdapter().getCount() == 5, 5000));
        // Two letters were unread before and one is unread now. The 信箱 row's text is recomputed
        // when the centre comes back.
        assertEquals("信箱|您有1封未读信件", rows(list(centre, R.id.MCList)).get(3));
    }

    /**
     * A tapped push opens the screen of its type, and for several types back starts the home.
     */
    @Test
    public void aTappedPushShowsTheScreenOfItsTypeAndBackGoesHome() throws Exception {
        server = Host.backend();
        Host.login(server, "zhangsan", "123456");
        // tap() checks the notification's title, sends its content intent and builds the
        // ShowMessageActivity that this starts.
        FragmentActivity shown = tap(push("announce", "平台服务协议更新", "新协议12月15日生效", "item_id", "2",
                "linkurl", "http://www.partsmall.example/m/announce/2"));
        Fragment page = shownFragment(shown, AnnounceDetailFragment.class);
        assertEquals("http://www.partsmall.example/m/announce/2", shadowOf(webView(page, R.id.help_webview)).getLastLoadedUrl());
        backGoesHome(shown);

        // The push's after_open picks the click handler's path: openActivity, dealWithCustomAction.
        UMessage grab = push("grab", "有商家抢单", "济南快修报价200元", "item_id", "7", "module_id", "101", "price", "200",
                "message", "当天可修", "company_userid", "201", "grab_id", "31");
        // after_open selects the click handler's path, openActivity for GO_ACTIVITY and
        // dealWithCustomAction for GO_CUSTOM. Each path must still show the fragment for the
        // push's type.
        grab.after_open = UMessage.NOTIFICATION_GO_ACTIVITY;
        shown = tap(grab);
        Fragment rob = shownFragment(shown, MyRobMessageShowFragment.class);
        // from is show for screens reached from a push.
        assertEquals("7|101|200|当天可修|201|31|show", args(rob, "itemid", "moduleid", "price", "message", "userid", "grab_id", "from"));
        // text() joins visible TextViews depth-first, so the header reads the back label and then
        // the screen's title.
        assertTrue(text(rob).startsWith("返回|抢单留言"));
        UMessage notice = push("notice", "信息审核通过", "您发布的求购信息已通过审核", "item_id", "8", "module_id", "113");
        notice.after_open = UMessage.NOTIFICATION_GO_CUSTOM;
        shown = tap(notice);
        Fragment info = shownFragment(shown, EnInfoDetailsShowFragment.class);
        assertEquals("8|113|show", args(info, "itemid", "moduleid", "from"));
        assertTrue(text(info).startsWith("返回|信息详情"));

        // A message push shows LetterFragment, which loads the backend's three letters.
        shown = tap(push("message", "您有新信件", "济南快修给您写了信"));
        Fragment letters = shownFragment(shown, LetterFragment.class);
        ListView list = (ListView) letters.getView().findViewById(R.id.mecenter_letter);
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 3, 5000));
        Host.show(shown, "push-message");
        backGoesHome(shown);

        // An autolife push shows OwnerMessageDetailFragment with title and item_id as arguments,
        // and its linkurl loads into adDetailWeb.
        shown = tap(push("autolife", "冬季用车指南", "冬季如何保养爱车", "item_id", "12", "linkurl", "http://www.partsmall.example/m/life/12"));
        Fragment life = shownFragment(shown, OwnerMessageDetailFragment.class);
        assertEquals("冬季用车指南|12", args(life, "title", "item_id"));
        assertTrue(text(life).startsWith("返回|详情|收藏|分享"));
        assertEquals("http://www.partsmall.example/m/life/12", shadowOf((WebView) life.getView().findViewById(R.id.adDetailWeb)).getLastLoadedUrl());

        UMessage helpPush = push("notice_help", "帮忙提醒", "有人请您帮忙", "link_url", "http://www.partsmall.example/m/help/5");
        helpPush.after_open = UMessage.NOTIFICATION_GO_CUSTOM;
        shown = tap(helpPush);
        Fragment help = shownFragment(shown, StoresHelpFragment.class);
        assertEquals("http://www.partsmall.example/m/help/5", shadowOf(webView(help, R.id.help_webview)).getLastLoadedUrl());
        backGoesHome(shown);

        // A notice_xunpay_order push passes order_no and from=show to NewMyXunFragment.
        shown = tap(push("notice_xunpay_order", "寻付订单已支付", "订单XP100已支付", "order_no", "XP100"));
        Fragment xun = shownFragment(shown, NewMyXunFragment.class);
        assertEquals("XP100|show", args(xun, "order_no", "from"));
        assertTrue(text(xun).startsWith("返回|我的支付记录"));
    }

    /** A letter push's list, after a letter read and back from it, goes back to the home too. */
    @Test
    public void aLetterPushsListAfterReadingALetterGoesBackHome() throws Exception {
        server = Host.backend();
        Host.login(server, "zhangsan", "123456");
        // Back from a letter list that a push opened ends at the home, since the centre was never
        // opened.
        FragmentActivity shown = tap(push("message", "您有新信件", "济南快修给您写了信"));
        ListView letters = (ListView) shownFragment(shown, LetterFragment.class).getView().findViewById(R.id.mecenter_letter);
        assertTrue(Host.runUntil(() -> letters.getAdapter().getCount() == 3, 5000));
        // The letter opened here is read only to create a back-stack entry before the two backs.
        open(shown, letters, 0, LetterDetailFragment.class);
        shown.onBackPressed();
        ListView again = back(shown, LetterFragment.class);
        assertTrue(Host.runUntil(() -> again.getAdapter().getCount() == 3, 5000));
        shown.onBackPressed();
        // The second back leaves the list and starts HomeMainActivity.
        assertEquals(HomeMainActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Order-type pushes start other activities from ShowMessageActivity instead of showing a
     * fragment.
     */
    @Test
    public void aTappedPushOfAnOrderTypeOpensItsOrderScreen() throws Exception {
        server = Host.backend();
        Host.login(server, "zhangsan", "123456");
        FragmentActivity shown = tap(push("mall", "您有新的卖单", "买家已下单"));
        // peekNextStartedActivity leaves the intent queued, so started() can still take it next.
        Intent mall = shadowOf(shown).peekNextStartedActivity();
        // A mall push starts MyShopOrderActivity with the extra type set to 2.
        assertEquals(MyShopOrderActivity.class.getName() + "|2", started(shown, "type"));
        // The queued intent builds the real MyShopOrderActivity to check that it is titled 我的卖单.
        Activity sales = Robolectric.buildActivity(MyShopOrderActivity.class, mall).setup().get();
        Host.show(sales, "push-mall");
        assertEquals("我的卖单", ((TextView) sales.findViewById(R.id.title)).getText().toString());
        shown = tap(push("order", "订单已接单", "您的订单SO20261201已被商家接单", "order_no", "SO20261201"));
        assertEquals(PersonalCenterMainActivity.class.getName(), started(shown));
        shown = tap(push("notice_mall_order", "商城订单已发货", "订单M9已发货", "id", "9", "tags", "1"));
        // The push's id and tags extras are passed on unchanged, giving …|9|1.
        assertEquals(NewShopDetailActivity.class.getName() + "|9|1", started(shown, "id", "tags"));
        // After starting NewShopDetailActivity for these two types, ShowMessageActivity finishes
        // itself.
        assertTrue(shown.isFinishing());
        shown = tap(push("notice_order_complaint", "投诉已处理", "订单M9的投诉已处理", "id", "9", "status", "2"));
        assertEquals(NewShopDetailActivity.class.getName() + "|9|2", started(shown, "id", "status"));
        assertTrue(shown.isFinishing());
    }

    @Test
    public void aPushOfAnUnknownTypeOpensNothing() throws Exception {
        server = Host.backend();
        Host.login(server, "zhangsan", "123456");
        FragmentActivity shown = tap(push("coupon", "新优惠", "领取优惠券"));
        Host.show(shown, "push-unknown");
        // For an unknown type, no fragment is added and no screen is started.
        assertEquals(null, top(shown));
        assertEquals(null, shadowOf(shown).getNextStartedActivity());
        // The db_message_new flag in sp_db must read false. False is also the default passed, so a
        // key that was never written passes as well.
        assertFalse(AppUtils.getBooleanSharedPreferences(RuntimeEnvironment.getApplication(), "sp_db", "db_message_new", false));
    }

    /**
     * Conversations opened from a goods detail, a company page or the IM itself are titled with
     * the seller's or the user's name.
     */
    @Test
    public void chatFromAGoodsDetailOrACompanyPageIsTitledWithTheSellerAndWithAPersonItsUserName() throws Exception {
        server = Host.backend();
        Host.login(server, "zhangsan", "123456");
        // The login counts as connected to RongIM only if a log entry under tag test reads exactly
        // successrong-101.
        boolean connected = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) {
            connected |= "successrong-101".equals(item.msg);
        }
        assertTrue("RongIM connected with the user's rongyun_token", connected);
        // A goods detail as a mall_detail ad opens it (goods_id, channel 1), then its 联系: the seller 201.
        Intent goods = new Intent(RuntimeEnvironment.getApplication(), GoodsDescirptionActivity.class)
                .putExtra("goods_id", "3001").putExtra("channel", "1");
        Activity detail = Robolectric.buildActivity(GoodsDescirptionActivity.class, goods).setup().get();
        TextView goodsTitle = (TextView) detail.findViewById(R.id.goodName);
        assertTrue(Host.runUntil(() -> goodsTitle.getText().toString().startsWith("博世机油滤清器"), 5000));
        detail.findViewById(R.id.zixunLin).performClick();
        Activity sellerChat = conversation(shadowOf(detail).getNextStartedActivity());
        TextView sellerTitle = (TextView) sellerChat.findViewById(R.id.title);
        assertTrue(Host.runUntil(() -> "济南快修汽车服务有限公司".equals(sellerTitle.getText().toString()), 5000));
        // The company page as a grab's company list opens it (extra userid), then its 聊天.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarCompanyShowActivity.class).putExtra("userid", "202");
        Activity page = Robolectric.buildActivity(CarCompanyShowActivity.class, intent).setup().get();
        TextView name = (TextView) page.findViewById(R.id.title);
        assertTrue(Host.runUntil(() -> "泉城汽配商行".equals(name.getText().toString()), 5000));
        Host.show(page, "company-page");
        page.findViewById(R.id.chat).performClick();
        Activity chat = conversation(shadowOf(page).getNextStartedActivity());
        TextView title = (TextView) chat.findViewById(R.id.title);
        assertTrue(Host.runUntil(() -> "泉城汽配商行".equals(title.getText().toString()), 5000));
        Host.show(chat, "chat-company");
        // A person (group 5), as the IM opens a conversation with one: titled with the user name.
        RongIM.getInstance().startPrivateChat(RuntimeEnvironment.getApplication(), "102", "");
        Activity person = conversation(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextView personTitle = (TextView) person.findViewById(R.id.title);
        assertTrue(Host.runUntil(() -> "lisi".equals(personTitle.getText().toString()), 5000));
    }

    // ---- helpers ----

    /** The activity the IM's rong:// intent resolves to (the app's ConversationActivity), started. */
    private static Activity conversation(Intent rong) {
        // The query string is stripped first, so only scheme, host and path are fixed; the target
        // id and title in the query may vary.
        assertEquals("rong://com.dranoria.app/conversation/private", rong.getData().toString().replaceAll("\\?.*", ""));
        // Resolving through the package manager proves the manifest routes this URI to
        // ConversationActivity.
        ResolveInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(rong, 0);
        assertEquals(ConversationActivity.class.getName(), to.activityInfo.name);
        return Robolectric.buildActivity(ConversationActivity.class, rong).setup().get();
    }

    /** Taps the notification of the delivered push: the app's click handler opens ShowMessageActivity. */
    private static FragmentActivity tap(UMessage msg) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only index 0 is checked, which relies on the cancelAll at the end of every earlier tap.
        List<Notification> up = shadowOf(nm).getAllNotifications();
        assertEquals(msg.title, up.get(0).extras.getString(Notification.EXTRA_TITLE));
        // Sending the content PendingIntent does what a tap on the notification would do.
        up.get(0).contentIntent.send();
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        assertTrue(Host.runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 5000));
        assertEquals(ShowMessageActivity.class.getName(), next[0].getComponent().getClassName());
        // Clears the posted notifications so the next push's notification is again the only one,
        // at index 0.
        nm.cancelAll();
        return Robolectric.buildActivity(ShowMessageActivity.class, next[0]).setup().get();
    }

    /** The fragment ShowMessageActivity shows, once its view is made. */
    private static <T extends Fragment> T shownFragment(FragmentActivity shown, Class<T> type) throws Exception {
        // The fragment may be added before its view exists, so the wait needs both the type and a
        // non-null view.
        assertTrue(Host.runUntil(() -> type.isInstance(top(shown)) && top(shown).getView() != null, 5000));
        return type.cast(top(shown));
    }

    /** Back from the shown screen: it closes and the home opens. */
    private static void backGoesHome(FragmentActivity shown) {
        shown.onBackPressed();
        // Back must finish ShowMessageActivity and start HomeMainActivity.
        assertTrue(shown.isFinishing());
        assertEquals(HomeMainActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
    }

    /** The screen the activity started: its class and the named extras, joined by |. */
    private static String started(Activity from, String... extras) {
        // getNextStartedActivity removes the intent from the queue, so each started() call reads a
        // different start.
        Intent next = shadowOf(from).getNextStartedActivity();
        StringBuilder b = new StringBuilder(next.getComponent().getClassName());
        // Each extra is appended after a |. For example, started(shown, "id", "tags") gives the
        // class name followed by |9|1, and a missing extra appends null.
        for (String e : extras) {
            b.append('|').append(next.getStringExtra(e));
        }
        return b.toString();
    }

    /** The texts the fragment shows, joined by |. */
    private static String text(Fragment f) {
        StringBuilder b = new StringBuilder();
        texts(f.getView(), b);
        return b.toString();
    }

    /** The fragment's arguments of those names, joined by |. */
    private static String args(Fragment f, String... names) {
        StringBuilder b = new StringBuilder();
        for (String n : names) {
            // The first name gets no leading |. For example, title 冬季用车指南 and item_id 12 give
            // 冬季用车指南|12; a missing argument reads null.
            b.append(b.length() > 0 ? "|" : "").append(f.getArguments().getString(n));
        }
        return b.toString();
    }

    private static WebView webView(Fragment f, int id) {
        return (WebView) f.getView().findViewById(id);
    }

    /** Waits for a fragment of the type on top after a back; its list (the centre's or the fragment's own). */
    private static ListView back(FragmentActivity activity, Class<? extends Fragment> type) throws Exception {
        Fragment[] found = new Fragment[1];
        // found[0] is assigned inside the condition so the matching fragment is kept once the wait
        // succeeds.
        assertTrue(Host.runUntil(() -> type.isInstance(found[0] = top(activity)) && found[0].getView() != null, 5000));
        // Message list fragments hold their list as mecenter_letter. The centre has none, so
        // MCList is used instead, and the result is null if neither exists.
        View list = found[0].getView().findViewById(R.id.mecenter_letter);
        return (ListView) (list != null ? list : found[0].getView().findViewById(R.id.MCList));
    }

    /** A push as the push service delivers it: its title, text and the extra fields (type first). */
    private static UMessage push(String type, String title, String text, String... extra) {
        UMessage msg = new UMessage();
        msg.title = title;
        msg.text = text;
        msg.ticker = title;
        msg.extra = new HashMap<>();
        msg.extra.put("type", type);
        // extra is read as key/value pairs, so an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < extra.length; i += 2) {
            msg.extra.put(extra[i], extra[i + 1]);
        }
        // Delivery goes through PushAgent, so the app's own push handling stores the message and
        // posts its notification.
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(msg);
        return msg;
    }

    /** The tab bar's 消息 from the home: the message centre with its rows loaded. */
    private static FragmentActivity messageTab(ActivityController<? extends Activity> home) throws Exception {
        // Home's 消息 item starts MessageCenterActivity, and Host.follow returns the controller of
        // the activity that was started.
        home.get().findViewById(R.id.messageLayout).performClick();
        ActivityController<? extends Activity> next = Host.follow(home, 5000);
        assertTrue(next.get() instanceof MessageCenterActivity);
        FragmentActivity centre = (FragmentActivity) next.get();
        // Returns only once MCList exists and has at least one row. Callers that need all five
        // rows wait again.
        assertTrue(Host.runUntil(() -> list(centre, R.id.MCList) != null && list(centre, R.id.MCList).getAdapter().getCount() > 0, 10000));
        return centre;
    }

    /**
     * Reads the list's on-screen child at that index, not an adapter view, so the row must already
     * be laid out.
     */
    private static ImageView icon(ListView list, int row) {
        return (ImageView) list.getChildAt(row).findViewById(R.id.meImage);
    }

    /** A pixel of the picture the view shows; 0 while it has none. */
    private static int pixel(ImageView view) {
        // Drawables that are not bitmaps, including placeholders of other kinds, read as 0, the
        // same as no picture.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) : 0;
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** Taps the centre's row at position and waits for the fragment it adds; its list. */
    private static ListView open(FragmentActivity centre, int position, Class<? extends Fragment> type) throws Exception {
        // Taps a centre row and returns the added fragment's mecenter_letter list, or null for a
        // fragment without one.
        Fragment f = open(centre, list(centre, R.id.MCList), position, type);
        return (ListView) f.getView().findViewById(R.id.mecenter_letter);
    }

    /** Taps the list's row at position and waits for a fragment of the type on top. */
    private static <T extends Fragment> T open(FragmentActivity activity, ListView list, int position, Class<T> type) throws Exception {
        // The fragment on top before the tap is remembered so the wait cannot pass on that same
        // fragment when it has the requested type.
        Fragment before = top(activity);
        // performItemClick needs the row's view, built fresh by the adapter, and passes position
        // as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Fragment[] found = new Fragment[1];
        assertTrue(Host.runUntil(() -> (found[0] = top(activity)) != before && type.isInstance(found[0]) && found[0].getView() != null, 5000));
        return type.cast(found[0]);
    }

    /** The fragment last added to usercontent. */
    private static Fragment top(FragmentActivity activity) {
        List<Fragment> all = activity.getSupportFragmentManager().getFragments();
        // Walks from the end, skipping null slots and fragments no longer added. A null list or no
        // added fragment gives null.
        for (int i = all == null ? -1 : all.size() - 1; i >= 0; i--) {
            if (all.get(i) != null && all.get(i).isAdded()) {
                return all.get(i);
            }
        }
        return null;
    }

    /** Each row's shown texts joined by |. */
    private static List<String> rows(ListView list) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder b = new StringBuilder();
            // Passing no convertView makes the adapter build a fresh view for every row, so rows
            // off screen are read too.
            texts(list.getAdapter().getView(i, null, list), b);
            out.add(b.toString());
        }
        return out;
    }

    private static void texts(View view, StringBuilder out) {
        // Only a TextView's own visibility is checked. Text inside a hidden parent is still
        // collected if the TextView itself is VISIBLE.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        // Recurses depth-first into children in order, so texts are joined from top to bottom of
        // the layout tree, e.g. title|text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
