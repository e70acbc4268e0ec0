/*
 * Robolectric tests that drive the mall, goods-list, goods-detail, scan-to-buy and store screens
 * of the app against a BackendServer started in the same process. Each test logs in through Host,
 * taps views as a user would, and moves from screen to screen with next(), which takes the
 * activity just started and checks its class. Lists are checked by rendering each adapter row and
 * reducing it to text with rows() and texts(). Asynchronous loading is handled by polling with
 * Host.runUntil, usually for up to 10000 ms. The server field and the system properties a test
 * sets are shared state, so stopBackend resets them after every test.
 */
package com.dranoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoria.app.activity.CarCompanyStoreToActivity;
import com.dranoria.app.activity.CardListsActivity;
import com.dranoria.app.activity.CompanyMallGoodsClassificationActivity;
import com.dranoria.app.activity.CompanyMallGoodsClassificationToActivity;
import com.dranoria.app.activity.CompanyMallSearchGoodsListActivity;
import com.dranoria.app.activity.CompanyMallStoreActivity;
import com.dranoria.app.activity.CompanyMallStoreGoodsListActivity;
import com.dranoria.app.activity.CompanyStoreShowActivity;
import com.dranoria.app.activity.CompanycategoryShowActivity;
import com.dranoria.app.activity.EnGroupListActivity;
import com.dranoria.app.activity.EnShowListFragment;
import com.dranoria.app.activity.GoodsClassificationActivity;
import com.dranoria.app.activity.GoodsDescirptionActivity;
import com.dranoria.app.activity.GoodsListActivity;
import com.dranoria.app.activity.GoodsScreenActivity;
import com.dranoria.app.activity.MallGoodsClassificationActivity;
import com.dranoria.app.activity.SearchToCategoryListActivity;
import com.dranoria.app.activity.SearchToGoodsListActivity;
import com.dranoria.app.activity.SelectCarActivity;
import com.dranoria.app.activity.ShowBrandCategoryActivity;
import com.dranoria.app.activity.ShowBrandSelectorActivity;
import com.dranoria.app.activity.ShowBrandStyleActivity;
import com.dranoria.app.activity.SweepBuyActivity;
import com.dranoria.app.activity.ThirdPropertySelectedActivity;
import com.dranoria.app.activity.XDWholeSaleActivity;
import com.dranoria.app.widget.GoodsViewGroup;
import com.dranoria.app.zxing.activity.CaptureActivity;
import com.dranoria.server.BackendServer;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The mall's goods jobs against the in-process backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoodsJobsTest {

    /**
     * The backend of the running test; each test assigns it first, so stopBackend can close it
     * even when an assertion fails partway through.
     */
    private BackendServer server;

    /**
     * Runs after every test, passed or failed, so one test's server and system properties never
     * reach the next test in the same JVM.
     */
    @After
    public void stopBackend() {
        // Null when a test failed before Host.backend() returned, so there is nothing to close.
        if (server != null) {
            server.close();
        }
        // System properties are JVM-wide; app.location in particular is set only by the shop tests
        // and must not leak into the others.
        System.clearProperty("app.server");
        System.clearProperty("app.location");
    }

    /** The home's mall ad → the mall → 配件 → categories → the goods list, its pages → 筛选. */
    @Test
    public void browseTheMallByCategory() throws Exception {
        // The hot-goods grid fills asynchronously, so the test polls until all six items are there
        // before reading them.
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        ActivityController<? extends Activity> mall = mall(home);
        AdapterView<?> hot = (AdapterView<?>) mall.get().findViewById(R.id.hotGoodsGv);
        // rows() takes the first text of each cell, which here is the goods name.
        assertTrue(Host.runUntil(() -> hot.getCount() == 6, 10000));
        Host.show(mall.get(), "goods-1-mall");
        assertEquals("[大众朗逸专用机油滤芯, 亚麻四季汽车座垫, 卡车通风刹车盘, 布雷博陶瓷刹车片, NGK铱金火花塞 ILZKR7B11, 博世机油滤清器 0986AF0089]", rows(hot));
        // Its own ad (app_g1, of type mall_cat) → that category's goods.
        View ownAd = mall.get().findViewById(R.id.app_g1);
        // The ad gets its click listener only some time after the screen opens, and tapping before
        // that would start nothing, so the test waits for the listener.
        assertTrue(Host.runUntil(ownAd::hasOnClickListeners, 10000));
        ownAd.performClick();
        ActivityController<? extends Activity> adList = next(mall, GoodsListActivity.class);
        // The ad's target category reaches the list as the cat_id extra.
        assertEquals("129", adList.get().getIntent().getStringExtra("cat_id"));

        // The mall is still the started activity here, so its own views can be tapped again after
        // the ad's list was followed.
        mall.get().findViewById(R.id.peijianquLinLay).performClick();
        ActivityController<? extends Activity> kinds = next(mall, MallGoodsClassificationActivity.class);
        ListView second = (ListView) kinds.get().findViewById(R.id.secondLv);
        // The second-level list is built only after the category tree has loaded; three rows means
        // the whole level is present.
        assertTrue(Host.runUntil(() -> second.getAdapter() != null && second.getAdapter().getCount() == 3, 10000));
        Host.show(kinds.get(), "goods-1-categories");
        // 确定: the whole first-level category, paged.
        kinds.get().findViewById(R.id.ok_RelLay).performClick();
        ActivityController<? extends Activity> list = next(kinds, GoodsListActivity.class);
        PullToRefreshListView goods = (PullToRefreshListView) list.get().findViewById(R.id.goodLv);
        // Five goods of the first-level category across the pages loaded so far.
        waitRows(goods.getRefreshableView(), "[大众朗逸专用机油滤芯, 卡车通风刹车盘, 布雷博陶瓷刹车片, NGK铱金火花塞 ILZKR7B11, 博世机油滤清器 0986AF0089]");
        Host.show(list.get(), "goods-1-list");
        // Past the last page: nothing more, and the app says so.
        ShadowToast.reset();
        ((GoodsListActivity) list.get()).onPullUpToRefresh(goods);
        assertTrue(Host.runUntil(() -> "暂无更多商品".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The adapter count includes two entries besides the goods (the pull-to-refresh list's
        // added views), so five goods read as 7, and the failed page added nothing.
        assertEquals(5 + 2, goods.getRefreshableView().getAdapter().getCount());
        // A row → the goods' detail.
        click(goods.getRefreshableView(), 1);
        ActivityController<? extends Activity> detail = next(list, GoodsDescirptionActivity.class);
        assertEquals("3004", detail.get().getIntent().getStringExtra("goods_id"));

        list.get().findViewById(R.id.selectionRelLay).performClick();
        ActivityController<? extends Activity> screen = next(list, GoodsScreenActivity.class);
        ListView first = (ListView) screen.get().findViewById(R.id.firstListview);
        // The first column of the screen lists 全部 and then the category's three subcategories.
        assertTrue(Host.runUntil(() -> first.getAdapter().getCount() == 4, 10000));
        Host.show(screen.get(), "goods-1-screen");
        assertEquals("[全部, 发动机配件, 制动系统, 电器配件]", rows(first));
        // 确定 at once: the highlighted 全部, the whole category.
        screen.get().findViewById(R.id.okTv).performClick();
        // getNextStartedActivity pops that start off the queue, so the next() further on sees only
        // the start made after a subcategory is chosen.
        assertEquals("129", shadowOf(screen.get()).getNextStartedActivity().getStringExtra("cat_id"));
        // Choosing 发动机配件 fills the right-hand list with its leaves, preceded by 全部.
        click(first, 1);
        waitRows((ListView) screen.get().findViewById(R.id.secondListview), "[全部, 机油滤清器, 火花塞]");
        screen.get().findViewById(R.id.okTv).performClick();
        // With a subcategory chosen, 确定 opens the property-filter list instead of the plain goods
        // list.
        ActivityController<? extends Activity> screened = next(screen, ThirdPropertySelectedActivity.class);
        waitRows(((PullToRefreshListView) screened.get().findViewById(R.id.goodsListView)).getRefreshableView(),
                "[大众朗逸专用机油滤芯, NGK铱金火花塞 ILZKR7B11, 博世机油滤清器 0986AF0089]");
        // A leaf: its goods, then one of its properties' values.
        AdapterView<?> leaves = (AdapterView<?>) second.getAdapter().getView(0, null, second).findViewById(R.id.categoryList);
        assertEquals("[机油滤清器, 火花塞]", rows(leaves));
        click(leaves, 0);
        // The leaf is opened from the categories screen, which is still the running activity that
        // starts it.
        ActivityController<? extends Activity> leaf = next(kinds, ThirdPropertySelectedActivity.class);
        ListView leafGoods = ((PullToRefreshListView) leaf.get().findViewById(R.id.goodsListView)).getRefreshableView();
        AdapterView<?> props = (AdapterView<?>) leaf.get().findViewById(R.id.grid);
        // Both the property grid and the goods list load separately; the test waits for two
        // properties and two goods (2 + 2 adapter entries).
        assertTrue(Host.runUntil(() -> props.getAdapter() != null && props.getAdapter().getCount() == 2 && leafGoods.getAdapter().getCount() == 2 + 2, 10000));
        assertEquals("[大众朗逸专用机油滤芯, 博世机油滤清器 0986AF0089]", rows(leafGoods));
        click(props, 0);
        // The values list of the property popup lives only in a private field, so it is read by
        // reflection.
        ListView values = field(leaf.get(), "listView");
        assertEquals("[博世, 马勒]", rows(values));
        click(values, 0);
        // Picking 博世 narrows the leaf's goods from two to one, that is 1 + 2 adapter entries.
        assertTrue(Host.runUntil(() -> leafGoods.getAdapter().getCount() == 1 + 2, 10000));
        Host.show(leaf.get(), "goods-1-leaf");
        assertEquals("[博世机油滤清器 0986AF0089]", rows(leafGoods));
        // A goods row → its detail.
        click(leafGoods, 0);
        // Row 0 of the narrowed list is the only remaining goods, whose id the detail receives.
        assertEquals("3001", next(leaf, GoodsDescirptionActivity.class).get().getIntent().getStringExtra("goods_id"));

    }

    /** The mall's car kinds → SelectCarActivity → the goods for that car type → the 车型 drop-down. */
    @Test
    public void browseTheMallByCarType() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> mall = mall(Host.login(server, "zhangsan", "123456"));
        // The 乘用车 entry in the mall opens the car-type selector.
        mall.get().findViewById(R.id.chengyongTv).performClick();
        ActivityController<? extends Activity> select = next(mall, SelectCarActivity.class);
        // Left column: car zones; right column: goods kinds, each starting with 全部.
        ListView zones = (ListView) select.get().findViewById(R.id.kindListview), kinds = (ListView) select.get().findViewById(R.id.subkindListview);
        waitRows(zones, "[全部, 乘用车, 客车, 卡车, 电动车, 专用车, 房车, 农用车, 其他]");
        waitRows(kinds, "[全部, 汽车配件, 汽车用品, 汽车漆料, 维修工具]");
        Host.show(select.get(), "goods-2-select-car");
        // Position 1 of the kinds list is 汽车配件; the zone stays as the mall entry set it.
        click(kinds, 1);
        select.get().findViewById(R.id.okTv).performClick();
        ActivityController<? extends Activity> list = next(select, GoodsListActivity.class);
        ListView goods = ((PullToRefreshListView) list.get().findViewById(R.id.goodLv)).getRefreshableView();
        // The list's header shows the car type carried over from the selector.
        assertEquals("乘用车", ((TextView) list.get().findViewById(R.id.chexingTv)).getText().toString());
        waitRows(goods, "[大众朗逸专用机油滤芯, 布雷博陶瓷刹车片, NGK铱金火花塞 ILZKR7B11, 博世机油滤清器 0986AF0089]");
        Host.show(list.get(), "goods-2-list");
        // The 车型 drop-down: another car type, the same category.
        list.get().findViewById(R.id.chexingRelLay).performClick();
        // The 车型 drop-down is a popup list held in a private field.
        ListView types = field(list.get(), "listView");
        waitRows(types, "[全部, 乘用车, 客车, 卡车, 电动车, 专用车, 房车, 农用车, 其他]");
        // Position 3 of [全部, 乘用车, 客车, 卡车, …] is 卡车, which both relabels the header and reloads the
        // goods.
        click(types, 3);
        assertEquals("卡车", ((TextView) list.get().findViewById(R.id.chexingTv)).getText().toString());
        waitRows(goods, "[卡车通风刹车盘]");
        // Position 6 is 房车, which has no goods in this category, so the list gives way to the
        // empty layout.
        click(types, 6);
        assertTrue(Host.runUntil(() -> list.get().findViewById(R.id.emptylayout).getVisibility() == View.VISIBLE, 10000));
    }

    /** The mall's search box → SearchToGoodsListActivity; a word that matches nothing → the empty layout. */
    @Test
    public void searchTheMall() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> mall = mall(Host.login(server, "zhangsan", "123456"));
        // type() focuses the box first, as a user's tap would, before setting the text.
        type(mall.get(), R.id.edit_searchtext, "刹车");
        // The screens ignore a second tap within a second of the previous one, so the test waits
        // before tapping search.
        pause();
        mall.get().findViewById(R.id.search).performClick();
        ActivityController<? extends Activity> found = next(mall, SearchToGoodsListActivity.class);
        ListView goods = ((PullToRefreshListView) found.get().findViewById(R.id.goodsListView)).getRefreshableView();
        // Only the two goods whose names contain 刹车 match.
        waitRows(goods, "[卡车通风刹车盘, 布雷博陶瓷刹车片]");
        Host.show(found.get(), "goods-3-search");
        click(goods, 1);
        ActivityController<? extends Activity> detail = next(found, GoodsDescirptionActivity.class);
        // Row 1 of the results is 布雷博陶瓷刹车片, whose id the detail receives.
        assertEquals("3003", detail.get().getIntent().getStringExtra("goods_id"));
        // Again in place, with a word that no goods has.
        type(found.get(), R.id.edit_searchtext, "不存在的商品");
        found.get().findViewById(R.id.search).performClick();
        assertTrue(Host.runUntil(() -> found.get().findViewById(R.id.emptylayout).getVisibility() == View.VISIBLE, 10000));
        Host.show(found.get(), "goods-3-nothing");
        // Only the two non-goods adapter entries remain, so no goods are shown.
        assertEquals(0, goods.getAdapter().getCount() - 2);
    }

    /** A goods row → GoodsDescirptionActivity: pictures, specs, price, properties; call; share. */
    @Test
    public void goodsDetail() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> mall = mall(Host.login(server, "zhangsan", "123456"));
        AdapterView<?> hot = (AdapterView<?>) mall.get().findViewById(R.id.hotGoodsGv);
        // waitRows also checks the grid is fully loaded before a cell is tapped.
        waitRows(hot, "[大众朗逸专用机油滤芯, 亚麻四季汽车座垫, 卡车通风刹车盘, 布雷博陶瓷刹车片, NGK铱金火花塞 ILZKR7B11, 博世机油滤清器 0986AF0089]");
        // Cell 3 is 布雷博陶瓷刹车片, the goods with specs, a price range and a seller number.
        click(hot, 3);
        ActivityController<? extends Activity> detail = next(mall, GoodsDescirptionActivity.class);
        TextView name = (TextView) detail.get().findViewById(R.id.goodName);
        // The detail loads asynchronously; a non-empty name means the data has arrived.
        assertTrue(Host.runUntil(() -> name.getText().length() > 0, 10000));
        Host.show(detail.get(), "goods-4-detail");
        assertEquals("布雷博陶瓷刹车片", name.getText().toString());
        assertEquals("\uffe5220.00-260.00", ((TextView) detail.get().findViewById(R.id.singprice)).getText().toString());
        assertEquals("\uffe5320.00", ((TextView) detail.get().findViewById(R.id.marketPrice)).getText().toString());
        // The dot strip under the pictures has two children.
        assertEquals(2, ((ViewGroup) detail.get().findViewById(R.id.dotLayout)).getChildCount());
        // One property row, its first text 品牌.
        assertEquals("[品牌]", rows((AdapterView<?>) detail.get().findViewById(R.id.parameterList)));
        // The cart badge: the pieces in the user's cart.
        TextView badge = (TextView) detail.get().findViewById(R.id.tv_list_num);
        // The badge becomes visible only once the cart count has loaded.
        assertTrue(Host.runUntil(() -> badge.getVisibility() == View.VISIBLE, 10000));
        // Sums goods_num over the backend's cart rows whose user_id is "101", so the expected
        // badge follows the stored cart, not a fixed number.
        int pieces = 0;
        for (com.google.gson.JsonElement line : server.table("cart")) {
            pieces += "101".equals(line.getAsJsonObject().get("user_id").getAsString()) ? line.getAsJsonObject().get("goods_num").getAsInt() : 0;
        }
        assertEquals(String.valueOf(pieces), badge.getText().toString());
        // The specs to choose from, in the buy popup.
        detail.get().findViewById(R.id.selectLayout).performClick();
        // The buy popup and its spec group are reachable only through the activity's private
        // popupWindow field.
        GoodsViewGroup<?> specs = (GoodsViewGroup<?>) ((android.widget.PopupWindow) field(detail.get(), "popupWindow")).getContentView().findViewById(R.id.viewGroup);
        // texts() joins the visible texts of the spec group's children with |, one per spec.
        assertEquals("前轮|后轮", texts(specs));
        ((android.widget.PopupWindow) field(detail.get(), "popupWindow")).dismiss();
        // Call: the seller's number.
        detail.get().findViewById(R.id.phonelin).performClick();
        // The call is started as an activity intent whose data is a tel: URI.
        Intent call = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals("tel:13900000002", call.getDataString());
        // Share: without WeChat the app says so.
        detail.get().findViewById(R.id.gosharelayout).performClick();
        ((android.widget.PopupWindow) field(detail.get(), "sharePopup")).getContentView().findViewById(R.id.wx_frends_share).performClick();
        // No WeChat is installed under Robolectric, so sharing stops at this toast.
        assertEquals("抱歉，您尚未安装微信", ShadowToast.getTextOfLatestToast());

        // A goods whose seller left no number.
        click(hot, 2);
        ActivityController<? extends Activity> other = next(mall, GoodsDescirptionActivity.class);
        TextView otherName = (TextView) other.get().findViewById(R.id.goodName);
        // Waits for this goods' name specifically, since the badge or toast of the earlier detail
        // could otherwise satisfy a weaker check.
        assertTrue(Host.runUntil(() -> "卡车通风刹车盘".equals(otherName.getText().toString()), 10000));
        other.get().findViewById(R.id.phonelin).performClick();
        assertEquals("电话号码未填写", ShadowToast.getTextOfLatestToast());
        // Nothing was started: the missing number only produces the toast.
        assertEquals(null, shadowOf(other.get()).getNextStartedActivity());
    }

    /** A goods that is gone → the refusal; 加入购物车 then still opens the buy popup. */
    @Test
    public void aGoneGoodsStillOpensTheBuyPopup() throws Exception {
        server = Host.backend();
        Host.login(server, "zhangsan", "123456");
        // The detail is opened directly with an id that the backend does not hold, bypassing any
        // list.
        Intent gone = new Intent(RuntimeEnvironment.getApplication(), GoodsDescirptionActivity.class)
                .putExtra("goods_id", "9999").putExtra("channel", "1");
        // setup() runs the activity through create, start and resume, which sends the detail
        // request.
        Activity detail = Robolectric.buildActivity(GoodsDescirptionActivity.class, gone).setup().get();
        assertTrue(Host.runUntil(() -> "商品不存在或已下架".equals(ShadowToast.getTextOfLatestToast()), 10000));
        detail.findViewById(R.id.shopcarLin).performClick();
        // Even after the refusal toast, the cart button still shows the buy popup.
        assertTrue(((android.widget.PopupWindow) field(detail, "popupWindow")).isShowing());
    }

    /**
     * The mall and a goods detail from the home: a company's home carousel ads of type mall_cat and
     * mall_detail; the goods detail's rule: a user of group 6 sees masked prices, and buying asks for the
     * upgrade, whose 确认 opens EnGroupListActivity.
     */
    @Test
    public void theHomesMallAdsAndTheMaskedPricesOfGroupSix() throws Exception {
        server = Host.backend();
        // peijian is logged in here, the user whose prices are masked on the screens below.
        ActivityController<? extends Activity> home = Host.login(server, "peijian", "123456");
        // The home ads are told apart by the colour of their picture, see homeAd.
        homeAd(home, 0xffe67e22).performClick();
        ActivityController<? extends Activity> list = next(home, GoodsListActivity.class);
        ListView goods = ((PullToRefreshListView) list.get().findViewById(R.id.goodLv)).getRefreshableView();
        waitRows(goods, "[大众朗逸专用机油滤芯, 博世机油滤清器 0986AF0089]");
        Host.show(list.get(), "goods-4-group6-list");
        // The rendered row at adapter position 1 shows *** where a price would be.
        assertTrue(texts(goods.getAdapter().getView(1, null, goods)).contains("***"));

        homeAd(home, 0xfff39c12).performClick();
        ActivityController<? extends Activity> detail = next(home, GoodsDescirptionActivity.class);
        TextView name = (TextView) detail.get().findViewById(R.id.goodName);
        assertTrue(Host.runUntil(() -> "布雷博陶瓷刹车片".equals(name.getText().toString()), 10000));
        Host.show(detail.get(), "goods-4-group6-detail");
        assertEquals("\u00a5 ***.00", ((TextView) detail.get().findViewById(R.id.singprice)).getText().toString());
        assertEquals("升级查看价格", ((TextView) detail.get().findViewById(R.id.marketPrice)).getText().toString());
        // For this user the cart button asks for the upgrade instead of opening the buy popup.
        detail.get().findViewById(R.id.shopcarLin).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("升级后可以购买", shadowOf(dialog).getTitle().toString());
        // BUTTON_POSITIVE is the dialog's 确认, which must start the group list.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        next(detail, EnGroupListActivity.class);
    }

    /**
     * A person's scan icon → CaptureActivity reads a camera frame holding the QR
     * code of a goods → SweepBuyActivity → 购买 with a spec → the cart. Rule: no spec picked →
     * "规格或价格为空，不允许购买", nothing added.
     */
    @Test
    public void scanToBuy() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        // Granted before the scan icon is tapped, so the capture screen can open the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.get().findViewById(R.id.sweep_code).performClick();
        ActivityController<? extends Activity> capture = next(home, CaptureActivity.class);
        // The capture screen's camera and preview size are private, so the test reads them to
        // build a frame of exactly that size.
        Camera camera = field(capture.get(), "camera");
        int width = field(capture.get(), "previewWidth"), height = field(capture.get(), "previewHeight");
        // The QR text stored with goods 3003 is drawn into a preview frame and handed to the
        // camera's preview callback, as a real camera frame would be.
        shadowOf(camera).invokePreviewCallback(frame(server.row("goods", "goods_id", "3003").get("qr_content").getAsString(), width, height));
        ActivityController<? extends Activity> buy = next(capture, SweepBuyActivity.class);
        // After a successful decode the capture screen finishes itself as it opens the buy screen.
        assertTrue(capture.get().isFinishing());
        TextView name = (TextView) buy.get().findViewById(R.id.goodName);
        assertTrue(Host.runUntil(() -> name.getText().length() > 0, 10000));
        Host.show(buy.get(), "goods-11-sweep-buy");
        assertEquals("布雷博陶瓷刹车片", name.getText().toString());
        assertEquals("泉城汽配商行", ((TextView) buy.get().findViewById(R.id.mall_name)).getText().toString());
        assertEquals("\uffe5220.00-260.00", ((TextView) buy.get().findViewById(R.id.singprice)).getText().toString());
        GoodsViewGroup<?> specs = (GoodsViewGroup<?>) buy.get().findViewById(R.id.viewGroup);
        // The scan screen shows the same two specs as the detail's buy popup.
        assertEquals("前轮|后轮", texts(specs));
        // No spec picked: refused by the screen, the cart unchanged.
        int lines = server.table("cart").size();
        buy.get().findViewById(R.id.buy).performClick();
        assertEquals("规格或价格为空，不允许购买", ShadowToast.getTextOfLatestToast());
        // 后轮, two of them.
        specs.getChildAt(1).performClick();
        // One tap on add raises the quantity to 2.
        buy.get().findViewById(R.id.add).performClick();
        buy.get().findViewById(R.id.buy).performClick();
        ActivityController<? extends Activity> cart = next(buy, CardListsActivity.class);
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        assertEquals(lines + 1, server.table("cart").size());
        // The new row is appended, so it sits at index lines, the old count.
        JsonObject line = server.table("cart").get(lines).getAsJsonObject();
        // Checks user, goods, spec id, spec text and quantity in one string so a failure shows all
        // five.
        assertEquals("101|3003|30032|后轮|2", line.get("user_id").getAsString() + "|" + line.get("goods_id").getAsString() + "|"
                + line.get("goods_spec_id").getAsString() + "|" + line.get("goods_spec_val").getAsString() + "|" + line.get("goods_num").getAsString());
        // The cart screen is opened with channel "1".
        assertEquals("1", cart.get().getIntent().getStringExtra("channel"));
    }

    /** A camera preview frame (NV21) of that size showing the QR code of the text on white. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code is a square 20 pixels smaller than the shorter side, leaving a white margin;
        // for a 640×480 preview, side is 460.
        int side = Math.min(width, height) - 20;
        // Each set bit of the matrix is a dark module.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size luminance plane followed by half as many interleaved chroma
        // bytes; 640×480 gives 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 255 makes every luminance byte white; the chroma bytes are filled too but do not affect
        // the luminance the decoder reads.
        java.util.Arrays.fill(frame, (byte) 255);
        // Centres the code; for 640×480 and side 460, left is 90 and top is 10.
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Only the luminance plane is written: pixel (x, y) of the code lands at row
                    // top + y, column left + x.
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    /**
     * A company's 我的 → 我的商铺 → its own store: a category's goods with their
     * purchase prices, 分类 there (for a result) and from the store, search, share.
     */
    @Test
    public void theMerchantsOwnStore() throws Exception {
        server = Host.backend();
        // myStore logs in as this company and opens its own store screen.
        ActivityController<? extends Activity> store = myStore("kuaixiu");
        AdapterView<?> cats = (AdapterView<?>) store.get().findViewById(R.id.gv_category);
        waitRows(cats, "[汽车配件, 汽车用品, 汽车漆料, 维修工具]");
        TextView company = (TextView) store.get().findViewById(R.id.company_name_tv);
        assertTrue(Host.runUntil(() -> company.getText().length() > 0, 10000));
        Host.show(store.get(), "goods-13-store");
        assertEquals("济南快修汽车服务有限公司", company.getText().toString());
        // The store header shows the company's certification state.
        assertEquals("商家已认证", ((TextView) store.get().findViewById(R.id.already_renzheng)).getText().toString());

        // A category: the store's own goods in it, each with its purchase price.
        click(cats, 0);
        ActivityController<? extends Activity> list = next(store, CompanyMallStoreGoodsListActivity.class);
        ListView goods = ((PullToRefreshListView) list.get().findViewById(R.id.goodLv)).getRefreshableView();
        waitRows(goods, "[大众朗逸专用机油滤芯, NGK铱金火花塞 ILZKR7B11, 博世机油滤清器 0986AF0089]");
        Host.show(list.get(), "goods-13-list");
        // The row is passed as the message too, so a failure shows which texts the row had.
        assertTrue(texts(goods.getAdapter().getView(1, null, goods)), texts(goods.getAdapter().getView(1, null, goods)).contains("进价：20.00"));
        // Its 分类: a leaf chosen there comes back and narrows the list.
        list.get().findViewById(R.id.kind_rel).performClick();
        // peek leaves the request in the queue, so next() below can still follow it while the test
        // keeps its intent for the reply.
        Intent asked = shadowOf(list.get()).peekNextStartedActivityForResult().intent;
        ActivityController<? extends Activity> pick = next(list, CompanyMallGoodsClassificationToActivity.class);
        ListView second = (ListView) pick.get().findViewById(R.id.secondLv);
        waitRows(second, "[发动机配件]");
        AdapterView<?> leaves = (AdapterView<?>) second.getAdapter().getView(0, null, second).findViewById(R.id.categoryList);
        assertEquals("[机油滤清器, 火花塞]", rows(leaves));
        // Position 1 of the leaves is 火花塞; picking it finishes the picker with a result.
        click(leaves, 1);
        assertTrue(pick.get().isFinishing());
        // Robolectric does not pass a finished activity's result to its caller by itself, so the
        // test delivers the picker's code and intent to the list.
        shadowOf(list.get()).receiveResult(asked, shadowOf(pick.get()).getResultCode(), shadowOf(pick.get()).getResultIntent());
        // The list reloads for the chosen leaf, leaving one goods.
        waitRows(goods, "[NGK铱金火花塞 ILZKR7B11]");

        // 分类 from the store: only the categories that hold its goods.
        store.get().findViewById(R.id.kind_rel).performClick();
        ActivityController<? extends Activity> tree = next(store, CompanyMallGoodsClassificationActivity.class);
        // 维修工具 is missing: the store's tree lists only the categories that hold its goods.
        waitRows((ListView) tree.get().findViewById(R.id.firstLv), "[汽车配件, 汽车用品, 汽车漆料]");
        Host.show(tree.get(), "goods-13-categories");

        // Search in the store.
        type(store.get(), R.id.edit_searchtext, "机油");
        // Another tap on this screen follows closely, so the test waits out the one-second tap
        // guard.
        pause();
        store.get().findViewById(R.id.search).performClick();
        ActivityController<? extends Activity> found = next(store, CompanyMallSearchGoodsListActivity.class);
        waitRows(((PullToRefreshListView) found.get().findViewById(R.id.goodLv)).getRefreshableView(), "[大众朗逸专用机油滤芯, 博世机油滤清器 0986AF0089]");
        Host.show(found.get(), "goods-13-search");

        // Share the store: without WeChat the app says so.
        store.get().findViewById(R.id.share_Relay).performClick();
        ((android.widget.PopupWindow) field(store.get(), "sharePopupWin")).getContentView().findViewById(R.id.wx_quan_share).performClick();
        assertEquals("抱歉，您尚未安装微信", ShadowToast.getTextOfLatestToast());
    }

    /** A company's 我的 → 我的商铺: its own store. */
    private ActivityController<? extends Activity> myStore(String user) throws Exception {
        // The company user logs in with the same password the tests use for every account.
        ActivityController<? extends Activity> home = Host.login(server, user, "123456");
        home.get().findViewById(R.id.new_personCenterLayout).performClick();
        // The personal centre is whatever activity the home starts next; Host.follow returns it.
        ActivityController<? extends Activity> me = Host.follow(home, 10000);
        // 我的商铺 is checked only after it is shown, since the centre may lay it out after loading
        // the user's data.
        assertTrue(Host.runUntil(() -> me.get().findViewById(R.id.myshop) != null && me.get().findViewById(R.id.myshop).isShown(), 10000));
        assertEquals(View.VISIBLE, me.get().findViewById(R.id.myshop).getVisibility());
        me.get().findViewById(R.id.myshop).performClick();
        return next(me, CompanyMallStoreActivity.class);
    }

    /** A company with no goods → 我的商铺 → 分类: no categories, the screen stays. */
    @Test
    public void theCategoriesOfAStoreWithoutGoods() throws Exception {
        server = Host.backend();
        // qdlt's company has no goods in the backend.
        ActivityController<? extends Activity> store = myStore("qdlt");
        TextView company = (TextView) store.get().findViewById(R.id.company_name_tv);
        assertTrue(Host.runUntil(() -> "鲁通轮胎服务中心".equals(company.getText().toString()), 10000));
        store.get().findViewById(R.id.kind_rel).performClick();
        ActivityController<? extends Activity> tree = next(store, CompanyMallGoodsClassificationActivity.class);
        // The category screen logs under this tag once it has counted the first level, which is
        // the signal that loading ended even though nothing shows.
        assertTrue(Host.runUntil(() -> !ShadowLog.getLogsForTag("==第一级数量").isEmpty(), 10000));
        Host.show(tree.get(), "goods-13-no-categories");
        assertEquals("[]", rows((ListView) tree.get().findViewById(R.id.firstLv)));
        // With no categories the screen stays open rather than closing itself.
        assertFalse(tree.get().isFinishing());
    }

    /**
     * A shop (home ad → company list → row) → a category cell → its goods in that
     * shop, all loaded → "暂无更多商品", search there; 分类 → GoodsClassificationActivity → a leaf →
     * CarCompanyStoreToActivity; search → SearchToCategoryListActivity; a goods row → the detail.
     */
    @Test
    public void aCompanysGoodsByCategoryAndSearch() throws Exception {
        server = Host.backend();
        // A fixed location for the company list, read through this system property and cleared in
        // stopBackend.
        System.setProperty("app.location", "36.6512,117.1201");
        // shop() goes from the home's ad through the company list to the first company's page.
        ActivityController<? extends Activity> shop = shop(Host.login(server, "zhangsan", "123456"));
        AdapterView<?> cells = (AdapterView<?>) shop.get().findViewById(R.id.gv_category);
        waitRows(cells, "[汽车配件, 汽车用品, 汽车漆料, 维修工具]");
        click(cells, 0);
        ActivityController<? extends Activity> store = next(shop, CompanyStoreShowActivity.class);
        AbsListView goods = (AbsListView) store.get().findViewById(R.id.goodsGv);
        waitRows(goods, "[大众朗逸专用机油滤芯, NGK铱金火花塞 ILZKR7B11, 博世机油滤清器 0986AF0089]");
        Host.show(store.get(), "goods-7-store");
        // Scrolled to the end: all are loaded.
        AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) store.get();
        // First visible 0, 3 visible, 3 in total: the last item is on screen.
        scroll.onScroll(goods, 0, 3, 3);
        // Going idle at the end asks for more, and with every goods already loaded the screen only
        // toasts.
        scroll.onScrollStateChanged(goods, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("暂无更多商品", ShadowToast.getTextOfLatestToast());
        // Search inside the category.
        type(store.get(), R.id.edit_searchtext, "机油");
        pause();
        store.get().findViewById(R.id.search).performClick();
        waitRows(goods, "[大众朗逸专用机油滤芯, 博世机油滤清器 0986AF0089]");

        // 分类: the shop's own tree, a leaf → its goods.
        store.get().findViewById(R.id.kind_rel).performClick();
        // 分类 from a category opens the shop's own category tree.
        ActivityController<? extends Activity> kinds = next(store, GoodsClassificationActivity.class);
        ListView second = (ListView) kinds.get().findViewById(R.id.secondLv);
        // As in the merchant's view, only categories holding the shop's goods appear.
        waitRows((ListView) kinds.get().findViewById(R.id.firstLv), "[汽车配件, 汽车用品, 汽车漆料]");
        waitRows(second, "[发动机配件]");
        Host.show(kinds.get(), "goods-7-categories");
        AdapterView<?> leaves = (AdapterView<?>) second.getAdapter().getView(0, null, second).findViewById(R.id.categoryList);
        // Leaf 1 under 发动机配件 is 火花塞.
        click(leaves, 1);
        ActivityController<? extends Activity> leaf = next(kinds, CarCompanyStoreToActivity.class);
        AbsListView leafGoods = (AbsListView) leaf.get().findViewById(R.id.goodsGv);
        waitRows(leafGoods, "[NGK铱金火花塞 ILZKR7B11]");
        Host.show(leaf.get(), "goods-7-leaf");
        // The label shows the full path of the chosen leaf followed by × to clear it.
        assertEquals("汽车配件/发动机配件/火花塞×", ((TextView) leaf.get().findViewById(R.id.kind_name_tv)).getText().toString());

        // Search in the shop from its page; a row → the goods' detail.
        type(shop.get(), R.id.edit_searchtext, "滤");
        pause();
        shop.get().findViewById(R.id.search).performClick();
        ActivityController<? extends Activity> found = next(shop, SearchToCategoryListActivity.class);
        ListView foundGoods = ((PullToRefreshListView) found.get().findViewById(R.id.goodsListView)).getRefreshableView();
        waitRows(foundGoods, "[大众朗逸专用机油滤芯, 博世机油滤清器 0986AF0089]");
        click(foundGoods, 1);
        ActivityController<? extends Activity> detail = next(found, GoodsDescirptionActivity.class);
        // A shop's goods carry channel "2" and the shop's company_id to the detail, unlike the
        // mall's.
        assertEquals("3001|2|201", detail.get().getIntent().getStringExtra("goods_id") + "|" + detail.get().getIntent().getStringExtra("channel")
                + "|" + detail.get().getIntent().getStringExtra("company_id"));
        TextView name = (TextView) detail.get().findViewById(R.id.goodName);
        assertTrue(Host.runUntil(() -> "博世机油滤清器 0986AF0089".equals(name.getText().toString()), 10000));
    }

    /**
     * CarCompanyStoreToActivity 选择车型 → brand → series → model → back with its
     * model_id: the list shows only the goods for that model.
     */
    @Test
    public void filterAShopsGoodsByCarBrandSeriesAndModel() throws Exception {
        server = Host.backend();
        System.setProperty("app.location", "36.6512,117.1201");
        ActivityController<? extends Activity> shop = shop(Host.login(server, "zhangsan", "123456"));
        shop.get().findViewById(R.id.kind_rel).performClick();
        ActivityController<? extends Activity> kinds = next(shop, GoodsClassificationActivity.class);
        ListView second = (ListView) kinds.get().findViewById(R.id.secondLv);
        waitRows(second, "[发动机配件]");
        // Leaf 0 under 发动机配件 is 机油滤清器, which holds two of the shop's goods.
        click((AdapterView<?>) second.getAdapter().getView(0, null, second).findViewById(R.id.categoryList), 0);
        ActivityController<? extends Activity> list = next(kinds, CarCompanyStoreToActivity.class);
        waitRows((AbsListView) list.get().findViewById(R.id.goodsGv), "[大众朗逸专用机油滤芯, 博世机油滤清器 0986AF0089]");
        Host.show(list.get(), "goods-8-leaf");
        // The leaf's long label leaves 选择品牌 whole (one line) on the screen.
        TextView brand = (TextView) list.get().findViewById(R.id.tv_brand_selector);
        // getLocationInWindow fills x and y; only x is used.
        int[] at = new int[2];
        brand.getLocationInWindow(at);
        // The brand label must be one line and end inside the root view's width, so the long leaf
        // label beside it does not push it off screen.
        assertTrue(brand.getLineCount() == 1 && at[0] + brand.getWidth() <= brand.getRootView().getWidth());

        brand.performClick();
        ActivityController<? extends Activity> brands = next(list, ShowBrandSelectorActivity.class);
        ListView brandList = (ListView) brands.get().findViewById(R.id.lv_brand);
        // The brand rows hold a section letter and a name, and the | in the expected text makes
        // waitRows compare both.
        waitRows(brandList, "[A|奥迪, D|大众, F|丰田]");
        Host.show(brands.get(), "goods-8-brands");
        // rowIndex finds 丰田 by text rather than a fixed position, since letters and names share
        // rows.
        click(brandList, rowIndex(brandList, "丰田"));
        ActivityController<? extends Activity> series = next(brands, ShowBrandCategoryActivity.class);
        ListView seriesList = (ListView) series.get().findViewById(R.id.lv_car_category);
        waitRows(seriesList, "[卡罗拉, 凯美瑞]");
        click(seriesList, 0);
        ActivityController<? extends Activity> models = next(series, ShowBrandStyleActivity.class);
        ListView modelList = (ListView) models.get().findViewById(R.id.lv_car_style);
        waitRows(modelList, "[2017款 1.2T 自动GL, 2019款 1.2T 自动精英版]");
        Host.show(models.get(), "goods-8-models");
        // Choosing a model returns to the store list with that model's id.
        click(modelList, 0);
        ActivityController<? extends Activity> filtered = next(models, CarCompanyStoreToActivity.class);
        // The model chosen, 2017款 1.2T 自动GL, carries model_id 211.
        assertEquals("211", filtered.get().getIntent().getStringExtra("model_id"));
        waitRows((AbsListView) filtered.get().findViewById(R.id.goodsGv), "[博世机油滤清器 0986AF0089]");
        Host.show(filtered.get(), "goods-8-filtered");
    }

    /** A shop's page: the home's 洗车 ad → the company list → its first row (济南快修). */
    private static ActivityController<? extends Activity> shop(ActivityController<? extends Activity> home) throws Exception {
        // The ad with this picture colour replaces the home's content with the company list
        // fragment.
        homeAd(home, 0xff337ab7).performClick();
        // One-element array so the polling lambda can store the fragment it found.
        Fragment[] list = new Fragment[1];
        // Polls until the content fragment is the company list and its view exists, keeping it in
        // list[0].
        assertTrue(Host.runUntil(() -> (list[0] = ((FragmentActivity) home.get()).getSupportFragmentManager().findFragmentById(R.id.usercontent))
                instanceof EnShowListFragment && list[0].getView() != null, 10000));
        ListView rows = (ListView) list[0].getView().findViewById(R.id.en_show_list);
        // Waits until row 0 is 济南快修, since the rows depend on the location and the backend's
        // companies.
        assertTrue(Host.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0
                && texts(rows.getAdapter().getView(0, null, rows)).startsWith("济南快修汽车服务有限公司"), 10000));
        // The list's item-click listener is called with no view; it uses only the position.
        rows.performItemClick(null, 0, 0);
        // The company page is started by the home activity, which hosts the list fragment.
        ActivityController<? extends Activity> shop = next(home, CompanycategoryShowActivity.class);
        TextView name = (TextView) shop.get().findViewById(R.id.company_name_tv);
        assertTrue(Host.runUntil(() -> "济南快修汽车服务有限公司".equals(name.getText().toString()), 10000));
        return shop;
    }

    /** The home's second carousel's ad (listB) whose picture has that colour. */
    private static View homeAd(ActivityController<? extends Activity> home, int color) throws Exception {
        // The home's content fragment holds the carousel images in its private listB field.
        Fragment fragment = ((FragmentActivity) home.get()).getSupportFragmentManager().findFragmentById(R.id.usercontent);
        View[] found = new View[1];
        // The colour in the failure message names which ad was not found.
        assertTrue("no home ad " + Integer.toHexString(color), Host.runUntil(() -> {
            try {
                // listB is read again on every poll, since the carousel can replace its list while
                // images load.
                for (android.widget.ImageView ad : GoodsJobsTest.<java.util.List<android.widget.ImageView>>field(fragment, "listB")) {
                    if (ad.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                            && ((android.graphics.drawable.BitmapDrawable) ad.getDrawable()).getBitmap().getPixel(1, 1) == color) {
                        // No break: if several images match, the last one found is returned.
                        found[0] = ad;
                    }
                }
            } catch (Exception e) {
                // The lambda cannot throw the reflection's checked exceptions, so they are
                // wrapped.
                throw new AssertionError(e);
            }
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    /** Waits as long as a user between two taps: the screens drop a tap within a second of the last (Utils.isFastClick). */
    private static void pause() throws InterruptedException {
        // The condition never holds, so this always waits the full 1000 ms; the result is ignored.
        Host.runUntil(() -> false, 1000);
    }

    /**
     * Returns the adapter position, headers included, of the first row whose texts contain the
     * given text.
     */
    private static int rowIndex(ListView list, String text) {
        // The row view is built fresh from the adapter at each position, so rows scrolled off
        // screen are matched too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        // The message lists the rows seen, to show why the text was missing.
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** The mall (XDWholeSaleActivity) from the home's mall ad. */
    private static ActivityController<? extends Activity> mall(ActivityController<? extends Activity> home) throws Exception {
        // Like the category ad, the mall ad has no click listener until the home has loaded, so
        // the test waits for one.
        View mallAd = home.get().findViewById(R.id.app_5);
        assertTrue(Host.runUntil(mallAd::hasOnClickListeners, 10000));
        mallAd.performClick();
        return next(home, XDWholeSaleActivity.class);
    }

    // ---- helpers ----

    /** Follows the activity to the next one it starts, which must be of that type. */
    private static ActivityController<? extends Activity> next(ActivityController<? extends Activity> from, Class<?> type)
            throws Exception {
        // Host.follow returns null when nothing started within the time.
        ActivityController<? extends Activity> to = Host.follow(from, 10000);
        // On failure, the latest toast usually explains why the screen refused to move on.
        assertNotNull("nothing started after " + from.get().getClass().getSimpleName() + "; toast: " + ShadowToast.getTextOfLatestToast(), to);
        // The exact class is compared, so a subclass of the expected screen fails.
        assertEquals(type, to.get().getClass());
        return to;
    }

    /** Waits until the list shows these rows (see rows). */
    private static void waitRows(AdapterView<?> list, String expected) throws InterruptedException {
        // Rows are compared with all their texts only when the expected text contains |.
        boolean all = expected.contains("|");
        // The wait's result is ignored; the assertion below reports the rows actually seen.
        Host.runUntil(() -> list.getAdapter() != null && expected.equals(rows(list, all)), 10000);
        // Guards against a list that never got an adapter.
        assertEquals(expected, list.getAdapter() == null ? "no adapter" : rows(list, all));
    }

    /** Types the text into the box as a user does: the box first takes the focus. */
    private static void type(Activity activity, int box, String text) {
        EditText edit = (EditText) activity.findViewById(box);
        edit.requestFocus();
        // Robolectric does not move the focus as a tap would, so the activity's current focus is
        // set explicitly.
        shadowOf(activity).setCurrentFocus(edit);
        edit.setText(text);
    }

    /** Taps the item at that position as a finger would. */
    private static void click(AdapterView<?> list, int position) {
        // Positions exclude the list's headers; with one header, position 0 is adapter position 1.
        int at = position + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        // Builds a row view and passes it with the adapter's position and item id, as a real tap
        // on that row would.
        list.performItemClick(list.getAdapter().getView(at, null, (ViewGroup) list), at, list.getAdapter().getItemId(at));
    }

    /** A private field of the screen (a popup's list, which only the popup shows). */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, not at its superclasses.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        // Private fields must be made accessible before they can be read.
        f.setAccessible(true);
        // Unchecked: the caller's type T must match the field's value or the cast fails where the
        // value is used.
        return (T) f.get(owner);
    }

    /** The first text of each row of the list (its headers and footers left out). */
    private static String rows(AdapterView<?> list) {
        // Only each row's first text, so prices and other texts in the row are ignored.
        return rows(list, false);
    }

    /** Each row's first text, or all its texts joined by | when all. */
    private static String rows(AdapterView<?> list, boolean all) {
        // Output looks like a list: "[a, b]", or "[]" with no rows.
        StringBuilder out = new StringBuilder("[");
        // Headers and footers are left out; for lists other than ListView both counts are 0.
        int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
        int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
        for (int i = headers; i < list.getAdapter().getCount() - footers; i++) {
            // Each row is built fresh by the adapter, with no recycled view.
            String row = texts(list.getAdapter().getView(i, null, (ViewGroup) list));
            // A comma is added before every row but the first; splitting on | keeps the first
            // text, or the empty string for a row with none.
            out.append(i > headers ? ", " : "").append(all ? row : row.split("\\|")[0]);
        }
        return out.append("]").toString();
    }

    /** The texts a view shows, joined by |. */
    private static String texts(View view) {
        // Depth-first: a parent's own text comes before its children's.
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // Only this view's own visibility is checked, so a visible text inside a hidden parent
        // still counts; empty texts are skipped.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            // The separator goes only between texts, never in front of the first.
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        // Recurses into every child of a ViewGroup, in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
