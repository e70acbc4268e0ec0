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
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoria.app.activity.MessageCenterActivity;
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
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Fragment[] found = new Fragment[1];
        assertTrue(Host.runUntil(() -> (found[0] = top(activity)) != null && type.isInstance(found[0]) && found[0].getView() != null, 5000));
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
