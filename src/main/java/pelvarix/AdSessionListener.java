/*
 * Drives one Open Measurement session. The session is created and checked for verification
 * support, then started. The ad view is registered, and the impression, video quartiles, pause,
 * resume, buffering, volume, player state and user interactions are reported. stop ends the
 * session.
 */
package pelvarix;

import android.view.View;

import java.util.List;

/**
 * An Open Measurement session of an ad and the video events it forwards
 */
public interface AdSessionListener {
    e.c.a.a.a.d.b_2 createAdSession();

    boolean isVerificationAvailable();

    void startSession();

    List<String> getVerificationUrls();

    void registerAdView(View adView);

    void stop();

    void impression();

    void start(float duration, float volume);

    void firstQuartile();

    void midpoint();

    void thirdQuartile();

    void complete();

    void pause();

    void resume();

    void bufferStart();

    void bufferFinish();

    void volumeChange(long volume);

    void playerStateChange(e.c.a.a.a.d.j.b_2 playerState);

    void adUserInteraction(e.c.a.a.a.d.j.a interactionType);
}
