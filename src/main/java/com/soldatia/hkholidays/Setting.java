package com.soldatia.hkholidays;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.widget.TimePicker;
import android.widget.Toast;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soldatia.hkholidays.util.Constants;

import java.util.List;
import java.util.Locale;

/**
 * Activity to show preference setting screen
 */
public class Setting extends AppCompatPreferenceActivity {

    public ActionBar ab;

    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    public static Context mContext;
    public static Activity mActivity;

    /**
     * Return to the calling activity, letting it refresh its layout if necessary
     */
    private void backToHome() {
        // The REFRESH flag is read and then reset, so each flag is reported to the caller only
        // once. Swapping these two steps would always report 0.
        int refresh = Preferences.getConfigInt(getApplicationContext(), "REFRESH");

        // reset default
        Preferences.setConfigInt(getApplicationContext(), "REFRESH", 0);

        Intent data = new Intent();
        // RESULT_OK plus the "refreshLayout" extra is sent only when some change asked the caller
        // to rebuild its layout.
        if (refresh == 1) {
            data.putExtra("refreshLayout", "refreshLayout");
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED, data);
        }
        finish();
        overridePendingTransition(0,0);
    }

    /**
     * Listener to update UI and configurations when preference change, and record change in GA
     */
    public static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {

            // Stored values are read before any branch writes, so the checks below compare against
            // the previous setting.
            String oldLang = Preferences.getConfigString(preference.getContext(), "LANG");
            int oldHoliday = Preferences.getConfigInt(preference.getContext(), "SHOW_HOLIDAY_DESC");
            int oldFs = Preferences.getConfigInt(preference.getContext(), "FONT_SIZE");
            int oldWs = Preferences.getConfigInt(preference.getContext(), "WEEK_START");
            int oldSynNote = Preferences.getConfigInt(preference.getContext(), "REMINDER");

            HitBuilders.EventBuilder ga;
            StringBuilder sb;

            // SwitchPreference clicks deliver a Boolean ("true"/"false"), while
            // bindPreferenceSummaryToValue passes the stored int ("0", "1", "-1"). Each branch
            // accepts both forms.
            String newVal = value.toString();
            String key = preference.getKey();
            if (key.equals("LANG")) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(newVal);
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

                // update locale
                if (index == 0) {
                    setLocale("zh", Constants.COUNTRY_CODE);
                } else {
                    setLocale("en", "US");
                }

                listPreference.setValueIndex(index);

                // The initial call from bindPreferenceSummaryToValue passes the stored value and
                // normally ends here, without a restart or an event.
                if (newVal.equals(oldLang)) {
                    return true;
                }

                // Refresh activity
                Intent intent = new Intent(mContext, Setting.class);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(0,0);
                mActivity.finish();
                mActivity.overridePendingTransition(0,0);

                ga = new HitBuilders.EventBuilder();
                ga.setCategory("setting");
                sb = new StringBuilder();
                sb.append("language set ");
                sb.append(newVal);
            } else if (key.equals("SHOW_HOLIDAY_DESC")) {
                SwitchPreference switchPreference = (SwitchPreference) preference;
                // Unlike the other switches, "-1" counts as on here. The stored value is then
                // normalised to 1 or 0.
                boolean enable = newVal.equals("-1") || newVal.equals("1") || newVal.equals("true");
                switchPreference.setChecked(enable);
                Preferences.setConfigInt(preference.getContext(), "SHOW_HOLIDAY_DESC", enable ? 1 : 0);

                // A Boolean from a click ("true"/"false") never equals the stored "1"/"0", so
                // clicks always go on to record the event.
                if (newVal.equals(String.valueOf(oldHoliday))) {
                    return true;
                }

                ga = new HitBuilders.EventBuilder();
                ga.setCategory("setting");
                sb = new StringBuilder();
                sb.append("Holiday description - ");
                sb.append(newVal.equals("1") || newVal.equals("true") ? "show" : "hide");

            } else if (key.equals("FONT_SIZE")) {
                SwitchPreference switchPreference = (SwitchPreference) preference;
                if (newVal.equals("1") || newVal.equals("true")) {
                    switchPreference.setChecked(true);
                    Preferences.setConfigInt(preference.getContext(), "FONT_SIZE", 1);
                } else {
                    switchPreference.setChecked(false);
                    Preferences.setConfigInt(preference.getContext(), "FONT_SIZE", 0);
                }
                // REFRESH is set before the unchanged check. The initial binding call therefore
                // sets it too.
                Preferences.setConfigInt(preference.getContext(), "REFRESH", 1);

                if (newVal.equals(String.valueOf(oldFs))) {
                    return true;
                }

                ga = new HitBuilders.EventBuilder();
                ga.setCategory("setting");
                sb = new StringBuilder();
                sb.append("Font size - ");
                sb.append(newVal.equals("1") || newVal.equals("true") ? "large" : "normal");

            } else if (key.equals("WEEK_START")) { // e.g. 0 sunday 1 monday, -1 -> 0
                ListPreference listPreference = (ListPreference) preference;
                // A stored -1 is treated as 0 (Sunday) before the entry lookup.
                if ("-1".equals(newVal)) {
                    newVal = "0";
                }
                int index = listPreference.findIndexOfValue(newVal);
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
                // Only index 1 stores Monday. Every other index, including -1 when the value is
                // not found, stores 0.
                if (index == 1) {
                    Preferences.setConfigInt(preference.getContext(), "WEEK_START", 1);
                } else {
                    Preferences.setConfigInt(preference.getContext(), "WEEK_START", 0);
                }
                listPreference.setValueIndex(index);
                Preferences.setConfigInt(preference.getContext(), "REFRESH", 1);

                if (newVal.equals(String.valueOf(oldWs))) {
                    return true;
                }

                ga = new HitBuilders.EventBuilder();
                ga.setCategory("setting");
                sb = new StringBuilder();
                sb.append("Week start - ");
                sb.append(newVal.equals("1") || newVal.equals("true") ? "monday" : "sunday");
            } else if (key.equals("REMINDER")) { // e.g. 0 or false is off, anything else is on
                SwitchPreference switchPreference = (SwitchPreference) preference;
                if (newVal.equals("0") || newVal.equals("false")) {
                    switchPreference.setChecked(false);
                    Preferences.setConfigInt(preference.getContext(), "REMINDER", 0);
                    // The alarm and boot receiver change only when the value differs from the
                    // stored one. The initial binding call therefore leaves the schedule alone.
                    if (!newVal.equals(String.valueOf(oldSynNote))) {
                        disableNotification();
                    }
                } else {
                    switchPreference.setChecked(true);
                    Preferences.setConfigInt(preference.getContext(), "REMINDER", 1);
                    if (!newVal.equals(String.valueOf(oldSynNote))) {
                        enableNotification();
                    }
                }

                if (newVal.equals(String.valueOf(oldSynNote))) {
                    return true;
                }

                ga = new HitBuilders.EventBuilder();
                ga.setCategory("setting");
                sb = new StringBuilder();
                sb.append("Reminder - ");
                sb.append(newVal.equals("0") || newVal.equals("false") ? "off" : "on");
            } else {
                return true;
            }
            // This point is reached only by the branches above that built ga and sb; every other
            // path has already returned.
            ga.setAction(sb.toString());
            tracker.send(ga.build());

            // Returning true lets the framework persist the new value.
            return true;
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    public static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        String key = preference.getKey();
        if (key.equals("LANG")) {
            // Trigger the listener immediately with the preference's
            // current value.
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    Preferences.getConfigString(preference.getContext(), preference.getKey()));
        } else if (key.equals("WEEK_START")) {
            // getConfigInt gives an Integer, and its toString form is what the listener parses.
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    Preferences.getConfigInt(preference.getContext(), preference.getKey()));

        } else if (key.equals("SHOW_HOLIDAY_DESC")) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    Preferences.getConfigInt(preference.getContext(), preference.getKey()));

        } else if (key.equals("FONT_SIZE")) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    Preferences.getConfigInt(preference.getContext(), preference.getKey()));

        } else if (key.equals("REMINDER")) {
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    Preferences.getConfigInt(preference.getContext(), preference.getKey()));
        }
    }

    private void decoActionBar() {
        ab = this.getSupportActionBar();
        ColorDrawable cd = new ColorDrawable(0xFFA32529); // red
        ab.setBackgroundDrawable(cd);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        HitBuilders.EventBuilder ga = new HitBuilders.EventBuilder();
        ga.setCategory("setting");
        ga.setAction("back button clicked");
        tracker.send(ga.build());

        backToHome();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These statics must be assigned before initLocale, because setLocale dereferences both.
        mContext = Setting.this.getApplicationContext();
        mActivity = Setting.this;

        initLocale();

        // commit() runs asynchronously. The fragment's onCreate, whose binding calls may use
        // tracker, therefore runs after tracker is assigned below.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new GeneralPreferenceFragment()).commit();

        analytics = GoogleAnalytics.getInstance(this);
        tracker = analytics.newTracker(Constants.GA_PROFILE);
        tracker.enableExceptionReporting(true);
        tracker.setScreenName("Setting");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        decoActionBar();
        ab = this.getSupportActionBar();
        ab.setTitle(R.string.setting);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // let go of the finished activity, unless a new one is held already
        if (mActivity == this) {
            mActivity = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            HitBuilders.EventBuilder ga = new HitBuilders.EventBuilder();
            ga.setCategory("setting");
            ga.setAction("back to home button clicked");
            tracker.send(ga.build());

            backToHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads no headers; the settings are shown in a single fragment
     */
    @Override
    @TargetApi(11)
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
    }

    /**
     * Only allows this activity's own fragments to be loaded
     */
    @Override
    public boolean isValidFragment(String fragmentName) {
        return PreferenceFragment.class.getName().equals(fragmentName)
                || GeneralPreferenceFragment.class.getName().equals(
                fragmentName);
    }

    @Override
    public boolean onIsMultiPane() {
        return isXLargeTablet(this);
    }

    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    public static boolean isXLargeTablet(Context context) {
        // Compares only the screen-size bits of screenLayout.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Init locale according to setting
     */
    public static void initLocale() {
        String oldLang = Preferences.getConfigString(mContext, Constants.SP_KEY_LANG);
        // Only "en" selects English. Any other stored value falls back to Chinese, and setLocale
        // then stores "zh".
        if (oldLang.equals("en")) {
            // Set locale English / United States
            setLocale("en", "US");
        } else {
            // Set default locale zh
            setLocale("zh", Constants.COUNTRY_CODE);
        }
    }

    /**
     * Set preference value and locale
     *
     * @param lang    language id
     * @param country country id
     */
    public static void setLocale(String lang, String country) {
        //set value to shared preference
        Preferences.setConfigString(mContext, Constants.SP_KEY_LANG, lang);

        //set value to locale
        Locale newLocale = new Locale(lang, country);
        Locale.setDefault(newLocale);

        // Requires mActivity to be non-null. onDestroy clears it, so this must not run after the
        // screen is gone.
        Resources res = mActivity.getResources();
        Configuration config = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mActivity.createConfigurationContext(config);
        }
        // Changes the resources' live Configuration in place; updateConfiguration then applies the
        // new locale to later string lookups.
        config.locale = newLocale;

        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static void enableNotification() {
        int reminderTime = Preferences.getConfigInt(mContext, "REMINDER_TIME");
        // A negative stored time falls back to 480 minutes, i.e. 08:00.
        if (reminderTime < 0) reminderTime = 480;
        // The value is minutes since midnight. For example, 570 gives 9:30.
        int hr = reminderTime / 60;
        int min = reminderTime % 60;
        setNotification(hr, min);
    }

    public static void setNotification(int hr, int min) {
        NotificationHelper.scheduleRepeatingRTCNotification(mContext, hr, min);
        NotificationHelper.enableBootReceiver(mContext);
    }

    public static void disableNotification() {
        NotificationHelper.cancelAlarmRTC();
        NotificationHelper.disableBootReceiver(mContext);
    }

    /**
     * This fragment shows general preferences only.
     */
    @TargetApi(11)
    @SuppressLint("ValidFragment")
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);

            // Bind the summaries of the preferences to their values. When
            // their values change, their summaries are updated to reflect
            // the new value.
            bindPreferenceSummaryToValue(findPreference("LANG"));
            bindPreferenceSummaryToValue(findPreference("WEEK_START"));
            bindPreferenceSummaryToValue(findPreference("SHOW_HOLIDAY_DESC"));
            bindPreferenceSummaryToValue(findPreference("FONT_SIZE"));
            bindPreferenceSummaryToValue(findPreference("REMINDER"));

            int reminderTime = Preferences.getConfigInt(mContext, "REMINDER_TIME");
            if (reminderTime < 0) reminderTime = 480;
            final int hr = reminderTime / 60;
            final int min = reminderTime % 60;
            // Pads hours and minutes to two digits. For example, 8 and 5 give "08:05".
            findPreference("REMINDER_TIME").setSummary((hr < 10 ? "0" : "") + hr + ":" + (min < 10 ? "0" : "") + min);

            findPreference("DELETE_ALL_NOTES").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
                    ad.setTitle(R.string.delete_all_note_title);
                    ad.setMessage(R.string.delete_all_note_desc);
                    ad.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            HitBuilders.EventBuilder ga = new HitBuilders.EventBuilder();
                            ga.setCategory("setting");
                            ga.setAction("clear all confirm");
                            tracker.send(ga.build());

                            // remove all notes
                            Preferences.removeAllNotes(mContext);
                            // Sets REFRESH so that backToHome returns RESULT_OK and the caller
                            // reloads.
                            Preferences.setConfigInt(mContext, "REFRESH", 1);
                        }
                    });
                    ad.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HitBuilders.EventBuilder ga = new HitBuilders.EventBuilder();
                            ga.setCategory("setting");
                            ga.setAction("clear all cancel");
                            tracker.send(ga.build());
                        }
                    });
                    ad.create().show();

                    return false;
                }
            });

            findPreference("FEEDBACK").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    HitBuilders.EventBuilder ga = new HitBuilders.EventBuilder();
                    ga.setCategory("setting");
                    ga.setAction("help clicked");
                    tracker.send(ga.build());
                    // The help page language follows the current resource locale, such as "zh" or
                    // "en".
                    String locale = getResources().getConfiguration().locale.getLanguage();
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(Constants.API_URL + "help.php?lang=" + locale)));
                    return false;
                }
            });

            PackageInfo pInfo;
            String currentVersion = null;
            // If the package lookup fails, versionNumber stays 0. The remote code must then be 0
            // or less for the app to count as latest.
            int versionNumber = 0;
            try {
                PackageManager packageManager = mActivity.getPackageManager();
                pInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
                currentVersion = pInfo.versionName;
                versionNumber = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String latestVersion = AppConfigManager.getInstance().getAppConfig().latest_app_version;
            // Integer.parseInt throws NumberFormatException if latest_app_version_code is null or
            // not numeric.
            Boolean isLatestVersion = Integer.parseInt(AppConfigManager.getInstance().getAppConfig().latest_app_version_code) <= versionNumber;
            findPreference("CURRENT_VERSION").setSummary(isLatestVersion ? currentVersion : (currentVersion + " (" + getText(R.string.newVersionAvailable) + ")"));
            // The latest-version result is captured once, when the fragment is created. The click
            // handler does not re-check it.
            final Boolean latestFlag = isLatestVersion;
            findPreference("CURRENT_VERSION").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    HitBuilders.EventBuilder ga = new HitBuilders.EventBuilder();
                    ga.setCategory("setting");
                    ga.setAction("version clicked");
                    tracker.send(ga.build());
                    if (!latestFlag) {
                        String appPackageName = mActivity.getPackageName();
                        try {
                            // The market: scheme needs a store app. When no activity handles it,
                            // the web store page is opened instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    } else {
                        Toast.makeText(mContext, getString(R.string.alreadyLatestVersion), Toast.LENGTH_SHORT).show();
                    }
                    return false;
                }
            });

            // The reminder settings work only on Lollipop and later; older versions show both
            // disabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final Preference time = findPreference("REMINDER_TIME");
                time.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        int reminderTime = Preferences.getConfigInt(mContext, "REMINDER_TIME");
                        if (reminderTime < 0) reminderTime = 480;
                        int hr = reminderTime / 60;
                        int min = reminderTime % 60;
                        // The dialog opens at the stored time (or 08:00) and uses 24-hour mode
                        // when the device does.
                        new TimePickerDialog(mActivity, timeSetListener, hr, min, DateFormat.is24HourFormat(mActivity)).show();
                        return false;
                    }

                    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int i, int i2) {
                            // Stored as minutes since midnight. For example, 21:05 is saved as
                            // 1265.
                            Preferences.setConfigInt(mContext, "REMINDER_TIME", i * 60 + i2);
                            // Picking a time also turns the reminder on. setChecked does not call
                            // the change listener, so the flag is written here directly.
                            Preferences.setConfigInt(mContext, "REMINDER", 1);
                            ((SwitchPreference) findPreference("REMINDER")).setChecked(true);
                            int hr, min;
                            // getHour and getMinute exist from API 23 onward; older versions use
                            // the deprecated getters.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                            {
                                hr = timePicker.getHour();
                                min = timePicker.getMinute();
                            } else {
                                hr = timePicker.getCurrentHour();
                                min = timePicker.getCurrentMinute();
                            }
                            time.setSummary((hr < 10 ? "0" : "") + hr + ":" + (min < 10 ? "0" : "") + min);

                            // Reschedules the daily alarm at the chosen time and enables the boot
                            // receiver.
                            setNotification(hr, min);

                            HitBuilders.EventBuilder ga = new HitBuilders.EventBuilder();
                            ga.setCategory("setting");
                            ga.setAction("set reminder time");
                            ga.setLabel(hr + ":" + min);
                            tracker.send(ga.build());
                        }
                    };
                });
            } else {
                findPreference("REMINDER").setEnabled(false);
                findPreference("REMINDER_TIME").setEnabled(false);
            }
        }
    }

}
