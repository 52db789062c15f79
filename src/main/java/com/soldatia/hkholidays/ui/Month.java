package com.soldatia.hkholidays.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Whole weeks covering one month, padded at both ends with days of the neighbouring months;
 * mMonthDayList holds mTotalWeeks * 7 cells.
 */
public class Month implements Parcelable {

    /**
     * Fixed number of days per week
     */
    public static final int DAYS_IN_WEEK = 7;

    public int mTotalDays;

    public int mTotalWeeks;

    public int mDelta;

    public List<MonthDay> mMonthDayList = new ArrayList();

    public final int mYear;

    public final int mMonth;

    public final int mDay;

    public final int mStartday;

    public boolean mIsMonthOfToday;

    public Month(int year, int month, int day, int mStartDay) {
        this.mYear = year;
        this.mMonth = month;
        this.mDay = day;
        this.mStartday = mStartDay;
        addMonthDay(year, month, day, mStartDay);
    }

    /**
     * Reads must follow the write order in writeToParcel: year, month, day, start day.
     */
    private Month(Parcel parcel) {
        this(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt());
    }

    private void addMonthDay(int year, int month, int day, int startday) {
        Calendar calendar = generateWorkingCalendar(year, month, day, startday);
        for (int i = 0; i < mTotalWeeks; i++) {
            for (int j = 0; j < DAYS_IN_WEEK; j++) {
                MonthDay monthDay = new MonthDay(calendar);
                // Flat cell index; cells mDelta to mDelta + mTotalDays - 1 belong to this month.
                int count = (i * DAYS_IN_WEEK) + j;
                // only days of the current month are checkable
                monthDay.setCheckable(count >= mDelta && count < (mTotalDays + mDelta));
                // flag 1: day of the previous month, flag 2: day of the next month
                if (count < mDelta) {
                    monthDay.setDayFlag(1);
                } else if (count >= mTotalDays + mDelta) {
                    monthDay.setDayFlag(2);
                }
                mMonthDayList.add(monthDay);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

    }

    private Calendar generateWorkingCalendar(int year, int month, int day, int startDay) {

        Calendar calendar = Calendar.getInstance();

        /**
         * set to the given day of this month
         */
        calendar.set(year, month, day);
        // This check and mTotalDays below must be taken while the calendar is still in the target
        // month, before it moves back into the previous one.
        mIsMonthOfToday = isMonthOfToday(calendar);

        /**
         *total days of this month
         */
        mTotalDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        calendar.set(year, month, 1);
        // get the week index of the first day of this month[1=>sunday]
        int indexWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // based on whether the monday as the first day of the week
        if (startDay == 1) {
            // startDay 1 puts Monday first, anything else Sunday. A month starting on Sunday with
            // Monday first gives 1 - 2 = -1, wrapped to 6 leading cells.
            mDelta = indexWeek - 2;
            if (mDelta < 0) {
                mDelta += DAYS_IN_WEEK;
            }
        } else {
            mDelta = indexWeek - 1;
        }
        // The calendar is now on the first grid cell, mDelta days before the 1st.
        calendar.add(Calendar.DAY_OF_MONTH, -mDelta);

        // Ceiling of cells over 7: 31 days with mDelta 6 gives 37, so 6 rows; 28 days with mDelta
        // 0 gives 4.
        mTotalWeeks = (mTotalDays + mDelta) / DAYS_IN_WEEK + ((mTotalDays + mDelta) % DAYS_IN_WEEK == 0 ? 0 : 1);

        return calendar;
    }

    private boolean isMonthOfToday(Calendar calendar) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.YEAR) == calendar1.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == calendar1.get(Calendar.MONTH);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only cells of this month match, so padding days with the same number are skipped; returns -1
     * if absent.
     */
    public int getIndexOfDayInCurMonth(int dayOfMonth) {
        for (int i = 0; i < mMonthDayList.size(); i++) {
            MonthDay monthDay = mMonthDayList.get(i);
            if (monthDay.isCheckable() && monthDay.getCalendar().get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
                return i;
            }
        }
        return -1;
    }

    public int getIndexOfToday() {
        if (!mIsMonthOfToday) {
            return -1;
        }
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(System.currentTimeMillis());

        return getIndexOfDayInCurMonth(calendar1.get(Calendar.DAY_OF_MONTH));
    }

    public int getMonth() {
        return mMonth;
    }

    public MonthDay getMonthDay(int pos) {
        if (mMonthDayList.size() <= pos) {
            return null;
        }
        return mMonthDayList.get(pos);
    }

    public MonthDay getMonthDay(int week, int day) {
        return getMonthDay(week * DAYS_IN_WEEK + day);
    }

    public int getWeeksInMonth() {
        return mTotalWeeks;
    }

    public int getYear() {
        return mYear;
    }

    public boolean isMonthOfToday() {
        return mIsMonthOfToday;
    }

    public void setMonthDay(MonthDay monthDay, int pos) {
        mMonthDayList.set(pos, monthDay);
    }

    /**
     * Only the constructor inputs are written; the grid is rebuilt on read, so cells replaced
     * through setMonthDay are not kept.
     */
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(mYear);
        parcel.writeInt(mMonth);
        parcel.writeInt(mDay);
        parcel.writeInt(mStartday);
    }

    public static final Parcelable.Creator<Month> CREATOR = new Parcelable.Creator<Month>() {

        public Month createFromParcel(Parcel parcel) {
            return new Month(parcel);
        }

        public Month[] newArray(int i) {
            return new Month[i];
        }
    };

}
