package com.soldatia.hkholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soldatia.hkholidays.ui.MonthView;
import com.soldatia.hkholidays.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void resetStandIns() {
        e.b.b.a.e.g_2.noFill = false;
        com.facebook.ads.AudienceNetworkAds.noFill = false;
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static MonthView shownMonth(MainActivity activity) {
        return activity.mLunarView.getAdapter().mViews.get(activity.mLunarView.mPager.getCurrentItem());
    }

    @Test
    public void firstRunWritesTheWelcomeNoteOnToday() {
        MainActivity activity = start();
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        assertEquals(activity.getString(R.string.firstRunMsg), Preferences.getNote(activity, today));
        assertEquals(1, Preferences.getConfigInt(activity, Constants.SP_KEY_FIRST_RUN));
        assertTrue(activity.abTitleTextView.getText().toString().endsWith("  ▾"));
    }

    @Test
    public void dayDialogSavesANoteAndAsksBeforeDroppingUnsavedText() {
        MainActivity activity = start();
        activity.mLunarView.goToMonth(2026, 9);
        shadowOf(Looper.getMainLooper()).idle();
        MonthView month = shownMonth(activity);
        month.mCells[month.mMonth.getIndexOfDayInCurMonth(10)].performClick();
        View dialog = activity.dlgDayDescription.findViewById(R.id.root);
        assertEquals("國慶日", ((TextView) dialog.findViewById(R.id.tvEvent)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvMsg).getVisibility());

        EditText input = dialog.findViewById(R.id.txtInput);
        input.requestFocus();
        input.setText("picnic");
        dialog.findViewById(R.id.btnClose).performClick();
        assertEquals("picnic", Preferences.getNote(activity, "20261010"));
        assertTrue(month.mCells[month.mMonth.getIndexOfDayInCurMonth(10)].getText().toString().endsWith("•"));

        month.mCells[month.mMonth.getIndexOfDayInCurMonth(11)].performClick();
        input = activity.dlgDayDescription.findViewById(R.id.txtInput);
        input.setText("unsaved");
        activity.dlgDayDescription.findViewById(R.id.clickable).performClick();
        assertTrue(activity.dlgDayDescription.isShowing());
        assertEquals("", Preferences.getNote(activity, "20261011"));
    }

    @Test
    public void bannerFallsBackToTheNextVendorOnNoFill() {
        e.b.b.a.e.g_2.noFill = true;
        MainActivity activity = start();
        assertEquals("facebook", activity.bannerVendor);
        assertNull(activity.mBannerAd);
    }

    @Test
    public void splashShowsOnceWithinTheFrequencyCap() {
        MainActivity activity = start();
        assertTrue(activity.showSplash);
        long shown = Preferences.getConfigLong(activity, Constants.LAST_SPLASH_TIME);
        assertEquals(System.currentTimeMillis() / 60000, shown, 1);
        MainActivity again = start();
        assertFalse(again.showSplash);
    }

    @Test
    public void exitsOnTheSecondBackPress() {
        MainActivity activity = start();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void actsOnTheNotesListResults() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Preferences.setNotes(activity, "20261225", "gifts");
        ArrayList<String> refresh = new ArrayList<>();
        refresh.add("20261225");
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putStringArrayListExtra("refresh", refresh));
        activity.mLunarView.goToMonth(2026, 11);
        shadowOf(Looper.getMainLooper()).idle();
        MonthView month = shownMonth(activity);
        assertTrue(month.mCells[month.mMonth.getIndexOfDayInCurMonth(25)].getText().toString().endsWith("•"));

        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("goto", "20270101"));
        assertEquals(2027, activity.mLunarView.getMonth().getYear());
        assertTrue(activity.dlgDayDescription.isShowing());
    }
}
