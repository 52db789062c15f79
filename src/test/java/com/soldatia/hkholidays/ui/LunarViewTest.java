package com.soldatia.hkholidays.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldatia.hkholidays.HolidayManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LunarViewTest {
    LunarView view;
    List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        // HolidayManager is set up before any view is built or any label or red day is checked.
        HolidayManager.getInstance().init(RuntimeEnvironment.getApplication());
        android.app.Activity activity = Robolectric.setupActivity(android.app.Activity.class);
        view = new LunarView(activity, null);
        activity.setContentView(view);
        // theRangeStopsAtItsEnds depends on these bounds: January 1901 and December 2099 are the
        // outermost pages.
        view.setDateRange(1901, 2099);
        view.setOnDatePickListener((v, day) -> events.add("tap " + day.getCalendar().get(Calendar.DAY_OF_MONTH)));
        view.setOnDateLongPickListener((v, day) -> events.add("long " + day.getCalendar().get(Calendar.DAY_OF_MONTH)));
        view.setOnMonthChangeListener((month, current) -> events.add(month));
        // Drains the main looper so anything queued during setup has run before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calendar.set keeps the current time of day; the month is zero-based, so pass Calendar
     * constants.
     */
    static Calendar day(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        return cal;
    }

    @Test
    public void cellsShowHolidaySolarTermOrLunarDay() {
        assertEquals("國慶日", MonthView.getLabel(day(2026, Calendar.OCTOBER, 10)));
        assertEquals("冬至", MonthView.getLabel(day(2026, Calendar.DECEMBER, 22)));
        assertEquals("立春", MonthView.getLabel(day(2026, Calendar.FEBRUARY, 4)));
        // The 10th of December 2026 is 初二, so the 9th begins a lunar month and shows the month's
        // name rather than 初一.
        assertEquals("十一月", MonthView.getLabel(day(2026, Calendar.DECEMBER, 9)));
        assertEquals("初二", MonthView.getLabel(day(2026, Calendar.DECEMBER, 10)));
    }

    @Test
    public void redDaysFollowTheDayDialogsRule() {
        // The second argument governs Saturdays: 20 June 2026 is a Saturday, red with 1 and not
        // with 0. Sunday 21 June is red even with 0; Thursday 18 June is not.
        assertTrue(MonthView.isRedDay(day(2026, Calendar.JUNE, 19), 1));
        assertTrue(MonthView.isRedDay(day(2026, Calendar.JUNE, 21), 0));
        assertTrue(MonthView.isRedDay(day(2026, Calendar.JUNE, 20), 1));
        assertFalse(MonthView.isRedDay(day(2026, Calendar.JUNE, 20), 0));
        // the make-up work day on Saturday 8 February 2025
        assertFalse(MonthView.isRedDay(day(2025, Calendar.FEBRUARY, 8), 1));
        assertFalse(MonthView.isRedDay(day(2026, Calendar.JUNE, 18), 1));
    }

    @Test
    public void swipingAndPickingReachTheListeners() {
        view.goToMonth(2026, Calendar.MAY);
        // Cleared after the jump so that only the swipe's month change is counted.
        events.clear();
        view.mPager.setCurrentItem(view.mPager.getCurrentItem() + 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        Month june = (Month) events.get(0);
        assertEquals(2026, june.getYear());
        assertEquals(Calendar.JUNE, june.getMonth());

        MonthView page = view.getAdapter().mViews.get(view.mPager.getCurrentItem());
        // getIndexOfDayInCurMonth turns a day of June into its cell index on this page.
        page.mCells[june.getIndexOfDayInCurMonth(19)].performClick();
        page.mCells[june.getIndexOfDayInCurMonth(3)].performLongClick();
        page.mCells[0].performClick(); // 31 May: another month's day is not pickable
        // subList(1, …) skips the Month from the swipe; the tap on 31 May added nothing.
        assertEquals("[tap 19, long 3]", events.subList(1, events.size()).toString());
    }

    @Test
    public void theRangeStopsAtItsEnds() {
        // A month outside the range lands on the nearest end rather than failing.
        view.goToMonth(1850, Calendar.MARCH);
        assertEquals(1901, view.getMonth().getYear());
        assertEquals(Calendar.JANUARY, view.getMonth().getMonth());
        view.goToMonth(2200, Calendar.MARCH);
        assertEquals(2099, view.getMonth().getYear());
        assertEquals(Calendar.DECEMBER, view.getMonth().getMonth());
    }
}
