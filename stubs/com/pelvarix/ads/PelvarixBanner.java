// Stand-in for the Pelvarix SDK's banner (an ad service, not rebuilt): loads a blank placeholder view.
package com.pelvarix.ads;

import android.app.Activity;
import android.view.View;

public class PelvarixBanner extends View implements PelvarixAd {
    private PelvarixAdListener listener;
    private boolean ready;

    public PelvarixBanner(Activity activity, String unitId, PelvarixAdSize size) {
        super(activity);
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd(PelvarixAdRequest request) {
        PelvarixInterstitialAd.load(this, listener, () -> ready = true);
    }

    public void setAdListener(PelvarixAdListener listener) {
        this.listener = listener;
    }

    public void stopLoading() {
    }
}
