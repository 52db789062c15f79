/*
 * Shows the in-read ad's video full screen, and opens only for the outStream ad type. It reads the
 * txId stored in InReadManager under a fixed key and plays that txId's media player on its own
 * TextureView. The surface is attached when ready and detached when destroyed. finish() tells the
 * ad's status listener that full screen ended.
 */
package com.pelvarix.widget;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;

import pelvarix.InReadManager;
import pelvarix.InReadMediaPlayer;
import pelvarix.VideoStatusListener;

/**
 * The in-read ad's full-screen player: plays the same media player, reports the exit back to the ad
 */
public class PelvarixActivity extends Activity implements TextureView.SurfaceTextureListener {
    public InReadMediaPlayer mediaPlayer;
    public String txId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other ad type closes at once and leaves mediaPlayer null, which the surface
        // callbacks check for.
        if (!"outStream".equals(getIntent().getStringExtra("adType"))) {
            finish();
            return;
        }
        txId = (String) InReadManager.getInstance().get("_vpon_out_stream_activity_activated");
        mediaPlayer = InReadManager.getInstance().getMediaPlayer(txId);
        TextureView video = new TextureView(this);
        video.setSurfaceTextureListener(this);
        setContentView(video);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(new Surface(texture));
            mediaPlayer.start();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.setSurface(null);
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    public void finish() {
        // The listener is looked up through the entry for txId, so it hears of the exit only when
        // that entry exists and holds a VideoStatusListener under its key.
        Object entry = InReadManager.getInstance().get(txId);
        if (entry instanceof InReadManager.InReadManagerEntry) {
            Object listener = ((InReadManager.InReadManagerEntry) entry).getValue("_vpon_out_stream_status_listener");
            if (listener instanceof VideoStatusListener) {
                ((VideoStatusListener) listener).onVideoExitFullScreen();
            }
        }
        super.finish();
    }
}
