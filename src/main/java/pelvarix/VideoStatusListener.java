package pelvarix;

/**
 * What the ad reports about its VAST and its full-screen player
 */
public interface VideoStatusListener {
    void reportVastError(VastModel.VastError error);

    void onVideoExitFullScreen();
}
