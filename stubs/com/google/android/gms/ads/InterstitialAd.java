// Stand-in for AdMob's InterstitialAd (an ad service, not rebuilt): a blank placeholder ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.load(listener, () -> loaded = true);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Opens and closes at once here; AdMob waits for the user.
     */
    public void show() {
        loaded = false;
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
