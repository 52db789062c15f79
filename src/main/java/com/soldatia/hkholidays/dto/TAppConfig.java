package com.soldatia.hkholidays.dto;

/**
 * Every field is a String, so callers parse numbers and flags themselves.
 */
public class TAppConfig {
    public String max_holiday_year;
    public String latest_app_version;
    public String latest_app_version_code;
    public String min_app_version;
    public String last_update_time;
    public String holiday_mode;
    public String freq_cap;
    public String ad_quit;
    public String ad_dialog;
    public String ad_splash;
}
