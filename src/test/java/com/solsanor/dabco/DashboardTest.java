/*
 * Exercises the dashboard (DashbordActivity) after a real login against the portal: the account
 * figures and their status colours, temporary packages, the temporary connection, the drawer menu
 * and shortcuts, and a double back to exit. The dashboard helper logs in through PortalRule.login
 * and starts the dashboard with the intent the login screen produced, so each test sees the
 * Config.user that login just stored. Screens started by taps are read off Robolectric's
 * started-activity queue and dialogs through ShadowDialog, so no other screen actually runs.
 */
package com.solsanor.dabco;

import static com.solsanor.dabco.PortalRule.idle;
import static com.solsanor.dabco.PortalRule.login;
import static com.solsanor.dabco.PortalRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.solsanor.classes.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Rule
    public PortalRule portal = new PortalRule();

    private static DashbordActivity dashboard(String username, String password) {
        return Robolectric.buildActivity(DashbordActivity.class, login(username, password)).setup().get();
    }

    /**
     * Returns the drawable resource that the view's background was inflated from, which tells the
     * green boxes from the red ones.
     */
    private static int background(View screen, int id) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static int progress(View screen, int id) {
        return ((ArcProgress) screen.findViewById(id)).getProgress();
    }

    @Test
    public void theFiguresShowTheAccountWithTheColoursOfEachStatus() {
        View ali = dashboard("ali", "1234").getWindow().getDecorView();
        assertEquals("علی رضایی-1001", text(ali, R.id.name));
        assertEquals("ali", text(ali, R.id.uname));
        assertEquals("فعال", text(ali, R.id.sservice));
        // The service status text is green for ali's active service; sara's inactive one is red
        // below.
        assertEquals(Color.parseColor("#3ab54a"), ((TextView) ali.findViewById(R.id.sservice)).getCurrentTextColor());
        assertEquals(R.drawable.abox2, background(ali, R.id.all));
        assertEquals("انلاین", text(ali, R.id.status));
        assertEquals(R.drawable.abox3, background(ali, R.id.allstatus));
        assertEquals("ADSL 8M", text(ali, R.id.tvupgsname));
        assertEquals("ماهانه نامحدود", text(ali, R.id.sProfuct));
        assertEquals("ADSL 16M", text(ali, R.id.resv));
        assertEquals("1,234,567 ریال", text(ali, R.id.credit));
        assertEquals("12.50 GB ", text(ali, R.id.val));
        assertEquals(25, progress(ali, R.id.arc_val));
        assertEquals("7", text(ali, R.id.day));
        assertEquals(23, progress(ali, R.id.arc_day));

        // sara's account exercises the inactive, offline branch: red boxes, no reserved product,
        // and both arcs at zero.
        View sara = dashboard("sara", "5678").getWindow().getDecorView();
        assertEquals("غیر فعال", text(sara, R.id.sservice));
        assertEquals(Color.parseColor("#e80832"), ((TextView) sara.findViewById(R.id.sservice)).getCurrentTextColor());
        assertEquals(R.drawable.rbox2, background(sara, R.id.all));
        assertEquals("افلاین", text(sara, R.id.status));
        assertEquals(R.drawable.rbox3, background(sara, R.id.allstatus));
        assertEquals("ندارد", text(sara, R.id.resv));
        assertEquals("0 GB ", text(sara, R.id.val));
        assertEquals(0, progress(sara, R.id.arc_val));
        assertEquals(0, progress(sara, R.id.arc_day));

        // With Config.user cleared and no login intent, the dashboard has no account to show and
        // reports the status as unknown. The username still comes from the one left by the last
        // login.
        Config.user = null;
        View none = Robolectric.buildActivity(DashbordActivity.class).setup().get().getWindow().getDecorView();
        assertEquals("نامشخص", text(none, R.id.sservice));
        assertEquals("sara", text(none, R.id.uname));
    }

    /**
     * Opens the temporary-package dialog and returns the list inside it. Row 0 is normal use and
     * the later rows are the packages.
     */
    private static LinearLayout temporaryPackages(DashbordActivity dashboard) {
        dashboard.findViewById(R.id.tempimg).performClick();
        idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.ll);
    }

    @Test
    public void aTemporaryPackageRedrawsTheArcsAndNormalUseRestoresThem() {
        DashbordActivity dashboard = dashboard("ali", "1234");
        View screen = dashboard.getWindow().getDecorView();
        LinearLayout list = temporaryPackages(dashboard);
        assertEquals(3, list.getChildCount());
        assertEquals("مصرف عادی", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("بسته آخر هفته", ((TextView) list.getChildAt(2)).getText().toString());

        // Choosing a package replaces the label, volume and both arcs with that package's figures:
        // 15.00 GB and 75 on the volume arc, 4 days and 40 on the day arc.
        list.getChildAt(1).performClick();
        assertEquals("بسته شبانه", text(screen, R.id.templbl));
        assertEquals("15.00 GB ", text(screen, R.id.val));
        assertEquals(75, progress(screen, R.id.arc_val));
        assertEquals("4", text(screen, R.id.day));
        assertEquals(40, progress(screen, R.id.arc_day));

        // The dialog is opened anew for each choice; the third row's package shows 0 GB, so the
        // volume arc drops to zero.
        temporaryPackages(dashboard).getChildAt(2).performClick();
        assertEquals("0 GB ", text(screen, R.id.val));
        assertEquals(0, progress(screen, R.id.arc_val));

        // Choosing normal use restores the account's own arcs, 25 and 23, as first shown.
        temporaryPackages(dashboard).getChildAt(0).performClick();
        assertEquals("مصرف عادی", text(screen, R.id.templbl));
        assertEquals(25, progress(screen, R.id.arc_val));
        assertEquals(23, progress(screen, R.id.arc_day));
    }

    /**
     * Taps the temporary-connection control and returns the text of the alert dialog that reports
     * the outcome.
     */
    private static String temporaryConnection(DashbordActivity dashboard) {
        dashboard.findViewById(R.id.temprary).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aTemporaryConnectionIsGrantedOnceToAnInactiveService() {
        DashbordActivity sara = dashboard("sara", "5678");
        // The first request for sara's inactive service succeeds; asking again is refused, and so
        // is ali's request for his active service.
        assertEquals("با موفقیت اعمال شد", temporaryConnection(sara));
        assertEquals("امکان برقراری موقت وجود ندارد", temporaryConnection(sara));
        assertEquals("امکان برقراری موقت وجود ندارد", temporaryConnection(dashboard("ali", "1234")));
    }

    /**
     * Taps a control and asserts that it started the given screen and set the given PageId.
     * getNextStartedActivity removes the intent it returns, so consecutive calls each see only
     * their own tap.
     */
    private static void opens(DrawerActivity from, int id, Class<?> screen, int pageId) {
        from.findViewById(id).performClick();
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        assertEquals(pageId, DrawerActivity.PageId);
    }

    @Test
    public void theMenuAndTheShortcutsOpenTheirScreensWithTheirPageId() {
        DashbordActivity dashboard = dashboard("ali", "1234");
        opens(dashboard, R.id.sevice, ServiceAcrivity.class, 1);
        opens(dashboard, R.id.SUpgrade, ServiceAcrivity.class, 2);
        opens(dashboard, R.id.BValue, ServiceAcrivity.class, 3);
        opens(dashboard, R.id.BMagic, ServiceAcrivity.class, 4);
        opens(dashboard, R.id.trafic, TraficActivity.class, 5);
        opens(dashboard, R.id.events, EventsActivity.class, 6);
        opens(dashboard, R.id.pays, HistoryActivity.class, 7);
        // The bank shortcut and the bank menu item set different PageIds (9 here, 8 below), and
        // PageId picks the tab BankActivity opens on.
        opens(dashboard, R.id.BMony, BankActivity.class, 9);
        opens(dashboard, R.id.Upgrade, StructureActivity.class, 10);
        opens(dashboard, R.id.home, DashbordActivity.class, 0);
        opens(dashboard, R.id.smservice, ServiceAcrivity.class, 1);
        opens(dashboard, R.id.supg, ServiceAcrivity.class, 2);
        opens(dashboard, R.id.sriz, TraficActivity.class, 5);
        opens(dashboard, R.id.sevents, EventsActivity.class, 6);
        opens(dashboard, R.id.sbill, HistoryActivity.class, 7);
        opens(dashboard, R.id.bank, BankActivity.class, 8);
        opens(dashboard, R.id.upg, StructureActivity.class, 10);
        opens(dashboard, R.id.saddons, StructureActivity.class, 10);

        // With no active network, a menu tap only shows a toast and starts nothing.
        LoginTest.offline();
        dashboard.findViewById(R.id.sevice).performClick();
        assertEquals("ابتدا به اینترنت متصل شوید", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(dashboard).getNextStartedActivity());
    }

    /** Lets the drawer's slide run to its end: it moves as the window is drawn. */
    private static void slide(DrawerActivity screen) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Forty 20 ms steps give the drawer 800 ms of main-looper time, and the window is drawn
        // after each step so the animation advances.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            screen.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void openingTheDrawerMarksTheCurrentItem() {
        DashbordActivity dashboard = dashboard("ali", "1234");
        dashboard.findViewById(R.id.sidelogo).performClick();
        slide(dashboard);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.home_active).getVisibility());
        assertEquals(Color.parseColor("#f6f6f6"), ((ColorDrawable) dashboard.findViewById(R.id.home).getBackground()).getColor());

        // After the drawer closes, PageId is set to 6 as if the events screen were current, so
        // reopening the drawer from the title must move the marker from home to events.
        dashboard.drawerLayout.closeDrawers();
        slide(dashboard);
        DrawerActivity.PageId = 6;
        dashboard.findViewById(R.id.title).performClick();
        slide(dashboard);
        assertEquals(View.INVISIBLE, dashboard.findViewById(R.id.home_active).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.events_active).getVisibility());
    }

    @Test
    public void twoBacksWithinTwoSecondsLeaveTheDashboard() {
        DashbordActivity dashboard = dashboard("ali", "1234");
        dashboard.onBackPressed();
        assertEquals("برای خروج دوباره بازگشت را لمس کنید", ShadowToast.getTextOfLatestToast());
        // Waiting 2100 ms lets the two-second window lapse, so the next back only warns again; the
        // back right after it falls inside the window and finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }
}
