package com.soldatia.hkholidays.util;

import java.util.concurrent.TimeUnit;

/**
 * The non-final fields can be reassigned at runtime; only the final keys stay fixed.
 */
public class Constants {
    public static String API_URL = "https://www.calendar-host.example/twholidays/";

    public static String API_FILE = "twholidays.json";
    public static String FILENAME = "twholidays";
    public static String COUNTRY_CODE = "TW";
    public static String GA_PROFILE = "UA-00000000-0";
    public static int DEFAULT_HOLIDAY_MODE = 1;
    public static int BACKUP_MAX = 5;

    public static final String HOLIDAY = "HOLIDAY";
    public static final String HOLIDAY_JSON_LATEST_SERVER_TIME= "HOLIDAY_JSON_LATEST_SERVER_TIME";
    public static final String APP_CONFIG = "APP_CONFIG";
    public static final String LAST_FETCH_HOLIDAY_API= "LAST_FETCH_HOLIDAY_API";
    public static final String LAST_FETCH_CONFIG_API = "LAST_FETCH_CONFIG_API";
    /**
     * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    public static long FETCH_INTERVAL = TimeUnit.DAYS.toMillis(1);

    public static String TAG = "ALOG";

    public static String CONFIG_PREF = "CALENDAR_PREF";
    public static String CUSTOM_EVENT_PREF = "CUSTOM_EVENT_PREF";
    public static String SP_KEY_FIRST_RUN = "FIRST_RUN";
    public static String SP_KEY_UID = "UID";
    public static String SP_KEY_LANG = "LANG";
    public static String SP_KEY_SHOW_HOLIDAY_DESC = "SHOW_HOLIDAY_DESC";
    public static String SP_STATS_TRACKING_DATE = "STATS_TRACKING_DATE";

    public static String LAST_SPLASH_TIME = "LAST_SPLASH_TIME";
}
