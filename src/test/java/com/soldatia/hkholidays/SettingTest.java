package com.soldatia.hkholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    static Preference find(Setting activity, String key) {
        // The settings are preferences of the fragment placed in android.R.id.content.
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
    }

    static void change(Setting activity, String key, Object value) {
        // Calls the change listener directly with the new value, as the UI would. Boolean settings
        // arrive as "true" or "false" and are stored as 1 or 0.
        find(activity, key).getOnPreferenceChangeListener().onPreferenceChange(find(activity, key), value);
    }

    static Dialog click(Setting activity, String key) {
        find(activity, key).getOnPreferenceClickListener().onPreferenceClick(find(activity, key));
        // Returns the latest dialog, which the click is expected to have opened.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsChangeWhatTheyShould() {
        Setting activity = Robolectric.setupActivity(Setting.class);
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        change(activity, "REMINDER", "true");
        assertEquals(1, Preferences.getConfigInt(activity, "REMINDER"));
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        NotificationHelper.alarmManagerRTC = null; // a new process: the alarm stays from the one that scheduled it
        change(activity, "REMINDER", "false");
        assertEquals(0, Preferences.getConfigInt(activity, "REMINDER"));
        new NotificationHelper.AlarmReceiver().onReceive(activity, new Intent()); // its time passes
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // Turning the reminder off cancels the alarm even without the static manager, and the
        // alarm firing while REMINDER is 0 posts nothing.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        change(activity, "WEEK_START", "1");
        assertEquals(1, Preferences.getConfigInt(activity, "WEEK_START"));
        change(activity, "SHOW_HOLIDAY_DESC", "false");
        assertEquals(0, Preferences.getConfigInt(activity, "SHOW_HOLIDAY_DESC"));
        change(activity, "FONT_SIZE", "true");
        assertEquals(1, Preferences.getConfigInt(activity, "FONT_SIZE"));

        TimePickerDialog time = (TimePickerDialog) click(activity, "REMINDER_TIME");
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // REMINDER_TIME stores minutes since midnight: 9 × 60 + 30 = 570. Picking a time also
        // turns the reminder on and schedules the alarm.
        assertEquals(570, Preferences.getConfigInt(activity, "REMINDER_TIME"));
        assertEquals(1, Preferences.getConfigInt(activity, "REMINDER"));
        assertEquals("09:30", find(activity, "REMINDER_TIME").getSummary().toString());
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        new NotificationHelper.AlarmReceiver().onReceive(activity, new Intent());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        Preferences.setNotes(activity, "20261225", "gifts");
        ((AlertDialog) click(activity, "DELETE_ALL_NOTES")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Preferences.getNoteCount(activity));

        activity.onBackPressed();
        // Leaving the settings asks the caller to redraw its layout.
        assertEquals("refreshLayout", shadowOf(activity).getResultIntent().getStringExtra("refreshLayout"));
    }

    @Test
    public void aLanguageChangeStoresItAndRestartsTheSettings() {
        Setting activity = Robolectric.setupActivity(Setting.class);
        // The language is stored and applied to the resources' locale, and Setting relaunches
        // itself while this instance finishes.
        change(activity, "LANG", "en");
        assertEquals("en", Preferences.getConfigString(activity, "LANG"));
        assertEquals("en", activity.getResources().getConfiguration().locale.getLanguage());
        assertEquals(Setting.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
