/*
 * Declares a calendar date model with year, month and day getters and setters, plus arrays of
 * month and weekday names.
 */
package com.solsanor.sundatepicker.interfaces;

public interface DateInterface {

    int getYear();

    int getCurrentYear();

    int getMonth();

    int getDay();

    String[] getMonths();


    String[] getWeekDays();


    void setDate(int year, int month, int day);

    void setYear(int year);

    void setMonth(int month);

    void setDay(int day);

    void setDay(int year, int month, int day);
}
