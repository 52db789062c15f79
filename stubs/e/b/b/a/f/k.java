// Stand-in for Google Analytics v4's Tracker (not rebuilt): each hit is logged with android.util.Log.
package e.b.b.a.f;

import android.util.Log;

import java.util.Map;

public class k {
    public void a(boolean enableExceptionReporting) {
    }

    public void g(String screenName) {
        Log.i("GoogleAnalytics", "screen " + screenName);
    }

    public void a(Map<String, String> hit) {
        Log.i("GoogleAnalytics", String.valueOf(hit));
    }
}
