/*
 * Builds a date-picking dialog from three NumberPickers for day, month and year, laid out left to
 * right with equal widths. All three are backed by one PersianDate that starts on today. The
 * Builder writes minYear, id, theme and listener straight into a single DatePicker it owns. A
 * change of year or month pushes all three values into the PersianDate so the day's range follows
 * the month's length. The positive button does the same once more and then reports the result.
 */
package com.solsanor.sundatepicker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.solsanor.sundatepicker.interfaces.DateSetListener;

/**
 * Dialog in which the user picks a Jalali year (from minYear to this year), month and day; the
 * listener then gets the date with the id it was built with.
 */
public class DatePicker extends DialogFragment {

    private int minYear, id, theme;
    private DateSetListener listener;
    private final PersianDate date = new PersianDate();

    public static class Builder {

        /**
         * Every call to build on one Builder returns this same object, so one Builder yields one
         * dialog.
         */
        private final DatePicker picker = new DatePicker();

        public Builder minYear(int minYear) {
            picker.minYear = minYear;
            return this;
        }

        public Builder id(int id) {
            picker.id = id;
            return this;
        }

        public Builder theme(int theme) {
            picker.theme = theme;
            return this;
        }

        public DatePicker build(DateSetListener listener) {
            picker.listener = listener;
            return picker;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker day = picker(1, date.getMonthLength(), date.getDay());
        final NumberPicker month = picker(1, 12, date.getMonth());
        // The picker shows MONTHS[0] for value 1, matching the 1 to 12 range set just above.
        month.setDisplayedValues(date.getMonths());
        final NumberPicker year = picker(minYear, date.getCurrentYear(), date.getYear());
        // For example, with day 31 in month 1, switching month to 7 makes setDate clamp the day to
        // 30. The day picker's maximum then drops to 30, which also pulls its shown value down to
        // 30.
        NumberPicker.OnValueChangeListener change = (view, oldValue, newValue) -> {
            date.setDate(year.getValue(), month.getValue(), day.getValue());
            day.setMaxValue(date.getMonthLength());
        };
        year.setOnValueChangedListener(change);
        month.setOnValueChangedListener(change);
        LinearLayout pickers = new LinearLayout(getActivity());
        pickers.addView(day, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        pickers.addView(month, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        pickers.addView(year, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return new AlertDialog.Builder(getActivity(), theme)
                .setView(pickers)
                .setPositiveButton("تایید", (dialog, which) -> {
                    // Re-read here because day changes have no listener, so the PersianDate may
                    // still hold an older day.
                    date.setDate(year.getValue(), month.getValue(), day.getValue());
                    listener.onDateSet(id, date.getCalendar().toGregorian(), date.getDay(), date.getMonth(), date.getYear());
                })
                .setNegativeButton("انصراف", null)
                .create();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }
}
