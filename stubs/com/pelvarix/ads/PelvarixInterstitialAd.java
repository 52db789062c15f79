// Stand-in for the Pelvarix SDK's interstitial (an ad service, not rebuilt): a blank placeholder ad.
package com.pelvarix.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PelvarixInterstitialAd implements PelvarixAd {
    /** Set only by a test or a run: every Pelvarix load (banner too) answers "no fill". */
    public static boolean noFill = false;

    private PelvarixAdListener listener;
    private boolean ready;

    public PelvarixInterstitialAd(Activity activity, String unitId, String countryCode) {
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd(PelvarixAdRequest request) {
        load(this, listener, () -> ready = true);
    }

    /** A Pelvarix load: the placeholder ad, or no fill while the switch is on */
    static void load(PelvarixAd ad, PelvarixAdListener listener, Runnable loaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (noFill) {
                listener.onPelvarixFailedToReceiveAd(ad, PelvarixAdRequest.PelvarixErrorCode.NO_FILL);
            } else {
                loaded.run();
                listener.onPelvarixReceiveAd(ad);
            }
        });
    }

    public void setAdListener(PelvarixAdListener listener) {
        this.listener = listener;
    }

    public void stopLoading() {
    }

    public void show() {
        ready = false;
        listener.onPelvarixPresentScreen(this);
        listener.onPelvarixDismissScreen(this);
    }
}
