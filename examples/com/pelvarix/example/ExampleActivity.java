/*
 * Builds a screen of a 30-row list with an empty frame stacked on top of it. It loads a splash ad
 * into that frame and an in-read ad into the list at index 3, and acts as the listener for both
 * ads. Every callback except onPelvarixDismissScreen goes through log(), which writes to Logcat
 * and appends to the public log list that a test can poll. Callbacks tell the two ads apart by
 * comparing the ad with splashAd. When the splash may be dismissed, the frame is emptied so the
 * list shows.
 */
package com.pelvarix.example;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrerio.adapter.AbsRecyclerAdapter;
import com.pelvarix.ads.PelvarixAd;
import com.pelvarix.ads.PelvarixAdListener;
import com.pelvarix.ads.PelvarixAdRequest;
import com.pelvarix.ads.PelvarixAdSplashListener;
import com.pelvarix.ads.PelvarixInReadAd;
import com.pelvarix.ads.PelvarixSplashAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad SDK's example: a splash ad over a list, and an in-read ad at the list's fourth row; callbacks logged
 */
public class ExampleActivity extends Activity implements PelvarixAdSplashListener, PelvarixAdListener {
    /**
     * Events in arrival order; RunExample counts the entries to know when loading has settled.
     */
    public final List<String> log = new ArrayList<>();
    public FrameLayout splashContainer;
    public RecyclerView list;
    public PelvarixSplashAd splashAd;
    public PelvarixInReadAd inReadAd;

    /** thirty text rows, with the ad's row placed among them by AbsRecyclerAdapter */
    public static class Rows extends AbsRecyclerAdapter<RecyclerView.ViewHolder> {
        public int getWrapItemCount() {
            return 30;
        }

        public void bindWrapViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("Row " + position);
        }

        public RecyclerView.ViewHolder onWrapViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setPadding(32, 48, 32, 48);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the plain
            // TextView row.
            return new RecyclerView.ViewHolder(row) {
            };
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new Rows());
        root.addView(list);
        splashContainer = new FrameLayout(this);
        // Added after the list, so the FrameLayout draws the splash frame above it.
        root.addView(splashContainer);
        setContentView(root);

        splashAd = new PelvarixSplashAd(this, "sample", splashContainer);
        // The activity implements both listener interfaces, and the cast passes it as the splash
        // listener.
        splashAd.setAdListener((PelvarixAdSplashListener) this);
        splashAd.loadAd(new PelvarixAdRequest());

        inReadAd = new PelvarixInReadAd(this, "unit-1");
        inReadAd.setAdListener(this);
        // Position 3 is zero-based, so the ad takes the fourth row of the list.
        inReadAd.loadAd(new PelvarixAdRequest().setContainer(list).setAdPosition(3));
    }

    void log(String event) {
        Log.i("PelvarixExample", event);
        log.add(event);
    }

    public void onPelvarixReceiveAd(PelvarixAd ad) {
        log(ad == splashAd ? "splash received, shown for " + splashAd.getExhibitionSecond() + " s" : "in-read ad received");
    }

    public void onPelvarixFailedToReceiveAd(PelvarixAd ad, PelvarixAdRequest.PelvarixErrorCode errorCode) {
        log((ad == splashAd ? "splash" : "in-read ad") + " failed: " + errorCode);
    }

    public void onPelvarixAllowToDismissAd(PelvarixAd ad) {
        log("splash may be dismissed");
        // Emptying the frame takes the splash off the screen and uncovers the list underneath.
        splashContainer.removeAllViews();
    }

    public void onPelvarixClickAd(PelvarixAd ad) {
        log("splash clicked");
    }

    public void onPelvarixPresentScreen(PelvarixAd ad) {
        log("in-read ad opened its landing page");
    }

    public void onPelvarixDismissScreen(PelvarixAd ad) {
    }

    public void onPelvarixLeaveApplication(PelvarixAd ad) {
        log("leaving the app");
    }
}
