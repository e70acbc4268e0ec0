/*
 * Robolectric tests that drive the home tab's user flows against an in-process backend: choosing a
 * city, reading news, opening ad pages, browsing and filtering company lists, company maps and
 * details, and a company account's home. Each test starts its own backend, logs in through Host,
 * taps views, follows the activity each tap starts, and waits with Host.runUntil polling until the
 * screen shows the expected data. The private helpers read library and app fields by reflection,
 * find dialog fragments and carousel ads by polling, and flatten view trees into "|"-joined
 * strings that the assertions match against. The backend and the two system properties the tests
 * use are torn down after every test.
 */
package com.dranoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dranoria.app.activity.AdvertiseActivity;
import com.dranoria.app.activity.CarCompanyLocationActivity;
import com.dranoria.app.activity.CompanyDetailShowActivity;
import com.dranoria.app.activity.CompanycategoryShowActivity;
import com.dranoria.app.activity.EnShowFilterFragment;
import com.dranoria.app.activity.EnShowListFragment;
import com.dranoria.app.activity.HomeMainActivity;
import com.dranoria.app.activity.ImageViewPager;
import com.dranoria.app.activity.LoginActivity;
import com.dranoria.app.activity.LuckyLearnActivity;
import com.dranoria.app.activity.NewsContentActivity;
import com.dranoria.app.activity.NewsListActivity;
import com.dranoria.app.activity.RoundCompanyActivity;
import com.dranoria.app.activity.ShowCitySelectorFragment;
import com.dranoria.app.activity.TimeSelectFragment;
import com.dranoria.app.activity.XDHomeFragment;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.server.BackendServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The home area's jobs from the home tab, against the in-process backend. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Each value is a "latitude,longitude" pair for the app.location property; the map test later
     * checks that the camera target latitude is 36.6512, the first half of JINAN.
     */
    private static final String JINAN = "36.6512,117.1201", QINGDAO = "36.0671,120.3826";

    /**
     * Set by each test as its first step and closed in stopBackend; it stays null if a test fails
     * before the backend is created.
     */
    private BackendServer server;

    /**
     * Runs after every test, including failed ones, so neither a running backend nor a location
     * set by one test carries over into the next test.
     */
    @After
    public void stopBackend() {
        // Guards the case where the test failed before it assigned the backend.
        if (server != null) {
            server.close();
        }
        // Both properties are cleared whether or not this test set them, so every test starts
        // without them.
        System.clearProperty("app.server");
        System.clearProperty("app.location");
    }

    // ---- choose a city ----

    @Test
    public void theCityLabelChoosesACityThatTheHomeThenShows() throws Exception {
        // Each test gets a fresh backend, so data that an earlier test changed, such as a
        // company's position, is not seen here.
        server = Host.backend();
        Activity home = Host.login(server, "zhangsan", "123456").get();
        chooseCity(home, "青岛");
        assertEquals("分站设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("青岛", ((TextView) home.findViewById(R.id.updateCity)).getText().toString());
        // The chosen city is also stored in the "sp_city" preferences under "city_id", and
        // choosing 青岛 stores "171".
        assertEquals("171", AppUtils.getSharedPreferences(home, "sp_city", "city_id"));
        // The token's city is 青岛 now, and the home shows 青岛's ads (its big ad is the 汽车商城 of 青岛).
        assertEquals("shop_detail", homepage().getAsJsonObject("data").getAsJsonArray("app_u4").get(0).getAsJsonObject().get("type").getAsString());
        ImageView bigAd = (ImageView) home.findViewById(R.id.app_5);
        // pixel() returns 0 until a bitmap is loaded, so this polls until the big ad slot holds
        // the expected picture.
        assertTrue(Host.runUntil(() -> pixel(bigAd) == 0xff9b59b6, 10000));
        // The top carousel: 青岛's one ad, 济南's gone.
        ViewGroup top = (ViewGroup) home.findViewById(R.id.PicturePlay);
        // pictures() joins the hex colours of the visible images in the carousel, so a single
        // colour with no "|" means only one ad is left and the earlier city's ads are gone.
        assertTrue(Host.runUntil(() -> pictures(top).equals("1abc9c"), 10000));
        Host.show(home, "home-1-qingdao");
    }

    @Test
    public void theLetterBarBeforeTheCitiesArriveAsksToWait() throws Exception {
        // The city replies are left waiting on the main looper, and nothing here runs the looper
        // before the touch, so the selector still has no cities when the letter bar is touched.
        server = Host.backend();
        Activity home = Host.login(server, "zhangsan", "123456").get();
        home.findViewById(R.id.updateCityLayout).performClick();
        // The selector opens and asks for the cities; their reply waits for the main looper.
        ((FragmentActivity) home).getSupportFragmentManager().executePendingTransactions();
        ShowCitySelectorFragment selector = cityDialog(home);
        View letters = selector.getView().findViewById(R.id.my_list_view);
        // A bare ACTION_DOWN at (0, 0) with zero times and meta state is enough to reach the
        // letter bar's touch handling.
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The toast is read right after the touch, which shows that the letter bar answers
        // synchronously while the cities are missing.
        assertEquals("数据正在加载，请稍后重新选择", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlaceNearAnotherCityOffersToSwitchToIt() throws Exception {
        server = Host.backend();
        // Set before login, so the home already sees a location near 青岛 while the account's city
        // is 济南, which makes it offer the switch.
        System.setProperty("app.location", QINGDAO);
        Activity home = Host.login(server, "zhangsan", "123456").get();
        // Polls until the latest dialog is an AlertDialog and is showing, because the offer
        // appears only after the location is compared with the city.
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您当前选择的城市为济南， 是否切换至青岛", shadowOf(offer).getTitle().toString());
        // In this offer the negative button is the one that switches city, and the 分站设置成功 toast
        // that follows confirms it.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.runUntil(() -> "分站设置成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("青岛", ((TextView) home.findViewById(R.id.updateCity)).getText().toString());
        // The message names what is compared: the first app_u4 ad the backend returns for the
        // token must be 青岛's shop_detail ad.
        assertEquals("app_u4 of 青岛", "shop_detail", homepage().getAsJsonObject("data").getAsJsonArray("app_u4").get(0).getAsJsonObject().get("type").getAsString());
    }

    // ---- read news ----

    @Test
    public void aHeaderTabListsItsNewsByPagesAndAnItemOpensWithItsDateAndShare() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        // The 试驾 header tab starts the news list activity that the next line picks up.
        home.get().findViewById(R.id.tryDriver_Tv).performClick();
        ActivityController<? extends Activity> newsList = Host.follow(home, 5000);
        assertTrue(newsList.get() instanceof NewsListActivity);
        PullToRefreshListView ptr = (PullToRefreshListView) newsList.get().findViewById(R.id.listView);
        ListView list = ptr.getRefreshableView();
        TextView title = (TextView) newsList.get().findViewById(R.id.title);
        // rowCount leaves out the pull-to-refresh header and footer rows, so 5 is the number of
        // news rows on the first page.
        assertTrue(Host.runUntil(() -> rowCount(list) == 5, 10000));
        assertEquals("试驾", title.getText().toString());
        // rows() flattens every visible text of every row, so this prefix covers the first row's
        // title and time and the start of the second row.
        assertTrue(rows(list).startsWith("冬季试驾：雪地里的四驱表现|2026年12月09日 15:12:00|城市SUV试驾"));
        Host.show(newsList.get(), "home-2-news-list");
        // Pull up: page 2 brings the last one; pulling up past the end says there is no more.
        pullUp(ptr);
        assertTrue(Host.runUntil(() -> rowCount(list) == 6, 10000));
        assertTrue(rows(list).endsWith("家用轿车长途试驾|2026年11月16日 10:00:00"));
        // Cleared so the wait below can only succeed on a toast shown by the second pull, not one
        // left from before.
        ShadowToast.reset();
        pullUp(ptr);
        assertTrue(Host.runUntil(() -> "暂无更多信息".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The pull past the end adds no row, so the count stays at the 6 news items.
        assertEquals(6, rowCount(list));
        // An item opens its article, its date as AppUtils writes it, and share without WeChat.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        ActivityController<? extends Activity> content = Host.follow(newsList, 5000);
        assertTrue(content.get() instanceof NewsContentActivity);
        TextView contentTitle = (TextView) content.get().findViewById(R.id.contentTitle);
        assertTrue(Host.runUntil(() -> contentTitle.getText().length() > 0, 10000));
        assertEquals("城市SUV试驾：油耗与空间", contentTitle.getText().toString());
        // The article shows only the date, while the list row showed the date with its time.
        assertEquals("2026年11月20日", ((TextView) content.get().findViewById(R.id.contentTime)).getText().toString());
        assertEquals("试驾频道", ((TextView) content.get().findViewById(R.id.contentAuthor)).getText().toString());
        assertEquals("试驾", ((TextView) content.get().findViewById(R.id.titletv)).getText().toString());
        Host.show(content.get(), "home-2-news-content");
        // Sharing on a device without the needed app only shows a toast and starts nothing.
        content.get().findViewById(R.id.wxShare).performClick();
        assertEquals("抱歉，您尚未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHomesNewsRowAndItsArticleAdsOpenTheirNews() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        // A home news row: the newest news.
        ListView news = ((PullToRefreshListView) home.get().findViewById(R.id.mListView)).getRefreshableView();
        assertTrue(Host.runUntil(() -> rowCount(news) == 5, 10000));
        // A null row view is passed, so this also checks that the click handler works from the
        // position alone.
        news.performItemClick(null, 2, 0);
        ActivityController<? extends Activity> content = Host.follow(home, 5000);
        TextView contentTitle = (TextView) content.get().findViewById(R.id.contentTitle);
        assertTrue(Host.runUntil(() -> contentTitle.getText().length() > 0, 10000));
        assertEquals("新款国产SUV上市，起售价不到十万", contentTitle.getText().toString());
        assertEquals("2026年12月10日", ((TextView) content.get().findViewById(R.id.contentTime)).getText().toString());
        // backTo finishes the article and resumes the home, so the next finds run against the live
        // home screen.
        backTo(home, content);
        // The ad of type article_module (新车试驾) opens the 试驾 list.
        View moduleAd = home.get().findViewById(R.id.personal_u2_1);
        // The slot's picture shows which ad it holds, and the wait lasts until the article_module
        // ad has loaded.
        assertTrue(Host.runUntil(() -> pixel((ImageView) moduleAd) == 0xff8e44ad, 10000));
        moduleAd.performClick();
        ActivityController<? extends Activity> list = Host.follow(home, 5000);
        // The list is opened for article id "168", and its title then loads as 试驾.
        assertEquals("168", list.get().getIntent().getStringExtra("article_id"));
        TextView title = (TextView) list.get().findViewById(R.id.title);
        assertTrue(Host.runUntil(() -> "试驾".equals(title.getText().toString()), 10000));
        backTo(home, list);
        // 青岛's ad of type article_detail opens its news.
        chooseCity(home.get(), "青岛");
        View detailAd = home.get().findViewById(R.id.personal_u2_1);
        assertTrue(Host.runUntil(() -> pixel((ImageView) detailAd) == 0xfff39c12, 10000));
        detailAd.performClick();
        ActivityController<? extends Activity> article = Host.follow(home, 5000);
        TextView articleTitle = (TextView) article.get().findViewById(R.id.contentTitle);
        assertTrue(Host.runUntil(() -> articleTitle.getText().length() > 0, 10000));
        assertEquals("城市SUV试驾：油耗与空间", articleTitle.getText().toString());
    }

    // ---- an ad page ----

    @Test
    public void anAdOfTypeUrlOpensThatAddress() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        // ad() finds the image in the top carousel's list whose picture has that colour, so the
        // click goes to one known ad whichever page shows it.
        ad(home.get(), "listA", 0xffd9534f).performClick();
        ActivityController<? extends Activity> page = Host.follow(home, 5000);
        assertTrue(page.get() instanceof AdvertiseActivity);
        WebView web = (WebView) page.get().findViewById(R.id.helpContent);
        // Robolectric's WebView shadow records the last URL loaded, so this checks the ad's
        // address without any network page.
        assertEquals("http://www.carnews.example/m/expo", shadowOf(web).getLastLoadedUrl());
        Host.show(page.get(), "home-3-ad-page");
    }

    // ---- browse companies ----

    @Test
    public void aShopCategoryAdListsItsCompaniesNearestFirstPageByPage() throws Exception {
        server = Host.backend();
        // The location makes the list sort by distance from this point, which is why the nearest
        // company comes first below.
        System.setProperty("app.location", JINAN);
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        // This carousel has two ads: the one not shown is on both sides of the shown one.
        android.support.v4.view.ViewPager twoAds = get(homeFragment(home.get()), "viewPagerb");
        // besides() gives "left|right", and the pattern needs the same non-empty colour on both
        // sides, for example "5bc0de|5bc0de"; a bare "|" before layout fails because \w+ needs at
        // least one character.
        assertTrue(Host.runUntil(() -> besides(twoAds).matches("(\\w+)\\|\\1"), 10000));
        ad(home.get(), "listB", 0xff5bc0de).performClick();
        EnShowListFragment shops = companyList(home.get());
        ListView list = (ListView) shops.getView().findViewById(R.id.en_show_list);
        assertTrue(Host.runUntil(() -> rowCount(list) == 10, 10000));
        // The list also sets the city, so its toast is awaited before the rows are checked.
        assertTrue(Host.runUntil(() -> "分站设置成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The 轮胎 companies of 济南, nearest to the user first, with the distance and the member level.
        assertTrue(rows(list), rows(list).startsWith("鲁通轮胎服务中心|经十路100号|已认证|高级会员||0.9km|济南快修汽车服务有限公司|"));
        // A company without this category must not be listed.
        assertFalse(rows(list).contains("金城洗车"));
        Host.show(home.get(), "home-4-company-list");
        // Scrolled to the last row: the next page.
        scrollToEnd(shops, list);
        // The count comes from the backend's own table for category "15", so the test follows the
        // data; the range keeps it between one and two pages of 10 rows, so a single scroll loads
        // them all.
        int tyres = jinanCompanies("15");
        assertTrue(tyres > 10 && tyres <= 20);
        assertTrue(Host.runUntil(() -> rowCount(list) == tyres, 10000));
        // The filter by category: 汽车配件 → 用品.
        shops.getView().findViewById(R.id.kindlayout).performClick();
        EnShowFilterFragment filter = dialog(home.get(), EnShowFilterFragment.class);
        ListView parents = (ListView) filter.getView().findViewById(R.id.list01);
        // The parent categories arrive from the backend, so the wait lasts until all 3 are in the
        // first list.
        assertTrue(Host.runUntil(() -> parents.getAdapter().getCount() == 3, 10000));
        // Choosing the third parent fills the second list with its children at once, which the
        // next assertion reads without waiting.
        parents.performItemClick(null, 2, 0);
        ListView children = (ListView) filter.getView().findViewById(R.id.list02);
        assertEquals(3, children.getAdapter().getCount());
        children.performItemClick(null, 2, 0);
        Host.show(filter.getActivity(), "home-4-filter");
        filter.getView().findViewById(R.id.completed).performClick();
        // Only the matching company is left after the filter is applied.
        assertTrue(Host.runUntil(() -> rowCount(list) == 1, 10000));
        assertTrue(rows(list).startsWith("东方汽车用品|"));
        // Its order dialog opens and closes.
        shops.getView().findViewById(R.id.timelayout).performClick();
        // The order dialog is found by type among the fragments once it has a view.
        TimeSelectFragment order = dialog(home.get(), TimeSelectFragment.class);
        assertNotNull(order.getView());
        order.dismiss();
        // Back returns to the home tab.
        shops.getView().findViewById(R.id.backlayout).performClick();
        ActivityController<? extends Activity> back = Host.follow(home, 5000);
        assertTrue(back.get() instanceof HomeMainActivity);
        assertTrue(((FragmentActivity) back.get()).getSupportFragmentManager().findFragmentById(R.id.usercontent) instanceof XDHomeFragment);
    }

    @Test
    public void aShopAdListsEveryCompanyOfTheCity() throws Exception {
        server = Host.backend();
        // This is a company account, which is why the leader view is visible and the whole city is
        // listed.
        ActivityController<? extends Activity> home = Host.login(server, "kuaixiu", "123456");
        ad(home.get(), "listB", 0xff6c5ce7).performClick();
        EnShowListFragment shops = companyList(home.get());
        ListView list = (ListView) shops.getView().findViewById(R.id.en_show_list);
        assertTrue(Host.runUntil(() -> rowCount(list) == 10, 10000));
        assertEquals(View.VISIBLE, shops.getView().findViewById(R.id.leader).getVisibility());
        scrollToEnd(shops, list);
        // An empty category counts every company of the city's districts, which the paged list
        // must reach in full.
        int all = jinanCompanies("");
        assertTrue(all > 10 && all <= 20);
        assertTrue(Host.runUntil(() -> rowCount(list) == all, 10000));
        assertTrue(rows(list).contains("金城洗车|") && rows(list).contains("泉城汽配商行|"));
        // A keyword after paging: its matches from the first page.
        ((EditText) shops.getView().findViewById(R.id.edit_searchtext)).setText("金城洗车");
        Thread.sleep(1100);
        shops.getView().findViewById(R.id.search).performClick();
        assertTrue(Host.runUntil(() -> rowCount(list) == 1, 10000));
    }

    @Test
    public void aKeywordThatMatchesNothingShowsTheEmptyViewAndThenAllIsLoaded() throws Exception {
        server = Host.backend();
        System.setProperty("app.location", JINAN);
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        ad(home.get(), "listA", 0xfff0ad4e).performClick();
        EnShowListFragment shops = companyList(home.get());
        ListView list = (ListView) shops.getView().findViewById(R.id.en_show_list);
        // 商城店 only: the companies with a mall shop.
        assertTrue(Host.runUntil(() -> rowCount(list) == 4, 10000));
        assertFalse(rows(list).contains("济南快修"));
        // A keyword: only what holds it.
        EditText search = (EditText) shops.getView().findViewById(R.id.edit_searchtext);
        search.setText("美容");
        Thread.sleep(1100);
        // The keyboard's search action is a second way to start a search, besides the search
        // button used elsewhere.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Host.runUntil(() -> rowCount(list) == 1, 10000));
        assertTrue(rows(list).startsWith("历山汽车美容|"));
        // A keyword that matches nothing: the empty view; scrolled then, all is loaded.
        search.setText("不存在的店");
        Thread.sleep(1100);
        shops.getView().findViewById(R.id.search).performClick();
        View empty = shops.getView().findViewById(R.id.emptylayout);
        // Both conditions are polled together, because the empty view is set on the list only once
        // the empty reply has been handled.
        assertTrue(Host.runUntil(() -> rowCount(list) == 0 && list.getEmptyView() == empty, 10000));
        Host.show(home.get(), "home-4-empty");
        scrollToEnd(shops, list);
        // The toast is read without waiting, so scrolling an empty list shows it straight away.
        assertEquals("数据已经加载完毕！", ShadowToast.getTextOfLatestToast());
    }

    // ---- nearby companies on a map ----

    @Test
    public void theListsAreaFilterAndMapShowTheNearbyCompaniesAndAMarkerOpensTheDetail() throws Exception {
        server = Host.backend();
        System.setProperty("app.location", JINAN);
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        ad(home.get(), "listB", 0xff337ab7).performClick();
        EnShowListFragment shops = companyList(home.get());
        ListView list = (ListView) shops.getView().findViewById(R.id.en_show_list);
        // With no filter yet, the list shows every company of category "12" in the city's
        // districts.
        assertTrue(Host.runUntil(() -> rowCount(list) == jinanCompanies("12"), 10000));
        // The filter by area: 历下区 (its business areas: 不限 kept).
        shops.getView().findViewById(R.id.roundlayout).performClick();
        EnShowFilterFragment filter = dialog(home.get(), EnShowFilterFragment.class);
        ListView areas = (ListView) filter.getView().findViewById(R.id.list01);
        // The area list has no adapter until the areas arrive, so a null adapter counts as not
        // ready.
        assertTrue(Host.runUntil(() -> areas.getAdapter() != null && areas.getAdapter().getCount() == 4, 10000));
        assertEquals("不限|历下区|市中区|槐荫区", rows(areas));
        // Position 1 is 历下区, since position 0 is 不限.
        areas.performItemClick(null, 1, 0);
        ListView streets = (ListView) filter.getView().findViewById(R.id.list02);
        // The business areas of 历下区 load after the click, and 不限 stays selected among them.
        assertTrue(Host.runUntil(() -> streets.getAdapter() != null && streets.getAdapter().getCount() == 3, 10000));
        filter.getView().findViewById(R.id.completed).performClick();
        assertTrue(Host.runUntil(() -> rowCount(list) == 2, 10000));
        assertFalse(rows(list).contains("金城洗车"));
        // The map button starts the nearby map with the chosen area's id, 1661 for 历下区.
        shops.getView().findViewById(R.id.map_exit).performClick();
        ActivityController<? extends Activity> map = Host.follow(home, 5000);
        assertTrue(map.get() instanceof RoundCompanyActivity);
        BaiduMap baidu = ((MapView) map.get().findViewById(R.id.mapview)).getMap();
        // BaiduMap keeps its markers in a private list, which is read by reflection and stays the
        // same list while the map adds markers.
        List<Marker> markers = get(baidu, "markers");
        // The 洗车 companies of 历下区, and the user's own place.
        assertTrue(Host.runUntil(() -> companyMarkers(markers) == 2, 10000));
        assertEquals("1661", map.get().getIntent().getStringExtra("area_id"));
        // The camera is centred on the user's location, whose latitude is the first half of JINAN.
        assertEquals(36.6512, ((com.baidu.mapapi.model.LatLng) get(baidu.getMapStatus(), "target")).latitude, 1e-6);
        Marker lishan = null;
        // Company markers carry the company name and user id in their extra bundle; the user's
        // marker has none and is skipped.
        for (Marker m : markers) {
            if (m.getExtraInfo() != null && "历山汽车美容".equals(m.getExtraInfo().getString("company"))) {
                lishan = m;
            }
        }
        assertNotNull(lishan);
        assertEquals(36.67, lishan.getPosition().latitude, 1e-6);
        assertEquals("213", lishan.getExtraInfo().getString("companyUserid"));
        Host.show(map.get(), "home-5-map");
        ((BaiduMap.OnMarkerClickListener) get(baidu, "markerClickListener")).onMarkerClick(lishan);
        InfoWindow bubble = get(baidu, "infoWindow");
        ((InfoWindow.OnInfoWindowClickListener) get(bubble, "listener")).onInfoWindowClick();
        ActivityController<? extends Activity> detail = Host.follow(map, 5000);
        assertTrue(detail.get() instanceof CompanyDetailShowActivity);
        TextView name = (TextView) detail.get().findViewById(R.id.company_tv);
        assertTrue(Host.runUntil(() -> "历山汽车美容".equals(name.getText().toString()), 10000));
    }

    // ---- a company's shop, details and location ----

    @Test
    public void aListRowOpensTheShopItsDetailsPicturesCallAndMap() throws Exception {
        server = Host.backend();
        System.setProperty("app.location", JINAN);
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        ad(home.get(), "listB", 0xff337ab7).performClick();
        EnShowListFragment shops = companyList(home.get());
        ListView list = (ListView) shops.getView().findViewById(R.id.en_show_list);
        assertTrue(Host.runUntil(() -> rowCount(list) == jinanCompanies("12"), 10000));
        assertTrue(rows(list).startsWith("济南快修汽车服务有限公司|"));
        list.performItemClick(null, 0, 0);
        ActivityController<? extends Activity> shop = Host.follow(home, 5000);
        assertTrue(shop.get() instanceof CompanycategoryShowActivity);
        TextView shopName = (TextView) shop.get().findViewById(R.id.company_name_tv);
        ImageView shopAd = (ImageView) shop.get().findViewById(R.id.app_g1);
        // A non-zero pixel means a bitmap has loaded, so both the name and the shop's ad picture
        // are awaited together.
        assertTrue(Host.runUntil(() -> shopName.getText().length() > 0 && pixel(shopAd) != 0, 10000));
        assertEquals("济南快修汽车服务有限公司", shopName.getText().toString());
        assertEquals(0xff3498db, pixel(shopAd));
        // Its grid: the first level of the goods categories (/api/goods/category of the goods area).
        android.widget.GridView grid = (android.widget.GridView) shop.get().findViewById(R.id.gv_category);
        // The expected grid is built from the backend's goods categories: rows with parent_id "0"
        // are the first level, joined by "|" in table order.
        String firstLevel = "";
        for (com.google.gson.JsonElement e : server.table("goods_categories")) {
            if ("0".equals(e.getAsJsonObject().get("parent_id").getAsString())) {
                firstLevel += (firstLevel.isEmpty() ? "" : "|") + e.getAsJsonObject().get("cat_title").getAsString();
            }
        }
        // A final copy is needed because firstLevel is reassigned in the loop and the lambda below
        // can only capture effectively final locals.
        String expected = firstLevel;
        assertTrue(Host.runUntil(() -> grid.getAdapter().getCount() > 0, 10000));
        // rows(grid) joins the visible texts of every cell, which must match the first-level
        // titles in order.
        assertEquals(expected, rows(grid));
        Host.show(shop.get(), "home-6-shop");
        // 详情
        shop.get().findViewById(R.id.goDetail_Relay).performClick();
        ActivityController<? extends Activity> detail = Host.follow(shop, 5000);
        assertTrue(detail.get() instanceof CompanyDetailShowActivity);
        TextView name = (TextView) detail.get().findViewById(R.id.company_tv);
        assertTrue(Host.runUntil(() -> name.getText().length() > 0, 10000));
        assertEquals("济南快修汽车服务有限公司", name.getText().toString());
        assertEquals("洗车", ((TextView) detail.get().findViewById(R.id.category_tv)).getText().toString());
        assertEquals("经十路66号", ((TextView) detail.get().findViewById(R.id.adress_tv)).getText().toString());
        assertEquals("0531-88886666", ((TextView) detail.get().findViewById(R.id.phonenum_tv)).getText().toString());
        Host.show(detail.get(), "home-6-detail");
        // Its pictures: a tap shows them large.
        android.support.v4.view.ViewPager pictures = (android.support.v4.view.ViewPager) detail.get().findViewById(R.id.goodsImageVp);
        assertEquals(2, pictures.getAdapter().getCount());
        // The detail activity keeps its picture views in a private list, and clicking the second
        // opens the large view at that index.
        HomeJobsTest.<List<ImageView>>get(detail.get(), "listA").get(1).performClick();
        Intent large = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(ImageViewPager.class.getName(), large.getComponent().getClassName());
        assertEquals(1, large.getIntExtra("index", -1));
        // The data extra carries the picture addresses, and this checks that the second picture's
        // path is among them.
        assertTrue(large.getStringExtra("data").contains("/img/f39c12.png"));
        // Call: the mobile number.
        detail.get().findViewById(R.id.takePhone).performClick();
        Intent call = shadowOf(detail.get()).getNextStartedActivity();
        // The call uses ACTION_CALL with the mobile number, not the landline shown on the detail
        // screen.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000001", call.getDataString());
        // 地图: the company's point.
        detail.get().findViewById(R.id.takeLocation).performClick();
        ActivityController<? extends Activity> location = Host.follow(detail, 5000);
        assertTrue(location.get() instanceof CarCompanyLocationActivity);
        BaiduMap baidu = ((MapView) location.get().findViewById(R.id.mapview)).getMap();
        List<Marker> markers = get(baidu, "markers");
        // The location map shows exactly one marker, the company's own point.
        assertTrue(Host.runUntil(() -> markers.size() == 1, 10000));
        assertEquals(36.6612, markers.get(0).getPosition().latitude, 1e-6);
        // The camera is centred on the company, not on the user.
        assertEquals(117.1301, ((com.baidu.mapapi.model.LatLng) get(baidu.getMapStatus(), "target")).longitude, 1e-6);
        assertEquals("济南快修汽车服务有限公司", ((TextView) location.get().findViewById(R.id.title)).getText().toString());
        Host.show(location.get(), "home-6-location");
    }

    /** A company that has no map position yet: its map opens without a marker. */
    @Test
    public void aCompanyWithoutAPositionOpensTheMapWithoutAMarker() throws Exception {
        server = Host.backend();
        Host.login(server, "zhangsan", "123456");
        // The position fields of the returned row are blanked before the activity is built, so the
        // activity later asks for a company without a position.
        JsonObject company = server.row("companies", "userid", "218");
        company.addProperty("longitude", "");
        company.addProperty("latitude", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarCompanyLocationActivity.class).putExtra("userid", "218");
        // The activity is built straight from an intent with the company's userid, without going
        // through the list.
        Activity location = Robolectric.buildActivity(CarCompanyLocationActivity.class, intent).setup().get();
        // The loading dialog is a private field, and its closing shows that the company reply has
        // been handled.
        Dialog loading = get(location, "dialog");
        assertTrue(Host.runUntil(() -> !loading.isShowing(), 10000));
        // With no position there is no marker at all.
        assertEquals(0, HomeJobsTest.<List<Marker>>get(((MapView) location.findViewById(R.id.mapview)).getMap(), "markers").size());
    }

    @Test
    public void aCallNeedsAWrittenWellFormedNumber() throws Exception {
        server = Host.backend();
        Host.login(server, "zhangsan", "123456");
        // Company 218 has no phone number written and company 219 has a malformed one; each pair
        // gives the userid and the toast the call button must show.
        for (String[] c : new String[][]{{"218", "电话号码未填写"}, {"219", "电话号码不正确"}}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompanyDetailShowActivity.class).putExtra("userid", c[0]);
            Activity detail = Robolectric.buildActivity(CompanyDetailShowActivity.class, intent).setup().get();
            TextView name = (TextView) detail.findViewById(R.id.company_tv);
            assertTrue(Host.runUntil(() -> name.getText().length() > 0, 10000));
            // The name is compared with the backend row, so the right company is on screen before
            // the call is tried.
            assertEquals(server.row("companies", "userid", c[0]).get("company").getAsString(), name.getText().toString());
            detail.findViewById(R.id.takePhone).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // A bad or missing number starts no activity.
            assertTrue(shadowOf(detail).getNextStartedActivity() == null);
        }
    }

    @Test
    public void aShopDetailAdOpensTheLoginWhenLoggedOutElseTheDetail() throws Exception {
        server = Host.backend();
        // Logged out: the home of a device that has its token, in 青岛.
        AppUtils.setAccessToken(RuntimeEnvironment.getApplication(), server.newToken());
        // The home activity is built directly, not through Host.login, so no user is logged in.
        ActivityController<HomeMainActivity> guest = Robolectric.buildActivity(HomeMainActivity.class).setup();
        Host.loaded(guest);
        chooseCity(guest.get(), "青岛");
        ad(guest.get(), "listB", 0xffe74c3c).performClick();
        // For a logged-out user this 青岛 ad starts the login screen instead of the company.
        assertEquals(LoginActivity.class.getName(), shadowOf(guest.get()).getNextStartedActivity().getComponent().getClassName());
        // Logged in, the same ad opens the company's details.
        ActivityController<? extends Activity> home = Host.login(server, "zhangsan", "123456");
        // The new login's home starts in the account's own city again, so 青岛 is chosen once more
        // before the same ad is used.
        chooseCity(home.get(), "青岛");
        ad(home.get(), "listB", 0xffe74c3c).performClick();
        ActivityController<? extends Activity> detail = Host.follow(home, 5000);
        assertTrue(detail.get() instanceof CompanyDetailShowActivity);
        TextView name = (TextView) detail.get().findViewById(R.id.company_tv);
        assertTrue(Host.runUntil(() -> name.getText().length() > 0, 10000));
        // The ad belongs to company 210, whose name comes from the backend row.
        assertEquals(server.row("companies", "userid", "210").get("company").getAsString(), name.getText().toString());
    }

    // ---- the company user's home ----

    @Test
    public void aCompanyUserSeesItsSlotsItsQrCodeAndTheHelp() throws Exception {
        server = Host.backend();
        ActivityController<? extends Activity> home = Host.login(server, "kuaixiu", "123456");
        Activity a = home.get();
        // A company account sees the company layout, and the personal layout is gone.
        assertEquals(View.VISIBLE, a.findViewById(R.id.company_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.penrsonal_layout).getVisibility());
        ImageView companyAd = (ImageView) a.findViewById(R.id.company_c2_1);
        // Both the company slot and the big ad are awaited in one poll, because they load
        // independently.
        assertTrue(Host.runUntil(() -> pixel(companyAd) == 0xffd35400 && pixel((ImageView) a.findViewById(R.id.app_5)) == 0xff34495e, 10000));
        // ad() asserts that this ad is present, and the returned view is not needed here.
        ad(a, "listB", 0xff6c5ce7);
        Host.show(a, "home-9-company");
        // The menu: the QR popup of /api/company/my_info.
        assertEquals(View.VISIBLE, a.findViewById(R.id.open_list).getVisibility());
        a.findViewById(R.id.open_list).performClick();
        XDHomeFragment fragment = homeFragment(a);
        // The menu and the QR card are private popup fields of the home fragment.
        PopupWindow menu = get(fragment, "sweeppopupWindow");
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.my_sweep_getpay_RelLay).performClick();
        PopupWindow qr = get(fragment, "popupWindow");
        assertTrue(qr.isShowing());
        View card = qr.getContentView();
        // The QR image is drawn once the company info arrives, so the wait lasts until its sampled
        // pixel is black.
        assertTrue(Host.runUntil(() -> pixel((ImageView) card.findViewById(R.id.code)) == 0xff000000, 10000));
        assertEquals("济南快修汽车服务有限公司", ((TextView) card.findViewById(R.id.company_name)).getText().toString());
        assertEquals("已认证", ((TextView) card.findViewById(R.id.is_authentication)).getText().toString());
        assertEquals("经十路66号", ((TextView) card.findViewById(R.id.company_address)).getText().toString());
        qr.dismiss();
        // Help: the mall help page.
        a.findViewById(R.id.open_list).performClick();
        menu.getContentView().findViewById(R.id.my_help_RelLay).performClick();
        ActivityController<? extends Activity> help = Host.follow(home, 5000);
        assertTrue(help.get() instanceof LuckyLearnActivity);
        // The help screen is opened with type 3, which makes it load the mall help page checked
        // below.
        assertEquals(3, help.get().getIntent().getIntExtra("type", 0));
        assertEquals("http://api.partsmall.example/m/help/mall", shadowOf((WebView) help.get().findViewById(R.id.helpContent)).getLastLoadedUrl());
    }

    // ---- helpers ----

    /** The city label → the selector → the row of that city; waits for the city's toast. */
    private void chooseCity(Activity home, String name) throws Exception {
        // Opens the selector dialog, which loads its cities from the backend.
        home.findViewById(R.id.updateCityLayout).performClick();
        ShowCitySelectorFragment selector = cityDialog(home);
        ListView cities = (ListView) selector.getView().findViewById(R.id.cityList);
        // The selector must list all 3 cities before a row is chosen.
        assertTrue(Host.runUntil(() -> cities.getAdapter().getCount() == 3, 10000));
        int row = -1;
        // The row is found by the texts it draws, and the last row that contains the name wins.
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            if (rows(cities.getAdapter().getView(i, null, cities)).contains(name)) {
                row = i;
            }
        }
        Host.show(home, "home-1-city-selector");
        // Cleared so that showedToast below looks only at toasts shown after this choice.
        ShadowToast.reset();
        cities.performItemClick(null, row, 0);
        // Both the selector and the home send the city, and either answer may be followed by another toast.
        assertTrue(ShadowToast.getTextOfLatestToast(), Host.runUntil(() -> ShadowToast.showedToast("分站设置成功"), 10000));
    }

    /** The user leaves the top screen and is back on the home. */
    private static void backTo(ActivityController<? extends Activity> home, ActivityController<? extends Activity> top) {
        // finish() is called before the lifecycle steps, so the top activity ends as it would on
        // back.
        top.get().finish();
        top.pause().stop().destroy();
        // The home goes back through restart and resume as it does when it returns to the front.
        home.restart().resume();
    }

    private ShowCitySelectorFragment cityDialog(Activity home) throws Exception {
        return dialog(home, ShowCitySelectorFragment.class);
    }

    /**
     * Polls the fragment manager for a fragment of the given type that already has a view, so
     * callers can call findViewById on it at once; if several match, the last one wins, and an
     * AssertionError follows after 5000 ms with no match.
     */
    private static <T extends Fragment> T dialog(Activity activity, Class<T> type) throws Exception {
        // An array holds the result because the polling lambda cannot assign a local variable.
        Object[] found = new Object[1];
        assertTrue(Host.runUntil(() -> {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        }, 5000));
        return type.cast(found[0]);
    }

    /**
     * Takes the first home fragment in the manager without waiting, so it must already be
     * attached.
     */
    private static XDHomeFragment homeFragment(Activity home) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof XDHomeFragment) {
                return (XDHomeFragment) f;
            }
        }
        throw new AssertionError("no home fragment");
    }

    /**
     * The content slot is swapped after an ad click, so this polls until the slot holds the
     * company list with a view.
     */
    private static EnShowListFragment companyList(Activity home) throws Exception {
        EnShowListFragment[] found = new EnShowListFragment[1];
        assertTrue(Host.runUntil(() -> {
            Fragment f = ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.usercontent);
            found[0] = f instanceof EnShowListFragment && f.getView() != null ? (EnShowListFragment) f : null;
            return found[0] != null;
        }, 5000));
        return found[0];
    }

    /** The home's carousel ad (listA: the top one, listB: the second) showing that colour. */
    private static ImageView ad(Activity home, String carousel, int color) throws Exception {
        XDHomeFragment fragment = homeFragment(home);
        ImageView[] found = new ImageView[1];
        // The message gives the colour in hex, for example 0xffd9534f becomes "ffd9534f".
        assertTrue("no ad " + Integer.toHexString(color), Host.runUntil(() -> {
            List<ImageView> ads = get(fragment, carousel);
            for (int i = 0; ads != null && i < ads.size(); i++) {
                if (pixel(ads.get(i)) == color) {
                    found[0] = ads.get(i);
                }
            }
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    /** The user scrolls the list to its last row and lets go. */
    private static void scrollToEnd(EnShowListFragment shops, ListView list) {
        // Reporting first row 0 and every row visible, for 10 rows onScroll(list, 0, 10, 10),
        // makes the list's last row count as seen.
        int count = list.getAdapter().getCount();
        shops.onScroll(list, 0, count, count);
        // The idle state after the scroll is what the fragment reacts to by asking for the next
        // page.
        shops.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The user pulls the list up from its end. */
    @SuppressWarnings("unchecked")
    private static void pullUp(PullToRefreshListView ptr) {
        // The refresh listener is a private field of the pull-to-refresh base class, and calling
        // it skips the gesture.
        PullToRefreshBase.OnRefreshListener2<ListView> l = get(ptr, "mOnRefreshListener2");
        l.onPullUpToRefresh(ptr);
    }

    /** How many companies of 济南 (in one of its districts) have the category ("": any). */
    private int jinanCompanies(String cat) {
        // Counts from the backend's tables, so the expected row counts follow the seeded data
        // instead of fixed numbers.
        int n = 0;
        for (com.google.gson.JsonElement e : server.table("companies")) {
            // Each company's area is looked up to find its parent area; a company whose area is
            // missing is skipped.
            JsonObject c = e.getAsJsonObject(), area = server.row("areas", "area_id", c.get("area_id").getAsString());
            // Wrapping both sides in commas matches whole ids only: for cat_ids "12,15" the string
            // ",12,15," holds ",15," but not ",1,".
            if (area != null && "166".equals(area.get("parent_id").getAsString())
                    && (cat.isEmpty() || ("," + c.get("cat_ids").getAsString() + ",").contains("," + cat + ","))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Only company markers carry extra info, so the user's own marker adds 0.
     */
    private static int companyMarkers(List<Marker> markers) {
        int n = 0;
        for (Marker m : markers) {
            n += m.getExtraInfo() != null ? 1 : 0;
        }
        return n;
    }

    /** GET /api/homepage with the app's token: what the backend holds for it. */
    private JsonObject homepage() throws Exception {
        // The backend is called directly, outside the app, with the token the app has stored.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/homepage").openConnection();
        c.setRequestProperty("X-ACCESS-TOKEN", AppUtils.getAccessToken(RuntimeEnvironment.getApplication()));
        // The reply is read as UTF-8 JSON, and the try-with-resources closes the reader.
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                // getDeclaredField sees only fields of that exact class, so inherited fields need
                // the walk up the chain.
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // the superclass then
            } catch (IllegalAccessException e) {
                // A field that exists but cannot be read fails the test at once.
                throw new AssertionError(e);
            }
        }
        // Reaching Object without a match fails the test with the field's name.
        throw new AssertionError("no field " + name);
    }

    /** The colours of the pictures the view's ImageViews show, joined by |. */
    private static String pictures(View view) {
        // An invisible view gives "", so hidden pages of a carousel add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof ImageView) {
            // The colour is masked to 24 bits: 0xff1abc9c becomes "1abc9c"; toHexString drops
            // leading zeros, so 0xff00ff00 becomes "ff00".
            return pixel((ImageView) view) == 0 ? "" : Integer.toHexString(pixel((ImageView) view) & 0xffffff);
        }
        String out = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String p = pictures(((ViewGroup) view).getChildAt(i));
            // Empty results add nothing and a "|" comes only between two non-empty colours, so "a"
            // then "" then "b" gives "a|b".
            out += out.isEmpty() || p.isEmpty() ? p : "|" + p;
        }
        return out;
    }

    /** The pictures on the pages left and right of the page that the pager shows. */
    private static String besides(android.support.v4.view.ViewPager pager) {
        String[] sides = {"", ""};
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The offset is the page's position relative to the scrolled viewport: with width 1080
            // and scrollX 1080, a page at left 0 has offset -1080 and is the left neighbour.
            int offset = pager.getChildAt(i).getLeft() - pager.getScrollX();
            // Before layout the width is 0, no page matches, and the result is "|".
            if (pager.getWidth() > 0 && Math.abs(offset) == pager.getWidth()) {
                sides[offset < 0 ? 0 : 1] = pictures(pager.getChildAt(i));
            }
        }
        return sides[0] + "|" + sides[1];
    }

    private static int pixel(ImageView view) {
        // Samples the pixel at (1, 1), which needs a bitmap of at least 2 by 2; no drawable or a
        // non-bitmap one gives 0, which the helpers read as "no picture".
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1) : 0;
    }

    private static int rowCount(ListView list) {
        // A null adapter counts as no rows, and the header and footer views that the list's
        // wrapping adapter includes are subtracted.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The texts of the list's rows as it draws them, joined by |. */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Only the positions between the header and footer views are read, each as a fresh row
        // view from the adapter.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), out);
        }
        return out.toString();
    }

    private static String rows(android.widget.GridView grid) {
        StringBuilder out = new StringBuilder();
        // The grid has no header or footer views, so every cell is read.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            texts(grid.getAdapter().getView(i, null, grid), out);
        }
        return out.toString();
    }

    private static String rows(View view) {
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // Visibility is checked only on the TextView itself, so the texts inside a hidden
        // ViewGroup are still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        // Depth-first, in child order, so texts appear in the order they are laid out in the view
        // tree.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
