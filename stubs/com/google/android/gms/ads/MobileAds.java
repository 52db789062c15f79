// Stand-in for AdMob's MobileAds (an ad service, not rebuilt).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    /** Set only by a test or a run: every AdMob load answers "no fill" (error code 3). */
    public static boolean noFill = false;

    public static void initialize(Context context, String appId) {
    }

    public static void setAppMuted(boolean muted) {
    }

    public static void setAppVolume(float volume) {
    }

    /**
     * Answers with no network fetch, unlike AdMob.
     */
    public static void load(AdListener listener, Runnable loaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (noFill) {
                listener.onAdFailedToLoad(3);
            } else {
                loaded.run();
                listener.onAdLoaded();
            }
        });
    }
}
