/*
 * The callbacks a player drives while an in-read video plays: time updates, errors, buffering,
 * playback state, mute and click events. A nested callback reports visibility as a double.
 */
package pelvarix;

/**
 * What an in-read ad's player reports about its video
 */
public interface VisibilityObserver {

    interface VisibilityCallback {
        void onVisibilityChange(double visibility);
    }

    void onVideoTimeUpdate(double timeInMillisecs);

    void onVideoError(int error);

    void onVideoStop();

    void onBufferStart();

    void onBufferFinish();

    void onVideoFullScreen();

    void onVideoRewind();

    void onVideoMute();

    void onVideoUnMute();

    void onVideoEnded();

    void onVideoPause();

    void onVideoResume();

    void onVideoPlaying();

    void onVideoClicks();
}
