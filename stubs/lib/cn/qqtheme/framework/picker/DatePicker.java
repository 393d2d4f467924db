/*
 * Opens Android's own DatePickerDialog rather than the library's wheel-style popup, so its look
 * and options differ from the real picker.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;

/**
 * Stand-in for the AndroidPicker library's DatePicker, written from this app's calls: the system date
 * dialog limited to a range; reports the picked date as "2001", "03", "09". Months are 1-based.
 */
public class DatePicker {

    private final Activity activity;
    private final Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
    private int year, month, day;
    private OnYearMonthDayPickListener listener;

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    public void setRangeStart(int year, int month, int day) {
        start.set(year, month - 1, day);
    }

    public void setRangeEnd(int year, int month, int day) {
        end.set(year, month - 1, day);
    }

    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        DatePickerDialog dialog = new DatePickerDialog(activity, (view, y, m, d) ->
                listener.onDatePicked("" + y, (m < 9 ? "0" : "") + (m + 1), (d < 10 ? "0" : "") + d), year, month - 1, day);
        dialog.getDatePicker().setMinDate(start.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(end.getTimeInMillis());
        dialog.show();
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }
}
