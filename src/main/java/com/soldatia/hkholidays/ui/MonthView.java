/*
 * Builds one month's grid as a vertical stack of week rows, each holding Month.DAYS_IN_WEEK
 * equally weighted TextView cells, one per MonthDay. drawCell renders a cell from the MonthDay at
 * the same flat index, using getLabel for its second line and isRedDay for its color. getLabel
 * falls back from the holiday title to the solar term (found through getSolarTerm and
 * sunLongitude) and then to the lunar date. Taps and long presses on checkable days go to the
 * listeners held by the owning LunarView. The static twentyFourManager is shared by every instance
 * and by the static helpers.
 */
package com.soldatia.hkholidays.ui;

import android.content.Context;
import android.icu.util.ChineseCalendar;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldatia.hkholidays.HolidayManager;
import com.soldatia.hkholidays.R;
import com.soldatia.hkholidays.TwentyFourManager;

import java.util.Calendar;
import java.util.Date;

/**
 * One month's grid of day cells: the day number over the holiday, the solar term or the lunar day
 */
public class MonthView extends LinearLayout {
    /**
     * Indexed by value mod 10, so index 0 holds 十: day 10 reads 初十, day 20 二十 and day 30 三十.
     */
    private static final String[] NUMBERS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    public static TwentyFourManager twentyFourManager;

    public final LunarView mLunarView;
    public final Month mMonth;
    public final TextView[] mCells;

    public MonthView(LunarView lunarView, Month month) {
        super(lunarView.getContext());
        mLunarView = lunarView;
        mMonth = month;
        // Built once from the application context, since a static field outlives any single view.
        if (twentyFourManager == null) {
            twentyFourManager = new TwentyFourManager(getContext().getApplicationContext());
        }
        setOrientation(VERTICAL);
        // Cells are stored flat at week * DAYS_IN_WEEK + day, and drawCell and updateCellOfDay
        // look up the MonthDay by this same index.
        mCells = new TextView[month.getWeeksInMonth() * Month.DAYS_IN_WEEK];
        for (int week = 0; week < month.getWeeksInMonth(); week++) {
            LinearLayout row = new LinearLayout(getContext());
            // Height 0 with weight 1 splits the grid's height equally among the week rows.
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            for (int day = 0; day < Month.DAYS_IN_WEEK; day++) {
                final MonthDay monthDay = month.getMonthDay(week, day);
                TextView cell = new TextView(getContext());
                cell.setGravity(Gravity.CENTER);
                // Only checkable days react to taps; the others get no listeners and are dimmed
                // instead.
                if (monthDay.isCheckable()) {
                    cell.setOnClickListener(v -> {
                        // The listener is read at click time, so one set on the LunarView after
                        // this grid was built still gets the event.
                        if (mLunarView.mDatePickListener != null) {
                            mLunarView.mDatePickListener.onDatePick(mLunarView, monthDay);
                        }
                    });
                    cell.setOnLongClickListener(v -> {
                        if (mLunarView.mDateLongPickListener != null) {
                            mLunarView.mDateLongPickListener.onDateLongPick(mLunarView, monthDay);
                        }
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    });
                } else {
                    cell.setAlpha(0.3f);
                }
                row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                mCells[week * Month.DAYS_IN_WEEK + day] = cell;
                drawCell(week * Month.DAYS_IN_WEEK + day);
            }
        }
    }

    public void updateCellOfDay(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        for (int i = 0; i < mCells.length; i++) {
            Calendar cal = mMonth.getMonthDay(i).getCalendar();
            // Matches on year and day of year only, so the time of day in date does not matter.
            if (cal.get(Calendar.YEAR) == day.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                drawCell(i);
            }
        }
    }

    public void drawCell(int index) {
        MonthDay monthDay = mMonth.getMonthDay(index);
        Calendar cal = monthDay.getCalendar();
        TextView cell = mCells[index];
        String text = cal.get(Calendar.DAY_OF_MONTH) + "\n" + getLabel(cal);
        if (!HolidayManager.getInstance().getCustomText(cal).isEmpty()) {
            // A bullet line marks days that carry custom text.
            text += "\n•";
        }
        cell.setText(text);
        cell.setTextSize(mLunarView.mAdapter.mLargeFont ? 18 : 14);
        cell.setTextColor(getResources().getColor(isRedDay(cal, mLunarView.mAdapter.mHolidayMode)
                ? R.color.primary_color : R.color.normal_text_color));
        Calendar today = Calendar.getInstance();
        // Today gets the grey circle only on a checkable cell.
        boolean isToday = monthDay.isCheckable() && cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
        // Resource 0 clears the circle when a cell is redrawn and its day is no longer today.
        cell.setBackgroundResource(isToday ? R.drawable.circle_grey : 0);
    }

    /**
     * Red as in the day dialog: a public holiday, a Sunday, or in holiday mode 1 a Saturday that is no work day
     */
    public static boolean isRedDay(Calendar cal, int holidayMode) {
        int weekDay = cal.get(Calendar.DAY_OF_WEEK);
        return HolidayManager.getInstance().isPublicHoliday(cal) || weekDay == Calendar.SUNDAY
                || (holidayMode == 1 && weekDay == Calendar.SATURDAY && !HolidayManager.getInstance().isWorkDay(cal));
    }

    /**
     * The holiday's title, else the solar term's name, else the lunar day
     */
    public static String getLabel(Calendar cal) {
        String title = HolidayManager.getInstance().getHolidayTitle(cal);
        if (!title.isEmpty()) {
            return title;
        }
        int term = getSolarTerm(cal);
        if (term >= 0) {
            return twentyFourManager.getName(String.valueOf(term));
        }
        ChineseCalendar lunar = new ChineseCalendar();
        // Cloned so the caller's calendar is not moved; noon keeps the instant well inside the day
        // when it is handed to ChineseCalendar.
        Calendar noon = (Calendar) cal.clone();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        lunar.setTimeInMillis(noon.getTimeInMillis());
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        if (day == 1) {
            // ChineseCalendar months count from 0, hence the +1.
            int month = lunar.get(ChineseCalendar.MONTH) + 1;
            // Month 1 is 正月, 10 is 十月 via NUMBERS[0], 11 and 12 are 十一月 and 十二月, and others use
            // NUMBERS[month]; a leap month gets 閏 in front.
            return (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "閏" : "")
                    + (month == 1 ? "正" : month > 10 ? "十" + (month == 11 ? "一" : "二") : NUMBERS[month % 10]) + "月";
        }
        // Days 1-10 take 初, 11-19 take 十, 20 takes 二, 21-29 take 廿 and 30 takes 三; for example day
        // 23 gives 廿三 and day 15 gives 十五.
        String prefix = day <= 10 ? "初" : day < 20 ? "十" : day == 20 ? "二" : day < 30 ? "廿" : "三";
        return prefix + NUMBERS[day % 10];
    }

    /**
     * The index of the solar term that begins on this day in Taiwan (0 = vernal equinox, every 15 degrees of the
     * sun's longitude), or -1
     */
    public static int getSolarTerm(Calendar cal) {
        // Midnight of the calendar date in UTC, shifted back 8 hours, which is midnight at UTC+8.
        long start = Date.UTC(cal.get(Calendar.YEAR) - 1900, cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0)
                - 8 * 3600000L;
        // Each 15-degree sector is one term, and a different sector 24 hours later means a term
        // starts on this day. For example 344.9 then 345.8 degrees gives sectors 22 and 23, so 23
        // is returned; crossing 360 gives 23 then 0, so 0 is returned.
        int before = (int) Math.floor(sunLongitude(start) / 15);
        int after = (int) Math.floor(sunLongitude(start + 86400000L) / 15);
        return before == after ? -1 : after % 24;
    }

    /**
     * The sun's apparent ecliptic longitude in degrees, to about 0.01 degree
     */
    public static double sunLongitude(long millis) {
        // Turns milliseconds since the Unix epoch into days since J2000.0: 2440587.5 is the
        // epoch's Julian date and 2451545.0 is that of J2000.0.
        double n = millis / 86400000.0 + 2440587.5 - 2451545.0;
        // g is the sun's mean anomaly; lambda adds the two equation-of-centre terms to the mean
        // longitude.
        double g = Math.toRadians(357.528 + 0.9856003 * n);
        double lambda = 280.460 + 0.9856474 * n + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g);
        // The double mod maps negative values, from dates before 2000, into 0 to 360.
        return ((lambda % 360) + 360) % 360;
    }
}
