/*
 * Buys the default volume pack on the service screen, then opens PayActivity to check that it
 * shows and loads the payment URL the purchase left in PayActivity.url. The page is also fetched
 * straight from the portal to check that it describes invoice 1001 as unpaid.
 */
package com.solsanor.dabco;

import static com.solsanor.dabco.PortalRule.idle;
import static com.solsanor.dabco.PortalRule.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Rule
    public PortalRule portal = new PortalRule();

    @Test
    public void thePaymentPageShowsItsAddressAndLoadsTheUnpaidInvoice() throws Exception {
        ServiceAcrivity service = open(ServiceAcrivity.class, "ali", "1234", 3);
        service.findViewById(R.id.btnvbuy).performClick();
        idle();
        String url = ServiceTest.paid(service, "150000", "خرید حجم حجم 10 گیگ");

        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        assertEquals(url, ((TextView) pay.findViewById(R.id.address)).getText().toString());
        assertEquals(url, shadowOf((WebView) pay.findViewById(R.id.web)).getLastLoadedUrl());

        // Reads the page over plain HTTP, outside the WebView, whose Robolectric shadow only
        // records the URL it was given.
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            in.transferTo(page);
        }
        String html = page.toString("UTF-8");
        assertTrue(html, html.contains("INV-1001") && html.contains("150000") && html.contains("پرداخت نشده"));
        // Loading the payment page leaves the invoice unpaid.
        assertTrue(ServiceTest.invoice("1001").optString("status").contains("unpaid"));
    }
}
