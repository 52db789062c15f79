/*
 * Gives typed access to the in-read ad row's child views, looking up each id through ResourceUtil
 * by name on every call. It also switches the row between its playing and complete states.
 */
package com.evrerio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import pelvarix.ResourceUtil;

/**
 * The in-read ad's row (layout vpon_inread_ad_container): the video, its controls and the progress bar under it
 */
public class ViewCandidate extends LinearLayout {

    public ViewCandidate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Generic over the return type so callers need no casts; findViewById yields null when no
     * child carries the id.
     */
    private <T extends View> T find(String name) {
        return findViewById(ResourceUtil.getIdentifier(getContext(), "id", name));
    }

    public TextureView getTextureView() {
        return find("vpon_texture_view");
    }

    public View getAudioSwitcher() {
        return find("vpon_audio_switcher");
    }

    public View getLearnMore() {
        return find("vpon_learn_more");
    }

    public View getReplayPanel() {
        return find("vpon_replay_panel");
    }

    public View getLearnMorePanel() {
        return find("vpon_learn_more_panel");
    }

    public ProgressBar getProgressBar() {
        return find("vpon_progress_bar");
    }

    /**
     * The height of the ad under its video, in pixels
     */
    public int getAdHeightInPixel() {
        // Reads the declared layout height, not a measured one, so a MATCH_PARENT or WRAP_CONTENT
        // height comes back as a negative constant.
        return getProgressBar().getLayoutParams().height;
    }

    public void showStartUI() {
        find("vpon_complete_panel").setVisibility(GONE);
    }

    public void showCompleteUI() {
        find("vpon_complete_panel").setVisibility(VISIBLE);
        getLearnMore().setVisibility(GONE);
    }

    /**
     * Only the icon changes; the switcher must be an ImageView or the cast throws.
     */
    public void setAudioOn(boolean on) {
        ((ImageView) getAudioSwitcher()).setImageResource(on
                ? android.R.drawable.ic_lock_silent_mode_off : android.R.drawable.ic_lock_silent_mode);
    }
}
