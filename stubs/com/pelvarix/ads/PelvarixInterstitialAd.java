// Stand-in for the Pelvarix SDK's interstitial (an ad service, not rebuilt): a blank placeholder ad.
package com.pelvarix.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PelvarixInterstitialAd implements PelvarixAd {
    /** Set only by a test or a run: every load answers "no fill". */
    public static boolean noFill = false;

    private PelvarixAdListener listener;
    private boolean ready;

    public PelvarixInterstitialAd(Activity activity, String unitId, String countryCode) {
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd(PelvarixAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (noFill) {
                listener.onPelvarixFailedToReceiveAd(this, PelvarixAdRequest.PelvarixErrorCode.NO_FILL);
            } else {
                ready = true;
                listener.onPelvarixReceiveAd(this);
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
