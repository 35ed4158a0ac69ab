package com.solsanor.dabco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solsanor.classes.Config;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the portal stand-in (stubs/portal.py) on a free port for each test, points Config.Url at
 * it, and runs the app's tasks on the test's thread, so that idling the main looper delivers their
 * answers.
 */
public class PortalRule extends ExternalResource {

    private Process portal;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the stub take any free port. The stub must print that port as its first line
        // of output, and readLine waits for that line.
        portal = new ProcessBuilder("python3", "stubs/portal.py", "0").redirectErrorStream(true).start();
        String port = new BufferedReader(new InputStreamReader(portal.getInputStream())).readLine();
        Config.Url = "http://127.0.0.1:" + port + "/";
        // Config and PageId are static and outlive a test, so each test starts logged out on
        // PageId 0.
        Config.token = "";
        Config.user = null;
        Config.user_username = "";
        DrawerActivity.PageId = 0;
        // Runs task work at once on the calling thread. Results are still posted to the main
        // looper, which idle drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Override
    protected void after() {
        // A fresh portal per test is why each test's first invoice is 1001.
        portal.destroy();
    }

    /**
     * Runs everything queued on the main looper, including results posted by tasks.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Logs in through the login screen and returns the screen that it started. */
    public static Intent login(String username, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.username)).setText(username);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.login).performClick();
        idle();
        // Returns null when the login failed and nothing was started.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Logs in, then opens the given screen as the drawer does, with its PageId. */
    public static <T extends Activity> T open(Class<T> screen, String username, String password, int pageId) {
        login(username, password);
        // The screen reads PageId as it starts to choose its tab, so PageId is set before the
        // screen is built.
        DrawerActivity.PageId = pageId;
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }
}
