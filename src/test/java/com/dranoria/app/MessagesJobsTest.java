package com.dranoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoria.app.activity.BackHandledFragment;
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
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The messages area's jobs (issue 14): the 消息 tab, order messages, notices, announcements, letters, pushes, chat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesJobsTest {

    private BackendServer server;

    @After
    public void stopBackend() {
        if (server != null) {
            server.close();
        }
        System.clearProperty("app.server");
    }

    @Test
    public void theMessageTabShowsTheCentreRowsAndEachOpensItsList() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        push("grab", "有商家抢单", "济南快修报价200元", "item_id", "7", "module_id", "101", "price", "200");
        FragmentActivity centre = messageTab(home);
        ListView rows = list(centre, R.id.MCList);
        assertTrue(Host.runUntil(() -> pixel(icon(rows, 4)) != 0, 10000));
        Host.show(centre, "message-centre");
        // Five rows (the reply's sixth, 在线聊天, is not one this app shows); 系统消息 shows the newest
        // announcement, 系统通知 the newest stored grab, 信箱 the unread letters.
        assertEquals("[系统消息|平台服务协议更新, 订单消息|, 系统通知|有商家抢单, 信箱|您有2封未读信件, 车主生活|]", rows(rows).toString());
        assertEquals(0xff2980b9, pixel(icon(rows, 0)));
        assertEquals(0xffc0392b, pixel(icon(rows, 4)));
        assertEquals(View.GONE, centre.findViewById(R.id.backlayout).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.bottom).getVisibility());
        // The rows open 系统消息, 订单消息, 系统通知, 信箱 and 车主生活.
        String[] titles = {"系统消息", "订单消息", "消息通知"};
        for (int i = 0; i < 3; i++) {
            Fragment f = open(centre, rows, i, BackHandledFragment.class);
            assertEquals(titles[i], ((TextView) f.getView().findViewById(R.id.title)).getText().toString());
            centre.onBackPressed();
            assertTrue(Host.runUntil(() -> top(centre) instanceof MessageCenterFragment && list(centre, R.id.MCList).getAdapter().getCount() == 5, 5000));
        }
        assertTrue(open(centre, list(centre, R.id.MCList), 3, LetterFragment.class) != null);
        centre.onBackPressed();
        assertTrue(Host.runUntil(() -> top(centre) instanceof MessageCenterFragment && list(centre, R.id.MCList).getAdapter().getCount() == 5, 5000));
        ListView again = list(centre, R.id.MCList);
        again.performItemClick(again.getAdapter().getView(4, null, again), 4, 4);
        assertEquals(OwnerLifeActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutTheTabAsksForTheLoginAndComesBackAndFromMineTheCentreGoesBackToMine() throws Exception {
        server = Host.backend();
        AppUtils.setAccessToken(RuntimeEnvironment.getApplication(), server.newToken());
        ActivityController<? extends Activity> home = Robolectric.buildActivity(HomeMainActivity.class).setup();
        home.get().findViewById(R.id.messageLayout).performClick();
        ActivityController<? extends Activity> tab = Host.follow(home, 5000);
        assertTrue(tab.get() instanceof MessageCenterActivity);
        assertTrue(top((FragmentActivity) tab.get()) instanceof LoginFragment);
        ((EditText) tab.get().findViewById(R.id.userName)).setText("zhangsan");
        ((EditText) tab.get().findViewById(R.id.userPwd)).setText("123456");
        tab.get().findViewById(R.id.login).performClick();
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
        assertEquals(PersonalCenterMainActivity.class.getName(), shadowOf(mineCentre).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOrderPushIsListedInOrderMessagesAndOpensItsOrder() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        push("order", "订单已接单", "您的订单SO20261201已被商家接单", "order_no", "SO20261201");
        FragmentActivity centre = messageTab(home);
        assertEquals("订单已接单", rows(list(centre, R.id.MCList)).get(1).split("\\|")[1]);
        ListView messages = open(centre, 1, OrderMessageListFragment.class);
        Host.show(centre, "order-messages");
        assertEquals("[订单已接单|您的订单SO20261201已被商家接单]", rows(messages).toString());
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
        assertEquals("暂无消息", ShadowToast.getTextOfLatestToast());
        assertEquals(0, messages.getAdapter().getCount());
    }

    // ---- helpers ----

    /** A push as the push service delivers it: its title, text and the extra fields (type first). */
    private static void push(String type, String title, String text, String... extra) {
        UMessage msg = new UMessage();
        msg.title = title;
        msg.text = text;
        msg.ticker = title;
        msg.extra = new HashMap<>();
        msg.extra.put("type", type);
        for (int i = 0; i < extra.length; i += 2) {
            msg.extra.put(extra[i], extra[i + 1]);
        }
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).deliver(msg);
    }

    /** The tab bar's 消息 from the home: the message centre with its rows loaded. */
    private static FragmentActivity messageTab(ActivityController<? extends Activity> home) throws Exception {
        home.get().findViewById(R.id.messageLayout).performClick();
        ActivityController<? extends Activity> next = Host.follow(home, 5000);
        assertTrue(next.get() instanceof MessageCenterActivity);
        FragmentActivity centre = (FragmentActivity) next.get();
        assertTrue(Host.runUntil(() -> list(centre, R.id.MCList) != null && list(centre, R.id.MCList).getAdapter().getCount() > 0, 10000));
        return centre;
    }

    private static ImageView icon(ListView list, int row) {
        return (ImageView) list.getChildAt(row).findViewById(R.id.meImage);
    }

    /** A pixel of the picture the view shows; 0 while it has none. */
    private static int pixel(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) : 0;
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** Taps the centre's row at position and waits for the fragment it adds; its list. */
    private static ListView open(FragmentActivity centre, int position, Class<? extends Fragment> type) throws Exception {
        Fragment f = open(centre, list(centre, R.id.MCList), position, type);
        return (ListView) f.getView().findViewById(R.id.mecenter_letter);
    }

    /** Taps the list's row at position and waits for a fragment of the type on top. */
    private static <T extends Fragment> T open(FragmentActivity activity, ListView list, int position, Class<T> type) throws Exception {
        Fragment before = top(activity);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Fragment[] found = new Fragment[1];
        assertTrue(Host.runUntil(() -> (found[0] = top(activity)) != before && type.isInstance(found[0]) && found[0].getView() != null, 5000));
        return type.cast(found[0]);
    }

    /** The fragment last added to usercontent. */
    private static Fragment top(FragmentActivity activity) {
        List<Fragment> all = activity.getSupportFragmentManager().getFragments();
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
            texts(list.getAdapter().getView(i, null, list), b);
            out.add(b.toString());
        }
        return out;
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
