/*
 * Shows a date dialog with three NumberPicker wheels for year, month and day, bounded by a start
 * and an end date. The constructor parses the bounds and clamps the first date into them. show()
 * builds the wheels, and each year or month change calls updateRanges, so the month and day limits
 * follow the chosen year and month. The positive button builds a Date at midnight from the three
 * wheel values and passes it to the listener. setScrollLoop must be called before show() to affect
 * the wheels.
 */
package com.garsano.faluzhushou.general.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog with year, month and day wheels between a first and a last date ("yyyy-MM-dd").
 * "确定" reports the date shown.
 */
public class TimeSelector {

    public enum MODE {
        /** Year, month and day. */
        YMD
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    private final Context context;
    private final OnDateSelectedListener listener;
    private final Calendar start;
    private final Calendar end;
    /**
     * Clamped into [start, end] by the constructor; read only when show() sets the wheels' first
     * values.
     */
    private final Calendar selected;
    private MODE mode = MODE.YMD;
    private boolean scrollLoop = true;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    /**
     * @param startDate first date that can be chosen, "yyyy-MM-dd"
     * @param endDate   last date that can be chosen, "yyyy-MM-dd"
     * @param initDate  date shown first, "yyyy-MM-dd"; empty means today
     */
    public TimeSelector(Context context, OnDateSelectedListener listener, String startDate, String endDate,
                        String initDate) {
        this.context = context;
        this.listener = listener;
        start = parse(startDate);
        end = parse(endDate);
        selected = TextUtils.isEmpty(initDate) ? Calendar.getInstance() : parse(initDate);
        // Example: start 2020-03-10 and init 2019-12-01 move selected to 2020-03-10.
        if (selected.before(start)) {
            selected.setTime(start.getTime());
        } else if (selected.after(end)) {
            selected.setTime(end.getTime());
        }
    }

    /**
     * Returns a Calendar at midnight of the parsed day; on ParseException it keeps the current
     * date and time.
     */
    private static Calendar parse(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
        } catch (ParseException e) {
            // an unreadable date stands for today
        }
        return calendar;
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    /** Whether the wheels wrap around from their last value to their first. */
    public void setScrollLoop(boolean scrollLoop) {
        this.scrollLoop = scrollLoop;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        yearPicker = addPicker(layout);
        monthPicker = addPicker(layout);
        dayPicker = addPicker(layout);
        // Month and day first get the full 1-12 and 1-31 ranges so the first values can be set;
        // updateRanges then narrows them.
        yearPicker.setMinValue(start.get(Calendar.YEAR));
        yearPicker.setMaxValue(end.get(Calendar.YEAR));
        yearPicker.setValue(selected.get(Calendar.YEAR));
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(selected.get(Calendar.MONTH) + 1);
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        dayPicker.setValue(selected.get(Calendar.DAY_OF_MONTH));
        // Must come after all three values are set, because it reads the year and month wheels.
        updateRanges();
        NumberPicker.OnValueChangeListener rangeUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRanges();
            }
        };
        // The day wheel gets no listener: its value changes no other wheel's range.
        yearPicker.setOnValueChangedListener(rangeUpdater);
        monthPicker.setOnValueChangedListener(rangeUpdater);
        new AlertDialog.Builder(context)
                .setTitle("选择日期")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar date = Calendar.getInstance();
                        // clear() drops the current time fields, so the reported Date is midnight
                        // of the chosen day.
                        date.clear();
                        // Calendar months are 0-based, so wheel month 3 becomes MARCH (2).
                        date.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
                        listener.onDateSelected(date.getTime());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private NumberPicker addPicker(LinearLayout layout) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Read when the wheel is created, so setScrollLoop only affects wheels built after it.
        picker.setWrapSelectorWheel(scrollLoop);
        layout.addView(picker);
        return picker;
    }

    /** Limits the month and day wheels to the dates between start and end. */
    private void updateRanges() {
        int year = yearPicker.getValue();
        boolean firstYear = year == start.get(Calendar.YEAR);
        boolean lastYear = year == end.get(Calendar.YEAR);
        // In the start year months begin at the start month, in the end year they stop at the end
        // month; a one-year range applies both.
        monthPicker.setMinValue(firstYear ? start.get(Calendar.MONTH) + 1 : 1);
        monthPicker.setMaxValue(lastYear ? end.get(Calendar.MONTH) + 1 : 12);
        // Read after the month limits change, since NumberPicker moves a value that falls outside
        // new limits.
        int month = monthPicker.getValue();
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        boolean firstMonth = firstYear && month == start.get(Calendar.MONTH) + 1;
        boolean lastMonth = lastYear && month == end.get(Calendar.MONTH) + 1;
        dayPicker.setMinValue(firstMonth ? start.get(Calendar.DAY_OF_MONTH) : 1);
        // Otherwise the month's real length: year 2024 month 2 gives 29, year 2023 gives 28.
        dayPicker.setMaxValue(lastMonth ? end.get(Calendar.DAY_OF_MONTH) : first.getActualMaximum(Calendar.DAY_OF_MONTH));
        // Changing a NumberPicker's limits can reset its wrap setting, so wrapping is switched off
        // again here when loops are off.
        if (!scrollLoop) {
            yearPicker.setWrapSelectorWheel(false);
            monthPicker.setWrapSelectorWheel(false);
            dayPicker.setWrapSelectorWheel(false);
        }
    }
}
