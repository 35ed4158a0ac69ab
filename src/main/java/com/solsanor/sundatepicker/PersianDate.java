/*
 * Wraps one JalaliCalendar that starts on today and supplies the month and weekday names. setDate,
 * which every setter goes through, keeps the day within the length of the chosen month, so the
 * picker's day range and the stored date agree.
 */
package com.solsanor.sundatepicker;

import com.solsanor.sundatepicker.interfaces.DateInterface;

import ir.huri.jcal.JalaliCalendar;

/**
 * The date that the picker shows, in the Jalali calendar; it starts on today.
 */
public class PersianDate implements DateInterface {

    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    private static final String[] WEEK_DAYS = {"شنبه", "یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه"};

    private final JalaliCalendar date = new JalaliCalendar();

    @Override
    public int getYear() {
        return date.getYear();
    }

    @Override
    public int getCurrentYear() {
        // Built fresh on each call, so it tracks today and ignores the date held here.
        return new JalaliCalendar().getYear();
    }

    @Override
    public int getMonth() {
        return date.getMonth();
    }

    @Override
    public int getDay() {
        return date.getDay();
    }

    @Override
    public String[] getMonths() {
        return MONTHS;
    }

    @Override
    public String[] getWeekDays() {
        return WEEK_DAYS;
    }

    /** Sets the date, keeping the day within the month's length. */
    @Override
    public void setDate(int year, int month, int day) {
        // Setting day 1 first lets getMonthLength answer for the new year and month. For example,
        // setDate(y, 7, 31) then stores day 30, since the seventh Jalali month has 30 days.
        date.set(year, month, 1);
        date.setDay(Math.min(day, date.getMonthLength()));
    }

    @Override
    public void setYear(int year) {
        setDate(year, getMonth(), getDay());
    }

    @Override
    public void setMonth(int month) {
        setDate(getYear(), month, getDay());
    }

    @Override
    public void setDay(int day) {
        setDate(getYear(), getMonth(), day);
    }

    @Override
    public void setDay(int year, int month, int day) {
        setDate(year, month, day);
    }

    public int getMonthLength() {
        return date.getMonthLength();
    }

    public JalaliCalendar getCalendar() {
        // Returns the live calendar, so changes made through it change this date too.
        return date;
    }
}
