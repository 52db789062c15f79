package com.soldatia.hkholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotesActivityTest {
    NotesActivity activity;

    @Before
    public void setUp() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        HolidayManager.getInstance().init(context);
        Preferences.setNotes(context, "20261225", "gifts");
        Preferences.setNotes(context, "20250101", "new year");
        Preferences.setNotes(context, "20991231", "far");
        activity = Robolectric.setupActivity(NotesActivity.class);
    }

    /**
     * Sends a down/up pair 5 px inside the row's corner. For a long press, the clock is advanced
     * 100 ms past the long-press timeout between the two events.
     */
    void touch(int row, boolean longPress) {
        View child = activity.mRecyclerView.getChildAt(row);
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        activity.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        activity.mRecyclerView.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsNotesInDateOrderWithTheTodayRow() {
        assertEquals(Arrays.asList("20250101", "20261225", "20991231"), Arrays.asList(
                activity.noteList.get(0).getFullDate(), activity.noteList.get(1).getFullDate(), activity.noteList.get(2).getFullDate()));
        // The 2025-01-01 note falls on a holiday.
        assertTrue(activity.noteList.get(0).isHoliday());
        // today is 2026-12-10: the last past note gets the today row
        assertEquals(MultiSelectAdapter.TODAY_VIEW_TYPE, activity.mAdapter.getItemViewType(0));
        assertEquals(MultiSelectAdapter.ITEM_VIEW_TYPE, activity.mAdapter.getItemViewType(1));
    }

    @Test
    public void aTapReturnsGoto() {
        touch(1, false);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("20261225", shadow.getResultIntent().getStringExtra("goto"));
    }

    @Test
    public void aLongPressSelectsAndDeleteReturnsRefresh() {
        touch(0, true);
        // Once a long press starts selection, a tap adds the row instead of returning goto.
        touch(2, false);
        assertEquals(2, activity.selected_noteList.size());
        shadowOf(activity).clickMenuItem(R.id.opt_delete);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Delete returns the removed dates in list order and keeps unselected notes.
        assertEquals(Arrays.asList("20250101", "20991231"), shadow.getResultIntent().getStringArrayListExtra("refresh"));
        assertEquals("", Preferences.getNote(activity, "20250101"));
        assertEquals("gifts", Preferences.getNote(activity, "20261225"));
    }
}
