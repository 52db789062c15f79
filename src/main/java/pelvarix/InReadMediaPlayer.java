/*
 * Registers itself as the MediaPlayer's own prepared and completion listener, records each event
 * in a flag, then forwards it to the listener the caller set. Callers can replace their listeners
 * without losing the flags. start, setSurface, setMuted and stopPlayback also update flags next to
 * the platform call.
 */
package pelvarix;

import android.media.MediaPlayer;
import android.view.Surface;

/**
 * A MediaPlayer that knows whether it is prepared, started, completed, muted and has a surface
 */
public class InReadMediaPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private boolean prepared, started, completed, muted, surfaceSet;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;

    public InReadMediaPlayer() {
        // Calls super, because the overrides below only store the caller's listener and would
        // leave this object unregistered.
        super.setOnPreparedListener(this);
        super.setOnCompletionListener(this);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        // Replaces only the forwarded listener; this object stays registered with the platform.
        preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        completed = true;
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
    }

    @Override
    public void start() {
        super.start();
        // Set only after super.start returns, so a failed start leaves the flags as they were;
        // clearing completed lets a replay read as not completed.
        started = true;
        completed = false;
    }

    @Override
    public void setSurface(Surface surface) {
        super.setSurface(surface);
        // A null surface detaches the output, so the flag goes false.
        surfaceSet = surface != null;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean hasStarted() {
        return started;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isSurfaceSet() {
        return surfaceSet;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        // Muting sets both channels to 0, and unmuting sets them to full volume 1, not to any
        // earlier level.
        setVolume(muted ? 0 : 1, muted ? 0 : 1);
    }

    /**
     * Height over width of the video
     */
    public double getAspectRatio() {
        // Before the video size is known, width is 0 and the result defaults to 9/16 = 0.5625; a
        // 1920x1080 video gives the same, and 1080x1920 gives about 1.78.
        return getVideoWidth() == 0 ? 9.0 / 16 : (double) getVideoHeight() / getVideoWidth();
    }

    public void stopPlayback() {
        stop();
        // After stop the player must be prepared again before start, so prepared is cleared;
        // started and completed are left as they are.
        prepared = false;
    }
}
