package com.soldatia.hkholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The ad SDK noFill flags and the config singleton are static and survive between tests.
     */
    @After
    public void resetStandInsAndConfig() {
        AppConfigManager.getInstance().appConfig = null;
        com.google.android.gms.ads.MobileAds.noFill = false;
        com.facebook.ads.AudienceNetworkAds.noFill = false;
    }

    /**
     * Runs through resume, then idles so work posted during startup has finished.
     */
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static MonthView shownMonth(MainActivity activity) {
        // The shown month is the adapter's view at the pager's current item.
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
        // Months are 0-based here: 9 is October, so day 10 is 20261010.
        activity.mLunarView.goToMonth(2026, 9);
        shadowOf(Looper.getMainLooper()).idle();
        MonthView month = shownMonth(activity);
        month.mCells[month.mMonth.getIndexOfDayInCurMonth(10)].performClick();
        View dialog = activity.dlgDayDescription.findViewById(R.id.root);
        assertEquals("國慶日", ((TextView) dialog.findViewById(R.id.tvEvent)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvMsg).getVisibility());

        EditText input = dialog.findViewById(R.id.txtInput);
        // Saving happens on close. A saved note marks its cell with a trailing "•".
        input.requestFocus();
        input.setText("picnic");
        dialog.findViewById(R.id.btnClose).performClick();
        assertEquals("picnic", Preferences.getNote(activity, "20261010"));
        assertTrue(month.mCells[month.mMonth.getIndexOfDayInCurMonth(10)].getText().toString().endsWith("•"));

        month.mCells[month.mMonth.getIndexOfDayInCurMonth(11)].performClick();
        input = activity.dlgDayDescription.findViewById(R.id.txtInput);
        input.setText("unsaved");
        // Tapping outside with unsaved text keeps the dialog open and saves nothing.
        activity.dlgDayDescription.findViewById(R.id.clickable).performClick();
        assertTrue(activity.dlgDayDescription.isShowing());
        assertEquals("", Preferences.getNote(activity, "20261011"));
    }

    @Test
    public void bannerFallsBackToTheNextVendorOnNoFill() {
        // With Google reporting no fill the banner falls to Facebook. With both empty it falls to
        // vpon.
        com.google.android.gms.ads.MobileAds.noFill = true;
        MainActivity activity = start();
        assertEquals("facebook", activity.bannerVendor);
        assertNull(activity.mBannerAd);
        com.facebook.ads.AudienceNetworkAds.noFill = true;
        assertEquals("vpon", start().bannerVendor);
    }

    @Test
    public void splashShowsOnceWithinTheFrequencyCap() {
        MainActivity activity = start();
        assertTrue(activity.showSplash);
        long shown = Preferences.getConfigLong(activity, Constants.LAST_SPLASH_TIME);
        // LAST_SPLASH_TIME holds minutes since the epoch. The delta of 1 allows a minute boundary
        // between the write and this read.
        assertEquals(System.currentTimeMillis() / 60000, shown, 1);
        MainActivity again = start();
        assertFalse(again.showSplash);
    }

    @Test
    public void exitsOnTheSecondBackPress() {
        MainActivity activity = start();
        // The first back press only warns. The second finishes.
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
        // "refresh" lists dates whose notes changed so their cells are redrawn. Month 11 is
        // December, so the 25th is 20261225.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putStringArrayListExtra("refresh", refresh));
        activity.mLunarView.goToMonth(2026, 11);
        shadowOf(Looper.getMainLooper()).idle();
        MonthView month = shownMonth(activity);
        assertTrue(month.mCells[month.mMonth.getIndexOfDayInCurMonth(25)].getText().toString().endsWith("•"));

        // "goto" moves to that date's month and opens its day dialog.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("goto", "20270101"));
        assertEquals(2027, activity.mLunarView.getMonth().getYear());
        assertTrue(activity.dlgDayDescription.isShowing());
    }

    @Test
    public void forcedUpdateDialogClosesTheAppOnCancel() {
        // Raising min_app_version to 80 makes the installed version too old and forces the update
        // dialog.
        Preferences.setConfigString(RuntimeEnvironment.getApplication(), Constants.APP_CONFIG,
                AppConfigManager.DEFAULT_CONFIG.replace("\"min_app_version\":\"0\"", "\"min_app_version\":\"80\""));
        MainActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.updateToLatestVersion),
                ((TextView) dialog.findViewById(R.id.dlg_header_text)).getText().toString());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void monthPickerAndMaxHolidayYearSnackbar() {
        MainActivity activity = start();
        activity.abTitleTextView.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Steps the picker one year forward, to 2027.
        picker.findViewById(R.id.stroke_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2027", ((TextView) picker.findViewById(R.id.tvYear)).getText().toString());
        ViewPager pager = picker.findViewById(R.id.twelve_months_grid_container);
        View page = null;
        // The pager also keeps neighbouring pages as children. The shown one is the child whose
        // left edge equals the scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        page.findViewById(R.id.mar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isShowing());
        assertEquals(2027, activity.mLunarView.getMonth().getYear());
        assertEquals(Calendar.MARCH, activity.mLunarView.getMonth().getMonth());
        // 2027 is past max_holiday_year 2026
        assertTrue(activity.snack);
    }

    @Test
    public void clearingANoteAsksFirst() {
        MainActivity activity = start();
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        MonthView month = shownMonth(activity);
        // The first run's welcome note gives today's cell a note to clear.
        month.mCells[month.mMonth.getIndexOfToday()].performClick();
        activity.dlgDayDescription.findViewById(R.id.btn_clear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_remove).performClick();
        assertEquals("", Preferences.getNote(activity, today));
    }

    @Test
    public void inviteFriendsSharesThePlayLink() {
        MainActivity activity = start();
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.nav_invitefriends));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.soldatia.hkholidays"));
    }

    @Test
    public void highContrastShowsTheIconAndAChangeRestarts() {
        // With high text contrast on, the icon shows. Turning it off and pausing then resuming
        // restarts MainActivity with CLEAR_TOP.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "high_text_contrast_enabled", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.highcontrasticon).getVisibility());
        Settings.Secure.putInt(activity.getContentResolver(), "high_text_contrast_enabled", 0);
        controller.pause().resume();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void theReminderOpensTheAppFromItsNotification() {
        Context context = RuntimeEnvironment.getApplication();
        // The receiver posts the reminder notification only while REMINDER is 1.
        Preferences.setConfigInt(context, "REMINDER", 1);
        new NotificationHelper.AlarmReceiver().onReceive(context, new Intent());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("tapOnNotification", tap.getStringExtra("tapOnNotification"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }
}
