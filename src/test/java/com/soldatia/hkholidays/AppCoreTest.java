package com.soldatia.hkholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.soldatia.hkholidays.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Paths;

import server.FileServer;

@RunWith(RobolectricTestRunner.class)
public class AppCoreTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void absentSettingsAndNotesHaveTheirDefaults() {
        // Absent ints read -1 and absent strings "". The shipped app config has max_holiday_year
        // 2026 and no update time.
        assertEquals(-1, Preferences.getConfigInt(context, "WEEK_START"));
        assertEquals("", Preferences.getConfigString(context, Constants.SP_KEY_LANG));
        assertEquals("", Preferences.getNote(context, "20260101"));
        assertEquals("2026", AppConfigManager.getInstance().getAppConfig().max_holiday_year);
        assertEquals("", AppConfigManager.getInstance().getAppConfig().last_update_time);
    }

    /**
     * Polls up to 750 × 20 ms (about 15 s) until the key holds a non-empty string, idling the main
     * looper each round. On timeout it returns quietly and the following assertions fail.
     */
    static void settle(Context context, String key) throws InterruptedException {
        for (int i = 0; i < 750 && Preferences.getConfigString(context, key).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aFetchedConfigAndThenTheHolidaysReplaceTheShippedOnes() throws Exception {
        FileServer server = new FileServer(Paths.get("server").toAbsolutePath());
        try {
            Constants.API_URL = server.url() + "twholidays/";
            HolidayManager.getInstance().init(context);
            // The shipped holidays have no 2027 entry, so the title is empty.
            assertEquals("", HolidayManager.getInstance().getHolidayTitle("20270101"));
            AppConfigManager.apiAppConfig();
            settle(context, Constants.APP_CONFIG);
            assertEquals("2027", AppConfigManager.getInstance().getAppConfig().max_holiday_year);
            assertEquals("2026-12-01", AppConfigManager.getInstance().getAppConfig().last_update_time);
            // the config's new last_update_time makes the next init fetch the holidays
            HolidayManager.getInstance().init(context);
            settle(context, Constants.HOLIDAY_JSON_LATEST_SERVER_TIME);
            assertEquals("開國紀念日", HolidayManager.getInstance().getHolidayTitle("20270101"));
            assertEquals("國慶日", HolidayManager.getInstance().getHolidayTitle("20261010"));
        } finally {
            server.stop();
            // Clears the singleton's cached config, which otherwise outlives this test.
            AppConfigManager.getInstance().appConfig = null;
        }
    }

    /**
     * Idles after the click so posted work has run. Returns the activity for chaining.
     */
    static BackupActivity click(BackupActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aBackupIsRestoredOverChangedNotes() {
        Preferences.setNotes(context, "20261010", "parade: 10:00\nflags");
        Preferences.setNotes(context, "20261225", "gifts");
        BackupActivity activity = click(Robolectric.setupActivity(BackupActivity.class), R.id.btn_backup);
        Preferences.removeNote(context, "20261010");
        Preferences.setNotes(context, "20261225", "changed");
        Preferences.setNotes(context, "20270101", "new");
        click(activity, R.id.btn_restore);
        assertEquals("parade: 10:00\nflags", Preferences.getNote(context, "20261010"));
        assertEquals("gifts", Preferences.getNote(context, "20261225"));
        // A note added after the backup is gone after restore, so restore replaces the notes
        // rather than merging them.
        assertEquals("", Preferences.getNote(context, "20270101"));
        assertEquals("refreshLayout", shadowOf(activity).getResultIntent().getStringExtra("refreshLayout"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void afterFiveBackupsTheOldestIsRewritten() throws InterruptedException {
        BackupActivity activity = Robolectric.setupActivity(BackupActivity.class);
        File folder = new File(context.getFilesDir(), "drive-appfolder");
        for (int i = 0; i < Constants.BACKUP_MAX; i++) {
            click(activity, R.id.btn_backup);
            // The 5 ms gap gives each backup file its own modification time, which the oldest-file
            // search below relies on.
            Thread.sleep(5);
        }
        File oldest = folder.listFiles((dir, name) -> true)[0];
        for (File file : folder.listFiles()) {
            oldest = file.lastModified() < oldest.lastModified() ? file : oldest;
        }
        long before = oldest.lastModified();
        Preferences.setNotes(context, "20261225", "gifts");
        // With BACKUP_MAX files present, a new backup rewrites the oldest instead of adding a
        // file.
        click(activity, R.id.btn_backup);
        assertEquals(Constants.BACKUP_MAX, folder.listFiles().length);
        assertNotEquals(before, oldest.lastModified());
        assertTrue(oldest.length() > 0);
    }

    @Test
    public void theDailyBackupRunsOnceADay() {
        // Starting MainActivity runs the daily backup. A second start on the same day adds no
        // file.
        MainActivityTest.start();
        File folder = new File(context.getFilesDir(), "drive-appfolder");
        assertEquals(1, folder.listFiles().length);
        MainActivityTest.start();
        assertEquals(1, folder.listFiles().length);
    }
}
