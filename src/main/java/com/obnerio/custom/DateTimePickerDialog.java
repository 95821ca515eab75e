/*
 * AlertDialog that wraps a DateTimePicker and keeps its own Calendar in step with the picker's
 * change callbacks, showing the current choice as a formatted title. The positive button passes
 * the calendar's time in milliseconds to an optional OnDateTimeSetListener; the negative button
 * just closes the dialog.
 */
package com.obnerio.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.Calendar;

public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private final String tag = "DateTimePickerDialog";

    private DateTimePicker picker;
    private OnDateTimeSetListener setListener;

    Calendar calendar = Calendar.getInstance();

    private boolean showTitle = true;

    public DateTimePickerDialog(Context context, long date) {
        super(context);
        calendar.setTimeInMillis(date);
        // Minutes snap to 30 or 0 as in DateTimePicker; this five-argument set leaves seconds and
        // milliseconds untouched, so 10:30:45 stays 10:30:45 until the first picker change clears
        // the seconds.
        if (calendar.get(Calendar.MINUTE) == 30)
            calendar.set(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), 30);
        else
            calendar.set(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), 0);
        // The picker gets the raw date and rounds its minutes itself, matching the rounding above.
        this.picker = new DateTimePicker(context, date);
        setView(picker);
        picker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
            @Override
            public void onDateTimeChanged(DateTimePicker view, int year,
                                          int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
                Log.i("changed", year + ":" + monthOfYear + ":" + dayOfMonth + ":" + hourOfDay + ":" + minute);
                // Each field is copied separately; the month arrives zero-based from the picker,
                // as Calendar.MONTH expects.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                updateTitle(calendar.getTimeInMillis());
            }
        });
        // setButton with a text and listener sets the positive button; setButton2 with a null
        // listener sets a negative button that only dismisses.
        setButton("确定", this);
        setButton2("取消", (DialogInterface.OnClickListener) null);
        // Sets the first title from the rounded calendar before any change arrives.
        updateTitle(calendar.getTimeInMillis());
    }

    private void updateTitle(long date) {
        if (this.showTitle) {
            int flag = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY
                    | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
            // The flags show weekday, date, year and time together.
            setTitle(DateUtils.formatDateTime(getContext(), date, flag));
        }

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This listener is attached only to the positive button, so which is not checked.
        if (this.setListener != null) {
            Log.i("DateTimePickerDialogcli", calendar.get(Calendar.YEAR) + ":" + calendar.get(Calendar.MONTH) + ":" +calendar.get(Calendar.DAY_OF_MONTH) + ":" + calendar.get(Calendar.HOUR_OF_DAY));
            this.setListener.onDateTimeSet(this, calendar.getTimeInMillis());
        }
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
        this.setListener = callBack;
    }

    /**
     * This affects only later title updates; the constructor has already set the first title.
     */
    public void setShowTitle(boolean isShowTitle) {
        this.showTitle = isShowTitle;
    }

    public interface OnDateTimeSetListener {
        void onDateTimeSet(AlertDialog dialog, long date);
    }
}
