package com.pelvarix.ads;

/**
 * Callbacks from PelvarixSplashAd; each one is skipped while no listener is set.
 */
public abstract interface PelvarixAdSplashListener {
    public abstract void onPelvarixAllowToDismissAd(PelvarixAd ad);

    public abstract void onPelvarixClickAd(PelvarixAd ad);

    public abstract void onPelvarixFailedToReceiveAd(PelvarixAd ad, PelvarixAdRequest.PelvarixErrorCode errorCode);

    public abstract void onPelvarixLeaveApplication(PelvarixAd ad);

    public abstract void onPelvarixReceiveAd(PelvarixAd ad);
}
