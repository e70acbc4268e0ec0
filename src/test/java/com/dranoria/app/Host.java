package com.dranoria.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranoria.app.activity.LoginActivity;
import com.dranoria.app.activity.XDHomeFragment;
import com.dranoria.app.commons.AppUtils;

import com.dranoria.server.BackendServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part of starting the app, shared by the start command ({@link Start}) and the tests:
 * the replacement backend, the launcher intent, the main looper run as on a device, the next
 * activity followed, and what a screen shows.
 */
final class Host {
    private static final long STEP = 50;

    private Host() {
    }

    /** Starts the replacement backend on a free loopback port and points the app at it (app.server). */
    static BackendServer backend() throws IOException {
        BackendServer server = new BackendServer(0);
        System.setProperty("app.server", server.url());
        return server;
    }

    /**
     * A seeded user logged in on the home tab, as after an earlier launch: the device has its token
     * (as /api/init gives it), and LoginActivity logs the user in and opens HomeMainActivity.
     */
    static ActivityController<? extends Activity> login(BackendServer server, String user, String password)
            throws Exception {
        AppUtils.setAccessToken(RuntimeEnvironment.getApplication(), server.newToken());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.userName)).setText(user);
        ((EditText) login.get().findViewById(R.id.userPwd)).setText(password);
        login.get().findViewById(R.id.login).performClick();
        ActivityController<? extends Activity> home = follow(login, 10000);
        if (home == null) {
            throw new AssertionError("no login for " + user + ": " + ShadowToast.getTextOfLatestToast());
        }
        return loaded(home);
    }

    /** As a user does, waits for the home's ads and news (and a company's QR card) before going on: their replies need it attached. */
    static ActivityController<? extends Activity> loaded(ActivityController<? extends Activity> home) throws InterruptedException {
        View ads = home.get().findViewById(R.id.PicturePlay);
        ListView news = ((PullToRefreshListView) home.get().findViewById(R.id.mListView)).getRefreshableView();
        runUntil(() -> ads.findViewById(R.id.image_round_layout) != null
                && news.getCount() > news.getHeaderViewsCount() + news.getFooterViewsCount() && cardLoaded(home.get()), 20000);
        return home;
    }

    /** A company's home also asks for its QR card (/api/company/my_info): true once the card shows its name, and for a person. */
    private static boolean cardLoaded(Activity home) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof XDHomeFragment) {
                try {
                    Field name = XDHomeFragment.class.getDeclaredField("company_name");
                    name.setAccessible(true);
                    TextView card = (TextView) name.get(f);
                    return card == null || card.length() > 0;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return true;
    }

    /** Starts the app as the launcher does: the activity of the package's MAIN/LAUNCHER intent. */
    static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Lets the app run as on a device until done holds or the time is up: the main looper's clock
     * moves with real time, so its timers fire and the replies of the worker threads are delivered.
     */
    static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(STEP);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
        }
        return true;
    }

    /**
     * Waits up to millis for the activity to start another, then starts that one as Android does
     * (the old one paused, the new one created and resumed, the old one stopped) and returns it;
     * null when none was started.
     */
    static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> from, long millis)
            throws Exception {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(from.get()).getNextStartedActivity()) != null, millis);
        if (next[0] == null) {
            return null;
        }
        from.pause();
        ActivityController<? extends Activity> to = start(next[0]);
        from.stop();
        if (from.get().isFinishing()) {
            from.destroy();
        }
        return to;
    }

    /** Prints the texts the screen shows (with its dialog and latest toast) and writes its picture to target/screens/name.png. */
    static void show(Activity activity, String name) throws IOException {
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
