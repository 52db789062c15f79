/*
 * Contract of an ad: loading, its listener, readiness and stopping.
 */
package com.pelvarix.ads;

public interface PelvarixAd {
    boolean isReady();

    void loadAd(PelvarixAdRequest request);

    void setAdListener(PelvarixAdListener listener);

    void stopLoading();
}
