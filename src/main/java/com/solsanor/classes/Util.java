package com.solsanor.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Window;
import android.view.WindowManager;

public class Util {

    /**
     * Method changing the color of the status bar for android 5.0 and above
     **/
    @SuppressLint("NewApi")
    public static void statusColor(Activity ac) {
        // Any exception is swallowed, so a failure here only leaves the default status bar color
        // and never stops the activity.
        try {
            // setStatusBarColor exists only from API 21, so older devices skip the whole block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = ac.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // The translucent flag must be cleared, or the system draws its own scrim and the
                // color set below is not shown.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.parseColor("#048493"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Method bringing the password of the logged in user
     **/
    public static String UserPass(Context c) {
        String Pass = "";
        SQLiteDatabase myDB = c.openOrCreateDatabase("rasane.db", Context.MODE_PRIVATE, null);
        Cursor rs = myDB.rawQuery("select * from user", null);
        if (rs.getCount() > 0) {
            // Only the last row of the user table is read, so with several rows the newest one
            // wins; an empty table returns "".
            rs.moveToLast();
            Pass = rs.getString(rs.getColumnIndex("password"));
        }
        rs.close();
        myDB.close();
        return Pass;
    }

    /** Method taking date and time in Gregorian and returning the date and time in Persian **/
    public static String getJDate(String date) {
        // This text is returned when the input is null, has no space, or the conversion throws.
        String Jdate = "نامشخص";
        try {
            // Input must look like "2020-01-05 10:30": the date, one space, then the time, which
            // is appended unchanged.
            String[] dateTime = date.split(" ");
            // Dashes become slashes before conversion, e.g. "2020-01-05" becomes "2020/01/05".
            dateTime[0] = dateTime[0].replace("-", "/");
            Jdate = ShamsiCalleder.getCurrentShamsidate(dateTime[0]) + " " + dateTime[1];
        } catch (Exception ex) {
        }
        return Jdate;
    }

    /** Method get Date without Times **/
    public static String getJDateNOTime(String date) {
        String Jdate = "نامشخص";
        try {
            String[] dateTime = date.split(" ");// removing the time from date because we don't need it
            dateTime[0] = dateTime[0].replace("-", "/");
            Jdate = ShamsiCalleder.getCurrentShamsidate(dateTime[0]);
        } catch (Exception ex) {
        }
        return Jdate;
    }

    /** Method for validating an Email **/
    public static boolean isValidEmail(CharSequence target) {
        // Null and empty input are rejected before the pattern check.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


}
