// Stand-in for the Pelvarix SDK's banner (an ad service, not rebuilt): loads a blank placeholder view.
package com.pelvarix.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class PelvarixBanner extends View implements PelvarixAd {
    /** Set only by a test or a run: every load answers "no fill". */
    public static boolean noFill = false;

    private PelvarixAdListener listener;
    private boolean ready;

    public PelvarixBanner(Activity activity, String unitId, PelvarixAdSize size) {
        super(activity);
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
}
