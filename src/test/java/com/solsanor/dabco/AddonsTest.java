/*
 * Drives the add-on screen (StructureActivity at page 10) against the portal that PortalRule
 * starts, and checks its product, cycle and gateway spinners and its price field. One test buys an
 * add-on and hands off to ServiceTest.paid to check the invoice. The other covers a user with no
 * add-on, then a user with an open invoice that must be paid or cancelled before the screen goes
 * on. Each step that calls the portal is followed by idle() so the answer reaches the views before
 * the assertions.
 */
package com.solsanor.dabco;

import static com.solsanor.dabco.PortalRule.idle;
import static com.solsanor.dabco.PortalRule.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solsanor.classes.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddonsTest {

    @Rule
    public PortalRule portal = new PortalRule();

    private static Spinner spinner(StructureActivity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void anAddOnOptionIsPricedAndBoughtThroughThePaymentPage() {
        StructureActivity addons = open(StructureActivity.class, "ali", "1234", 10);
        assertEquals(2, spinner(addons, R.id.spproduct).getAdapter().getCount());
        assertEquals("آی پی ثابت", spinner(addons, R.id.spproduct).getSelectedItem());
        assertEquals(2, spinner(addons, R.id.spmonth).getAdapter().getCount());
        assertEquals("بانک ملت", spinner(addons, R.id.spbank).getSelectedItem());
        assertEquals("150000", ((TextView) addons.findViewById(R.id.etprice)).getText().toString());

        // The second cycle raises the price from 150000 to 1500000, and idle() lets the new price
        // arrive before it is read.
        spinner(addons, R.id.spmonth).setSelection(1);
        idle();
        assertEquals("1500000", ((TextView) addons.findViewById(R.id.etprice)).getText().toString());
        spinner(addons, R.id.spbank).setSelection(1);
        ((EditText) addons.findViewById(R.id.etoff)).setText("OFF10");
        // OFF10 in the discount field takes ten percent off, so 1500000 becomes the 1350000 that
        // the invoice must carry.
        addons.findViewById(R.id.btnbuy).performClick();
        idle();
        ServiceTest.paid(addons, "1350000", "آی پی ثابت - یک ساله");
    }

    @Test
    public void noAddOnSaysNotOfferedAndAnOpenInvoiceIsPaidOrCancelled() {
        StructureActivity sara = open(StructureActivity.class, "sara", "5678", 10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("این سرویس برای شما ارائه نمی شود", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        dialog.findViewById(R.id.btn).performClick();
        assertTrue(sara.isFinishing());

        PortalRule.login("ali", "1234");
        // Creates an unpaid add-on invoice (1001) for service 501 before the screen opens, so the
        // screen starts on the open-invoice dialog.
        Config.AddMagValue("501", "41", "mellat", "");
        StructureActivity addons = Robolectric.buildActivity(StructureActivity.class).setup().get();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.cansel).performClick();
        idle();
        assertTrue(ServiceTest.invoice("1001").optString("status").contains("cancelled"));
        assertEquals(2, spinner(addons, R.id.spproduct).getAdapter().getCount());

        // A second invoice, 1002, is made after 1001 was cancelled; this time the dialog's pay
        // button is used and must lead to that invoice's payment URL.
        Config.AddMagValue("501", "41", "mellat", "");
        addons = Robolectric.buildActivity(StructureActivity.class).setup().get();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        idle();
        assertTrue(addons.isFinishing());
        assertTrue(PayActivity.url.startsWith(Config.Url + "pay?invoiceid=1002&"));
    }
}
