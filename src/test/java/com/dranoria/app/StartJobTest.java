/*
 * Drives the app's start flow under Robolectric and checks the result against the data a
 * `BackendServer` serves. Each test that needs a backend gets one from `Host.backend()` and keeps
 * it in `server`, so the teardown can close it. The unreachable-init test instead points the
 * `app.server` property at a dead port. Tests open the splash with `Host.launch`, move to the next
 * activity with `Host.follow` and wait for asynchronous results with `Host.runUntil`, each bounded
 * in milliseconds. `rows`/`texts` flatten the news list into one string and `pixel` samples a
 * shown bitmap, so rendered output can be compared as plain values.
 */
package com.dranoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoria.app.activity.HomeMainActivity;
import com.dranoria.app.activity.XDHomeFragment;
import com.dranoria.app.db.DBManager;
import com.dranoria.server.BackendServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

/** The start job against the in-process replacement backend, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * Stays null in the unreachable-init test, which starts no backend, so the teardown checks for
     * null before closing.
     */
    private BackendServer server;

    @After
    public void stopBackend() {
        if (server != null) {
            server.close();
        }
        // Clearing the property keeps the dead address set by the unreachable-init test from
        // leaking into later tests in the same JVM.
        System.clearProperty("app.server");
    }

    /** A first launch: the welcome pager shows, its skip is tapped, and the home tab comes. */
    private Activity firstLaunch() throws Exception {
        ActivityController<? extends Activity> splash = Host.launch();
        // A first launch shows the welcome layout with a three-page pager, and its skip button is
        // the way forward.
        assertEquals(View.VISIBLE, splash.get().findViewById(R.id.frist_relLay).getVisibility());
        assertEquals(3, ((ViewPager) splash.get().findViewById(R.id.welcomeviewPager)).getAdapter().getCount());
        splash.get().findViewById(R.id.frist_tv_skip).performClick();
        // The caller gets null when no next activity is started within 20 s.
        ActivityController<? extends Activity> next = Host.follow(splash, 20000);
        return next == null ? null : next.get();
    }

    @Test
    public void firstLaunchGoesThroughTheWelcomePagerToTheHomeTab() throws Exception {
        server = Host.backend();
        Activity home = firstLaunch();
        assertTrue(home instanceof HomeMainActivity);
        assertTrue(((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.usercontent) instanceof XDHomeFragment);
    }

    @Test
    public void theAreaTableHoldsTheServedProvincesCitiesAndDistricts() throws Exception {
        server = Host.backend();
        DBManager areas = new DBManager(firstLaunch());
        assertEquals("[山东省, 北京市]", Arrays.toString(areas.getProviceDatas()));
        // "15" and "166" pick the children of 山东省 and of 济南, as the expected lists show.
        assertEquals("[济南, 青岛]", Arrays.toString(areas.getCityDatas("15")));
        assertEquals("[历下区, 市中区, 槐荫区]", Arrays.toString(areas.getDirectDatas("166")));
    }

    @Test
    public void theHomeShowsTheServedAdsAndNews() throws Exception {
        server = Host.backend();
        Activity home = firstLaunch();
        ListView news = ((PullToRefreshListView) home.findViewById(R.id.mListView)).getRefreshableView();
        ImageView bigAd = (ImageView) home.findViewById(R.id.app_5), topAd = (ImageView) home.findViewById(R.id.personal_u2_1);
        // `pixel` stays 0 until a bitmap is set, so nonzero values for both ads mean both pictures
        // arrived along with the news.
        assertTrue(Host.runUntil(() -> rows(news).contains("周末自驾") && pixel(bigAd) != 0 && pixel(topAd) != 0, 20000));
        // Page 1 of the news, newest first, with the dates as the app writes them.
        assertTrue(rows(news).startsWith("新款国产SUV上市，起售价不到十万|2026年12月10日 09:30:00|冬季试驾"));
        // This title's absence confirms that only the first page of news is listed.
        assertFalse(rows(news).contains("汽车文化节"));
        // The ads of 济南 for a person: the pictures of their slots, and a dot for each carousel ad.
        assertEquals(0xff16a085, pixel(bigAd));
        assertEquals(0xff8e44ad, pixel(topAd));
        // Each carousel gets one dot per ad: 3 in the first and 2 in the second.
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.PicturePlay).findViewById(R.id.image_round_layout)).getChildCount());
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.PicturePlay2).findViewById(R.id.image_round_layout)).getChildCount());
    }

    @Test
    public void aSecondLaunchSkipsThePagerAndReachesHomeByItsTimer() throws Exception {
        server = Host.backend();
        firstLaunch();
        ActivityController<? extends Activity> splash = Host.launch();
        // The pager is gone once a launch has completed, and a countdown label starting with "跳过("
        // is shown instead.
        assertEquals(View.GONE, splash.get().findViewById(R.id.frist_relLay).getVisibility());
        assertTrue(((TextView) splash.get().findViewById(R.id.tv_skip)).getText().toString().startsWith("跳过("));
        ActivityController<? extends Activity> home = Host.follow(splash, 10000);
        assertTrue(home != null && home.get() instanceof HomeMainActivity);
    }

    @Test
    public void aSkipOnASecondLaunchStartsHomeOnce() throws Exception {
        server = Host.backend();
        firstLaunch();
        ActivityController<? extends Activity> splash = Host.launch();
        splash.get().findViewById(R.id.tv_skip).performClick();
        // The 1 s limit is below the 2 s timer, so the tap must be what started home.
        assertTrue(Host.follow(splash, 1000).get() instanceof HomeMainActivity);
        // The 2 s timer, once due, starts no second home.
        Host.runUntil(() -> false, 2500);
        // The looper ran past the timer's due time, and nothing further was started from the
        // splash.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void whenInitCannotBeReachedTheSplashSaysSoAndStays() throws Exception {
        // Port 0 binds a free port, and closing the socket at the end of the try leaves that port
        // with no listener, so the app's connections are refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("app.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        ActivityController<? extends Activity> splash = Host.launch();
        splash.get().findViewById(R.id.frist_tv_skip).performClick();
        assertTrue(Host.runUntil(() -> "网络有问题".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(Host.follow(splash, 3000));
        // The splash keeps running rather than finishing, and no next activity is started.
        assertFalse(splash.get().isFinishing());
    }

    /** A pixel of the picture the view shows; 0 while it has none. */
    private static int pixel(ImageView view) {
        // A drawable that is not a `BitmapDrawable`, or none at all, yields 0, as does a fully
        // transparent black pixel.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) : 0;
    }

    /** The texts of the news list's rows as the list draws them, each row's texts joined by |. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Header and footer views are skipped so only data rows count. `getView` gets a null
        // convertView, so each row is built fresh.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // Hidden or gone text views are left out, so only text the row shows ends up in the
        // string.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            // The bar is added only once `out` has content, so rows and their texts join into one
            // string with no leading separator.
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
