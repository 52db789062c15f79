/*
 * Callbacks from a controller to its ad: web view ready with its size, expand mode entered or
 * left, ad received or failed, click, present, dismiss, leaving the app.
 */
package pelvarix;

import com.pelvarix.ads.PelvarixAdRequest;

/**
 * What a controller tells the ad it serves
 */
public interface AdControllerListener {
    void onControllerWebViewReady(int width, int height);

    void onLeaveExpandMode();

    void onPrepareExpandMode();

    void onVponAdFailed(PelvarixAdRequest.PelvarixErrorCode errorCode);

    void onVponAdReceived();

    void onVponClick();

    void onVponDismiss();

    void onVponLeaveApplication();

    void onVponPresent();
}
