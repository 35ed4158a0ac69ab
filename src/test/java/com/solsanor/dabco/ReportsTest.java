/*
 * Checks the bills list, the traffic report and the events report against the portal's data, and
 * Util.getJDate's conversion to Jalali dates. The report screens load nothing until both ends of a
 * range are picked. Each report test therefore picks the end date first, checks the list still has
 * no adapter, then picks the start date. pick() works the date picker dialog the way a user would,
 * by finding its number pickers and confirming.
 */
package com.solsanor.dabco;

import static com.solsanor.dabco.PortalRule.idle;
import static com.solsanor.dabco.PortalRule.open;
import static com.solsanor.dabco.PortalRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.solsanor.classes.Util;
import com.solsanor.sundatepicker.DatePicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Rule
    public PortalRule portal = new PortalRule();

    /**
     * Builds a row view straight from the adapter, so rows can be checked without laying out the
     * list.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theBillsListTheServicesInvoicesWithTheirStatusColours() {
        HistoryActivity history = open(HistoryActivity.class, "ali", "1234", 7);
        ListView list = history.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // Invoices 901 to 903 are paid, cancelled and unpaid, shown on green, orange and red.
        int[] colours = {0xFF2ECC71, 0xFFFF8502, 0xFFF44336};
        String[] status = {"پرداخت شده", "لغو شده", "پرداخت نشده"};
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(String.valueOf(901 + i), text(row, R.id.id));
            assertEquals(status[i], text(row, R.id.stat));
            assertEquals(colours[i], ((ColorDrawable) row.findViewById(R.id.stat).getBackground()).getColor());
        }
        assertEquals("تمدید ADSL 8M - یک ماهه", text(row(list, 0), R.id.name));
        assertEquals("500000", text(row(list, 0), R.id.price));
    }

    /**
     * Collects every NumberPicker under the view, depth first in layout order.
     */
    private static void pickers(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pickers(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Taps the field, picks the Jalali date in the picker that opens and confirms it. */
    static void pick(DrawerActivity screen, int field, int year, int month, int day) {
        screen.findViewById(field).performClick();
        // Runs the pending fragment transaction so the DatePicker fragment and its dialog exist
        // before they are looked up.
        screen.getSupportFragmentManager().executePendingTransactions();
        AlertDialog dialog = (AlertDialog) ((DatePicker) screen.getSupportFragmentManager().findFragmentByTag("")).getDialog();
        List<NumberPicker> found = new ArrayList<>();
        pickers(dialog.getWindow().getDecorView(), found);
        // In layout order the pickers are day, month and year, so index 2 takes the year and index
        // 0 the day.
        found.get(2).setValue(year);
        found.get(1).setValue(month);
        found.get(0).setValue(day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theTrafficReportListsTheRowsOfThePickedRange() {
        TraficActivity trafic = open(TraficActivity.class, "ali", "1234", 5);
        ListView list = trafic.findViewById(R.id.lv);
        pick(trafic, R.id.to, 1405, 8, 18);
        assertEquals("1405-8-18", text(trafic, R.id.to));
        // With only the end date chosen, no query runs and the list has no adapter.
        assertNull(list.getAdapter());

        // Choosing the start date completes the range 1405-8-14 to 1405-8-18, and the two traffic
        // rows in it arrive.
        pick(trafic, R.id.from, 1405, 8, 14);
        assertEquals("1405-8-14", text(trafic, R.id.from));
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        View first = row(list, 0);
        assertEquals("2:5", text(first, R.id.connection));
        assertEquals("1405-8-14 10:30:00", text(first, R.id.start));
        assertEquals("LostCarrier", text(first, R.id.bcause));
        assertEquals("00:1a:2b:3c:4d:02", text(first, R.id.mac));
    }

    @Test
    public void theEventsListTheRowsOfThePickedRange() {
        EventsActivity events = open(EventsActivity.class, "ali", "1234", 6);
        ListView list = events.findViewById(R.id.list);
        pick(events, R.id.to, 1405, 8, 17);
        assertNull(list.getAdapter());
        pick(events, R.id.from, 1405, 8, 15);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("رمز عبور اشتباه", text(first, R.id.desc));
        assertEquals("1405-8-15 08:15:00", text(first, R.id.date));
        assertEquals("3", text(first, R.id.count));
    }

    @Test
    public void getJDateTurnsAGregorianTimeJalaliOrAnswersUnknown() {
        // A Gregorian date with hours and minutes converts and keeps its time: 2026-12-12 becomes
        // 1405-9-21.
        assertEquals("1405-9-21 23:59", Util.getJDate("2026-12-12 23:59"));
        // A date without a time, text that is no date, and null all give the unknown label instead
        // of throwing.
        assertEquals("نامشخص", Util.getJDate("2026-12-12"));
        assertEquals("نامشخص", Util.getJDate("yesterday noon"));
        assertEquals("نامشخص", Util.getJDate(null));
    }
}
