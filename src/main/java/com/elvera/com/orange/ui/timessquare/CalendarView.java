/*
 * Builds all rows in the constructor and keeps the visible month in mMonth, pinned to its first
 * day at midnight. Every change to the month, chosen day, marks or theme colour ends in refresh,
 * which rewrites the text, tag, colours, background and dot of all 42 cells. Day taps store the
 * chosen day and tell the date listener. Month moves go through changeMonth, which redraws and
 * then reports to the handler and the month listener.
 */
package com.elvera.com.orange.ui.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Month grid: a header with the previous and next month controls, the week days and 6 rows of 7
 * day cells. A month change sends the handler message 0 (previous) or 1 (next) with the first day
 * of the new month as obj, and tells the month listener. Marked days carry a dot, the chosen day
 * is filled with the theme colour and today's number is in the theme colour.
 */
public class CalendarView extends LinearLayout {
    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    public interface OnMonthChangedListener {
        void onChangedToPreMonth(Date dateOfMonth);

        void onChangedToNextMonth(Date dateOfMonth);
    }

    /**
     * Columns start on Sunday, matching the column offset that refresh derives from DAY_OF_WEEK.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Always day 1 at 00:00 of the shown month, so adding months never spills into a later month.
     */
    private final Calendar mMonth = Calendar.getInstance();
    /**
     * Chosen day, or null. It stays chosen when the shown month changes and is drawn only while
     * its month is on screen.
     */
    private Calendar mSelected;
    /** Marked days as year * 10000 + month * 100 + day, month zero-based. */
    private final Set<Integer> mMarks = new HashSet<Integer>();
    private final TextView mTitle;
    /**
     * 6 rows of 7 fit any month: the latest start column is 6, and 6 + 31 = 37 cells fit within
     * 42.
     */
    private final TextView[] mCells = new TextView[42];
    private final float mDensity;
    private int mThemeColor = 0xFF3F8FE0;
    private Handler mHandler;
    private OnDateSelectedListener mDateListener;
    private OnMonthChangedListener mMonthListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mDensity = getResources().getDisplayMetrics().density;
        LinearLayout header = addRow(48);
        addMonthButton(header, "上月", -1);
        mTitle = addCell(header, "");
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        ((LayoutParams) mTitle.getLayoutParams()).weight = 2;
        addMonthButton(header, "下月", 1);
        LinearLayout week = addRow(32);
        for (String w : WEEK) {
            addCell(week, w).setTextColor(0xFF999999);
        }
        OnClickListener dayClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cells outside the month carry a null tag and ignore taps.
                if (v.getTag() == null) {
                    return;
                }
                // Cloned from mMonth, so the chosen day carries the shown year and month at
                // midnight.
                mSelected = (Calendar) mMonth.clone();
                mSelected.set(Calendar.DAY_OF_MONTH, (Integer) v.getTag());
                refresh();
                if (mDateListener != null) {
                    mDateListener.onDateSelected(mSelected.getTime());
                }
            }
        };
        for (int r = 0; r < 6; r++) {
            LinearLayout row = addRow(44);
            for (int c = 0; c < 7; c++) {
                TextView cell = addCell(row, "");
                cell.setOnClickListener(dayClick);
                cell.setCompoundDrawablePadding((int) (2 * mDensity));
                mCells[r * 7 + c] = cell;
            }
        }
        // Starts on the current month with no day chosen.
        showMonth(new Date());
    }

    private LinearLayout addRow(int heightDp) {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (heightDp * mDensity)));
        return row;
    }

    private TextView addCell(LinearLayout row, String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(0xFF333333);
        tv.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 splits the row evenly among its cells.
        row.addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return tv;
    }

    private void addMonthButton(LinearLayout header, String text, final int delta) {
        addCell(header, text).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(delta);
            }
        });
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setThemeColor(int colorRes) {
        // Takes a colour resource id and redraws at once.
        mThemeColor = getResources().getColor(colorRes);
        refresh();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mDateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        mMonthListener = listener;
    }

    /** Shows the month of date with that day chosen. */
    public void setDate(Date date) {
        mSelected = Calendar.getInstance();
        // mSelected keeps the time of day of date; drawing compares only year, month and day.
        mSelected.setTime(date);
        showMonth(date);
    }

    /** Goes to today's month, reporting the change like the month controls do. */
    public void today() {
        Calendar now = Calendar.getInstance();
        // Months between the shown month and now. Showing month 10 of last year when now is month
        // 1 gives 12 + 1 - 10 = 3, so the view moves three months forward.
        int delta = (now.get(Calendar.YEAR) - mMonth.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - mMonth.get(Calendar.MONTH);
        if (delta != 0) {
            changeMonth(delta);
        }
    }

    /**
     * Marks (mark true) or unmarks (mark false) the days of dates that fall in the given month
     * (zero-based); clearMonth first removes every earlier mark of that month.
     */
    public void markDatesOfMonth(int year, int month, boolean mark, boolean clearMonth, List<Calendar> dates) {
        // For month 11 of year Y, monthKey is Y * 100 + 11 and day 7 becomes (Y * 100 + 11) * 100
        // + 7. Dividing a key by 100 drops the day, which is how the clear loop finds the month.
        int monthKey = year * 100 + month;
        if (clearMonth) {
            // The iterator's remove allows deleting while looping over the set.
            for (Iterator<Integer> it = mMarks.iterator(); it.hasNext(); ) {
                if (it.next() / 100 == monthKey) {
                    it.remove();
                }
            }
        }
        for (Calendar c : dates) {
            // Dates outside the given year and month are skipped, so one call touches only one
            // month.
            if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) == month) {
                int key = monthKey * 100 + c.get(Calendar.DAY_OF_MONTH);
                if (mark) {
                    mMarks.add(key);
                } else {
                    mMarks.remove(key);
                }
            }
        }
        refresh();
    }

    private void showMonth(Date date) {
        // Time fields are zeroed too; refresh reads the weekday of day 1 from this calendar.
        mMonth.setTime(date);
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        mMonth.set(Calendar.HOUR_OF_DAY, 0);
        mMonth.set(Calendar.MINUTE, 0);
        mMonth.set(Calendar.SECOND, 0);
        mMonth.set(Calendar.MILLISECOND, 0);
        refresh();
    }

    private void changeMonth(int delta) {
        mMonth.add(Calendar.MONTH, delta);
        refresh();
        if (mHandler != null) {
            // A backward move, including a jump of several months from today, sends 0, and any
            // forward move sends 1. The obj is the new first day.
            mHandler.obtainMessage(delta > 0 ? 1 : 0, mMonth.getTime()).sendToTarget();
        }
        if (mMonthListener != null) {
            if (delta > 0) {
                mMonthListener.onChangedToNextMonth(mMonth.getTime());
            } else {
                mMonthListener.onChangedToPreMonth(mMonth.getTime());
            }
        }
    }

    private boolean isDay(Calendar c, int day) {
        // A null calendar matches no day.
        return c != null && c.get(Calendar.YEAR) == mMonth.get(Calendar.YEAR)
                && c.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH) && c.get(Calendar.DAY_OF_MONTH) == day;
    }

    private void refresh() {
        int year = mMonth.get(Calendar.YEAR), month = mMonth.get(Calendar.MONTH);
        mTitle.setText(year + "年" + (month + 1) + "月");
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so first is the column of day 1. A
        // month starting on Wednesday gives first 3: cells 0 to 2 stay blank and cell 3 shows 1.
        int first = mMonth.get(Calendar.DAY_OF_WEEK) - 1;
        int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar today = Calendar.getInstance();
        for (int i = 0; i < mCells.length; i++) {
            TextView cell = mCells[i];
            // Cell i holds day i - first + 1; values below 1 or past the month's length are blank.
            int day = i - first + 1;
            boolean inMonth = day >= 1 && day <= days;
            boolean selected = inMonth && isDay(mSelected, day);
            cell.setText(inMonth ? String.valueOf(day) : "");
            cell.setTag(inMonth ? Integer.valueOf(day) : null);
            // The chosen day gets white text on its fill, today's number gets the theme colour,
            // and every other day is dark grey.
            cell.setTextColor(selected ? Color.WHITE : isDay(today, day) ? mThemeColor : 0xFF333333);
            GradientDrawable bg = null;
            if (selected) {
                bg = new GradientDrawable();
                bg.setColor(mThemeColor);
                bg.setCornerRadius(8 * mDensity);
            }
            cell.setBackground(bg);
            boolean marked = inMonth && mMarks.contains((year * 100 + month) * 100 + day);
            // Every cell gets a dot, transparent when unmarked, so marked and unmarked numbers sit
            // at the same height.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The dot is white on the filled chosen cell so it stays visible.
            dot.setColor(!marked ? Color.TRANSPARENT : selected ? Color.WHITE : mThemeColor);
            // setCompoundDrawables needs bounds to draw the dot; it is a 5dp square.
            dot.setBounds(0, 0, (int) (5 * mDensity), (int) (5 * mDensity));
            cell.setCompoundDrawables(null, null, null, dot);
        }
    }
}
