package com.solsanor.dabco;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void withNoStoredUserTheFormShowsAndAnEmptyUsernameToasts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.username).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.password).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
        main.findViewById(R.id.login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("نام کاربری خورد را وارد کنید", ShadowToast.getTextOfLatestToast());
    }
}
