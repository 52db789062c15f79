// Stand-in for AdMob's MobileAds (an ad service, not rebuilt).
package e.b.b.a.e;

import android.content.Context;

public class g_2 {
    /** Set only by a test or a run: every AdMob load answers "no fill" (error code 3). */
    public static boolean noFill = false;

    public static void a(Context context, String appId) {
    }

    public static void a(boolean muted) {
    }

    public static void a(float volume) {
    }

    public static void load(a listener, Runnable loaded) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            if (noFill) {
                listener.onAdFailedToLoad(3);
            } else {
                loaded.run();
                listener.onAdLoaded();
            }
        });
    }
}
