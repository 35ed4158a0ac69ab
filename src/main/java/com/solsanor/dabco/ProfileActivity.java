package com.solsanor.dabco;

/**
 * Drawer screen whose back press finishes the activity after the default handling.
 */
public class ProfileActivity extends DrawerActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
