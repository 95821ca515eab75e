/*
 * Compound view of four NumberPickers that edit one shared Calendar plus year, hour and minute
 * fields. The pickers are year, a seven-day window centred on the current date, hour, and minutes
 * limited to :00 and :30. Moving the date picker shifts the calendar by the step and rebuilds the
 * window so the chosen day is the middle entry again. The other pickers only update their own
 * field. Each user change reports year, hour and minute from the fields, and month and day from
 * the calendar, to an optional listener.
 */
package com.obnerio.custom;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.obnerio.R;

import java.util.Calendar;

public class DateTimePicker extends FrameLayout {
    final NumberPicker yearPicker;
    private final NumberPicker datePicker;
    final NumberPicker hourPicker;
    final NumberPicker minutePicker;

    /**
     * Holds the seven day labels; index 3 is always the calendar's own day.
     */
    private String[] dateLabels = new String[7];

    private OnDateTimeChangedListener changedListener;

    Calendar calendar = null;

    int year;
    int hour;
    int minute;

    public DateTimePicker(Context context, long timestamp) {
        super(context);
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        year = calendar.get(Calendar.YEAR);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Any minute other than exactly 30 becomes 0, so 10:45 and 10:29 both start at 10:00.
        if (calendar.get(Calendar.MINUTE) == 30)
            minute = 30;
        else
            minute = 0;

        inflate(context, R.layout.datedialog, this);

        yearPicker = (NumberPicker) findViewById(R.id.np_year);
        yearPicker.setMinValue(1970);
        yearPicker.setMaxValue(2100);
        yearPicker.setValue(year);
        yearPicker.setOnValueChangedListener(yearChangeListener);

        datePicker = (NumberPicker) findViewById(R.id.np_date);
        datePicker.setMinValue(0);
        datePicker.setMaxValue(6);
        datePicker.setOnValueChangedListener(dateChangeListener);
        hourPicker = (NumberPicker) findViewById(R.id.np_hour);
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setValue(hour);
        hourPicker.setOnValueChangedListener(hourChangeListener);
        minutePicker = (NumberPicker) findViewById(R.id.np_minute);
        minutePicker.setMaxValue(1);
        minutePicker.setMinValue(0);
        // updateDisplay right after this sets the real index from the minute field.
        minutePicker.setValue(0);
        minutePicker.setOnValueChangedListener(minuteChangeListener);

        updateDisplay();
    }

    final void updateDisplay() {
        // The two labels match the 0 to 1 range, so index 1 shows "30".
        minutePicker.setDisplayedValues(new String[]{"00", "30"});
        minutePicker.setValue(minute == 30 ? 1 : 0);
        minutePicker.invalidate();
        Calendar calendar_date = Calendar.getInstance();

        calendar_date.setTimeInMillis(calendar.getTimeInMillis());

        // Going back 4 days and adding 1 before each label covers day-3 to day+3; with the
        // calendar on the 10th, the labels run from the 7th to the 13th.
        calendar_date.add(Calendar.DAY_OF_YEAR, -4);

        datePicker.setDisplayedValues(null);

        for (int i = 0; i < 7; i++) {
            calendar_date.add(Calendar.DAY_OF_YEAR, 1);
            dateLabels[i] = (String) DateFormat.format("MM.dd EEEE", calendar_date);
        }

        datePicker.setDisplayedValues(dateLabels);
        // Putting the picker back on the centre means the next move's newVal - oldVal is the day
        // step from the calendar's date; moving from 3 to 4 adds one day, then the picker returns
        // to 3.
        datePicker.setValue(3);
        datePicker.invalidate();
    }

    private NumberPicker.OnValueChangeListener dateChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal,
                                  int newVal) {
            int oldYear = calendar.get(Calendar.YEAR);
            calendar.add(Calendar.DAY_OF_MONTH, newVal - oldVal);
            // Crossing New Year moves the year along with the date.
            year += calendar.get(Calendar.YEAR) - oldYear;
            // Setting the value in code does not fire yearChangeListener, so this step causes no
            // second notification.
            yearPicker.setValue(year);
            updateDisplay();
            notifyChanged();
        }
    };

    private NumberPicker.OnValueChangeListener yearChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Only the year field changes; the calendar keeps its year, and the reported month and
            // day still come from the calendar.
            year = yearPicker.getValue();
            notifyChanged();
        }
    };

    private NumberPicker.OnValueChangeListener hourChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            hour = hourPicker.getValue();
            notifyChanged();
        }
    };

    private NumberPicker.OnValueChangeListener minuteChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // The picker index is 0 or 1; it is mapped to minute 0 or 30 before reporting.
            minute = minutePicker.getValue();
            if (minute == 1)
                minute = 30;
            else
                minute = 0;
            notifyChanged();
        }
    };

    /**
     * The month comes straight from Calendar, so it is zero-based: January is 0.
     */
    final void notifyChanged() {
        if (this.changedListener != null) {
            this.changedListener.onDateTimeChanged(this,
                    year, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute);
        }
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
        changedListener = callback;
    }

    /**
     * This does not notify the listener. The minute field, and with it the minute picker, keeps
     * its old value.
     */
    public void setTimeInMillis(long dateTime) {
        calendar.setTimeInMillis(dateTime);
        year = calendar.get(Calendar.YEAR);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        yearPicker.setValue(year);
        // Setting picker values in code fires no change listener, which is why nothing is reported
        // here.
        hourPicker.setValue(hour);
        updateDisplay();
        invalidate();
    }


    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(DateTimePicker view, int year, int month, int dayOfMonth, int hourOfDay, int minute);
    }
}
