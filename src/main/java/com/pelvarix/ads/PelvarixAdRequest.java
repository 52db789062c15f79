package com.pelvarix.ads;

import android.view.ViewGroup;

public class PelvarixAdRequest {

    public enum PelvarixErrorCode {
        INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, NO_FILL
    }

    public interface AdPositionMovedListener {
        void onPositionMoved(int newPosition);
    }

    public ViewGroup container;
    public int adPosition = -999;
    public AdPositionMovedListener adPositionMovedListener;

    /**
     * Where an in-read ad goes: a RecyclerView whose adapter extends AbsRecyclerAdapter, a ListView, or any ViewGroup
     */
    public PelvarixAdRequest setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public ViewGroup getContainer() {
        return container;
    }

    /**
     * The ad's row in a list container; -999 when unset
     */
    public PelvarixAdRequest setAdPosition(int adPosition) {
        this.adPosition = adPosition;
        return this;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public PelvarixAdRequest setAdPositionMovedListener(AdPositionMovedListener listener) {
        adPositionMovedListener = listener;
        return this;
    }

    /**
     * For the adapter: its moves of the ad's row reach getAdPosition() too, then the caller's listener
     */
    public AdPositionMovedListener getAdPositionMovedListener() {
        return newPosition -> {
            adPosition = newPosition;
            if (adPositionMovedListener != null) {
                adPositionMovedListener.onPositionMoved(newPosition);
            }
        };
    }
}
