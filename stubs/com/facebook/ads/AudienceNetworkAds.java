// Stand-in for Facebook Audience Network (an ad service, not rebuilt).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {
    /** Set only by a test or a run: every load answers "no fill". */
    public static boolean noFill = false;

    public static void initialize(Context context) {
    }

    /** A load: the placeholder ad, or no fill while the switch is on */
    static void load(Ad ad, AdListener listener, Runnable loaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (noFill) {
                listener.onError(ad, AdError.NO_FILL);
            } else {
                loaded.run();
                listener.onAdLoaded(ad);
            }
        });
    }
}
