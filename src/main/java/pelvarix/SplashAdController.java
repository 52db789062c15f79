package pelvarix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerio.cordova.PelvarixSplashPlugin;
import com.pelvarix.ads.PelvarixAdRequest;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Loads a splash ad through its web view's JavaScript bridge and shows its image in the container with a countdown
 */
public class SplashAdController extends AbstractPelvarixController {

    public enum LoadSource {
        LOCAL, REMOTE
    }

    public final Activity activity;
    public final ViewGroup container;
    public AdControllerListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AdWebView webView;
    public final PelvarixSplashPlugin plugin;
    public String adUnitId;
    public String countryCode;
    public boolean countDownEnabled = true;
    public int timeoutSeconds;
    public int countdownSeconds;
    public boolean showWhenLoaded;
    public TextView countdownView;

    /**
     * Fires only if neither show nor onFail removed it in time. Clearing showWhenLoaded means a
     * late image is still saved but never shown, and onFail then stays silent.
     */
    private final Runnable timeout = () -> {
        Logger.warn("SplashAdController", "no splash ad in time");
        showWhenLoaded = false;
        this.listener.onVponAdFailed(PelvarixAdRequest.PelvarixErrorCode.NETWORK_ERROR);
    };

    @SuppressLint("JavascriptInterface")
    public SplashAdController(Activity activity, ViewGroup container, AdControllerListener listener, int endurableSeconds) {
        super(activity);
        this.activity = activity;
        this.container = container;
        this.listener = listener;
        this.timeoutSeconds = endurableSeconds;
        webView = new AdWebView(activity, this);
        plugin = new PelvarixSplashPlugin(activity, webView, this);
        webView.addJavascriptInterface(plugin, "PelvarixSplashPlugin");
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountDownEnabled(boolean enabled) {
        countDownEnabled = enabled;
    }

    public void setTimeoutSeconds(int seconds) {
        timeoutSeconds = seconds;
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    /**
     * isReady: the user agent that ad requests carry is known
     */
    public boolean initUserAgent() {
        return userAgent != null;
    }

    /**
     * Requests a splash ad as the ad page's script would; shows it unless the cached one is shown already
     */
    public void setAdReceived(PelvarixAdRequest request, boolean cacheUsable) {
        // With a usable cached splash, no timeout is posted. The fetched ad is then only stored
        // for a later launch.
        showWhenLoaded = !cacheUsable;
        if (showWhenLoaded) {
            // The long multiply keeps large values from overflowing an int. For example, 5 gives
            // 5000 ms.
            handler.postDelayed(timeout, timeoutSeconds * 1000L);
        }
        // Set adUnitId and countryCode before calling this. Both go into the query path encoded.
        String url = AppConfig.splashServerUrl + "/" + Uri.encode(adUnitId) + "?country=" + Uri.encode(countryCode);
        new Thread(() -> {
            // The constants are sent before the request on the same worker thread, so the ad page
            // has them when the request arrives.
            plugin.execute("load_sdk_constants", "{\"viewable_rate\":0.5}");
            plugin.execute("ad_req", "{\"u\":\"" + url + "\"}");
        }).start();
    }

    @Override
    public void onSuccess(Object respObject) {
        // respObject must be a SplashAdData. Any other type throws here, before the worker starts.
        SplashAdData data = (SplashAdData) respObject;
        new Thread(() -> {
            try {
                // Network and disk work stay off the main thread. The image is always saved, and
                // the metadata is written only for cacheable ads.
                SplashImageStore images = new SplashImageProvider(activity).get();
                Response<ResponseBody> image = new HttpRequester().request(activity, data.getImageUri());
                images.saveImage(data.getImageUri(), image.body().bytes());
                if (data.cacheable) {
                    new SplashMetaDataProvider(activity).get().write(data);
                }
                if (showWhenLoaded) {
                    // Views and listener callbacks are touched only on the main thread.
                    handler.post(() -> {
                        show(images.loadImage(data.getImageUri()), data);
                        listener.onVponAdReceived();
                    });
                }
            } catch (Exception e) {
                Logger.error("SplashAdController", "splash image", e);
                // Any failure, including a missing response body, ends in onFail on the main
                // thread. onFail reports it only while the ad is still awaited.
                handler.post(() -> onFail(null));
            }
        }).start();
    }

    @Override
    public void onFail(Object respObject) {
        // Nothing is reported once the timeout has fired or when the ad was only fetched for
        // caching.
        if (showWhenLoaded) {
            handler.removeCallbacks(timeout);
            listener.onVponAdFailed(PelvarixAdRequest.PelvarixErrorCode.NO_FILL);
        }
    }

    /**
     * Shows the kept image of that URL with the kept splash's data, which the caller deletes after this call
     */
    public void loadFromSource(String imageUri, LoadSource source) {
        SplashAdData data = new SplashMetaDataProvider(activity).get().read();
        // With no stored metadata, a default SplashAdData is shown, so no click or tracking URLs
        // are pinged.
        show(new SplashImageProvider(activity).get().loadImage(imageUri), data != null ? data : new SplashAdData());
    }

    private void show(Bitmap image, SplashAdData data) {
        // Cancels the pending timeout so that no failure is reported for an ad already on screen.
        handler.removeCallbacks(timeout);
        ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageBitmap(image);
        view.setOnClickListener(v -> {
            ping(data.clickUrl);
            listener.onVponClick();
            if (data.landingPageUrl != null) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.landingPageUrl)));
                    listener.onVponLeaveApplication();
                } catch (ActivityNotFoundException e) {
                    Logger.warn("SplashAdController", "no app opens " + data.landingPageUrl);
                }
            }
        });
        // The image is added before the countdown, so the FrameLayout draws the countdown above
        // it.
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ping(data.impressionUrl);
        for (String tracker : data.thirdPartyTrackingUrls) {
            ping(tracker);
        }
        // Kept even when the countdown is off, for getCountdownSeconds. With the countdown off,
        // dismissal is never sent from this class.
        countdownSeconds = data.countDownSeconds;
        if (countDownEnabled) {
            countdownView = new TextView(activity);
            countdownView.setTextColor(Color.WHITE);
            container.addView(countdownView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            tick(countdownSeconds);
        }
    }

    private void tick(int seconds) {
        // With a start of 3, the view shows 3, 2, 1 a second apart and dismisses after 3 s. A
        // start of 0 dismisses at once.
        if (seconds == 0) {
            listener.onVponDismiss();
            return;
        }
        countdownView.setText(String.valueOf(seconds));
        handler.postDelayed(() -> tick(seconds - 1), 1000);
    }

    private void ping(String url) {
        // Null URLs are skipped. Each ping gets its own thread, failures are only logged, and the
        // body is closed to free the connection.
        if (url != null) {
            new Thread(() -> {
                try {
                    new HttpRequester().request(activity, url).body().close();
                } catch (Exception e) {
                    Logger.debug("SplashAdController", "tracking " + url, e);
                }
            }).start();
        }
    }

    public void releaseResources() {
        // Drops the timeout and any pending ticks, so no listener call follows the release.
        handler.removeCallbacksAndMessages(null);
        container.removeAllViews();
        webView.destroy();
    }
}
