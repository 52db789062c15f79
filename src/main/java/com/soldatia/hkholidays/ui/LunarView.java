/*
 * Pages through months with a ViewPager whose MonthPagerAdapter maps each page index to a year and
 * month, and opens on the current month. The navigation methods turn a year and a zero-based month
 * into a page index through the adapter, which clamps it into range. The pick and month-change
 * listeners are stored here. Only the month-change listener is fired in this class, when a
 * different page becomes selected.
 */
package com.soldatia.hkholidays.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * The month calendar: one month per page of a ViewPager, from January of the first year to December of the last
 */
public class LunarView extends LinearLayout {

    public interface OnDatePickListener {
        void onDatePick(LunarView view, MonthDay monthDay);
    }

    public interface OnDateLongPickListener {
        void onDateLongPick(LunarView view, MonthDay monthDay);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(Month month, Boolean isCurrentMonth);
    }

    public ViewPager mPager;
    public MonthPagerAdapter mAdapter;
    public OnDatePickListener mDatePickListener;
    public OnDateLongPickListener mDateLongPickListener;
    public OnMonthChangeListener mMonthChangeListener;

    public LunarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mAdapter = new MonthPagerAdapter(this);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mMonthChangeListener != null) {
                    Month month = getMonth();
                    // Reports the month now shown and whether today falls in it.
                    mMonthChangeListener.onMonthChange(month, month.isMonthOfToday());
                }
            }
        });
        // No month-change listener can be set yet, so this first jump reports nothing.
        backToToday();
    }

    public void setOnDatePickListener(OnDatePickListener listener) {
        mDatePickListener = listener;
    }

    public void setOnDateLongPickListener(OnDateLongPickListener listener) {
        mDateLongPickListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setDateRange(int minYear, int maxYear) {
        // The shown month is read before the range changes and restored after, because the same
        // page index means a different month once mMinYear moves.
        Month month = getMonth();
        mAdapter.mMinYear = minYear;
        mAdapter.mMaxYear = maxYear;
        mAdapter.notifyDataSetChanged();
        goToMonth(month.getYear(), month.getMonth());
    }

    public Month getMonth() {
        return mAdapter.getMonth(mPager.getCurrentItem());
    }

    public MonthPagerAdapter getAdapter() {
        return mAdapter;
    }

    public void goToMonth(int year, int month) {
        mPager.setCurrentItem(mAdapter.getPosition(year, month), false);
    }

    /**
     * The day is ignored; only its month is shown.
     */
    public void goToMonthDay(int year, int month, int day) {
        goToMonth(year, month);
    }

    public void backToToday() {
        Calendar today = Calendar.getInstance();
        goToMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
    }

    /**
     * Builds every page again, after the settings changed
     */
    public void reload() {
        mAdapter.readSettings();
        // The adapter treats every page as gone, so each page is rebuilt with the new settings.
        mAdapter.notifyDataSetChanged();
    }
}
