// Stand-in for Facebook Audience Network (an ad service, not rebuilt).
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /** Set only by a test or a run: every load answers "no fill". */
    public static boolean noFill = false;

    public static void initialize(Context context) {
    }
}
