package com.soldatia.hkholidays.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonthTest {

    @Test
    public void weeksOfAMonthFollowTheWeekStart() {
        // February 2026 starts on a Sunday
        Month sunday = new Month(2026, Calendar.FEBRUARY, 1, 0);
        // Sunday start: 1 February 2026 is cell 0 and its 28 days fill exactly four rows, so day
        // 28 is index 27.
        assertEquals(4, sunday.getWeeksInMonth());
        assertEquals(1, sunday.getMonthDay(0).getCalendar().get(Calendar.DAY_OF_MONTH));
        assertEquals(0, sunday.getMonthDay(0).mDayFlag);
        assertEquals(27, sunday.getIndexOfDayInCurMonth(28));

        // Monday start: cells run from 26 January to 1 March; mDayFlag 1 marks the month before, 2
        // the month after.
        Month monday = new Month(2026, Calendar.FEBRUARY, 1, 1);
        assertEquals(5, monday.getWeeksInMonth());
        MonthDay first = monday.getMonthDay(0, 0);
        assertEquals(Calendar.MONDAY, first.getCalendar().get(Calendar.DAY_OF_WEEK));
        assertEquals(26, first.getCalendar().get(Calendar.DAY_OF_MONTH));
        assertFalse(first.isCheckable());
        assertEquals(1, first.mDayFlag);
        assertTrue(monday.getMonthDay(6).isCheckable());
        MonthDay last = monday.getMonthDay(4, 6);
        assertEquals(2, last.mDayFlag);
        assertEquals(Calendar.MARCH, last.getCalendar().get(Calendar.MONTH));
    }
}
