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

import com.dranoria.app.activity.HomeMainActivity;
import com.dranoria.app.activity.LoginActivity;
import com.dranoria.app.activity.LoginFragment;
import com.dranoria.app.activity.PersonalCenterFragment;
import com.dranoria.app.activity.PersonalCenterMainActivity;
import com.dranoria.app.commons.AppUtils;
import com.dranoria.app.entity.UserInfoView;
import com.dranoria.server.BackendServer;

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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The account jobs (issue 8) as a user goes through them, against the in-process backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = Host.backend();
    }

    @After
    public void stopBackend() {
        server.close();
        System.clearProperty("app.server");
    }

    // ---- job 1: log in ----

    @Test
    public void loginActivityFromTheHomeScanIconLogsInAndReturnsHome() throws Exception {
        ActivityController<? extends Activity> home = loggedOutHome();
        click(home.get(), R.id.sweep_code);
        ActivityController<? extends Activity> login = Host.follow(home, 5000);
        assertTrue(login.get() instanceof LoginActivity);
        type(login.get(), R.id.userName, "zhangsan");
        type(login.get(), R.id.userPwd, "123456");
        click(login.get(), R.id.login);
        ActivityController<? extends Activity> back = Host.follow(login, 10000);
        assertTrue(back.get() instanceof HomeMainActivity);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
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
        AppUtils.setAccessToken(RuntimeEnvironment.getApplication(), server.newToken());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.userName, "zhangsan");
        click(login.get(), R.id.login);
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login.get(), R.id.userPwd, "654321");
        click(login.get(), R.id.login);
        assertTrue(Host.runUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(Host.follow(login, 500));
        assertNull(AppUtils.getUserInfo(login.get()));
        assertNull(tokenUser(AppUtils.getAccessToken(login.get())));
    }

    @Test
    public void loginFragmentGoesWhereItsFromSays() throws Exception {
        // 我的 while logged out: the login in the tab, then the personal centre in its place.
        ActivityController<? extends Activity> me = meTab(loggedOutHome());
        LoginFragment login = (LoginFragment) content(me.get());
        assertEquals("personCenter_from", login.getArguments().getString("from"));
        logInHere(me.get(), "lisi");
        assertTrue(Host.runUntil(() -> content(me.get()) instanceof PersonalCenterFragment, 5000));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        Host.runUntil(() -> false, 300);
        Host.show(me.get(), "j1-me-after-login");
        // 订单 and 消息 while logged out: their logins open their tab's activity again.
        AppUtils.setUserInfo(me.get(), null);
        for (int[] tab : new int[][] {{R.id.new_orderLayout, 0}, {R.id.messageLayout, 1}}) {
            AppUtils.setAccessToken(RuntimeEnvironment.getApplication(), server.newToken());
            AppUtils.setUserInfo(me.get(), null);
            ActivityController<? extends Activity> host = tab(loggedOutHome(), tab[0]);
            LoginFragment f = (LoginFragment) content(host.get());
            assertEquals(tab[1] == 0 ? "dingdan_from" : "message_from", f.getArguments().getString("from"));
            logInHere(host.get(), "zhangsan");
            ActivityController<? extends Activity> next = Host.follow(host, 5000);
            assertEquals(host.get().getClass(), next.get().getClass());
            assertTrue(host.get().isFinishing());
        }
    }

    // ---- helpers ----

    /** The home tab as after an earlier launch, with the device's token and no user logged in. */
    private ActivityController<? extends Activity> loggedOutHome() {
        AppUtils.setAccessToken(RuntimeEnvironment.getApplication(), server.newToken());
        return Robolectric.buildActivity(HomeMainActivity.class).setup();
    }

    /** 我的 in the tab bar: the personal centre's activity. */
    private ActivityController<? extends Activity> meTab(ActivityController<? extends Activity> from) throws Exception {
        ActivityController<? extends Activity> me = tab(from, R.id.new_personCenterLayout);
        assertTrue(me.get() instanceof PersonalCenterMainActivity);
        return me;
    }

    private ActivityController<? extends Activity> tab(ActivityController<? extends Activity> from, int id) throws Exception {
        click(from.get(), id);
        ActivityController<? extends Activity> to = Host.follow(from, 5000);
        Host.runUntil(() -> false, 200);
        return to;
    }

    /** Logs the user in on the login form the screen shows. */
    private void logInHere(Activity activity, String user) throws Exception {
        type(activity, R.id.userName, user);
        type(activity, R.id.userPwd, "123456");
        click(activity, R.id.login);
    }

    /** Who the backend says the token's user is (its /api/account/userinfo), null when none. */
    private String tokenUser(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/account/userinfo").openConnection();
        c.setRequestProperty("X-ACCESS-TOKEN", token);
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            return reply.has("data") ? reply.getAsJsonObject("data").get("username").getAsString() : null;
        }
    }

    private static Fragment content(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.usercontent);
    }

    private static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), v);
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
