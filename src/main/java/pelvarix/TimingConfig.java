package pelvarix;

/**
 * How long a controller waits for an ad (ms) and how long it delays before asking (ms)
 */
public class TimingConfig {
    /**
     * A single shared instance with public fields. The defaults are a 10 s timeout and no delay.
     */
    private static final TimingConfig instance = new TimingConfig();
    public long timeoutMillis = 10000;
    public long delayMillis = 0;

    public static TimingConfig getInstance() {
        return instance;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public long getDelayMillis() {
        return delayMillis;
    }
}
