package com.solsanor.dabco;

import android.app.Activity;

/**
 * Activity exposing a shared static url field and closing itself on back press.
 */
public class ShowWeb extends Activity {

    public static String url = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
