package com.pelvarix.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.pelvarix.ads.PelvarixAd;
import com.pelvarix.ads.PelvarixAdRequest;
import com.pelvarix.ads.PelvarixAdSplashListener;
import com.pelvarix.ads.PelvarixSplashAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad SDK's example: a splash ad in a container, its callbacks logged
 */
public class ExampleActivity extends Activity implements PelvarixAdSplashListener {
    public final List<String> log = new ArrayList<>();
    public FrameLayout splashContainer;
    public PelvarixSplashAd splashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashContainer = new FrameLayout(this);
        setContentView(splashContainer);
        splashAd = new PelvarixSplashAd(this, "sample", splashContainer);
        splashAd.setAdListener(this);
        splashAd.loadAd(new PelvarixAdRequest());
    }

    void log(String event) {
        Log.i("PelvarixExample", event);
        log.add(event);
    }

    public void onPelvarixReceiveAd(PelvarixAd ad) {
        log("splash received, shown for " + splashAd.getExhibitionSecond() + " s");
    }

    public void onPelvarixFailedToReceiveAd(PelvarixAd ad, PelvarixAdRequest.PelvarixErrorCode errorCode) {
        log("splash failed: " + errorCode);
    }

    public void onPelvarixAllowToDismissAd(PelvarixAd ad) {
        log("splash may be dismissed");
        splashContainer.removeAllViews();
    }

    public void onPelvarixClickAd(PelvarixAd ad) {
        log("splash clicked");
    }

    public void onPelvarixLeaveApplication(PelvarixAd ad) {
        log("leaving the app");
    }
}
