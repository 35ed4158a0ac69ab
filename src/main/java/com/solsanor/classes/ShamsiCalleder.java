package com.solsanor.classes;

import ir.huri.jcal.JalaliCalendar;

import java.util.GregorianCalendar;

/**
 * Jalali (Shamsi) dates as "year-month-day" with ASCII digits, the form the screens split on "-".
 */
public class ShamsiCalleder {

    /** Today in the Jalali calendar. */
    public static String getCurrentShamsidate() {
        return format(new JalaliCalendar(new GregorianCalendar()));
    }

    /** The Gregorian date "year/month/day" in the Jalali calendar; throws on other text. */
    public static String getCurrentShamsidate(String date) {
        String[] part = date.split("/");
        // GregorianCalendar months start at 0, hence the - 1. For example, 2023/3/21 passes month
        // 2. Fewer than three parts, or non-numeric parts, throw.
        return format(new JalaliCalendar(new GregorianCalendar(Integer.parseInt(part[0]),
                Integer.parseInt(part[1]) - 1, Integer.parseInt(part[2]))));
    }

    private static String format(JalaliCalendar date) {
        // Month and day are not zero-padded, so each has one or two digits. Callers must split on
        // "-" rather than read fixed positions.
        return date.getYear() + "-" + date.getMonth() + "-" + date.getDay();
    }
}
