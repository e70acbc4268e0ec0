package com.dranoria.app;

import android.app.Activity;

import com.dranoria.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (README: mvn -B -q test -Pstart): the replacement backend, then the app from its
 * launcher to the home tab, each screen's texts printed and its picture written under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Try-with-resources closes the backend even when a step below throws.
        try (BackendServer server = Host.backend()) {
            System.out.println("backend: " + server.url());
            ActivityController<? extends Activity> screen = Host.launch();
            // The condition never holds, so this runs for the whole span, letting the splash
            // settle before its picture.
            Host.runUntil(() -> false, 1000);
            Host.show(screen.get(), "1-splash");
            // A first launch shows the welcome pager; a first-time user skips it.
            screen.get().findViewById(R.id.frist_tv_skip).performClick();
            screen = Host.follow(screen, 60000);
            // This runs the full span again, so the home tab's loads can land before the picture
            // is taken.
            Host.runUntil(() -> false, 3000);
            Host.show(screen.get(), "2-home");
        }
    }
}
