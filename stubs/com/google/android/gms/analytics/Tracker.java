// Stand-in for Google Analytics v4's Tracker (not rebuilt): each hit is logged with android.util.Log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public void enableExceptionReporting(boolean enable) {
    }

    public void setScreenName(String screenName) {
        // Logs here; Analytics only stores the name.
        Log.i("GoogleAnalytics", "screen " + screenName);
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", String.valueOf(hit));
    }
}
