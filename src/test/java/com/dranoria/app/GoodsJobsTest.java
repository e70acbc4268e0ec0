package com.dranoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoria.app.activity.GoodsListActivity;
import com.dranoria.app.activity.GoodsScreenActivity;
import com.dranoria.app.activity.MallGoodsClassificationActivity;
import com.dranoria.app.activity.SelectCarActivity;
import com.dranoria.app.activity.ThirdPropertySelectedActivity;
import com.dranoria.app.activity.XDWholeSaleActivity;
import com.dranoria.server.BackendServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The mall's goods jobs (issue 10: 1-4, 11, 13; issue 9: 7, 8) against the in-process backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoodsJobsTest {

    private BackendServer server;

    @After
    public void stopBackend() {
        if (server != null) {
            server.close();
        }
        System.clearProperty("app.server");
    }

    /** Issue 10 job 1: the home's mall ad → the mall → 配件 → categories → the goods list, its pages → 筛选. */
    @Test
    public void browseTheMallByCategory() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        ActivityController<? extends Activity> mall = mall(home);
        AdapterView<?> hot = (AdapterView<?>) mall.get().findViewById(R.id.hotGoodsGv);
        assertTrue(Host.runUntil(() -> hot.getCount() == 6, 10000));
        Host.show(mall.get(), "goods-1-mall");
        assertEquals("[大众朗逸专用机油滤芯, 亚麻四季汽车座垫, 卡车通风刹车盘, 布雷博陶瓷刹车片, NGK铱金火花塞 ILZKR7B11, 博世机油滤清器 0986AF0089]", rows(hot));

        mall.get().findViewById(R.id.peijianquLinLay).performClick();
        ActivityController<? extends Activity> kinds = next(mall, MallGoodsClassificationActivity.class);
        ListView second = (ListView) kinds.get().findViewById(R.id.secondLv);
        assertTrue(Host.runUntil(() -> second.getAdapter() != null && second.getAdapter().getCount() == 3, 10000));
        Host.show(kinds.get(), "goods-1-categories");
        // 确定: the whole first-level category, paged.
        kinds.get().findViewById(R.id.ok_RelLay).performClick();
        ActivityController<? extends Activity> list = next(kinds, GoodsListActivity.class);
        PullToRefreshListView goods = (PullToRefreshListView) list.get().findViewById(R.id.goodLv);
        waitRows(goods.getRefreshableView(), "[大众朗逸专用机油滤芯, 卡车通风刹车盘, 布雷博陶瓷刹车片, NGK铱金火花塞 ILZKR7B11, 博世机油滤清器 0986AF0089]");
        Host.show(list.get(), "goods-1-list");
        // Past the last page: nothing more, and the app says so.
        ShadowToast.reset();
        ((GoodsListActivity) list.get()).onPullUpToRefresh(goods);
        assertTrue(Host.runUntil(() -> "暂无更多商品".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(5 + 2, goods.getRefreshableView().getAdapter().getCount());

        list.get().findViewById(R.id.selectionRelLay).performClick();
        ActivityController<? extends Activity> screen = next(list, GoodsScreenActivity.class);
        ListView first = (ListView) screen.get().findViewById(R.id.firstListview);
        assertTrue(Host.runUntil(() -> first.getAdapter().getCount() == 4, 10000));
        Host.show(screen.get(), "goods-1-screen");
        assertEquals("[全部, 发动机配件, 制动系统, 电器配件]", rows(first));
        // A leaf: its goods, then one of its properties' values.
        AdapterView<?> leaves = (AdapterView<?>) second.getAdapter().getView(0, null, second).findViewById(R.id.categoryList);
        assertEquals("[机油滤清器, 火花塞]", rows(leaves));
        click(leaves, 0);
        ActivityController<? extends Activity> leaf = next(kinds, ThirdPropertySelectedActivity.class);
        ListView leafGoods = ((PullToRefreshListView) leaf.get().findViewById(R.id.goodsListView)).getRefreshableView();
        AdapterView<?> props = (AdapterView<?>) leaf.get().findViewById(R.id.grid);
        assertTrue(Host.runUntil(() -> props.getAdapter() != null && props.getAdapter().getCount() == 2 && leafGoods.getAdapter().getCount() == 2 + 2, 10000));
        assertEquals("[大众朗逸专用机油滤芯, 博世机油滤清器 0986AF0089]", rows(leafGoods));
        click(props, 0);
        ListView values = field(leaf.get(), "listView");
        assertEquals("[博世, 马勒]", rows(values));
        click(values, 0);
        assertTrue(Host.runUntil(() -> leafGoods.getAdapter().getCount() == 1 + 2, 10000));
        Host.show(leaf.get(), "goods-1-leaf");
        assertEquals("[博世机油滤清器 0986AF0089]", rows(leafGoods));

    }

    /** Issue 10 job 2: the mall's car kinds → SelectCarActivity → the goods for that car type → the 车型 drop-down. */
    @Test
    public void browseTheMallByCarType() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> mall = mall(Host.login(server, "zhangsan", "123456"));
        mall.get().findViewById(R.id.chengyongTv).performClick();
        ActivityController<? extends Activity> select = next(mall, SelectCarActivity.class);
        ListView zones = (ListView) select.get().findViewById(R.id.kindListview), kinds = (ListView) select.get().findViewById(R.id.subkindListview);
        waitRows(zones, "[全部, 乘用车, 客车, 卡车, 电动车, 专用车, 房车, 农用车, 其他]");
        waitRows(kinds, "[全部, 汽车配件, 汽车用品, 汽车漆料, 维修工具]");
        Host.show(select.get(), "goods-2-select-car");
        click(kinds, 1);
        select.get().findViewById(R.id.okTv).performClick();
        ActivityController<? extends Activity> list = next(select, GoodsListActivity.class);
        ListView goods = ((PullToRefreshListView) list.get().findViewById(R.id.goodLv)).getRefreshableView();
        assertEquals("乘用车", ((TextView) list.get().findViewById(R.id.chexingTv)).getText().toString());
        waitRows(goods, "[大众朗逸专用机油滤芯, 布雷博陶瓷刹车片, NGK铱金火花塞 ILZKR7B11, 博世机油滤清器 0986AF0089]");
        Host.show(list.get(), "goods-2-list");
        // The 车型 drop-down: another car type, the same category.
        list.get().findViewById(R.id.chexingRelLay).performClick();
        ListView types = field(list.get(), "listView");
        waitRows(types, "[全部, 乘用车, 客车, 卡车, 电动车, 专用车, 房车, 农用车, 其他]");
        click(types, 3);
        assertEquals("卡车", ((TextView) list.get().findViewById(R.id.chexingTv)).getText().toString());
        waitRows(goods, "[卡车通风刹车盘]");
        click(types, 6);
        assertTrue(Host.runUntil(() -> list.get().findViewById(R.id.emptylayout).getVisibility() == View.VISIBLE, 10000));
    }

    /** The mall (XDWholeSaleActivity) from the home's mall ad. */
    private static ActivityController<? extends Activity> mall(ActivityController<? extends Activity> home) throws Exception {
        View mallAd = home.get().findViewById(R.id.app_5);
        assertTrue(Host.runUntil(mallAd::hasOnClickListeners, 10000));
        mallAd.performClick();
        return next(home, XDWholeSaleActivity.class);
    }

    // ---- helpers ----

    /** Follows the activity to the next one it starts, which must be of that type. */
    private static ActivityController<? extends Activity> next(ActivityController<? extends Activity> from, Class<?> type)
            throws Exception {
        ActivityController<? extends Activity> to = Host.follow(from, 10000);
        assertNotNull("nothing started after " + from.get().getClass().getSimpleName() + "; toast: " + ShadowToast.getTextOfLatestToast(), to);
        assertEquals(type, to.get().getClass());
        return to;
    }

    /** Waits until the list shows these rows (see rows). */
    private static void waitRows(AdapterView<?> list, String expected) throws InterruptedException {
        Host.runUntil(() -> list.getAdapter() != null && expected.equals(rows(list)), 10000);
        assertEquals(expected, list.getAdapter() == null ? "no adapter" : rows(list));
    }

    /** Taps the item at that position as a finger would. */
    private static void click(AdapterView<?> list, int position) {
        int at = position + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        list.performItemClick(list.getAdapter().getView(at, null, (ViewGroup) list), at, list.getAdapter().getItemId(at));
    }

    /** A private field of the screen (a popup's list, which only the popup shows). */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** The first text of each row of the list (its headers and footers left out). */
    private static String rows(AdapterView<?> list) {
        StringBuilder out = new StringBuilder("[");
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
        for (int i = headers; i < list.getAdapter().getCount() - footers; i++) {
            String row = texts(list.getAdapter().getView(i, null, (ViewGroup) list));
            out.append(i > headers ? ", " : "").append(row.split("\\|")[0]);
        }
        return out.append("]").toString();
    }

    /** The texts a view shows, joined by |. */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
