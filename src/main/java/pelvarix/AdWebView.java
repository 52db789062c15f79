package pelvarix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * The web view of a splash ad; its JavaScript bridge reports the ad request's result here
 */
public class AdWebView extends WebView {
    public String pelvarixWebViewId = "init";
    private final AdController controller;

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context, AdController controller) {
        super(context);
        this.controller = controller;
        getSettings().setJavaScriptEnabled(true);
    }

    public String getPelvarixWebViewId() {
        return pelvarixWebViewId;
    }

    /**
     * Hands the result to the controller on the UI thread
     */
    public void notifySplashResult(String status, SplashAdData data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            pelvarixWebViewId = "init-finish";
            controller.onResponse(status, data);
        });
    }
}
