/*
 * Drives the service screen (ServiceAcrivity) on its four tabs, chosen by PageId 1 to 4, through
 * renewal or change, upgrade, volume and magic-charge purchases against the portal. Each purchase
 * ends in paid(). paid() checks that the screen handed off to PayActivity with the URL of invoice
 * 1001, then reads that invoice back from the portal's bills answer to check amount, type and
 * unpaid status. paid() and invoice() are package-visible, and AddonsTest and PayTest use them
 * too. Each spinner change or button that calls the portal is followed by idle() so its answer
 * lands before the assertions.
 */
package com.solsanor.dabco;

import static com.solsanor.dabco.PortalRule.idle;
import static com.solsanor.dabco.PortalRule.open;
import static com.solsanor.dabco.PortalRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solsanor.classes.Config;

import org.junit.Rule;
import org.junit.Test;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Rule
    public PortalRule portal = new PortalRule();

    /**
     * Selecting a spinner item triggers a load, so the looper is idled before anything is checked.
     */
    private static void select(DrawerActivity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        idle();
    }

    /** Checks that the screen went on to the payment page of the newest invoice and returns it. */
    static String paid(DrawerActivity screen, String amount, String type) {
        assertEquals(PayActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The purchase is expected to be invoice 1001, with a hash parameter after it.
        assertTrue(PayActivity.url, PayActivity.url.startsWith(Config.Url + "pay?invoiceid=1001&hash="));
        JSONObject invoice = invoice("1001");
        assertEquals(amount, invoice.optString("amount"));
        assertEquals(type, invoice.optString("type"));
        assertTrue(invoice.optString("status").contains("unpaid"));
        return PayActivity.url;
    }

    /** The invoice of ali's service as the bills answer lists it. */
    static JSONObject invoice(String id) {
        // Fetches the bills for service 501 through Config.Bils and searches the Invoices array by
        // id. Bad JSON or a missing id fails the test with an AssertionError.
        try {
            JSONArray invoices = new JSONObject(Config.Bils("501")).getJSONArray("Invoices");
            for (int i = 0; i < invoices.length(); i++) {
                if (invoices.getJSONObject(i).getString("id").equals(id)) {
                    return invoices.getJSONObject(i);
                }
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no invoice " + id);
    }

    private static void visible(ServiceAcrivity screen, int tab, int marker, int label) {
        assertEquals(View.VISIBLE, screen.findViewById(tab).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(marker).getVisibility());
        // The active tab's label turns white.
        assertEquals(0xFFFFFFFF, ((TextView) screen.findViewById(label)).getCurrentTextColor());
    }

    @Test
    public void thePageOpensOnTheTabOfItsPageIdAndTabsSwitchOnTap() {
        ServiceAcrivity service = open(ServiceAcrivity.class, "ali", "1234", 3);
        visible(service, R.id.rlv, R.id.llvv, R.id.lblbvalue);
        assertEquals(View.GONE, service.findViewById(R.id.rlupg).getVisibility());
        service.findViewById(R.id.llm).performClick();
        visible(service, R.id.rlmag, R.id.llmv, R.id.lblbmagic);
        assertEquals(View.GONE, service.findViewById(R.id.rlv).getVisibility());
        // Tapping the magic tab also sets PageId to 4.
        assertEquals(4, DrawerActivity.PageId);
        service.findViewById(R.id.llupg).performClick();
        visible(service, R.id.rlupg, R.id.llupgv, R.id.lblservice);
        assertEquals("فعال", text(service, R.id.tvupgservice));
        assertEquals("ADSL 8M", text(service, R.id.tvupgpname));
    }

    @Test
    public void aRenewalChangeOrReservationBuysTheChosenProductCycleAndGateway() {
        ServiceAcrivity service = open(ServiceAcrivity.class, "ali", "1234", 1);
        // The cycle choices are buttons in a row that is the first child of this layout. The first
        // product has three of them, the last being one month at 500000.
        RelativeLayout cycles = service.findViewById(R.id.spupgmonth);
        LinearLayout buttons = (LinearLayout) cycles.getChildAt(0);
        assertEquals(3, buttons.getChildCount());
        assertEquals("یک ماهه", ((TextView) buttons.getChildAt(2)).getText().toString());
        assertEquals("500000", text(service, R.id.etupgtot));

        select(service, R.id.spupgproduct, 1);
        // The row is rebuilt when the product changes, so it is looked up again before tapping.
        buttons = (LinearLayout) cycles.getChildAt(0);
        buttons.getChildAt(0).performClick();
        assertEquals("8160000", text(service, R.id.etupgtot));
        // The chosen cycle's button text turns white while the others stay grey.
        assertEquals(0xFFFFFFFF, ((TextView) buttons.getChildAt(0)).getCurrentTextColor());
        assertEquals(0xFF6D6D6D, ((TextView) buttons.getChildAt(2)).getCurrentTextColor());
        select(service, R.id.spupgtype, 1);
        select(service, R.id.spupgbank, 1);
        ((EditText) service.findViewById(R.id.etupgoff)).setText("OFF10");
        // OFF10 takes ten percent off, so 8160000 becomes the 7344000 on the invoice.
        service.findViewById(R.id.btnupgbuy).performClick();
        idle();
        paid(service, "7344000", "تغییر ADSL 16M - یک ساله");
    }

    @Test
    public void aProductWhoseCyclesCannotBeHadLeavesNoCycleToBuy() {
        ServiceAcrivity service = open(ServiceAcrivity.class, "ali", "1234", 1);
        // Appending a path to the portal address makes the cycle request for the next product
        // fail.
        Config.Url += "gone/";
        select(service, R.id.spupgproduct, 1);
        // With no cycles loaded the row is empty, and buying only asks for a cycle instead of
        // making an invoice.
        assertEquals(0, ((LinearLayout) ((RelativeLayout) service.findViewById(R.id.spupgmonth)).getChildAt(0)).getChildCount());
        service.findViewById(R.id.btnupgbuy).performClick();
        assertEquals("زمان سرویس باید انتخاب شود", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUpgradeShowsTheCalculatedDifferenceThenMakesTheInvoice() {
        ServiceAcrivity service = open(ServiceAcrivity.class, "ali", "1234", 2);
        service.findViewById(R.id.btnupbuy).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.msg)).getText().toString();
        // The confirmation quotes the target product and the 300000 difference, which is the
        // amount the invoice then carries.
        assertTrue(message, message.contains("ADSL 16M") && message.contains("300000"));
        dialog.findViewById(R.id.btn).performClick();
        idle();
        paid(service, "300000", "ارتقا به ADSL 16M - یک ماهه");
    }

    @Test
    public void volumeStepsThroughTheSizesAndBuysTheShownOne() {
        ServiceAcrivity service = open(ServiceAcrivity.class, "ali", "1234", 3);
        assertEquals("10 گیگابایت ", text(service, R.id.vvSize));
        assertEquals("150000", text(service, R.id.etvtot));
        // At the smallest size the minus button leaves 10 GB and its price unchanged.
        service.findViewById(R.id.vmin).performClick();
        assertEquals("10 گیگابایت ", text(service, R.id.vvSize));
        for (int i = 0; i < 3; i++) {
            service.findViewById(R.id.vadd).performClick();
        }
        // Three steps up reach 100 GB at 1100000; one step down lands on 30 GB at 400000, the pack
        // that is bought.
        assertEquals("100 گیگابایت ", text(service, R.id.vvSize));
        assertEquals("1100000", text(service, R.id.etvtot));
        service.findViewById(R.id.vmin).performClick();
        assertEquals("400000", text(service, R.id.etvtot));
        service.findViewById(R.id.btnvbuy).performClick();
        idle();
        paid(service, "400000", "خرید حجم حجم 30 گیگ");
    }

    @Test
    public void aMagicChargeShowsItsPriceAndDescriptionAndBuysTheChosenOne() {
        ServiceAcrivity service = open(ServiceAcrivity.class, "ali", "1234", 4);
        assertEquals("90000", text(service, R.id.etmagtot));
        // The first charge shows its description; the second has none, so the description view is
        // hidden.
        assertEquals("فقط ساعات شب", text(service, R.id.imagdesc));
        select(service, R.id.magsp, 1);
        assertEquals("300000", text(service, R.id.etmagtot));
        assertEquals(View.GONE, service.findViewById(R.id.imagdesc).getVisibility());
        service.findViewById(R.id.btnmagbuy).performClick();
        idle();
        paid(service, "300000", "شارژ شگفت انگیز شارژ 20 گیگ");
    }

    @Test
    public void anOpenInvoiceIsPaidOrCancelledAndAListNotOfferedSaysSo() {
        PortalRule.login("ali", "1234");
        // Creates an unpaid invoice (1001) before the screen opens, so the screen first shows the
        // open-invoice dialog.
        Config.AddValue("501", "51", "mellat", "");
        DrawerActivity.PageId = 1;
        ServiceAcrivity service = Robolectric.buildActivity(ServiceAcrivity.class).setup().get();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("شما یک فاکتور سرویس باز دارید یرای ادامه یا پرداخت کنید یا لغو کنید",
                ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        dialog.findViewById(R.id.cansel).performClick();
        idle();
        assertTrue(invoice("1001").optString("status").contains("cancelled"));
        // Once the invoice is cancelled, the screen goes on and loads its three products.
        assertEquals(3, ((Spinner) service.findViewById(R.id.spupgproduct)).getAdapter().getCount());

        // The next invoice is 1002; paying it from the dialog starts the payment page for that id.
        Config.AddValue("501", "51", "mellat", "");
        service = Robolectric.buildActivity(ServiceAcrivity.class).setup().get();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
        idle();
        assertTrue(PayActivity.url.startsWith(Config.Url + "pay?invoiceid=1002&"));

        ServiceAcrivity sara = open(ServiceAcrivity.class, "sara", "5678", 1);
        // Opening this tab for sara shows the not-offered dialog with the warning icon, and its
        // button closes the screen.
        sara.findViewById(R.id.llv).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("این سرویس برای شما ارائه نمی شود", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        assertEquals(R.drawable.war, shadowOf(((ImageView) dialog.findViewById(R.id.ic)).getDrawable()).getCreatedFromResId());
        dialog.findViewById(R.id.btn).performClick();
        assertTrue(sara.isFinishing());
    }
}
