/*
 * When the process starts, initialises AppConfigManager with the application, then calls its
 * apiAppConfig.
 */
package com.soldatia.hkholidays;

import android.app.Application;

public class HolidaysApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfigManager.init(this);
        AppConfigManager.apiAppConfig();
    }
}
