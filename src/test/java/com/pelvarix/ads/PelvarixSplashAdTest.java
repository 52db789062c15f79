package com.pelvarix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerio.cordova.PelvarixSplashPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pelvarix.AdWebView;
import pelvarix.AppConfig;
import pelvarix.KeyValueCache;
import pelvarix.SplashAdController;
import pelvarix.SplashAdData;
import pelvarix.SplashMetaDataProvider;
import server.FileServer;

/**
 * Main-looper work posted by the SDK runs only when a test idles the looper, so every wait below
 * alternates idle() with a short sleep.
 */
@RunWith(RobolectricTestRunner.class)
public class PelvarixSplashAdTest {
    FileServer server;
    Activity activity;
    FrameLayout container;
    /**
     * Each listener callback appends one word, and tests compare the whole list as a string, so
     * callback order and count are checked too.
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new FileServer(Paths.get("server").toAbsolutePath());
        // The static splash URL is pointed at this test's server before any ad is built.
        AppConfig.splashServerUrl = server.url() + "splash";
        activity = Robolectric.setupActivity(Activity.class);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    PelvarixSplashAd load(String unitId) throws InterruptedException {
        return load(new PelvarixSplashAd(activity, unitId, container));
    }

    /**
     * Records every callback, starts the load and polls up to 500 × 20 ms (about 10 s) until the
     * first event. It returns even if nothing arrived, so callers must assert on events.
     */
    PelvarixSplashAd load(PelvarixSplashAd ad) throws InterruptedException {
        ad.setAdListener(new PelvarixAdSplashListener() {
            public void onPelvarixAllowToDismissAd(PelvarixAd ad) {
                events.add("dismiss");
            }

            public void onPelvarixClickAd(PelvarixAd ad) {
                events.add("click");
            }

            public void onPelvarixFailedToReceiveAd(PelvarixAd ad, PelvarixAdRequest.PelvarixErrorCode errorCode) {
                events.add("failed " + errorCode);
            }

            public void onPelvarixLeaveApplication(PelvarixAd ad) {
                events.add("leave");
            }

            public void onPelvarixReceiveAd(PelvarixAd ad) {
                events.add("received");
            }
        });
        ad.loadAd(new PelvarixAdRequest());
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ad;
    }

    @Test
    public void aFreshSplashIsShownCountedDownAndDismissed() throws Exception {
        PelvarixSplashAd ad = load("sample");
        assertEquals("[received]", events.toString());
        assertEquals(3, ad.getExhibitionSecond());
        assertTrue(container.getChildAt(0) instanceof ImageView);
        assertEquals("3", ((TextView) container.getChildAt(1)).getText().toString());
        // Advancing 4 s passes the 3 s countdown, which dismisses. The image stays in the
        // container and can still be clicked afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("[received, dismiss]", events.toString());
        container.getChildAt(0).performClick();
        assertEquals("[received, dismiss, click, leave]", events.toString());
        assertEquals(server.url() + "landing.html", shadowOf(activity).getNextStartedActivity().getDataString());
        // The sleep gives the impression and click tracking requests time to reach the server
        // before its log is read.
        Thread.sleep(300);
        assertTrue(server.requests.toString(), server.requests.contains("/track/splash-impression"));
        assertTrue(server.requests.contains("/track/splash-click"));

        // With checkActivities on, no activity resolves the landing URL. The click is still
        // reported but no leave event follows.
        shadowOf(activity.getApplication()).checkActivities(true); // no app opens the landing page
        container.getChildAt(0).performClick();
        assertEquals("[received, dismiss, click, leave, click]", events.toString());
    }

    @Test
    public void aSplashThatComesAfterItsTimeoutOrItsDestroyIsNotShown() throws Exception {
        PelvarixSplashAd late = new PelvarixSplashAd(activity, "sample", container);
        // With 0 endurable seconds the response always comes after the timeout: a NETWORK_ERROR
        // failure and an empty container.
        late.setEndurableSecond(0);
        load(late);
        // Waits until the late response is written to the metadata file, so the next ad below
        // finds it cached.
        for (int i = 0; i < 100 && !new SplashMetaDataProvider(activity).get().exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed NETWORK_ERROR]", events.toString());
        assertEquals(0, container.getChildCount());

        PelvarixSplashAd destroyed = new PelvarixSplashAd(activity, "sample", container);
        // The late load's file makes this a cache hit. Destroying right after loadAd must keep the
        // cached splash from being shown.
        assertTrue(destroyed.cacheHit);
        destroyed.loadAd(new PelvarixAdRequest());
        destroyed.destroy();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void theBridgeAnswersTheScriptOnTheUiThreadAlsoWhenTheRequestFails() throws Exception {
        SplashAdController controller = new PelvarixSplashAd(activity, "sample", container).controller;
        List<String> answers = new ArrayList<>();
        // Records each result's status and whether it was delivered on the main looper's thread.
        controller.plugin.webViewRef = new WeakReference<>(new AdWebView(activity, controller) {
            public void notifySplashResult(String status, SplashAdData data) {
                answers.add(status + (Looper.myLooper() == Looper.getMainLooper() ? " on" : " off") + " the UI thread");
            }
        });
        // A stopped server's URL cannot be reached, which drives the Fail path.
        FileServer down = new FileServer(Paths.get("server").toAbsolutePath());
        down.stop();
        for (String url : new String[]{server.url(), down.url()}) {
            // The bridge call comes from a background thread. Its answer is expected only after
            // the main looper is idled.
            Thread bridge = new Thread(() -> controller.plugin.execute("ad_req", "{\"u\":\"" + url + "splash/sample\"}"));
            bridge.start();
            bridge.join();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[Success on the UI thread, Fail on the UI thread]", answers.toString());
    }

    @Test
    public void aCacheableSplashIsShownFromTheCacheAndAnExpiredOneDeleted() throws Exception {
        // The "expired" ad is cached on load. The next ad built for it deletes the file and does
        // not count as a hit.
        load("expired");
        assertTrue(new SplashMetaDataProvider(activity).get().exists());
        PelvarixSplashAd expired = new PelvarixSplashAd(activity, "expired", container);
        assertFalse(expired.cacheHit);
        assertFalse(new SplashMetaDataProvider(activity).get().exists());

        container.removeAllViews();
        events.clear();
        load("sample");
        container.removeAllViews();
        events.clear();
        // The first "sample" load filled the cache. Resetting views, events and the server log
        // checks that a cached show still tracks impression and click.
        server.requests.clear();
        PelvarixSplashAd cached = load("sample");
        assertTrue(cached.cacheHit);
        assertEquals("[received]", events.toString());
        assertEquals("3", ((TextView) container.getChildAt(1)).getText().toString());
        container.getChildAt(0).performClick();
        assertEquals(server.url() + "landing.html", shadowOf(activity).getNextStartedActivity().getDataString());
        Thread.sleep(300);
        assertTrue(server.requests.toString(), server.requests.contains("/track/splash-impression"));
        assertTrue(server.requests.contains("/track/splash-click"));
    }

    @Test
    public void noAdOrNoUnitIdFails() throws Exception {
        load("no-ad");
        assertEquals("[failed NO_FILL]", events.toString());
        events.clear();
        // The cast picks the String overload. A null unit id fails with INVALID_REQUEST.
        load((String) null);
        assertEquals("[failed INVALID_REQUEST]", events.toString());
    }

    @Test
    public void theBridgeKeepsConstantsAndServesOnlyTheInitWebView() throws Exception {
        SplashAdController controller = new PelvarixSplashAd(activity, "sample", container).controller;
        PelvarixSplashPlugin plugin = controller.plugin;
        assertTrue(plugin.execute("load_sdk_constants", "{\"viewable_rate\":0.7}"));
        assertEquals(0.7, (Double) KeyValueCache.getInstance().get("viewable_rate"), 0);
        // An ad_req from a webview whose id isn't "init" is ignored and sends no request.
        controller.webView.pelvarixWebViewId = "banner";
        plugin.execute("ad_req", "{\"u\":\"" + server.url() + "splash/sample\"}");
        assertTrue(server.requests.isEmpty());
        controller.webView.pelvarixWebViewId = "init";
        plugin.execute("ad_req", "{\"u\":\"" + server.url() + "splash/sample\"}");
        assertEquals("[/splash/sample]", server.requests.toString());
    }
}
