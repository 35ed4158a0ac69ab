/*
 * Covers the login screen (MainActivity) and logging out, against the portal that PortalRule
 * starts and the user table of the app's rasane.db database. The first test drives the form
 * directly; the others log in through PortalRule.login or the form, then read the stored row and
 * the Config statics that login fills in. offline() is package-visible and DashboardTest also uses
 * it to cut the network.
 */
package com.solsanor.dabco;

import static com.solsanor.dabco.PortalRule.idle;
import static com.solsanor.dabco.PortalRule.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.solsanor.classes.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public PortalRule portal = new PortalRule();

    /**
     * Clears the active network in Robolectric's connectivity shadow, so the app's connectivity
     * check finds none.
     */
    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Reads every stored user row. The tests expect 1001 in column 0, the username in column 1,
     * the token in column 3 and the login answer in column 4.
     */
    static Cursor users() {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("rasane.db", Context.MODE_PRIVATE, null);
        return db.rawQuery("select * from user", null);
    }

    private static void click(MainActivity main, String username, String password) {
        ((EditText) main.findViewById(R.id.username)).setText(username);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.login).performClick();
        idle();
    }

    @Test
    public void theFormShowsWithNoStoredUserAndToastsWhatIsMissing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.username).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.password).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
        // These field checks run while still online; the offline case is tried only once both
        // fields are filled.
        click(main, " ", "1234");
        assertEquals("نام کاربری خورد را وارد کنید", ShadowToast.getTextOfLatestToast());
        click(main, "ali", "");
        assertEquals("رمز عبور خود را وارد کنید", ShadowToast.getTextOfLatestToast());
        offline();
        click(main, "ali", "1234");
        assertEquals("به اینترنت متصل شوید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRightPasswordStoresTheUserAndOpensTheDashboard() {
        Intent next = login("ali", "1234");
        assertEquals(DashbordActivity.class.getName(), next.getComponent().getClassName());
        Cursor c = users();
        assertTrue(c.moveToLast());
        assertEquals("1001", c.getString(0));
        assertEquals("ali", c.getString(1));
        assertEquals(Config.token, c.getString(3));
        // Column 4 keeps the server's login answer itself, marked Success.
        assertTrue(c.getString(4).contains("\"Success\""));
        assertEquals("علی", Config.user.getClient().getFirstname());
        assertEquals("501", Config.user.getService().getId());
        assertEquals("ali", Config.user_username);
    }

    @Test
    public void aWrongPasswordToastsTheServersMessageAndStoresNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "ali", "4321");
        assertEquals("نام کاربری یا رمز عبور اشتباه است", ShadowToast.getTextOfLatestToast());
        // A refused login must leave the user table empty and start no screen.
        assertEquals(0, users().getCount());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aStoredUserLogsInAgainOnlineAndOpensTheDashboardOffline() {
        login("ali", "1234");
        String first = Config.token;

        // With a stored user, the screen logs in again by itself: a new token replaces the old one
        // in Config and in the stored row, and the login button is hidden.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(DashbordActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertNotEquals(first, Config.token);
        Cursor c = users();
        c.moveToLast();
        assertEquals(Config.token, c.getString(3));
        assertEquals(View.GONE, again.findViewById(R.id.login).getVisibility());

        String second = Config.token;
        // Clearing Config.user and cutting the network shows that an offline start rebuilds the
        // user from storage and keeps the last stored token.
        Config.user = null;
        offline();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(DashbordActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertEquals(second, Config.token);
        assertEquals("رضایی", Config.user.getClient().getLastname());
    }

    /**
     * After logout the login screen must be started next and the user table must be empty. Putting
     * the old token back then checks through Config.Hash that the portal answers it with an error.
     */
    private static void assertLoggedOut(DrawerActivity screen, String token) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, users().getCount());
        Config.token = token;
        assertTrue(Config.Hash().contains("\"Error\""));
    }

    @Test
    public void theDashboardsOffAndTheMenusExitLogOut() {
        Intent next = login("ali", "1234");
        String token = Config.token;
        DashbordActivity dashboard = Robolectric.buildActivity(DashbordActivity.class, next).setup().get();
        dashboard.findViewById(R.id.off).performClick();
        idle();
        assertLoggedOut(dashboard, token);

        // Logs in afresh because the first logout removed the stored user; the menu's exit then
        // has to do the same as the dashboard's off button.
        next = login("ali", "1234");
        token = Config.token;
        dashboard = Robolectric.buildActivity(DashbordActivity.class, next).setup().get();
        dashboard.findViewById(R.id.exit).performClick();
        idle();
        assertLoggedOut(dashboard, token);
    }
}
