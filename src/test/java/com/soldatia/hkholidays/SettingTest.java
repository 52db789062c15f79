package com.soldatia.hkholidays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    static void change(Setting activity, String key, Object value) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        Preference preference = fragment.findPreference(key);
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    @Test
    public void settingsChangeWhatTheyShould() {
        Setting activity = Robolectric.setupActivity(Setting.class);
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        change(activity, "REMINDER", "true");
        assertEquals(1, Preferences.getConfigInt(activity, "REMINDER"));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        change(activity, "REMINDER", "false");
        assertEquals(0, Preferences.getConfigInt(activity, "REMINDER"));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        change(activity, "WEEK_START", "1");
        assertEquals(1, Preferences.getConfigInt(activity, "WEEK_START"));
        change(activity, "SHOW_HOLIDAY_DESC", "false");
        assertEquals(0, Preferences.getConfigInt(activity, "SHOW_HOLIDAY_DESC"));
        change(activity, "FONT_SIZE", "true");
        assertEquals(1, Preferences.getConfigInt(activity, "FONT_SIZE"));

        activity.onBackPressed();
        assertEquals("refreshLayout", shadowOf(activity).getResultIntent().getStringExtra("refreshLayout"));
    }
}
