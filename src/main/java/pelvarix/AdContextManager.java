/*
 * Hands out one shared holder of a single-thread executor. shutdown stops that executor and drops
 * the instance, so the next getInstance builds a fresh one with a new executor.
 */
package pelvarix;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background worker
 */
public class AdContextManager {
    private static AdContextManager instance;
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized AdContextManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdContextManager();
        }
        return instance;
    }

    public void shutdown() {
        executor.shutdown();
        instance = null;
    }
}
