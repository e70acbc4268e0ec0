/*
 * Drives the app's account screens end to end under Robolectric. Each test clicks views by id,
 * follows the activities they start and polls with Host.runUntil until the backend's replies have
 * been handled. Every test gets its own BackendServer in startBackend and gives it up in
 * stopBackend. The assertions check toasts, the texts the screens draw, the user and token stored
 * through AppUtils, and the backend's tables as read with server.row and server.table. Logged-out
 * screens begin with a device token from server.newToken and no stored user; logged-in ones begin
 * with Host.login.
 */
package com.dranoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.webkit.WebView;

import android.app.AlertDialog;
import android.content.Intent;

import com.dranoria.app.activity.AboutFragment;
import com.dranoria.app.activity.BlockListFragment;
import com.dranoria.app.activity.BuildAddressActivity;
import com.dranoria.app.activity.BuildAddressFragment;
import com.dranoria.app.activity.EditAddressFragment;
import com.dranoria.app.activity.EnGroupListActivity;
import com.dranoria.app.activity.EnUpdateActivity;
import com.dranoria.app.activity.EnUpdateFragment;
import com.dranoria.app.activity.ManagerAddressFragment;
import com.dranoria.app.activity.MyPayInfoActivity;
import com.dranoria.app.activity.OwnerDetailFragment;
import com.dranoria.app.activity.ShopAddressActivity;
import com.dranoria.app.activity.ShopAddressFragment;
import com.dranoria.app.wxapi.WXPayEntryActivity;
import com.dranoria.app.activity.CollectCenterFragment;
import com.dranoria.app.activity.CompanyMallStoreActivity;
import com.dranoria.app.activity.EnGroupListFragment;
import com.dranoria.app.activity.HelpFragment;
import com.dranoria.app.activity.HomeMainActivity;
import com.dranoria.app.activity.MyAccountMangerFragment;
import com.dranoria.app.activity.MySettingsFragment;
import com.dranoria.app.activity.PushFragment;
import com.dranoria.app.activity.RegisterActivity;
import com.dranoria.app.activity.RegisterFragment;
import com.dranoria.app.activity.ShowAreaSelectorFragment;
import com.dranoria.app.db.DBManager;
import com.dranoria.app.entity.AreaInfo;
import com.dranoria.app.wheel.widget.WheelView;
import com.dranoria.app.activity.LoginActivity;
import com.dranoria.app.activity.LoginFragment;
import com.dranoria.app.activity.PersonalCenterFragment;
import com.dranoria.app.activity.PersonalCenterMainActivity;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.server.BackendServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The account jobs as a user goes through them, against the in-process backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * One backend per test, made in startBackend and closed in stopBackend; the helpers that ask
     * it directly (tokenUser, weixinState, fillAreaTable, attentions) all read this field.
     */
    private BackendServer server;

    /**
     * Runs before each test, so every test talks to its own server object from Host.backend, and
     * the seeded rows the tests assert on, such as users 101, 201 and 202, are read through it.
     */
    @Before
    public void startBackend() throws Exception {
        server = Host.backend();
    }

    @After
    public void stopBackend() {
        // JUnit runs this after a failing test as well, so the server does not outlive its test.
        server.close();
        // Removing the app.server system property keeps it from carrying into the next test, which
        // starts its own backend.
        System.clearProperty("app.server");
    }

    // ---- log in ----

    @Test
    public void loginActivityFromTheHomeScanIconLogsInAndReturnsHome() throws Exception {
        // The home screen starts with a device token but no user, so the scan icon leads to the
        // login instead of the scanner.
        ActivityController<? extends Activity> home = loggedOutHome();
        click(home.get(), R.id.sweep_code);
        // Host.follow gives the controller of the activity the home started, waiting up to 5000
        // ms; the assertNull on a follow further down shows that it yields null when nothing was
        // started.
        ActivityController<? extends Activity> login = Host.follow(home, 5000);
        assertTrue(login.get() instanceof LoginActivity);
        type(login.get(), R.id.userName, "zhangsan");
        type(login.get(), R.id.userPwd, "123456");
        click(login.get(), R.id.login);
        // A successful login ends by starting the home screen again, and the success toast is the
        // latest one by then.
        ActivityController<? extends Activity> back = Host.follow(login, 10000);
        assertTrue(back.get() instanceof HomeMainActivity);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The stored user info mirrors backend user 101: logged in as Y, a balance of 500.00 and
        // is_company N.
        UserInfoView user = AppUtils.getUserInfo(back.get());
        assertEquals("101", user.getUser_id());
        assertEquals("Y", user.getIs_Login());
        assertEquals("500.00", user.getMoney());
        assertEquals("N", user.getIs_company());
        // The backend knows the token's user.
        assertEquals("zhangsan", tokenUser(AppUtils.getAccessToken(back.get())));
    }

    @Test
    public void loginRefusesEmptyFieldsWithoutARequestAndAWrongPasswordWithTheBackendsMessage() throws Exception {
        // As in loggedOutHome, the app first holds a device token with no user behind it.
        AppUtils.setAccessToken(RuntimeEnvironment.getApplication(), server.newToken());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.userName, "zhangsan");
        // Only the name is filled, so the check fails on the screen itself; the toast is read
        // right after the click with no polling because no request is made.
        click(login.get(), R.id.login);
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login.get(), R.id.userPwd, "654321");
        click(login.get(), R.id.login);
        // The wrong password does reach the backend, so its refusal is polled for up to 5000 ms.
        assertTrue(Host.runUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // No activity starts within 500 ms, no user is stored and the token still maps to no user,
        // so the refusal left nothing behind.
        assertNull(Host.follow(login, 500));
        assertNull(AppUtils.getUserInfo(login.get()));
        assertNull(tokenUser(AppUtils.getAccessToken(login.get())));
    }

    @Test
    public void loginFragmentGoesWhereItsFromSays() throws Exception {
        // 我的 while logged out: the login in the tab, then the personal centre in its place.
        ActivityController<? extends Activity> me = meTab(loggedOutHome());
        // Opened from the 我的 tab, the login fragment carries from = personCenter_from, which
        // decides where a success leads.
        LoginFragment login = (LoginFragment) content(me.get());
        assertEquals("personCenter_from", login.getArguments().getString("from"));
        logInHere(me.get(), "lisi");
        // For this origin a success swaps the personal centre fragment into the same container
        // instead of starting an activity.
        assertTrue(Host.runUntil(() -> content(me.get()) instanceof PersonalCenterFragment, 5000));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // With a condition that never holds, runUntil only lets pending work run for 300 ms before
        // Host.show is called with its label.
        Host.runUntil(() -> false, 300);
        Host.show(me.get(), "j1-me-after-login");
        // 订单 and 消息 while logged out: their logins open their tab's activity again.
        AppUtils.setUserInfo(me.get(), null);
        // Each pair is a tab id and a flag: 0 for 订单, whose login must carry dingdan_from, and 1
        // for 消息, whose login must carry message_from.
        for (int[] tab : new int[][] {{R.id.new_orderLayout, 0}, {R.id.messageLayout, 1}}) {
            // Each round resets the token and the stored user, so the tab opens logged out again
            // whatever the last round left.
            AppUtils.setAccessToken(RuntimeEnvironment.getApplication(), server.newToken());
            AppUtils.setUserInfo(me.get(), null);
            ActivityController<? extends Activity> host = tab(loggedOutHome(), tab[0]);
            LoginFragment f = (LoginFragment) content(host.get());
            assertEquals(tab[1] == 0 ? "dingdan_from" : "message_from", f.getArguments().getString("from"));
            logInHere(host.get(), "zhangsan");
            // For these origins a success starts the same activity class again and finishes the
            // old instance, unlike the 我的 origin, which stays in place.
            ActivityController<? extends Activity> next = Host.follow(host, 5000);
            assertEquals(host.get().getClass(), next.get().getClass());
            assertTrue(host.get().isFinishing());
        }
    }


    // ---- register ----

    @Test
    public void registerAPersonFromTheTabsLoginAndLogInAgainLater() throws Exception {
        ActivityController<? extends Activity> me = meTab(loggedOutHome());
        // The register link inside the tab's login swaps a RegisterFragment into the same
        // usercontent container.
        click(me.get(), R.id.register);
        Fragment register = content(me.get());
        assertTrue(register instanceof RegisterFragment);
        // The person form lives in a child fragment of the register fragment, so its fields are
        // looked up in that child's view rather than the activity's.
        View form = register.getChildFragmentManager().findFragmentById(R.id.registerFormLayout).getView();
        fill(form, R.id.puserName, "zhaoliu", R.id.puserPwd, "abc123", R.id.puserRePwd, "abc123", R.id.puserEmail, "zhaoliu@mail.example");
        form.findViewById(R.id.pregister).performClick();
        // A person registration logs the new user straight in and shows the personal centre in the
        // tab.
        assertTrue(Host.runUntil(() -> content(me.get()) instanceof PersonalCenterFragment, 5000));
        assertEquals("个人用户注册成功", ShadowToast.getTextOfLatestToast());
        Host.runUntil(() -> false, 300);
        assertEquals("zhaoliu", text(me.get(), R.id.userName));
        Host.show(me.get(), "j2-me-after-person-register");
        // server.row finds a backend row by a column value; a new person gets group_id 5 and
        // is_company N, against 6 and Y for a company in the next test.
        JsonObject user = server.row("users", "username", "zhaoliu");
        assertEquals("5", user.get("group_id").getAsString());
        assertEquals("N", user.get("is_company").getAsString());
        assertEquals("zhaoliu", tokenUser(AppUtils.getAccessToken(me.get())));
        assertEquals("Y", AppUtils.getUserInfo(me.get()).getIs_Login());
        // The new user logs in with its password.
        Host.login(server, "zhaoliu", "abc123");
    }

    @Test
    public void registerACompanyWithItsAreaFromTheLoginActivity() throws Exception {
        // The area table is filled first, so the region picker has provinces, cities and districts
        // to offer.
        fillAreaTable();
        ActivityController<? extends Activity> register = registerActivity();
        // menu02 switches the register screen to its company form; the person and company fields
        // share one decor view, which fill searches.
        click(register.get(), R.id.menu02);
        fill(register.get().getWindow().getDecorView(), R.id.userName, "qichefuwu", R.id.userPwd, "abc123", R.id.userRePwd, "abc123",
                R.id.userEmail, "fw@mail.example", R.id.enName, "历下汽车服务中心", R.id.enUser, "孙经理", R.id.enAddress, "泉城路8号",
                R.id.enMobile, "13700000001", R.id.enTel, "0531-66668888");
        click(register.get(), R.id.enRegionLayout);
        // The picker is found by scanning the fragment manager and keeping the last match; if it
        // was never added, picker stays null and the next line fails.
        ShowAreaSelectorFragment picker = null;
        for (Fragment f : ((FragmentActivity) register.get()).getSupportFragmentManager().getFragments()) {
            picker = f instanceof ShowAreaSelectorFragment ? (ShowAreaSelectorFragment) f : picker;
        }
        WheelView subAreas = (WheelView) picker.getView().findViewById(R.id.id_area);
        // The last wheel gets the district's business areas from /api/sub_area.
        assertTrue(Host.runUntil(() -> {
            // Setting the third item is retried until getCurrentItem reports 2, since the sub-area
            // wheel has that item only after /api/sub_area has answered.
            subAreas.setCurrentItem(2);
            return subAreas.getCurrentItem() == 2;
        }, 5000));
        picker.getView().findViewById(R.id.completed).performClick();
        Host.runUntil(() -> false, 200);
        // The chosen path joins province, city, district and business area with dashes on screen;
        // the backend stores the same path with spaces as area_full and the area id 16612.
        assertEquals("山东省-济南-历下区-大明湖", text(register.get(), R.id.enRegionEt));
        Host.show(register.get(), "j2-company-form");
        click(register.get(), R.id.eregister);
        // Company registration leaves the register screen for the personal centre activity instead
        // of logging in inside a tab.
        ActivityController<? extends Activity> me = Host.follow(register, 5000);
        assertTrue(me.get() instanceof PersonalCenterMainActivity);
        assertEquals("企业注册成功，返回用户中心", ShadowToast.getTextOfLatestToast());
        JsonObject user = server.row("users", "username", "qichefuwu");
        assertEquals("Y", user.get("is_company").getAsString());
        assertEquals("6", user.get("group_id").getAsString());
        // A company also gets a companies row keyed by its userid, holding the company name and
        // the picked area.
        JsonObject company = server.row("companies", "userid", user.get("userid").getAsString());
        assertEquals("历下汽车服务中心", company.get("company").getAsString());
        assertEquals("16612", company.get("area_id").getAsString());
        assertEquals("山东省 济南 历下区 大明湖", company.get("area_full").getAsString());
        assertEquals("qichefuwu", tokenUser(AppUtils.getAccessToken(me.get())));
        // The company's rows show on its 我的.
        Host.runUntil(() -> false, 300);
        // myUpgrade is one of the company-only rows, which the 我的 tab test shows as GONE for a
        // person.
        assertEquals(View.VISIBLE, me.get().findViewById(R.id.myUpgrade).getVisibility());
    }

    @Test
    public void registrationRefusesATakenNameUnequalPasswordsNoEmailAndAShortCompanyMobile() throws Exception {
        ActivityController<? extends Activity> register = registerActivity();
        View form = register.get().getWindow().getDecorView();
        // The name is one already taken, but the unequal passwords are caught first on the screen,
        // before any request.
        fill(form, R.id.puserName, "zhangsan", R.id.puserPwd, "abc123", R.id.puserRePwd, "abc124", R.id.puserEmail, "z@mail.example");
        click(register.get(), R.id.pregister);
        assertEquals("请确认密码！", ShadowToast.getTextOfLatestToast());
        // Fields not named keep their text: only the second password and the e-mail change here.
        fill(form, R.id.puserRePwd, "abc123", R.id.puserEmail, "");
        click(register.get(), R.id.pregister);
        assertEquals("邮箱不能为空！", ShadowToast.getTextOfLatestToast());
        fill(form, R.id.puserEmail, "z@mail.example");
        click(register.get(), R.id.pregister);
        // With the form valid, the taken name is refused by the backend, so that toast is polled.
        assertTrue(Host.runUntil(() -> "用户名已被注册".equals(ShadowToast.getTextOfLatestToast()), 5000));
        click(register.get(), R.id.menu02);
        fill(form, R.id.userName, "xinqiye", R.id.userPwd, "abc123", R.id.userRePwd, "abc123", R.id.userEmail, "x@mail.example",
                R.id.enName, "新企业", R.id.enUser, "钱经理", R.id.enAddress, "经一路1号", R.id.enMobile, "1370000000");
        ((TextView) register.get().findViewById(R.id.enRegionEt)).setText("山东省-济南");
        // The region is typed straight into its field, skipping the picker; the mobile has ten
        // digits, one short of the eleven used in the company test, and is refused on the screen.
        click(register.get(), R.id.eregister);
        assertEquals("企业移动电话不正确请确认！", ShadowToast.getTextOfLatestToast());
        Host.runUntil(() -> false, 300);
        // Nothing was started and the backend has no such user, so the refused company form sent
        // no registration.
        assertNull(shadowOf(register.get()).getNextStartedActivity());
        assertNull(server.row("users", "username", "xinqiye"));
    }

    // ---- the 我的 tab ----

    @Test
    public void theMeTabShowsTheUserAndBalanceAndItsRowsOpenTheirScreens() throws Exception {
        // User 201 is a company with a balance of 2000.00; the balance text is polled because it
        // arrives after the screen opens.
        ActivityController<? extends Activity> me = meTab(Host.login(server, "kuaixiu", "123456"));
        assertTrue(Host.runUntil(() -> text(me.get(), R.id.userMoney).equals("余额：2000.00元"), 5000));
        assertEquals("kuaixiu", text(me.get(), R.id.userName));
        // All three company-only rows must be shown for a company.
        for (int id : new int[] {R.id.myshop, R.id.myUpgrade, R.id.myPush}) {
            assertEquals(View.VISIBLE, me.get().findViewById(id).getVisibility());
        }
        Host.show(me.get(), "j3-me-company");
        // Each row pairs a clickable id with the fragment class it must put into the usercontent
        // container.
        Object[][] rows = {{R.id.myAccount, MyAccountMangerFragment.class}, {R.id.myCollect, CollectCenterFragment.class},
                {R.id.mySettings, MySettingsFragment.class}, {R.id.myUpgrade, EnGroupListFragment.class}, {R.id.myPush, PushFragment.class}};
        for (Object[] row : rows) {
            click(me.get(), (Integer) row[0]);
            assertEquals(row[1], content(me.get()).getClass());
            Host.runUntil(() -> false, 300);
            // Back must bring the personal centre back before the next row, so each row is tapped
            // from the same screen.
            me.get().onBackPressed();
            assertTrue(Host.runUntil(() -> content(me.get()) instanceof PersonalCenterFragment, 3000));
        }
        click(me.get(), R.id.myshop);
        // The shop row starts an activity rather than swapping a fragment; getNextStartedActivity
        // reads it from Robolectric's record of started intents.
        assertEquals(CompanyMallStoreActivity.class.getName(), shadowOf(me.get()).getNextStartedActivity().getComponent().getClassName());
        // A person sees no shop, upgrade or push rows.
        ActivityController<? extends Activity> person = meTab(Host.login(server, "zhangsan", "123456"));
        // The person's balance is waited for so the rows' visibility is checked after the account
        // has loaded.
        Host.runUntil(() -> text(person.get(), R.id.userMoney).equals("余额：500.00元"), 5000);
        for (int id : new int[] {R.id.myshop, R.id.myUpgrade, R.id.myPush}) {
            assertEquals(View.GONE, person.get().findViewById(id).getVisibility());
        }
    }

    // ---- log out ----

    @Test
    public void logOutFromTheSettingsShowsTheLoginAndTheBackendForgetsTheUser() throws Exception {
        ActivityController<? extends Activity> me = meTab(Host.login(server, "zhangsan", "123456"));
        // The token is kept so the backend can be asked about it after the logout.
        String token = AppUtils.getAccessToken(me.get());
        assertEquals("zhangsan", tokenUser(token));
        click(me.get(), R.id.mySettings);
        assertEquals(View.VISIBLE, me.get().findViewById(R.id.exit).getVisibility());
        // exit ends the session on both sides: the app shows the login again and the backend drops
        // the token's user.
        click(me.get(), R.id.exit);
        assertTrue(Host.runUntil(() -> content(me.get()) instanceof LoginFragment, 5000));
        assertEquals("personCenter_from", content(me.get()).getArguments().getString("from"));
        // The old token maps to no user, the stored info turns to N instead of being removed, and
        // the saved city id reads 166.
        assertNull(tokenUser(token));
        assertEquals("N", AppUtils.getUserInfo(me.get()).getIs_Login());
        assertEquals("166", AppUtils.getSharedPreferences(me.get(), "sp_city", "city_id"));
        Host.runUntil(() -> false, 200);
        Host.show(me.get(), "j4-after-logout");
        // 我的 again: still the login.
        ActivityController<? extends Activity> again = meTab(tab(me, R.id.homeLayout));
        assertTrue(content(again.get()) instanceof LoginFragment);
    }

    // ---- settings ----

    @Test
    public void settingsClearTheCacheThenFindNothingAndOpenFeedbackAboutAndHelp() throws Exception {
        ActivityController<? extends Activity> me = meTab(Host.login(server, "zhangsan", "123456"));
        // A 5 KB file under the cache directory's uil-images is what the settings screen sizes and
        // clears.
        File cached = new File(me.get().getCacheDir(), "uil-images/2980b9.png");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[5 * 1024]);
        click(me.get(), R.id.mySettings);
        // 5 * 1024 = 5120 bytes show as 5.00KB; after clearing, the file is gone and the size
        // reads 0k.
        assertEquals("5.00KB", text(me.get(), R.id.clearData));
        click(me.get(), R.id.refresh);
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        assertEquals("0k", text(me.get(), R.id.clearData));
        // Reset so the earlier success toast cannot satisfy the next assertion.
        ShadowToast.reset();
        click(me.get(), R.id.refresh);
        assertEquals("未发现清理项", ShadowToast.getTextOfLatestToast());
        // Opened again with the cache empty: nothing to clear either.
        me.get().onBackPressed();
        // Reopened with the cache empty, the screen again finds nothing to clear.
        Host.runUntil(() -> content(me.get()) instanceof PersonalCenterFragment, 3000);
        click(me.get(), R.id.mySettings);
        ShadowToast.reset();
        click(me.get(), R.id.refresh);
        assertEquals("未发现清理项", ShadowToast.getTextOfLatestToast());
        Host.show(me.get(), "j5-settings");
        // Feedback: the Umeng stand-in takes it; the settings stay.
        click(me.get(), R.id.suggestion);
        // Feedback leaves the settings fragment in place rather than swapping in a new one.
        assertTrue(content(me.get()) instanceof MySettingsFragment);
        click(me.get(), R.id.about);
        assertTrue(content(me.get()) instanceof AboutFragment);
        // The about page shows the version after the prefix 版本号：.
        assertTrue(text(me.get(), R.id.appVersion).startsWith("版本号："));
        Host.show(me.get(), "j5-about");
        me.get().onBackPressed();
        assertTrue(Host.runUntil(() -> content(me.get()) instanceof MySettingsFragment, 3000));
        click(me.get(), R.id.help);
        assertTrue(content(me.get()) instanceof HelpFragment);
        WebView help = (WebView) me.get().findViewById(R.id.helpContent);
        // The help page is a WebView, and its last loaded URL must end in /m/extend/help.
        assertTrue(shadowOf(help).getLastLoadedUrl().endsWith("/m/extend/help"));
    }


    // ---- funds ----

    @Test
    public void fundsShowTheBalanceLocksAndLogsAndATopUpEndsUnpaidUntilTheTradeIsPaid() throws Exception {
        ActivityController<? extends Activity> me = meTab(Host.login(server, "kuaixiu", "123456"));
        click(me.get(), R.id.myAccount);
        // The balance comes from the backend after the page opens, so it is polled; the locked
        // total 200.00 is the sum of the two lock rows below, 50.00 + 150.00.
        assertTrue(Host.runUntil(() -> text(me.get(), R.id.userBlance).equals("2000.00"), 5000));
        assertEquals("200.00", text(me.get(), R.id.userblock));
        Host.show(me.get(), "j6-funds");
        click(me.get(), R.id.tradeLog);
        // The trade log and the lock list both use a list with id couponList inside the fragment
        // now in usercontent.
        ListView log = (ListView) content(me.get()).getView().findViewById(R.id.couponList);
        assertTrue(Host.runUntil(() -> rows(log).contains("微信充值"), 5000));
        // One log row: reason, time and signed amount, joined by rows.
        assertEquals("微信充值|2026-11-02 08:30:00|+2000.00", rows(log));
        me.get().onBackPressed();
        Host.runUntil(() -> content(me.get()) instanceof MyAccountMangerFragment, 3000);
        click(me.get(), R.id.blockFund);
        assertTrue(content(me.get()) instanceof BlockListFragment);
        ListView locks = (ListView) content(me.get()).getView().findViewById(R.id.couponList);
        assertTrue(Host.runUntil(() -> rows(locks).contains("订单担保"), 5000));
        // Two lock rows, each giving reason, time and amount.
        assertEquals("订单担保|2026-12-06 16:45:00|50.00|抢单保证金|2026-12-02 11:00:00|150.00", rows(locks));
        Host.show(me.get(), "j6-locked");
        me.get().onBackPressed();
        Host.runUntil(() -> content(me.get()) instanceof MyAccountMangerFragment, 3000);
        // Top-up: an empty amount is refused on the screen; 100 goes to WeChat, which ends unpaid.
        click(me.get(), R.id.payAccount);
        // The top-up screen is an activity started from the funds page.
        ActivityController<? extends Activity> pay = Host.follow(me, 3000);
        assertTrue(pay.get() instanceof MyPayInfoActivity);
        click(pay.get(), R.id.weixinCharge);
        assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
        // No charge order exists yet, so the empty amount was refused before any request.
        assertEquals(0, server.table("charge_orders").size());
        type(pay.get(), R.id.chargeAmount, "100");
        click(pay.get(), R.id.weixinCharge);
        ActivityController<? extends Activity> wx = Host.follow(pay, 5000);
        assertTrue(wx.get() instanceof WXPayEntryActivity);
        // Both the top-up screen and the WeChat pay screen have finished by the time the follow
        // returns.
        assertTrue(pay.get().isFinishing() && wx.get().isFinishing());
        // The trade number the app saved under sp_payinfo is the key both for the backend's charge
        // row and for /api/weixin.
        String no = AppUtils.getSharedPreferences(me.get(), "sp_payinfo", "out_trade_no");
        JsonObject charge = server.table("charge_orders").get(0).getAsJsonObject();
        assertEquals("100.00", charge.get("amount").getAsString());
        assertEquals("unpaid", charge.get("status").getAsString());
        // Before payment the trade reports NOTPAY and user 201's balance is still 2000.00.
        assertEquals("NOTPAY", weixinState(me.get(), no));
        assertEquals("2000.00", server.row("users", "userid", "201").get("money").getAsString());
        // Paid (the test's own call): the balance grows and the log says so.
        server.markPaid(no);
        // After markPaid: 2000.00 + 100.00 = 2100.00, the charge reads paid, and the last
        // money_log row is user 201 with +100.00.
        assertEquals("SUCCESS", weixinState(me.get(), no));
        assertEquals("2100.00", server.row("users", "userid", "201").get("money").getAsString());
        assertEquals("paid", charge.get("status").getAsString());
        JsonObject last = server.table("money_log").get(server.table("money_log").size() - 1).getAsJsonObject();
        assertEquals("201|+100.00", last.get("user_id").getAsString() + "|" + last.get("amount").getAsString());
    }

    // ---- shipping addresses ----

    @Test
    public void addressesFromTheOrdersAddressCardListAddEditAndDelete() throws Exception {
        Host.login(server, "zhangsan", "123456");
        fillAreaTable();
        // orderIntent gives the extras the order screen passes; the tag orderaddress opens the
        // address list.
        ActivityController<ShopAddressActivity> addresses = Robolectric.buildActivity(ShopAddressActivity.class, orderIntent("orderaddress")).setup();
        ListView list = (ListView) addresses.get().findViewById(R.id.address_ListView);
        // User 101 starts with two addresses, the first of them the default.
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 2, 5000));
        assertEquals("收货人：|张三|13800000001|默认地址|收货人：|张三|13800000001|编辑", rows(list));
        Host.show(addresses.get(), "j7-addresses");
        // Add: the area picked, set as default.
        click(addresses.get(), R.id.newAddess);
        // The new-address form is the fragment now on top of the content container.
        View form = top(addresses.get()).getView();
        fill(form, R.id.editName, "李娜", R.id.editPhone, "13600000009", R.id.editCode, "250001", R.id.editAddress, "经十路1号",
                R.id.editEmail, "ln@mail.example");
        // The area row opens the picker; after 500 ms it is found and confirmed without turning a
        // wheel, which gives area 1661.
        form.findViewById(R.id.addessLayout).performClick();
        Host.runUntil(() -> false, 500);
        ShowAreaSelectorFragment picker = null;
        for (Fragment f : ((FragmentActivity) addresses.get()).getSupportFragmentManager().getFragments()) {
            picker = f instanceof ShowAreaSelectorFragment ? (ShowAreaSelectorFragment) f : picker;
        }
        picker.getView().findViewById(R.id.completed).performClick();
        // switchon marks the new address as the default.
        form.findViewById(R.id.switchon).performClick();
        Host.show(addresses.get(), "j7-new-address");
        form.findViewById(R.id.sure).performClick();
        assertTrue(Host.runUntil(() -> "添加地址成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(Host.runUntil(() -> top(addresses.get()) instanceof ShopAddressFragment, 3000));
        JsonObject added = server.row("addresses", "consignee", "李娜");
        // The new row belongs to user 101 with area 1661 and is the default, and address 1 lost
        // its default flag, so one default remains.
        assertEquals("101|1661|山东省 济南 历下区|经十路1号|Y", added.get("user_id").getAsString() + "|" + added.get("area_id").getAsString() + "|"
                + added.get("area").getAsString() + "|" + added.get("address").getAsString() + "|" + added.get("is_default").getAsString());
        assertEquals("N", server.row("addresses", "id", "1").get("is_default").getAsString());
        ListView list2 = (ListView) top(addresses.get()).getView().findViewById(R.id.address_ListView);
        assertTrue(Host.runUntil(() -> list2.getAdapter().getCount() == 3, 5000));
        // The list now has three rows, the new default last.
        assertEquals("收货人：|张三|13800000001|编辑|收货人：|张三|13800000001|编辑|收货人：|李娜|13600000009|默认地址", rows(list2));
        // Edit address 2: a new mobile; its area stays.
        list2.getAdapter().getView(1, null, list2).findViewById(R.id.defaults_Rel).performClick();
        // defaults_Rel on row 1 opened the edit form for address 2, which loads its fields from
        // the backend, so the street is polled.
        Host.runUntil(() -> false, 200);
        View edit = top(addresses.get()).getView();
        assertTrue(top(addresses.get()) instanceof EditAddressFragment);
        assertTrue(Host.runUntil(() -> ((TextView) edit.findViewById(R.id.editAddress)).getText().toString().equals("香港中路8号"), 5000));
        // The area field shows the saved area; saving without touching it keeps area 1711.
        assertEquals("山东省 青岛 市南区", ((TextView) edit.findViewById(R.id.select)).getText().toString());
        fill(edit, R.id.editPhone, "13800000002");
        edit.findViewById(R.id.sure).performClick();
        assertTrue(Host.runUntil(() -> "修改地址成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Only the mobile changed: 13800000002 with area 1711 and no default.
        JsonObject second = server.row("addresses", "id", "2");
        assertEquals("13800000002|1711|N", second.get("mobile").getAsString() + "|" + second.get("area_id").getAsString() + "|"
                + second.get("is_default").getAsString());
        // Delete address 1 in 管理.
        assertTrue(Host.runUntil(() -> top(addresses.get()) instanceof ShopAddressFragment, 3000));
        // manager_rel switches to the manage list, whose rows end in a delete label.
        top(addresses.get()).getView().findViewById(R.id.manager_rel).performClick();
        Host.runUntil(() -> false, 200);
        assertTrue(top(addresses.get()) instanceof ManagerAddressFragment);
        ListView manage = (ListView) top(addresses.get()).getView().findViewById(R.id.address_ListView);
        assertTrue(Host.runUntil(() -> manage.getAdapter().getCount() == 3, 5000));
        assertTrue(rows(manage), rows(manage).startsWith("收货人：|张三|13800000001|") && rows(manage).contains("泉城路100号|删除"));
        // defaults on the first manage row deletes address 1, and the list drops to two rows.
        manage.getAdapter().getView(0, null, manage).findViewById(R.id.defaults).performClick();
        assertTrue(Host.runUntil(() -> "删除地址成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(server.row("addresses", "id", "1"));
        assertEquals(2, manage.getAdapter().getCount());
    }

    @Test
    public void anAddressNeedsANameAndMobileAndOnlyOneIsDefault() throws Exception {
        Host.login(server, "zhangsan", "123456");
        // The tag orderbuild opens the new-address form straight away.
        ActivityController<BuildAddressActivity> build = Robolectric.buildActivity(BuildAddressActivity.class, orderIntent("orderbuild")).setup();
        View form = top(build.get()).getView();
        fill(form, R.id.editPhone, "13600000009", R.id.editAddress, "经十路1号");
        // An empty name is refused first, though the mobile is filled.
        form.findViewById(R.id.sure).performClick();
        assertTrue(Host.runUntil(() -> "收货人不能为空".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // With the name filled and the mobile emptied, the mobile is refused.
        fill(form, R.id.editName, "李娜", R.id.editPhone, "");
        form.findViewById(R.id.sure).performClick();
        assertTrue(Host.runUntil(() -> "手机号码不能为空".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(top(build.get()) instanceof BuildAddressFragment);
        assertNull(shadowOf(build.get()).getNextStartedActivity());
        // The table holds three rows in all while user 101's list shows two, so neither refused
        // form reached it.
        assertEquals(3, server.table("addresses").size());
        // Address 2 made the default: address 1 no longer is.
        ActivityController<ShopAddressActivity> list = Robolectric.buildActivity(ShopAddressActivity.class, orderIntent("orderaddress")).setup();
        ListView rows = (ListView) list.get().findViewById(R.id.address_ListView);
        assertTrue(Host.runUntil(() -> rows.getAdapter().getCount() == 2, 5000));
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.defaults_Rel).performClick();
        Host.runUntil(() -> false, 200);
        View edit = top(list.get()).getView();
        // The edit form fills from the backend; the name is polled before the default is switched
        // on.
        assertTrue(Host.runUntil(() -> ((TextView) edit.findViewById(R.id.editName)).getText().length() > 0, 5000));
        edit.findViewById(R.id.switchon).performClick();
        edit.findViewById(R.id.sure).performClick();
        assertTrue(Host.runUntil(() -> "修改地址成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("Y", server.row("addresses", "id", "2").get("is_default").getAsString());
        assertEquals("N", server.row("addresses", "id", "1").get("is_default").getAsString());
        // Address 3 stays Y while address 2 becomes the default and address 1 turns N, so one
        // default is kept per user, not per table.
        assertEquals("Y", server.row("addresses", "id", "3").get("is_default").getAsString());
    }

    // ---- collections ----

    @Test
    public void collectionsListWhatTheUserCollectedAndRemoveOne() throws Exception {
        ActivityController<? extends Activity> me = meTab(Host.login(server, "zhangsan", "123456"));
        click(me.get(), R.id.myCollect);
        ListView list = (ListView) me.get().findViewById(R.id.collectList);
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 2, 5000));
        // Each row gives title, time and a delete label.
        assertEquals("自驾游路线推荐：泰山一日游|2026-12-05 15:30:00|删除|冬季用车保养小窍门|2026-12-01 10:00:00|删除", rows(list));
        Host.show(me.get(), "j8-collections");
        // The row's delete: removed, and the list reloads.
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteCollect).performClick();
        // Deleting item 9002 toasts and reloads the list down to one row.
        assertTrue(Host.runUntil(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 1, 5000));
        assertNull(server.row("collections", "item_id", "9002"));
        // The row opens the post, whose star removes it and, tapped again, collects it again.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.runUntil(() -> false, 300);
        // The post fragment is found by scanning the fragment manager and keeping the last match.
        OwnerDetailFragment post = null;
        for (Fragment f : ((FragmentActivity) me.get()).getSupportFragmentManager().getFragments()) {
            post = f instanceof OwnerDetailFragment ? (OwnerDetailFragment) f : post;
        }
        assertEquals("冬季用车保养小窍门", post.getArguments().getString("title"));
        ShadowToast.reset();
        // collectAd toggles: the first tap removes item 9001, the second collects it again for
        // user 101.
        post.getView().findViewById(R.id.collectAd).performClick();
        assertTrue(Host.runUntil(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(server.row("collections", "item_id", "9001"));
        post.getView().findViewById(R.id.collectAd).performClick();
        assertTrue(Host.runUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("101", server.row("collections", "item_id", "9001").get("user_id").getAsString());
    }

    // ---- push settings ----

    @Test
    public void aCompanyFollowsAndUnfollowsAPushCategory() throws Exception {
        ActivityController<? extends Activity> me = meTab(Host.login(server, "kuaixiu", "123456"));
        click(me.get(), R.id.myPush);
        // slidBtn reads 已定制 once the company's push settings have loaded.
        assertTrue(Host.runUntil(() -> text(me.get(), R.id.slidBtn).equals("已定制"), 5000));
        ListView cats = openPushList(me.get());
        assertEquals("维修保养|常规保养|发动机维修|变速箱维修|钣金喷漆|空调维修|轮胎更换|汽车美容|汽车配件", rows(cats));
        Host.show(me.get(), "j9-push");
        // Row 3 is tapped with a null view; the row is later redrawn through the adapter to see
        // its text turn 0xffff6600.
        cats.performItemClick(null, 3, 3);
        assertTrue(Host.runUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // User 201 follows two categories before the tap: three after following, two after
        // unfollowing.
        assertEquals(3, attentions("201"));
        assertTrue(Host.runUntil(() -> ((TextView) cats.getAdapter().getView(3, null, cats).findViewById(R.id.seText)).getCurrentTextColor() == 0xffff6600, 2000));
        cats.performItemClick(null, 3, 3);
        assertTrue(Host.runUntil(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(2, attentions("201"));
    }

    @Test
    public void theThirteenthPushCategoryIsRefused() throws Exception {
        // User 202 already follows 12 categories, the limit the refusal names.
        ActivityController<? extends Activity> me = meTab(Host.login(server, "peijian", "123456"));
        click(me.get(), R.id.myPush);
        Host.runUntil(() -> text(me.get(), R.id.slidBtn).equals("已定制"), 5000);
        ListView cats = openPushList(me.get());
        // Tapping row 8 lists its sub-categories right after it, which the next assertion reads
        // from that row on.
        cats.performItemClick(null, 8, 8);
        assertEquals("汽车配件|发动机配件|底盘配件|电器配件|车身配件|轮胎轮毂|机油滤清|汽车用品", rows(cats).substring(rows(cats).indexOf("汽车配件")));
        // Row 14 is one of those sub-categories, and following it would make 13.
        cats.performItemClick(null, 14, 14);
        assertTrue(Host.runUntil(() -> "最多只能关注12个分类".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(12, attentions("202"));
        assertNull(server.row("attentions", "cat_id", "8006"));
    }

    // ---- membership upgrade ----

    @Test
    public void aCompanyUpgradesFromTheMeTabPayingWithCouponAndBalance() throws Exception {
        ActivityController<? extends Activity> me = meTab(Host.login(server, "kuaixiu", "123456"));
        click(me.get(), R.id.myUpgrade);
        ListView groups = (ListView) me.get().findViewById(R.id.enGroupList);
        // The group list fills after a request, so the adapter may still be null at first.
        assertTrue(Host.runUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3, 5000));
        // Each group shows its state: the lower one already held, the company's own one to renew,
        // the higher one to upgrade.
        assertEquals("普通会员|已享受此特权|高级会员|续费|VIP会员|升级", rows(groups));
        Host.show(me.get(), "j10-groups");
        // Row 2 is the higher group; inside the tab it swaps in the upgrade fragment instead of
        // starting an activity.
        groups.performItemClick(null, 2, 2);
        Host.runUntil(() -> false, 200);
        assertTrue(content(me.get()) instanceof EnUpdateFragment);
        // The figures fit: 700.0元 comes from the balance, which falls from 2000.00 to 1300.00,
        // matching the -700.00 money_log row, while 800.00元 is shown as the price and the coupon
        // ends at 0.00.
        assertTrue(Host.runUntil(() -> text(me.get(), R.id.blance).equals("700.0元"), 5000));
        assertEquals("800.00元", text(me.get(), R.id.payPrice));
        Host.show(me.get(), "j10-upgrade");
        click(me.get(), R.id.eupdate);
        assertTrue(Host.runUntil(() -> "升级成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Success starts the personal centre again and the stored user moves to group 32.
        assertEquals(PersonalCenterMainActivity.class.getName(), shadowOf(me.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("32", AppUtils.getUserInfo(me.get()).getGroup_id());
        JsonObject user = server.row("users", "userid", "201");
        assertEquals("32|VIP会员|0.00|1300.00", user.get("group_id").getAsString() + "|" + user.get("group_title").getAsString() + "|"
                + user.get("coupon").getAsString() + "|" + user.get("money").getAsString());
        JsonObject last = server.table("money_log").get(server.table("money_log").size() - 1).getAsJsonObject();
        assertEquals("会员升级：VIP会员|-700.00", last.get("reason").getAsString() + "|" + last.get("amount").getAsString());
    }

    @Test
    public void aCompanyRenewsItsOwnGroupForAnotherYear() throws Exception {
        ActivityController<? extends Activity> me = meTab(Host.login(server, "kuaixiu", "123456"));
        click(me.get(), R.id.myUpgrade);
        ListView groups = (ListView) me.get().findViewById(R.id.enGroupList);
        // The list, and the company's expiry that the renewal asks about (a reply of its own).
        assertTrue(Host.runUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3
                && ReflectionHelpers.getField(content(me.get()), "to_datatime") != null, 5000));
        // Row 1 is the company's own group; inside the tab, with to_datatime loaded, the tap asks
        // about renewal in a dialog, while the standalone list activity refuses it with a toast.
        groups.performItemClick(null, 1, 1);
        AlertDialog renew = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的会员到 2027年06月30日 到期，是否选择续费？", shadowOf(renew).getMessage().toString());
        // Confirming the dialog opens the upgrade fragment for the same group.
        renew.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.runUntil(() -> false, 200);
        assertTrue(content(me.get()) instanceof EnUpdateFragment);
        // Renewal takes 200.0元: the balance goes from 2000.00 to 1800.00, the group stays 31 and
        // the expiry moves one year on.
        assertTrue(Host.runUntil(() -> text(me.get(), R.id.blance).equals("200.0元"), 5000));
        click(me.get(), R.id.eupdate);
        assertTrue(Host.runUntil(() -> "升级成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("2028-06-30 23:59:59", server.row("companies", "userid", "201").get("to_datetime").getAsString());
        JsonObject user = server.row("users", "userid", "201");
        assertEquals("31|0.00|1800.00", user.get("group_id").getAsString() + "|" + user.get("coupon").getAsString() + "|" + user.get("money").getAsString());
    }

    @Test
    public void theUpgradeRefusesTheOwnGroupAShortBalanceAndOffersATopUp() throws Exception {
        // Only the login is needed; the group list is built here as an activity of its own.
        Host.login(server, "kuaixiu", "123456");
        ActivityController<EnGroupListActivity> list = Robolectric.buildActivity(EnGroupListActivity.class).setup();
        ListView groups = (ListView) list.get().findViewById(R.id.enGroupList);
        assertTrue(Host.runUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3, 5000));
        groups.performItemClick(null, 1, 1);
        assertEquals("用户已经是高级会员", ShadowToast.getTextOfLatestToast());
        groups.performItemClick(null, 2, 2);
        // Outside the tab, the higher group starts EnUpdateActivity.
        ActivityController<? extends Activity> update = Host.follow(list, 3000);
        assertTrue(update.get() instanceof EnUpdateActivity);
        // The button is enabled only after the balance 700.0元 has loaded.
        assertTrue(Host.runUntil(() -> update.get().findViewById(R.id.eupdate).isEnabled() && text(update.get(), R.id.blance).equals("700.0元"), 5000));
        // The balance is spent elsewhere before the tap: the backend refuses.
        server.row("users", "userid", "201").addProperty("money", "0.00");
        // The backend's money was set to 0.00 after the screen loaded, so the screen still allows
        // the tap and the backend refuses it; the group stays 31.
        click(update.get(), R.id.eupdate);
        assertTrue(Host.runUntil(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("31", server.row("users", "userid", "201").get("group_id").getAsString());
        // Too short on the screen already: 充值 shows, 升级 is off; the top-up goes to WeChat and ends unpaid.
        Host.login(server, "peijian", "123456");
        // The extras carry the group id, its name and a fee of 300.00 into the upgrade screen.
        Intent senior = new Intent().putExtra("group_id", "31").putExtra("group_name", "高级会员").putExtra("fee", "300.00");
        ActivityController<EnUpdateActivity> short_ = Robolectric.buildActivity(EnUpdateActivity.class, senior).setup();
        // User 202 holds less than the 300.00 fee, so the top-up button shows and 升级 is disabled.
        assertTrue(Host.runUntil(() -> short_.get().findViewById(R.id.payblance).getVisibility() == View.VISIBLE, 5000));
        assertFalse(short_.get().findViewById(R.id.eupdate).isEnabled());
        Host.show(short_.get(), "j10-short");
        click(short_.get(), R.id.payblance);
        ActivityController<? extends Activity> pay = Host.follow(short_, 3000);
        assertTrue(pay.get() instanceof MyPayInfoActivity);
        type(pay.get(), R.id.chargeAmount, "250");
        click(pay.get(), R.id.weixinCharge);
        assertTrue(Host.follow(pay, 5000).get() instanceof WXPayEntryActivity);
        assertEquals("NOTPAY", weixinState(pay.get(), AppUtils.getSharedPreferences(pay.get(), "sp_payinfo", "out_trade_no")));
        // The charge is unpaid, so user 202 keeps a balance of 50.00 and group 6.
        assertEquals("50.00", server.row("users", "userid", "202").get("money").getAsString());
        assertEquals("6", server.row("users", "userid", "202").get("group_id").getAsString());
        // Paid: the screen takes the backend's balance, not the one stored at login.
        server.markPaid(AppUtils.getSharedPreferences(pay.get(), "sp_payinfo", "out_trade_no"));
        // 250.00 paid on top of 50.00 makes 300.00, exactly the fee, so a new screen reads that
        // balance and enables 升级.
        ActivityController<EnUpdateActivity> enough = Robolectric.buildActivity(EnUpdateActivity.class, senior).setup();
        assertTrue(Host.runUntil(() -> enough.get().findViewById(R.id.eupdate).isEnabled(), 5000));
        // Offline, the balance query says so and 升级 stays off.
        server.close();
        // With the backend closed, the balance request fails with the network toast and 升级 gets no
        // click listener.
        ActivityController<EnUpdateActivity> offline = Robolectric.buildActivity(EnUpdateActivity.class, senior).setup();
        assertTrue(Host.runUntil(() -> "您的网络可能有问题， 无法连接网络".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(offline.get().findViewById(R.id.eupdate).hasOnClickListeners());
    }

    // ---- WeChat log-in ----

    @Test
    public void weChatLogInSaysWeChatIsNotInstalled() throws Exception {
        AppUtils.setAccessToken(RuntimeEnvironment.getApplication(), server.newToken());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        click(login.get(), R.id.btn_login_wx);
        // No WeChat app is found under the test, so the button only toasts.
        assertEquals("抱歉，您尚未安装微信", ShadowToast.getTextOfLatestToast());
        ActivityController<? extends Activity> me = meTab(loggedOutHome());
        ShadowToast.reset();
        // The login inside the 我的 tab toasts the same and stores no user.
        click(me.get(), R.id.btn_login_wx);
        assertEquals("抱歉，您尚未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(AppUtils.getUserInfo(me.get()));
    }

    // ---- helpers ----

    /** The intent the order screen's address card gives: its extras and the tag. */
    private static Intent orderIntent(String tag) {
        // The extras mirror the order screen's, the key eidt included; the tag picks the screen:
        // orderaddress the list, orderbuild the new-address form.
        return new Intent().putExtra("tag", tag).putExtra("id", "1").putExtra("num", "1").putExtra("price", "100.00")
                .putExtra("message", "").putExtra("tax_header", "").putExtra("eidt", "");
    }

    /** The fragment on top in the address host's container. */
    private static Fragment top(Activity activity) {
        // R.id.content is the container the address screens swap fragments in, unlike usercontent
        // in the personal centre.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** 推送定制 tapped twice (the first tap hides the list, the second fills and shows it). */
    private static ListView openPushList(Activity activity) {
        click(activity, R.id.myMsgSetting);
        click(activity, R.id.myMsgSetting);
        ListView cats = (ListView) activity.findViewById(R.id.catList);
        // The list must be visible after the second tap, or the test stops here.
        assertEquals(View.VISIBLE, cats.getVisibility());
        return cats;
    }

    private int attentions(String user) {
        // Walks the whole attentions table and counts the rows whose user_id equals the given id.
        int n = 0;
        for (JsonElement e : server.table("attentions")) {
            n += e.getAsJsonObject().get("user_id").getAsString().equals(user) ? 1 : 0;
        }
        return n;
    }

    /** The trade's state as /api/weixin reports it to the app's token. */
    private String weixinState(Activity activity, String outTradeNo) throws Exception {
        // Posts out_trade_no as a form body with the app's current token in X-ACCESS-TOKEN;
        // setDoOutput makes HttpURLConnection send a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/weixin").openConnection();
        c.setRequestProperty("X-ACCESS-TOKEN", AppUtils.getAccessToken(activity));
        c.setDoOutput(true);
        c.getOutputStream().write(("out_trade_no=" + outTradeNo).getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            // Reads data.trade_state from the JSON reply, such as NOTPAY before markPaid and
            // SUCCESS after.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("data").get("trade_state").getAsString();
        }
    }

    /** The texts of a list's rows as it draws them, joined by |. */
    private static String rows(ListView list) {
        // Each row is drawn afresh with a null convertView, so its texts are the adapter's current
        // ones; a null adapter gives an empty string.
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // Only visible TextViews with text count; the bar goes before every text but the first, so
        // a name then a phone give name|phone.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
        }
        // Children are walked in order and hidden ones skipped with everything inside them, so
        // labels set GONE never reach the joined string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** LoginActivity's 注册: the register activity with its person form. */
    private ActivityController<? extends Activity> registerActivity() throws Exception {
        // The login activity needs a token like the home screen; its 注册 link starts the register
        // activity.
        AppUtils.setAccessToken(RuntimeEnvironment.getApplication(), server.newToken());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        click(login.get(), R.id.register);
        ActivityController<? extends Activity> register = Host.follow(login, 3000);
        assertTrue(register.get() instanceof RegisterActivity);
        return register;
    }

    /** The app's area table, filled as the splash fills it from /api/area_data. */
    private void fillAreaTable() throws Exception {
        // Fetches the areas with a fresh token; each item's area_id, area_title and parent_id
        // become one AreaInfo.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/area_data").openConnection();
        c.setRequestProperty("X-ACCESS-TOKEN", server.newToken());
        List<AreaInfo> areas = new ArrayList<>();
        try (InputStream in = c.getInputStream()) {
            for (JsonElement e : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data")) {
                AreaInfo a = new AreaInfo();
                a.setAreaid(e.getAsJsonObject().get("area_id").getAsInt());
                a.setAreaName(e.getAsJsonObject().get("area_title").getAsString());
                a.setParentid(e.getAsJsonObject().get("parent_id").getAsInt());
                areas.add(a);
            }
        }
        // DBManager.updataAreaData writes the list into the app's local area table.
        new DBManager(RuntimeEnvironment.getApplication()).updataAreaData(areas);
    }

    /** Types the texts into the fields of the view: id, text, id, text, ... */
    private static void fill(View root, Object... idsAndTexts) {
        // Arguments come in pairs, an Integer id then a String text, so the count must be even;
        // each field is found under root and must be a TextView.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) root.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** The home tab as after an earlier launch, with the device's token and no user logged in. */
    private ActivityController<? extends Activity> loggedOutHome() throws InterruptedException {
        // A fresh token with no user: the app starts logged out, and Host.loaded is handed the
        // built home screen.
        AppUtils.setAccessToken(RuntimeEnvironment.getApplication(), server.newToken());
        return Host.loaded(Robolectric.buildActivity(HomeMainActivity.class).setup());
    }

    /** 我的 in the tab bar: the personal centre's activity. */
    private ActivityController<? extends Activity> meTab(ActivityController<? extends Activity> from) throws Exception {
        // Tapping the tab starts the personal centre activity; the assertion stops a test where
        // something else came up.
        ActivityController<? extends Activity> me = tab(from, R.id.new_personCenterLayout);
        assertTrue(me.get() instanceof PersonalCenterMainActivity);
        return me;
    }

    private ActivityController<? extends Activity> tab(ActivityController<? extends Activity> from, int id) throws Exception {
        // Click the tab, follow the activity it starts within 5000 ms, then let 200 ms of work run
        // so the new screen can settle.
        click(from.get(), id);
        ActivityController<? extends Activity> to = Host.follow(from, 5000);
        Host.runUntil(() -> false, 200);
        return to;
    }

    /** Logs the user in on the login form the screen shows. */
    private void logInHere(Activity activity, String user) throws Exception {
        // Every account logged in this way uses the password 123456.
        type(activity, R.id.userName, user);
        type(activity, R.id.userPwd, "123456");
        click(activity, R.id.login);
    }

    /** Who the backend says the token's user is (its /api/account/userinfo), null when none. */
    private String tokenUser(String token) throws Exception {
        // A GET with the token in X-ACCESS-TOKEN; a reply without data means the backend knows no
        // user for it, as after logout or for a fresh device token.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/account/userinfo").openConnection();
        c.setRequestProperty("X-ACCESS-TOKEN", token);
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            return reply.has("data") ? reply.getAsJsonObject("data").get("username").getAsString() : null;
        }
    }

    private static Fragment content(Activity activity) {
        // R.id.usercontent is the personal centre's container, where its rows and tabs swap their
        // fragments.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.usercontent);
    }

    private static void click(Activity activity, int id) {
        // Fails with the id's resource name when the view is missing, instead of a
        // NullPointerException on the click.
        View v = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), v);
        v.performClick();
        // Idling the main looper runs what the click posted, so toasts and fragment swaps that
        // need no network are in place when click returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The field must be an EditText or the cast fails; the text is set directly, with no key
     * events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // Works for any TextView, buttons included, and gives its text as a String.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
