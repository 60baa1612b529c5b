package com.velratix.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date into a text view as yyyyMMdd (the form the date checks compare and cut); picking one
 * unticks the preset validity boxes given with it.
 */
public class DateTimePickDialog {
    private final Activity activity;

    public DateTimePickDialog(Activity activity, String initDateTime) {
        this.activity = activity;
    }

    public void dateTimePicKDialog(TextView target, boolean cancelable) {
        // Used when there are no preset boxes to untick.
        dateTimePicKDialog(target, new CheckBox[0], cancelable);
    }

    public void dateTimePicKDialog(final TextView target, final CheckBox[] presets, boolean cancelable) {
        // The dialog opens on today's date.
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months count from 0, hence +1. Zero padding and Locale.US give
                // exactly 8 ASCII digits.
                target.setText(String.format(Locale.US, "%04d%02d%02d", year, month + 1, day));
                for (CheckBox preset : presets) {
                    preset.setChecked(false);
                }
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // When cancelable is false, the dialog must be closed by picking a date or pressing a
        // button.
        dialog.setCancelable(cancelable);
        dialog.show();
    }
}
