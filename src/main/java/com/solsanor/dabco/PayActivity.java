/*
 * Opens the page named by the static url in a WebView with JavaScript enabled and a custom user
 * agent, and mirrors the current address in a label. A progress dialog is shown before loading. It
 * is closed when a page first finishes or when the activity is destroyed.
 */
package com.solsanor.dabco;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsanor.ui.IRANSansMobileLight;

public class PayActivity extends AppCompatActivity {

    WebView web;
    /**
     * Read once in onCreate, so it must be assigned before the activity starts.
     */
    public static String url;

    IRANSansMobileLight address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay);

        web = (WebView) findViewById(R.id.web);
        address = (IRANSansMobileLight) findViewById(R.id.address);

        address.setText(url);

        web.getSettings().setUserAgentString("rasane");
        web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Must exist before any WebViewClient callback or onDestroy uses it, which is why it is
        // created before loading starts.
        progressBar = ProgressDialog.show(PayActivity.this, "", "شکیبا باشید...");

        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every link is loaded inside this WebView rather than handed to another app, and
                // the label follows it.
                address.setText(url);
                view.loadUrl(url);
                return true;

            }

            //اخفاء شريط التحميل
            @Override
            public void onPageFinished(WebView view,String url) {
                // Only the first finished page dismisses the dialog; later loads show no progress.
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

        });

        web.loadUrl(url);

    }

    private ProgressDialog progressBar;

    @Override
    protected void onDestroy() {
        // Dismisses a still-visible dialog so it does not outlive its activity.
        if (progressBar.isShowing()) {
            progressBar.dismiss();
        }
        super.onDestroy();
    }


}
