/*
 * Receives a picked date: id names the picker that fired, calendar may be null, and day, month and
 * year follow in that order.
 */
package com.solsanor.sundatepicker.interfaces;

import android.support.annotation.Nullable;

import java.util.Calendar;

public interface DateSetListener {


    void onDateSet(int id,
                   @Nullable Calendar calendar,
                   int day,
                   int month,
                   int year);

}
