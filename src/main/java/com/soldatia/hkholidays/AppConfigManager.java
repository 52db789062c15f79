package com.soldatia.hkholidays;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.soldatia.hkholidays.dto.TAppConfig;
import com.soldatia.hkholidays.util.Constants;

/**
 * The app config from the API, cached under APP_CONFIG; built-in defaults until one is fetched
 */
public class AppConfigManager {
    public static final String DEFAULT_CONFIG = "{\"max_holiday_year\":\"2026\",\"latest_app_version\":\"4.7.9\","
            + "\"latest_app_version_code\":\"79\",\"min_app_version\":\"0\",\"last_update_time\":\"\","
            + "\"holiday_mode\":\"1\",\"freq_cap\":\"240\",\"ad_quit\":\"1\",\"ad_dialog\":\"1\",\"ad_splash\":\"1\"}";

    /**
     * Created eagerly, so getInstance never returns null, even before init has run.
     */
    public static AppConfigManager ourInstance = new AppConfigManager();
    public static Context mContext;
    public static RequestQueue queue;
    public TAppConfig appConfig;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static AppConfigManager getInstance() {
        return ourInstance;
    }

    /**
     * Parses at most once while the cache is set. The built-in defaults are used when there is no
     * context, when the stored JSON fails to parse, or when it yields no object. The result is
     * never null.
     */
    public TAppConfig getAppConfig() {
        if (appConfig == null) {
            String json = mContext == null ? "" : Preferences.getConfigString(mContext, Constants.APP_CONFIG);
            try {
                appConfig = new Gson().fromJson(json, TAppConfig.class);
            } catch (JsonParseException e) {
                Log.d(Constants.TAG, "app config: " + e);
            }
            if (appConfig == null) {
                appConfig = new Gson().fromJson(DEFAULT_CONFIG, TAppConfig.class);
            }
        }
        return appConfig;
    }

    public static void apiAppConfig() {
        // This skips the fetch while the last successful fetch is under FETCH_INTERVAL old. The
        // timestamp only moves on success, so a failed fetch is tried again on the next call. init
        // must have run first.
        if (System.currentTimeMillis() - Preferences.getConfigLong(mContext, Constants.LAST_FETCH_CONFIG_API) < Constants.FETCH_INTERVAL) {
            return;
        }
        if (queue == null) {
            queue = Volley.newRequestQueue(mContext);
        }
        // method 0 is GET
        queue.add(new StringRequest(Request.Method.GET, Constants.API_URL + "config.json", response -> {
            Preferences.setConfigString(mContext, Constants.APP_CONFIG, response);
            Preferences.setConfigLong(mContext, Constants.LAST_FETCH_CONFIG_API, System.currentTimeMillis());
            // Clearing the cache makes the next getAppConfig parse the stored response. If that
            // body does not parse, the defaults apply.
            ourInstance.appConfig = null;
        }, error -> Log.d(Constants.TAG, "app config: " + error)));
    }
}
