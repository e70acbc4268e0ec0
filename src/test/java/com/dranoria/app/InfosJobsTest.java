/*
 * Robolectric tests that walk the app's classified-info screens against an in-process
 * BackendServer, checking both what each screen shows and the backend's table rows after each
 * action. Each test first puts a new backend in the server field, and stopBackend closes it and
 * clears app.server once the test ends. Helpers reach a screen by logging in and following
 * activities through Host.follow, then find fragments: top reads the one in R.id.usercontent, and
 * find searches nested fragment managers. Lists are read as text by rows and texts, which inflate
 * each adapter row and join its visible texts. Waits for replies go through Host.runUntil, which
 * advances the main looper so the worker threads' replies are delivered.
 */
package com.dranoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranoria.app.activity.CarCompanyShowActivity;
import com.dranoria.app.activity.EnDetailShowFragment;
import com.dranoria.app.activity.EnInfoDetailsShowFragment;
import com.dranoria.app.activity.EnOfferPriceFragment;
import com.dranoria.app.activity.ImageViewPager;
import com.dranoria.app.activity.MyGrabFragment;
import com.dranoria.app.activity.MyInfoDetailsFragment;
import com.dranoria.app.activity.MyInfoListPagerFragment;
import com.dranoria.app.activity.MyPublishMenuMainActivity;
import com.dranoria.app.activity.MyRobOrderMessageListFragment;
import com.dranoria.app.activity.NoticeFragment;
import com.dranoria.app.activity.OwnerAllFragment;
import com.dranoria.app.activity.OwnerDetailFragment;
import com.dranoria.app.activity.OwnerLifeActivity;
import com.dranoria.app.activity.OwnerProFragment;
import com.dranoria.app.activity.PersonSubmitOrderFragment;
import com.dranoria.app.activity.PersonalCenterMainActivity;
import com.dranoria.app.activity.PublishKindFragment;
import com.dranoria.app.activity.ShowOrderAddSuccessFragment;
import com.dranoria.app.activity.ShowRobSuccessDialogFragment;
import com.dranoria.app.activity.UpdateMyPublishFragment;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.server.BackendServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The jobs of classified infos against the in-process replacement backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfosJobsTest {

    /**
     * Upper bound, in milliseconds, for each Host.runUntil wait; a condition that holds sooner
     * ends the wait at once.
     */
    private static final long WAIT = 10000;
    /**
     * The running test's backend, set by each test's first line and read by the helpers count and
     * collection; null until then.
     */
    private BackendServer server;

    /**
     * Each test builds its own backend with Host.backend, so this closes that one and removes the
     * app.server property it set, so no later test reaches a closed server through it.
     */
    @After
    public void stopBackend() {
        // Null when a test failed before Host.backend returned.
        if (server != null) {
            server.close();
        }
        // Cleared even without a server, since the property outlives the test in the same JVM.
        System.clearProperty("app.server");
    }

    // ---- my infos ----

    @Test
    public void myInfosListByStateRefreshDeleteAndDetails() throws Exception {
        // The backend comes first: Host.backend sets app.server, which the login and every later
        // request use.
        server = Host.backend();
        // Logs zhangsan in and follows 我的 → 我的发布 into MyPublishMenuMainActivity.
        ActivityController<? extends Activity> publish = myPublish("zhangsan");
        Activity a = publish.get();
        ListView modules = (ListView) a.findViewById(R.id.infoList);
        // The module list fills from a reply, so its rows are polled until the 汽车消费 module shows.
        assertTrue(Host.runUntil(() -> rows(modules).contains("汽车消费"), WAIT));
        Host.show(a, "infos-1-modules");
        // Row 0 is that module; its click opens MyInfoListPagerFragment with one list per state
        // tab.
        clickRow(modules, 0);
        assertTrue(Host.runUntil(() -> find(a, MyInfoListPagerFragment.class) != null, WAIT));
        // Tab 0 holds the published infos; stateList is called anew on each poll, since the tab's
        // fragment and list may not exist yet.
        assertTrue(Host.runUntil(() -> stateList(a, 0).getAdapter().getCount() == 3, WAIT));
        ListView published = stateList(a, 0);
        // A row reads as title, edit time and the labels of its three actions, joined by | in the
        // order the row draws them.
        assertTrue(rows(published).startsWith("更换前刹车片求报价|2026-12-10 08:00:00|刷新|删除|多地发布\n"));
        // Each action has room on the row as the list lays it out.
        View first = published.getChildAt(published.getHeaderViewsCount() - published.getFirstVisiblePosition());
        // Width is only set by a real layout pass, so this checks the on-screen child of adapter
        // position 0 (its index is the header count minus the first visible position), not a
        // detached rowView.
        for (int id : new int[] {R.id.refreshLayout, R.id.deletelayout, R.id.publishLayout}) {
            assertTrue(first.findViewById(id).getWidth() > 0);
        }
        // Prints the screen's texts and writes target/screens/infos-1-my-list.png.
        Host.show(a, "infos-1-my-list");
        // The other tabs hold the infos in review, refused and expired.
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Moving the ViewPager makes the tab's fragment load its list; the texts are polled until
        // the expected info arrives.
        assertTrue(Host.runUntil(() -> rows(stateList(a, 1)).contains("空调不制冷求修"), WAIT));
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Not asserted: the exact assertEquals below checks the same list and, on failure, reports
        // the rows actually shown.
        Host.runUntil(() -> rows(stateList(a, 2)).contains("求购二手座椅"), WAIT);
        // Exact match: this tab's row carries only 刷新 and 删除, with no 多地发布 action.
        assertEquals("求购二手座椅|2026-12-05 10:00:00|刷新|删除", rows(stateList(a, 2)));
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(3);
        assertTrue(Host.runUntil(() -> rows(stateList(a, 3)).contains("年检前全车清洗"), WAIT));
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Back on tab 0, the three published rows are awaited again before the list is taken anew.
        assertTrue(Host.runUntil(() -> stateList(a, 0).getAdapter().getCount() == 3, WAIT));
        // Taken again after the tab switches, so the later rowView and clickRow calls use tab 0's
        // current list.
        published = stateList(a, 0);

        // Refresh the third row: it is edited now.
        rowView(published, 2).findViewById(R.id.refreshLayout).performClick();
        // The toast comes with the backend's reply, so it is polled rather than read at once.
        assertTrue(Host.runUntil(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // The backend row of info 6003 must no longer hold its seeded edit time, so the refresh
        // reached the backend.
        assertFalse(server.row("infos", "item_id", "6003").get("edit_datetime").getAsString().equals("2026-12-08 08:00:00"));

        // Delete the second row: cancel keeps it, 确定 deletes it.
        rowView(published, 1).findViewById(R.id.deletelayout).performClick();
        // The latest alert dialog is the confirmation the delete click just opened.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除信息？", shadowOf(confirm).getTitle().toString());
        // The neutral button is the one that keeps the info.
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // A condition that never holds makes runUntil a plain wait: the looper runs 500 ms so any
        // request would have landed; the false result is ignored.
        Host.runUntil(() -> false, 500);
        // Info 6002 is still in the backend after the neutral button.
        assertNotNull(server.row("infos", "item_id", "6002"));
        rowView(published, 1).findViewById(R.id.deletelayout).performClick();
        // The negative button is the one that confirms deletion here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.runUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertNull(server.row("infos", "item_id", "6002"));
        // The same list no longer shows the deleted title, so the adapter dropped the row without
        // reopening the tab.
        assertFalse(rows(published).contains("洗车美容包年"));

        // A row opens its details.
        clickRow(published, 0);
        // text returns "" until the details fragment and its view exist, so the poll can start
        // before they load.
        assertTrue(Host.runUntil(() -> text(a, R.id.detailtitle).equals("更换前刹车片求报价"), WAIT));
        // top is the fragment in R.id.usercontent, here the details drawn over the list.
        assertTrue(top(a) instanceof MyInfoDetailsFragment);
        // Drawn over the list: a white ground of its own that takes the taps (its layout, in the support library's frame).
        View details = ((ViewGroup) top(a).getView()).getChildAt(0);
        // Child 0 is the fragment's own root inside the support library's frame; a white
        // ColorDrawable and clickable root keep the list below from showing through or taking
        // taps.
        assertEquals(Color.WHITE, ((ColorDrawable) details.getBackground()).getColor());
        assertTrue(details.isClickable());
        assertEquals("维修保养", text(a, R.id.catid));
        assertEquals("朗逸", text(a, R.id.autoName));
        // The view count is shown with its label and two spaces, as the app formats it.
        assertEquals("浏览量  12", text(a, R.id.shareNum));
        // On the owner's own info this field shows the full contact number, unlike the masked one
        // in a company's notice.
        assertEquals("13800000001", text(a, R.id.company_address));
        Host.show(a, "infos-1-details");
        a.findViewById(R.id.enTel).performClick();
        // getNextStartedActivity returns and removes the last started intent; the dialer is only
        // checked, never started.
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals("tel:13800000001", call.getData().toString());
        // A picture opens the image pager.
        ViewPager pictures = (ViewPager) a.findViewById(R.id.viewpager);
        // The info's two pictures make two pager pages.
        assertEquals(2, pictures.getAdapter().getCount());
        // A tap on the first page's picture starts the image pager activity.
        pictures.getChildAt(0).findViewById(R.id.pic).performClick();
        Intent pager = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageViewPager.class.getName(), pager.getComponent().getClassName());
        // The data extra carries the picture addresses separated by spaces; after trim, splitting
        // gives one entry per picture.
        assertEquals(2, pager.getStringExtra("data").trim().split(" ").length);
    }

    /**
     * zhangsan (user 101) publishes an info to one more city, paying 5.00 from the balance; the
     * test checks the balance, the info's cities and flag, and the money log row.
     */
    @Test
    public void multiCityPublishIsPaidFromTheBalance() throws Exception {
        server = Host.backend();
        // myPublished returns once the published tab has rows.
        Activity a = myPublished("zhangsan");
        ListView published = stateList(a, 0);
        // publishLayout is the row's 多地发布 action; it opens the city popup for the first published
        // info.
        rowView(published, 0).findViewById(R.id.publishLayout).performClick();
        // Waits for the popup's two province rows, the first being 山东省.
        ListView areas = cityPopupList();
        Host.show(a, "infos-1-multi-city");
        // 山东省's cities: 济南 is the info's own, so 青岛 is priced.
        rowView(areas, 0).findViewById(R.id.icons).performClick();
        View sure = popup().getContentView().findViewById(R.id.charge);
        // The charge button gets its listener only once the price reply arrives; clicking earlier
        // would do nothing.
        assertTrue(Host.runUntil(() -> sure.hasOnClickListeners(), WAIT));
        sure.performClick();
        AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation title states the total to pay.
        assertEquals("您需要支付5.00元,您确定支付吗", shadowOf(pay).getTitle().toString());
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(() -> "多地发布成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // The user's balance is 495.00 after the 5.00 payment.
        assertEquals("495.00", server.row("users", "userid", "101").get("money").getAsString());
        // cities is stored as a JSON array of city ids; exactly one id was added.
        assertEquals("[\"171\"]", server.row("infos", "item_id", "6001").get("cities").toString());
        assertEquals("Y", server.row("infos", "item_id", "6001").get("is_multi_city").getAsString());
        JsonObject log = server.row("money_log", "reason", "多地发布：更换前刹车片求报价");
        // The money log row, found by its reason text, records user 101 with a negative amount for
        // the payment.
        assertEquals("101|-5.00", log.get("user_id").getAsString() + "|" + log.get("amount").getAsString());
    }

    /** 多地发布, a province's row tapped twice is let go: only the other row's city is paid. */
    @Test
    public void multiCityARowTappedTwiceIsNotPaid() throws Exception {
        // Same start as the paid case, with a second province row tapped on and off.
        server = Host.backend();
        Activity a = myPublished("zhangsan");
        rowView(stateList(a, 0), 0).findViewById(R.id.publishLayout).performClick();
        ListView areas = cityPopupList();
        // The first province is selected, so its city is priced.
        rowView(areas, 0).findViewById(R.id.icons).performClick();
        View sure = popup().getContentView().findViewById(R.id.charge);
        // As before, the charge button is clicked only once its listener is set.
        assertTrue(Host.runUntil(() -> sure.hasOnClickListeners(), WAIT));
        // The second province row's selector, taken from a detached row view whose listener still
        // acts on the popup's selection.
        View beijing = rowView(areas, 1).findViewById(R.id.icons);
        // The first tap selects the row and the second deselects it, so it adds nothing to the
        // price.
        beijing.performClick();
        beijing.performClick();
        sure.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(() -> "多地发布成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // Only the first province's city id is stored, and the balance drops by the single-city
        // price to 495.00.
        assertEquals("[\"171\"]", server.row("infos", "item_id", "6001").get("cities").toString());
        assertEquals("495.00", server.row("users", "userid", "101").get("money").getAsString());
    }

    /**
     * lisi's balance cannot cover a city, so selecting one swaps the city popup for the charge
     * popup.
     */
    @Test
    public void multiCityWithoutEnoughBalanceShowsTheChargePopup() throws Exception {
        server = Host.backend();
        Activity a = myPublished("lisi");
        rowView(stateList(a, 0), 0).findViewById(R.id.publishLayout).performClick();
        ListView areas = cityPopupList();
        // Kept to tell the next popup apart, since popup() returns only the latest one.
        PopupWindow select = popup();
        rowView(areas, 0).findViewById(R.id.icons).performClick();
        // A new popup instance means the charge popup has opened.
        assertTrue(Host.runUntil(() -> popup() != select, WAIT));
        PopupWindow charge = popup();
        assertTrue(charge.isShowing());
        // The selection popup is closed once the charge popup shows.
        assertFalse(select.isShowing());
        StringBuilder shown = new StringBuilder();
        // texts gathers the popup's visible texts joined by |, so the message is the first of
        // them.
        texts(charge.getContentView(), shown);
        assertTrue(shown.toString().startsWith("余额不足，请先充值"));
        // No money moved: user 102 still has 0.00.
        assertEquals("0.00", server.row("users", "userid", "102").get("money").getAsString());
        // lisi's info 6010 keeps an empty cities array.
        assertEquals("[]", server.row("infos", "item_id", "6010").get("cities").toString());
    }

    /**
     * The details' call button checks the stored number, and share checks the stored login flag.
     */
    @Test
    public void detailsCallNeedsAGoodNumberAndShareNeedsALogin() throws Exception {
        server = Host.backend();
        Activity a = myPublished("zhangsan");
        ListView published = stateList(a, 0);
        // 求购原厂机油滤清器's number is not one; 洗车美容包年 has none.
        clickRow(published, 2);
        assertTrue(Host.runUntil(() -> text(a, R.id.detailtitle).equals("求购原厂机油滤清器"), WAIT));
        a.findViewById(R.id.enTel).performClick();
        // Read without a wait: the test expects the toast from the click itself, with no request
        // in between.
        assertEquals("电话号码不正确", ShadowToast.getTextOfLatestToast());
        // backlayout closes the details; the wait then needs both the list pager on top and its
        // three rows reloaded.
        top(a).getView().findViewById(R.id.backlayout).performClick();
        assertTrue(Host.runUntil(() -> top(a) instanceof MyInfoListPagerFragment && stateList(a, 0).getAdapter().getCount() == 3, WAIT));
        clickRow(stateList(a, 0), 1);
        assertTrue(Host.runUntil(() -> text(a, R.id.detailtitle).equals("洗车美容包年"), WAIT));
        a.findViewById(R.id.enTel).performClick();
        // This info has no number at all, which gives a different toast.
        assertEquals("电话号码未填写", ShadowToast.getTextOfLatestToast());
        // Neither refused call started the dialer.
        assertNull(shadowOf(a).getNextStartedActivity());
        // Logged out meanwhile (as 退出登录 leaves the stored user): share asks for a login.
        UserInfoView user = AppUtils.getUserInfo(a);
        // The stored user's login flag set to N, as after logging out, while the screen stays
        // open.
        user.setIs_Login("N");
        AppUtils.setUserInfo(a, user);
        a.findViewById(R.id.share).performClick();
        // Share reads the stored flag at click time.
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
    }

    // ---- publish an info ----

    @Test
    public void publishAnInfoFromMyInfosAndItShowsThere() throws Exception {
        // Publishes a new info from the list pager and checks the stored row and its place first
        // in the published list.
        server = Host.backend();
        Activity a = myPublished("zhangsan");
        // The list pager's publish button opens the kind chooser for the module.
        find(a, MyInfoListPagerFragment.class).getView().findViewById(R.id.publish).performClick();
        assertTrue(Host.runUntil(() -> top(a) instanceof PublishKindFragment, WAIT));
        ListView kinds = (ListView) top(a).getView().findViewById(R.id.kindListview);
        // The module's categories, exactly and in this order.
        assertTrue(Host.runUntil(() -> rows(kinds).equals("维修保养\n配件求购\n洗车美容"), WAIT));
        Host.show(a, "infos-2-kind");
        // Row 1 is 配件求购.
        clickRow(kinds, 1);
        assertTrue(Host.runUntil(() -> top(a) instanceof UpdateMyPublishFragment, WAIT));
        View form = top(a).getView();
        assertEquals("配件求购", ((TextView) form.findViewById(R.id.kindText)).getText().toString());
        // The category uses car models and accessory kinds.
        assertTrue(Host.runUntil(() -> form.findViewById(R.id.p_layout_auto_property).getVisibility() == View.VISIBLE, WAIT));
        assertEquals(View.VISIBLE, form.findViewById(R.id.p_layout_accessory_property).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.p_layout_thing_property).getVisibility());
        form.findViewById(R.id.p_layout_auto_property).performClick();
        // Picks item 1 in the car brand dialog, which the form shows as 丰田.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("丰田", ((TextView) form.findViewById(R.id.autoText)).getText().toString());
        // The form's own check: no title, no request.
        ((EditText) form.findViewById(R.id.nameET)).setText("张三");
        ((EditText) form.findViewById(R.id.mobileET)).setText("13800000001");
        // Kept to prove no new dialog opens, which would mean a request was sent.
        Dialog shown = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.publish).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        // The form's own check stopped the publish before any request.
        assertSame(shown, ShadowDialog.getLatestDialog());
        ((EditText) form.findViewById(R.id.titleET)).setText("求购丰田原厂雨刮");
        ((EditText) form.findViewById(R.id.contentET)).setText("卡罗拉2019款");
        Host.show(a, "infos-2-form");
        form.findViewById(R.id.publish).performClick();
        assertTrue(Host.runUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // row returns the first backend row whose field equals the value.
        JsonObject info = server.row("infos", "title", "求购丰田原厂雨刮");
        assertEquals("101", info.get("userid").getAsString());
        assertEquals("15", info.get("module_id").getAsString());
        assertEquals("7002", info.get("cat_id").getAsString());
        assertEquals("602", info.get("auto_id").getAsString());
        assertEquals("3", info.get("status").getAsString());
        // One row only: the refused click earlier sent nothing, and the publish was stored once.
        assertEquals(1, count("infos", "title", "求购丰田原厂雨刮"));
        // Back in my infos, the new info is first of the published.
        assertTrue(Host.runUntil(() -> top(a) instanceof MyInfoListPagerFragment
                && rows(stateList(a, 0)).startsWith("求购丰田原厂雨刮|"), WAIT));
        Host.show(a, "infos-2-published");
    }

    /**
     * For a module whose categories are property rows, the kind chooser lists those rows.
     */
    @Test
    public void aPropertyModuleOffersItsPropertyRowsAsCategories() throws Exception {
        server = Host.backend();
        Activity a = myPublish("zhangsan").get();
        ListView modules = (ListView) a.findViewById(R.id.infoList);
        assertTrue(Host.runUntil(() -> rows(modules).contains("二手车买卖"), WAIT));
        // Row 2 is the 二手车买卖 module.
        clickRow(modules, 2);
        assertTrue(Host.runUntil(() -> find(a, MyInfoListPagerFragment.class) != null, WAIT));
        find(a, MyInfoListPagerFragment.class).getView().findViewById(R.id.publish).performClick();
        // Its categories are the two car brands, in this order.
        assertTrue(Host.runUntil(() -> top(a) instanceof PublishKindFragment
                && rows((ListView) top(a).getView().findViewById(R.id.kindListview)).equals("大众\n丰田"), WAIT));
    }

    // ---- grab an order with a price ----

    @Test
    public void aCompanyGrabsANewInfoFromItsNoticeWithAPrice() throws Exception {
        // kuaixiu, a company (user 201), opens a new info from its notice and grabs it with a
        // price and message.
        server = Host.backend();
        // notices logs in, delivers a push notice for item 6001 and opens it from 系统通知.
        FragmentActivity a = notices("kuaixiu", "6001");
        assertTrue(Host.runUntil(() -> text(a, R.id.detailtitle).equals("更换前刹车片求报价"), WAIT));
        // A notice opens the company's details view of the info.
        assertTrue(top(a) instanceof EnInfoDetailsShowFragment);
        View details = top(a).getView();
        assertEquals(View.VISIBLE, details.findViewById(R.id.robOrder).getVisibility());
        // Before a grab the contact is masked.
        assertEquals("138****0001", text(a, R.id.company_address));
        Host.show(a, "infos-3-notice-details");
        // The contact only once grabbed.
        details.findViewById(R.id.queryUser).performClick();
        // Asking for the contact before grabbing is refused with this toast.
        assertTrue(Host.runUntil(() -> "抢单后才能查看联系方式".equals(ShadowToast.getTextOfLatestToast()), WAIT));

        details.findViewById(R.id.robOrder).performClick();
        assertTrue(Host.runUntil(() -> top(a) instanceof EnOfferPriceFragment, WAIT));
        View offer = top(a).getView();
        // No price, or no number: the backend refuses, nothing is grabbed.
        offer.findViewById(R.id.submitRob).performClick();
        // An empty price is refused with this toast.
        assertTrue(Host.runUntil(() -> "请填写正确的报价".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // Cleared so the next poll cannot pass on the same toast still being the latest.
        ShadowToast.reset();
        ((EditText) offer.findViewById(R.id.offerPrice)).setText("两百");
        offer.findViewById(R.id.submitRob).performClick();
        assertTrue(Host.runUntil(() -> "请填写正确的报价".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // Both refusals left the grabs table at its three seeded rows.
        assertEquals(3, server.table("grabs").size());
        ((EditText) offer.findViewById(R.id.offerPrice)).setText("260");
        ((EditText) offer.findViewById(R.id.robMessage)).setText("今天可上门");
        Host.show(a, "infos-3-offer");
        offer.findViewById(R.id.submitRob).performClick();
        // The success fragment shows once the grab is stored.
        assertTrue(Host.runUntil(() -> top(a) instanceof ShowRobSuccessDialogFragment, WAIT));
        Host.show(a, "infos-3-grabbed");
        // The new grab is the fourth row, unread by the info's owner until opened.
        JsonObject grab = server.table("grabs").get(3).getAsJsonObject();
        assertEquals("6001|201|260.00|今天可上门|N", grab.get("item_id").getAsString() + "|" + grab.get("grab_userid").getAsString() + "|"
                + grab.get("price").getAsString() + "|" + grab.get("grab_message").getAsString() + "|" + grab.get("is_read").getAsString());
    }

    /** Grabbed elsewhere while its notice is open: 查看联系方式 then shows the number. */
    @Test
    public void theContactShowsOnceTheCompanyHasGrabbedTheInfo() throws Exception {
        // A grab is added directly to the backend while the details are open; 查看联系方式 then asks
        // again and shows the number.
        server = Host.backend();
        FragmentActivity a = notices("kuaixiu", "6001");
        assertTrue(Host.runUntil(() -> text(a, R.id.detailtitle).equals("更换前刹车片求报价"), WAIT));
        // A copy of a seeded grab, so the seeded row stays as it was, with grab_userid set to
        // kuaixiu's id 201.
        JsonObject grab = server.table("grabs").get(0).getAsJsonObject().deepCopy();
        grab.addProperty("grab_userid", "201");
        server.table("grabs").add(grab);
        // queryUser asks the backend again, which now finds kuaixiu's grab.
        top(a).getView().findViewById(R.id.queryUser).performClick();
        // The number is shown unmasked once grabbed.
        assertTrue(Host.runUntil(() -> text(a, R.id.company_address).equals("13800000001"), WAIT));
    }

    @Test
    public void grabStaysHiddenForAPersonAndForAnInfoGrabbedAlreadyAndASecondGrabIsRefused() throws Exception {
        // Checks that the grab button stays hidden in two cases and that both the app and
        // /api/mod/grab refuse a grab sent anyway.
        server = Host.backend();
        // kuaixiu grabbed 洗车美容包年 already: no 抢单; sent anyway, grab.check refuses.
        FragmentActivity a = notices("kuaixiu", "6002");
        assertTrue(Host.runUntil(() -> text(a, R.id.detailtitle).equals("洗车美容包年"), WAIT));
        View details = top(a).getView();
        // The button is gone for an info kuaixiu already grabbed.
        assertEquals(View.GONE, details.findViewById(R.id.robOrder).getVisibility());
        // performClick still runs a gone view's listener, so this sends the check request anyway.
        details.findViewById(R.id.robOrder).performClick();
        assertTrue(Host.runUntil(() -> "您已经抢过这条信息了".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // The refusal keeps the offer page from opening.
        assertFalse(top(a) instanceof EnOfferPriceFragment);
        // And the offer itself, sent anyway, is refused by /api/mod/grab.
        Bundle args = new Bundle();
        args.putString("moduleid", "15");
        args.putString("itemid", "6002");
        args.putString("from", "EnInfoDetailsShowFragment");
        EnOfferPriceFragment offer = new EnOfferPriceFragment();
        offer.setArguments(args);
        // Added to usercontent on the back stack so it becomes top; commit runs on a later looper
        // pass.
        a.getSupportFragmentManager().beginTransaction().add(R.id.usercontent, offer).addToBackStack(null).commit();
        // The view exists only after the commit has run.
        assertTrue(Host.runUntil(() -> offer.getView() != null, WAIT));
        ((EditText) offer.getView().findViewById(R.id.offerPrice)).setText("150");
        offer.getView().findViewById(R.id.submitRob).performClick();
        assertTrue(Host.runUntil(() -> "您已经抢过这条信息了".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // The refused offer added no grab.
        assertEquals(3, server.table("grabs").size());

        // For a person the backend's can_grab is N: no 抢单; sent anyway, refused.
        FragmentActivity p = notices("zhangsan", "6010");
        assertTrue(Host.runUntil(() -> text(p, R.id.detailtitle).equals("补胎上门"), WAIT));
        // For a person the backend reports no right to grab, so the button is gone.
        assertEquals(View.GONE, top(p).getView().findViewById(R.id.robOrder).getVisibility());
        top(p).getView().findViewById(R.id.robOrder).performClick();
        // Sent anyway, the check answers with the person's refusal.
        assertTrue(Host.runUntil(() -> "您是个人用户无法参与抢单".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertFalse(top(p) instanceof EnOfferPriceFragment);
    }

    // ---- grabs on my info, and an order with the grabber ----

    @Test
    public void grabsOnMyInfoThenAnOrderWithTheGrabber() throws Exception {
        // zhangsan sees the grabs on his infos, opens kuaixiu's, views the company, and submits an
        // order that becomes his service order.
        server = Host.backend();
        Activity a = center("zhangsan").get();
        // myGrab opens MyGrabFragment in usercontent.
        a.findViewById(R.id.myGrab).performClick();
        assertTrue(Host.runUntil(() -> top(a) instanceof MyGrabFragment, WAIT));
        ListView grabs = (ListView) top(a).getView().findViewById(R.id.robOrderList);
        // Two grabs were made on zhangsan's infos.
        assertTrue(Host.runUntil(() -> grabs.getAdapter().getCount() == 2, WAIT));
        // Each row reads message, time, grabber and price.
        assertTrue(rows(grabs).startsWith("原厂刹车片，含工时|2026-12-10 10:00:00|peijian|280.00"));
        assertTrue(rows(grabs).contains("\n包年洗车24次|2026-12-09 15:00:00|kuaixiu|199.00"));
        Host.show(a, "infos-4-grabs");
        // kuaixiu's grab on 洗车美容包年: read once opened.
        clickRow(grabs, 1);
        assertTrue(Host.runUntil(() -> "Y".equals(server.row("grabs", "grab_id", "2").get("is_read").getAsString()), WAIT));
        assertTrue(Host.runUntil(() -> top(a) instanceof MyRobOrderMessageListFragment, WAIT));
        ListView messages = (ListView) top(a).getView().findViewById(R.id.robOrderList);
        assertTrue(Host.runUntil(() -> messages.getAdapter().getCount() == 1, WAIT));
        // The message row shows the company, the message and price, and the 提交订单 action.
        assertEquals("济南快修汽车服务有限公司|>|留言：|包年洗车24次|报价：|199.00|提交订单", rows(messages));
        Host.show(a, "infos-4-messages");
        // The company's name opens its page; the row its details.
        View row = rowView(messages, 0);
        row.findViewById(R.id.companyName).performClick();
        // The company page's intent, started by hand below rather than through Host.follow, so the
        // test can go on in activity a.
        Intent company = shadowOf(a).getNextStartedActivity();
        ActivityController<CarCompanyShowActivity> page = Robolectric.buildActivity(CarCompanyShowActivity.class, company).setup();
        // The member level arrives with the page's reply, so it is polled.
        assertTrue(Host.runUntil(() -> "高级会员".equals(((TextView) page.get().findViewById(R.id.grouptitle)).getText().toString()), WAIT));
        assertEquals("济南快修汽车服务有限公司", ((TextView) page.get().findViewById(R.id.title)).getText().toString());
        assertEquals("商家已认证", ((TextView) page.get().findViewById(R.id.validated)).getText().toString());
        Host.show(page.get(), "infos-4-company");
        // The company page is paused, stopped and destroyed before the test returns to a.
        page.pause().stop().destroy();
        // The row itself opens the grabber's company details.
        clickRow(messages, 0);
        assertTrue(Host.runUntil(() -> top(a) instanceof EnDetailShowFragment && "王经理".equals(text(a, R.id.linkman)), WAIT));
        Host.show(a, "infos-4-company-details");
        ((FragmentActivity) a).getSupportFragmentManager().popBackStackImmediate();
        assertTrue(top(a) instanceof MyRobOrderMessageListFragment);

        // 提交订单: the form with the grabber's company.
        row.findViewById(R.id.change).performClick();
        assertTrue(Host.runUntil(() -> top(a) instanceof PersonSubmitOrderFragment && "济南快修汽车服务有限公司".equals(text(a, R.id.enName)), WAIT));
        assertEquals("0531-88886666", text(a, R.id.enMobile));
        View form = top(a).getView();
        ((EditText) form.findViewById(R.id.enContact)).setText("张三");
        ((EditText) form.findViewById(R.id.enUserMobile)).setText("13800000001");
        ((EditText) form.findViewById(R.id.enRemark)).setText("周末上门");
        // Below 1 yuan: refused, no request.
        ((EditText) form.findViewById(R.id.enPrice)).setText("0.5");
        // The order count before the refused submit, to prove no request follows.
        int orders = server.table("orders").size();
        Dialog shown = ShadowDialog.getLatestDialog();
        // A price below 1 yuan is refused by the form's own check.
        form.findViewById(R.id.orderAdd).performClick();
        assertEquals("交易金额不能小于1元", ShadowToast.getTextOfLatestToast());
        // A short plain wait so a sent request, had there been one, would land before the counts
        // are compared.
        Host.runUntil(() -> false, 300);
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEquals(orders, server.table("orders").size());
        ((EditText) form.findViewById(R.id.enPrice)).setText("199");
        Host.show(a, "infos-4-submit");
        form.findViewById(R.id.orderAdd).performClick();
        assertTrue(Host.runUntil(() -> top(a) instanceof ShowOrderAddSuccessFragment, WAIT));
        Host.show(a, "infos-4-ordered");
        // The new order is found by the grab it came from.
        JsonObject order = server.row("orders", "grab_id", "2");
        // The order number passed to the success fragment is the one the backend stored.
        assertEquals(top(a).getArguments().getString("orderNo"), order.get("order_no").getAsString());
        assertEquals("101", order.get("user_id").getAsString());
        assertEquals("201", order.get("seller_id").getAsString());
        assertEquals("199.00", order.get("order_amount").getAsString());
        assertEquals("洗车美容包年", order.get("info_title").getAsString());
        assertEquals("周末上门", order.get("order_note").getAsString());
        // A new order is active and unpaid.
        assertEquals("active", order.get("order_status").getAsString());
        assertEquals("none", order.get("pay_status").getAsString());
        // It is the buyer's service order, to pay and finish.
        top(a).getView().findViewById(R.id.check).performClick();
        // The details show the same order number once loaded.
        assertTrue(Host.runUntil(() -> order.get("order_no").getAsString().equals(text(a, R.id.orderNo)), WAIT));
        assertEquals("洗车美容包年|张三|13800000001|199.00", text(a, R.id.orderInfo) + "|" + text(a, R.id.userName) + "|"
                + text(a, R.id.userTel) + "|" + text(a, R.id.orderTotalPrice));
        Host.show(a, "infos-4-order");
    }

    /**
     * kuaixiu sees only its own grabs, with the publishers of the grabbed infos, newest grab
     * first.
     */
    @Test
    public void aCompanySeesItsOwnGrabs() throws Exception {
        // Same start as the buyer's grab list, but logged in as the company.
        server = Host.backend();
        Activity a = center("kuaixiu").get();
        a.findViewById(R.id.myGrab).performClick();
        assertTrue(Host.runUntil(() -> top(a) instanceof MyGrabFragment, WAIT));
        ListView grabs = (ListView) top(a).getView().findViewById(R.id.robOrderList);
        // Two grabs belong to kuaixiu.
        assertTrue(Host.runUntil(() -> grabs.getAdapter().getCount() == 2, WAIT));
        // The infos' publishers, newest grab first; peijian's grab is not among them.
        assertEquals("lisi|2026-12-12 11:00:00|一小时上门补胎\nzhangsan|2026-12-09 15:00:00|包年洗车24次", rows(grabs));
        // Writes the company's grab list to target/screens.
        Host.show(a, "infos-4-company-grabs");
    }

    // ---- owner-life posts ----

    @Test
    public void ownerLifePostsByCategoryAndCollectToggles() throws Exception {
        // zhangsan opens owner life from the message centre, collects a post and uncollects it,
        // opens a category tab and finds the post in 我的收藏.
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        // messageLayout starts the message centre activity.
        home.get().findViewById(R.id.messageLayout).performClick();
        ActivityController<? extends Activity> centre = Host.follow(home, WAIT);
        ListView rows = (ListView) centre.get().findViewById(R.id.MCList);
        // The centre's rows load from a reply; row 4 must be 车主生活.
        assertTrue(Host.runUntil(() -> rows.getAdapter().getCount() > 4, WAIT));
        assertTrue(rows(rows).split("\n")[4].startsWith("车主生活"));
        clickRow(rows, 4);
        // Row 4 starts OwnerLifeActivity.
        ActivityController<? extends Activity> life = Host.follow(centre, WAIT);
        assertTrue(life.get() instanceof OwnerLifeActivity);
        FragmentActivity a = (FragmentActivity) life.get();
        GridView tabs = (GridView) a.findViewById(R.id.categoryTab);
        // Four tabs both in the adapter and laid out as children, since a tab is clicked later
        // through getChildAt.
        assertTrue(Host.runUntil(() -> tabs.getAdapter().getCount() == 4 && tabs.getChildCount() == 4, WAIT));
        ListView all = lifeList(a, OwnerAllFragment.class);
        // The all-posts fragment's list holds four posts.
        assertTrue(Host.runUntil(() -> all.getAdapter() != null && all.getAdapter().getCount() == 4, WAIT));
        // Newest post first, each row reading title and time.
        assertTrue(rows(all).startsWith("轮胎气压怎么看|2026-12-12 08:00:00\n车内除味小妙招|"));
        Host.show(a, "infos-5-life");

        // A post's page: collect, and again to remove it.
        clickRow(all, 1);
        // find searches child fragment managers too, so the post's page is found wherever it is
        // added.
        assertTrue(Host.runUntil(() -> find(a, OwnerDetailFragment.class) != null, WAIT));
        OwnerDetailFragment post = (OwnerDetailFragment) find(a, OwnerDetailFragment.class);
        // The post's page loads its web address into the WebView; the shadow keeps the last loaded
        // one.
        assertEquals("http://www.partsmall.example/m/life/9003", shadowOf((WebView) post.getView().findViewById(R.id.adDetailWeb)).getLastLoadedUrl());
        Host.show(a, "infos-5-post");
        // colect toggles: collect, uncollect, then collect again so the post stays collected for
        // 我的收藏.
        post.getView().findViewById(R.id.colect).performClick();
        assertTrue(Host.runUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        // collection looks the post up in the backend's collections table.
        assertEquals("车内除味小妙招", collection("101", "9003").get("title").getAsString());
        post.getView().findViewById(R.id.colect).performClick();
        assertTrue(Host.runUntil(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()), WAIT));
        assertNull(collection("101", "9003"));
        post.getView().findViewById(R.id.colect).performClick();
        // The third tap leaves the post collected.
        assertTrue(Host.runUntil(() -> collection("101", "9003") != null, WAIT));
        // The post's page is closed before the tab click.
        post.dismiss();

        // A category's tab: its posts.
        tabs.performItemClick(tabs.getChildAt(1), 1, 1);
        ListView pro = lifeList(a, OwnerProFragment.class);
        // The category's list holds two posts.
        assertTrue(Host.runUntil(() -> pro.getAdapter() != null && pro.getAdapter().getCount() == 2, WAIT));
        assertTrue(rows(pro).startsWith("轮胎气压怎么看|"));
        assertTrue(rows(pro).contains("冬季用车保养小窍门|"));
        Host.show(a, "infos-5-category");

        // The collected post is among 我的收藏.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back from owner life starts a home activity; loaded waits for its ads, news and card
        // before any click.
        ActivityController<? extends Activity> back = Host.loaded(Host.follow(life, WAIT));
        back.get().findViewById(R.id.new_personCenterLayout).performClick();
        // 我的 opens; myCollect then shows the collect list in its top fragment.
        Activity mine = Host.follow(back, WAIT).get();
        mine.findViewById(R.id.myCollect).performClick();
        // Each step may still be null while the fragment loads, so the poll checks them in turn.
        assertTrue(Host.runUntil(() -> top(mine) != null && top(mine).getView() != null
                && top(mine).getView().findViewById(R.id.collectList) != null
                && rows((ListView) top(mine).getView().findViewById(R.id.collectList)).startsWith("车内除味小妙招"), WAIT));
        Host.show(mine, "infos-5-collected");
    }

    // ---- helpers ----

    /**
     * The user logged in, a notice of the new info delivered as the push service delivers it, and
     * the user on 消息 → 系统通知 → that notice.
     */
    private FragmentActivity notices(String user, String item) throws Exception {
        // Logs the user in, then builds the message the push service would deliver for a new info.
        ActivityController<? extends Activity> home = Host.login(server, user, "123456");
        UMessage msg = new UMessage();
        msg.title = "新信息提醒";
        msg.text = "有新的汽车消费信息";
        msg.ticker = msg.title;
        // The extras say it is a notice and name the info and its module.
        msg.extra = new HashMap<>();
        msg.extra.put("type", "notice");
        msg.extra.put("item_id", item);
        msg.extra.put("module_id", "15");
        // deliver hands the message to the app as the push SDK does, so the app stores it as a
        // system notice.
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(msg);
        home.get().findViewById(R.id.messageLayout).performClick();
        FragmentActivity a = (FragmentActivity) Host.follow(home, WAIT).get();
        ListView centre = (ListView) a.findViewById(R.id.MCList);
        // The centre's rows load from a reply; row 2 must be 系统通知.
        assertTrue(Host.runUntil(() -> centre.getAdapter().getCount() > 2, WAIT));
        assertTrue(rows(centre).split("\n")[2].startsWith("系统通知"));
        clickRow(centre, 2);
        assertTrue(Host.runUntil(() -> find(a, NoticeFragment.class) != null, WAIT));
        ListView list = (ListView) find(a, NoticeFragment.class).getView().findViewById(R.id.mecenter_letter);
        // Exactly one notice: the one just delivered.
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 1, WAIT));
        assertTrue(rows(list).startsWith("新信息提醒|有新的汽车消费信息"));
        Host.show(a, "infos-3-notices");
        // Opens the notice's info; each caller waits for its title.
        clickRow(list, 0);
        return a;
    }

    /**
     * The user's collection row for the item in module 117, or null when none matches; each
     * collections row is expected to carry all three fields.
     */
    private JsonObject collection(String user, String item) {
        for (JsonElement e : server.table("collections")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("user_id").getAsString().equals(user) && c.get("item_id").getAsString().equals(item)
                    && c.get("module_id").getAsString().equals("117")) {
                return c;
            }
        }
        return null;
    }

    /** The list of the owner-life fragment of that type, once shown. */
    private static ListView lifeList(Activity a, Class<?> type) throws InterruptedException {
        // The fragment is shown only after its tab loads, so it is awaited before its list is
        // read.
        assertTrue(Host.runUntil(() -> find(a, type) != null, WAIT));
        return (ListView) find(a, type).getView().findViewById(R.id.ownerLifeList);
    }


    /** The user logged in, on 我的. */
    private ActivityController<? extends Activity> center(String user) throws Exception {
        // Logs in and follows 我的, asserting it is PersonalCenterMainActivity.
        ActivityController<? extends Activity> home = Host.login(server, user, "123456");
        home.get().findViewById(R.id.new_personCenterLayout).performClick();
        ActivityController<? extends Activity> center = Host.follow(home, WAIT);
        assertTrue(center.get() instanceof PersonalCenterMainActivity);
        return center;
    }


    /**
     * Counts the table's rows whose field equals value; each row is expected to carry that field.
     */
    private int count(String table, String field, String value) {
        int n = 0;
        for (JsonElement e : server.table(table)) {
            n += value.equals(e.getAsJsonObject().get(field).getAsString()) ? 1 : 0;
        }
        return n;
    }


    /** The user's published infos of 汽车消费, from 我的 → 我的发布. */
    private Activity myPublished(String user) throws Exception {
        // From 我的发布, opens the 汽车消费 module and waits until its published tab has rows.
        Activity a = myPublish(user).get();
        ListView modules = (ListView) a.findViewById(R.id.infoList);
        assertTrue(Host.runUntil(() -> rows(modules).contains("汽车消费"), WAIT));
        clickRow(modules, 0);
        // Both the pager fragment and a non-empty tab 0 are needed before callers click rows.
        assertTrue(Host.runUntil(() -> find(a, MyInfoListPagerFragment.class) != null
                && stateList(a, 0).getAdapter().getCount() > 0, WAIT));
        return a;
    }

    /**
     * The latest popup window the app showed, or null when none has been shown.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The areas of the shown 多地发布 popup, once loaded. */
    private static ListView cityPopupList() throws InterruptedException {
        // The 多地发布 popup opens after a reply, then its province list loads.
        assertTrue(Host.runUntil(() -> popup() != null, WAIT));
        ListView areas = (ListView) popup().getContentView().findViewById(R.id.city);
        // Two province rows, with 山东省 first.
        assertTrue(Host.runUntil(() -> areas.getAdapter() != null && areas.getAdapter().getCount() == 2, WAIT));
        assertEquals("山东省", ((TextView) rowView(areas, 0).findViewById(R.id.city)).getText().toString());
        return areas;
    }



    /** The user logged in, on 我的 → 我的发布. */
    private ActivityController<? extends Activity> myPublish(String user) throws Exception {
        // From 我的, myPublish starts MyPublishMenuMainActivity, followed as Android would start it.
        ActivityController<? extends Activity> center = center(user);
        center.get().findViewById(R.id.myPublish).performClick();
        ActivityController<? extends Activity> publish = Host.follow(center, WAIT);
        assertTrue(publish.get() instanceof MyPublishMenuMainActivity);
        return publish;
    }

    /** The list of the state tab at index in my infos. */
    private static ListView stateList(Activity a, int index) {
        // The list pager must already be shown, or the cast of a null find fails.
        MyInfoListPagerFragment pager = (MyInfoListPagerFragment) find(a, MyInfoListPagerFragment.class);
        ViewPager vp = (ViewPager) pager.getView().findViewById(R.id.view_pager);
        // instantiateItem returns the tab's fragment, making it if needed.
        Fragment tab = (Fragment) vp.getAdapter().instantiateItem(vp, index);
        // finishUpdate commits the adapter's pending fragment transaction, so a new tab fragment
        // gets its view before getView is called.
        vp.getAdapter().finishUpdate(vp);
        return (ListView) tab.getView().findViewById(R.id.infoList);
    }

    /** The latest shown fragment of that type. */
    private static Fragment find(Activity a, Class<?> type) {
        // The activity's fragments, searched with their children.
        return find(((FragmentActivity) a).getSupportFragmentManager().getFragments(), type);
    }

    /** The latest shown fragment of that type among these and their children. */
    private static Fragment find(List<Fragment> fragments, Class<?> type) {
        Fragment found = null;
        // A fragment manager without fragments is treated as an empty list.
        for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
            // Fragments not added are skipped, and their children with them.
            if (f != null && f.isAdded()) {
                Fragment child = find(f.getChildFragmentManager().getFragments(), type);
                // A match in the children wins; otherwise the fragment counts if it is of the type
                // and has a view, and later matches replace earlier ones, so [A, B with child C],
                // with A and C of the type, gives C.
                found = child != null ? child : type.isInstance(f) && f.getView() != null ? f : found;
            }
        }
        // null when no added fragment of the type has a view.
        return found;
    }

    /** The fragment on top of the content. */
    private static Fragment top(Activity a) {
        // The fragment currently shown in the content container.
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.usercontent);
    }

    private static String text(Activity a, int id) {
        // "" when there is no top fragment, no view yet, or no such id, so polls can compare it
        // before the screen loads.
        View v = top(a) == null || top(a).getView() == null ? null : top(a).getView().findViewById(id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    private static View rowView(ListView list, int i) {
        // A new view made by the adapter with no view to reuse: neither the one on screen nor laid
        // out.
        return list.getAdapter().getView(i, null, list);
    }

    private static void clickRow(ListView list, int i) {
        // The position counts the list's header views; the id passed is the adapter index.
        list.performItemClick(rowView(list, i), i + list.getHeaderViewsCount(), i);
    }

    /** The texts of the list's rows as the list draws them: each row's shown texts joined by |, rows by a line break. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // A list with no adapter yet gives "".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), row);
            // Rows are joined by a line break: rows "a|b" and "c" give "a|b\nc".
            out.append(out.length() > 0 ? "\n" : "").append(row);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped with its subtree; only its own flag is read, since
        // the rows it walks are detached.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and | separates a text only from what out already holds.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
