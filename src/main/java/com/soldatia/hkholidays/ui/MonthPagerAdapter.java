/*
 * Maps each page index to a month counted from January of mMinYear, and builds a MonthView for
 * each page the ViewPager asks for. The live pages are kept in mViews so a changed day can be
 * redrawn on them. Display settings are read from preferences and the app config on creation, and
 * again whenever readSettings is called.
 */
package com.soldatia.hkholidays.ui;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.soldatia.hkholidays.AppConfigManager;
import com.soldatia.hkholidays.Preferences;
import com.soldatia.hkholidays.util.Constants;

import java.util.Date;

/**
 * One MonthView page per month of the LunarView's range
 */
public class MonthPagerAdapter extends PagerAdapter {
    public final LunarView mLunarView;
    public final SparseArray<MonthView> mViews = new SparseArray<>();
    public int mMinYear = 1901;
    public int mMaxYear = 2099;
    public int mWeekStart;
    public boolean mLargeFont;
    public int mHolidayMode;

    public MonthPagerAdapter(LunarView lunarView) {
        mLunarView = lunarView;
        readSettings();
    }

    public void readSettings() {
        // Only 1 selects 1; any other value, unset included, gives 0.
        mWeekStart = Preferences.getConfigInt(mLunarView.getContext(), "WEEK_START") == 1 ? 1 : 0;
        mLargeFont = Preferences.getConfigInt(mLunarView.getContext(), "FONT_SIZE") == 1;
        try {
            mHolidayMode = Integer.parseInt(AppConfigManager.getInstance().getAppConfig().holiday_mode);
        } catch (Exception e) {
            mHolidayMode = Constants.DEFAULT_HOLIDAY_MODE;
        }
    }

    public int getPosition(int year, int month) {
        int position = (year - mMinYear) * 12 + month;
        // Example with 1901 to 2099: March 2024, month 2, is 123*12+2 = 1478. Years outside the
        // range clamp to the first page or the last page (2387).
        return Math.max(0, Math.min(position, getCount() - 1));
    }

    public Month getMonth(int position) {
        // Inverse of getPosition: 1478 gives year 1901+123 = 2024, month 2.
        return new Month(mMinYear + position / 12, position % 12, 1, mWeekStart);
    }

    @Override
    public int getCount() {
        return (mMaxYear - mMinYear + 1) * 12;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MonthView view = new MonthView(mLunarView, getMonth(position));
        container.addView(view);
        mViews.put(position, view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        mViews.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page.
        return POSITION_NONE;
    }

    /**
     * Redraws the cell of that day on the pages that show it
     */
    public void updateCellOfDay(Date date) {
        if (date == null) {
            return;
        }
        for (int i = 0; i < mViews.size(); i++) {
            mViews.valueAt(i).updateCellOfDay(date);
        }
    }
}
