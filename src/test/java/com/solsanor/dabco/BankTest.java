/*
 * Checks that BankActivity opens on the tab chosen by DrawerActivity.PageId (8 for one tab, 9 for
 * the other) and that tapping a tab header swaps which panel and marker show. It calls no portal,
 * so it uses no PortalRule.
 */
package com.solsanor.dabco;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BankTest {

    private static BankActivity open(int pageId) {
        DrawerActivity.PageId = pageId;
        return Robolectric.buildActivity(BankActivity.class).setup().get();
    }

    /**
     * Asserts that the chosen tab's panel and marker are visible and that the other tab's panel is
     * gone.
     */
    private static void shows(BankActivity bank, int panel, int marker, int hidden) {
        assertEquals(View.VISIBLE, bank.findViewById(panel).getVisibility());
        assertEquals(View.VISIBLE, bank.findViewById(marker).getVisibility());
        assertEquals(View.GONE, bank.findViewById(hidden).getVisibility());
    }

    @Test
    public void theBankOpensOnTheTabOfItsPageIdAndTabsSwitchOnTap() {
        BankActivity bank = open(8);
        shows(bank, R.id.rladd, R.id.lladdv, R.id.rlbill);
        assertEquals(View.INVISIBLE, bank.findViewById(R.id.llbillv).getVisibility());
        bank.findViewById(R.id.llbill).performClick();
        shows(bank, R.id.rlbill, R.id.llbillv, R.id.rladd);

        bank = open(9);
        shows(bank, R.id.rlbill, R.id.llbillv, R.id.rladd);
        bank.findViewById(R.id.lladd).performClick();
        shows(bank, R.id.rladd, R.id.lladdv, R.id.rlbill);
        // Switching tabs by tap leaves PageId as the screen was opened with.
        assertEquals(9, DrawerActivity.PageId);
    }
}
