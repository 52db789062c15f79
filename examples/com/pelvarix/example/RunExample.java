/*
 * Runs ExampleActivity under Robolectric with the SDK's server URLs pointed at a local file
 * server. It then drives the main looper by hand: it waits for two logged events, advances the
 * clock, supplies the video surface, and scrolls the list to bring the ad row into view and back
 * out. Results are printed rather than asserted, ending with the requests the server recorded.
 */
package com.pelvarix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Paths;
import java.time.Duration;

import pelvarix.AppConfig;
import pelvarix.InReadManager;
import pelvarix.InReadMediaPlayer;
import server.FileServer;

/**
 * Runs the example on Robolectric against the stand-in ad servers and prints what happens
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    /**
     * Polls at most 500 times with 20 ms sleeps, about ten seconds in all. Each round runs the
     * main looper's queued work, until the log holds the given number of events; it returns
     * quietly if that never happens.
     */
    static void settle(ExampleActivity activity, int events) throws InterruptedException {
        for (int i = 0; i < 500 && activity.log.size() < events; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        FileServer server = new FileServer(Paths.get("server").toAbsolutePath());
        AppConfig.splashServerUrl = server.url() + "splash";
        AppConfig.adServerUrl = server.url() + "inread/ad.json";
        AppConfig.omScriptUrl = server.url() + "om/omsdk.js";
        // the device's part: the app's permissions, the media's info, the texture view's surface
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Registers 8000 ms of media with no preparation delay, so the player can prepare at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "media/sample.mp4"),
                new ShadowMediaPlayer.MediaInfo(8000, 0));
        ExampleActivity activity = Robolectric.setupActivity(ExampleActivity.class);
        // Waits for two logged events, such as the receive callbacks of both ads.
        settle(activity, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        activity.inReadAd.mediaListener.onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 225);
        shadowOf(Looper.getMainLooper()).idle();

        InReadMediaPlayer player = InReadManager.getInstance().getMediaPlayer(activity.inReadAd.txId);
        System.out.println("example: row 3 is the ad: " + activity.list.getChildAt(3).getClass().getSimpleName()
                + ", media prepared: " + player.isPrepared());
        activity.list.scrollBy(0, 250);
        System.out.println("example: ad scrolled into view, playing: " + player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.inReadAd.mediaListener.onSurfaceTextureUpdated(null);
        activity.list.scrollBy(0, 3000);
        System.out.println("example: ad scrolled out of view, playing: " + player.isPlaying());
        for (String event : activity.log) {
            System.out.println("example: " + event);
        }
        // Gives requests still under way time to reach the server before its record is printed.
        Thread.sleep(500);
        System.out.println("ad servers saw: " + server.requests);
        server.stop();
    }
}
