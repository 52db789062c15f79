package com.soldatia.hkholidays.ui;

import java.util.Calendar;

/**
 * One day cell of a {@link Month}
 */
public class MonthDay {

    public final Calendar mCalendar;

    public boolean mCheckable;

    // 1: day of the previous month, 2: day of the next month
    public int mDayFlag;

    public MonthDay(Calendar calendar) {
        mCalendar = (Calendar) calendar.clone();
    }

    public Calendar getCalendar() {
        return mCalendar;
    }

    public boolean isCheckable() {
        return mCheckable;
    }

    public void setCheckable(boolean checkable) {
        mCheckable = checkable;
    }

    public void setDayFlag(int dayFlag) {
        mDayFlag = dayFlag;
    }
}
