package pelvarix;

/**
 * How long a controller waits for an ad (b, ms) and how long it delays before asking (c, ms)
 */
public class TimingConfig {
    private static final TimingConfig instance = new TimingConfig();
    public long timeoutMillis = 10000;
    public long delayMillis = 0;

    public static TimingConfig a() {
        return instance;
    }

    public long b() {
        return timeoutMillis;
    }

    public long c() {
        return delayMillis;
    }
}
